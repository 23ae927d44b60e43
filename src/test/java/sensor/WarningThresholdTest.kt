package sensor

import android.view.View
import android.widget.EditText
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import device.DeviceHome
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
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap
import testkit.tapEachWhenShown

/** A weather sensor's temperature warning and its text, set from its page's settings, are stored on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class WarningThresholdTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun raisedHighTemperatureWarningIsStored() {
        val page = openTemperatureWarning()
        // Default thresholds 10..30 °C; one step up: 31 °C, stored as 87.8 °F (878 = 0x036e, low byte first).
        page.findViewById<View>(R.id.btn_high_plus).performClick()
        page.findViewById<EditText>(R.id.et_warning_1).setText("Roof too hot")
        tap(page.findViewById(R.id.btn_save))

        awaitTrue({ stub.server.requests() }) { storedParam() == "0,0,0,03" + "6e03" + "f401" }
        val alerts = SensorEndpoints.subDeviceField(stub.server, SeededHome.mid, 1, "alerts").toString()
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
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"sid":"w1","did":"w1","pcode":75,"modelCode":75,"name":"Roof sensor","model":"HCS999FRF","portNumber":1,"param":"0,0,0,00"}""", mapOf()), "Roof sensor")
        tapEachWhenShown(page, R.id.btn_settings, R.id.rlWarning, R.id.rlTemperature)
        awaitFragment<WarningValueSettingsFragment>(page) { StartLauncher.describe(page) }
        return page
    }

    private fun storedParam(): String? = SensorEndpoints.subDeviceParam(stub.server, SeededHome.mid, 1)
}
