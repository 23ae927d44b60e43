package com.lorrotor.ralnolix.bean

import strings.StringSplitter
import strings.StringUtils3

import app.gateway.ViewHelpers

import theme.ThemeResolver
import android.os.Parcelable

import com.lorrotor.ralnolix.api.Business

import app.util2.DpCode
import app.util2.DpAttributeConstants
import app.util2.DpCodec
import collect.CollectionUtils

import app.anim.ViewUtils

import numbers.NumberUtils

import app.format.StringConcat
import concat.ConcatUtils
import bundle.BundleUtils

// This is an excerpt of the SubDevice class. It holds the setters and the helpers that read and rewrite
// a device's param string: flow meter settings, warning values, soil type checks, port descriptions
// and plan parameters.
// Members used here but declared in other parts:
//   fun getAttributeKv(): ArrayList<DeviceAttribute>?
//   fun getModelCode(): Int
//   fun getParam(): String
//   fun getPcode(): Int
//   fun getPortDescribe(): String?
//   fun getPortNumber(): Int?
//   fun getSupportSensorSoilType(): Boolean
//   fun isNewParam(): Boolean
//   fun setPortDescribe(portDescribe: String)
class SubDevice : Parcelable {
    private var addr = 0

    private var alerts: ArrayList<WarningTextBean>? = null

    private var attributeKv: ArrayList<DeviceAttribute>? = null

    private var did: String? = null

    private var displayModel: String? = null

    private var enabled: Int? = null

    private var function: String? = null

    private var mac: String? = null

    private var mid: String? = null

    private var model: String? = null

    private var modelCode = 0

    private var name: String? = null

    private var param: String? = null

    private var paramVersion: Long? = null

    private var pcode = 0

    private var planJson: String? = null

    private var portDescribe: String? = null

    private var portNumber: Int? = null

    /**
     * Returns true only when the model defines a flow-detection DP and the device attribute with
     * that DP id holds a hex value equal to 1. A missing attribute or an empty value gives false,
     * but a non-hex value throws NumberFormatException out of this method.
     */
    fun isSupportFlow(): Boolean {
        if (getAttributeKv() != null) {
            val TAG = DpCodec.TAG
            val findDpModel = DpCodec.findDpModel(getModelCode(), DpAttributeConstants.ATTR_FLOW_DET, 0)
            if (findDpModel != null) {
                var deviceAttribute: DeviceAttribute? = null
                val attributeKv = getAttributeKv()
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
     * A soil-type sensor needs completing when its param is empty or its second comma field is
     * shorter than 24 characters. Devices without soil-type support always return false.
     */
    fun needComplete021Param(): Boolean {
        if (getSupportSensorSoilType()) {
            val param = getParam()
            if (param == null || param.length == 0) {
                return true
            }
            val parts = StringSplitter.split(getParam(), arrayOf(","), 6)
            if (parts.size < 2 || parts[1].length < 24) {
                return true
            }
        }
        return false
    }

    /**
     * An empty param is left untouched. It is also unchanged when the model has no M_W_PLAN DP.
     */
    fun set406PlanParam(list: ArrayList<MultiZonePlanBean>) {
        try {
            if (getParam().length > 0) {
                val planParamByPlans = MultiZonePlanBean.getDpParamByPlans(list)
                // Commas in the plan value are turned into "/" before it is stored as a single DP
                // value.
                val replace = StringUtils3.replace(planParamByPlans, ",", "/")
                val TAG = DpCodec.TAG
                val findPropertyDp = DpCodec.findPropertyDp(getModelCode(), DpCode.M_W_PLAN, 0)
                if (findPropertyDp != null) {
                    val map = DpCodec.parseParams(getParam())
                    map[findPropertyDp.dpId.toString()] = replace
                    setParam(DpCodec.buildParams(getModelCode(), map, 0))
                    return
                }
                return
            }
        }  catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * The param is a "|"-separated list, and slot 2 always receives the plan parameters. Missing
     * slots are padded empty, so "a|b" becomes "a|b|P" and "a|b|c|d" becomes "a|b|P|d".
     */
    fun set801PlanParam(list: ArrayList<MultiZonePlanBean>) {
        try {
            if (getParam().length > 0) {
                val split = StringSplitter.split(getParam(), arrayOf("|"), 6)
                val arrayList2 = ArrayList<String>()
                CollectionUtils.addAll(split, arrayList2)
                val paramByPlans = MultiZonePlanBean.getParamByPlans(list)
                val size = if (arrayList2.size > 3) arrayList2.size else 3
                var str = ""
                for (i in 0..<size) {
                    if (i == 2) {
                        str = str + paramByPlans
                    } else if (i < arrayList2.size) {
                        str = str + arrayList2[i]
                    } else {
                        str = "" + str
                    }
                    if (i < size - 1) {
                        str = str + "|"
                    }
                }
                setParam(str)
                return
            }
        }  catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    fun setAddr(addr: Int) {
        this.addr = addr
    }

    fun setAlerts(alerts: ArrayList<WarningTextBean>) {
        this.alerts = alerts
    }

    fun setAttributeKv(attributeKv: ArrayList<DeviceAttribute>?) {
        this.attributeKv = attributeKv
    }

    /**
     * The parameter i is a 1-based port. A device with exactly one port stores valve as the whole
     * description. A null port number is treated as a multi-port device.
     */
    fun setDescByPort(valve: String, i: Int) {
        val portNumber = getPortNumber()
        if (portNumber == null || portNumber != 1) {
            val portDescribe = getPortDescribe()
            if (portDescribe != null && portDescribe.length != 0) {
                val portDescribe1 = getPortDescribe()
                val list = if (portDescribe1 != null) StringSplitter.split(portDescribe1, arrayOf("|"), 6) else null
                val descriptions = list as ArrayList<String>
                // The entry is replaced only when the list holds at least i entries. Otherwise the
                // old entries are rebuilt unchanged.
                if (!descriptions.isEmpty() && descriptions.size >= i) {
                    descriptions[i - 1] = valve
                }
                setPortDescribe("")
                val size = descriptions.size
                for (index in 0 until size) {
                    val currentDescribe = getPortDescribe()
                    val portNumber1 = getPortNumber()
                    // The last port's entry is written without a trailing separator
                    val entry = if (index != (portNumber1 ?: 0) - 1) {
                        BundleUtils.appendDelimiter(descriptions[index], "|")
                    } else {
                        descriptions[index]
                    }
                    setPortDescribe(currentDescribe + entry)
                }
            } else {
                // With no stored description, the code builds one slot per port and fills only
                // slot i-1. For example, 3 ports, i=2 and "V" give "|V|".
                setPortDescribe("")
                val portNumber1 = getPortNumber()
                val count = portNumber1 ?: 0
                for (index in 0 until count) {
                    var entry = if (index == i - 1) valve else ""
                    val currentDescribe = getPortDescribe()
                    if (index != count - 1) {
                        entry = entry + "|"
                    }
                    setPortDescribe(currentDescribe + entry)
                }
            }
            return
        }
        setPortDescribe(valve)
    }

    fun setDid(did: String?) {
        this.did = did
    }

    fun setDisplayModel(displayModel: String?) {
        this.displayModel = displayModel
    }

    fun setEnabled(enabled: Int?) {
        this.enabled = enabled
    }

    /**
     * The first two characters of comma field 1 hold the duration as hex. Values below 16 get a
     * leading zero, so 5 becomes "05".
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
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), delimiters, 6))
        // When there is no field 1 yet, it is created as the duration followed by "0000". An empty
        // param becomes "0000," + num + "0000".
        if (parts.size <= 1) {
            val str3 = if (!parts.isEmpty()) parts[0] + "," + num + "0000" else ConcatUtils.concat("0000,", num, "0000")
            setParam(str3)
            return
        }
        if (parts[1].length < 2) {
            setParam(parts[0] + "," + num + "0000")
            return
        }
        // Only the first two characters are replaced, so the warning value that follows in field 1
        // is kept.
        val substring = parts[1].substring(2, parts[1].length)
        parts[1] = num + substring
        var result = ""
        val length = parts.size
        for (index in 0 until length) {
            result = ThemeResolver.appendItem(parts[index], result)
            if (index != parts.size - 1) {
                result = ViewUtils.concatStrings(result, ",")
            }
        }
        setParam(result)
    }

    /**
     * Only the low byte of i is kept, as two hex digits in the first two characters of field 0.
     * For example, i=10 with field 0 "1234" gives "0a34".
     */
    fun setFlowMeterCorrection(i: Int) {
        var str = ViewHelpers.toRadixString(16, i and 255, 16, "toString(...)")
        if (str.length == 1) {
            str = "0" + str
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), delimiters, 6))
        if (!parts.isEmpty()) {
            parts[0] = if (parts[0].length >= 2) str + parts[0].substring(2, parts[0].length) else str + "00"
            var result = ""
            val length = parts.size
            for (index in 0 until length) {
                result = ThemeResolver.appendItem(parts[index], result)
                if (index != parts.size - 1) {
                    result = ViewUtils.concatStrings(result, ",")
                }
            }
            setParam(result)
            return
        }
        // With no fields at all, a default param is created around the correction byte:
        // "0a00,000000" for i=10.
        setParam("$str${"00,000000"}")
    }

    /**
     * The pressure factor is written as the byte after the first two characters of field 0.
     * Anything past those first two characters is dropped, so i=255 with field 0 "1234" gives
     * "12ff".
     */
    fun setFlowMeterPressureFactor(i: Int) {
        var str = ViewHelpers.toRadixString(16, i and 255, 16, "toString(...)")
        if (str.length == 1) {
            str = "0" + str
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), delimiters, 6))
        if (!parts.isEmpty()) {
            parts[0] = if (parts[0].length >= 2) parts[0].substring(0, 2) + str else "00" + str
            var result = ""
            val length = parts.size
            for (index in 0 until length) {
                result = ThemeResolver.appendItem(parts[index], result)
                if (index != parts.size - 1) {
                    result = ViewUtils.concatStrings(result, ",")
                }
            }
            setParam(result)
            return
        }
        setParam("${"00" + str}${",000000"}")
    }

    /**
     * Field 1 is six hex characters: the duration byte followed by the warning value. The value is
     * written low byte first and padded to four digits. For example, i=0x1234 is written "3412",
     * and bits above 16 are lost.
     */
    fun setFlowMeterWarningValue(i: Int) {
        // Swap the two low bytes before writing the value as hex
        var valueOf = ViewHelpers.toRadixString(16, ((i shl 8) or (i shr 8)) and 65535, 16, "toString(...)")
        val length = 4 - valueOf.length
        val zero = "0"
        for (index in 0..<length) {
            valueOf = StringConcat.concat(zero, valueOf)
        }
        val delimiters = arrayOf(",")
        val parts = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), delimiters, 6))
        if (parts.size <= 1) {
            val str = if (!parts.isEmpty()) parts[0] + ",00" + valueOf else StringConcat.concat("0000,00", valueOf)
            setParam(str)
            return
        }
        if (parts[1].length < 2) {
            setParam(parts[0] + ",00" + valueOf)
            return
        }
        // The leading two characters hold the duration and are preserved.
        val substring = parts[1].substring(0, 2)
        parts[1] = substring + valueOf
        var result = ""
        val size = parts.size
        for (index in 0 until size) {
            result = ThemeResolver.appendItem(parts[index], result)
            if (index != parts.size - 1) {
                result = ViewUtils.concatStrings(result, ",")
            }
        }
        setParam(result)
    }

    fun setFunction(function: String?) {
        this.function = function
    }

    /**
     * BLE devices store the value in the AUTO_WATER DP for port i. When the model has no such DP,
     * the param is unchanged.
     */
    fun setLowHumidityIrrParamByPort(lowHumIrrParam: String, i: Int) {
        if (Business.isBleDevice(getPcode(), getModelCode())) {
            val TAG = DpCodec.TAG
            val findPropertyDp = DpCodec.findPropertyDp(getModelCode(), DpCode.AUTO_WATER, i)
            if (findPropertyDp != null) {
                val map = DpCodec.parseParams(getParam())
                map[findPropertyDp.dpId.toString()] = lowHumIrrParam
                setParam(DpCodec.buildParams(getModelCode(), map, 0))
                return
            }
        } else if (isNewParam()) {
            val portNumber = getPortNumber()
            var fieldCount = 3
            // The new-format param is a "|"-separated list of ports, each a comma list in which
            // field 2 is replaced. For example, "x,y,z" for port i becomes "x,y,P". At least three
            // fields are written.
            if (portNumber == null || portNumber != 1) {
                if (getParam().length > 0) {
                    val arrayList = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), arrayOf("|"), 6))
                    // When fewer than i ports are stored, the entries are rebuilt unchanged.
                    if (arrayList.size >= i) {
                        val portIndex = i - 1
                        val split = ViewHelpers.copyToArrayList(StringSplitter.split(arrayList[portIndex], arrayOf(","), 6))
                        if (split.size > 2) {
                            fieldCount = split.size
                        }
                        arrayList[portIndex] = ""
                        for (i4 in 0..<fieldCount) {
                            if (i4 == 2) {
                                arrayList[portIndex] = arrayList[portIndex] + lowHumIrrParam
                            } else if (i4 < split.size) {
                                arrayList[portIndex] = "" + arrayList[portIndex] + split[i4]
                            } else {
                                arrayList[portIndex] = "" + arrayList[portIndex]
                            }
                            if (i4 != split.size - 1) {
                                arrayList[portIndex] = arrayList[portIndex] + ","
                            }
                        }
                    }
                    setParam("")
                    val size = arrayList.size
                    for (i6 in 0 until size) {
                        val current = getParam()
                        val entry = if (i6 != arrayList.size - 1) {
                            BundleUtils.appendDelimiter(arrayList[i6], "|")
                        } else {
                            arrayList[i6]
                        }
                        setParam(current + entry)
                    }
                }
            } else if (getParam().length > 0) {
                val parts = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), arrayOf(","), 6))
                if (parts.size > 2) {
                    fieldCount = parts.size
                }
                setParam("")
                for (index in 0 until fieldCount) {
                    if (index == 2) {
                        setParam(getParam() + lowHumIrrParam)
                    } else if (index < parts.size) {
                        setParam(getParam() + parts[index])
                    } else {
                        setParam("" + getParam())
                    }
                    if (index != parts.size - 1) {
                        setParam(getParam() + ",")
                    }
                }
            }
        } else {
            val portNumber = getPortNumber()
            if (portNumber == null || portNumber != 1) {
                if (getParam().length > 0) {
                    val split2 = StringSplitter.split(getParam(), arrayOf("|"), 6)
                    val arrayList3 = ArrayList<String>()
                    CollectionUtils.addAll(split2, arrayList3)
                    setParam("")
                    val size = arrayList3.size
                    for (i7 in 0..<size) {
                        val arrayList4 = ViewHelpers.copyToArrayList(StringSplitter.split(arrayList3[i7], arrayOf(","), 2))
                        if (i7 == i - 1) {
                            var replace = if (arrayList4.size > 1) StringUtils3.replace(arrayList4[1], ",", "/") else "/"
                            // A trailing "/" is ensured only for the target port's rest.
                            if (!StringSplitter.endsWith(replace, "/", false)) {
                                replace = "$replace/"
                            }
                            arrayList3[i7] =
                                arrayList4[0] + "," + replace + "," + lowHumIrrParam + ","
                        } else if (arrayList4.size > 1) {
                            arrayList4[1] = StringUtils3.replace(arrayList4[1], ",", "/")
                            arrayList3[i7] =
                                arrayList4[0] + "," + arrayList4[1] + ",,"
                        } else {
                            arrayList3[i7] = arrayList4[0] + ",/,"
                        }
                        setParam(getParam() + (if (i7 == arrayList3.size - 1) arrayList3[i7] else BundleUtils.appendDelimiter(arrayList3[i7], "|")))
                    }
                }
            } else if (getParam().length > 0) {
                val arrayList2 = ViewHelpers.copyToArrayList(StringSplitter.split(getParam(), arrayOf(","), 2))
                val replace = if (arrayList2.size > 1) StringUtils3.replace(arrayList2[1], ",", "/") else "/"
                val withSlash = if (!StringSplitter.endsWith(replace, "/", false)) "$replace/" else replace
                setParam(arrayList2[0] + "," + withSlash + "," + lowHumIrrParam + ",")
                return
            }
        }
    }

    fun setMac(mac: String?) {
        this.mac = mac
    }

    fun setMid(mid: String?) {
        this.mid = mid
    }

    fun setModel(model: String) {
        this.model = model
    }

    fun setModelCode(modelCode: Int) {
        this.modelCode = modelCode
    }

    fun setName(name: String?) {
        this.name = name
    }

    /**
     * The value goes into the OTHERS DP for port i. When the model has no such DP, the param is
     * unchanged.
     */
    fun setOtherParamByPort(planParams: String, i: Int) {
        val TAG = DpCodec.TAG
        val findPropertyDp = DpCodec.findPropertyDp(getModelCode(), DpCode.OTHERS, i)
        val planParamByPlans = findPropertyDp
        if (planParamByPlans != null) {
            val map = DpCodec.parseParams(getParam())
            map[planParamByPlans.dpId.toString()] = planParams
            setParam(DpCodec.buildParams(getModelCode(), map, 0))
        }
    }

    fun setParam(param: String) {
        this.param = param
    }

    fun setParamVersion(paramVersion: Long?) {
        this.paramVersion = paramVersion
    }

    fun setPcode(pcode: Int) {
        this.pcode = pcode
    }

    fun setPlanJson(planJson: String?) {
        this.planJson = planJson
    }
}
