package sensor

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.WarningHintBean
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testkit.StubServerRule
import testkit.openDeviceCard

/** A thermo-hygrometer reading past its high temperature warning shows the warning text the server holds, the reading in red. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class WarningShownTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun readingPastHighThresholdShowsItsWarning() {
        val server = stub.server
        // High temperature warning on (flags 01) at 87.8 °F = 31 °C (878 = 0x036e, low byte first), with its text.
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"t1","pcode":86,"modelCode":86,"name":"Shed thermo","model":"HCS666FRF-X","portNumber":1,
             "param":"0,0,0,016e03","alerts":[{"code":132,"port":1,"text":"Shed too hot"}]}""",
            mapOf("D01" to "1;950,55")), "Shed thermo") // 35.0 °C

        val warning = page.findViewById<WarningTextView>(R.id.warning_text)
        assertEquals(View.VISIBLE, warning.visibility)
        assertEquals("Shed too hot", warning.getTextForType(WarningHintBean.WarningType.HIGH_TEMP))
        assertEquals(page.getColor(R.color.red), page.findViewById<TextView>(R.id.tv_big_temp).currentTextColor)
    }
}
