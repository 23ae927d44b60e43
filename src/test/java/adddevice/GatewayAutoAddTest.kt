package adddevice

import androidx.fragment.app.FragmentActivity
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import device.WallClockSleep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.BleGatewayDevice
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.BLE_LINK_MILLIS
import testkit.awaitTrue
import testkit.bluetoothOn
import testkit.idle
import testkit.openAddDevice
import testkit.tap

/** A Wi-Fi gateway: the home tab's "+" finds it over BLE, auto-add sends it the Wi-Fi and it joins the home.
 *  A class of its own: the app's BLE manager lives once per JVM, and each test class has its own fork. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class GatewayAutoAddTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private var gateway: BleGatewayDevice? = null

    @After
    fun powerOff() {
        gateway?.powerOff()
    }

    @Test
    fun plusAutoAddGivesTheBleGatewayTheWifiAndItJoinsTheHome() {
        val adapter = bluetoothOn()
        val hid = server.addHome(server.addAccount("gil@example.com", AppUtils.encodePassword("secret12")), "Orchard", "Europe/Berlin")
        server.setDeviceModels("""{"models":[{"model":"HWG100W","modelCode":120,"productCode":1,"displayModel":"Wi-Fi hub","isMainDevice":true,"portNumber":0}]}""")
        stub.signIn("gil@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        gateway = BleGatewayDevice(adapter, "C4:7C:8D:6A:30:07", 305419900L, "hub-ble-7", "HWG100W", 1, 120, "Meadow", server)

        val page = openAddDevice(main) as FragmentActivity
        val chooser = awaitFragment<ChooseRealDeviceFragment>(page) { "no chooser" }
        idle(6000)
        awaitTrue({ "found; " + server.requests() }, BLE_LINK_MILLIS) { chooser.foundDevices.isNotEmpty() }
        tap(chooser.btnAutoAdd)
        val auto = awaitFragment<AddAutoMainFragment>(page) { "no auto-add page" }
        awaitTrue({ "listed" }, BLE_LINK_MILLIS) { auto.devices.isNotEmpty() }
        tap(auto.requireView().findViewById(R.id.btn_add_all))

        // Connected over BLE, the gateway reports the Wi-Fi it sees; the user gives its password.
        val wifi = awaitFragment<AddAutoWifiFragment>(page) { "no Wi-Fi page" }
        awaitTrue({ "wifi: " + wifi.wifiList }, BLE_LINK_MILLIS) { wifi.wifiList.isNotEmpty() }
        wifi.etWifiName.setText("Meadow")
        wifi.etPassword.setText("garden123")
        tap(wifi.btnNext)
        awaitTrue({ "joined; " + server.requests() }, BLE_LINK_MILLIS) { gateway!!.joinedHome() == hid }
        assertEquals("garden123", gateway!!.password())
        val screen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(screen, screen.contains("text: Wi-Fi hub\n"))
    }
}
