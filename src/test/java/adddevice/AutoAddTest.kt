package adddevice

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import device.WallClockSleep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.BleTimerDevice
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.bluetoothOn
import testkit.timerCatalogueHome
import testkit.awaitFragment
import testkit.BLE_LINK_MILLIS
import testkit.awaitTrue
import testkit.over
import testkit.openDeviceChooser
import testkit.tap
import com.lorrotor.ralnolix.ui.activity.MainActivity
import kotlin.concurrent.thread

/** The device chooser's auto search finds an unpaired BLE timer; "add all" pairs it into the home and the home shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class AutoAddTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private var timer: BleTimerDevice? = null
    private var advertiser: Thread? = null

    @After
    fun powerOff() {
        timer?.powerOff()
        advertiser?.interrupt()
    }

    @Test
    fun timerFoundByTheAutoSearchIsAddedToTheHome() {
        val adapter = bluetoothOn()
        val hid = timerCatalogueHome(server, "abe@example.com", "secret12")
        // The home's first Bluetooth device: the cloud makes the home's Bluetooth device (model code 0) as it adds it.
        stub.signIn("abe@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        timer = BleTimerDevice(adapter, "C4:7C:8D:6A:30:03", 305419898L, 0, 39, 39)

        // What the room page's add button opens: the chooser, searching at once.
        val page = over(home) { Robolectric.buildActivity(SmartConfigActivity::class.java, Intent(home, SmartConfigActivity::class.java)).setup().get() }
        val chooser = awaitFragment<ChooseAllDeviceFragment>(page) { "no chooser" }
        awaitTrue({ "found; " + server.requests() }, BLE_LINK_MILLIS) { chooser.bleDevices.isNotEmpty() }
        tap(chooser.btnAutoAdd)
        val auto = awaitFragment<AddAutoMainFragment>(page) { "no auto-add page" }
        assertEquals(1, auto.devices.size)

        tap(auto.requireView().findViewById(R.id.btn_add_all))
        awaitTrue({ "added; " + server.requests() }, BLE_LINK_MILLIS) { auto.devices[0].errorCode == 1 }
        assertEquals(hid, timer!!.homeId())
        val screen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(screen, screen.contains("text: Valve timer\n"))
    }

    @Test
    fun timerWhoseAdvertisementHasA255ByteStructureIsStillFound() {
        val adapter = bluetoothOn()
        timerCatalogueHome(server, "abe@example.com", "secret12")
        stub.signIn("abe@example.com", "secret12")
        val page = openDeviceChooser(StartLauncher.runFromLauncher(3000) as MainActivity)
        // An unpaired timer (name "HG", manufacturer data 0x9191, product and model 39, did) that also sends
        // 128-bit-UUID service data filling a whole 255-byte structure (length byte 0xFF), as extended advertising allows.
        val record = byteArrayOf(3, 0x09, 'H'.code.toByte(), 'G'.code.toByte(),
            12, -1, 0x91.toByte(), 0x91.toByte(), 39, 39, 0, 1, 0x78, 0x56, 0x34, 0x12, 0, -1, 0x21) + ByteArray(254)
        advertiser = advertise(adapter, "C4:7C:8D:6A:30:07", record)
        val chooser = awaitFragment<ChooseAllDeviceFragment>(page) { "no chooser" }

        awaitTrue({ "found; scan callback at " + advertiser!!.stackTrace.take(3) }, BLE_LINK_MILLIS) { chooser.bleDevices.isNotEmpty() }
        advertiser!!.interrupt()
        advertiser!!.join(2000)
        assertFalse("the scan callback never returned", advertiser!!.isAlive)
    }

    /** Every 200 ms, on its own thread as a radio would: the record to each of the app's active scans whose filters take it. */
    private fun advertise(adapter: BluetoothAdapter, mac: String, record: ByteArray) = thread(isDaemon = true) {
        val result = ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -60, System.nanoTime())
        try {
            while (true) {
                for (p in ArrayList(shadowOf(adapter.bluetoothLeScanner).activeScans)) {
                    if (p.scanFilters().isEmpty() || p.scanFilters().any { it.matches(result) }) {
                        p.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
                    }
                }
                Thread.sleep(200)
            }
        } catch (e: InterruptedException) {
        }
    }
}
