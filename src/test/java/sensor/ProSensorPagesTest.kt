package sensor

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PSettingsFragment
import com.lorrotor.ralnolix.ui.widget.ComfortIndexView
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
import testkit.tapEachWhenShown

/** The pro weather sensor's and the CO2 thermo-hygrometer's home cards open their pages, which show the readings held (the pro sensor's settings show it); the pool thermometer's settings open its style page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ProSensorPagesTest {
    @get:Rule
    val stub = StubServerRule()

    private fun home(model: String, code: Int, status: String, pcode: Int = code) = DeviceHome.open(stub.server,
        """{"model":"$model","modelCode":$code,"productCode":$pcode,"portNumber":1,"isMainDevice":false}""",
        """{"addr":1,"did":"p1","pcode":$pcode,"modelCode":$code,"name":"Yard sensor","model":"$model","portNumber":1}""", mapOf("D01" to status))

    @Test
    fun proWeatherSensorPageShowsReadingsAndComfort() {
        // 30.0 °C (35.0/15.0), 40 % (60/30), in tenths of a degree Fahrenheit.
        val page = openDeviceCard(home("HCS999FRF-P", 83, "1;860(950/590),40(60/30)"), "Yard sensor")
        assertTrue(page.supportFragmentManager.fragments.any { it is HCS999FRF_PFragment })
        assertEquals(listOf("Yard sensor", "30", ".0", "35.0$C", "15.0$C", "40", "29.7$C", "31.6$C"), texts(page, R.id.tv_title,
            R.id.tv_big_temp, R.id.tv_small_temp, R.id.tv_max_temp, R.id.tv_min_temp, R.id.tv_big_humidity, R.id.tv_td, R.id.tv_feel_like))
        assertTrue(page.findViewById<ComfortIndexView>(R.id.comfort_index_view).showIndex)
        tap(page.findViewById(R.id.btn_settings))
        awaitFragment<HCS999FRF_PSettingsFragment>(page) { StartLauncher.describe(page) }
        assertEquals(listOf("Yard sensor", "p1"), texts(page, R.id.tv_name, R.id.tv_device_id))
    }

    @Test
    fun co2SensorPageShowsReadingsAndWarning() {
        // 30.0 °C, 40 %, CO2 1200 ppm over a 1000 ppm warning (each two bytes, low byte first).
        val page = openDeviceCard(home("HCS0530THO", 89, "1;860,40,C=B004E803"), "Yard sensor")
        assertTrue(page.supportFragmentManager.fragments.any { it is HCS0530THOFragment })
        assertEquals(listOf("Yard sensor", "1200", "1000PPM", "30.0$C", "40%"),
            texts(page, R.id.tv_title, R.id.tv_value, R.id.tv_warning_value, R.id.tv_temperature, R.id.tv_humidity))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.warning_textview).visibility)
    }

    @Test
    fun poolThermoCustomizationOpensItsStylePage() {
        val page = openDeviceCard(home("HCS0528ARF", 268, "1;770", pcode = 86), "Yard sensor")
        tapEachWhenShown(page, R.id.btn_settings, R.id.rl_customization)
        awaitFragment<HCS0528ARFStyleFragment>(page) { StartLauncher.describe(page) }
        // The page previews the card with a sample temperature.
        assertEquals(listOf("Device interface customization", "Pool real time temperature", "18", ".5"),
            texts(page, R.id.tv_title, R.id.tv_pool_temp, R.id.tv_temp_big, R.id.tv_temp_small))
    }

    private val C = "Unit temperature celsius" // the language pack's text for °C

    private fun texts(page: Activity, vararg ids: Int): List<String> = ids.map { page.findViewById<TextView>(it).text.toString() }
}
