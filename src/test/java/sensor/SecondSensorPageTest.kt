package sensor

import android.app.Activity
import android.widget.TextView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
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

/** Job 15: the HCS021FRF sensor's card opens its page (SecondSensorFragment) with the temperature, humidity and light the server holds. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SecondSensorPageTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun secondSensorPageShowsItsReadings() {
        val server = stub.server
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[
            {"addr":1,"did":"s1","pcode":72,"modelCode":72,"name":"Lawn probe","model":"HCS021FRF","portNumber":1}]}""")
        SensorPageTest.seedModels(server)
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        // 23.5 °C (743 tenths of a °F), 61 %, light 12340 (shown in tens: 1234).
        server.setDeviceStatus(mid, "D01", "1;743,61,G=12340")
        stub.signIn("ann@example.com", "secret12")

        val page = SensorPageTest.openCard(StartLauncher.runFromLauncher(3000), "Lawn probe")

        assertTrue(page.supportFragmentManager.fragments.any { it is SecondSensorFragment })
        assertEquals(listOf("23", ".5", "61", "1234"), texts(page,
            R.id.tv_big_temper, R.id.tv_small_temper, R.id.tv_big_relative_humidity, R.id.tv_big_light))
    }

    private fun texts(page: Activity, vararg ids: Int): List<String> = ids.map { page.findViewById<TextView>(it).text.toString() }
}
