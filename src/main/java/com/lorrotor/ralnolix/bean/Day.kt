/*
 * Holds one day's forecast readings as strings, parcelable so it can pass between Android
 * components. getTimestamp turns the date string into epoch milliseconds, read in the time zone of
 * the home in Business.mHome.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import kotlinx.parcelize.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

@Parcelize
data class Day(
    var date: String = "",
    var tempMinF: String = "",
    var tempMaxF: String = "",
    var realFeelMinF: String = "",
    var realFeelMaxF: String = "",
    var uvi: String = "",
    var sunrise: String = "",
    var sunset: String = "",
    var moonrise: String? = "",
    var moonset: String? = "",
    var weatherId: String = "",
    var windSpeedKmph: String = "",
    var windDir: String = "",
    var chanceofrain: String = "",
    var cloudcover: String? = "",
    var humidity: String? = "",
    var perssure: String = "",
) : Parcelable {

    // Parses the day in the current home's time zone; 0 when parsing yields no date.
    fun getTimestamp(): Long {
        // With no home or no zone, tz stays empty; TimeZone.getTimeZone returns GMT for any ID it
        // cannot recognise.
        val tz = Business.mHome?.timeZone ?: ""
        // A fresh formatter each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // parse(String) reads from the start and ignores trailing text.
        return try { SimpleDateFormat("yyyy-MM-dd").also {
            it.timeZone = TimeZone.getTimeZone(tz)
        }.parse(date)?.time ?: 0L } catch (e: ParseException) { 0L }
    }
}
