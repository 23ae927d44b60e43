package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.device2.ProductModels
import app.util2.DpCode
import app.util2.DpCodec
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubDevice(
    private var mid: String? = null,
    private var addr: Int = 0,
    private var modelCode: Int = 0,
    private var model: String? = null,
    private var param: String? = null,
    private var alerts: ArrayList<WarningTextBean>? = null,

) : Parcelable {

    /**
     * Addresses 2..4 form a priority block that is sorted by addr and placed before every other
     * module. Linked sensors at [5,3,7] plus a known sub-device at 2 give [2,3,5,7].
     */
    fun getV7WeatherStationModules(): ArrayList<ModuleBean> {
        val modules = arrayListOf<ModuleBean>()

        val linkedSensors = getV7WeatherSensorLinkedSensors()

        // 附加模块列表
        val priorityModules: ArrayList<ModuleBean> = arrayListOf()

        for (linkedSensor in linkedSensors) {
            val module =
                ModuleBean(
                    getMid().orEmpty(),
                    linkedSensor.addr,
                    Business.getSubDevice(getMid().orEmpty(), linkedSensor.addr)?.getPcode() ?: -1,
                    paramStr = getParam().orEmpty(),
                    subDevice = Business.getSubDevicePanel(
                        Business.getDeviceList(),
                        getMid().orEmpty(),
                        linkedSensor.addr,
                        1,
                        0
                    )
                )
            // Only addresses 3 and 4 take their LCD icon from the linked sensor.
            if (module.addr == 3 || module.addr == 4) {
                module.lcdIcon = linkedSensor.icon
            }

            // For addresses 2..4, the first linked sensor wins and later ones with the same addr
            // are dropped.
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

        // This fills any 2..4 slot that has a known sub-device but no linked sensor. It always
        // uses the sensorHcs666FrfX pcode, not the sub-device's own pcode.
        for (i in 2..4) {
            val subDevice = Business.getSubDevice(getMid().orEmpty(), i)
            if (subDevice == null) {
                continue
            }

            // 是否存在
            var priorityExist = false
            for (j in priorityModules) {
                if (j.addr == subDevice.getAddr()) {
                    priorityExist = true

                    break
                }
            }
            if (priorityExist) {
                continue
            }

            val module = ModuleBean(
                getMid().orEmpty(),
                i,
                ProductModels.sensorHcs666FrfX.pCode,
                paramStr = getParam().orEmpty(),
                subDevice = Business.getSubDevicePanel(Business.getDeviceList(), getMid().orEmpty(), i, 1, 0)
            )

            priorityModules.add(module)
        }

        // 按序号排序
        if (priorityModules.size > 1) {
            priorityModules.sortBy { it.addr }
        }
        modules.addAll(0, priorityModules)

        return modules
    }

    /**
     * Only the first "|"-separated segment is read, and it needs at least 7 comma fields. Fields
     * 0, 1, 2, 3 and 5 are hex, so "0A,1F,..." gives addr 10 and pcode 31. Fields 4 and 6 are kept
     * as raw text. A bad hex field returns null.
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

            val id1 = data[2].toInt(16)
            val id2 = data[3].toInt(16)
            val lcdIcon = data[4]
            val lcdValue = data[5].toInt(16)
            val name = data[6]

            val subDevicePanel = getMid()?.takeIf {
                it.isNotEmpty()
            }?.let {
                Business.getSubDevicePanel(
                    Business.getDeviceList(),
                    getMid()!!,
                    addr,
                    1,
                    0
                )
            }

            // mid must be non-null here. An empty mid still builds a module, but with no panel,
            // because the lookup above is skipped.
            return ModuleBean(
                getMid()!!,
                addr,
                pcode,
                id1,
                id2,
                name,
                lcdValue,
                lcdIcon,
                subDevice = subDevicePanel
            )
        } catch (e: NumberFormatException) {
            e.printStackTrace()

            return null
        }
    }

    /**
     * Empty for every product except vd201, so getVD201FirstModule returns null for them.
     */
    fun getVD201Param(): String {
        if (getPcode() == ProductModels.vd201.pCode) {
            return getParam()
        }
        return ""
    }

    fun getWarningTextBeanByCode(code: Int): WarningTextBean {
        val warningTextBean = WarningTextBean(code, text = "")

        // If several alerts share the code, the last one's text wins. With no match the text stays
        // empty.
        for (each in getAlerts().filter { it.code == warningTextBean.code }) {
            warningTextBean.text = each.text
        }
        return warningTextBean
    }

    fun getWarningTextByCode(code: Int, port: Int): String {
        var text = ""

        // Both code and port must match, the last match wins, and no match gives "".
        for (each in getAlerts().filter { it.code == code && it.textPort == port }) {
            text = each.text
        }

        return text
    }

    /**
     * Empty unless the param is present, the device is normal-DP and the model defines an OTHERS
     * DP at index 1.
     */
    fun getWaterFlowCustomParam(): String {
        if (getParam().isNotEmpty() && Business.isNormalDpDevice(getPcode(), getModelCode())) {
            // 水流量
            val waterFlowCustomDp =
                DpCodec.findPropertyDp(getModelCode(), DpCode.OTHERS, 1)

            if (waterFlowCustomDp != null) {
                // 水流量
                val obj = DpCodec.parseParams(getParam())[waterFlowCustomDp.dpId.toString()]

                if (obj != null) {
                    return obj
                }
            }
        }

        return ""
    }

    /**
     * 水龙头冲洗
     */
    fun getWaterFlushParamByPort(port: Int): String {
        val param = getParamByPort(port)
        if (Business.isBleDevice(getPcode(), getModelCode())) {
            val autoWaterFlushDp =
                DpCodec.findPropertyDp(getModelCode(), DpCode.AUTO_WATER, port)

            if (autoWaterFlushDp != null) {
                val obj = DpCodec.parseParams(param)[autoWaterFlushDp.dpId.toString()]

                if (obj != null) {
                    return obj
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
    fun getWeatherSensorAlarms(): ArrayList<AlarmBean> {
        val alarms = arrayListOf<AlarmBean>()
        if (getParam().isEmpty()) {
            return alarms
        }

        // Weather-sensor param is comma-separated: language, backlight, alarms, warning value,
        // correction, linked sensors, linked controllers.
        val mArray = getParam().split(",")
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
    fun getWeatherSensorBacklight(): BacklightBean {
        val defaultBacklight = BacklightBean()

        if (getParam().isEmpty()) {
            return defaultBacklight
        }

        val mArray = getParam().split(",")
        if (mArray.size <= 1) {
            return defaultBacklight
        }
        // 背光
        val backlightParamStr = mArray[1]

        // An unparsable backlight field falls back to the default bean.
        return BacklightBean.getBacklightByParam(backlightParamStr) ?: return defaultBacklight
    }

    /**
     * 查询气象传感器修正值
     */
    fun getWeatherSensorCorrectionParam(): String {
        // Used when the param has fewer than 5 fields.
        val defaultParam = "00000000"

        if (getParam().isEmpty()) {
            return defaultParam
        }

        val mArray = getParam().split(",")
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
    fun getWeatherSensorLanguage(): Int {
        val defaultLanguage = 0
        if (getParam().isEmpty()) {
            return defaultLanguage
        }

        // Splitting a non-empty string yields at least one element, so index 0 exists. Field 0 is
        // hex ("0A" gives 10), and anything unparsable gives 0.
        val mArray = getParam().split(",")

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
        val defaultLinkedControllers = arrayListOf<LinkedController>()

        if (getParam().isEmpty()) {
            return defaultLinkedControllers
        }

        val mArray = getParam().split(",")
        if (mArray.size <= 6) {
            return defaultLinkedControllers
        }

        // 灯光
        val controllersParamStr = mArray[6]
        val controllers = LinkedController.getLinkedControllersByParam(controllersParamStr)
        var i = 0
        // The index only moves on when an entry is kept, so the element shifted into slot i after
        // a removal is still checked. Entries whose addr has no sub-device under this mid are
        // dropped.
        while (i < controllers.size) {
            val each = controllers[i]

            if (Business.getSubDevice(getMid().orEmpty(), each.addr) == null) {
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
        val defaultLinkedSensors = arrayListOf<LinkedSensor>()

        if (getParam().isEmpty()) {
            return defaultLinkedSensors
        }

        val mArray = getParam().split(",")
        if (mArray.size <= 5) {
            return defaultLinkedSensors
        }

        // 传感器
        val sensorsParamStr = mArray[5]
        val sensors = LinkedSensor.getLinkedSensorsByParam(sensorsParamStr)
        var i = 0
        while (i < sensors.size) {
            val each = sensors[i]

            if (Business.getSubDevice(getMid().orEmpty(), each.addr) == null) {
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
    fun getWeatherSensorWarningParam(port: Int): String {
        val defaultAlarms = "00"
        if (getParam().isEmpty()) {
            return defaultAlarms
        }

        // Normal-DP devices read the port's P_WARNING_VALUE DP. Other devices take comma field 3,
        // and port is not used on that path.
        return if (Business.isNormalDpDevice(getPcode(), getModelCode())) {
            // 预警参数
            val alarmsDp = DpCodec.findPropertyDp(getModelCode(), DpCode.P_WARNING_VALUE, port)

            if (alarmsDp != null) {
                val obj = DpCodec.parseParams(getParam())[alarmsDp.dpId.toString()]

                if (obj != null) {
                    obj
                } else {
                    defaultAlarms
                }
            } else {
                defaultAlarms
            }
        } else {
            val mArray = getParam().split(",")
            if (mArray.size <= 3) {
                return defaultAlarms
            }
            // 预警参数
            mArray[3]
        }
    }

    /**
     * Unlike getWeatherStationModules, this list never holds a host module and never gets one
     * added.
     */
    fun getWeatherStationLinkedModules(): ArrayList<ModuleBean> {
        val modules = arrayListOf<ModuleBean>()

        if (!getStyle().isNullOrEmpty()) {
            val moduleBeans = ModuleBean.getModuleBeansByParam(getMid().orEmpty(), getStyle())
            // 去掉不存在的子设备
            var i = 0
            while (i < moduleBeans.size) {
                val each = moduleBeans[i]
                if (Business.getSubDevice(getMid().orEmpty(), each.addr) == null) {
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
        // LCD icons come from the first linked sensor with the same addr. Modules with no match
        // keep their icon.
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
     * The host module (addr 1) always ends up first. If none is found, one is created, with the
     * variant or standard pcode picked by model code. An empty style yields only that created
     * host.
     */
    fun getWeatherStationModules(): ArrayList<ModuleBean> {
        val modules = arrayListOf<ModuleBean>()

        if (!getStyle().isNullOrEmpty()) {
            val moduleBeans = ModuleBean.getModuleBeansByParam(getMid().orEmpty(), getStyle())
            // 去掉不存在的子设备
            var i = 0
            while (i < moduleBeans.size) {
                val each = moduleBeans[i]
                if (Business.getSubDevice(getMid().orEmpty(), each.addr) == null) {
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
                    val mainPcode =
                        if (getModelCode() == ProductModels.weatherStationVariant.modelCode) {
                            ProductModels.weatherStationVariant.pCode
                        } else {
                            ProductModels.weatherStationStandard.pCode
                        }
                    val module = ModuleBean(
                        getMid().orEmpty(),
                        pcode = mainPcode,
                        paramStr = getParam().orEmpty(),
                        subDevice = Business.getSubDevicePanel(Business.getDeviceList(), getMid().orEmpty(), 1, 1, 0)
                    )
                    modules.add(0, module)
                    break
                }
                // Only the first addr-1 module is moved; the loop stops there.
                val module = modules[i]
                if (module.addr == 1) {
                    modules.removeAt(i)
                    modules.add(0, module)
                    break
                }
                i++
            }
        } else {
            val mainPcode =
                if (getModelCode() == ProductModels.weatherStationVariant.modelCode) {
                    ProductModels.weatherStationVariant.pCode
                } else {
                    ProductModels.weatherStationStandard.pCode
                }
            val module = ModuleBean(
                getMid().orEmpty(),
                pcode = mainPcode,
                paramStr = getParam().orEmpty(),
                subDevice = Business.getSubDevicePanel(Business.getDeviceList(), getMid().orEmpty(), 1, 1, 0)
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
     * The presence of "/" anywhere in the param marks the new format.
     */
    fun isNewParam(): Boolean {
        return getParam().contains("/")
    }
}
