package adddevice

import androidx.fragment.app.FragmentActivity
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.nextStarted
import testkit.openAddDevice
import testkit.startPage
import testkit.tap
import testkit.tapText

/** Job 13: a radio sensor picked from "+" for the online hub: the hub searches, the sensor joins, its page opens and the home shows it. */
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
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "1,0")
        server.setDictSection("productColumn", """[{"code":2,"name":"sensor","param":"","id":"c2","parentId":""}]""")
        server.setDeviceModels(AddDeviceTest.MODELS)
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
        assertEquals(DeviceActivity::class.java.name, page!!.component!!.className)
        assertEquals("${mid}_1", page.getBundleExtra("qmui_arch_first_fragment_args")!!.getString("id"))
        val home = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(home, home.contains("text: Soil sensor\n"))
    }
}
