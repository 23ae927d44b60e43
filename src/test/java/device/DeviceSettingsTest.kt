package device

import android.view.View
import android.widget.TextView
import app.dialog.InputDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.openGatewaySettings
import testkit.tap

/** Job 22: the gateway's settings page renames the gateway (an empty name is refused), sets its radio channel and deletes it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DeviceSettingsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private lateinit var mid: String

    private fun openSettings(): com.lorrotor.ralnolix.ui.activity.DeviceActivity {
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        mid = server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"softVer":"1.0.1005"}""")
        stub.signIn("gil@example.com", "secret12")
        val page = openGatewaySettings(StartLauncher.runFromLauncher(3000), "Barn gateway")
        return page
    }

    @Test
    fun renameKeepsTheNewNameAndRefusesAnEmptyOne() {
        val page = openSettings()
        tap(page.findViewById<View>(R.id.rl_name))
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as InputDialog

        dialog.inputField.setText("   ")
        tap(dialog.confirmButton)
        ShadowLooper.idleMainLooper()
        assertEquals(LocaleText.getText(StringKey.ENTER_VALUE_HINT), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.inputField.setText("Shed gateway")
        tap(dialog.confirmButton)
        val name = page.findViewById<TextView>(R.id.tv_name)
        awaitTrue({ server.requests() }) { name.text.toString() == "Shed gateway" }
        assertEquals("Shed gateway", server.device(mid)!!.get("name").asString)
        assertTrue(server.requests().count { it == "POST /app/device/main/update" } == 1)
    }

    /** Issue 23: a radio channel picked and its hint confirmed: the server keeps it and the page shows it. */
    @Test
    fun channelPickedIsKeptAndShown() {
        val page = openSettings()
        tap(page.findViewById<View>(R.id.rl_reciCH))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_option_2))
        tap((ShadowDialog.getLatestDialog() as app.dialog.InfoDialog).confirmButton)
        awaitTrue({ server.requests() }) { page.findViewById<TextView>(R.id.tv_reciCH).text.toString() == LocaleText.getText(StringKey.DEVICE_CHANNEL) + " 2" }
        assertEquals(2, server.device(mid)!!.get("recich").asInt)
    }

    @Test
    fun deleteRemovesTheGatewayAndClosesItsPage() {
        val page = openSettings()
        tap(page.findViewById<View>(R.id.btn_delete))
        ShadowLooper.idleMainLooper()
        tap((ShadowDialog.getLatestDialog() as app.dialog.InfoDialog).confirmButton)
        awaitTrue({ server.requests() }) { page.isFinishing }
        assertNull(server.device(mid))
    }
}
