/*
 * Turns each frame a connected BLE device sends into a reply frame, a change of the device's
 * connection state, or an event for the rest of the app. BleService owns the shared state used
 * here: the per-device send queues, the pending wait messages, the connecting-device list, the
 * upgrade listeners and the delete retry counter. The handler reads and changes that state on
 * every frame. DpCodec.parseFrame splits the raw bytes into a list: the first byte of its second
 * element selects a branch, and its third element is the payload. The connection state becomes
 * AUTH when a device refuses a command for lack of authentication, CONN after its challenge is
 * answered and CONNECTED after its connection request, and later init events depend on that state.
 */
package app.ble2

import control.ControlCallback
import app.ralnolix.callbacks.UpgradeProgressHelper
import errors.ExceptionFormatter
import app.util2.AnswerCode
import app.util2.AppUtils
import app.util2.BleErrorCode
import app.util2.DialogDismissListener
import app.util2.CommandCode
import app.util2.DataType
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.FileUtils
import app.util2.GlobalModelUtils
import app.util2.Logger2
import ble.BleDataListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.DeviceAttribute
import com.lorrotor.ralnolix.bean.DpDeviceStatus
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.service.BleService
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

/**
 * Handles frames received from BLE devices: authentication, connection setup,
 * state and parameter reports, control answers and firmware upgrade reads.
 */
class BleDataHandler(val service: BleService) : BleDataListener {
    /**
     * Parses a received frame and answers it according to its command code.
     */
    override fun onDataReceived(data: ByteArray?, bleDevice: BleDevice) {
        // A frame is handled only for a device the service already tracks under the sender's MAC
        // address, and an unknown sender is dropped without a reply. All later state changes go to
        // this tracked object. The bleDevice argument is used only to disconnect and to match
        // entries in connectingDevices.
        val scanBleDevice = service.findDeviceByMac(bleDevice.bluetoothDevice.address)
        if (scanBleDevice == null) return
        Logger2.logError(
            service.tag,
            "receiveDataEvent，对象:" + scanBleDevice.did
        )
        // A device whose name is exactly this literal is logged above but otherwise ignored, so
        // none of the branches below runs for it.
        if (scanBleDevice.name == "ralnolix_ble") return

        // A null frame returns here, and so does a null result from parseFrame. Otherwise index 0,
        // 1 and 2 of the list are read below as a flag byte, the command code byte and the
        // payload.
        val list = DpCodec.parseFrame(data ?: return)
        if (list == null) return

        // Every exception thrown while handling the frame is caught at the end, printed and
        // logged. This includes out-of-range payload reads and failed number parsing. Any reply
        // the failed branch had not yet sent is never sent.
        try {
            // This branch runs when the flag byte is 1 and the payload starts with the need-auth
            // answer code, meaning the device refused a command. An empty payload throws here and
            // ends in the outer catch.
            if (list[0][0].toInt() == 1 && list[2][0] == AnswerCode.ANSWER_CODE_NEED_AUTH.code) {
                val did = scanBleDevice.did
                if (did != null) {
                    // The refused command code is passed to the service together with this did so
                    // that wait message can be reset.
                    service.resetWaitMsgState(did, list[1][0])
                }
                // A refused control command is removed from this device's send queue rather than
                // left waiting for an answer.
                if (list[1][0] == CommandCode.CODE_SEND_CONTROL.code) {
                    val msgQueue = service.sendQueues.firstOrNull { it.getDevice().did == scanBleDevice.did }
                    msgQueue?.removeMsg()
                }
                // Setting AUTH and returning skips the RSSI read and the wait-message cleanup at
                // the end of the method.
                scanBleDevice.connectState = BleDeviceInfo.BleDeviceConnState.AUTH
                return
            } else {
                // Every frame that is not an auth refusal also triggers an RSSI read for the
                // device.
                service.readRssi(scanBleDevice)
                // Report-event frames notify the service's notifier here, before their own branch
                // below answers them.
                if (list[1][0] == CommandCode.CODE_REPORT_EVENT.code) {
                    service.notifier.onReportEvent()
                }
                // For an authentication challenge the answer is built from a 13-byte block. Bytes
                // 0 and 1 are fixed, byte 2 is the low byte of the product code, bytes 3-4 are the
                // two-byte model code, bytes 5-8 are four bytes of the did, and bytes 9-12 are the
                // challenge payload. A null did ends handling without any reply.
                if (list[1][0] == CommandCode.CODE_AUTHENTICATION.code) {
                    if (scanBleDevice.did == null) return
                    // Unset bytes stay zero, so a challenge shorter than four bytes leaves the
                    // tail of the block zero. A longer one makes the copy throw, and no answer is
                    // sent.
                    val array = ByteArray(13)
                    array[0] = -111
                    array[1] = -111
                    if (scanBleDevice.did != null) {
                        // Codes set on the scanned device, for example from a connection request,
                        // take priority. Only if either code is missing are both taken from the
                        // app device. A device with neither set of codes gets no answer.
                        if (scanBleDevice.pCode != null && scanBleDevice.modCode != null) {
                            // Only the low eight bits of the product code fit in the block, e.g.
                            // 0x1A3 is stored as 0xA3.
                            array[2] = (scanBleDevice.pCode!! and 0xFF).toByte()
                            // intToBytes is asked for a width of 2 and the copy length is the size
                            // it returns, so the model code fills bytes 3 and 4.
                            System.arraycopy(
                                DpCodec.intToBytes(scanBleDevice.modCode!!, 2), 0,
                                array, 3, DpCodec.intToBytes(
                                    scanBleDevice.modCode!!,
                                    2
                                ).size
                            )
                        } else {
                            val ralnoLixDevice = scanBleDevice.appDevice ?: return
                            array[2] = (ralnoLixDevice.pCode and 0xFF).toByte()
                            System.arraycopy(
                                DpCodec.intToBytes(ralnoLixDevice.modelCode, 2), 0,
                                array, 3, DpCodec.intToBytes(ralnoLixDevice.modelCode, 2).size
                            )
                        }
                        // The did text is parsed as a number, so a non-numeric did throws and ends
                        // in the outer catch. Only the first four bytes that longToBytes produces
                        // are copied.
                        System.arraycopy(
                            DpCodec.longToBytes(scanBleDevice.did!!.toLong()), 0,
                            array, 5, 4
                        )
                    }
                    // The challenge payload fills the block from index 9 on.
                    System.arraycopy(
                        list[2], 0, array, 9,
                        list[2].size
                    )

                    // The answer is the sum of the MD5 bytes of the upper-case hex text
                    val stringBuilder = StringBuilder("")
                    // The 13 bytes are written as upper-case hex with no separators, 26 characters
                    // in all. For example, a byte of 0x0A becomes "0A".
                    val length = array.size
                    var index = 0
                    var count = 0
                    while (index < length) {
                        val b = array[index]
                        count++
                        if (count > 1) {
                            stringBuilder.append("")
                        }
                        // %02X on a negative byte prints its two's-complement value, so -1 gives
                        // "FF" and never a minus sign.
                        stringBuilder.append(String.format("%02X", b))
                        index++
                    }
                    stringBuilder.append("")
                    val authText = stringBuilder.toString()

                    Logger2.logInfo(service.tag, "auth=$authText")
                    var digest: ByteArray? = null
                    // The 26 hex characters are encoded as UTF-8 and hashed with MD5, which yields
                    // 16 bytes.
                    if (authText.isNotEmpty()) {
                        val instance = MessageDigest.getInstance("MD5")
                        instance.reset()
                        digest = instance.digest(authText.toByteArray(Charsets.UTF_8))
                    }

                    if (digest != null) {
                        // The digest is turned into lower-case hex only for the log line. The
                        // answer below uses the raw digest bytes.
                        val digestBuilder = StringBuilder("")
                        val digestLength = digest.size
                        var digestIndex = 0
                        var digestCount = 0
                        while (digestIndex < digestLength) {
                            val digestByte = digest[digestIndex]
                            digestCount++
                            if (digestCount > 1) {
                                digestBuilder.append("")
                            }
                            digestBuilder.append(String.format("%02x", digestByte))
                            digestIndex++
                        }
                        digestBuilder.append("")
                        Logger2.logInfo(service.tag, "encrypt=" + digestBuilder.toString())
                        val sumLength = digest.size
                        // Each digest byte is placed alone in the lowest byte of a zeroed
                        // little-endian long, which reads it as an unsigned value from 0 to 255.
                        // For example, byte -1 adds 255, not -1. The sum of the 16 values
                        // therefore lies between 0 and 4080.
                        var sum = 0L
                        for (sumIndex in 0..<sumLength) {
                            val single = byteArrayOf(digest[sumIndex])
                            val longBytes = ByteArray(8)
                            for (byteIndex in 0..7) {
                                longBytes[byteIndex] = 0
                            }
                            longBytes[0] = single[0]
                            val wrap = ByteBuffer.wrap(longBytes)
                            wrap.order(ByteOrder.LITTLE_ENDIAN)
                            sum += wrap.long
                        }
                        Logger2.logInfo(service.tag, "sum=$sum")
                        // The answer is the success code followed by the first four bytes of
                        // longToBytes(sum). For example, if every digest byte were 0x10 the sum
                        // would be 16 × 16 = 256.
                        val sumBytes = DpCodec.longToBytes(sum)
                        val answer = ByteArray(5)
                        if (scanBleDevice.did == null) return
                        answer[0] = AnswerCode.ANSWER_CODE_SUC.code
                        System.arraycopy(sumBytes, 0, answer, 1, 4)
                        // Every reply built in this handler passes true as the third argument of
                        // buildFrame.
                        service.sendData(DpCodec.buildFrame(
                                answer,
                                CommandCode.CODE_AUTHENTICATION, true
                            ), scanBleDevice)
                        // CONN is not one of the states in the final when, so the wait-message
                        // cleanup at the end does not run for an authentication frame. The
                        // auth-received action is posted with this did.
                        scanBleDevice.connectState = BleDeviceInfo.BleDeviceConnState.CONN
                        BleService.postSingleAction(Action.BLE_RECEIVER_AUTH, scanBleDevice.did!!)
                    } else {
                        // A null digest is answered with the data-error code instead of a sum, and
                        // the connection state is left unchanged.
                        service.sendData(DpCodec.buildFrame(
                                byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code),
                                CommandCode.CODE_AUTHENTICATION,
                                true
                            ), scanBleDevice)
                    }
                } else if (list[1][0] == CommandCode.CODE_REQUEST_APPLICATION.code) {
                    // Application requests are logged and answered as an unsupported command.
                    Logger2.logNoDevice(service.tag)
                    service.sendData(DpCodec.buildFrame(
                            byteArrayOf(AnswerCode.ANSWER_CODE_NONSUPPORT_ORDER.code),
                            CommandCode.CODE_REQUEST_APPLICATION, true
                        ), scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_REQUEST_CONNECTION.code) {
                    // A connection-request payload longer than 13 bytes carries the model code in
                    // bytes 5-6 and a home id in bytes 9-12. From 19 bytes on it also carries a
                    // MAC in bytes 13-18. A payload of 13 bytes or fewer skips all three.
                    if (list[2].size > 13) {
                        val payload = list[2]
                        val modelCode = AppUtils.bytesToLong(byteArrayOf(payload[5], payload[6]))
                        // A model code already known for the device is kept. The code in the
                        // payload fills it in only when it is still null.
                        scanBleDevice.modCode = scanBleDevice.modCode ?: modelCode.toInt()
                        val hid = AppUtils.bytesToLong(
                            byteArrayOf(
                                payload[9],
                                payload[10],
                                payload[11],
                                payload[12]
                            )
                        )
                        // A hid of zero or less skips the home check. A device whose hid differs
                        // from Business.mHome's, or any device when there is no current home,
                        // passes only if allowPairing is set. Otherwise it is removed from
                        // connectingDevices, disconnected and left without a reply.
                        if (hid > 0) {
                            if (Business.mHome?.hid != hid.toString()) {
                                Logger2.logInfo(
                                    service.tag,
                                    "device is not same home allowPairing=" + scanBleDevice.allowPairing
                                )
                                if (!scanBleDevice.allowPairing) {
                                    Logger2.logError(
                                        service.tag,
                                        "receive wrong home device, remove device"
                                    )
                                    try {
                                        // The removal sits in its own try, so a failure there is
                                        // only logged and the disconnect still happens.
                                        val find = service.connectingDevices.firstOrNull {
                                            it.bleDevice.bluetoothDevice.address == bleDevice.bluetoothDevice.address
                                        }

                                        if (find != null) {
                                            service.connectingDevices.remove(find)
                                        }
                                    } catch (e: Exception) {
                                        Logger2.logError(service.tag, e.message)
                                    }
                                    service.bluetoothManager.disconnect(bleDevice)
                                    return
                                }
                            }
                        }
                        // The MAC bytes are stored as 12 upper-case hex characters without
                        // separators, e.g. bytes 00 1A 2B 3C 4D 5E give "001A2B3C4D5E".
                        if (payload.size >= 19) {
                            val macBytes = ByteArray(6)
                            System.arraycopy(payload, 13, macBytes, 0, 6)
                            val macBuilder = StringBuilder("")
                            val macLength = macBytes.size
                            var index = 0
                            var count = 0
                            while (index < macLength) {
                                val macByte = macBytes[index]
                                count++
                                if (count > 1) {
                                    macBuilder.append("")
                                }
                                macBuilder.append(String.format("%02X", macByte))
                                index++
                            }
                            macBuilder.append("")
                            scanBleDevice.mac = macBuilder.toString()
                        }
                    }

                    // Byte 8 of the payload is the software version, read as unsigned through the
                    // same little-endian long, so 0xC8 becomes 200. A payload shorter than nine
                    // bytes throws here, because this read is outside the length check above.
                    val buffer = ByteBuffer.wrap(byteArrayOf(list[2][8], 0, 0, 0, 0, 0, 0, 0))
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    val softwareVer = buffer.long
                    scanBleDevice.softwareVer = softwareVer.toInt()
                    // The device info is updated with the new version and codes before the reply
                    // is sent. The choice between the sub and main update uses the assignAddress
                    // held before this frame; for a non-main device that value is replaced just
                    // below.
                    if (scanBleDevice.did != null) {
                        if (scanBleDevice.assignAddress > 0) {
                            service.updateSubDeviceInfo(scanBleDevice)
                        } else {
                            service.updateMainDeviceInfo(scanBleDevice)
                        }
                    }
                    // The 12-byte reply holds the success code, the assigned address, the two
                    // bytes of intToBytes(480, 2), four bytes of the current home id and four zero
                    // bytes.
                    val reply = ByteArray(12)
                    reply[0] = AnswerCode.ANSWER_CODE_SUC.code
                    if (!scanBleDevice.isMainDevice) {
                        // A device that is not the main device gets its address from
                        // Business.getSubDeviceIndexIntoDevice for its did. A main device keeps
                        // its current assignAddress.
                        scanBleDevice.assignAddress = Business.getSubDeviceIndexIntoDevice(scanBleDevice.did!!)
                    }
                    // Only the low eight bits of the address are sent.
                    reply[1] = scanBleDevice.assignAddress.toByte()
                    val valueBytes = DpCodec.intToBytes(480, 2)
                    reply[2] = valueBytes[0]
                    reply[3] = valueBytes[1]
                    // A current home must exist here, or the code throws and the device gets no
                    // reply. Its hid text is also parsed as an Int, so a non-numeric hid throws
                    // too. The device is tagged with this home id.
                    val homeId = Business.mHome!!.hid
                    scanBleDevice.homeId = homeId
                    val homeIdBytes = DpCodec.intToBytes(homeId.toInt(), 4)
                    System.arraycopy(
                        homeIdBytes, 0, reply, 4,
                        homeIdBytes.size
                    )
                    reply[8] = 0
                    reply[9] = 0
                    reply[10] = 0
                    reply[11] = 0
                    service.sendData(DpCodec.buildFrame(
                            reply,
                            CommandCode.CODE_REQUEST_CONNECTION, true
                        ), scanBleDevice)
                    // After the reply, an attribute request is handed to the service with modCode
                    // as data2, so the model code filled in above is the one used.
                    run {
                        val attributeMsg = EventMsg()
                        attributeMsg.target = "BleService"
                        attributeMsg.action = Action.BLE_EVENT_REQUEST_ATTRIBUTE
                        attributeMsg.data1 = scanBleDevice.did
                        attributeMsg.data2 = scanBleDevice.modCode
                        service.handleMessage(attributeMsg, false)
                    }
                    // Because the state becomes CONNECTED and the command is a connection request,
                    // the final when posts BLE_EVENT_REDONE_MSG for this frame.
                    scanBleDevice.connectState = BleDeviceInfo.BleDeviceConnState.CONNECTED
                    val connectMsg = EventMsg()
                    connectMsg.target = scanBleDevice.did!!
                    connectMsg.action = Action.BLE_RECEIVER_DEVICE_CONNECT
                    connectMsg.data1 = scanBleDevice
                    BleService.postEventToBus(connectMsg)
                    val connectedDid = scanBleDevice.did
                    if (connectedDid != null) {
                        // Every wait message whose data1 is this did is completed. data1 is cast
                        // to String, so a wait message with non-string data1 throws here.
                        for (waitMsg in service.waitMsgs) {
                            if (waitMsg.msg.data1 as String == connectedDid) {
                                waitMsg.complete()
                            }
                        }

                        val msgQueue = service.sendQueues.firstOrNull { it.getDevice().did == scanBleDevice.did }
                        // A message counts as in flight only when confirmFlag is 1, currentKey is
                        // not -1 and the key maps to an entry, and only then is it removed. A
                        // queue with nothing in flight is left as it is.
                        if (msgQueue != null) {
                            val current = if (msgQueue.confirmFlag == 1 && msgQueue.currentKey != -1) {
                                msgQueue.msgList.get(msgQueue.currentKey)
                            } else null

                            if (current != null) {
                                msgQueue.removeMsg()
                            }
                        }
                    }
                } else if (list[1][0] == CommandCode.CODE_DELETE.code) {
                    // A delete answer with the success code disconnects the device and posts
                    // BLE_RECEIVER_DELETE_DEVICE with true. Any other code raises the service's
                    // retryCount and resends the delete while retryCount stays below 3. The event
                    // with false is posted only once retryCount reaches 3. For example, starting
                    // from 0, the first two failures retry quietly and the third posts the
                    // failure.
                    run {
                        val deleteMsg = EventMsg()
                        deleteMsg.target = scanBleDevice.did
                        deleteMsg.action = Action.BLE_RECEIVER_DELETE_DEVICE
                        // An empty payload throws here, and no event is posted.
                        val deleted = if (list[2][0] == AnswerCode.ANSWER_CODE_SUC.code) {
                            Logger2.logInfo(service.tag, "delete Device Success")
                            service.bluetoothManager.disconnect(bleDevice)
                            true
                        } else {
                            Logger2.logInfo(service.tag, "delete Device fail")
                            service.retryCount++
                            if (service.retryCount < 3) {
                                val retryMsg = EventMsg()
                                retryMsg.target = "BleService"
                                retryMsg.action = Action.BLE_EVENT_DELETE_DEVICE
                                retryMsg.data1 = scanBleDevice.did
                                service.handleMessage(retryMsg, true)
                            }
                            false
                        }
                        deleteMsg.data1 = deleted
                        if (deleted || service.retryCount >= 3) {
                            BleService.postEventToBus(deleteMsg)
                        }
                    }
                } else if (list[1][0] == CommandCode.CODE_REPORT_STATE.code) {
                    // Payload byte 0 is the state version, read unsigned from 0 to 255, and the
                    // remaining bytes are status dps parsed with the true flag. Any failure while
                    // reading or applying the statuses is answered with data-error. Otherwise the
                    // device gets the success code followed by the same version byte, e.g. a
                    // payload starting 07 is acknowledged with SUC, 07.
                    var stateParsed = true
                    try {
                        val stateBuffer = ByteBuffer.wrap(byteArrayOf(list[2][0], 0, 0, 0, 0, 0, 0, 0))
                        stateBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val stateVer = stateBuffer.long
                        scanBleDevice.stateVer = stateVer.toInt()
                        // An empty payload already throws at byte 0 above, so this size is never
                        // negative. A one-byte payload yields an empty status array.
                        val statusBytes = ByteArray(list[2].size - 1)
                        System.arraycopy(list[2], 1, statusBytes, 0, statusBytes.size)
                        val statuses = DpCodec.parseStatuses(statusBytes, true)
                        service.updateData(statuses, scanBleDevice, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        service.sendData(DpCodec.buildFrame(
                                byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code),
                                CommandCode.CODE_REPORT_STATE, true
                            ), scanBleDevice)
                        stateParsed = false
                    }
                    // The acknowledgement is sent before the init event is posted.
                    if (stateParsed) {
                        service.sendData(DpCodec.buildFrame(
                                byteArrayOf(
                                    AnswerCode.ANSWER_CODE_SUC.code,
                                    list[2][0]
                                ), CommandCode.CODE_REPORT_STATE, true
                            ), scanBleDevice)
                        Logger2.logDebug(
                            service.tag,
                            "CODE_REPORT_STATE, flag=" + scanBleDevice.connectState.name
                        )
                        // Only a device already in STATE posts BLE_EVENT_INIT_DEVICE, with STATE
                        // as data2.
                        if (scanBleDevice.connectState == BleDeviceInfo.BleDeviceConnState.STATE) {
                            run {
                                val initMsg = EventMsg()
                                initMsg.target = "BleService"
                                initMsg.action = Action.BLE_EVENT_INIT_DEVICE
                                initMsg.data1 = scanBleDevice.did
                                val state = BleDeviceInfo.BleDeviceConnState.STATE
                                initMsg.data2 = state
                                BleService.postEventToBus(initMsg)
                            }
                        }
                    }
                } else if (list[1][0] == CommandCode.CODE_REPORT_STATE2.code) {
                    // Handled the same way as the state report above, except the statuses are
                    // parsed with the false flag and the replies carry the STATE2 command code.
                    var stateParsed = true
                    try {
                        val stateBuffer = ByteBuffer.wrap(byteArrayOf(list[2][0], 0, 0, 0, 0, 0, 0, 0))
                        stateBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val stateVer = stateBuffer.long
                        scanBleDevice.stateVer = stateVer.toInt()
                        val statusBytes = ByteArray(list[2].size - 1)
                        System.arraycopy(list[2], 1, statusBytes, 0, statusBytes.size)
                        val statuses = DpCodec.parseStatuses(statusBytes, false)
                        service.updateData(statuses, scanBleDevice, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        service.sendData(DpCodec.buildFrame(
                                byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code),
                                CommandCode.CODE_REPORT_STATE2, true
                            ), scanBleDevice)
                        stateParsed = false
                    }
                    if (stateParsed) {
                        service.sendData(DpCodec.buildFrame(
                                byteArrayOf(
                                    AnswerCode.ANSWER_CODE_SUC.code,
                                    list[2][0]
                                ), CommandCode.CODE_REPORT_STATE2, true
                            ), scanBleDevice)
                        Logger2.logDebug(
                            service.tag,
                            "CODE_REPORT_STATE2, flag=" + scanBleDevice.connectState.name
                        )
                        if (scanBleDevice.connectState == BleDeviceInfo.BleDeviceConnState.STATE) {
                            run {
                                val initMsg = EventMsg()
                                initMsg.target = "BleService"
                                initMsg.action = Action.BLE_EVENT_INIT_DEVICE
                                initMsg.data1 = scanBleDevice.did
                                val state = BleDeviceInfo.BleDeviceConnState.STATE
                                initMsg.data2 = state
                                BleService.postEventToBus(initMsg)
                            }
                        }
                    }
                } else if (list[1][0] == CommandCode.CODE_REPORT_HISTORY_MAX.code) {
                    // History-max reports are acknowledged with a single zero byte and not used
                    // otherwise.
                    service.sendData(DpCodec.buildFrame(byteArrayOf(0), CommandCode.CODE_REPORT_HISTORY_MAX, true), scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_READ_DP_DATA.code) {
                    Logger2.logInfo(service.tag, "请求状态的返回,0x57")
                    // The update is applied only when the flag byte is 1 and the payload is
                    // non-empty and starts with the success code. The statuses follow that code
                    // and are parsed with the false flag. Nothing is sent back.
                    if (list[0][0].toInt() == 1 && list[2].isNotEmpty() && list[2][0] == AnswerCode.ANSWER_CODE_SUC.code) {
                        val statusBytes = ByteArray(list[2].size - 1)
                        System.arraycopy(list[2], 1, statusBytes, 0, statusBytes.size)
                        val statuses = DpCodec.parseStatuses(statusBytes, false)
                        service.updateData(statuses, scanBleDevice, false)
                    }
                } else if (list[1][0] == CommandCode.CODE_OTHER_DEVICE_STATE.code) {
                    // Other-device state reports are answered as an unsupported command.
                    service.sendData(DpCodec.buildFrame(
                            byteArrayOf(AnswerCode.ANSWER_CODE_NONSUPPORT_ORDER.code),
                            CommandCode.CODE_OTHER_DEVICE_STATE, true
                        ), scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_CHANGE_DEVICE_PARAM.code) {
                    // Parameter-change reports are acknowledged with a single zero byte.
                    service.sendData(
                        DpCodec.buildFrame(
                            byteArrayOf(0),
                            CommandCode.CODE_CHANGE_DEVICE_PARAM, true
                        ), scanBleDevice
                    )
                } else if (list[1][0] == CommandCode.CODE_READ_DEVICE_PARAM.code) {
                    // Only frames whose flag byte is not 1 are answered. The device also needs an
                    // app device whose model is found and has dps; if any of these is missing,
                    // handling ends without a reply. A first payload byte of zero asks for all
                    // property dps, and any other first byte starts a list of requested dp ids.
                    if (list[0][0].toInt() != 1) {
                        val requestType = list[2][0]
                        val subDevice = scanBleDevice.appDevice ?: return
                        val model = GlobalModelUtils.findAndBindModelCode(subDevice.modelCode) ?: return
                        if (model.dpList.isNullOrEmpty()) return
                        Logger2.logInfo(
                            service.tag,
                            "subDevice.param=" + subDevice.param
                        )
                        // Stored values come from the app device's param text, keyed by dp id.
                        // Each value is a hex string that may contain '/' separators.
                        val map = DpCodec.parseParams(subDevice.param)
                        val readAll = requestType == 0.toByte()
                        val sendBytes: ByteArray
                        var versionRequested = false
                        // paramLength counts the reply size: 1 for the answer code, then for each
                        // included dp its value size plus 1 for its id byte. For example, a TIME
                        // dp and a VER dp give 1 + (4 + 1) + (1 + 1) = 8.
                        var paramLength = 1
                        if (readAll) {
                            // Every property dp (dpType 0) of the model, keyed by dp id
                            val dpValues = HashMap<Int, ByteArray>()
                            for (dpFeature in model.dpList!!) {
                                // Only dps with dpType 0 are included. Other types are skipped and
                                // add nothing to the length.
                                if (dpFeature.dpType == 0) {
                                    var dpValue: ByteArray? = null
                                    // TIME is counted as four bytes and filled through longToBytes
                                    // from the current date's paramByDate.
                                    if (dpFeature.dpCode == DpCode.TIME.code) {
                                        paramLength += 4
                                        dpValue = DpCodec.longToBytes(T4Date.getT4DateCurrentTimeWithSecond().paramByDate)
                                    } else if (dpFeature.dpCode == DpCode.VER.code) {
                                        // VER sends the low byte of the app device's paramVersion,
                                        // or 1 when it has none.
                                        paramLength++
                                        dpValue = byteArrayOf(
                                            subDevice.paramVersion?.and(0xFF)?.toByte()
                                                ?: 1.toByte()
                                        )
                                    } else if (dpFeature.dpCode == DpCode.P_CODE.code) {
                                        // P_CODE and MODEL_CODE are left out of a read-all reply,
                                        // and continue skips both their value and their id byte.
                                        continue
                                    } else if (dpFeature.dpCode == DpCode.MODEL_CODE.code) {
                                        continue
                                    } else if (dpFeature.dpCode == DpCode.UNITS.code) {
                                        // The home's unit text is read as hex pairs and prefixed
                                        // with its byte count. With no home it defaults to "0000",
                                        // which gives the three bytes 02 00 00. An odd-length text
                                        // drops its last character.
                                        val unit =
                                            Business.mHome?.unit ?: "0000"
                                        val unitBytes = ByteArray(unit.length / 2)
                                        for (index in unitBytes.indices) {
                                            unitBytes[index] =
                                                (unit.substring(index * 2, index * 2 + 2)
                                                    .toInt(16) and 255).toByte()
                                        }
                                        val unitValue = ByteArray(unitBytes.size + 1)
                                        unitValue[0] = unitBytes.size.toByte()
                                        for (index in unitBytes.indices) {
                                            unitValue[index + 1] = unitBytes[index]
                                        }
                                        paramLength += unitValue.size
                                        dpValue = unitValue
                                    } else if (dpFeature.dpCode == DpCode.P_NET_INFO.code) {
                                        // Host name and port are joined as "name:port", and its
                                        // UTF-8 bytes are prefixed with their count. The count
                                        // byte keeps only the low eight bits.
                                        val hostBytes = (Business.HOST_NAME + ":" + Business.HOST_PORT).toByteArray()
                                        val hostValue = ByteArray(hostBytes.size + 1)
                                        hostValue[0] = hostBytes.size.toByte()
                                        for (index in hostBytes.indices) {
                                            hostValue[index + 1] = hostBytes[index]
                                        }
                                        paramLength += hostValue.size
                                        dpValue = hostValue
                                    } else {
                                        // Any other dp takes its stored value: '/' is stripped and
                                        // the hex pairs become bytes, so "0A/0B" gives 0A 0B. RAW
                                        // and STRING values get a length byte, giving 02 0A 0B.
                                        // Other types are copied into a zero-filled array of the
                                        // spec length, so with length 4 the value is 0A 0B 00 00.
                                        // A stored value longer than the spec length throws, and
                                        // no reply is sent.
                                        for ((key, storedValue) in map) {
                                            if (dpFeature.dpId == key.toInt()) {
                                                val hex =
                                                    storedValue.replace("/", "")
                                                val rawBytes = ByteArray(hex.length / 2)
                                                for (index in rawBytes.indices) {
                                                    rawBytes[index] =
                                                        (hex.substring(index * 2, index * 2 + 2)
                                                            .toInt(16) and 255).toByte()
                                                }
                                                if (dpFeature.specs.dataTypeSub == DataType.RAW.code || dpFeature.specs.dataTypeSub == DataType.STRING.code) {
                                                    val sizedValue = ByteArray(rawBytes.size + 1)
                                                    sizedValue[0] = (rawBytes.size and 255).toByte()
                                                    if (rawBytes.size != 0) {
                                                        System.arraycopy(
                                                            rawBytes, 0, sizedValue, 1,
                                                            rawBytes.size
                                                        )
                                                    }
                                                    paramLength += sizedValue.size
                                                    dpValue = sizedValue
                                                    break
                                                } else {
                                                    val fixedValue = ByteArray(dpFeature.specs.length)
                                                    if (rawBytes.size != 0) {
                                                        System.arraycopy(
                                                            rawBytes, 0, fixedValue, 0,
                                                            rawBytes.size
                                                        )
                                                    }
                                                    paramLength += fixedValue.size
                                                    dpValue = fixedValue
                                                    break
                                                }
                                            }
                                        }
                                        // A dp with no stored value still gets a slot: one zero
                                        // length byte for RAW and STRING, otherwise spec-length
                                        // zero bytes.
                                        if (dpValue == null) {
                                            if (dpFeature.specs.dataTypeSub == DataType.RAW.code || dpFeature.specs.dataTypeSub == DataType.STRING.code) {
                                                paramLength++
                                                dpValue = ByteArray(1)
                                            } else {
                                                paramLength += dpFeature.specs.length
                                                dpValue = ByteArray(dpFeature.specs.length)
                                            }
                                        }
                                    }
                                    // The extra 1 is the dp id byte written before each value.
                                    val nextLength = paramLength + 1
                                    if (dpValue != null) {
                                        dpValues[dpFeature.dpId] = dpValue
                                    }
                                    paramLength = nextLength
                                }
                            }
                            // Entries are written in HashMap iteration order, not in model order.
                            // Each one is the low byte of the dp id followed by its value.
                            val allParams = ByteArray(paramLength)
                            allParams[0] = AnswerCode.ANSWER_CODE_SUC.code
                            var offset = 1
                            val entries = dpValues.entries.iterator()
                            while (entries.hasNext()) {
                                val entry = entries.next()
                                allParams[offset] = (entry.key and 255).toByte()
                                offset++
                                System.arraycopy(entry.value, 0, allParams, offset, entry.value.size)
                                offset += entry.value.size
                            }
                            // A read-all reply always counts as a version read, which triggers the
                            // wait callback and may trigger the PARAMS init event below.
                            versionRequested = true
                            sendBytes = allParams
                        } else {
                            // Only the dp ids listed in the request
                            val dpValues = HashMap<Byte, ByteArray>()
                            // In this mode every payload byte, including the non-zero first one,
                            // is looked up as a dp id. Ids not found in the model are skipped and
                            // add nothing to the reply.
                            val requestedIds = list[2]
                            val requestedCount = requestedIds.size
                            var idIndex = 0
                            while (idIndex < requestedCount) {
                                val dpId = requestedIds[idIndex]
                                for (dpFeature in model.dpList!!) {
                                    // The model's dp id is truncated to a byte before the
                                    // comparison, and only the first matching dp is used.
                                    if (dpFeature.dpId.toByte() == dpId) {
                                        var dpValue: ByteArray? = null
                                        if (dpFeature.dpCode == DpCode.TIME.code) {
                                            paramLength += 4
                                            dpValue = DpCodec.longToBytes(T4Date.getT4DateCurrentTimeWithSecond().paramByDate)
                                        } else if (dpFeature.dpCode == DpCode.VER.code) {
                                            // Asking for VER marks the reply as a version read,
                                            // just like a read-all request.
                                            paramLength++
                                            val versionValue = byteArrayOf(((subDevice.paramVersion?.and(0xFF) ?: 1).toByte()))
                                            versionRequested = true
                                            dpValue = versionValue
                                        } else if (dpFeature.dpCode == DpCode.P_CODE.code) {
                                            // Unlike read-all, this branch answers P_CODE,
                                            // PORT_NUM and MODEL_CODE. They send the product
                                            // code's low byte, the port number's low byte (1 when
                                            // unset) and the two-byte model code.
                                            paramLength++
                                            dpValue = byteArrayOf((subDevice.pCode and 0xFF).toByte())
                                        } else if (dpFeature.dpCode == DpCode.PORT_NUM.code) {
                                            paramLength++
                                            dpValue = byteArrayOf(
                                                ((subDevice.portNumber ?: 1) and 0xFF).toByte()
                                            )
                                        } else if (dpFeature.dpCode == DpCode.MODEL_CODE.code) {
                                            paramLength += 2
                                            dpValue =
                                                DpCodec.intToBytes(
                                                    subDevice.modelCode,
                                                    2
                                                )
                                        } else if (dpFeature.dpCode == DpCode.UNITS.code) {
                                            // Units are encoded the same way as in the read-all
                                            // branch, defaulting to "0000" when there is no home.
                                            var unit = Business.mHome?.unit
                                            if (unit == null) {
                                                unit = "0000"
                                            }
                                            val unitBytes = ByteArray(unit.length / 2)
                                            for (index in unitBytes.indices) {
                                                unitBytes[index] =
                                                    (unit.substring(index * 2, index * 2 + 2)
                                                        .toInt(16) and 255).toByte()
                                            }
                                            val unitValue = ByteArray(unitBytes.size + 1)
                                            unitValue[0] = unitBytes.size.toByte()
                                            for (index in unitBytes.indices) {
                                                unitValue[index + 1] = unitBytes[index]
                                            }
                                            paramLength += unitValue.size
                                            dpValue = unitValue
                                        } else if (dpFeature.dpCode == DpCode.P_NET_INFO.code) {
                                            val hostBytes = (Business.HOST_NAME + ":" + Business.HOST_PORT).toByteArray()
                                            val hostValue = ByteArray(hostBytes.size + 1)
                                            hostValue[0] = hostBytes.size.toByte()
                                            for (index in hostBytes.indices) {
                                                hostValue[index + 1] = hostBytes[index]
                                            }
                                            paramLength += hostValue.size
                                            dpValue = hostValue
                                        } else {
                                            // Stored values are encoded as in the read-all branch,
                                            // and the break stops at the first matching key.
                                            for ((key, storedValue) in map) {
                                                if (dpFeature.dpId == key.toInt()) {
                                                    val hex = storedValue.replace("/", "")
                                                    val rawBytes = ByteArray(hex.length / 2)
                                                    for (index in rawBytes.indices) {
                                                        rawBytes[index] =
                                                            (hex.substring(index * 2, index * 2 + 2)
                                                                .toInt(16) and 255).toByte()
                                                    }
                                                    if (dpFeature.specs.dataTypeSub == DataType.RAW.code || dpFeature.specs.dataTypeSub == DataType.STRING.code) {
                                                        val sizedValue = ByteArray(rawBytes.size + 1)
                                                        sizedValue[0] = (rawBytes.size and 255).toByte()
                                                        if (rawBytes.size != 0) {
                                                            System.arraycopy(
                                                                rawBytes, 0, sizedValue,
                                                                1, rawBytes.size
                                                            )
                                                        }
                                                        paramLength += sizedValue.size
                                                        dpValue = sizedValue
                                                    } else {
                                                        val fixedValue = ByteArray(dpFeature.specs.length)
                                                        if (rawBytes.size != 0) {
                                                            System.arraycopy(
                                                                rawBytes, 0, fixedValue, 0,
                                                                rawBytes.size
                                                            )
                                                        }
                                                        paramLength += fixedValue.size
                                                        dpValue = fixedValue
                                                    }
                                                    break
                                                }
                                            }
                                            if (dpValue == null) {
                                                if (dpFeature.specs.dataTypeSub == DataType.RAW.code || dpFeature.specs.dataTypeSub == DataType.STRING.code) {
                                                    paramLength++
                                                    dpValue = ByteArray(1)
                                                } else {
                                                    paramLength += dpFeature.specs.length
                                                    dpValue = ByteArray(dpFeature.specs.length)
                                                }
                                            }
                                        }
                                        val nextLength = paramLength + 1
                                        if (dpValue != null) {
                                            dpValues[dpId] = dpValue
                                        }
                                        paramLength = nextLength
                                        break
                                    }
                                }
                                idIndex++
                            }
                            // The keys are already bytes here, so each id is written exactly as it
                            // appeared in the request.
                            val requestedParams = ByteArray(paramLength)
                            requestedParams[0] = AnswerCode.ANSWER_CODE_SUC.code
                            var offset = 1
                            val entries = dpValues.entries.iterator()
                            while (entries.hasNext()) {
                                val entry = entries.next()
                                requestedParams[offset] = entry.key
                                offset++
                                System.arraycopy(entry.value, 0, requestedParams, offset, entry.value.size)
                                offset += entry.value.size
                            }
                            sendBytes = requestedParams
                        }
                        // The reply is sent before the wait callback and the init event are
                        // handled.
                        service.sendData(DpCodec.buildFrame(
                                sendBytes,
                                CommandCode.CODE_READ_DEVICE_PARAM, true
                            ), scanBleDevice)
                        // dispatchWaitCallback is called with a null action for this did, but only
                        // after a version read.
                        if (versionRequested) {
                            service.dispatchWaitCallback(null, scanBleDevice.did!!)
                        }
                        Logger2.logDebug(
                            service.tag,
                            "CODE_READ_DEVICE_PARAM, flag=" + scanBleDevice.connectState.name
                        )
                        // The PARAMS init event is posted when a version read reaches a CONNECTED
                        // device, or after any read while the device is already in PARAMS.
                        if ((versionRequested && scanBleDevice.connectState == BleDeviceInfo.BleDeviceConnState.CONNECTED) || scanBleDevice.connectState == BleDeviceInfo.BleDeviceConnState.PARAMS) {
                            run {
                                val initMsg = EventMsg()
                                initMsg.target = "BleService"
                                initMsg.action = Action.BLE_EVENT_INIT_DEVICE
                                initMsg.data1 = scanBleDevice.did
                                val params = BleDeviceInfo.BleDeviceConnState.PARAMS
                                initMsg.data2 = params
                                BleService.postEventToBus(initMsg)
                            }
                        }
                    }
                } else if (list[1][0] == CommandCode.CODE_SEND_DEVICE_PARAM.code) {
                    // The send-param answer is posted with true only for the success code, and a
                    // failure also dispatches the wait callback for BLE_RECEIVER_SEND_PARAM. An
                    // empty payload throws before anything is posted.
                    val sendParamMsg = EventMsg()
                    sendParamMsg.target = scanBleDevice.did
                    sendParamMsg.action = Action.BLE_RECEIVER_SEND_PARAM
                    val succeeded = list[2][0] == AnswerCode.ANSWER_CODE_SUC.code
                    sendParamMsg.data1 = succeeded
                    BleService.postEventToBus(sendParamMsg)
                    if (!succeeded) {
                        service.dispatchWaitCallback(Action.BLE_RECEIVER_SEND_PARAM, scanBleDevice.did!!)
                    }
                } else if (list[1][0] == CommandCode.CODE_SEND_CONTROL.code) {
                    // The answer is matched to the message in flight on this device's queue, which
                    // counts only when confirmFlag is 1 and currentKey is not -1. Its listener, if
                    // any, is cast to ControlCallback and receives the outcome. Whatever the
                    // answer, the queue's removeMsg runs at the end of this branch.
                    val answer = list[2]
                    val msgQueue: EventMsgQueue? = service.sendQueues.firstOrNull { it.getDevice().did == scanBleDevice.did }
                    val current = if (msgQueue != null && msgQueue.confirmFlag == 1 && msgQueue.currentKey != -1) {
                        msgQueue.msgList.get(msgQueue.currentKey)
                    } else null
                    val callback = current?.listener as ControlCallback?

                    if (answer.isEmpty()) {
                        // An empty answer is reported as a data error both on the bus and to the
                        // callback.
                        BleService.postSingleAction(
                            Action.BLE_RECEIVER_RETURN_DATA_ERROR,
                            scanBleDevice.did!!)
                        if (callback != null) {
                            ControlCallback.notifyError(callback, BleErrorCode.DATA_ERROR)
                        }
                    } else if (answer[0] == AnswerCode.ANSWER_CODE_SUC.code || answer[0] == AnswerCode.ANSWER_CODE_SAME_WORK_MODEL.code) {
                        // The result text is the second byte as a signed decimal plus a comma.
                        // Each later byte is then converted through a DialogDismissListener(8)
                        // instance, and the results are joined without separators. For example,
                        // SUC, 5 gives "5," and SUC, -2 gives "-2,", while a one-byte answer gives
                        // an empty result.
                        var result = ""
                        if (answer.size >= 2) {
                            result = answer[1].toInt().toString() + ","
                            if (answer.size >= 3) {
                                val extra = ByteArray(answer.size - 2)
                                System.arraycopy(answer, 2, extra, 0, extra.size)
                                result =
                                    result + extra.joinToString("") { DialogDismissListener(8).invoke(it) as String }
                            }
                        }
                        // With nothing in flight, the first wait message for this did supplies the
                        // control message. Otherwise the in-flight message is used, but only if
                        // its data1 is this did. Either way only BLE_EVENT_SEND_CONTROL and
                        // BLE_EVENT_SEND_CONTROL_RN messages are recorded.
                        if (current == null) {
                            val waitMsg = service.waitMsgs.firstOrNull { (it.msg.data1 as String) == scanBleDevice.did }
                            if (waitMsg != null) {
                                val action = waitMsg.msg.action
                                val mappedAction = when (action) { Action.BLE_EVENT_SEND_CONTROL -> 1; Action.BLE_EVENT_SEND_CONTROL_RN -> 2; else -> -1 }
                                if (mappedAction == 1 || mappedAction == 2) {
                                    service.recordControlEvent(waitMsg.msg)
                                }
                            }
                        } else {
                            val targetDid = current.data1 as String
                            if (targetDid == scanBleDevice.did) {
                                val action = current.action
                                val mappedAction = when (action) { Action.BLE_EVENT_SEND_CONTROL -> 1; Action.BLE_EVENT_SEND_CONTROL_RN -> 2; else -> -1 }
                                if (mappedAction == 1 || mappedAction == 2) {
                                    service.recordControlEvent(current)
                                }
                            }
                        }
                        // The second argument of onSuccess is true only when the answer code is
                        // the same-work-model code.
                        BleService.postSingleAction(Action.BLE_RECEIVER_SEND_CONTROL, scanBleDevice.did!!)
                        callback?.onSuccess(result, answer[0] == AnswerCode.ANSWER_CODE_SAME_WORK_MODEL.code)
                    } else if (answer[0] == AnswerCode.ANSWER_CODE_LOW_POWER.code) {
                        // Low-power and frequent-operation answers are both posted as agreement
                        // errors, but they reach the callback as NO_POWER and FREQUENT_OPERATION.
                        BleService.postSingleAction(
                            Action.BLE_RECEIVER_RETURN_AGREEMENT_ERROR,
                            scanBleDevice.did!!)
                        if (callback != null) {
                            ControlCallback.notifyError(callback, BleErrorCode.NO_POWER)
                        }
                    } else if (answer[0] == AnswerCode.ANSWER_CODE_FREQUENT_OPERATION.code) {
                        BleService.postSingleAction(
                            Action.BLE_RECEIVER_RETURN_AGREEMENT_ERROR,
                            scanBleDevice.did!!)
                        if (callback != null) {
                            ControlCallback.notifyError(callback, BleErrorCode.FREQUENT_OPERATION)
                        }
                    } else {
                        // A same-version answer is not treated as an error and fires no callback.
                        // A CONNECTED or PARAMS device posts the PARAMS init event instead.
                        if (answer[0] == AnswerCode.ANSWER_CODE_SAME_VER.code) {
                            if (scanBleDevice.connectState == BleDeviceInfo.BleDeviceConnState.CONNECTED || scanBleDevice.connectState == BleDeviceInfo.BleDeviceConnState.PARAMS) {
                                run {
                                    val initMsg = EventMsg()
                                    initMsg.target = "BleService"
                                    initMsg.action = Action.BLE_EVENT_INIT_DEVICE
                                    initMsg.data1 = scanBleDevice.did
                                    val params = BleDeviceInfo.BleDeviceConnState.PARAMS
                                    initMsg.data2 = params
                                    BleService.postEventToBus(initMsg)
                                }
                            }
                        } else {
                            // Any other code is an agreement error, and the callback also receives
                            // the raw answer byte as a signed int.
                            BleService.postSingleAction(
                                Action.BLE_RECEIVER_RETURN_AGREEMENT_ERROR,
                                scanBleDevice.did!!)
                            if (callback != null) {
                                callback.onError(BleErrorCode.AGREEMENT_ERROR, answer[0].toInt())
                            }
                        }
                    }
                    // removeMsg runs for every control answer, including empty and error ones.
                    msgQueue?.removeMsg()
                } else if (list[1][0] == CommandCode.CODE_READ_HISTORY.code) {
                    // The pending message is removed from the queue, then the whole history
                    // payload goes to the sensor recorder. With no recorder the payload is
                    // dropped, and nothing is sent back.
                    val history = list[2]
                    val msgQueue: EventMsgQueue? = service.sendQueues.firstOrNull { it.getDevice().did == scanBleDevice.did }
                    msgQueue?.removeMsg()
                    service.sensorRecorder?.parseDeviceHistory(scanBleDevice.did!!, history)
                } else if (list[1][0] == CommandCode.CODE_REPORT_EVENT.code) {
                    // handleReceiveEvent runs before the reply is built, and the reply echoes the
                    // payload's first byte after SUC or DATA_ERR. An empty payload throws after
                    // the event was handled, so no reply is sent.
                    val event = list[2]
                    service.sendData(DpCodec.buildFrame(
                            byteArrayOf(
                                if (service.handleReceiveEvent(scanBleDevice, event)) AnswerCode.ANSWER_CODE_SUC.code else AnswerCode.ANSWER_CODE_DATA_ERR.code,
                                list[2][0]
                            ), CommandCode.CODE_REPORT_EVENT, true
                        ), scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_REPORT_RECORD.code) {
                    Logger2.logDebug(service.tag, "parseDeviceRecord 收到 ==开始解析==")
                    // Without a special recorder the record is answered with DATA_ERR. The first
                    // payload byte is echoed in either case.
                    val record = list[2]
                    var parsed = false
                    val specialRecorder = service.specialRecorder
                    if (specialRecorder != null) {
                        parsed = specialRecorder.parseDeviceRecord(scanBleDevice.did!!, record)
                    }
                    val frame = DpCodec.buildFrame(
                        byteArrayOf(
                            if (parsed) AnswerCode.ANSWER_CODE_SUC.code else AnswerCode.ANSWER_CODE_DATA_ERR.code,
                            list[2][0]
                        ), CommandCode.CODE_REPORT_RECORD, true
                    )
                    Logger2.logDebug(
                        service.tag,
                        "parseDeviceRecord res==" + AppUtils.bytesToHex(frame)
                    )
                    service.sendData(frame, scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_REPORT_HEART.code) {
                    // A heartbeat is used only when there is an app device and the payload is
                    // exactly two bytes: the device's state version, then its param version. A
                    // param change counts only when a local paramVersion exists and differs from
                    // the device's.
                    val subDevice = scanBleDevice.appDevice
                    if (subDevice != null && list[2].size == 2) {
                        val deviceStateVer = AppUtils.bytesToLong(byteArrayOf(list[2][0])).toInt()
                        val deviceParamVer = AppUtils.bytesToLong(byteArrayOf(list[2][1])).toInt()
                        Logger2.logError(
                            service.tag,
                            "Service CODE_REPORT_HEART paramVersion=" + subDevice.paramVersion + ", deviceVersion=" + deviceParamVer
                        )
                        Logger2.logError(
                            service.tag,
                            "Service CODE_REPORT_HEART StatusVersion=" + scanBleDevice.stateVer + ", deviceVersion=" + deviceStateVer
                        )
                        val paramChanged = if (subDevice.paramVersion != null) {
                            val version = subDevice.paramVersion
                            version == null || version != deviceParamVer.toLong()
                        } else false
                        val stateChanged = scanBleDevice.stateVer != deviceStateVer
                        // When only one version changed, only that part is requested: statuses for
                        // a changed state version, params for a changed param version. When both
                        // changed, the device is reset to CONNECTED before params are requested.
                        // For example, with local stateVer 3 and paramVersion 7, heartbeat 04 07
                        // only requests statuses, while 04 08 sends the state back to CONNECTED.
                        // When neither changed, nothing happens.
                        if (!paramChanged || !stateChanged) {
                            if (stateChanged) {
                                service.sendStatusRequest(scanBleDevice, subDevice)
                            } else if (paramChanged) {
                                BleService.sendParamsRequest(scanBleDevice)
                            }
                        } else {
                            scanBleDevice.connectState = BleDeviceInfo.BleDeviceConnState.CONNECTED
                            BleService.sendParamsRequest(scanBleDevice)
                        }
                    }
                } else if (list[1][0] == CommandCode.CODE_SEND_UPGRADE_NOTIFICATION.code) {
                    // The upgrade listener registered for this did, if any, is told the outcome of
                    // the upgrade notice. Success starts progress at 0. Any other answer, or an
                    // empty payload, resets the download with the code given in that call.
                    val answer = list[2]
                    val upgradeListener = service.firmwareListeners[scanBleDevice.did] as UpgradeProgressHelper?
                    if (answer.isNotEmpty()) {
                        if (answer[0] == AnswerCode.ANSWER_CODE_SUC.code) {
                            upgradeListener?.updateDownloadProgress(0.0f)
                        } else if (answer[0] == AnswerCode.ANSWER_CODE_SAME_VER.code) {
                            upgradeListener?.resetDownload(8)
                        } else if (answer[0] == AnswerCode.ANSWER_CODE_LOW_POWER.code) {
                            upgradeListener?.resetDownload(9)
                        } else {
                            upgradeListener?.resetDownload(6)
                        }
                    } else {
                        upgradeListener?.resetDownload(2)
                    }
                } else if (list[1][0] == CommandCode.CODE_READ_UPGRADE_FILE.code) {
                    // The device reads the upgrade file in chunks. Without an app device nothing
                    // is sent. Every other path ends in exactly one reply: the success code with
                    // optional data, or DATA_ERR.
                    val request = list[2]
                    val upgradeListener = service.firmwareListeners[scanBleDevice.did] as UpgradeProgressHelper?
                    val subDevice = scanBleDevice.appDevice ?: return
                    var fileReply: ByteArray
                    if (request.isNotEmpty()) {
                        if (request.size >= 6) {
                            try {
                                // Request: 4 bytes start index, 2 bytes length, optional flag to echo the index
                                val startBytes = ByteArray(4)
                                System.arraycopy(request, 0, startBytes, 0, 4)
                                val startIndex = AppUtils.bytesToLong(startBytes)
                                val lengthBytes = ByteArray(2)
                                System.arraycopy(request, 4, lengthBytes, 0, 2)
                                val chunkLength = AppUtils.bytesToLong(lengthBytes).toInt()
                                // Echo is requested only by a seventh byte from 1 to 127. A byte
                                // of 0x80 or more is negative and does not count, and a request of
                                // any length other than 7 has no echo.
                                val echoIndex = request.size == 7 && request[6] > 0
                                // The file is looked up per model code under the files directory.
                                // A missing file resets the download and is answered with
                                // DATA_ERR.
                                val fileName = "sub_" + subDevice.modelCode + ".upgrade"
                                val filesDirPath = FileUtils.getFilesDirPath() + "/sub_upgrade_file/"
                                FileUtils.ensureDirectory(filesDirPath)
                                val file = File(filesDirPath + fileName)
                                if (file.exists()) {
                                    val fileSize = file.length()
                                    Logger2.logError(service.tag, "read file fileSize=" + file.length())
                                    Logger2.logError(
                                        service.tag,
                                        "read file startIndex=$startIndex, length=$chunkLength"
                                    )
                                    // A start index equal to the file size gets SUC alone, and
                                    // here the length field is not a read size. A length of 0 sets
                                    // progress to 1.0, while 1, 2 and any other value reset the
                                    // download with different codes.
                                    if (fileSize == startIndex) {
                                        fileReply = byteArrayOf(AnswerCode.ANSWER_CODE_SUC.code)
                                        if (chunkLength != 0) {
                                            if (chunkLength == 1) {
                                                upgradeListener?.resetDownload(3)
                                            } else if (chunkLength != 2) {
                                                upgradeListener?.resetDownload(2)
                                            } else {
                                                upgradeListener?.resetDownload(4)
                                            }
                                        } else {
                                            upgradeListener?.updateDownloadProgress(1.0f)
                                        }
                                    } else {
                                        // Up to chunkLength bytes are read after skipping
                                        // startIndex. Near the end of the file read may return
                                        // fewer, and only the bytes read are sent. A start index
                                        // beyond the file size reads -1 and is answered with
                                        // DATA_ERR.
                                        val chunk = ByteArray(chunkLength)
                                        val read = FileInputStream(file).use { fileInputStream ->
                                            fileInputStream.skip(startIndex)
                                            fileInputStream.read(chunk, 0, chunkLength)
                                        }
                                        if (read == -1) {
                                            fileReply = byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code)
                                        } else {
                                            // The reply is SUC, then the four start-index bytes as
                                            // received when echo was requested, then the data. For
                                            // example, with file size 1000, start 960 and length
                                            // 64, 40 bytes are read. The reply is 41 bytes, or 45
                                            // with echo, and progress is (960 + 40) / 1000 = 1.0.
                                            val chunkReply = ByteArray(if (echoIndex) read + 5 else read + 1)
                                            chunkReply[0] = AnswerCode.ANSWER_CODE_SUC.code
                                            Logger2.logError(
                                                service.tag,
                                                "fileByte=" + chunk.joinToString("") { DialogDismissListener(9).invoke(it) as String }
                                            )
                                            var offset = 1
                                            if (echoIndex) {
                                                System.arraycopy(startBytes, 0, chunkReply, 1, startBytes.size)
                                                offset = startBytes.size + 1
                                            }
                                            System.arraycopy(chunk, 0, chunkReply, offset, read)
                                            val progress = (startIndex + read).toFloat() / file.length().toFloat()
                                            upgradeListener?.updateDownloadProgress(progress)
                                            fileReply = chunkReply
                                        }
                                    }
                                } else {
                                    upgradeListener?.resetDownload(1)
                                    fileReply = byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code)
                                }
                            } catch (e: Exception) {
                                // Any failure while parsing, opening or reading resets the
                                // download and is answered with DATA_ERR, so the device still gets
                                // a reply.
                                Logger2.logError(service.tag, e.message)
                                e.printStackTrace()
                                upgradeListener?.resetDownload(2)
                                fileReply = byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code)
                            }
                        } else {
                            // A non-empty request shorter than six bytes cannot hold a start and a
                            // length, so it is refused the same way.
                            upgradeListener?.resetDownload(2)
                            fileReply = byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code)
                        }
                    } else {
                        upgradeListener?.resetDownload(2)
                        fileReply = byteArrayOf(AnswerCode.ANSWER_CODE_DATA_ERR.code)
                    }
                    service.sendData(DpCodec.buildFrame(
                            fileReply,
                            CommandCode.CODE_READ_UPGRADE_FILE, true
                        ), scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_REPORT_DEVICE_STATS.code) {
                    // A stats report is acknowledged only when a model is found for the app
                    // device's model code, or for the scanned modCode when there is no app device.
                    // Otherwise there is no reply.
                    val modCode = scanBleDevice.appDevice?.modelCode ?: scanBleDevice.modCode ?: return
                    GlobalModelUtils.findAndBindModelCode(modCode) ?: return
                    service.sendData(DpCodec.buildFrame(
                            byteArrayOf(AnswerCode.ANSWER_CODE_SUC.code),
                            CommandCode.CODE_REPORT_DEVICE_STATS, true
                        ), scanBleDevice)
                } else if (list[1][0] == CommandCode.CODE_READ_DEVICE_STATS.code) {
                    // The model code comes from the app device first, then from the code stored on
                    // the scanned device.
                    val stats = list[2]
                    val appDevice = scanBleDevice.appDevice
                    val modelCode = if (appDevice != null) appDevice.modelCode else null
                    val resolvedModelCode = modelCode ?: scanBleDevice.modCode
                    // A one-byte answer of SUC or NONSUPPORT means there are no attributes. A
                    // device that still had attributes has them cleared and reports the empty
                    // list, while one that had none reports nothing. Other one-byte answers are
                    // ignored.
                    if (stats.size == 1) {
                        if (stats[0] == AnswerCode.ANSWER_CODE_SUC.code || stats[0] == AnswerCode.ANSWER_CODE_NONSUPPORT_ORDER.code) {
                            val emptyAttributes = ArrayList<DeviceAttribute>()
                            if (!scanBleDevice.attributeList.isNullOrEmpty()) {
                                scanBleDevice.attributeList = emptyAttributes
                                service.reportAttribute(scanBleDevice, emptyAttributes,
                                    { AttributeSuccessTask(0, scanBleDevice, service).invoke() }
                                )
                            }
                        }
                    } else if (resolvedModelCode != null) {
                        val model = GlobalModelUtils.findAndBindModelCode(resolvedModelCode)
                        if (model != null) {
                            // The stats are decoded against the model. Each dp with a type value
                            // becomes an attribute made of its dp id and its value bytes joined
                            // through DialogDismissListener(10).
                            val deviceStats = DpDeviceStatus.analyzeDpDeviceStats(
                                stats, model, true
                            )
                            val attributes = ArrayList<DeviceAttribute>()
                            for (dpDeviceStatus in deviceStats) {
                                if (dpDeviceStatus.typeValue != null) {
                                    val typeValue = dpDeviceStatus.typeValue!!
                                    val valueText = typeValue.joinToString("") { DialogDismissListener(10).invoke(it) as String }
                                    attributes.add(
                                        DeviceAttribute(
                                            dpDeviceStatus.dpId.toString(),
                                            valueText
                                        )
                                    )
                                }
                            }
                            // The attribute list is replaced before anything is reported. Without
                            // an app device, the result is posted directly with true. With one, a
                            // non-empty list is reported to the service with
                            // AttributeSuccessTask(1, ...) as the success action, and an empty
                            // list is posted with false.
                            scanBleDevice.attributeList = attributes
                            if (appDevice == null) {
                                val attributeMsg = EventMsg()
                                attributeMsg.target = scanBleDevice.did
                                attributeMsg.action = Action.BLE_RECEIVER_ATTRIBUTE_SUC
                                attributeMsg.data1 = scanBleDevice
                                attributeMsg.data2 = true
                                BleService.postEventToBus(attributeMsg)
                            } else if (attributes.isNotEmpty()) {
                                service.reportAttribute(scanBleDevice, attributes,
                                    { AttributeSuccessTask(1, scanBleDevice, service).invoke() }
                                )
                            } else {
                                val attributeMsg = EventMsg()
                                attributeMsg.target = scanBleDevice.did
                                attributeMsg.action = Action.BLE_RECEIVER_ATTRIBUTE_SUC
                                attributeMsg.data1 = scanBleDevice
                                attributeMsg.data2 = false
                                BleService.postEventToBus(attributeMsg)
                            }
                        }
                    }
                } else {
                    // Any command code not handled above is posted as the raw frame bytes,
                    // unparsed.
                    val receiveMsg = EventMsg()
                    receiveMsg.target = scanBleDevice.did
                    receiveMsg.action = Action.BLE_RECEIVER_RECEIVE_DATA
                    receiveMsg.data1 = data
                    BleService.postEventToBus(receiveMsg)
                }

                // This runs after every branch that did not return, so each handler above can
                // still read the wait messages before they are dropped. In CONNECTED, STATE,
                // PARAMS or SUC, a connection request posts BLE_EVENT_REDONE_MSG. Every other
                // command except authentication drops all wait messages of this did under the
                // service's lock. In any other state, such as AUTH or CONN, nothing happens here.
                when (scanBleDevice.connectState) {
                    BleDeviceInfo.BleDeviceConnState.CONNECTED,
                    BleDeviceInfo.BleDeviceConnState.STATE,
                    BleDeviceInfo.BleDeviceConnState.PARAMS,
                    BleDeviceInfo.BleDeviceConnState.SUC -> {
                        if (list[1][0] == CommandCode.CODE_REQUEST_CONNECTION.code) {
                            val redoneMsg = EventMsg()
                            redoneMsg.target = "BleService"
                            redoneMsg.action = Action.BLE_EVENT_REDONE_MSG
                            redoneMsg.data1 = scanBleDevice.did
                            BleService.postEventToBus(redoneMsg)
                        } else if (list[1][0] != CommandCode.CODE_AUTHENTICATION.code) {
                            // Drop the wait messages of this device
                            synchronized(service.waitMsgLock) {
                                // The iterator's remove drops entries while the list is being
                                // walked. data1 is cast to String, so a wait message with other
                                // data1 throws.
                                val iterator = service.waitMsgs.iterator()
                                while (iterator.hasNext()) {
                                    if ((iterator.next().msg.data1 as String) == scanBleDevice.did) {
                                        iterator.remove()
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            // After the stack trace is printed, the formatted exception is logged under the
            // service tag.
            e.printStackTrace()
            Logger2.logError(service.tag, ExceptionFormatter.format(e))
        }
    }
}
