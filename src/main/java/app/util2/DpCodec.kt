/*
 * Decodes and encodes device DP statuses and command frames for a BLE protocol, and looks up DP
 * specs from device models. parseStatuses turns raw bytes into DpDeviceStatus items whose
 * typeValue keeps the original header byte, so encodeStatuses can write them back.
 * adjustTimeStatuses and isTimeDuplicate change those values in place, using the specs found for a
 * port. buildFrame and parseFrame wrap a command code, an optional high-bit flag and a one-byte
 * length around a payload. The remaining helpers compare BLE scan settings and filters, read
 * attribute values, and build parameter strings.
 */
package app.util2

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.Build
import app.device.DeviceResponseHandler
import app.device2.ProductModels
import app.log.LogHelpers
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.RecDeviceDpModel
import com.lorrotor.ralnolix.bean.DeviceAttribute
import com.lorrotor.ralnolix.bean.DpDeviceStatus
import com.lorrotor.ralnolix.bean.DpStatusCode
import com.lorrotor.ralnolix.bean.T4Date
import okhttp3.internal.and
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Has no mutable fields; TAG is only used as the log tag in scanSettingsEqual.
 */
object DpCodec {
    val TAG = this.javaClass.simpleName

    /**
     * 解析一串 DP 设备状态的 TLV 格式字节数组
     * 
     * @param bytes 原始数据字节数组
     * @param withDpId true: 每项前带 dpId; false: 不带 dpId
     */
    fun parseStatuses(bytes: ByteArray, withDpId: Boolean): ArrayList<DpDeviceStatus> {
        // Items are read one after another until the input is used up; a truncated last item is
        // dropped by the break checks instead of raising an error, so the list holds only complete
        // items.
        val statusList = ArrayList<DpDeviceStatus>()
        var offset = 0
        while (offset < bytes.size) {
            val status = DpDeviceStatus()
            if (withDpId) {
                // Masking with 0xFF reads the id as 0..255.
                status.dpId = bytes[offset].toInt() and 0xFF
                offset++
            }
            if (offset >= bytes.size) {
                break
            }
            val b = bytes[offset]
            // Bit 7 clear means a one-byte item: bits 4-6 give a type code of 0..7 and the byte
            // itself is kept as the value, e.g. 0x35 gives typeCode 3 and typeValue [0x35].
            if (getBit(b, 7) == 0) {
                // 单字节类型：类型编码与值在同一字节
                status.typeCode = (b.toInt() shr 4) and 0x07
                status.typeValue = byteArrayOf(b)
                status.typeLen = 1
                offset++
            } else {
                // Otherwise bits 2-6 hold a code and bits 0-1 a data length of 1..4 bytes; typeLen
                // stores that data length without the header byte.
                var typeCode = (b.toInt() shr 2) and 0x1F
                var length = (b.toInt() and 0x03) + 1
                status.typeLen = length
                // Codes 0..30 are shifted to 8..38 and the copy includes the header, so
                // typeValue[0] is the header and the data starts at index 1. Example: 0x85 0x01
                // 0x02 gives code 1+8=9, data length 2 and typeValue [0x85,0x01,0x02].
                if (typeCode <= 30) {
                    typeCode += 8
                    length += 1
                    if (offset + length > bytes.size) {
                        break
                    }
                    val valueBytes = ByteArray(length)
                    System.arraycopy(bytes, offset, valueBytes, 0, length)
                    status.typeCode = typeCode
                    status.typeValue = valueBytes
                } else {
                    // 编码位全为 1 时，下一字节为扩展类型编码
                    offset++
                    if (offset >= bytes.size) {
                        break
                    }
                    // The extension byte plus 39 gives codes from 39 upward, so typeCode > 38
                    // marks an extended item whose typeValue starts at the extension byte.
                    // Example: 0xFD 0x05 0xAA 0xBB gives code 44 and typeValue [0x05,0xAA,0xBB].
                    val extendedCode = (bytes[offset].toInt() and 0xFF) + 39
                    length += 1
                    if (offset + length > bytes.size) {
                        break
                    }
                    val valueBytes = ByteArray(length)
                    System.arraycopy(bytes, offset, valueBytes, 0, length)
                    status.typeCode = extendedCode
                    status.typeValue = valueBytes
                }
                // Moves past the copied value; in the extended branch offset already points at the
                // extension byte, so the header is skipped as well.
                offset += length
            }
            statusList.add(status)
        }
        return statusList
    }

    /**
     * 解析通信协议报文帧，拆分为 [标记位, 命令码, 数据]
     */
    fun parseFrame(bytes: ByteArray): ArrayList<ByteArray>? {
        // Inputs of two bytes or fewer yield null, so a frame with an empty payload is never
        // parsed.
        if (bytes.size <= 2) {
            return null
        }
        val frames = ArrayList<ByteArray>()
        var command = bytes[0].toInt()
        // A negative first byte means the high bit is set: flag 1 is recorded and the bit is
        // stripped, e.g. 0x83 (-125) becomes command 3.
        if (command < 0) {
            command = (command - 128).toByte().toInt()
            frames.add(byteArrayOf(1))
        } else {
            frames.add(byteArrayOf(0))
        }
        frames.add(byteArrayOf(command.toByte()))
        // Only commands listed in CommandCode are accepted; any other command returns null.
        for (orderCode in CommandCode.values()) {
            if (command == orderCode.code.toInt()) {
                // The length byte is read unsigned. A length longer than the remaining bytes
                // returns null, while bytes past the declared length are ignored.
                val dataLength = bytes[1] and 255
                if (dataLength > bytes.size - 2) {
                    return null
                }
                val data = ByteArray(dataLength)
                System.arraycopy(bytes, 2, data, 0, dataLength)
                frames.add(data)
                return frames
            }
        }
        return null
    }

    /**
     * 解析参数键值对字符串，例："id=22,value=8" -> {"id":"22","value":"8"}
     */
    fun parseParams(params: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        val arr = params.split(",")
        if (arr.isNotEmpty()) {
            // Items without exactly one '=' are skipped and a repeated key keeps its last value;
            // an empty input gives an empty map.
            for (item in arr) {
                val arr2 = item.split("=")
                if (arr2.size == 2) {
                    map[arr2[0]] = arr2[1]
                }
            }
        }
        return map
    }

    /**
     * 构建一帧通信命令，封包: [命令码+标记, 数据长度, payload...]
     */
    fun buildFrame(bytes: ByteArray, orderCode: CommandCode, withFlag: Boolean): ByteArray {
        // The flag adds 128, which sets the high bit that parseFrame reads back as flag 1, e.g.
        // code 3 becomes 0x83.
        var code = orderCode.code.toInt()
        if (withFlag) {
            code = (code + 128).toByte().toInt()
        }
        val frame = ByteArray(bytes.size + 2)
        frame[0] = code.toByte()
        // The length takes one byte, and parseFrame reads it back as 0..255.
        frame[1] = bytes.size.toByte()
        System.arraycopy(bytes, 0, frame, 2, bytes.size)
        return frame
    }

    /** The codec steps under the names the BLE service calls them by. */
    fun buildPacket(bytes: ByteArray, orderCode: CommandCode): ByteArray = buildPlainFrame(bytes, orderCode)
    /**
     * Returns false when the new list repeats the old timer values, as decided by isTimeDuplicate.
     */
    fun mergePortStatus(oldStatusList: ArrayList<DpDeviceStatus>, newStatusList: ArrayList<DpDeviceStatus>, port: Int, dpModelList: ArrayList<RecDeviceDpModel>?): Boolean =
        isTimeDuplicate(oldStatusList, newStatusList, port, dpModelList)
    fun saveDpStatus(devId: String?, statusList: ArrayList<DpDeviceStatus>) = fillSubDeviceStatuses(devId, statusList)
    fun dpStatusToString(statusList: ArrayList<DpDeviceStatus>, withDpId: Boolean): String = encodeStatuses(statusList, withDpId)

    /**
     * 构建不带标记位的通信帧
     */
    fun buildPlainFrame(bytes: ByteArray, orderCode: CommandCode): ByteArray {
        return buildFrame(bytes, orderCode, false)
    }

    /**
     * 将一串 DP 状态编码为十六进制字符串
     */
    fun encodeStatuses(statusList: ArrayList<DpDeviceStatus>, withDpId: Boolean): String {
        // Output follows the layout parseStatuses reads: an optional dpId as two hex digits, then
        // for extended items (typeCode > 38) a rebuilt header, then the value bytes.
        var result = ""
        for (status in statusList) {
            if (withDpId) {
                result += String.format("%02X", *arrayOf(status.dpId))
            }
            if (status.typeCode > 38) {
                // 0xFC with the data length in the low two bits; for the parsed value
                // [0x05,0xAA,0xBB] this gives 0xFC or 1 = 0xFD, the header it was read from.
                val typeLenByte = 0xFC or (status.typeValue?.size ?: 2) - 2
                result += String.format("%02X", *arrayOf(typeLenByte))
            }
            // Each value byte goes through DeviceResponseHandler(28) and its string result is
            // appended; shorter items need no rebuilt header because their typeValue already
            // starts with the original header byte.
            result += status.typeValue!!.joinToString("") { DeviceResponseHandler(28).invoke(it) as String }
        }
        return result
    }

    /**
     * 获取字节的指定位
     */
    fun getBit(byte: Byte, bit: Int): Int {
        // Returns 0 or 1; for bit 7 the sign extension of toInt does not matter because only the
        // lowest bit after shifting is kept.
        return if (bit == 0) {
            byte.toInt() and 1
        } else {
            (byte.toInt() shr bit) and 1
        }
    }

    /**
     * 为子设备 DP 状态列表补充时间校准修正
     */
    fun fillSubDeviceStatuses(devId: String?, statusList: ArrayList<DpDeviceStatus>) {
        // Without a device id no model is used, so at port 0 only statuses with dpId 0 can match.
        if (devId != null) {
            val subDevice = Business.getBleSubDevice(devId)
            if (subDevice != null) {
                val deviceModel = GlobalModelUtils.findAndBindModelCode(subDevice.modelCode)
                if (deviceModel != null) {
                    val portNumber = subDevice.portNumber
                    if (portNumber != null) {
                        var lastPort = portNumber
                        var port = 0
                        // The acHic406B product is adjusted at port 0 only, other products at
                        // every port from 1 to portNumber, e.g. portNumber 3 runs ports 1, 2 and
                        // 3, and a portNumber below 1 runs none.
                        if (subDevice.pcode != ProductModels.acHic406B.pCode) {
                            port = 1
                        } else {
                            lastPort = 0
                        }
                        if (port <= lastPort) {
                            while (true) {
                                adjustTimeStatuses(statusList, deviceModel.dpList, port)
                                if (port == lastPort) {
                                    break
                                }
                                port++
                            }
                        }
                    }
                }
            }
        } else {
            adjustTimeStatuses(statusList, null, 0)
        }
    }

    /**
     * 校准设备状态里的预约/倒计时的时间值，根据总开关状态修正子功能状态
     */
    fun adjustTimeStatuses(statusList: ArrayList<DpDeviceStatus>, dpModelList: ArrayList<RecDeviceDpModel>?, port: Int) {
        // The three specs are status DPs (dpType 1) on this port, found by dpCode 30, 21 and 19
        // for the power-switch, appoint and count-down variables.
        val powerSwitchDp = dpModelList?.firstOrNull {
            it.dpType == 1 && it.dpPort == port && it.dpCode == 30
        }

        val appointDp = dpModelList?.firstOrNull {
            it.dpType == 1 && it.dpPort == port && it.dpCode == 21
        }

        val countDownDp = dpModelList?.firstOrNull {
            it.dpType == 1 && it.dpPort == port && it.dpCode == 19
        }

        var powerSwitchDpStatus: DpDeviceStatus? = null
        var appointStatus: DpDeviceStatus? = null
        var countDownStatus: DpDeviceStatus? = null

        // A status matches by typeCode together with either dpId 0 or the spec's dpId; when
        // several match, the last one in the list wins.
        for (status in statusList) {
            when (status.typeCode) {
                30 -> {
                    if (status.dpId == 0 || (dpModelList != null && powerSwitchDp != null && status.dpId == powerSwitchDp.dpId)) {
                        powerSwitchDpStatus = status
                    }
                }
                19 -> {
                    if (status.dpId == 0 || (dpModelList != null && countDownDp != null && status.dpId == countDownDp.dpId)) {
                        countDownStatus = status
                    }
                }
                21 -> {
                    if (status.dpId == 0 || (dpModelList != null && appointDp != null && status.dpId == appointDp.dpId)) {
                        appointStatus = status
                    }
                }
            }
        }

        var powerSwitchStatusVal = 0
        if (powerSwitchDpStatus != null && powerSwitchDpStatus.typeValue != null) {
            if (powerSwitchDpStatus.typeValue?.size == 2) {
                // Only the low four bits of the second byte count as the switch value, and only
                // for a two-byte value; otherwise the value stays 0 and nothing is changed.
                powerSwitchStatusVal = powerSwitchDpStatus.typeValue!![1].toInt() and 15
            }
        }

        if (powerSwitchStatusVal > 0) {
            if (appointStatus != null && countDownStatus != null) {
                val bytesArr = ByteArray(appointStatus.typeLen)
                // The data bytes start after the header at index 1 and run for typeLen bytes.
                System.arraycopy(appointStatus.typeValue!!, 1, bytesArr, 0, appointStatus.typeLen)
                var appointTimestamp = AppUtils.bytesToLong(bytesArr)
                appointTimestamp = T4Date.getT4DateByParam(appointTimestamp).timeStamp

                // The current time in seconds, shifted by Business.apiTimeDiff, is compared with
                // the appoint timestamp.
                val currentTimeSec = System.currentTimeMillis() / 1000 + Business.apiTimeDiff

                var countDownSec = -1
                if (countDownStatus.typeValue != null) {
                    val bytesArr2 = ByteArray(countDownStatus.typeLen)
                    System.arraycopy(countDownStatus.typeValue!!, 1, bytesArr2, 0, countDownStatus.typeLen)
                    countDownSec = AppUtils.bytesToLong(bytesArr2).toInt()
                }

                // If the appointment is still ahead and the countdown is positive, an appointment
                // further away than the countdown is pulled in to now plus the countdown. Example:
                // now 1000, countdown 60, appointment 1200: 200 > 60, so the appointment is
                // rewritten from time 1060.
                if (appointTimestamp > currentTimeSec - 1 && countDownSec > 0) {
                    if (appointTimestamp - currentTimeSec > countDownSec.toLong()) {
                        val newCorrectedTime = T4Date.getTimeByTimeStamp((currentTimeSec + countDownSec) * 1000).paramByDate
                        // The corrected value is written as four little-endian bytes after the
                        // header byte, so the status is changed in place.
                        val newTimeBytes = longToBytes(newCorrectedTime)
                        val typeValue = appointStatus.typeValue
                        if (typeValue != null) {
                            for (index in typeValue.indices) {
                                if (index > 0) {
                                    typeValue[index] = newTimeBytes[index - 1]
                                }
                            }
                        }
                    }
                } else {
                    // 已过预约时间或倒计时无效
                    powerSwitchDpStatus!!.typeValue!![1] = (powerSwitchDpStatus.typeValue!![1].toInt() and 240).toByte()

                    val typeValue = appointStatus.typeValue
                    if (typeValue != null) {
                        for (index in typeValue.indices) {
                            if (index > 0) {
                                typeValue[index] = 0.toByte()
                            }
                        }
                    }
                }
            } else {
                // 没有预约/倒计时信息
                powerSwitchDpStatus!!.typeValue!![1] = (powerSwitchDpStatus.typeValue!![1].toInt() and 240).toByte()
            }
        }
    }

    /**
     * 判断新数据里的定时时间戳与旧数据相差不大且定时内容相同时，认为是时间重复的包，此时返回 false
     */
    fun isTimeDuplicate(oldStatusList: ArrayList<DpDeviceStatus>, newStatusList: ArrayList<DpDeviceStatus>, port: Int, dpModelList: ArrayList<RecDeviceDpModel>?): Boolean {
        // The specs and matching rules are the same as in adjustTimeStatuses and are applied to
        // both lists.
        val appointDp = dpModelList?.firstOrNull { it.dpType == 1 && it.dpPort == port && it.dpCode == 21 }
        val powerSwitchDp = dpModelList?.firstOrNull { it.dpType == 1 && it.dpPort == port && it.dpCode == 30 }
        val countDownDp = dpModelList?.firstOrNull { it.dpType == 1 && it.dpPort == port && it.dpCode == 19 }

        var oldPowerSwitchStatus: DpDeviceStatus? = null
        var oldCountDownStatus: DpDeviceStatus? = null
        var oldAppointStatus: DpDeviceStatus? = null

        for (status in oldStatusList) {
            when (status.typeCode) {
                30 -> {
                    if (status.dpId == 0 || (dpModelList != null && powerSwitchDp != null && status.dpId == powerSwitchDp.dpId)) {
                        oldPowerSwitchStatus = status
                    }
                }
                19 -> {
                    if (status.dpId == 0 || (dpModelList != null && countDownDp != null && status.dpId == countDownDp.dpId)) {
                        oldCountDownStatus = status
                    }
                }
                21 -> {
                    if (status.dpId == 0 || (dpModelList != null && appointDp != null && status.dpId == appointDp.dpId)) {
                        oldAppointStatus = status
                    }
                }
            }
        }

        var newPowerSwitchStatus: DpDeviceStatus? = null
        var newCountDownStatus: DpDeviceStatus? = null
        var newAppointStatus: DpDeviceStatus? = null

        for (status in newStatusList) {
            when (status.typeCode) {
                30 -> {
                    if (status.dpId == 0 || (dpModelList != null && powerSwitchDp != null && status.dpId == powerSwitchDp.dpId)) {
                        newPowerSwitchStatus = status
                    }
                }
                19 -> {
                    if (status.dpId == 0 || (dpModelList != null && countDownDp != null && status.dpId == countDownDp.dpId)) {
                        newCountDownStatus = status
                    }
                }
                21 -> {
                    if (status.dpId == 0 || (dpModelList != null && appointDp != null && status.dpId == appointDp.dpId)) {
                        newAppointStatus = status
                    }
                }
            }
        }

        // A repeat needs equal switch values, equal countdown values (two null values count as
        // equal), and appointment statuses in both lists.
        if (oldPowerSwitchStatus != null && newPowerSwitchStatus != null && oldPowerSwitchStatus.typeValue.contentEquals(newPowerSwitchStatus.typeValue)) {
            if (oldCountDownStatus != null && newCountDownStatus != null && oldCountDownStatus.typeValue.contentEquals(newCountDownStatus.typeValue) && oldAppointStatus != null && newAppointStatus != null) {
                val bytes1 = ByteArray(4)
                // Compares the four bytes after each appointment's header; a difference under 5
                // counts as a repeat, e.g. 1000 and 1003.
                System.arraycopy(oldAppointStatus.typeValue!!, 1, bytes1, 0, 4)
                val time1 = AppUtils.bytesToLong(bytes1)

                val bytes2 = ByteArray(4)
                System.arraycopy(newAppointStatus.typeValue!!, 1, bytes2, 0, 4)
                val time2 = AppUtils.bytesToLong(bytes2)

                if (abs(time1 - time2) < 5) {
                    // 时间差小于 5 时认为是时间重复的包，沿用旧的时间数值
                    newAppointStatus.typeValue = oldAppointStatus.typeValue
                    return false
                }
            }
        }
        // A missing status or any differing value returns true.
        return true
    }

    /**
     * 判断两个扫描设置是否相同
     */
    fun scanSettingsEqual(scanSettings1: ScanSettings?, scanSettings2: ScanSettings): Boolean {
        // Two settings that are equal by equals return true at once; otherwise each listed field
        // must match, and a null first argument returns false.
        if (scanSettings1 != scanSettings2) {
            if (scanSettings1 != null && scanSettings1.scanMode == scanSettings2.scanMode && scanSettings1.callbackType == scanSettings2.callbackType && scanSettings1.scanResultType == scanSettings2.scanResultType && scanSettings1.reportDelayMillis == scanSettings2.reportDelayMillis) {
                // Below API 35 the hidden match mode and match count are read by reflection; if
                // reflection fails, the error is logged and the comparison goes on without them.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    try {
                        val getMatchMode = ScanSettings::class.java.getDeclaredMethod("getMatchMode")
                        if ((getMatchMode.invoke(scanSettings1) as Int) != (getMatchMode.invoke(scanSettings2) as Int)) {
                            return false
                        }
                        val getNumOfMatches = ScanSettings::class.java.getDeclaredMethod("getNumOfMatches")
                        if ((getNumOfMatches.invoke(scanSettings1) as Int) != (getNumOfMatches.invoke(scanSettings2) as Int)) {
                            return false
                        }
                    } catch (e: Exception) {
                        LogHelpers.logMessage("反射隐藏属性失败: ", e.message, AppLogger, TAG)
                    }
                }
                // legacy and phy exist from API 26, so below that the other fields decide.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (scanSettings1.legacy == scanSettings2.legacy && scanSettings1.phy == scanSettings2.phy)) {
                    return true
                }
                return false
            }
            return false
        }
        return true
    }

    /**
     * 判断两个扫描过滤器列表是否相同
     */
    fun scanFiltersEqual(scanFilters1: ArrayList<ScanFilter>?, scanFilters2: ArrayList<ScanFilter>): Boolean {
        // Filters are compared by position, so the same filters in a different order compare
        // unequal; the same list reference or two empty lists are equal.
        if (scanFilters1 !== scanFilters2) {
            if (scanFilters1 == null || scanFilters1.size != scanFilters2.size) {
                return false
            }
            val zip = scanFilters1.zip(scanFilters2)
            if (zip.isEmpty()) {
                return true
            }
            for (pair in zip) {
                val filter1 = pair.first
                val filter2 = pair.second
                if (filter1 !== filter2) {
                    if (filter1 == null || filter2 == null) {
                        return false
                    }
                    // Byte array fields use contentEquals and the other fields !=; solicitation
                    // UUIDs are compared only from API 29.
                    if (filter1.deviceName != filter2.deviceName || filter1.deviceAddress != filter2.deviceAddress || filter1.serviceUuid != filter2.serviceUuid || filter1.serviceUuidMask != filter2.serviceUuidMask || filter1.serviceDataUuid != filter2.serviceDataUuid || !filter1.serviceData.contentEquals(filter2.serviceData) || !filter1.serviceDataMask.contentEquals(filter2.serviceDataMask) || filter1.manufacturerId != filter2.manufacturerId || !filter1.manufacturerData.contentEquals(filter2.manufacturerData) || !filter1.manufacturerDataMask.contentEquals(filter2.manufacturerDataMask)) {
                        return false
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (filter1.serviceSolicitationUuid != filter2.serviceSolicitationUuid || filter1.serviceSolicitationUuidMask != filter2.serviceSolicitationUuidMask)) {
                        return false
                    }
                }
            }
            return true
        }
        return true
    }

    /**
     * 查找设备型号中的属性 DP 映射
     */
    fun findDpModel(pCode: Int, dpAttribute: DpAttributeConstants, portNumber: Int): RecDeviceDpModel? {
        // Port 0 is treated as port 1 on both sides, so a request for port 0 finds a spec with
        // dpPort 1 and the reverse; the first matching attribute spec (dpType 3) is returned.
        val myPort = if (portNumber == 0) 1 else portNumber
        val deviceModel = GlobalModelUtils.findAndBindModelCode(pCode)
        deviceModel?.dpList?.forEach { dpModel ->
            val actualPort = if (dpModel.dpPort == 0) 1 else dpModel.dpPort
            if (dpModel.dpType == 3 && dpModel.dpCode == dpAttribute.code && actualPort == myPort) {
                return dpModel
            }
        }
        return null
    }

    /**
     * 解析属性中的长整型值（十六进制字符串，小端序）
     */
    fun getAttributeLong(attributes: ArrayList<DeviceAttribute>?, pCode: Int, dpAttribute: DpAttributeConstants, portNumber: Int): Long {
        val dpModel = findDpModel(pCode, dpAttribute, portNumber)
        if (dpModel != null) {
            val attr = attributes?.find { it.dp_id == dpModel.dpId.toString() }
            val valueStr = attr?.value
            if (!valueStr.isNullOrEmpty()) {
                // Each pair of hex digits makes one byte; an odd trailing digit is ignored, and a
                // pair that is not hex makes toInt(16) throw.
                val byteCount = valueStr.length / 2
                val byteArr1 = ByteArray(byteCount)
                for (index in 0 until byteCount) {
                    val start = index * 2
                    byteArr1[index] = (valueStr.substring(start, start + 2).toInt(16) and 0xFF).toByte()
                }
                val minBytes = 8
                // The bytes are padded with zeros at the end to at least 8, then the first 8 are
                // read as a little-endian long. Example: "1027" gives [0x10,0x27], which reads as
                // 0x2710 = 10000.
                val resultBytes = ByteArray(maxOf(byteArr1.size, minBytes))

                for (index in resultBytes.indices) {
                    resultBytes[index] = 0
                }
                for (index2 in byteArr1.indices) {
                    if (index2 < resultBytes.size) {
                        resultBytes[index2] = byteArr1[index2]
                    }
                }

                val wrapBuffer = ByteBuffer.wrap(resultBytes)
                wrapBuffer.order(ByteOrder.LITTLE_ENDIAN)
                return wrapBuffer.long
            }
        }
        // Returns 0 when there is no spec, no matching attribute, or an empty value.
        return 0L
    }

    /**
     * 查找属性控制 DP 规范
     */
    fun findPropertyDp(pCode: Int, dpType: DpCode, cPart: Int): RecDeviceDpModel? {
        // Uses the same port rule as findDpModel, but for dpType 0 specs.
        val deviceModel = GlobalModelUtils.findAndBindModelCode(pCode)
        val myCPart = if (cPart == 0) 1 else cPart
        deviceModel?.dpList?.forEach { dpModel ->
            val actualPort = if (dpModel.dpPort == 0) 1 else dpModel.dpPort
            if (dpModel.dpType == 0 && dpModel.dpCode == dpType.code && actualPort == myCPart) {
                return dpModel
            }
        }
        return null
    }

    /**
     * 查找状态上报 DP 规范
     */
    fun findStatusDp(pCode: Int, code: DpStatusCode, cPart: Int): RecDeviceDpModel? {
        // Uses the same port rule as findDpModel, but for dpType 1 specs.
        val deviceModel = GlobalModelUtils.findAndBindModelCode(pCode)
        val myCPart = if (cPart == 0) 1 else cPart
        deviceModel?.dpList?.forEach { dpModel ->
            val actualPort = if (dpModel.dpPort == 0) 1 else dpModel.dpPort
            if (dpModel.dpType == 1 && dpModel.dpCode == code.code && actualPort == myCPart) {
                return dpModel
            }
        }
        return null
    }

    /**
     * 根据DP映射列表和传入的Map，构建协议通用参数字符串
     */
    fun buildParams(modelCode: Int, paramsMap: HashMap<String, String>, portNumber: Int): String {
        // Returns an empty string when the model or its DP list is missing or empty.
        val deviceModel = GlobalModelUtils.findAndBindModelCode(modelCode)
        val dpList = deviceModel?.dpList
        if (dpList == null || dpList.isEmpty()) {
            return ""
        }

        var result = ""
        // Only dpType 0 specs are used and dpCodes 1, 2, 3, 8 and 9 are skipped. A portNumber of 0
        // accepts every port, while other values must equal dpPort exactly, without the 0-as-1
        // rule of the find methods.
        dpList.forEach { dpModel ->
            if (dpModel.dpType == 0 &&
                dpModel.dpCode != 1 && dpModel.dpCode != 2 && dpModel.dpCode != 3 && dpModel.dpCode != 8 && dpModel.dpCode != 9 &&
                (portNumber == 0 || portNumber == dpModel.dpPort)
            ) {
                var isFound = false
                var value = ""
                // Looks for the map key equal to the spec's dpId as text; map keys that match no
                // spec are left out.
                paramsMap.entries.forEach { entry ->
                    val key = entry.key
                    val v = entry.value
                    if (dpModel.dpId.toString() == key) {
                        isFound = true
                        value = v
                        return@forEach
                    }
                }
                if (isFound) {
                    if (result.isNotEmpty()) {
                        result += ","
                    }
                    // Pairs follow dpList order, not map order. Example: specs with dpId 5 and 7
                    // and the map {7=1, 5=0, 99=x} give "5=0,7=1".
                    result += dpModel.dpId.toString() + "=" + value
                }
            }
        }
        return result
    }

    /**
     * 输出 ScanSettings 的调试信息
     */
    fun scanSettingsToString(scanSettings: ScanSettings): String {
        val sb = StringBuilder()
        sb.append("ScanSettings { ")
        val scanMode = scanSettings.scanMode
        // Scan modes are named by value; any other value prints as UNKNOWN with its number.
        sb.append("scanMode=" + when (scanMode) {
            -1 -> "OPPORTUNISTIC(-1)"
            0 -> "LOW_POWER(0)"
            1 -> "BALANCED(1)"
            2 -> "LOW_LATENCY(2)"
            else -> "UNKNOWN($scanMode)"
        } + ", ")
        sb.append("callbackType=${scanSettings.callbackType}, ")
        sb.append("scanResultType=${scanSettings.scanResultType}, ")
        sb.append("reportDelayMillis=${scanSettings.reportDelayMillis}")
        // legacy and phy exist from API 26 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sb.append(", isLegacy=${scanSettings.legacy}")
            sb.append(", phy=${scanSettings.phy}")
        }
        sb.append(" }")
        return sb.toString()
    }

    /**
     * 整型转字节数组（小端序）
     */
    fun intToBytes(value: Int, length: Int): ByteArray {
        val bArr = ByteArray(length)
        // Little-endian: byte i holds bits 8i to 8i+7, e.g. intToBytes(0x1234, 2) gives [0x34,
        // 0x12].
        for (index in 0 until length) {
            if (index == 0) {
                bArr[index] = (value and 255).toByte()
            } else {
                bArr[index] = ((value shr (index * 8)) and 255).toByte()
            }
        }
        return bArr
    }

    /**
     * 长整型低 4 字节转字节数组（小端序）
     */
    fun longToBytes(value: Long): ByteArray {
        // Always four bytes, so higher bits are dropped, e.g. 0x01020304 gives
        // [0x04,0x03,0x02,0x01]; adjustTimeStatuses writes these after an appointment's header.
        val bArr = ByteArray(4)
        for (index in 0 until 4) {
            if (index == 0) {
                bArr[index] = (value and 255).toByte()
            } else {
                bArr[index] = ((value shr (index * 8)) and 255).toByte()
            }
        }
        return bArr
    }
}
