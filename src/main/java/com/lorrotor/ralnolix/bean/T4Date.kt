/*
 * A parcelable calendar value with 1-based month and full year. Companion factories unpack several
 * bit-packed integer layouts, or build values for now, days ahead, or a given instant in the
 * home's zone. Instance methods pack the fields back or turn them into epoch times. To get local
 * fields, the factories shift a UTC instant by the home zoneOffset in minutes, plus
 * AppUtils.getTimeZoneOffset() minutes whenever AppUtils.isDaylightSavingAt is true.
 * calDayLightSavingTimeByT4 subtracts the same shifts. Ordering and isOpen rely on the zero-padded
 * string form and the packed form.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import kotlinx.parcelize.Parcelize
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The default T4Date() has year 2020 and every other field 0, so it packs to 0; isOpen treats that
 * value as closed.
 */
@Parcelize
data class T4Date(
        var second: Int = 0,
        var minute: Int = 0,
        var hour: Int = 0,
        var date: Int = 0,
        var month: Int = 0,
        var year: Int = 2020
) : Parcelable {
    companion object {

        // Bits: date 0-4, month 5-8, years since 2020 9-14
        fun getD2DateByParam(param: Long): T4Date {
            return T4Date().apply {
                second = 0
                minute = 0
                hour = 0
                // Example: 2159 gives date 2159 and 31 = 15, month (2159 shr 5) and 15 = 3, year
                // (2159 shr 9) = 4 + 2020 = 2024.
                date = (param and 0x1F).toInt()
                month = (param shr 5 and 0x0F).toInt()
                // Six year bits cover 2020 through 2083 only.
                year = (param shr 9 and 0x3F).toInt() + 2020
            }
        }

        fun getNextDateByTimeStamp(timeStamp: Long): T4Date {
            // Uses the home zoneName, or UTC when there is no home; callers get only the calendar
            // day, since the returned time fields are zero.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.zoneName ?: "UTC"))
            calendar.time = Date(timeStamp)
            calendar[Calendar.HOUR_OF_DAY] = 12
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            // Adding to DAY_OF_YEAR carries into month and year, so Dec 31 becomes Jan 1 of the
            // next year.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            return T4Date(
                    0,
                    0,
                    0,
                    calendar[Calendar.DAY_OF_MONTH],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.YEAR]
            )
        }

        // Bits: minute 0-5, hour 6-10
        fun getT2DateByParam(param: Long): T4Date {
            return T4Date().apply {
                second = 0
                // Example: 14:30 packs as 30 or (14 shl 6) = 926. Year stays 0 here, so such
                // values carry only a time of day.
                minute = (param and 0x3F).toInt()
                hour = (param shr 6 and 0x1F).toInt()
                date = 0
                month = 0
                year = 0
            }
        }

        // Bits: second 0-5, minute 6-11, hour 12-16, date 17-21
        fun getT3DateByParam(param: Long): T4Date {
            return T4Date().apply {
                // This layout has no month or year bits, so both are left 0.
                second = (param and 0x3F).toInt()
                minute = (param shr 6 and 0x3F).toInt()
                hour = (param shr 12 and 0x1F).toInt()
                date = (param shr 17 and 0x1F).toInt()
                month = 0
                year = 0
            }
        }

        // Bits: minute 0-5, hour 6-10, date 11-15, month 16-19, years since 2020 20-25
        fun getT4ADateByParam(param: Long): T4Date {
            return T4Date().apply {
                second = 0
                minute = (param and 0x3F).toInt()
                hour = (param shr 6 and 0x1F).toInt()
                // Date starts at bit 11 and month at bit 16 here, unlike the full layout read by
                // getT4DateByParam.
                date = (param shr 11 and 0x1F).toInt()
                month = (param shr 16 and 0x0F).toInt()
                year = (param shr 20 and 0x3F).toInt() + 2020
            }
        }

        fun getT4DateAfterDays(days: Int): T4Date {
            // apiTimeDiff is in seconds, hence the factor of 1000. The Long literal keeps days *
            // 86400000 from overflowing Int. Each day is a fixed 24 hours.
            val time = System.currentTimeMillis() + Business.apiTimeDiff * 1000 + days * 86400000L
            // Converts zoneOffset from minutes to milliseconds; with no home the offset is 0,
            // which is plain UTC.
            val zoneOffset = Business.mHome?.zoneOffset?.times(60000) ?: 0
            // A UTC calendar reports the shifted instant's fields as local wall-clock values.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // The daylight check runs on the unshifted instant, and only then is the extra offset
            // added.
            if (AppUtils.isDaylightSavingAt(time)) {
                calendar.timeInMillis = time + zoneOffset + AppUtils.getTimeZoneOffset() * 60000
            } else {
                calendar.timeInMillis = time + zoneOffset
            }

            return T4Date(
                    0,
                    calendar[Calendar.MINUTE],
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.DAY_OF_MONTH],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.YEAR]
            )
        }

        fun getT4DateAfterOneDay(): T4Date {
            return getT4DateAfterDays(1)
        }

        // Bits: second 0-5, minute 6-11, hour 12-16, date 17-21, month 22-25, years since 2020 26-31
        fun getT4DateByParam(param: Long): T4Date {
            return T4Date(
                    (param and 0x3F).toInt(),
                    (param shr 6 and 0x3F).toInt(),
                    (param shr 12 and 0x1F).toInt(),
                    (param shr 17 and 0x1F).toInt(),
                    (param shr 22 and 0x0F).toInt(),
                    (param shr 26 and 0x3F).toInt() + 2020
            )
        }

        val t4DateCurrentTime: T4Date @JvmName("t4DateCurrentTimeValue") get() = getT4DateCurrentTime()

        /**
         * Same computation as getT4DateAfterDays(0); seconds are dropped.
         */
        fun getT4DateCurrentTime(): T4Date {
            val time = System.currentTimeMillis() + Business.apiTimeDiff * 1000
            val zoneOffset = Business.mHome?.zoneOffset?.times(60000) ?: 0
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            if (AppUtils.isDaylightSavingAt(time)) {
                calendar.timeInMillis = time + zoneOffset + AppUtils.getTimeZoneOffset() * 60000
            } else {
                calendar.timeInMillis = time + zoneOffset
            }
            return T4Date(
                    0,
                    calendar[Calendar.MINUTE],
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.DAY_OF_MONTH],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.YEAR]
            )
        }

        /**
         * Like getT4DateCurrentTime but keeps the seconds field.
         */
        fun getT4DateCurrentTimeWithSecond(): T4Date {
            val time = System.currentTimeMillis() + Business.apiTimeDiff * 1000
            val zoneOffset = Business.mHome?.zoneOffset?.times(60000) ?: 0
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            if (AppUtils.isDaylightSavingAt(time)) {
                calendar.timeInMillis = time + zoneOffset + AppUtils.getTimeZoneOffset() * 60000
            } else {
                calendar.timeInMillis = time + zoneOffset
            }
            return T4Date(
                    calendar[Calendar.SECOND],
                    calendar[Calendar.MINUTE],
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.DAY_OF_MONTH],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.YEAR]
            )
        }

        /**
         * ts is in milliseconds and, unlike the "now" methods, gets no apiTimeDiff correction.
         */
        fun getTimeByTimeStamp(ts: Long): T4Date {
            val zoneOffset = Business.mHome?.zoneOffset?.times(60000) ?: 0
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            if (AppUtils.isDaylightSavingAt(ts)) {
                calendar.timeInMillis = ts + zoneOffset + AppUtils.getTimeZoneOffset() * 60000
            } else {
                calendar.timeInMillis = ts + zoneOffset
            }
            calendar[Calendar.MILLISECOND] = 0
            return T4Date(
                    calendar[Calendar.SECOND],
                    calendar[Calendar.MINUTE],
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.DAY_OF_MONTH],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.YEAR]
            )
        }
    }

    /**
     * Treats the fields as a UTC wall-clock time, then subtracts the zone offset and, if daylight
     * saving applies at the result, the extra offset. Example: zoneOffset 480 and 2024-03-15
     * 08:00:00 give 2024-03-15 00:00:00 UTC.
     */
    private fun calDayLightSavingTimeByT4(): Long {
        val zoneOffset = Business.mHome?.zoneOffset?.times(60000) ?: 0
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Sets year, zero-based month, date, hour, minute and second in one call. The next line
        // clears the milliseconds that getInstance took from the current time.
        calendar[year, month - 1, date, hour, minute] = second
        calendar[Calendar.MILLISECOND] = 0
        val timeInMillis = calendar.timeInMillis - zoneOffset
        return if (AppUtils.isDaylightSavingAt(timeInMillis)) {
            return timeInMillis - AppUtils.getTimeZoneOffset() * 60000
        } else {
            timeInMillis
        }
    }

    operator fun compareTo(t4Date: T4Date): Int {
        // Fields are zero-padded to a fixed width, so string order matches time order while the
        // year has four digits.
        return toString().compareTo(t4Date.toString())
    }

    // Property forms of the getters below, as many callers read them.
    val d2ParamByDate: Int @JvmName("d2ParamByDateValue") get() = getD2ParamByDate()
    val dayTimeStamp: Long @JvmName("dayTimeStampValue") get() = getDayTimeStamp()
    val paramByDate: Long @JvmName("paramByDateValue") get() = getParamByDate()
    val timeStamp: Long @JvmName("timeStampValue") get() = getTimeStamp()
    val timeStampInMillis: Long @JvmName("timeStampInMillisValue") get() = getTimeStampInMillis()

    fun getD2ParamByDate(): Int {
        // Inverse of getD2DateByParam; time fields are ignored.
        return date or  (month shl 5) or ((year - 2020) shl 9)
    }

    fun getDayTimeStamp(): Long {
        // Uses the home timeZone, not zoneName. Only year, month and date are set, so the time of
        // day comes from the moment of the call.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone ?: "UTC"))
        calendar[year, month - 1] = date
        return calendar.timeInMillis
    }

    // Packs the fields into the same bit layout that getT4DateByParam reads
    fun getParamByDate(): Long {
        // Example: 2024-03-15 14:30:05 packs to 283043717, and getT4DateByParam decodes it back.
        return (second or  (minute shl 6) or  (hour shl 12) or  (date shl 17) or  (month shl 22)
                or  ((year - 2020) shl 26)).toLong()
    }

    fun getTimeStamp(): Long {
        // Integer division truncates to whole seconds.
        return calDayLightSavingTimeByT4() / 1000
    }

    /**
     * 时间戳（毫秒）
     */
    fun getTimeStampInMillis(): Long {
        return calDayLightSavingTimeByT4()
    }

    fun isOpen(): Boolean {
        val closeDate = T4Date()
        // The current time is packed with second 0, so a value in the current minute with nonzero
        // seconds still counts as later.
        return getParamByDate() != closeDate.getParamByDate() &&
                getT4DateCurrentTime().getParamByDate() < getParamByDate()
    }

    override fun toString(): String {
        // Format is yyyyMMddHHmmss, e.g. 20240315143005.
        return "$year${if (month < 10) "0$month" else month}${if (date < 10) "0$date" else date}" +
                "${if (hour < 10) "0$hour" else hour}${if (minute < 10) "0$minute" else minute}${if (second < 10) "0$second" else second}"
    }
}
