package sensor

import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.openDeviceCard

/** The flow meter's home card opens its page (HCS008FRFFragment), which shows the flow and usage the server holds. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class FlowMeterPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun flowMeterCardOpensPageWithFlowAndUsage() {
        val server = stub.server
        // Online; flow 125, today 35 and total 532 tenths of a litre.
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"f1","pcode":80,"modelCode":80,"name":"Tap meter","model":"HCS008FRF","portNumber":1}""", mapOf("D01" to "1;0,125,0,0,0,0,35,532")), "Tap meter")

        assertTrue(page.supportFragmentManager.fragments.any { it is HCS008FRFFragment })
        val shown = listOf(R.id.tv_title, R.id.water_flow_value, R.id.today_water, R.id.total_water)
            .map { page.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Tap meter", "12.5Unit water flow l", "3.5Unit capacity l", "53.2Unit capacity l"), shown)
        // The page subscribes to the meter's live state: the server answers for the hub's id and the meter's address, which sets when it runs out.
        val meter = page.supportFragmentManager.fragments.filterIsInstance<HCS008FRFFragment>().single()
        awaitTrue({ server.requests() }, 20000) { meter.lastRefreshTime > 0 }
        assertTrue(server.requests().contains("POST /app/device/subscribeRealtimeStatus"))
    }
}
