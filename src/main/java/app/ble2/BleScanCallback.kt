/*
 * Turns each BLE scan result into a BleDeviceInfo kept in the service's connectingDevices list,
 * and decides what the service does with it. onScanResult reuses the entry with the same address
 * or creates one, limits raw-record logging through pendingStatusMap, then walks the advertising
 * structures. These are a local name, manufacturer data with product codes, and two kinds of
 * service data whose data-point statuses DpCodec decodes and passes to updateData when the device
 * belongs to the current home. After that, the scan state chooses between reconnecting a pending
 * did, posting a found-device event, or starting the direct-connection helpers, with the pending
 * lists guarded by deviceLock.
 */
package app.ble2

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.DpDeviceStatus
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.service.BleService
import okhttp3.internal.and
import app.device2.ProductModels
import ble.BleScanListener
import app.util2.AppUtils
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.GlobalModelUtils
import app.util2.Logger2
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BleScanCallback(val bleService: BleService) : BleScanListener {
    /**
     * Any return inside the structure loop ends the whole callback, so later structures, list
     * insertion and event posting are skipped for that record.
     */
    override fun onScanResult(device: BluetoothDevice, rssi: Int, scanRecord: ScanRecord?) {
        // Cleared once a type 0x20 broadcast of the current home has been parsed
        var scanB: Byte = 1
        val ble = this.bleService
        try {
            // If an entry with the same address exists, it replaces this default one, so fields
            // set by earlier scans (did, codes, name) persist and are updated in place; isExit
            // records whether the entry is already listed.
            var bleDeviceInfo = BleDeviceInfo(BleDevice(device))
            val iterator = ble.connectingDevices.iterator()
            var isExit = false
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.bleDevice.bluetoothDevice.address == device.address) {
                    isExit = true
                    bleDeviceInfo = next
                    break
                }
            }
            bleDeviceInfo.rssi = rssi
            // Only a non-empty advertised name overwrites the stored one; a type 9 structure below
            // can overwrite it again.
            if (!scanRecord?.deviceName.isNullOrEmpty()) {
                bleDeviceInfo.name = scanRecord?.deviceName
            }
            val bytes = scanRecord?.bytes
            if (scanRecord != null && bytes != null) {
                val hex = bytes.joinToString("") { String.format("%02X", it) }
                val lastPush = ble.pendingStatusMap[device.address]
                // Stored values have the form "hex|seconds"; with no entry, split gives a single
                // empty element.
                val split = (lastPush ?: "").split("|")
                val nowInSec = (System.currentTimeMillis() / 1000) + Business.apiTimeDiff
                // Log the record only when it changed or was last logged more than a minute ago
                if (split[0] != hex || split[1].toLong() + 60 < nowInSec) {
                    Logger2.logDebug(ble.tag, "mac=" + device.address + ",rssi=" + rssi + ", device:" + device.hashCode())
                    Logger2.logDebug(ble.tag, "mac " + device.address + ",record:" + hex)
                    ble.pendingStatusMap[device.address] = hex + "|" + nowInSec
                }
                // Walk the advertising data structures: [length][type][data...]
                var i = 0
                while (i < bytes.size) {
                    // dLen counts the type byte plus the data, so a structure takes dLen + 1
                    // bytes; a zero length marks the padding at the end of the record.
                    val dLen = bytes[i].toInt() and 0xFF
                    if (dLen == 0) {
                        break
                    }
                    // The type byte is sign-extended, which is why type 0xFF compares as -1 below
                    // while 9, 22 and 32 compare as written.
                    val digits = bytes[i + 1].toInt()
                    if (digits == 9) {
                        // Complete local name
                        val deviceName1 = String(bytes, i + 2, dLen - 1, Charsets.UTF_8)
                        Logger2.logInfo(ble.tag, "Ble name=$deviceName1")
                        bleDeviceInfo.name = deviceName1
                    } else if (digits == -1) {
                        // Manufacturer specific data
                        if (dLen < 11 || i + dLen + 1 > bytes.size) {
                            Logger2.logInfo(ble.tag, "bluetooth scan device broadcastData length Error:length=" + dLen + ",index=" + i + ", size=" + bytes.size)
                            return
                        }
                        // Layout from i + 2: two vendor bytes that must equal 37265, one product
                        // code byte, two model bytes, one hardware byte and four did bytes.
                        val iState = AppUtils.bytesToLong(byteArrayOf(bytes[i + 2], bytes[i + 3])).toInt()
                        if (iState != 37265) {
                            return
                        }
                        val pc = AppUtils.bytesToLong(byteArrayOf(bytes[i + 4])).toInt()
                        val model = AppUtils.bytesToLong(byteArrayOf(bytes[i + 5], bytes[i + 6])).toInt()
                        val hardware = AppUtils.bytesToLong(byteArrayOf(bytes[i + 7])).toInt()
                        val did = AppUtils.bytesToLong(byteArrayOf(bytes[i + 8], bytes[i + 9], bytes[i + 10], bytes[i + 11]))
                        try {
                            // The support byte is optional and is read only when it lies inside
                            // this structure; on any failure both flags fall back to false.
                            if (dLen >= 12 && i + 12 < bytes.size) {
                                val support = AppUtils.bytesToLong(byteArrayOf(bytes[i + 12])).toInt()
                                // Bit 0 of the support byte sets supportWIFIReport and bit 1 sets
                                // support5G; for example 3 sets both and 2 sets only support5G.
                                bleDeviceInfo.supportWIFIReport = (support and 1) == 1
                                bleDeviceInfo.support5G = ((support shr 1) and 1) == 1
                            }
                        } catch (e: Exception) {
                            Logger2.logDebug(ble.tag, e.stackTraceToString())
                            bleDeviceInfo.supportWIFIReport = false
                            bleDeviceInfo.support5G = false
                        }
                        // A manufacturer-data advertisement marks the device as reset and
                        // overwrites its did and codes with the values from this structure.
                        bleDeviceInfo.isReset = true
                        bleDeviceInfo.did = did.toString()
                        bleDeviceInfo.pCode = pc
                        bleDeviceInfo.modCode = model
                        bleDeviceInfo.hardwareCode = hardware
                    } else if (digits == 22) {
                        // Service data with a 16-bit UUID
                        if (AppUtils.bytesToLong(byteArrayOf(bytes[i + 2], bytes[i + 3])).toInt() != 45313) {
                            return
                        }
                        val stateByte = bytes[i + 4]
                        val typeCodeIndex = i + 5
                        // Here `and` is the okhttp3 Byte extension and yields an Int; bit 0 of the
                        // state byte must be set for the broadcast to be used.
                        if ((stateByte and 1) == 0) {
                            return
                        }
                        if ((stateByte and 2) != 0) {
                            // This reads the did already on bleDeviceInfo, from a reused entry or
                            // an earlier structure, since the did in this structure is stored only
                            // further down.
                            val unbindDid = bleDeviceInfo.did
                            if (unbindDid != null) {
                                ble.deviceRefresher.refresh(unbindDid)
                            }
                        }
                        val stateVersion = AppUtils.bytesToLong(byteArrayOf(bytes[typeCodeIndex])).toInt()
                        val homeId = AppUtils.bytesToLong(byteArrayOf(bytes[i + 6], bytes[i + 7], bytes[i + 8], bytes[i + 9]))
                        val did = AppUtils.bytesToLong(byteArrayOf(bytes[i + 10], bytes[i + 11], bytes[i + 12], bytes[i + 13]))
                        val dpOffset = i + 14
                        bleDeviceInfo.isReset = false
                        bleDeviceInfo.recHomeId = homeId.toString()
                        bleDeviceInfo.did = did.toString()
                        bleDeviceInfo.stateVer = stateVersion
                        // Home ids are compared as decimal strings, so a broadcast from another
                        // home, or one received with no current home, ends the callback after its
                        // ids are stored.
                        if (Business.mHome?.hid != bleDeviceInfo.recHomeId) {
                            return
                        }
                        val did1 = bleDeviceInfo.did
                        if (did1 != null) {
                            val appDevice = bleDeviceInfo.appDevice
                            // Model and product codes come from the bound app device and replace
                            // any from the advertisement; both become null when there is no app
                            // device.
                            bleDeviceInfo.modCode = appDevice?.modelCode
                            bleDeviceInfo.pCode = appDevice?.pCode
                            // Only bz501B devices that advertise the name "HG" are added to
                            // recordDirectConnUtils, and a missing enable value counts as 1 for
                            // this step.
                            if (appDevice != null && scanRecord.deviceName == "HG") {
                                if (bleDeviceInfo.pCode == ProductModels.bz501B.pCode) {
                                    val directEnable = appDevice.enable ?: 1
                                    if (directEnable == 1) {
                                        Business.recordDirectConnUtils.addDevice(did1)
                                    }
                                }
                            }
                            // From here on enable must be exactly 1; a missing app device or
                            // enable value ends the callback.
                            val directEnabled = appDevice?.enable == 1
                            if (!directEnabled) {
                                return
                            }
                        }
                        // No status is applied while listing or scanning for unpaired devices, or
                        // for devices the service does not target.
                        if (ble.scanState == ScanState.List || ble.scanState == ScanState.Unpaired || !ble.isScanTarget(bleDeviceInfo)) {
                            return
                        }
                        if (i + dLen > dpOffset) {
                            // A zero from getBit(stateByte, 2) marks these statuses as the first
                            // packet.
                            val firstPacket = DpCodec.getBit(stateByte, 2) == 0
                            // The structure ends at index i + dLen, so this copies dpOffset
                            // through i + dLen inclusive; with i = 0 and dLen = 20 that is seven
                            // bytes, indexes 14 to 20.
                            val statusData = ByteArray(i + dLen - dpOffset + 1)
                            System.arraycopy(bytes, dpOffset, statusData, 0, statusData.size)
                            ble.updateData(DpCodec.parseStatuses(statusData, firstPacket), bleDeviceInfo, true)
                        }
                    } else if (digits == 32) {
                        // Service data with a 32-bit UUID
                        if (dLen < 9 || i + dLen + 1 > bytes.size) {
                            Logger2.logInfo(ble.tag, "bluetooth scan device broadcastData length Error:length=" + dLen + ",index=" + i + ", size=" + bytes.size)
                            return
                        }
                        try {
                            // Layout from i + 2: two vendor bytes that must equal 37265, two model
                            // bytes and four did bytes. Only when dLen exceeds 9 do flag bytes
                            // follow, then the home id and status data; pCode is set to 0 for this
                            // layout.
                            val vendor = AppUtils.bytesToLong(byteArrayOf(bytes[i + 2], bytes[i + 3])).toInt()
                            var offset = i + 4
                            if (vendor != 37265) {
                                Logger2.logDebug("BleParser", "Invalid vendor: 0x" + vendor.toString(16))
                                return
                            }
                            bleDeviceInfo.modCode = AppUtils.bytesToLong(byteArrayOf(bytes[offset], bytes[i + 5])).toInt()
                            bleDeviceInfo.pCode = 0
                            val tempDeviceId = AppUtils.bytesToLong(byteArrayOf(bytes[i + 6], bytes[i + 7], bytes[i + 8], bytes[i + 9])).toString()
                            offset = i + 10
                            bleDeviceInfo.did = tempDeviceId
                            // A structure holding exactly the fixed nine bytes has no flags and
                            // marks the device as reset.
                            if (dLen == 9) {
                                bleDeviceInfo.isReset = true
                            } else {
                                // Flag bytes continue while the high bit is set; offset ends on the last one
                                val networkTypeBits = ArrayList<Int>()
                                while (true) {
                                    val byteItem = bytes[offset]
                                    networkTypeBits.add(byteItem.toInt() and 0xFF)
                                    if ((byteItem.toInt() and 0x80) == 0) {
                                        break
                                    }
                                    offset++
                                }
                                var networkBitmap = 0
                                var shiftCount = 0
                                for (networkTypeBit in networkTypeBits) {
                                    // Flag bytes are combined little-endian, with the first byte
                                    // lowest. A single flag byte 0x1D sets bits 0, 2 and 3 and
                                    // gives netModeBit 1, since 0x1D and 48 is 16, shifted right
                                    // by 4.
                                    networkBitmap = networkBitmap or (networkTypeBit shl (shiftCount * 8))
                                    shiftCount++
                                }
                                val error80211Bit = (networkBitmap and 1) != 0
                                val supportLongBit = (networkBitmap and 2) != 0
                                val allowPairingBit = (networkBitmap and 4) != 0
                                val statusReportBit = (networkBitmap and 8) != 0
                                // netModeBit takes bits 4 and 5 of the first flag byte, so it
                                // ranges from 0 to 3.
                                val netModeBit = (networkBitmap and 48) shr 4
                                // A broadcast without bit 0 set ends the callback.
                                if (!error80211Bit) {
                                    return
                                }
                                // Four home-id bytes follow the last flag byte at offset + 1..4;
                                // dataIndex is the byte after them, so it may equal bytes.size but
                                // not exceed it.
                                var dataIndex = offset + 5
                                if (dataIndex > bytes.size) {
                                    Logger2.logDebug("BleParser", "主设备DID数据不完整")
                                    return
                                }
                                val homeId = byteArrayOf(bytes[offset + 1], bytes[offset + 2], bytes[offset + 3], bytes[offset + 4])
                                val extendedHomeId = ByteArray(8)
                                for (i2 in 0..7) {
                                    extendedHomeId[i2] = 0.toByte()
                                    if (i2 < 4) {
                                        extendedHomeId[i2] = homeId[i2]
                                    }
                                }
                                // Padding the four bytes with zeros to eight and reading
                                // little-endian gives an unsigned 32-bit value: FF FF FF FF
                                // becomes 4294967295 rather than -1, and 01 00 00 00 becomes 1.
                                val homeIdLong = ByteBuffer.wrap(extendedHomeId).apply {
                                    order(ByteOrder.LITTLE_ENDIAN)
                                }.long
                                bleDeviceInfo.recHomeId = homeIdLong.toString()
                                val currentHomeId = Business.mHome?.hid
                                // Only broadcasts from the current home, compared as decimal
                                // strings, go further.
                                if (currentHomeId != homeIdLong.toString()) {
                                    return
                                }
                                // Clearing scanB keeps the found-device event below from being
                                // posted for this record.
                                scanB = 0
                                bleDeviceInfo.isReset = false
                                // allowPairing is always set to false here; allowPairingBit only
                                // sets the firstPacket argument of parseStatuses.
                                bleDeviceInfo.allowPairing = false
                                val did = bleDeviceInfo.did
                                if (did != null) {
                                    val appDevice2 = bleDeviceInfo.appDevice
                                    // Unlike the 16-bit path, any "HG" device with a bound app
                                    // device is added, here to sensorDirectConnUtils, when enable
                                    // is missing or 1.
                                    if (appDevice2 != null && scanRecord.deviceName == "HG") {
                                        val isDirectEnabled = appDevice2.enable ?: 1
                                        if (isDirectEnabled == 1) {
                                            Business.sensorDirectConnUtils.addDevice(did)
                                        }
                                    }
                                    // As on the 16-bit path, going on requires enable to be
                                    // exactly 1.
                                    val directEnabled = appDevice2?.enable == 1
                                    if (!directEnabled) {
                                        return
                                    }
                                }
                                var stateVer: Int? = null
                                // With bit 3 set, a connection-state version byte sits at offset +
                                // 5 and status data starts at offset + 6; otherwise status data
                                // starts at offset + 5.
                                if (statusReportBit) {
                                    if (dataIndex >= bytes.size) {
                                        Logger2.logDebug("BleParser", "缺少连接状态版本")
                                        return
                                    }
                                    val version = bytes[dataIndex].toInt() and 0xFF
                                    stateVer = version
                                    bleDeviceInfo.stateVer = version
                                    dataIndex = offset + 6
                                }
                                // Bit 1 of the flags makes the service refresh the device by its
                                // did.
                                if (supportLongBit) {
                                    val refreshDid = bleDeviceInfo.did
                                    if (refreshDid != null) {
                                        ble.deviceRefresher.refresh(refreshDid)
                                    }
                                }
                                val maxLen = if (stateVer != null) 15 else 16
                                // At most 15 status bytes are taken when there is a version byte
                                // and 16 when there is not, and the final four bytes of the record
                                // are left out; a 31-byte record with dataIndex 12 gives min(31 -
                                // 12 - 4, 15) = 15.
                                val safeMax = Math.min(bytes.size - dataIndex - 4, maxLen)
                                if (safeMax > 0) {
                                    val statusRawList = ByteArray(safeMax)
                                    System.arraycopy(bytes, dataIndex, statusRawList, 0, safeMax)
                                    Logger2.logDebug("BleParser", "广播状态数据长度: $safeMax")
                                    // A clear allowPairingBit marks the statuses as a first
                                    // packet.
                                    val parse2 = DpCodec.parseStatuses(statusRawList, !allowPairingBit)
                                    val modelAppDevice = bleDeviceInfo.appDevice
                                    if (modelAppDevice != null) {
                                        val directEnabled2 = modelAppDevice.enable ?: 1
                                        if (directEnabled2 == 1) {
                                            val model2 = GlobalModelUtils.findAndBindModelCode(modelAppDevice.modelCode)
                                            val dpList = model2?.dpList
                                            if (!dpList.isNullOrEmpty()) {
                                                // Append the battery level carried in the flag bits
                                                for (dpData in model2!!.dpList!!) {
                                                    // Each dp entry of the bound model with dpType 1 and
                                                    // the BAT code gets its own status, keyed by its
                                                    // dpId, whose second value byte is netModeBit.
                                                    if (dpData.dpType == 1 && DpCode.BAT.code == dpData.dpCode) {
                                                        val status = DpDeviceStatus()
                                                        status.dpId = dpData.dpId
                                                        status.typeCode = dpData.dpCode
                                                        status.typeValue = byteArrayOf(-36, netModeBit.toByte())
                                                        status.typeLen = status.typeValue!!.size
                                                        parse2.add(status)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Logger2.logDebug("BleParser", "bleDeviceInfo.did==" + bleDeviceInfo.did!! + ",time==" + T4Date.getTimeByTimeStamp(System.currentTimeMillis()))
                                    // The device is marked WAIT before updateData receives the
                                    // decoded statuses.
                                    bleDeviceInfo.connectState = BleDeviceInfo.BleDeviceConnState.WAIT
                                    ble.updateData(parse2, bleDeviceInfo, true)
                                }
                            }
                        } catch (e: Exception) {
                            Logger2.logDebug("BleParser", "解析异常: " + e.stackTraceToString())
                        }
                    }
                    // Skips the length byte and the dLen bytes it counts; for a record starting 02
                    // 01 06, the next structure begins at index 3.
                    i += dLen + 1
                }
            }
            // A null name also takes this branch; only "ralnolix_ble" records skip filtering and
            // always post an event.
            if (scanRecord?.deviceName != "ralnolix_ble") {
                // If no structure or app device supplied a model code, the result is dropped.
                if (bleDeviceInfo.modCode == null) {
                    Logger2.logDebug(ble.tag, "bleDeviceInfo modelCode is empty")
                    return
                }
                if (!ble.isScanTarget(bleDeviceInfo)) {
                    return
                }
                // A reused entry is already in connectingDevices, so only new ones are appended.
                if (!isExit) {
                    ble.connectingDevices.add(bleDeviceInfo)
                }
                val appDevice3 = bleDeviceInfo.appDevice
                if (appDevice3 != null) {
                    bleDeviceInfo.assignAddress = appDevice3.addr
                }
                Logger2.logDebug(ble.tag, "mac " + device.address + ", found new device isExit=" + isExit)
                // During a connect scan, a did waiting in pendingConnectDids is removed under
                // deviceLock before reconnectDevice, so later sightings in this scan no longer
                // find it pending.
                if (ble.scanState == ScanState.ConnectScan) {
                    synchronized(ble.deviceLock) {
                        var isPending = false
                        for (pendingDid in ble.pendingConnectDids) {
                            if (pendingDid == bleDeviceInfo.did) {
                                isPending = true
                                break
                            }
                        }
                        if (isPending) {
                            ble.pendingConnectDids.remove(bleDeviceInfo.did)
                            val connectDid = bleDeviceInfo.did
                            if (connectDid != null) {
                                ble.reconnectDevice(connectDid)
                            }
                        }
                    }
                } else if (ble.scanState != ScanState.HomeScan && scanB.toInt() != 0) {
                    val msg = EventMsg()
                    msg.mode = "multi"
                    msg.action = Action.BLE_RECEIVER_FOUND_DEVICE
                    msg.data1 = bleDeviceInfo
                    BleService.postEventToBus(msg)
                }
                synchronized(ble.deviceLock) {
                    // In a home scan, once pendingScanDids and pendingConnectDids are both empty,
                    // both direct-connection helpers are started, each given a callback that stops
                    // the scan.
                    if (ble.scanState == ScanState.HomeScan && ble.pendingScanDids.isEmpty() && ble.pendingConnectDids.isEmpty()) {
                        Business.sensorDirectConnUtils.start { ble.bluetoothManager.stopScan() }
                        Business.recordDirectConnUtils.start { ble.bluetoothManager.stopScan() }
                    }
                }
                // Returning here keeps filtered results off the unfiltered path below.
                return
            }
            // Records named "ralnolix_ble" are added and announced without the model-code and
            // scan-target checks above.
            ble.connectingDevices.add(bleDeviceInfo)
            val msg2 = EventMsg()
            msg2.mode = "multi"
            msg2.action = Action.BLE_RECEIVER_FOUND_DEVICE
            msg2.data1 = bleDeviceInfo
            BleService.postEventToBus(msg2)
            Logger2.logVerbose(ble.tag, "bleDeviceInfo.modCode==" + bleDeviceInfo.modCode)
        } catch (e2: Exception) {
            Logger2.logDebug(ble.tag, "foundDevice " + e2.message)
        }
    }
}
