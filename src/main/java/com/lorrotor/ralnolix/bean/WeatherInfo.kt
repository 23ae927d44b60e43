/*
 * Bundles integer coordinates with optional location, current, hourly and daily weather parts and
 * moves the bundle through a Parcel. Each optional part is preceded by an int flag, 0 for null and
 * 1 for present, telling the reader whether a nested record follows. Writer and reader walk the
 * same fixed order: lat, lon, location, current, hourly, daily.
 */
package com.lorrotor.ralnolix.bean

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

data class WeatherInfo(
    var lat: Int = 0,
    var lon: Int = 0,
    var location: WeatherLocation?,
    var current: WeatherCondition?,
    var hourly: WeatherHourly?,
    var daily: WeatherDaily?,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(lat)
        dest.writeInt(lon)
        // Inside apply, this is the nullable field, so the null check and writeToParcel act on the
        // child object, not on WeatherInfo.
        location.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                writeToParcel(dest, flags)
            }
        }
        current.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                writeToParcel(dest, flags)
            }
        }
        hourly.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                writeToParcel(dest, flags)
            }
        }
        daily.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeatherInfo> {
        override fun createFromParcel(parcel: Parcel): WeatherInfo {
            // Arguments evaluate left to right, keeping reads in write order, and any nonzero flag
            // counts as present. For example, a null current writes 0 and no body, so the reader
            // returns null and its next int is the hourly flag.
            return WeatherInfo(
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<WeatherLocation>().createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    WeatherCondition.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    WeatherHourly.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    WeatherDaily.CREATOR.createFromParcel(parcel)
                },
            )
        }

        override fun newArray(size: Int): Array<WeatherInfo?> {
            return arrayOfNulls(size)
        }
    }
}
