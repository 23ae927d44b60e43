package service

import app.util2.AppUtils
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ServiceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue

/** When the Linkkit connection drops, the MQTT service reconnects, renews the status subscription and status changes reach the home card again. */
@RunWith(RobolectricTestRunner::class)
class ReconnectTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun droppedConnectionReconnectsAndRenewsSubscription() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(ann, "Lakeside", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1,"pcode":1,"modelCode":260}""")
        server.setDeviceStatus(mid, "connected", "0")
        server.setDeviceStatus(mid, "state", "0")
        stub.signIn("ann@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        val subscriptions = { server.requests().count { it == "POST /app/device/subscribeStatus" } }
        val before = subscriptions()

        server.dropLinkkitConnection()
        awaitTrue({ server.requests() }) { subscriptions() > before }
        ServiceEndpoints.of(server).changeDeviceStatus(mid, "state", "1")
        awaitTrue({ server.requests() }) { StartLauncher.describe(home).contains("text: Status online\n") }
    }
}
