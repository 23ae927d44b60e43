/*
 * Holds one hour of forecast values as strings and moves them across Android Parcels; getTimestamp
 * turns the date field plus the hour in time into epoch milliseconds in the home time zone.
 * writeToParcel and Creator must keep the same field order, because fields are read back by
 * position.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

data class QueryHour(
    var date: String = "",
    var realFeelF: String = "",
    var weatherId: String = "",
    var tempF: String = "",
    var chanceofrain: String = "",
    var windSpeedKmph: String = "",
    var humidity: String = "",
    var uvi: String = "",
    var time: String = "",
    var windDir: String = ""
) : Parcelable {
    /**
     * Not written to the parcel, so a copy rebuilt by Creator has it at 0.
     */
    var itemTime = 0L
    override fun describeContents(): Int {
        return 0
    }

    @Throws(ParseException::class)
    fun getTimestamp(): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:00")
        val home = Business.mHome
        // With no home set, the empty ID makes getTimeZone return GMT.
        simpleDateFormat.timeZone = TimeZone.getTimeZone(home?.timeZone ?: "")

        // Throws NumberFormatException if time is not a whole number.
        val hour = time.toInt()

        // Pads single-digit hours so they match HH: time 7 becomes 07:00 and 13 stays 13:00.
        val date = simpleDateFormat.parse("${this.date} ${if (hour < 10) "0$hour:00" else "$hour:00"}")
        return date?.time ?: 0L
    }

    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeString(this.date)
        dest.writeString(this.realFeelF)
        dest.writeString(this.weatherId)
        dest.writeString(this.tempF)
        dest.writeString(this.chanceofrain)
        dest.writeString(this.windSpeedKmph)
        dest.writeString(this.humidity)
        dest.writeString(this.uvi)
        dest.writeString(this.time)
        dest.writeString(this.windDir)
    }

    class Creator : Parcelable.Creator<QueryHour> {
        override fun createFromParcel(parcel: Parcel) : QueryHour {
            // Reads the ten strings in writeToParcel's order; !! throws if any of them came back
            // null.
            return QueryHour(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(i: Int): Array<QueryHour?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryHour> = Creator()
    }
}
