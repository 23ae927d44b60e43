/*
 * Decodes one panel's raw status string into values the app displays: temperatures, humidity,
 * pressure, CO2, rain, water volume and flow, energy, battery, signal strength, zone bitmasks and
 * work and alarm state. Most readers first return a sentinel for an empty statusParam, then branch
 * on isDpStatus. The binary branch asks getDpDeviceStatus for one record by DpStatusCode and
 * channel and widens its bytes little-endian; the text branch indexes into ';' sections and ','
 * fields. getDpDeviceStatus runs checkDeviceSame first, which reads and writes the companion
 * subList shared by every instance and can clear a sub-device's status through Business. Unit
 * choices come from Business.mHome at read time, and irrigationEndTime can rewrite statusParam, so
 * some reads change shared state.
 */
package com.lorrotor.ralnolix.bean

import app.gateway.ViewHelpers
import app.device2.ProductModels
import android.os.Parcelable
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.RecDeviceDpModel
import app.util2.DpCodec
import java.nio.ByteBuffer
import java.nio.ByteOrder
import app.util3.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import java.math.BigDecimal
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.bundle.BundleUtils
import app.util2.Logger2
import app.format.StringConcat
import app.strings.StringSplitter
import app.text.TextReplace
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import kotlinx.parcelize.Parcelize

/**
 * Panel state read from statusParam. Each getter has two paths. When isDpStatus is set, it reads a
 * typed value from getDpDeviceStatus whose payload starts at index 1. Otherwise it reads a text
 * form split on ";" and then on ",". Every getter swallows parse errors and returns its own
 * default instead of throwing.
 */
// Readers that turn the device status data into water usage, rain, energy, voltage, flow,
// time, zone and work mode values.
@Parcelize
public data class DevicePanel(public var ID: String, public var name: String, public var desc: String?, public var addr: Int = 0, public var port: Int = 0, public var modelCode: Int = 0, public var model: String, public var pCode: Int, public var softVer: String?, public var statusParam: String, public var statusTime: Long = 0) : Parcelable {

    /** The empty panel DevicePanelAdapter.refreshPanels builds by reflection for its "add" placeholder. */
    constructor() : this("", "", null, model = "", pCode = 0, softVer = null, statusParam = "")

    /**
     * Constants shared by all instances. TYPE_MAIN and TYPE_SUB hold the two values getDeviceType
     * returns. WORK_ON and WORK_IRRIGATION share the value 1, so the two cannot be told apart by
     * value. The CTRL_ values span 0 to 6, while getCtrlMode can yield any high-nibble value from
     * 0 to 15.
     */
    public companion object {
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
        // A mutable map in the companion, so one instance serves every DevicePanel in the process.
        // Its keys are numeric strings ending with ','. checkDeviceSame also uses it at read time
        // as a cache keyed by panel ID that holds the last seen sub-device sid. Getters can
        // therefore add and remove entries as a side effect of reading a value.
        public val subList: HashMap<String, String> = hashMapOf(
            "0," to "", "1," to "…", "2," to "…", "3," to "…", "4," to "…", "5," to "…", "6," to "…",
            "7," to "…", "8," to "…", "9," to "…", "10," to "…", "11," to "…", "12," to "…", "13," to "…",
            "14," to "…", "15," to "…", "20," to "…", "30," to "…", "50," to "…", "51," to "…", "52," to "…",
            "53," to "…", "54," to "…", "80," to "…", "100," to "…", "105," to "…", "200," to "…",
            "201," to "…", "202," to "…", "255," to "…", "10001," to "SubDevice+Alert",
            "10002," to "SubDevice+SOS", "10008," to "SmartLocks"
        )
    }

    /**
     * Detects that the sub-device behind this panel's address has been replaced. Only panels with
     * a non-zero panelId.addr whose main device has modelCode 0 are checked, and every other case
     * returns true. For those panels, the sub-device's current sid is compared with the sid cached
     * in subList under this panel's ID. On first sight the sid is stored and true is returned, and
     * a match also returns true. A different sid drops the cache entry, resets the sub-device's
     * status through Business and returns false.
     */
    private fun checkDeviceSame(): Boolean {
        if (this.panelId.addr != 0) {
            val business = Business
            val mainDevice = ViewHelpers.findMainDevice(this, business)
            if (mainDevice == null || mainDevice.modelCode != 0) {
                return true
            }
            val lastSid = subList[this.ID]
            val subDevice = GatewayHelper.findSubDevice(this, business, this.panelId.mid)
            // When the sub-device cannot be found, nothing is cached and the result stays true.
            if (subDevice != null) {
                if (lastSid != null && subDevice.sid != lastSid) {
                    subList.remove(this.ID)
                    // Passes an empty status string and time 0 for that sub-device. Returning
                    // false makes getDpDeviceStatus yield null, so each DP getter falls back to
                    // its default for this read.
                    business.setSubDeviceStatus(subDevice.mid!!, subDevice.addr, "", 0L)
                    return false
                } else {
                    // Also reached when the cached sid matches, where the write changes nothing.
                    // On first sight it records the sid for the next comparison.
                    subList[this.ID] = subDevice.sid
                }
            }
        }
        return true
    }

    /**
     * Finds one decoded DP record for a status code and channel, and parses only the part of
     * statusParam before the first ','. DpCodec.findStatusDp looks up the DP definition. It uses
     * the main device's modelCode when Business.isNoSubGateWay accepts that code, and this panel's
     * own modelCode otherwise. A missing definition returns null. chanCode defaults to 0, and most
     * getters pass port so that multi-port panels read their own channel.
     */
    private fun getDpDeviceStatus(statusCode: DpStatusCode, chanCode: Int = 0): DpDeviceStatus? {
        val availableParam = this.statusParam
        // Example: "11#ABCD,9" keeps "11#ABCD". Without a comma the whole string is used.
        val k = availableParam.indexOf(",")
        var dpParam = availableParam
        if (k != -1) {
            dpParam = dpParam.substring(0, k)
        }
        // Runs before the DP lookup, so a replaced sub-device yields null. This call can change
        // subList and the sub-device status held by Business.
        if (!checkDeviceSame()) {
            return null
        }
        val business = Business
        val mainDevice = ViewHelpers.findMainDevice(this, business)
        var dpModel: RecDeviceDpModel? = null
        // A main device that cannot be found contributes modelCode 0 to both isNoSubGateWay and
        // findStatusDp.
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
        var withDpId = true
        val hashIndex = dpParam.indexOf("#")
        var sparam = dpParam
        // With a "#" header, the flag at index 1 decides whether the DP id must match too
        if (hashIndex != -1) {
            val sleep = sparam.substring(1, 2)
            // The positions are fixed, not relative to hashIndex. Index 0 is the connection digit
            // read by isTakeOn and isConnType, index 1 is the flag, index 2 is the '#', and the
            // payload starts at index 3. For "11#ABCD", sparam becomes "ABCD" and withDpId is
            // true. For "10#ABCD", withDpId is false.
            sparam = sparam.substring(3)
            withDpId = sleep == "1"
        }
        // DpDeviceStatus.analyzeDpDeviceStatus splits the payload into records. The loop is a
        // linear search that returns the first match, or null once the records run out.
        val dps = DpDeviceStatus.analyzeDpDeviceStatus(sparam, withDpId).iterator()
        while (true) {
            if (dps.hasNext()) {
                val deviceStatus = dps.next()
                // Returns the first record that matches. When withDpId is false, records match on type
                // code alone.
                val deviceStatusFinish = if (withDpId)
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

    /**
     * Raw pressure divided by 10, with no unit conversion; displayAirPressure applies
     * airPressureUnit instead. The DP path reads ATMOS bytes 1..2 as an unsigned little-endian
     * value. The text path takes the number after "P=" up to ',' and before '('. Example: bytes
     * 0x94 0x27 give 10132, which is returned as 1013.2, and "P=10132(10200/10100/2)" gives the
     * same. A raw 65535 is set to 0 before the division.
     */
    open val airPressure: Float get() {
        var facValue: Float = 0.0f
        if (this.statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    // A null from getDpDeviceStatus means no DP definition, no matching record or
                    // a replaced sub-device, and returns 0 here.
                    val BaroMeter = getDpDeviceStatus(DpStatusCode.ATMOS, port)?: return facValue
                    if (BaroMeter?.typeValue?.size ?: 0 < 3)
                        return facValue
                    val arrayValue = ByteArray(2)
                    System.arraycopy(BaroMeter!!.typeValue, 1, arrayValue, 0, 2)
                    // Copying the bytes into a zero-filled 8-byte buffer and reading a
                    // little-endian long treats them as an unsigned value. Two bytes give
                    // 0..65535. The same widening pattern recurs throughout this class.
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
                    if (facValue == 65535.0f)
                        facValue = 0.0f
                } else {
                    // The text path does not use ';' sections. "P=" is searched anywhere in
                    // statusParam, and the first occurrence wins.
                    if (!statusParam.contains("P=")) return facValue
                    val keyIndex = statusParam.indexOf("P=")
                    val fromKey = statusParam.substring(keyIndex, statusParam.length)
                    val fieldText = fromKey.replace("P=", "")
                    val statusFilter = if (fieldText.contains(','))
                        fieldText.substring(0, fieldText.indexOf(','))
                    else
                        fieldText!!
                    // A '(' starts the '/'-separated group that maxAirPressure, minAirPressure and
                    // airPressureTrend read at positions 0, 1 and 2. Only the part before it is
                    // the current value.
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
        // A missing key or any parse failure ends here with 0.
        return facValue
    }

    /**
     * Trend code taken from bits 4–5 of TREND byte 1. humidityTrend reads bits 2–3 and
     * temperatureTrend reads bits 0–1 of the same byte, so one byte carries all three trends.
     * Example: byte 0x26 gives pressure 2, humidity 1 and temperature 2. The text path takes the
     * third '/' value inside the parentheses after "P=", so "P=10132(10200/10100/1)" gives 1.
     */
    open val airPressureTrend: Int get() {
        if (this.statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    val TendMeter = getDpDeviceStatus(DpStatusCode.TREND, port)
                    val typeValue = TendMeter?.typeValue
                    if (typeValue != null && typeValue.size >= 2)
                        // Takes bits 4–5 of byte 1 shifted down, so the result is 0, 1, 2 or
                        // 3.
                        return (java.lang.Byte.valueOf(typeValue[1]).toInt() shr 4) and 0x03
                } else {
                    if (!statusParam.contains("P=")) return 0
                    val keyIndex = statusParam.indexOf("P=")
                    val fromKey = statusParam.substring(keyIndex, statusParam.length)
                    val fieldText = fromKey.replace("P=", "")
                    val statusFilter =
                    if (fieldText.contains(','))
                        fieldText.substring(0, fieldText.indexOf(','))
                    else
                        fieldText
                    if (statusFilter.contains('(')) {
                        val statusAirPressureTrendStr = statusFilter.substring(
                        statusFilter.indexOf('(')+1,
                        statusFilter.indexOf(')'))
                        val resField = statusAirPressureTrendStr.split("/")
                        // Text values are parsed as they stand, so unlike the DP branch the result
                        // is not limited to 0..3.
                        if (resField.size > 2) return resField[2].toInt()
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    /**
     * Battery reading. In the DP path, byte 1 of the BAT record is read on channel 0 whatever the
     * port. That byte is either a percentage flagged by its top bit or a plain level code.
     * Example: 0xD0 has the top bit set and is masked to 0x50, giving 80 percent, while 0x02 is
     * returned as level 2. isPercentBat tests the same bit, and isLowBattery and isNoBattery read
     * the number accordingly.
     */
    open val bat: Int get() {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val BatPower = this.getDpDeviceStatus(DpStatusCode.BAT, 0)
                    val typeValue = BatPower?.typeValue
                    if (typeValue != null && typeValue.size >= 2) {
                        // Masking with 0x7F before widening keeps the flag bit out of the value,
                        // so percentages stay within 0..127.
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
                        // The top bit is clear here, so the raw byte already reads as 0..127.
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
                    // ProductModels.isSpecialPCode moves the battery field one position left
                    // within section 0. Example: "1,85,3" gives 85 for a special pCode and 3
                    // otherwise.
                    val checkWeath8Array = ProductModels.isSpecialPCode(this.pCode)
                    if (checkWeath8Array) {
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

    /**
     * Reads the low nibble of byte 0 of the CHG record on channel 0, so the result is 0..15. This
     * record keeps its value in byte 0, where most others use byte 1. The text path reads section
     * 0, field 3. Example: byte 0x52 gives 2, and "1,85,3,1" gives 1.
     */
    open val chargeStatus: Int get() {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val ChargeStatus = this.getDpDeviceStatus(DpStatusCode.CHG)
                    val typeValue = ChargeStatus?.typeValue
                    if (typeValue == null || typeValue.size < 1)
                        return 0
                    val arrayValue = ByteArray(1)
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
                // Reached only when isDpStatus is false, because the DP branch always returns.
                val sParams = statusParam.split(";")[0].split(",")
                if (sParams.size >= 4)
                    return sParams[3].toInt()
            } catch (e: Exception) {}
        }
        return 0
    }

    /**
     * CO2 reading, or -1 when absent or 65535. The DP path needs five bytes in the CO2 record:
     * bytes 1..2 are read here and bytes 3..4 by co2WarningValue. The text path treats the first 8
     * characters after "C=" as two 4-digit hex groups and reads the first one here. Example: DP
     * bytes 0x90 0x01 give 400.
     */
    open val co2Concentration: Int get() {
        if (statusParam.length != 0) {
            try {
                if (isDpStatus) {
                    val Co2Meter = getDpDeviceStatus(DpStatusCode.CO2, port)
                    val typeValue = Co2Meter?.typeValue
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
                        // A raw 65535 in either path falls through to -1.
                        if (co2 != 65535) return co2
                    }
                } else {
                    if (!statusParam.contains("C=")) return -1
                    val keyIndex = statusParam.indexOf("C=")
                    val fromKey = statusParam.substring(keyIndex, statusParam.length)!!
                    val fieldText = fromKey.replace("C=", "")
                    val statusFilter =
                    if (fieldText.contains(','))
                        fieldText.substring(0, fieldText.indexOf(','))
                    else fieldText!!
                    // A field shorter than 8 characters gives -1, even though only the first 4
                    // characters are used here.
                    if (statusFilter.length >= 8) {
                        val co2ConcentrationStr = statusFilter.substring(0, 4)
                        // Hex value with swapped bytes
                        val co2Concentration = ((co2ConcentrationStr.toInt(16) shl 8) or (co2ConcentrationStr.toInt(16) shr 8)) and 0xffff
                        // Example: "9001…" parses as 0x9001. (0x9001 shl 8) or (0x9001 shr 8) is
                        // 0x900190, and masking leaves 0x0190 = 400.
                        if (co2Concentration != 65535) return co2Concentration
                    }
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    /**
     * Uses the same CO2 record and "C=" field as co2Concentration but reads the second half: DP
     * bytes 3..4 or text characters 4..7. Returns -1 when absent or 65535.
     */
    open val co2WarningValue: Int get() {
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
                    val keyIndex = statusParam.indexOf("C=")
                    val fromKey = statusParam.substring(keyIndex, statusParam.length)!!
                    val fieldText = fromKey.replace("C=", "")
                    val statusFilter =
                    if (fieldText.contains(','))
                        fieldText.substring(0, fieldText.indexOf(','))
                    else fieldText!!
                    if (statusFilter.length >= 8) {
                        val co2WarningValueStr = statusFilter.substring(4, 8)
                        // Example: "9001E803" takes "E803" = 0xE803. Shifting and masking give
                        // 0x03E8 = 1000.
                        val co2WarningVal = ((co2WarningValueStr.toInt(16) shl 8) or (co2WarningValueStr.toInt(16) shr 8)) and 0xffff
                        if (co2WarningVal != 65535) return co2WarningVal
                    }
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    /**
     * Reads the TOTAL_TODAY record only for BLE panels, chosen by isBleDevice rather than
     * isDpStatus. Non-BLE panels and default panels get -1. All typeLen bytes after byte 0 are
     * widened to a long and truncated to Int. The raw count is returned without the /10 scaling
     * that todayWaterUsage applies to the same record.
     */
    open val countOfMos: Int get() {
        var totalWaterUseToday = -1
        if (isReturnDefault())
            return totalWaterUseToday
        try {
            if (isBleDevice()) {
                val TotalWateruseStatus: DpDeviceStatus? = getDpDeviceStatus(DpStatusCode.TOTAL_TODAY, port)
                // A missing record or payload returns -1 directly, and a typeLen of 0 also leaves
                // -1.
                val typeValue = TotalWateruseStatus?.typeValue?: return -1
                if (TotalWateruseStatus!!.typeLen > 0) {
                    val arrayValue = ByteArray(TotalWateruseStatus!!.typeLen)
                    System.arraycopy(typeValue, 1, arrayValue, 0, TotalWateruseStatus!!.typeLen)
                    // Byte arrays shorter than 8 are padded so getLong has 8 bytes. Longer arrays
                    // keep their size, but getLong reads only the first 8 bytes.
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

    /**
     * Control-mode code taken from the high nibble of the same state byte whose low nibble
     * workMode returns. Example: 0x21 gives control mode 2 and work mode 1. The DP path reads
     * WK_STATE byte 1 on this port. The text path parses section 1, field 0 as a decimal number,
     * so "33,…" (0x21) gives 2. Any failure, including a status with no ';', gives 0.
     */
    fun getCtrlMode(): Int {
        if (isReturnDefault()) {
            return 0
        }
        return try {
            val v: Int
            if (isDpStatus) {
                val status = this.getDpDeviceStatus(DpStatusCode.WK_STATE, port)
                if (status == null || status.typeValue!!.size < 2) {
                    return 0
                }
                // Byte.toInt sign-extends, but the mask with 240 keeps only bits 4–7, so negative
                // bytes still give 0..15. Example: 0xF1 gives 15.
                v = status.typeValue!![1].toInt()
            } else {
                val status = statusParam
                val statusArray = status.split(";")
                val panelArray = statusArray[1].split(",")
                if (panelArray.isEmpty()) {
                    return 0
                } else {
                    v = Integer.parseInt(panelArray[0])
                }
            }
            // Control mode is held in the high nibble
            (v and 240) shr 4
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Section 1, field 2 divided by 1000. This getter has no isDpStatus branch. Example: a field 2
     * of "1500" gives 1.5, and 65535 gives -1. Fewer than three fields, or a parse error, give 0.
     */
    val current: Float
        get() {
            val status = statusParam
            if (status.isNotEmpty()) {
                try {
                    val statusArray = statusParam.split(";")
                    val panelArray = statusArray[1].split(",")
                    if (panelArray.size > 2) {
                        val current = panelArray[2].toInt()
                        if (current == 65535) {
                            return -1f
                        }
                        return (current.toFloat() / 1000.0f)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0f
        }

    /**
     * Raw duration as a Long, with no scaling. The DP path widens all typeLen bytes of the
     * DURATION record after byte 0. The text path reads section 1, field 3. Example: bytes 0x58
     * 0x02 give 600. workDuration reads the same record but returns an Int and defaults to -1
     * instead of 0.
     */
    val currentWaterDuration: Long
        get() {
            val status = statusParam
            if (status.isNotEmpty()) {
                try {
                    if (isDpStatus) {
                        val statusValue = getDpDeviceStatus(DpStatusCode.DURATION, port)
                        if (statusValue != null && statusValue.typeValue != null && statusValue.typeLen > 0) {
                            val wkStatesData = ByteArray(statusValue.typeLen!!)
                            System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, statusValue.typeLen!!)
                            val data: ByteArray
                            // The usual widening applies: arrays under 8 bytes are zero-padded,
                            // arrays of 8 or more keep their length, and getLong reads the first 8
                            // bytes.
                            val byteCount = if (statusValue.typeLen!! >= 8) {
                                statusValue.typeLen
                            } else {
                                8
                            }
                            data = ByteArray(byteCount!!)

                            for (i in 0 until byteCount) {
                                data[i] = 0
                            }

                            var i = 0
                            while (i < statusValue.typeLen!!) {
                                if (i < byteCount) {
                                    data[i] = wkStatesData[i]
                                }
                                i++
                            }

                            val buffer = ByteBuffer.wrap(data)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            return buffer.long
                        }
                    } else {
                        val panelArray = statusParam.split(";")[1].split(",")
                        if (panelArray.size > 3) {
                            return panelArray[3].toLong()
                        }
                    }
                    return 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return 0
        }

    /**
     * Current flow in raw tenths, from STA_CUR_FLOW (DP) or section 1, field 2 (text). With
     * Business.mHome present and volumeUnit 0, the value is only divided by 10. A null home or any
     * other unit converts the value, rounding half-up to 2 decimals below 10 and to 1 decimal from
     * 10 upward. Example: raw 123 gives 12.3, or 3.24966 rounded to 3.25.
     */
    val currentWaterUsage: Float
        get() {
            val status = statusParam
            if (status.isNotEmpty()) {
                try {
                    if (isDpStatus) {
                        val statusValue = getDpDeviceStatus(DpStatusCode.STA_CUR_FLOW, port)
                        if (statusValue != null && statusValue.typeValue != null && statusValue.typeLen!! > 0) {
                            val typeLen = statusValue.typeLen
                            val wkStatesData = ByteArray(statusValue.typeLen!!)
                            System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, statusValue.typeLen!!)

                            var cup = 8
                            if (typeLen!! >= 8) {
                                cup = typeLen
                            }

                            val data = ByteArray(cup)

                            for (i in 0 until cup) {
                                data[i] = 0
                            }

                            for (i in 0 until statusValue.typeLen!!) {
                                if (i < cup) {
                                    data[i] = wkStatesData[i]
                                }
                            }

                            val buffer = ByteBuffer.wrap(data)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            val total = buffer.long
                            val flow = total.toFloat() / 10f
                            val mHome = Business.mHome
                            // Volume unit 0 keeps litres, otherwise convert to gallons
                            return if (mHome != null && mHome?.volumeUnit==0) {
                                flow
                            } else {
                                val galFlow = flow * 0.2642f
                                // BigDecimal is built from the Float's string form, so rounding
                                // works on the printed digits. setScale mode 4 is
                                // BigDecimal.ROUND_HALF_UP. Example: 26.42 gets scale 1 and
                                // becomes 26.4.
                                val scale = if (!(galFlow < 10f)) 1 else 2
                                BigDecimal(galFlow.toString()).setScale(scale, 4).toFloat()
                            }
                        }
                    } else {
                        val status = statusParam
                        val statusArray = status.split(";")
                        val panelArray = statusArray[1].split(",")
                        if (panelArray.size > 2) {
                            val mHome = Business.mHome
                            if (mHome != null && mHome?.volumeUnit==0) {
                                return panelArray[2].toFloat() / 10f
                            } else {
                                val flow = panelArray[2].toFloat() / 10f
                                val galFlow = flow * 0.2642f
                                val scale = if (!(galFlow < 10f)) 1 else 2
                                return BigDecimal(galFlow.toString()).setScale(scale, 4).toFloat()
                            }
                        }
                    }
                    return 0f
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0f
        }

    /**
     * Bit 0 of byte 0 of the RAIN record, read through DpCodec.getBit. Text-format status always
     * gives 0, as do errors.
     */
    val detectedRain: Int
        get() {
            val status = statusParam
            if (status.isNotEmpty()) {
                try {
                    if (isDpStatus) {
                        val value = getDpDeviceStatus(DpStatusCode.RAIN, port)
                        if (value?.typeValue != null && value.typeValue!!.size >= 1) {
                            return DpCodec.getBit(value.typeValue!![0], 0)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            return 0
        }

    /**
     * Returns 0 for a panel at address 0 and 1 otherwise, the values of TYPE_MAIN and TYPE_SUB.
     * The result depends only on addr, not on statusParam.
     */
    fun getDeviceType(): Int {
        if (this.addr == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Decodes the value as airPressure does, then converts it by Business.mHome.airPressureUnit.
     * Example: raw 10132 gives 1013.2 with no unit set, about 29.92 with unit 1 and about 759.96
     * with unit 2. 32767 and 32768 are returned raw without division, and 65535 gives 0. A short
     * DP record or a text status without "P=" returns 0.
     */
    val displayAirPressure: Float
        get() {
            val status = statusParam
            if (status.isNotEmpty()) {
                try {
                    var p = 0f
                    if (isDpStatus) {
                        val statusValue = getDpDeviceStatus(DpStatusCode.ATMOS, port)
                        if (statusValue != null && statusValue.typeValue != null && statusValue.typeValue!!.size >= 3) {
                            val wkStatesData = ByteArray(2)
                            System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, 2)
                            val data = ByteArray(8)
                            for (i in 0..7) {
                                data[i] = 0
                            }
                            for (i in 0..1) {
                                if (i < 8) {
                                    data[i] = wkStatesData[i]
                                }
                            }
                            val buffer = ByteBuffer.wrap(data)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            p = buffer.long.toFloat()
                            if (p == 32767f || p == 32768f) {
                                return p
                            } else if (p == 65535f) {
                                return 0f
                            } else {
                                // Raw value is in tenths; unit 1 converts to inHg, unit 2 to mmHg
                                val mHome = Business.mHome
                                return if (mHome != null && mHome.airPressureUnit == 1) {
                                    p / 10 * 0.02953f
                                } else if (mHome != null && mHome.airPressureUnit == 2) {
                                    p / 10 * 0.7500617f
                                } else {
                                    p / 10
                                }
                            }
                        }
                    } else if (this.statusParam.contains("P=")) {
                        val temp = statusParam.substring(
                            statusParam.indexOf("P="),
                            statusParam.length
                        ).replace("P=", "")
                            .let { if (it.contains(',')) it.substring(0, it.indexOf(',')) else it }
                        p = if (temp.contains('(')) {
                            temp.substring(0, temp.indexOf('(')).toFloat()
                        } else {
                            temp.toFloat()
                        }
                        if (p == 32767f || p == 32768f) {
                            return p
                        } else if (p == 65535f) {
                            return 0f
                        } else {
                            val mHome = Business.mHome
                            return if (mHome != null && mHome.airPressureUnit == 1) {
                                p / 10 * 0.02953f
                            } else if (mHome != null && mHome.airPressureUnit == 2) {
                                p / 10 * 0.7500617f
                            } else {
                                p / 10
                            }
                        }
                    }
                    // Reached when the DP record is missing or short, or when no "P=" key exists.
                    // p is still 0 at that point.
                    return p
                } catch (e: Exception) {
                }
            }
            return 0f
        }

    /**
     * Builds the label shown for the panel: a name followed by an optional " (zone-port label N)"
     * suffix, joined by ViewUtils.concatStrings. The suffix needs port > 0 and a match on one of
     * several model checks. Most of those checks also require showZonePort, but two model groups
     * add the suffix regardless. The name is desc when it is non-empty, otherwise name, otherwise
     * model.
     */
    fun getDisplayName(showZonePort: Boolean = false, usePortDesc: Boolean = false): String {
        val sb = StringBuilder()
        // All six branches append the same text. They differ only in which pCode or modelCode they
        // accept and in whether showZonePort is required.
        if (port > 0 && (ProductModels.isHic1200LtPanel(modelCode) || ProductModels.isHic1200WPanel(modelCode))) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(port)
            sb.append(")")
        } else if (port > 0 && (pCode == ProductModels.thermostatHtv203Frf.pCode || pCode == ProductModels.thermostatHtv210B.pCode) && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(port)
            sb.append(")")
        } else if (port > 0 && pCode == ProductModels.thermostatHtv0540Frf.pCode && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(port)
            sb.append(")")
        } else if (port > 0 && pCode == ProductModels.thermostatHtv0542Frf.pCode && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(port)
            sb.append(")")
        } else if (port > 0 && pCode == ProductModels.acHic406B.pCode && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(port)
            sb.append(")")
        } else if (port > 0 && pCode == ProductModels.sensorHic801W279.pCode && (modelCode == ProductModels.sensorHic801W279.modelCode || modelCode == ProductModels.sensorHic801W299.modelCode || modelCode == ProductModels.sensorHic801W300.modelCode)) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(port)
            sb.append(")")
        }
        var panelName: String? = this.desc
        // For this panel model, desc is never used whole. With usePortDesc false, or a desc with
        // fewer parts than port, panelName becomes "" and the label falls back to name or model.
        // Example: desc "Front|Back" with port 2 and usePortDesc true gives "Back".
        if (ProductModels.isHic1200LtPanel(modelCode)) {
            // The description holds one name per port, separated by "|"
            var panelName_ = ""
            if (usePortDesc && this.desc != null && this.desc!!.isNotEmpty()) {
                val strings = this.desc!!.split("|")
                if (strings.size >= port) {
                    panelName_ = strings[port - 1]
                }
            }
            panelName = panelName_
        }
        if (panelName != null && panelName.isNotEmpty()) {
            return ViewUtils.concatStrings(panelName, sb.toString())
        } else {
            // An empty name falls back to the model string; both are non-null constructor fields.
            var name = this.name
            if (name.isEmpty()) {
                name = this.model
            }
            return ViewUtils.concatStrings(name, sb.toString())
        }
    }

    /**
     * Current temperature in the home's unit, where 5000 means no reading. The raw tenths are
     * decoded as signed. With temperatureUnit 1 the result is raw / 10, otherwise (raw / 10 − 32)
     * / 1.8. Example: raw 750 gives 75.0 with unit 1, or 23.89 otherwise. Bytes 0x9C 0xFF give
     * −100, which becomes −10.0 or −23.33. The text path takes section 1, field 0 before any '('.
     */
    val displayTemperature: Float get() {
        if (isReturnDefault()) {
            return 5000f
        }
        try {
            var temperature: Float
            val divisionFactor: Float

            if (isDpStatus) {
                val statusValue = getDpDeviceStatus(DpStatusCode.TEM, port)

                if (statusValue == null || statusValue.typeValue!!.size < 3) {
                    return 5000f
                }

                val wkStatesData = ByteArray(2)
                System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, 2)
                val data = ByteArray(8)

                for (i in 0..7) {
                    data[i] = 0.toByte()
                }

                for (i in 0..1) {
                    if (i < 8) {
                        data[i] = wkStatesData[i]
                    }
                }

                val buffer = ByteBuffer.wrap(data)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                temperature = buffer.long.toFloat()

                // Value is a signed 16-bit reading
                if (temperature > 32767f) {
                    temperature -= 65536f
                }

                // The sentinel checks run after the sign adjustment, so raw 0x8000 becomes −32768
                // and is returned without conversion. 32766 and a short record both map to 5000.
                if (temperature == 32767f || temperature == -32768f) {
                    return temperature
                } else if (temperature == 32766f) {
                    return 5000f
                }

                // Raw value is in tenths of a degree Fahrenheit; convert to Celsius unless unit is 1
                val mHome = Business.mHome
                if (mHome != null && mHome?.temperatureUnit == 1) {
                    divisionFactor = 10f
                } else {
                    temperature = temperature / 10 - 32
                    divisionFactor = 1.8f
                }
            } else {
                val status = statusParam
                val statusArray = status.split(";")
                val panelArray = statusArray[1].split(",")

                if (panelArray.isEmpty()) {
                    return 5000f
                }

                var temperatureStr = panelArray[0]

                if (temperatureStr.contains('(')) {
                    temperatureStr =
                        temperatureStr.substring(0, temperatureStr.indexOf('('))
                }

                // The text field is not sign-adjusted, because negative values arrive already
                // signed. Example: "-100" gives −10.0 or −23.33.
                if (temperatureStr.toFloat() == 32767f || temperatureStr.toFloat() == -32768f) {
                    return temperatureStr.toFloat()
                } else if (temperatureStr.toFloat() == 32766f) {
                    return 5000f
                }

                val mHome = Business.mHome
                if (mHome != null && mHome?.temperatureUnit == 1) {
                    temperature = temperatureStr.toFloat()
                    divisionFactor = 10f
                } else {
                    temperature = temperatureStr.toFloat() / 10 - 32
                    divisionFactor = 1.8f
                }
            }

            return temperature / divisionFactor
        } catch (e: Exception) {
            return 5000f
        }
    }

    /**
     * For one pCode, the event label is name, or model when name is empty, ignoring desc and the
     * port suffix. Every other panel uses getDisplayName with usePortDesc false.
     */
    fun getEventDisplayName(showZonePort: Boolean): String {
        if (this.pCode == ProductModels.acHic406B.pCode) {
            val name = this.name
            return if (name.isEmpty()) this.model else name
        } else {
            return this.getDisplayName(showZonePort)
        }
    }

    /**
     * Calls getDisplayName with showZonePort false, so only the two model groups that ignore that
     * flag get the suffix. linkedPositionName is appended, which is either "" or a position built
     * from a 1-based index and "#".
     */
    fun getHomeDisplayName(): String {
        val displayName = getDisplayName(false)
        val linkedPosition = linkedPositionName
        return ViewUtils.concatStrings(displayName, linkedPosition)
    }

    /**
     * Relative humidity as an Int, or -1 when absent or 255. The DP path reads RH byte 1 as
     * unsigned. The text path reads section 1, field 1 before any '('. Example: byte 0x37 gives
     * 55, and a field "55(60/40/1)" gives 55. maxHumidity and minHumidity read the parenthesized
     * values of the same field.
     */
    val humidity: Int get() {
        try {
            var humidity = -1
            val status = statusParam
            if (status.isNotEmpty()) {
                if (isDpStatus) {
                    val statusValue = getDpDeviceStatus(DpStatusCode.RH, port)
                    if (statusValue?.typeValue != null && statusValue.typeValue!!.size >= 2) {
                        // Masking with 0xFF turns the signed byte into 0..255 before the 255
                        // check.
                        humidity = statusValue.typeValue!![1].toInt() and 0xFF
                        return if (humidity == 255) -1 else humidity
                    }
                } else {
                    val panelArray = statusParam.split(";")[1].split(",")
                    if (panelArray.size >= 2) {
                        var humidityStr = panelArray[1]
                        humidity = if (humidityStr.contains('(')) {
                            humidityStr.substring(
                                0,
                                humidityStr.indexOf('(')
                            ).toInt()
                        } else {
                            humidityStr.toInt()
                        }
                    }
                    return if (humidity == 255) -1 else humidity
                }
            }
            // Reached for a DP status whose RH record is missing or short, so the result is still
            // -1.
            return humidity
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Trend code from bits 2–3 of TREND byte 1 (DP) or from the parentheses of section 1, field 1
     * (text). Returns 0 when absent. Example: byte 0x0C gives 3, and "55(60/40/2)" gives 2.
     */
    val humidityTrend: Int get() {
        val status = this.statusParam

        var humidityTrend = 0
        if (status.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    val statusValue = getDpDeviceStatus(DpStatusCode.TREND, port)
                    if (statusValue?.typeValue != null && statusValue.typeValue!!.size >= 2) {
                        humidityTrend = 3 and (statusValue.typeValue!![1].toInt() shr 2)
                    }
                } else {
                    val panelArray = status.split(";")[1].split(",")
                    if (panelArray.size > 1) {
                        var humidityStr = panelArray[1]
                        // Trend is the third "/"-separated value inside the parentheses
                        if (humidityStr.contains('(')) {
                            val humidityStrArray = humidityStr.subSequence(
                                humidityStr.indexOf('(') + 1, humidityStr.indexOf(')')
                            ).split("/")
                            if (humidityStrArray.size > 2) {
                                humidityTrend = humidityStrArray[2].toInt()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return humidityTrend
    }

    /**
     * Illuminance divided by 10 using integer division, or -1 when absent. The DP path widens all
     * typeLen bytes after byte 0 of the ILLUMINANCE record. The text path parses the digits after
     * "G=" up to ','. A raw 0xFFFFFF (16777215) keeps -1. Example: 12345 gives 1234.
     */
    open val illuminance: Int get() {
        /**
         * -1 无数据
         * */
        var ret = -1
        try {
            if (statusParam.isNotEmpty()) {
                if (isDpStatus) {
                    val temStatus = getDpDeviceStatus(DpStatusCode.ILLUMINANCE, port)
                    temStatus?.typeValue?.let { value ->
                        if (temStatus.typeLen > 0) {
                            val tempBufer = ByteArray(temStatus.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            val illumination = byteBuffer.long.toInt()
                            if (illumination != 0xFFFFFF) {
                                ret = illumination / 10
                            }
                        }
                    }
                } else {
                    if (statusParam.contains("G=", false)) {
                        val index = statusParam.indexOf("G=", 0, false)
                        var illuminationStr = statusParam.substring(index, statusParam.length)
                        illuminationStr = illuminationStr.replace("G=", "")
                        if (illuminationStr.contains(',')) {
                            illuminationStr =
                                illuminationStr.substring(0, illuminationStr.indexOf(',', 0))
                        }
                        val illumination = illuminationStr.toInt()
                        if (illumination != 0xFFFFFF) {
                            ret = illumination / 10
                        }
                    }
                }
            }
        } catch (e: Exception) { /* Swallow. */
        }
        return ret
    }

    /**
     * End time of the current watering, or -1 when unknown. The DP path runs only when workMode >
     * 0. It decodes EVENT_TIME bytes 1..4 through T4Date and subtracts Business.apiTimeDiff for
     * non-BLE panels. The text path reads section 1, field 3, subtracts the per-sub-device time
     * difference from Business, and compares the result with the current time in seconds.
     */
    open val irrigationEndTime: Long get() {
        /**
         * -1 无数据
         * */
        var ret = -1L
        if (!isReturnDefault()) {
            try {
                val nowTime = System.currentTimeMillis() / 1000
                if (isDpStatus) {
                    val startStatus = getDpDeviceStatus(DpStatusCode.EVENT_TIME, port)
                    if (workMode > 0) {
                        startStatus?.typeValue?.let { value ->
                            if (value.size >= 5) {
                                val tempBufer = ByteArray(4)
                                System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                                val convLen = if (tempBufer.size < 8) {
                                    8
                                } else {
                                    tempBufer.size
                                }
                                val convBuf = ByteArray(convLen)
                                for (i in convBuf.indices) {
                                    convBuf[i] = 0
                                }
                                for (i in tempBufer.indices) {
                                    if (i < convLen) {
                                        convBuf[i] = tempBufer[i]
                                    }
                                }
                                val byteBuffer = ByteBuffer.wrap(convBuf)
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                ret = byteBuffer.long
                                // The 4 bytes are read as an unsigned little-endian value and
                                // passed to T4Date.getT4DateByParam, the decoder waterStateTime
                                // also uses. Its timeStamp becomes the result.
                                ret = T4Date.getT4DateByParam(ret).timeStamp
                                if (!isBleDevice()) {
                                    // Only non-BLE panels are shifted by Business.apiTimeDiff; BLE
                                    // times are used as decoded.
                                    ret -= Business.apiTimeDiff
                                }
                            }
                        }
                    }
                } else {
                    val modeArr = statusParam.split(";")

                    val seriesModeArr: List<String> = modeArr[1].split(",")
                    val list = ArrayList<String>()
                    list.addAll(seriesModeArr)
                    if (list.size >= 4) {
                        // ID must have the form "<id>_<number>". Without a '_', or with a
                        // non-numeric suffix, the parse throws and the result stays -1.
                        val id = ID.split("_")[0]
                        val devID = ID.split("_")[1].toInt()
                        val timeDiff = Business.getSubDeviceStatusTimeDiff(id, devID)
                        val initialTime = list[3].toLong()
                        var startTime = initialTime - timeDiff
                        // Clamps an end time that lies further ahead than workDuration allows.
                        // Example: now 1000, workDuration 600, field 5000 and timeDiff 100 give
                        // startTime 4900. That exceeds now by 3900 > 600, so startTime becomes
                        // 1600 and field 3 is rewritten as 1700.
                        if (startTime - nowTime > workDuration) {
                            startTime = nowTime + workDuration
                            list[3] = (startTime + timeDiff).toString()
                            Logger2.logError(
                                "灌溉时间", "修正, 初始时间:" + initialTime + ", 时间差:" + timeDiff +
                                        ", 修正本地结束时间:" + startTime + ", 修正状态参数结束时间:" + list[3] +
                                        ", 当前真实时间:" + nowTime + ", 灌溉时长:" + workDuration
                            )

                            // Rebuilds the comma-separated list with the corrected field; the loop
                            // gives the same text as joining with ",".
                            var result = ""
                            for (i in list.indices) {
                                result += if (i == list.size - 1) {
                                    list[i]
                                } else {
                                    list[i] + ","
                                }
                            }
                            // The corrected field is stored in Business and in statusParam, so
                            // this getter changes state. When statusParam is rebuilt, it keeps
                            // only section 0 and the new section 1.
                            Business.setSubDevicePortStatus(id, devID, port, result, timeDiff)
                            Logger2.logError("result", "result:$result")
                            statusParam = modeArr[0] + ";" + result
                        }
                        ret = startTime
                    }
                }
            } catch (e: Exception) { /* Swallow. */
            }
        }
        return ret
    }

    /**
     * Last watering volume in raw tenths, from LAST_USAGE (DP) or section 1, field 1 (text). With
     * a home whose volumeUnit is 0, it returns raw / 10. Otherwise it converts and always rounds
     * half-up to 1 decimal. Example: raw 1000 gives 100.0, or 26.42 rounded to 26.4.
     * lastWaterUsage reads the same DP record but uses text field 4 and keeps 2 decimals below 10.
     */
    open val lastWaterCons: Float get() {
        /**
         * 0 无数据
         * */
        var ret = 0f
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val lastStatus = getDpDeviceStatus(DpStatusCode.LAST_USAGE, port)
                    lastStatus?.typeValue?.let { value ->
                        if (lastStatus.typeLen > 0) {
                            val tempBufer = ByteArray(lastStatus.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            ret = byteBuffer.long.toFloat()
                            val home = Business.mHome
                            if (home == null || home.volumeUnit != 0) {
                                val a = (ret / 10f * 0.2642f).toString()
                                // The Float is turned into a string first, so BigDecimal rounds
                                // the printed digits rather than the binary value.
                                val bd = BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP)
                                ret = bd.toFloat()
                            } else {
                                ret /= 10
                            }
                        }
                    }
                } else {
                    // A status without a second section returns 0 instead of throwing.
                    if (statusParam.split(";").size <= 1) {
                        return ret
                    }
                    val seriesModeArr: List<String> =
                        statusParam.split(";")[1].split(",")
                    if (seriesModeArr.size < 2) {
                        return ret
                    }
                    val home = Business.mHome
                    if (home == null || home.volumeUnit != 0) {
                        val a = (seriesModeArr[1].toFloat() / 10f * 0.2642f).toString()
                        val bd = BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP)
                        ret = bd.toFloat()
                    } else {
                        ret = seriesModeArr[1].toFloat()
                        ret /= 10
                    }
                }
            } catch (e: Exception) { /* Swallow. */
            }
        }
        return ret
    }

    /**
     * Raw duration, unscaled, from STA_LAST_DURATION (DP, all typeLen bytes after byte 0) or
     * section 1, field 5 (text). Returns 0 when absent. Example: bytes 0x2C 0x01 give 300.
     */
    open fun getLastWaterDuration(): Long {
        /**
         * 0 无数据
         * */
        var ret: Long = 0
        var seriesModeArr: List<String>
        if (statusParam != null && statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    val lastDuration = getDpDeviceStatus(DpStatusCode.STA_LAST_DURATION, port)
                    lastDuration?.typeValue?.let { value ->
                        if (lastDuration.typeLen > 0) {
                            val tempBufer = ByteArray(lastDuration.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            ret = byteBuffer.long
                        }
                    }
                } else {

                    seriesModeArr =
                        statusParam.split(";")[1].split(",")
                    if (seriesModeArr.size > 5) {
                        ret = seriesModeArr[5].toLong()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    /**
     * Last watering volume in raw tenths, from LAST_USAGE (DP) or section 1, field 4 (text). A
     * home with volumeUnit 0 gives raw / 10. Otherwise the value is converted, keeping 2 decimals
     * below 10 and 1 decimal from 10 upward. Example: raw 300 gives 30.0, or 7.926 rounded to
     * 7.93.
     */
    open val lastWaterUsage: Float get() {
        /**
         * 0 无数据
         * */
        var ret = 0f
        var seriesModeArr: List<String>
        if (statusParam != null && statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    val temStatus = getDpDeviceStatus(DpStatusCode.LAST_USAGE, port)
                    temStatus?.typeValue?.let { value ->
                        if (temStatus.typeLen > 0) {
                            val tempBufer = ByteArray(temStatus.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            ret = byteBuffer.long.toFloat()
                            val home = Business.mHome
                            if (home != null && home.volumeUnit == 0) {
                                ret /= 10f
                            } else {
                                val a = (ret / 10f * 0.2642f).toString()
                                val scale =
                                    if (ret / 10f * 0.2642f < 10f) 2 else 1 //如果体积换算结果小于10则保留两位小数
                                val bd = BigDecimal(a).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                )
                                ret = bd.toFloat()
                            }
                        }
                    }
                } else {

                    seriesModeArr =
                        statusParam.split(";")[1].split(",")
                    if (seriesModeArr.size > 4) {
                        val home = Business.mHome
                        if (home != null && home.volumeUnit == 0) {
                            ret = seriesModeArr[4].toFloat()
                            ret /= 10f
                        } else {
                            val a = (seriesModeArr[4].toFloat() / 10f * 0.2642f).toString()
                            val scale =
                                if (seriesModeArr[4].toFloat() / 10f * 0.2642f < 10f) 2 else 1 //如果体积换算结果小于10则保留两位小数
                            val bd = BigDecimal(a).setScale(
                                scale,
                                BigDecimal.ROUND_HALF_UP
                            )
                            ret = bd.toFloat()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    /**
     * 1-based position of this panel in the list of modules linked to the sub-device at address 1
     * under panelId.mID. Returns -1 when that sub-device is absent, has another pCode, or does not
     * list this panel. For one pCode the match is on addr alone. For the other pCode, three panel
     * pCodes match addr and port in the controllers list, and all others match addr in the modules
     * list. Example: a match at index 2 returns 3.
     */
    open val linkedPosition: Int
        get() {
            val subDevice =
                Business.getSubDevice(panelId.mID, 1)
            if (subDevice != null && subDevice.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                // The sub-device is looked up again rather than reusing subDevice. The Elvis
                // fallback turns a null result into an empty list.
                val moduleBeans =
                    Business.getSubDevice(panelId.mID, 1)?.getV7WeatherStationLinkedModules(true)
                        ?: ArrayList()
                for (i in moduleBeans.indices) {
                    if (moduleBeans[i].addr == panelId.addr) {
                        return i + 1
                    }
                }
                return -1
            }
            if (subDevice != null && subDevice.pcode == ProductModels.sensorHws019WrfV2.pCode
            ) {
                if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode || pCode == ProductModels.panelHtp115Frf.pCode) {
                    val moduleBeans =
                        Business.getSubDevice(panelId.mID, 1)
                            ?.getV2WeatherStationLinkedControllers(true)
                            ?: ArrayList()
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr && moduleBeans[i].port == port) {
                            return i + 1
                        }
                    }
                } else {
                    val moduleBeans =
                        Business.getSubDevice(panelId.mID, 1)
                            ?.getV2WeatherStationLinkedModules(true)
                            ?: ArrayList()
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr) {
                            return i + 1
                        }
                    }
                }
                return -1
            }
            return -1
        }

    /**
     * Label form of the linked position. It returns a string built by BundleUtils.concat from the
     * 1-based index and "#", or "" when there is no match or the index reaches the gateway's
     * limit. sensorNum and controllerNum default to 9. They are read from the main device's
     * function JSON only when ProductModels does not know its modelCode. Unlike linkedPosition, it
     * also covers two more controller pCodes and a third gateway pCode.
     */
    open val linkedPositionName: String
        get() {
            val bean = Business.getSubDevice(panelId.mID, 1)
            val mainDevice = Business.getMainDevice(panelId.mID)
            var sensorNum = 9
            var controllerNum = 9
            if (!ProductModels.isKnownModelCode(mainDevice?.modelCode) && mainDevice != null) {
                val function = mainDevice.function
                if (function != null && !function.isEmpty()) {
                    try {
                        // A JSON syntax error keeps the defaults, and null counts inside the
                        // property also fall back to 9.
                        val property = Gson().fromJson<MainDevice.GatewayProperty>(
                            function,
                            object : TypeToken<MainDevice.GatewayProperty?>() {
                            }.type
                        )
                        sensorNum = property.sensorNum ?: 9
                        controllerNum = property.controllerNum ?: 9
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
            if (bean != null && bean.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                val moduleBeans = bean.getV7WeatherStationLinkedModules(true)
                for (i in moduleBeans.indices) {
                    if (moduleBeans[i].addr == panelId.addr) {
                        // Example: with sensorNum 9, a match at index 8 gives position 9, while a
                        // match at index 9 gives "".
                        return if (i < sensorNum) {
                            BundleUtils.concat(i + 1, "#")
                        } else {
                            ""
                        }
                    }
                }
                return ""
            } else if (bean != null && bean.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                if (pCode == ProductModels.thermostatHtv103Frf.pCode
                    || pCode == ProductModels.thermostatHtv203Frf.pCode
                    || pCode == ProductModels.panelHtp115Frf.pCode || pCode == ProductModels.thermostatHtv0540Frf.pCode || pCode == ProductModels.thermostatHtv0542Frf.pCode
                ) {
                    val moduleBeans = bean.getV2WeatherStationLinkedControllers(true)
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr && moduleBeans[i].port == port) {
                            return if (i < controllerNum) {
                                BundleUtils.concat(i + 1, "#")
                            } else {
                                ""
                            }
                        }
                    }
                } else {
                    val moduleBeans = bean.getV2WeatherStationLinkedModules(true)
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr) {
                            return if (i < sensorNum) {
                                BundleUtils.concat(i + 1, "#")
                            } else {
                                ""
                            }
                        }
                    }
                }
                return ""
            } else if (bean != null && bean.pcode == ProductModels.sensorHps551WrfAlt.pCode) {
                // This branch applies no limit and requires both addr and port to match.
                val livePowerList = bean.getPowerStationLinkedModules(true)
                for (i in livePowerList.indices) {
                    if (livePowerList[i].addr == panelId.addr && livePowerList[i].port == port) {
                        return BundleUtils.concat(i + 1, "#")
                    }
                }
            }
            return ""
        }

    /**
     * Signal strength as a nullable value: null for default panels, missing records, short data or
     * errors, where rssi returns 0 instead. BLE and DP panels read RSSI byte 1 as a signed byte on
     * channel 0, whereas rssi passes port. Text panels with a special pCode read section 0, field
     * 2 only while isTakeOn holds. Other text panels read section 0, field 1, taking the part
     * before '/' when present. Example: byte 0xC4 gives -60, and "1,-60/-72" gives -60.
     */
    val mainRssi: Int? get() {
        if (isReturnDefault()) return null

        return try {
            if (isBleDevice()) {
                getDpDeviceStatus(DpStatusCode.RSSI)?.typeValue?.let {
                    if (it.size >= 2) it[1].toInt() else null
                }
            } else {
                if (ProductModels.isSpecialPCode(pCode)) {
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.RSSI)?.typeValue?.run {
                            if (this.size >= 2) this[1].toInt() else null
                        }
                    } else {
                        val primary = statusParam.split(";")[0].split(",")
                        if (primary.size >= 3 && isTakeOn) primary[2].toInt() else null
                    }
                } else {
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.RSSI)?.typeValue?.run {
                            if (this.size >= 2) this[1].toInt() else null
                        }
                    } else {
                        val primary = statusParam.split(";")[0].split(",")
                        if (primary.size >= 2) primary[1].let {
                            if (it.contains("/")) it.split("/")[0].toInt() else it.toInt()
                        } else {
                            null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Maximum pressure from the MAX_STATE_MOS record (DP) or the first '/' value in the
     * parentheses after "P=" (text). It is scaled and converted like displayAirPressure. Example:
     * "P=10132(10200/10100/1)" gives 1020.0 with no unit set. 32767 and 32768 pass through raw,
     * while 65535 and failures give 0.
     */
    val maxAirPressure: Float get() {
        var airPressure = 0f
        if (statusParam.isEmpty()) return airPressure

        try {
            if (isDpStatus) {
                val typeValue = getDpDeviceStatus(DpStatusCode.MAX_STATE_MOS, port)?.typeValue
                if ((typeValue?.size ?: 0) >= 5) {
                    val dpBean = typeValue!!
                    // Bytes 3..4 hold the maximum as a little-endian value
                    val rawBytes = ByteArray(2)
                    System.arraycopy(dpBean, 3, rawBytes, 0, 2)
                    val longBytes = ByteArray(8)
                    for (i in 0..7) {
                        longBytes[i] = 0
                    }
                    for (byteIndex in 0..1) {
                        if (byteIndex < 8) {
                            longBytes[byteIndex] = rawBytes[byteIndex]
                        }
                    }
                    val wrap = ByteBuffer.wrap(longBytes)
                    wrap.order(ByteOrder.LITTLE_ENDIAN)
                    airPressure = wrap.long.toFloat()
                    // 32767 and 32768 are passed through unchanged, 65535 means no value
                    if (airPressure == 32767.0f || airPressure == 32768.0f) return airPressure
                    if (airPressure == 65535.0f) return 0f
                    val airPressureUnit = Business.mHome?.airPressureUnit
                    return if (airPressureUnit == 1) airPressure / 10 * 0.02953f
                    else if (airPressureUnit == 2) airPressure / 10 * 0.7500617f
                    else airPressure / 10
                }
            } else if (statusParam.contains("P=")) {
                var fieldText: String = statusParam.substring(statusParam.indexOf("P="), statusParam.length).replace("P=", "")
                if (fieldText.contains(',')) fieldText = fieldText.substring(0, fieldText.indexOf(','))
                if (fieldText.contains('(')) {
                    val maxMin: String = fieldText.substring(fieldText.indexOf('(') + 1, fieldText.indexOf(')'))
                    val split = maxMin.split("/")
                    if (split.isNotEmpty()) {
                        airPressure = split[0].toFloat()
                        if (airPressure == 32767.0f || airPressure == 32768.0f) return airPressure
                        if (airPressure == 65535.0f) return 0f
                        val airPressureUnit = Business.mHome?.airPressureUnit
                        if (airPressureUnit == 1) {
                            return airPressure / 10 * 0.02953f
                        } else if (airPressureUnit == 2) {
                            return airPressure / 10 * 0.7500617f
                        }
                        return airPressure / 10
                    }
                }
            }
        } catch (e: NumberFormatException) {
            // Both catch branches return the value read so far, which stays 0 unless the failure
            // came after it was set.
            return airPressure
        } catch (e2: Exception) {
            return airPressure
        }
        return airPressure
    }

    /**
     * Maximum CO2 from MAX_CO2 bytes 3..4 (DP) or the first '/' value in the parentheses after
     * "C=" (text). Returns -1 when absent or 65535. The text value is decimal, unlike the hex
     * groups co2Concentration reads. Example: "C=9001E803(1200/400)" gives 1200.
     * minCo2Concentration reads 400 from the same group, and MAX_CO2 bytes 1..2 in the DP path.
     */
    val maxCo2Concentration: Int get() {
        if (statusParam.isEmpty()) return -1
        return try {
            if (isDpStatus) {
                // A null record skips the block, and the expression falls to -1 below. The return
                // inside run leaves the getter directly.
                getDpDeviceStatus(DpStatusCode.MAX_CO2, port)?.run {
                    val rawBytes = ByteArray(2)
                    if ((this.typeValue?.size ?: 0) >= 5) {
                        System.arraycopy(this.typeValue!!, 3, rawBytes, 0, 2)
                        val longBytes = ByteArray(8)
                        for (i in 0..7) longBytes[i] = 0
                        for (byteIndex in 0..1) {
                            if (byteIndex < 8) longBytes[byteIndex] = rawBytes[byteIndex]
                        }
                        val wrap = ByteBuffer.wrap(longBytes)
                        wrap.order(ByteOrder.LITTLE_ENDIAN)
                        val rawValue = wrap.long.toInt() and 0xffff
                        if (rawValue != 65535) return rawValue
                    }
                }
            } else if (statusParam.contains("C=")) {
                var fieldText: String = statusParam.substring(statusParam.indexOf("C="), statusParam.length).replace("C=", "")
                if (fieldText.contains(',')) fieldText = fieldText.substring(0, fieldText.indexOf(','))
                if (fieldText.contains('(')) {
                    val maxMin: String = fieldText.substring(fieldText.indexOf('(') + 1, fieldText.indexOf(')'))
                    val split = maxMin.split("/")
                    if (split.isNotEmpty()) {
                        val parsedValue = split[0].toInt()
                        if (parsedValue != 65535) return parsedValue
                    }
                }
            }
            -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Maximum humidity from MAX_RH byte 2 (DP) or the first '/' value in the parentheses of
     * section 1, field 1 (text). Returns -1 when absent or 255. minHumidity reads MAX_RH byte 1
     * and the second '/' value. Example: "55(60/40/1)" gives 60 here and 40 there.
     */
    val maxHumidity: Int get() {
        if (statusParam.isEmpty()) return -1
        return try {
            if (isDpStatus) {
                getDpDeviceStatus(DpStatusCode.MAX_RH, port)?.run {
                    val typeValue = this.typeValue
                    if ((typeValue?.size ?: 0) >= 3) {
                        val rawValue = typeValue!![2].toInt() and 255
                        if (rawValue != 255) return rawValue
                    }
                }
                -1
            } else {
                val fields = statusParam.split(";")[1].split(",")
                if (fields.size >= 2) {
                    val fieldText = fields[1]
                    if (fieldText.contains('(')) {
                        val maxMin: String = fieldText.substring(fieldText.indexOf('(') + 1, fieldText.indexOf(')'))
                        val maxMinValues = maxMin.split("/")
                        if (maxMinValues.isNotEmpty()) {
                            val i = maxMinValues[0].toInt()
                            if (i != 255) return i
                        }
                    }
                }
                -1
            }
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Maximum temperature from MAX_TEM bytes 3..4 as a signed value (DP), or the first '/' value
     * in the parentheses of section 1, field 0 (text). It is converted like displayTemperature,
     * and 5000 means no reading. Example: "750(820/690/1)" gives 82.0 with temperatureUnit 1, or
     * 27.78 otherwise. minTemperature reads bytes 1..2 and the second value.
     */
    val maxTemperature: Float get() {
        if (isReturnDefault()) return 5000f

        return try {
            if (isDpStatus) {
                val dpBean = getDpDeviceStatus(DpStatusCode.MAX_TEM, port) ?: return 5000f
                val rawBytes = ByteArray(2)
                if ((dpBean.typeValue?.size ?: 0) < 5) return 5000f
                System.arraycopy(dpBean.typeValue!!, 3, rawBytes, 0, 2)
                val longBytes = ByteArray(8)
                for (i in 0..7) longBytes[i] = 0
                for (byteIndex in 0..1) {
                    if (byteIndex < 8) longBytes[byteIndex] = rawBytes[byteIndex]
                }
                val wrap = ByteBuffer.wrap(longBytes)
                wrap.order(ByteOrder.LITTLE_ENDIAN)
                var rawValue = wrap.long.toFloat()
                // Signed 16-bit value
                if (rawValue > 32767.0f) rawValue -= 65536.0f
                if (rawValue == 32767.0f || rawValue == -32768.0f) return rawValue

                if (rawValue == 32766.0f) return 5000f

                // A null home also takes the converted branch, because mHome?.temperatureUnit == 1
                // is then false.
                return (if (Business.mHome?.temperatureUnit == 1) rawValue / 10 else (rawValue / 10 - 32) / 1.8f)

            } else {

                val fields = statusParam.split(";")[1].split(",")
                if (fields.isEmpty()) return 5000f
                val fieldText: String = fields[0]
                if (!fieldText.contains('(')) return 5000f

                val maxMinValues = fieldText.subSequence(fieldText.indexOf('(') + 1, fieldText.indexOf(')')).split("/")
                if (maxMinValues.isEmpty()) return 5000f
                val rawValue = maxMinValues[0].toFloat()
                if (rawValue == 32767.0f || rawValue == -32768.0f) return rawValue

                if (rawValue == 32766.0f) return 5000f

                if (Business.mHome?.temperatureUnit == 1) rawValue / 10 else (rawValue / 10 - 32) / 1.8f
            }

        } catch (e: Exception) {
            5000f
        }
    }

    /**
     * Minimum counterpart of maxAirPressure, reading the second value of the same MAX_STATE_MOS
     * record or "P=" group. Example: "P=10132(10200/10100/1)" gives 1010.0 with no unit set, or
     * about 757.56 with unit 2.
     */
    val minAirPressure: Float get() {
        var airPressure = 0f
        if (statusParam.isEmpty()) return airPressure

        try {
            if (isDpStatus) {
                val typeValue = getDpDeviceStatus(DpStatusCode.MAX_STATE_MOS, port)?.typeValue
                if ((typeValue?.size ?: 0) >= 5) {
                    val dpBean = typeValue!!
                    // Bytes 1..2 hold the minimum as a little-endian value
                    val rawBytes = ByteArray(2)
                    System.arraycopy(dpBean, 1, rawBytes, 0, 2)
                    val longBytes = ByteArray(8)
                    for (i in 0..7) longBytes[i] = 0
                    for (byteIndex in 0..1 step 1) {
                        if (byteIndex < 8) longBytes[byteIndex] = rawBytes[byteIndex]
                    }
                    val wrap = ByteBuffer.wrap(longBytes)
                    wrap.order(ByteOrder.LITTLE_ENDIAN)
                    airPressure = wrap.long.toFloat()
                    if (airPressure == 32767.0f || airPressure == 32768.0f) return airPressure
                    if (airPressure == 65535.0f) return 0f

                    val airPressureUnit = Business.mHome?.airPressureUnit
                    return when (airPressureUnit) {
                        1 -> airPressure / 10 * 0.02953f
                        2 -> airPressure / 10 * 0.7500617f
                        else -> airPressure / 10
                    }
                }
            } else if (statusParam.contains("P=")) {
                var fieldText: String = statusParam.substring(statusParam.indexOf("P="), statusParam.length).replace("P=", "")
                if (fieldText.contains(',')) fieldText = fieldText.substring(0, fieldText.indexOf(','))
                if (fieldText.contains('(')) {
                    val maxMin: String = fieldText.substring(fieldText.indexOf('(') + 1, fieldText.indexOf(')'))
                    val split = maxMin.split("/")
                    // Needs at least two '/' values; a single value leaves 0.
                    if (split.size > 1) {
                        airPressure = split[1].toFloat()
                        if (airPressure != 32767.0f && airPressure != 32768.0f) {
                            if (airPressure == 65535.0f) return 0f
                            val airPressureUnit = Business.mHome?.airPressureUnit
                            return when (airPressureUnit) {
                                1 -> airPressure / 10 * 0.02953f
                                2 -> airPressure / 10 * 0.7500617f
                                else -> airPressure / 10
                            }
                        } else return airPressure
                    }
                }
            }
        } catch (e: Exception) {
            return airPressure
        }
        return airPressure
    }

    /**
     * Reads the second value of the MAX_CO2 record (bytes 1..2) and of the "C=" group that
     * maxCo2Concentration uses. Returns -1 when absent or 65535.
     */
    val minCo2Concentration: Int get() {
        if (statusParam.isEmpty()) return -1
        return try {
            if (isDpStatus) {
                getDpDeviceStatus(DpStatusCode.MAX_CO2, port)?.run {
                    val rawBytes = ByteArray(2)
                    if ((this.typeValue?.size ?: 0) >= 5) {
                        System.arraycopy(this.typeValue!!, 1, rawBytes, 0, 2)
                        val longBytes = ByteArray(8)
                        for (i in 0..7) longBytes[i] = 0
                        for (byteIndex in 0..1) {
                            if (byteIndex < 8) longBytes[byteIndex] = rawBytes[byteIndex]
                        }
                        val wrap = ByteBuffer.wrap(longBytes)
                        wrap.order(ByteOrder.LITTLE_ENDIAN)
                        val rawValue = wrap.long.toInt() and 0xffff
                        if (rawValue != 65535) return rawValue
                    }
                }
            } else if (statusParam.contains("C=")) {
                var fieldText: String = statusParam.substring(statusParam.indexOf("C="), statusParam.length).replace("C=", "")
                if (fieldText.contains(',')) fieldText = fieldText.substring(0, fieldText.indexOf(','))
                if (fieldText.contains('(')) {
                    val maxMin: String = fieldText.substring(fieldText.indexOf('(') + 1, fieldText.indexOf(')'))
                    val split = maxMin.split("/")
                    if (split.size > 1) {
                        val parsedValue = split[1].toInt()
                        if (parsedValue != 65535) return parsedValue
                    }
                }
            }
            -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Minimum humidity from MAX_RH byte 1 (DP, with at least 3 bytes required) or the second '/'
     * value in the parentheses of section 1, field 1 (text). Returns -1 when absent or 255. The
     * text is parsed through StringSplitter rather than String.split, at the same section and
     * field positions as maxHumidity.
     */
    val minHumidity: Int get() {
        var min = -1
        if (statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.MAX_RH, this.port)?.typeValue?.let {
                        if (it.size >= 3) {
                            val value = it[1].toInt() and 255
                            if (value != 255) {
                                min = value
                            }
                        }
                    }
                } else {
                    val list = StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                    if (list.size >= 2) {
                        val fieldText = list[1]
                        if (StringSplitter.containsChar(fieldText, '(')) {
                            val maxMin = StringSplitter.split(
                                fieldText.substring(
                                    StringSplitter.indexOfChar(fieldText, '(', 0, 6) + 1,
                                    StringSplitter.indexOfChar(fieldText, ')', 0, 6)
                                ),
                                arrayOf("/"), 6
                            )
                            if (maxMin.size > 1) {
                                val value = maxMin[1].toInt()
                                if (value != 255) {
                                    min = value
                                }
                            }
                        }
                    }
                }
            } catch (unused: Exception) {
            }
        }
        return min
    }
    /**
     * Minimum temperature from MAX_TEM bytes 1..2 as a signed value, or the second '/' value in
     * the parentheses of section 1, field 0. It is converted like maxTemperature, and 5000 means
     * no reading. Example: raw 690 gives 69.0 with temperatureUnit 1, or 20.56 otherwise.
     */
    val minTemperature: Float
        get() {
            var noReading = 5000.0f
            if (!isReturnDefault()) {
                var divisor = 10.0f
                try {
                    if (isDpStatus) {
                        val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.MAX_TEM, port)
                        if (dpDeviceStatus != null) {
                            val typeValue = dpDeviceStatus.typeValue
                            if (typeValue != null && typeValue.size >= 5) {
                                val rawBytes = ByteArray(2)
                                System.arraycopy(typeValue, 1, rawBytes, 0, 2)
                                val longBytes = ByteArray(if (rawBytes.size >= 8) rawBytes.size else 8)
                                val length = longBytes.size
                                for (byteIndex in 0..<length) {
                                    longBytes[byteIndex] = 0
                                }
                                val length2 = rawBytes.size
                                for (byteIndex in 0..<length2) {
                                    if (byteIndex < 8) {
                                        longBytes[byteIndex] = rawBytes[byteIndex]
                                    }
                                }
                                val wrap = ByteBuffer.wrap(longBytes)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                var longValue = wrap.getLong().toFloat()
                                if (longValue > 32767.0f) {
                                    longValue -= 65536.0f
                                }
                                if (longValue == 32767.0f) {
                                    return longValue
                                }
                                if (longValue == -32768.0f) {
                                    return longValue
                                }
                                if (longValue == 32766.0f) {
                                    return noReading
                                }
                                if (Business.mHome?.temperatureUnit != 1) {
                                    longValue = longValue / 10 - 32.0f
                                    divisor = 1.8f
                                }
                                return (longValue) / divisor
                            }
                        }
                    } else {
                        val fieldText: String? =
                            StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)[0]
                        if (fieldText != null && StringSplitter.containsChar(fieldText, '(')) {
                            val list = StringSplitter.split(
                                fieldText.subSequence(
                                    StringSplitter.indexOfChar(fieldText, '(', 0, 6) + 1,
                                    StringSplitter.indexOfChar(fieldText, ')', 0, 6)
                                ),
                                arrayOf("/"), 6
                            )
                            if (list.size > 1) {
                                val parsedValue = list[1].toFloat()
                                if (parsedValue == 32767.0f) {
                                    return parsedValue
                                }
                                if (parsedValue == -32768.0f) {
                                    return parsedValue
                                }
                                if (parsedValue == 32766.0f) {
                                    return noReading
                                }
                                if (Business.mHome?.temperatureUnit != 1) {
                                    return (parsedValue / 10 - 32.0f) / 1.8f
                                }
                                return parsedValue / 10.0f
                            }
                        }
                    }
                    // Reached when the record, its bytes or the parenthesized group are missing.
                    return 5000.0f
                } catch (unused: Exception) {
                    noReading = 5000.0f
                }
            }
            return noReading
        }
    /**
     * Section 1, field 7, truncated to an integer and divided by 100, with no DP branch. Raw 0 and
     * 1 both give 0. Example: "12345" gives 123.45. totalWaterUsage and originalTotalWaterUsage
     * read this same position as water totals, so the right getter depends on the kind of device.
     */
    fun getMonthlyKWh(): Float {
        if (!statusParam.isNullOrEmpty()) {
            try {
                val fields =
                    StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                if (fields.size > 7) {
                    val floatValue = (fields[7]).toFloat()
                    if (floatValue != 1.0f && floatValue != 0.0f) {
                        return floatValue.toInt() / 100.0f
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return 0.0f
    }
    /**
     * Applies the same rule to section 1, field 8, a position that getNextFlushing and
     * totalResetUsage also read. Example: "250" gives 2.5.
     */
    fun getMonthlyPowerRate(): Float {
        if (!statusParam.isNullOrEmpty()) {
            try {
                val fields = StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                if (fields.size > 8) {
                    val floatValue = (fields[8]).toFloat()
                    if (floatValue != 1.0f && floatValue != 0.0f) {
                        return floatValue.toInt() / 100.0f
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return 0.0f
    }
    /**
     * Composite id built from panelId.MID and the sub-device at this addr. Behind a gateway that
     * has sub-devices, an addressed panel gives "mid#sid#port" when its sub-device has more than
     * one port. Otherwise it joins mid, "#" and sid through StringConcat.concatThree. Behind a
     * no-sub gateway, only port > 1 gives "mid#sid#port". Any other case returns mid alone, and a
     * missing sub-device puts "null" in the string templates.
     */
    val newId: String get() {
        var mid = panelId.MID
        val mainDevice = Business.getMainDevice(mid)
        val subDevice = Business.getSubDevice(mid, this.addr)
        if (!Business.isNoSubGateWay(mainDevice?.modelCode)) {
            if (this.addr != 0) {
                // portNumber defaults to 1 when the sub-device is missing, which leads to the form
                // without a port.
                val num = subDevice?.portNumber ?: 1
                if (num > 1) {
                    val sid = subDevice?.sid
                    return "$mid#$sid#${this.port}"
                }
                mid = StringConcat.concatThree(mid, "#", subDevice?.sid)
            }
        } else if (this.port > 1) {
            val sid = subDevice?.sid
            return "$mid#$sid#${this.port}"
        }
        return mid
    }
    /**
     * Section 1, field 8 as an Int, used only when that field has more than one character.
     * Single-character fields and failures give 0. Example: "12" gives 12, while "5" gives 0.
     */
    fun getNextFlushing(): Int {
        var nextFlushing = 0
        if (statusParam.isNotEmpty()) {
            try {
                val statusParamsPara = StringSplitter.split(
                    StringSplitter.split(statusParam, arrayOf(";"), 6)[1],
                    arrayOf(","), 6
                )
                if (statusParamsPara.isNotEmpty() && statusParamsPara[8].length > 1) {
                    nextFlushing = statusParamsPara[8].toInt()
                }
            } catch (unused: Exception) {
            }
        }
        return nextFlushing
    }
    /**
     * Value of the DAY_RAIN record (DP, bytes 1..2 unsigned) or the second '/' value in the
     * parentheses after "R=" (text). With lengthUnit 0, the raw tenths are divided by 10.
     * Otherwise they are divided by 10, by 2.54 and by 10 again, then rounded half-up to 3
     * decimals. Example: raw 254 gives 25.4, or 1.0.
     */
    val oneDayRainfall: Float
        get() {
            var rainfall = 0.0f
            if (statusParam.isNotEmpty()) {
                try {
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.DAY_RAIN, this.port)?.typeValue?.let {
                            if (it.size >= 3) {
                                val rawBytes = ByteArray(2)
                                System.arraycopy(it, 1, rawBytes, 0, 2)
                                val longBytes = ByteArray(if (rawBytes.size >= 8) rawBytes.size else 8)
                                val length = longBytes.size
                                for (byteIndex in 0..<length) {
                                    longBytes[byteIndex] = 0
                                }
                                val length2 = rawBytes.size
                                for (byteIndex in 0..<length2) {
                                    if (byteIndex < 8) {
                                        longBytes[byteIndex] = rawBytes[byteIndex]
                                    }
                                }
                                val wrap = ByteBuffer.wrap(longBytes)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                val rawValue = wrap.getLong()
                                return if (Business.mHome?.lengthUnit == 0) {
                                    (rawValue.toFloat()) / 10.0f
                                } else {
                                    // The last divisor 10.0 is a Double, so BigDecimal receives a
                                    // Double built from the Float quotient. Mode 4 is
                                    // ROUND_HALF_UP.
                                    BigDecimal(rawValue.toFloat() / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                                }
                            }
                        }
                    } else if (StringSplitter.containsString(statusParam, "R=", false)) {
                        val keyIndex = StringSplitter.indexOfString(statusParam, "R=", 0, false, 6)
                        val fromKey = statusParam.substring(keyIndex, statusParam.length)
                        var fieldText = TextReplace.stringReplace(fromKey, "R=", "")
                        if (StringSplitter.containsChar(fieldText, ',')) {
                            fieldText = fieldText.substring(0, StringSplitter.indexOfChar(fieldText, ',', 0, 6))
                        }
                        if (StringSplitter.containsChar(fieldText, '(')) {
                            val rainValues =
                                StringSplitter.split(
                                    fieldText.subSequence(
                                        StringSplitter.indexOfChar(fieldText, '(', 0, 6) + 1,
                                        StringSplitter.indexOfChar(fieldText, ')', 0, 6)
                                    ), arrayOf("/"), 6
                                )
                            // A group with one value or none gives 0.
                            return if (rainValues.size <= 1) {
                                0.0f
                            } else if (Business.mHome?.lengthUnit == 0) {
                                rainValues[1].toInt() / 10.0f
                            } else {
                                BigDecimal(rainValues[1].toInt() / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                            }
                        }
                    }
                } catch (unused: Exception) {
                    rainfall = 0.0f
                }
            }
            return rainfall
        }
    /**
     * Uses the same conversion as oneDayRainfall, reading HOUR_RAIN or the first '/' value in the
     * "R=" parentheses. Example: "R=12(3/25/40)" gives 0.3, or 0.012 in the other unit.
     */
    val oneHourRainfall: Float get() {
        var rainfall = 0.0f
        if (statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.HOUR_RAIN, this.port)?.typeValue?.let {
                        if (it.size >= 3) {
                            val rawBytes = ByteArray(2)
                            System.arraycopy(it, 1, rawBytes, 0, 2)
                            val longBytes = ByteArray(if (rawBytes.size >= 8) rawBytes.size else 8)
                            val length = longBytes.size
                            for (byteIndex in 0..<length) {
                                longBytes[byteIndex] = 0
                            }
                            val length2 = rawBytes.size
                            for (byteIndex in 0..<length2) {
                                if (byteIndex < 8) {
                                    longBytes[byteIndex] = rawBytes[byteIndex]
                                }
                            }
                            val wrap = ByteBuffer.wrap(longBytes)
                            wrap.order(ByteOrder.LITTLE_ENDIAN)
                            val longValue = wrap.getLong().toFloat()
                            return if (Business.mHome?.lengthUnit == 0) {
                                (longValue) / 10.0f
                            } else {
                                BigDecimal(longValue / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                            }
                        } else {
                            return 0.0f
                        }
                    }
                } else if (StringSplitter.containsString(statusParam, "R=", false)) {
                    val keyIndex = StringSplitter.indexOfString(statusParam, "R=", 0, false, 6)
                    val fromKey = statusParam.substring(keyIndex, statusParam.length)
                    var fieldText = TextReplace.stringReplace(fromKey, "R=", "")
                    if (StringSplitter.containsChar(fieldText, ',')) {
                        fieldText = fieldText.substring(0, StringSplitter.indexOfChar(fieldText, ',', 0, 6))
                    }
                    if (StringSplitter.containsChar(fieldText, '(')) {
                        val rainValues =
                            StringSplitter.split(
                                fieldText.substring(
                                    StringSplitter.indexOfChar(fieldText, '(', 0, 6) + 1,
                                    StringSplitter.indexOfChar(fieldText, ')', 0, 6)
                                ),
                                arrayOf("/"), 6
                            )
                        if (rainValues.isEmpty()) {
                            return 0.0f
                        }
                        val rawValue = rainValues[0].toInt()
                        return if (Business.mHome?.lengthUnit == 0) {
                            (rawValue.toFloat()) / 10.0f
                        } else {
                            BigDecimal(rawValue.toFloat() / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                        }
                    } else {
                        return 0.0f
                    }
                }
            } catch (unused: Exception) {
                rainfall = 0.0f
            }
        }
        return rainfall
    }
    /**
     * Raw total water counter with no scaling or unit conversion, from WATER_TOTAL (DP, all
     * typeLen bytes after byte 0) or section 1, field 7 (text). 0xFFFFFFFF gives -1, whether it
     * arrives as bytes or as the text "4294967295". Parse errors give 0.
     */
    val originalTotalWaterUsage: Long get() {
        var totalUsage: Long = 0
        if (!statusParam.isNullOrEmpty()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus: DpDeviceStatus? =
                        this.getDpDeviceStatus(DpStatusCode.WATER_TOTAL, port)
                    if (dpDeviceStatus != null) {
                        val payload = dpDeviceStatus.typeValue
                        if (payload != null) {
                            if (dpDeviceStatus.typeLen > 0) {
                                val typeLen = dpDeviceStatus.typeLen
                                val valueBytes = ByteArray(typeLen)
                                System.arraycopy(payload, 1, valueBytes, 0, typeLen)
                                val longBytes =
                                    ByteArray(if (valueBytes.size >= 8) valueBytes.size else 8)
                                val length = longBytes.size
                                for (byteIndex in 0..<length) {
                                    longBytes[byteIndex] = 0
                                }
                                val length2 = valueBytes.size
                                for (byteIndex in 0..<length2) {
                                    if (byteIndex < 8) {
                                        longBytes[byteIndex] = valueBytes[byteIndex]
                                    }
                                }
                                val wrap = ByteBuffer.wrap(longBytes)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                val longValue = wrap.getLong()
                                if (longValue != 4294967295L) {
                                    totalUsage = longValue
                                } else {
                                    totalUsage = -1
                                }
                            }
                        }
                    }
                } else {
                    val strings = StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                    totalUsage = if (strings.size > 7) {
                        strings[7].toLong()
                    } else {
                        0
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }
        // This final check catches the text path; the DP path has already mapped the value.
        if (totalUsage == 0xFFFFFFFFL) {
            return -1
        }
        return totalUsage
    }
    /**
     * Battery of channel i, used to read a port other than this panel's own. The DP path returns
     * BAT byte 1 as an unsigned 0..255 value, without the flag masking that bat applies. A flagged
     * 80 percent (0xD0) therefore reads as 208. The text path ignores i and reads the same section
     * 0 fields as bat.
     */
    fun getOtherPortBat(i: Int): Int {
        var bat = 0
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.BAT, i)
                    if (dpDeviceStatus != null) {
                        dpDeviceStatus.typeValue?.let {
                            if (it.size >= 2) {
                                val batteryBytes = byteArrayOf(it[1])
                                val longBytes = ByteArray(8)
                                for (byteIndex in 0..7) {
                                    longBytes[byteIndex] = 0
                                }
                                System.arraycopy(batteryBytes, 0, longBytes, 0, batteryBytes.size)
                                val wrap = ByteBuffer.wrap(longBytes)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                bat = wrap.getLong().toInt()
                            }
                        }
                    }
                } else {
                    val deviceModel: DeviceModel = ProductModels.gatewayHwg007Wrf260
                    val modelCode: Int = pCode
                    val isSpecialPCode = ProductModels.isSpecialPCode(modelCode)

                    if (isSpecialPCode) {
                        val list = StringSplitter.split(
                            StringSplitter.split(statusParam, arrayOf(";"), 6)[0],
                            arrayOf(","), 6
                        )
                        if (list.size >= 2) {
                            bat = list[1].toInt()
                        }
                    } else {
                        val list = StringSplitter.split(
                            StringSplitter.split(statusParam, arrayOf(";"), 6)[0],
                            arrayOf(","), 6
                        )
                        if (list.size >= 3) {
                            bat = list[2].toInt()
                        }
                    }
                }
            } catch (unused: Exception) {
                bat = 0
            }
        }
        return bat
    }
    /**
     * Temperature of channel i from its TEM record, decoded and converted exactly as in
     * displayTemperature's DP path. Text-format status always gives 5000. Example: raw 725 gives
     * 72.5 with temperatureUnit 1, or 22.5 otherwise.
     */
    fun getOtherPortTemperature(i: Int): Float {
        var divisor = 1.8f
        var noReading = 5000.0f
        if (isReturnDefault()) {
            return 5000.0f
        }
        try {
            if (isDpStatus) {
                getDpDeviceStatus(DpStatusCode.TEM, i)?.typeValue?.let {
                    if (it.size >= 3) {
                        val rawBytes = ByteArray(2)
                        System.arraycopy(it, 1, rawBytes, 0, 2)
                        val longBytes = ByteArray(if (rawBytes.size >= 8) rawBytes.size else 8)
                        val length = longBytes.size
                        for (byteIndex in 0..<length) {
                            longBytes[byteIndex] = 0
                        }
                        val length2 = rawBytes.size
                        for (byteIndex in 0..<length2) {
                            if (byteIndex < 8) {
                                longBytes[byteIndex] = rawBytes[byteIndex]
                            }
                        }
                        val wrap = ByteBuffer.wrap(longBytes)
                        wrap.order(ByteOrder.LITTLE_ENDIAN)
                        var longValue = wrap.getLong().toFloat()
                        if (longValue > 32767.0f) {
                            longValue -= 65536.0f
                        }
                        if (longValue == 32767.0f) {
                            return longValue
                        } else if (longValue == -32768.0f) {
                            return longValue
                        } else if (longValue == 32766.0f) {
                            return 5000.0f
                        } else {
                            if (Business.mHome?.temperatureUnit != 1) {
                                longValue = longValue / 10 - 32.0f
                            } else {
                                divisor = 10.0f
                            }
                            return (longValue) / divisor
                        }
                    }
                }
            }
        } catch (unused: Exception) {
        }
        return noReading
    }
    /**
     * Byte 2 of the RSSI record on channel 0 as a signed Int. Text-format status, short records
     * and default panels give 0. mainRssi reads byte 1 of the same record.
     */
    fun getPhy(): Int {
        if (isReturnDefault())
            return 0
        return try {
            if (isDpStatus) {
                val value = getDpDeviceStatus(DpStatusCode.RSSI)?.let {
                    if (null != it.typeValue) {
                        if (it.typeValue!!.size >= 3) {
                            it.typeValue!![2].toInt()
                        } else {
                            0
                        }
                    } else {
                        0
                    }
                } ?: 0
               value
            } else 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Int form of the signal strength on this panel's channel, returning 0 where mainRssi gives
     * null. Unlike mainRssi, a BLE panel is read with port as chanCode. A record with a null
     * typeValue skips the return and falls through to 0.
     */
    val rssi: Int get() {
        if (isReturnDefault())
            return 0
        try {
            if (isBleDevice()) {
                getDpDeviceStatus(DpStatusCode.RSSI, this.port)?.let {
                    if (it.typeValue != null) {
                        return if (it.typeValue!!.size >= 2) {
                            it.typeValue!![1].toInt()
                        } else {
                            0
                        }
                    }
                }

            } else {
                if (ProductModels.isSpecialPCode(pCode)) {
                    //特殊的硬件,RSSI根据是否接通从 statusParam 获取,接通才能拿,未接通都默认为0
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.RSSI, this.port)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toInt()
                                } else {
                                    0
                                }
                            }
                        }
                    } else {
                        val statuses = statusParam.split(";")
                        val rssis = statuses[0].split(",")
                        // A special-pCode text status has a usable value only while isTakeOn
                        // holds. isTakeOn re-reads section 0, field 0.
                        return if (rssis.size >= 3 && this.isTakeOn) {
                            rssis[2].toInt()
                        } else {
                            0
                        }
                    }
                } else {
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.RSSI, this.port)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toInt()
                                } else {
                                    0
                                }
                            }
                        }
                    } else {
                        val statuses = statusParam.split(";")
                        val rssis = statuses[0].split(",")
                        return if (rssis.size >= 2) {
                            if (rssis[1].contains("/")) {
                                (rssis[1].split("/")[0]).toInt()
                            } else {
                                (rssis[1].toInt())
                            }
                        } else {
                            0
                        }
                    }

                }

            }
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * Second signal value as a string, or "" when absent. BLE and DP panels read STA_RSSI2 byte 1
     * on channel 0. Special-pCode text panels give "". Other text panels take the part after '/'
     * in section 0, field 1. Example: "1,-60/-72" gives "-72".
     */
    val rssi2: String get() {
        if (isReturnDefault())
            return ""
        try {
            if (isBleDevice()) {

                    getDpDeviceStatus(DpStatusCode.STA_RSSI2)?.let {
                        if (it.typeValue != null) {
                            return if (it.typeValue!!.size >= 2) {
                                it.typeValue!![1].toString()
                            } else {
                                ""
                            }
                        }
                    }

            } else {
                if (ProductModels.isSpecialPCode(pCode)) {
                    if (isDpStatus) {
                            getDpDeviceStatus(DpStatusCode.STA_RSSI2)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toString()
                                } else {
                                    ""
                                }
                            }
                        }
                    } else {
                        return ""
                    }
                } else {
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.STA_RSSI2)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toString()
                                } else {
                                    ""
                                }
                            }
                        }
                    } else {
                        val statuses = statusParam.split(";")
                        val rssis = statuses[0].split(",")
                        if (rssis.size >= 2) {
                            if (rssis[1].contains("/")) {
                                val port2Rssi2 = (rssis[1].split("/"))
                                if(port2Rssi2.size >= 2)
                                    // Parsing to Int and back normalizes the text, so "05" becomes
                                    // "5", and non-numeric text falls into the catch.
                                    return port2Rssi2[1].toInt().toString()
                                else
                                    return ""
                            } else {
                                return ""
                            }
                        } else {
                            return ""
                        }
                    }

                }

            }
        } catch (e: Exception) {
            return ""
        }
        return ""
    }

    /**
     * STA_RSSI2 byte 1 on channel 2, for BLE panels only. Every other panel, and every failure,
     * gives "".
     */
    val port2Rssi2: String get() {
        if (isReturnDefault())
            return ""
        try {
            if (isBleDevice()) {
                getDpDeviceStatus(DpStatusCode.STA_RSSI2, 2)?.let {
                    if (it.typeValue != null) {
                        return if (it.typeValue!!.size >= 2) {
                            it.typeValue!![1].toString()
                        } else {
                            ""
                        }
                    }
                }

            } else {
                return ""
            }
        } catch (e: Exception) {
            return ""
        }
        return ""
    }

    /**
     * Temperature as signed raw tenths divided by 10, with no unit conversion; 5000 means no
     * reading. The DP path reads TEM bytes 1..2 on this port. The text path reads section 1, field
     * 0 before '('. Example: raw 750 gives 75.0 whatever temperatureUnit is set, whereas
     * displayTemperature gives 23.89 when the unit is not 1.
     */
    val temperatureF: Float get() {
        if (isReturnDefault())
            return 5000f

        try {
            if (isDpStatus) {
                getDpDeviceStatus(DpStatusCode.TEM, this.port)?.let {
                    if (it.typeValue != null) {
                        if (it.typeValue!!.size >= 3) {
                            val b = ByteArray(2)
                            // copyInto(b, 0, 1, 3) copies typeValue indices 1 and 2 into b.
                            it.typeValue!!.copyInto(b, 0, 1, 3)
                            val bs = ByteArray(8)
                            for (i in 0 until 8) {
                                bs[i] = 0
                            }
                            for (i in 0 until 2) {
                                if (i < 8) {
                                    bs[i] = b[i]
                                } else {
                                    break
                                }
                            }
                            val buffer: ByteBuffer = ByteBuffer.wrap(bs)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            var value: Float = buffer.getLong().toFloat()
                            if (value > 32767) {
                                value -= 65536
                            }
                            if (value == 32767f || value == -32768f) {
                                return value
                            } else if (value == 32766f) {
                                return 5000f
                            } else {
                                return value / 10
                            }
                        } else {
                            return 5000f
                        }
                    } else {
                        return 5000f
                    }
                }
            } else {
                val statuses = statusParam.split(";")
                val params = statuses[1].split(",")
                if (params.isEmpty()) {
                    return 5000f
                } else {
                    var tem = params[0]
                    if (tem.contains("(")) {
                        tem = tem.substring(0, tem.indexOf("("))
                    }
                    if (tem.toFloat() == 32767f || tem.toFloat() == -32768f) {
                        return tem.toFloat()
                    } else if (tem.toFloat() == 32766f) {
                        return 5000f
                    } else {
                        return tem.toFloat() / 10
                    }
                }
            }
        } catch (e: Exception) {
            return 5000f
        }

        return 5000f
    }

    /**
     * Section 1, field 1 parsed as an Int. Returns 255 when statusParam is empty, has no second
     * section, has too few fields, or the field is not a number. The same position feeds humidity,
     * getVoltage, getWaterRealSpeed and getWaterSwitch for other kinds of device.
     */
    fun getSensorDetectionValue(): Int {
        if (statusParam.isNullOrEmpty()) {
            return 255
        } else {
            val statuses = statusParam.split(";")
            val params = statuses.getOrNull(1)?.split(",") ?: return 255
            if(params.size >= 2) {
                try {
                    return params[1].toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return 255
                }
            } else {
                return 255
            }
        }
    }

    /**
     * Section 1, field 6 divided by 100, with 0 and 1 mapped to 0. Example: "375" gives 3.75.
     * todayWaterUsage reads the same field as today's water volume.
     */
    fun getTodayPowerRate(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            return try {
                val statuses = statusParam.split(";")
                val rssis = statuses[1].split(",")
                if (rssis.size > 6) {
                    val rate = rssis[6].toFloat()
                    if (rate == 1f || rate == 0f) {
                        0f
                    } else {
                        rate / 100
                    }
                } else {
                    0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    /**
     * Section 1, field 5 divided by 100, with no special values. Fewer than six fields give 0.
     * Example: "1234" gives 12.34.
     */
    fun getTodayKWh(): Float {
        return if (statusParam.isNullOrEmpty()) {
            0f
        } else {
            try {
                val statuses = statusParam.split(";")
                val rssis = statuses[1].split(",")
                return if (rssis.size > 5) {
                    val kWh = rssis[5].toFloat()/100f
                    kWh
                } else {
                    0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    /**
     * Section 1, field 3 divided by 10, with 65535 giving -1. Example: "1234" gives 123.4.
     */
    val power: Float get() {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            return try {
                val statuses = statusParam.split(";")
                val rssis = statuses[1].split(",")
                if (rssis.size > 3) {
                    val power = rssis[3].toInt()
                    if(power == 65535) {
                        -1f
                    } else {
                        power / 10f
                    }
                } else {
                    0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    /**
     * pH值
     *  "H=255"
     */
    fun getPHValue(): Float {
        // Returns 5000 when the reading is absent, is 255, or fails to parse. The DP path reads PH
        // byte 1 as unsigned. The text path parses the number after "H=" up to ','. No scaling is
        // applied, so a raw 7 is returned as 7.0.
        if (statusParam.isNullOrEmpty()) {
            return 5000f
        } else {
            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.PH, this.port)?.let {
                        if (it.typeValue != null) {
                            if (it.typeValue!!.size >= 2) {
                                val phValue = (it.typeValue!![1].toInt() and 0xFF).toFloat()
                                if(phValue == 255f) {
                                    //255为无效值
                                    return 5000f
                                } else {
                                    return phValue
                                }
                            } else {
                                return 5000f
                            }
                        } else {
                            return 5000f
                        }
                    }
                } else {
                    if (statusParam.contains("H=")) {
                        val index = statusParam.indexOf("H=")
                        var value: String = statusParam.substring(index, statusParam.length)
                        value = value.replace("H=", "")
                        var pH = 0f
                        if (value.contains(",")) {
                            val pos = value.indexOf(",")
                            pH = value.substring(0, pos).toFloat()
                        } else {
                            pH = value.toFloat()
                        }
                        if(pH == 255f) {
                            //255为无效值
                            return 5000f
                        } else {
                            return pH
                        }
                    } else {
                        return 5000f
                    }
                }
            } catch (e: Exception) {
                return 5000f
            }
        }
        return 5000f
    }

    /**
     * Current rain value from the number before '(' after "R=", with no DP branch. The Float is
     * truncated to Int. lengthUnit 0 gives raw / 10, while any other unit or a null home gives raw
     * / 10 / 2.54 / 10 without rounding. Example: "R=127(…)" gives 12.7, or 0.5. totalRainFall
     * reads the same number but rounds the converted value to 3 decimals.
     */
    fun getRainfall(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            try {
                if (statusParam.contains("R=")) {
                    val index = statusParam.indexOf("R=")
                    var value: String = statusParam.substring(index, statusParam.length)
                    value = value.replace("R=", "")
                    if (value.contains(",")) {
                        val pos = value.indexOf(",")
                        value = value.substring(0, pos)
                    }
                    var rainfall_now = 0f
                    if (value.contains("(")) {
                        val pos = value.indexOf("(")
                        rainfall_now = value.substring(0, pos).toFloat()
                    } else {
                        rainfall_now = value.toFloat()
                    }

                    var result = 0f
                    // The check Business.mHome?.let { … } == true treats a missing home as the
                    // converted unit.
                    if(Business.mHome?.let { it.lengthUnit == 0 } == true){
                        result = (rainfall_now.toInt()).toFloat()
                    }else{
                        result = ((rainfall_now.toInt() / 10f) / 2.54f)
                    }
                    return result/10f
                } else {
                    return 0f
                }
            } catch (e: Exception) {
             }
        }
        return 0f
    }

    /**
     * Same scheme using WEEK_RAIN or the third '/' value in the "R=" group. A group with fewer
     * than three values gives 0. Example: "R=12(3/25/400)" gives 40.0, or 1.5748 rounded to 1.575.
     */
    val sevenDayRainfall: Float get() {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.WEEK_RAIN, this.port)?.let {
                        if (it.typeValue != null) {
                            if (it.typeValue!!.size >= 3) {
                                val b = ByteArray(2)
                                it.typeValue!!.copyInto(b, 0, 1, 3)
                                val bs = ByteArray(8)
                                for (i in 0 until 8) {
                                    bs[i] = 0
                                }
                                for (i in 0 until 2) {
                                    if (i < 8) {
                                        bs[i] = b[i]
                                    } else {
                                        break
                                    }
                                }
                                val buffer: ByteBuffer = ByteBuffer.wrap(bs)
                                buffer.order(ByteOrder.LITTLE_ENDIAN)
                                val value: Float = buffer.getLong().toFloat()
                                if(Business.mHome?.let { it.lengthUnit == 0 } == true){
                                    return (value/10f)
                                }else{
                                    return (BigDecimal(value / 10f / 2.54f / 10.0).setScale(3, BigDecimal.ROUND_HALF_UP).toFloat())
                                }
                            } else {
                                return 0f
                            }
                        } else {
                            return 0f
                        }

                    }
                } else {
                    if (statusParam.contains("R=")) {
                        val index = statusParam.indexOf("R=")
                        var value: String = statusParam.substring(index, statusParam.length)
                        value = value.replace("R=", "")
                        if (value.contains(",")) {
                            val pos = value.indexOf(",")
                            value = value.substring(0, pos)
                        }
                        if (value.contains("(")) {
                            val pos = value.indexOf("(") + 1
                            value = value.substring(pos, value.indexOf(")"))
                            val values = value.split("/")
                            if(values.size > 2) {
                                if(Business.mHome?.let { it.lengthUnit == 0 } == true){
                                    return (values[2].toInt()/10f)
                                }else{
                                    val result = (values[2].toInt()/10f) /2.54f
                                    val bigValue = (BigDecimal((result/10.0))
                                        .setScale(3, BigDecimal.ROUND_HALF_UP).toFloat())
                                    return bigValue
                                }
                            }
                        }
                    } else {
                        return 0f
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0f
    }

    /**
     * Trend code from bits 0–1 of TREND byte 1 (DP) or the third '/' value in the parentheses of
     * section 1, field 0 (text). Returns 0 when absent. Example: "750(820/690/2)" gives 2.
     */
    val temperatureTrend:Int get()
    {
        if (statusParam.isNullOrEmpty()) {
            return 0
        } else {

            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.TREND, this.port)?.let {
                        if (it.typeValue != null) {
                            if (it.typeValue!!.size >= 2) {
                                return it.typeValue!![1].toInt() and 0x03
                            }
                        }
                    }
                } else {
                    val statuses = statusParam.split(";")
                    val rssis = statuses[1].split(",")
                    if (rssis.isNullOrEmpty()){
                        return 0
                    }
                    val values = rssis[0]
                    if (values.contains("(")){
                        val right = values.indexOf(")")
                        val left = values.indexOf("(") + 1
                        val subValues = values.subSequence(left,right)
                        val newValues =subValues.split("/")
                        if (newValues.size >= 3 )
                        {
                            return newValues[2].toInt()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    /**
     * 端口名
     */
    fun getPortName() : String {
        // Returns the port as text for the same four pCodes for which panelId builds a type-2 id
        // with the port; those four give the number even when it is 0. Every other panel gets "".
        val portName = if(pCode == ProductModels.HTV203FRF.pCode
            || pCode == ProductModels.gatewayHwg007Wrf260.pCode
            || pCode == ProductModels.HTV0540FRF.pCode
            || pCode == ProductModels.HTV0542FRF.pCode){
            port.toString()
        }  else {
            ""
        }
        return portName
    }

    /**
     * 面板ID：0只带设备ID，1带设备ID和地址，2带设备ID、地址和端口
     */
    val panelId: Room.IDBean get() {
        // Special pCodes take the whole ID as mID; all others take the part before the first '_'.
        // Example: ID "ABC_3" gives mID "ABC", and an ID without '_' keeps the whole string. Each
        // read builds a new Room.IDBean, and checkDeviceSame, linkedPosition, linkedPositionName
        // and newId all read it.
        val bean = Room.IDBean()
        bean.type = if (ProductModels.isSpecialPCode(pCode)) {
            0
        } else if (pCode != ProductModels.HTV203FRF.pCode
            && pCode != ProductModels.HTV0540FRF.pCode
            && pCode != ProductModels.HTV0542FRF.pCode
            && pCode != ProductModels.gatewayHwg007Wrf260.pCode) {
            1
        } else {
            2
        }
        when (bean.type) {
            0 -> bean.mID = ID
            1 -> {
                bean.mID = ID.split("_")[0]
                bean.addr = addr
            }
            2 -> {
                bean.mID = ID.split("_")[0]
                bean.addr = addr
                bean.port = port
            }
        }
        return bean
    }

    /**
     * 获取电压
     */
    fun getVoltage(): Float {
        // Section 1, field 1 divided by 10, with no DP branch. 65535 gives -1, and raw 0 or 1 give
        // 0. Example: "2305" gives 230.5. Errors, including a missing second section, print the
        // stack trace and give 0.
        try {
            statusParam.takeIf { it.isNotEmpty() }?.let { s ->
                val sections = s.split(";".toRegex()).toTypedArray()
                val fields = sections.get(1)
                    .split(",".toRegex()).toTypedArray()
                return if (fields.size > 1) {
                    val rawVoltage = Integer.valueOf(fields.get(1)).toInt()
                    if (rawVoltage != 65535) {
                        if (rawVoltage == 0 || rawVoltage == 1) {
                            return 0.0f
                        }
                        rawVoltage / 10.0f
                    } else {
                        -1.0f
                    }
                } else {
                    0.0f
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0.0f
    }

    /**
     * 获取实时流量
     */
    fun getWaterRealSpeed(): Float {
        // Flow rate in raw tenths from V_FLOW (DP, all typeLen bytes after byte 0) or section 1,
        // field 1 (text). Raw 0 and 1 give 0. volumeUnit 0 truncates the value to Int and divides
        // by 10. Otherwise it multiplies by 0.2642 and rounds half-up to 1 decimal. Example: raw
        // 57 gives 5.7, or 1.50594 rounded to 1.5. Here BigDecimal is built straight from a
        // Double, not from a string.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.V_FLOW, port)
                    if (deviceStatus == null || deviceStatus.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long.toFloat()
                        // A null home makes volumeUnit == 0 false, so the converted branch runs.
                        return if (longValue == 1.0f || longValue == 0.0f) {
                            0.0f
                        } else if (Business.mHome?.volumeUnit == 0) {
                            longValue.toInt() / 10.0f
                        } else {
                            val speed = BigDecimal(longValue / 10.0f * 0.2642).setScale(
                                1,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                            speed
                        }
                    }
                } else {
                    val sections = s.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (fields.size > 1) {
                        val waterRealSpeed = fields.get(1).toFloat()
                        if (waterRealSpeed == 1.0f || waterRealSpeed == 0.0f) {
                            return 0.0f
                        }
                        return if (Business.mHome?.volumeUnit == 0) {
                            waterRealSpeed.toInt() / 10.0f
                        } else {
                            val gallonSpeed = BigDecimal(waterRealSpeed / 10.0f * 0.2642)
                            gallonSpeed.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        }
                    }
                    return 0.0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取今日用水量
     */
    val todayWaterUsage: Float get() {
        // Today's volume in raw tenths, from TOTAL_TODAY (DP) or section 1, field 6 (text).
        // 0xFFFFFFFF gives -1. volumeUnit 0 gives raw / 10; otherwise the value is converted with
        // 2 decimals below 10 and 1 decimal from 10 upward. Example: raw 1000 gives 100.0, or
        // 26.42 rounded to 26.4. countOfMos reads the same DP record unscaled, for BLE panels.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.TOTAL_TODAY, port)
                    if (deviceStatus == null) {
                        return 0.0f
                    } else if (deviceStatus.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long
                        // Only a widened value of exactly 4294967295 counts as missing. Example:
                        // bytes FF FF FF FF give -1, while FF FF give 65535 and are scaled
                        // normally.
                        return if (longValue != 4294967295L) {
                            if (Business.mHome?.volumeUnit == 0) {
                                longValue / 10.0f
                            } else {
                                val gallons = (longValue / 10.0f) * 0.2642f
                                val scale = if (gallons < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(gallons.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            -1.0f
                        }
                    }
                } else {
                    val sections = s.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (fields.size > 6) {
                        val todayWaterUsage = fields.get(6)
                        if (todayWaterUsage.toLong() != 4294967295L) {
                            return if (Business.mHome?.volumeUnit == 0) {
                                todayWaterUsage.toFloat() / 10.0f
                            } else {
                                val gallons = (todayWaterUsage.toFloat() / 10.0f) * 0.2642f
                                val scale = if (gallons < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(gallons.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            return -1.0f
                        }
                    }
                    return 0.0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取本次用水量
     */
    val totalResetUsage: Float get() {
        // Section 1, field 8, with the same scaling and 0xFFFFFFFF rule as todayWaterUsage. There
        // is no DP branch. Example: "500" gives 50.0, or 13.21 in the converted unit.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                val sections = s.split(";".toRegex()).toTypedArray()
                val fields = sections.get(1)
                    .split(",".toRegex()).toTypedArray()
                if (fields.size > 8) {
                    val waterUsage = fields.get(8)
                    if (waterUsage.toLong() != 4294967295L) {
                        return if (Business.mHome?.volumeUnit == 0) {
                            waterUsage.toFloat() / 10.0f
                        } else {
                            val gallons = (waterUsage.toFloat() / 10.0f) * 0.2642f
                            val scale = if (gallons < 10.0f) {
                                2
                            } else {
                                1
                            }
                            BigDecimal(gallons.toString()).setScale(
                                scale,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        }
                    } else {
                        return -1.0f
                    }
                }
                return 0.0f
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取总用水量
     */
    val totalWaterUsage: Float get() {
        // Total volume from WATER_TOTAL (DP) or section 1, field 7 (text), scaled and converted as
        // todayWaterUsage does. Example: raw 123456 gives 12345.6, or 3261.708 rounded to 3261.7.
        // originalTotalWaterUsage returns the same counter unscaled.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.WATER_TOTAL, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long
                        return if (longValue != 4294967295L) {
                            if (Business.mHome?.volumeUnit == 0) {
                                longValue / 10.0f
                            } else {
                                val gallons = (longValue / 10.0f) * 0.2642f
                                val scale = if (gallons < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(gallons.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            -1.0f
                        }
                    }
                } else {
                    val sections = s.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (fields.size > 7) {
                        val totalWaterUsage = fields.get(7)
                        if (totalWaterUsage.toLong() != 4294967295L) {
                            return if (Business.mHome?.volumeUnit == 0) {
                                totalWaterUsage.toFloat() / 10.0f
                            } else {
                                val gallons = (totalWaterUsage.toFloat() / 10.0f) * 0.2642f
                                val scale = if (gallons < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(gallons.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            return -1.0f
                        }
                    }
                    return 0.0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取总用电量
     */
    fun getTotalKWh(): Float {
        // Section 1, field 4 divided by 100, with no DP branch and no special values. Example:
        // "98765" gives 987.65. workDuration and lastWaterUsage read this same position as text
        // for other kinds of device.
        return try {
            statusParam.takeIf { it.isNotEmpty() }?.let { s ->
                val sections = s.split(";".toRegex()).toTypedArray()
                val fields = sections.get(1)
                    .split(",".toRegex()).toTypedArray()
                if (fields.size > 4) {
                    (fields.get(4).toFloat() / 100.0f)
                } else {
                    0.0f
                }
            } ?: 0.0f
        } catch (e: Exception) {
            e.printStackTrace()
            0.0f
        }
    }

    /**
     * 获取总降雨量
     */
    val totalRainFall: Float get() {
        // Total rain from TOTAL_RAIN (DP, all typeLen bytes after byte 0) or the number before '('
        // after "R=" (text). lengthUnit 0 gives raw / 10; otherwise raw / 10 / 2.54 / 10 is
        // rounded half-up to 3 decimals. Example: "R=508(1/2/3)" gives 50.8, or 2.0.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.TOTAL_RAIN, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long
                        return if (Business.mHome?.lengthUnit == 0) {
                            longValue.toFloat() / 10.0f
                        } else {
                            BigDecimal(longValue.toFloat() / 10.0f / 2.54f / 10.0).setScale(
                                3,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        }
                    }
                } else if (s.contains("R=", false)) {
                    val keyIndex = s.indexOf("R=", 0, false)
                    val fromKey = s.substring(keyIndex, s.length)
                    var waterUsage = fromKey.replace("R=", "")
                    if (waterUsage.contains(',')) {
                        waterUsage = waterUsage.substring(0, waterUsage.indexOf(','))
                    }
                    if (waterUsage.contains('(')) {
                        waterUsage = waterUsage.substring(0, waterUsage.indexOf('('))
                    }
                    // An empty number, as in "R=(…" or "R=,", gives 0 rather than a parse error.
                    if (waterUsage.isNotEmpty()) {
                        return if (Business.mHome?.lengthUnit == 0) {
                            waterUsage.toInt() / 10.0f
                        } else {
                            BigDecimal(waterUsage.toInt() / 10.0f / 2.54f / 10.0).setScale(
                                3,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        }
                    } else {
                        return 0.0f
                    }
                } else {
                    return 0.0f
                }
            } catch (e: Exception) {
            }
        }
        return 0.0f
    }

    /**
     * 获取水状态的更新时间
     */
    val waterStateTime: T4Date get() {
        // Starts from a default T4Date, which is returned whenever the status is empty, the record
        // is short, or parsing fails. The DP path widens EVENT_TIME bytes 1..4. The text path
        // parses section 1, field 0 as hex. Both hand the 32-bit value to T4Date.getT4DateByParam,
        // the same call irrigationEndTime uses.
        var t4Date = T4Date()
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.EVENT_TIME, port)
                    if (deviceStatus?.typeValue != null && deviceStatus.typeValue!!.size >= 5) {
                        val valueBytes = ByteArray(4)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, 4)
                        val longBytes = ByteArray(8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < 4) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        t4Date = T4Date.getT4DateByParam(order.long)
                    } else {
                        return t4Date
                    }
                } else {
                    val sections = s.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (!fields.isEmpty()) {
                        val waterStateTime = fields.get(0).toLong(16)
                        // Reverse the byte order of the 32-bit hex value
                        val byte3 = waterStateTime shr 24
                        val byte1 = (waterStateTime shr 8 and 255 shl 16)
                        val byte0 = waterStateTime and 255 shl 24
                        // Example: "78563412" parses as 0x78563412, and its four bytes are
                        // reassembled as 0x12345678 before the mask keeps 32 bits.
                        t4Date = T4Date.getT4DateByParam(((waterStateTime shr 16 and 255 shl 8) or byte1 or byte0 or byte3) and 4294967295L)
                        return t4Date
                    } else {
                        return t4Date
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return t4Date
            }
        }
        return t4Date
    }

    /**
     * 获取水开关状态
     */
    fun getWaterSwitch(): Boolean {
        // True when the V_FLOW value (DP) or section 1, field 1 (text) is non-zero. This is the
        // same raw value that getWaterRealSpeed scales, but a raw 1 counts as true here while
        // getWaterRealSpeed shows it as 0.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.V_FLOW, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeLen <= 0) {
                        return false
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        return (!(order.long.toFloat() == 0.0f))
                    }
                } else {
                    val sections = s.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (fields.size > 1) {
                        return (!((fields.get(1)).toFloat() == 0.0f))
                    }
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * 获取工作方式
     */
    val workMode: Int get() {
        // Low nibble of WK_STATE byte 1 (DP) or of section 1, field 0 parsed as decimal (text);
        // getCtrlMode reads the high nibble. Example: text "33" (0x21) gives 1. irrigationEndTime
        // decodes its DP time only when this is above 0, and is801watering tests the same DP
        // nibble.
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.WK_STATE, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeValue!!.size < 2) {
                        return 0
                    }
                    return deviceStatus.typeValue!!.get(1).toInt() and 15
                } else {
                    val sections = statusParam.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    return if (fields.isNotEmpty()) {
                        Integer.valueOf(fields.get(0)) and 15
                    } else {
                        0
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    /**
     * 获取浇水时间
     */
    val workDuration: Int get() {
        // DURATION record widened to Int (DP) or section 1, field 4 (text). Returns -1 when
        // absent, where currentWaterDuration returns 0. irrigationEndTime uses it as the limit on
        // how far ahead an end time may lie.
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.DURATION, port)
                    if (deviceStatus?.typeValue != null && deviceStatus.typeLen > 0) {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        return order.long.toInt()
                    }
                } else {
                    val sections = statusParam.split(";".toRegex()).toTypedArray()
                    val fields = sections.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (fields.size >= 5) {
                        return Integer.valueOf(fields.get(4))
                    }
                }
            } catch (e: Exception) {
            }
        }
        return -1
    }

    /**
     * 获取浇水分区
     */
    fun getWateringZone(zoneCount: Int): Int {
        // Active zone number, 1 by default. Panels with more than 8 zones read WATER_ZONES1 byte 1
        // as 0..255; others read the low nibble of WATER_ZONES byte 1 as 0..15. Both use channel
        // 0, and text-format status always gives 1. Example: byte 0x23 gives 3 for zoneCount 8 and
        // 35 for zoneCount 12.
        statusParam.takeIf { it.isNotEmpty() }?.let {
            try {
                if (isDpStatus) {
                    if (zoneCount > 8) {
                        val deviceStatus = getDpDeviceStatus(DpStatusCode.WATER_ZONES1, 0)
                        if (deviceStatus?.typeValue == null || deviceStatus.typeValue!!.size < 2) {
                            return 1
                        }
                        return (deviceStatus.typeValue)!!.get(1).toInt() and 255
                    } else {
                        val deviceStatus = getDpDeviceStatus(DpStatusCode.WATER_ZONES, 0)
                        if (deviceStatus?.typeValue == null || deviceStatus.typeValue!!.size < 2) {
                            return 1
                        }
                        return deviceStatus.typeValue!!.get(1).toInt() and 15
                    }
                } else {
                    return 1
                }
            } catch (e: Exception) {
            }
        }
        return 1
    }

    /**
     * One Boolean per zone, all true by default and left that way when the status is empty or
     * decoding fails. The DP path copies ceil(zoneCount / 8) bytes of the TS_DET record after byte
     * 0 as a little-endian bitmask. The text path parses section 0, field 1 as a decimal bitmask.
     * A set bit i makes zones[i] true. Example: zoneCount 4 with text "1,5" gives true, false,
     * true, false.
     */
    public fun getZoneNotDetected(zoneCount: Int): ArrayList<Boolean> {
        val defaults = Array(zoneCount) { true }
        val zones = defaults.toCollection(ArrayList<Boolean>())
        if (!statusParam.isNullOrEmpty()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.TS_DET, 0)
                    if (dpDeviceStatus?.typeValue != null) {
                        if ((dpDeviceStatus.typeValue?.size ?: 0) > 1) {
                            // Example: zoneCount 12 gives 2 bytes. A record shorter than 1 +
                            // byteCount makes arraycopy throw, which keeps all the defaults.
                            val byteCount = Math.ceil(zoneCount / 8.0).toInt()
                            val bitmask = ByteArray(byteCount)
                            val typeValue = dpDeviceStatus.typeValue!!
                            System.arraycopy(typeValue, 1, bitmask, 0, byteCount)
                            // Pad to at least 8 bytes so a long can be read from the buffer
                            val bufferSize = if (byteCount >= 8) byteCount else 8
                            val padded = ByteArray(bufferSize)
                            for (index in 0 until bufferSize) {
                                padded[index] = 0
                            }
                            for (index in 0 until byteCount) {
                                if (index < bufferSize) {
                                    padded[index] = bitmask[index]
                                }
                            }
                            val buffer = ByteBuffer.wrap(padded)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            // Only the low 16 bits are kept, so zone indices 16 and above read as
                            // false.
                            val bits = buffer.long.toInt() and 0xffff
                            val size = zones.size
                            // One bit per zone, lowest bit first
                            for (index in 0 until size) {
                                zones[index] = ((bits shr index) and 1) == 1
                            }
                        }
                    }
                } else {
                    val parts = statusParam.split(";")
                    if (!parts.isEmpty()) {
                        val fields = parts[0].split(",")
                        if (fields.size > 1) {
                            val value = Integer.parseInt(fields[1])
                            // A zoneCount of 0 gives an empty list.
                            for (index in 0 until zoneCount) {
                                zones[index] = ((value shr index) and 1) == 1
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return zones
    }

    /**
     * Four zone flags from bits 0–3 of TS_DET byte 1 on channel 0, all true by default. It skips
     * the isReturnDefault and isDpStatus checks the other readers make and calls getDpDeviceStatus
     * directly, so checkDeviceSame runs as well. Example: byte 0x09 gives true, false, false,
     * true.
     */
    public fun is406ZoneNotDetected(): ArrayList<Boolean> {
        val defaults = arrayOf(true, true, true, true)
        val zones = defaults.toCollection(ArrayList<Boolean>())
        val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.TS_DET, 0)
        if (dpDeviceStatus?.typeValue != null) {
            if ((dpDeviceStatus.typeValue?.size ?: 0) > 1) {
                try {
                    val typeValue = dpDeviceStatus.typeValue!!
                    val b = typeValue[1]
                    val size = zones.size
                    for (index in 0 until size) {
                        zones[index] = ((b.toInt() shr index) and 1) == 1
                    }
                } catch (e: Exception) {
                }
            }
        }
        return zones
    }

    /**
     * True when the low nibble of WK_STATE byte 1 on this port is non-zero (DP), which is the
     * nibble workMode returns. For text status, it tests the low nibble of section 1, field 1.
     * Example: text "0,18" gives 18 & 0xF = 2, so true, while "0,16" gives 0, so false.
     */
    public fun is801watering(): Boolean {
        if (!statusParam.isNullOrEmpty()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.WK_STATE, port)
                    if (dpDeviceStatus?.typeValue != null) {
                        if ((dpDeviceStatus.typeValue?.size ?: 0) >= 2) {
                            val typeValue = dpDeviceStatus.typeValue!!
                            if ((typeValue[1].toInt() and 0xf) > 0) {
                                return true
                            }
                        }
                    }
                } else {
                    val parts = statusParam.split(";")
                    if (parts.size > 1) {
                        val fields = parts[1].split(",")
                        if (fields.size > 1 && (Integer.parseInt(fields[1]) and 0xf) > 0) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * Delegates to Business.isBleDevice with pCode and modelCode. BLE panels take the DP path in
     * countOfMos, mainRssi, rssi, rssi2 and port2Rssi2 whatever isDpStatus says, and follow their
     * own rules in isConnType, isDormant and isTakeOn.
     */
    public fun isBleDevice(): Boolean {
        return Business.isBleDevice(pCode, modelCode)
    }

    /**
     * Connection-type digit at index 0 of statusParam, for BLE panels only. modelCode 0 returns 1,
     * even with an empty status. It returns 0 for an empty status, a non-BLE panel, a status with
     * no '#', a replaced sub-device or a non-digit. Example: "21#…" gives 2. The checkDeviceSame
     * call can change subList.
     */
    public val isConnType: Int get() {
        if (modelCode == 0) {
            return 1
        }
        if (statusParam.length == 0) {
            return 0
        }
        try {
            if (!isBleDevice()) {
                return 0
            }
            if (checkDeviceSame() && statusParam.indexOf("#") != -1) {
                val connType = statusParam.substring(0, 1)
                return Integer.parseInt(connType)
            }
            return 0
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * True for BLE panels whose OTHER record on channel 0 has bit 0 of byte 0 set. Every other
     * case, including text status, gives false.
     */
    public val isDormant: Boolean get() {
        if (statusParam.length == 0) {
            return false
        }
        try {
            if (!isBleDevice()) {
                return false
            }
            val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.OTHER)
            if (dpDeviceStatus?.typeValue == null) {
                return false
            }
            if ((dpDeviceStatus.typeValue?.size ?: 0) < 1 || DpCodec.getBit(dpDeviceStatus.typeValue!![0], 0) != 1) {
                return false
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    // DP-format status strings carry a '#' at index 2
    public val isDpStatus: Boolean get() {
        // Example: "11#ABCD" gives true. "1#ABCD", or a status whose first '#' sits elsewhere,
        // gives false and sends each getter with a text branch to that branch.
        return statusParam.indexOf("#") == 2
    }

    /**
     * Bit 2 of ALARM byte 0 on this port; isWaterLeak uses bit 0 and isWaterShortage bit 1 of the
     * same byte. Example: 0x05 makes isFreeze and isWaterLeak true and isWaterShortage false.
     * Text-format status gives false.
     */
    public val isFreeze: Boolean get() {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.ALARM, port)
                    if (dpDeviceStatus?.typeValue != null) {
                        if ((dpDeviceStatus.typeValue?.size ?: 0) >= 1 && DpCodec.getBit(dpDeviceStatus.typeValue!![0], 2) == 1) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * Reads bat, and isPercentBat reads the BAT flag bit, so getDpDeviceStatus runs more than
     * once. A percentage counts as low from 1 to 10, with 0 left to isNoBattery. A level code is
     * low only at 2. Example: 0x85 (flag set, 5 percent) is low, and so is level 2.
     */
    public val isLowBattery: Boolean get() {
        if (isReturnDefault()) {
            return false
        }
        if (isPercentBat) {
            val bat = this.bat
            return 1 <= bat && bat < 11
        } else if (this.bat == 2) {
            return true
        } else {
            return false
        }
    }

    /**
     * True for a percentage of 0, or a level code of exactly 3; the range 3 <= bat < 4 admits only
     * 3. Example: 0x80 (flag set, 0 percent) counts as no battery.
     */
    public val isNoBattery: Boolean get() {
        if (isReturnDefault()) {
            return false
        }
        if (isPercentBat) {
            return this.bat == 0
        }
        val bat = this.bat
        return 3 <= bat && bat < 4
    }

    /**
     * True only for a DP status whose BAT record on channel 0 has the top bit of byte 1 set.
     * Text-format battery values are always treated as level codes.
     */
    public val isPercentBat: Boolean get() {
        if (isReturnDefault()) {
            return false
        }
        if (isDpStatus) {
            val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.BAT, 0)
            if (dpDeviceStatus?.typeValue == null) {
                return false
            }
            if ((dpDeviceStatus.typeValue?.size ?: 0) >= 2 && ((dpDeviceStatus.typeValue!![1].toInt() shr 7) and 1) == 1) {
                return true
            }
        }
        return false
    }

    /**
     * Guard used by many getters. A panel with modelCode 0, such as the one the no-argument
     * constructor builds, or one with an empty statusParam, yields defaults without any parsing.
     */
    public fun isReturnDefault(): Boolean {
        return (modelCode == 0) || statusParam.length == 0
    }

    /**
     * Connection flag. modelCode 0 counts as connected, and an empty status counts as not
     * connected. BLE panels need checkDeviceSame to pass and a '#' to be present, then test index
     * 0 > 0. Other DP panels test index 0 > 0 directly. Text panels need section 0, field 0 to
     * equal exactly "1". Example: "21#…" is connected, while text "2,85" is not.
     */
    public val isTakeOn: Boolean get() {
        if (modelCode == 0) {
            return true
        }
        if (statusParam.length == 0) {
            return false
        }
        try {
            if (isBleDevice()) {
                if (checkDeviceSame() && statusParam.indexOf("#") != -1) {
                    val connState = statusParam.substring(0, 1)
                    return Integer.parseInt(connState) > 0
                }
            } else if (isDpStatus) {
                val connState = statusParam.substring(0, 1)
                return Integer.parseInt(connState) > 0
            } else {
                val fields = statusParam.split(";")[0].split(",")
                if (!fields.isEmpty()) {
                    return fields[0] == "1"
                }
            }
            return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Leak flag from bit 0 of ALARM byte 0 (DP). For text status, one pCode reads section 1, field
     * 1 and all others read field 2; the flag is true only when the field parses to exactly 1.
     * Example: text "0,0,1" is a leak for most pCodes but not for that one.
     */
    public val isWaterLeak: Boolean get() {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.ALARM, port)
                    if (dpDeviceStatus?.typeValue == null) {
                        return false
                    }
                    if ((dpDeviceStatus.typeValue?.size ?: 0) < 1 || DpCodec.getBit(dpDeviceStatus.typeValue!![0], 0) != 1) {
                        return false
                    }
                    return true
                } else if (pCode == ProductModels.sensorHcs016Arf.pCode) {
                    val fields = statusParam.split(";")[1].split(",")
                    if (fields.size < 2 || Integer.parseInt(fields[1]) != 1) {
                        return false
                    }
                    return true
                } else {
                    val fields = statusParam.split(";")[1].split(",")
                    if (fields.size < 3 || Integer.parseInt(fields[2]) != 1) {
                        return false
                    }
                    return true
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * Shortage flag from bit 1 of ALARM byte 0 (DP). Text status normally needs section 1, field 5
     * to equal 1. For one panel modelCode, an absent or empty field 5 falls back to field 2.
     * Example: "0,0,1" is a shortage for that model only, and "0,0,0,0,0,1" is a shortage for
     * every model.
     */
    public val isWaterShortage: Boolean get() {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.ALARM, port)
                    if (dpDeviceStatus?.typeValue == null) {
                        return false
                    }
                    if ((dpDeviceStatus.typeValue?.size ?: 0) < 1 || DpCodec.getBit(dpDeviceStatus.typeValue!![0], 1) != 1) {
                        return false
                    }
                    return true
                }
                val fields = statusParam.split(";")[1].split(",")
                if (modelCode == ProductModels.panelHtp115Frf.modelCode) {
                    if (!(fields.size >= 6 && fields[5].length > 0)) {
                        if (!(fields.size < 3 || Integer.parseInt(fields[2]) != 1)) {
                            return true
                        }
                        return false
                    } else if (Integer.parseInt(fields[5]) != 1) {
                        return false
                    } else {
                        return true
                    }
                } else if (fields.size < 6 || fields[5].length == 0 || Integer.parseInt(fields[5]) != 1) {
                    return false
                } else {
                    return true
                }
            } catch (e: Exception) {
            }
        }
        return false
    }
}
