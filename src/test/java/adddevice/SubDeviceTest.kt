package adddevice

import android.content.Intent
import android.os.Bundle
import app.device3.SubDeviceRequestPresenter
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowLooper
import testkit.awaitTrue
import testkit.startPage
import java.util.concurrent.TimeUnit
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.nextStarted
import testkit.tap

/** Job 13: a radio sensor typed in for a hub: the hub searches, the sensor joins, and its page opens. */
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

    /** Sue's hub (its sub-devices as given) searches for the soil sensor she typed in, it joins; returns the hub's mid and the page the app starts. */
    private fun joinSoilSensor(hubSubDevices: String): Pair<String, Intent> {
        val uid = server.addAccount("sue@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Meadow", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[$hubSubDevices]}""")
        server.setDeviceModels("""{"models":[
            {"model":"HWG007WRF","modelCode":260,"productCode":1,"portNumber":0,"isMainDevice":true,"supportedSubDevice":[71]},
            {"model":"HWS388WRF-V7","modelCode":85,"productCode":85,"portNumber":0,"isMainDevice":false},
            {"model":"HCS005FRF","modelCode":71,"productCode":71,"portNumber":1,"isMainDevice":false,"displayModel":"Soil sensor"}]}""")
        AddDeviceEndpoints.addProductCode(server, "SOIL-71", """{"modelCode":71,"model":"HCS005FRF","displayModel":"Soil sensor",
            "steps":[${InputCodeTest.step(1, "normal")},${InputCodeTest.step(2, "sub_device_config")}],
            "otherModelCode":""}""")
        stub.signIn("sue@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)

        val args = Bundle().apply { putString("MID", mid) }
        val codeActivity = Robolectric.buildActivity(SmartConfigActivity::class.java,
            QMUIFragmentActivity.intentOf(home, SmartConfigActivity::class.java, AddDeviceInputCodeFragment::class.java, args)).setup().get()
        val codePage = awaitFragment<AddDeviceInputCodeFragment>(codeActivity) { "no code page" }
        codePage.etVerifyCode.setText("SOIL-71")
        tap(codePage.btnNext)
        val pairing = Robolectric.buildActivity(SmartConfigActivity::class.java, nextStarted(codeActivity, 3000)!!).setup().get()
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
