package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.device2.ProductModels
import format.BundleUtils
import app.gateway.ViewHelpers
import util.AppLogger
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.GlobalModelCache

// This file is an excerpt of the class SubDevice. It holds the port plan timing,
// port parameter lookup, and sensor and soil parameter accessors.
// Members used here that other parts declare:
//   private fun getParamByPort(i: Int): String
//   val addrId: String
//   val function: String?
//   val param: String
//   fun getPlanParamByPort(i: Int): String
class SubDevice : Parcelable {
    var mid: String? = null
    var pcode: Int = 0
    var model: String? = null
    var modelCode: Int = 0
    var portNumber: Int? = null
    var softVer: String? = null
    var style: String? = null
    var sid: String? = null

    /**
     * 得到“下次执行时间”
     */
    fun getPortNextPlanTimeNew(port: Int, curTime: Long): String {
        val list = PlanBeanNew.getPlansByParam(getPlanParamByPort(port), port, Business.isBleDevice(pcode, modelCode))
        if (list == null) {
            return ""
        }

        val workDayPlanList = ArrayList<PlanBeanNew>()
        val cyclePlanList = ArrayList<PlanBeanNew>()
        // For this panel model only the first plan's mode is checked: mode 1 uses that plan alone
        // (enabled, duration > 0, repeatMode > 0), and mode 2 skips index 0 and uses the enabled
        // plans after it.
        if (ViewHelpers.isModelCode(ProductModels.panelHtp149Frf, GlobalModelCache.utils.findAndBindModelCode(this.modelCode)?.panelId)) {
            if (list.size > 0) {
                val planBeanNew1 = list[0]
                if (planBeanNew1.mode == 1 && planBeanNew1.isTakeOn && planBeanNew1.duration > 0 && planBeanNew1.repeatMode > 0) {
                    if (planBeanNew1.repeatMode == 4)
                    {
                        // A weekly plan (repeatMode 4) counts only if at least one weekday is set,
                        // so an all-false repeatDay drops it.
                        for (b in planBeanNew1.repeatDay)
                        {
                            if (b)
                            {
                                workDayPlanList.add(planBeanNew1)
                                break
                            }
                        }
                    }
                    else
                    if (planBeanNew1.repeatMode == 5)
                    {
                        cyclePlanList.add(planBeanNew1)
                    }
                    else
                    {
                        workDayPlanList.add(planBeanNew1)
                    }
                } else if (planBeanNew1.mode == 2) {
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
            // Other models use every enabled plan: repeatMode 5 goes to the cycle list and every
            // other mode goes to the workday list.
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

        // Returns an empty string when no plan qualifies.
        if (workDayPlanList.size > 0 || cyclePlanList.size > 0) {
            val rainDelayEndTime: T4Date
            // The start point is the open rain-delay end for models whose port param carries one;
            // otherwise, or when no delay is open, it is the current time.
            rainDelayEndTime = if (this.pcode == ProductModels.thermostatHtv124B.pCode ||
                this.pcode == ProductModels.thermostatHtv210B.pCode
            ) {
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
            // A rain delay that already ended gives way to curTime. curTime is compared in the
            // unit of getTimeStamp() but scaled by 1000 for getTimeByTimeStamp.
            val rainDelayEndTimeCurTimeStamp =
                if (rainDelayEndTime.getTimeStamp() >= curTime) rainDelayEndTime else T4Date.getTimeByTimeStamp(
                    curTime * 1000
                )
            // minPlanCalendar keeps the starting day, because curPlanDay may move forward below.
            val minPlanCalendar = rainDelayEndTimeCurTimeStamp.copy()
            var curPlanDay = rainDelayEndTimeCurTimeStamp
            val weekPlanList = ArrayList<PlanBeanNew>()
            if (workDayPlanList.isNotEmpty()) {
                // Moves forward one day at a time until at least one workday plan can run on
                // curPlanDay.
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

            // A cycle plan's callback may move curPlanDay to its next run day and adds that plan.
            // has4DayNextPlan tells it whether a weekly plan was already found.
            if (cyclePlanList.isNotEmpty()) {
                for (planBeanNew in cyclePlanList) {
                    val has4DayNextPlan = weekPlanList.isNotEmpty()
                    planBeanNew.getIntervalNextDay(
                        minPlanCalendar,
                        curPlanDay,
                        has4DayNextPlan
                    ) { nextDay ->
                        curPlanDay = nextDay
                        weekPlanList.add(planBeanNew)
                    }
                }
            }

            if (weekPlanList.isNotEmpty()) {
                var minPlan = PlanBeanNew(port = port)
                for (i in weekPlanList.indices) {
                    val planTmp = weekPlanList[i]
                    // For repeatMode 6 the hour and minute are recomputed as the first slot of the
                    // interval grid, anchored at effectiveDate, that is not earlier than
                    // curPlanDay's time of day.
                    if (planTmp.repeatMode == 6) {
                        // 成倍循环重新计算开始时间
                        var planTmpTime = 0L
                        val effectiveDate = planTmp.effectiveDate
                        if (effectiveDate != null) {
                            val planCalendar = effectiveDate.copy()
                            planCalendar.hour = planTmp.hour
                            planCalendar.minute = planTmp.minute
                            // Minutes since the epoch at the plan's start. Without an
                            // effectiveDate the anchor stays 0.
                            planTmpTime = planCalendar.getTimeStampInMillis() / 60 / 1000
                        }
                        val timeInterval = planTmp.intervalNum * 60
                        val dayBeginDate = curPlanDay.copy()
                        dayBeginDate.hour = 0
                        dayBeginDate.minute = 0
                        dayBeginDate.date = dayBeginDate.date + 1
                        // getTimeStamp() / 60 gives minutes here, matching the millisecond value
                        // divided by 60000, so this is the minutes from the anchor to the next
                        // midnight.
                        val todayStartTime = dayBeginDate.getTimeStamp() / 60 - planTmpTime
                        // Example: intervalNum 3 gives 180, and a remainder of 60 gives 1380
                        // (23:00). With curPlanDay at 10:30 (630), the loop steps down to 660, so
                        // the plan time is 11:00.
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
                    // Keeps the plan with the earliest time of day. On a tie the earlier list
                    // entry wins.
                    if (i == 0) {
                        minPlan = planTmp
                    } else if (planTmp.hour * 60 + planTmp.minute < minPlan.hour * 60 + minPlan.minute) {
                        minPlan = planTmp
                    }
                }

                // The result is "yyyy/MM/dd HH:mm", with single-digit fields padded by a leading
                // zero.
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

    fun getPortParamByPort(port: Int): String {
        // BLE devices return the whole port param. Others keep only the text before the first
        // comma (limit 2 splits once), and an empty param stays empty.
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
     * Example: addrId "A1" with i 2 gives "A1_2".
     */
    fun getRnId(i: Int): String = addrId + "_" + i

    // 获取联动模块
    fun getPowerStationLinkedModules(isXG: Boolean): ArrayList<ModuleBean> {
        val bindModuleList = ArrayList<ModuleBean>()
        if (param.isNotEmpty()) {
            // The sixth field holds 9 slots of 4 hex characters each: two for addr and two for
            // port. "0A03" gives addr 10, port 3.
            val params = param.split(",")
            if (params.size > 5) {
                val pairStr = params[5]
                // A field shorter than 36 characters is read as all-empty slots. A non-hex
                // character throws NumberFormatException.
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
                    // With isXG all 9 slots are returned, empty ones included, so the list index
                    // matches the slot. Otherwise only slots with a nonzero addr and port are
                    // kept.
                    if (isXG) {
                        val moduleBean = ModuleBean()
                        moduleBean.addr = addr
                        moduleBean.port = port
                        val midStr = this.mid ?: ""
                        moduleBean.panel = Business.getSubDevicePanel(Business.getDeviceList(), midStr,
                            addr, port, 0)
                        bindModuleList.add(moduleBean)
                    } else if (addr != 0 && port != 0) {
                        val moduleBean = ModuleBean()
                        moduleBean.addr = addr
                        moduleBean.port = port
                        val midStr = this.mid ?: ""
                        moduleBean.panel = Business.getSubDevicePanel(Business.getDeviceList(), midStr,
                            addr, port, 0)
                        bindModuleList.add(moduleBean)
                    }
                }
            }
        }

        return bindModuleList
    }

    fun getRFPower(): Int {
        // Stays 1 when the model has no RF power point, the value is missing, or it is not valid
        // hex.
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
    fun getRainfallCorrectionParam(): String {
        // split always yields at least one element, so a non-empty param returns its first field.
        // "00" is returned only for an empty param.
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
    fun getRelayCommParam(): String {
        var commParam = "00";
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",");
            commParam = paramList[0];
        }
        return commParam;
    }

    // 湿度校准值
    fun getSoilHumidityCalibrationValue(): Int {
        var value = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 3) {
                val soilMoistureHex = paramList[2]
                // The third field is read as unsigned hex. A non-hex value throws.
                value = soilMoistureHex.toInt(16)
            }
        }
        return value
    }

    // 耕作层修正值
    fun getSoilAttentionCorrectionValue(): Int {
        var value = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 4) {
                val raw = paramList[3]
                value = raw.toInt(16)
                // The fourth field is a signed byte: "FF" gives -1 and "80" gives -128.
                if (value > 127) {
                    value = value - 256
                }
            }
        }
        return value
    }

    // 土壤类型
    fun getSoilType(): Int {
        var type = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 2) {
                val item1 = paramList[1]
                // The type is the first two hex characters, read only when the second field is
                // exactly 24 characters long.
                if (item1.length == 24) {
                    type = item1.substring(0, 2).toInt(16)
                }
            }
        }
        return type
    }

    // 土壤温度修正值
    fun getSoilTemperatureCorrectionValue(): Int {
        var value = 0
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 5) {
                val raw = paramList[4]
                value = raw.toInt(16)
                // The fifth field is a signed byte, decoded the same way as the tillage-layer
                // correction.
                if (value > 127) {
                    value = value - 256
                }
            }
        }
        return value
    }

    fun getSoilTypeParam(): String {
        var soilTypeParam = ""
        if (!param.isNullOrEmpty()) {
            val paramList = param.split(",")
            if (paramList.size >= 2) {
                soilTypeParam = paramList[1]
            }
        }
        return soilTypeParam
    }

    fun getSoilWarningParam(): String {
        var sensorWarningParam = "00"
        // Only devices that are not normal-DP are read. param must start with "{", and the text up
        // to the first "}" must be non-empty: "{1A2B}..." gives "1A2B".
        if (param.length > 0 && !Business.isNormalDpDevice(pcode, modelCode)) {
            var int1 = param.indexOf("{")
            var int2 = param.indexOf("}")
            if (int1 == 0 && int2 > 1) {
                sensorWarningParam = param.substring(int1 + 1, int2)
            }
        }
        return sensorWarningParam
    }

    fun getSensorDPWarningParam(dp: Int): String {
        var sensorWarningParam = "00"
        if (param.length > 0) {
            // BLE devices read the warning value of data point dp. Others use the fourth comma
            // field. "00" is the default in both cases.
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
    fun getSensorAirPressureFunc(): Boolean {
        if (this.function.isNullOrEmpty()) {
            return false
        } else {
            return try {
                // function is decimal, not hex. For example "5" sets temperature and air pressure
                // but not humidity. A non-numeric value yields false.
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

    fun getSeasonParam(dp: Int): String {
        var sensorParam = ""
        // Only BLE devices carry this value. All others get an empty string.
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
}
