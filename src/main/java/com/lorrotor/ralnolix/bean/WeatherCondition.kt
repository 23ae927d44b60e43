/*
 * Carries one weather reading and moves it through an Android Parcel. writeToParcel writes expires
 * as a long, then every string in declaration order, and CREATOR.createFromParcel reads them back
 * in that same order, so both lists must change together.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class WeatherCondition(
    var expires: Long,
    var time: String = "",
    var realFeelF: String = "",
    var weatherId: String? = "",
    var tempF: String = "",
    var sunrise: String = "",
    var moonset: String? = "",
    var sunset: String = "",
    var windSpeedKmph: String = "",
    var humidity: String = "",
    var uvi: String = "",
    var windDir: String = "",
    var moonrise: String? = ""
) : Parcelable {
    /**
     * This order is the wire format; any mismatch with createFromParcel shifts every later string
     * into the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(expires)
            writeString(time)
            writeString(realFeelF)
            writeString(weatherId)
            writeString(tempF)
            writeString(sunrise)
            writeString(moonset)
            writeString(sunset)
            writeString(windSpeedKmph)
            writeString(humidity)
            writeString(uvi)
            writeString(windDir)
            writeString(moonrise)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeatherCondition> {
        override fun createFromParcel(parcel: Parcel): WeatherCondition {
            // Arguments are read left to right; only weatherId, moonset and moonrise may come back
            // null, and the !! on the rest throws NullPointerException if a null string was
            // written.
            return WeatherCondition(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WeatherCondition?> {
            return arrayOfNulls(size)
        }
    }
}
