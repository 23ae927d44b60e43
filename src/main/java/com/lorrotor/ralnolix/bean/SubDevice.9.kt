package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import app.util2.AppUtils
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.SoilTypeCache
import com.lorrotor.ralnolix.api.Business
import java.util.Locale

/**
 * param is either a DP-coded string for BLE models, handled through DpCodec, or plain text with
 * ports split by "|" and fields by ",". Each setter rewrites part of param and stores the whole
 * string again.
 */
class SubDevice : Parcelable {
    private lateinit var sid: String
    private var model: String? = null
    private var softVer: String? = null
    private var portDescribe: String? = null
    private lateinit var param: String
    private var style: String? = null
    private var portNumber: Int? = null

    // Ports are separated by "|", the fields of one port by ","
    fun setPlanParamByPort(planParams: String, sort: Int) {
        // BLE devices keep the plan under this port's WATER_PLAN dp, with commas turned into "/".
        // If the model has no such dp, param is left as it is.
        if (Business.isBleDevice(getPcode(), getModelCode())) {
            val params = planParams.replace(",", "/")
            val wpPlanDp = DpCodec.findPropertyDp(getModelCode(), DpCode.WATER_PLAN, sort)
            if (wpPlanDp != null) {
                val oldParams = DpCodec.parseParams(getParam())
                oldParams[wpPlanDp.dpId.toString()] = params
                setParam(DpCodec.buildParams(getModelCode(), oldParams, 0))
            }
            return
        }
        // In the old layout a port is "head,plan" and the plan replaces everything after the first
        // comma. For example "A,x|B,y" with sort 2 and "p,q" gives "A,x|B,p,q".
        if (!getNewPortParam()) {
            if (getPortNumber() != 1) {
                if (getParam().isNotEmpty()) {
                    val portValues =
                        ArrayList<String>()
                    portValues.addAll(
                        getParam().split("|")
                    )
                    // sort is 1-based. If it exceeds the port count, the ports are written back
                    // unchanged. A sort below 1 throws.
                    if (portValues.size >= sort) {
                        val value = portValues[sort - 1].split(",", limit = 2)
                        val newPortValues = ArrayList<String>().apply {
                            addAll(value)
                        }
                        portValues[sort - 1] = "${newPortValues[0]},${planParams}"
                    }
                    // This rejoins the ports with "|" in their original order.
                    setParam("")
                    portValues.forEachIndexed { index, s ->
                        setParam(
                            getParam() + if (index != portValues.size - 1) {
                                s + "|"
                            } else {
                                s
                            }
                        )
                    }
                }
            } else if (getParam().isNotEmpty()) {
                // If param has no comma, its value is kept as the head and the plan is appended,
                // so "01" with "p" gives "01,p".
                val split = getParam().split(",", limit = 2)
                val liquids = ArrayList<String>().apply {
                    addAll(split)
                }
                setParam("${liquids[0]},${planParams}")
            }
        } else {
            // An empty plan is written as "/"
            var plan: String
            // The plan ends up with no comma and at least one "/", so it always fills exactly one
            // field. "1,2" becomes "1/2", "5" becomes "5/", and "" becomes "/".
            if (planParams.isNotEmpty()) {
                plan = planParams.replace(",", "/")
                if (!plan.contains("/")) {
                    plan += "/"
                }
            } else {
                plan = "/"
            }
            // In the new layout only field 1 of the target port changes and the other fields stay.
            // A port with a single field gets no plan. For example "01,old,00|02,x" with sort 1
            // and "a/b" gives "01,a/b,00|02,x".
            if (isNewParam()) {
                if (getPortNumber() != 1) {
                    if (getParam().isNotEmpty()) {
                        val portValues = ArrayList(getParam().split("|"))
                        if (portValues.size >= sort) {
                            val values = ArrayList(portValues[sort - 1].split(","))
                            if (values.size > 1) {
                                values[1] = plan
                            }
                            // This rejoins the port's fields with ",".
                            portValues[sort - 1] = ""
                            for (j in 0 until values.size) {
                                portValues[sort - 1] = portValues[sort - 1] + values[j]
                                if (j != values.size - 1) {
                                    portValues[sort - 1] = portValues[sort - 1] + ","
                                }
                            }
                        }
                        setParam("")
                        portValues.forEachIndexed { index, s ->
                            setParam(
                                getParam() + if (index != portValues.size - 1) {
                                    s + "|"
                                } else {
                                    s
                                }
                            )
                        }
                    }
                } else if (getParam().isNotEmpty()) {
                    val values = ArrayList(getParam().split(","))
                    if (values.size > 1) {
                        values[1] = plan
                    }
                    setParam("")
                    for (j in 0 until values.size) {
                        setParam(getParam() + values[j])
                        if (j != values.size - 1) {
                            setParam(getParam() + ",")
                        }
                    }
                }
            } else {
                // This branch rewrites every port, not only the target one. Each port becomes
                // "head,plan,,". For the other ports, the text after the first comma has its
                // commas turned into "/". A port with no comma becomes "head,/,". For example
                // "01|02,a,b" with sort 1 and "x/" gives "01,x/,,|02,a/b,,".
                if (getPortNumber() != 1) {
                    if (getParam().isNotEmpty()) {
                        val portValues = ArrayList<String>().apply {
                            addAll(getParam().split("|"))
                        }
                        setParam("")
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
                            setParam(
                                getParam() + if (j == portValues.size - 1) {
                                    portValues[j]
                                } else {
                                    portValues[j] + "|"
                                }
                            )
                        }
                    }
                } else if (getParam().isNotEmpty()) {
                    val values = ArrayList<String>().apply {
                        addAll(getParam().split(",", limit = 2))
                    }
                    // Everything after the first comma is replaced, so "01,a,b,c" with "x/" gives
                    // "01,x/,,".
                    setParam("${values[0]},$plan,,")
                }
            }
        }
    }

    fun setPortDescribe(portDescribe: String?) {
        this.portDescribe = portDescribe
    }

    fun setPortNumber(portNumber: Int?) {
        this.portNumber = portNumber
    }

    fun setPortParam(portParam: String, sort: Int) {
        // Entries parsed from portParam override the same keys in the existing DP map. Keys absent
        // from portParam are kept.
        if (Business.isBleDevice(getPcode(), getModelCode())) {
            val spParam = DpCodec.parseParams(getParam())
            val params = DpCodec.parseParams(portParam)
            for ((k, v) in params) {
                spParam[k] = v
            }
            setParam(DpCodec.buildParams(getModelCode(), spParam, 0))
            return
        }
        if (getPortNumber() == 1) {
            // Single port: only the first comma-separated field is replaced
            if (getParam().isEmpty()) {
                setParam(portParam)
                return
            }
            // For example "old,a,b" with "new" gives "new,a,b". A param without a comma is
            // replaced whole.
            val split = getParam().split(",", limit = 2)
            val portValues = ArrayList<String>().apply {
                addAll(split)
            }
            portValues[0] = portParam
            if (portValues.size == 1) {
                setParam(portValues[0])
            } else {
                setParam("${portValues[0]},${portValues[1]}")
            }
        } else if (getParam().isNotEmpty()) {
            // A null port number also lands here, because it is not equal to 1.
            val portValues =
                ArrayList<String>().apply {
                    val split =
                        getParam().split("|")
                    addAll(split)
                }
            // An out-of-range sort leaves the ports unchanged. Only field 0 of the target port is
            // replaced.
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
            setParam("")
            portValues.forEachIndexed { index, s ->
                setParam(
                    getParam() + if (index != portValues.size - 1) {
                        s + "|"
                    } else {
                        s
                    }
                )
            }
        } else {
            setParam("")
            // With an empty param, one slot is made per port and only the target slot is filled.
            // With 3 ports, sort 2 and "p" this gives "|p|". A null port number gives "".
            val count = getPortNumber() ?: 0
            for (i in 0 until count) {
                val v = if (i == sort - 1) {
                    portParam
                } else {
                    ""
                }
                setParam(
                    getParam() + if (i != count - 1) {
                        v + "|"
                    } else {
                        v
                    }
                )
            }
        }
    }

    fun setRainfallCorrectionParam(tempParam: String) {
        // 雨量修正值
        if (getParam().isNotEmpty()) {
            val paramArray_rainfall = ArrayList(getParam().split(","))
            if (paramArray_rainfall.size > 0) {
                // Only field 0 is replaced, so "a,b,c" with "x" gives "x,b,c".
                paramArray_rainfall[0] = tempParam
                var result = ""
                for (i in 0 until paramArray_rainfall.size) {
                    result += paramArray_rainfall[i]
                    if (i < paramArray_rainfall.size - 1) {
                        result += ","
                    }
                }
                setParam(result)
            } else {
                setParam(tempParam)
            }
        } else {
            setParam(tempParam)
        }
    }

    fun setRFPower(power: Int) {
        // If the model has no RF_POWER dp, param is left unchanged.
        val dp = DpCodec.findPropertyDp(getModelCode(), DpCode.RF_POWER, 0) ?: return
        val oldParams = DpCodec.parseParams(getParam())
        // The power is written as at least two upper-case hex digits, so 10 gives "0A" and 255
        // gives "FF".
        oldParams[dp.dpId.toString()] = String.format("%02X", power)
        setParam(DpCodec.buildParams(getModelCode(), oldParams, 0))
    }

    // Fields: relay value, soil type, then three "00" defaults
    fun setRelayCommParam(relayCommParam: String) {
        if (getSupportSensorSoilType()) {
            if (getParam().isNullOrEmpty()) {
                // SoilTypeCache must hold at least one soil type, and its first entry serves as
                // the default.
                setParam("$relayCommParam,${SoilTypeCache.instance.getSoilTypes()[0].param},00,00,00")
            } else {
                val paramArray = ArrayList<String>().apply {
                    addAll(getParam().split(","))
                }
                paramArray[0] = relayCommParam
                var result = ""
                // The output always has exactly five fields. Missing fields take the defaults and
                // any fields past the fifth are dropped. For example "05" with relay "07" gives
                // "07,<first soil type>,00,00,00".
                for (i in 0..4) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + SoilTypeCache.instance.getSoilTypes()[0].param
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
                setParam(result)
            }
        } else {
            // Without soil-type support, the whole param becomes the relay value.
            setParam(relayCommParam)
        }
    }

    fun setSeasonParam(seasonParam: String) {
        val dp = DpCodec.findPropertyDp(getModelCode(), DpCode.W_PLAN_PER, 0) ?: return
        val oldParams = DpCodec.parseParams(getParam())
        oldParams[dp.dpId.toString()] = seasonParam
        setParam(DpCodec.buildParams(getModelCode(), oldParams, 0))
    }

    fun setSid(sid: String) {
        this.sid = sid
    }

    fun setSoftVer(softVer: String?) {
        this.softVer = softVer
    }

    fun setSoilAttentionCorrectionValue(value: Int) {
        // Masking with 255 keeps the low byte, so -1 gives "FF" and 300 gives "2C". One-digit
        // results are zero-padded.
        val hexString =
            Integer.toHexString(value and 255).uppercase(Locale.ENGLISH)
        val hexStr = if (hexString.length == 1) "0$hexString" else hexString
        if (getParam().isNullOrEmpty()) {
            // The correction sits in field 3, and fields 1 and 2 are left empty.
            setParam("00,,,${hexStr},00")
        } else {
            val paramArray = ArrayList(getParam().split(","))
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
                // Short params are padded to four fields, not five. For example "01,S" gives
                // "01,S,00,XX", where XX is the hex value.
                for (i in 0..3) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + SoilTypeCache.instance.getSoilTypes()[0].param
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
            setParam(result)
        }
    }

    fun setSoilHumidityCalibrationValue(value: ByteArray, calibrationValue: Int) {
        val valueHex = AppUtils.bytesToHex(value)
        // There is no masking here, so only values from 0 to 255 yield two hex digits. A single
        // digit is zero-padded, so 10 gives "0A".
        val hexString =
            calibrationValue.toString(16).uppercase(Locale.ENGLISH)
        val hexStr = if (hexString.length == 1) "0$hexString" else hexString
        // valueHex goes into field 1 and the calibration value into field 2.
        if (getParam().isNullOrEmpty()) {
            setParam("00,$valueHex,$hexStr,00,00")
        } else {
            val paramArray = ArrayList(getParam().split(","))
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
                // With fewer than three fields, the param is padded to five with the defaults.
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
            setParam(result)
        }
    }

    fun setSoilTemperatureCorrectionValue(value: Int) {
        val hexString =
            Integer.toHexString(value and 255).uppercase(Locale.ENGLISH)
        val hexStr = if (hexString.length == 1) "0$hexString" else hexString
        if (getParam().isNullOrEmpty()) {
            // The correction sits in field 4, and fields 1 and 2 are left empty.
            setParam("00,,,00,${hexStr}")
        } else {
            val paramArray = ArrayList(getParam().split(","))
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
                // With fewer than five fields, the param is padded to five and the correction goes
                // last.
                for (i in 0..4) {
                    result =
                        if (i <= paramArray.lastIndex) result + paramArray[i] else if (i == 0) {
                            result + "00"
                        } else if (i == 1) {
                            result + SoilTypeCache.instance.getSoilTypes()[0].param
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
            setParam(result)
        }
    }

    fun setSoilTypeParam(paramStr: String) {
        if (getParam().isNullOrEmpty()) {
            // Field 1 holds the soil type, and the other fields default to "00".
            setParam("00,$paramStr,00,00,00")
        } else {
            val paramArray = ArrayList(getParam().split(","))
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
                // A single-field param keeps its field 0 and is padded to five fields.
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
            setParam(result)
        }
    }

    fun setStyle(style: String?) {
        this.style = style
    }
}
