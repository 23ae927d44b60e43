package device

import android.bluetooth.BluetoothAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment
import org.greenrobot.eventbus.EventBus
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.findCard
import testkit.findText
import testkit.lastOpenedCardPage
import testkit.openDeviceCard
import testkit.tap

/** The gateway's home card opens the gateway page, which lists the gateway's sub-devices. */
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

    /** A poll message still queued when the page is left is not run against the destroyed page. */
    @Test
    fun pollMessageQueuedAtLeavingIsDropped() {
        server.setDeviceModels(adddevice.InputCodeTest.HUB_MODELS) // the page loads the model's picture on each poll
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        server.addDevice(server.addHome(uid, "Orchard", "Europe/Berlin"), """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1",
            "enabled":1,"model":"HWG007WRF","pcode":1,"modelCode":260}""")
        stub.signIn("gil@example.com", "secret12")
        val page = openDeviceCard(StartLauncher.runFromLauncher(3000), "Barn gateway")
        val gateway = page.supportFragmentManager.fragments.first { it is GatewayFragment } as GatewayFragment

        lastOpenedCardPage.pause().stop()
        gateway.subDeviceCallback!!.sendEmptyMessage(1)
        lastOpenedCardPage.destroy()
        ShadowLooper.idleMainLooper()
    }

    /** A sub-device card of each kind (the holders share item layouts) draws on the home tab and on its gateway's page. */
    @Test
    fun subDeviceCardOfEachKindDrawsOnTheHomeTabAndTheGatewayPage() {
        val kinds = listOf(31 to 31, 32 to 32, 33 to 33, 35 to 35, 37 to 37, 38 to 38, 40 to 40, 71 to 71, 72 to 72, 75 to 75, 77 to 77, 80 to 80,
            81 to 81, 86 to 86, 87 to 87, 89 to 89, 90 to 90, 91 to 91, 86 to 268, 86 to 305, 80 to 283, 43 to 4343)
        val home = DeviceHome.open(server, kinds.joinToString(",") { (p, m) -> """{"model":"M$m","modelCode":$m,"productCode":$p,"portNumber":1,"isMainDevice":false}""" },
            kinds.withIndex().joinToString(",") { (i, k) -> """{"addr":${i + 1},"sid":"s$i","did":"d$i","pcode":${k.first},"modelCode":${k.second},
                "name":"Card ${k.second}","model":"M${k.second}","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}""" }, mapOf())
        for (page in listOf(home, openDeviceCard(home, "Hub")))
            for ((_, m) in kinds) assertTrue("Card $m\n" + StartLauncher.describe(page), findCard(page.window.decorView, "Card $m") != null)
    }

    /** A Bluetooth timer held by the phone moves under a gateway from the gateway page's add cell. */
    @Test
    fun bluetoothSubDeviceMovesToTheGateway() {
        server.setDeviceModels("""{"models":[{"model":"BLE","modelCode":0,"productCode":0,"portNumber":1,"isMainDevice":true},
            {"model":"HWG043WB","modelCode":338,"productCode":1,"portNumber":1,"isMainDevice":true,"supportedSubDevice":[39]},
            {"model":"HTV124B","modelCode":39,"productCode":39,"portNumber":1,"isMainDevice":false,"subDeviceType":3}]}""")
        val uid = server.addAccount("gil@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Orchard", "Europe/Berlin")
        server.addDevice(hid, """{"name":"Bluetooth","did":"b0","enabled":1,"model":"BLE","pcode":0,"modelCode":0,"subDevices":[{"addr":1,"sid":"s7",
            "did":"305419896","pcode":39,"modelCode":39,"name":"Front lawn","model":"HTV124B","softVer":"1","enabled":1,"portDescribe":"","param":"","style":"","function":"","portNumber":1}]}""")
        val gw = server.addDevice(hid, """{"name":"Barn gateway","deviceName":"gw1","productKey":"pk1","enabled":1,"model":"HWG043WB","pcode":1,"modelCode":338,"softVer":"1.0.1007"}""")
        server.setDeviceStatus(gw, "connected", "1")
        server.setDeviceStatus(gw, "state", "1,0")
        stub.signIn("gil@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        val page = openDeviceCard(home, "Barn gateway")

        // The add cell offers the existing devices the gateway can take; all of them are moved.
        var cell = findText(page.window.decorView, "Add device")!!
        while (cell.parent !is RecyclerView) cell = cell.parent as View
        tap(cell)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_existing_layout))
        val move = awaitFragment<TransferSubDeviceFragment>(page) { StartLauncher.describe(page) }
        tap(move.btnAddAll)
        tap(findText(ShadowDialog.getLatestDialog().window!!.decorView, "Button confirm text")!!)
        // What BleService reports of the timer: it connected, and after the delete it was found again.
        val timer = BleDeviceInfo(BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:10:01"))).apply { did = "305419896" }
        EventBus.getDefault().post(EventMsg().apply { target = "305419896"; action = Action.BLE_RECEIVER_DEVICE_CONNECT; data1 = timer })
        EventBus.getDefault().post(EventMsg().apply { mode = "multi"; action = Action.BLE_RECEIVER_FOUND_DEVICE; data1 = timer })

        awaitTrue({ server.requests() }) { move.selectedIndex == null }
        tap(move.btnSave)
        tap(findText(ShadowDialog.getLatestDialog().window!!.decorView, "Button confirm text")!!)
        // Saved: the page closes; the gateway's card opens its page again, which lists the timer, as the server now holds it.
        awaitTrue({ StartLauncher.describe(page) + move.deviceItems.map { it.status } }) { page.isFinishing }
        val again = StartLauncher.describe(openDeviceCard(home, "Barn gateway"))
        assertTrue(again, again.contains("text: Front lawn\n"))
        assertTrue(server.device(gw)!!.toString(), server.device(gw)!!.getAsJsonArray("subDevices")[0].asJsonObject.get("name").asString == "Front lawn")
    }
}
