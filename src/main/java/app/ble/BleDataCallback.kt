/*
 * Parses each BLE notification according to its first byte and turns it into controller callbacks,
 * an EventBus post or a disconnect. Flag 0x10 decodes a Wi-Fi scan list, 0x11 decodes device info
 * and records the device in the controller's found list, 0x12 reports a provisioning failure, 0x13
 * reports a connection, 0x14 extracts an SSID and 0x15 a status code. In this file, foundDevices
 * and bleDevices are read and changed only inside host.lock. Empty packets and unknown flags
 * produce only the log line.
 */
package app.ble

import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.util2.Logger2
import errors.ExceptionFormatter
import util.ViewUtils
import ble.BleDataListener

class BleDataCallback(private val host: BleDeviceController) : BleDataListener {
    override fun onDataReceived(bs: ByteArray, device: BleDevice) {
        val tag = host.logTag
        Logger2.logError(tag, "receiveDataEvent: ${bs.size}, flag: ${bs.firstOrNull()}")

        if (bs.isEmpty()) return
        val flag = bs[0].toInt()
        when (flag) {
            0x10 -> {
                // Bit 1 of the second byte turns on a trailing encryption byte per entry, so 0x02
                // or 0x03 sets it and 0x01 does not; a one-byte packet yields false.
                val hasPassword = bs.size > 1 && ((bs[1].toInt() shr 1) and 1) == 1
                var startIndex = 2
                val wifiList = mutableListOf<WIFIBean>()
                // Entries start at index 2, each laid out as length, name bytes, signed RSSI, then
                // an optional encryption byte; a single leftover last byte is not parsed as an
                // entry.
                while (bs.size > startIndex && startIndex != bs.size - 1) {
                    // Masking keeps lengths above 127 positive instead of negative.
                    val nameLength = bs[startIndex].toInt() and 0xFF
                    if (bs.size <= startIndex + nameLength) break

                    // This is the exclusive end of the name and also the RSSI index: startIndex 2
                    // with length 4 gives name bytes 3..6 and RSSI at 7.
                    var nameEndIndex = startIndex + nameLength + 1
                    val ssidName = bs.copyOfRange(startIndex + 1, nameEndIndex).toString(Charsets.UTF_8)
                    if (bs.size <= nameEndIndex) break

                    // Read as a signed byte, so 0xC4 becomes -60.
                    val rssi = bs[nameEndIndex].toInt()
                    val wifiBean = WIFIBean(ssidName, rssi)
                    // The encryption type byte follows the entry only when flagged in the header
                    if (hasPassword) {
                        nameEndIndex++
                        if (bs.size <= nameEndIndex) break
                        wifiBean.encryptType = bs[nameEndIndex].toInt()
                    }
                    wifiList.add(wifiBean)
                    // Continuing the example, the next entry starts at 8, or at 9 when the
                    // encryption byte is present.
                    startIndex = nameEndIndex + 1
                }
                Logger2.logError(tag, "wifis size : ${wifiList.size}")
                host.callback?.onWifiListReported(ArrayList(wifiList))
            }

            0x11 -> {
                val deviceInfo = ViewUtils.parseDeviceInfo(bs)
                if (deviceInfo != null) {
                    deviceInfo.fromBle = true
                    deviceInfo.deviceAddress = device.bluetoothDevice.address
                    synchronized(host.lock) {
                        val addrToFind = device.bluetoothDevice.address
                        var index = -1
                        // The lambda parameter shadows the outer deviceInfo, and the labelled
                        // return only skips to the next element, so index ends at the last match.
                        host.foundDevices.forEachIndexed { i, deviceInfo ->
                            if (deviceInfo.bluetoothDevice.address == addrToFind) {
                                index = i
                                return@forEachIndexed
                            }
                        }
                        // foundDevices is changed only when the address is already in bleDevices;
                        // otherwise it stays as it was.
                        val bleDeviceToUpdate = host.bleDevices.firstOrNull { it.bluetoothDevice.address == addrToFind }
                        if (bleDeviceToUpdate != null) {
                            if (index == -1) {
                                host.foundDevices.add(bleDeviceToUpdate)
                            } else {
                                host.foundDevices[index] = bleDeviceToUpdate
                            }
                        }
                    }
                    // If host.callback is null, the elvis falls through and the device is
                    // disconnected.
                    host.callback?.onDeviceFound(deviceInfo) ?: host.bleManager.disconnect(device)
                } else {
                    host.bleManager.disconnect(device)
                }
            }

            0x12 -> {
                val addScanDevBean = AddScanDevBean.fromErrParam(bs)
                if (addScanDevBean != null) {
                    val eventMsg = EventMsg().apply {
                        this.action = Action.BLE_SMART_CONFIG_FAIL
                        this.mode = "multi"
                        this.data1 = addScanDevBean
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(eventMsg)
                }
                // The device is disconnected whether or not the error payload could be parsed.
                host.bleManager.disconnect(device)
            }

            0x13 -> {
                host.callback?.onDeviceConnected(device)
            }

            0x14 -> {
                try {
                    // Five bytes is the minimum for flag, netId, subtype, length and one SSID
                    // byte.
                    if (bs.size >= 5) {
                        val netId = bs[1]
                        val subtype = bs[2]
                        // The length is signed, so values above 127 are negative and skipped by
                        // the check below.
                        val ssidLength = bs[3].toInt()
                        if (ssidLength > 0) {
                            // Length 3 copies bytes 4..6; a length longer than the packet throws
                            // IndexOutOfBoundsException, which is caught and logged.
                            val ssid = bs.copyOfRange(4, ssidLength + 4).toString(Charsets.UTF_8)
                            Logger2.logError(tag, "ssid:$ssid")
                            host.callback?.onMessage(ssid)
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Logger2.logError(tag, ExceptionFormatter.stackTraceToString(e))
                } catch (e: NumberFormatException) {
                    Logger2.logError(tag, ExceptionFormatter.stackTraceToString(e))
                }
            }

            0x15 -> {
                try {
                    // A one-byte packet throws here, and the exception is logged.
                    val statusCode = bs[1]
                    host.callback?.onConnectStateChanged(device, statusCode.toInt())
                } catch (e: Exception) {
                    Logger2.logError(tag, ExceptionFormatter.stackTraceToString(e))
                }
            }
        }
    }
}
