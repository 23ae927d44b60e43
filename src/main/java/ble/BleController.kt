/*
 * Wraps the system Bluetooth adapter to run LE scans and to open or close GATT connections,
 * reporting each step as a BleEvent. startDiscovery starts the scanner only when nothing is
 * scanning, when the filters or settings differ from the stored ones, or when a silent restart is
 * asked for; each such start replaces the scan TimedPoller. stopDiscovery sets the stopScan flag
 * and starts a separate poller. Connections are tracked per MAC address in connectedGatts, so a
 * second connect to the same address is skipped. Events raised here go through notifyState, which
 * needs eventCallback to wrap a BleManager and hands the event to BleManager.dispatchEvent.
 */
package ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.dispatch2.TaggedDelegate
import app.task.TaskCallback
import app.util2.DpCodec
import app.util2.Logger2
import app.util2.TimedPoller
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.bean.BleDevice
import java.util.Calendar
import androidx.core.content.ContextCompat

class BleController
{
    // Its target must be a BleManager, because notifyState casts the target to that type; while
    // this is null, no event is sent.
    var eventCallback: TaggedDelegate? = null
    // True once this controller has called startScan, until startDiscovery stops that scan for a
    // restart; stopDiscovery leaves it unchanged.
    var isScan = false
    // The scan state callers see through BleManager.isScanning: every startDiscovery that gets
    // past its checks sets it, and stopDiscovery clears it.
    var isExternalScan = false
    // Filters and settings of the scan last started; they are compared with the new ones to decide
    // whether the scanner must be restarted.
    var filters: ArrayList<ScanFilter>? = null
    var scanSettings: ScanSettings? = null
    // Set by stopDiscovery; startDiscovery clears it under scanLock.
    var stopScan = false
    var scanCallback: BleScanCallback? = null
    var scanPoller: TimedPoller? = null
    var stopPoller: TimedPoller? = null
    var discoveryCount = 0
    var scanStartCount = 0
    val tag: String = this.javaClass.simpleName
    // Consecutive write failures, keyed by device address plus the hex dump of the payload;
    // BleManager.writeData reads, raises and resets these counts.
    val writeFailCount = HashMap<String, Int>()
    val adapter: BluetoothAdapter =
        (RalnolixApp.mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    // GATT handles keyed by MAC address; disConnect stores null instead of removing the key, and
    // connectDevice treats that the same as an absent key.
    val connectedGatts = HashMap<String, BluetoothGatt?>()
    val lock = Object()
    val scanLock = Object()
    // One callback instance shared by every connection this controller opens.
    val gattCallback = BleGattCallback(this)
    // Passed as the first argument of each scan TimedPoller; stopDiscovery uses 6000 for its own
    // poller.
    val SCAN_PERIOD: Long = 60000

    fun connectDevice(device: BleDevice)
    {
        // From API 31, when checkSelfPermission returns nonzero for BLUETOOTH_CONNECT, this returns without
        // connecting or notifying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                RalnolixApp.mContext,
                "android.permission.BLUETOOTH_CONNECT"
            ) != PackageManager.PERMISSION_GRANTED
        )
        {
            return
        }
        // A non-null entry means a connection to this address was opened and not yet closed
        // through disConnect, so no second GATT is created.
        val gatt = this.connectedGatts[device.bluetoothDevice.address]
        val mac = device.bluetoothDevice.address
        Logger2.logError(this.tag, "gatt: " + gatt + ", mac: " + mac)
        if (gatt == null)
        {
            val bluetoothDevice: BluetoothDevice = device.bluetoothDevice
            // autoConnect is false, so the system makes a direct connection attempt; the last
            // argument 2 is BluetoothDevice.TRANSPORT_LE.
            device.gatt = bluetoothDevice.connectGatt(
                RalnolixApp.mContext.applicationContext, false, this.gattCallback, 2
            )
            this.connectedGatts[device.bluetoothDevice.address] = device.gatt
            val logTag = this.tag
            val logText = "connectDevice " + device.gatt
            Logger2.logError(logTag, logText)
            notifyState(BleEvent.STATE_BT_CONNECTING, device)
        }
        else
        {
            val logTag = this.tag
            val logText = "设备：" + device.bluetoothDevice.address + "已连接，不重复连接，跳过"
            Logger2.logError(logTag, logText)
        }
    }

    fun isEnabled(): Boolean
    {
        val adapter: BluetoothAdapter? = this.adapter
        return adapter != null && adapter.isEnabled
    }

    @Synchronized
    fun startDiscovery(
        filters: ArrayList<ScanFilter>,
        scanSettings: ScanSettings,
        silentRestart: Boolean
    )
    {
        val sb = StringBuilder()
        sb.append("######################### startDiscovery ")
        // The counters only number the log lines: discoveryCount rises on every call,
        // scanStartCount only when startScan is really called.
        sb.append(++discoveryCount)
        sb.append(" ##########################")
        Logger2.logError(this.tag, sb.toString())
        var logTag: String = this.tag
        var logText = StringBuilder()
        logText.append("isScan: ")
        logText.append(isScan)
        logText.append(", isExternalScan: ")
        logText.append(isExternalScan)
        Logger2.logError(logTag, logText.toString())
        // A pending stop request is dropped here, before the permission checks, so even a call
        // that returns early cancels it.
        synchronized(this.scanLock)
        {
            if (this.stopScan)
            {
                this.stopScan = false
            }
        }
        // From API 31 both BLUETOOTH_CONNECT and BLUETOOTH_SCAN are required; if either is
        // missing, the method returns without scanning or notifying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ContextCompat.checkSelfPermission(
                    RalnolixApp.mContext,
                    "android.permission.BLUETOOTH_CONNECT"
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    RalnolixApp.mContext,
                    "android.permission.BLUETOOTH_SCAN"
                ) != PackageManager.PERMISSION_GRANTED
            )
            {
                return
            }
        }
        if (isEnabled())
        {
            // Restart when nothing is scanning, no filters or settings are stored, either differs
            // from the new ones by DpCodec's comparison, or silentRestart is true. Example: a
            // second call with equal filters and settings while isScan is true takes the else
            // branch and only reports STATE_SEARCH_BEGIN again.
            if (!isScan || this.filters == null || !DpCodec.scanFiltersEqual(
                    this.filters!!,
                    filters
                ) || this.scanSettings == null || !DpCodec.scanSettingsEqual(
                    this.scanSettings!!,
                    scanSettings
                ) || silentRestart
            )
            {
                // The running scan is stopped with the same callback object it was started with,
                // because the LE scanner identifies a scan by its callback.
                if (isScan)
                {
                    adapter.bluetoothLeScanner
                        .stopScan(this.scanCallback)
                    isScan = false
                    isExternalScan = false
                }
                // Created once and reused, so the stopScan call above refers to the scan started
                // below.
                if (this.scanCallback == null)
                {
                    this.scanCallback = BleScanCallback(this)
                }
                adapter.bluetoothLeScanner
                    .startScan(filters, scanSettings, this.scanCallback)
                this.filters = filters
                this.scanSettings = scanSettings

                for (s: ScanFilter in filters)
                    Logger2.logError(this.tag, "filter: " + s)
                logTag = this.tag
                logText = StringBuilder()
                logText.append("curScanSettings: ")
                val scanSettings2: ScanSettings? = this.scanSettings
                logText.append(
                    if (scanSettings2 != null)
                        DpCodec.scanSettingsToString(scanSettings2)
                    else
                        null
                )
                Logger2.logError(logTag, logText.toString())
                logTag = this.tag
                logText = StringBuilder()
                logText.append("######################### startScan ")
                logText.append(++scanStartCount)
                logText.append(" ##########################")
                Logger2.logError(logTag, logText.toString())
                isScan = true
                isExternalScan = true
                // The previous poller is interrupted and dropped before the new one starts, so the
                // field holds at most one; the new poller gets this controller with the same
                // filters and settings.
                val task = this.scanPoller
                if (task != null)
                {
                    task.interrupt()
                    this.scanPoller = null
                }
                val newTask = TimedPoller(
                    SCAN_PERIOD, 1000, null,
                    IotRunnable(this, filters, scanSettings, 0)
                )
                this.scanPoller = newTask
                newTask.start()
                // A silent restart changes the scanner without telling listeners that a search
                // began.
                if (!silentRestart)
                {
                    notifyState(BleEvent.STATE_SEARCH_BEGIN, null)
                }
            }
            else
            {
                // The same scan is already running, so only the caller-visible flag and the event
                // are refreshed.
                isExternalScan = true
                notifyState(BleEvent.STATE_SEARCH_BEGIN, null)
            }
        }
    }

    fun stopDiscovery()
    {
        Logger2.logError(this.tag, "######################### stopDiscovery ##########################")
        // Only BLUETOOTH_CONNECT is checked here; without it nothing changes and no
        // STATE_SEARCH_END is sent.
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
        // Only the flag is set and a TimedPoller(6000, 1000) with TaskCallback is started. The
        // scanner is not stopped here and isScan stays true, so a later startDiscovery with equal
        // filters and settings does not restart it unless silentRestart is set.
        this.stopScan = true
        val task = this.stopPoller
        if (task != null)
        {
            task.interrupt()
            this.stopPoller = null
        }
        val newTask = TimedPoller(6000, 1000, null, TaskCallback(this, 3))
        this.stopPoller = newTask
        newTask.start()
        isExternalScan = false
        notifyState(BleEvent.STATE_SEARCH_END, null)
    }

    /**
     * 关闭连接
     * @param bDevice BleDevice
     */
    @Synchronized
    fun disConnect(bDevice: BleDevice)
    {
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
        // The entry is cleared before disconnecting, so a later connectDevice for this address
        // opens a new GATT.
        this.connectedGatts[bDevice.bluetoothDevice.address] = null
        val gatt = bDevice.gatt
        // A null gatt is skipped, but the disconnect event is still sent.
        gatt?.disconnect()
        var tag = this.tag
        var sb = StringBuilder()
        sb.append(bDevice.bluetoothDevice.address)
        sb.append(" gatt->")
        sb.append(bDevice.gatt)
        sb.append(" disconnect")
        Logger2.logError(tag, sb.toString())
        notifyState(BleEvent.STATE_BT_DISCONNECT, bDevice)
    }

    fun notifyState(
        searchEvent: BleEvent,
        device: BleDevice?
    )
    {
        // Events are dropped silently until BleManager's init sets eventCallback.
        if (this.eventCallback != null)
        {
            val manager = this.eventCallback!!.target as BleManager
            var str: String? = null
            if (device?.bluetoothDevice != null)
            {
                str = device.bluetoothDevice.address
            }
            val sb = "searchEvent:" + searchEvent + ", device ：" + str
            Logger2.logError(manager.tag, sb)
            // Listeners are called synchronously on the thread that raised the event.
            BleManager.Companion.dispatchEvent(manager, searchEvent, device)
        }
    }

    companion object
    {
        fun currentTime(): String
        {
            val instance = Calendar.getInstance()
            // HOUR is the 12-hour field (0 to 11), and no field is zero-padded: 3:05:07.042 pm
            // gives "  ,当前时间: 3:5:7  42".
            val hour = instance.get(Calendar.HOUR)
            val minute = instance.get(Calendar.MINUTE)
            val second = instance.get(Calendar.SECOND)
            val millis = instance.get(Calendar.MILLISECOND)
            return "  ,当前时间: " + hour + ":" + minute + ":" + second + "  " + millis
        }
    }

}
