package sensor

import android.net.Uri
import android.webkit.WebView
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testkit.SeededHome
import testkit.StubServerRule
import testkit.assertNoErrorBox
import testkit.callBridge
import testkit.findText
import testkit.nextStarted
import testkit.openDeviceCard
import testkit.tap

/** A sensor page's history opens the chart page on the server's record page, with the sensor and its reading; its source picker lists them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ChartPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun historyOpensRecordPageWithTheSensorsData() {
        val server = stub.server
        val sensor = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"s1","pcode":71,"modelCode":71,"name":"Bed sensor","model":"HCS005FRF","portNumber":1}""", mapOf("D01" to "1;770,55")), "Bed sensor")

        tap(sensor.findViewById(R.id.ll_history))
        val intent = nextStarted(sensor, 3000)!!
        assertEquals(ChartWebActivity::class.java.name, intent.component!!.className)
        val chart = Robolectric.buildActivity(ChartWebActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val url = Uri.parse(shadowOf(chart.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertNoErrorBox(chart.findViewById(R.id.web_view))
        assertEquals(server.baseUrl() + "web/record/index.html", url.scheme + "://" + url.authority + url.path)
        val data = url.getQueryParameter("data")!!
        assertTrue(data, data.contains("\"mid\":\"${SeededHome.mid}\"") && data.contains("\"addr\":1"))

        // The page's source picker lists the sensor's readings; picking the temperature sends it to the page.
        callBridge(chart.findViewById(R.id.web_view), "openSelect", SeededHome.mid, "1", "1", "humidity")
        val temperature = LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE)
        tap(findText(ShadowDialog.getLatestDialog().window!!.decorView, temperature)!!)
        val js = shadowOf(chart.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertTrue(js, js.startsWith("javascript:ChartHeader.selectSource('${SeededHome.mid}',1,1,'temperature'"))
    }
}
