/*
 * Holds an expiry time and a list of Day entries, written to a Parcel as the expiry, the list
 * size, then each Day in order, and rebuilt by reading that same sequence.
 */
package com.lorrotor.ralnolix.bean

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

data class WeatherDaily(
    var expires: Long,
    var items: ArrayList<Day>
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(expires)
        // Size first, then each item without a null marker
        dest.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeatherDaily> {
        override fun createFromParcel(parcel: Parcel): WeatherDaily {
            val expires = parcel.readLong()
            val size = parcel.readInt()
            val list = ArrayList<Day>(size)
            // Each Day is read by the creator parcelize supplies for Day, which must consume
            // exactly what Day.writeToParcel wrote or the next item starts misaligned.
            repeat(size) { list.add(parcelableCreator<Day>().createFromParcel(parcel)) }
            return WeatherDaily(
                expires,
                list
            )
        }

        override fun newArray(size: Int): Array<WeatherDaily?> {
            return arrayOfNulls(size)
        }
    }
}
