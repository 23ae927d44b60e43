/*
 * Holds one watering schedule for a port and converts it between three forms: the Kotlin object,
 * an Android Parcel, and a compact hex parameter record. canExecute and getIntervalNextDay test
 * the schedule against T4Date values. The get...Name/Text methods turn the schedule into display
 * strings through LocaleText. The companion encodes plans into hex records and decodes them back;
 * each ...159 variant matches its plain counterpart except for how soak-mode durations are scaled
 * between minutes and seconds. For volume plans the decoders set waterVolume to 0 or 1 as a switch
 * and keep the real volume and protect time in tempWaterVolume and tempMaxProtectTime, which the
 * temp-mode encoders read.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.roundToInt
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

/**
 * Only the constructor properties take part in the generated equals, hashCode and copy and in the
 * parcel. hour and minute are a time of day and duration is in seconds, as getDurationTime's
 * hour/minute/second split shows. repeatDay is indexed Sunday = 0 through Saturday = 6, which is
 * how canExecute looks a weekday up.
 */
data class PlanBeanNew(
    var isTakeOn: Boolean = true,
    var hour: Int = 8,
    var minute: Int = 0,
    var duration: Int = 600,
    var waterVolume: Float = 0F,
    var mode: Int = MODE_IRRIGATION,
    var repeatMode: Int = REPEAT_EVERYDAY,
    var repeatDay: Array<Boolean> = Array(7) { false },
    var port: Int,
    var type: PlanType = PlanType.TYPE_CONTROLLER,
    var intervalNum: Int = 0,
    var effectiveDate: T4Date? = null,
    var openValveTime: Int? = null,
    var closeValveTime: Int? = null
) : Parcelable {
    /* 第几条计划 */
    var planIndex = 0

    // This property, planIndex above it and the ones below are body properties, so copy() and the
    // CREATOR give them their initializer values again rather than carrying them over.
    var MID = ""

    /** 设备的iotId */
    var iotId = ""

    var addr = 1

    // Evaluated once, when the object is built. With the default waterVolume of 0 it becomes 3000
    // seconds (5 * 10 * 60); otherwise it copies the constructor duration. Later changes to
    // waterVolume do not recompute it; the decoders assign it directly.
    var tempMaxProtectTime = if (waterVolume == 0F) 5 * 10 * 60 else duration

    // The temp-mode encoders send this value multiplied by 10 and truncated to an int, and the
    // decoders divide the received value by 10, so 2.5 travels as 25.
    var tempWaterVolume = 1f

    /**
     * 检查这条计划在该时间是否会执行
     */
    fun canExecute(date: T4Date): Boolean {
        // A query before the effective date never runs. A null effectiveDate compares against 0,
        // so every query date passes this check.
        if (date.timeStamp < (effectiveDate?.timeStamp ?: 0L)) {
            return false
        }
        // Hour-interval mode counts minutes from the first run, which is the effective date's
        // minute count plus this plan's hour and minute. For example, take effective midnight D0,
        // 08:00 and intervalNum 6, with a query at 07:00 on D0. executeTime is D0+480 and midnight
        // ending the day is D0+1440, so dur is 960. index is 960 % 360 = 240, so the last slot is
        // at D0+1200 (20:00), which is after 07:00, and 240 ≤ 1440, so the result is true.
        if (repeatMode == REPEAT_INTERVAL_HOUR) {
            val effectiveTime = (effectiveDate?.timeStampInMillis ?: 0L) / 60000
            val executeTime = effectiveTime + hour * 60 + minute
            // A copy is changed so the query date itself keeps its time of day for the comparison
            // on the next lines.
            val tempTime = date.copy()
            tempTime.apply {
                this.hour = 0
                this.minute = 0
                // Hour and minute are cleared and the day advanced, so tempTime is the midnight
                // that ends the queried day.
                this.date += 1
            }
            // Minutes from the first run to that midnight; a negative value means the first run
            // comes after the queried day ends.
            val dur = tempTime.timeStampInMillis / 60000 - executeTime
            if (dur < 0) {
                return false
            }
            // Minutes between the last slot at or before that midnight and the midnight itself,
            // because slots repeat every intervalNum * 60 minutes from executeTime.
            val index = dur % (intervalNum * 60)
            // If the last slot of the day is earlier than the query's own minute, every slot on
            // that day has already passed.
            if (tempTime.timeStampInMillis/60000 - index < date.timeStampInMillis / 60000) {
                return false
            }
            // The last slot must lie within the 1440 minutes before that midnight. With intervals
            // longer than a day, some days have no slot; for example, a 30-hour interval can leave
            // index at 1500 and return false.
            return index <= 60 * 24
        } else {
            // Every other mode compares only the time of day. For example, a plan at 08:00 (480)
            // against a query at 09:30 (570) returns false, whatever the repeat mode.
            if (hour * 60 + minute < date.hour * 60 + date.minute) {
                // 时间错过了
                return false
            }
            if (repeatMode == REPEAT_ONCE || repeatMode == REPEAT_EVERYDAY) {
                return true
            }
            // Odd and even refer to the day-of-month number in date.date, so the 31st and the 1st
            // are both odd days.
            if (repeatMode == REPEAT_ODD_DAY) {
                return date.date % 2 == 1
            }
            if (repeatMode == REPEAT_EVEN_DAY) {
                return date.date % 2 == 0
            }
            if (repeatMode == REPEAT_CUSTOM) {
                // The weekday is taken in the home's time zone, with UTC when no home or zone name
                // is available. The local value is named Calendar, so the class is written out in
                // full on the next lines.
                val Calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.zoneName ?: "UTC"))
                Calendar.time = Date(date.dayTimeStamp)
                val week = Calendar.get(java.util.Calendar.DAY_OF_WEEK)
                // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY maps it
                // to repeatDay indices 0 through 6.
                return repeatDay[week - java.util.Calendar.SUNDAY]
            }
            if (repeatMode == REPEAT_INTERVAL_DAY) {
                // This local shadows the property and holds the effective date as a whole-day
                // count of dayTimeStamp divided by milliseconds per day.
                val effectiveDate = (effectiveDate?.dayTimeStamp ?: 0L) / (24 * 60 * 60 * 1000L)
                // The query's timeStamp with hour cleared is divided by 86400 to give its day
                // number. For example, with effective day 19000 and intervalNum 3, day 19006 gives
                // index 6 and 6 % 3 == 0, so true; day 19007 gives false.
                val time = date.copy().also { it.hour = 0 }.timeStamp / (24 * 60 * 60)
                val index = time - effectiveDate
                return index % intervalNum == 0L
            }
        }
        // A repeatMode outside the known constants never executes.
        return false
    }

    /**
     * 计算间隔天数模式下从 startDate 起的下一次执行日期, 结果通过 callback 返回
     */
    fun getIntervalNextDay(
        startDate: T4Date,
        date: T4Date,
        isCompareDate: Boolean,
        callback: (Int, T4Date) -> Unit
    ) {
        // Each date is reduced to a whole-day number by dividing dayTimeStamp by 86,400,000
        // milliseconds. A null effectiveDate counts as day 0.
        val effectiveDay = (effectiveDate?.dayTimeStamp ?: 0L) / 86400000L
        val startDay = startDate.dayTimeStamp / 86400000L
        val targetDay = date.dayTimeStamp / 86400000L
        // With no interval set, the callback gets code 2 and the target date unchanged.
        if (intervalNum == 0) {
            callback(2, date)
            return
        }
        // Days since the effective day, reduced modulo the interval. This value is only used once
        // effectiveDay is not after startDay.
        val remainder = (startDay - effectiveDay) % intervalNum
        // The next run is picked in one of three ways. It is the effective date if that is still
        // ahead. It is the start day itself if the start day is on-cycle and the plan's time of
        // day has not passed. Otherwise it is the next on-cycle day. For example, with effective
        // day 100, interval 3 and a plan at 08:00: start day 105 gives remainder 2, so the next
        // run is 106. Start day 106 at 07:00 gives 106 itself. Start day 106 at 09:00 gives 109.
        val dayTimeStamp = if (effectiveDay > startDay) {
            effectiveDate?.dayTimeStamp ?: 0L
        } else if ((effectiveDay == startDay || remainder == 0L) &&
            hour * 60 + minute >= startDate.hour * 60 + startDate.minute
        ) {
            startDate.dayTimeStamp
        } else {
            (intervalNum - remainder) * 86400000L + startDate.dayTimeStamp
        }
        val nextDate = T4Date.getTimeByTimeStamp(dayTimeStamp)
        val nextDay = dayTimeStamp / 86400000L
        // The callback code reports where the next run falls. 2 means it comes after the target
        // day, and date is passed back instead of the computed date. 0 means the target day
        // itself. 1 means an earlier day.
        if (isCompareDate) {
            if (nextDay > targetDay) {
                callback(2, date)
                return
            }
            if (nextDay == targetDay) {
                callback(0, nextDate)
                return
            }
            callback(1, nextDate)
            return
        }
        // Without the comparison, the result is always code 1 with the computed date.
        callback(1, nextDate)
    }

    /** 生效日期的文本*/
    fun getEffectiveDateText(): String {
        // With no effective date, time 0 is formatted, which is the epoch instant.
        val time = if (effectiveDate == null) 0L else {
            // Calendar months count from 0, so T4Date's month is shifted down by one. Hour, minute
            // and second keep the current clock values from getInstance in the default time zone.
            Calendar.getInstance().also { it.set(effectiveDate!!.year, effectiveDate!!.month-1, effectiveDate!!.date) }.time.time
        }
        return LocaleText.formatDateTime(Business.mHome?.dateFormat, time, true)
    }

    // Returns the duration as localized text. Controller plans show whole rounded minutes; pump
    // plans show exact hours, minutes and seconds.
    fun getDurationTime(): String {
        val durationText = StringBuilder()
        if (type == PlanType.TYPE_CONTROLLER) {
            // Minutes are rounded from seconds and raised to at least 1 before the modulo, but the
            // hour count is not raised. For example, 20 s rounds to 0 and shows 1 minute. 3630 s
            // rounds 60.5 up to 61, giving 1 hour and 1 minute. 3600 s gives 1 hour only.
            val minute = (duration.toDouble() / 60).roundToInt().run { if (this < 1) 1 else this } % 60
            val hour = (duration.toDouble() / 60).roundToInt() / 60
            if (hour > 0) {
                durationText.append(hour).append(LocaleText.getText(StringKey.TIME_HOUR_S))
            }
            if (minute > 0) {
                durationText.append(minute).append(LocaleText.getText(StringKey.TIME_MINUTE_S))
            }
            return durationText.toString().ifEmpty {
                "0" + LocaleText.getText(StringKey.TIME_MINUTE_S)
            }
        } else {
            // Pump plans split the seconds exactly, so 3725 gives 1 h 2 min 5 s, and 0 falls
            // through to the "0 s" text below.
            val hour = duration / 60 / 60
            val minute = duration / 60 % 60
            val second = duration % 60
            if (hour > 0) {
                durationText.append(hour).append(LocaleText.getText(StringKey.TIME_HOUR_S))
            }
            if (minute > 0) {
                durationText.append(minute).append(LocaleText.getText(StringKey.TIME_MINUTE_S))
            }
            if (second > 0) {
                durationText.append(second).append(LocaleText.getText(StringKey.TIME_SECOND_S))
            }
            return durationText.toString().ifEmpty {
                "0" + LocaleText.getText(StringKey.TIME_SECOND_S)
            }
        }

    }

    // In volume mode the protect time stands in for the run time, because the decoders reset
    // duration to 600 s when a volume is present.
    val tempDuration: Int get() {
        return if (waterVolume == 0F) duration else tempMaxProtectTime
    }

    // Seconds are dropped, so 3000 shows as 50 minutes and 59 shows as the "0 min" fallback.
    fun getProtectTime(): String {
        val durationText = StringBuilder()
        val minute = tempMaxProtectTime / 60 % 60
        val hour = tempMaxProtectTime / 60 / 60
        if (hour > 0) {
            durationText.append(hour).append(LocaleText.getText(StringKey.TIME_HOUR_S))
        }
        if (minute > 0) {
            durationText.append(minute).append(LocaleText.getText(StringKey.TIME_MINUTE_S))
        }
        return durationText.toString().ifEmpty {
            "0" + LocaleText.getText(StringKey.TIME_MINUTE_S)
        }
    }

    // Maps repeatMode to localized text. Unknown modes read as "once".
    fun getRepeatTime(): String {
        return when (repeatMode) {
            REPEAT_ONCE -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
            REPEAT_EVERYDAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
            REPEAT_ODD_DAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ODD_DAY)
            REPEAT_EVEN_DAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVEN_DAY)
            REPEAT_CUSTOM -> {
                // Weekdays are listed Monday first and Sunday (index 0) last, joined by commas. If
                // no day is set, the result is an empty string.
                var text = ""
                if (repeatDay[1]) {
                    text = text + LocaleText.getText(StringKey.WEEK_MONDAY_S)
                }
                if (repeatDay[2]) {
                    text = text + (
                        if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_TUESDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_TUESDAY_S
                        )
                    )
                }
                if (repeatDay[3]) {
                    text = text + (
                        if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_WEDNESDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_WEDNESDAY_S
                        )
                    )
                }
                if (repeatDay[4]) {
                    text = text + (
                        if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_THURSDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_THURSDAY_S
                        )
                    )
                }
                if (repeatDay[5]) {
                    text = text + (
                        if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_FRIDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_FRIDAY_S
                        )
                    )
                }
                if (repeatDay[6]) {
                    text = text + (
                        if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_SATURDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_SATURDAY_S
                        )
                    )
                }
                if (repeatDay[0]) {
                    text = text + (
                        if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_SUNDAY_S) else "," + LocaleText.getText(
                            StringKey.WEEK_SUNDAY_S
                        )
                    )
                }
                text
            }

            // An interval of one day reads as "every day". Otherwise the [time] and [unit]
            // placeholders in the interval template are replaced with the count and the day unit.
            REPEAT_INTERVAL_DAY -> {
                if (intervalNum == 1) LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
                else LocaleText.getText(StringKey.DEVICE_INTERVAL_REPEAT).replace("[time]", intervalNum.toString()).replace("[unit]", LocaleText.getText(StringKey.TIME_DAY))
            }
            // Hour intervals always use the template, even when intervalNum is 1.
            REPEAT_INTERVAL_HOUR -> {LocaleText.getText(StringKey.DEVICE_INTERVAL_REPEAT).replace("[time]", intervalNum.toString()).replace("[unit]", LocaleText.getText(StringKey.TIME_HOUR))}
            else -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
        }
    }

    // Produces the same text as getRepeatTime for every repeatMode; only the bracketing of the
    // weekday concatenation differs.
    fun getLocalRepeatTime(): String {
        return when (repeatMode) {
            REPEAT_ONCE -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)

            REPEAT_EVERYDAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
            REPEAT_ODD_DAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ODD_DAY)
            REPEAT_EVEN_DAY -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVEN_DAY)
            REPEAT_CUSTOM -> {
                var text = ""
                if (repeatDay[1]) {
                    text = text + LocaleText.getText(StringKey.WEEK_MONDAY_S)
                }
                if (repeatDay[2]) {
                    text = text + if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_TUESDAY_S) else "," + LocaleText.getText(
                        StringKey.WEEK_TUESDAY_S
                    )
                }
                if (repeatDay[3]) {
                    text = text + if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_WEDNESDAY_S) else "," + LocaleText.getText(
                        StringKey.WEEK_WEDNESDAY_S
                    )
                }
                if (repeatDay[4]) {
                    text = text + if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_THURSDAY_S) else "," + LocaleText.getText(
                        StringKey.WEEK_THURSDAY_S
                    )
                }
                if (repeatDay[5]) {
                    text = text + if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_FRIDAY_S) else "," + LocaleText.getText(
                        StringKey.WEEK_FRIDAY_S
                    )
                }
                if (repeatDay[6]) {
                    text = text + if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_SATURDAY_S) else "," + LocaleText.getText(
                        StringKey.WEEK_SATURDAY_S
                    )
                }
                if (repeatDay[0]) {
                    text = text + if (text.isEmpty()) LocaleText.getText(StringKey.WEEK_SUNDAY_S) else "," + LocaleText.getText(
                        StringKey.WEEK_SUNDAY_S
                    )
                }
                text
            }
            REPEAT_INTERVAL_DAY -> {
                if (intervalNum == 1) LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
                else LocaleText.getText(StringKey.DEVICE_INTERVAL_REPEAT).replace("[time]", intervalNum.toString()).replace("[unit]", LocaleText.getText(StringKey.TIME_DAY))
            }
            REPEAT_INTERVAL_HOUR -> {LocaleText.getText(StringKey.DEVICE_INTERVAL_REPEAT).replace("[time]", intervalNum.toString()).replace("[unit]", LocaleText.getText(StringKey.TIME_HOUR))}

            else -> LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
        }
    }

    // planIndex counts from 0 here, so index 0 gets the first ordinal. Values of 8 or more, and
    // negative values, leave just the title.
    fun getPositionName(): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append(LocaleText.getText(StringKey.PLAN_TITLE))
        val s =
            when ((planIndex + 1)) {
                1 -> LocaleText.getText(StringKey.PLAN_INDEX_1)
                2 -> LocaleText.getText(StringKey.PLAN_INDEX_2)
                3 -> LocaleText.getText(StringKey.PLAN_INDEX_3)
                4 -> LocaleText.getText(StringKey.PLAN_INDEX_4)
                5 -> LocaleText.getText(StringKey.PLAN_INDEX_5)
                6 -> LocaleText.getText(StringKey.PLAN_INDEX_6)
                7 -> LocaleText.getText(StringKey.PLAN_INDEX_7)
                8 -> LocaleText.getText(StringKey.PLAN_INDEX_8)
                else -> ""
            }
        // needSpace on the current language bean decides whether a space separates the title from
        // the ordinal; the space is added even when the ordinal is empty.
        if (Business.languageBean.needSpace) {
            stringBuffer.append(" ")
        }
        stringBuffer.append(s)
        return stringBuffer.toString()
    }

    // Builds "HH:mm" in 24-hour form. In 12-hour form it puts a localized morning or afternoon
    // word and a space first and writes hour 0 or 12 as "12". For example, hour 7 minute 30 gives
    // "07:30"; hour 0 minute 5 gives "<morning> 12:05"; hour 15 minute 5 gives "<afternoon>
    // 03:05".
    fun getStartTime(is12Clock: Boolean): String {
        var time = ""
        if (!is12Clock) {
            time = time + if (hour < 10) "0$hour" else "$hour"
        } else {
            val am = LocaleText.getText(
                if (hour < 12) StringKey.DAY_MORNING else StringKey.DAY_AFTERNOON
            ) + " "
            time = time + am
            // The branch is chosen by comparing the prefix just built with the morning text plus
            // its space, not by testing hour again.
            time += if (am == LocaleText.getText(StringKey.DAY_MORNING) + " ") {
                if (hour == 0) {
                    "12"
                } else {
                    if (hour < 10) "0$hour" else hour
                }
            } else {
                if (hour == 12) {
                    "12"
                } else {
                    val realHour = hour - 12
                    if (realHour < 10) "0$realHour" else realHour
                }
            }
        }
        time = time + (
            if (minute < 10) ":0$minute" else ":$minute"
        )
        return time

    }

    // Any mode other than mist or soak, including unknown values, shows the continuous-irrigation
    // text.
    fun getModeName(): String {
        return if (mode == PlanBeanNew.MODE_IRRIGATION)
            LocaleText.getText(StringKey.CONTROLLER_CONTINUOUS_IRRIGATION)
        else if (mode == PlanBeanNew.MODE_MIST)
            LocaleText.getText(StringKey.CONTROLLER_MIST)
        else if (mode == PlanBeanNew.MODE_SOAK)
            LocaleText.getText(StringKey.CONTROLLER_SOAK_MODE)
        else
            LocaleText.getText(StringKey.CONTROLLER_CONTINUOUS_IRRIGATION)
    }

    // Same mapping as getModeName, except the fallback is the normal-irrigation text.
    fun getNormalModeName(): String {
        return if (mode == PlanBeanNew.MODE_MIST)
            LocaleText.getText(StringKey.CONTROLLER_MIST)
        else if (mode == PlanBeanNew.MODE_SOAK)
            LocaleText.getText(StringKey.CONTROLLER_SOAK_MODE)
        else
            LocaleText.getText(StringKey.CONTROLLER_NORMAL_IRRIGATION)
    }

    // Unlike getPositionName, planIndex is used without adding one, so 1 maps to the first ordinal
    // and 0 leaves just the title.
    fun getPositionName149(): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append(LocaleText.getText(StringKey.PLAN_TITLE))
        val s =
            when (planIndex) {
                1 -> LocaleText.getText(StringKey.PLAN_INDEX_1)
                2 -> LocaleText.getText(StringKey.PLAN_INDEX_2)
                3 -> LocaleText.getText(StringKey.PLAN_INDEX_3)
                4 -> LocaleText.getText(StringKey.PLAN_INDEX_4)
                5 -> LocaleText.getText(StringKey.PLAN_INDEX_5)
                6 -> LocaleText.getText(StringKey.PLAN_INDEX_6)
                7 -> LocaleText.getText(StringKey.PLAN_INDEX_7)
                8 -> LocaleText.getText(StringKey.PLAN_INDEX_8)
                else -> ""
            }
        if (Business.languageBean.needSpace) {
            stringBuffer.append(" ")
        }
        stringBuffer.append(s)
        return stringBuffer.toString()
    }

    // Pump plans are always time-controlled. Controller plans use water-usage control only when
    // waterVolume is non-zero.
    val planControlMode: PlanControlMode get() {
        return when {
            type == PlanType.TYPE_PUMP -> {
                PlanControlMode.MODE_DURATION
            }
            waterVolume == 0F -> {
                PlanControlMode.MODE_DURATION
            }

            else -> {
                PlanControlMode.MODE_WATER_USAGE
            }
        }
    }

    // Written out so repeatDay prints its contents through Arrays.toString; string interpolation
    // of an array would print only its type and identity hash.
    override fun toString(): String {
        return "PlanBeanNew(isTakeOn=$isTakeOn, hour=$hour, minute=$minute, duration=$duration, waterVolume=$waterVolume, mode=$mode, repeatMode=$repeatMode, repeatDay=${Arrays.toString(repeatDay)}, port=$port, type=$type, intervalNum=$intervalNum, effectiveDate=$effectiveDate, openValveTime=$openValveTime, closeValveTime=$closeValveTime)"
    }

    // The write order is a contract with CREATOR.createFromParcel, which reads the same sequence
    // back, so a field added or moved here has to change there too.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isTakeOn) 1 else 0)
        dest.writeInt(hour)
        dest.writeInt(minute)
        dest.writeInt(duration)
        dest.writeFloat(waterVolume)
        dest.writeInt(mode)
        dest.writeInt(repeatMode)
        // The length is written before the day flags, so the reader can size its array.
        dest.writeInt(repeatDay.size)
        repeatDay.forEach {
            dest.writeInt(if (it) 1 else 0)
        }
        dest.writeInt(port)
        // The enum is stored by name, so renaming a PlanType constant breaks valueOf on the
        // reading side.
        dest.writeString(type.name)
        dest.writeInt(intervalNum)
        // T4Date travels as a nested Parcelable; a null effectiveDate is passed to writeParcelable
        // as null.
        dest.writeParcelable(effectiveDate, flags)
        // Each nullable valve time is written as a 0/1 presence flag, followed by the value only
        // when the flag is 1.
        if (openValveTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(openValveTime!!)
        }
        if (closeValveTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(closeValveTime!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * The repeat codes are packed into 3 bits of the time word (shift 11, mask 0x7), so they
         * must stay within 0 to 7.
         */
        const val REPEAT_ONCE = 0
        const val REPEAT_EVERYDAY = 1

        //奇数日
        const val REPEAT_ODD_DAY = 2

        // 偶数日
        const val REPEAT_EVEN_DAY = 3

        const val REPEAT_CUSTOM = 4

        // 每多少天
        const val REPEAT_INTERVAL_DAY = 5

        /**
         * Interval modes put intervalNum into the low bits of the first record byte instead of a
         * weekday mask.
         */
        const val REPEAT_INTERVAL_HOUR = 6

        /* 普通灌溉 */
        const val MODE_IRRIGATION = 1

        /* 喷雾 */
        const val MODE_MIST = 2

        /* 浸泡 */
        const val MODE_SOAK = 3

        // 左侧补0到 size 个字节的十六进制长度
        private fun transStr(string: String, size: Int): String {
            // For example, ("a", 1) gives "0a" and ("1e", 2) gives "001e". A string longer than
            // size * 2 comes back unchanged, because repeat with a negative count runs zero times.
            val sizeLength = size * 2
            if (string.length == sizeLength) {
                return string
            }
            var returnStr = ""
            repeat(sizeLength - string.length) {
                returnStr = returnStr + "0"
            }
            returnStr = returnStr + string
            return returnStr
        }

        /**
         * 将计划转成十六进制参数字符串
         * @param plan PlanBeanNew
         * @return String
         */
        fun getParamByPlan(plan: PlanBeanNew, isTempMode: Boolean, isNeedLength: Boolean = false
        ): String {
            // Record layout: first byte, 2-byte time word, 2-byte duration, then in temp mode a
            // 2-byte volume, then an optional 2-byte date and two 2-byte valve times. Every 16-bit
            // field goes through AppUtils.swapBytes16, the same call the decoders use to read it
            // back.
            val stringBuilder = StringBuilder()
            // In custom mode bit i is set for repeatDay[i]. For example, Sunday and Monday give 1
            // + 2 = 3, and with isTakeOn the byte becomes 0x83.
            var temp = if (plan.repeatMode == REPEAT_CUSTOM) {
                var tempDay = 0x0
                plan.repeatDay.forEachIndexed { index, c ->
                    if (c) {
                        tempDay += 1 shl (index)
                    }
                }
                tempDay
            } else {
                if (plan.repeatMode == REPEAT_INTERVAL_DAY || plan.repeatMode == REPEAT_INTERVAL_HOUR) {
                    plan.intervalNum
                } else {
                    0x0
                }
            }


            // Bit 7 carries the on/off switch on top of the weekday mask or interval count.
            if (plan.isTakeOn) {
                temp += 0x80
            }
            // Packs minute into bits 0–5, hour into bits 6–10, repeatMode into bits 11–13 and mode
            // into bits 14–15. For example, 08:30, every day, irrigation gives 30 + 512 + 2048 +
            // 16384 = 18974 (0x4A1E).
            val time = plan.minute + (plan.hour shl 6) + (plan.repeatMode shl 11) + (plan.mode shl 14)


            val params =
                AppUtils.swapBytes16(
                    time
                ).toString(16)
            val param = temp.toString(16)
            val result = StringBuilder()
            // The first byte and the time word together take three bytes, or six hex characters.
            result.append(transStr(param, 1)).append(transStr(params, 2))
            // Soak plans send their duration in minutes; every other mode sends seconds.
            val duration = if (plan.mode == MODE_SOAK) plan.duration / 60 else plan.duration
            // Temp mode always adds a volume field. A time-only plan sends duration with volume 0;
            // a volume plan sends the protect time in the duration slot and then the volume.
            if (isTempMode) {
                if (plan.waterVolume == 0f) {
                    result.append(transStr(AppUtils.swapBytes16(duration).toString(16), 2))
                    result.append(transStr(AppUtils.swapBytes16(0x0).toString(16), 2))
                } else {
                    val protectTime = if (plan.mode == MODE_SOAK) {
                        plan.tempMaxProtectTime / 60
                    } else {
                        plan.tempMaxProtectTime
                    }

                    result.append(
                        transStr(
                            AppUtils.swapBytes16(
                                protectTime
                            ).toString(16), 2
                        )
                    )
                    // The volume is sent in tenths, truncated toward zero.
                    result.append(
                        transStr(
                            AppUtils.swapBytes16((plan.tempWaterVolume * 10).toInt()).toString(16),
                            2
                        )
                    )
                }
            } else {
                result.append(transStr(AppUtils.swapBytes16(duration).toString(16), 2))
            }
            // The date field and the valve times are written only when effectiveDate is set.
            // Without a date, the valve times are left out even when both are present.
            plan.effectiveDate?.let {
                result.append(
                    transStr(
                        AppUtils.swapBytes16(it.d2ParamByDate).toString(16),
                        2
                    )
                )
                // Both valve times have to be set for either to be written; soak plans convert
                // them from seconds to minutes.
                if (plan.openValveTime != null && plan.closeValveTime != null) {
                    if (plan.mode == MODE_SOAK) {
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.openValveTime!! / 60).toString(16),
                                2
                            )
                        )
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.closeValveTime!! / 60).toString(16),
                                2
                            )
                        )
                    } else {
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.openValveTime!!).toString(16),
                                2
                            )
                        )
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.closeValveTime!!).toString(16),
                                2
                            )
                        )
                    }
                }
            }
            // The byte count is taken before the prefix is inserted, so it covers the payload
            // only. For example, temp mode with a date and both valve times gives 3 + 2 + 2 + 2 +
            // 4 = 13 bytes, prefix "0d".
            val length = result.length / 2
            if (isNeedLength) {
                result.insert(
                    0,
                    transStr(length.toString(16), 1)
                )
            }
            stringBuilder.append(result)
            return stringBuilder.toString()
        }

        /**
         * Same layout as getParamByPlan, except the plain duration field is always sent in
         * seconds, even for soak. The protect time and the valve times are still divided by 60 for
         * soak.
         */
        fun getParamByPlan159(
            plan: PlanBeanNew, isTempMode: Boolean, isNeedLength: Boolean = false
        ): String {
            val stringBuilder = StringBuilder()
            var temp = if (plan.repeatMode == REPEAT_CUSTOM) {
                var tempDay = 0x0
                plan.repeatDay.forEachIndexed { index, c ->
                    if (c) {
                        tempDay += 1 shl (index)
                    }
                }
                tempDay
            } else {
                if (plan.repeatMode == REPEAT_INTERVAL_DAY || plan.repeatMode == REPEAT_INTERVAL_HOUR) {
                    plan.intervalNum
                } else {
                    0x0
                }
            }


            if (plan.isTakeOn) {
                temp += 0x80
            }
            val time = plan.minute + (plan.hour shl 6) + (plan.repeatMode shl 11) + (plan.mode shl 14)


            val params =
                AppUtils.swapBytes16(
                    time
                ).toString(16)
            val param = temp.toString(16)
            val result = StringBuilder()
            result.append(transStr(param, 1)).append(transStr(params, 2))
            // Soak duration is not converted here, unlike getParamByPlan.
            val duration = plan.duration
            if (isTempMode) {
                if (plan.waterVolume == 0f) {
                    result.append(transStr(AppUtils.swapBytes16(duration).toString(16), 2))
                    result.append(transStr(AppUtils.swapBytes16(0x0).toString(16), 2))
                } else {
                    val protectTime = if (plan.mode == MODE_SOAK) {
                        plan.tempMaxProtectTime / 60
                    } else {
                        plan.tempMaxProtectTime
                    }

                    result.append(
                        transStr(
                            AppUtils.swapBytes16(
                                protectTime
                            ).toString(16), 2
                        )
                    )
                    result.append(
                        transStr(
                            AppUtils.swapBytes16((plan.tempWaterVolume * 10).toInt()).toString(16),
                            2
                        )
                    )
                }
            } else {
                result.append(transStr(AppUtils.swapBytes16(duration).toString(16), 2))
            }
            plan.effectiveDate?.let {
                result.append(
                    transStr(
                        AppUtils.swapBytes16(it.d2ParamByDate).toString(16),
                        2
                    )
                )
                if (plan.openValveTime != null && plan.closeValveTime != null) {
                    if (plan.mode == MODE_SOAK) {
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.openValveTime!! / 60).toString(16),
                                2
                            )
                        )
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.closeValveTime!! / 60).toString(16),
                                2
                            )
                        )
                    } else {
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.openValveTime!!).toString(16),
                                2
                            )
                        )
                        result.append(
                            transStr(
                                AppUtils.swapBytes16(plan.closeValveTime!!).toString(16),
                                2
                            )
                        )
                    }
                }
            }
            val length = result.length / 2
            if (isNeedLength) {
                result.insert(
                    0,
                    transStr(length.toString(16), 1)
                )
            }
            stringBuilder.append(result)
            return stringBuilder.toString()
        }

        /**
         * 将多条计划转成以逗号分隔的参数字符串
         * @param plans ArrayList<PlanBeanNew>
         * @return String
         */
        fun getParamByPlans(
            plans: ArrayList<PlanBeanNew>, isTempMode: Boolean, isNeedLength: Boolean = false
        ): String {
            // Records are encoded in list order and joined with commas. An empty list gives an
            // empty string.
            val stringBuilder = StringBuilder()
            val iterator = plans.iterator()
            for (i in 0 until plans.size) {
                val plan = iterator.next()
                val result = getParamByPlan(plan, isTempMode, isNeedLength)
                // The loop index is used only to leave out the comma after the last record; the
                // iterator supplies the plans.
                if (i == plans.size - 1) {
                    stringBuilder.append(result)
                } else {
                    stringBuilder.append(result + ",")
                }
            }
            return stringBuilder.toString()
        }

        fun getParamByPlans159(
            plans: ArrayList<PlanBeanNew>, isTempMode: Boolean, isNeedLength: Boolean = false
        ): String {
            val stringBuilder = StringBuilder()
            val iterator = plans.iterator()
            for (index in 0 until plans.size) {
                val plan = iterator.next()
                val result = getParamByPlan159(plan, isTempMode, isNeedLength)
                if (index == plans.size - 1) {
                    stringBuilder.append(result)
                } else {
                    stringBuilder.append(result + ",")
                }
            }
            return stringBuilder.toString()
        }

        /**
         * 将参数字符串转换为 PlanBeanNew
         * @param param String
         * @param port Int
         * @return PlanBeanNew?
         */
        fun getPlanByParam(param: String, port: Int, isNeedDataLengthByte: Boolean = false): PlanBeanNew? {
            // Parses exactly one record; planIndex is always 0 and list positions are set by
            // getPlansByParam. Any NumberFormatException from bad hex, and an empty param, both
            // give null.
            try {
                if (param.isNotEmpty()) {
                    val paramSplit = param.split(",")
                    // A comma means several records were passed, which this method refuses;
                    // getPlansByParam splits the list first.
                    if (paramSplit.size > 1) {
                        Logger2.logError("getPlansByParam", "参数错误")
                        return null
                    }
                    var result: PlanBeanNew? = null
                    for (index in paramSplit.indices) {
                        var s = paramSplit[index]
                        // The leading length byte is stripped only when the flag is set and the
                        // record has at least 12 hex chars. A shorter record is parsed as if it
                        // had no prefix.
                        if (s.length >= 12 && isNeedDataLengthByte) {
                            s = s.substring(2)
                        }
                        // Ten hex characters are the minimum (first byte, time word, duration).
                        // Each later field is parsed only when the string is long enough to hold
                        // it.
                        if (s.length >= 10) {
                            val plan = PlanBeanNew(port = port)
                            plan.port = port
                            // The low seven bits always fill repeatDay, even in interval modes.
                            // For example, "85" is 133: Sunday and Tuesday are set and bit 7 turns
                            // the plan on.
                            val repeat = s.substring(0, 2).toInt(16)
                            val repeatBits = repeat and 0x7F
                            for (i in 0 until 7) {
                                plan.repeatDay[i] = repeatBits shr i and 1 == 1
                            }
                            plan.isTakeOn = repeat shr 7 and 1 == 1

                            // Unpacks the fields with the same bit positions getParamByPlan uses
                            // to pack them.
                            val reverseTime = AppUtils.swapBytes16(
                                s.substring(2, 6).toInt(16)
                            )
                            plan.minute = reverseTime and 0x3F
                            plan.hour = reverseTime shr 6 and 0x1F
                            plan.repeatMode = reverseTime shr 11 and 0x7
                            plan.mode = reverseTime shr 14 and 0x03
                            // For interval modes the same seven bits are the interval count.
                            if (plan.repeatMode == REPEAT_INTERVAL_DAY || plan.repeatMode == REPEAT_INTERVAL_HOUR) {
                                plan.intervalNum = repeatBits
                            }
                            plan.duration = AppUtils.swapBytes16(
                                s.substring(6, 10).toInt(16)
                            )
                            // Soak durations arrive in minutes and are stored as seconds.
                            if (plan.mode == MODE_SOAK) {
                                plan.duration = plan.duration * 60
                            }
                            if (s.length >= 14) {
                                val volume = AppUtils.swapBytes16(
                                    s.substring(10, 14)
                                        .toInt(16)
                                ) / 10f
                                // A volume of 0 marks a time-only plan. Any other value turns
                                // waterVolume into the switch value 1 and stores the volume in
                                // tempWaterVolume.
                                if (volume == 0f) {
                                    plan.waterVolume = volume
                                } else {
                                    plan.waterVolume = 1F
                                    plan.tempWaterVolume = volume
                                    // In volume mode the received duration field is the protect
                                    // time, and duration falls back to 600 seconds.
                                    plan.tempMaxProtectTime = plan.duration
                                    plan.duration = 10 * 60
                                }
                            }
                            // Characters 14–18 hold the date, which T4Date.getD2DateByParam turns
                            // back into an effective date.
                            if (s.length >= 18) {
                                val forBig = s.substring(14, 18).toInt(16)
                                val littleDate =
                                    AppUtils.swapBytes16(forBig)
                                plan.effectiveDate = T4Date.getD2DateByParam(littleDate.toLong())
                            }
                            // Both valve times are read together, and soak plans convert them from
                            // minutes to seconds.
                            if (s.length >= 26) {
                                plan.openValveTime = AppUtils.swapBytes16(
                                    s.substring(18, 22)
                                        .toInt(16)
                                )
                                plan.closeValveTime = AppUtils.swapBytes16(
                                    s.substring(22, 26)
                                        .toInt(16)
                                )
                                if (plan.mode == MODE_SOAK) {
                                    plan.openValveTime = plan.openValveTime!! * 60
                                    plan.closeValveTime = plan.closeValveTime!! * 60
                                }
                            }
                            plan.planIndex = 0
                            result = plan
                        }
                    }
                    return result
                }
            } catch (e: NumberFormatException) {
            }
            return null
        }

        /**
         * Matches getPlanByParam except in soak scaling: the plain duration is kept as received,
         * and only the protect time is multiplied by 60.
         */
        fun getPlanByParam159(param: String, port: Int, isNeedDataLengthByte: Boolean = false): PlanBeanNew? {
            try {
                if (param.isNotEmpty()) {
                    val paramSplit = param.split(",")
                    if (paramSplit.size > 1) {
                        Logger2.logError("getPlansByParam", "参数错误")
                        return null
                    }
                    var result: PlanBeanNew? = null
                    for (index in paramSplit.indices) {
                        var s = paramSplit[index]
                        if (s.length >= 12 && isNeedDataLengthByte) {
                            s = s.substring(2)
                        }
                        if (s.length >= 10) {
                            val plan = PlanBeanNew(port = port)
                            plan.port = port
                            val repeat = s.substring(0, 2).toInt(16)
                            val repeatBits = repeat and 0x7F
                            for (i in 0 until 7) {
                                plan.repeatDay[i] = repeatBits shr i and 1 == 1
                            }
                            plan.isTakeOn = repeat shr 7 and 1 == 1

                            val reverseTime = AppUtils.swapBytes16(
                                s.substring(2, 6).toInt(16)
                            )
                            plan.minute = reverseTime and 0x3F
                            plan.hour = reverseTime shr 6 and 0x1F
                            plan.repeatMode = reverseTime shr 11 and 0x7
                            plan.mode = reverseTime shr 14 and 0x03
                            if (plan.repeatMode == REPEAT_INTERVAL_DAY || plan.repeatMode == REPEAT_INTERVAL_HOUR) {
                                plan.intervalNum = repeatBits
                            }
                            val duration = AppUtils.swapBytes16(
                                s.substring(6, 10).toInt(16)
                            )
                            // Unlike getPlanByParam, soak durations are not multiplied here,
                            // matching getParamByPlan159 sending seconds.
                            plan.duration = duration
                            if (s.length >= 14) {
                                val volume = AppUtils.swapBytes16(
                                    s.substring(10, 14)
                                        .toInt(16)
                                ) / 10f
                                if (volume == 0f) {
                                    plan.waterVolume = volume
                                } else {
                                    plan.waterVolume = 1F
                                    plan.tempWaterVolume = volume
                                    // Soak protect times arrive in minutes, so only this value is
                                    // scaled to seconds.
                                    plan.tempMaxProtectTime = if (plan.mode == MODE_SOAK) plan.duration * 60 else plan.duration
                                    plan.duration = 10 * 60
                                }
                            }
                            if (s.length >= 18) {
                                val forBig = s.substring(14, 18).toInt(16)
                                val littleDate =
                                    AppUtils.swapBytes16(forBig)
                                plan.effectiveDate = T4Date.getD2DateByParam(littleDate.toLong())
                            }
                            if (s.length >= 26) {
                                plan.openValveTime = AppUtils.swapBytes16(
                                    s.substring(18, 22)
                                        .toInt(16)
                                )
                                plan.closeValveTime = AppUtils.swapBytes16(
                                    s.substring(22, 26)
                                        .toInt(16)
                                )
                                if (plan.mode == MODE_SOAK) {
                                    plan.openValveTime = plan.openValveTime!! * 60
                                    plan.closeValveTime = plan.closeValveTime!! * 60
                                }
                            }
                            plan.planIndex = 0
                            result = plan
                        }
                    }
                    return result
                }
            } catch (e: NumberFormatException) {
            }
            return null
        }

        /**
         * 将以逗号分隔的字符串解析成 定时计划
         * 每个定时器最少10位
         * @param param String
         * @param port Int
         * @return ArrayList<PlanBeanNew>?
         */
        fun getPlansByParam(param: String, port: Int, isNeedDataLengthByte: Boolean = false
        ): ArrayList<PlanBeanNew>? {
            // An empty string gives null, while input whose records all fail gives an empty list.
            if (param.isEmpty()) {
                return null
            }
            val result = arrayListOf<PlanBeanNew>()
            val paramSplit = param.split(",")
            paramSplit.forEachIndexed { index, s ->
                if (s.length < 10) {
                    return@forEachIndexed
                }
                getPlanByParam(s, port, isNeedDataLengthByte)?.let {
                    // planIndex is the piece's position in the comma list, counting skipped
                    // pieces, so indices can have gaps.
                    it.planIndex = index
                    result.add(it)
                }
            }
            return result
        }

        /**
         * Same list handling as getPlansByParam, with each record decoded by getPlanByParam159.
         */
        fun getPlansByParam159(param: String, port: Int, isNeedDataLengthByte: Boolean = false
        ): ArrayList<PlanBeanNew>? {
            if (param.isEmpty()) {
                return null
            }
            val result = arrayListOf<PlanBeanNew>()
            val paramSplit = param.split(",")
            paramSplit.forEachIndexed { index, s ->
                if (s.length < 10) {
                    return@forEachIndexed
                }
                getPlanByParam159(s, port, isNeedDataLengthByte)?.let {
                    it.planIndex = index
                    result.add(it)
                }
            }
            return result
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PlanBeanNew> {
            // Kotlin evaluates the arguments left to right, so each read takes the next value in
            // the order writeToParcel wrote them. The last two arguments read a presence flag and
            // then read the value only when the flag is non-zero.
            override fun createFromParcel(source: Parcel) = PlanBeanNew(
                source.readInt() != 0,
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readFloat(),
                source.readInt(),
                source.readInt(),
                Array(source.readInt()) {
                    // One flag is read per element, the count coming from the size written just
                    // before.
                    source.readInt() != 0
                },
                source.readInt(),
                PlanType.valueOf(source.readString()!!),
                source.readInt(),
                source.readParcelable(PlanBeanNew::class.java.classLoader),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt()
            )

            // Needed by Parcelable.Creator for typed arrays; the entries start as null.
            override fun newArray(size: Int): Array<PlanBeanNew?> = arrayOfNulls(size)
        }
    }

    // Returned by planControlMode; MODE_WATER_USAGE applies only to controller plans with a
    // non-zero waterVolume.
    enum class PlanControlMode {
        /** 时间模式 */
        MODE_DURATION,
        /** 用量控制模式*/
        MODE_WATER_USAGE
    }

    // Chooses the display format in getDurationTime and forces time control in planControlMode; it
    // is parceled by name.
    enum class PlanType {
        TYPE_CONTROLLER,
        TYPE_PUMP;
    }

}
