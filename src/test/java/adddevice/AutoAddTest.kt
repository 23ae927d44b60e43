package adddevice

import android.content.Intent
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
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
import testkit.over
import testkit.tap

/** Job 13: the device chooser's auto search finds an unpaired BLE timer; "add all" pairs it into the home and the home shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class AutoAddTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private var timer: BleTimerDevice? = null

    @After
    fun powerOff() {
        timer?.powerOff()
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
}
