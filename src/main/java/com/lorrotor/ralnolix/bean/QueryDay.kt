/*
 * Holds one day of forecast figures as plain strings and can be parcelled to pass between Android
 * components. Every field defaults to an empty string, so a partly filled instance stays valid.
 * The timestamp getter turns the date text into epoch milliseconds at midnight, using the time
 * zone of Business.mHome.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.parcelize.Parcelize

@Parcelize
data class QueryDay(
    var date: String = "",
    var tempMinF: String = "",
    var tempMaxF: String = "",
    var realFeelMinF: String = "",
    var realFeelMaxF: String = "",
    var uvi: String = "",
    var sunrise: String = "",
    var sunset: String = "",
    var weatherId: String = "",
    var windSpeedKmph: String = "",
    var windDir: String = "",
    var chanceofrain: String = "",
    var cloudcover: String? = ""
) : Parcelable {
    // Start of the day in the current home's time zone, or 0 if the date cannot be parsed
    @get:Throws(ParseException::class)
    val timestamp: Long
        get() {
            // A new formatter on each access keeps separate calls from sharing one
            // SimpleDateFormat's internal state.
            val fmt = SimpleDateFormat("yyyy-MM-dd")
            fmt.timeZone = TimeZone.getTimeZone(Business.mHome?.timeZone ?: "")
            // Reads the zone afresh on every access, so the result follows whichever home is
            // current.
            return fmt.parse(date)?.time ?: 0L
        }
}
