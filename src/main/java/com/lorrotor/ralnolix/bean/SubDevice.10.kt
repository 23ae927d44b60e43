package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.util2.DpCode
import app.util2.DpCodec
import helpers.ThemeResolver

class SubDevice(
    var sid: String,
    var mid: String?,
    var addr: Int,
    var did: String?,
    var pcode: Int,
    var modelCode: Int,
    var name: String?,
    var model: String,
    var displayModel: String?,
    var softVer: String?,
    var portDescribe: String?,
    var param: String,
    var style: String?,
    var function: String?,
    var portNumber: Int?,
    var alerts: ArrayList<WarningTextBean>,
    var mac: String? = null,
    var paramVersion: Long? = null,
    var attributeKv: ArrayList<DeviceAttribute>? = null,
    var planJson: String? = null,
    var enabled: Int? = null
) : Parcelable {
    /**
     * True only when a port count is set and DpCodec reports pcode as a new-param device.
     * Otherwise setTimerParamByPort writes timerParams unchanged.
     */
    val newPortParam: Boolean
        get() {
            return portNumber != null && DpCodec.isNewParamDevice(pcode)
        }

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
     * Reads fields in exactly the order writeToParcel writes them. Each nullable Int, Long or list
     * is preceded by an Int flag, where 0 means null and anything else means a value follows.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        ArrayList<WarningTextBean>().apply {
            repeat(parcel.readInt()) { add(WarningTextBean.CREATOR.createFromParcel(parcel)) }
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) ArrayList<DeviceAttribute>().apply {
            repeat(parcel.readInt()) { add(DeviceAttribute.CREATOR.createFromParcel(parcel)) }
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    /**
     * Refills the existing list instead of replacing it, so holders of the alerts reference see
     * the new contents.
     */
    fun setWarningText(alert: ArrayList<WarningTextBean>) {
        alerts.clear()
        alerts.addAll(alert)
    }

    /**
     * param holds one segment per port, separated by "|". Within a segment, fields are separated
     * by "," and field 1 is the timer. portIndex is 1-based.
     */
    fun setTimerParamByPort(timerParams: String, portIndex: Int) {
        if (newPortParam) {
            // Commas inside the timer become "/", and a timer with no "/" gets one appended. For
            // example "a,b" becomes "a/b", "a" becomes "a/", and "" becomes "/". This keeps the
            // timer from being split into extra fields.
            var timerParam = if (timerParams.isNotEmpty()) {
                val timerParam = timerParams.replace(",", "/")
                if (!timerParam.contains("/")) "$timerParam/" else timerParam
            } else "/"
            if (isNewParam) {
                if (portNumber != null && portNumber == 1) {
                    if (param.isNotEmpty()) {
                        val params = param.split(",").toMutableList()
                        // A segment with only one field is rejoined without a timer being
                        // inserted.
                        if (params.size > 1) {
                            params[1] = timerParam
                        }
                        param = ""
                        params.indices.forEach {
                            param += params[it]
                            if (it != params.size - 1) param += ","
                        }
                    } else {
                        var sparam = "00,$timerParam"
                        param = sparam
                    }
                } else {
                    if (param.isNotEmpty()) {
                        val ports = param.split("|").toMutableList()
                        // If portIndex is past the last segment, no segment is changed and param
                        // is only rejoined.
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
                        param = ""
                        // Builds one segment per port, with the timer placed only in the target
                        // port. For example portNumber=3, portIndex=2 and timer "t/" give
                        // "00,|00,t/|00,". A null portNumber leaves param empty.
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
                        // Everything after field 0 is dropped and replaced by the timer plus a
                        // trailing comma. For example "01,x/y,z" with timer "t/" becomes "01,t/,".
                        val params: MutableList<String> =
                            param.split(",".toRegex(), 2).toMutableList()
                        param = "${params[0]},$timerParam,"
                    } else {
                        param = "00,$timerParam,"
                    }
                } else {
                    if (param.isNotEmpty()) {
                        val ports: MutableList<String> = param.split("|").toMutableList()
                        param = ""
                        ports.indices.forEach { index ->
                            val port = ports[index]
                            // Every segment is rewritten to the three-part form "head,timer,".
                            // Segments other than the target keep their own tail, with its commas
                            // turned into "/", or get "/" when they have none.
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
            // In this path timerParams is inserted as given, with no comma-to-slash conversion.
            if (portNumber != null && portNumber == 1) {
                if (param.isNotEmpty()) {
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

    fun setWaterFlushParamByPort(waterFlushParam: String, portIndex: Int) {
        // BLE devices store values by dp id through DpCodec. If the model has no AUTO_WATER dp for
        // this port, param is left unchanged.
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
            // Outside BLE, only a single-port device with a non-empty param is updated. The result
            // has the form "head,timer,,flush".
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
     * Concatenates the linked-sensor params of all linked modules in list order. The entry whose
     * addr matches the given module contributes that module's param instead of its own.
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

    fun setV7WeatherStationLinkedParam(linkedSensorParam: String) {
        val module = getV7WeatherStationLinkedModules(true)
        // Three 4-character light slots. Fewer than three linked modules means all 12 characters
        // are zero. A virtual module fills its own slot with "0000".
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
     * For example 10 gives "0a" and 26 gives "1a". Negative values or values of 256 and above do
     * not give two digits.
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

    fun setWeatherSensorWeatherDisplayParam(index: Int) {
        val i = index.toString(16)
        setWeatherSensorParam(if (i.length == 1) "0$i" else i, 8)
    }

    fun setWeatherSensorRainfallDisplayParam(index: Int) {
        val i = index.toString(16)
        setWeatherSensorParam(if (i.length == 1) "0$i" else i, 7)
    }

    /**
     * The first station module always leads the list, so getWeatherStationModules must return at
     * least one entry.
     */
    fun setWeatherStationLinkedModules(modules: ArrayList<ModuleBean>) {
        val station = getWeatherStationModules()
        val linkedModules = ArrayList<ModuleBean>()
        linkedModules.add(station[0])
        linkedModules.addAll(modules)
        style = ModuleBean.getParamByModules(linkedModules)
    }

    /**
     * Only the first "|" segment is changed, and the others are copied through unchanged. The
     * segment must hold at least index+2 hex characters. A shorter segment throws
     * StringIndexOutOfBoundsException, which this method does not catch.
     */
    fun turnOff801RainBypass(memorySize: Int) {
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
                // Everything after the byte at index is replaced with zeros. That is 12 zeros when
                // memorySize is above 8, and 10 zeros otherwise.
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
                // The byte at index decides the length of the zeroed tail. The value 0x10 gets 12
                // zeros, and any other value gets 10.
                val manualFeed = sub.substring(index, index + 2).toInt(16)
                val cleared: String
                if (manualFeed == 16) {
                    cleared = sub.substring(0, index + 2) + "000000000000"
                } else {
                    cleared = sub.substring(0, index + 2) + "0000000000"
                }
                // param is rebuilt only when the model has an M_W_TIMER dp. Otherwise the parsed
                // map is discarded.
                if (dp!= null) {
                    params[dp.dpId.toString()] = cleared
                    param = DpCodec.buildParams(modelCode, params, 0)
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    override fun toString(): String {
        return "SubDevice(sid=$sid, mid=$mid, addr=$addr, did=$did, pcode=$pcode, modelCode=$modelCode, name=$name, model=$model, displayModel=$displayModel, softVer=$softVer, portDescribe=$portDescribe, param=$param, style=$style, function=$function, portNumber=$portNumber, alerts=$alerts, mac=$mac, paramVersion=$paramVersion, attributeKv=$attributeKv, planJson=$planJson, enabled=$enabled)"
    }

    /**
     * The write order and the 0/1 presence flags must stay in step with the Parcel constructor, or
     * every later field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(sid)
            writeString(mid)
            writeInt(addr)
            writeString(did)
            writeInt(pcode)
            writeInt(modelCode)
            writeString(name)
            writeString(model)
            writeString(displayModel)
            writeString(softVer)
            writeString(portDescribe)
            writeString(param)
            writeString(style)
            writeString(function)
            if (portNumber == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(portNumber!!)
            }
            writeInt(alerts.size)
            alerts.forEach {
                it.writeToParcel(this, flags)
            }
            writeString(mac)
            if (paramVersion == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(paramVersion!!)
            }
            if (attributeKv == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(attributeKv!!.size)
                attributeKv!!.forEach {
                    it.writeToParcel(this, flags)
                }
            }
            writeString(planJson)
            if (enabled == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(enabled!!)
            }
        }
    }

}
