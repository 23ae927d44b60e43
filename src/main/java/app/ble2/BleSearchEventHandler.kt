/*
 * Receives BLE state events for a BleService and turns each one into changes to the service's
 * device bookkeeping and into EventBus posts. One entry point drops events for a connecting entry
 * named "ralnolix_ble", logs the event, then branches on its type. Scan start and stop only post
 * an action. Connect success adds a connecting entry to the connected list, connect failure and
 * disconnect put the entry back to WAIT and cancel its send queues, and discovery, init, send
 * results, RSSI and PHY update the entry found by MAC address. All state it reads or changes lives
 * on the service, and devices are matched by Bluetooth address.
 */
package app.ble2

import ble.BleEvent
import ble.BleEventListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.rn.modules.ActionRunnable
import com.lorrotor.ralnolix.service.BleService
import app.device2.ProductModels
import app.log.LogHelpers
import app.util2.Logger2
import app.util2.TimedPoller

/**
 * Keeps no state of its own; every read and write goes through the service passed in.
 */
class BleSearchEventHandler(val service: BleService) : BleEventListener {
    /**
     * Handles one event; device may be null, and each branch past the scan events does nothing
     * when it is. The whole body runs inside one try, so a failure partway through a branch keeps
     * the changes already made and only logs the exception message.
     */
    override fun onStateChanged(state: BleEvent, device: BleDevice?) {
        try {
            // Events for a connecting entry named "ralnolix_ble" are dropped before logging or
            // dispatch. Only the first connecting entry with the same address is checked.
            if (device != null) {
                val connectingList: List<BleDeviceInfo> = service.connectingDevices
                for (info in connectingList) {
                    if (device.bluetoothDevice.getAddress() == info.bleDevice.bluetoothDevice.address) {
                        if ("ralnolix_ble" == info.name) {
                            return
                        }
                        break
                    }
                }
            }
            val tag: String = service.tag
            // Logged at error level for every event that passes the name filter, with the address,
            // or null when no device came with the event.
            Logger2.logError(tag, "bleSearchEventListener msg=" + state.name + " addr=" + (device?.bluetoothDevice?.address ?: null))
            // Scan start and stop are the only branches that act without a device. Event types not
            // listed reach the else branch and are ignored after logging.
            when (state) {
                BleEvent.STATE_SCAN_START -> {
                    BleService.postEventToBus(Action.BLE_RECEIVER_START_SCAN_SUC)
                    return
                }
                BleEvent.STATE_SCAN_STOP -> {
                    BleService.postEventToBus(Action.BLE_RECEIVER_STOP_SCAN_SUC)
                    return
                }
                // The first connecting entry with the event's address gets the new BleDevice, is
                // appended to connectedDevices, and has its did dropped from pendingConnectDids.
                // The entry is not removed from connectingDevices. With no matching connecting
                // entry, nothing happens.
                BleEvent.STATE_BT_CONNECT_SUC -> {
                    if (device != null) {
                        val connectingList2: List<BleDeviceInfo> = service.connectingDevices
                        for (bleDeviceInfo in connectingList2) {
                            if (device.bluetoothDevice.getAddress() == bleDeviceInfo.bleDevice.bluetoothDevice.address) {
                                bleDeviceInfo.bleDevice = device
                                val connectedList: Iterable<BleDeviceInfo> = service.connectedDevices
                                // Locks on the list object returned by service.connectedDevices,
                                // as the disconnect branch does before it removes entries.
                                synchronized(connectedList) {
                                    service.connectedDevices.add(bleDeviceInfo)
                                }
                                // Only the first did equal to the entry's did is removed, and the
                                // loop breaks right after the removal, so the iterator is not used
                                // again once the collection has changed.
                                val iterator3 = service.pendingConnectDids.iterator()
                                while (true) {
                                    if (iterator3.hasNext()) {
                                        val did = iterator3.next() as String
                                        if (did == bleDeviceInfo.did) {
                                            service.pendingConnectDids.remove(did)
                                            break
                                        }
                                    } else {
                                        break
                                    }
                                }
                                // Posted directly on the default EventBus with mode "multi",
                                // unlike the other branches, which use BleService helpers; data1
                                // carries the did of the connected entry.
                                val eventMsg = EventMsg()
                                eventMsg.mode = "multi"
                                eventMsg.action = Action.BLE_RECEIVER_CONNECT_DEVICE_SUC
                                eventMsg.data1 = bleDeviceInfo.did
                                org.greenrobot.eventbus.EventBus.getDefault().post(eventMsg)
                                // Scanning is stopped after a connect unless the service is in
                                // HomeScan; both paths return.
                                if (service.scanState !== ScanState.HomeScan) {
                                    service.bluetoothManager.stopScan()
                                    return
                                }
                                return
                            }
                        }
                        return
                    }
                    return
                }
                // Searches connectingDevices first and then connectedDevices, taking the first
                // address match. When an entry is found with a did, its wait messages are removed
                // and BLE_RECEIVER_CONNECT_DEVICE_FAIL is posted for that did. Its state goes back
                // to WAIT even when did is null.
                BleEvent.STATE_BT_CONNECT_FAIL -> {
                    if (device != null) {
                        Logger2.logError(service.tag, "STATE_BT_CONNECT_FAIL failDevice addr=" + device.bluetoothDevice.getAddress())
                        val connectingList3: List<BleDeviceInfo> = service.connectingDevices
                        var bleDeviceInfo2: BleDeviceInfo? = null
                        val iterator4: Iterator<BleDeviceInfo?> = connectingList3.iterator()
                        while (true) {
                            if (iterator4.hasNext()) {
                                val connect = iterator4.next() as BleDeviceInfo
                                if (connect.bleDevice.bluetoothDevice.address == device.bluetoothDevice.getAddress()) {
                                    bleDeviceInfo2 = connect
                                    break
                                }
                            } else {
                                break
                            }
                        }
                        if (bleDeviceInfo2 == null) {
                            val connectedList2 = service.connectedDevices
                            val iterator5 = connectedList2.iterator()
                            while (true) {
                                if (iterator5.hasNext()) {
                                    val it = iterator5.next()
                                    if ((it as BleDeviceInfo).bleDevice.bluetoothDevice.address == device.bluetoothDevice
                                            .getAddress()
                                    ) {
                                        bleDeviceInfo2 = it
                                        break
                                    }
                                } else {
                                    break
                                }
                            }
                        }
                        if (bleDeviceInfo2 != null) {
                            val did2 = bleDeviceInfo2.did
                            if (did2 != null) {
                                service.removeWaitMsgs(did2)
                                BleService.postSingleAction(
                                    Action.BLE_RECEIVER_CONNECT_DEVICE_FAIL,
                                    did2
                                )
                            }
                            bleDeviceInfo2.connectState = BleDeviceInfo.BleDeviceConnState.WAIT
                        }
                        // Matching send queues are collected into needRemove and removed in a
                        // second pass, so the list is not changed while the first loop walks it.
                        // Each queue has cancelAll called before it leaves service.sendQueues.
                        val sendQueues: List<EventMsgQueue> = service.sendQueues
                        val needRemove = ArrayList<EventMsgQueue>()
                        for (eventMsg2 in sendQueues) {
                            if ((eventMsg2).getDevice().bleDevice.bluetoothDevice.address == device.bluetoothDevice.getAddress()) {
                                needRemove.add(eventMsg2)
                            }
                        }
                        if (!needRemove.isEmpty()) {
                            for (msg in needRemove) {
                                msg.cancelAll()
                                service.sendQueues.remove(msg)
                            }
                            return
                        }
                        return
                    }
                    return
                }
                // Clears the connect in flight: if service.connectingInfo has this address, its
                // timeout thread is interrupted and dropped, and connectingInfo is set to null.
                BleEvent.STATE_BT_DISCONNECT -> {
                    if (device != null) {
                        val info2 = service.connectingInfo
                        if (info2 != null) {
                            val info2BleDevice = info2.bleDevice
                            if (info2BleDevice != null) {
                                val bluetoothDevice = info2BleDevice.bluetoothDevice
                                val address = bluetoothDevice?.address
                                if (address == device.bluetoothDevice.address) {
                                    val timeoutThread = service.timeoutThread
                                    if (timeoutThread != null) {
                                        timeoutThread.interrupt()
                                        service.timeoutThread = null
                                    }
                                    service.connectingInfo = null
                                }
                            }
                        }
                        // deviceInfo2 starts as the first connecting entry with this address. If
                        // there is none, it falls back to the first connected entry removed below,
                        // so the did used later can come from either list.
                        var deviceInfo2: BleDeviceInfo? = null
                        val connectingList4 = service.connectingDevices
                            .iterator()
                        while (true) {
                            if (connectingList4.hasNext()) {
                                val next1 = connectingList4.next() as BleDeviceInfo
                                if (next1.bleDevice.bluetoothDevice.address == device.bluetoothDevice.getAddress()) {
                                    deviceInfo2 = next1
                                    break
                                }
                            } else {
                                break
                            }
                        }
                        // Walks by index instead of an iterator because matching entries are
                        // removed in place. For each match, rssi is reset to 0 and the service is
                        // told of the disconnect: specialDisconnected handles BLE sensors and the
                        // bz501B product code, and updateData handles all other devices.
                        synchronized(service.connectedDevices) {
                            var index = 0
                            while (index < service.connectedDevices.size) {
                                val info3 = service.connectedDevices[index]
                                if (info3.bleDevice.bluetoothDevice.address == device.bluetoothDevice
                                        .getAddress()
                                ) {
                                    // The poller in service.eventThreadDelegate is interrupted and cleared
                                    // once for each matching entry.
                                    service.eventThreadDelegate?.interrupt()
                                    service.eventThreadDelegate = null
                                    service.connectedDevices.remove(info3)
                                    info3.rssi = 0
                                    // pCode and modelCode fall back to 0 when appDevice is null,
                                    // and those zeros go to Business.isBleSensor as they are.
                                    val pCode = info3.appDevice?.pCode ?: 0
                                    val productId = info3.appDevice?.modelCode ?: 0
                                    if (Business.isBleSensor(pCode, productId) || pCode == ProductModels.bz501B.pCode) {
                                        service.specialDisconnected(info3)
                                    } else {
                                        service.updateData(null, info3, false)
                                    }
                                    if (deviceInfo2 == null) {
                                        deviceInfo2 = info3
                                    }
                                    // the entry was removed, so the same index now holds the next one
                                    continue
                                }
                                index++
                            }
                        }
                        // The did is logged even when no entry matched; in that case it prints
                        // null.
                        val tag3: String = service.tag
                        val did3 = deviceInfo2?.did
                        Logger2.logError(
                            tag3,
                            "STATE_BT_DISCONNECT failDevice did=" + did3
                        )
                        // Wait messages are removed before the entry returns to WAIT. The
                        // reconnect checks below look for exactly that WAIT state on connecting
                        // entries.
                        val did4 = deviceInfo2?.did
                        if (did4 != null) {
                            service.removeWaitMsgs(did4)
                        }
                        deviceInfo2?.connectState =
                            BleDeviceInfo.BleDeviceConnState.WAIT
                        // Only an entry with a did gets the wait callback, the disconnected post
                        // and the direct-connect handling.
                        deviceInfo2?.let {
                            val did = it.did
                            if (did != null) {
                                service.dispatchWaitCallback(
                                    Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC,
                                    did
                                )
                                BleService.postDisconnected(it.did!!)
                                // When sensor direct connect is active, the disconnected did is
                                // reported, and then, under service.deviceLock, the connecting
                                // entry whose did equals currentDid() is marked connecting and
                                // reconnected, but only if it is in WAIT. Example: if current B is
                                // still WAIT when A disconnects, reconnectDevice(B's did) runs. If
                                // current is A itself and A came from connectingDevices, A was
                                // just set to WAIT above, so it is reconnected at once.
                                if (Business.sensorDirectConnUtils.isActive) {
                                    Business.sensorDirectConnUtils.updateResult(-2, did)
                                    synchronized(service.deviceLock) {
                                        val connectingDid =
                                            Business.sensorDirectConnUtils.currentDid()
                                        var connecting: BleDeviceInfo? = null
                                        val iterator2 = service.connectingDevices
                                            .iterator()
                                        while (true) {
                                            if (iterator2.hasNext()) {
                                                val next2 = iterator2.next() as BleDeviceInfo
                                                if (next2.did == connectingDid) {
                                                    connecting = next2
                                                    break
                                                }
                                            } else {
                                                break
                                            }
                                        }
                                        if (connecting != null && connecting.connectState
                                            === BleDeviceInfo.BleDeviceConnState.WAIT
                                        ) {
                                            Business.sensorDirectConnUtils.markConnecting(connectingDid)
                                            service.reconnectDevice(connecting.did!!)
                                        }
                                    }
                                }
                                // The same sequence for record direct connect runs independently,
                                // so both can act on one disconnect.
                                if (Business.recordDirectConnUtils.isActive) {
                                    Business.recordDirectConnUtils.updateResult(-2, did)
                                    synchronized(service.deviceLock) {
                                        val connectingDid2 =
                                            Business.recordDirectConnUtils.currentDid()
                                        var connecting2: BleDeviceInfo? = null
                                        val iterator3 =
                                            service.connectingDevices.iterator()
                                        while (true) {
                                            if (iterator3.hasNext()) {
                                                val next3 = iterator3.next() as BleDeviceInfo
                                                if (next3.did == connectingDid2) {
                                                    connecting2 = next3
                                                    break
                                                }
                                            } else {
                                                break
                                            }
                                        }
                                        if (connecting2 != null && connecting2.connectState
                                            === BleDeviceInfo.BleDeviceConnState.WAIT
                                        ) {
                                            Business.recordDirectConnUtils.markConnecting(connectingDid2)
                                            service.reconnectDevice(connecting2.did!!)
                                        }
                                    }
                                }
                            }
                        }
                        // The notifier is reset on every disconnect that carries a device, whether
                        // or not any entry matched.
                        service.notifier.reset(true)
                        // Send queues for this address are cancelled and removed in the same two
                        // passes as in the connect-fail branch.
                        val sendQueues2: List<EventMsgQueue> = service.sendQueues
                        val needRemove2 = ArrayList<EventMsgQueue>()
                        for (eventMsg3 in sendQueues2) {
                            if ((eventMsg3).getDevice().bleDevice.bluetoothDevice.address == device.bluetoothDevice.getAddress()) {
                                needRemove2.add(eventMsg3)
                            }
                        }
                        if (!needRemove2.isEmpty()) {
                            for (msg2 in needRemove2) {
                                msg2.cancelAll()
                                service.sendQueues.remove(msg2)
                            }
                            return
                        }
                        return
                    }
                    return
                }
                // For a known device with a did, the new BleDevice is stored, and a send queue is
                // created unless one already exists for that did. Queues here are matched by did,
                // while the fail and disconnect branches match them by address.
                BleEvent.STATE_BT_DISCOVERED -> {
                    if (device != null) {
                        val findDeviceByMac = service.findDeviceByMac(device.bluetoothDevice.getAddress())
                        if ((findDeviceByMac?.did) != null) {
                            findDeviceByMac.bleDevice = device
                            val sendQueues3: Iterable<EventMsgQueue> = service.sendQueues
                            val filter = ArrayList<EventMsgQueue>()
                            for (element in sendQueues3) {
                                if ((element).getDevice().did == findDeviceByMac.did) {
                                    filter.add(element)
                                }
                            }
                            if (filter.isEmpty()) {
                                // The queue and its ActionDispatcher are built around the same
                                // entry.
                                service.sendQueues.add(EventMsgQueue(service, findDeviceByMac, ActionDispatcher(2, service, findDeviceByMac)))
                                return
                            }
                            return
                        }
                        return
                    }
                    return
                }
                // Needs findDeviceByMac to return an entry with a did. It then posts the
                // init-success action and a BLE_EVENT_INIT_DEVICE message targeted at
                // "BleService", with CONNECTED in data2.
                BleEvent.STATE_BT_INIT -> {
                    if (device != null) {
                        val connectingList5 = service.connectingDevices
                        var deviceInfo: BleDeviceInfo? = null
                        val iterator6 = connectingList5.iterator()
                        while (true) {
                            if (iterator6.hasNext()) {
                                val next4 = iterator6.next()
                                if ((next4).bleDevice.bluetoothDevice.address == device.bluetoothDevice.getAddress()) {
                                    deviceInfo = next4
                                    break
                                }
                            } else {
                                break
                            }
                        }
                        val mac = device.bluetoothDevice.getAddress()
                        val findDeviceByMac2 = service.findDeviceByMac(mac)
                        if ((findDeviceByMac2?.did) == null) {
                            return
                        }
                        BleService.postSingleAction(Action.BLE_RECEIVER_INIT_DEVICE_SUC, findDeviceByMac2.did!!)
                        val msg3 = EventMsg()
                        msg3.target = "BleService"
                        msg3.action = Action.BLE_EVENT_INIT_DEVICE
                        msg3.data1 = findDeviceByMac2.did
                        msg3.data2 = BleDeviceInfo.BleDeviceConnState.CONNECTED
                        BleService.postEventToBus(msg3)
                        // Any running poller is interrupted before the field is overwritten, so
                        // the earlier one is stopped before its reference is lost. The disconnect
                        // branch interrupts this same field.
                        val poller = service.eventThreadDelegate
                        if (poller != null) {
                            poller.interrupt()
                            service.eventThreadDelegate = null
                        }
                        // The new poller pairs an AttributeSuccessTask with a BleInitTimeoutTask
                        // for this entry. A second BleInitTimeoutTask is registered with the
                        // notifier under the same did.
                        service.eventThreadDelegate = TimedPoller(
                            5000L,
                            1000L,
                            AttributeSuccessTask(findDeviceByMac2),
                            BleInitTimeoutTask(0, findDeviceByMac2, service)
                        )
                        service.notifier.register(findDeviceByMac2.did!!, BleInitTimeoutTask(1, findDeviceByMac2, service))
                    } else {
                        return
                    }
                }
                // The fail action is posted only when the MAC maps to an entry with a did. If the
                // device carries failData, that data is taken and cleared before a new thread runs
                // ActionRunnable with it. Because of this, a later fail event without new data
                // starts no second thread.
                BleEvent.STATE_BT_SEND_DATA_FAIL -> {
                    if (device != null) {
                        val dev = service.findDeviceByMac(device.bluetoothDevice.getAddress())
                        val failDid = dev?.did
                        if (failDid != null) {
                            BleService.postSingleAction(Action.BLE_RECEIVER_SEND_DATA_FAIL, failDid)
                        }
                        val addr = device.bluetoothDevice.getAddress()
                        if (service.findDeviceByMac(addr) != null && device.failData != null) {
                            val failData = device.failData!!
                            device.failData = null
                            Thread(ActionRunnable(service, failData, device, 1)).start()
                        }
                    }
                }
                // After the success action is posted for a known did, readRssi is called for any
                // entry found by MAC, even one without a did.
                BleEvent.STATE_BT_SEND_DATA_SUC -> {
                    if (device != null) {
                        val dev = service.findDeviceByMac(device.bluetoothDevice.getAddress())
                        val sucDid = dev?.did
                        if (sucDid != null) {
                            BleService.postSingleAction(Action.BLE_RECEIVER_SEND_DATA_SUC, sucDid)
                        }
                        if (dev != null) {
                            service.readRssi(dev)
                        }
                    }
                }
                // The RSSI and PHY branches copy the value from the event's BleDevice onto the
                // stored entry; for unknown addresses they only log.
                BleEvent.STATE_BT_RSSI -> {
                    if (device != null) {
                        Logger2.logInfo(service.tag, "BlueTooth RSSI=" + device.rssi)
                        val dev = service.findDeviceByMac(device.bluetoothDevice.getAddress())
                        if (dev != null) {
                            dev.rssi = device.rssi
                        }
                    }
                }
                BleEvent.STATE_BT_PHY -> {
                    if (device != null) {
                        Logger2.logInfo(service.tag, "BlueTooth PHY=" + device.phy)
                        val dev = service.findDeviceByMac(device.bluetoothDevice.getAddress())
                        if (dev != null) {
                            dev.phy = device.phy
                        }
                    }
                }
                else -> {
                    return
                }
            }
        } catch (e: Exception) {
            // Only the exception message is logged with the service tag.
            val tag3: String = service.tag
            LogHelpers.logMessage("searchEvent ", e.message, Logger2, tag3)
        }
    }
}
