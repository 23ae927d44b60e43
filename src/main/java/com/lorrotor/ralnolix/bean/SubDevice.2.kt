package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.util2.DpCode
import app.util2.DpCodec
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.TimeZone
import app.device2.ProductModels

/**
 * Keeps a sub-device's fields, and its raw param string is decoded on demand by the model-specific
 * getters below. Every getter works from the same param, so changing its layout affects all of
 * them.
 */
class SubDevice : Parcelable {

    private var mid: String? = null

    var addr: Int = 0
        private set

    var did: String? = null
        private set

    private var modelCode: Int = 0

    private var model: String = ""

    var displayModel: String? = null
        private set

    private var portDescribe: String? = null

    /** 参数 */
    private var param: String = ""

    var alerts: ArrayList<WarningTextBean>? = null
        private set

    var attributeKv: ArrayList<DeviceAttribute>? = null
        private set

    var enabled: Int? = null
        private set

    /**
     * 定时器计划
     */

    fun get406Plans(controlport: Int): ArrayList<MultiZonePlanBean> {
        val plans = ArrayList<MultiZonePlanBean>()
        try {
            if (param.isNotEmpty()) {
                val dpcode = DpCodec.getDpModel(modelCode, DpCode.M_W_PLAN, 0)
                // When no dp model exists for this modelCode, the plan text is empty. "/"
                // separators are turned into "," before parsing.
                val p = dpcode?.let { DpCodec.parseParam(param)[it.dpId.toString()] as String? } ?: ""
                val planStr = p.replace("/", ",")
                val dpPlans = MultiZonePlanBean.getDpPlansByParam(planStr)



                // A controlport of zero or less keeps every plan. Otherwise only plans whose zones
                // contain that port remain.
                if (controlport > 0){
                    var i = 0
                    // The index only advances when a plan is kept, so removing one does not skip
                    // the plan that slides into its place.
                    while (i < (dpPlans?.size ?: 0)) {
                        if(dpPlans?.get(i)?.getZones()?.contains(controlport) == true){
                            i++
                        }else{
                            dpPlans?.removeAt(i)
                        }
                    }
                }

                if (dpPlans != null) {
                    plans.addAll(dpPlans)
                }
            }
            return plans
        } catch (e: NumberFormatException) {
            return plans
        }

    }

    /**
     * 返回406的雨天延时时间
     * 首字节bit7决定时间值的起始位置, 时间值为0时返回null
     */
    fun get406RainDelayDate(): T4Date? {
        try {
            if (param.isNotEmpty()) {
                val dpcode = DpCodec.getDpModel(modelCode, DpCode.M_W_TIMER, 0)
                val rainDelay = dpcode?.let { DpCodec.parseParam(param)[it.dpId.toString()] as String? } ?: ""
                if (rainDelay.length >= 14) {
                    val type = Integer.parseInt(rainDelay.substring(0, 2), 16)
                    // Bit7 of the first byte means one extra byte precedes the time. The 8 hex
                    // chars then start at 6 instead of 4, and length 14 covers offset 6 plus 8.
                    val offset = if (type shr 7 and 0x01 == 0x01) 6 else 4
                    val value = java.lang.Long.parseLong(rainDelay.substring(offset, offset + 8), 16)
                    //字节顺序反转
                    val d = ((value shr 8 and 0xFFL) shl 16 or ((value and 0xFFL) shl 24) or ((value shr 16 and 0xFFL) shl 8) or (value shr 24)) and 0xFFFFFFFFL
                    if (d != 0L) {
                        return T4Date.getT4DateByParam(d)
                    }
                }
            }

            return null
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 按照 1,2,3,4的顺序排列
     * 0110 ->2,3
     */
    fun get406RainDelayPort(): ArrayList<Int> {
        val res = ArrayList<Int>()

        try {
            if (param.isNotEmpty()) {
                val dpcode = DpCodec.getDpModel(modelCode, DpCode.M_W_TIMER, 0)
                val rainDelay = dpcode?.let { DpCodec.parseParam(param)[it.dpId.toString()] as String? } ?: ""
                if (rainDelay.length >= 14) {
                    val type = Integer.parseInt(rainDelay.substring(0, 2), 16)

                    // The port byte follows the time field, so the same bit7 flag shifts it from
                    // chars 12-13 to 14-15.
                    var start = if (type shr 7 and 0x01 == 0x01) 14 else 12
                    val end = start + 2

                    val p = Integer.parseInt(rainDelay.substring(start, end), 16)
                    var i = 0
                    while (i < 4) {
                        // Bit i maps to port i+1, and only the low four bits are read. For
                        // example, 0x06 gives [2, 3].
                        if ((p shr i) and 0x01 == 0x01) {
                            res.add(i + 1)
                        }
                        i++
                    }

                }
            }

            return res
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return res
        }

    }

    /**
     * 查找这个设备上连接的传感器
     * 只保留能找到对应子设备的传感器
     */
    fun get551LinkedSensors(): ArrayList<LinkedSensor> {
        val res = ArrayList<LinkedSensor>()
        if (param.isNotEmpty()) {
            val paramSplit = param.split(",")
            if (paramSplit.size > 5) {
                val sensorBinds = paramSplit[5]
                // Sensors are taken from the sixth comma-separated field, which needs at least 36
                // chars.
                if (sensorBinds.length >= 36) {
                    val sensors = LinkedSensor.getLinkedSensorsByParam(sensorBinds)
                    var i = 0
                    while (i < sensors.size) {
                        // Sensors whose addr has no matching sub-device under this mid are
                        // dropped. A null mid is looked up as "".
                        if (Business.getSubDevice(mid ?: "", sensors[i].addr) == null) {
                            sensors.removeAt(i)
                        } else i++
                    }
                    res.addAll(sensors)
                    return res
                }
            }
        }
        return res
    }

    /**
     * 返回每个渠道是否启用
     * 第二组中每个渠道首字节的bit0表示启用
     */
    fun get801EnableZones(zoneCount: Int): ArrayList<Boolean> {
        // The list always has zoneCount entries, and a zone with fewer than 2 chars stays false. A
        // parse error stops the loop but keeps the zones already set.
        val enables = Array(zoneCount) { false }.toCollection(ArrayList())
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 1) {
                    val zoneParams = paramSplit[1].split(",")
                    for (index in zoneParams.indices) {
                        val zoneParam = zoneParams[index]
                        if (zoneParam.length >= 2) {
                            enables[index] = Integer.parseInt(zoneParam.substring(0, 2), 16) and 0x01 == 0x01
                        }
                    }
                }
            }
        } catch (e: NumberFormatException) {
        }
        return enables
    }

    /**
     * 返回第二组中第三个字节等于linkId的渠道, 渠道从1开始
     */
    fun get801LinkZones(linkId: Int): ArrayList<Int> {
        val zones = ArrayList<Int>()
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 1) {
                    val zoneParams = paramSplit[1].split(",")
                    for (index in zoneParams.indices) {
                        val zoneParam = zoneParams[index]
                        if (zoneParam.length >= 6) {
                            // The third byte of each zone entry (chars 4-5) is compared with
                            // linkId. Matching zones are reported 1-based.
                            if (Integer.parseInt(zoneParam.substring(4, 6), 16) == linkId) {
                                zones.add(index + 1)
                            }
                        }
                    }
                }
            }
        } catch (e: NumberFormatException) {
        }
        return zones
    }

    /**
     * 返回下一次计划执行的时间, 格式 yyyy/MM/dd HH:mm
     * 没有开启的计划时返回空字符串
     */
    fun get801NextPlan(port: Int): String {

        val plans = get801Plans(port)

        val dayPlans = ArrayList<MultiZonePlanBean>()

        for (plan in plans) {
            if (plan.isTakeOn) dayPlans.add(plan)
        }

        if (dayPlans.isEmpty()) {
            return ""
        }


        val time = Calendar.getInstance()
        val timeMillis = time.timeInMillis
        // This value is scaled by 1000 into millis. The search starts from the later of now and
        // that end time, and a null value means now.
        val minute = get406IrrigationEndTime() ?: 0L

        val l = minute * 1000

        val applyTime = if (l > timeMillis) l else timeMillis
        //此刻时间
        val currentTime = T4Date.getTimeByTimeStamp(applyTime)

        val rainSkipBit = get801RainByPass()

        val rainSkipValue = get801RainByPassZones(port)


        //执行的起始日期
        var applyDate = currentTime
        val schedule = ArrayList<MultiZonePlanBean>()

        // The start date moves forward a day at a time until at least one plan can run on
        // applyDate.
        while (schedule.size == 0) {
            for(plan in dayPlans){
                val canRun = plan.canExecute(applyDate, rainSkipValue, rainSkipBit,0)
                if (canRun) {
                    schedule.add(plan)
                }
            }

            if (schedule.size == 0) {
                //没有可执行的计划 顺延到下一天
                applyDate = T4Date.getNextDateByTimeStamp(applyDate.dayTimeStamp)
            }
        }


        var nearPlan: MultiZonePlanBean? = null
        // The earliest start time wins, and on a tie the first plan in schedule is kept.
        schedule.forEachIndexed { index, plan ->
            plan.calculatePlanStartTime(applyDate, rainSkipValue, rainSkipBit)
            if (nearPlan == null || plan.portStartTimeInMills < nearPlan!!.portStartTimeInMills) {
                nearPlan = plan
            }
        }

        // Hour and minute come from the home time zone, while year, month and day come from
        // applyDate.
        val zone: TimeZone = TimeZone.getTimeZone(Business.mHome?.timeZone)
        val calendar: Calendar = Calendar.getInstance(zone)
        calendar.timeInMillis = nearPlan?.portStartTimeInMills ?: 0L
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute1 = calendar.get(Calendar.MINUTE)

        // Month and day are zero-padded to two digits, e.g. 3 becomes "03".
        val month = if (applyDate.month < 10) "0" + applyDate.month else applyDate.month.toString()
        val date = if (applyDate.date < 10) "0" + applyDate.date else applyDate.date.toString()

        val hourStr = if (hour < 10) "0$hour" else hour.toString()
        val minuteStr = if (minute1 < 10) "0$minute1" else minute1.toString()

        return applyDate.year.toString() + "/" + month + "/" + date + " " + hourStr + ":" + minuteStr
    }

    /**
     * 返回某个月份的季节调整系数
     *
     * @param month 1-12
     */
    fun get801MonthPlanSeasonAdjustParam(month: Int): Int {
        // month is 1-based, so month 3 reads index 2. Values outside 1..12 throw.
        return get801PlanSeasonAdjustParams()[month - 1]!!
    }

    /**
     * 计算每个月份的调整系数
     * 设备参数中以 "|" 分组, 第四组为12个月份的系数, 每个月占两位十六进制
     * 没有有效值时每个月份都是默认值100
     */
    fun get801PlanSeasonAdjustParams(): Array<Int?> {

        val array = arrayOfNulls<Int>(12)
        val normalValue = 100 //默认值

        for (i in 0..11)
            array[i] = normalValue

        try {

            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 3) {
                    val string = paramSplit[3]
                    // Only exactly 24 hex chars (12 bytes) are decoded, e.g. "64" gives 100 for
                    // that month. Any other length keeps every month at 100.
                    if (string.length == 24) {

                        //默认值都是100
                        val monthArray = arrayOfNulls<Int>(12)
                        for (i in 0..11)
                            monthArray[i] = normalValue


                        for (i in 0..11) {
                            // Values go into monthArray, so a parse error part way through returns
                            // the all-100 array and never partial results.
                            val intValue = Integer.parseInt(string.substring(i * 2, (i + 1) * 2), 16)
                            monthArray[i] = intValue
                        }

                        return monthArray
                    }
                }
            }

        } catch (e: NumberFormatException) {

        } catch (e: IndexOutOfBoundsException) {
            return array
        }

        return array
    }

    /**
     * 返回这个设备的所有方案,不保证方案是启动的
     * 设备参数中以 "|" 分组, 第三组为方案
     */
    fun get801Plans(month: Int): ArrayList<MultiZonePlanBean> {
        val plans = ArrayList<MultiZonePlanBean>()
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 2) {
                    val planStr = paramSplit[2]
                    val m = MultiZonePlanBean.getPlansByParam(planStr, month)
                    if (m != null) {
                        plans.addAll(m)
                    }
                }
            }
            return plans
        } catch (e: NumberFormatException) {
            return plans
        }

    }


    /**
     * 返回包含指定渠道的方案
     */

    fun get801PortPlans(port: Int): ArrayList<MultiZonePlanBean> {
        val plans = ArrayList<MultiZonePlanBean>()
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 2) {
                    val planStr = paramSplit[2]
                    // Only plans whose zones contain port are kept, and no port value skips the
                    // filter.
                    val dpPlans = MultiZonePlanBean.getPlansByParam(planStr)

                    var i = 0
                    while (i < (dpPlans?.size ?: 0)) {
                        if(dpPlans?.get(i)?.getZones()?.contains(port) == true){
                            i++
                        }else{
                            dpPlans?.removeAt(i)
                        }
                    }

                    if (dpPlans != null) {
                        plans.addAll(dpPlans)
                    }
                }
            }
            return plans
        } catch (e: NumberFormatException) {
            return plans
        }

    }

    /**
     * 返回801的雨天跳过时间
     * 没有值时返回默认的T4Date
     */
    fun get801RainByPass(): T4Date? {
        // When the first group is missing, too short, or fails to parse, a default T4Date is
        // returned.
        var time = T4Date()
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.isNotEmpty()) {
                    val firstParam = paramSplit[0]
                    if (firstParam.length >= 12) {
                        val i = Integer.parseInt(firstParam.substring(0, 2), 16)
                        val offset = if (i shr 7 and 0x01 == 0x01) 6 else 4
                        val min = java.lang.Long.parseLong((firstParam.substring(offset, 8 + offset)), 16)
                        // The byte order is reversed exactly as in get406RainDelayDate.
                        time = T4Date.getT4DateByParam(((min shr 8 and 0xFFL) shl 16 or ((min and 0xFFL) shl 24) or ((min shr 16 and 0xFFL) shl 8) or (min shr 24)) and 0xFFFFFFFFL)

                        return time
                    }
                }
            }

            return time
        } catch (e: NumberFormatException) {
            return time
        }

    }

    /**
     * 返回801的跳过计划渠道, 渠道从1开始
     * 没有值时返回空列表
     */
    fun get801RainByPassZones(channelCount: Int): ArrayList<Int> {

        val boolArray = ArrayList<Int>()
        var length = 8
        try {

            // More than 8 channels needs two bytes (4 hex chars) of bitmask.
            val byteLen = if (channelCount > 8) 2 else 1

            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.isNotEmpty()) {
                    val firstParam = paramSplit[0]
                    if (firstParam.length >= 14) {
                        val i = Integer.parseInt(firstParam.substring(0, 2), 16)
                        val offset = if (i shr 7 and 0x01 == 0x01) 14 else 12
                        val stringOne = firstParam.substring(offset, offset + byteLen * 2)

                        val oneLen = stringOne.length / 2

                        val one = ByteArray(oneLen)

                        for (x in 0 until oneLen) {
                            val sn = stringOne.substring(x * 2, (x + 1) * 2)
                            one[x] = (Integer.parseInt(sn, 16) and 0xFF).toByte()
                        }


                        if (oneLen >= length) {
                            length = oneLen
                        }

                        // The bytes are padded to 8 so getLong always has enough to read.
                        // Little-endian order makes the first hex byte the lowest bits, e.g.
                        // "0501" gives 0x0105, which is channels 1, 3 and 9.
                        val bigEndian = ByteArray(length)
                        for (x in 0 until length) {
                            bigEndian[x] = 0x00
                        }

                        for (x in 0 until oneLen) {
                            if (x < length) bigEndian[x] = one[x]
                        }

                        val littleEndian = ByteBuffer.wrap(bigEndian)
                        littleEndian.order(ByteOrder.LITTLE_ENDIAN)

                        // Only the low 32 bits are kept.
                        val ch = littleEndian.long.toInt()
                        for (x in 0 until channelCount) {
                            val bit = (ch shr x) and 0x01
                            if (bit == 1) {
                                boolArray.add(x + 1)
                            }
                        }

                        return boolArray
                    }
                }
            }

            return boolArray
        } catch (e: NumberFormatException) {
            return boolArray
        }

    }


    /**
     * 801的智能检测是否开启
     * 第一组首字节的bit4为0表示开启
     */
    fun get801ZoneDetectEnable(): Boolean {
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.isNotEmpty()) {
                    val firstParam = paramSplit[0]
                    if (firstParam.length >= 12) {
                        val i = Integer.parseInt(firstParam.substring(0, 2), 16)
                        // A clear bit4 means detection is on. A short or missing group gives
                        // false.
                        val status = (i shr 4) and 0x01
                        return status == 0
                    }
                }
            }
            return false
        } catch (e: NumberFormatException) {
            return false
        }

    }


    /**
     * Forms "mid_addr" and gives "" when mid is empty or addr is not positive.
     */
    fun getAddrId(): String = if (mid.isNullOrEmpty() || addr <= 0) "" else "${mid}_$addr"

    /**
     * 根据端口号获取端口名称
     * 如果不存在,则返回空字符串
     */
    fun getDescByPort(port: Int): String {
        // A single-port device uses the whole description. Otherwise it is split on "|" and port
        // is 1-based.
        return if (portNumber == 1) {
            if (portDescribe.isNullOrEmpty())
                ""
            else portDescribe ?: ""
        } else {
            if (portDescribe.isNullOrEmpty())
                ""
            else {
                val ps = portDescribe?.let { it.split("|") }
                if (ps == null || ps.size < port || ps.isEmpty()) "" else ps[port - 1]
            }
        }
    }

    /**
     * The fallback order is name, displayModel, model, then the default model of a few known
     * modelCodes, else "".
     */
    fun getDisplayName(): String {
        return if (!name.isNullOrEmpty()) {
            name ?: ""
        } else if (displayModel?.isNotEmpty() == true) {
            displayModel!!
        } else if (model.isNotEmpty()) {
            model
        } else {
            when (modelCode) {
                //默认名称
                ProductModels.thermostatHtv103Frf.modelCode -> ProductModels.thermostatHtv103Frf.model
                ProductModels.thermostatHtv203Frf.modelCode -> ProductModels.thermostatHtv203Frf.model
                ProductModels.panelHtp115Frf.modelCode -> ProductModels.panelHtp115Frf.model
                else -> ""
            }
        }
    }


}
