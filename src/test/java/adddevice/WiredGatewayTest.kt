package adddevice

import android.Manifest
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceTimeoutFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import app.dialog.InputDialog
import androidx.fragment.app.FragmentActivity
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.idle
import testkit.nextStarted
import testkit.openAddDevice
import testkit.startPage
import testkit.tap
import testkit.tapText
import java.util.concurrent.TimeUnit

/** A wired gateway picked from "+", its serial typed on the scanner's code page; once it is online it is in the home, and when it never comes online its timeout page opens after the wait. */
@RunWith(RobolectricTestRunner::class)
class WiredGatewayTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun wiredGatewayPickedFromPlusJoinsTheHome() {
        val uid = server.addAccount("wes@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Meadow", "Europe/Berlin")
        server.setDeviceModels(InputCodeTest.HUB_MODELS)
        server.setDictSection("productColumn", """[{"code":1,"name":"hub","param":"","id":"c1","parentId":""}]""")
        val config = InputCodeTest.config(InputCodeTest.step(1, "scan_select"), InputCodeTest.step(2, "scan_config"))
        AddDeviceEndpoints.addDistribution(server, config)
        AddDeviceEndpoints.addProductCode(server, "SN-0077", config)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        stub.signIn("wes@example.com", "secret12")
        val picker = openAddDevice(StartLauncher.runFromLauncher(3000) as MainActivity)

        // The product, its scan hint, the scanner (camera granted) and its "type the code" button.
        tapText(picker, "Hub")
        val hint = startPage(nextStarted(picker, 3000)!!)
        tap(hint.findViewById(R.id.btnScan))
        val scanner = startPage(nextStarted(hint, 3000)!!)
        tap(scanner.findViewById(R.id.btn_input))
        val codePage = startPage(nextStarted(scanner, 3000)!!) as FragmentActivity
        val code = awaitFragment<AddDeviceInputCodeFragment>(codePage) { "no code page" }
        code.etVerifyCode.setText("SN-0077")
        tap(code.btnNext)
        val wired = startPage(nextStarted(codePage, 3000)!!) as FragmentActivity
        awaitFragment<AddWiredMainDeviceFragment>(wired) { server.requests() }

        onlineGatewayIsNamedAndShowsInTheHome("SN-0077", "Barn hub")
    }

    @Test
    fun lanChosenOnTheConnectionPageAddsTheWiredGatewayToTheHome() {
        openLanWaitingPage("SN-0078")
        onlineGatewayIsNamedAndShowsInTheHome("SN-0078", "Shed hub")
    }

    /** Online: the waiting page reads the result at its 10th second and asks for a name; named, the hub shows in the home. */
    private fun onlineGatewayIsNamedAndShowsInTheHome(serial: String, hubName: String) {
        assertNotNull(server.requests().toString(), AddDeviceEndpoints.wiredGatewayConnects(server, serial))
        idle(10000)
        awaitTrue({ server.requests() }) { ShadowDialog.getLatestDialog() is InputDialog }
        val name = ShadowDialog.getLatestDialog() as InputDialog
        name.inputField.setText(hubName)
        tap(name.confirmButton)
        val home = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(home, home.contains("text: $hubName\n"))
    }

    @Test
    fun wiredGatewayNeverOnlineEndsOnTheTimeoutPage() {
        val wired = openLanWaitingPage("SN-0079", InputCodeTest.step(3, "normal"))
        ShadowLooper.idleMainLooper(AddDeviceEndpoints.WIRED_SECONDS + 1L, TimeUnit.SECONDS)
        awaitFragment<AddWiredMainDeviceTimeoutFragment>(wired) { StartLauncher.describe(wired) }
    }

    /** "+", scan, the scanner's "type the code": the serial's product asks Wi-Fi or LAN; LAN adds it by serial and waits for it. */
    private fun openLanWaitingPage(serial: String, vararg more: String): FragmentActivity {
        val uid = server.addAccount("wes@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Meadow", "Europe/Berlin")
        server.setDeviceModels(InputCodeTest.HUB_MODELS)
        AddDeviceEndpoints.addProductCode(server, serial, InputCodeTest.config(InputCodeTest.step(1, "lan_wifi_select"), InputCodeTest.step(2, "scan_config"), *more))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        stub.signIn("wes@example.com", "secret12")
        val picker = openAddDevice(StartLauncher.runFromLauncher(3000) as MainActivity)
        tap(picker.findViewById(R.id.llScan))
        tap(picker.findViewById(R.id.btn_scan_code))
        val scanner = startPage(nextStarted(picker, 3000)!!)
        tap(scanner.findViewById(R.id.btn_input))
        val codePage = startPage(nextStarted(scanner, 3000)!!) as FragmentActivity
        val code = awaitFragment<AddDeviceInputCodeFragment>(codePage) { "no code page" }
        code.etVerifyCode.setText(serial)
        tap(code.btnNext)
        val choice = startPage(nextStarted(codePage, 3000)!!) as FragmentActivity
        tap(choice.findViewById(R.id.llLAN))
        awaitFragment<AddWiredMainDeviceFragment>(choice) { server.requests() }
        return choice
    }
}
