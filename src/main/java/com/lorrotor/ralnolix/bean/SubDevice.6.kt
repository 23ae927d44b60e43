package com.lorrotor.ralnolix.bean

import text.StringSplitter
import text.StringUtils3
import android.os.Parcelable
import app.device2.ProductModels
import app.util2.GlobalModelUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.DefaultSubDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel

open class SubDevice : Parcelable {
    private var mid: String? = null
    private var addr: Int = 0
    private var pcode: Int = 0
    private var modelCode: Int = 0
    private var model: String? = null
    private var softVer: String? = null
    private var param: String? = null

    // Soil type support depends on the sensor model and on the firmware of its main device.
    fun getSupportSensorSoilType(): Boolean {
        // Models other than Hcs024FrfV1 and Hcs026Frf qualify only as Hcs021Frf with softVer of at
        // least 51; a null softVer counts as 0.
        if (getModelCode() != ProductModels.sensorHcs024FrfV1.modelCode && getModelCode() != ProductModels.sensorHcs026Frf.modelCode) {
            if (getModelCode() != ProductModels.sensorHcs021Frf.modelCode || (getSoftVer() ?: "0").toInt() < 51) {
                return false
            }
        }
        // Without a main device under this mid the result is false.
        val mainDevice = Business.getMainDevice(getMid() ?: "")
        if (mainDevice != null) {
            val model: DeviceModel? = GlobalModelUtils.findAndBindModelCode(mainDevice.modelCode)
            val size = model?.defaultSubDevice?.size
            // A null or zero-sized default sub device list goes to the gateway checks below. More
            // than one entry skips every firmware check and returns true.
            if (size != null && size != 0) {
                if (size == 1) {
                    val defaultSubDevice: DefaultSubDevice? = model?.defaultSubDevice?.get(0)
                    val subModelCode = defaultSubDevice?.modelCode
                    // This branch keys on the single default sub device's model; the ones after it
                    // key on the main device's own model. A main device matching none of them
                    // passes with true.
                    if (subModelCode != null && subModelCode == ProductModels.switchHws388WrfV7Alt.modelCode) {
                        // Each version check below requires at least three dot-separated parts.
                        // Major above 1 passes, below 1 fails. At major 1 the same rule applies to
                        // the minor. At 1.1 the third part must sort after "1040", e.g. "1.1.1041"
                        // passes, "1.1.1040" fails, "2.0.0" passes.
                        val split3 = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        // A non-numeric major or minor throws here and is reported as unsupported.
                        try {
                            when {
                                split3.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    split3[0].toInt() > 1 -> {
                                    }
                                    split3[0].toInt() < 1 -> {
                                        return false
                                    }
                                    split3[1].toInt() > 1 -> {
                                    }
                                    split3[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        // The third part is compared as text, character by
                                        // character, so it matches numeric order only when both
                                        // values have the same length.
                                        split3[2].compareTo("1040") > 0 -> {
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
                        val split4 = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                split4.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    split4[0].toInt() > 1 -> {
                                    }
                                    split4[0].toInt() < 1 -> {
                                        return false
                                    }
                                    split4[1].toInt() > 1 -> {
                                    }
                                    split4[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        split4[2].compareTo("1040") > 0 -> {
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
                        val split5 = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                split5.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    split5[0].toInt() > 1 -> {
                                    }
                                    split5[0].toInt() < 1 -> {
                                        return false
                                    }
                                    split5[1].toInt() > 1 -> {
                                    }
                                    split5[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        // Same rule as above, with threshold "1009": "1.1.1010"
                                        // passes.
                                        split5[2].compareTo("1009") > 0 -> {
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
                        val split6 = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                split6.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    split6[0].toInt() > 1 -> {
                                    }
                                    split6[0].toInt() < 1 -> {
                                        return false
                                    }
                                    split6[1].toInt() > 1 -> {
                                    }
                                    split6[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        // Same rule, threshold "1016".
                                        split6[2].compareTo("1016") > 0 -> {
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
                        val split7 = StringSplitter.splitList(
                            mainDevice.softVer ?: "", arrayOf("."), 6
                        )
                        try {
                            when {
                                split7.size < 3 -> {
                                    return false
                                }
                                else -> when {
                                    split7[0].toInt() > 1 -> {
                                    }
                                    split7[0].toInt() < 1 -> {
                                        return false
                                    }
                                    split7[1].toInt() > 1 -> {
                                    }
                                    split7[1].toInt() < 1 -> {
                                        return false
                                    }
                                    else -> when {
                                        // Same rule, threshold "1003".
                                        split7[2].compareTo("1003") > 0 -> {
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
                // These gateways need minor 3 at major 1, e.g. "1.3.1019" passes, "1.3.1018" and
                // "1.2.9999" fail.
                if (mainDevice.modelCode == ProductModels.gatewayHwg007Wrf260.modelCode || mainDevice.modelCode == ProductModels.gatewayHwg007Wrf1.modelCode) {
                    val split = StringSplitter.splitList(
                        mainDevice.softVer ?: "", arrayOf("."), 6
                    )
                    try {
                        when {
                            split.size < 3 -> {
                                return false
                            }
                            else -> when {
                                split[0].toInt() > 1 -> {
                                }
                                split[0].toInt() < 1 -> {
                                    return false
                                }
                                split[1].toInt() > 3 -> {
                                }
                                split[1].toInt() < 3 -> {
                                    return false
                                }
                                else -> when {
                                    split[2].compareTo("1018") > 0 -> {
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
                    val split2 = StringSplitter.splitList(
                        mainDevice.softVer ?: "", arrayOf("."), 6
                    )
                    try {
                        when {
                            split2.size < 3 -> {
                                return false
                            }
                            else -> when {
                                split2[0].toInt() > 1 -> {
                                }
                                split2[0].toInt() < 1 -> {
                                    return false
                                }
                                split2[1].toInt() > 1 -> {
                                }
                                split2[1].toInt() < 1 -> {
                                    return false
                                }
                                else -> when {
                                    // Same rule as the Hwg007 check but at 1.1, with threshold
                                    // "1016".
                                    split2[2].compareTo("1016") > 0 -> {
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
            // Reached when no applicable check rejected the firmware.
            return true
        }
        return false
    }

    fun getTimerParamByPort(port: Int): String {
        var list: List<String>?
        val paramByPort = getParamByPort(port)
        // An empty port parameter yields "".
        if (paramByPort.isNotEmpty()) {
            // Old and new formats are split differently. In both, the timer is the second comma
            // field and a missing field yields "".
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
                    val replaceSeparator = StringUtils3.replaceSeparator(list[1], "/", ",")
                    // A converted value that is just "," is treated as no timer.
                    if (replaceSeparator != ",") {
                        return replaceSeparator
                    }
                }
            }
        }
        return ""
    }

    fun getV2WeatherSensorLinkedControllers(): ArrayList<LinkedController> {
        val arrayList = ArrayList<LinkedController>()
        // param must be set: a null param throws. An empty param yields an empty list.
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            // The controller link table is field 6. When that field is missing the all-zero table
            // is used as well, so a non-empty param always yields parsed controllers.
            if (split.size > 6) {
                var str = split[6]
                // Shorter values fall back to an all-zero link table
                if (str.length < 36) str = "000000000000000000000000000000000000"
                arrayList.addAll(LinkedController.getLinkedControllersByParam(str))
            } else {
                arrayList.addAll(LinkedController.getLinkedControllersByParam("000000000000000000000000000000000000"))
            }
        }
        return arrayList
    }

    fun getV2WeatherSensorLinkedControllersParam(): String {
        // Unlike the list version, a missing field 6 returns "" here, not the all-zero table.
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            if (split.size > 6) {
                var str = split[6]
                if (str.length < 36) str = "000000000000000000000000000000000000"
                return str
            }
        }
        return ""
    }

    fun getV2WeatherSensorLinkedSensors(): ArrayList<LinkedSensor> {
        val arrayList = ArrayList<LinkedSensor>()
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            // The sensor link table is field 5, with the same 36-character fallback as the
            // controller table.
            if (split.size > 5) {
                var str = split[5]
                if (str.length < 36) str = "000000000000000000000000000000000000"
                arrayList.addAll(LinkedSensor.getLinkedSensorsByParam(str))
            } else {
                arrayList.addAll(LinkedSensor.getLinkedSensorsByParam("000000000000000000000000000000000000"))
            }
        }
        return arrayList
    }

    fun getV2WeatherSensorLinkedSensorsParam(): String {
        // A missing field 5 returns "", not the all-zero table.
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            if (split.size > 5) {
                var str = split[5]
                if (str.length < 36) str = "000000000000000000000000000000000000"
                return str
            }
        }
        return ""
    }

    /**
     * One entry per linked controller, in table order. An unknown sub device still gets an entry,
     * with pcode 0.
     */
    fun getV2WeatherStationControllers(): ArrayList<ModuleBean> {
        val arrayList = ArrayList<ModuleBean>()
        val v2WeatherSensorLinkedControllers = getV2WeatherSensorLinkedControllers()
        for (i in v2WeatherSensorLinkedControllers.indices) {
            val linkedController = v2WeatherSensorLinkedControllers[i]
            val subDevice = Business.getSubDevice(getMid() ?: "", linkedController.addr)
            val moduleBean = ModuleBean(
                getMid() ?: "", linkedController.addr,
                subDevice?.getPcode() ?: 0, 0, 0, null, 0, null, getParam() ?: "",
                Business.getSubDevicePanel(
                    Business.getDeviceList(), getMid() ?: "", linkedController.addr,
                    linkedController.port, 0
                ), 248, null
            )
            // The port is set after construction. The panel lookup above also uses the
            // controller's port.
            moduleBean.port=linkedController.port
            arrayList.add(moduleBean)
        }
        return arrayList
    }

    fun getV2WeatherStationLinkedControllers(isDEMO: Boolean): ArrayList<ModuleBean> {
        val v2WeatherStationControllers = getV2WeatherStationControllers()
        // Demo mode returns every entry unfiltered.
        if (!isDEMO) {
            var i = 0
            while (i < v2WeatherStationControllers.size) {
                val subDevice = Business.getSubDevice(
                    getMid() ?: "", v2WeatherStationControllers[i].addr
                )
                // Keeps only controllers with a non-zero address that resolve to a known sub
                // device of one of the listed thermostat or panel models.
                if (v2WeatherStationControllers[i].addr == 0 || subDevice == null || (subDevice.getPcode() != ProductModels.thermostatHtv103Frf.pCode && subDevice.getPcode() != ProductModels.thermostatHtv203Frf.pCode && subDevice.getPcode() != ProductModels.thermostatHtv0540Frf.pCode && subDevice.getPcode() != ProductModels.thermostatHtv0542Frf.pCode && subDevice.getPcode() != ProductModels.panelHtp115Frf.pCode)) {
                    v2WeatherStationControllers.removeAt(i)
                    // Stepping back keeps the index on the element that shifted into the removed
                    // slot.
                    i--
                }
                i++
            }
        }
        return v2WeatherStationControllers
    }

    fun getV2WeatherStationLinkedModules(isDEMO: Boolean): ArrayList<ModuleBean> {
        val v2WeatherStationModules = getV2WeatherStationModules()
        if (!isDEMO) {
            var i = 0
            while (i < v2WeatherStationModules.size) {
                // Drops the address-0 placeholders that getV2WeatherStationModules adds for
                // unresolved sensors.
                if (v2WeatherStationModules[i].addr == 0) {
                    v2WeatherStationModules.removeAt(i)
                    i--
                }
                i++
            }
        }
        return v2WeatherStationModules
    }

    fun getV2WeatherStationModules(): ArrayList<ModuleBean> {
        val arrayList = ArrayList<ModuleBean>()
        val v2WeatherSensorLinkedSensors = getV2WeatherSensorLinkedSensors()
        // One entry per table slot, so positions stay aligned with the link table.
        for (i in v2WeatherSensorLinkedSensors.indices) {
            val linkedSensor = v2WeatherSensorLinkedSensors[i]
            val subDevice = Business.getSubDevice(getMid() ?: "", linkedSensor.addr)
            if (subDevice != null) {
                val moduleBean = ModuleBean(
                    getMid() ?: "", linkedSensor.addr,
                    subDevice.getPcode(), 0, 0, null, 0, null, getParam() ?: "", Business.getSubDevicePanel(
                        Business.getDeviceList(), getMid() ?: "",
                        linkedSensor.addr, 1, 0
                    ), 248, null
                )
                moduleBean.lcdIcon= linkedSensor.icon
                arrayList.add(moduleBean)
            } else {
                // Placeholder for an empty sensor slot
                val moduleBean2 = ModuleBean(null, 0, 0, 0, 0, null, 0, null, null, null, 1021, null)
                moduleBean2.lcdIcon= 0
                arrayList.add(moduleBean2)
            }
        }
        return arrayList
    }

    fun getV2WeatherStationRainfallDisplayParam(): Int {
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            // Field 7. A missing or non-numeric value yields 0.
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

    fun getV2WeatherStationWeatherDisplayParam(): Int {
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            // Field 8. A missing or non-numeric value yields 0.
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

    fun getV7WeatherSensorLinkedSensors(): ArrayList<LinkedSensor> {
        val arrayList = ArrayList<LinkedSensor>()
        if (getParam()!!.isNotEmpty()) {
            val split = StringSplitter.splitList(getParam()!!, arrayOf(","), 6)
            // Field 5 is parsed as-is, without the 36-character fallback of the V2 methods.
            // Missing field 5 yields an empty list.
            if (split.size > 5) {
                val linkedSensorsByParam = LinkedSensor.getLinkedSensorsByParam(split[5])
                var i = 0
                while (i < linkedSensorsByParam.size) {
                    val subDevice = Business.getSubDevice(getMid() ?: "", linkedSensorsByParam[i].addr)
                    // Sensors with no matching sub device under this mid are dropped. The step
                    // back keeps the next element from being skipped.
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

    fun getV7WeatherStationLinkedModules(isDEMO: Boolean): ArrayList<ModuleBean> {
        val v7WeatherStationModules = getV7WeatherStationModules()
        if (isDEMO) {
            // Fill addresses 2..4 with virtual modules where none is present
            for (i in 0..2) {
                // Positions 0..2 must hold addresses 2, 3 and 4. A virtual module is inserted at
                // position i when the list is too short or the entry there has another address.
                // Example: addresses [3, 7] become [2v, 3, 4v, 7].
                if (v7WeatherStationModules.size <= i) {
                    val moduleBean = ModuleBean(
                        getMid() ?: "",
                        i + 2,
                        ProductModels.sensorHcs666FrfX.pCode,
                        0,
                        0,
                        null,
                        0,
                        null,
                        getParam() ?: "",
                        Business.getSubDevicePanel(
                            Business.getDeviceList(), getMid() ?: "", i + 2, 1, 0
                        ),
                        248,
                        null
                    )
                    moduleBean.setVirtual(true)
                    // Inserting at i shifts later entries right, so the next iteration compares
                    // the entry that followed.
                    v7WeatherStationModules.add(i, moduleBean)
                } else if (v7WeatherStationModules[i].addr != i + 2) {
                    val moduleBean2 = ModuleBean(
                        getMid() ?: "",
                        i + 2,
                        ProductModels.sensorHcs666FrfX.pCode,
                        0,
                        0,
                        null,
                        0,
                        null,
                        getParam() ?: "",
                        Business.getSubDevicePanel(
                            Business.getDeviceList(), getMid() ?: "", i + 2, 1, 0
                        ),
                        248,
                        null
                    )
                    moduleBean2.setVirtual(true)
                    v7WeatherStationModules.add(i, moduleBean2)
                }
            }
        } else {
            var j = 0
            while (j < v7WeatherStationModules.size) {
                // Outside demo mode every module with an address in 2..4 is removed, real or not.
                if (2 <= v7WeatherStationModules[j].addr && v7WeatherStationModules[j].addr < 5) {
                    v7WeatherStationModules.removeAt(j)
                    j--
                }
                j++
            }
        }
        return v7WeatherStationModules
    }

}
