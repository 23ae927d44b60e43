/*
 * Holds one timer plan and converts it to and from a compact hex text form. Each timer packs into
 * 32 bits and is written as eight hex digits with its four bytes reversed, and a list of timers is
 * those strings joined by commas. getParamByTimer encodes one timer, getParamByTimers joins
 * several, and getTimersByParam and getTimerByParam split and decode them, setting timerIndex and
 * the given port. The instance members turn the fields into display text through getText and
 * decide whether a timer can still be enabled or runs at a given T4Date. Parcel support carries
 * only the constructor fields, in one fixed order.
 */
package com.lorrotor.ralnolix.bean

import app.util2.LocaleText

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.util2.Logger2
import app.util2.StringKey
import app.util2.getText
import java.util.Calendar
import java.util.Date

/**
 * month is 1-12 and year is an offset added to 2020, packed into 6 bits, so 0-63. The overridden
 * equals and hashCode compare repeatDay by content and ignore the body properties below.
 */
data class TimerBean(
    var isTakeOn: Boolean = true,
    var year: Int = 0,//2020+
    var month: Int = 0,//1-12
    var day: Int = 0,//1-31
    var hour: Int = 8,//0-23
    var minute: Int = 0,//0-59
    var mode: Int = 0, //0-off,1 on
    var repeatMode: Int = REPEAT_EVERYDAY,
    var repeatDay: Array<Boolean> = arrayOf(false, false, false, false, false, false, false), //SUNDAY MONDAY TUESDAY WEDNESDAY THURSDAY FRIDAY SATURDAY
    var port: Int = 1
) : Parcelable {
    companion object {
        /**
         * Repeat modes fill three bits of the packed value. repeatTime shows any value other than
         * these five as once.
         */
        const val REPEAT_ONCE = 0
        const val REPEAT_EVERYDAY = 1
        const val REPEAT_ODD_DAY = 2
        const val REPEAT_EVEN_DAY = 3
        const val REPEAT_CUSTOM = 4
        const val MODE_OFF = 0
        const val MODE_ON = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<TimerBean> {
            override fun createFromParcel(parcel: Parcel) = TimerBean(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                Array(parcel.readInt()) { parcel.readInt() != 0 },
                parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<TimerBean>(size)
        }

        /**
         * Puts a comma between encoded timers but not after the last one, so two timers give 17
         * characters. An empty list gives an empty string.
         */
        fun getParamByTimers(timers: ArrayList<TimerBean>): String {
            val sb = StringBuilder()
            for (i in timers.indices) {
                val timer = timers[i]
                val paramByTimer = getParamByTimer(timer)
                if (i == timers.size - 1) {
                    sb.append(paramByTimer)
                } else {
                    sb.append(paramByTimer + ",")
                }
            }
            return sb.toString()
        }

        /**
         * Returns null for an empty string and otherwise a list that may be empty. Every entry
         * goes through the same byte-reversing decode as getTimerByParam.
         */
        fun getTimersByParam(param: String, port: Int): ArrayList<TimerBean>? {
            if (0 == param.length) {
                return null
            }
            val timerBeans = ArrayList<TimerBean>()
            val strTimer = param.split(",")
            for (c in strTimer.indices) {
                val s = strTimer[c]
                // Entries shorter than eight characters are skipped, and any characters past the
                // eighth are ignored.
                if (s.length >= 8) {
                    val timer = TimerBean(port = port)
                    timer.port = port
                    // bit 0 takeOn, 1-3 repeatMode, 4 mode, 6-11 minute, 12-16 hour,
                    // 17-21 day, 22-25 month, 26-31 year; custom week days at 25-31
                    var strTemp = s.substring(0, 8)
                    // Hex is parsed to a Long and turned back into decimal text, so each toLong
                    // below yields the same number as the hex value.
                    strTemp = java.lang.Long.valueOf(strTemp, 16).toString()
                    // the four bytes arrive in reverse order
                    var sRt = 0L
                    // Kotlin infix functions apply left to right, so this is (x and 0xFF) shl 24.
                    // For "93870000" the four steps give 0x00, 0x00, 0x8700 and 0x93, which is
                    // 0x8793.
                    sRt = sRt or (strTemp.toLong() and 0xFF shl 24)
                    sRt = sRt or (strTemp.toLong() shr 8 and 0xFF shl 16)
                    sRt = sRt or (strTemp.toLong() shr 16 and 0xFF shl 8)
                    sRt = sRt or (strTemp.toLong() shr 24)
                    sRt = sRt and 0xFFFFFFFF
                    timer.isTakeOn = sRt and 0x1 == 1L
                    timer.repeatMode = (((sRt shr 1) and 0x7)).toInt()
                    timer.mode = (((sRt shr 4) and 0x1)).toInt()
                    timer.minute = (((sRt shr 6) and 0x3f)).toInt()
                    timer.hour = (((sRt shr 12) and 0x1f)).toInt()
                    // A once timer stores its date in bits 17-31. A custom timer uses bits 25-31
                    // for week days, overlapping month and year, so each mode reads only its own
                    // fields.
                    if (timer.repeatMode == REPEAT_ONCE) {
                        timer.day = (((sRt shr 17) and 0x1f)).toInt()
                        timer.month = (((sRt shr 22) and 0xf)).toInt()
                        timer.year = (((sRt shr 26) and 0x3f)).toInt()
                    } else if (timer.repeatMode == REPEAT_CUSTOM) {
                        // Bit 25 maps to index 0 (Sunday) and bit 31 to index 6 (Saturday),
                        // matching the order of the repeatDay array.
                        for (index in 0..6) {
                            timer.repeatDay[index] = (sRt shr (25 + index) and 0x1L) == 1L
                        }
                    }
                    // c counts skipped short entries too, so timerIndex is the entry's position in
                    // the comma-separated text.
                    timer.timerIndex = c
                    timerBeans.add(timer)
                }
            }
            return timerBeans
        }

        /**
         * Accepts exactly one encoded timer. It returns null for empty text, for text that
         * contains a comma, or for an entry shorter than eight characters.
         */
        fun getTimerByParam(param: String, channel: Int): TimerBean? {
            if (0 == param.length) {
                return null
            }
            var target: TimerBean? = null

            val plans = param.split(",")
            if (plans.size > 1) {
                Logger2.logError("getPlansByParam", "参数错误")
                return null
            }
            for (c in plans.indices) {
                val s = plans[c]
                if (s.length >= 8) {
                    val timer = TimerBean(port = channel)
                    timer.port = channel
                    // bit 0 takeOn, 1-3 repeatMode, 4 mode, 6-11 minute, 12-16 hour,
                    // 17-21 day, 22-25 month, 26-31 year; custom week days at 25-31
                    var strTemp = s.substring(0, 8)
                    strTemp = java.lang.Long.valueOf(strTemp, 16).toString()
                    // the four bytes arrive in reverse order
                    var sRt = 0L
                    sRt = sRt or (strTemp.toLong() and 0xFF shl 24)
                    sRt = sRt or (strTemp.toLong() shr 8 and 0xFF shl 16)
                    sRt = sRt or (strTemp.toLong() shr 16 and 0xFF shl 8)
                    sRt = sRt or (strTemp.toLong() shr 24)
                    sRt = sRt and 0xFFFFFFFF
                    timer.isTakeOn = sRt and 0x1 == 1L
                    timer.repeatMode = ((sRt shr 1) and 0x7).toInt()
                    timer.mode = ((sRt shr 4) and 0x1).toInt()
                    timer.minute = ((sRt shr 6) and 0x3f).toInt()
                    timer.hour = ((sRt shr 12) and 0x1f).toInt()
                    if (timer.repeatMode == REPEAT_ONCE) {
                        timer.day = ((sRt shr 17) and 0x1f).toInt()
                        timer.month = ((sRt shr 22) and 0xf).toInt()
                        timer.year = ((sRt shr 26) and 0x3f).toInt()
                    } else if (timer.repeatMode == REPEAT_CUSTOM) {
                        for (index in 0..6) {
                            timer.repeatDay[index] = (sRt shr (25 + index) and 0x1L) == 1L
                        }
                    }
                    // A single timer always gets index 0, whatever list it came from.
                    timer.timerIndex = 0
                    target = timer
                }
            }
            return target
        }

        /**
         * Left-pads with zeros to n*2 characters, and longer input is returned unchanged. For n =
         * 4, "8793" becomes "00008793".
         */
        private fun transStr(strJin: String, n: Int): String {
            var strJin2 = strJin
            if (strJin2.length == n * 2) {
                return strJin2
            }

            for (i in 0 until n * 2 - strJin2.length) {
                strJin2 = "0$strJin2"
            }
            return strJin2
        }

        /**
         * Example: on, every day, mode on, 08:30 gives 1 + 2 + 16 + (30 shl 6 = 1920) + (8 shl 12
         * = 32768) = 34707 = 0x00008793. Reversing the bytes gives "93870000".
         */
        fun getParamByTimer(timer: TimerBean): String {
            val sb = StringBuilder()
            var sRt = 0L
            // Fields are added rather than or-ed, so each value must stay within its bit width to
            // leave its neighbours intact.
            sRt += if (timer.isTakeOn) 1 else 0
            sRt += timer.repeatMode shl 1
            sRt += timer.mode shl 4
            sRt += timer.minute shl 6
            sRt += timer.hour shl 12
            if (timer.repeatMode == REPEAT_ONCE) {
                sRt += timer.day shl 17
                sRt += timer.month shl 22
                sRt += timer.year shl 26
            } else if (timer.repeatMode == REPEAT_CUSTOM) {
                for (index in timer.repeatDay.indices) {
                    if (timer.repeatDay[index]) {
                        sRt += (1L shl (25 + index))
                    }
                }
            }
            // Keeps the low 32 bits. This also cancels the negative sign an Int shift produces
            // once year reaches 32, because the sum is still correct mod 2^32.
            sRt = sRt and 0xFFFFFFFF
            // The first term is sRt shl 24, with higher bytes pushed past bit 31. The mask further
            // down drops them, which leaves the lowest byte on top.
            var sRd = 0xFFFFFFFF and sRt shl 24
            sRd += sRt shr 8 and 0xFF shl 16
            sRd += sRt shr 16 and 0xFF shl 8
            sRd += sRt shr 24
            sRd = sRd and 0xFFFFFFFF
            // toHexString drops leading zeros, so padding restores the fixed eight-digit width the
            // decoder expects.
            sb.append(transStr(java.lang.Long.toHexString(sRd), 4))
            return sb.toString()
        }
    }

    /**
     * Set by the decoders from the entry's position. positionName shows it one-based, and it takes
     * no part in equality or parceling.
     */
    var timerIndex = 0
    var iotId: String = ""
    var MID: String = ""
    var addr: Int = 1

    /**
     * In 12-hour form, hour 0 shows as 12 in the morning, 12 stays 12, and 13-23 subtract 12. For
     * example, 15:05 becomes the afternoon label, a space, then "03:05".
     */
    fun getStartTime(is12Hour: Boolean): String {
        var hourStr = StringBuilder()
        if (!is12Hour) {
            hourStr.append(if (hour < 10) "0$hour" else hour.toString())
        } else {
            val dayPart = if (hour < 12) {
                getText(StringKey.DAY_MORNING) + " "
            } else {
                getText(StringKey.DAY_AFTERNOON) + " "
            }
            hourStr.append(dayPart)
            hourStr.append(
                if (dayPart == getText(StringKey.DAY_MORNING) + " ") {
                    if (hour == 0) {
                        "12"
                    } else if (hour >= 10) {
                        hour.toString()
                    } else {
                        "0$hour"
                    }
                } else {
                    // From 13 on, hour - 12 is 1-11, so 13 gives "01" and 22 gives "10".
                    if (hour == 12) {
                        "12"
                    } else if (hour - 12 < 10) {
                        "0${(hour - 12)}"
                    } else {
                        "${(hour - 12)}"
                    }
                }
            )
        }
        return hourStr.append(if (minute < 10) ":0$minute" else ":$minute").toString()
    }

    /**
     * Index names exist only for timerIndex 0-7. Any other index leaves just the title and the
     * optional space.
     */
    val positionName: String
        get() {
            val timerName = StringBuilder()
            timerName.append(getText(StringKey.TIMER_LIST_TITLE))
            val indexName = when (timerIndex + 1) {
                1 -> getText(StringKey.PLAN_INDEX_1)
                2 -> getText(StringKey.PLAN_INDEX_2)
                3 -> getText(StringKey.PLAN_INDEX_3)
                4 -> getText(StringKey.PLAN_INDEX_4)
                5 -> getText(StringKey.PLAN_INDEX_5)
                6 -> getText(StringKey.PLAN_INDEX_6)
                7 -> getText(StringKey.PLAN_INDEX_7)
                8 -> getText(StringKey.PLAN_INDEX_8)
                else -> ""
            }
            // The language setting decides whether a space separates the title and the index name.
            if (Business.languageBean.needSpace) timerName.append(" ")
            return timerName.append(indexName).toString()
        }

    val modeName: String
        get() {
            return if (mode == MODE_OFF) {
                getText(StringKey.STATE_OFF)
            } else {
                getText(StringKey.STATE_ON)
            }
        }

    /**
     * Returns a formatted date for a once timer, a fixed label for the odd, even and every-day
     * modes, and a list of short week-day names for a custom timer.
     */
    val repeatTime: String
        get() {
            return when (repeatMode) {
                REPEAT_ONCE -> {
                    // Calendar months are zero-based, hence month - 1. The time of day stays at
                    // the current moment because only the date is set.
                    val calendar = Calendar.getInstance()
                    calendar.set(year + 2020, month - 1, day)
                    LocaleText.formatDateTime(Business.mHome?.dateFormat, calendar.time.time, true)
                }
                REPEAT_ODD_DAY -> getText(StringKey.PLAN_SETTINGS_REPEAT_ODD_DAY)
                REPEAT_EVEN_DAY -> getText(StringKey.PLAN_SETTINGS_REPEAT_EVEN_DAY)
                REPEAT_EVERYDAY -> getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
                // Lists the days from Monday through Saturday and Sunday last, comma-separated. No
                // selected days gives an empty string.
                REPEAT_CUSTOM -> {
                    var repeat = ""
                    if (repeatDay[1]) {
                        repeat = getText(StringKey.WEEK_MONDAY_S)
                    }
                    if (repeatDay[2]) {
                        repeat += if (repeat.isEmpty()) {
                            getText(StringKey.WEEK_TUESDAY_S)
                        } else {
                            ",${getText(StringKey.WEEK_TUESDAY_S)}"
                        }
                    }
                    if (repeatDay[3]) {
                        repeat += if (repeat.isEmpty()) {
                            getText(StringKey.WEEK_WEDNESDAY_S)
                        } else {
                            ",${getText(StringKey.WEEK_WEDNESDAY_S)}"
                        }
                    }
                    if (repeatDay[4]) {
                        repeat += if (repeat.isEmpty()) {
                            getText(StringKey.WEEK_THURSDAY_S)
                        } else {
                            ",${getText(StringKey.WEEK_THURSDAY_S)}"
                        }
                    }
                    if (repeatDay[5]) {
                        repeat += if (repeat.isEmpty()) {
                            getText(StringKey.WEEK_FRIDAY_S)
                        } else {
                            ",${getText(StringKey.WEEK_FRIDAY_S)}"
                        }
                    }
                    if (repeatDay[6]) {
                        repeat += if (repeat.isEmpty()) {
                            getText(StringKey.WEEK_SATURDAY_S)
                        } else {
                            ",${getText(StringKey.WEEK_SATURDAY_S)}"
                        }
                    }
                    if (repeatDay[0]) {
                        repeat += if (repeat.isEmpty()) {
                            getText(StringKey.WEEK_SUNDAY_S)
                        } else {
                            ",${getText(StringKey.WEEK_SUNDAY_S)}"
                        }
                    }
                    // Returns from the getter directly instead of yielding a when value.
                    return repeat
                }
                else -> getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
            }
        }

    /**
     * Any repeating mode can always be enabled. A once timer can only be enabled while the
     * corrected current time is earlier than its stamp, which is built with minute + 1.
     */
    fun canTakeOn(): Boolean {
        if (repeatMode != 0) return true
        val timeStamp = T4Date(0, minute + 1, hour, day, month, year + 2020).timeStamp
        // timeStamp and Business.apiTimeDiff are scaled by 1000 to be compared with
        // System.currentTimeMillis(), so both are in seconds.
        return Business.apiTimeDiff * 1000L + System.currentTimeMillis() < timeStamp * 1000L
    }

    /**
     * Returns true only if the timer's time of day is not earlier than that of date and the date
     * matches the repeat rule. Unknown repeat modes return false.
     */
    fun canExecute(date: T4Date): Boolean {
        // Compares minutes since midnight. A timer at 08:30 (510) against 09:00 (540) fails, and
        // against 08:30 it passes.
        if (hour * 60 + minute < date.hour * 60 + date.minute) {
            return false
        }
        when (repeatMode) {
            REPEAT_ONCE -> {
                if (date.year == year + 2020 && date.month == month && date.date == day) {
                    return true
                }
            }
            REPEAT_EVERYDAY -> {
                return true
            }
            REPEAT_ODD_DAY -> {
                // Odd and even are decided by the day of the month, so the 31st and the 1st both
                // count as odd.
                if (date.date % 2 == 1) {
                    return true
                }
            }
            REPEAT_EVEN_DAY -> {
                if (date.date % 2 == 0) {
                    return true
                }
            }
            REPEAT_CUSTOM -> {
                val calendar = Calendar.getInstance()
                // dayTimeStamp is passed to Date, which takes milliseconds.
                calendar.time = Date(date.dayTimeStamp)
                val day = calendar.get(Calendar.DAY_OF_WEEK)
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day - 1 lines up with
                // the Sunday-first repeatDay array.
                return repeatDay[day - 1]
            }
        }
        return false
    }

    /**
     * Compares only the constructor fields, with repeatDay compared by content. Two timers that
     * differ only in timerIndex, iotId, MID or addr are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimerBean) return false

        if (isTakeOn != other.isTakeOn) return false
        if (year != other.year) return false
        if (month != other.month) return false
        if (day != other.day) return false
        if (hour != other.hour) return false
        if (minute != other.minute) return false
        if (mode != other.mode) return false
        if (repeatMode != other.repeatMode) return false
        if (!repeatDay.contentEquals(other.repeatDay)) return false
        if (port != other.port) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, using the content hash of repeatDay, so equal
     * timers hash alike.
     */
    override fun hashCode(): Int {
        var result = isTakeOn.hashCode()
        result = 31 * result + year
        result = 31 * result + month
        result = 31 * result + day
        result = 31 * result + hour
        result = 31 * result + minute
        result = 31 * result + mode
        result = 31 * result + repeatMode
        result = 31 * result + repeatDay.contentHashCode()
        result = 31 * result + port.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in CREATOR exactly. Reordering either one
     * shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isTakeOn) 1 else 0)
        parcel.writeInt(year)
        parcel.writeInt(month)
        parcel.writeInt(day)
        parcel.writeInt(hour)
        parcel.writeInt(minute)
        parcel.writeInt(mode)
        parcel.writeInt(repeatMode)
        // The length is written first so CREATOR knows how many day flags to read back.
        parcel.writeInt(repeatDay.size)
        for (item in repeatDay) {
            parcel.writeInt(if (item) 1 else 0)
        }
        parcel.writeInt(port)
    }
}
