package adddevice

import android.os.Bundle
import app.util2.AppUtils
import com.google.gson.Gson
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceTimeoutFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.findText
import testkit.nextStarted
import testkit.tap
import java.util.concurrent.TimeUnit

/** Job 12: a wired gateway's serial typed on the scanner's code page; once it is online the app asks to name it, and when it never comes online its timeout page opens after the wait. */
@RunWith(RobolectricTestRunner::class)
class WiredGatewayTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun wiredGatewayComingOnlineIsOfferedForNaming() {
        openWiredPage()
        assertNotNull(AddDeviceEndpoints.wiredGatewayConnects(server, "SN-0077"))
        awaitTrue({ server.requests() }) { ShadowDialog.getLatestDialog()?.let { findText(it.window!!.decorView, "Hub") } != null }
    }

    @Test
    fun wiredGatewayNeverOnlineEndsOnTheTimeoutPage() {
        val wired = openWiredPage(InputCodeTest.step(3, "normal"))
        ShadowLooper.idleMainLooper(AddDeviceEndpoints.WIRED_SECONDS + 1L, TimeUnit.SECONDS)
        awaitFragment<AddWiredMainDeviceTimeoutFragment>(wired) { StartLauncher.describe(wired) }
    }

    /** From the launcher, the serial typed on the code page: the wired gateway's waiting page (steps after scan_config as given). */
    private fun openWiredPage(vararg more: String): SmartConfigActivity {
        val uid = server.addAccount("wes@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Meadow", "Europe/Berlin")
        server.setDeviceModels(InputCodeTest.HUB_MODELS)
        val config = InputCodeTest.config(InputCodeTest.step(1, "scan_select"), InputCodeTest.step(2, "scan_config"), *more)
        AddDeviceEndpoints.addProductCode(server, "SN-0077", config)
        stub.signIn("wes@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)

        // What the scanner's "type the code" button opens at the serial step.
        val args = Bundle().apply {
            putString("MID", "")
            putBoolean("need_filter", false)
            putParcelable("add_device_config", Gson().fromJson(config, AddDeviceConfigBean::class.java))
            putInt("add_device_step", 1)
            putInt("add_device_branch", 1)
            putInt("type", 1)
        }
        val codeActivity = Robolectric.buildActivity(SmartConfigActivity::class.java,
            QMUIFragmentActivity.intentOf(home, SmartConfigActivity::class.java, AddDeviceInputCodeFragment::class.java, args)).setup().get()
        val codePage = awaitFragment<AddDeviceInputCodeFragment>(codeActivity) { "no code page" }
        codePage.etVerifyCode.setText("SN-0077")
        tap(codePage.btnNext)
        val wired = Robolectric.buildActivity(SmartConfigActivity::class.java, nextStarted(codeActivity, 3000)!!).setup().get()
        awaitFragment<AddWiredMainDeviceFragment>(wired) { server.requests() }
        return wired
    }
}

