/*
 * Turns one day's record into RecordData points. The record is stored in param as comma-separated
 * key=value pairs. getTimestampData also shifts each key by the day's start, which it takes from
 * getTimestamp's parse of getTime.
 */
package com.lorrotor.ralnolix.bean

import app.gateway.ViewHelpers
import app.util2.AppLogger
import java.text.ParseException
import java.text.SimpleDateFormat

data class RecordBean(
    var MID: String,
    var addr: Int,
    var port: Int,
    var year: Int,
    var month: Int,
    var day: Int,
    var param: String,
    var timezone: String
) {
    /**
     * A pair without '=' is skipped, and a key or value that does not parse is logged and dropped.
     * So an empty or malformed param gives fewer points, not an exception.
     */
    fun getData(): ArrayList<RecordData> {
        val list = ArrayList<RecordData>()
        if (param.length > 0) {
            for (i in param.split(",")) {
                val l = i.split("=")
                if (l.size >= 2) {
                    try {
                        list.add(RecordData(l[0].toLong(), l[1].toFloat()))
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        ViewHelpers.logNumberFormatException(e, AppLogger.instance, "RecordBean")
                    }
                }
            }
        }
        return list
    }

    fun getTime(): String {
        return "$year-$month-$day"
    }

    @Throws(ParseException::class)
    fun getTimestamp(): Long {
        // Parses in the default time zone. Month 5 and day 7 give unpadded text such as -5-7,
        // which lenient parsing accepts.
        return SimpleDateFormat("yyyy-MM-dd").parse(getTime())?.time ?: 0L
    }

    @Throws(ParseException::class)
    fun getTimestampData(): ArrayList<RecordData> {
        val list = ArrayList<RecordData>()
        if (param.length > 0) {
            for (i in param.split(",")) {
                val l = i.split("=")
                if (l.size >= 2) {
                    try {
                        // Dividing milliseconds by 60 and then by 1000 gives minutes, so key 30 on
                        // a day starting at 60,000,000 ms becomes time 1030.
                        list.add(RecordData(l[0].toLong() + ((getTimestamp() / 60) / 1000), l[1].toFloat()))
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        ViewHelpers.logNumberFormatException(e, AppLogger.instance, "RecordBean")
                    }
                }
            }
        }
        return list
    }
}
