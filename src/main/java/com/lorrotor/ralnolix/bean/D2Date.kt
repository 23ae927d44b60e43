/*
 * Represents a calendar day as day-of-month, 1-based month and year, and converts it to and from
 * epoch timestamps, a packed integer and a yyyyMMdd string. Instance methods turn the day into
 * timestamps in the device's time zone or a given one. Companion functions build a D2Date from the
 * current time shifted by Business.apiTimeDiff, from a timestamp, or from a packed integer.
 * getParamByDate and getD2DateByParam are inverses, and isOpen combines the packed form with
 * getD2DateCurrentTime to check whether the day lies after today in a zone.
 */
package com.lorrotor.ralnolix.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

data class D2Date(
    var date: Int = 0,
    var month: Int = 0,
    var year: Int = 2020
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(date)
            writeInt(month)
            writeInt(year)

        }
    }

    override fun describeContents(): Int {

        return 0
    }

    /**
     * Compares the zero-padded yyyyMMdd strings, so text order matches date order while years have
     * four digits; for example, "20201020" sorts before "20201105".
     */
    fun compareTo(another: D2Date): Int {
        return this.toString().compareTo(another.toString())
    }

    /**
     * Only year, month and day are set, so the hour, minute, second and millisecond stay those of
     * the current moment; the result is in milliseconds.
     */
    fun getDayTimeStamp(): Long {
        val year = year
        val month = month - 1
        val date = date
        val calendar = Calendar.getInstance()
        calendar[year, month] = date
        return calendar.timeInMillis
    }

    fun getParamByDate(): Int {
        // Day takes bits 0–4, month bits 5–8, and years since 2020 the bits from 9 upward. For
        // 2021-03-15 that is 15 | 96 | 512 = 623. Because year sits in the highest bits, comparing
        // packed values orders dates correctly.
        return date or (month shl 5) or ((year - 2020) shl 9)
    }

    /**
     * get timeStamp of this date at 00:00:00 (time zone same as phone)
     * @return timeStamp with sec unit
     */
    fun getTimeStamp(): Long {
        val year = year
        val month = month - 1
        val date = date
        val hourOfDayc = 0
        val minute = 0
        val second = 0
        val calendar = Calendar.getInstance()
        // Milliseconds keep the current value here, but dividing by 1000 drops them.
        calendar[year, month, date, hourOfDayc, minute] = second
        return calendar.timeInMillis / 1000
    }

    /**
     * get timeStamp of this date at 00:00:00 in the given time zone
     *
     * @return timeStamp with ms unit
     */
    fun getTimeStampInMillis(timeZone: String?): Long {
        val year = year
        val month = month - 1
        val date = date
        val hourOfDayc = 0
        val minute = 0
        val second = 0
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
        calendar[year, month, date, hourOfDayc, minute] = second
        // Calendar.getInstance carries the current milliseconds, so they are cleared to get
        // exactly midnight.
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 判断这个日期是否晚于该时区的当前日期；未设置的日期（默认值）返回false
     * @param timeZone 要求为空时，缺省值为UTC
     */
    @SuppressLint("SimpleDateFormat")
    fun isOpen(timeZone: String?): Boolean {
        val currentTime = D2Date()
        // A default D2Date packs to 0, so an unset date matches it and returns false.
        if (getParamByDate() == currentTime.getParamByDate()) return false
        val timeZoneA = if (timeZone.isNullOrEmpty()) "UTC" else timeZone
        val d2DateTimeZone = getD2DateCurrentTime(timeZoneA)
        // Works because the packed integer grows with calendar order.
        return d2DateTimeZone.getParamByDate() < getParamByDate()
    }

    override fun toString(): String {

        // Month and day are padded to two digits, but year is not; for example, 2021, 3, 5 becomes
        // "20210305".
        val monthStr = if (month < 10) "0$month" else month
        val dateStr = if (date < 10) "0$date" else date

        return "" + year + monthStr + dateStr
    }

    class Creator : Parcelable.Creator<D2Date> {
        override fun createFromParcel(parcel: Parcel): D2Date {
            return D2Date(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<D2Date?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<D2Date> = Creator()

        /**
         * 按照某个timeZone返回今日多少天后的日期
         */
        @SuppressLint("SimpleDateFormat")
        fun getD2DateAfterDays(days: Int, timeZone: String?): D2Date {
            val timeZoneA = if (timeZone.isNullOrEmpty()) "UTC" else timeZone
            val formatter = SimpleDateFormat("yyyyMMdd")
            formatter.timeZone = TimeZone.getTimeZone(timeZoneA)
            val date = Date()
            val current = date.time
            val gap: Long = 24 * 60 * 60 * 1000
            // Whole days are added in milliseconds, and apiTimeDiff is multiplied by 1000, so it
            // is treated as seconds.
            val future = current + gap * days + Business.apiTimeDiff * 1000
            date.time = future
            val result = formatter.format(date)
            // Reads the year, month and day back out of fixed positions in the yyyyMMdd text.
            val year = result.substring(0, 4).toInt()
            val month = result.substring(4, 6).toInt()
            val dateA = result.substring(6, 8).toInt()
            return D2Date(dateA, month, year)
        }

        /**
         * 按照某个timeZone返回明日日期
         */
        fun getD2DateAfterOneDay(timeZone: String?): D2Date {
            return getD2DateAfterDays(1, timeZone)
        }

        /**
         * 根据参数获取日期
         */
        fun getD2DateByParam(param: Int): D2Date {
            // Reflection works here because the defaults on every field give the class a
            // no-argument constructor.
            val date: D2Date = D2Date::class.java.newInstance()

            date.date = param and 0x001f
            date.month = (param ushr 5) and 0x000f
            // The 6-bit mask limits the year offset to 0–63, so only years 2020 to 2083 round-trip
            // through the packed form.
            date.year = ((param ushr 9) and 0x3f) + 2020

            return date
        }

        /**
         * 获取某个timeZone的当前日期
         */
        @SuppressLint("SimpleDateFormat")
        fun getD2DateCurrentTime(timeZone: String): D2Date {
            // The parameter is non-null here, so only the empty string falls back to UTC.
            val timeZoneA = if (timeZone.isEmpty()) "UTC" else timeZone
            val formatter = SimpleDateFormat("yyyyMMdd")
            formatter.timeZone = TimeZone.getTimeZone(timeZoneA)
            val date = Date()
            val timeL = date.time
            date.time = timeL + Business.apiTimeDiff * 1000
            val result = formatter.format(date)
            val year = result.substring(0, 4).toInt()
            val month = result.substring(4, 6).toInt()
            val dateA = result.substring(6, 8).toInt()
            return D2Date(dateA, month, year)
        }

        /**
         * get D2Date by timeStamp (time zone same as phone)
         * @param timeStamp long timestamp in ms
         * @return instance of D2Date
         */
        fun getDateByTimeStamp(timeStamp: Long): D2Date {
            val calendar = Calendar.getInstance()
            calendar.time = Date(timeStamp)
            // Clearing milliseconds has no effect on the year, month and day read below.
            calendar[Calendar.MILLISECOND] = 0
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1
            val date = calendar[Calendar.DATE]
            return D2Date(date, month, year)
        }


        /**
         * get D2Date of the day after timeStamp (time zone same as phone)
         * @param timeStamp long timestamp in ms
         * @return instance of D2Date
         */
        fun getNextDateByTimeStamp(timeStamp: Long): D2Date {
            val calendar = Calendar.getInstance()
            calendar.time = Date(timeStamp)
            // Moves ahead one day in the device's time zone; the time fields set to zero after
            // this do not change the date returned.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1
            val date = calendar[Calendar.DATE]
            return D2Date(date, month, year)
        }
    }
}
