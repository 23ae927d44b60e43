/*
 * Front end that application code calls for Bluetooth LE work. It owns at most one BleController,
 * made in init when the device reports the LE feature, and passes scan, connect, disconnect and
 * write requests to it after checking isAvailable and, where each method needs them, adapter state
 * and API 31 runtime permissions. Events raised by the controller come back through dispatchEvent,
 * which calls the registered state listeners in order. writeData performs the GATT write itself
 * with up to two attempts, keeps per-payload failure counts in the controller's writeFailCount
 * map, and reports STATE_BT_WRITE_FAIL or STATE_BT_WRITE_SUC.
 */
package ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Build
import collections.CollectionUtils
import callbacks.ChannelFactory
import app.dispatch2.TaggedDelegate
import errors.ExceptionFormatter
import app.util2.Logger2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.bean.BleDevice
import androidx.core.content.ContextCompat

class BleManager
{
    val tag: String = BleManager::class.java.simpleName
    // dispatchEvent calls these for every controller event; when the list is empty, a new
    // connection is closed instead of kept.
    val stateListeners = ArrayList<BleEventListener>()
    val scanListeners = ArrayList<BleScanListener>()
    val connectionListeners = ArrayList<BleDataListener>()
    // Null when the hardware lacks Bluetooth LE, or after isAvailable finds no adapter; scan,
    // connect, disconnect and write requests then do nothing.
    var bleScanner: BleController? = null

    // Duplicates are judged by equals, so adding the same listener twice keeps one entry;
    // addStateListener works the same way.
    fun addConnectionListener(connectionListener: BleDataListener)
    {
        if (!connectionListeners.contains(connectionListener))
        {
            connectionListeners.add(connectionListener)
        }
    }

    fun addStateListener(stateListener: BleEventListener)
    {
        if (!stateListeners.contains(stateListener))
        {
            stateListeners.add(stateListener)
        }
    }

    fun connect(device: BleDevice)
    {
        Logger2.logError(this.tag, "connect")
        // Connecting needs both a controller and an enabled adapter; otherwise the request is
        // dropped and no event is sent.
        if (isAvailable())
        {
            val scanner = this.bleScanner
            if (scanner != null && scanner.isEnabled())
            {
                this.bleScanner!!.connectDevice(device)
            }
        }
    }

    val isBluetoothEnabled: Boolean
        get() {
        if (isAvailable())
        {
            val scanner = bleScanner
            if (scanner != null && scanner.isEnabled())
            {
                return true
            }
        }
        return false
    }

    fun disconnect(device: BleDevice)
    {
        // Unlike connect, this does not require the adapter to be enabled.
        if (isAvailable())
        {
            Logger2.logError(this.tag, "manager.disconnect device")
            this.bleScanner!!.disConnect(device)
        }
    }

    fun enableBluetooth()
    {
        if (isAvailable())
        {
            val scanner = this.bleScanner
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                if (ContextCompat.checkSelfPermission(
                        RalnolixApp.mContext,
                        "android.permission.BLUETOOTH_CONNECT"
                    ) != PackageManager.PERMISSION_GRANTED
                )
                {
                    return
                }
            }
            // enable() asks the system to turn the adapter on; its result is not checked.
            scanner?.adapter?.enable()
        }
    }

    // Returns true when a controller with an adapter exists; a controller without an adapter is
    // dropped, so later calls return false at once.
    fun isAvailable(): Boolean
    {
        if (bleScanner != null)
        {
            if (bleScanner!!.adapter != null)
            {
                return true
            }
            bleScanner = null
        }
        return false
    }

    fun isScanning(): Boolean
    {
        if (isAvailable())
        {
            // Reports the caller-visible flag, not isScan: after stopDiscovery this is false even
            // while the controller's isScan is still true.
            return bleScanner!!.isExternalScan
        }
        return false
    }

    fun startLeScan()
    {
        if (isAvailable())
        {
            val scanner = bleScanner!!
            // Scans only for advertisers named "ralnolix_ble", using scan mode 2
            // (ScanSettings.SCAN_MODE_LOW_LATENCY).
            val build = ScanFilter.Builder().setDeviceName("ralnolix_ble").build()
            var scanSettingsBuilder = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            // On API 26 and above with LE Coded PHY support, the builder goes through
            // ChannelFactory.setLegacy and then setPhy; otherwise the plain low-latency settings
            // are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && scanner.adapter.isLeCodedPhySupported)
            {
                val legacyBuilder = ChannelFactory.setLegacy(scanSettingsBuilder)
                scanSettingsBuilder = ChannelFactory.setPhy(legacyBuilder)
            }
            val scanSettings = scanSettingsBuilder.build()
            val filters: ArrayList<ScanFilter> =
                CollectionUtils.toArrayList(arrayOf(build))
            // silentRestart is false, so STATE_SEARCH_BEGIN is reported whenever the controller
            // gets past its checks.
            scanner.startDiscovery(filters, scanSettings, false)
        }
    }

    fun stopScan()
    {
        if (isAvailable())
        {
            bleScanner!!.stopDiscovery()
        }
    }

    fun writeData(data: ByteArray, device: BleDevice)
    {
        if (isAvailable())
        {
            val scanner = bleScanner!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                if (ContextCompat.checkSelfPermission(
                        RalnolixApp.mContext,
                        "android.permission.BLUETOOTH_CONNECT"
                    ) != PackageManager.PERMISSION_GRANTED
                )
                {
                    return
                }
            }
            if (scanner.isEnabled())
            {
                val sb = StringBuilder()
                sb.append("write gatt:")
                sb.append(device.gatt)
                Logger2.logError(scanner.tag, sb.toString())
                var hex = ""
                try
                {
                    // The value is also stored on the characteristic because the path below API 33
                    // calls writeCharacteristic(characteristic), which sends the characteristic's
                    // stored value.
                    device.writeCharacteristic?.setValue(data)
                    hex = ""
                    for (b in data.indices)
                    {
                        // Each byte becomes a space and two lowercase hex digits, so {0x01, 0xAB}
                        // gives " 01 ab"; this text is logged and forms part of the failure key.
                        hex = hex + String.format(" %02x", data[b].toInt() and 0xff)
                    }
                    var written = false
                    // 最多尝试两次，gatt 为空时直接判定失败
                    var retriesLeft = 1
                    // How retriesLeft runs: after a failed first pass it drops to 0 and the loop
                    // repeats; after a failed second pass it is -1 and the loop ends. There is no
                    // wait between the two attempts.
                    while (true)
                    {
                        if (device.gatt == null)
                        {
                            Logger2.logError(
                                scanner.tag,
                                "writeCharacteristic gatt == null"
                            )
                            break
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            val characteristic = device.writeCharacteristic
                            val status: Int
                            if (characteristic != null)
                            {
                                // Write without response is used whenever the characteristic
                                // advertises it; otherwise the write expects a response.
                                val writeType =
                                    if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                                // -2 stands for a gatt that became null after the check above, and
                                // -1 for a missing characteristic; these and any platform error
                                // code count as a failed attempt.
                                status = device.gatt?.writeCharacteristic(
                                    characteristic,
                                    data,
                                    writeType
                                ) ?: -2
                            }
                            else
                            {
                                Logger2.logError(
                                    scanner.tag,
                                    "writeCharacteristic == null"
                                )
                                status = -1
                            }

                            // BluetoothStatusCodes.SUCCESS is 0; any other status is logged with
                            // its code, and the loop goes on to the retry check.
                            if (status == BluetoothStatusCodes.SUCCESS)
                            {
                                val sb2 = StringBuilder()
                                sb2.append("写数据成功:")
                                sb2.append(hex)
                                sb2.append(", 长度:")
                                sb2.append(data.size)
                                sb2.append(", 对象:")
                                sb2.append(device.bluetoothDevice.address)
                                sb2.append(BleController.Companion.currentTime())
                                Logger2.logError(scanner.tag, sb2.toString())
                                written = true
                                break
                            }
                            val sb3 = StringBuilder()
                            sb3.append("写数据失败, 长度:")
                            sb3.append(data.size)
                            sb3.append(", 对象:")
                            sb3.append(device.bluetoothDevice.address)
                            sb3.append(BleController.Companion.currentTime())
                            sb3.append(" 错误码: ")
                            sb3.append(status)
                            Logger2.logError(scanner.tag, sb3.toString())
                        }
                        else
                        {
                            val gatt = device.gatt
                            // 通过反射读取 mDeviceBusy，判断蓝牙模块是否正忙
                            val busy = if (gatt != null)
                            {
                                // Any reflection error counts as not busy, so the write is then
                                // attempted.
                                try
                                {
                                    val field = gatt.javaClass
                                        .getDeclaredField("mDeviceBusy")
                                    field.isAccessible = true
                                    field.get(gatt) as Boolean
                                } catch (unused: Exception)
                                {
                                    false
                                }
                            }
                            else
                            {
                                false
                            }
                            // A busy device counts as a failed attempt without writing. Otherwise
                            // writeCharacteristic(characteristic) sends the value stored by
                            // setValue above, and a false or null result also counts as failed.
                            if (busy)
                            {
                                val sb5 = StringBuilder()
                                sb5.append("写数据失败, 长度:")
                                sb5.append(data.size)
                                sb5.append(", 对象:")
                                sb5.append(device.bluetoothDevice.address)
                                sb5.append(BleController.Companion.currentTime())
                                sb5.append(" 错误原因: 蓝牙模块状态忙")
                                Logger2.logError(scanner.tag, sb5.toString())
                            }
                            else if (device.gatt?.writeCharacteristic(device.writeCharacteristic) == true)
                            {
                                val sb4 = StringBuilder()
                                sb4.append("写数据成功:")
                                sb4.append(hex)
                                sb4.append(", 长度:")
                                sb4.append(data.size)
                                sb4.append(", 对象:")
                                sb4.append(device.bluetoothDevice.address)
                                sb4.append(BleController.Companion.currentTime())
                                Logger2.logError(scanner.tag, sb4.toString())
                                written = true
                                break
                            }
                        }
                        if (--retriesLeft < 0)
                        {
                            break
                        }
                    }
                    if (!written)
                    {
                        // The count map is updated under its own lock, and STATE_BT_WRITE_FAIL
                        // listeners run while that lock is held.
                        synchronized(scanner.writeFailCount) {
                            val sb6 = StringBuilder()
                            sb6.append(device.bluetoothDevice.address)
                            sb6.append("[")
                            sb6.append(hex)
                            sb6.append("]")
                            // The key ties the count to one device and one exact payload, so
                            // different data sent to the same device is counted separately.
                            val failKey: String = sb6.toString()
                            val storedCount: Int? = scanner.writeFailCount[failKey]
                            val failCount = (storedCount ?: 0) + 1
                            val sb7 = StringBuilder()
                            sb7.append("写数据失败:")
                            sb7.append(hex)
                            sb7.append(", 长度:")
                            sb7.append(data.size)
                            sb7.append(", 对象:")
                            sb7.append(device.bluetoothDevice.address)
                            sb7.append(BleController.Companion.currentTime())
                            sb7.append(", 剩余次数：")
                            sb7.append(5 - failCount)
                            Logger2.logError(scanner.tag, sb7.toString())
                            // Failures 1 to 4 of the same key store the count, keep the data in
                            // device.failData and send STATE_BT_WRITE_FAIL, logging 4 down to 1
                            // remaining. The fifth logs 0 remaining, resets the count to 0 and
                            // sends no event, so a sixth failure starts again at 1.
                            if (failCount <= 4)
                            {
                                scanner.writeFailCount[failKey] = failCount
                                device.failData = data
                                scanner.notifyState(
                                    BleEvent.STATE_BT_WRITE_FAIL,
                                    device
                                )
                            }
                            else
                            {
                                scanner.writeFailCount[failKey] = 0
                            }
                        }
                    }
                    else
                    {
                        val sb8 = StringBuilder()
                        sb8.append(device.bluetoothDevice.address)
                        sb8.append("[")
                        sb8.append(hex)
                        sb8.append("]")
                        val failKey: String = sb8.toString()
                        // A success resets the count for this exact payload without taking the
                        // map's lock.
                        scanner.writeFailCount[failKey] = 0
                        scanner.notifyState(BleEvent.STATE_BT_WRITE_SUC, device)
                    }
                }
                catch (nullPointerException: NullPointerException)
                {
                    // Only a NullPointerException is caught; it is logged and no write event is
                    // sent, while other exceptions reach the caller.
                    Logger2.logError(
                        scanner.tag,
                        ExceptionFormatter.format(nullPointerException)
                    )
                }
            }
        }
    }

    companion object
    {
        // The one manager of the app, made on first use.
        @JvmStatic
        val instance: BleManager by lazy { BleManager() }

        /**
         * 将事件通知到外部接口
         *
         */
        fun dispatchEvent(manager: BleManager, searchEvent: BleEvent, device: BleDevice?)
        {
            // This is the stateListeners list itself, not a copy, and its size is read once, so
            // listeners added during dispatch are not called in this pass.
            val copy: ArrayList<BleEventListener> = manager.stateListeners
            val size = copy.size
            var i = 0
            while (i < size)
            {
                (copy[i] as BleEventListener).onStateChanged(searchEvent, device)
                i++
            }
            // With no state listener, the connected and characteristic-ready events lead to a
            // disconnect, so no connection stays open unobserved. The STATE_BT_DISCONNECT this
            // raises comes back here, but that event is not in the list, so it ends there.
            if (copy.isEmpty())
            {

                Logger2.logError(manager.tag, "listeners.isEmpty()")
                if ((searchEvent == BleEvent.STATE_BT_CONNECTED_NO_MTU || searchEvent == BleEvent.STATE_BT_CONNECTED || searchEvent == BleEvent.STATE_BT_CHARACTERISTIC_INIT) && device != null)
                {
                    manager.disconnect(device)
                }
            }
        }
    }

    init
    {
        // Without the LE feature no controller is made, and every scan, connect, disconnect and
        // write request becomes a no-op.
        if (RalnolixApp.mContext.packageManager.hasSystemFeature("android.hardware.bluetooth_le"))
        {
            this.bleScanner = BleController()
        }
        if (isAvailable())
        {
            // The delegate's target must be this manager, since BleController.notifyState casts it
            // to BleManager.
            bleScanner!!.eventCallback = TaggedDelegate(this, 13)
        }
    }
}
