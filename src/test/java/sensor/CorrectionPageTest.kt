package sensor

import android.widget.EditText
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.SensorEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap
import testkit.tapEachWhenShown

/** A weather sensor's temperature correction, entered on its correction page, is shown there and stored on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class CorrectionPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun enteredTemperatureCorrectionIsShownAndStored() {
        val server = stub.server
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"sid":"w1","did":"w1","pcode":75,"modelCode":75,"name":"Roof sensor","model":"HCS999FRF","portNumber":1,"param":"0,0,0,00"}""", mapOf()), "Roof sensor")
        tapEachWhenShown(page, R.id.btn_settings, R.id.rlCorrection)
        awaitFragment<DeviceCorrectionFragment>(page) { StartLauncher.describe(page) }
        val shown = page.findViewById<TextView>(R.id.tv_temp_value)
        assertEquals("0.0$C", shown.text.toString())

        tap(page.findViewById(R.id.rl_temperature))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText("1.5")
        tap(dialog.findViewById(R.id.btn_confirm))
        assertEquals("+1.5$C", shown.text.toString())

        // 1.5 °C is 27 tenths of a degree Fahrenheit (0x1b), the fifth field of the param.
        tap(page.findViewById(R.id.btn_save))
        awaitTrue({ server.requests() }) { SensorEndpoints.subDeviceParam(server, SeededHome.mid, 1) == "0,0,0,00,1b000000" }
    }

    private val C = "Unit temperature celsius" // the language pack's text for °C
}
