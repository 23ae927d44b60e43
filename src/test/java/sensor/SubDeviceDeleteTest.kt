package sensor

import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import device.DeviceHome
import device.WallClockSleep
import org.robolectric.shadows.ShadowDialog
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap

/** A soil sensor deleted from its settings page leaves its gateway on the server and in the app, and its page closes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SubDeviceDeleteTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun deletedSensorLeavesItsGateway() {
        val page = openDeviceCard(DeviceHome.open(server, SensorPageTest.SENSOR_MODELS, """
            {"addr":1,"sid":"s1","pcode":71,"modelCode":71,"name":"Bed sensor","model":"HCS005FRF","portNumber":1},
            {"addr":2,"sid":"s2","pcode":71,"modelCode":71,"name":"Lawn sensor","model":"HCS005FRF","portNumber":1}""", mapOf("D01" to "1;770,55")), "Bed sensor")

        tap(page.findViewById<View>(R.id.btn_settings))
        val settings = awaitFragment<SensorSettingsFragment>(page) { server.requests() }
        tap(settings.requireView().findViewById<View>(R.id.btnDelete))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm))

        awaitTrue({ server.requests() }) { page.isFinishing }
        val left = server.device(SeededHome.mid)!!.getAsJsonArray("subDevices").map { it.asJsonObject.get("sid").asString }
        assertEquals(listOf("s2"), left)
        assertEquals(listOf(2), Business.getMainDevice(SeededHome.mid)!!.subDevices!!.map { it.addr })
    }
}
