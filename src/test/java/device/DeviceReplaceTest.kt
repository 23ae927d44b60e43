package device

import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.SelectDeviceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openGatewaySettings
import testkit.tap

/** A gateway's settings replace it with another gateway of the home, which takes its place. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DeviceReplaceTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun replacedGatewayKeepsItsEntryOnTheNewHardware() {
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260}""")
        val spare = server.addDevice(hid, """{"name":"Spare gateway","deviceName":"gw2","productKey":"pk1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260}""")
        stub.signIn("gil@example.com", "secret12")
        val page = openGatewaySettings(StartLauncher.runFromLauncher(3000), "Barn gateway")
        tap(page.findViewById<View>(R.id.rl_displacement))
        val replace = awaitFragment<DisplacementDeviceFragment>(page) { StartLauncher.describe(page) }

        // The other gateway is picked from the list of the home's devices of that model.
        tap(replace.llNewDevice)
        val select = awaitFragment<SelectDeviceFragment>(page) { StartLauncher.describe(page) }
        val list = select.requireView().findViewById<ListView>(R.id.lvDevice)
        assertEquals(1, list.adapter.count)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        ShadowLooper.idleMainLooper()
        assertEquals("Spare gateway", page.findViewById<TextView>(R.id.tv_new_device).text.toString())

        tap(page.findViewById<View>(R.id.btn_confirm))
        awaitTrue({ server.requests() }) { page.isFinishing }
        assertEquals("gw2", server.device(mid)!!.get("deviceName").asString)
        assertEquals("Barn gateway", server.device(mid)!!.get("name").asString)
        assertNull(server.device(spare))
    }
}
