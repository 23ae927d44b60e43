package device

import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment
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

/** The two-port valve controller and the flow-meter valve open their pages from their home cards. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class MultiPortValveTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun twoPortControllerOpensWithAPagePerPort() {
        val main = DeviceHome.open(server, """{"model":"HTV203FRF","modelCode":32,"productCode":32,"portNumber":2,"isMainDevice":false}""",
            """{"addr":4,"sid":"s4","did":"t4","pcode":32,"modelCode":32,"name":"Beds valve","model":"HTV203FRF","softVer":"1",
            "portDescribe":"Roses|Herbs","param":"","style":"","function":"","portNumber":2}""", mapOf("D04" to "1,0,0;0,0,0,0,0|0,0,0,0,0"))
        val page = openDeviceCard(main, "Roses")
        val controller = page.supportFragmentManager.fragments.single() as TiCoreControllerFragment
        assertEquals("Beds valve", controller.tvTitle.text.toString())
        assertEquals(2, controller.vpPort.adapter!!.count)
        assertEquals(2, controller.tabsPort.tabCount)
        assertTrue(controller.childFragmentManager.fragments.any { it is TiCoreControllerPortFragment && it.isResumed })
    }

    @Test
    fun flowMeterValveOpensItsPage() {
        val main = DeviceHome.open(server, """{"model":"HTV113FRF-V4","modelCode":301,"productCode":31,"portNumber":1,"isMainDevice":false}""",
            """{"addr":5,"sid":"s5","did":"f5","pcode":31,"modelCode":301,"name":"Lawn valve","model":"HTV113FRF-V4","softVer":"1",
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf("D05" to "1,0,0;0,0,0,0,0"))
        val page = openDeviceCard(main, "Lawn valve")
        page.supportFragmentManager.fragments.single() as HTV113FRF_V4Fragment
        assertTrue(StartLauncher.describe(page).contains("text: Lawn valve\n"))
    }
}
