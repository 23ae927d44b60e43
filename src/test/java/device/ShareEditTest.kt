package device

import android.view.View
import app.dialog.InfoDialog
import app.dialog.InputDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.widget.dialog.DeviceSharePermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.findText
import testkit.openSharing
import testkit.tap
import testkit.tapText

/** The owner's share page renames the share, changes a shared gateway's permission and revokes it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ShareEditTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun shareIsRenamedItsPermissionChangedAndRevoked() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val mid = server.addDevice(server.addHome(ann, "Orchard", "Europe/Berlin"), """{"name":"Barn gateway","deviceName":"gw1",
            "productKey":"pk1","enabled":1,"model":"HWG007WRF","pcode":1,"modelCode":260}""")
        val bobHome = server.addHome(server.addAccount("bob@example.com", AppUtils.encodePassword("secret34")), "Lakeside", "Europe/Berlin")
        server.addShare(ann, bobHome, "Bob", """[{"addr":0,"mid":"$mid","permission":2}]""")
        // Sharing is offered to China's logins.
        assertTrue(StartLauncher.runFromLauncher(3000) is LoginActivity)
        Business.country = Country("China", "86", "CN", "CHN", "")
        stub.signIn("ann@example.com", "secret12")
        val page = openSharing(StartLauncher.runFromLauncher(3000) as MainActivity)
        assertTrue(StartLauncher.describe(page), findText(page.window.decorView, "Lakeside") != null && findText(page.window.decorView, "Bob") != null)

        tap(page.findViewById<View>(R.id.rl_name))
        val name = ShadowDialog.getLatestDialog() as InputDialog
        name.inputField.setText("Bob's garden")
        tap(name.confirmButton)
        awaitTrue({ server.requests() }) { findText(page.window.decorView, "Bob's garden") != null }
        assertEquals("Bob's garden", server.shareOf(ann)!!["uremark"].asString)

        tapText(page, "Barn gateway")
        val permission = ShadowDialog.getLatestDialog() as DeviceSharePermissionDialog
        tap(permission.findViewById(R.id.view_layout))
        tap(permission.confirmButton)
        awaitTrue({ server.requests() }) { findText(page.window.decorView, "Device share permission view") != null }
        assertEquals(3, server.shareOf(ann)!!.getAsJsonArray("devices")[0].asJsonObject["permission"].asInt)

        // Revoking the last shared device closes the page.
        tapText(page, "Device revoke share")
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)
        awaitTrue({ server.requests() }) { page.isFinishing }
        assertEquals(0, server.shareOf(ann)!!.getAsJsonArray("devices").size())
    }
}
