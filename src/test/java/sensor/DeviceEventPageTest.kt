package sensor

import android.widget.ListView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.PlanEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openDeviceCard
import testkit.tap

/** The rain gauge page's events open its event list (DeviceEventFragment) with the events the server holds for it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DeviceEventPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun rainGaugeEventsListItsOwnEvents() {
        val server = stub.server
        val gauge = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"sid":"r1","did":"r1","pcode":87,"modelCode":87,"name":"Rain gauge","model":"TELROVEX","portNumber":1},
            {"addr":2,"sid":"w1","did":"w1","pcode":75,"modelCode":75,"name":"Roof sensor","model":"HCS999FRF","portNumber":1}""", mapOf("D01" to "1;R=0(0/0/0)")) { hid ->
            val now = System.currentTimeMillis()
            // Rainfall (14) of the gauge; a high temperature warning (132) of the other sensor.
            PlanEndpoints.addEvent(server, hid, """{"mid":"${SeededHome.mid}","addr":1,"port":1,"code":14,"timestamp":${now - 3_600_000}}""")
            PlanEndpoints.addEvent(server, hid, """{"mid":"${SeededHome.mid}","addr":2,"port":1,"code":132,"timestamp":${now - 1_800_000}}""")
        }, "Rain gauge")

        tap(gauge.findViewById(R.id.tv_hcs012_Arf_event))
        val page = Robolectric.buildActivity(DeviceActivity::class.java, nextStarted(gauge, 3000)!!).setup().get()
        val events = awaitFragment<DeviceEventFragment>(page) { StartLauncher.describe(page) }
        val list = events.requireView().findViewById<ListView>(R.id.lv_event)
        awaitTrue({ server.requests() }) { list.adapter.count > 0 }
        assertEquals(listOf(14), (0 until list.adapter.count).map { (list.adapter.getItem(it) as EventBean).code })
    }
}
