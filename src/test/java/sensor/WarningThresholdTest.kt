package sensor

import android.view.View
import android.widget.EditText
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import stubserver.SensorEndpoints
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.tap

/** Job 21: a weather sensor's temperature warning and its text, set from its page's settings, are stored on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class WarningThresholdTest {
    @get:Rule
    val stub = StubServerRule()
    private lateinit var mid: String

    @Test
    fun raisedHighTemperatureWarningIsStored() {
        val page = openTemperatureWarning()
        // Default thresholds 10..30 °C; one step up: 31 °C, stored as 87.8 °F (878 = 0x036e, low byte first).
        page.findViewById<View>(R.id.btn_high_plus).performClick()
        page.findViewById<EditText>(R.id.et_warning_1).setText("Roof too hot")
        tap(page.findViewById(R.id.btn_save))

        awaitTrue({ stub.server.requests() }) { storedParam() == "0,0,0,03" + "6e03" + "f401" }
        val alerts = SensorEndpoints.subDeviceField(stub.server, mid, 1, "alerts").toString()
        assertTrue(alerts, alerts.contains("""{"code":132,"port":1,"text":"Roof too hot"}"""))
    }

    @Test
    fun equalHighAndLowThresholdsAreRefused() {
        val page = openTemperatureWarning()
        repeat(20) { page.findViewById<View>(R.id.btn_high_reduce).performClick() }
        tap(page.findViewById(R.id.btn_save))

        assertEquals("Temperature warning value same hint", ShadowToast.getTextOfLatestToast())
        assertFalse(stub.server.requests().contains("POST /app/device/sub/update"))
        assertEquals("0,0,0,00", storedParam())
    }

    /** Weather sensor card → page → settings → warning settings → temperature warning. */
    private fun openTemperatureWarning(): DeviceActivity {
        val server = stub.server
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[
            {"addr":1,"sid":"w1","did":"w1","pcode":75,"modelCode":75,"name":"Roof sensor","model":"HCS999FRF","portNumber":1,"param":"0,0,0,00"}]}""")
        SensorPageTest.seedModels(server)
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        stub.signIn("ann@example.com", "secret12")

        val page = SensorPageTest.openCard(StartLauncher.runFromLauncher(3000), "Roof sensor")
        tap(page.findViewById(R.id.btn_settings))
        awaitTrue({ StartLauncher.describe(page) }) { page.findViewById<View>(R.id.rlWarning) != null }
        tap(page.findViewById(R.id.rlWarning))
        awaitTrue({ StartLauncher.describe(page) }) { page.findViewById<View>(R.id.rlTemperature) != null }
        tap(page.findViewById(R.id.rlTemperature))
        awaitFragment<WarningValueSettingsFragment>(page) { StartLauncher.describe(page) }
        return page
    }

    private fun storedParam(): String? = SensorEndpoints.subDeviceParam(stub.server, mid, 1)
}
