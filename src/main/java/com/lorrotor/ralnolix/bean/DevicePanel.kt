package com.lorrotor.ralnolix.bean

import app.gateway.ViewHelpers

import app.device2.ProductModels

import android.os.Parcel
import android.os.Parcelable

import com.aliyun.alink.linksdk.channel.gateway.a.e_2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.RecDeviceDpModel

import app.util2.DpCodec
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.HashMap

/**
 * Device status panel that decodes readings from statusParam, either as DP records or as the older
 * "key=value" text form. Readers swallow parse errors and return their default (0 or -1).
 */
open class DevicePanel() : Parcelable {

    companion object {
        const val TYPE_MAIN = 0
        const val TYPE_SUB = 1
        const val WORK_FREE = 0
        const val WORK_ON = 1
        const val WORK_IRRIGATION = 1
        const val WORK_MIST = 2
        const val WORK_CYCLE = 3
        const val WORK_SOAK = 7
        const val CTRL_NONE = 0
        const val CTRL_LOCAL = 1
        const val CTRL_APP = 2
        const val CTRL_CTRL_CENTER = 3
        const val CTRL_PLAN = 4
        const val CTRL_PLATFORM = 5
        const val CTRL_VOICE = 6
        val subList: HashMap<String, String> = HashMap()

        @JvmField
        val CREATOR: Parcelable.Creator<DevicePanel> = object : Parcelable.Creator<DevicePanel> {
            override fun createFromParcel(parcel: Parcel): DevicePanel {
                val sID = parcel.readString()
                val sID1 = parcel.readString()
                val desc = parcel.readString()
                // Reads must follow the exact order and types the fields were written in. A null
                // string throws here.
                return DevicePanel(sID!!, sID1!!, desc!!, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readLong())
            }
            override fun newArray(size: Int): Array<DevicePanel?> {
                return arrayOfNulls(size)
            }
        }
    }

    lateinit var ID: String
    private lateinit var name: String
    lateinit var desc: String
    var addr = 0
    var port = 0
    private var modelCode = 0
    private lateinit var model: String
    private var pCode = 0
    lateinit var softVer: String
    lateinit var statusParam: String
    var statusTime: Long = 0L

    constructor(ID: String, name: String, desc: String, addr: Int, port: Int, modelCode: Int, model: String, pCode: Int, softVer: String, statusParam: String, statusTime: Long) : this() {
        this.ID = ID
        this.name = name
        this.desc = desc
        this.addr = addr
        this.port = port
        this.modelCode = modelCode
        this.model = model
        this.pCode = pCode
        this.softVer = softVer
        this.statusParam = statusParam
        this.statusTime = statusTime
    }

    private fun checkDeviceSame(): Boolean {
        // Only runs when panelId.addr is nonzero; otherwise the device is taken as unchanged.
        if (this.panelId.addr != 0) {
            val business = Business
            val mainDevice = ViewHelpers.findMainDevice(this, business)
            if (mainDevice == null || mainDevice.modelCode != 0) {
                return true
            }
            // subList is shared by every instance and maps ID to the sub-device sid last seen. A
            // changed sid drops the entry, clears the stored status and returns false, so callers
            // get no reading from stale data.
            val hashMap = subList
            val str = hashMap[this.ID]
            val subDevice = e_2.c(this, business, this.panelId.mid)
            if (subDevice != null) {
                if (str != null && subDevice.sid != str) {
                    hashMap.remove(this.ID)
                    business.setSubDeviceStatus(subDevice.mid!!, subDevice.addr, "", 0L)
                    return false
                } else {
                    // Records the sid on first sighting, so the next call can detect a change.
                    hashMap[this.ID] = subDevice.sid
                }
            }
        }
        return true
    }

    private fun getDpDeviceStatus(statusCode: DpStatusCode, chanCode: Int = 0): DpDeviceStatus? {
        val availableParam = this.statusParam
        // Only the text before the first comma is parsed as DP records.
        val k = availableParam.indexOf(",")
        var availableParam2 = availableParam
        if (k != -1) {
            availableParam2 = availableParam2.substring(0, k)
        }
        if (!checkDeviceSame()) {
            return null
        }
        val business = Business
        val mainDevice = ViewHelpers.findMainDevice(this, business)
        var dpModel: RecDeviceDpModel? = null
        // For a no-sub-gateway main device, the DP is looked up by the main device's model code
        // instead of this panel's.
        if (business.isNoSubGateWay(mainDevice?.modelCode ?: 0)) {
            val tools = DpCodec
            dpModel = tools.findStatusDp(mainDevice?.modelCode ?: 0, statusCode, chanCode)
        } else {
            val tools = DpCodec
            dpModel = tools.findStatusDp(modelCode, statusCode, chanCode)
        }
        if (dpModel == null) {
            return null
        }
        var z = true
        val k2 = availableParam2.indexOf("#")
        var sparam = availableParam2
        // With a "#" header, the flag at index 1 decides whether the DP id must match too
        if (k2 != -1) {
            // The header is read at fixed positions from the start of the string: the character at
            // index 1 is the flag and the payload begins at index 3, wherever the "#" was found.
            val sleep = sparam.substring(1, 2)
            sparam = sparam.substring(3)
            z = sleep == "1"
        }
        val dps = DpDeviceStatus.analyzeDpDeviceStatus(sparam, z).iterator()
        while (true) {
            if (dps.hasNext()) {
                val deviceStatus = dps.next()
                // Returns the first record that matches. When z is false, records match on type
                // code alone.
                val deviceStatusFinish = if (z)
                    (deviceStatus.typeCode == statusCode.code && deviceStatus.dpId == dpModel!!.dpId)
                else deviceStatus.typeCode == statusCode.code
                if (deviceStatusFinish) {
                    return deviceStatus
                }
            } else {
                return null
            }
        }
    }

    open fun getAirPressure(): Float {
        var facValue: Float = 0.0f
        if (this.statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    val BaroMeter = getDpDeviceStatus(DpStatusCode.ATMOS, port)?: return facValue
                    // Byte 0 is skipped and bytes 1–2 hold the value, so at least 3 bytes are
                    // needed.
                    if (BaroMeter?.typeValue?.size ?: 0 < 3)
                        return facValue
                    val arrayValue = ByteArray(2)
                    System.arraycopy(BaroMeter!!.typeValue, 1, arrayValue, 0, 2)
                    // Zero-padding to 8 bytes and reading little-endian yields the unsigned 16-bit
                    // value. For example, bytes 0x10,0x27 give 0x2710 = 10000, which returns
                    // 1000.0.
                    val b = ByteArray(8) { 0x00 }
                    run setLeftData@{
                        arrayValue.indices.forEach {
                            if (it < b.size)
                                b[it] = arrayValue[it]
                        }
                    }
                    val buffer = ByteBuffer.wrap(b)
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    val fVal = buffer.long.toFloat()
                    // 32767 and 32768 are handed back unscaled
                    if (fVal == 32767.0f || fVal == 32768.0f)
                        return fVal
                    facValue = fVal
                    // 65535 is turned into 0 before scaling.
                    if (facValue == 65535.0f)
                        facValue = 0.0f
                } else {
                    if (!statusParam.contains("P=")) return facValue
                    val int8 = statusParam.indexOf("P=")
                    val statusLimit = statusParam.substring(int8, statusParam.length)
                    val status16 = statusLimit.replace("P=", "")
                    val statusFilter = if (status16.contains(','))
                        status16.substring(0, status16.indexOf(','))
                    else
                        status16!!
                    // Text form is "P=<value>(...)" up to the next comma; only the number before
                    // '(' is used. For example, "P=10132(x)" returns 1013.2.
                    facValue = if (statusFilter.contains('(')) {
                        val statusAirPressureStr =
                        statusFilter.substring(0, statusFilter.indexOf('('))
                        statusAirPressureStr.toFloat()
                    } else
                        statusFilter.toFloat()
                    if (facValue == 32767.0f || facValue == 32768.0f)
                        return facValue
                    if (facValue == 65535.0f)
                        facValue = 0.0f
                }
                return facValue / 10.0f
            } catch (e: Exception) {
            }
        }
        return facValue
    }

    open fun getAirPressureTrend(): Int {
        if (this.statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    val TendMeter = getDpDeviceStatus(DpStatusCode.TREND, port)
                    val typeValue = TendMeter?.typeValue
                    if (typeValue != null && typeValue.size >= 2)
                        // Keeps bits 4–5 of byte 1 unshifted, so the result is 0, 0x10, 0x20 or
                        // 0x30.
                        return java.lang.Byte.valueOf(typeValue[1]).toInt() and 0x30
                } else {
                    if (!statusParam.contains("P=")) return 0
                    val int8 = statusParam.indexOf("P=")
                    val statusLimit = statusParam.substring(int8, statusParam.length)
                    val status16 = statusLimit.replace("P=", "")
                    val statusFilter =
                    if (status16.contains(','))
                        status16.substring(0, status16.indexOf(','))
                    else
                        status16
                    if (statusFilter.contains('(')) {
                        // Text form uses the third "/" field inside the parentheses; fewer fields
                        // gives 0.
                        val statusAirPressureTrendStr = statusFilter.substring(
                        statusFilter.indexOf('(')+1,
                        statusFilter.indexOf(')'))
                        val resField = statusAirPressureTrendStr.split("/")
                        if (resField.size > 2) return resField[2].toInt()
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    open fun getBat(): Int {
        if (!isReturnDefault) {
            try {
                if (isDpStatus) {
                    val BatPower = this.getDpDeviceStatus(DpStatusCode.BAT, 0)
                    val typeValue = BatPower?.typeValue
                    if (typeValue != null && typeValue.size >= 2) {
                        // With the top bit of byte 1 set, only its low 7 bits are returned. Either
                        // branch yields 0 to 127.
                        if ((java.lang.Byte.valueOf(typeValue[1]).toInt() shr 7) and 1 == 1) {
                            val arrayValue = ByteArray(1)
                            arrayValue[0] = (java.lang.Byte.valueOf(typeValue[1]).toInt() and 0x7F).toByte()
                            val b = ByteArray(8) { 0x00 }
                            run setLeftData@{
                                arrayValue.indices.forEach {
                                    if (it < b.size)
                                        b[it] = arrayValue[it]
                                }
                            }
                            val buffer = ByteBuffer.wrap(b)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            return buffer.long.toInt()
                        }
                        val arrayValue = ByteArray(1)
                        arrayValue[0] = typeValue[1]
                        val b = ByteArray(8) { 0x00 }
                        run setLeftData@{
                            arrayValue.indices.forEach {
                                if (it < b.size)
                                    b[it] = arrayValue[it]
                            }
                        }
                        val buffer = ByteBuffer.wrap(b)
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        return buffer.long.toInt()
                    }
                } else {
                    val checkWeath8Array = ProductModels.isSpecialPCode(this.pCode)
                    if (checkWeath8Array) {
                        // Special pCodes keep the battery in the second comma field of the first
                        // ";" group; others keep it in the third.
                        val sParam = statusParam.split(";")[0].split(",")
                        if (sParam.size >= 2)
                            return Integer.valueOf(sParam[1])
                    } else {
                        val sParams = statusParam.split(";")[0].split(",")
                        if (sParams.size >= 3)
                            return Integer.valueOf(sParams[2])
                    }
                }
            } catch (e: Exception) {}
        }
        return 0
    }

    open fun getChargeStatus(): Int {
        if (!isReturnDefault) {
            try {
                if (isDpStatus) {
                    val ChargeStatus = this.getDpDeviceStatus(DpStatusCode.CHG)
                    val typeValue = ChargeStatus?.typeValue
                    if (typeValue == null || typeValue.size < 1)
                        return 0
                    val arrayValue = ByteArray(1)
                    // Low nibble of byte 0, range 0–15.
                    arrayValue[0] = (java.lang.Byte.valueOf(typeValue[0]).toInt() and 0xF).toByte()
                    val b = ByteArray(8) { 0x00 }
                    run setLeftData@{
                        arrayValue.indices.forEach {
                            if (it < b.size)
                                b[it] = arrayValue[it]
                        }
                    }
                    val buffer = ByteBuffer.wrap(b)
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    return buffer.long.toInt()
                }
                // Reached only in the non-DP form: charge status is the fourth comma field of the
                // first ";" group.
                val sParams = statusParam.split(";")[0].split(",")
                if (sParams.size >= 4)
                    return sParams[3].toInt()
            } catch (e: Exception) {}
        }
        return 0
    }

    open fun getCo2Concentration(): Int {
        if (statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    val Co2Meter = getDpDeviceStatus(DpStatusCode.CO2, port)
                    val typeValue = Co2Meter?.typeValue
                    // Bytes 1–2 hold the concentration and bytes 3–4 the warning value, so 5 bytes
                    // are required even here.
                    if (typeValue != null && typeValue.size >= 5) {
                        val arrayValue = ByteArray(2)
                        System.arraycopy(typeValue, 1, arrayValue, 0, 2)
                        val b = ByteArray(8) { 0x00 }
                        run setLeftData@{
                            arrayValue.indices.forEach {
                                if (it < b.size)
                                    b[it] = arrayValue[it]
                            }
                        }
                        val buffer = ByteBuffer.wrap(b)
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        val co2 = (buffer.long.toInt() and 0xffff)
                        // 65535 means no reading and falls through to -1.
                        if (co2 != 65535) return co2
                    }
                } else {
                    if (!statusParam.contains("C=")) return -1
                    val int8 = statusParam.indexOf("C=")
                    val statusLimit = statusParam.substring(int8, statusParam.length)!!
                    val status16 = statusLimit.replace("C=", "")
                    val statusFilter =
                    if (status16.contains(','))
                        status16.substring(0, status16.indexOf(','))
                    else status16!!
                    // The field needs 8 hex digits: the first 4 are the concentration and the next
                    // 4 are the warning value.
                    if (statusFilter.length >= 8) {
                        // For example, "1234" parses to 0x1234 and swaps to 0x3412 = 13330.
                        // Masking with 0xffff drops the bits the left shift pushes above 16.
                        val co2ConcentrationStr = statusFilter.substring(0, 4)
                        // Hex value with swapped bytes
                        val co2Concentration = ((co2ConcentrationStr.toInt(16) shl 8) or (co2ConcentrationStr.toInt(16) shr 8)) and 0xffff
                        if (co2Concentration != 65535) return co2Concentration
                    }
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    open fun getCo2WarningValue(): Int {
        if (statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    val Co2Meter = getDpDeviceStatus(DpStatusCode.CO2, port)
                    val typeValue = Co2Meter?.typeValue
                    if (typeValue != null && typeValue.size >= 5) {
                        val arrayValue = ByteArray(2)
                        System.arraycopy(typeValue, 3, arrayValue, 0, 2)
                        val b = ByteArray(8) { 0x00 }
                        run setLeftData@{
                            arrayValue.indices.forEach {
                                if (it < b.size)
                                    b[it] = arrayValue[it]
                            }
                        }
                        val buffer = ByteBuffer.wrap(b)
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        val co2Warning = (buffer.long.toInt() and 0xffff)
                        if (co2Warning != 65535) return co2Warning
                    }
                } else {
                    if (!statusParam.contains("C=")) return -1
                    val int8 = statusParam.indexOf("C=")
                    val statusLimit = statusParam.substring(int8, statusParam.length)!!
                    val status16 = statusLimit.replace("C=", "")
                    val statusFilter =
                    if (status16.contains(','))
                        status16.substring(0, status16.indexOf(','))
                    else status16!!
                    if (statusFilter.length >= 8) {
                        // Same byte swap on characters 4–8. For example, "E803" gives 0x03E8 =
                        // 1000.
                        val co2WarningValueStr = statusFilter.substring(4, 8)
                        val co2WarningVal = ((co2WarningValueStr.toInt(16) shl 8) or (co2WarningValueStr.toInt(16) shr 8)) and 0xffff
                        if (co2WarningVal != 65535) return co2WarningVal
                    }
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    open fun getCountOfMos(): Int {
        var totalWaterUseToday = -1
        if (isReturnDefault)
            return totalWaterUseToday
        try {
            // Only BLE devices report this value; all others return -1.
            if (isBleDevice) {
                val TotalWateruseStatus: DpDeviceStatus? = getDpDeviceStatus(DpStatusCode.TOTAL_TODAY, port)
                val typeValue = TotalWateruseStatus?.typeValue?: return -1
                if (TotalWateruseStatus!!.typeLen > 0) {
                    // Copies typeLen bytes after byte 0. The buffer is at least 8 bytes so getLong
                    // never underflows. Past 8 bytes only the first 8 are read, and toInt keeps
                    // the low 32 bits.
                    val arrayValue = ByteArray(TotalWateruseStatus!!.typeLen)
                    System.arraycopy(typeValue, 1, arrayValue, 0, TotalWateruseStatus!!.typeLen)
                    val b = ByteArray(if (arrayValue.size < 8) 8 else arrayValue.size) { 0x00 }
                    run setLeftData@{
                        arrayValue.indices.forEach {
                            if (it < b.size)
                                b[it] = arrayValue[it]
                        }
                    }
                    val buffer = ByteBuffer.wrap(b)
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    totalWaterUseToday = buffer.long.toInt()
                }
            }
        } catch (e: Exception) {}
        return totalWaterUseToday
    }
}
