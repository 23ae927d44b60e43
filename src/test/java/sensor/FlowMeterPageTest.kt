package sensor

import android.widget.TextView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule

/** Job 15: the flow meter's home card opens its page (HCS008FRFFragment), which shows the flow and usage the server holds. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class FlowMeterPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun flowMeterCardOpensPageWithFlowAndUsage() {
        val server = stub.server
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[
            {"addr":1,"did":"f1","pcode":80,"modelCode":80,"name":"Tap meter","model":"HCS008FRF","portNumber":1}]}""")
        SensorPageTest.seedModels(server)
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        // Online; flow 125, today 35 and total 532 tenths of a litre.
        server.setDeviceStatus(mid, "D01", "1;0,125,0,0,0,0,35,532")
        stub.signIn("ann@example.com", "secret12")

        val page = SensorPageTest.openCard(StartLauncher.runFromLauncher(3000), "Tap meter")

        assertTrue(page.supportFragmentManager.fragments.any { it is HCS008FRFFragment })
        val shown = listOf(R.id.tv_title, R.id.water_flow_value, R.id.today_water, R.id.total_water)
            .map { page.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Tap meter", "12.5Unit water flow l", "3.5Unit capacity l", "53.2Unit capacity l"), shown)
    }
}
