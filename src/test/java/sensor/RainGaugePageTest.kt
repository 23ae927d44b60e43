package sensor

import android.app.Activity
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.RainfallCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment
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
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap
import testkit.tapEachWhenShown

/** The rain gauge's card opens its page with the rainfall the server holds; its settings open the rainfall correction it holds, and the card's style page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class RainGaugePageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun rainGaugePageShowsRainfallAndItsCorrection() {
        val server = stub.server
        // Rainfall correction -10 % (0xf6), the param's first field.
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"r1","pcode":87,"modelCode":87,"name":"Rain gauge","model":"TELROVEX","portNumber":1,"param":"f6"}""",
            // Tenths of a millimetre: total 53.2, (last hour 1.2 / day 3.5 / week 14.0).
            mapOf("D01" to "1;R=532(12/35/140)")), "Rain gauge")
        assertTrue(page.supportFragmentManager.fragments.any { it is TELROVEXFragment })
        assertEquals(listOf("Rain gauge", "1.2", "3.5$MM", "14.0$MM", "53.2$MM"), texts(page, R.id.titleView,
            R.id.tv_hcs012_Arf_value1hour, R.id.tv_hcs012_Arf_value24hour, R.id.tv_hcs012_Arf_value7day, R.id.tv_hcs012_Arf_valuetotal))

        tap(page.findViewById(R.id.settingsButton))
        awaitTrue({ StartLauncher.describe(page) }) { page.findViewById<android.view.View>(R.id.rl_rainfall_calibration) != null }
        tap(page.findViewById(R.id.rl_rainfall_calibration))
        awaitFragment<RainfallCorrectionFragment>(page) { StartLauncher.describe(page) }
        assertEquals("-10%", page.findViewById<TextView>(R.id.tvRainfallValue).text.toString())
    }

    @Test
    fun rainGaugeCustomizationOpensItsStylePage() {
        val page = openDeviceCard(DeviceHome.open(stub.server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"r1","pcode":87,"modelCode":87,"name":"Rain gauge","model":"TELROVEX","portNumber":1}""", mapOf("D01" to "1;R=532(12/35/140)")), "Rain gauge")
        tapEachWhenShown(page, R.id.settingsButton, R.id.rl_customization)
        awaitFragment<TELROVEXStyleFragment>(page) { StartLauncher.describe(page) }
        // The page previews the card with sample rainfall.
        assertEquals(listOf("Device interface customization", "Device 1 hour accumulated", "20.0"),
            texts(page, R.id.text_preview_title, R.id.text_one_hour_title, R.id.text_one_hour_value))
    }

    private val MM = "Unit length mm" // the language pack's text for mm

    private fun texts(page: Activity, vararg ids: Int): List<String> = ids.map { page.findViewById<TextView>(it).text.toString() }
}
