package device

import android.view.View
import app.dialog.InputDialog
import app.util2.AppUtils
import com.google.zxing.Result
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.FrameMetadata
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.findText
import testkit.nextStarted
import testkit.openSharing
import testkit.startPage
import testkit.tap
import testkit.tapText

/** An owner scans another account's share code, shares a gateway with it, and that account's home lists it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DeviceShareTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun sharedGatewayIsListedInTheOtherAccountsHome() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addDevice(server.addHome(ann, "Orchard", "Europe/Berlin"), """{"name":"Barn gateway","deviceName":"gw1",
            "productKey":"pk1","enabled":1,"model":"HWG007WRF","pcode":1,"modelCode":260}""")
        val bob = server.addAccount("bob@example.com", AppUtils.encodePassword("secret34"))
        val bobHome = server.addHome(bob, "Lakeside", "Europe/Berlin")
        // The first start resolves the region from the phone's locale and lands on the login screen;
        // there the owner picks China (only its logins offer sharing) and signs in.
        assertTrue(StartLauncher.runFromLauncher(3000) is LoginActivity)
        Business.country = Country("China", "86", "CN", "CHN", "")
        stub.signIn("ann@example.com", "secret12")

        // Home menu > device management > share: no share yet, so the hint page offers the scanner.
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        val hint = openSharing(main)
        tap(hint.findViewById<View>(R.id.btn_scan))
        val scanner = startPage(nextStarted(hint, 3000)!!) as AddDeviceScanCodeActivity
        scanner.onScanResultCallback(AnalyzeResult(ByteArray(0), 0, FrameMetadata(0, 0, 0), Result("share-$bobHome", null, null, null)))

        // The code's home, a share name, the gateway, then the permission.
        val info = startPage(nextStarted(scanner, 3000)!!) as FragmentActivity
        assertTrue(StartLauncher.describe(info), findText(info.window.decorView, "Lakeside") != null)
        tap(info.findViewById<View>(R.id.rl_name))
        val name = ShadowDialog.getLatestDialog() as InputDialog
        name.inputField.setText("Bob")
        tap(name.confirmButton)
        tapText(info, "Button next text")
        tapText(info, "Barn gateway")
        tapText(info, "Button next text")
        tapText(info, "Device share permission operate")
        tapText(info, "Button confirm text")
        awaitTrue({ server.requests() }) { server.requests().contains("POST /app/member/share/device/add") }

        // Bob opens the app and his home lists the shared gateway.
        stub.signIn("bob@example.com", "secret34")
        val bobsScreen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(bobsScreen, bobsScreen.contains("text: Lakeside\n") && bobsScreen.contains("text: Barn gateway\n"))
    }
}
