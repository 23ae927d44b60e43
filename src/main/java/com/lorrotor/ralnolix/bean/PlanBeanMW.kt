/*
 * Models one timer plan of a device and converts plans to and from an uppercase hex string, and to
 * and from an Android Parcel. getPlansByParam slices a multi-plan payload into fixed 14-character
 * records and hands each one to getPlanByParam, which unpacks a day/flag byte, a byte-reversed
 * 32-bit time word and a byte-swapped 16-bit date. getParamByPlans and getParamByPlan run the same
 * packing in reverse. The companion field fullPowerState is shared by all instances: parsing a
 * payload sets it, and encoding writes it back, so a decode before an encode carries the device's
 * value through. The display helpers turn the fields into localized text, and canTakeOn and
 * canExecute check them against time.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.util2.StringKey
import app.util2.getText
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.floor

/**
 * Only these constructor properties are packed, parcelled, compared and hashed. port has no
 * default, so each construction must supply it.
 */
data class PlanBeanMW(
        var isTakeOn: Boolean = true,   //定时是否为开启（开 + 关）
        var startHour: Int = 19,
        var startMinute: Int = 0,
        var endHour: Int = 22,
        var endMinute: Int = 0,
        var mode: Int = MODE_STANDY,        //定时状态（(没事干/待机） + 运行/关闭 + 全时运行）
        var repeatMode: Int = REPEAT_EVERYDAY,
        var repeatDay: Array<Boolean> = Array(7) { false },
        var port: Int,
        var effectiveDate: T4Date = T4Date(),
        var isExpired: Boolean = false  //是否过期
) : Parcelable {
    // Set from the record's position in getPlansByParam; getPositionName maps 0..7 to labels.
    var planIndex = 0   //当前定时器角标（范围 0-7）
    // These three body properties are not written to the Parcel and are excluded from equals and
    // hashCode, so an unparcelled copy gets back "", "" and 1.
    var MID = ""
    var iotId = ""
    var addr = 1

    companion object {
        /**
         * Shared by all instances: getPlansByParam overwrites it on every full payload and
         * getParamByPlans encodes whatever value is current.
         */
        var fullPowerState = 0   //全功率运行状态（0：未开启，1：已开启）
        /**
         * Hex characters per plan record: 7 bytes, as 1 day/flag byte, 4 time bytes and 2 date
         * bytes.
         */
        val planLen = 14

        fun getPlanByParam(param: String, port: Int): PlanBeanMW? {
            val planBean = PlanBeanMW(port = port)
            // Low 7 bits of the first byte are weekday flags, bit i for repeatDay[i] with 0 as
            // Sunday; for example 0x8A sets days 1 and 3 and the on flag.
            var tmp = param.substring(0, 2).toInt(16) and 0x7F
            planBean.apply {
                for (i in 0 until 7) {
                    repeatDay[i] = tmp shr i and 0x01 == 1
                }
                isTakeOn = (param.substring(0, 2).toInt(16) shr 7) and 0x01 == 1
            }
            tmp = param.substring(2, 10).toLong(16).toInt()
            // Reverses the byte order of the 4-byte word; wire "DE046C02" becomes 0x026C04DE.
            val tIntB = ((0xFF and (tmp shr 8)) shl 16) or
                    ((0xFF and tmp) shl 24) or
                    ((0xFF and (tmp shr 16)) shl 8) or
                    (0xFF and (tmp shr 24))
            tmp = (tIntB.toLong() and 0xFFFFFFFFL).toInt()
            planBean.apply {
                // Bit layout: 0-5 start minute, 6-10 start hour, 11-16 end minute, 17-21 end hour,
                // 22-24 repeat mode, 25-28 mode; 0x026C04DE gives 19:30 to 22:00, repeat 1, mode
                // 1.
                startMinute = (tmp shr 0) and (1 shl 6) - 1
                startHour = (tmp shr 6) and (1 shl 5) - 1
                endMinute = (tmp shr 11) and (1 shl 6) - 1
                endHour = (tmp shr 17) and (1 shl 5) - 1
                repeatMode = (tmp shr 22) and (1 shl 3) - 1
                mode = (tmp shr 25) and (1 shl 4) - 1
            }
            // The last 2 bytes are a date with their bytes swapped, so "3412" reaches
            // getD2DateByParam as 0x1234.
            tmp = param.substring(10, 14).toInt(16)
            tmp = ((tmp shl 8) or (tmp shr 8)) and 0xFFFF
            planBean.effectiveDate = T4Date.getD2DateByParam(tmp.toLong())
            // Only one-shot plans can expire; every repeating plan is marked not expired.
            if (planBean.repeatMode == REPEAT_ONCE) {
                val expireTime =
                    T4Date(0, planBean.endMinute, planBean.endHour, planBean.effectiveDate.date, planBean.effectiveDate.month, planBean.effectiveDate.year + 2020)
                //已过执行时间
                if (floor((expireTime.getTimeStamp() / 60).toDouble()) <= (System.currentTimeMillis() + Business.apiTimeDiff * 1000) / (60 * 1000)) {
                    planBean.isExpired = true
                }
            } else {
                planBean.isExpired = false
            }
            return planBean
        }

        /**
         * Expected layout: a length byte, a count byte, count records of planLen characters, then
         * "01" and the full-power byte. Empty input gives null.
         */
        fun getPlansByParam(param: String, port: Int, isHead: Boolean = false): ArrayList<PlanBeanMW>? {
            if (param.isEmpty()) return null
            val planList = ArrayList<PlanBeanMW>()
            var tmpIndex = 4
            if (param.length >= 2) {
                var planCount = 0
                if (param.length >= 4) {
                    planCount = param.substring(2, 4).toInt(16)
                } else {
                    // With only 2 characters the count stays 0, so no records are read and the
                    // list comes back empty.
                    tmpIndex -= 2
                }
                for (i in 0 until planCount) {
                    if (param.length >= planLen + tmpIndex) {
                        param.substring(tmpIndex, planLen + tmpIndex).let {
                            getPlanByParam(it, port)?.let { planBean ->
                                planBean.planIndex = i
                                planList.add(planBean)
                            }
                        }
                        // The offset only moves when a whole record was present; after a truncated
                        // record, later iterations find no room and add nothing.
                        tmpIndex += planLen
                    }
                }
                // fullPowerState is read only if at least 4 characters follow the last record, and
                // it is taken from the final byte's lowest bit.
                if (param.length >= tmpIndex + 4) {
                    fullPowerState = param.substring(param.length - 2).toInt(16) and 0x01
                }
            }
            return planList
        }

        /**
         * @param isHead 打包长度是否放在参数头部
         */
        fun getParamByPlans(plans: ArrayList<PlanBeanMW>, isHead: Boolean = false): String {
            val builder = StringBuilder()
            // The count byte comes first, and each record follows it; with isHead true each record
            // also carries its own length byte.
            builder.append(transStr(plans.size.toString(16), 1))
            for (bean in plans) {
                builder.append(getParamByPlan(bean, isHead))
            }
            // The leading length counts only the count byte and the records, not the trailing "01"
            // and state byte; for 2 plans this gives 15 bytes, so "0F02…0100".
            return (transStr((builder.length / 2).toString(16), 1) +
                "${builder}01${transStr(fullPowerState.toString(16), 1)}").uppercase(Locale.ENGLISH)
        }

        /**
         * @param isHead 打包长度是否放在参数头部
         */
        fun getParamByPlan(plan: PlanBeanMW, isHead: Boolean = false): String {
            val builder = StringBuilder()
            //将每天的定时值解析为int后进行转换
            var tmpInt = 0
            // Weekday bits are packed only for REPEAT_CUSTOM; for every other mode the low 7 bits
            // go out as zero.
            if (plan.repeatMode == REPEAT_CUSTOM) {
                for (i in plan.repeatDay.indices) {
                    if (plan.repeatDay[i]) {
                        tmpInt += 1 shl i
                    }
                }
            }
            if (plan.isTakeOn) {
                tmpInt += (0x80)    //最高位为定时开启标志
            }
            builder.append(transStr(tmpInt.toString(16), 1))
            //按位打包开始/结束时间、重复模式和模式
            var tmp = 0.toLong()
            // Fields are added at the same offsets getPlanByParam reads, so each must fit its
            // width (minutes under 64, hours under 32, repeatMode under 8, mode under 16) or it
            // carries into the next field.
            tmp += ((plan.startMinute shl 0).toLong() +
                (plan.startHour shl 6) +
                (plan.endMinute shl 11) +
                (plan.endHour shl 17) +
                (plan.repeatMode shl 22) +
                (plan.mode shl 25))
            //字节序反转
            var tmpByte = 0xFFFFFFFFL and (((0xFFL and (tmp shr 8)) shl 16) or
                ((0xFFL and tmp) shl 24) or
                ((0xFFL and (tmp shr 16)) shl 8) or
                (tmp shr 24))
            // The word is byte-reversed before it is written as 8 hex characters, so 0x026C04DE
            // goes out as "DE046C02", matching the parser.
            builder.append(transStr(tmpByte.toString(16), 4))
            tmpInt = plan.effectiveDate.getD2ParamByDate()
            // Swaps the two date bytes, mirroring the parser: 0x1234 becomes 0x3412.
            tmpInt = ((tmpInt shl 8) or (tmpInt shr 8)) and 0xFFFF
            builder.append(transStr(tmpInt.toString(16), 2))
            // With isHead true the record gets its byte length prefixed; 14 characters give "07".
            return if (isHead) {
                "${transStr((builder.length / 2).toString(16), 1)}$builder"
            } else builder.toString()
        }

        /**
         * 不足字节长度（每字节两位）时在左边补0
         */
        private fun transStr(v: String, 字节长度: Int): String {
            // Pads on the left only; a string already longer than two characters per byte is
            // returned unchanged, so a count or length above 255 widens the field rather than
            // being cut.
            return if (v.length == 字节长度 * 2) v else {
                var concatV = ""
                for (i in 0 until 字节长度 * 2 - v.length) {
                    concatV += "0"
                }
                "$concatV$v"
            }
        }


        /**
         * Reads the values in exactly the order writeToParcel writes them, then calls the
         * constructor positionally, so both methods and the constructor order must change
         * together.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlanBeanMW> {
            override fun createFromParcel(parcel: Parcel): PlanBeanMW? {
                val args = arrayOfNulls<Any>(11)
                val v = parcel.readInt() != 0
                args[0] = v
                args[1] = parcel.readInt()
                args[2] = parcel.readInt()
                args[3] = parcel.readInt()
                args[4] = parcel.readInt()
                args[5] = parcel.readInt()
                args[6] = parcel.readInt()
                val repeatDay = parcel.readInt()
                // The array is sized by the count that was written, so a repeatDay of any length
                // comes back with the same length.
                args[7] = Array(repeatDay) { false }
                val days = (args[7] as Array<Boolean?>?)!!
                val readDays: Array<Boolean?> = arrayOfNulls(repeatDay)
                var i = 0
                var dayIndex = 0
                while (dayIndex < repeatDay) {
                    val v2 = parcel.readInt() != 0
                    readDays[dayIndex] = v2
                    val day: Boolean = readDays[dayIndex]!!
                    days[i] = day
                    dayIndex++
                    i++
                }
                args[8] = parcel.readInt()
                // effectiveDate is restored through its own Parcelable implementation using this
                // class's loader.
                args[9] = parcel.readParcelable(PlanBeanMW::class.java.classLoader)
                args[10] = parcel.readInt() != 0
                return PlanBeanMW(
                    args[0] as Boolean, args[1] as Int, args[2] as Int, args[3] as Int, args[4] as Int,
                    args[5] as Int, args[6] as Int, args[7] as Array<Boolean>, args[8] as Int,
                    args[9] as T4Date, args[10] as Boolean
                )
            }

            override fun newArray(size: Int): Array<PlanBeanMW?> {
                return arrayOfNulls(size)
            }
        }

        const val MODE_STANDY = 0   //（没事干）待机
        const val MODE_MW = 1   //（微蒸）运行/关闭
        const val MODE_AUTO = 2 //（自动）运行
        const val MODE_LIGHT = 3    //（照明）运行
        const val REPEAT_ONCE = 0
        const val REPEAT_EVERYDAY = 1
        const val REPEAT_ODD_DAY = 2
        const val REPEAT_EVEN_DAY = 3
        const val REPEAT_CUSTOM = 4
    }

    override fun describeContents() = 0

    // Write order: on flag, start hour and minute, end hour and minute, mode, repeat mode, day
    // count and days, port, date, expired flag; booleans travel as 1 or 0.
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(if (isTakeOn) 1 else 0)
        parcel.writeInt(startHour)
        parcel.writeInt(startMinute)
        parcel.writeInt(endHour)
        parcel.writeInt(endMinute)
        parcel.writeInt(mode)
        parcel.writeInt(repeatMode)
        val size = repeatDay.size
        parcel.writeInt(size)
        for (dayIndex in 0 until size) {
            parcel.writeInt(if (repeatDay[dayIndex]) 1 else 0)
        }
        parcel.writeInt(port)
        parcel.writeParcelable(effectiveDate, i)
        parcel.writeInt(if (isExpired) 1 else 0)
    }

    // Written by hand so repeatDay is compared by content rather than by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlanBeanMW) return false

        if (isTakeOn != other.isTakeOn) return false
        if (startHour != other.startHour) return false
        if (startMinute != other.startMinute) return false
        if (endHour != other.endHour) return false
        if (endMinute != other.endMinute) return false
        if (mode != other.mode) return false
        if (repeatMode != other.repeatMode) return false
        if (!repeatDay.contentEquals(other.repeatDay)) return false
        if (port != other.port) return false
        if (effectiveDate != other.effectiveDate) return false
        if (isExpired != other.isExpired) return false

        return true
    }

    // Mixes the same fields that equals compares, using the array's content hash, so equal plans
    // hash alike.
    override fun hashCode(): Int {
        var result = isTakeOn.hashCode()
        result = 31 * result + startHour.hashCode()
        result = 31 * result + startMinute.hashCode()
        result = 31 * result + endHour.hashCode()
        result = 31 * result + endMinute.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + repeatMode.hashCode()
        result = 31 * result + repeatDay.contentHashCode()
        result = 31 * result + port.hashCode()
        result = 31 * result + effectiveDate.hashCode()
        result = 31 * result + isExpired.hashCode()
        return result
    }

    override fun toString(): String = "PlanBeanMW(isTakeOn=$isTakeOn, startHour=$startHour, " +
        "startMinute=$startMinute, endHour=$endHour, endMinute=$endMinute, " +
        "mode=$mode, repeatMode=$repeatMode, repeatDay=${Arrays.toString(repeatDay)}, " +
        "port=$port, effectiveDate=$effectiveDate, isExpired=$isExpired)"

    // Timer title plus the label for planIndex 0..7; any other index adds an empty label, and a
    // space goes in between when the current language needs one.
    fun getPositionName(): String {
        val strBuffer = StringBuffer()
        strBuffer.append(getText(StringKey.DEVICE_TIMER_TITLE))
        val planStr = when (planIndex + 1) {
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
        if (Business.languageBean.needSpace) strBuffer.append(" ")
        strBuffer.append(planStr)
        return strBuffer.toString()
    }

    // In 12-hour form hours 0 and 12 both show as "12", and afternoon hours drop 12: 19:05 gives
    // the afternoon word, then "07:05", while the 24-hour form gives "19:05".
    fun getStartTime(is12Hour: Boolean): String {
        val time = "" + (if (is12Hour) {
            (if (startHour < 12) (getText(StringKey.DAY_MORNING) + " ") else (getText(StringKey.DAY_AFTERNOON) + " "))
                .run {
                    this + if (this == getText(StringKey.DAY_MORNING) + " ") (if (startHour == 0) "12" else "${if (startHour < 10) "0" else ""}$startHour")
                    else (if (startHour == 12) "12" else {
                        val completePreFix = ((startHour - 12)
                            .run { if (this < 10) "0$this" else toString() })
                        completePreFix
                    })
                }
        } else {
            "${if (startHour < 10) "0" else ""}$startHour"
        }) + (if (startMinute < 10) ":0$startMinute" else ":$startMinute")

        return time
    }

    // Same formatting as getStartTime, applied to the end hour and minute.
    fun getEndTime(is12Hour: Boolean): String {
        val time = "" +
            (if (is12Hour) {
                ((if (endHour < 12) (getText(StringKey.DAY_MORNING) + " ") else (getText(StringKey.DAY_AFTERNOON) + " "))
                    .run {
                        this + if (this == getText(StringKey.DAY_MORNING) + " ") (if (endHour == 0) "12" else "${if (endHour < 10) "0" else ""}$endHour")
                        else (if (endHour == 12) "12" else {
                            val completePreFix = ((endHour - 12).run { if (this < 10) "0$this" else toString() })
                            completePreFix
                        })
                    })
            } else {
                "${if (endHour < 10) "0" else ""}$endHour"
            }) + (if (endMinute < 10) ":0$endMinute" else ":$endMinute")
        return time
    }

    // Unknown repeat modes fall to the once text.
    fun getRepeatTime(): String {
        return when (repeatMode) {
            REPEAT_EVERYDAY -> getText(StringKey.PLAN_SETTINGS_REPEAT_EVERYDAY)
            REPEAT_ODD_DAY -> getText(StringKey.PLAN_SETTINGS_REPEAT_ODD_DAY)
            REPEAT_EVEN_DAY -> getText(StringKey.PLAN_SETTINGS_REPEAT_EVEN_DAY)
            REPEAT_CUSTOM -> {
                // Custom days are listed Monday to Saturday and then Sunday (index 0); with no day
                // set the result is an empty string.
                var days = if (repeatDay[1]) "" + getText(StringKey.WEEK_MONDAY_S) else ""
                if (repeatDay[2]) days +=
                    if (days.isEmpty()) getText(StringKey.WEEK_TUESDAY_S) else ",${getText(StringKey.WEEK_TUESDAY_S)}"
                if (repeatDay[3]) days +=
                    if (days.isEmpty()) getText(StringKey.WEEK_WEDNESDAY_S) else ",${getText(StringKey.WEEK_WEDNESDAY_S)}"
                if (repeatDay[4]) days +=
                    if (days.isEmpty()) getText(StringKey.WEEK_THURSDAY_S) else ",${getText(StringKey.WEEK_THURSDAY_S)}"
                if (repeatDay[5]) days +=
                    if (days.isEmpty()) getText(StringKey.WEEK_FRIDAY_S) else ",${getText(StringKey.WEEK_FRIDAY_S)}"
                if (repeatDay[6]) days +=
                    if (days.isEmpty()) getText(StringKey.WEEK_SATURDAY_S) else ",${getText(StringKey.WEEK_SATURDAY_S)}"
                if (repeatDay[0]) days +=
                    if (days.isEmpty()) getText(StringKey.WEEK_SUNDAY_S) else ",${getText(StringKey.WEEK_SUNDAY_S)}"
                days
            }
            else -> {
                //REPEAT_ONCE
                getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE)
            }
        }
    }

    // Standby and unknown modes give an empty string; the others give the mode name in
    // parentheses.
    fun getNormalModeName(): String {
        return when (mode) {
            MODE_MW -> {
                "(${getText(StringKey.DEVICE_MODE_MOSQ_KILL)})"
            }
            MODE_AUTO -> {
                "(${getText(StringKey.DEVICE_MODE_AUTO)})"
            }
            MODE_LIGHT -> {
                "(${getText(StringKey.DEVICE_MODE_LIGHTING)})"
            }
            else -> {
                ""
            }
        }
    }

    // A one-shot plan can be switched on only while second 59 of its start minute is still after
    // the server-adjusted clock; repeating plans always can.
    fun canTakeOn(): Boolean {
        if (repeatMode == REPEAT_ONCE) {
            val endTime = T4Date(
                59,
                startMinute,
                startHour,
                effectiveDate.date,
                effectiveDate.month,
                effectiveDate.year
            ).getTimeStampInMillis()
            val localTime = System.currentTimeMillis().plus(Business.apiTimeDiff * 1000)
            return endTime > localTime
        }
        return true
    }

    fun canExecute(date: T4Date): Boolean {
        //当前时间早于生效时间
        if (date.getTimeStamp() < (effectiveDate?.getTimeStamp() ?: 0)) return false
        //开始时间大于等于当前时间
        if (((startHour) * 60 + startMinute) >= (date.hour * 60 + date.minute)) {
            // Reached only when the start time of day is not earlier than the given time; for
            // example a 19:00 start is 1140 and 18:30 is 1110, so it passes. Odd and even follow
            // the day of the month, and unknown modes return false.
            when (repeatMode) {
                REPEAT_EVERYDAY, REPEAT_ONCE -> {
                    return true
                }
                REPEAT_ODD_DAY -> {
                    return date.date % 2 == 1
                }
                REPEAT_EVEN_DAY -> {
                    return date.date % 2 == 0
                }
                REPEAT_CUSTOM -> {
                    // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes
                    // repeatDay with Sunday at 0, matching getRepeatTime.
                    Calendar.getInstance().apply {
                        timeInMillis = date.run { Date(getDayTimeStamp()) }.time
                        return repeatDay[this[Calendar.DAY_OF_WEEK] - 1]
                    }
                }
            }
        }
        return false
    }
}
