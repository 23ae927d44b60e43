/*
 * Keeps a BLE device controller's three lists (bleDevices, connectingDevices and foundDevices) in
 * step with incoming BLE events, matching entries by Bluetooth address. onStateChanged branches
 * first on the event and then, for most events, on manager.state. The same event can therefore
 * prune, move or replace entries in scan state, prune more widely in idle state, or do nothing in
 * connect state. All list work happens inside manager.lock, so other code touching these lists
 * must take that same lock. Some branches hand work to new threads (DispatchRunnable, ConnectTask)
 * or post EventMsg objects on the default EventBus.
 */
package app.ble

import org.greenrobot.eventbus.EventBus
import app.dispatch.DispatchRunnable
import app.util2.Logger2
import ble.BleEvent
import ble.BleEventListener
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

/**
 * callback and autoConnect are not used by the handler itself; they are only forwarded to each
 * ConnectTask started on EVENT_BT_SERVICE_INIT_SUCCESS.
 */
class BleStateHandler(val manager: BleDeviceController, val callback: BleDatumCode?, val autoConnect: Boolean): BleEventListener {
    /**
     * DISCOVERED and both SERVICE_INIT events skip a null device. The removal branches reach the
     * address through safe calls, so a null device gives a null address to compare against.
     */
    override fun onStateChanged(state: BleEvent,device: BleDevice?) {
        when (state) {
            BleEvent.EVENT_BT_BOND_FINISH -> {
                // The state is read before the lock is taken; only the list work below runs under
                // the lock.
                if (manager.state == BleState.STATE_SCAN){
                    synchronized(manager.lock){
                        // Pending connections are dropped wholesale. Then bleDevices is trimmed to
                        // the entries whose address also appears in foundDevices.
                        manager.connectingDevices.clear()
                        var i = 0
                        // i only advances when an entry is kept, because removeAt shifts the next
                        // entry into slot i. Example: bleDevices [A,B,C] with foundDevices [B]
                        // removes A (i stays 0), keeps B (i becomes 1), then removes C, leaving
                        // [B].
                        while ( i  < manager.bleDevices.size) {//遍历设备列表
                            var found = false
                            for (item in manager.foundDevices)//在新搜索到的设备列表中根据mac判断是否还存在该设备
                              if(item.bluetoothDevice.address == manager.bleDevices[i].bluetoothDevice.address) {
                                  found = true
                                  break;
                              }
                            if(!found){
                                manager.bleDevices.removeAt(i)
                            }else{
                                i ++
                            }
                        }
                    }
                }
            }
            // Ignored in idle state or with a null device. Otherwise the discovered device is
            // promoted from connectingDevices, refreshed in bleDevices, or appended.
            BleEvent.EVENT_BT_DISCOVERED -> {
                synchronized(manager.lock){
                    when(manager.state){
                        BleState.STATE_IDLE->{}
                        else->{
                            if (device != null) {
                                var i = 0
                                // After this loop, i is the index of the first address match, or
                                // equals the size when there is none.
                                while ( i  < manager.connectingDevices.size) {//在连接中设备列表中查找
                                    if(manager.connectingDevices[i].bluetoothDevice.address == device.bluetoothDevice.address) {
                                        break
                                    }
                                    i ++
                                }
                                // This is the same test as i < size. With an empty
                                // connectingDevices, size - 1 is -1 and i is 0, so control goes to
                                // the else branch. bleDevices gains the incoming device object,
                                // not the entry removed from connectingDevices.
                                if (i <= manager.connectingDevices.size - 1) {//从连接中设备列表移到设备列表
                                    manager.connectingDevices.removeAt(i)
                                    manager.bleDevices.add(device)
                                } else {
                                    var known = false
                                    for (item in manager.bleDevices) {//已在设备列表中则只更新蓝牙设备
                                        if(item.bluetoothDevice.address == device.bluetoothDevice.address) {
                                            // Only the bluetoothDevice of the existing entry is
                                            // replaced; the entry object and its other fields stay
                                            // as they were.
                                            item.bluetoothDevice = device.bluetoothDevice
                                            known = true
                                            break
                                        }
                                    }
                                    // An address found neither in connectingDevices nor in
                                    // bleDevices is appended as the incoming object.
                                    if (!known) manager.bleDevices.add(device)
                                }
                            }
                        }
                    }
                }
                return
            }
            // Connect state ignores this event. Scan state drops the device from bleDevices and
            // connectingDevices unless foundDevices holds its address. Idle state drops it from
            // all three lists.
            BleEvent.EVENT_BT_BOND_START -> {
                // i is shared by the successive removal loops and reset to 0 before each loop
                // after the first.
                var i = 0
                synchronized(manager.lock){
                    when(manager.state){
                        BleState.STATE_CONNECT->{}
                        BleState.STATE_SCAN->{
                            // forEach is inline, so this return leaves onStateChanged entirely and
                            // releases the lock. Both removal loops are skipped for a device that
                            // scanning has found.
                            manager.foundDevices.forEach {
                                if(it.bluetoothDevice.address == device?.bluetoothDevice?.address){
                                    return
                                }
                            }

                            // Every match is removed, not just the first: continue re-checks slot
                            // i after removeAt shifts the list.
                            while ( i  < manager.bleDevices.size) {//遍历设备列表
                                if(manager.bleDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    manager.bleDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            i = 0
                            val connectingDevices = manager.connectingDevices
                            while ( i  < connectingDevices.size) {//遍历连接中设备列表
                                if(connectingDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    connectingDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }
                        }
                        // Does the same removals as scan state, plus foundDevices, with no
                        // foundDevices guard.
                        BleState.STATE_IDLE->{
                            val connectingDevices = manager.connectingDevices
                            while ( i  < connectingDevices.size) {//遍历连接中设备列表
                                if(connectingDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    connectingDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            i = 0
                            while ( i  < manager.bleDevices.size) {//遍历设备列表
                                if(manager.bleDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    manager.bleDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            i = 0
                            while ( i  < manager.foundDevices.size) {//遍历搜索到的设备列表
                                if(manager.foundDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    manager.foundDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }
                        }
                        else -> {}
                    }
                }
            }
            // Removes the device per state as EVENT_BT_BOND_START does. Scan state here has no
            // foundDevices guard and also announces the disconnect.
            BleEvent.EVENT_BT_DISCONNECT ->{
                synchronized(manager.lock){
                    when(manager.state){
                        BleState.STATE_CONNECT->{}
                        BleState.STATE_SCAN->{
                            // Logs the incoming device's gatt. The loop below logs the stored
                            // entry's gatt for each match it removes.
                            Logger2.logError(manager.logTag,"STATE_BT_DISCONNECT -> bleState:STATE_SCAN "+device?.gatt.toString() )
                            var i = 0
                            while ( i  < manager.bleDevices.size) {//遍历设备列表
                                val item = manager.bleDevices[i]
                                if(item.bluetoothDevice.address == device?.bluetoothDevice?.address){
                                    Logger2.logError(manager.logTag,"STATE_BT_DISCONNECT -> bleState:STATE_SCAN  bleDevices:"+item.gatt )
                                    manager.bleDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            i = 0
                            val connectingDevices = manager.connectingDevices
                            while ( i  < connectingDevices.size) {//遍历连接中设备列表
                                if(connectingDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    connectingDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            // Posted while manager.lock is still held. mode is "multi", and data1
                            // carries the address, which is null when device is null.
                            val msg = EventMsg()
                            msg.mode = "multi"
                            msg.action = Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC
                            msg.data1 = device?.bluetoothDevice?.address
                            EventBus.getDefault().post(msg)
                        }
                        // Does the same three-list removal as EVENT_BT_BOND_START in idle state.
                        BleState.STATE_IDLE->{
                            var i = 0
                            val connectingDevices = manager.connectingDevices
                            while ( i  < connectingDevices.size) {//遍历连接中设备列表
                                if(connectingDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    connectingDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            i = 0
                            while ( i  < manager.bleDevices.size) {//遍历设备列表
                                if(manager.bleDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    manager.bleDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }

                            i = 0
                            while ( i  < manager.foundDevices.size) {//遍历搜索到的设备列表
                                if(manager.foundDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                                    manager.foundDevices.removeAt(i)
                                    continue
                                }
                                i ++
                            }
                        }
                        else -> {}
                    }
                }
            }
            // Retries undelivered data only. The payload is read from the incoming device, not
            // from the matched bleDevices entry.
            BleEvent.EVENT_BT_INITIATIVE_DISCONNECTED->{
                synchronized(manager.lock){
                // A device whose address is not in bleDevices gets no retry, even if it carries
                // failData.
                for ( i in 0 until manager.bleDevices.size) {//遍历设备列表
                    if(manager.bleDevices[i].bluetoothDevice.address == device?.bluetoothDevice?.address) {
                        if (device?.failData != null) {
                            val wifiData: ByteArray = device.failData!!
                            // Cleared before the thread starts, so a later event for the same
                            // device does not start this payload again.
                            device.failData = null
                            // The DispatchRunnable runs on its own thread, outside the lock held
                            // here. The return then ends handling.
                            Thread(DispatchRunnable(manager, wifiData, device, 27)).start() //重试一下上次未发送完毕的消息
                            return
                        }
                        break
                    }
                }
                }
            }
            // Replaces every bleDevices entry sharing the address with the incoming object, so
            // later lookups see its data.
            BleEvent.EVENT_BT_SERVICE_INIT_READY->{
                synchronized(manager.lock){
                    // A return inside synchronized releases the lock on exit.
                    if(manager.state == BleState.STATE_IDLE || device == null) return
                    for ( i in 0 until manager.bleDevices.size) {//向所有设备更新
                        if(manager.bleDevices[i].bluetoothDevice.address == device.bluetoothDevice.address) {
                            manager.bleDevices[i] = device//更新设备数据
                        }
                    }
                }
            }
            // Starts a connection task for the stored entry and announces that initialization
            // succeeded.
            BleEvent.EVENT_BT_SERVICE_INIT_SUCCESS->{
                synchronized(manager.lock){
                    if(manager.state == BleState.STATE_IDLE || device == null) return
                    var deviceBle:BleDevice? = null
                    // The loop has no break, so with duplicate addresses the last matching entry
                    // is picked.
                    for ( i in 0 until manager.bleDevices.size){//查找对应设备
                        if(manager.bleDevices[i].bluetoothDevice.address == device.bluetoothDevice.address) {
                            deviceBle = manager.bleDevices[i]
                        }
                    }

                    // When no entry matches, no ConnectTask starts, but the message below is still
                    // posted.
                    deviceBle?.let {
                        Thread(ConnectTask(callback,this,manager,it,autoConnect)).start()
                    }

                    // Unlike the disconnect message, this one carries no address. It is posted
                    // while the lock is held.
                    val msg = EventMsg()
                    msg.mode = "multi"
                    msg.action = Action.BLE_RECEIVER_INIT_DEVICE_SUC
                    EventBus.getDefault().post(msg)
                }
            }
            else -> {}
        }
    }
}
