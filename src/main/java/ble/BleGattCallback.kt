package ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.os.Build
import app.anim.PermissionChecker
import app.tasks.ConnectRunnable
import app.util2.Logger2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.bean.BleDevice
import java.util.UUID

/**
 * BleGattCallback is a class that extends BluetoothGattCallback to handle Bluetooth Low Energy (BLE) GATT client events.
 * It manages various BLE connection states, characteristic changes, service discoveries, and data transfers.
 *
 * @constructor Creates a BleGattCallback instance linked to a BleController
 * @param owner The BleController instance that owns this GATT callback
 *
 */
class BleGattCallback(
    val owner: BleController
) : BluetoothGattCallback() {

    /**
     * This method is called when a remote device sends a notification or indication for a characteristic.
     * It processes the received data, converts it to a hexadecimal string, and notifies registered listeners.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param characteristic The characteristic that has been modified on the remote device
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        super.onCharacteristicChanged(gatt, characteristic)

        // Each byte becomes a space plus two hex digits, so bytes 0x0A and 0xFF give " 0a ff".
        // Masking with 0xFF keeps a negative byte such as -1 as "ff" rather than "ffffffff".
        val data = characteristic.getValue()

        // Convert byte array to hexadecimal string representation
        val hexString = data.fold("") { acc, byte ->
            acc + " %02x".format(byte.toInt() and 0xFF)
        }

        // Prepare log message with data and connection details
        val logMessage = "收到数据:" + hexString + BleController.currentTime() + "，对象:" + gatt.device.address
        Logger2.logError(this.owner.tag, logMessage)

        // Create a BleDevice object from the received GATT connection
        val bleDevice = BleDevice(gatt)

        // Resolve the BleManager behind the event callback
        val eventCallback: BleManager? = this.owner.eventCallback?.let { callback ->
            callback.target as BleManager
        }

        // If callback exists, notify all registered listeners
        eventCallback?.let { gson ->
            Logger2.logError(gson.tag, "onReceiveData")

            // Listeners are reached only when an event callback exists, and its target must be a
            // BleManager or the cast throws. Otherwise the data is only logged.
            val listeners = gson.connectionListeners
            // The size is read once, and every listener receives the same data array.
            val size = listeners.size
            for (index in 0 until size) {
                listeners[index].onDataReceived(data, bleDevice)
            }
        }
    }


    /**
     * This method is called when a characteristic write operation has completed.
     * It handles the response from the remote device after a write operation.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param characteristic The characteristic that was written to
     * @param status The status of the write operation (GATT_SUCCESS if successful)
     */
    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
    }

    /**
     * This callback is triggered when the Bluetooth connection state changes.
     * It handles various connection states including:
     * - State: Disconnected (0)
     * - State: Connecting (1)
     * - State: Connected (2)
     * 
     * The method also handles error scenarios and permission checks for Android S+ devices.
     *
     * @param gatt The BluetoothGatt instance associated with the connection
     * @param status The status code associated with the state change
     * @param newState The new connection state (STATE_CONNECTED or STATE_DISCONNECTED)
     */
    override fun onConnectionStateChange(
        gatt: BluetoothGatt,
        status: Int,
        newState: Int
    ) {
        // On API 31 and above, a BLUETOOTH_CONNECT check with any result other than 0 returns
        // before any state handling. Neither connectedGatts nor any listener sees this change.
        super.onConnectionStateChange(gatt, status, newState)

        // Check Bluetooth permissions for Android S+ (SDK 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(
                RalnolixApp.mContext,
                "android.permission.BLUETOOTH_CONNECT"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // We don't have the necessary permissions, so we don't proceed with BLE operations
            return
        }

        // Get the MAC address of the device
        val macAddress = gatt.device.address
        val bleDevice = BleDevice(gatt)

        // Only these three states are handled; any other newState, such as disconnecting, does
        // nothing.
        when (newState) {
            // Case: Disconnected state
            BluetoothProfile.STATE_DISCONNECTED -> {
                // The gatt is closed and its entry cleared while gattLock is held once, so code
                // taking that lock sees both changes or neither. The address is mapped to null
                // rather than removed.
                Logger2.logError(
                    this.owner.tag,
                    "$gatt ###############  STATE_DISCONNECTED，对象:$macAddress"
                )

                // Synchronize access to connectedGatts map
                synchronized(this.owner.lock) {
                    // Clean up resources
                    gatt.close()
                    // Remove from connected devices map
                    this.owner.connectedGatts.put(macAddress, null)
                }

                // Notify owner about disconnection with appropriate state
                if (!this.owner.isEnabled()) {
                    // The owner gets STATE_BT_DISCONNECT only when isEnabled is false and
                    // STATE_BT_CONNECT_FAIL otherwise. Listeners below always get
                    // STATE_BT_DISCONNECT.
                    this.owner.notifyState(BleEvent.STATE_BT_DISCONNECT, bleDevice)
                } else {
                    Logger2.logError(
                        this.owner.tag,
                        "STATE_BT_CONNECT_FAIL  ####2####，对象:$macAddress"
                    )
                    this.owner.notifyState(BleEvent.STATE_BT_CONNECT_FAIL, bleDevice)
                }

                // Notify event listeners about the disconnection
                val eventCallback = this.owner.eventCallback
                eventCallback?.let { callback ->
                    BleManager.dispatchEvent(
                        callback.target as BleManager,
                        BleEvent.STATE_BT_DISCONNECT,
                        bleDevice
                    )
                }
            }

            // Case: Currently connecting
            BluetoothProfile.STATE_CONNECTING -> {
                // The gatt is stored while still connecting, so the map already holds it before
                // the connection completes.
                Logger2.logError(
                    this.owner.tag,
                    "$gatt BluetoothProfile.STATE_CONNECTING ################   对象:$macAddress"
                )

                // Synchronize access to connectedGatts map
                synchronized(this.owner.lock) {
                    // Add device to connected devices map
                    this.owner.connectedGatts.put(macAddress, gatt)
                }
            }

            // Case: Connected state
            BluetoothProfile.STATE_CONNECTED -> {
                Logger2.logError(
                    this.owner.tag,
                    "$gatt ##############  STATE_CONNECTED，对象:$macAddress"
                )

                // Check if connection was successful
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // A connected state with a nonzero status is only logged. The gatt is not
                    // stored, no event is sent and no follow-up thread starts.
                    Logger2.logError(
                        this.owner.tag,
                        "$gatt ##############  status:" + status + " 不等于 GATT_SUCCESS，不作处理，对象:" + macAddress
                    )
                } else {
                    // Add successful connection to connectedGatts map
                    synchronized(this.owner.lock) {
                        // After storing, STATE_BT_CONNECTED_NO_MTU is sent before the follow-up
                        // thread starts. That work runs on its own thread, so this callback
                        // returns without waiting for it.
                        this.owner.connectedGatts.put(macAddress, gatt)
                    }

                    // Notify owner about successful connection (without MTU set yet)
                    this.owner.notifyState(BleEvent.STATE_BT_CONNECTED_NO_MTU, bleDevice)

                    // Start new thread for post-connection operations
                    Thread(ConnectRunnable(this.owner, bleDevice, gatt, macAddress, 3)).start()
                }
            }
        }
    }


    /**
     * This callback is invoked when a descriptor write operation is completed.
     * It handles the enabling of notifications or indications on a characteristic.
     *
     * @param gatt The BluetoothGatt instance associated with the descriptor
     * @param descriptor The descriptor that was written to
     * @param status The status of the descriptor write operation
     */
    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        super.onDescriptorWrite(gatt, descriptor, status)

        // Log the descriptor write completion with device address
        val tag = this.owner.tag
        val deviceAddress = gatt?.device?.address
        Logger2.logError(tag, "onDescriptorWrite $gatt  status:$status，对象:$deviceAddress")

        // A null gatt is only logged, and only status 0 reports STATE_BT_CHARACTERISTIC_INIT_SUC.
        // onServicesDiscovered may write several descriptors, so this can fire once per successful
        // write.
        if (gatt != null) {
            // Create BleDevice wrapper for the GATT connection
            val bleDevice = BleDevice(gatt)

            // Check if descriptor write was successful
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Notify that characteristic initialization was successful
                this.owner.notifyState(BleEvent.STATE_BT_CHARACTERISTIC_INIT_SUC, bleDevice)
            }
        }
    }


    /**
     * This method is called when the Maximum Transmission Unit (MTU) size has changed for a BLE connection.
     * It handles the result of MTU negotiation between the client and server.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param mtu The new MTU size that was negotiated
     * @param status The status of the MTU change operation (GATT_SUCCESS if successful)
     */
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        val tag = this.owner.tag
        super.onMtuChanged(gatt, mtu, status)

        // Permission checks for Android S and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            PermissionChecker.checkSelfPermission(RalnolixApp.mContext, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            // Without this permission on API 31 and above, neither service discovery nor a failure
            // notice happens.
            return
        }

        // Create BleDevice wrapper
        val bleDevice = BleDevice(gatt)

        // Log MTU change
        Logger2.logError(tag, " onMtuChanged，对象:${gatt.device.address}")

        // Handle successful MTU change
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // On success, discovery starts, and its result arrives in onServicesDiscovered, which
            // finishes the setup.
            Logger2.logError(tag, "onMtuChanged success MTU = $mtu，对象:${gatt.device.address}")
            gatt.discoverServices()
            return
        }

        // Handle MTU change failure
        Logger2.logError(tag, "onMtuChanged fail，对象:${gatt.device.address}")

        // Notify listeners about connection failure
        this.owner.eventCallback?.let { callback ->
            val bleManager = callback.target as BleManager
            // Both notices need an event callback, and with none a failed MTU change reports
            // nothing. Listeners get STATE_BT_CONNECTED with a null device while the owner gets
            // STATE_BT_CONNECT_FAIL.
            BleManager.dispatchEvent(bleManager, BleEvent.STATE_BT_CONNECTED, null)
            this.owner.notifyState(BleEvent.STATE_BT_CONNECT_FAIL, bleDevice)
        }
    }


    /**
     * This method is called when a remote RSSI has been read.
     * It handles the RSSI value and updates the BleDevice accordingly.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param rssi The RSSI value read from the remote device
     * @param status The status of the RSSI read operation (GATT_SUCCESS if successful)
     */
    override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
        super.onReadRemoteRssi(gatt, rssi, status)
        // A failed read or a null gatt sends no event.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (gatt != null) {
                val bleDevice = BleDevice(gatt)
                bleDevice.rssi = rssi
                val event = BleEvent.STATE_BT_READ_RSSI
                this.owner.notifyState(event, bleDevice)
            }
        }
    }

    /**
     * This callback is triggered when a reliable write operation is completed.
     * It handles the completion status of a reliable write operation on a characteristic.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param status The status of the reliable write operation (GATT_SUCCESS if successful)
     */
    override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
        super.onReliableWriteCompleted(gatt, status)
        val tag = this.owner.tag
        val address = gatt?.device?.address
        Logger2.logError(tag, "onReliableWriteCompleted $gatt, status:$status，对象:$address")
    }

    /**
     * This method is called when the remote device reports its PHY (Physical Layer) information.
     * It handles the PHY read operation and updates the BleDevice accordingly.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param txPhy The PHY used for transmitting data
     * @param rxPhy The PHY used for receiving data
     * @param status The status of the PHY read operation (GATT_SUCCESS if successful)
     */
    override fun onPhyRead(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyRead(gatt, txPhy, rxPhy, status)
        // A nonzero status does nothing. Otherwise only rxPhy is stored on the device, and txPhy
        // is only logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            val tag = this.owner.tag
            val address = gatt?.device?.address
            Logger2.logError(
                tag,
                StringBuilder().append("onPhyRead txPhy=").append(txPhy).append(",rxPhy=")
                    .append(rxPhy).append("，对象:").append(address).toString()
            )
            if (gatt != null) {
                val bleDevice = BleDevice(gatt)
                bleDevice.phy = rxPhy
                val event = BleEvent.STATE_BT_READ_PHY
                this.owner.notifyState(event, bleDevice)
            }
        }
    }


    /**
     * This callback is triggered when service discovery on the remote device has completed.
     * It resolves the read, notify and write characteristics, enables notifications
     * and reports the initialization result.
     *
     * @param gatt The BluetoothGatt instance representing the remote GATT server
     * @param status The status of the service discovery (GATT_SUCCESS if successful)
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        super.onServicesDiscovered(gatt, status)
        Logger2.logError(
            this.owner.tag,
            "onServicesDiscovered  status : $status，对象:${gatt.device.address}"
        )
        val bleDevice = BleDevice(gatt)
        // Service and characteristic UUIDs are initialised before the status check, so this runs
        // even when discovery failed.
        bleDevice.initServiceAndChara()

        // With a nonzero status nothing below runs: no characteristic is set and neither success
        // nor failure is reported.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Each characteristic is looked up only when its UUID is known. The read
            // characteristic is not required for the result reported below.
            if (bleDevice.read_UUID_chara != null) {
                bleDevice.readCharacteristic =
                    gatt.getService(bleDevice.read_UUID_service)
                        .getCharacteristic(bleDevice.read_UUID_chara)
            }

            if (bleDevice.notify_UUID_chara != null) {
                bleDevice.notifyCharacteristic =
                    gatt.getService(bleDevice.notify_UUID_service)
                        .getCharacteristic(bleDevice.notify_UUID_chara)
            }

            if (bleDevice.write_UUID_chara != null) {
                bleDevice.writeCharacteristic =
                    gatt.getService(bleDevice.write_UUID_service)
                        .getCharacteristic(bleDevice.write_UUID_chara)
            }

            // Enable notifications unless the permission is missing or they are already enabled
            run notifySetup@{
                // return@notifySetup leaves only this block, so the result report below still
                // runs. That holds whether notifications were enabled, skipped for lack of
                // permission, or already on.
                if (bleDevice.notify_UUID_chara != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val context = RalnolixApp.mContext
                        val permissionResult = PermissionChecker.checkSelfPermission(
                            context,
                            "android.permission.BLUETOOTH_CONNECT"
                        )
                        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                            return@notifySetup
                        }
                    }

                    var result: Boolean
                    val descriptorList: MutableList<BluetoothGattDescriptor?>?

                    val notifyCharacteristic = bleDevice.notifyCharacteristic
                    if (notifyCharacteristic != null) {
                        // Bit 0 of the first byte of this descriptor's current value marks
                        // notifications as already on; a value of 0x01 0x00 stops here. An empty
                        // value or 0x00 goes on to enable them.
                        val descriptor =
                            notifyCharacteristic.getDescriptor(UUID.fromString("4f68a302-b458-c812-9999-43686f75717a"))
                        if (descriptor != null) {
                            val descriptorValue = descriptor.value
                            if (descriptorValue.size != 0 && (descriptorValue[0].toInt() and 1) != 0) {
                                Logger2.logError(
                                    this.owner.tag, "isNotificationEnabled: true，对象:${bleDevice.bluetoothDevice.address}"
                                )
                                return@notifySetup
                            }
                        }
                    }


                    val bluetoothGatt = bleDevice.gatt
                    if (bluetoothGatt != null) {
                        // setCharacteristicNotification only turns on local delivery. The device
                        // sends notifications only after the descriptor writes below.
                        result = bluetoothGatt.setCharacteristicNotification(
                            bleDevice.notifyCharacteristic,
                            true
                        )
                    } else {
                        // Without a gatt, result is false and no descriptor is written.
                        result = false
                    }

                    if (result) {
                        val characteristic = bleDevice.notifyCharacteristic
                        descriptorList = characteristic?.descriptors

                        if (descriptorList != null && descriptorList.size > 0) {
                            // Every descriptor of the notify characteristic gets
                            // ENABLE_NOTIFICATION_VALUE, not just one. Each write result is only
                            // logged, and a false result neither stops the loop nor changes the
                            // report below.
                            for (descriptor in descriptorList) {
                                descriptor!!.value =
                                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                val gattObj = bleDevice.gatt
                                var writeResult: Boolean? = null
                                if (gattObj != null) {
                                    writeResult = gattObj.writeDescriptor(descriptor)
                                }
                                Logger2.logError(
                                    this.owner.tag,
                                    "enableNotification  result:${writeResult}，对象:${bleDevice.bluetoothDevice.address}"
                                )
                            }
                        }
                    }
                }
            }

            Logger2.logError(
                this.owner.tag,
                "###onServicesDiscovered### readCharacteristic和writeCharacteristic初始化成功，对象:${gatt.device.address}"
            )

            // Setup counts as complete only when both the notify and write characteristics were
            // resolved. Either way, nothing is reported without an event callback.
            if (bleDevice.notifyCharacteristic != null && bleDevice.writeCharacteristic != null) {
                if (this.owner.eventCallback != null) {
                    this.owner.notifyState(BleEvent.STATE_BT_CHARACTERISTIC_INIT, bleDevice)
                }
            } else {
                val eventCallback = this.owner.eventCallback
                if (eventCallback != null) {
                    // Listeners get STATE_BT_CONNECTED with a null device while the owner gets
                    // STATE_BT_CONNECT_FAIL, the same pair as the MTU failure path.
                    BleManager.dispatchEvent(eventCallback.target as BleManager, BleEvent.STATE_BT_CONNECTED, null)
                    Logger2.logError(
                        this.owner.tag,
                        "STATE_BT_CONNECT_FAIL  ####3####，对象:${gatt.device.address}"
                    )
                    this.owner.notifyState(BleEvent.STATE_BT_CONNECT_FAIL, bleDevice)
                }
            }
        }
    }
}
