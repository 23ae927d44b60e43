package device

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.openDeviceCard

/** Job 15: the gateway's home card opens the gateway page, which lists the gateway's sub-devices. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class GatewayPageTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun gatewayCardOpensGatewayPageWithItsSubDevices() {
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,"model":"HWG007WRF",
            "pcode":1,"modelCode":260,"subDevices":[{"addr":1,"sid":"s1","did":"s1","pcode":35,"modelCode":35,"name":"Pond socket",
            "model":"HCS003FRF","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}]}""")
        stub.signIn("gil@example.com", "secret12")

        val page = openDeviceCard(StartLauncher.runFromLauncher(3000), "Barn gateway")

        assertTrue(page.supportFragmentManager.fragments.any { it is GatewayFragment })
        val screen = StartLauncher.describe(page)
        assertTrue(screen, screen.contains("text: Barn gateway\n") && screen.contains("text: Pond socket\n"))
    }
}
