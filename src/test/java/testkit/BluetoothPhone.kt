package testkit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import app.database.DatabaseHelper
import app.database.DeviceDbManager
import app.dispatch2.TaggedDelegate
import app.util2.AppUtils
import ble.BleController
import ble.BleManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** How long a BLE device may take to be found, linked and answer (the app's scan restarts on a timer; scan, connect and set-up run on the radio's own threads). */
const val BLE_LINK_MILLIS = 20000L

/** The phone with Bluetooth LE, the app's Bluetooth permissions granted and Bluetooth on; its adapter hosts the device stand-ins. */
fun bluetoothOn(): BluetoothAdapter {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    shadowOf(app).grantPermissions(*AppUtils.blePermissions)
    val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    shadowOf(adapter).setEnabled(true)
    // The app's one BleManager and database outlive a test's phone: the controller is made anew on this phone's adapter,
    // as BleManager's init makes it, and the device database is opened anew on this phone.
    BleManager.instance.bleScanner = BleController().apply { eventCallback = TaggedDelegate(BleManager.instance, 13) }
    DeviceDbManager.instance = null
    DatabaseHelper.instance = null
    return adapter
}

/** An account with one home and a catalogue holding the Bluetooth main device and the BLE valve timer; returns the home id. */
fun timerCatalogueHome(server: StubServer, email: String, password: String): Long {
    val uid = server.addAccount(email, AppUtils.encodePassword(password))
    val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
    server.setDeviceModels("""{"models":[{"model":"BLE","modelCode":0,"productCode":0,"portNumber":1,"isMainDevice":true},
        {"model":"HTV124B","modelCode":39,"productCode":39,"portNumber":1,"isMainDevice":false,"displayModel":"Valve timer","hasDistribution":true}]}""")
    return hid.toLong()
}
