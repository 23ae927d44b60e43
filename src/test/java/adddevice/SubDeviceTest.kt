package adddevice

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.device3.SubDeviceRequestPresenter
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openAddDevice
import testkit.startPage
import testkit.tap
import testkit.tapText
import java.util.concurrent.TimeUnit

/** A radio sensor picked from "+" for the online hub: the hub searches, the sensor joins, its page opens and the home shows it. */
@RunWith(RobolectricTestRunner::class)
class SubDeviceTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun sensorJoiningTheSearchingHubOpensItsPage() {
        val (mid, page) = joinSoilSensor("")
        assertEquals(DeviceActivity::class.java.name, page.component!!.className)
        assertEquals("${mid}_1", page.getBundleExtra("qmui_arch_first_fragment_args")!!.getString("id"))
        val home = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(home, home.contains("text: Soil sensor\n"))
    }

    /** On a hub whose first sub-device is an HWS388WRF-V7 console, the new sensor's page asks the server to link it into the
     * console's modules (sub/update with the console's style); that ask failing is counted (RetryErrorHandler 0) and the page stays. */
    @Test
    fun failedConsoleLinkOfTheNewSensorIsCounted() {
        val (_, intent) = joinSoilSensor("""{"addr":1,"sid":"c1","pcode":85,"modelCode":85,"model":"HWS388WRF-V7","name":"Console","param":"","style":""}""")
        server.failNext("POST", "/app/device/sub/update")
        val page = startPage(intent) as DeviceActivity
        val sensor = awaitFragment<SensorFragment>(page) { StartLauncher.describe(page) }
        // The link is asked 1 s after the page opened; the server fails it.
        awaitTrue({ server.requests() }) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); (sensor.presenter as SubDeviceRequestPresenter).requestCount == 1 }
        assertEquals(1, server.requests().count { it == "POST /app/device/sub/update" })
        assertFalse(page.isFinishing)
    }

    /** Sue's online hub (its sub-devices as given) searches for the soil sensor she picked from "+", it joins; returns the hub's mid and the page the app starts. */
    private fun joinSoilSensor(hubSubDevices: String): Pair<String, Intent> {
        val uid = server.addAccount("sue@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Meadow", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[$hubSubDevices]}""")
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "1,0")
        server.setDictSection("productColumn", """[{"code":2,"name":"sensor","param":"","id":"c2","parentId":""}]""")
        server.setDeviceModels(AddDeviceTest.MODELS.replace("\"models\":[",
            "\"models\":[{\"model\":\"HWS388WRF-V7\",\"modelCode\":85,\"productCode\":85,\"portNumber\":0,\"isMainDevice\":false},"))
        AddDeviceEndpoints.addDistribution(server, """{"modelCode":71,"model":"M71","displayModel":"Soil sensor","groupCode":"g71",
            "steps":[${InputCodeTest.step(1, "normal")},${InputCodeTest.step(2, "sub_device_config")}],"otherModelCode":""}""")
        stub.signIn("sue@example.com", "secret12")
        val picker = openAddDevice(StartLauncher.runFromLauncher(3000) as MainActivity)

        tapText(picker, "Soil sensor")
        val pairing = startPage(nextStarted(picker, 3000)!!) as FragmentActivity
        val stepPage = awaitFragment<AddSubDeviceStepFragment>(pairing) { "no step page" }
        tap(stepPage.requireView().findViewById(com.lorrotor.ralnolix.R.id.next_button))
        awaitFragment<AddSubDeviceFragment>(pairing) { server.requests() }

        val did = AddDeviceEndpoints.subDeviceJoins(server, mid, 71)
        assertNotNull("the hub was not searching; " + server.requests(), did)
        val page = nextStarted(pairing, 5000)
        assertNotNull(server.requests().toString(), page)
        return mid to page!!
    }
}
