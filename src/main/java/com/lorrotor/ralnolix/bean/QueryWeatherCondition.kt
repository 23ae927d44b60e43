/*
 * Carries current-condition values and an expires number through Android Parcels, writing expires
 * first and then seven strings, which Creator reads back in the same order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class QueryWeatherCondition(
    var expires: Long,
    var realFeelF: String = "",
    var weatherId: String? = "",
    var tempF: String = "",
    var windSpeedKmph: String = "",
    var humidity: String = "",
    var uvi: String = "",
    var windDir: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, i: Int) {
        // Writes the long first, to match the readLong that starts createFromParcel.
        dest.writeLong(this.expires)
        dest.writeString(this.realFeelF)
        dest.writeString(this.weatherId)
        dest.writeString(this.tempF)
        dest.writeString(this.windSpeedKmph)
        dest.writeString(this.humidity)
        dest.writeString(this.uvi)
        dest.writeString(this.windDir)
    }

    class Creator : Parcelable.Creator<QueryWeatherCondition> {
        override fun createFromParcel(parcel: Parcel) : QueryWeatherCondition {
            // Must follow writeToParcel exactly, one long and then the strings by position; a null
            // in any non-null field throws at !!.
            return QueryWeatherCondition(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(i: Int): Array<QueryWeatherCondition?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryWeatherCondition> = Creator()
    }
}
