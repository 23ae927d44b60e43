/*
 * Models one device alarm and converts it between three forms: localized display strings, an
 * Android Parcel, and a compact hex parameter in which each alarm takes 8 hex digits.
 * getAlarmsByParam cuts a parameter string into 8-digit slots and getAlarmByParam byte-swaps each
 * slot and unpacks its bit fields. getParamByAlarmBean packs the same fields and swaps the bytes
 * back, so the two are inverses for the fields the format carries. The display methods read shared
 * state from Business: the time offset, language spacing and date format. writeToParcel and
 * Creator must read and write the same fields in the same order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

import app.util2.LocaleText
import app.util2.StringKey

import com.lorrotor.ralnolix.api.Business

import java.util.ArrayList
import java.util.Calendar

/**
 * Months are stored 1-based, as getRepeatTime subtracts one before handing the month to Calendar.
 * repeatDay index 0 is Sunday and 6 is Saturday, with 1 to 5 as Monday to Friday.
 */
data class AlarmBean(var isTakeOn: Boolean = true,
                     var repeatMode: Int = REPEAT_CUSTOM,
                     var snoozeMode: Int = SNOOZE_TYPE_TEN,
                     var year: Int = 0,
                     var month: Int = 0,
                     var day: Int = 0,
                     var hour: Int = 8,
                     var minute: Int = 0,
                     var repeatDay: Array<Boolean> = Array(7){true}): Parcelable {

    // Slot position within the device's parameter string, set by getAlarmsByParam and read by
    // getPositionName; neither it nor the three fields below are written to the Parcel, so they
    // return to their defaults after a Parcel round trip.
    var alarmIndex: Int = 0
    var addr: Int = 1
    var MID: String = ""
    var iotId: String = ""

    fun canTakeOn(): Boolean {
        // A one-time alarm can be switched on only while the device-adjusted current time is still
        // before the end of the alarm's minute (59 is passed alongside minute, hour, day, month
        // and year); repeating alarms always can.
        return if (repeatMode == REPEAT_ONCE) {
            // apiTimeDiff is multiplied by 1000 here, so it is treated as seconds and added to the
            // millisecond clock.
            System.currentTimeMillis() + Business.apiTimeDiff * 1000 < T4Date(
                59,
                minute,
                hour,
                day,
                month,
                year
            ).timeStampInMillis
        } else {
            true
        }
    }

    fun getStartTime(is12Hour: Boolean): String {
        var timeStamp = ""
        if (!is12Hour){
            // 24-hour form zero-pads the hour, so hour 8 and minute 5 give "08:05".
            timeStamp = "${timeStamp}${if (hour < 10) "0$hour" else hour.toString()}"
        } else {
            timeStamp += if (hour < 12){
                "${LocaleText.getText(StringKey.DAY_MORNING)} "
            } else {
                "${LocaleText.getText(StringKey.DAY_AFTERNOON)} "
            }
            // This works because timeStamp held only the prefix just added, so matching the
            // morning text means hour < 12.
            timeStamp += if (timeStamp == "${LocaleText.getText(StringKey.DAY_MORNING)} "){
                // Hour 0 is shown as 12 in the morning and hour 12 as 12 in the afternoon; hour 15
                // becomes "03", giving "<afternoon> 03:mm".
                if (hour != 0) {
                    if (hour < 10) {
                        "0$hour"
                    } else {
                        "$hour"
                    }
                } else{
                    "12"
                }
            } else{
                if (hour != 12) {
                    if (hour - 12 < 10) {
                        "0${hour - 12}"
                    } else {
                        "${hour - 12}"
                    }
                } else{
                    "12"
                }
            }
        }
        timeStamp += if (minute < 10) ":0$minute" else ":$minute"
        return timeStamp
    }

    fun getPositionName(): String {
        return StringBuffer().apply {
            append(LocaleText.getText(StringKey.ALARM_TITLE))
            if (Business.languageBean.needSpace) append(" ")
            // alarmIndex 0 to 7 maps to PLAN_INDEX_1 to PLAN_INDEX_8; any other index appends
            // nothing, leaving just the title (plus a space where the language needs one).
            append(when (alarmIndex + 1) {
                1 -> LocaleText.getText(StringKey.PLAN_INDEX_1)
                2 -> LocaleText.getText(StringKey.PLAN_INDEX_2)
                3 -> LocaleText.getText(StringKey.PLAN_INDEX_3)
                4 -> LocaleText.getText(StringKey.PLAN_INDEX_4)
                5 -> LocaleText.getText(StringKey.PLAN_INDEX_5)
                6 -> LocaleText.getText(StringKey.PLAN_INDEX_6)
                7 -> LocaleText.getText(StringKey.PLAN_INDEX_7)
                8 -> LocaleText.getText(StringKey.PLAN_INDEX_8)
                else -> ""
            })
        }.toString()
    }

    fun getParam(): String {
        return getParamByAlarmBean(this)
    }

    fun getRepeatTime(): String{
        return when (repeatMode) {
            REPEAT_ONCE -> {
                // Calendar months are 0-based, hence month - 1; the time of day stays at the
                // current time, as only the date fields are set.
                val calendar = Calendar.getInstance().also { it.set(year, month -1, day) }
                LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE) +
                        " ${LocaleText.formatDateTime(Business.mHome?.dateFormat, calendar.time.time, true)}"
            }
            REPEAT_CUSTOM -> {
                var everyDay = true
                var weekday = true
                var weekend = true
                var timeStamp = ""
                // Start with all three flags true and clear each one as soon as a day contradicts
                // it: everyDay needs all seven days, weekday needs only indexes 1 to 5, weekend
                // needs only 0 and 6.
                for (j in 0..6) {
                    if (!repeatDay[j]) {
                        everyDay = false
                    }
                    if (repeatDay[j] && 1 <= j && j < 6) {
                        weekend = false
                    }
                    if (!repeatDay[j] && 1 <= j && j < 6) {
                        weekday = false
                    }
                    if (!repeatDay[j] && (j == 0 || j == 6)) {
                        weekend = false
                    }
                    if (repeatDay[j] && (j == 0 || j == 6)) {
                        weekday = false
                    }
                }
                if (everyDay) {
                    timeStamp = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
                }
                else if (weekday) {
                    timeStamp = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_WEEKDAYS)
                }
                else if (weekend) {
                    timeStamp = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_WEEKEND)
                }
                else {
                    if (repeatDay[1]) {
                        timeStamp += LocaleText.getText(StringKey.WEEK_MONDAY_S)
                    }
                    if (repeatDay[2]) {
                        timeStamp += if (timeStamp.isEmpty()) LocaleText.getText(StringKey.WEEK_TUESDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_TUESDAY_S
                        )
                    }
                    if (repeatDay[3]) {
                        timeStamp += if (timeStamp.isEmpty()) LocaleText.getText(StringKey.WEEK_WEDNESDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_WEDNESDAY_S
                        )
                    }
                    if (repeatDay[4]) {
                        timeStamp += if (timeStamp.isEmpty()) LocaleText.getText(StringKey.WEEK_THURSDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_THURSDAY_S
                        )
                    }
                    if (repeatDay[5]) {
                        timeStamp += if (timeStamp.isEmpty()) LocaleText.getText(StringKey.WEEK_FRIDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_FRIDAY_S
                        )
                    }
                    if (repeatDay[6]) {
                        timeStamp += if (timeStamp.isEmpty()) LocaleText.getText(StringKey.WEEK_SATURDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_SATURDAY_S
                        )
                    }
                    if (repeatDay[0]) {
                        timeStamp += if (timeStamp.isEmpty()) LocaleText.getText(StringKey.WEEK_SUNDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_SUNDAY_S
                        )
                    }
                }
                timeStamp
            }
            REPEAT_CUSTOM_EVERYDAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
            REPEAT_WEEKDAYS -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_WEEKDAYS)
            REPEAT_WEEKEND -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_WEEKEND)
            else -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
        }
    }

    fun getSnoozeStr(): String{
        return when (snoozeMode){
            // Off and any unknown value share the same "none" text.
            SNOOZE_TYPE_OFF -> LocaleText.getText(StringKey.DEVICE_BAT_NONE)
            SNOOZE_TYPE_FIVE -> "5${LocaleText.getText(StringKey.TIME_MINUTE_S)}"
            SNOOZE_TYPE_TEN -> "10${LocaleText.getText(StringKey.TIME_MINUTE_S)}"
            SNOOZE_TYPE_FIFTEEN -> "15${LocaleText.getText(StringKey.TIME_MINUTE_S)}"
            SNOOZE_TYPE_TWENTY -> "20${LocaleText.getText(StringKey.TIME_MINUTE_S)}"
            else -> LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isTakeOn) 1 else 0)
        parcel.writeInt(repeatMode)
        parcel.writeInt(snoozeMode)
        parcel.writeInt(year)
        parcel.writeInt(month)
        parcel.writeInt(day)
        parcel.writeInt(hour)
        parcel.writeInt(minute)
        // The array length is written before the entries so that Creator knows how many booleans
        // to read back.
        parcel.writeInt(repeatDay.size)
        for (day in repeatDay) {
            parcel.writeInt(if (day) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val REPEAT_ONCE = 0
        const val REPEAT_CUSTOM = 1
        const val REPEAT_CUSTOM_EVERYDAY = 2
        const val REPEAT_WEEKDAYS = 3
        const val REPEAT_WEEKEND = 4

        const val SNOOZE_TYPE_OFF = 0
        const val SNOOZE_TYPE_FIVE = 1
        const val SNOOZE_TYPE_TEN = 2
        const val SNOOZE_TYPE_FIFTEEN = 3
        const val SNOOZE_TYPE_TWENTY = 4

        @JvmField
        val CREATOR: Parcelable.Creator<AlarmBean> = Creator()

        // Each alarm is packed into 32 bits and sent as 8 hex digits in little-endian byte order
        fun getAlarmByParam(param: String): AlarmBean?{
            // Anything other than exactly 8 characters is rejected without parsing.
            if (param.length != 8) return null
            try {
                var t = param.toLong(16)
                // Reverses the four bytes, so "12345678" becomes 0x78563412; the bit fields below
                // are read from this swapped value.
                t = (((t shr 8 and 0xFFL) shl 16) or ((t and 0xFFL) shl 24) or
                        ((t shr 16 and 0xFFL) shl 8) or (t shr 24)) and 0xFFFFFFFFL
                val alarmBean = AlarmBean()
                alarmBean.isTakeOn = (t and 1) == 1.toLong()
                // Only one bit holds the repeat mode, so a decoded alarm is either REPEAT_ONCE or
                // REPEAT_CUSTOM.
                alarmBean.repeatMode = (t shr 1 and 1).toInt()
                alarmBean.snoozeMode = (t shr 2 and 15).toInt()
                if (alarmBean.repeatMode == REPEAT_ONCE) {
                    // Layout: bit 0 on/off, bit 1 repeat mode, bits 2 to 5 snooze, bits 6 to 11
                    // minute, bits 12 to 16 hour; a one-time alarm then has day in bits 17 to 21,
                    // month in 22 to 25 and year minus 2020 in 26 to 31.
                    alarmBean.minute = (t shr 6 and 63).toInt()
                    alarmBean.hour = (t shr 12 and 31).toInt()
                    alarmBean.day = (t shr 17 and 31).toInt()
                    alarmBean.month = (t shr 22 and 15).toInt()
                    alarmBean.year = (t shr 26 and 63).toInt() + 2020
                } else {
                    // Repeating alarms keep the default year, month and day of 0, and bits 24 to
                    // 30 set repeatDay[0] to repeatDay[6].
                    alarmBean.minute = (t shr 6 and 63).toInt()
                    alarmBean.hour = (t shr 12 and 31).toInt()
                    for (i in 0..6) {
                        alarmBean.repeatDay[i] = (t shr i + 24 and 1) == 1.toLong()
                    }
                }
                return alarmBean
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            return null
        }

        fun getAlarmsByParam(param: String): ArrayList<AlarmBean>{
            val alarms = ArrayList<AlarmBean>()
            // Integer division drops any trailing partial slot: 20 characters give 2 alarms and
            // the last 4 characters are ignored.
            val size = param.length / 8
            for (i in 0..(size-1)){
                try {
                    getAlarmByParam(param.substring( 8 * i, 8 * (i+1)))?.let {
                        // The index is the slot position, not a count of decoded alarms, so a slot
                        // that fails to parse leaves a gap in the indexes.
                        it.alarmIndex = i
                        alarms.add(it)
                    }
                } catch (e: IndexOutOfBoundsException){
                    e.printStackTrace()
                }
            }
            return alarms
        }

        fun getParamByAlarmBean(alarmBean: AlarmBean): String{
            var t = 0L
            // Fields are added into the same bit positions that getAlarmByParam reads; each term
            // lands in its own bit range as long as every field fits its width.
            t += if (alarmBean.isTakeOn) 1 else 0
            t += (alarmBean.repeatMode shl 1)
            t += (alarmBean.snoozeMode shl 2)
            if (alarmBean.repeatMode == REPEAT_ONCE) {
                t += (alarmBean.minute shl 6)
                t += (alarmBean.hour shl 12)
                t += (alarmBean.day shl 17)
                t += (alarmBean.month shl 22)
                // These shifts are Int arithmetic, so a year offset of 32 or more gives a negative
                // Int that sign-extends into t; the mask below keeps only the low 32 bits, which
                // still hold the intended pattern.
                t += (alarmBean.year - 2020 shl 26)
            } else {
                t += (alarmBean.minute shl 6)
                t += (alarmBean.hour shl 12)
                for ((index, repeat) in alarmBean.repeatDay.withIndex()) {
                    if (!repeat) continue
                    t += (1L shl index + 24)
                }
            }
            val masked = t and 0xFFFFFFFFL
            // Byte-swaps back to the transmitted order. Example: on, REPEAT_CUSTOM,
            // SNOOZE_TYPE_TEN, 08:00, every day gives t = 0x7F00800B, swapped 0x0B80007F, hex
            // "b80007f", padded to "0b80007f".
            val swapped = (((t and 0xFFL) shl 24) or ((masked shr 8 and 0xFFL) shl 16) or
                    ((masked shr 16 and 0xFFL) shl 8) or (masked shr 24)) and 0xFFFFFFFFL
            // toString(16) gives lowercase digits and drops leading zeros, so the result must be
            // padded back to 8 characters.
            var tString = swapped.toString(16)
            tString = transStr(tString, 4)
            return tString
        }

        fun getParamByAlarms(alarms: ArrayList<AlarmBean>): String{
            var param = ""
            // Each alarm adds exactly 8 digits; alarmIndex is not encoded, so list order alone
            // fixes each alarm's index when getAlarmsByParam decodes the result.
            for (alarm in alarms){
                param += getParamByAlarmBean(alarm)
            }
            return param
        }

        // Left-pads the hex string with zeros to i bytes
        private fun transStr(tString: String, i: Int): String {
            // With i = 4 the target is 8 characters; "abcdef" becomes "00abcdef". A longer string
            // is returned unchanged, since the loop then runs zero times.
            return if (tString.length == 2* i) {
                tString
            } else {
                var zeros = ""
                for (j in 0 until 2 * i - tString.length) {
                    zeros += "0"
                }
                zeros + tString
            }
        }
    }

    class Creator : Parcelable.Creator<AlarmBean> {
        override fun createFromParcel(parcel: Parcel): AlarmBean {
            // Kotlin evaluates these arguments left to right, so the reads follow writeToParcel's
            // order: flag, six ints, then the hour and minute, then the array length.
            return AlarmBean(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                Array(parcel.readInt()){parcel.readInt() != 0})
        }

        override fun newArray(size: Int): Array<AlarmBean?> {
            return arrayOfNulls(size)
        }
    }
}
