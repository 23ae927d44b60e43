package device

import android.view.View
import android.widget.TextView
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.openGatewaySettings
import testkit.tap

/** The gateway settings' version check finds the server's newer firmware and the upgrade runs. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class FirmwareUpgradeTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private lateinit var mid: String

    private fun checkForUpdate(): DeviceActivity {
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        mid = server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"softVer":"1.0.1005"}""")
        stub.signIn("gil@example.com", "secret12")
        val page = openGatewaySettings(StartLauncher.runFromLauncher(3000), "Barn gateway")
        tap(page.findViewById<View>(R.id.rl_check_update))
        return page
    }

    @Test
    fun newerFirmwareIsOfferedAndTheUpgradeRuns() {
        server.setFirmware(260, "1.0.1010", 1)
        val page = checkForUpdate()
        awaitTrue({ server.requests() }) { (ShadowDialog.getLatestDialog() as? InfoDialog)?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as InfoDialog
        assertEquals(LocaleText.getText(StringKey.DEVICE_NEW_FIRMWARE), offer.titleTextView.text.toString())

        tap(offer.confirmButton)
        val hint = page.findViewById<TextView>(R.id.tv_update_hint)
        awaitTrue({ server.requests() }) { hint.text.toString() == LocaleText.getText(StringKey.UPDATING_TEXT) }
        assertEquals(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC), ShadowToast.getTextOfLatestToast())
        assertEquals("1.0.1010", server.device(mid)!!.get("softVer").asString)
    }

    @Test
    fun gatewayOnTheNewestFirmwareIsToldThereIsNoUpgrade() {
        server.setFirmware(260, "1.0.1005", 1)
        checkForUpdate()
        awaitTrue({ server.requests() }) { ShadowToast.getTextOfLatestToast() == LocaleText.getText(StringKey.APP_NO_UPGRADE) }
    }
}
