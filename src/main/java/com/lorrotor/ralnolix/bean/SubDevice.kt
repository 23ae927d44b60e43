package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import app.util2.DpCodec
import app.util2.SoilTypeCache
import com.lorrotor.ralnolix.api.Business
import java.util.Calendar
import java.util.TimeZone

open class SubDevice : Parcelable {

    private var sid: String? = null
    private var mid: String? = null
    private var did: String? = null
    private var addr = 0
    private var pcode = 0
    private var modelCode = 0
    private var name: String? = null
    private var model: String? = null
    private var displayModel: String? = null
    private var softVer: String? = null
    private var mac: String? = null
    private var param: String? = null
    private var portDescribe: String? = null
    private var style: String? = null
    private var function: String? = null
    private var portNumber: Int? = null
    private var alerts: ArrayList<WarningTextBean>? = null
    private var attributeKv: ArrayList<DeviceAttribute>? = null
    private var paramVersion: Long? = null
    private var planJson: String? = null
    private var enabled: Int? = null

    constructor()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubDevice> = Creator()
    }

    private fun checkDailyConflict(pbn: PlanBeanNew, pbn1: PlanBeanNew, z: Boolean = true): Double {
        // start time of each plan in seconds of the day
        val sysSec1 = pbn.hour * 60 * 60 + pbn.minute * 60
        val sysSec2 = pbn1.hour * 60 * 60 + pbn1.minute * 60
        var limit1: Double
        var limit2: Double
        if (sysSec1 < sysSec2) {
            // The gap from the earlier start to the later one, divided by the earlier plan's
            // duration. For example, 06:00 (21600 s) and 07:00 (25200 s) with tempDuration 1800
            // give 3600 / 1800 = 2.0.
            limit1 = (sysSec2 - sysSec1).toDouble() / pbn.tempDuration
            // The gap wraps past midnight, from the later start to the earlier start on the next
            // day, divided by the later plan's duration: (21600 + 86400 - 25200) / tempDuration.
            limit2 = (sysSec1 + 60 * 60 * 24 - sysSec2).toDouble() / pbn1.tempDuration
            if (pbn.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                // In water-usage mode the ratio is cut to 0.0 when the plans overlap (below 1.0)
                // and to 5.0 when they don't.
                limit1 = if (limit1 < 1.0) 0.0 else 5.0
            }
            limit2 = if (pbn1.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                if (limit2 < 1.0) 0.0 else 5.0
            } else {
                limit2
            }
        } else {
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
        // With z true this returns the smaller of the two ratios. With z false it always returns
        // limit1, the ratio for the gap going forward from the earlier plan.
        return if (limit1 > limit2 && z) limit2 else limit1
    }

    private fun getParamByPort(i: Int): String {
        return if (Business.isBleDevice(getPcode(), getModelCode())) {
            val hashMap = DpCodec.parseParams(getParam())
            DpCodec.buildParams(getModelCode(), hashMap, i)
        } else {
            // Ports are 1-based. A single-port device returns the whole param, and a port beyond
            // the "|"-separated segments returns "".
            if (getPortNumber() == 1) getParam() else {
                if (getParam().isNotEmpty()) {
                    val split = getParam().split("|")
                    if (split.size >= i) split[i - 1] else ""
                } else ""
            }
        }
    }

    private fun setWeatherSensorParam(s1: String, position: Int) {
        // If the list is shorter than position + 1, it is padded with empty fields. For example,
        // "a,b" with position 4 becomes "a,b,,,s1".
        val split = ArrayList(getParam().split(","))
        var index: Int
        if (split.size > position) {
            split[position] = s1
        } else {
            // pad with empty fields up to the target position
            for (i1 in 0..position) {
                if (i1 < split.size) {
                    if (i1 == position) {
                        split[i1] = s1
                    }
                } else if (i1 == position) {
                    split.add(s1)
                } else {
                    split.add("")
                }
            }
        }
        var tempParam = ""
        index = 0
        while (index < split.size) {
            tempParam += split[index]
            if (index < split.size - 1) {
                tempParam += ","
            }
            index++
        }
        setParam(tempParam)
    }

    fun alterV7WeatherStationModule(module: ModuleBean): String {
        val modules = getV7WeatherStationModules()
        for (i in modules.indices) {
            val bean = modules[i]
            if (bean.addr == module.addr && bean.pCode == module.pCode) {
                modules[i] = module
                break
            }
        }
        return ModuleBean.getParamByModules(modules)
    }

    fun alterVD201Module(module: ModuleBean): String {
        // Each alter method returns the rebuilt string and leaves param as it is. Only the first
        // module that matches both addr and pCode is replaced. With no match, the list is
        // serialised unchanged.
        val modules = ModuleBean.getModuleBeansByParam(getMid()!!, getParam())
        for (i in modules.indices) {
            val bean = modules[i]
            if (bean.addr == module.addr && bean.pCode == module.pCode) {
                modules[i] = module
                break
            }
        }
        return ModuleBean.getParamByModules(modules)
    }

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

    fun clear551LikedSensor(addr: Int) {
        if (getParam().isNotEmpty()) {
            val configs = ArrayList(getParam().split(","))
            // Field 5 holds the linked sensors and must be at least 9 * 4 = 36 characters long
            // before it is parsed.
            if (configs.size > 5 && configs[5].length >= 9 * 4) {
                val linkedSensors = LinkedSensor.getLinkedSensorsByParam(configs[5])
                linkedSensors.forEach {
                    // A slot is cleared when it points to the removed addr, or when getMid() is
                    // set and that addr no longer has a sub-device under it.
                    if (it.addr == addr) {
                        it.addr = 0
                        it.icon = 0
                    } else if (getMid() != null) {
                        val subDevice = Business.getSubDevice(getMid()!!, it.addr)
                        if (subDevice == null) {
                            it.addr = 0
                            it.icon = 0
                        }
                    }
                }
                configs[5] = LinkedSensor.getParamByLinkedSensors(linkedSensors)
                var rParam = ""
                configs.indices.forEach {
                    rParam += configs[it]
                    if (it != configs.size - 1) {
                        rParam += ","
                    }
                }
                setParam(rParam)
            }
        }
    }

    fun clear801LinkZones(port: Int) {
        try {
            if (getParam().isNotEmpty()) {
                // The format is "|"-separated, and the zone list is the second segment. Each comma
                // item carries the port as two hex characters at positions 4 and 5.
                val split = getParam().split("|")
                val params = split.toCollection(ArrayList())
                if (params.size > (0 + 1).toInt()) {
                    val split1 = params[1].split(",")
                    val configs = split1.toCollection(ArrayList())
                    var configs1 = ""
                    configs.indices.forEach { it1 ->
                        val s1: String?
                        val item = configs[it1]
                        if (item.length >= 6) {
                            s1 = item.substring(4, 4 + 2)
                            // An item whose port characters are not hex throws here. The catch
                            // then skips setParam, so param keeps its old value.
                            if (s1.toInt(16) == port) {
                                val s2 = item.substring(0, 4)
                                val s3 = item.substring(6)
                                // Only the port characters are replaced with "00". The rest of the
                                // item stays as it was.
                                configs[it1] = "${s2}00${s3}"
                            }
                        }
                        configs1 += configs[it1]
                        if (it1 < configs.size - 1) {
                            configs1 += ","
                        }
                    }
                    var tempParam = ""
                    params.indices.forEach {
                        tempParam = if (it == 1) {
                            tempParam + configs1
                        } else {
                            tempParam + params[it]
                        }
                        if (it < params.size - (0 + 1)) {
                            tempParam += "|"
                        }
                    }
                    setParam(tempParam)
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    fun complete021Param() {
        if (getSupportSensorSoilType()) {
            val param = getParam()
            // An empty param gets "01" as its first field, but a short param is padded with "00"
            // there. getSoilTypes() must not be empty, or the [0] lookup fails.
            if (param == null || param.isEmpty()) {
                setParam(
                    "01," + SoilTypeCache.instance
                        .getSoilTypes()[0].param + ",00,00,00"
                )
            } else {
                var tempParam = ""
                val params = ArrayList(getParam().split(","))
                // Only the first five fields are kept. For example, "05" becomes
                // "05,<soil>,00,00,00", and any field after index 4 is dropped.
                for (index in 0..4) {
                    if (params.size - 1 >= index) {
                        tempParam += params[index]
                    } else {
                        when (index) {
                            0 -> tempParam += "00"
                            1 -> {
                                val get = SoilTypeCache.instance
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
                setParam(tempParam)
            }
        }
    }

    fun deleteVD201Module(addr: Int): String {
        val modules = ModuleBean.getModuleBeansByParam(getMid()!!, getParam())
        var index = 0
        // The index is not advanced after a removal, so every module with this addr is deleted,
        // including ones next to each other.
        while (index < modules.size) {
            if (modules[index].addr == addr) {
                modules.removeAt(index)
                continue
            }
            index++
        }
        return ModuleBean.getParamByModules(modules)
    }

    fun deleteWeatherStationModule(addr: Int): String {
        // Weather-station modules are read from style, not from param.
        val modules = ModuleBean.getModuleBeansByParam(getMid()!!, getStyle())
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

    fun get406IrrigationEndTime(): Long? {
        try {
            if (getParam().isNotEmpty()) {
                val subDevicePanel = Business.getSubDevicePanel(
                    Business.deviceList,
                    getMid() ?: "",
                    getAddr(),
                    1,
                    0
                    )
                if (subDevicePanel != null) {
                    // An end time is reported only while workMode is 1 or 2. Otherwise the result
                    // is null.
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
        // The end time is in seconds, so it is scaled to milliseconds before comparing with now.
        // The search starts at whichever is later.
        val irrigationEndTime = (get406IrrigationEndTime() ?: 0L) * 1000
        val mTime = if (irrigationEndTime > time1.timeInMillis) {
            irrigationEndTime
        } else {
            time1.timeInMillis
        }
        var mTemp = T4Date.getTimeByTimeStamp(mTime)
        val delayDate = get406RainDelayDate() ?: mTemp
        val delayPort = get406RainDelayPort()
        val temp = arrayListOf<MultiZonePlanBean>()
        // The search moves forward one day at a time until at least one enabled plan can run on
        // mTemp.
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
        temp.forEach {
            it.calculatePlanStartTime(mTemp, delayPort, delayDate)
            if (nextTime == null) {
                nextTime = it
            }
            // On a tie the first plan found is kept.
            if (it.portStartTimeInMills < nextTime!!.portStartTimeInMills) {
                nextTime = it
            }
        }
        // The hour and minute use the home's time zone, while year, month and day come from mTemp.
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

}
