package sensor

import android.app.Activity
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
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

/** A thermo-hygrometer's and a weather sensor's home cards open their pages, which show the readings the server holds; the thermo's settings show the sensor. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class WeatherSensorPagesTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun thermoAndWeatherCardsOpenPagesWithTheirReadings() {
        val server = stub.server
        // Tenths of a degree Fahrenheit with the day's (max/min), humidity with its (max/min):
        // 25.0 °C (30.0/20.0), 55 % (70/40); 30.0 °C (35.0/15.0), 40 % (60/30).
        val home = DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"t1","pcode":86,"modelCode":86,"name":"Shed thermo","model":"HCS666FRF-X","portNumber":1},
            {"addr":2,"did":"w1","pcode":75,"modelCode":75,"name":"Roof sensor","model":"HCS999FRF","portNumber":1}""", mapOf("D01" to "1;770(860/680),55(70/40)", "D02" to "1;860(950/590),40(60/30)"))

        val thermo = openDeviceCard(home, "Shed thermo")
        assertTrue(thermo.supportFragmentManager.fragments.any { it is HCS666FRF_XFragment })
        assertEquals(listOf("Shed thermo", "25", ".0", "55", "30.0$C", "20.0$C", "70%", "40%"), texts(thermo,
            R.id.tv_title, R.id.tv_big_temp, R.id.tv_small_temp, R.id.tv_big_rh, R.id.tv_high_temp, R.id.tv_low_temp, R.id.tv_high_humidity, R.id.tv_low_humidity))

        val weather = openDeviceCard(home, "Roof sensor")
        assertTrue(weather.supportFragmentManager.fragments.any { it is HCS999FRFFragment })
        assertEquals(listOf("Roof sensor", "30", ".0", "40", "35.0$C", "15.0$C", "60%", "30%"), texts(weather,
            R.id.tv_title, R.id.tv_big_temp, R.id.tv_small_temp, R.id.tv_big_rh, R.id.tv_max_temp, R.id.tv_min_temp, R.id.tv_max_humidity, R.id.tv_min_humidity))
    }

    @Test
    fun thermoSettingsShowTheSensor() {
        val home = DeviceHome.open(stub.server, SensorPageTest.SENSOR_MODELS,
            """{"addr":1,"did":"t1","pcode":86,"modelCode":86,"name":"Shed thermo","model":"HCS666FRF-X","portNumber":1}""", mapOf("D01" to "1;770,55"))
        val page = openDeviceCard(home, "Shed thermo")
        tap(page.findViewById(R.id.btn_settings))
        awaitFragment<HCS666FRF_XSettingsFragment>(page) { StartLauncher.describe(page) }
        assertEquals(listOf("Shed thermo", "t1", "HCS666FRF-X", "1"), texts(page, R.id.tvName, R.id.tvDeviceId, R.id.tvDeviceModel, R.id.tvDeviceAddress))
    }

    private val C = "Unit temperature celsius" // the language pack's text for °C

    private fun texts(page: Activity, vararg ids: Int): List<String> = ids.map { page.findViewById<TextView>(it).text.toString() }
}
