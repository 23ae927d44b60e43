package sensor

import android.net.Uri
import android.webkit.WebView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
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
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.nextStarted
import testkit.tap

/** Job 20: a sensor page's history opens the chart page on the server's record page, with the sensor and its reading. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ChartPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun historyOpensRecordPageWithTheSensorsData() {
        val server = stub.server
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[
            {"addr":1,"did":"s1","pcode":71,"modelCode":71,"name":"Bed sensor","model":"HCS005FRF","portNumber":1}]}""")
        SensorPageTest.seedModels(server)
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        server.setDeviceStatus(mid, "D01", "1;770,55")
        stub.signIn("ann@example.com", "secret12")
        val sensor = SensorPageTest.openCard(StartLauncher.runFromLauncher(3000), "Bed sensor")

        tap(sensor.findViewById(R.id.ll_history))
        val intent = nextStarted(sensor, 3000)!!
        assertEquals(ChartWebActivity::class.java.name, intent.component!!.className)
        val chart = Robolectric.buildActivity(ChartWebActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val url = Uri.parse(shadowOf(chart.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals(server.baseUrl() + "web/record/index.html", url.scheme + "://" + url.authority + url.path)
        val data = url.getQueryParameter("data")!!
        assertTrue(data, data.contains("\"mid\":\"$mid\"") && data.contains("\"addr\":1"))
    }
}
