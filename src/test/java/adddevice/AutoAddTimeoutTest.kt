package adddevice

import app.ui.adapter.AddAutoState
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import device.WallClockSleep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.BleTimerDevice
import stubserver.StartLauncher
import testkit.BLE_LINK_MILLIS
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.bluetoothOn
import testkit.openDeviceChooser
import testkit.tap
import testkit.timerCatalogueHome

/** The auto search lists a timer that is then switched off: "add all" waits 20 s for its link, then marks it failed. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class AutoAddTimeoutTest {
    @get:Rule
    val stub = StubServerRule()
    private var timer: BleTimerDevice? = null

    @After
    fun powerOff() {
        timer?.powerOff()
    }

    @Test
    fun timerSwitchedOffAfterTheSearchFailsWhenItsConnectWaitEnds() {
        val adapter = bluetoothOn()
        timerCatalogueHome(stub.server, "abe@example.com", "secret12")
        stub.signIn("abe@example.com", "secret12")
        val page = openDeviceChooser(StartLauncher.runFromLauncher(3000) as MainActivity)
        timer = BleTimerDevice(adapter, "C4:7C:8D:6A:30:05", 305419900L, 0, 39, 39)
        val chooser = awaitFragment<ChooseAllDeviceFragment>(page) { "no chooser" }
        awaitTrue({ "found; " + stub.server.requests() }, BLE_LINK_MILLIS) { chooser.bleDevices.isNotEmpty() }
        tap(chooser.btnAutoAdd)
        val auto = awaitFragment<AddAutoMainFragment>(page) { "no auto-add page" }

        timer!!.powerOff()
        tap(auto.requireView().findViewById(R.id.btn_add_all))
        awaitTrue({ "failed; " + auto.devices[0].errorCode }, 40000) { auto.devices[0].errorCode == 3 }
        assertEquals(AddAutoState.ADD_FAIL, auto.deviceAdapter.items[0].type)
    }
}
