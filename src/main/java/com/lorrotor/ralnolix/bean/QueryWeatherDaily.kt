/*
 * Packs a list of QueryDay items between two long values into a Parcel and rebuilds it, in the
 * order expires, item count, each item in turn, then firstItemTime.
 */
package com.lorrotor.ralnolix.bean

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

data class QueryWeatherDaily(
    var expires: Long,
    var items: ArrayList<QueryDay>,
    var firstItemTime: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeLong(this.expires)
        val items = this.items
        val size = items.size
        dest.writeInt(size)
        for (index in 0 until size) {
            // Each item writes itself with no type marker, so the reader must know the items are
            // QueryDay.
            items[index].writeToParcel(dest, i)
        }
        dest.writeLong(this.firstItemTime)
    }

    class Creator : Parcelable.Creator<QueryWeatherDaily> {
        override fun createFromParcel(parcel: Parcel): QueryWeatherDaily {
            val expires = parcel.readLong()
            val readInt = parcel.readInt()
            // The count written earlier sizes the list, and a count of zero gives an empty list.
            val items = ArrayList<QueryDay>(readInt)

            var index = 0
            while (index != readInt) {
                // QueryDay's creator must read exactly what its writeToParcel wrote, or
                // firstItemTime below is read from the wrong position.
                items.add(parcelableCreator<QueryDay>().createFromParcel(parcel))
                index++
            }

            val firstItemTime = parcel.readLong()
            return QueryWeatherDaily(expires, items, firstItemTime)
        }

        override fun newArray(i: Int): Array<QueryWeatherDaily?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryWeatherDaily> = Creator()
    }
}
