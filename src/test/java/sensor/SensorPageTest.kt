package sensor

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import stubserver.StubServer
import testkit.StubServerRule
import testkit.nextStarted
import testkit.tap

/** Job 15: a soil sensor's home card opens its page, which shows the reading the server holds for it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SensorPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun sensorCardsOpenPagesWithTheirOwnReadings() {
        val server = stub.server
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[
            {"addr":1,"did":"s1","pcode":71,"modelCode":71,"name":"Bed sensor","model":"HCS005FRF","portNumber":1},
            {"addr":2,"did":"s2","pcode":71,"modelCode":71,"name":"Lawn sensor","model":"HCS005FRF","portNumber":1}]}""")
        seedModels(server)
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        // Online; 770 and 860 tenths of a degree Fahrenheit (25.0 and 30.0 °C), humidity 55 % and 40 %.
        server.setDeviceStatus(mid, "D01", "1;770,55")
        server.setDeviceStatus(mid, "D02", "1;860,40")
        stub.signIn("ann@example.com", "secret12")

        val home = StartLauncher.runFromLauncher(3000)
        assertEquals(listOf("25", ".0", "55"), readingOf(openCard(home, "Bed sensor")))
        assertEquals(listOf("30", ".0", "40"), readingOf(openCard(home, "Lawn sensor")))
    }

    private fun readingOf(page: Activity): List<String> =
        listOf(R.id.tv_tempBig, R.id.tv_tempSmall, R.id.tv_rhBig).map { page.findViewById<TextView>(it).text.toString() }

    companion object {
        /** The product catalogue the splash loads: the hub and the sensor models. */
        fun seedModels(server: StubServer) = server.setDeviceModels("""{"models":[
            {"model":"HWG007WRF","modelCode":260,"productCode":1,"portNumber":1,"isMainDevice":true},
            {"model":"HCS005FRF","modelCode":71,"productCode":71,"portNumber":1,"isMainDevice":false},
            {"model":"HCS021FRF","modelCode":72,"productCode":72,"portNumber":1,"isMainDevice":false},
            {"model":"HCS008FRF","modelCode":80,"productCode":80,"portNumber":1,"isMainDevice":false},
            {"model":"HCS666FRF-X","modelCode":86,"productCode":86,"portNumber":1,"isMainDevice":false},
            {"model":"HCS999FRF","modelCode":75,"productCode":75,"portNumber":1,"isMainDevice":false},
            {"model":"TELROVEX","modelCode":87,"productCode":87,"portNumber":1,"isMainDevice":false},
            {"model":"HCC018FRF","modelCode":36,"productCode":36,"portNumber":1,"isMainDevice":false}]}""")

        /** Taps the home card showing the name (the list scrolled to it: cards are tall) and opens the page it starts. */
        fun openCard(home: Activity, name: String): DeviceActivity {
            val card = findCard(home.window.decorView, name)
            assertNotNull("no card $name in\n" + StartLauncher.describe(home), card)
            tap(card!!)
            val page = Robolectric.buildActivity(DeviceActivity::class.java, nextStarted(home, 3000)!!).setup().get()
            ShadowLooper.idleMainLooper()
            return page
        }

        private fun findCard(v: View, name: String): View? {
            if (v is RecyclerView) {
                v.scrollToPosition(0)
                do {
                    for (i in 0 until v.childCount) if (hasText(v.getChildAt(i), name)) return v.getChildAt(i)
                    v.scrollBy(0, v.height)
                } while (v.canScrollVertically(1) || (0 until v.childCount).any { hasText(v.getChildAt(it), name) })
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) findCard(v.getChildAt(i), name)?.let { return it }
            return null
        }

        private fun hasText(v: View, text: String): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), text) })
    }
}
