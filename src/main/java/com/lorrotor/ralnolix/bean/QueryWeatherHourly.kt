/*
 * Holds an hourly forecast list with an expiry value and a first-item time, and turns it into an
 * Android Parcel and back. writeToParcel and createFromParcel must handle the fields in the same
 * order: expires, then the item count and items, then firstItemTime.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class QueryWeatherHourly(
    var expires: Long,
    var items: ArrayList<QueryHour>,
    var firstItemTime: Long,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeLong(expires)
        // Item count followed by each item, without per-item null markers
        parcel.writeInt(items.size)
        items.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeLong(firstItemTime)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<QueryWeatherHourly> {
            override fun createFromParcel(parcel: Parcel): QueryWeatherHourly {
                return QueryWeatherHourly(

                    parcel.readLong(),
                    parcel.readInt().let { size ->
                        ArrayList<QueryHour>(size).apply {
                            // Each item is read with QueryHour's own creator, so it must read back
                            // exactly what QueryHour.writeToParcel wrote, or every later field is
                            // misread. A count of zero gives an empty list.
                            repeat(size) { add(QueryHour.CREATOR.createFromParcel(parcel)) }
                        }
                    },
                    parcel.readLong()

                )
            }

            override fun newArray(size: Int): Array<QueryWeatherHourly?> {
                return arrayOfNulls(size)
            }
        }
    }
}
