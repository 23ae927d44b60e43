package service

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.ServiceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule

/** The home card shows the status the server holds, and a status change pushed over Linkkit redraws it. */
@RunWith(RobolectricTestRunner::class)
class LiveStatusTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun cardShowsServerStatusAndRedrawsOnPushedChange() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1,"pcode":1,"modelCode":260}""")
        server.setDeviceStatus(mid, "connected", "0")
        server.setDeviceStatus(mid, "state", "0")
        stub.signIn("ann@example.com", "secret12")

        val home = StartLauncher.runFromLauncher(3000) as MainActivity
        assertTrue(server.requests().toString(), server.requests().contains("POST /app/device/multipleDeviceStatus"))
        val before = StartLauncher.describe(home)
        assertTrue(before, before.contains("text: Status offline\n"))

        ServiceEndpoints.of(server).changeDeviceStatus(mid, "state", "1")
        val until = System.currentTimeMillis() + 5000
        var after = ""
        while (System.currentTimeMillis() < until && !after.contains("text: Status online\n")) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
            after = StartLauncher.describe(home)
        }
        assertTrue(after, after.contains("text: Status online\n"))
    }
}
