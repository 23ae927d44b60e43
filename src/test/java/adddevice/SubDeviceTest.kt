package adddevice

import android.os.Bundle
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
        val uid = server.addAccount("sue@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Meadow", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260}""")
        server.setDeviceModels("""{"models":[
            {"model":"HWG007WRF","modelCode":260,"productCode":1,"portNumber":0,"isMainDevice":true,"supportedSubDevice":[71]},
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
        assertEquals(DeviceActivity::class.java.name, page!!.component!!.className)
        assertEquals("${mid}_1", page.getBundleExtra("qmui_arch_first_fragment_args")!!.getString("id"))
    }
}
