/*
 * Models one main device as a parcelable record and reads or rewrites fields packed into its
 * mutable param string. Each device uses one of two encodings, chosen through Business.isBleDevice
 * or Business.isNormalDpDevice. One is a DP map that DpCodec.parseParams decodes and
 * DpCodec.buildParams re-encodes for the modelCode. The other is delimited text, where '|'
 * separates sections (or ports, when portNumber is not 1) and ',' separates fields inside a
 * section. The param accessors parse it afresh on each call and the setters rebuild and reassign
 * it, while the next-plan methods combine plan text, rain-delay or bypass data and the clock into
 * a "yyyy/MM/dd HH:mm" string or an empty one. Only the constructor properties are parcelled and
 * compared, and writing and reading a Parcel must keep the same field order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorrotor.ralnolix.api.Business
import app.util2.DpAttributeConstants
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.StringKey
import app.util2.getText
import app.device2.ProductModels
import app.gateway.copyToArrayList
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.TimeZone

/**
 * Constructor properties are the parcelled and compared state. Their declaration order is also the
 * positional order createFromParcel relies on, so adding, removing or reordering one needs
 * matching edits in writeToParcel, createFromParcel, equals and hashCode. The data-class equals
 * and hashCode are replaced by explicit overrides below that cover the same list.
 */
@Keep
data class MainDevice(
    var mid: String,
    var hid: String,
    var did: String,//deviceId
    var iotId: String,//iot标识
    var productKey: String,
    var deviceName: String,
    var mac: String?,
    var enabled: Int?,//启用状态
    var function: String?,
    var model: String,
    var displayModel: String? = "",
    var pcode: Int,
    var modelCode: Int,
    var name: String,
    var recich: Int = 1,
    var param: String,
    var style: String,
    var createTime: Long,//创建时间
    var portNumber: Int? = 1,
    var alerts: ArrayList<WarningTextBean> = arrayListOf(),//警告文本
) : Parcelable {

    /**
     * Nested parcelable holding a model string, childMax, RF (3 unless given) and two optional
     * counts. As a data class, its generated equals and hashCode cover all five constructor
     * properties.
     */
    @Keep
    data class GatewayProperty(
        var model: String,
        var childMax: Int,
        var RF: Int = 3,
        var sensorNum: Int? = null,
        var controllerNum: Int? = null
    ) : Parcelable {
        /**
         * Writes model, childMax and RF as plain values, then each nullable count as a presence
         * flag followed by the value only when present. createFromParcel must read in exactly this
         * order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(model)
            parcel.writeInt(childMax)
            parcel.writeInt(RF)
            // A 0 flag on its own means null, and a 1 flag is followed by the number. So sensorNum
            // = 5 writes 1 then 5, while null writes only 0.
            if (sensorNum == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(sensorNum!!)
            }
            if (controllerNum == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(controllerNum!!)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Reads back what writeToParcel wrote. Kotlin evaluates arguments left to right, so each
         * inline if reads its flag before the optional value, keeping the read cursor aligned with
         * the written layout.
         */
        companion object CREATOR : Parcelable.Creator<GatewayProperty> {
            override fun createFromParcel(parcel: Parcel): GatewayProperty {
                // readString()!! throws if the stream holds null here. model is non-nullable, so
                // writeToParcel always writes a real string in this slot.
                return GatewayProperty(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<GatewayProperty?> {
                return arrayOfNulls(size)
            }
        }
    }

    //子设备
    var subDevices: ArrayList<SubDevice>? = null

    //DP 属性
    var attributeKv: ArrayList<DeviceAttribute>? = null

    /**
     * soft1Ver, softVer, planJson, portDescribe, paramVersion and mac1, like subDevices and
     * attributeKv above, are declared in the class body. They are not written to the parcel, they
     * come back as their defaults after a Parcel round trip, and equals and hashCode ignore them.
     */
    var soft1Ver: String? = ""

    var softVer: String? = ""

    var planJson: String? = ""

    //端口描述
    var portDescribe: String? = ""

    var paramVersion: Long? = 0

    var mac1: String? = ""

    /**
     * Rebuilds a MainDevice from the layout writeToParcel produces. The positional constructor
     * arguments must stay in the order of the constructor properties and of the writes.
     */
    companion object CREATOR : Parcelable.Creator<MainDevice> {

        override fun createFromParcel(parcel: Parcel): MainDevice {
            // Each readString()!! matches a non-nullable String property and throws if the stream
            // holds null there. The nullable Int properties enabled and portNumber use the same
            // 0/1 presence flag as GatewayProperty.
            return MainDevice(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                run {
                    // alerts is read as a count followed by that many WarningTextBean records,
                    // each decoded by WarningTextBean's own CREATOR. A count of 0 yields an empty
                    // list.
                    val size = parcel.readInt()
                    val list = ArrayList<WarningTextBean>(size)
                    for (i in 0 until size) {
                        list.add(WarningTextBean.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
            )
        }

        override fun newArray(size: Int): Array<MainDevice?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Writes the constructor properties in declaration order and leaves out the body properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mid)
        dest.writeString(hid)
        dest.writeString(did)
        dest.writeString(iotId)
        dest.writeString(productKey)
        dest.writeString(deviceName)
        dest.writeString(mac)
        // enabled and portNumber are written as a 0 flag for null, or a 1 flag followed by the
        // value. This matches the inline if in createFromParcel.
        if (enabled == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(enabled!!)
        }
        dest.writeString(function)
        dest.writeString(model)
        dest.writeString(displayModel)
        dest.writeInt(pcode)
        dest.writeInt(modelCode)
        dest.writeString(name)
        dest.writeInt(recich)
        dest.writeString(param)
        dest.writeString(style)
        dest.writeLong(createTime)
        if (portNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(portNumber!!)
        }

        // The alerts count goes first so the reader knows how many WarningTextBean records follow.
        // Each record then writes itself with the same flags.
        dest.writeInt(alerts.size)
        for (alert in alerts) {
            alert.writeToParcel(dest, flags)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Removes every sub-device whose addr equals addr, but only when tempMID is this device's mid;
     * nothing happens if subDevices is null. The index advances only when nothing was removed,
     * because removeAt shifts the rest left. With addrs [3, 5, 5, 7] and addr 5, i stays at 1 for
     * two removals and the list ends as [3, 7].
     */
    fun removeSubDevice(tempMID: String, addr: Int) {
        if (mid == tempMID) {
            subDevices?.let {
                var i = 0
                while (i < it.size) {
                    val tempDevice = it[i]
                    if (tempDevice.addr == addr) {
                        it.removeAt(i)
                    } else {
                        i++
                    }
                }
            }
        }
    }

    /**
     * Replaces, in place, each sub-device that has the same addr as subDevice. When none matches,
     * or subDevices is null, the list is left as is and subDevice is not added.
     */
    fun setSubDevice(subDevice: SubDevice) {
        subDevices?.let {
            for (i in 0 until it.size) {
                if (subDevice.addr == it[i].addr) {
                    it[i] = subDevice
                }
            }
        }
    }

    /**
     * Returns the value stored under the P_WARNING_VALUE data point for port. It applies only to
     * normal DP devices with a non-empty param: DpCodec.findPropertyDp resolves the data point for
     * this modelCode and port, and the parsed entry is looked up by the dpId as a string. A
     * missing data point or entry, or any other device type, gives "00".
     */
    fun getSensorDPWarningParam(port: Int): String {
        if (param.isNotEmpty() && Business.isNormalDpDevice(pcode, modelCode)) {
            val dpModel = DpCodec.findPropertyDp(modelCode, DpCode.P_WARNING_VALUE, port)
            if (dpModel != null) {
                val warningParam = DpCodec.parseParams(param)[dpModel.dpId.toString()] as String?
                if (warningParam != null) {
                    return warningParam
                }
            }
        }
        return "00"
    }

    /**
     * Returns the text of the last alert whose code and textPort both match, because the loop
     * overwrites text on each hit. With no match the result is an empty string; port defaults to
     * 1.
     */
    fun getWarningTextByCode(code: Int, port: Int = 1): String {
        val warnings = alerts.filter { it.code == code && it.textPort == port }
        //取最后一条匹配的警告文本
        var text = ""
        for (warning in warnings) {
            text = warning.text
        }
        return text
    }

    /**
     * Reads the tariff from the third '|' section of param, so "a|b|c" hands "c" to
     * TariffBean.gatTariffByParam. With fewer than three sections, or an empty param, a default
     * TariffBean is returned.
     */
    fun getTariff(): TariffBean {
        var tariff = TariffBean()
        if (param.isNotEmpty()) {
            val tempParam = param.split("|")
            if (tempParam.size > 2) {
                val tempTariff = tempParam[2]
                tariff = TariffBean.gatTariffByParam(tempTariff)
            }
        }
        return tariff
    }

    /**
     * Extracts one port's own setting, the counterpart of setPortParamByPort. getParamByPort first
     * narrows param to the port's text. BLE devices keep the whole DP map and read one data point
     * from it, while other devices take the first comma field of the port section. An empty or
     * missing value yields an empty string.
     */
    fun getPortParamByPort(port: Int): String {
        val paramByPort = getParamByPort(port)
        var portParam = ""
        if (paramByPort.isNotEmpty()) {
            if (Business.isBleDevice(pcode, modelCode)) {
                val paramMap = DpCodec.parseParams(paramByPort)
                //水泵使用水泵的dp
                val dpModel = if (modelCode != ProductModels.thermostatHtp149W.modelCode && modelCode != ProductModels.thermostatHtp159W.modelCode) {
                    DpCodec.findPropertyDp(modelCode, DpCode.W_TIMER, port)
                } else {
                    DpCodec.findPropertyDp(modelCode, DpCode.W_PUMP, port)
                }
                if (dpModel != null) {
                    (paramMap[dpModel.dpId.toString()] as String?)?.let {
                        portParam = it
                    }
                }
            } else {
                // limit = 2 splits only at the first comma, so "A,0800/0900" gives "A" and the
                // plan field after it is ignored. Text with no comma is returned whole.
                portParam = paramByPort.split(",", limit = 2)[0]
            }
        }
        return portParam
    }

    /**
     * Writes one port's setting back into param. The branch depends on the device type and, for
     * text devices, on portNumber.
     */
    fun setPortParamByPort(portParam: String, port: Int) {

        // Normal DP devices: portParam is itself a DP encoding. Its entries overwrite or add keys
        // in the decoded param map, other keys are kept, and buildParams re-encodes the whole map
        // for modelCode.
        if (Business.isNormalDpDevice(pcode, modelCode)) {
            //灌溉dp 调用这个更新单通道的数据
            val paramMap = DpCodec.parseParams(param)
            val tempParams = DpCodec.parseParams(portParam)
            for (item in tempParams) {
                paramMap[item.key] = item.value
            }
            param = DpCodec.buildParams(modelCode, paramMap, 0)
        } else {

            // Single-port text form: only the first comma field is replaced and the rest is kept,
            // so param "X,0800/" with portParam "Y" becomes "Y,0800/". An empty param simply
            // becomes portParam. A null portNumber does not equal 1 and takes the multi-port
            // branch.
            if (portNumber == 1) {
                if (param.isEmpty()) {
                    param = portParam
                } else {

                    val tempParamArray = param.split(",", limit = 2).toCollection(ArrayList())
                    tempParamArray[0] = portParam
                    if (tempParamArray.size == 1) {
                        param = tempParamArray[0]
                    } else {
                        param = "${tempParamArray[0]},${tempParamArray[1]}"
                    }
                }
            } else {
                // Multi-port with an empty param: builds portNumber '|'-separated slots and puts
                // portParam only in slot port - 1. For example, portNumber 3, port 2 and "Y" give
                // "|Y|". A null portNumber counts as 0 slots and leaves param empty.
                if (param.isEmpty()) {
                    param = ""
                    val count = portNumber ?: 0
                    for (i in 0 until count) {
                        param += if (i == port - 1) portParam else ""
                        if (i != count - 1)
                            param += "|"
                    }
                } else {
                    val paramArray = param.split("|").toCollection(ArrayList())
                    // The port's section is edited only when it exists. When port is past the last
                    // section, param is rebuilt unchanged.
                    if (paramArray.size >= port) {
                        // As in the single-port case, only the first comma field of the section is
                        // swapped. So "A,1/|B,2/" with port 2 and "Z" becomes "A,1/|Z,2/".
                        val tempParamArray = paramArray[port - 1].split(",", limit = 2).toCollection(ArrayList())
                        tempParamArray[0] = portParam
                        paramArray[port - 1] = if (tempParamArray.size == 1) {
                            tempParamArray[0]
                        } else {
                            tempParamArray[0] + "," + tempParamArray[1]
                        }
                    }
                    // The loop below joins the sections back with '|', leaving no trailing
                    // separator.
                    param = ""

                    for (i in paramArray.indices) {
                        param += if (i == paramArray.size - 1) paramArray[i] else paramArray[i] + "|"
                    }

                }
            }
        }
    }

    //dp 计划参数的设置
    fun setPlanParamByPort(planParams: String, port: Int) {
        // Stores a plan string for port, turning ',' inside planParams into '/' before storage;
        // getPlanParamByPort reverses this. formatParams starts as "/", the stored form used when
        // planParams is empty.
        var formatParams = "/"
        // BLE devices: the converted text is put under the WATER_PLAN data point for port and the
        // DP map is rebuilt. If no data point exists for the port, param is left unchanged. An
        // empty planParams is stored as an empty value here, not as "/".
        if (Business.isBleDevice(pcode, modelCode)) {
            //处理参数
            val blePlanParams = planParams.replace(",", "/")
            val dpModel = DpCodec.findPropertyDp(modelCode, DpCode.WATER_PLAN, port)
            dpModel?.let {
                val paramMap = DpCodec.parseParams(param)
                paramMap[it.dpId.toString()] = blePlanParams
                param = DpCodec.buildParams(modelCode, paramMap, 0)
            }
        } else {
            // Text devices: a single time such as "0800" has no comma, so a '/' is appended to
            // give "0800/". "0800,0900" becomes "0800/0900".
            if (planParams.isNotEmpty()) {
                formatParams = planParams.replace(",", "/")
                if (!formatParams.contains("/")) {
                    formatParams += "/"
                }
            }
            // Multi-port: the second comma field of section port - 1 is replaced, but only if that
            // section already has at least two fields. A section with one field stays as it is.
            // The split has no limit, so any fields after the second are kept.
            if (portNumber != 1) {
                if (param.isNotEmpty()) {
                    val paramArray = param.split("|").toCollection(ArrayList())
                    if (paramArray.size >= port) {
                        val tempParamArray = paramArray[port - 1].split(",").toCollection(ArrayList())
                        if (tempParamArray.size > 1) {
                            tempParamArray[1] = formatParams
                        }
                        // The section is rebuilt by joining its fields with ','; the sections are
                        // then joined again with '|'.
                        paramArray[port - 1] = ""
                        for (i in 0 until tempParamArray.size) {
                            paramArray[port - 1] += tempParamArray[i]
                            if (i != tempParamArray.size - 1) {
                                paramArray[port - 1] += ","
                            }
                        }
                    }

                    param = ""

                    for (i in paramArray.indices) {
                        param += if (i == paramArray.size - 1) paramArray[i] else paramArray[i] + "|"
                    }
                }
            } else if (param.isNotEmpty()) {
                // Single-port: the same swap of the second comma field is applied to the whole
                // param, so "A,0800/" with planParams "0900" becomes "A,0900/". An empty param is
                // not filled in.
                val paramArray = param.split(",").toCollection(ArrayList())
                if (paramArray.size > 1) {
                    paramArray[1] = formatParams
                }
                param = ""
                for (i in paramArray.indices) {
                    param += paramArray[i]
                    if (i != paramArray.size - 1) {
                        param += ","
                    }
                }
            }
        }
    }

    /**
     * Writes tariffBean.toParam() into the third '|' section, creating missing sections. With T as
     * the tariff text, "a" becomes "a||T", "a|b" becomes "a|b|T" and an empty param becomes "||T".
     * Sections after the third are kept when present.
     */
    fun setTariff(tariffBean: TariffBean) {
        if (param.isNotEmpty()) {
            val tempParam = param.split("|").toCollection(ArrayList())
            if (tempParam.size > 2) {
                tempParam[2] = tariffBean.toParam()
                param = ""
                for (i in tempParam.indices) {
                    param += tempParam[i]
                    if (i != tempParam.size - 1) {
                        param += "|"
                    }
                }
            } else {
                param = ""
                // Padding loop: indices 0 and 1 copy an existing section plus '|' or contribute a
                // bare '|', and index 2 appends the tariff text.
                for (i in 0 until 3) {
                    param += if (i == 2) tariffBean.toParam() else if (i < tempParam.size) {
                        tempParam[i] + "|"
                    } else "|"
                }
            }
        } else {
            param = "||" + tariffBean.toParam()
        }
    }

    //网关私有的 定时开关
    fun getTimingSwitch(): Boolean {
        // The timing switch is the second '|' section and reads as on only when that section
        // parses to the integer 1. A missing section or an empty param gives false, and so does
        // non-numeric text, whose exception is printed.
        if (param.isNotEmpty()) {
            val tempParam = param.split("|")
            if (tempParam.size > 1) {
                val tempSwitch = tempParam[1]
                try {
                    return tempSwitch.toInt() == 1
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * Writes "1" or "0" into the second '|' section, adding it when absent: "a" becomes "a|1" and
     * an empty param becomes "|1". Other sections stay as they are.
     */
    fun setTimingSwitch(isTimingOn: Boolean) {
        if (param.isNotEmpty()) {
            val tempParam = param.split("|").toCollection(ArrayList())
            if (tempParam.size > 1) {
                tempParam[1] = (if (isTimingOn) 1 else 0).toString()
                param = ""
                for (i in tempParam.indices) {
                    param += tempParam[i]
                    if (i != tempParam.size - 1) {
                        param += "|"
                    }
                }
            } else {
                param = tempParam[0] + "|" + (if (isTimingOn) 1 else 0).toString()
            }
        } else {
            param = "|" + (if (isTimingOn) 1 else 0).toString()
        }
    }

    /**
     * Parses the first two hex characters of the first '|' section as one byte and returns true
     * when bit 4 (mask 0x10) is clear. So a section starting "00" yields true and one starting
     * "10" yields false. The section must hold at least 12 characters; a shorter section, an empty
     * param or non-hex text yields false.
     */
    fun getZoneDetectEnable(): Boolean {
        try {
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                if (tempParam.isNotEmpty()) {
                    val powerParam = tempParam[0]
                    if (powerParam.length >= 12) {
                        val workParam = powerParam.substring(0, 2).toInt(16)
                        // The infix functions and and shr bind left to right and before ==, so
                        // this reads ((workParam and 0x10) shr 4) == 0.
                        return workParam and 0x10 shr 4 == 0
                    }
                }
            }
        } catch (e: NumberFormatException) {
        }
        return false
    }

    /**
     * Read-only property holding the P_WIFI_PWD data point for port 1 on BLE devices. It is an
     * empty string when param is empty, when the device is not BLE, or when the data point or its
     * entry is missing.
     */
    val wifiParam: String get() {
        if (param.isNotEmpty()) {
            if (Business.isBleDevice(pcode, modelCode)) {

                val pwdModel = DpCodec.findPropertyDp(modelCode, DpCode.P_WIFI_PWD, 1)
                if (pwdModel != null) {
                    val paramMap = DpCodec.parseParams(param)
                    (paramMap[pwdModel.dpId.toString()] as String?)?.let {
                        return it
                    }
                }

            }

        }
        return ""
    }

    /**
     * Builds the alarm list for normal DP devices from the ALARM data point, looked up with port
     * 0, and hands its text to AlarmBean.getAlarmsByParam. Any exception while parsing is printed
     * and leaves the list empty, as do other device types and an empty param. A new list is
     * returned on each call.
     */
    fun getAlarmParam(): ArrayList<AlarmBean> {
        val alarmList = arrayListOf<AlarmBean>()
        if (param.isNotEmpty()) {
            if (Business.isNormalDpDevice(pcode, modelCode)) {
                val pwdModel = DpCodec.findPropertyDp(modelCode, DpCode.ALARM, 0)
                if (pwdModel != null) {
                    try {
                        val paramMap = DpCodec.parseParams(param)
                        val data = paramMap[pwdModel.dpId.toString()] as String?
                        if(data != null) {
                            alarmList.addAll(AlarmBean.getAlarmsByParam( data))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return alarmList
    }

    /**
     * Stores alarmParam under the ALARM data point, looked up here with port 1, and re-encodes
     * param with buildParams. Devices that are not normal DP devices, and models without that data
     * point, are left unchanged.
     */
    fun setAlarmParam(alarmParam: String) {
        if (Business.isNormalDpDevice(pcode, modelCode)) {
            val pwdModel = DpCodec.findPropertyDp(modelCode, DpCode.ALARM, 1)
            if (pwdModel != null) {
                val paramMap = DpCodec.parseParams(param)
                paramMap[pwdModel.dpId.toString()] =
                        alarmParam
                param = DpCodec.buildParams(modelCode, paramMap, 0)
            }
        }
    }

    //下雨时 多阀 禁止的port
    fun getMultiZoneRainByPassZones(portNumber: Int): ArrayList<Int> {
        // Returns the 1-based ports whose bit is set in a zone bitmask inside the first '|'
        // section. The mask is 1 byte (2 hex characters) for up to 8 ports and 2 bytes for more.
        // It starts at character 12, or at 14 when bit 7 of the first byte is set. Non-hex text is
        // caught and yields an empty list, since all parsing happens before any port is added.
        val portArray = arrayListOf<Int>()

        try {
            val length = if (portNumber > 8) {
                2
            } else 1
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                if (tempParam.isNotEmpty()) {
                    val powerParam = tempParam[0]
                    // At least 14 characters are required before reading; a shorter section
                    // returns no ports.
                    if (powerParam.length >= 14) {
                        val workParam = powerParam.substring(0, 2).toInt(16)
                        val start = if (workParam and 0x80 shr 7 == 1) {
                            12 + 2
                        } else 12
                        //按 byte为单位 先取出来
                        val zonesString = powerParam.substring(start, start + (length * 2))
                        //hex转bytes
                        val zonesBytes = zonesString.chunked(2)
                            .map { it.toInt(16).toByte() }
                            .toByteArray()
                        //不足8个字节时补齐到8个字节
                        val array = ByteArray(Math.max(zonesBytes.size, 8))
                        // The mask bytes are copied into a zeroed buffer of at least 8 bytes so
                        // ByteBuffer can read one long. The first hex pair becomes the lowest
                        // byte.
                        array.fill(0.toByte())
                        zonesBytes.forEachIndexed { index, byte ->
                            if (index < array.size) {
                                array[index] = byte
                            }
                        }
                        //实现将小于8位的字节补全后 转为 long
                        val buffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN)
                        // Only the low 32 bits are kept, and bit i maps to port i + 1. Example
                        // with 12 ports and zone text "0501": the bytes 0x05, 0x01 read
                        // little-endian as 0x0105. Bits 0, 2 and 8 are set, giving ports 1, 3 and
                        // 9.
                        val flags = buffer.long.toInt()
                        for (i in 0 until portNumber) {
                            if (flags shr i and 1 == 1) {
                                portArray.add(i + 1)
                            }
                        }


                    }
                }
            }
        } catch (e: NumberFormatException) {
        }
        return portArray
    }

    /**
     * Clears the rain bypass in the first '|' section by keeping its first 4 characters (6 when
     * bit 7 of the first byte is set) and appending zeros. The 10 zeros for up to 8 ports, or 12
     * for more, cover the 8-character date read by getMultiZoneRainByPass and the 2 or 4 mask
     * characters read by getMultiZoneRainByPassZones. Characters after that span are not carried
     * over; other sections are copied back unchanged.
     */
    fun turnOffMultiZoneRainBypass(portNumber: Int) {
        try {
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                val paramArray = tempParam.toCollection(ArrayList())
                val powerParam = paramArray[0]
                val workParam = powerParam.substring(0, 2).toInt(16)
                val start = if (workParam and 0x80 shr 7 == 1) {
                    6
                } else 4

                var newPower = if (portNumber > 8) {
                    powerParam.substring(0, start) + "000000000000"
                } else {
                    powerParam.substring(0, start) + "0000000000"
                }

                param = ""
                for (i in paramArray.indices) {
                    param += if (i == 0) {
                        newPower
                    } else {
                        paramArray[i]
                    }
                    if (i < paramArray.size - 1) {
                        param += "|"
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the third '|' section with the text MultiZonePlanBean.getParamByPlans builds from
     * list, padding with empty sections so at least three exist. With P as the plan text, "a"
     * becomes "a||P". Sections beyond the third are kept, and an empty param stays empty, so the
     * plans are not stored.
     */
    fun setMultiZonePlanParam(list: ArrayList<MultiZonePlanBean>) {
        try {
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                val paramArray = tempParam.toCollection(ArrayList())

                val params = MultiZonePlanBean.getParamByPlans(list)
                val paramCount = if (paramArray.size > 3) {
                    paramArray.size
                } else {
                    3
                }
                param = ""
                for (i in 0 until paramCount) {
                    if (i == 2) {
                        param += params
                    } else if (i < paramArray.size) {
                        param += paramArray[i]
                    } else {
                        param += ""
                    }
                    if (i < paramCount - 1) {
                        param += "|"
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the rain bypass date from 8 hex characters of the first '|' section, starting at
     * character 4, or at 6 when bit 7 of the first byte is set. A section shorter than 12
     * characters, an empty param or non-hex text returns a default T4Date.
     */
    fun getMultiZoneRainByPass(): T4Date {
        val rainByPass = T4Date()
        try {
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                if (tempParam.isNotEmpty()) {
                    val powerParam = tempParam[0]
                    if (powerParam.length >= 12) {
                        val workParam = powerParam.substring(0, 2).toInt(16)
                        val start = if (workParam and 0x80 shr 7 == 1) {
                            6
                        } else 4

                        // The 8 characters hold a 4-byte little-endian value, and the shifts below
                        // reverse the byte order. So "78563412" becomes 0x12345678 before
                        // T4Date.getT4DateByParam converts it.
                        val dateString = powerParam.substring(start, start + 8)
                        //小端转换
                        val dateTimestamp = dateString.toLong(16).let {
                            (it shr 8 and 0xFFL shl 16 or
                                    (it and 0xFFL shl 24) or
                                    (it shr 16 and 0xFFL shl 8) or
                                    (it shr 24)) and 0xFFFFFFFFL
                        }
                        return T4Date.getT4DateByParam(dateTimestamp)

                    }
                }
            }
        } catch (e: NumberFormatException) {
        }
        return rainByPass
    }

    /**
     * Parses the third '|' section into plans through MultiZonePlanBean.getPlansByParam for
     * portNumber ports. A missing section, a null result or a NumberFormatException gives an empty
     * list.
     */
    fun getMultiZonePlans(portNumber: Int): ArrayList<MultiZonePlanBean> {
        val plans = arrayListOf<MultiZonePlanBean>()
        try {
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                if (tempParam.size > 2) {
                    val planParam = tempParam[2]
                    val tempPlans = MultiZonePlanBean.getPlansByParam(planParam, portNumber)
                    if (tempPlans != null) {
                        plans.addAll(tempPlans)
                    }
                }

            }
        } catch (e: NumberFormatException) {
        }
        return plans
    }

    /**
     * Finds the panel that Business.getMainDevicePanel returns for this mid (index 0) in
     * Business.deviceList. Returns its irrigation end time only while its workMode is 1 or 2. With
     * no panel, another mode or an empty param it returns null; getMultiZoneNextPlan treats the
     * value as seconds.
     */
    fun getMultiZoneIrrigationEndTime(): Long? {
        try {
            if (param.isNotEmpty()) {
                val device = Business.getMainDevicePanel(Business.deviceList, mid, 0)
                if (device!=null) {
                    return if (device.workMode == 1||device.workMode == 2) {
                        device.irrigationEndTime
                    } else {
                        null
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Finds the earliest upcoming run among enabled multi-zone plans and formats it as "yyyy/MM/dd
     * HH:mm", or returns an empty string when no plan is enabled. The search starts now, or at the
     * current irrigation end when that is later. It then moves forward one day at a time until at
     * least one plan canExecute on that day, given the bypassed ports and the rain bypass date.
     */
    fun getMultiZoneNextPlan(portNumber: Int = 12): String {
        val plans = getMultiZonePlans(portNumber)
        //取开启的计划
        val validPlans = arrayListOf<MultiZonePlanBean>()
        plans.forEach {
            if (it.isTakeOn) {
                validPlans.add(it)
            }
        }
        if (validPlans.isEmpty()) {
            return ""
        }
        //时间从当前时间算起
        var currentTime = Calendar.getInstance().timeInMillis
        //判断是否在浇灌中
        getMultiZoneIrrigationEndTime()?.let {
            // The end time is in seconds and is scaled to milliseconds to compare with
            // currentTime. A run still in progress pushes the search start past its end.
            val endTime = it * 1000
            currentTime = if (endTime > currentTime)  endTime else  currentTime
        }
        var currentDate = T4Date.getTimeByTimeStamp(currentTime)

        //以当前日期为基准日期计算执行时间 需要判断执行开关 禁止的port
        val rainByPass = getMultiZoneRainByPass()
        val bypassPortArray = getMultiZoneRainByPassZones(portNumber)
        val activePlans = arrayListOf<MultiZonePlanBean>()
        // The loop leaves only once some plan can execute on currentDate; each miss advances
        // currentDate to the next day through its day time stamp.
        while (activePlans.isEmpty()) {
            //寻找当前日期可执行的计划
            validPlans.forEach {
                val canExecute =
                    it.canExecute(currentDate, bypassPortArray, rainByPass, 0)
                if (canExecute) {
                    activePlans.add(it)
                }
            }
            //当前可以执行的计划未找到
            if (activePlans.isEmpty()) {
                currentDate = T4Date.getNextDateByTimeStamp(currentDate.getDayTimeStamp())
            }
        }
        //当有可执行的计划时，以计划的时间计算执行时间
        var nextPlan: MultiZonePlanBean? = null
        activePlans.forEach {
            // calculatePlanStartTime fills portStartTimeInMills on each plan, and the comparison
            // then reads it. The first plan seeds nextPlan, and later ones replace it only when
            // strictly earlier, so a tie keeps the earlier list entry.
            it.calculatePlanStartTime(currentDate, bypassPortArray, rainByPass)
            if (nextPlan == null) {
                nextPlan = it
            } else {
                //取最早执行的计划
                if (it.portStartTimeInMills < (nextPlan?.portStartTimeInMills ?: 0L)) {
                    nextPlan = it
                }
            }
        }
        //计划的理论开始时间
        val planStartTimeData = nextPlan?.portStartTimeInMills ?: 0L

        //use device timezone to generate time string
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone))
        calendar.timeInMillis= planStartTimeData
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minuteStr = calendar.get(Calendar.MINUTE)
        // Month, day, hour and minute are zero-padded to two digits, so month 3, day 5 and 7:09
        // give "/03/05 07:09".
        val monthStr =
            if (currentDate.month < 10) "0" + currentDate.month else currentDate.month.toString()
        val dayStr =
            if (currentDate.date < 10) "0" + currentDate.date else currentDate.date.toString()
        val hourStr = if (hour < 10) "0$hour" else hour.toString()
        val minuteStrFinal = if (minuteStr < 10) "0$minuteStr" else minuteStr.toString()
        return "${currentDate.year}/$monthStr/$dayStr $hourStr:$minuteStrFinal"
    }

    //下一次计划执行时间 计划日期
    fun getNextPlanTime(port: Int): String {
        // Next run for port, measured from the current time. The stamp passed on is in the unit of
        // T4Date.getTimeStamp() and is multiplied by 1000 before it reaches
        // T4Date.getTimeByTimeStamp.
        return getPortNextPlanTimeNew(port, T4Date.getT4DateCurrentTime().getTimeStamp())
    }

    /**
     * Pump variant that honours the plan mode stored in the first plan; see
     * getPumpNextPlanTimeNew.
     */
    fun getPumpNextPlanTime(port: Int): String {
        return getPumpNextPlanTimeNew(port, T4Date.getT4DateCurrentTime().getTimeStamp())
    }

    /**
     * Pump variant without mode handling; see getPumpNextPlanTimeNew2.
     */
    fun getPumpNextPlanTime2(port: Int): String {
        return getPumpNextPlanTimeNew2(port, T4Date.getT4DateCurrentTime().getTimeStamp())
    }

    /**
     * Returns the next start of an enabled plan on port as "yyyy/MM/dd HH:mm". It returns an empty
     * string when the plan text does not parse or no enabled plan exists. Plans with repeatMode 5
     * or 6 are advanced through getIntervalNextDay, and all other enabled plans are checked day by
     * day with canExecute.
     */
    fun getPortNextPlanTimeNew(port: Int, currentStamp: Long): String {

        // getPlanParamByPort supplies the plan text with ',' separators; the third argument here
        // is fixed to true.
        val plans = PlanBeanNew.getPlansByParam(getPlanParamByPort(port), port, true)
        if (plans != null) {
            val handlePlans = arrayListOf<PlanBeanNew>()
            val weekPlans = arrayListOf<PlanBeanNew>()
            plans.forEach { plan ->
                if (plan.isTakeOn) {
                    when (plan.repeatMode) {
                        // A repeatMode 4 plan takes part only when at least one repeatDay is true.
                        // The labelled run returns after the first true day, so the plan is added
                        // once.
                        4 -> {
                            run RepeatMode@{
                                plan.repeatDay.forEachIndexed { index, b ->
                                    if (b) {
                                        handlePlans.add(plan)
                                        return@RepeatMode
                                    }
                                }
                            }
                        }
                        5,
                        6,
                        -> {
                            weekPlans.add(plan)
                        }
                        else -> {
                            handlePlans.add(plan)
                        }
                    }
                }
            }

            if (handlePlans.isNotEmpty() || weekPlans.isNotEmpty()) {
                val portParam = ControllerPortParam.getDpParam(getPortParamByPort(port), modelCode, port)
                // The rain-delay date from ControllerPortParam is the base date when isOpen(). A
                // missing port param or a closed delay falls back to the current time.
                var currentDate = portParam?.rainDelayDate?.let { rainDelay ->
                    if (rainDelay.isOpen()) {
                        rainDelay
                    } else {
                        T4Date.getT4DateCurrentTime()
                    }
                } ?: T4Date.getT4DateCurrentTime()
                //下雨延时开启时间小于当前时间 取当前时间作为计算基准时间
                if (currentDate.getTimeStamp() < currentStamp) {
                    currentDate = T4Date.getTimeByTimeStamp(currentStamp * 1000)
                }
                // The copy keeps the starting date for the interval plans, because the day scan
                // below may move currentDate forward.
                val currentIntCopyDate = currentDate.copy()

                //首先查询当周有的计划是否可以在当日执行
                val checkCurrentWeekDayPlans = ArrayList<PlanBeanNew>()
                if (handlePlans.isNotEmpty()) {
                    // Steps one day at a time until at least one day-based plan canExecute on
                    // currentDate, and collects every plan that matches that day.
                    while (checkCurrentWeekDayPlans.size == 0) {
                        //从当前日期的周计划开始向后找最早的执行日期
                        handlePlans.forEach { plan ->
                            val canExecute = plan.canExecute(currentDate)
                            if (canExecute) {
                                checkCurrentWeekDayPlans.add(plan)
                            }
                        }
                        if (checkCurrentWeekDayPlans.size == 0) {
                            currentDate = T4Date.getNextDateByTimeStamp(currentDate.getDayTimeStamp())
                        }
                    }
                }


                if (weekPlans.isNotEmpty()) {
                    weekPlans.forEach { plan ->
                        val canContinue = checkCurrentWeekDayPlans.isNotEmpty()
                        // canContinue tells getIntervalNextDay whether a day-based match already
                        // exists. Callback state 0 adds the plan for the same date. State 1
                        // reports an earlier date, so the previous matches are dropped and
                        // currentDate moves to planDate.
                        plan.getIntervalNextDay(currentIntCopyDate, currentDate, canContinue) { state, planDate ->
                            when (state) {
                                0 -> checkCurrentWeekDayPlans.add(plan)
                                1 -> {
                                    //更早的日期 替换已找到的计划
                                    checkCurrentWeekDayPlans.clear()
                                    checkCurrentWeekDayPlans.add(plan)
                                    currentDate = planDate
                                }
                            }
                        }

                    }
                }


                if (checkCurrentWeekDayPlans.isNotEmpty()) {
                    // Picks the plan with the smallest minute of the day. The placeholder is
                    // replaced at index 0, and then, for example, 06:45 (405 minutes) beats 07:30
                    // (450). The date comes from currentDate and the time from the chosen plan.
                    var leastPlan = PlanBeanNew(port = port)
                    checkCurrentWeekDayPlans.forEachIndexed { index, it ->
                        //获取最早执行的计划
                        if (index == 0 || (it.hour * 60) + it.minute < ((leastPlan.hour * 60) + leastPlan.minute)) {
                            leastPlan = it
                        }
                    }
                    //将最早执行的计划转成字符串返回
                    val monthStr =
                        if (currentDate.month < 10) "0" + currentDate.month else currentDate.month.toString()
                    val dayStr =
                        if (currentDate.date < 10) "0" + currentDate.date else currentDate.date.toString()
                    val hourStr =
                        if (leastPlan.hour < 10) "0" + leastPlan.hour else leastPlan.hour.toString()
                    val minuteStr =
                        if (leastPlan.minute < 10) "0" + leastPlan.minute else leastPlan.minute.toString()
                    return "${currentDate.year}/$monthStr/$dayStr $hourStr:$minuteStr"

                }
            }
        }
        return ""
    }

    /**
     * Returns the plan text for port with ',' as separator. BLE devices read the WATER_PLAN data
     * point and swap '/' back to ','; a missing entry or data point gives an empty string. Text
     * devices take the second comma field of the port section, so "A,0800/0900" gives "0800,0900".
     * The stored empty form "/" turns into "," and is reported as empty.
     */
    fun getPlanParamByPort(port: Int): String {
        var planParam = getParamByPort(port)
        if (planParam.isNotEmpty()) {
            if (Business.isBleDevice(pcode, modelCode)) {
                val dpModel = DpCodec.findPropertyDp(modelCode, DpCode.WATER_PLAN, port)
                if (dpModel != null) {
                    val paramMap = DpCodec.parseParams(planParam)
                    val planJson = paramMap[dpModel.dpId.toString()] as String? ?: return ""
                    return planJson.replace("/", ",")
                }
            } else {
                val list = planParam.split(",")
                if (list.size > 1) {
                    planParam = list[1].replace("/", ",")
                    if (planParam != ",") {
                        return planParam
                    }
                }
            }
        }
        return ""
    }

    /**
     * Pump variant of the next-run search that first reads the plan mode from the first parsed
     * plan. Mode 1 uses only that first plan, and only when its effective date's getD2ParamByDate
     * is above 0 and its repeatMode is not 0. Mode 2 uses every plan after the first. Any other
     * mode, or a mode-1 plan that fails that test, returns an empty string.
     */
    fun getPumpNextPlanTimeNew(port: Int, currentStamp: Long): String {

        // Plans are parsed with the device's BLE flag rather than a fixed true.
        val plans = PlanBeanNew.getPlansByParam(getPlanParamByPort(port), port, Business.isBleDevice(pcode, modelCode))
        val limitPlans = arrayListOf<PlanBeanNew>()
        if (plans != null) {
            var mode = 0
            //是否需要计算计划时间
            var isLimitMod = false
            if (plans[0] != null) {
                mode = plans[0].mode
                when (mode) {
                    1 -> {
                        //累计模式
                        if (plans.size > 0) {
                            limitPlans.add(plans[0])
                        }
                        //判断循环模式
                        isLimitMod =
                            (limitPlans[0].effectiveDate?.getD2ParamByDate() ?: 0) > 0 && limitPlans[0].repeatMode != 0
                    }
                    2 -> {
                        //切分时长模式
                        plans.forEachIndexed { index, it ->
                            if (index != 0) {
                                limitPlans.add(it)
                            }
                        }
                        isLimitMod = true
                    }
                }
            }

            if (isLimitMod) {
                val handlePlans = arrayListOf<PlanBeanNew>()
                val weekPlans = arrayListOf<PlanBeanNew>()
                // Mode 1 does not filter on isTakeOn: repeatMode 5 goes to the interval list and
                // everything else to the day scan. Mode 2 filters on isTakeOn and sends repeatMode
                // 4 only when a repeatDay is set. It sends 5 to the interval list and all other
                // modes, including 6, to the day scan.
                if (mode == 1) {
                    limitPlans.forEach { plan ->
                        if (plan.repeatMode == 5) {
                            weekPlans.add(plan)
                        } else {
                            handlePlans.add(plan)
                        }
                    }
                } else {
                    limitPlans.forEach { plan ->
                        if (plan.isTakeOn) {
                            when (plan.repeatMode) {
                                4 -> {
                                    run RepeatMode@{
                                        plan.repeatDay.forEachIndexed { index, b ->
                                            if (b) {
                                                handlePlans.add(plan)
                                                return@RepeatMode
                                            }
                                        }
                                    }
                                }
                                5 -> {
                                    weekPlans.add(plan)
                                }
                                else -> {
                                    handlePlans.add(plan)
                                }
                            }
                        }
                    }
                }

                if (handlePlans.isNotEmpty() || weekPlans.isNotEmpty()) {
                    // The rain delay is read from the device that Business.getMainDevice returns
                    // for this mid, not from this instance. When none is found, the search starts
                    // from the current time.
                    val mainDevice = Business.getMainDevice(mid)
                    val portParam = mainDevice?.let {
                        PumpParam.getPumpPortParam(
                            it.getPortParamByPort(
                                port
                            ), it.modelCode, port
                        )
                    }
                    var currentDate = T4Date.getT4DateCurrentTime()
                    if (portParam != null) {
                        currentDate = if (portParam.rainDelayDate.isOpen()) {
                            portParam.rainDelayDate
                        } else {
                            T4Date.getT4DateCurrentTime()
                        }
                    }

                    //下雨延时开启时间小于当前时间 取当前时间作为计算基准时间
                    if (currentDate.getTimeStamp() < currentStamp) {
                        currentDate = T4Date.getTimeByTimeStamp(currentStamp * 1000)
                    }
                    val currentIntCopyDate = currentDate.copy()

                    //首先查询当周有的计划是否可以在当日执行
                    val checkCurrentWeekDayPlans = ArrayList<PlanBeanNew>()
                    if (handlePlans.isNotEmpty()) {
                        while (checkCurrentWeekDayPlans.size == 0) {
                            //从当前日期的周计划开始向后找最早的执行日期
                            handlePlans.forEach { plan ->
                                val canExecute = plan.canExecute(currentDate)
                                if (canExecute) {
                                    checkCurrentWeekDayPlans.add(plan)
                                }
                            }
                            if (checkCurrentWeekDayPlans.size == 0) {
                                currentDate = T4Date.getNextDateByTimeStamp(currentDate.getDayTimeStamp())
                            }
                        }
                    }


                    if (weekPlans.isNotEmpty()) {
                        weekPlans.forEach { plan ->
                            val canContinue = checkCurrentWeekDayPlans.isNotEmpty()
                            // Only repeatMode 5 plans reach getIntervalNextDay, and the callback
                            // states mean the same as in getPortNextPlanTimeNew.
                            if (plan.repeatMode == 5) {
                                plan.getIntervalNextDay(
                                    currentIntCopyDate,
                                    currentDate,
                                    canContinue
                                ) { state, planDate ->
                                    when (state) {
                                        0 -> checkCurrentWeekDayPlans.add(plan)
                                        1 -> {
                                            //更早的日期 替换已找到的计划
                                            checkCurrentWeekDayPlans.clear()
                                            checkCurrentWeekDayPlans.add(plan)
                                            currentDate = planDate
                                        }
                                    }
                                }

                            }
                        }
                    }


                    if (checkCurrentWeekDayPlans.isNotEmpty()) {
                        var leastPlan = PlanBeanNew(port = port)
                        // repeatMode 6 plans reach this list through the day scan. Their hour and
                        // minute are overwritten with the next in-day run of a fixed interval,
                        // which changes the plan objects themselves before the earliest plan is
                        // picked.
                        checkCurrentWeekDayPlans.forEachIndexed { index, it ->
                            if (it.repeatMode == 6) {
                                //方案的开始时间 (分钟)
                                val startTime: Long = it.effectiveDate?.let { effectiveDate ->
                                    val goal = effectiveDate.copy()
                                    goal.hour = it.hour
                                    goal.minute = it.minute
                                    // startTime is the effective date at the plan's hour and
                                    // minute, in minutes since the epoch. intervalTime is
                                    // intervalNum times 60 minutes.
                                    goal.getTimeStampInMillis() / (1000 * 60)
                                } ?: 0L
                                val intervalTime = (it.intervalNum * 60).toLong()

                                // copyS is midnight at the start of the day after currentDate.
                                // Dividing its getTimeStamp() by 60 puts it on the same minute
                                // scale as startTime.
                                val copyS = currentDate.copy()
                                copyS.hour = 0
                                copyS.minute = 0
                                copyS.date = copyS.date + 1
                                //当前日期内 按间隔向前推算的时间偏移量
                                var timeOffset =
                                    1440 - (copyS.getTimeStamp() / 60 - startTime) % intervalTime
                                // timeOffset starts as the minute of the day of the last run
                                // before next midnight. The loop steps back by the interval while
                                // the earlier run is not before the current minute of the day.
                                // Example: runs start at 06:00 every 480 minutes and the current
                                // time is 10:15 (615). timeOffset starts at 1320 (22:00); 840 is
                                // not below 615, so it becomes 840; 360 is below 615, so the plan
                                // shows 14:00.
                                while (timeOffset - intervalTime > 0) {
                                    if (timeOffset - intervalTime < currentDate.hour * 60 + currentDate.minute) {
                                        break
                                    }

                                    timeOffset -= intervalTime
                                }


                                it.hour = timeOffset.toInt() / 60
                                it.minute = timeOffset.toInt() % 60
                            }
                            //获取最早执行的计划
                            if (index == 0 || (it.hour * 60) + it.minute < ((leastPlan.hour * 60) + leastPlan.minute)) {
                                leastPlan = it
                            }
                        }
                        //将最早执行的计划转成字符串返回
                        val monthStr =
                            if (currentDate.month < 10) "0" + currentDate.month else currentDate.month.toString()
                        val dayStr =
                            if (currentDate.date < 10) "0" + currentDate.date else currentDate.date.toString()
                        val hourStr =
                            if (leastPlan.hour < 10) "0" + leastPlan.hour else leastPlan.hour.toString()
                        val minuteStr =
                            if (leastPlan.minute < 10) "0" + leastPlan.minute else leastPlan.minute.toString()
                        return "${currentDate.year}/$monthStr/$dayStr $hourStr:$minuteStr"

                    }
                }
            }
        }
        return ""
    }

    /**
     * Pump next-run search without plan modes. It follows getPortNextPlanTimeNew step by step, but
     * parses plans with the device's BLE flag and takes the rain delay from PumpParam for this
     * instance's port setting. repeatMode 5 and 6 plans both go through getIntervalNextDay, so no
     * in-day interval recomputation happens here.
     */
    fun getPumpNextPlanTimeNew2(port: Int, currentStamp: Long): String {

        val plans = PlanBeanNew.getPlansByParam(getPlanParamByPort(port), port, Business.isBleDevice(pcode, modelCode))
        if (plans != null) {
            val handlePlans = arrayListOf<PlanBeanNew>()
            val weekPlans = arrayListOf<PlanBeanNew>()

            plans.forEach { plan ->
                if (plan.isTakeOn) {
                    when (plan.repeatMode) {
                        4 -> {
                            run RepeatMode@{
                                plan.repeatDay.forEachIndexed { index, b ->
                                    if (b) {
                                        handlePlans.add(plan)
                                        return@RepeatMode
                                    }
                                }
                            }
                        }
                        5,
                        6,
                        -> {
                            weekPlans.add(plan)
                        }
                        else -> {
                            handlePlans.add(plan)
                        }
                    }
                }
            }
            if (handlePlans.isNotEmpty() || weekPlans.isNotEmpty()) {
                val portParam =
                    PumpParam.getPumpPortParam(
                        getPortParamByPort(
                            port
                        ), modelCode, port
                    )
                var currentDate = portParam?.rainDelayDate?.let { rainDelay ->
                    if (rainDelay.isOpen()) {
                        rainDelay
                    } else {
                        T4Date.getT4DateCurrentTime()
                    }
                } ?: T4Date.getT4DateCurrentTime()

                //下雨延时开启时间小于当前时间 取当前时间作为计算基准时间
                if (currentDate.getTimeStamp() < currentStamp) {
                    currentDate = T4Date.getTimeByTimeStamp(currentStamp * 1000)
                }
                val currentIntCopyDate = currentDate.copy()

                //首先查询当周有的计划是否可以在当日执行
                val checkCurrentWeekDayPlans = ArrayList<PlanBeanNew>()
                if (handlePlans.isNotEmpty()) {
                    while (checkCurrentWeekDayPlans.size == 0) {
                        //从当前日期的周计划开始向后找最早的执行日期
                        handlePlans.forEach { plan ->
                            val canExecute = plan.canExecute(currentDate)
                            if (canExecute) {
                                checkCurrentWeekDayPlans.add(plan)
                            }
                        }
                        if (checkCurrentWeekDayPlans.size == 0) {
                            currentDate = T4Date.getNextDateByTimeStamp(currentDate.getDayTimeStamp())
                        }
                    }
                }


                if (weekPlans.isNotEmpty()) {
                    weekPlans.forEach { plan ->
                        val canContinue = checkCurrentWeekDayPlans.isNotEmpty()
                        plan.getIntervalNextDay(currentIntCopyDate, currentDate, canContinue) { state, planDate ->
                            when (state) {
                                0 -> checkCurrentWeekDayPlans.add(plan)
                                1 -> {
                                    //更早的日期 替换已找到的计划
                                    checkCurrentWeekDayPlans.clear()
                                    checkCurrentWeekDayPlans.add(plan)
                                    currentDate = planDate
                                }
                            }
                        }

                    }
                }


                if (checkCurrentWeekDayPlans.isNotEmpty()) {
                    var leastPlan = PlanBeanNew(port = port)
                    checkCurrentWeekDayPlans.forEachIndexed { index, it ->
                        //获取最早执行的计划
                        if (index == 0 || (it.hour * 60) + it.minute < ((leastPlan.hour * 60) + leastPlan.minute)) {
                            leastPlan = it
                        }
                    }
                    //将最早执行的计划转成字符串返回
                    val monthStr =
                        if (currentDate.month < 10) "0" + currentDate.month else currentDate.month.toString()
                    val dayStr =
                        if (currentDate.date < 10) "0" + currentDate.date else currentDate.date.toString()
                    val hourStr =
                        if (leastPlan.hour < 10) "0" + leastPlan.hour else leastPlan.hour.toString()
                    val minuteStr =
                        if (leastPlan.minute < 10) "0" + leastPlan.minute else leastPlan.minute.toString()
                    return "${currentDate.year}/$monthStr/$dayStr $hourStr:$minuteStr"

                }
            }
        }
        return ""
    }

    /**
     * Reads the MODEL_CODE data point (port 0) of a BLE device and parses it as a decimal integer.
     * A missing data point or entry, a non-BLE device, an empty param or a parse failure (which is
     * printed) all give 0.
     */
    fun getUpgradeModelCode(): Int {
        if (param.isNotEmpty()) {
            if (Business.isBleDevice(pcode, modelCode)) {
                val pwdModel = DpCodec.findPropertyDp(modelCode, DpCode.MODEL_CODE, 0)
                if (pwdModel != null) {
                    try {
                        val paramMap = DpCodec.parseParams(param)
                        val data = paramMap[pwdModel.dpId.toString()] as String?
                        return if (data != null) {
                            data.toInt()
                        } else {
                            0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return 0
    }

    /**
     * Decides flow support. By default every model except thermostatHtv124Lt supports it. When
     * attributeKv holds a non-empty value for the ATTR_FLOW_DET data point, that hex value decides
     * instead: "01" means yes and "00" means no.
     */
    fun supportFlow(): Boolean {
        //默认按型号判断是否支持流量
        val isSupport = modelCode != ProductModels.thermostatHtv124Lt.modelCode
        if (attributeKv != null) {
            val dpModel = DpCodec.findDpModel(modelCode, DpAttributeConstants.ATTR_FLOW_DET, 0)
            if (dpModel != null) {
                val attribute = attributeKv?.firstOrNull { it.dp_id == dpModel.dpId.toString() }
                // A missing attribute or an empty value keeps the model-based default.
                if (!attribute?.value.isNullOrEmpty()) {
                    return attribute?.value?.toInt(16) == 1
                }
            }
        }
        return isSupport
    }

    /**
     * Returns zoneCount flags, all false at first, set from the second '|' section. Each comma
     * entry's first two hex characters are parsed, and bit 0 sets the flag at the same index, so
     * "01,00,03" marks zones 1 and 3. Entries shorter than two characters stay false. Non-hex text
     * stops parsing but keeps the flags already set.
     */
    fun getEnableZones(zoneCount: Int = 12): ArrayList<Boolean> {
        val zones = Array(zoneCount) { false }
        val array = arrayListOf<Boolean>()
        zones.toCollection(array)
        try {
            if (param.isNotEmpty()) {
                val tempParam = param.split("|")
                if (tempParam.size > 1) {
                    val enableZones = tempParam[1].split(",")
                    enableZones.forEachIndexed { index, enableFlag ->
                        if (enableFlag.length >= 2) {
                            val enableZone = enableFlag.substring(0, 2).toInt(16)
                            array[index] = enableZone and 1 == 1
                        }
                    }

                }

            }
        } catch (e: NumberFormatException) {
        }
        return array
    }

    /**
     * Returns the '|'-separated description for the 1-based port. It returns an empty string when
     * portDescribe is null, empty or has fewer sections than port. Models that
     * Business.isNoSubGateWay accepts get the COMMON_SENSOR text when the description is empty.
     */
    fun getPortDesc(port: Int): String {
        var portDesc = portDescribe?.let { describe ->
            if (describe.isNotEmpty()) {

                val descArray = describe.split("|")
                if (descArray.isNotEmpty() && descArray.size >= port) {
                    //返回描述
                    descArray[port - 1]
                } else {
                    ""
                }
            } else {
                ""
            }
        } ?: ""
        //如果是无线终端，并且port的描述是空的，默认给一个COMMON_SENSOR
        if (portDesc.length == 0&&Business.isNoSubGateWay(modelCode)) {
            portDesc =getText(StringKey.COMMON_SENSOR)
        }
        return portDesc
    }

    /**
     * Returns the addr of each sub-device in list order, or an empty array when subDevices is null
     * or empty. The -1 prefill is overwritten for every index.
     */
    fun getAddrs():Array<Int?>{
        if (subDevices == null || subDevices!!.size == 0) {
            return arrayOfNulls(0)
        }
        val addrs = arrayOfNulls<Int>(subDevices?.size ?: 0)
        for (count in addrs.indices) {
            addrs[count] = -1
        }
        for (count in addrs.indices) {
            subDevices?.apply {
                val subDevice = get(count)
                addrs[count] = subDevice.addr
            }

        }
        return addrs
    }


    /**
     * For models that Business.isNoSubGateWay accepts, returns name. Otherwise returns the port
     * description from getDescByPort, falling back to name when that is empty.
     */
    fun getDisplayName(port:Int):String{
        var retDispName = if (Business.isNoSubGateWay(modelCode))"" else getDescByPort(port)
        if(retDispName.isNotEmpty())
            return retDispName
        return name
    }


    /**
     * Multi-port devices (portNumber not 1, which includes null) read section port - 1 of
     * portDescribe, while single-port devices use the whole string. Missing or empty text yields
     * an empty string.
     */
    private fun getDescByPort(port: Int):String{
        if(portNumber != 1){
            if (portDescribe.isNullOrEmpty())
                return ""
            val descArray = portDescribe?.split("|")
            if(descArray == null || descArray.isEmpty() || port > descArray.size)
                return ""
            return descArray[port-1]
        }else{
            if(portDescribe.isNullOrEmpty())
                return ""
            return portDescribe ?: ""
        }
    }

    /**
     * Narrows param to one port. BLE devices keep the whole DP map and single-port text devices
     * the whole string. Multi-port text devices (portNumber not 1, which includes null) get
     * section port - 1, or an empty string when it does not exist or param is empty.
     */
    private fun getParamByPort(port: Int):String{
        if(Business.isBleDevice(pcode, modelCode)){
            return param
        }else {
            if(portNumber != 1){
                if(param.length <= 0)
                    return ""
                val paramList = param.split("|")
                if (paramList.size >= port) {
                    return paramList[port - 1]
                }else{
                    return ""
                }
            }else{
                return param
            }
        }
    }

    /**
     * Compares every constructor property, including alerts by list equality. Body properties such
     * as subDevices, attributeKv and the version strings do not count, so two instances that
     * differ only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainDevice) return false

        if (mid != other.mid) return false
        if (hid != other.hid) return false
        if (did != other.did) return false
        if (iotId != other.iotId) return false
        if (productKey != other.productKey) return false
        if (deviceName != other.deviceName) return false
        if (mac != other.mac) return false
        if (enabled != other.enabled) return false
        if (function != other.function) return false
        if (model != other.model) return false
        if (displayModel != other.displayModel) return false
        if (pcode != other.pcode) return false
        if (modelCode != other.modelCode) return false
        if (name != other.name) return false
        if (recich != other.recich) return false
        if (param != other.param) return false
        if (style != other.style) return false
        if (createTime != other.createTime) return false
        if (portNumber != other.portNumber) return false
        if (alerts != other.alerts) return false

        return true
    }

    /**
     * Combines the same properties as equals with a multiply-by-31 scheme, so equal instances hash
     * alike. Nullable properties contribute 0 when null, and enabled contributes its own value.
     */
    override fun hashCode(): Int {
        var result = mid.hashCode()
        result = 31 * result + hid.hashCode()
        result = 31 * result + did.hashCode()
        result = 31 * result + iotId.hashCode()
        result = 31 * result + productKey.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + (mac?.hashCode() ?: 0)
        result = 31 * result + (enabled ?: 0)
        result = 31 * result + (function?.hashCode() ?: 0)
        result = 31 * result + model.hashCode()
        result = 31 * result + (displayModel?.hashCode() ?: 0)
        result = 31 * result + pcode
        result = 31 * result + modelCode
        result = 31 * result + name.hashCode()
        result = 31 * result + recich
        result = 31 * result + param.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + (portNumber?.hashCode() ?: 0)
        result = 31 * result + alerts.hashCode()
        return result
    }
}
