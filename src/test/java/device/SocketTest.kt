package device

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap

/** A smart socket's page, opened from its home card, switches the socket on and off and keeps a new timer; its settings show the socket. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SocketTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun socketSwitchesOnAndOff() {
        val page = openSocket()
        val socket = page.supportFragmentManager.fragments.single() as HCS003FRFFragment
        assertEquals("Socket current stateState off", socket.tvStatus.text.toString())

        tap(socket.btnCtrl)
        awaitTrue({ "socket on" }) { socket.tvStatus.text.toString() == "Socket current stateState on" }
        assertEquals("Wifi socket take off", socket.btnCtrl.text.toString())

        tap(socket.btnCtrl)
        awaitTrue({ "socket off" }) { socket.tvStatus.text.toString() == "Socket current stateState off" }
    }

    @Test
    fun aNewTimerIsKeptAndListed() {
        val page = openSocket()
        val socket = page.supportFragmentManager.fragments.single() as HCS003FRFFragment
        tap(socket.btnTimer)
        ShadowLooper.idleMainLooper()
        val timers = page.supportFragmentManager.fragments.last() as TimerFragment
        tap(timers.requireView().findViewById<View>(R.id.preset_tab_button_add))
        ShadowLooper.idleMainLooper()
        val settings = page.supportFragmentManager.fragments.last() as TimerSettingsFragment
        // The new timer as offered: every day at 08:00, switching off.
        tap(settings.btnSave)
        awaitTrue({ "timer listed" }) { ShadowLooper.idleMainLooper(); timers.isResumed && timers.timers.size == 1 }
        // On (bit 0), every day (repeat 1 in bits 1-3), off (bit 4 clear), 08:00 (hour in bits 12-16): 0x8003, low byte first.
        assertTrue(Business.getSubDevice(SeededHome.mid, 3)!!.param, Business.getSubDevice(SeededHome.mid, 3)!!.param.contains("03800000"))
        assertTrue(server.requests().contains("POST /app/device/sub/update"))
    }

    @Test
    fun socketSettingsShowTheSocket() {
        val page = openSocket()
        tap(page.findViewById(R.id.btnSettings))
        awaitFragment<HCS003FRFSettingsFragment>(page) { StartLauncher.describe(page) }
        assertEquals(listOf("Pond pump", "p3", "HCS003FRF"), listOf(R.id.tv_name, R.id.tv_device_id, R.id.tv_device_model).map { page.findViewById<TextView>(it).text.toString() })
    }

    private fun openSocket(): DeviceActivity {
        val main = DeviceHome.open(server, """{"model":"HCS003FRF","modelCode":35,"productCode":35,"portNumber":1,"isMainDevice":false}""",
            """{"addr":3,"sid":"s3","did":"p3","pcode":35,"modelCode":35,"name":"Pond pump","model":"HCS003FRF","softVer":"1",
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf("D03" to "1,0,0;0,0,0,0,0"))
        return openDeviceCard(main, "Pond pump")
    }
}
