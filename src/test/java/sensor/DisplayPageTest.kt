package sensor

import android.app.Activity
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import device.DeviceHome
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
import testkit.awaitFragment
import testkit.openDeviceCard
import testkit.tap

/**
 * The display's card opens its page (HCC018FRFFragment) with its own indoor reading and the bound outdoor
 * sensor's; its settings name the bound sensor, and a linked sensor slot opens the sensor choice (HCC018FRFDeviceSelectFragment).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DisplayPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun displayPageShowsIndoorAndOutdoorReadingsAndOpensSensorChoice() {
        val server = stub.server
        // Param: bound outdoor sensor 02, nine empty controller slots, sensor slot 1 linked to 02.
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"d1","pcode":36,"modelCode":36,"name":"Kitchen display","model":"HCC018FRF","portNumber":1,
             "param":"02,000000000000000000000000000000000000,020000000000000000"},
            {"addr":2,"did":"w1","pcode":75,"modelCode":75,"name":"Roof sensor","model":"HCS999FRF","portNumber":1}""", mapOf(
            "D01" to "1;770,55", // indoor 25.0 °C
            "D02" to "1;590,80")), // outdoor 15.0 °C
            "Kitchen display")
        assertTrue(page.supportFragmentManager.fragments.any { it is HCC018FRFFragment })
        assertEquals(listOf("Kitchen display", "25", ".0", "15", ".0"), texts(page, R.id.tv_title,
            R.id.tv_indoor_temp_new, R.id.tv_indoor_temp_float_part, R.id.tv_008_outdoor_temp_new, R.id.tv_008_outdoor_temp_float_part))
        assertTrue(texts(page, R.id.tv_sensor_classify).single().endsWith("(1)"))

        tap(page.findViewById(R.id.ib_more))
        awaitFragment<HCC018FRFSettingsFragment>(page) { StartLauncher.describe(page) }
        assertEquals("Roof sensor", texts(page, R.id.tvBindSensor).single())
        val slots = page.findViewById<GridView>(R.id.gvSensor)
        val linked = slots.adapter.getView(0, null, slots)
        tap(linked.findViewById(R.id.layoutPanelContent))

        val choice = awaitFragment<HCC018FRFDeviceSelectFragment>(page) { StartLauncher.describe(page) }
        val list = choice.requireView().findViewById<ListView>(R.id.lv_soil_sensor)
        val names = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_text).text.toString() }
        assertTrue(names.toString(), "Roof sensor" in names && "Kitchen display" !in names)
    }

    private fun texts(page: Activity, vararg ids: Int): List<String> = ids.map { page.findViewById<TextView>(it).text.toString() }
}
