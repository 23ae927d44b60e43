/*
 * Models one sub-device attached to a main device and packs almost all of its configuration into
 * the text field param, with style holding a module list for weather stations. The layout of param
 * depends on the device family: BLE and DP devices keep a dp map that DpCodec parses and rebuilds,
 * multi-port controllers keep one entry per port joined by "|" with comma fields inside, and
 * sensors keep comma fields at fixed positions. Getters split and hex-decode these fields and fall
 * back to defaults on short or bad data. Setters rebuild the whole string and assign param, while
 * the alter and delete helpers only return a new string. Next-run methods walk forward day by day
 * with T4Date until some plan can run, then format the earliest start, and linked sensors or
 * controllers are checked against Business lookups so that slots whose sub-device is gone are
 * dropped or blanked.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import app.util2.DpCodec
import app.util2.SoilTypeCache
import com.lorrotor.ralnolix.api.Business
import java.util.Calendar
import java.util.TimeZone
import app.util2.DpCode
import java.nio.ByteBuffer
import java.nio.ByteOrder
import app.device2.ProductModels

import kotlinx.parcelize.Parcelize
import app.util2.DpAttributeConstants
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import java.util.ArrayList
import app.gateway.ViewHelpers
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import app.bundle.BundleUtils
import app.util2.AppLogger
import app.strings.StringSplitter
import app.text.TextReplace
import app.util2.GlobalModelUtils
import com.lorrotor.ralnolix.api.http.response.DefaultSubDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import theme.ThemeResolver
import collections.CollectionUtils
import app.util3.ViewUtils
import app.math.NumberUtils
import app.format.StringConcat

import app.util2.AppUtils
import java.util.Locale

/**
 * Parcelable data class whose primary constructor lists every stored property; mid plus addr
 * identify the sub-device on its main device. portNumber decides whether param is read as one port
 * or as "|"-joined port entries, and any value other than 1, null included, selects the multi-port
 * branches. alerts is mutated in place by setWarningText, and attributeKv is searched by dp id for
 * poolModelCode and isSupportFlow. Most members recompute from param on each call, so repeated
 * getter calls reparse the string.
 */
@Parcelize
data class SubDevice(
    var sid: String = "",
    var mid: String? = "",//主设备ID
    var addr: Int = -1,
    var did: String?,
    var pcode: Int,//子设备所属的产品型号Code
    var modelCode: Int,//子设备的设备型号code
    var name: String?,
    var model: String,
    var displayModel: String? = "",
    var softVer: String?,
    var portDescribe: String?,
    /** 参数 */
    var param: String,
    var style: String? = "",
    var function: String?,
    var portNumber: Int? = 1,
    var alerts: ArrayList<WarningTextBean> = ArrayList(),
    var mac: String? = null,//子设备的 MAC 地址
    var paramVersion: Long? = null,
    var attributeKv: ArrayList<DeviceAttribute>? = null,
    var planJson: String? = null,
    var enabled: Int? = null
) : Parcelable {

    /**
     * Returns how many times a plan's tempDuration fits into the gap before the other plan starts,
     * the ratio used to cap the season multiple. limit1 is the forward gap inside one day divided
     * by the earlier plan's duration; limit2 is the gap wrapping past midnight divided by the
     * later plan's duration. With z true the smaller of the two is returned, with z false only
     * limit1. Example: 06:00 and 07:00 with durations 1200 and 1800 give limit1 = 3600/1200 = 3.0
     * and limit2 = 82800/1800 = 46.0, so 3.0.
     */
    private fun checkDailyConflict(pbn: PlanBeanNew, pbn1: PlanBeanNew, z: Boolean = true): Double {
        // start time of each plan in seconds of the day
        val sysSec1 = pbn.hour * 60 * 60 + pbn.minute * 60
        val sysSec2 = pbn1.hour * 60 * 60 + pbn1.minute * 60
        var limit1: Double
        var limit2: Double
        if (sysSec1 < sysSec2) {
            limit1 = (sysSec2 - sysSec1).toDouble() / pbn.tempDuration
            limit2 = (sysSec1 + 60 * 60 * 24 - sysSec2).toDouble() / pbn1.tempDuration
            // A water-usage plan is not measured by time, so its ratio collapses to 0.0 when the
            // next start falls inside its duration and to the 5.0 ceiling otherwise.
            if (pbn.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                limit1 = if (limit1 < 1.0) 0.0 else 5.0
            }
            limit2 = if (pbn1.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                if (limit2 < 1.0) 0.0 else 5.0
            } else {
                limit2
            }
        } else {
            // Same computation with the roles swapped when the second plan starts first or both
            // start together; equal start times give limit1 = 0.0.
            limit1 = (sysSec1 - sysSec2).toDouble() / pbn1.tempDuration
            limit2 = (sysSec2 + 60 * 60 * 24 - sysSec1).toDouble() / pbn.tempDuration
            if (pbn1.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                limit1 = if (limit1 < 1.0) 0.0 else 5.0
            }
            limit2 = if (pbn.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                if (limit2 < 1.0) 0.0 else 5.0
            } else {
                limit2
            }
        }
        return if (limit1 > limit2 && z) limit2 else limit1
    }

    /**
     * Returns the raw param slice for a 1-based port. BLE devices rebuild a per-port dp string
     * from the full dp map with DpCodec.buildParams; single-port devices return the whole param;
     * multi-port devices take entry i - 1 of the "|" list, or an empty string when that list is
     * shorter than i. Example: param "A,x|B,y" with i = 2 yields "B,y".
     */
    private fun getParamByPort(i: Int): String {
        return if (Business.isBleDevice(pcode, modelCode)) {
            val dps = DpCodec.parseParams(param)
            DpCodec.buildParams(modelCode, dps, i)
        } else {
            if (portNumber == 1) param else {
                if (param.isNotEmpty()) {
                    val split = param.split("|")
                    if (split.size >= i) split[i - 1] else ""
                } else ""
            }
        }
    }

    /**
     * Overwrites comma field number position (0-based) of param, growing the list when needed. The
     * weather-sensor setters call this with fixed positions: 0 language, 1 backlight, 2 alarms, 3
     * warning, 4 calibration, 5 linked sensors, 6 linked controllers, 7 rainfall display, 8
     * weather display.
     */
    private fun setWeatherSensorParam(value: String, position: Int) {
        // If the list is shorter than position + 1, it is padded with empty fields. For example,
        // "a,b" with position 4 becomes "a,b,,,value".
        val split = ArrayList(param.split(","))
        var index: Int
        // The field already exists, so it is overwritten in place and the list keeps its length.
        if (split.size > position) {
            split[position] = value
        } else {
            // pad with empty fields up to the target position
            for (fieldIndex in 0..position) {
                if (fieldIndex < split.size) {
                    if (fieldIndex == position) {
                        split[fieldIndex] = value
                    }
                } else if (fieldIndex == position) {
                    split.add(value)
                } else {
                    split.add("")
                }
            }
        }
        // Rejoin with commas and no trailing separator, then store; every other field keeps its
        // text unchanged.
        var tempParam = ""
        index = 0
        while (index < split.size) {
            tempParam += split[index]
            if (index < split.size - 1) {
                tempParam += ","
            }
            index++
        }
        param = tempParam
    }

    /**
     * Replaces the first module that matches on both addr and pCode in the list derived from the
     * V7 linked-sensor table and returns the serialized list. param is not modified, so the caller
     * must store the result; a module with no match leaves the list as built.
     */
    fun alterV7WeatherStationModule(module: ModuleBean): String {
        val modules = v7WeatherStationModules
        for (i in modules.indices) {
            val bean = modules[i]
            if (bean.addr == module.addr && bean.pCode == module.pCode) {
                modules[i] = module
                break
            }
        }
        return ModuleBean.getParamByModules(modules)
    }

    /**
     * Same replacement on the module list parsed from param; mid is force-unwrapped, so it must be
     * set before calling.
     */
    fun alterVD201Module(module: ModuleBean): String {
        val modules = ModuleBean.getModuleBeansByParam(mid!!, param)
        for (i in modules.indices) {
            val bean = modules[i]
            if (bean.addr == module.addr && bean.pCode == module.pCode) {
                modules[i] = module
                break
            }
        }
        return ModuleBean.getParamByModules(modules)
    }

    /**
     * Same replacement on getWeatherStationModules, which is built from style and always has the
     * main module at index 0, so the returned string includes that main module.
     */
    fun alterWeatherStationModule(module: ModuleBean): String {
        val modules = getWeatherStationModules()
        for (i in modules.indices) {
            val bean = modules[i]
            if (bean.addr == module.addr && bean.pCode == module.pCode) {
                modules[i] = module
                break
            }
        }
        return ModuleBean.getParamByModules(modules)
    }

    /**
     * Resets to zero the addr and icon of every linked-sensor entry in comma field 5 that points
     * at addr, and, when mid is set, of any entry whose sub-device can no longer be found. The
     * table is rewritten only when field 5 has at least 36 characters; shorter or missing tables
     * leave param untouched.
     */
    fun clear551LikedSensor(addr: Int) {
        if (param.isNotEmpty()) {
            val configs = ArrayList(param.split(","))
            // 9 * 4 equals 36, nine 4-character entries, the same length check get551LinkedSensors
            // uses.
            if (configs.size > 5 && configs[5].length >= 9 * 4) {
                val linkedSensors = LinkedSensor.getLinkedSensorsByParam(configs[5])
                linkedSensors.forEach {
                    if (it.addr == addr) {
                        it.addr = 0
                        it.icon = 0
                    } else if (mid != null) {
                        val subDevice = Business.getSubDevice(mid!!, it.addr)
                        if (subDevice == null) {
                            it.addr = 0
                            it.icon = 0
                        }
                    }
                }
                // Serialize the edited entries back into field 5, then rejoin all fields with
                // commas.
                configs[5] = LinkedSensor.getParamByLinkedSensors(linkedSensors)
                var rParam = ""
                configs.indices.forEach {
                    rParam += configs[it]
                    if (it != configs.size - 1) {
                        rParam += ","
                    }
                }
                param = rParam
            }
        }
    }

    /**
     * Unlinks every 801 zone whose link byte equals port by rewriting characters 4-5 of its entry
     * in group 1 to "00"; other groups and the rest of each entry are kept. Example: entry
     * "0100050A" with port 5 becomes "0100000A". A non-hex link byte throws before param is
     * assigned, so the whole call then leaves param unchanged.
     */
    fun clear801LinkZones(port: Int) {
        try {
            if (param.isNotEmpty()) {
                val split = param.split("|")
                val params = split.toCollection(ArrayList())
                if (params.size > 1) {
                    val zoneItems = params[1].split(",")
                    val configs = zoneItems.toCollection(ArrayList())
                    var joinedConfigs = ""
                    configs.indices.forEach { index ->
                        val portHex: String?
                        val item = configs[index]
                        // Entries shorter than six characters have no link byte and are copied as
                        // they are.
                        if (item.length >= 6) {
                            portHex = item.substring(4, 4 + 2)
                            if (portHex.toInt(16) == port) {
                                val beforePort = item.substring(0, 4)
                                val afterPort = item.substring(6)
                                configs[index] = "${beforePort}00${afterPort}"
                            }
                        }
                        joinedConfigs += configs[index]
                        if (index < configs.size - 1) {
                            joinedConfigs += ","
                        }
                    }
                    // Reassemble the "|" groups, substituting the rebuilt zone list for group 1.
                    var tempParam = ""
                    params.indices.forEach {
                        tempParam = if (it == 1) {
                            tempParam + joinedConfigs
                        } else {
                            tempParam + params[it]
                        }
                        if (it < params.size - (0 + 1)) {
                            tempParam += "|"
                        }
                    }
                    param = tempParam
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * Normalizes a soil-type sensor param to exactly five comma fields when supportSensorSoilType
     * holds, and does nothing otherwise. An empty param becomes "01," plus the first cached soil
     * type and three "00" fields. A non-empty param keeps its first five fields, fills missing
     * ones with "00", or the first cached soil type for field 1, and drops any fields past the
     * fifth. Example: "05,AB" becomes "05,AB,00,00,00".
     */
    fun complete021Param() {
        if (supportSensorSoilType) {
            val param = this.param
            if (param == null || param.isEmpty()) {
                this.param = (
                    "01," + SoilTypeCache
                        .getSoilTypes()[0].param + ",00,00,00"
                )
            } else {
                var tempParam = ""
                val params = ArrayList(this.param.split(","))
                for (index in 0..4) {
                    if (params.size - 1 >= index) {
                        tempParam += params[index]
                    } else {
                        when (index) {
                            0 -> tempParam += "00"
                            1 -> {
                                val get = SoilTypeCache
                                    .getSoilTypes()[0].param
                                tempParam += get
                            }
                            2 -> tempParam += "00"
                            3 -> tempParam += "00"
                            4 -> tempParam += "00"
                        }
                    }
                    if (index != 4) tempParam += ","
                }
                this.param = tempParam
            }
        }
    }

    /**
     * Returns the module list parsed from param with every module at addr removed; the index only
     * advances when nothing was removed, so consecutive matches are all caught. param is not
     * changed and mid must be non-null.
     */
    fun deleteVD201Module(addr: Int): String {
        val modules = ModuleBean.getModuleBeansByParam(mid!!, param)
        var index = 0
        while (index < modules.size) {
            if (modules[index].addr == addr) {
                modules.removeAt(index)
                continue
            }
            index++
        }
        return ModuleBean.getParamByModules(modules)
    }

    /**
     * Same removal on the module list stored in style rather than param.
     */
    fun deleteWeatherStationModule(addr: Int): String {
        val modules = ModuleBean.getModuleBeansByParam(mid!!, style)
        var index = 0
        while (index < modules.size) {
            if (modules[index].addr == addr) {
                modules.removeAt(index)
                continue
            }
            index++
        }
        return ModuleBean.getParamByModules(modules)
    }

    /**
     * Returns the irrigation end time of this sub-device's panel at port 1, but only while that
     * panel's workMode is 1 or 2; callers multiply it by 1000, so it is in seconds. Returns null
     * when param is empty, no panel is found or another work mode is active.
     */
    fun get406IrrigationEndTime(): Long? {
        try {
            if (param.isNotEmpty()) {
                val subDevicePanel = Business.getSubDevicePanel(
                    Business.deviceList,
                    mid ?: "",
                    addr,
                    1,
                    0
                    )
                if (subDevicePanel != null) {
                    if (subDevicePanel.workMode == 1 || subDevicePanel.workMode == 2) {
                        return subDevicePanel.irrigationEndTime
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds the next start of a switched-on 406 plan as yyyy/MM/dd HH:mm, or an empty string when
     * no plan is on. The search starts at the later of now and the current irrigation end, so a
     * running irrigation pushes the search past its end.
     */
    fun get406NextPlan(): String {
        var nextTime: MultiZonePlanBean? = null
        val plans = get406Plans(0)
        val filterPlans = arrayListOf<MultiZonePlanBean>()
        plans.forEach {
            if (it.isTakeOn) {
                filterPlans.add(it)
            }
        }
        if (filterPlans.isEmpty()) return ""
        val time1 = Calendar.getInstance()
        // The end time is in seconds; multiplying by 1000 makes it comparable with the calendar's
        // milliseconds, and a null end counts as 0 so now wins.
        val irrigationEndTime = (get406IrrigationEndTime() ?: 0L) * 1000
        val mTime = if (irrigationEndTime > time1.timeInMillis) {
            irrigationEndTime
        } else {
            time1.timeInMillis
        }
        var mTemp = T4Date.getTimeByTimeStamp(mTime)
        // Without a stored rain delay the start time itself is used as the delay date, so no day
        // is skipped on that account.
        val delayDate = get406RainDelayDate() ?: mTemp
        val delayPort = get406RainDelayPort()
        val temp = arrayListOf<MultiZonePlanBean>()
        // The loop stops at the first day, counted from mTemp, on which at least one plan reports
        // canExecute; mTemp then holds that day.
        while (true) {
            if (temp.size == 0) {
                filterPlans.forEach {
                    if (it.canExecute(mTemp, delayPort, delayDate, 0)) {
                        temp.add(it)
                    }
                }
                if (temp.size == 0) {
                    mTemp = T4Date.getNextDateByTimeStamp(mTemp.dayTimeStamp)
                    continue
                } else {
                    break
                }
            } else {
                break
            }
        }
        // calculatePlanStartTime must run first because it fills portStartTimeInMills; the
        // earliest value wins and ties keep the first plan in list order.
        temp.forEach {
            it.calculatePlanStartTime(mTemp, delayPort, delayDate)
            if (nextTime == null) {
                nextTime = it
            }
            if (it.portStartTimeInMills < nextTime!!.portStartTimeInMills) {
                nextTime = it
            }
        }
        // Hour and minute come from a calendar in the home's time zone, while the date part comes
        // from mTemp.
        val tz = TimeZone.getTimeZone(Business.mHome?.timeZone)
        val nextPlanCal = Calendar.getInstance(tz)
        nextPlanCal.timeInMillis = nextTime?.portStartTimeInMills ?: 0L
        val nextH = nextPlanCal.get(Calendar.HOUR_OF_DAY)
        val nextM = nextPlanCal.get(Calendar.MINUTE)
        val month = if (mTemp.month < 10) "0" + mTemp.month else mTemp.month.toString()
        val day = if (mTemp.date < 10) "0" + mTemp.date else mTemp.date.toString()
        val h = if (nextH < 10) "0$nextH" else nextH.toString()
        val m = if (nextM < 10) "0$nextM" else nextM.toString()
        val nextPlanTime = "${mTemp.year}/$month/$day $h:$m"
        return nextPlanTime
    }

    /**
     * 定时器计划
     */

    fun get406Plans(controlport: Int = 0): ArrayList<MultiZonePlanBean> {
        // Reads the M_W_PLAN dp from the dp map in param, turns its "/" separators into commas and
        // parses the plans. With controlport above 0 only plans whose zones include that port are
        // kept; 0 keeps all. A NumberFormatException during parsing returns an empty list, since
        // plans are added only at the end.
        val plans = ArrayList<MultiZonePlanBean>()
        try {
            if (param.isNotEmpty()) {
                val dpcode = DpCodec.findPropertyDp(modelCode, DpCode.M_W_PLAN, 0)
                val p = dpcode?.let { DpCodec.parseParams(param)[it.dpId.toString()] as String? } ?: ""
                val planStr = p.replace("/", ",")
                val dpPlans = MultiZonePlanBean.getDpPlansByParam(planStr)



                if (controlport > 0){
                    var i = 0
                    while (i < (dpPlans?.size ?: 0)) {
                        if(dpPlans?.get(i)?.zones?.contains(controlport) == true){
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
        // Reads the M_W_TIMER dp from the dp map, takes 8 hex digits at the offset chosen by the
        // first byte and hands the byte-reversed number to T4Date.getT4DateByParam. A non-hex
        // value returns null after printing the stack trace.
        try {
            if (param.isNotEmpty()) {
                val dpcode = DpCodec.findPropertyDp(modelCode, DpCode.M_W_TIMER, 0)
                val rainDelay = dpcode?.let { DpCodec.parseParams(param)[it.dpId.toString()] as String? } ?: ""
                // Anything shorter than 14 characters has no complete date and returns null.
                if (rainDelay.length >= 14) {
                    val type = Integer.parseInt(rainDelay.substring(0, 2), 16)
                    // Bit 7 set means one extra byte precedes the date, moving it from offset 4 to
                    // offset 6.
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
        // Reads the port mask byte from the M_W_TIMER dp at characters 12-13, or 14-15 when bit 7
        // of the first byte is set, the same one-byte shift as the date offset in
        // get406RainDelayDate. Only bits 0-3 are examined. Example: mask 0x09 gives ports 1 and 4.
        // Bad hex returns the list as collected so far, which is empty because the mask is parsed
        // before any port is added.
        val res = ArrayList<Int>()

        try {
            if (param.isNotEmpty()) {
                val dpcode = DpCodec.findPropertyDp(modelCode, DpCode.M_W_TIMER, 0)
                val rainDelay = dpcode?.let { DpCodec.parseParams(param)[it.dpId.toString()] as String? } ?: ""
                if (rainDelay.length >= 14) {
                    val type = Integer.parseInt(rainDelay.substring(0, 2), 16)

                    var start = if (type shr 7 and 0x01 == 0x01) 14 else 12
                    val end = start + 2

                    val p = Integer.parseInt(rainDelay.substring(start, end), 16)
                    var i = 0
                    while (i < 4) {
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
        // Field 5 must hold at least 36 characters before LinkedSensor parses it; otherwise an
        // empty list is returned. When mid is null the lookup uses an empty string.
        val res = ArrayList<LinkedSensor>()
        if (param.isNotEmpty()) {
            val paramSplit = param.split(",")
            if (paramSplit.size > 5) {
                val sensorBinds = paramSplit[5]
                if (sensorBinds.length >= 36) {
                    val sensors = LinkedSensor.getLinkedSensorsByParam(sensorBinds)
                    var i = 0
                    while (i < sensors.size) {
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
        // The list always has zoneCount entries, false by default; entry n of the comma list in
        // group 1 sets position n from bit 0 of its first byte. Example: entries starting "01",
        // "00" and "03" give true, false, true. A non-hex entry ends the scan and returns the
        // flags set so far.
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
        // Zones are numbered from 1 by their position in group 1; entries under six characters are
        // skipped, and a non-hex link byte stops the scan with the zones found so far. Example:
        // link bytes 05, 00, 05 with linkId 5 give [1, 3].
        val zones = ArrayList<Int>()
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 1) {
                    val zoneParams = paramSplit[1].split(",")
                    for (index in zoneParams.indices) {
                        val zoneParam = zoneParams[index]
                        if (zoneParam.length >= 6) {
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

        // Uses the same day-by-day search as get406NextPlan but with the rain-bypass date and
        // zones read from the 801 layout; the search also starts at the later of now and
        // get406IrrigationEndTime in milliseconds.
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
        val minute = get406IrrigationEndTime() ?: 0L

        val l = minute * 1000

        val applyTime = if (l > timeMillis) l else timeMillis
        //此刻时间
        val currentTime = T4Date.getTimeByTimeStamp(applyTime)

        val rainSkipBit = get801RainByPass()

        // port is passed as the channel count, so only mask bits below port become zones.
        val rainSkipValue = get801RainByPassZones(port)


        //执行的起始日期
        var applyDate = currentTime
        val schedule = ArrayList<MultiZonePlanBean>()

        // Keep moving applyDate forward one day until some switched-on plan can execute; that
        // first day becomes the reported date.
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
        // calculatePlanStartTime fills portStartTimeInMills for the chosen day; the earliest value
        // wins and ties keep the first plan in list order.
        schedule.forEachIndexed { index, plan ->
            plan.calculatePlanStartTime(applyDate, rainSkipValue, rainSkipBit)
            if (nearPlan == null || plan.portStartTimeInMills < nearPlan!!.portStartTimeInMills) {
                nearPlan = plan
            }
        }

        // Time of day is taken in the home's time zone; schedule is non-empty here, so nearPlan is
        // always set and the 0L fallback is not reached.
        val zone: TimeZone = TimeZone.getTimeZone(Business.mHome?.timeZone)
        val calendar: Calendar = Calendar.getInstance(zone)
        calendar.timeInMillis = nearPlan?.portStartTimeInMills ?: 0L
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute1 = calendar.get(Calendar.MINUTE)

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
        // Index month - 1 into the twelve-entry table, so any month outside 1..12 throws
        // ArrayIndexOutOfBoundsException; the !! holds because get801PlanSeasonAdjustParams fills
        // every slot.
        return get801PlanSeasonAdjustParams()[month - 1]!!
    }

    /**
     * 计算每个月份的调整系数
     * 设备参数中以 "|" 分组, 第四组为12个月份的系数, 每个月占两位十六进制
     * 没有有效值时每个月份都是默认值100
     */
    fun get801PlanSeasonAdjustParams(): Array<Int?> {

        // The table is accepted only when group 3 is exactly 24 characters, two hex digits per
        // month from January on. Example: a group starting "6478" gives 100 for January and 120
        // for February. A non-hex pair or a group of another length returns the all-100 array,
        // since monthArray is only returned after all twelve values parse.
        val array = arrayOfNulls<Int>(12)
        val normalValue = 100 //默认值

        for (i in 0..11)
            array[i] = normalValue

        try {

            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 3) {
                    val string = paramSplit[3]
                    if (string.length == 24) {

                        //默认值都是100
                        val monthArray = arrayOfNulls<Int>(12)
                        for (i in 0..11)
                            monthArray[i] = normalValue


                        for (i in 0..11) {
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
    fun get801Plans(month: Int = 8): ArrayList<MultiZonePlanBean> {
        // Group 2 of param is handed to MultiZonePlanBean.getPlansByParam together with month,
        // which defaults to 8. A NumberFormatException returns an empty list because plans are
        // added only after parsing succeeds.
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
        // Parses group 2 without a month argument and keeps only plans whose zones include port,
        // removing the others in place; the index advances only when a plan is kept.
        val plans = ArrayList<MultiZonePlanBean>()
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.size > 2) {
                    val planStr = paramSplit[2]
                    val dpPlans = MultiZonePlanBean.getPlansByParam(planStr)

                    var i = 0
                    while (i < (dpPlans?.size ?: 0)) {
                        if(dpPlans?.get(i)?.zones?.contains(port) == true){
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
    fun get801RainByPass(): T4Date {
        // Needs at least 12 characters in group 0. Bit 7 of the first byte moves the 8-digit date
        // from offset 4 to 6, and its four bytes are reversed before T4Date.getT4DateByParam, as
        // in get406RainDelayDate. Unlike the 406 version a zero value is still converted rather
        // than mapped to null, and absent data returns a default T4Date.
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

        // The bypass mask is one byte for up to eight channels and two bytes above that, read from
        // offset 12, or 14 when bit 7 of the first byte is set. The bytes are placed at the start
        // of an 8-byte buffer read as little-endian, so the first byte holds channels 1-8 and the
        // second channels 9-16. Example: channelCount 12 and mask "0600" set bits 1 and 2, giving
        // zones [2, 3].
        val boolArray = ArrayList<Int>()
        var length = 8
        try {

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

                        // length stays 8 because oneLen is at most 2, so the buffer always has the
                        // eight bytes the long read below needs; unused bytes stay zero.
                        val bigEndian = ByteArray(length)
                        for (x in 0 until length) {
                            bigEndian[x] = 0x00
                        }

                        for (x in 0 until oneLen) {
                            if (x < length) bigEndian[x] = one[x]
                        }

                        val littleEndian = ByteBuffer.wrap(bigEndian)
                        littleEndian.order(ByteOrder.LITTLE_ENDIAN)

                        // Only the low 32 bits are kept, which still covers the at most 16 mask
                        // bits.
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
        // Group 0 must have at least 12 characters; absent or malformed data reports false, the
        // same as a disabled detector.
        try {
            if (param.isNotEmpty()) {
                val paramSplit = param.split("|")
                if (paramSplit.isNotEmpty()) {
                    val firstParam = paramSplit[0]
                    if (firstParam.length >= 12) {
                        val i = Integer.parseInt(firstParam.substring(0, 2), 16)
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
     * Key of the form mid_addr, for example "A1_3"; it is empty when mid is null or empty or addr
     * is not positive, and getRnId builds on it.
     */
    val addrId: String get() = if (mid.isNullOrEmpty() || addr <= 0) "" else "${mid}_$addr"

    /**
     * 根据端口号获取端口名称
     * 如果不存在,则返回空字符串
     */
    fun getDescByPort(port: Int): String {
        // For single-port devices the whole portDescribe is the name. Otherwise it is split on "|"
        // and port is 1-based, so "Front|Back" with port 2 gives "Back", and a port beyond the
        // list gives an empty string.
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
     * Falls back in order: name, displayModel, model, and finally a built-in model name for three
     * known modelCodes; any other modelCode yields an empty string.
     */
    val displayName: String get() {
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
    /**
     * Reads the first byte of comma field 0 as a signed value and uses it only within -20..20,
     * otherwise 0; the field must be longer than two characters. Example: "FE" is 254, 254 - 1 =
     * 253 = 0xFD, and 0xFD xor 0x7F masked to seven bits is 2, so the result is -2.
     */
    val flowMeterCorrection:Int get() {
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.isNotEmpty()) {
                try {
                    if (values[0].length > 2) {
                        var hexValue = values[0].substring(0, 2)
                        hexValue.toInt(16).let {
                            var number = it
                            //按有符号字节解析
                            if (number > 0x7F) {
                                number -= 1
                                number = (number xor 0x7F) and 0x7F
                                number *= -1
                            }
                            if (number <=20 && number >= -20)
                            value = number
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }

    /**
     * Reads the second byte of field 0, characters 2-3, with the same signed decoding as
     * flowMeterCorrection and accepts it within -100..100. Example: "9C" is 156, which decodes to
     * -100 and is kept.
     */
    fun getFlowMeterPressureFactor():Int{
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.isNotEmpty()) {
                try {
                    if (values[0].length >= 4) {
                        var hexValue = values[0].substring(2, 4)
                        hexValue.toInt(16).let {
                            var number = it
                            //按有符号字节解析
                             if (number > 0x7F) {
                                    number -= 1
                                    number = (number xor 0x7F) and 0x7F
                                    number *= -1
                                }
                            if (number <=100 && number >= -100)
                            value = number
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }
    /**
     * First byte of comma field 1, accepted only in 0..24; anything else, a missing field or
     * non-hex text yields 0.
     */
    val flowMeterWarningDuration:Int get() {
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.size > 1) {
                try {
                    if (values[1].length >= 2) {
                        var hexValue = values[1].substring(0, 2)
                        hexValue.toInt(16).let {
                            if (it <= 24 && it >= 0)
                                value = it
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }

    /**
     * Characters 2-5 of field 1 hold a 16-bit value with its bytes swapped, and the swap restores
     * the number. Example: stored "3412" is 0x3412, and ((0x3412 shl 8) or (0x3412 shr 8)) and
     * 0xFFFF is 0x1234, that is 4660.
     */
    val flowMeterWarningValue:Int get() {
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.size > 1) {
                try {
                    if (values[1].length >= 6) {
                        var hexValue = values[1].substring(2, 6)
                        hexValue.toInt(16).let {
                            //高低字节交换
                            value = ((it shl 8) or (it shr 8)) and 0xFFFF
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }
    /*获取其他参数*/
    fun getOtherParamByPort(port:Int):String{
        // Looks up the OTHERS dp for the port inside that port's param slice and turns "/" into
        // ","; returns an empty string when the slice is empty or the dp is absent.
        // getPortNextMWPlanMode and getPortNextMWPlanTime parse their plans from this text.
        var otherParam = ""
        val params = getParamByPort(port)
        if(params.length>0) {
            DpCodec.findPropertyDp(modelCode, DpCode.OTHERS, port)?.let {
                DpCodec.parseParams(params)[it.dpId.toString()]?.let {
                    otherParam = it.replace("/",",")
                }
            }
        }
        return otherParam
    }
    /**
     * Extracts the watering-plan text for a port. BLE devices read the WATER_PLAN dp and turn "/"
     * into ",". Other devices depend on isNewParam, which looks at the whole param: the old layout
     * returns everything after the first comma, the new one returns field 1 with slashes turned
     * into commas. Example: new-layout port "00,0A/0B/0C,x" gives "0A,0B,0C".
     */
    fun getPlanParamByPort(port: Int):String{
        var planParams = ""
        val params = getParamByPort(port)
        if(params.length>0){
            if(Business.isBleDevice(pcode,modelCode)){
                DpCodec.findPropertyDp(modelCode,DpCode.WATER_PLAN,port)?.let {
                    DpCodec.parseParams(params)[it.dpId.toString()]?.let {
                        planParams = it.replace("/",",")
                    }
                }
            }else {
                if (!isNewParam()) {
                    // limit = 2 keeps commas inside the plan part intact, so "05,0A,0B" gives
                    // "0A,0B".
                    params.split(",", ignoreCase = false, limit = 2).let {
                        if (it.size > 1)
                            planParams = it[1]
                    }
                } else {
                    params.split(",").let {
                        if (it.size > 1) {
                            val plan = it[1].replace("/", ",")
                            // A field of just "/" marks an empty plan; after the replacement it is
                            // a lone comma and is reported as an empty string.
                            if (!plan.equals(","))
                                planParams = plan
                        }
                    }
                }
            }
        }
        return planParams
    }
    /*获取当前端口按时执行参数，显示格式： 年/月/日 时:分*/

    fun getNextTimerTime(type:Int,port:Int):String{
        // Finds the next run of a switched-on timer of the given mode on this port and formats it
        // as yyyy/MM/dd HH:mm; an empty string means none. One-shot timers, repeatMode 0, count
        // only if canTakeOn is true, while repeating ones always count.
        var time = ""
        val params = getTimerParamByPort(port)
        TimerBean.getTimersByParam(params,port)?.let {
            val now = T4Date.getT4DateCurrentTime()
            val timerBeans = mutableListOf<TimerBean>()
            it.forEach {
                if(it.isTakeOn && it.mode == type){
                    if(it.repeatMode == 0) {
                        if(it.canTakeOn())
                            timerBeans.add(it)
                    }else{
                        timerBeans.add(it)
                    }
                }
            }
            if(timerBeans.size > 0){
                var nectTimerBean:TimerBean?  = null
                var nextDate:T4Date = now
                // Move forward a day at a time from today until some timer can execute, then keep
                // the earliest hour and minute of that day.
                while (nectTimerBean==null){
                    val canExecuteDateTime = mutableListOf<TimerBean>()
                    timerBeans.forEach {
                            if(it.canExecute(nextDate)){
                                canExecuteDateTime.add(it)
                            }
                    }
                    if(canExecuteDateTime.size==0){
                        nextDate = T4Date.getNextDateByTimeStamp(nextDate.dayTimeStamp)
                    }else{
                        var minTimerBean = TimerBean(port=port)
                        for(i in canExecuteDateTime.indices){
                            // minTimerBean starts as a blank bean, but index 0 always replaces it,
                            // so the blank's time never wins; later timers replace it only when
                            // strictly earlier.
                            if(i==0 || canExecuteDateTime[i].hour*60+canExecuteDateTime[i].minute <
                                minTimerBean.hour*60+minTimerBean.minute) {
                                minTimerBean = canExecuteDateTime[i]
                            }
                        }
                        nectTimerBean = minTimerBean
                    }
                }
                nectTimerBean?.let {
                    time = "${nextDate.year}/${if (nextDate.month < 10) "0${nextDate.month}" else nextDate.month}/${if (nextDate.date < 10) "0${nextDate.date}" else nextDate.date}" + " " +
                        (if (it.hour < 10) "0${it.hour}" else "${it.hour}") + ":" +
                        (if (it.minute < 10) "0${it.minute}" else "${it.minute}")
                }
            }
        }
        return time
    }

    /**
     * Returns the low-humidity irrigation setting for a port: the AUTO_WATER dp for BLE devices,
     * or comma field 2 of the port slice in the new layout. The old layout and missing fields give
     * an empty string.
     */
    fun getLowHumidityIrrByPort(port: Int):String{
        var lowHumidityIrrParam = ""
        val params = getParamByPort(port)
        if (Business.isBleDevice(pcode, modelCode)) {
            DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, port)
                ?.let {
                    val dps = DpCodec.parseParams(params)
                    dps[it.dpId.toString()]?.let {
                        lowHumidityIrrParam = it
                    }
                }
        }else{
            if(params.length>0) {
                if (isNewParam()) {
                    val plan = params.split(",")
                    if (plan.size > 2)
                        lowHumidityIrrParam = plan[2]
                }
            }
        }

        return lowHumidityIrrParam
    }

    /*获取浇水期间低湿度是否启动的状态*/
    fun getLowHumidityIrrStatusByPort(port: Int):String{
        // Reports the localized enable text only when the setting is at least 16 characters and
        // bit 7 of its first byte is set, for example a value starting "80"; anything else,
        // including a parse error, keeps the disable text. The setting is found the same way as in
        // getLowHumidityIrrByPort, except that an empty port slice skips the BLE lookup.
        var lowHumidityIrrParam = ""
        var lowHumidityIrrStatus = LocaleText.getText(StringKey.DEVICE_DISABLE)
        val params = getParamByPort(port)
        if(params.length>0) {
            if (Business.isBleDevice(pcode, modelCode)) {
                DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, port)
                    ?.let {
                        val dps = DpCodec.parseParams(params)
                        dps[it.dpId.toString()]?.let {
                            lowHumidityIrrParam = it
                        }
                    }
            } else {
                if (isNewParam()) {
                    val plan = params.split(",")
                    if (plan.size > 2)
                        lowHumidityIrrParam = plan[2]
                }
            }
        }
        if(lowHumidityIrrParam.length>0) {
            if(lowHumidityIrrParam.length >= 16) {
                try {
                    val values = lowHumidityIrrParam.substring(0, 2)
                    values.toInt(16).let {
                        if (it shr 7 and 1 == 1)
                            lowHumidityIrrStatus = LocaleText.getText(StringKey.DEVICE_ENABLE)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return lowHumidityIrrStatus
    }
    /**
     * True when bit 0 of the first byte of the M_W_TIMER dp is set, for example "01" or "03"; a
     * missing, short or non-hex value gives false.
     */
    val mainValve:Boolean get() {
        var mainValve = ""
        DpCodec.findPropertyDp(modelCode, DpCode.M_W_TIMER, 0)
            ?.let {
                val dps = DpCodec.parseParams(param)
                dps[it.dpId.toString()]?.let {
                    mainValve = it
                }
            }
        if(mainValve.length>=2){
            try {
                val values = mainValve.substring(0,2)
                (values.toInt(16) and (1 shl 0)).also {
                    return it == 1
                }
            } catch (e: java.lang.NumberFormatException) {

            }
        }
        return false
    }
    /**
     * Lowest getPortMaxSeasonMultiple over ports 1..portNumber, starting from 500; a null
     * portNumber counts as one port.
     */
    fun getMaxSeasonMultiple():Int{
        var max = 500
        for(i in 1..(portNumber ?: 1)){
            getPortMaxSeasonMultiple(i).also {
                if(max>it)
                    max = it
            }
        }
        return max
    }


    /*当前设备是否支持新的LCD语言参数*/
    val newLCDLangSupport:Boolean get() {
        // Only main devices of the two listed switch models qualify; for others, or a missing main
        // device, the result is false. The softVer in scope must split into at least three
        // dot-separated parts and passes when the first is above 1, or it is 1 and the second is
        // above 1, or both are 1 and the third, compared as text, is at least "1011". Example:
        // 1.1.1011 and 1.2.0 pass, 1.1.1010 fails.
        val mainDevice =  Business.getMainDevice(mid?:"").takeIf { it?.modelCode == ProductModels.switchHws388WrfV13.modelCode || it?.modelCode == ProductModels.switchHws397WrfV12.modelCode }
        mainDevice?.run {
            softVer?.split(".")
                ?.run {
                    try {
                        if (size >= 3) {
                            if(Integer.parseInt(get(0)) > 1 ||
                                (Integer.parseInt(get(0)) >= 1 && (Integer.parseInt(
                                    get(1)) >1 ||
                                        (Integer.parseInt(get(1)) >= 1 && get(2) >= "1011")
                                        ))
                            ){
                                return true
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            return false
        }
        return false
    }
    /*当前设备是否支持新参数*/
    fun getNewPortParam():Boolean{
        // Decides whether the "/"-separated port layout is written; without a main device it is
        // false. If the main device's model lists default sub-devices, only a single default of
        // switchHws388WrfV7Alt triggers a version check, and every other case with defaults
        // returns true. If it lists none, gatewayHwg007Wrf260 and gatewayHwg007Wrf1 are checked
        // and other models return true. The checks reject fewer than three parts or versions at or
        // below 1.1.1024 and 1.3.1018 respectively, third part compared as text, so 1.1.1025 and
        // 1.3.1019 pass; non-numeric parts give false.
        val mainDevice =  Business.getMainDevice(mid?:"")
        mainDevice?.apply {
            val subDevices =  GlobalModelCache.findAndBindModelCode(mainDevice.modelCode)
                ?.defaultSubDevice
            if(subDevices != null && subDevices.size != 0){
                if(subDevices.size == 1){
                    val curSubModelCode = subDevices.get(0)?.modelCode
                    if(curSubModelCode!=null && curSubModelCode ==  ProductModels.switchHws388WrfV7Alt.modelCode){
                        (softVer ?: "").split(".")
                            .run {
                                try {
                                    if (size < 3
                                        || Integer.parseInt(get(0)) < 1
                                        || (Integer.parseInt(get(0)) <2 &&
                                                (Integer.parseInt(get(1)) <1 || (
                                                        Integer.parseInt(get(1)) < 2
                                                                && this[2] <= "1024")))
                                    ){
                                        return false
                                    }
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                    return false
                                }
                            }

                    }
                }
            }else{
                when(modelCode){
                    ProductModels.gatewayHwg007Wrf260.modelCode,ProductModels.gatewayHwg007Wrf1.modelCode->{
                        (softVer ?: "").split(".")
                            .run {
                                try {
                                    if (size < 3
                                        || Integer.parseInt(get(0)) < 1
                                        || (Integer.parseInt(get(0)) <2 &&
                                                (Integer.parseInt(get(1)) <3 || (
                                                        Integer.parseInt(get(1)) < 4
                                                                && this[2] <= "1018")))
                                    ){
                                        return false
                                    }
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                    return false
                                }
                            }
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Reads the attribute whose dp_id matches the ATTR_MODEL_CODE dp model and parses its value as
     * hex; 0 when attributeKv is null, the dp model is unknown or no non-empty value exists.
     */
    val poolModelCode: Int get() {
        var modelCode = 0
        attributeKv?.let {
            DpCodec.findDpModel(this@SubDevice.modelCode, DpAttributeConstants.ATTR_MODEL_CODE, 2)
                ?.let {
                    attributeKv?.firstOrNull { dp -> dp.dp_id == it.dpId.toString() }?.value?.let {
                        if (it.isNotEmpty())
                            modelCode = it.toInt(16)
                    }
                }
        }
        return modelCode
    }

    /**
     * Computes the largest season multiple, in percent, that keeps this port's plans from running
     * into each other, capped at 500. If planBeanNew is given it is added to the parsed plans, so
     * a new plan can be checked before it is saved. Every unordered pair is compared by repeat
     * mode through checkDailyConflict or the cross-midnight formulas below, and the smallest ratio
     * wins. Example: a minimum ratio of 3.0 returns 300.
     */
    open fun getPortMaxSeasonMultiple(i: Int, planBeanNew: PlanBeanNew? = null): Int {
        var planBeanList = PlanBeanNew.getPlansByParam(
            getPlanParamByPort(i),
            i,
            Business.isBleDevice(pcode, modelCode)
        )
        if (planBeanNew != null) {
            if (planBeanList == null) {
                planBeanList = ArrayList<PlanBeanNew>()
            }
            planBeanList!!.add(planBeanNew)
        }
        val d: Double
        // No plans, or a panelHtp115Frf device, gets the fixed maximum of 500 percent.
        if (planBeanList == null || planBeanList.isEmpty()) {
            d = floor(100.0 * 5.0)
        } else if (pcode == ProductModels.panelHtp115Frf.pCode) {
            d = floor(100.0 * 5.0)
        } else {
            var minRatio = 5.0
            val size = planBeanList.size
            var planIndex = 0
            // planIndex is incremented before the inner loop, so each plan is compared only with
            // the plans after it and never with itself.
            while (planIndex < size) {
                val plan = planBeanList[planIndex]
                planIndex++
                for (otherIndex in planIndex until planBeanList.size) {
                    val otherPlan = planBeanList[otherIndex]
                    var ratio = 0.0
                    // Each pair of repeat modes takes its own path; pairs not listed set ratio to
                    // 5.0 and so never lower the minimum.
                    when (plan.repeatMode) {
                        1 -> {
                            ratio = checkDailyConflict(plan, otherPlan)
                        }
                        2 -> {
                            if (otherPlan.repeatMode != 3) {
                                ratio = checkDailyConflict(plan, otherPlan)
                            } else {
                                // Mode 2 paired with mode 3 compares only the gaps that cross
                                // midnight: from this plan to the other's next start, divided by
                                // this plan's duration, and the reverse, divided by the other's
                                // duration. These use duration rather than tempDuration, and a
                                // water-usage side collapses to 0.0 or 5.0 as in
                                // checkDailyConflict.
                                val minuteIndex =
                                    ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                val otherMinuteIndex =
                                    ViewHelpers.toMinuteIndex(otherPlan, 60, otherPlan.hour * 3600).toDouble()
                                val minuteIndexValue = minuteIndex.toDouble()
                                var ratioFirst = (otherMinuteIndex + 86400.0 - minuteIndexValue) / plan.duration
                                val ratioSecond = (minuteIndexValue + 86400.0 - otherMinuteIndex) / otherPlan.duration
                                val mode = PlanBeanNew.PlanControlMode.MODE_WATER_USAGE
                                if (plan.planControlMode == mode) {
                                    ratioFirst = if (ratioFirst < 1.0) 0.0 else 5.0
                                }
                                if (otherPlan.planControlMode == mode) {
                                    if (!(ratioSecond < 1.0)) {
                                        ratio = 5.0
                                    }
                                } else {
                                    ratio = ratioSecond
                                }
                                // Keep the smaller of the two directions as the pair's ratio.
                                if (!(ratioFirst > ratio)) {
                                    ratio = ratioFirst
                                }
                            }
                        }
                        // Mirror of the branch above for mode 3 paired with mode 2.
                        3 -> {
                            if (otherPlan.repeatMode != 2) {
                                ratio = checkDailyConflict(plan, otherPlan)
                            } else {
                                val minuteIndex =
                                    ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                val otherMinuteIndex =
                                    ViewHelpers.toMinuteIndex(otherPlan, 60, otherPlan.hour * 3600).toDouble()
                                val minuteIndexValue = minuteIndex.toDouble()
                                var ratioFirst = (otherMinuteIndex + 86400.0 - minuteIndexValue) / plan.duration
                                val ratioSecond = (minuteIndexValue + 86400.0 - otherMinuteIndex) / otherPlan.duration
                                val mode = PlanBeanNew.PlanControlMode.MODE_WATER_USAGE
                                if (plan.planControlMode == mode) {
                                    ratioFirst = if (ratioFirst < 1.0) 0.0 else 5.0
                                }
                                if (otherPlan.planControlMode == mode) {
                                    if (!(ratioSecond < 1.0)) {
                                        ratio = 5.0
                                    }
                                } else {
                                    ratio = ratioSecond
                                }
                                if (!(ratioFirst > ratio)) {
                                    ratio = ratioFirst
                                }
                            }
                        }
                        // Mode 4 plans carry per-day flags in repeatDay; against modes 1-3 only
                        // the daily check is used.
                        4 -> {
                            when (otherPlan.repeatMode) {
                                1, 2, 3 -> ratio = checkDailyConflict(plan, otherPlan)
                                4 -> {
                                    //其他日的情况
                                    val planATimeStampList = ArrayList<Int>()
                                    val planBTimeStampList = ArrayList<Int>()
                                    // Each selected day d gives a start at d * 86400 plus the
                                    // in-day offset; day 0 is added again one week (604800 s)
                                    // later, so a start late on the last day is also compared with
                                    // day 0 of the following week.
                                    val sizeA = plan.repeatDay.size
                                    for (day in 0 until sizeA) {
                                        if (plan.repeatDay[day]) {
                                            val timeStamp =
                                                86400 * day + ViewHelpers.toMinuteIndex(
                                                    plan,
                                                    60,
                                                    plan.hour * 3600
                                                )
                                            planATimeStampList.add(timeStamp)
                                            if (day == 0) {
                                                planATimeStampList.add(timeStamp + 604800)
                                            }
                                        }
                                    }
                                    val sizeB = otherPlan.repeatDay.size
                                    for (day in 0 until sizeB) {
                                        if (otherPlan.repeatDay[day]) {
                                            val timeStamp =
                                                day * 86400 + ViewHelpers.toMinuteIndex(
                                                    otherPlan,
                                                    60,
                                                    otherPlan.hour * 3600
                                                )
                                            planBTimeStampList.add(timeStamp)
                                            if (day == 0) {
                                                planBTimeStampList.add(timeStamp + 604800)
                                            }
                                        }
                                    }
                                    // Starts at the 5.0 ceiling and lowers it with every pair of
                                    // starts; the divisor is the tempDuration of the plan owning
                                    // the larger timestamp. Example: starts at 3600 and 5400, the
                                    // later plan lasting 600 s, give 1800/600 = 3.0.
                                    ratio = 5.0
                                    //用时间戳来比较。较小者为之前
                                    //时间戳较大减较小除以激活时间
                                    //两两进行比较
                                    for (aIndex in planATimeStampList.indices) {
                                        val now = planATimeStampList[aIndex]
                                        for (bIndex in planBTimeStampList.indices) {
                                            val timeStampToCompare = planBTimeStampList[bIndex]
                                            var ratioToCompare: Double
                                            if (now > timeStampToCompare) {
                                                ratioToCompare = (now - timeStampToCompare).toDouble() / plan.tempDuration
                                                if (plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    ratioToCompare = if (!(ratioToCompare < 1.0)) 5.0 else 0.0
                                                }
                                            } else {
                                                ratioToCompare = (timeStampToCompare - now).toDouble() / otherPlan.tempDuration
                                                if (otherPlan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    ratioToCompare = if (!(ratioToCompare < 1.0)) 5.0 else 0.0
                                                }
                                            }
                                            if (ratioToCompare < ratio) {
                                                ratio = ratioToCompare
                                            }
                                        }
                                    }
                                }
                                // Mode 4 against mode 5: when intervalNum is a multiple of 7, the
                                // mode 5 plan is matched to the weekday of its effectiveDate and
                                // only the selected days around that weekday are compared;
                                // otherwise the daily check is used.
                                5 -> {
                                    if (otherPlan.intervalNum % 7 == 0) {
                                        val instance = Calendar.getInstance()
                                        instance.timeInMillis = otherPlan.effectiveDate!!.dayTimeStamp
                                        val dayOfWeek = instance[Calendar.DAY_OF_WEEK]
                                        // index is the 0-based weekday with Sunday 0, since
                                        // Calendar.DAY_OF_WEEK runs from 1 for Sunday. Example: an
                                        // effectiveDate on a Tuesday gives 3, so index 2; selected
                                        // day 2 uses the same-day check, day 1 the day-before
                                        // formula, day 3 the day-after formula, and other days
                                        // keep 5.0.
                                        val index = dayOfWeek - 1
                                        val length = plan.repeatDay.size
                                        ratio = 5.0
                                        for (day in 0 until length) {
                                            if (plan.repeatDay[day]) {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                                val otherMinuteIndex =
                                                    ViewHelpers.toMinuteIndex(otherPlan, 60, otherPlan.hour * 3600)
                                                var ratioNew: Double
                                                if (day == index) {
                                                    // Same day: checkDailyConflict with z false returns
                                                    // only the forward gap divided by the earlier plan's
                                                    // duration.
                                                    ratioNew = checkDailyConflict(plan, otherPlan, false)
                                                } else if ((day + 1) % 7 == index) {
                                                    ratioNew = (minuteIndex + 86400.0 - otherMinuteIndex) / otherPlan.tempDuration
                                                    if (otherPlan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                } else if (day != dayOfWeek % 7) {
                                                    ratioNew = 5.0
                                                } else {
                                                    ratioNew = (otherMinuteIndex + 86400.0 - minuteIndex) / plan.tempDuration
                                                    if (plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                }
                                                if (ratioNew < ratio) {
                                                    ratio = ratioNew
                                                }
                                            }
                                        }
                                    } else {
                                        ratio = checkDailyConflict(plan, otherPlan)
                                    }
                                }
                                else -> ratio = 5.0
                            }
                        }
                        // Mode 5 plans against modes 1-3 use the daily check; the mode 4 and mode
                        // 5 cases follow.
                        5 -> {
                            when (otherPlan.repeatMode) {
                                1, 2, 3 -> ratio = checkDailyConflict(plan, otherPlan)
                                4 -> {
                                    // Mirror of the weekday-versus-interval case, with
                                    // plan as the interval plan and otherPlan as the
                                    // weekday plan.
                                    if (plan.intervalNum % 7 == 0) {
                                        val instance = Calendar.getInstance()
                                        instance.timeInMillis = plan.effectiveDate!!.dayTimeStamp
                                        val dayOfWeek = instance[Calendar.DAY_OF_WEEK]
                                        val index = dayOfWeek - 1
                                        val length = otherPlan.repeatDay.size
                                        ratio = 5.0
                                        for (day in 0 until length) {
                                            if (otherPlan.repeatDay[day]) {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                                val otherMinuteIndex =
                                                    ViewHelpers.toMinuteIndex(otherPlan, 60, otherPlan.hour * 3600)
                                                var ratioNew: Double
                                                if (day == index) {
                                                    ratioNew = checkDailyConflict(otherPlan, plan, false)
                                                } else if ((day + 1) % 7 == index) {
                                                    ratioNew = (otherMinuteIndex + 86400.0 - minuteIndex) / plan.tempDuration
                                                    if (plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                } else if (day != dayOfWeek % 7) {
                                                    ratioNew = 5.0
                                                } else {
                                                    ratioNew = (minuteIndex + 86400.0 - otherMinuteIndex) / otherPlan.tempDuration
                                                    if (otherPlan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                }
                                                if (ratioNew < ratio) {
                                                    ratio = ratioNew
                                                }
                                            }
                                        }
                                    } else {
                                        ratio = checkDailyConflict(plan, otherPlan)
                                    }
                                }
                                // Two mode 5 plans: when the longer intervalNum is a multiple of
                                // the shorter one, their effective days are compared modulo the
                                // shorter interval to see whether they meet on the same day, on
                                // adjacent days or not at all; otherwise the daily check is used.
                                // Example: intervals 2 and 4 starting on day numbers 100 and 103
                                // give a difference of 3, and 3 % 2 = 1, so they fall on adjacent
                                // days.
                                5 -> {
                                    val intervalNum = otherPlan.intervalNum
                                    val intervalNum1 = plan.intervalNum
                                    val maxInterval = max(intervalNum, intervalNum1)
                                    val minInterval = min(intervalNum, intervalNum1)
                                    if (maxInterval % minInterval == 0) {
                                        // Dividing the day-start milliseconds by 86400000 gives a
                                        // day number since the epoch.
                                        val dayIndex = otherPlan.effectiveDate!!.dayTimeStamp / 86400000L
                                        val dayIndex1 = plan.effectiveDate!!.dayTimeStamp / 86400000L
                                        val diffDay: Int
                                        val secondPlanLater: Boolean
                                        // secondPlanLater records whether otherPlan started on
                                        // a later day. It decides which start crosses midnight and
                                        // whose tempDuration divides the gap.
                                        if (dayIndex > dayIndex1) {
                                            diffDay = (dayIndex - dayIndex1).toInt() % minInterval
                                            secondPlanLater = true
                                        } else {
                                            diffDay = (dayIndex1 - dayIndex).toInt() % minInterval
                                            secondPlanLater = false
                                        }
                                        // diffDay 1 means the plans are one day apart in the
                                        // secondPlanLater direction, minInterval - 1 means one day
                                        // apart the other way round, other non-zero values set
                                        // 5.0, and 0 means the same day.
                                        if (diffDay != 0) {
                                            if (diffDay == 1) {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                                val otherMinuteIndex =
                                                    ViewHelpers.toMinuteIndex(otherPlan, 60, otherPlan.hour * 3600)
                                                // The cross-midnight gap is divided by the
                                                // tempDuration of the plan that starts the gap,
                                                // chosen by secondPlanLater.
                                                val diff = if (secondPlanLater) {
                                                    (otherMinuteIndex + 86400.0 - minuteIndex) / plan.tempDuration
                                                } else {
                                                    (minuteIndex + 86400.0 - otherMinuteIndex) / otherPlan.tempDuration
                                                }
                                                if (secondPlanLater && plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    if (!(diff < 1.0)) {
                                                        ratio = 5.0
                                                    }
                                                } else if (otherPlan.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    ratio = diff
                                                } else if (!(diff < 1.0)) {
                                                    ratio = 5.0
                                                }
                                            } else if (diffDay != minInterval - 1) {
                                                ratio = 5.0
                                            } else {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                                val otherMinuteIndex =
                                                    ViewHelpers.toMinuteIndex(otherPlan, 60, otherPlan.hour * 3600)
                                                val timeDiff: Double
                                                val tempDuration: Int
                                                if (secondPlanLater) {
                                                    timeDiff = minuteIndex + 86400.0 - otherMinuteIndex
                                                    tempDuration = otherPlan.tempDuration
                                                } else {
                                                    timeDiff = otherMinuteIndex + 86400.0 - minuteIndex
                                                    tempDuration = plan.tempDuration
                                                }
                                                val diff = timeDiff / tempDuration
                                                if (secondPlanLater && otherPlan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    if (!(diff < 1.0)) {
                                                        ratio = 5.0
                                                    }
                                                } else if (plan.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    ratio = diff
                                                } else if (!(diff < 1.0)) {
                                                    ratio = 5.0
                                                }
                                            }
                                        } else {
                                            // Same day: only the forward gap is used, since z is
                                            // false.
                                            ratio = checkDailyConflict(plan, otherPlan, false)
                                        }
                                    } else {
                                        ratio = checkDailyConflict(plan, otherPlan)
                                    }
                                }
                                else -> ratio = 5.0
                            }
                        }
                        else -> ratio = 5.0
                    }
                    // The minimum is tracked over all pairs of the port, not reset per plan.
                    if (ratio < minRatio) {
                        minRatio = ratio
                    }
                }
                // After this plan's comparisons, cap the ratio so its scaled duration stays within
                // 86400 s for plan mode 3 and 43200 s for other modes; water-usage plans skip
                // this. Example: tempDuration 21600 with minRatio 3.0 scales to 64800, above
                // 43200, so minRatio becomes 2.0.
                if (plan.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                    val scaledDuration = plan.tempDuration * minRatio
                    if (plan.mode == 3 && scaledDuration > 86400.0) {
                        minRatio = 86400.0 / plan.tempDuration
                    } else if (plan.mode != 3 && scaledDuration > 43200.0) {
                        minRatio = 43200.0 / plan.tempDuration
                    }
                }
            }
            // Convert to a floored percentage, so 2.0 becomes 200.
            d = floor(minRatio * 100)
        }
        return d.toInt()
    }

    /**
     * Overloads that supply the current T4Date time; getPortNextPlanTime forwards to
     * getPortNextPlanTimeNew.
     */
    open fun getPortNextMWPlanMode(i: Int): Int = getPortNextMWPlanMode(i, T4Date.t4DateCurrentTime.timeStamp)
    open fun getPortNextMWPlanTime(i: Int): String = getPortNextMWPlanTime(i, T4Date.t4DateCurrentTime.timeStamp)
    open fun getPortNextPlanTime(i: Int): String = getPortNextPlanTimeNew(i, T4Date.t4DateCurrentTime.timeStamp)

    /**
     * 得到“下次执行时间”
     */
    fun getPortNextPlanTimeNew(port: Int, curTime: Long): String {
        // Builds the next run of this port's watering plans as yyyy/MM/dd HH:mm, starting no
        // earlier than curTime in seconds or the end of an open rain delay; an empty string means
        // no usable plan. Plans are split into a list checked day by day with canExecute and a
        // list of mode 5 plans resolved by getIntervalNextDay.
        val list = PlanBeanNew.getPlansByParam(getPlanParamByPort(port), port, Business.isBleDevice(pcode, modelCode))
        if (list == null) {
            return ""
        }

        val workDayPlanList = ArrayList<PlanBeanNew>()
        val cyclePlanList = ArrayList<PlanBeanNew>()
        // On panelHtp149Frf panels the first plan decides: plan mode 1 uses that plan alone if it
        // is on, has a duration and a repeat mode; plan mode 2 ignores the first plan and uses the
        // switched-on plans after it.
        if (ViewHelpers.isModelCode(ProductModels.panelHtp149Frf, GlobalModelCache.utils.findAndBindModelCode(this.modelCode)?.panelId)) {
            if (list.size > 0) {
                val firstPlan = list[0]
                if (firstPlan.mode == 1 && firstPlan.isTakeOn && firstPlan.duration > 0 && firstPlan.repeatMode > 0) {
                    if (firstPlan.repeatMode == 4)
                    {
                        for (b in firstPlan.repeatDay)
                        {
                            if (b)
                            {
                                workDayPlanList.add(firstPlan)
                                break
                            }
                        }
                    }
                    else
                    if (firstPlan.repeatMode == 5)
                    {
                        cyclePlanList.add(firstPlan)
                    }
                    else
                    {
                        workDayPlanList.add(firstPlan)
                    }
                } else if (firstPlan.mode == 2) {
                    val listSize = list.size
                    for (i in 0 until listSize) {
                        if (i > 0)
                        {
                            val planBeanNew = list[i]
                            if (planBeanNew.isTakeOn) {
                                if (planBeanNew.repeatMode == 4) {
                                    for (b in planBeanNew.repeatDay)
                                    {
                                        if (b)
                                        {
                                            workDayPlanList.add(planBeanNew)
                                            break
                                        }
                                    }
                                } else if (planBeanNew.repeatMode == 5) {
                                    cyclePlanList.add(planBeanNew)
                                } else {
                                    workDayPlanList.add(planBeanNew)
                                }

                            }
                        }
                    }
                }
            }
        } else {
            // Other devices use every switched-on plan; repeatMode 4 counts only with at least one
            // selected day, mode 5 goes to the cycle list and all other modes to the day-by-day
            // list.
            for (planBeanNew in list) {
                if (planBeanNew.isTakeOn) {
                    if (planBeanNew.repeatMode == 4) {
                        for (b in planBeanNew.repeatDay)
                        {
                            if (b)
                            {
                                workDayPlanList.add(planBeanNew)
                                break
                            }
                        }
                    } else {
                        if (planBeanNew.repeatMode == 5) {
                            cyclePlanList.add(planBeanNew)
                        } else {
                            workDayPlanList.add(planBeanNew)
                        }
                    }
                }
            }
        }

        if (workDayPlanList.size > 0 || cyclePlanList.size > 0) {
            val rainDelayEndTime: T4Date
            // An open rain delay from the port's parameters becomes the search start; the parser
            // depends on the product code, and other products or a closed delay start from the
            // current time.
            rainDelayEndTime = if (this.pcode == ProductModels.thermostatHtv124B.pCode ||
                this.pcode == ProductModels.thermostatHtv210B.pCode
            ) {
                // A null port parameter leaves rainDelayDate null, so the let falls back to the
                // current time.
                ControllerPortParam.getBlePortParam(getPortParamByPort(port), this, port)?.rainDelayDate.let {
                    if (it != null && it.isOpen()) {
                        it
                    } else {
                        T4Date.getT4DateCurrentTime()
                    }
                }
            } else if (this.pcode == ProductModels.panelHtp115Frf.pCode) {
                PumpParam.getPumpPortParam(getPortParamByPort(port), this.modelCode, 1)?.rainDelayDate.let {
                    if (it != null && it.isOpen()) {
                        it
                    } else {
                        T4Date.getT4DateCurrentTime()
                    }
                }
            } else if (this.pcode == ProductModels.thermostatHtv103Frf.pCode ||
                this.pcode == ProductModels.thermostatHtv203Frf.pCode ||
                this.pcode == ProductModels.thermostatHtv0540Frf.pCode ||
                this.pcode == ProductModels.thermostatHtv0542Frf.pCode
            ) {
                ControllerPortParam.getPortParam(getPortParamByPort(port))?.rainDelayDate.let {
                    if (it != null && it.isOpen()) {
                        it
                    } else {
                        T4Date.getT4DateCurrentTime()
                    }
                }
            } else {
                T4Date.getT4DateCurrentTime()
            }
            // Whichever is later wins: a delay already over is replaced by curTime, converted to
            // milliseconds for T4Date.
            val rainDelayEndTimeCurTimeStamp =
                if (rainDelayEndTime.getTimeStamp() >= curTime) rainDelayEndTime else T4Date.getTimeByTimeStamp(
                    curTime * 1000
                )
            val minPlanCalendar = rainDelayEndTimeCurTimeStamp.copy()
            var curPlanDay = rainDelayEndTimeCurTimeStamp
            val weekPlanList = ArrayList<PlanBeanNew>()
            if (workDayPlanList.isNotEmpty()) {
                // Step through days until some day-by-day plan can run; curPlanDay then holds that
                // day.
                while (weekPlanList.size == 0) {
                    for (planBeanNew in workDayPlanList) {
                        if (planBeanNew.canExecute(curPlanDay)) {
                            weekPlanList.add(planBeanNew)
                        }
                    }
                    if (weekPlanList.size == 0) {
                        curPlanDay = T4Date.getNextDateByTimeStamp(curPlanDay.dayTimeStamp)
                    }
                }
            }

            // getIntervalNextDay may call back with a day, which then replaces curPlanDay and adds
            // the plan to the candidates; has4DayNextPlan tells the helper whether a day-by-day
            // plan was already found.
            if (cyclePlanList.isNotEmpty()) {
                for (planBeanNew in cyclePlanList) {
                    val has4DayNextPlan = weekPlanList.isNotEmpty()
                    planBeanNew.getIntervalNextDay(
                        minPlanCalendar,
                        curPlanDay,
                        has4DayNextPlan
                    ) { _, nextDay ->
                        curPlanDay = nextDay
                        weekPlanList.add(planBeanNew)
                    }
                }
            }

            if (weekPlanList.isNotEmpty()) {
                var minPlan = PlanBeanNew(port = port)
                for (i in weekPlanList.indices) {
                    val planTmp = weekPlanList[i]
                    // repeatMode 6 plans have their hour and minute recalculated for curPlanDay
                    // from the effective start and the interval. Example: a series starting at
                    // 01:00 with intervalNum 2 has 1380 minutes to the next midnight, 1380 % 120 =
                    // 60, so the last slot is 1440 - 60 = 1380 (23:00); stepping back by 120 while
                    // the earlier slot is not before 08:30 stops at 540, so 09:00.
                    if (planTmp.repeatMode == 6) {
                        // 成倍循环重新计算开始时间
                        var planTmpTime = 0L
                        val effectiveDate = planTmp.effectiveDate
                        if (effectiveDate != null) {
                            val planCalendar = effectiveDate.copy()
                            planCalendar.hour = planTmp.hour
                            planCalendar.minute = planTmp.minute
                            planTmpTime = planCalendar.getTimeStampInMillis() / 60 / 1000
                        }
                        // intervalNum is multiplied by 60, giving the step in minutes.
                        val timeInterval = planTmp.intervalNum * 60
                        val dayBeginDate = curPlanDay.copy()
                        dayBeginDate.hour = 0
                        dayBeginDate.minute = 0
                        dayBeginDate.date = dayBeginDate.date + 1
                        // Minutes from the series' first start to the following midnight; its
                        // remainder by the interval places the last slot before midnight.
                        val todayStartTime = dayBeginDate.getTimeStamp() / 60 - planTmpTime
                        val todayEndTime = 60 * 24 - todayStartTime % timeInterval
                        var tmpLong = todayEndTime
                        while (tmpLong - timeInterval > 0) {
                            if (tmpLong - timeInterval < (curPlanDay.hour * 60 + curPlanDay.minute))
                                break
                            tmpLong = tmpLong - timeInterval
                        }
                        val planMinute = tmpLong.toInt()
                        planTmp.hour = planMinute / 60
                        planTmp.minute = planMinute % 60
                    }
                    // The earliest time of day among the candidates wins and the recalculated mode
                    // 6 times take part; the printed date is curPlanDay whichever plan wins.
                    if (i == 0) {
                        minPlan = planTmp
                    } else if (planTmp.hour * 60 + planTmp.minute < minPlan.hour * 60 + minPlan.minute) {
                        minPlan = planTmp
                    }
                }

                val monthStr = if (curPlanDay.month < 10) BundleUtils.padLeft(curPlanDay.month, "0")
                else
                    curPlanDay.month.toString()
                val dayOfMonthStr = if (curPlanDay.date < 10) BundleUtils.padLeft(curPlanDay.date, "0")
                else
                    curPlanDay.date.toString()
                val planTimeHour = if (minPlan.hour < 10) BundleUtils.padLeft(minPlan.hour, "0")
                else
                    minPlan.hour.toString()
                val planTimeMinute = if (minPlan.minute < 10) BundleUtils.padLeft(minPlan.minute, "0")
                else
                    minPlan.minute.toString()
                return curPlanDay.year.toString() + "/" + monthStr + "/" + dayOfMonthStr + " " + planTimeHour + ":" + planTimeMinute
            }
        }
        return ""
    }

    /**
     * Port configuration without the plan: BLE devices return the whole per-port dp string, others
     * only the text before the first comma. Example: "05,0A/0B" gives "05".
     */
    fun getPortParamByPort(port: Int): String {
        var portParam = getParamByPort(port)
        if (Business.isBleDevice(this.pcode, this.modelCode)) {
            return portParam
        }
        if (portParam.isNotEmpty()) {
            portParam = portParam.split(",", ignoreCase = false, limit = 2)[0]
        }
        return portParam
    }

    /**
     * Identifier for one port, for example "A1_3_2" for port 2; with an empty addrId it becomes
     * "_2".
     */
    fun getRnId(i: Int): String = addrId + "_" + i

    // 获取联动模块
    fun getPowerStationLinkedModules(isXG: Boolean): ArrayList<ModuleBean> {
        // Reads comma field 5 as nine 4-character entries, an address byte then a port byte, and
        // attaches the panel found for each; a table shorter than 36 characters is treated as all
        // zeros. With isXG every entry, empty ones included, becomes a module so positions stay
        // aligned; otherwise only entries with non-zero address and port are returned. Example:
        // entry "0302" gives addr 3, port 2.
        val bindModuleList = ArrayList<ModuleBean>()
        if (param.isNotEmpty()) {
            val params = param.split(",")
            if (params.size > 5) {
                val pairStr = params[5]
                val realPair = if (pairStr.length >= 36)
                    pairStr
                else
                    "000000000000000000000000000000000000"
                val pairCount = 9

                for (i in 0 until pairCount) {
                    val pairSection = realPair.substring(i * 4, (i + 1) * 4)
                    val addrStr = pairSection.substring(0, 2)
                    val addr = addrStr.toInt(16)
                    val portStr = pairSection.substring(2, 4)
                    val port = portStr.toInt(16)
                    if (isXG) {
                        val moduleBean = ModuleBean()
                        moduleBean.addr = addr
                        moduleBean.port = port
                        val midStr = this.mid ?: ""
                        moduleBean.panel = Business.getSubDevicePanel(Business.deviceList, midStr,
                            addr, port, 0)
                        bindModuleList.add(moduleBean)
                    } else if (addr != 0 && port != 0) {
                        val moduleBean = ModuleBean()
                        moduleBean.addr = addr
                        moduleBean.port = port
                        val midStr = this.mid ?: ""
                        moduleBean.panel = Business.getSubDevicePanel(Business.deviceList, midStr,
                            addr, port, 0)
                        bindModuleList.add(moduleBean)
                    }
                }
            }
        }

        return bindModuleList
    }

    /**
     * Hex value of the RF_POWER dp, so "0A" gives 10; 1 when the dp is not defined, empty or
     * unparseable. setRFPower writes the same dp.
     */
    fun getRFPower(): Int {
        var power = 1
        val rfPowerModel = DpCodec.findPropertyDp(this.modelCode, DpCode.RF_POWER, 0)
        if (rfPowerModel != null) {
            val propertyKey = rfPowerModel.dpId.toString()
            val powerStr = DpCodec.parseParams(param)[propertyKey]
            if (!powerStr.isNullOrEmpty()) {
                try {
                    power = powerStr.toInt(16)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.e("SubDevice", "getRFPower error parse, powerStr=$powerStr")
                }
            }
        }
        return power
    }

    // 降雨修正参数
    val rainfallCorrectionParam: String get() {
        // Comma field 0, or "00" when param is empty; setRainfallCorrectionParam writes the same
        // field.
        var weatherRainfallCorrectionParam = "00"
        if (param.isNotEmpty()) {
            val paramList = param.split(",")
            if (paramList.isNotEmpty()) {
                weatherRainfallCorrectionParam = paramList[0]
            }
        }
        return weatherRainfallCorrectionParam
    }

    //中继参数
    val relayCommParam: String get() {
        // Same field 0 as rainfallCorrectionParam, read here as the relay value that
        // setRelayCommParam writes.
        var commParam = "00";
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",");
            commParam = paramList[0];
        }
        return commParam;
    }

    // 湿度校准值
    fun getSoilHumidityCalibrationValue(): Int {
        // Comma field 2 of the soil sensor layout, whose fields are relay, soil type, humidity
        // calibration, attention correction and temperature correction, parsed as hex; 0 with
        // fewer than three fields.
        var value = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 3) {
                val soilMoistureHex = paramList[2]
                value = soilMoistureHex.toInt(16)
            }
        }
        return value
    }

    // 耕作层修正值
    val soilAttentionCorrectionValue: Int get() {
        // Field 3 read as a signed byte: values above 127 wrap by 256, so "F6" (246) becomes -10.
        var value = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 4) {
                val raw = paramList[3]
                value = raw.toInt(16)
                if (value > 127) {
                    value = value - 256
                }
            }
        }
        return value
    }

    // 土壤类型
    val soilType: Int get() {
        // First byte of field 1, used only when that field is exactly 24 characters long;
        // otherwise 0.
        var type = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 2) {
                val item1 = paramList[1]
                if (item1.length == 24) {
                    type = item1.substring(0, 2).toInt(16)
                }
            }
        }
        return type
    }

    // 土壤温度修正值
    val soilTemperatureCorrectionValue: Int get() {
        // Field 4 decoded the same signed way as soilAttentionCorrectionValue, so "0A" gives 10
        // and "FF" gives -1.
        var value = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 5) {
                val raw = paramList[4]
                value = raw.toInt(16)
                if (value > 127) {
                    value = value - 256
                }
            }
        }
        return value
    }

    /**
     * Field 1 as stored, without the length check that soilType applies.
     */
    val soilTypeParam: String get() {
        var soilTypeParam = ""
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 2) {
                soilTypeParam = paramList[1]
            }
        }
        return soilTypeParam
    }

    /**
     * Only for devices that are not normal DP devices, param must start with "{" and its first "}"
     * must come at index 2 or later; the text between them is returned, so "{0A1B}..." gives
     * "0A1B". Otherwise "00".
     */
    fun getSoilWarningParam(): String {
        var sensorWarningParam = "00"
        if (param.length > 0 && !Business.isNormalDpDevice(pcode, modelCode)) {
            var int1 = param.indexOf("{")
            var int2 = param.indexOf("}")
            if (int1 == 0 && int2 > 1) {
                sensorWarningParam = param.substring(int1 + 1, int2)
            }
        }
        return sensorWarningParam
    }

    /**
     * BLE devices read the P_WARNING_VALUE dp for the given index; other devices return comma
     * field 3. "00" is returned when param is empty or the value is missing.
     */
    fun getSensorDPWarningParam(dp: Int): String {
        var sensorWarningParam = "00"
        if (param.length > 0) {
            if (Business.isBleDevice(this.pcode,this.modelCode)) {
                val pWarningModel = DpCodec.findPropertyDp(this.modelCode, DpCode.P_WARNING_VALUE, dp)
                if (pWarningModel != null) {
                    val propertyKey = pWarningModel.dpId.toString()
                    val dpStr = DpCodec.parseParams(param)[propertyKey]
                    if (dpStr != null) {
                        sensorWarningParam = dpStr
                    }
                }
            } else {
                val sensorParams = param.split(",")
                if (sensorParams.size > 3) {
                    sensorWarningParam = sensorParams[3]
                }
            }
        }
        return sensorWarningParam
    }

    // 传感器功能点 bit0:温度 bit1:湿度 bit2:空气压力 (1:有该功能，0:无)
    val sensorAirPressureFunc: Boolean get() {
        // function holds a decimal number whose bits mark sensor features, bit 2 being air
        // pressure. Example: "5" is binary 101, so pressure and temperature are present but not
        // humidity. Non-numeric text gives false.
        if (this.function.isNullOrEmpty()) {
            return false
        } else {
            return try {
                val value: Int? = this.function?.toInt()
                if (value != null && (value ushr 2 and 1) == 1) {
                    true
                } else {
                    false
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Bit 1 of the same decimal function value, so "2", "3", "6" and "7" report humidity.
     */
    fun getSensorHumidityFunc(): Boolean {
        if (this.function.isNullOrEmpty()) {
            return false
        } else {
            return try {
                val value: Int? = this.function?.toInt()
                if (value != null && (value ushr 1 and 1) == 1) {
                    true
                } else {
                    false
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Bit 0 of the function value, so any odd number reports temperature.
     */
    fun getSensorTempFunc(): Boolean {
        if (this.function.isNullOrEmpty()) {
            return false
        } else {
            return try {
                val value: Int? = this.function?.toInt()
                if (value != null && (value and 1) == 1) {
                    true
                } else {
                    false
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Only BLE devices are read, through the W_PLAN_PER dp; everything else, or a missing dp,
     * returns an empty string.
     */
    fun getSeasonParam(dp: Int): String {
        var sensorParam = ""
        if (param.length > 0 && Business.isBleDevice(this.pcode, this.modelCode)) {
            val model = DpCodec.findPropertyDp(this.modelCode, DpCode.W_PLAN_PER, dp)
            if (model != null) {
                val propertyKey = model.dpId.toString()
                val dpStr = DpCodec.parseParams(param)[propertyKey]
                if (dpStr != null) {
                    sensorParam = dpStr
                }
            }
        }
        return sensorParam
    }

    // Soil type support depends on the sensor model and on the firmware of its main device.
    val supportSensorSoilType: Boolean get() {
        // First gate on the sensor itself: sensorHcs024FrfV1 and sensorHcs026Frf always pass,
        // sensorHcs021Frf passes only with softVer 51 or above read as a decimal integer (null
        // counts as 0), and every other model fails.
        if (modelCode != ProductModels.sensorHcs024FrfV1.modelCode && modelCode != ProductModels.sensorHcs026Frf.modelCode) {
            if (modelCode != ProductModels.sensorHcs021Frf.modelCode || (softVer ?: "0").toInt() < 51) {
                return false
            }
        }
        // Second gate on the main device firmware; a missing main device fails. Each check below
        // splits the version on dots and passes when the first part is above 1, or it is 1 and the
        // second is above the model's minimum, or both equal their minimums and the third part,
        // compared as text, is above the model's threshold. Example with threshold 1040: 1.1.1041
        // and 1.2.0 pass, 1.1.1040 and 0.9.9 fail; non-numeric parts fail.
        val mainDevice = Business.getMainDevice(mid ?: "")
        if (mainDevice != null) {
            val model: DeviceModel? = GlobalModelUtils.findAndBindModelCode(mainDevice.modelCode)
            val size = model?.defaultSubDevice?.size
            // With exactly one default sub-device the check is chosen by that sub-device's
            // modelCode or the main device's modelCode; main devices matching none of them, and
            // models with more than one default sub-device, pass without a version check.
            if (size != null && size != 0) {
                if (size == 1) {
                    val defaultSubDevice: DefaultSubDevice? = model?.defaultSubDevice?.get(0)
                    val subModelCode = defaultSubDevice?.modelCode
                    if (subModelCode != null && subModelCode == ProductModels.switchHws388WrfV7Alt.modelCode) {
                        val versionParts = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                versionParts.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[0].toInt() > 1 -> {
                                    }
                                    versionParts[0].toInt() < 1 -> {
                                        return false
                                    }
                                    versionParts[1].toInt() > 1 -> {
                                    }
                                    versionParts[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        versionParts[2].compareTo("1040") > 0 -> {
                                        }
                                        else -> {
                                            return false
                                        }
                                    }
                                }
                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            return false
                        }
                    } else if (mainDevice.modelCode == ProductModels.sensorHis019WrfV2.modelCode) {
                        val versionParts = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                versionParts.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[0].toInt() > 1 -> {
                                    }
                                    versionParts[0].toInt() < 1 -> {
                                        return false
                                    }
                                    versionParts[1].toInt() > 1 -> {
                                    }
                                    versionParts[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        versionParts[2].compareTo("1040") > 0 -> {
                                        }
                                        else -> {
                                            return false
                                        }
                                    }
                                }
                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            return false
                        }
                    } else if (mainDevice.modelCode == ProductModels.switchHws388WrfV13.modelCode || mainDevice.modelCode == ProductModels.switchHws397WrfV12.modelCode) {
                        val versionParts = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                versionParts.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[0].toInt() > 1 -> {
                                    }
                                    versionParts[0].toInt() < 1 -> {
                                        return false
                                    }
                                    versionParts[1].toInt() > 1 -> {
                                    }
                                    versionParts[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        versionParts[2].compareTo("1009") > 0 -> {
                                        }
                                        else -> {
                                            return false
                                        }
                                    }
                                }
                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            return false
                        }
                    } else if (mainDevice.modelCode == ProductModels.gatewayHwg004Wrf.modelCode) {
                        val versionParts = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                versionParts.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[0].toInt() > 1 -> {
                                    }
                                    versionParts[0].toInt() < 1 -> {
                                        return false
                                    }
                                    versionParts[1].toInt() > 1 -> {
                                    }
                                    versionParts[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        versionParts[2].compareTo("1016") > 0 -> {
                                        }
                                        else -> {
                                            return false
                                        }
                                    }
                                }
                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            return false
                        }
                    } else if (mainDevice.modelCode == ProductModels.sensorHps551Wrf.modelCode) {
                        val versionParts = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                versionParts.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[0].toInt() > 1 -> {
                                    }
                                    versionParts[0].toInt() < 1 -> {
                                        return false
                                    }
                                    versionParts[1].toInt() > 1 -> {
                                    }
                                    versionParts[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        versionParts[2].compareTo("1003") > 0 -> {
                                        }
                                        else -> {
                                            return false
                                        }
                                    }
                                }
                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            return false
                        }
                    }
                }
            } else {
                // Main devices whose model lists no default sub-devices: gatewayHwg007Wrf260 and
                // gatewayHwg007Wrf1 need 1.3 with a third part above "1018" or a higher version,
                // gatewayHwg0538Wrf and gatewayHwg023Wrf need 1.1 above "1016" or higher, and all
                // others pass.
                if (mainDevice.modelCode == ProductModels.gatewayHwg007Wrf260.modelCode || mainDevice.modelCode == ProductModels.gatewayHwg007Wrf1.modelCode) {
                    val versionParts = StringSplitter.splitList(
                        mainDevice.softVer ?: "", arrayOf("."), 6
                    )
                    try {
                        when {
                            versionParts.size < 3 -> {
                                return false
                            }
                            else -> when {
                                versionParts[0].toInt() > 1 -> {
                                }
                                versionParts[0].toInt() < 1 -> {
                                    return false
                                }
                                versionParts[1].toInt() > 3 -> {
                                }
                                versionParts[1].toInt() < 3 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[2].compareTo("1018") > 0 -> {
                                    }
                                    else -> {
                                        return false
                                    }
                                }
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        return false
                    }
                } else if (mainDevice.modelCode == ProductModels.gatewayHwg0538Wrf.modelCode || mainDevice.modelCode == ProductModels.gatewayHwg023Wrf.modelCode) {
                    val versionParts = StringSplitter.splitList(
                        mainDevice.softVer ?: "", arrayOf("."), 6
                    )
                    try {
                        when {
                            versionParts.size < 3 -> {
                                return false
                            }
                            else -> when {
                                versionParts[0].toInt() > 1 -> {
                                }
                                versionParts[0].toInt() < 1 -> {
                                    return false
                                }
                                versionParts[1].toInt() > 1 -> {
                                }
                                versionParts[1].toInt() < 1 -> {
                                    return false
                                }
                                else -> when {
                                    versionParts[2].compareTo("1016") > 0 -> {
                                    }
                                    else -> {
                                        return false
                                    }
                                }
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Timer text for a port. The old layout takes the second piece of a two-way comma split; the
     * new layout takes comma field 1, maps "/" to "," through TextReplace.replaceSeparator and
     * treats a lone "," result as no timer. An empty port slice gives an empty string.
     */
    fun getTimerParamByPort(port: Int): String {
        var list: List<String>?
        val paramByPort = getParamByPort(port)
        if (paramByPort.isNotEmpty()) {
            if (!isNewParam()) {
                list = StringSplitter.splitWithFlag(
                    paramByPort, arrayOf(","), false, 2
                )
                if (list.size > 1) {
                    return list[1]
                }
            } else {
                list = StringSplitter.splitList(paramByPort, arrayOf(","), 6)
                if (list.size > 1) {
                    val replaceSeparator = TextReplace.replaceSeparator(list[1], "/", ",")
                    if (replaceSeparator != ",") {
                        return replaceSeparator
                    }
                }
            }
        }
        return ""
    }

    /**
     * Comma field 6 parsed as linked controllers. A field shorter than 36 characters, or a param
     * with fewer than seven fields, falls back to a table of 36 zeros, so a non-empty param always
     * yields parsed entries; unlike getWeatherSensorLinkedControllers, entries are not checked
     * against existing sub-devices.
     */
    fun getV2WeatherSensorLinkedControllers(): ArrayList<LinkedController> {
        val arrayList = ArrayList<LinkedController>()
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 6) {
                var linkTable = split[6]
                // Shorter values fall back to an all-zero link table
                if (linkTable.length < 36) linkTable = "000000000000000000000000000000000000"
                arrayList.addAll(LinkedController.getLinkedControllersByParam(linkTable))
            } else {
                arrayList.addAll(LinkedController.getLinkedControllersByParam("000000000000000000000000000000000000"))
            }
        }
        return arrayList
    }

    /**
     * Raw text of field 6 with the same zero fallback for short values; an empty string only when
     * param is empty or has no field 6.
     */
    val v2WeatherSensorLinkedControllersParam: String get() {
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 6) {
                var linkTable = split[6]
                if (linkTable.length < 36) linkTable = "000000000000000000000000000000000000"
                return linkTable
            }
        }
        return ""
    }

    /**
     * Field 5 parsed as linked sensors with the same 36-zero fallback as the controller table.
     */
    fun getV2WeatherSensorLinkedSensors(): ArrayList<LinkedSensor> {
        val arrayList = ArrayList<LinkedSensor>()
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 5) {
                var linkTable = split[5]
                if (linkTable.length < 36) linkTable = "000000000000000000000000000000000000"
                arrayList.addAll(LinkedSensor.getLinkedSensorsByParam(linkTable))
            } else {
                arrayList.addAll(LinkedSensor.getLinkedSensorsByParam("000000000000000000000000000000000000"))
            }
        }
        return arrayList
    }

    /**
     * Raw field 5 text behind getV2WeatherSensorLinkedSensors, with the same fallback.
     */
    val v2WeatherSensorLinkedSensorsParam: String get() {
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 5) {
                var linkTable = split[5]
                if (linkTable.length < 36) linkTable = "000000000000000000000000000000000000"
                return linkTable
            }
        }
        return ""
    }

    /**
     * One module per controller entry, in table order, with its port and panel; pCode is 0 when
     * the addressed sub-device is missing, and the whole param is copied into each module.
     */
    fun getV2WeatherStationControllers(): ArrayList<ModuleBean> {
        val arrayList = ArrayList<ModuleBean>()
        val v2WeatherSensorLinkedControllers = getV2WeatherSensorLinkedControllers()
        for (i in v2WeatherSensorLinkedControllers.indices) {
            val linkedController = v2WeatherSensorLinkedControllers[i]
            val subDevice = Business.getSubDevice(mid ?: "", linkedController.addr)
            val moduleBean = ModuleBean(MID = mid ?: "", addr = linkedController.addr, pCode = subDevice?.pcode ?: 0, param = param ?: "", panel = Business.getSubDevicePanel(
                    Business.deviceList, mid ?: "", linkedController.addr,
                    linkedController.port, 0
                ))
            moduleBean.port=linkedController.port
            arrayList.add(moduleBean)
        }
        return arrayList
    }

    /**
     * Outside demo mode, drops entries with address 0, entries whose sub-device is missing and
     * entries whose product code is not one of the five listed; the i-- before i++ keeps the index
     * on the element that moved into the removed slot.
     */
    fun getV2WeatherStationLinkedControllers(isDEMO: Boolean): ArrayList<ModuleBean> {
        val v2WeatherStationControllers = getV2WeatherStationControllers()
        if (!isDEMO) {
            var i = 0
            while (i < v2WeatherStationControllers.size) {
                val subDevice = Business.getSubDevice(
                    mid ?: "", v2WeatherStationControllers[i].addr
                )
                if (v2WeatherStationControllers[i].addr == 0 || subDevice == null || (subDevice.pcode != ProductModels.thermostatHtv103Frf.pCode && subDevice.pcode != ProductModels.thermostatHtv203Frf.pCode && subDevice.pcode != ProductModels.thermostatHtv0540Frf.pCode && subDevice.pcode != ProductModels.thermostatHtv0542Frf.pCode && subDevice.pcode != ProductModels.panelHtp115Frf.pCode)) {
                    v2WeatherStationControllers.removeAt(i)
                    i--
                }
                i++
            }
        }
        return v2WeatherStationControllers
    }

    /**
     * Outside demo mode, removes the address-0 placeholders that v2WeatherStationModules inserts
     * for empty slots.
     */
    fun getV2WeatherStationLinkedModules(isDEMO: Boolean): ArrayList<ModuleBean> {
        val v2WeatherStationModules = this.v2WeatherStationModules
        if (!isDEMO) {
            var i = 0
            while (i < v2WeatherStationModules.size) {
                if (v2WeatherStationModules[i].addr == 0) {
                    v2WeatherStationModules.removeAt(i)
                    i--
                }
                i++
            }
        }
        return v2WeatherStationModules
    }

    /**
     * Builds one module per linked-sensor entry so list positions match table slots; an entry
     * whose sub-device cannot be found becomes an address-0 placeholder with icon 0, while found
     * modules copy the entry's icon to lcdIcon.
     */
    val v2WeatherStationModules: ArrayList<ModuleBean> get() {
        val arrayList = ArrayList<ModuleBean>()
        val v2WeatherSensorLinkedSensors = getV2WeatherSensorLinkedSensors()
        for (i in v2WeatherSensorLinkedSensors.indices) {
            val linkedSensor = v2WeatherSensorLinkedSensors[i]
            val subDevice = Business.getSubDevice(mid ?: "", linkedSensor.addr)
            if (subDevice != null) {
                val moduleBean = ModuleBean(MID = mid ?: "", addr = linkedSensor.addr, pCode = subDevice.pcode, param = param ?: "", panel = Business.getSubDevicePanel(
                        Business.deviceList, mid ?: "",
                        linkedSensor.addr, 1, 0
                    ))
                moduleBean.lcdIcon= linkedSensor.icon
                arrayList.add(moduleBean)
            } else {
                // Placeholder for an empty sensor slot
                val moduleBean2 = ModuleBean(addr = 0)
                moduleBean2.lcdIcon= 0
                arrayList.add(moduleBean2)
            }
        }
        return arrayList
    }

    /**
     * Field 7 parsed as a base-10 integer; 0 when missing or not a number.
     */
    val v2WeatherStationRainfallDisplayParam: Int get() {
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 7) {
                try {
                    return split[7].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return 0
    }

    /**
     * Field 8 parsed as a base-10 integer; 0 when missing or not a number.
     */
    val v2WeatherStationWeatherDisplayParam: Int get() {
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 8) {
                try {
                    return split[8].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return 0
    }

    /**
     * Field 5 parsed as linked sensors with entries whose sub-device is missing removed; there is
     * no length check or zero fallback here.
     */
    fun getV7WeatherSensorLinkedSensors(): ArrayList<LinkedSensor> {
        val arrayList = ArrayList<LinkedSensor>()
        if (param!!.isNotEmpty()) {
            val split = StringSplitter.splitList(param!!, arrayOf(","), 6)
            if (split.size > 5) {
                val linkedSensorsByParam = LinkedSensor.getLinkedSensorsByParam(split[5])
                var i = 0
                while (i < linkedSensorsByParam.size) {
                    val subDevice = Business.getSubDevice(mid ?: "", linkedSensorsByParam[i].addr)
                    if (subDevice == null) {
                        linkedSensorsByParam.removeAt(i)
                        i--
                    }
                    i++
                }
                arrayList.addAll(linkedSensorsByParam)
            }
        }
        return arrayList
    }

    /**
     * Demo mode makes the first three slots hold addresses 2, 3 and 4, inserting virtual
     * sensorHcs666FrfX modules wherever a slot is missing or holds another address. Example: [3,
     * 7] becomes [2 virtual, 3, 4 virtual, 7]. Outside demo mode the modules at addresses 2-4 are
     * removed instead.
     */
    fun getV7WeatherStationLinkedModules(isDEMO: Boolean): ArrayList<ModuleBean> {
        val v7WeatherStationModules = this.v7WeatherStationModules
        if (isDEMO) {
            // Fill addresses 2..4 with virtual modules where none is present
            for (i in 0..2) {
                if (v7WeatherStationModules.size <= i) {
                    val moduleBean = ModuleBean(MID = mid ?: "", addr = i + 2, pCode = ProductModels.sensorHcs666FrfX.pCode, param = param ?: "", panel = Business.getSubDevicePanel(
                            Business.deviceList, mid ?: "", i + 2, 1, 0
                        ))
                    moduleBean.isVirtual = true
                    v7WeatherStationModules.add(i, moduleBean)
                } else if (v7WeatherStationModules[i].addr != i + 2) {
                    val moduleBean2 = ModuleBean(MID = mid ?: "", addr = i + 2, pCode = ProductModels.sensorHcs666FrfX.pCode, param = param ?: "", panel = Business.getSubDevicePanel(
                            Business.deviceList, mid ?: "", i + 2, 1, 0
                        ))
                    moduleBean2.isVirtual = true
                    v7WeatherStationModules.add(i, moduleBean2)
                }
            }
        } else {
            var j = 0
            while (j < v7WeatherStationModules.size) {
                if (2 <= v7WeatherStationModules[j].addr && v7WeatherStationModules[j].addr < 5) {
                    v7WeatherStationModules.removeAt(j)
                    j--
                }
                j++
            }
        }
        return v7WeatherStationModules
    }

    /**
     * Orders linked sensors so that addresses 2-4 come first, sorted by address and without
     * duplicates, followed by the remaining linked sensors in table order. Addresses 2-4 that
     * exist as sub-devices but are not linked are added with the sensorHcs666FrfX product code,
     * and only addresses 3 and 4 copy the icon from the table.
     */
    val v7WeatherStationModules: ArrayList<ModuleBean> get() {
        val modules = arrayListOf<ModuleBean>()

        val linkedSensors = getV7WeatherSensorLinkedSensors()

        // 附加模块列表
        val priorityModules: ArrayList<ModuleBean> = arrayListOf()

        for (linkedSensor in linkedSensors) {
            val module =
                ModuleBean(
                    mid.orEmpty(),
                    linkedSensor.addr,
                    Business.getSubDevice(mid.orEmpty(), linkedSensor.addr)?.pcode ?: -1,
                    param = param.orEmpty(),
                    panel = Business.getSubDevicePanel(
                        Business.deviceList,
                        mid.orEmpty(),
                        linkedSensor.addr,
                        1,
                        0
                    )
                )
            if (module.addr == 3 || module.addr == 4) {
                module.lcdIcon = linkedSensor.icon
            }

            if (module.addr in 2..4) {
                var pexist = false
                for (each in priorityModules) {
                    if (module.addr == each.addr) {
                        pexist = true
                        break
                    }
                }
                if (!pexist) {
                    priorityModules.add(module)
                }
            } else {
                var exist = false
                for (each in priorityModules) {
                    if (module.addr == each.addr) {
                        exist = true
                        break
                    }
                }
                if (!exist) {
                    modules.add(module)
                }
            }
        }

        // Add a module for each existing sub-device at address 2, 3 or 4 that the link table did
        // not already supply.
        for (i in 2..4) {
            val subDevice = Business.getSubDevice(mid.orEmpty(), i)
            if (subDevice == null) {
                continue
            }

            // 是否存在
            var priorityExist = false
            for (j in priorityModules) {
                if (j.addr == subDevice.addr) {
                    priorityExist = true

                    break
                }
            }
            if (priorityExist) {
                continue
            }

            val module = ModuleBean(
                mid.orEmpty(),
                i,
                ProductModels.sensorHcs666FrfX.pCode,
                param = param.orEmpty(),
                panel = Business.getSubDevicePanel(Business.deviceList, mid.orEmpty(), i, 1, 0)
            )

            priorityModules.add(module)
        }

        // 按序号排序
        if (priorityModules.size > 1) {
            // Sorting by address fixes the order 2, 3, 4 whatever the table order was.
            priorityModules.sortBy { it.addr }
        }
        // Insert at the front so the fixed-address modules precede all others.
        modules.addAll(0, priorityModules)

        return modules
    }

    /**
     * Parses the first "|" group of a VD201 param as comma fields: address, product code, title
     * style, style, LCD icon, LCD value and name, where the numbers are hex and icon and name stay
     * text. Fewer than seven fields or any non-hex number returns null. Example:
     * "02,1A,00,01,3,0F,Pump" gives addr 2, pcode 26 and lcdValue 15.
     */
    fun getVD201FirstModule(): ModuleBean? {
        if (getVD201Param().isEmpty()) {
            return null
        }

        val mArray = getVD201Param().split("|")
        val e = mArray[0]

        val data = e.split(",")
        if (data.size < 7) {
            return null
        }

        try {
            val addr = data[0].toInt(16)
            val pcode = data[1].toInt(16)

            val titleStyle = data[2].toInt(16)
            val style = data[3].toInt(16)
            val lcdIcon = data[4]
            val lcdValue = data[5].toInt(16)
            val name = data[6]

            // The panel is only looked up with a non-empty mid; otherwise it stays null.
            val subDevicePanel = mid?.takeIf {
                it.isNotEmpty()
            }?.let {
                Business.getSubDevicePanel(
                    Business.deviceList,
                    mid!!,
                    addr,
                    1,
                    0
                )
            }

            return ModuleBean(
                mid!!,
                addr,
                pcode,
                titleStyle,
                style,
                name,
                lcdValue,
                lcdIcon,
                panel = subDevicePanel
            )
        } catch (e: NumberFormatException) {
            e.printStackTrace()

            return null
        }
    }

    /**
     * param only counts as a VD201 parameter on devices with the VD201 product code; others get an
     * empty string.
     */
    fun getVD201Param(): String {
        if (pcode == ProductModels.VD201.pCode) {
            return param
        }
        return ""
    }

    /**
     * Always returns a new bean carrying code; when several alerts share the code the last one's
     * text wins, and with none the text is empty.
     */
    fun getWarningTextBeanByCode(code: Int): WarningTextBean {
        val warningTextBean = WarningTextBean(code, text = "")

        for (each in alerts.filter { it.code == warningTextBean.code }) {
            warningTextBean.text = each.text
        }
        return warningTextBean
    }

    /** The text for a warning code on a device without ports (see getWarningTextBeanByCode). */
    fun getWarningTextByCode(code: Int): String = getWarningTextBeanByCode(code).text

    /**
     * Same lookup also matching textPort; the last match wins and no match gives an empty string.
     */
    fun getWarningTextByCode(code: Int, port: Int): String {
        var text = ""

        for (each in alerts.filter { it.code == code && it.textPort == port }) {
            text = each.text
        }

        return text
    }

    /**
     * Water-flow setting from the OTHERS dp at index 1 for normal DP devices; an empty string for
     * other devices, an empty param or a missing dp.
     */
    val waterFlowCustomParam: String get() {
        if (param.isNotEmpty() && Business.isNormalDpDevice(pcode, modelCode)) {
            // 水流量
            val waterFlowCustomDp =
                DpCodec.findPropertyDp(modelCode, DpCode.OTHERS, 1)

            if (waterFlowCustomDp != null) {
                // 水流量
                val dpValue = DpCodec.parseParams(param)[waterFlowCustomDp.dpId.toString()]

                if (dpValue != null) {
                    return dpValue
                }
            }
        }

        return ""
    }

    /**
     * 水龙头冲洗
     */
    fun getWaterFlushParamByPort(port: Int): String {
        // BLE devices read the AUTO_WATER dp for the port, the same dp code the low-humidity
        // accessors use; new-layout devices return comma field 3 of the port slice; otherwise an
        // empty string.
        val param = getParamByPort(port)
        if (Business.isBleDevice(pcode, modelCode)) {
            val autoWaterFlushDp =
                DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, port)

            if (autoWaterFlushDp != null) {
                val dpValue = DpCodec.parseParams(param)[autoWaterFlushDp.dpId.toString()]

                if (dpValue != null) {
                    return dpValue
                }
            }
        } else {
            if (param.isNotEmpty() && isNewParam()) {
                val mArray = param.split(",")
                if (mArray.size > 3) {
                    // 水龙头冲洗
                    return mArray[3]
                }
            }
        }

        return ""
    }

    /**
     * 查询气象传感器预警
     */
    val weatherSensorAlarms: ArrayList<AlarmBean> get() {
        // Alarm settings come from comma field 2; an empty param or fewer than three fields gives
        // an empty list.
        val alarms = arrayListOf<AlarmBean>()
        if (param.isEmpty()) {
            return alarms
        }

        val mArray = param.split(",")
        if (mArray.size <= 2) {
            return alarms
        }
        // 预警
        val alarmParamStr = mArray[2]

        alarms += AlarmBean.getAlarmsByParam(alarmParamStr)

        return alarms
    }

    /**
     * 查询气象传感器背光
     */
    val weatherSensorBacklight: BacklightBean get() {
        // Field 1 parsed by BacklightBean.getBacklightByParam; a missing field or a null parse
        // result gives a fresh default BacklightBean.
        val defaultBacklight = BacklightBean()

        if (param.isEmpty()) {
            return defaultBacklight
        }

        val mArray = param.split(",")
        if (mArray.size <= 1) {
            return defaultBacklight
        }
        // 背光
        val backlightParamStr = mArray[1]

        return BacklightBean.getBacklightByParam(backlightParamStr) ?: return defaultBacklight
    }

    /**
     * 查询气象传感器修正值
     */
    val weatherSensorCorrectionParam: String get() {
        // Field 4, or "00000000" when param is empty or has fewer than five fields.
        val defaultParam = "00000000"

        if (param.isEmpty()) {
            return defaultParam
        }

        val mArray = param.split(",")
        return if (mArray.size > 4) {
            // 修正值
            mArray[4]
        } else {
            defaultParam
        }
    }

    /**
     * 查询气象传感器语言
     */
    val weatherSensorLanguage: Int get() {
        // Field 0 as hex, so "0A" gives 10; an empty param or non-hex text gives 0.
        val defaultLanguage = 0
        if (param.isEmpty()) {
            return defaultLanguage
        }

        val mArray = param.split(",")

        return try {
            val languageStr = mArray[0]
            languageStr.toInt(16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            defaultLanguage
        }
    }

    /**
     * 查询气象传感器联控灯光
     */
    fun getWeatherSensorLinkedControllers(): ArrayList<LinkedController> {
        // Field 6 parsed as controllers, dropping those whose sub-device is gone; the index only
        // advances when an entry is kept.
        val defaultLinkedControllers = arrayListOf<LinkedController>()

        if (param.isEmpty()) {
            return defaultLinkedControllers
        }

        val mArray = param.split(",")
        if (mArray.size <= 6) {
            return defaultLinkedControllers
        }

        // 灯光
        val controllersParamStr = mArray[6]
        val controllers = LinkedController.getLinkedControllersByParam(controllersParamStr)
        var i = 0
        while (i < controllers.size) {
            val each = controllers[i]

            if (Business.getSubDevice(mid.orEmpty(), each.addr) == null) {
                controllers.removeAt(i)
                continue
            }
            i++
        }

        defaultLinkedControllers += controllers

        return defaultLinkedControllers
    }

    /**
     * 查询气象传感器联动传感器
     */
    fun getWeatherSensorLinkedSensors(): ArrayList<LinkedSensor> {
        // Field 5 parsed as sensors with missing sub-devices removed; weatherStationLinkedModules
        // and getWeatherStationModules use it to copy icons.
        val defaultLinkedSensors = arrayListOf<LinkedSensor>()

        if (param.isEmpty()) {
            return defaultLinkedSensors
        }

        val mArray = param.split(",")
        if (mArray.size <= 5) {
            return defaultLinkedSensors
        }

        // 传感器
        val sensorsParamStr = mArray[5]
        val sensors = LinkedSensor.getLinkedSensorsByParam(sensorsParamStr)
        var i = 0
        while (i < sensors.size) {
            val each = sensors[i]

            if (Business.getSubDevice(mid.orEmpty(), each.addr) == null) {
                sensors.removeAt(i)
                continue
            }
            i++
        }

        defaultLinkedSensors += sensors

        return defaultLinkedSensors
    }

    /**
     * 查询气象传感器预警参数
     */
    fun getWeatherSensorWarningParam(port: Int = 1): String {
        // Normal DP devices read the P_WARNING_VALUE dp for port, the first port by default;
        // others return comma field 3. "00" is returned whenever nothing is found.
        val defaultAlarms = "00"
        if (param.isEmpty()) {
            return defaultAlarms
        }

        return if (Business.isNormalDpDevice(pcode, modelCode)) {
            // 预警参数
            val alarmsDp = DpCodec.findPropertyDp(modelCode, DpCode.P_WARNING_VALUE, port)

            if (alarmsDp != null) {
                val dpValue = DpCodec.parseParams(param)[alarmsDp.dpId.toString()]

                if (dpValue != null) {
                    dpValue
                } else {
                    defaultAlarms
                }
            } else {
                defaultAlarms
            }
        } else {
            val mArray = param.split(",")
            if (mArray.size <= 3) {
                return defaultAlarms
            }
            // 预警参数
            mArray[3]
        }
    }

    /**
     * Modules parsed from style with missing sub-devices removed and the main module at address 1
     * left out, each given the icon of the matching linked-sensor entry; an empty or null style
     * gives an empty list.
     */
    val weatherStationLinkedModules: ArrayList<ModuleBean> get() {
        val modules = arrayListOf<ModuleBean>()

        if (!style.isNullOrEmpty()) {
            val moduleBeans = ModuleBean.getModuleBeansByParam(mid.orEmpty(), style)
            // 去掉不存在的子设备
            var i = 0
            while (i < moduleBeans.size) {
                val each = moduleBeans[i]
                if (Business.getSubDevice(mid.orEmpty(), each.addr) == null) {
                    moduleBeans.removeAt(i)
                    continue
                }
                i++
            }
            modules += moduleBeans
        }

        // 去掉主机模块
        if (modules.isNotEmpty()) {
            var i = 0
            while (i < modules.size) {
                if (modules[i].addr == 1) {
                    modules.removeAt(i)
                    continue
                }
                i++
            }
        }

        val linkedSensors = getWeatherSensorLinkedSensors()
        for (module in modules.filter { it.addr != 1 }) {
            for (linkedSensor in linkedSensors) {
                if (linkedSensor.addr == module.addr) {
                    module.lcdIcon = linkedSensor.icon
                    break
                }
            }
        }

        return modules
    }

    /**
     * Like weatherStationLinkedModules but keeps the main module, moved to index 0. When no module
     * has address 1 a new main module is created with its panel looked up at address 1, so the
     * list always has at least one element, which setWeatherStationLinkedModules relies on.
     */
    fun getWeatherStationModules(): ArrayList<ModuleBean> {
        val modules = arrayListOf<ModuleBean>()

        if (!style.isNullOrEmpty()) {
            val moduleBeans = ModuleBean.getModuleBeansByParam(mid.orEmpty(), style)
            // 去掉不存在的子设备
            var i = 0
            while (i < moduleBeans.size) {
                val each = moduleBeans[i]
                if (Business.getSubDevice(mid.orEmpty(), each.addr) == null) {
                    moduleBeans.removeAt(i)
                    continue
                }
                i++
            }
            modules += moduleBeans
        }

        if (modules.isNotEmpty()) {
            // 主机模块移到最前面，没有则补一个
            var i = 0
            while (true) {
                if (i >= modules.size) {
                    // The main module's product code is switchHws388WrfV7Alt for that model and
                    // sensorHws019WrfV2 for every other modelCode.
                    val mainPcode =
                        if (modelCode == ProductModels.switchHws388WrfV7Alt.modelCode) {
                            ProductModels.switchHws388WrfV7Alt.pCode
                        } else {
                            ProductModels.sensorHws019WrfV2.pCode
                        }
                    val module = ModuleBean(
                        mid.orEmpty(),
                        pCode = mainPcode,
                        param = param.orEmpty(),
                        panel = Business.getSubDevicePanel(Business.deviceList, mid.orEmpty(), 1, 1, 0)
                    )
                    modules.add(0, module)
                    break
                }
                val module = modules[i]
                // The existing main module is moved, not copied, to the front.
                if (module.addr == 1) {
                    modules.removeAt(i)
                    modules.add(0, module)
                    break
                }
                i++
            }
        } else {
            val mainPcode =
                if (modelCode == ProductModels.switchHws388WrfV7Alt.modelCode) {
                    ProductModels.switchHws388WrfV7Alt.pCode
                } else {
                    ProductModels.sensorHws019WrfV2.pCode
                }
            val module = ModuleBean(
                mid.orEmpty(),
                pCode = mainPcode,
                param = param.orEmpty(),
                panel = Business.getSubDevicePanel(Business.deviceList, mid.orEmpty(), 1, 1, 0)
            )
            modules.add(module)
        }

        val linkedSensors = getWeatherSensorLinkedSensors()
        for (module in modules.filter { it.addr != 1 }) {
            for (linkedSensor in linkedSensors) {
                if (linkedSensor.addr == module.addr) {
                    module.lcdIcon = linkedSensor.icon
                    break
                }
            }
        }

        return modules
    }

    /**
     * A "/" anywhere in param marks the new layout, in which plan and timer fields use "/" instead
     * of ","; because the whole param is checked, one new-format port makes every port read the
     * new way.
     */
    fun isNewParam(): Boolean {
        return param.contains("/")
    }

    /**
     * True only when the attribute matching the ATTR_FLOW_DET dp has a hex value of exactly 1; a
     * null attributeKv, unknown dp or empty value gives false.
     */
    val isSupportFlow: Boolean get() {
        if (this.attributeKv != null) {
            val TAG = DpCodec.TAG
            val findDpModel = DpCodec.findDpModel(modelCode, DpAttributeConstants.ATTR_FLOW_DET, 0)
            if (findDpModel != null) {
                var deviceAttribute: DeviceAttribute? = null
                val attributeKv = this.attributeKv
                if (attributeKv != null) {
                    for (elem in attributeKv) {
                        if (elem.dp_id == findDpModel.dpId.toString()) {
                            deviceAttribute = elem
                            break
                        }
                    }
                }
                val value = deviceAttribute?.value
                if (value != null && value.length != 0 && deviceAttribute != null) {
                    val attributeValue = deviceAttribute.value
                    if (attributeValue != null) {
                        NumberUtils.checkRadix(16)
                        if (java.lang.Integer.parseInt(attributeValue, 16) == 1) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * True when soil types are supported but param is empty or field 1 is shorter than the 24
     * characters soilType expects, the case complete021Param repairs.
     */
    fun needComplete021Param(): Boolean {
        if (supportSensorSoilType) {
            val param = this.param
            if (param == null || param.length == 0) {
                return true
            }
            val parts = StringSplitter.split(this.param, arrayOf(","), 6)
            if (parts.size < 2 || parts[1].length < 24) {
                return true
            }
        }
        return false
    }

    /**
     * Serializes the plans, passes them through TextReplace.replace with "," and "/" and stores
     * them under the M_W_PLAN dp, rebuilding the whole dp string. Nothing changes when param is
     * empty or the model has no such dp.
     */
    fun set406PlanParam(list: ArrayList<MultiZonePlanBean>) {
        try {
            if (param.length > 0) {
                val planParamByPlans = MultiZonePlanBean.getDpParamByPlans(list)
                val replace = TextReplace.replace(planParamByPlans, ",", "/")
                val TAG = DpCodec.TAG
                val findPropertyDp = DpCodec.findPropertyDp(modelCode, DpCode.M_W_PLAN, 0)
                if (findPropertyDp != null) {
                    val map = DpCodec.parseParams(param)
                    map[findPropertyDp.dpId.toString()] = replace
                    param = DpCodec.buildParams(modelCode, map, 0)
                    return
                }
                return
            }
        }  catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * Rewrites group 2 of the "|" groups with the serialized plans and keeps the other groups.
     * Example: "A|B|C|D" becomes "A|B|P|D". Nothing changes when param is empty.
     */
    fun set801PlanParam(list: ArrayList<MultiZonePlanBean>) {
        try {
            if (param.length > 0) {
                val split = StringSplitter.split(param, arrayOf("|"), 6)
                val slots = ArrayList<String>()
                CollectionUtils.addAll(split, slots)
                val paramByPlans = MultiZonePlanBean.getParamByPlans(list)
                // At least three groups are written, so group 2 always exists in the output.
                val size = if (slots.size > 3) slots.size else 3
                var result = ""
                for (i in 0..<size) {
                    if (i == 2) {
                        result = result + paramByPlans
                    } else if (i < slots.size) {
                        result = result + slots[i]
                    } else {
                        // A missing group contributes nothing but its separator, so "A" becomes
                        // "A||P".
                        result = "" + result
                    }
                    if (i < size - 1) {
                        result = result + "|"
                    }
                }
                param = result
                return
            }
        }  catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the name of a 1-based port. Single-port devices store valve as the whole portDescribe.
     * Multi-port devices replace entry i - 1 of the existing "|" list, or build a fresh list of
     * portNumber entries with only entry i - 1 filled. Example: no names, portNumber 3 and i 2
     * give "|valve|".
     */
    fun setDescByPort(valve: String, i: Int) {
        val portNumber = this.portNumber
        if (portNumber == null || portNumber != 1) {
            val portDescribe = this.portDescribe
            if (portDescribe != null && portDescribe.length != 0) {
                val portDescribe1 = this.portDescribe
                val list = if (portDescribe1 != null) StringSplitter.split(portDescribe1, arrayOf("|"), 6) else null
                val descriptions = list as ArrayList<String>
                // An i beyond the list leaves the names unchanged, but they are still rejoined.
                if (!descriptions.isEmpty() && descriptions.size >= i) {
                    descriptions[i - 1] = valve
                }
                this.portDescribe = ""
                val size = descriptions.size
                for (index in 0 until size) {
                    val currentDescribe = this.portDescribe
                    val portNumber1 = this.portNumber
                    // The last port's entry is written without a trailing separator
                    val entry = if (index != (portNumber1 ?: 0) - 1) {
                        BundleUtils.appendDelimiter(descriptions[index], "|")
                    } else {
                        descriptions[index]
                    }
                    this.portDescribe = currentDescribe + entry
                }
            } else {
                this.portDescribe = ""
                val portNumber1 = this.portNumber
                val count = portNumber1 ?: 0
                for (index in 0 until count) {
                    var entry = if (index == i - 1) valve else ""
                    val currentDescribe = this.portDescribe
                    if (index != count - 1) {
                        entry = entry + "|"
                    }
                    this.portDescribe = currentDescribe + entry
                }
            }
            return
        }
        this.portDescribe = valve
    }

    /**
     * Writes the 0..24 duration into the first two characters of field 1 and keeps the warning
     * value after it. Values below 16 get a leading 0, so 5 becomes "05". A param without field 1
     * gets one made of the duration plus "0000", and when the split yields nothing the result is
     * "0000," plus that.
     */
    fun setFLowMeterWarningDuration(i: Int) {
        val num: String
        if (i < 16) {
            NumberUtils.checkRadix(16)
            val hex = java.lang.Integer.toString(i, 16)
            num = "0" + hex
        } else {
            num = ViewHelpers.toRadixString(16, i, 16, "toString(...)")
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(param, delimiters, 6))
        if (parts.size <= 1) {
            param = if (!parts.isEmpty()) parts[0] + "," + num + "0000" else StringConcat.concatThree("0000,", num, "0000")
            return
        }
        if (parts[1].length < 2) {
            param = parts[0] + "," + num + "0000"
            return
        }
        // Everything after the first two characters of field 1, the warning value, is kept.
        val warningValue = parts[1].substring(2, parts[1].length)
        parts[1] = num + warningValue
        var result = ""
        val length = parts.size
        for (index in 0 until length) {
            result = ThemeResolver.appendItem(parts[index], result)
            if (index != parts.size - 1) {
                result = ViewUtils.concatStrings(result, ",")
            }
        }
        param = result
    }

    /**
     * Stores i as a two's-complement byte in the first two characters of field 0, so -2 becomes
     * 254, that is FE. The pressure byte after it is kept, and a field shorter than two characters
     * gets "00" appended. With no fields the result is the byte followed by "00,000000".
     */
    fun setFlowMeterCorrection(i: Int) {
        var hexByte = ViewHelpers.toRadixString(16, i and 255, 16, "toString(...)")
        if (hexByte.length == 1) {
            hexByte = "0" + hexByte
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(param, delimiters, 6))
        if (!parts.isEmpty()) {
            parts[0] = if (parts[0].length >= 2) hexByte + parts[0].substring(2, parts[0].length) else hexByte + "00"
            var result = ""
            val length = parts.size
            for (index in 0 until length) {
                result = ThemeResolver.appendItem(parts[index], result)
                if (index != parts.size - 1) {
                    result = ViewUtils.concatStrings(result, ",")
                }
            }
            param = result
            return
        }
        param = "$hexByte${"00,000000"}"
    }

    /**
     * Keeps the first two characters of field 0 and puts i, as a two's-complement byte, after
     * them; anything beyond the fourth character of field 0 is dropped. Example: "0A14" with 3
     * becomes "0A03".
     */
    fun setFlowMeterPressureFactor(i: Int) {
        var hexByte = ViewHelpers.toRadixString(16, i and 255, 16, "toString(...)")
        if (hexByte.length == 1) {
            hexByte = "0" + hexByte
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(param, delimiters, 6))
        if (!parts.isEmpty()) {
            parts[0] = if (parts[0].length >= 2) parts[0].substring(0, 2) + hexByte else "00" + hexByte
            var result = ""
            val length = parts.size
            for (index in 0 until length) {
                result = ThemeResolver.appendItem(parts[index], result)
                if (index != parts.size - 1) {
                    result = ViewUtils.concatStrings(result, ",")
                }
            }
            param = result
            return
        }
        param = "${"00" + hexByte}${",000000"}"
    }

    /**
     * Writes the warning value as four hex digits, zero-padded on the left, after the two-digit
     * duration in field 1; the byte swap is the inverse of flowMeterWarningValue. Example: 4660
     * (0x1234) is stored as "3412". A missing field 1 gets "00" for the duration.
     */
    fun setFlowMeterWarningValue(i: Int) {
        // Swap the two low bytes before writing the value as hex
        var warningHex = ViewHelpers.toRadixString(16, ((i shl 8) or (i shr 8)) and 65535, 16, "toString(...)")
        val length = 4 - warningHex.length
        val zero = "0"
        for (index in 0..<length) {
            warningHex = StringConcat.concat(zero, warningHex)
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(param, delimiters, 6))
        if (parts.size <= 1) {
            param = if (!parts.isEmpty()) parts[0] + ",00" + warningHex else StringConcat.concat("0000,00", warningHex)
            return
        }
        if (parts[1].length < 2) {
            param = parts[0] + ",00" + warningHex
            return
        }
        val durationHex = parts[1].substring(0, 2)
        parts[1] = durationHex + warningHex
        var result = ""
        val size = parts.size
        for (index in 0 until size) {
            result = ThemeResolver.appendItem(parts[index], result)
            if (index != parts.size - 1) {
                result = ViewUtils.concatStrings(result, ",")
            }
        }
        param = result
    }

    /**
     * Stores the low-humidity irrigation setting for port i. BLE devices write the AUTO_WATER dp.
     * New-layout devices overwrite comma field 2 of the port's entry, padding it to at least three
     * fields. Old-layout devices are converted: every port's plan becomes a "/"-separated field
     * and the setting becomes field 2 of port i, so afterwards isNewParam is true.
     */
    fun setLowHumidityIrrParamByPort(lowHumIrrParam: String, i: Int) {
        if (Business.isBleDevice(pcode, modelCode)) {
            val TAG = DpCodec.TAG
            val findPropertyDp = DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, i)
            if (findPropertyDp != null) {
                val map = DpCodec.parseParams(param)
                map[findPropertyDp.dpId.toString()] = lowHumIrrParam
                param = DpCodec.buildParams(modelCode, map, 0)
                return
            }
        } else if (isNewParam()) {
            val portNumber = this.portNumber
            var fieldCount = 3
            if (portNumber == null || portNumber != 1) {
                if (param.length > 0) {
                    val arrayList = ViewHelpers.copyToArrayList(StringSplitter.split(param, arrayOf("|"), 6))
                    if (arrayList.size >= i) {
                        val portIndex = i - 1
                        val split = ViewHelpers.copyToArrayList(StringSplitter.split(arrayList[portIndex], arrayOf(","), 6))
                        if (split.size > 2) {
                            fieldCount = split.size
                        }
                        arrayList[portIndex] = ""
                        // Example: entry "00,0A/0B" has two fields, fieldCount stays 3, and the
                        // entry becomes "00,0A/0B,P".
                        for (fieldIndex in 0..<fieldCount) {
                            if (fieldIndex == 2) {
                                arrayList[portIndex] = arrayList[portIndex] + lowHumIrrParam
                            } else if (fieldIndex < split.size) {
                                arrayList[portIndex] = "" + arrayList[portIndex] + split[fieldIndex]
                            } else {
                                arrayList[portIndex] = "" + arrayList[portIndex]
                            }
                            if (fieldIndex != fieldCount - 1) {
                                arrayList[portIndex] = arrayList[portIndex] + ","
                            }
                        }
                    }
                    // Rejoin all port entries with "|"; a port i past the list only rejoins them.
                    param = ""
                    val size = arrayList.size
                    for (entryIndex in 0 until size) {
                        val current = param
                        val entry = if (entryIndex != arrayList.size - 1) {
                            BundleUtils.appendDelimiter(arrayList[entryIndex], "|")
                        } else {
                            arrayList[entryIndex]
                        }
                        param = current + entry
                    }
                }
            } else if (param.length > 0) {
                val parts = ViewHelpers.copyToArrayList(StringSplitter.split(param, arrayOf(","), 6))
                if (parts.size > 2) {
                    fieldCount = parts.size
                }
                param = ""
                for (index in 0 until fieldCount) {
                    if (index == 2) {
                        param = param + lowHumIrrParam
                    } else if (index < parts.size) {
                        param = param + parts[index]
                    } else {
                        param = "" + param
                    }
                    if (index != fieldCount - 1) {
                        param = param + ","
                    }
                }
            }
        } else {
            val portNumber = this.portNumber
            if (portNumber == null || portNumber != 1) {
                if (param.length > 0) {
                    val portEntries = StringSplitter.split(param, arrayOf("|"), 6)
                    val entries = ArrayList<String>()
                    CollectionUtils.addAll(portEntries, entries)
                    param = ""
                    val size = entries.size
                    for (entryIndex in 0..<size) {
                        val fields = ViewHelpers.copyToArrayList(StringSplitter.split(entries[entryIndex], arrayOf(","), 2))
                        // Port i gets "first,plan/,setting,", other ports become "first,plan,,",
                        // or "first,/," when they had no plan. Example: "00,0A|01" with i 1
                        // becomes "00,0A/,P,|01,/,".
                        if (entryIndex == i - 1) {
                            var replace = if (fields.size > 1) TextReplace.replace(fields[1], ",", "/") else "/"
                            if (!StringSplitter.endsWith(replace, "/", false)) {
                                replace = "$replace/"
                            }
                            entries[entryIndex] =
                                fields[0] + "," + replace + "," + lowHumIrrParam + ","
                        } else if (fields.size > 1) {
                            fields[1] = TextReplace.replace(fields[1], ",", "/")
                            entries[entryIndex] =
                                fields[0] + "," + fields[1] + ",,"
                        } else {
                            entries[entryIndex] = fields[0] + ",/,"
                        }
                        param = param + (if (entryIndex == entries.size - 1) entries[entryIndex] else BundleUtils.appendDelimiter(entries[entryIndex], "|"))
                    }
                }
            } else if (param.length > 0) {
                // Single-port old layout: "00,0A,0B" becomes "00,0A/0B/,P,".
                val fields = ViewHelpers.copyToArrayList(StringSplitter.split(param, arrayOf(","), 2))
                val replace = if (fields.size > 1) TextReplace.replace(fields[1], ",", "/") else "/"
                val withSlash = if (!StringSplitter.endsWith(replace, "/", false)) "$replace/" else replace
                param = fields[0] + "," + withSlash + "," + lowHumIrrParam + ","
                return
            }
        }
    }

    /**
     * Writes planParams under the OTHERS dp for port i, which getOtherParamByPort reads back;
     * models without that dp are left unchanged.
     */
    fun setOtherParamByPort(planParams: String, i: Int) {
        val TAG = DpCodec.TAG
        val findPropertyDp = DpCodec.findPropertyDp(modelCode, DpCode.OTHERS, i)
        val planParamByPlans = findPropertyDp
        if (planParamByPlans != null) {
            val map = DpCodec.parseParams(param)
            map[planParamByPlans.dpId.toString()] = planParams
            param = DpCodec.buildParams(modelCode, map, 0)
        }
    }

    // Ports are separated by "|", the fields of one port by ","
    fun setPlanParamByPort(planParams: String, sort: Int) {
        // BLE devices store the plan, commas turned into slashes, in the WATER_PLAN dp for sort.
        // Devices for which getNewPortParam is false keep the old layout, replacing the text after
        // the first comma of the port entry with planParams as given. Other devices write the new
        // layout, in which the plan uses "/" and an empty plan is a lone "/".
        if (Business.isBleDevice(pcode, modelCode)) {
            val params = planParams.replace(",", "/")
            val wpPlanDp = DpCodec.findPropertyDp(modelCode, DpCode.WATER_PLAN, sort)
            if (wpPlanDp != null) {
                val oldParams = DpCodec.parseParams(param)
                oldParams[wpPlanDp.dpId.toString()] = params
                param = DpCodec.buildParams(modelCode, oldParams, 0)
            }
            return
        }
        if (!getNewPortParam()) {
            // Old layout, multi-port: port sort becomes "first,planParams"; a sort beyond the
            // entry list only rejoins the entries.
            if (portNumber != 1) {
                if (param.isNotEmpty()) {
                    val portValues =
                        ArrayList<String>()
                    portValues.addAll(
                        param.split("|")
                    )
                    if (portValues.size >= sort) {
                        // limit = 2 keeps the port's configuration field and discards its old
                        // plan.
                        val value = portValues[sort - 1].split(",", limit = 2)
                        val newPortValues = ArrayList<String>().apply {
                            addAll(value)
                        }
                        portValues[sort - 1] = "${newPortValues[0]},${planParams}"
                    }
                    param = ""
                    portValues.forEachIndexed { index, s ->
                        param = (
                            param + if (index != portValues.size - 1) {
                                s + "|"
                            } else {
                                s
                            }
                        )
                    }
                }
            } else if (param.isNotEmpty()) {
                val split = param.split(",", limit = 2)
                val liquids = ArrayList<String>().apply {
                    addAll(split)
                }
                param = "${liquids[0]},${planParams}"
            }
        } else {
            // An empty plan is written as "/"
            var plan: String
            // A plan without any "/" after the replacement gets a trailing one so isNewParam
            // recognises the result, so "0A" becomes "0A/".
            if (planParams.isNotEmpty()) {
                plan = planParams.replace(",", "/")
                if (!plan.contains("/")) {
                    plan += "/"
                }
            } else {
                plan = "/"
            }
            // Already in the new layout: only field 1 of the port entry changes, and an entry with
            // a single field is left as it is.
            if (isNewParam()) {
                if (portNumber != 1) {
                    if (param.isNotEmpty()) {
                        val portValues = ArrayList(param.split("|"))
                        if (portValues.size >= sort) {
                            val values = ArrayList(portValues[sort - 1].split(","))
                            if (values.size > 1) {
                                values[1] = plan
                            }
                            portValues[sort - 1] = ""
                            for (j in 0 until values.size) {
                                portValues[sort - 1] = portValues[sort - 1] + values[j]
                                if (j != values.size - 1) {
                                    portValues[sort - 1] = portValues[sort - 1] + ","
                                }
                            }
                        }
                        param = ""
                        portValues.forEachIndexed { index, s ->
                            param = (
                                param + if (index != portValues.size - 1) {
                                    s + "|"
                                } else {
                                    s
                                }
                            )
                        }
                    }
                } else if (param.isNotEmpty()) {
                    val values = ArrayList(param.split(","))
                    if (values.size > 1) {
                        values[1] = plan
                    }
                    param = ""
                    for (j in 0 until values.size) {
                        param = param + values[j]
                        if (j != values.size - 1) {
                            param = param + ","
                        }
                    }
                }
            } else {
                // Converting from the old layout: port sort becomes "first,plan,,", other ports
                // keep their plan with commas turned into slashes as "first,plan,,", or "first,/,"
                // without one. Example: single port "00,0A,0B" with plan "0C/" becomes "00,0C/,,".
                if (portNumber != 1) {
                    if (param.isNotEmpty()) {
                        val portValues = ArrayList<String>().apply {
                            addAll(param.split("|"))
                        }
                        param = ""
                        for (j in 0 until portValues.size) {
                            val values = ArrayList(portValues[j].split(",", limit = 2))
                            if (j == sort - 1) {
                                portValues[j] = "${values[0]},$plan,,"
                            } else if (values.size > 1) {
                                values[1] = values[1].replace(",", "/")
                                portValues[j] = "${values[0]},${values[1]},,"
                            } else {
                                portValues[j] = "${values[0]},/,"
                            }
                            param = (
                                param + if (j == portValues.size - 1) {
                                    portValues[j]
                                } else {
                                    portValues[j] + "|"
                                }
                            )
                        }
                    }
                } else if (param.isNotEmpty()) {
                    val values = ArrayList<String>().apply {
                        addAll(param.split(",", limit = 2))
                    }
                    param = "${values[0]},$plan,,"
                }
            }
        }
    }

    /**
     * Replaces the configuration part, the text before the first comma, of port sort while keeping
     * the plan after it; BLE devices instead merge the dps of portParam into the existing dp map.
     * With an empty multi-port param a fresh list of portNumber entries is built with only port
     * sort filled, so portNumber 3 and sort 2 give "|P|".
     */
    fun setPortParam(portParam: String, sort: Int) {
        if (Business.isBleDevice(pcode, modelCode)) {
            val spParam = DpCodec.parseParams(param)
            val params = DpCodec.parseParams(portParam)
            // Entries from portParam override those with the same key; other dps keep their
            // values.
            for ((k, v) in params) {
                spParam[k] = v
            }
            param = DpCodec.buildParams(modelCode, spParam, 0)
            return
        }
        if (portNumber == 1) {
            // Single port: only the first comma-separated field is replaced
            if (param.isEmpty()) {
                param = portParam
                return
            }
            val split = param.split(",", limit = 2)
            val portValues = ArrayList<String>().apply {
                addAll(split)
            }
            portValues[0] = portParam
            // A param without a comma has no plan part to keep.
            if (portValues.size == 1) {
                param = portValues[0]
            } else {
                param = "${portValues[0]},${portValues[1]}"
            }
        } else if (param.isNotEmpty()) {
            val portValues =
                ArrayList<String>().apply {
                    val split =
                        param.split("|")
                    addAll(split)
                }
            // A sort beyond the entry count leaves the entries as they were before the rejoin.
            if (portValues.size >= sort) {
                val split = portValues[sort - 1].split(",", limit = 2)
                val value = ArrayList<String>().apply {
                    addAll(split)
                }
                value[0] = portParam
                if (value.size == 1) {
                    portValues[sort - 1] = value[0]
                } else {
                    portValues[sort - 1] = "${value[0]},${value[1]}"
                }
            }
            param = ""
            portValues.forEachIndexed { index, s ->
                param = (
                    param + if (index != portValues.size - 1) {
                        s + "|"
                    } else {
                        s
                    }
                )
            }
        } else {
            param = ""
            val count = portNumber ?: 0
            for (i in 0 until count) {
                val v = if (i == sort - 1) {
                    portParam
                } else {
                    ""
                }
                param = (
                    param + if (i != count - 1) {
                        v + "|"
                    } else {
                        v
                    }
                )
            }
        }
    }

    /**
     * Replaces comma field 0 and keeps the rest; an empty param becomes tempParam alone. The size
     * check always passes because splitting yields at least one element.
     */
    fun setRainfallCorrectionParam(tempParam: String) {
        // 雨量修正值
        if (param.isNotEmpty()) {
            val paramArray_rainfall = ArrayList(param.split(","))
            if (paramArray_rainfall.size > 0) {
                paramArray_rainfall[0] = tempParam
                var result = ""
                for (i in 0 until paramArray_rainfall.size) {
                    result += paramArray_rainfall[i]
                    if (i < paramArray_rainfall.size - 1) {
                        result += ","
                    }
                }
                param = result
            } else {
                param = tempParam
            }
        } else {
            param = tempParam
        }
    }

    /**
     * Stores power as upper-case hex with at least two digits, 10 becoming "0A", under the
     * RF_POWER dp; models without that dp are left unchanged.
     */
    fun setRFPower(power: Int) {
        val dp = DpCodec.findPropertyDp(modelCode, DpCode.RF_POWER, 0) ?: return
        val oldParams = DpCodec.parseParams(param)
        oldParams[dp.dpId.toString()] = String.format("%02X", power)
        param = DpCodec.buildParams(modelCode, oldParams, 0)
    }

    // Fields: relay value, soil type, then three "00" defaults
    fun setRelayCommParam(relayCommParam: String) {
        // Sensors that support soil types keep five fields with the relay value first; missing
        // fields get the first cached soil type in field 1 and "00" elsewhere, and fields past the
        // fifth are dropped. Other sensors store the relay value as the whole param.
        if (supportSensorSoilType) {
            if (param.isNullOrEmpty()) {
                param = "$relayCommParam,${SoilTypeCache.getSoilTypes()[0].param},00,00,00"
            } else {
                val paramArray = ArrayList<String>().apply {
                    addAll(param.split(","))
                }
                // paramArray[0] always exists because splitting gives at least one element.
                paramArray[0] = relayCommParam
                var result = ""
                for (i in 0..4) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + SoilTypeCache.getSoilTypes()[0].param
                        } else if (i == 2 || i == 3) {
                            result + "00"
                        } else if (i == 4) {
                            result + "00"
                        } else {
                            result
                        }
                    if (i != 4) {
                        result += ","
                    }
                }
                param = result
            }
        } else {
            param = relayCommParam
        }
    }

    /**
     * Writes the W_PLAN_PER dp that getSeasonParam reads, at index 0 only; nothing happens if the
     * model has no such dp.
     */
    fun setSeasonParam(seasonParam: String) {
        val dp = DpCodec.findPropertyDp(modelCode, DpCode.W_PLAN_PER, 0) ?: return
        val oldParams = DpCodec.parseParams(param)
        oldParams[dp.dpId.toString()] = seasonParam
        param = DpCodec.buildParams(modelCode, oldParams, 0)
    }

    /**
     * value is masked to a byte and written as two upper-case hex digits into field 3, so -10
     * becomes "F6". An empty param becomes "00,,,F6,00". A param with fewer than four fields is
     * padded up to exactly four, with the first cached soil type in field 1, so no field 4 is
     * added here.
     */
    fun setSoilAttentionCorrectionValue(value: Int) {
        val hexString =
            Integer.toHexString(value and 255).uppercase(Locale.ENGLISH)
        val hexStr = if (hexString.length == 1) "0$hexString" else hexString
        if (param.isNullOrEmpty()) {
            param = "00,,,${hexStr},00"
        } else {
            val paramArray = ArrayList(param.split(","))
            var result = ""
            if (paramArray.size >= 4) {
                paramArray[3] = hexStr
                for (i in 0..paramArray.lastIndex) {
                    result += paramArray[i]
                    if (i != paramArray.lastIndex) {
                        result += ","
                    }
                }
            } else {
                for (i in 0..3) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + SoilTypeCache.getSoilTypes()[0].param
                        } else if (i == 2) {
                            result + "00"
                        } else if (i == 3) {
                            result + hexStr
                        } else {
                            result
                        }
                    if (i != 3) {
                        result += ","
                    }
                }
            }
            param = result
        }
    }

    /**
     * Writes the hex of value into field 1 and calibrationValue as upper-case hex into field 2,
     * padding a single digit with 0. An empty param becomes "00,value,cal,00,00", and fewer than
     * three fields are padded to five with "00".
     */
    fun setSoilHumidityCalibrationValue(value: ByteArray, calibrationValue: Int) {
        val valueHex = AppUtils.bytesToHex(value)
        val hexString =
            calibrationValue.toString(16).uppercase(Locale.ENGLISH)
        val hexStr = if (hexString.length == 1) "0$hexString" else hexString
        if (param.isNullOrEmpty()) {
            param = "00,$valueHex,$hexStr,00,00"
        } else {
            val paramArray = ArrayList(param.split(","))
            var result = ""
            if (paramArray.size >= 3) {
                paramArray[1] = valueHex
                paramArray[2] = hexStr
                for (i in 0..paramArray.lastIndex) {
                    result += paramArray[i]
                    if (i != paramArray.lastIndex) {
                        result += ","
                    }
                }
            } else {
                for (i in 0..4) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + valueHex
                        } else if (i == 2) {
                            result + hexStr
                        } else if (i == 3) {
                            result + "00"
                        } else if (i == 4) {
                            result + "00"
                        } else {
                            result
                        }
                    if (i != 4) {
                        result += ","
                    }
                }
            }
            param = result
        }
    }

    /**
     * Same byte encoding as setSoilAttentionCorrectionValue, written to field 4; an empty param
     * becomes "00,,,00," plus the byte, and shorter params are padded to five fields.
     */
    fun setSoilTemperatureCorrectionValue(value: Int) {
        val hexString =
            Integer.toHexString(value and 255).uppercase(Locale.ENGLISH)
        val hexStr = if (hexString.length == 1) "0$hexString" else hexString
        if (param.isNullOrEmpty()) {
            param = "00,,,00,${hexStr}"
        } else {
            val paramArray = ArrayList(param.split(","))
            var result = ""
            if (paramArray.size >= 5) {
                paramArray[4] = hexStr
                for (i in 0..paramArray.lastIndex) {
                    result += paramArray[i]
                    if (i != paramArray.lastIndex) {
                        result += ","
                    }
                }
            } else {
                for (i in 0..4) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + SoilTypeCache.getSoilTypes()[0].param
                        } else if (i == 2) {
                            result + "00"
                        } else if (i == 3) {
                            result + "00"
                        } else if (i == 4) {
                            result + hexStr
                        } else {
                            result
                        }
                    if (i != 4) {
                        result += ","
                    }
                }
            }
            param = result
        }
    }

    /**
     * Writes paramStr into field 1, the field soilType decodes; an empty param becomes
     * "00,paramStr,00,00,00" and a single-field param is padded to five fields.
     */
    fun setSoilTypeParam(paramStr: String) {
        if (param.isNullOrEmpty()) {
            param = "00,$paramStr,00,00,00"
        } else {
            val paramArray = ArrayList(param.split(","))
            var result = ""
            if (paramArray.size >= 2) {
                paramArray[1] = paramStr
                for (i in 0..paramArray.lastIndex) {
                    result += paramArray[i]
                    if (i != paramArray.lastIndex) {
                        result += ","
                    }
                }
            } else {
                for (i in 0..4) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + paramStr
                        } else if (i == 2) {
                            result + "00"
                        } else if (i == 3) {
                            result + "00"
                        } else if (i == 4) {
                            result + "00"
                        } else {
                            result
                        }
                    if (i != 4) {
                        result += ","
                    }
                }
            }
            param = result
        }
    }

    /**
     * No-argument constructor. Unlike the primary defaults it sets addr to 0, portNumber to null,
     * paramVersion to 0 and enabled to 1; a null portNumber sends port-aware methods down their
     * multi-port branches, where it counts as zero ports when fresh lists are built.
     */
    constructor() : this(
        "",
        "",
        0,
        "",
        0,
        0,
        "",
        "",
        "",
        "",
        null,
        "",
        null,
        null,
        null,
        ArrayList<WarningTextBean>(),
        "",
        0,
        null,
        null,
        1
    )

    /**
     * Replaces the contents of alerts in place, so other holders of the same list see the change.
     */
    fun setWarningText(alert: ArrayList<WarningTextBean>) {
        alerts.clear()
        alerts.addAll(alert)
    }

    /**
     * Stores the timer text for a 1-based port. Devices passing getNewPortParam use the "/" form,
     * with an empty timer written as "/": in the new layout only field 1 of the port changes,
     * while an old-layout param is converted for every port. Other devices keep the old layout and
     * replace everything after the first comma with timerParams.
     */
    fun setTimerParamByPort(timerParams: String, portIndex: Int) {
        if (getNewPortParam()) {
            var timerParam = if (timerParams.isNotEmpty()) {
                val timerParam = timerParams.replace(",", "/")
                if (!timerParam.contains("/")) "$timerParam/" else timerParam
            } else "/"
            if (isNewParam()) {
                if (portNumber != null && portNumber == 1) {
                    if (param.isNotEmpty()) {
                        val params = param.split(",").toMutableList()
                        if (params.size > 1) {
                            params[1] = timerParam
                        }
                        param = ""
                        params.indices.forEach {
                            param += params[it]
                            if (it != params.size - 1) param += ","
                        }
                    } else {
                        // A fresh single-port param starts with "00" as its configuration field.
                        var sparam = "00,$timerParam"
                        param = sparam
                    }
                } else {
                    if (param.isNotEmpty()) {
                        val ports = param.split("|").toMutableList()
                        if (ports.size >= portIndex) {
                            val port = ports[portIndex - 1]
                            val portParams = port.split(",").toMutableList()
                            if (portParams.size > 1) {
                                portParams[1] = timerParam
                            }
                            ports[portIndex - 1] = ""
                            portParams.indices.forEach {
                                ports[portIndex - 1] += portParams[it]
                                if (it != portParams.size - 1) ports[portIndex - 1] += ","
                            }
                        }
                        param = ""
                        ports.indices.forEach { index ->
                            param += (if (index != ports.size - 1) (ports[index] + "|") else ports[index])
                        }
                    } else {
                        // Fresh multi-port param: port portIndex gets "00,timer" and every other
                        // port "00,", so portNumber 3 and portIndex 2 give "00,|00,timer|00,".
                        param = ""
                        for (i in 0 until (portNumber ?: 0)) {
                            if (portIndex - 1 == i) {
                                param += "00,$timerParam"
                            } else {
                                param += "00,"
                            }
                            if (i != (portNumber ?: 0) - 1) {
                                param += "|"
                            }
                        }
                    }
                }
            } else {
                if (portNumber != null && portNumber == 1) {
                    if (param.isNotEmpty()) {
                        val params: MutableList<String> =
                            param.split(",".toRegex(), 2).toMutableList()
                        // Single-port conversion drops every old field after the first and writes
                        // "first,timer,".
                        param = "${params[0]},$timerParam,"
                    } else {
                        param = "00,$timerParam,"
                    }
                } else {
                    // Conversion from the old layout for all ports: port portIndex becomes
                    // "first,timer,", others "first,plan,", or "first,/," without a plan.
                    if (param.isNotEmpty()) {
                        val ports: MutableList<String> = param.split("|").toMutableList()
                        param = ""
                        ports.indices.forEach { index ->
                            val port = ports[index]
                            val params: MutableList<String> = port.split(",", limit = 2).toMutableList()
                            if (index == portIndex - 1) {
                                ports[index] = "${params[0]},$timerParam,"
                            } else {
                                if (params.size > 1) {
                                    params[1] = params[1].replace(",", "/")
                                    ports[index] = "${params[0]},${params[1]},"
                                } else {
                                    ports[index] = "${params[0]},/,"
                                }
                            }
                            param += if (index == ports.size - 1) ports[index] else (ports[index] + "|")
                        }
                    } else {
                        param = ""
                        for (i in 0 until (portNumber ?: 0)) {
                            if (portIndex - 1 == i) {
                                param += "00,$timerParam"
                            } else {
                                param += "00,"
                            }
                            if (i != (portNumber ?: 0) - 1) {
                                param += "|"
                            }
                        }
                    }
                }
            }
        } else {
            if (portNumber != null && portNumber == 1) {
                if (param.isNotEmpty()) {
                    // Old layout: everything after the first comma is replaced, so "05,0A,0B" with
                    // "0C" becomes "05,0C".
                    val params = param.split(",", limit = 2)
                    param = "${params[0]},$timerParams"
                } else {
                    param += "00,$timerParams"
                }
            } else if (param.isNotEmpty()) {
                val ports = param.split("|").toMutableList()
                if (ports.size >= portIndex) {
                    val port = ports[portIndex - 1]
                    val params = port.split(",".toRegex(), 2).toMutableList()
                    ports[portIndex - 1] = "${params[0]},$timerParams"
                }
                param = ""
                ports.indices.forEach { index ->
                    param += (if (index != ports.size - 1) (ports[index] + "|") else ports[index])
                }
            } else {
                param = ""
                for (i in 0 until (portNumber ?: 0)) {
                    if (portIndex - 1 == i) {
                        param += "00,$timerParams"
                    } else {
                        param += "00,"
                    }
                    if (i != (portNumber ?: 0) - 1) {
                        param += "|"
                    }
                }
            }
        }
    }

    /**
     * BLE devices write the AUTO_WATER dp for the port. Non-BLE single-port devices keep field 0
     * and field 1, add a trailing "/" to the plan when needed, leave field 2 empty and put the
     * setting in field 3, so "00,0A" becomes "00,0A/,,F". Multi-port non-BLE devices and an empty
     * param are left unchanged.
     */
    fun setWaterFlushParamByPort(waterFlushParam: String, portIndex: Int) {
        if (Business.isBleDevice(
                pcode,
                modelCode
            )
        ) {
            val dp = DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, portIndex)
            if (dp != null) {
                val dps = DpCodec.parseParams(param)
                dps[dp.dpId.toString()] = waterFlushParam
                param = DpCodec.buildParams(modelCode, dps, 0)
            }
        } else {
            if (portNumber != null && portNumber == 1) {
                if (param.isNotEmpty()) {
                    val params = param.split(",").toMutableList()
                    var timerParam = if (params.size > 1) {
                        params[1].replace(",", "/")
                    } else {
                        "/"
                    }
                    if (!timerParam.contains("/")) timerParam =
                        "$timerParam/"
                    param = "${params[0]},$timerParam,,$waterFlushParam"
                }
            }
        }
    }

    /**
     * Concatenates the linked-sensor text of every module in the demo list, substituting module's
     * text where the address matches, and stores the result in field 5.
     */
    fun setV2WeatherStationLinkedParam(module: ModuleBean) {
        var param = ""
        getV2WeatherStationLinkedModules(true)
            .forEach { bean ->
                param = if (bean.addr == module.addr) {
                    param + module.linkedSensor.param
                } else {
                    param + bean.linkedSensor.param
                }
            }
        setWeatherSensorLinkedSensorsParam(param)
    }

    /**
     * Encodes the first three slots, addresses 2-4, with "0000" for virtual modules and
     * ThemeResolver.joinParts otherwise, then appends linkedSensorParam and stores the result in
     * field 5; the demo list always has at least three entries.
     */
    fun setV7WeatherStationLinkedParam(linkedSensorParam: String) {
        val module = getV7WeatherStationLinkedModules(true)
        var lightParams = "000000000000"
        if (module.size >= 3) {
            lightParams = ""
            for (i in 0 until 3) {
                val module = module[i]
                if (module.isVirtual) {
                    lightParams += "0000"
                } else {
                    lightParams += ThemeResolver.joinParts(
                        i + 2,
                        module.lcdIcon,
                        "0",
                        "0"
                    )
                }
            }
        }
        setWeatherSensorLinkedSensorsParam(lightParams + linkedSensorParam)
    }

    /**
     * Field 5; the V2 and V7 linked-param setters all end here.
     */
    fun setWeatherSensorLinkedSensorsParam(linkedParam: String) {
        setWeatherSensorParam(linkedParam, 5)
    }

    fun setWeatherSensorLinkedControllersParam(linkedParam: String) {
        setWeatherSensorParam(linkedParam, 6)
    }

    fun setWeatherSensorWarningParam(warningParam: String) {
        setWeatherSensorParam(warningParam, 3)
    }

    /**
     * Example: 5 is written "05" and 26 "1a", since Kotlin's toString(16) gives lower-case digits.
     */
    fun setWeatherSensorLanguageParam(index: Int) {
        // two hex digits, zero-padded below 0x10
        val i = if (index >= 16) {
            index.toString(16)
        } else {
            "0${index.toString(16)}"
        }
        setWeatherSensorParam(i, 0)
    }

    fun setWeatherSensorCalibrationParam(calibrationParam: String) {
        setWeatherSensorParam(calibrationParam, 4)
    }

    fun setWeatherSensorAlarmsParam(alarmsParam: String) {
        setWeatherSensorParam(alarmsParam, 2)
    }

    fun setWeatherSensorBacklightParam(backlightParam: String) {
        setWeatherSensorParam(backlightParam, 1)
    }

    /**
     * Field 8 as two lower-case hex digits, so 10 becomes "0a";
     * v2WeatherStationWeatherDisplayParam reads this field back.
     */
    fun setWeatherSensorWeatherDisplayParam(index: Int) {
        val i = index.toString(16)
        setWeatherSensorParam(if (i.length == 1) "0$i" else i, 8)
    }

    /**
     * Field 7, encoded the same way as the weather display value.
     */
    fun setWeatherSensorRainfallDisplayParam(index: Int) {
        val i = index.toString(16)
        setWeatherSensorParam(if (i.length == 1) "0$i" else i, 7)
    }

    /**
     * Rewrites style with the main module from getWeatherStationModules first, followed by modules
     * in the given order.
     */
    fun setWeatherStationLinkedModules(modules: ArrayList<ModuleBean>) {
        val station = getWeatherStationModules()
        val linkedModules = ArrayList<ModuleBean>()
        linkedModules.add(station[0])
        linkedModules.addAll(modules)
        style = ModuleBean.getParamByModules(linkedModules)
    }

    /**
     * Clears the rain-bypass date and zone mask in group 0 of an 801 param. index + 2 is 4, or 6
     * when bit 7 of the first byte is set, the same offset get801RainByPass uses; the eight date
     * digits and the next two or four digits, four when memorySize is above 8, become zeros, and
     * anything after them in group 0 is dropped. Other groups are kept.
     */
    fun turnOff801RainBypass(memorySize: Int = 8) {
        try {
            if (param.isNotEmpty()) {
                val params = param.split("|").toMutableList()
                val dp8 = params[0]
                val sub = dp8.substring(0, 2)
                var index = 0
                // bit 7 of the first byte shifts the field by one byte
                if (sub.toInt(16) shr 7 and 1 == 1) {
                    index = 4
                } else {
                    index = 2
                }
                val cleared: String
                if (memorySize > 8) {
                    cleared = dp8.substring(0, index + 2) + "000000000000"
                } else {
                    cleared = dp8.substring(0, index + 2) + "0000000000"
                }

                param = ""
                for (i in params.indices) {
                    param += if (i == 0) cleared
                    else params[i]
                    if (i < params.size - 1) {
                        param += "|"
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Same clearing for the 406 M_W_TIMER dp: 12 zeros replace the date and following digits when
     * the byte at index equals 16, otherwise 10. The dp is written back only when the model
     * defines it.
     */
    fun turnOff406RainBypass() {
        try {
            if (param.isNotEmpty()) {
                val dp = DpCodec.findPropertyDp(modelCode, DpCode.M_W_TIMER, 0)
                val params = DpCodec.parseParams(param)
                val sub = if (dp != null) params[dp.dpId.toString()].orEmpty() else ""
                var index = 2
                // bit 7 of the first byte shifts the field by one byte
                if (sub.substring(0, 2).toInt(16) shr 7 and 1 == 1) {
                    index = 4
                }
                // The byte after the optional prefix byte selects how many digits are cleared.
                val manualFeed = sub.substring(index, index + 2).toInt(16)
                val cleared: String
                if (manualFeed == 16) {
                    cleared = sub.substring(0, index + 2) + "000000000000"
                } else {
                    cleared = sub.substring(0, index + 2) + "0000000000"
                }
                if (dp!= null) {
                    params[dp.dpId.toString()] = cleared
                    param = DpCodec.buildParams(modelCode, params, 0)
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Spells out every constructor property, with alerts and attributeKv printed through their own
     * toString.
     */
    override fun toString(): String {
        return "SubDevice(sid=$sid, mid=$mid, addr=$addr, did=$did, pcode=$pcode, modelCode=$modelCode, name=$name, model=$model, displayModel=$displayModel, softVer=$softVer, portDescribe=$portDescribe, param=$param, style=$style, function=$function, portNumber=$portNumber, alerts=$alerts, mac=$mac, paramVersion=$paramVersion, attributeKv=$attributeKv, planJson=$planJson, enabled=$enabled)"
    }

    /**
     * Mode of the soonest upcoming plan among the OTHERS-dp plans of the port, 0 when there are
     * none. Plans must be on and pass canTakeOn, and repeatMode 4 plans need a selected day. Days
     * advance from today until some plan can execute; on that day the earliest start wins.
     */
    fun getPortNextMWPlanMode(portNumber: Int, time: Long): Int {
        val data = getOtherParamByPort(portNumber)
        val plans = PlanBeanMW.getPlansByParam(data, portNumber, Business.isBleDevice(pcode, modelCode))
        if (plans != null) {
            // filter available plans
            val available  = plans.filter { it.isTakeOn && it.canTakeOn() } .filter {
                if (it.repeatMode == 4) {
                    // specific-days mode needs at least one selected day
                    return@filter it.repeatDay.any { d -> d }
                }
                return@filter true
            }
            if (available.isEmpty()) {
                return 0
            }
            // get recent plan in time
            var date = T4Date.getT4DateCurrentTime()
            var recentPlans = arrayListOf<PlanBeanMW>()
            while (recentPlans.isEmpty()) {
                val temp = arrayListOf<PlanBeanMW>()
                for (plan in available) {
                    if (plan.canExecute(date)) {
                        temp.add(plan)
                    }
                }
                recentPlans = temp
                if (recentPlans.isEmpty()) {
                    date = T4Date.getNextDateByTimeStamp(date.getDayTimeStamp())
                }
            }
            // get the soonest plan
            var soonPlan = recentPlans.first()
            // Starts are compared as hour * 60 + minute; a plan replaces the current pick only
            // when strictly earlier, so ties keep the first.
            for (plan in recentPlans) {
                val soonTime = soonPlan.startHour * 60 + soonPlan.startMinute
                val temTime = plan.startHour * 60 + plan.startMinute
                if (soonTime > temTime) {
                    soonPlan = plan
                }
            }
            return soonPlan!!.mode
        }
        return 0
    }

    /**
     * Same selection as getPortNextMWPlanMode, returned as yyyy/MM/dd HH:mm with every part but
     * the year zero-padded to two digits; an empty string means no usable plan.
     */
    fun getPortNextMWPlanTime(portNumber: Int, time: Long): String {
        val data = getOtherParamByPort(portNumber)
        val plans = PlanBeanMW.getPlansByParam(data, portNumber, Business.isBleDevice(pcode, modelCode))
        if (plans == null) {
            return ""
        }
        // filter available plans
        val available  = plans.filter { it.isTakeOn && it.canTakeOn() } .filter {
            if (it.repeatMode == 4) {
                // specific-days mode needs at least one selected day
                return@filter it.repeatDay.any { d -> d }
            }
            return@filter true
        }
        if (available.isEmpty()) {
            return ""
        }
        // get recent plan in time
        var date = T4Date.getT4DateCurrentTime()
        var recentPlans = arrayListOf<PlanBeanMW>()
        while (recentPlans.isEmpty()) {
            val temp = arrayListOf<PlanBeanMW>()
            for (plan in available) {
                if (plan.canExecute(date)) {
                    temp.add(plan)
                }
            }
            recentPlans = temp
            if (recentPlans.isEmpty()) {
                date = T4Date.getNextDateByTimeStamp(date.getDayTimeStamp())
            }
        }
        // get the soonest plan
        var soonPlan = recentPlans.first()
        for (plan in recentPlans) {
            val soonTime = soonPlan.startHour * 60 + soonPlan.startMinute
            val temTime = plan.startHour * 60 + plan.startMinute
            if (soonTime > temTime) {
                soonPlan = plan
            }
        }
        // get time
        val month = date.month.toString().padStart(2, '0')
        val day = date.date.toString().padStart(2, '0')
        val hour = soonPlan!!.startHour.toString().padStart(2, '0')
        val minute = soonPlan!!.startMinute.toString().padStart(2, '0')
        return "${date.year}/$month/$day $hour:$minute"
    }

    /**
     * Overload removing by module.addr: every matching module is dropped and the index only
     * advances past kept ones; param is not changed.
     */
    fun deleteVD201Module(module: ModuleBean): String {
        val mods = ModuleBean.getModuleBeansByParam(this.mid!!, this.param)
        var i = 0
        while (i < mods.size) {
            val mod = mods[i]
            if (mod.addr == module.addr) {
                mods.removeAt(i)
            } else {
                i += 1
            }
        }
        return ModuleBean.getParamByModules(mods)
    }

    /**
     * Same removal on the module list held in style.
     */
    fun deleteWeatherStationModule(module: ModuleBean): String {
        val mods = ModuleBean.getModuleBeansByParam(this.mid!!, this.style)
        var i = 0
        while (i < mods.size) {
            val mod = mods[i]
            if (mod.addr == module.addr) {
                mods.removeAt(i)
            } else {
                i += 1
            }
        }
        return ModuleBean.getParamByModules(mods)
    }

    /**
     * With isAll true every entry of field 6 is returned, placeholders and missing devices
     * included; otherwise entries without a sub-device are removed, as in the no-argument
     * overload.
     */
    fun getWeatherSensorLinkedControllers(isAll: Boolean): ArrayList<LinkedController> {
        val arrayList = arrayListOf<LinkedController>()
        if (this.param.isNotEmpty()) {
            val splitParams = this.param.split(",")
            if (splitParams.size > 6) {
                val linkedPara = splitParams[6]
                val controllers = LinkedController.getLinkedControllersByParam(linkedPara)
                if (!isAll) {
                    var i = 0
                    while (i < controllers.size) {
                        val controller = controllers[i]
                        if (Business.getSubDevice(this.mid ?: "", controller.addr) == null) {
                            controllers.removeAt(i)
                        } else {
                            i += 1
                        }
                    }
                }
                arrayList.addAll(controllers)
            }
        }
        return arrayList
    }

    /**
     * Port name when one is set, otherwise the device name, or an empty string.
     */
    fun getDisplayName(portNumber: Int): String {
        val desc = getDescByPort(portNumber)
        if (desc != null && desc.isNotEmpty()) {
            return desc
        }
        return this.name ?: ""
    }

    /**
     * Rebuilds field 5 from the demo module list: slots 0-2 use module's own linked text when its
     * address matches, "0000" for virtual modules, or "0" + address + "0" + icon, so slot 1 with
     * icon 5 gives "0305". Later modules use a two-digit lower-case hex address, "0" and the icon,
     * so address 10 with icon 2 gives "0a02".
     */
    fun setV7WeatherStationLinkedParam(module: ModuleBean) {
        val modules = getV7WeatherStationLinkedModules(true)
        var param = ""
        if (modules.size >= 3) {
            for ((i, bean) in modules.withIndex()) {
                if (i in 0..2) {
                    if (bean.addr == module.addr) {
                        param += module.linkedSensor.param
                    } else {
                        if (bean.isVirtual) {
                            param += "0000"
                        } else {
                            param += "0${i + 2}0${bean.lcdIcon}"
                        }
                    }
                } else {
                    var addrStr = bean.addr.toString(16)
                    if (addrStr.length == 1) {
                        addrStr = "0$addrStr"
                    }
                    param += addrStr + "0" + bean.lcdIcon
                }
            }
        } else {
            val linkedParam = module.linkedSensor.param
            if (module.addr in 3..4) {
                val start = (module.addr - 3) * 4
                val prefix = "000000000000".substring(0, start + 4)
                val suffix = "000000000000".substring(start + 8, 12)
                param = prefix + linkedParam + suffix
            } else {
                param ="000000000000"
            }
        }
        setWeatherSensorLinkedSensorsParam(param)
    }
}
