package adddevice

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import testkit.idle
import testkit.openAddDevice
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import device.WallClockSleep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.BleTimerDevice
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.bluetoothOn
import testkit.timerCatalogueHome
import testkit.awaitFragment
import testkit.BLE_LINK_MILLIS
import testkit.awaitTrue
import testkit.tap

/** The home tab's "+" searches for Bluetooth devices; auto-add pairs the unpaired timer into the home, a paired one is skipped. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class PlusAutoAddTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private var timer: BleTimerDevice? = null
    private var paired: BleTimerDevice? = null

    @After
    fun powerOff() {
        timer?.powerOff()
        paired?.powerOff()
    }

    @Test
    fun plusAutoSearchAddsTheUnpairedTimerAndSkipsThePairedOne() {
        val adapter = bluetoothOn()
        val hid = timerCatalogueHome(server, "abe@example.com", "secret12")
        stub.signIn("abe@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        timer = BleTimerDevice(adapter, "C4:7C:8D:6A:30:03", 305419898L, 0, 39, 39)
        paired = BleTimerDevice(adapter, "C4:7C:8D:6A:30:04", 305419899L, 77, 39, 39)

        // "+": Bluetooth is on, so the search starts; the unpaired timer is listed, the paired one is not.
        val page = openAddDevice(main) as FragmentActivity
        val chooser = awaitFragment<ChooseRealDeviceFragment>(page) { "no chooser" }
        idle(6000)
        awaitTrue({ "found; " + server.requests() }, BLE_LINK_MILLIS) { chooser.foundDevices.isNotEmpty() }
        assertEquals(View.GONE, chooser.lyBluetooth.visibility)
        tap(chooser.btnAutoAdd)
        val auto = awaitFragment<AddAutoMainFragment>(page) { "no auto-add page" }
        awaitTrue({ "listed" }, BLE_LINK_MILLIS) { auto.devices.isNotEmpty() } // the page lists what the running scan finds
        assertEquals(listOf(timer!!.mac), auto.devices.map { it.bleDeviceInfo.bleDevice.bluetoothDevice.address })

        tap(auto.requireView().findViewById(R.id.btn_add_all))
        awaitTrue({ "added; " + server.requests() }, BLE_LINK_MILLIS) { auto.devices[0].errorCode == 1 }
        assertEquals(hid, timer!!.homeId())
        assertEquals(77L, paired!!.homeId())
        val screen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(screen, screen.contains("text: Valve timer\n"))
    }
}
