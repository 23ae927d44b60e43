/*
 * Holds one hourly weather entry as strings and turns its date plus numeric time into epoch
 * milliseconds in the current home's time zone. writeToParcel writes the ten fields in constructor
 * order, and Creator reads them back in that same order, so the two lists must be changed
 * together.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

data class Hour(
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

    @Throws(ParseException::class)
    fun getTimestamp(): Long {
        var timestamp: Long = 0
        val simpleDate = SimpleDateFormat("yyyy-MM-dd HH:00")
        // If the home is missing or its zone ID is not recognized, TimeZone falls back to GMT, so
        // the timestamp is then read as GMT.
        simpleDate.timeZone = TimeZone.getTimeZone(Business.mHome?.timeZone ?: "")
        // hour part of the numeric time, zero-padded to two digits
        val hour = time.toInt() / 100
        // For example, time "1500" gives hour 15 and "15:00", and "300" gives hour 3 and "03:00".
        // A non-numeric time throws NumberFormatException here.
        val tTime = if (hour < 10) "0$hour:00" else "$hour:00"
        val strData = "$date $tTime"
        // The digits in "HH:00" are literal text, so parsing needs the minutes to be exactly 00. A
        // date that does not match "yyyy-MM-dd" throws ParseException to the caller.
        val date = simpleDate.parse(strData)

        date?.let {
            timestamp = date.time
        }
        // Stays 0 only if parse returned null without throwing.
        return timestamp
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeString(realFeelF)
        dest.writeString(weatherId)
        dest.writeString(tempF)
        dest.writeString(chanceofrain)
        dest.writeString(windSpeedKmph)
        dest.writeString(humidity)
        dest.writeString(uvi)
        dest.writeString(time)
        dest.writeString(windDir)
    }

    class Creator : Parcelable.Creator<Hour> {
        override fun createFromParcel(parcel: Parcel): Hour {
            // Each !! throws if a null string was read, and the reads must match the write order
            // in writeToParcel.
            return Hour(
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

        override fun newArray(size: Int): Array<Hour?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hour> = Creator()
    }
}
