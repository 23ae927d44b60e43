/*
 * Holds one timed plan for a multi-zone controller and converts it to and from a compact hex
 * string. Several plans form a comma-separated list, and one list variant puts a one-byte length
 * in front of each entry. getPlanByParam and getParamByPlan are the two halves of that codec and
 * must change together: field order, bit positions, byte order and the zone-bitmap width chosen
 * from maxZone all have to match. The instance methods turn the decoded fields into localized
 * text, and calculatePlanStartTime and canExecute work out, in the home time zone, when the whole
 * plan or one zone starts on a given day and whether a run is still due. Both reset
 * portStartTimeInMills, so the value read from it belongs to the last call.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import kotlinx.parcelize.Parcelize
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Only the constructor properties are parcelled and take part in equals, hashCode and copy, so the
 * body fields below are lost across a Parcel round trip or copy(). Because repeatDay is an array,
 * data-class equality compares it by reference: two plans with the same weekdays held in different
 * arrays are not equal.
 */
@Parcelize
data class MultiZonePlanBean(
    var isTakeOn: Boolean = false,
    var hour: Int = 8,
    var minute: Int = 0,
    var mode: Int = MODE_IRRIGATION,
    var repeatMode: Int = REPEAT_EVERYDAY,
    var repeatDay: Array<Boolean> = arrayOf(false, false, false, false, false, false, false),//星期 日 - 六
    var startDate: D2Date = D2Date(),
    var zones: ArrayList<Int> = ArrayList(),
    var zoneDuration: ArrayList<Int> = ArrayList(),//时间(分钟)
    var repeatDays: Int = 2,//重复时间
    var repeatHours: Int = 1,//重复小时
    var openValveTime: Int = 0,//开阀时间(秒)
    var closeValveTime: Int = 0,//关阀时间(秒)
) : Parcelable {
    /**
     * Position of this plan in the comma-separated list it was parsed from, counting entries that
     * were skipped or failed to parse; getPositionName shows planIndex + 1.
     */
    var planIndex = 0
    var port = 0
    /**
     * Start time in epoch milliseconds written by calculatePlanStartTime; 0 means no start was
     * found, and canExecute also clears it to 0.
     */
    var portStartTimeInMills = 0L
    var MID = ""
    var iotId = ""
    var addr = 1
    /**
     * Selects the zone-bitmap width in the hex form: above 8 the bitmap is two bytes, otherwise
     * one. getPlanByParam overwrites it with its own argument, so encoding a parsed plan keeps the
     * width it was read with.
     */
    var maxZone = 8

    /**
     * Start times in epoch milliseconds, appended only by calculatePlanStartTime in its
     * every-N-hours branch for a single port; no method of this class removes entries, and callers
     * get a copy through getPortExecuteTimes.
     */
    private val portExecuteTimes = ArrayList<Long>()

    companion object {

        // Repeat codes are stored in three bits of the time word, so every value here must stay
        // below 8.
        const val REPEAT_EVERYDAY = 1//每天
        const val REPEAT_ODD_DAY = 2//奇数天
        const val REPEAT_EVEN_DAY = 3//偶数天
        // With REPEAT_CUSTOM the low seven bits of the first byte are the weekdays, bit 0 Sunday
        // to bit 6 Saturday, matching the repeatDay indices.
        const val REPEAT_CUSTOM = 4//自定义
        // REPEAT_DAYS and REPEAT_HOURS put their interval (repeatDays or repeatHours) in those
        // same seven bits, so the interval must be below 128 to stay clear of the on/off bit.
        const val REPEAT_DAYS = 5//每隔几天
        const val REPEAT_HOURS = 6//每隔几小时

        // Mode codes occupy the top two bits of the time word, so at most four values fit; any
        // mode above MODE_IRRIGATION adds the two valve-time fields to the hex form.
        const val MODE_IRRIGATION = 1//模式为灌溉
        const val MODE_MIST = 2//模式为喷雾
        const val MODE_SOAK = 3//模式为浸泡

        // Parses the length-prefixed list form. Entries shorter than 16 characters are skipped,
        // and the length value itself is never checked. An empty input gives null, while a
        // non-empty input with no valid entry gives an empty list. The default maxZone here is 4,
        // unlike getPlansByParam.
        fun getDpPlansByParam(param: String, maxZone: Int = 4): ArrayList<MultiZonePlanBean>? {
            if (param.isEmpty()) {
                return null
            }
            val plans = ArrayList<MultiZonePlanBean>()
            param.split(",").forEachIndexed { index, s ->
                if (s.length >= 16) {
                    // planIndex is the position in the split list, so a skipped or failing entry
                    // leaves a gap: if only entries 0 and 2 are valid, the plans get planIndex 0
                    // and 2.
                    getPlanByParam(s.substring(2), maxZone)?.also { bean ->
                        bean.planIndex = index
                        plans.add(bean)
                    }
                }
            }
            return plans
        }

        // Inverse of getDpPlansByParam: each plan is encoded with its length prefix and the
        // results are joined with commas, with no trailing comma. An empty list gives an empty
        // string, which getDpPlansByParam turns back into null rather than an empty list.
        fun getDpParamByPlans(plans: ArrayList<MultiZonePlanBean>): String {
            val sb = StringBuilder()
            plans.forEachIndexed { index, planBean ->
                val planParam = getParamByPlan(planBean, true)
                if (index == plans.size - 1) {
                    sb.append(planParam)
                } else {
                    sb.append("$planParam,")
                }
            }
            return sb.toString()
        }

        // Parses the plain list form, whose entries have no length byte; entries shorter than 14
        // characters are skipped, and planIndex is again the raw position in the comma list.
        fun getPlansByParam(param: String, maxZone: Int = 8): ArrayList<MultiZonePlanBean>? {
            if (param.isEmpty()) {
                return null
            }
            val plans = ArrayList<MultiZonePlanBean>()
            param.split(",").forEachIndexed { index, s ->
                if (s.length >= 14) {
                    getPlanByParam(s, maxZone)?.also { bean ->
                        bean.planIndex = index
                        plans.add(bean)
                    }
                }
            }
            return plans
        }

        // Joins getParamByPlan output without length bytes, the form getPlansByParam reads.
        fun getParamByPlans(plans: ArrayList<MultiZonePlanBean>): String {
            val sb = StringBuilder()
            plans.forEachIndexed { index, planBean ->
                val planParam = getParamByPlan(planBean)
                if (index == plans.size - 1) {
                    sb.append(planParam)
                } else {
                    sb.append("$planParam,")
                }
            }
            return sb.toString()
        }

        // Decodes one plan from hex. The layout is one byte of flag and weekdays or interval, a
        // two-byte time word, two two-byte valve times for modes above MODE_IRRIGATION, a two-byte
        // start date, a one- or two-byte zone bitmap, then one duration per zone. Multi-byte
        // fields are little-endian, so each four-digit group has its bytes swapped before use. Any
        // parse or substring failure, such as non-hex text or an entry too short for its mode, is
        // caught and yields null.
        fun getPlanByParam(param: String, maxZone: Int): MultiZonePlanBean? {
            // 14 characters is only a first filter. A mist or soak entry needs at least 20
            // characters before its durations, and a shorter one fails later in substring and
            // returns null.
            if (param.length < 14) {
                return null
            }
            try {
                // index is the shift applied to every field after the time word; it becomes 8 when
                // the eight valve-time characters are present.
                var index = 0
                // rep0 holds the on/off flag in bit 7 and, depending on repeatMode, either the
                // weekday bits or the interval in bits 0 to 6.
                val rep0 = param.substring(0, 2).toInt(16)
                val planBean = MultiZonePlanBean().apply {
                    this.maxZone = maxZone
                    val rep1 = param.substring(2 + index, 6 + index).toInt(16)
                    // Worked example: the digits 9E49 give rep1 0x9E49, swapped to 0x499E. That
                    // decodes as minute 30, hour 6, repeatMode 1 and mode 1, which is 06:30 every
                    // day in MODE_IRRIGATION.
                    val rep = ((rep1 and 0xff) shl 8) or ((rep1 shr 8) and 0xff)
                    this.isTakeOn = ((rep0 shr 7) and 0x01) == 0x01
                    this.minute = rep and 0x003f//后6位
                    this.hour = (rep shr 6) and 0x001f//6~10位
                    this.repeatMode = (rep shr 11) and 0x0007//11~13位
                    this.mode = (rep shr 14) and 0x0003//14~15位
                    // EVERYDAY, ODD_DAY and EVEN_DAY use no bits of rep0 besides the flag; an
                    // unknown repeat code also leaves the defaults in place.
                    when (this.repeatMode) {
                        REPEAT_EVERYDAY, REPEAT_ODD_DAY, REPEAT_EVEN_DAY -> {}
                        REPEAT_CUSTOM -> {
                            for (i in 0..6) {
                                this.repeatDay[i] = ((rep0 shr i) and 0x01) == 0x01
                            }
                        }

                        REPEAT_DAYS -> {
                            this.repeatDays = rep0 and 0x007f
                        }

                        REPEAT_HOURS -> {
                            this.repeatHours = rep0 and 0x007f
                        }
                    }
                    if (this.mode > MODE_IRRIGATION) {//喷雾和浸泡有开阀时间和关阀时间
                        val openValveTime = param.substring(6 + index, 10 + index).toInt(16).let {
                            ((it and 0xff) shl 8) or ((it shr 8) and 0xff)
                        }
                        val closeValveTime = param.substring(10 + index, 14 + index).toInt(16).let {
                            ((it and 0xff) shl 8) or ((it shr 8) and 0xff)
                        }
                        // After this branch openValveTime and closeValveTime are always held in
                        // seconds, whatever unit the mode sends.
                        if (this.mode == MODE_SOAK) {
                            this.openValveTime = openValveTime * 60//分钟转秒
                            this.closeValveTime = closeValveTime * 60//分钟转秒
                        } else {
                            this.openValveTime = openValveTime//秒
                            this.closeValveTime = closeValveTime//秒
                        }
                        // Moves the start-date and all later fields past the eight valve-time
                        // characters.
                        index += 8
                    }
                    // The start date is a little-endian 16-bit value handed to
                    // D2Date.getD2DateByParam; getParamByPlan writes it from
                    // startDate.getParamByDate, so those two must stay inverse.
                    this.startDate = D2Date.getD2DateByParam(
                        param.substring(6 + index, 10 + index).toInt(16).let {
                            ((it and 0xff) shl 8) or ((it shr 8) and 0xff)
                        })
                    // The bitmap is two hex characters when maxZone is 8 or less and four when it
                    // is above 8.
                    val zoneString = param.substring(10 + index, 10 + index + 2 * (if (maxZone > 8) 2 else 1))
                    val bin = Array(zoneString.length / 2) {
                        return@Array zoneString.substring(2 * it, 2 * it + 2).toInt(16).toByte()
                    }
                    // The bytes are padded to eight so ByteBuffer can read a little-endian long:
                    // the first byte becomes bits 0 to 7, the second bits 8 to 15. For example,
                    // bitmap 05 sets bits 0 and 2, giving zones 1 and 3.
                    val allBin = Array(if (bin.size < 8) 8 else bin.size) { return@Array 0.toByte() }
                    for (i in bin.indices) {
                        if (i < allBin.size) {
                            allBin[i] = bin[i]
                        }
                    }
                    val buffer = ByteBuffer.wrap(allBin.toByteArray())
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    // Only the low 32 bits are kept and only bits below maxZone are read; zone
                    // numbers are 1-based and come out in ascending order.
                    val bitZones = buffer.long.toInt()
                    for (i in 0 until maxZone) {
                        if ((bitZones shr i) and 0x01 == 0x01) {
                            this.zones.add(i + 1)
                        }
                    }
                    // Durations follow the bitmap in zone order, with two hex characters each, or
                    // four little-endian characters for MODE_SOAK. istr is the end offset of zone
                    // i's field; a plain irrigation entry with maxZone 8 has its first duration at
                    // characters 12 and 13. A field that would run past the string is skipped, so
                    // zoneDuration can end up shorter than zones.
                    this.zones.forEachIndexed { i, _ ->
                        // 时长紧跟在支路位图之后
                        val istr = 10 + index + 2 * (if (maxZone > 8) 2 else 1) + (i + 1) * (if (this.mode == MODE_SOAK) 4 else 2)
                        if (param.length >= istr) {
                            val rep2 = param.substring(istr - (if (this.mode == MODE_SOAK) 4 else 2), istr).toInt(16)
                                .let {
                                    if (this.mode == MODE_SOAK) {
                                        ((it and 0xff) shl 8) or ((it shr 8) and 0xff)
                                    } else {
                                        it and 0xff
                                    }
                                }
                            this.zoneDuration.add(rep2)
                        }
                    }
                }
                return planBean
            } catch (e: Exception) {
            }
            return null
        }

        // Encodes one plan in the layout getPlanByParam reads, as lowercase hex digits; with
        // withLen, the byte count of the encoded data goes in front. Worked example: on, every
        // day, 06:30, MODE_IRRIGATION, maxZone 8, and zones 1 and 3 lasting 10 and 5 minutes. This
        // gives 80, 9e49, the four start-date digits, 05 and 0a05, which is 16 digits.
        private fun getParamByPlan(planBean: MultiZonePlanBean, withLen: Boolean = false): String {
            val sb = StringBuilder()

            var dayChecked = 0
            var openValveTime = 0
            var closeValveTime = 0
            when (planBean.repeatMode) {
                REPEAT_EVERYDAY, REPEAT_ODD_DAY, REPEAT_EVEN_DAY -> {}
                REPEAT_CUSTOM -> {
                    var dayCheckedList = 0x00
                    for (i in planBean.repeatDay.indices) {
                        if (planBean.repeatDay[i]) {
                            // Sets bit i for each selected weekday, with Sunday at bit 0; Monday
                            // and Friday together give 0x22.
                            dayCheckedList += 0x01 shl i
                        }
                    }
                    dayChecked = dayCheckedList
                }

                REPEAT_DAYS -> {
                    dayChecked = planBean.repeatDays
                }

                REPEAT_HOURS -> {
                    dayChecked = planBean.repeatHours
                }
            }
            if (planBean.isTakeOn) {
                // The on flag is added as bit 7, above the seven bits used for the weekdays or the
                // interval.
                dayChecked += 0x80
            }
            // Packs minute, hour, repeatMode and mode into one 16-bit word at bits 0, 6, 11 and 14
            // and passes it through AppUtils.swapBytes16 before hex output. getPlanByParam swaps
            // the bytes of this field when reading, so the two must agree.
            var hourChecked = AppUtils.swapBytes16(planBean.minute + (planBean.hour shl 6) + (planBean.repeatMode shl 11) + (planBean.mode shl 14))
            if (planBean.mode == MODE_SOAK) {//浸泡开阀时间
                // Soak valve times are held in seconds but written in minutes using integer
                // division, so 90 seconds is written as 1 and read back as 60.
                openValveTime = AppUtils.swapBytes16(planBean.openValveTime / 60)
                closeValveTime = AppUtils.swapBytes16(planBean.closeValveTime / 60)
            } else {
                openValveTime = AppUtils.swapBytes16(planBean.openValveTime)
                closeValveTime = AppUtils.swapBytes16(planBean.closeValveTime)
            }
            val startDateHex = AppUtils.swapBytes16(planBean.startDate.getParamByDate())
            // Zone n sets bit n - 1, so zones 1 and 3 give 5.
            var allCheckedZones = 0
            planBean.zones.forEach {
                allCheckedZones += 0x01 shl (it - 1)
            }
            var zoneDurationHex = ""
            for (i in 0 until planBean.zoneDuration.size) {
                val duration = planBean.zoneDuration[i]
                if (planBean.mode == MODE_SOAK) {
                    // Soak durations are written as two little-endian bytes; 300 minutes (0x012C)
                    // becomes 2c01.
                    val dSwap = ((duration shl 8) or (duration shr 8)) and 0xffff
                    zoneDurationHex += transStr(dSwap.toString(16), 2)
                } else {
                    // Other modes write one byte per duration, so values must fit in 0 to 255;
                    // transStr pads but never truncates, and a wider value would shift every later
                    // field.
                    zoneDurationHex += transStr(duration.toString(16), 1)
                }
            }
            sb.append(transStr(dayChecked.toString(16), 1) +
                    transStr(hourChecked.toString(16), 2)
            )
            // Valve times are written only for modes above MODE_IRRIGATION, matching the index
            // shift in getPlanByParam.
            if (planBean.mode > MODE_IRRIGATION) {
                sb.append(transStr(openValveTime.toString(16), 2) +
                        transStr(closeValveTime.toString(16), 2))
            }
            // Above 8 zones the bitmap's two bytes are swapped so the low byte, zones 1 to 8,
            // comes first as getPlanByParam expects. For example, zones 1 and 10 (0x0201) are
            // written as 0102 and decode back to zones 1 and 10.
            sb.append(transStr(startDateHex.toString(16), 2) +
                    (if (planBean.maxZone > 8) transStr((((allCheckedZones shr 8) or (allCheckedZones shl 8)) and 0xffff).toString(16), 2)
                    else transStr(allCheckedZones.toString(16), 1)) + zoneDurationHex
            )
            if (withLen) {
                // The length byte is the number of data bytes and goes in front of the plan.
                // getDpPlansByParam drops these first two characters before parsing.
                val dataLen = sb.length / 2
                // For the 16-digit example above, dataLen is 8 and the prefix is 08.
                sb.insert(0, transStr(dataLen.toString(16), 1))
            }
            return sb.toString()
        }

        // Left-pads a hex string with zeros to 2 * dataLen characters, so a with dataLen 1 becomes
        // 0a; a string already that long or longer is returned unchanged.
        private fun transStr(string: String, dataLen: Int): String {
            if (string.length == 2 * dataLen) {
                return string
            }
            val n = 2 * dataLen - string.length
            var prefix = ""
            for (i in 0 until n) {
                prefix += "0"
            }
            return prefix + string
        }
    }

    fun getPortExecuteTimes(): ArrayList<Long> {
        // Returns a shallow copy so callers cannot add to or remove from the internal list.
        return portExecuteTimes.clone() as ArrayList<Long>
    }

    /**
     * Wraps each stored execute time in a Calendar in the home time zone, in the order
     * calculatePlanStartTime added them.
     */
    fun getPortStartCalendars(): ArrayList<Calendar> {
        val calendars = ArrayList<Calendar>()
        for (i in 0 until portExecuteTimes.size) {
            val timeInMills = portExecuteTimes[i]
            val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            calendar.timeInMillis = timeInMills
            calendars.add(calendar)
        }
        return calendars
    }

    /**
     * While portStartTimeInMills is still 0, this is the epoch instant.
     */
    fun getZoneStartCalendar(): Calendar {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        calendar.timeInMillis = portStartTimeInMills
        return calendar
    }

    /**
     * Any mode code outside the three constants is labelled like MODE_SOAK.
     */
    fun getModeName(): String {
        return when (mode) {
            MODE_IRRIGATION -> LocaleText.getText(StringKey.CONTROLLER_NORMAL_IRRIGATION)
            MODE_MIST -> LocaleText.getText(StringKey.CONTROLLER_MIST)
            MODE_SOAK -> LocaleText.getText(StringKey.CONTROLLER_SOAK_MODE)
            else -> LocaleText.getText(StringKey.CONTROLLER_SOAK_MODE)
        }
    }

    /**
     * For REPEAT_CUSTOM the selected weekdays are listed Monday first and Sunday last,
     * comma-separated, even though Sunday is index 0, and no selected day gives an empty string.
     * Interval modes fill [time] and [unit] in a shared template, and an unknown repeat code is
     * shown as a one-time plan.
     */
    fun getRepeatTime(): String {
        return when (repeatMode) {
            REPEAT_EVERYDAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
            REPEAT_ODD_DAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ODD_DAY)
            REPEAT_EVEN_DAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVEN_DAY)
            REPEAT_CUSTOM -> {
                var days = ""
                if (repeatDay[1]) {
                    days += LocaleText.getText(StringKey.WEEK_MONDAY_S)
                }
                if (repeatDay[2]) {
                    days += if (days.isEmpty()) LocaleText.getText(StringKey.WEEK_TUESDAY_S) else "," + LocaleText.getText(StringKey.WEEK_TUESDAY_S)
                }
                if (repeatDay[3]) {
                    days += if (days.isEmpty()) LocaleText.getText(StringKey.WEEK_WEDNESDAY_S) else "," + LocaleText.getText(StringKey.WEEK_WEDNESDAY_S)
                }
                if (repeatDay[4]) {
                    days += if (days.isEmpty()) LocaleText.getText(StringKey.WEEK_THURSDAY_S) else "," + LocaleText.getText(StringKey.WEEK_THURSDAY_S)
                }
                if (repeatDay[5]) {
                    days += if (days.isEmpty()) LocaleText.getText(StringKey.WEEK_FRIDAY_S) else "," + LocaleText.getText(StringKey.WEEK_FRIDAY_S)
                }
                if (repeatDay[6]) {
                    days += if (days.isEmpty()) LocaleText.getText(StringKey.WEEK_SATURDAY_S) else "," + LocaleText.getText(StringKey.WEEK_SATURDAY_S)
                }
                if (repeatDay[0]) {
                    days += if (days.isEmpty()) LocaleText.getText(StringKey.WEEK_SUNDAY_S) else "," + LocaleText.getText(StringKey.WEEK_SUNDAY_S)
                }
                days
            }

            REPEAT_DAYS -> LocaleText.getText(StringKey.DEVICE_INTERVAL_REPEAT)
                .replace("[time]", repeatDays.toString())
                .replace("[unit]", LocaleText.getText(StringKey.TIME_DAY))

            REPEAT_HOURS -> LocaleText.getText(StringKey.DEVICE_INTERVAL_REPEAT)
                .replace("[time]", repeatHours.toString())
                .replace("[unit]", LocaleText.getText(StringKey.TIME_HOUR))

            else -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
        }
    }

    /**
     * The label is the plan title, then a space when the language needs one, then the ordinal for
     * planIndex + 1; indices outside 0 to 7 give the title with no ordinal.
     */
    fun getPositionName(): String {
        return buildString {
            append(LocaleText.getText(StringKey.PLAN_TITLE))
            if (Business.languageBean.needSpace) {
                append(" ")
            }
            append(when (planIndex + 1) {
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
        }
    }

    /**
     * In 12-hour form the period label is chosen by hour < 12, and the hour branch is then picked
     * by comparing the text built so far with the morning label. Hours 0 and 12 show as 12, and
     * other hours are taken modulo 12 and zero-padded below 10. So 0:05 gives the morning label
     * and 12:05, 15:30 gives the afternoon label and 03:30, and 22:00 gives the afternoon label
     * and 10:00. The 24-hour form is zero-padded, e.g. 07:05.
     */
    fun getStartTime(show12Clock: Boolean): String {
        val sb = StringBuilder("")
        if (show12Clock) {
            sb.append(if (hour < 12) LocaleText.getText(StringKey.DAY_MORNING) + " " else LocaleText.getText(StringKey.DAY_AFTERNOON) + " ")
            sb.append(
                if (sb.toString() == LocaleText.getText(StringKey.DAY_MORNING) + " ") if (hour != 0) if (hour < 10) "0" + hour else hour else 12
                else if (hour != 12) if ((hour - 12) < 10) "0${hour - 12}" else hour - 12 else 12
            )
        } else {
            sb.append(if (hour < 10) "0$hour" else hour)
        }
        sb.append(if (minute < 10) ":0$minute" else ":$minute")
        return sb.toString()
    }

    /**
     * Uses the same formatting as getStartTime, but takes hour and minute from
     * portStartTimeInMills in the home time zone; when that is 0 the result is 00:00, or 12:00
     * with the morning label.
     */
    fun getZoneStartTime(show12Clock: Boolean): String {
        var hour = 0
        var minute = 0
        if (portStartTimeInMills != 0L) {
            val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            calendar.timeInMillis = portStartTimeInMills
            hour = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
        }

        val sb = StringBuilder("")
        if (show12Clock) {
            sb.append(if (hour < 12) LocaleText.getText(StringKey.DAY_MORNING) + " " else LocaleText.getText(StringKey.DAY_AFTERNOON) + " ")
            sb.append(
                if (sb.toString() == LocaleText.getText(StringKey.DAY_MORNING) + " ") if (hour != 0) if (hour < 10) "0" + hour else hour else 12
                else if (hour != 12) if ((hour - 12) < 10) "0${hour - 12}" else hour - 12 else 12
            )
        } else {
            sb.append(if (hour < 10) "0$hour" else hour)
        }
        sb.append(if (minute < 10) ":0$minute" else ":$minute")
        return sb.toString()
    }

    /**
     * Only year, month and day are taken from startDate, so the time of day stays at the current
     * time before formatting with the home date format; startDate.month is 1-based, hence the - 1
     * for Calendar.
     */
    fun getPlanStartDate(): String {
        val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        calendar.set(Calendar.YEAR, startDate.year)
        calendar.set(Calendar.MONTH, startDate.month - 1)
        calendar.set(Calendar.DATE, startDate.date)
        return LocaleText.formatDateTime(Business.mHome?.dateFormat, calendar.timeInMillis)
    }

    /**
     * Sums all zone durations in minutes without monthly scaling and splits the total into hours
     * and minutes: 75 gives 1 hour and 15 minutes, 60 gives only hours, and an empty list gives 0
     * minutes.
     */
    fun getDurationTime(): String {
        var duration = 0
        zoneDuration.forEach {
            duration += it
        }
        val minutes = duration % 60
        val hour = duration / 60

        val sb = StringBuilder("")
        if (hour > 0) sb.append("$hour" + LocaleText.getText(StringKey.TIME_HOUR_S))
        if (minutes > 0) sb.append("$minutes" + LocaleText.getText(StringKey.TIME_MINUTE_S))
        if (sb.isEmpty()) {
            sb.append("0" + LocaleText.getText(StringKey.TIME_MINUTE_S))
        }
        return sb.toString()
    }

    /**
     * Total run length with each zone scaled by adjustParams, a percentage per month indexed 0 to
     * 11 by the Calendar.MONTH of portStartTimeInMills. Rounding is half-up and any result of 0
     * becomes 1: 10 minutes at 85 percent is 8.5, rounded to 9, and 1 minute at 30 percent is
     * raised from 0 to 1.
     */
    fun getCalendarDurationTime(adjustParams: Array<Int>): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        calendar.timeInMillis = portStartTimeInMills
        val currentMonth = calendar.get(Calendar.MONTH)
        val monthInfo: String = "${calendar.get(Calendar.YEAR)}-${currentMonth + 1}"
        // adjustParams must hold at least 12 entries, because it is indexed by month and, when a
        // run crosses into the next month, by month + 1 with 11 wrapping to 0.
        val portAdjust = adjustParams[currentMonth]

        var duration = 0
        zoneDuration.forEach {
            var durationMin = BigDecimal(it * portAdjust / 100.0).setScale(0, 4).toInt()
            if (durationMin == 0) {
                durationMin = 1
            }
            duration += durationMin
        }
        // The first pass uses the start month's factor for every zone; if the end lands in a
        // different year-month, the loop below redoes the sum.
        calendar.timeInMillis = portStartTimeInMills + duration * 60000
        if (monthInfo != "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}") {//跨月后使用下个月的调整比例
            // In this second pass each zone takes the start month's factor while the running end
            // is still in that month, and the next month's factor once an earlier zone's end has
            // crossed; the zone whose end crosses still uses the start month.
            var isCurrentMonth = true
            duration = 0
            for (i in 0 until zoneDuration.size) {
                val currAdjust = if (isCurrentMonth) portAdjust else adjustParams[if (currentMonth + 1 < 12) currentMonth + 1 else 0]
                var durationMin = BigDecimal(zoneDuration[i] * currAdjust / 100.0).setScale(0, 4).toInt()
                if (durationMin == 0) {
                    durationMin = 1
                }
                duration += durationMin
                if (isCurrentMonth) {
                    calendar.timeInMillis = portStartTimeInMills + duration * 60000
                    isCurrentMonth = monthInfo == "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}"
                }
            }
        }

        val minutes = duration % 60
        val hour = duration / 60

        val sb = StringBuilder("")
        if (hour > 0) sb.append("$hour" + LocaleText.getText(StringKey.TIME_HOUR_S))
        if (minutes > 0) sb.append("$minutes" + LocaleText.getText(StringKey.TIME_MINUTE_S))
        if (sb.isEmpty()) {
            sb.append("0" + LocaleText.getText(StringKey.TIME_MINUTE_S))
        }
        return sb.toString()
    }

    /**
     * Scaled duration of the single zone equal to port, using the factor for the month of
     * portStartTimeInMills with the same half-up rounding and minimum of 1. A port not in zones
     * gives 0 minutes, and if it appears twice the later entry wins.
     */
    fun getPortCalendarDurationTime(port: Int, adjustParams: Array<Int>): String {
        val startCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        startCalendar.timeInMillis = portStartTimeInMills
        val portAdjust = adjustParams[startCalendar.get(Calendar.MONTH)]

        var duration = 0
        this.zones.forEachIndexed { i, zone ->
            if (zone == port) {
                duration = BigDecimal(this.zoneDuration[i] * portAdjust / 100.0).setScale(0, 4)
                    .toInt().let { if (it == 0) 1 else it }
            }
        }

        val minutes = duration % 60
        val hour = duration / 60

        val sb = StringBuilder("")
        if (hour > 0) sb.append("$hour" + LocaleText.getText(StringKey.TIME_HOUR_S))
        if (minutes > 0) sb.append("$minutes" + LocaleText.getText(StringKey.TIME_MINUTE_S))
        if (sb.isEmpty()) {
            sb.append("0" + LocaleText.getText(StringKey.TIME_MINUTE_S))
        }
        return sb.toString()
    }

    /**
     * 根据时区转换时间
     */
    fun calculatePlanStartTime(currentTimeInMills: T4Date, rainBypassZones: ArrayList<Int>, rainByPassTimeStampInMills: T4Date,
                               adjustParams: Array<Int> = Array(12) { 100 }, port: Int = 0) {
        // Sets portStartTimeInMills to when the whole plan (port 0) or one zone (port) starts on
        // the day given by currentTimeInMills, in the home time zone, with each earlier zone's
        // duration scaled by adjustParams. For every-N-hours plans it finds the first start at or
        // after now on that day, or leaves the field at 0 if none remains. For a single port in
        // that mode, it also appends every remaining start of the day to portExecuteTimes.
        this.portStartTimeInMills = 0
        // A local list shadows the zones property: it holds the whole plan's zones for port 0,
        // otherwise only port, minus any zone in rainBypassZones. Later code uses this.zones
        // wherever it needs all plan zones.
        val zones = if (port == 0) ArrayList(zones) else arrayListOf(port)
        var index = 0
        while (index < zones.size) {
            val zone = zones[index]
            if (rainBypassZones.contains(zone)) {
                zones.removeAt(index)
                continue
            }
            index++
        }
        val zoneCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        // Now in the home time zone, shifted by Business.apiTimeDiff - 1 seconds; the value is
        // multiplied by 1000 before being added to milliseconds.
        zoneCalendar.timeInMillis = zoneCalendar.timeInMillis + 1000 * (Business.apiTimeDiff - 1)
        zoneCalendar.set(Calendar.MILLISECOND, 0)

        //根据当天支路播放情况设置zoneCalendar对应日期的播放分钟数
        val currentTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        currentTimeCalendar.set(Calendar.YEAR, currentTimeInMills.year)
        currentTimeCalendar.set(Calendar.MONTH, currentTimeInMills.month - 1)
        currentTimeCalendar.set(Calendar.DATE, currentTimeInMills.date)
        currentTimeCalendar.set(Calendar.HOUR_OF_DAY, currentTimeInMills.hour)
        currentTimeCalendar.set(Calendar.MINUTE, currentTimeInMills.minute)
        currentTimeCalendar.set(Calendar.SECOND, 0)

        // When the viewed day is not today, now is pinned to 00:00:00.000 of the viewed day, so
        // every start on that day counts as upcoming.
        if (zoneCalendar[Calendar.YEAR] != currentTimeCalendar[Calendar.YEAR]
            || zoneCalendar[Calendar.MONTH] != currentTimeCalendar[Calendar.MONTH]
            || zoneCalendar[Calendar.DAY_OF_MONTH] != currentTimeCalendar[Calendar.DAY_OF_MONTH]
        ) {
            zoneCalendar.set(Calendar.YEAR, currentTimeCalendar[Calendar.YEAR])
            zoneCalendar.set(Calendar.MONTH, currentTimeCalendar[Calendar.MONTH])
            zoneCalendar.set(Calendar.DAY_OF_MONTH, currentTimeCalendar[Calendar.DAY_OF_MONTH])
            zoneCalendar[Calendar.HOUR_OF_DAY] = 0
            zoneCalendar[Calendar.MINUTE] = 0
            zoneCalendar[Calendar.SECOND] = 0
            zoneCalendar[Calendar.MILLISECOND] = 0
        }

        val startHour: Int
        val startMin: Int
        // With at least one zone not bypassed, the reference time is simply now. Otherwise it
        // depends on where the rain time falls relative to the viewed day: after it, 23:59; on it,
        // the rain time; before it, the viewed time. In the last two cases every plan zone is put
        // back into the local list.
        if (zones.isNotEmpty()) {//计算当天还未执行的支路播放时长
            startHour = zoneCalendar[Calendar.HOUR_OF_DAY]
            startMin = zoneCalendar[Calendar.MINUTE]
        } else {//查看当前时间和雨淋传感器的时间先后顺序
            val currentDay = T4Date(59, 59, 23, currentTimeCalendar.get(Calendar.DAY_OF_MONTH), currentTimeCalendar.get(Calendar.MONTH) + 1,
                currentTimeCalendar.get(Calendar.YEAR))
            if (rainByPassTimeStampInMills.dayTimeStamp > currentDay.dayTimeStamp) {//达雨状态过了当天
                startHour = 23
                startMin = 59
            } else if (rainByPassTimeStampInMills.dayTimeStamp == currentDay.dayTimeStamp) {//达雨状态在当天
                startHour = rainByPassTimeStampInMills.hour
                startMin = rainByPassTimeStampInMills.minute
                zones.clear()
                zones.addAll(ArrayList(this.zones))
            } else {//达雨状态在当天之前
                startHour = currentTimeCalendar[Calendar.HOUR_OF_DAY]
                startMin = currentTimeCalendar[Calendar.MINUTE]
                zones.clear()
                zones.addAll(ArrayList(this.zones))
            }
            zoneCalendar[Calendar.HOUR_OF_DAY] = startHour
            zoneCalendar[Calendar.MINUTE] = startMin
        }

        // In the day-based modes the start is the plan's hour and minute on the viewed day; for a
        // single port it is then moved later by the scaled durations of all lower-numbered zones.
        if (this.repeatMode != REPEAT_HOURS) {
            val dayCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            dayCalendar.set(Calendar.YEAR, currentTimeInMills.year)
            dayCalendar.set(Calendar.MONTH, currentTimeInMills.month - 1)
            dayCalendar.set(Calendar.DATE, currentTimeInMills.date)
            dayCalendar.set(Calendar.HOUR_OF_DAY, this.hour)
            dayCalendar.set(Calendar.MINUTE, this.minute)
            dayCalendar.set(Calendar.SECOND, 0)
            dayCalendar.set(Calendar.MILLISECOND, 0)
            this.portStartTimeInMills = dayCalendar.timeInMillis
            val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            calendar.timeInMillis = this.portStartTimeInMills
            val currentMonth = calendar.get(Calendar.MONTH)
            val monthInfo: String = "${calendar.get(Calendar.YEAR)}-${currentMonth + 1}"
            var isCurrentMonth = true
            val portAdjust = adjustParams[currentMonth]
            if (port != 0) {
                // This writes the plan time into the caller's currentTimeInMills object, so
                // timeStamp below is the plan start on the viewed day, and the caller sees the
                // changed hour and minute afterwards.
                currentTimeInMills.hour = this.hour
                currentTimeInMills.minute = this.minute
                // If the rain time is after the plan start, a bypassed lower zone counts only once
                // the running start has reached the rain instant; otherwise every lower zone
                // counts. For example, plan 06:00, zones 1, 2 and 3 of 10 minutes each at 100
                // percent, and port 3 give 06:20.
                if (rainByPassTimeStampInMills.timeStamp > currentTimeInMills.timeStamp) {//只要在达雨日期当天，重计算达雨日期到支路关闭的所有时长
                    this.zones.forEachIndexed { i, zone ->
                        val currAdjust = if (isCurrentMonth) portAdjust else adjustParams[if (currentMonth + 1 < 12) currentMonth + 1 else 0]
                        if (rainBypassZones.contains(zone)) {
                            if (this.portStartTimeInMills >= rainByPassTimeStampInMills.timeStampInMillis && zone < port) {
                                var durationMin = BigDecimal(this.zoneDuration[i] * currAdjust / 100.0)
                                    .setScale(0, 4).toInt()
                                if (durationMin == 0) {
                                    durationMin = 1
                                }
                                this.portStartTimeInMills += durationMin * 1000 * 60
                            }
                        } else {
                            if (zone < port) {
                                var durationMin = BigDecimal(this.zoneDuration[i] * currAdjust / 100.0)
                                    .setScale(0, 4).toInt()
                                if (durationMin == 0) {
                                    durationMin = 1
                                }
                                this.portStartTimeInMills += durationMin * 1000 * 60
                            }
                        }
                        // Once a running start leaves the starting month, isCurrentMonth stays
                        // false and later zones take the next month's factor, with December
                        // wrapping to January.
                        if (isCurrentMonth) {
                            dayCalendar.timeInMillis = this.portStartTimeInMills
                            isCurrentMonth = monthInfo == "${dayCalendar.get(Calendar.YEAR)}-${dayCalendar.get(Calendar.MONTH) + 1}"
                        }
                    }
                } else {
                    this.zones.forEachIndexed { i, zone ->
                        val currAdjust = if (isCurrentMonth) portAdjust else adjustParams[if (currentMonth + 1 < 12) currentMonth + 1 else 0]
                        if (zone < port) {
                            var durationMin = BigDecimal(this.zoneDuration[i] * currAdjust / 100.0)
                                .setScale(0, 4).toInt()
                            if (durationMin == 0) {
                                durationMin = 1
                            }
                            this.portStartTimeInMills += durationMin * 1000 * 60
                        }
                        if (isCurrentMonth) {
                            dayCalendar.timeInMillis = this.portStartTimeInMills
                            isCurrentMonth = monthInfo == "${dayCalendar.get(Calendar.YEAR)}-${dayCalendar.get(Calendar.MONTH) + 1}"
                        }
                    }
                }
            }
            // Durations can carry the start past midnight, so the date is reset to the viewed day
            // and only the hour and minute survive: a 23:50 start plus 20 minutes becomes 00:10 on
            // the viewed day, not on the next day.
            if (this.repeatMode == REPEAT_DAYS) {//保持当天日期，只保留时分
                dayCalendar.timeInMillis = this.portStartTimeInMills
                dayCalendar.set(Calendar.YEAR, currentTimeInMills.year)
                dayCalendar.set(Calendar.MONTH, currentTimeInMills.month - 1)
                dayCalendar.set(Calendar.DATE, currentTimeInMills.date)
                dayCalendar.set(Calendar.SECOND, 0)
                dayCalendar.set(Calendar.MILLISECOND, 0)
                this.portStartTimeInMills = dayCalendar.timeInMillis
            }
        } else {
            // In every-N-hours mode, runs are spaced repeatHours apart starting from the plan time
            // on startDate, and each run of the viewed day from now until 23:59:59 is visited.
            val hourCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            hourCalendar.set(Calendar.YEAR, this.startDate.year)
            hourCalendar.set(Calendar.MONTH, this.startDate.month - 1)
            hourCalendar.set(Calendar.DATE, this.startDate.date)
            hourCalendar.set(Calendar.HOUR_OF_DAY, this.hour)
            hourCalendar.set(Calendar.MINUTE, this.minute)
            hourCalendar.set(Calendar.SECOND, 0)
            hourCalendar.set(Calendar.MILLISECOND, 0)
            val planTimeInMillis = hourCalendar.timeInMillis
            if (zones.isEmpty()) {//如果当天播放完毕修改时间不加入播放时间
                zoneCalendar.set(Calendar.HOUR_OF_DAY, startHour)
                zoneCalendar.set(Calendar.MINUTE, startMin)
            }
            // One millisecond is taken off now so that a run starting exactly at now still counts
            // as upcoming.
            val nowTimeInMills = zoneCalendar.timeInMillis - 1L
            // durationInMills holds the number of whole repeat periods from the plan start to now,
            // or -1 if now is earlier, and allDurationInMills holds the same count up to 23:59:59.
            // For a plan at 06:00 every 4 hours viewed at 13:10 that day, the counts are 1 and 4.
            // Steps 1 to 4 give 10:00, 14:00, 18:00 and 22:00, and 14:00 is the first at or after
            // now.
            val durationInMills = if (nowTimeInMills < planTimeInMillis) -1L else {
                (nowTimeInMills - planTimeInMillis) / 1000 / 60 / 60 / this.repeatHours
            }
            val startCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            startCalendar.timeInMillis = planTimeInMillis

            val startTimeInMills = startCalendar.timeInMillis
            val nowHEndCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            nowHEndCalendar.set(Calendar.YEAR, zoneCalendar[Calendar.YEAR])
            nowHEndCalendar.set(Calendar.MONTH, zoneCalendar[Calendar.MONTH])
            nowHEndCalendar.set(Calendar.DATE, zoneCalendar[Calendar.DAY_OF_MONTH])
            //23:59:59
            nowHEndCalendar[Calendar.HOUR_OF_DAY] = 23
            nowHEndCalendar[Calendar.MINUTE] = 59
            nowHEndCalendar[Calendar.SECOND] = 59
            nowHEndCalendar[Calendar.MILLISECOND] = 0
            val now235959TimeInMills = nowHEndCalendar.timeInMillis
            val allDurationInMills = if (now235959TimeInMills < planTimeInMillis) -1L else {
                (now235959TimeInMills - planTimeInMillis) / 1000 / 60 / 60 / this.repeatHours
            }
            for (step in durationInMills..allDurationInMills) {//每隔几小时，总执行时间计算
                // step is a Long, so this product is computed in Long arithmetic.
                val nextDurationInMills = step * 1000 * 60 * 60 * this.repeatHours
                var nextPortStartTimeInMills = startTimeInMills + nextDurationInMills
                // Step -1 gives a time before the plan start and is skipped.
                if (nextPortStartTimeInMills >= startTimeInMills) {
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
                    calendar.timeInMillis = nextPortStartTimeInMills
                    val currentMonth = calendar.get(Calendar.MONTH)
                    val monthInfo: String = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}"
                    var isCurrentMonth = true
                    val portAdjust = adjustParams[currentMonth]
                    if (port != 0) {
                        // Here the rain time is compared with the plan's first start rather than
                        // with this step's start; the zone offsets then follow the same rules as
                        // in the day-based branch.
                        if (rainByPassTimeStampInMills.timeStampInMillis > startTimeInMills) {//监测到雨淋，雨后天数过后开始继续播放时间
                            this.zones.forEachIndexed { i, zone ->
                                val currAdjust = if (isCurrentMonth) portAdjust else adjustParams[if (currentMonth + 1 < 12) currentMonth + 1 else 0]
                                if (rainBypassZones.contains(zone)) {
                                    if (nextPortStartTimeInMills >= rainByPassTimeStampInMills.timeStampInMillis && zone < port) {
                                        var durationMin = BigDecimal(this.zoneDuration[i] * currAdjust / 100.0)
                                            .setScale(0, 4).toInt()
                                        if (durationMin == 0) {
                                            durationMin = 1
                                        }
                                        nextPortStartTimeInMills += durationMin * 1000 * 60
                                    }
                                } else {
                                    if (zone < port) {
                                        var durationMin = BigDecimal(this.zoneDuration[i] * currAdjust / 100.0)
                                            .setScale(0, 4).toInt()
                                        if (durationMin == 0) {
                                            durationMin = 1
                                        }
                                        nextPortStartTimeInMills += durationMin * 1000 * 60
                                    }
                                }
                                if (isCurrentMonth) {
                                    startCalendar.timeInMillis = nextPortStartTimeInMills
                                    isCurrentMonth = monthInfo == "${startCalendar.get(Calendar.YEAR)}-${startCalendar.get(Calendar.MONTH) + 1}"
                                }
                            }
                        } else {
                            this.zones.forEachIndexed { i, zone ->
                                val currAdjust = if (isCurrentMonth) portAdjust else adjustParams[if (currentMonth + 1 < 12) currentMonth + 1 else 0]
                                if (zone < port) {
                                    var durationMin = BigDecimal(this.zoneDuration[i] * currAdjust / 100.0)
                                        .setScale(0, 4).toInt()
                                    if (durationMin == 0) {
                                        durationMin = 1
                                    }
                                    nextPortStartTimeInMills += durationMin * 1000 * 60
                                }
                                if (isCurrentMonth) {
                                    startCalendar.timeInMillis = nextPortStartTimeInMills
                                    isCurrentMonth = monthInfo == "${startCalendar.get(Calendar.YEAR)}-${startCalendar.get(Calendar.MONTH) + 1}"
                                }
                            }
                        }

                        // Every single-port start from now to the end of the day is recorded, and
                        // the earliest one becomes portStartTimeInMills.
                        if (nextPortStartTimeInMills >= nowTimeInMills) {
                            this.portExecuteTimes.add(nextPortStartTimeInMills)
                            if (portStartTimeInMills == 0L) {//第一次即为播放开始时间
                                this.portStartTimeInMills = nextPortStartTimeInMills
                            }
                        }
                    } else {
                        // For the whole plan only the first start at or after now is kept, and
                        // nothing is added to portExecuteTimes.
                        if (nextPortStartTimeInMills >= nowTimeInMills && this.portStartTimeInMills == 0L) {//找到大于此刻时间
                            this.portStartTimeInMills = nextPortStartTimeInMills
                        }
                    }
                }
            }
        }
    }

    /**
     * 定时可否执行
     * @param port 0 为整个计划，否则为单个支路
     */
    fun canExecute(currentTimeInMills: T4Date, rainBypassZones: ArrayList<Int>, rainByPassTimeStampInMills: T4Date, port: Int): Boolean {
        // Answers whether the whole plan (port 0) or one zone still has a run to start on the day
        // of currentTimeInMills, measured from now in the home time zone. Unlike
        // calculatePlanStartTime, zone offsets here use unscaled durations. portStartTimeInMills
        // is cleared to 0 as a side effect, and repeat codes that are not handled return false.
        this.portStartTimeInMills = 0
        // The zone filtering, now and reference-time setup match calculatePlanStartTime, except
        // that the reference seconds are also set when every zone is bypassed.
        val zones = if (port == 0) ArrayList(zones) else arrayListOf(port)
        var index = 0
        while (index < zones.size) {
            val zone = zones[index]
            if (rainBypassZones.contains(zone)) {
                zones.removeAt(index)
                continue
            }
            index++
        }
        val zoneCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        zoneCalendar.timeInMillis = zoneCalendar.timeInMillis + 1000 * (Business.apiTimeDiff - 1)
        zoneCalendar.set(Calendar.MILLISECOND, 0)

        //根据当天支路播放情况设置zoneCalendar对应日期的播放分钟数
        val currentTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        currentTimeCalendar.set(Calendar.YEAR, currentTimeInMills.year)
        currentTimeCalendar.set(Calendar.MONTH, currentTimeInMills.month - 1)
        currentTimeCalendar.set(Calendar.DATE, currentTimeInMills.date)
        currentTimeCalendar.set(Calendar.HOUR_OF_DAY, currentTimeInMills.hour)
        currentTimeCalendar.set(Calendar.MINUTE, currentTimeInMills.minute)
        currentTimeCalendar.set(Calendar.SECOND, 0)
        currentTimeCalendar.set(Calendar.MILLISECOND, 0)

        if (zoneCalendar[Calendar.YEAR] != currentTimeCalendar[Calendar.YEAR]
            || zoneCalendar[Calendar.MONTH] != currentTimeCalendar[Calendar.MONTH]
            || zoneCalendar[Calendar.DAY_OF_MONTH] != currentTimeCalendar[Calendar.DAY_OF_MONTH]
        ) {
            zoneCalendar.set(Calendar.YEAR, currentTimeCalendar[Calendar.YEAR])
            zoneCalendar.set(Calendar.MONTH, currentTimeCalendar[Calendar.MONTH])
            zoneCalendar.set(Calendar.DAY_OF_MONTH, currentTimeCalendar[Calendar.DAY_OF_MONTH])
            zoneCalendar[Calendar.HOUR_OF_DAY] = 0
            zoneCalendar[Calendar.MINUTE] = 0
            zoneCalendar[Calendar.SECOND] = 0
            zoneCalendar[Calendar.MILLISECOND] = 0
        }

        val startHour: Int
        val startMin: Int
        val startSec: Int
        if (zones.isNotEmpty()) {//计算当天还未执行的支路播放时长
            startHour = zoneCalendar[Calendar.HOUR_OF_DAY]
            startMin = zoneCalendar[Calendar.MINUTE]
        } else {//查看当前时间和雨淋传感器的时间先后顺序
            val currentDay = T4Date(59, 59, 23, currentTimeCalendar.get(Calendar.DAY_OF_MONTH), currentTimeCalendar.get(Calendar.MONTH) + 1,
                currentTimeCalendar.get(Calendar.YEAR))
            if (rainByPassTimeStampInMills.dayTimeStamp > currentDay.dayTimeStamp) {//达雨状态过了当天
                startHour = 23
                startMin = 59
                startSec = 59
            } else if (rainByPassTimeStampInMills.dayTimeStamp == currentDay.dayTimeStamp) {//达雨状态在当天
                startHour = rainByPassTimeStampInMills.hour
                startMin = rainByPassTimeStampInMills.minute
                startSec = 0
                zones.clear()
                zones.addAll(ArrayList(this.zones))
            } else {//达雨状态在当天之前
                startHour = currentTimeCalendar[Calendar.HOUR_OF_DAY]
                startMin = currentTimeCalendar[Calendar.MINUTE]
                startSec = 0
                zones.clear()
                zones.addAll(ArrayList(this.zones))
            }
            zoneCalendar[Calendar.HOUR_OF_DAY] = startHour
            zoneCalendar[Calendar.MINUTE] = startMin
            zoneCalendar[Calendar.SECOND] = startSec
        }

        if (this.repeatMode != REPEAT_HOURS) {
            // totalMin is the number of minutes after midnight at which this plan or port starts
            // on the viewed day.
            var totalMin = (hour * 60 + minute)
            if (port != 0) {
                val currentDay = currentTimeInMills.copy()
                currentDay.hour = 0
                currentDay.minute = 0
                // The stamps are combined with seconds here (minutes times 60). As in
                // calculatePlanStartTime, a bypassed lower zone counts only once the running start
                // reaches the rain time.
                if (rainByPassTimeStampInMills.timeStamp > currentDay.timeStamp + totalMin * 60) {//只要在达雨日期当天，重计算达雨日期到支路关闭的所有时长
                    this.zones.forEachIndexed { i, zone ->
                        if (rainBypassZones.contains(zone)) {
                            if (currentDay.timeStamp + totalMin * 60 >= rainByPassTimeStampInMills.timeStamp && zone < port) {
                                totalMin += this.zoneDuration[i]
                            }
                        } else {
                            if (zone < port) {
                                totalMin += this.zoneDuration[i]
                            }
                        }
                    }
                } else {
                    this.zones.forEachIndexed { i, zone ->
                        if (zone < port) {
                            totalMin += this.zoneDuration[i]
                        }
                    }
                }
            }

            // For example, plan 06:00 with zones 1 and 2 of 10 minutes each and port 3 gives
            // totalMin 380. At 06:25 (385) the run has passed and false is returned, while at
            // exactly 06:20 it has not. For port 0 this compares the plan start itself.
            if (totalMin < startHour * 60 + startMin) {//播放完成
                return false
            }

            val planCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            planCalendar.set(Calendar.YEAR, this.startDate.year)
            planCalendar.set(Calendar.MONTH, this.startDate.month - 1)
            planCalendar.set(Calendar.DATE, this.startDate.date)//初始时间
            planCalendar.set(Calendar.HOUR_OF_DAY, this.hour)
            planCalendar.set(Calendar.MINUTE, this.minute)
            planCalendar.set(Calendar.SECOND, 0)
            planCalendar.set(Calendar.MILLISECOND, 0)
            val planTimeInMillis = planCalendar.timeInMillis
            // isPlanTime is true when the viewed day is on or after startDate, compared first by
            // year and then by day of year.
            var isPlanTime = false
            if (zoneCalendar[Calendar.YEAR] > planCalendar[Calendar.YEAR]
                || (zoneCalendar[Calendar.YEAR] == planCalendar[Calendar.YEAR] && zoneCalendar[Calendar.DAY_OF_YEAR] >= planCalendar[Calendar.DAY_OF_YEAR])
            ) {
                isPlanTime = true
            }

            when (this.repeatMode) {
                REPEAT_EVERYDAY -> return isPlanTime
                // Odd and even use the day of the month, so an odd plan runs on both the 31st and
                // the following 1st.
                REPEAT_ODD_DAY -> return (currentTimeInMills.date % 2 == 1) && isPlanTime
                REPEAT_EVEN_DAY -> return (currentTimeInMills.date % 2 == 0) && isPlanTime
                REPEAT_CUSTOM -> {
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1
                    // gives the repeatDay index where 0 is Sunday.
                    calendar.time = Date(currentTimeInMills.dayTimeStamp)
                    return this.repeatDay[calendar.get(Calendar.DAY_OF_WEEK) - 1] && isPlanTime
                }

                // Counts whole repeatDays periods from this port's first start to now and to
                // 23:59:59; the plan is due today when the end-of-day count is larger, meaning a
                // period boundary falls between now and midnight. With repeatDays 2 and a first
                // start at 06:00 on day 0, 05:00 on day 2 gives counts 0 and 1, so true. 05:00 on
                // day 1 gives 0 and 0, so false.
                REPEAT_DAYS -> {
                    val nowTimeInMills = zoneCalendar.timeInMillis - 1L
                    val planStartTimeInMills = planTimeInMillis + (totalMin - (this.hour * 60 + this.minute)) * 60000
                    val durationInMills = if (nowTimeInMills < planStartTimeInMills) -1L else {
                        (nowTimeInMills - planStartTimeInMills) / 1000 / 60 / 60 / 24 / this.repeatDays//起始时间到当天总共执行次数
                    }
                    val nowHEndCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
                    nowHEndCalendar.set(Calendar.YEAR, zoneCalendar[Calendar.YEAR])
                    nowHEndCalendar.set(Calendar.MONTH, zoneCalendar[Calendar.MONTH])
                    nowHEndCalendar.set(Calendar.DATE, zoneCalendar[Calendar.DAY_OF_MONTH])
                    //23:59:59
                    nowHEndCalendar.set(Calendar.HOUR_OF_DAY, 23)
                    nowHEndCalendar.set(Calendar.MINUTE, 59)
                    nowHEndCalendar.set(Calendar.SECOND, 59)
                    nowHEndCalendar.set(Calendar.MILLISECOND, 0)
                    val now235959TimeInMills = nowHEndCalendar.timeInMillis
                    val allDurationInMills = if (now235959TimeInMills < planStartTimeInMills) -1L else {
                        (now235959TimeInMills - planStartTimeInMills) / 1000 / 60 / 60 / 24 / this.repeatDays//起始时间到当天总共执行次数
                    }
                    return allDurationInMills > durationInMills
                }
            }
        } else {
            // Every-N-hours mode works in seconds: totalSec is the plan's start in seconds after
            // midnight plus the durations of any lower zones.
            val startTime = (this.hour * 60 + this.minute) * 60//分钟转秒
            var totalSec = startTime

            val currentDay = currentTimeInMills.copy()
            currentDay.hour = this.hour
            currentDay.minute = this.minute
            if (port != 0) {
                if (rainByPassTimeStampInMills.timeStamp > currentDay.timeStamp + totalSec) {//只要在达雨日期当天，重计算达雨日期到支路关闭的所有时长
                    this.zones.forEachIndexed { i, zone ->
                        if (rainBypassZones.contains(zone)) {
                            if (currentDay.timeStamp + totalSec >= rainByPassTimeStampInMills.timeStamp && zone < port) {
                                totalSec += this.zoneDuration[i] * 60
                            }
                        } else {
                            if (zone < port) {
                                totalSec += this.zoneDuration[i] * 60
                            }
                        }
                    }
                } else {
                    this.zones.forEachIndexed { i, zone ->
                        if (zone < port) {
                            totalSec += this.zoneDuration[i] * 60
                        }
                    }
                }
            }

            val planCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            planCalendar.set(Calendar.YEAR, this.startDate.year)
            planCalendar.set(Calendar.MONTH, this.startDate.month - 1)//0开始
            planCalendar.set(Calendar.DATE, this.startDate.date)
            planCalendar.set(Calendar.HOUR_OF_DAY, this.hour)
            planCalendar.set(Calendar.MINUTE, this.minute)
            planCalendar.set(Calendar.SECOND, 0)
            planCalendar.set(Calendar.MILLISECOND, 0)
            // planStartTimeInMills is this port's first run on startDate, the plan time plus the
            // port offset.
            val planStartTimeInMills = planCalendar.timeInMillis + 1000 * (totalSec - startTime)
            if (zones.isEmpty()) {//如果当天播放完毕修改时间不加入播放时间
                zoneCalendar.set(Calendar.HOUR_OF_DAY, startHour)
                zoneCalendar.set(Calendar.MINUTE, startMin)
            }
            // Uses the same period counting as REPEAT_DAYS but with repeatHours. For a plan at
            // 06:00 every 4 hours with port offset 0, at 21:30 the counts are 3 and 4, so the
            // 22:00 run is still due. At 23:00 both counts are 4 and the answer is false.
            val durationInMills = if (zoneCalendar.timeInMillis - 1 < planStartTimeInMills) -1L else {
                (zoneCalendar.timeInMillis - 1 - planStartTimeInMills) / 1000 / 60 / 60 / this.repeatHours
            }
            val nowHEndCalendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
            nowHEndCalendar.set(Calendar.YEAR, zoneCalendar[Calendar.YEAR])
            nowHEndCalendar.set(Calendar.MONTH, zoneCalendar[Calendar.MONTH])
            nowHEndCalendar.set(Calendar.DATE, zoneCalendar[Calendar.DAY_OF_MONTH])
            //23:59:59
            nowHEndCalendar.set(Calendar.HOUR_OF_DAY, 23)
            nowHEndCalendar.set(Calendar.MINUTE, 59)
            nowHEndCalendar.set(Calendar.SECOND, 59)
            nowHEndCalendar.set(Calendar.MILLISECOND, 0)
            val now235959TimeInMills = nowHEndCalendar.timeInMillis
            val allDurationInMills = if (now235959TimeInMills < planStartTimeInMills) -1L else {
                (now235959TimeInMills - planStartTimeInMills) / 1000 / 60 / 60 / this.repeatHours
            }
            return allDurationInMills > durationInMills
        }
        // Reached only for day-based repeat codes that the when above does not handle.
        return false
    }

}
