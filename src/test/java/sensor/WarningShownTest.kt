package sensor

import android.view.View
import android.widget.TextView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.WarningHintBean
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule

/** Job 21: a thermo-hygrometer reading past its high temperature warning shows the warning text the server holds, the reading in red. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class WarningShownTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun readingPastHighThresholdShowsItsWarning() {
        val server = stub.server
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        // High temperature warning on (flags 01) at 87.8 °F = 31 °C (878 = 0x036e, low byte first), with its text.
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[
            {"addr":1,"did":"t1","pcode":86,"modelCode":86,"name":"Shed thermo","model":"HCS666FRF-X","portNumber":1,
             "param":"0,0,0,016e03","alerts":[{"code":132,"port":1,"text":"Shed too hot"}]}]}""")
        SensorPageTest.seedModels(server)
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        server.setDeviceStatus(mid, "D01", "1;950,55") // 35.0 °C
        stub.signIn("ann@example.com", "secret12")

        val page = SensorPageTest.openCard(StartLauncher.runFromLauncher(3000), "Shed thermo")

        val warning = page.findViewById<WarningTextView>(R.id.warning_text)
        assertEquals(View.VISIBLE, warning.visibility)
        assertEquals("Shed too hot", warning.getTextForType(WarningHintBean.WarningType.HIGH_TEMP))
        assertEquals(page.getColor(R.color.red), page.findViewById<TextView>(R.id.tv_big_temp).currentTextColor)
    }
}
