package sensor

import android.app.Activity
import android.widget.TextView
import com.lorrotor.ralnolix.R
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
import testkit.openDeviceCard

/** A soil sensor's home card opens its page, which shows the reading the server holds for it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SensorPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun sensorCardsOpenPagesWithTheirOwnReadings() {
        val server = stub.server
        // Online; 770 and 860 tenths of a degree Fahrenheit (25.0 and 30.0 °C), humidity 55 % and 40 %.
        val home = DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"did":"s1","pcode":71,"modelCode":71,"name":"Bed sensor","model":"HCS005FRF","portNumber":1},
            {"addr":2,"did":"s2","pcode":71,"modelCode":71,"name":"Lawn sensor","model":"HCS005FRF","portNumber":1}""", mapOf("D01" to "1;770,55", "D02" to "1;860,40"))
        assertEquals(listOf("25", ".0", "55"), readingOf(openDeviceCard(home, "Bed sensor")))
        assertEquals(listOf("30", ".0", "40"), readingOf(openDeviceCard(home, "Lawn sensor")))
    }

    @Test
    fun thermometerCardsShowTheTemperatureWithOneDecimal() {
        // 690 tenths of a degree Fahrenheit: 20.555… °C.
        val home = DeviceHome.open(stub.server, SENSOR_MODELS, """
            {"addr":1,"did":"t1","pcode":86,"modelCode":86,"name":"Shed thermo","model":"HCS666FRF-X","portNumber":1}""", mapOf("D01" to "1;690,55"))
        val shown = StartLauncher.describe(home)
        assertTrue(shown, shown.contains("text: 20.6Unit temperature celsius"))
    }

    private fun readingOf(page: Activity): List<String> =
        listOf(R.id.tv_tempBig, R.id.tv_tempSmall, R.id.tv_rhBig).map { page.findViewById<TextView>(it).text.toString() }

    companion object {
        /** The sensor models of the product catalogue (the gateway's own entry DeviceHome adds). */
        const val SENSOR_MODELS = """
            {"model":"HCS005FRF","modelCode":71,"productCode":71,"portNumber":1,"isMainDevice":false},
            {"model":"HCS021FRF","modelCode":72,"productCode":72,"portNumber":1,"isMainDevice":false},
            {"model":"HCS008FRF","modelCode":80,"productCode":80,"portNumber":1,"isMainDevice":false},
            {"model":"HCS666FRF-X","modelCode":86,"productCode":86,"portNumber":1,"isMainDevice":false},
            {"model":"HCS999FRF","modelCode":75,"productCode":75,"portNumber":1,"isMainDevice":false},
            {"model":"TELROVEX","modelCode":87,"productCode":87,"portNumber":1,"isMainDevice":false},
            {"model":"HCC018FRF","modelCode":36,"productCode":36,"portNumber":1,"isMainDevice":false}"""
    }
}
