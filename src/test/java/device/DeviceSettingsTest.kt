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
import app.device4.DeviceSummary
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import testkit.findText
import java.util.concurrent.TimeUnit
import testkit.openDeviceManager
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.openGatewaySettings
import testkit.tap

/** The gateway's settings page renames the gateway (an empty name is refused), sets its radio channel and deletes it; the home menu's device manager deletes one too. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DeviceSettingsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private lateinit var mid: String

    private fun openHome(): MainActivity {
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        mid = server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"softVer":"1.0.1005"}""")
        server.addDevice(hid, """{"name":"Well gateway","deviceName":"gw2","productKey":"pk1","enabled":1,"model":"HWG007WRF","pcode":1,"modelCode":260}""")
        stub.signIn("gil@example.com", "secret12")
        return StartLauncher.runFromLauncher(3000) as MainActivity
    }

    private fun openSettings() = openGatewaySettings(openHome(), "Barn gateway")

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

    /** A radio channel picked and its hint confirmed: the server keeps it and the page shows it. */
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

    @Test
    fun deviceManagerDeletesAGatewayFromTheHomeAndTheList() {
        val main = openHome()
        val manager = openDeviceManager(main)
        tap(manager.rvList.findContainingItemView(findText(manager.rvList, "Barn gateway")!!)!!.findViewById(R.id.item_logo_more))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm))
        // The list is rebuilt 200 ms after the home changed (the clock stepped on).
        awaitTrue({ server.requests() }) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); manager.deviceAdapter.items.map { (it as DeviceSummary).name } == listOf("Well gateway") }
        assertNull(server.device(mid))
        assertNull(Business.getMainDevice(mid))
        assertNull(findText(manager.rvList, "Barn gateway"))
        // Back on the home: its cards show the other gateway only.
        tap(manager.btnBack)
        awaitTrue({ StartLauncher.describe(main) }) { findText(main.window.decorView, "Well gateway") != null }
        assertNull(findText(main.window.decorView, "Barn gateway"))
    }
}
