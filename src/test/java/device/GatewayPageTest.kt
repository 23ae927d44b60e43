package device

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.nextStarted

/** Job 15: the gateway's home card opens the gateway page, which lists the gateway's sub-devices. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class GatewayPageTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun gatewayCardOpensGatewayPageWithItsSubDevices() {
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,"model":"HWG007WRF",
            "pcode":1,"modelCode":260,"subDevices":[{"addr":1,"sid":"s1","did":"s1","pcode":35,"modelCode":35,"name":"Pond socket",
            "model":"HCS003FRF","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}]}""")
        stub.signIn("gil@example.com", "secret12")

        val home = StartLauncher.runFromLauncher(3000)
        val card = findText(home.window.decorView, "Barn gateway")
        assertNotNull(StartLauncher.describe(home), card)
        var item: View = card!!
        while (item.parent !is androidx.recyclerview.widget.RecyclerView) item = item.parent as View
        item.performClick()
        val intent = nextStarted(home, 3000)!!
        val page = Robolectric.buildActivity(DeviceActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        assertTrue(page.supportFragmentManager.fragments.any { it is GatewayFragment })
        val screen = StartLauncher.describe(page)
        assertTrue(screen, screen.contains("text: Barn gateway\n") && screen.contains("text: Pond socket\n"))
    }

    private fun findText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
