package service

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import device.WallClockSleep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rn.JsSide
import stubserver.BleTimerDevice
import stubserver.BleUploadEndpoints
import stubserver.PlanEndpoints
import stubserver.StubServer
import testkit.SeededHome
import testkit.StubServerRule
import testkit.BLE_LINK_MILLIS
import testkit.bluetoothOn
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.over
import testkit.nextStarted
import testkit.openHomeCardPage

/** BLE devices' panels: BleService finds and connects a timer, a control code from the panel reaches it and its answer comes back;
 *  a second timer, the timer's events, its delete and firmware check, a BLE sensor's history. BleTests holds what the classes share;
 *  each test is a class of its own, run in a JVM of its own, as the app keeps its BLE links in statics and an earlier
 *  test's pages live on (its home stops any BLE scan of the next test each second). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
abstract class BleTests {
    @get:Rule
    val stub = StubServerRule()
    protected val timers = ArrayList<BleTimerDevice>()

    @After
    fun powerOff() {
        timers.forEach { it.powerOff() }
    }

    /** A signed-in owner's home with the phone's BLE devices (model code 0) holding timers (HTV124B, model 39) or
     *  sensors (HCS701B, model 326) at addresses 1, 2…, each named name to did. */
    protected fun openHome(server: StubServer, vararg devices: Triple<String, Long, Int>): Triple<MainActivity, String, String> {
        fun dp(id: Int, type: Int, code: Int) = """{"dpId":$id,"dpType":$type,"dpCode":$code,"dpPort":1,"dpFlags":0,"require":0,"specs":{"length":1}}"""
        val dps = listOf(dp(BleTimerDevice.REQUEST_DP, 2, 0), dp(BleTimerDevice.VALVE_DP, 2, 1), dp(BleTimerDevice.VALVE_STATE_DP, 1, 1),
            dp(BleTimerDevice.HISTORY_DP, 2, 12)).joinToString(",")
        var hid = ""
        val subs = devices.mapIndexed { i, (name, did, model) ->
            """{"addr":${i + 1},"sid":"s${i + 1}","did":"$did","pcode":${if (model == 39) 39 else 73},"modelCode":$model,"name":"$name",
            "model":"${if (model == 39) "HTV124B" else "HCS701B"}","softVer":"1","enabled":1,"portDescribe":"","param":"","style":"","function":"","portNumber":1}"""
        }.joinToString(",")
        val main = SeededHome.open(server, """{"models":[{"model":"BLE","modelCode":0,"productCode":0,"portNumber":1,"isMainDevice":true},
            {"model":"HTV124B","modelCode":39,"productCode":39,"portNumber":1,"isMainDevice":false,"dp":[$dps]},
            {"model":"HCS701B","modelCode":326,"productCode":73,"portNumber":1,"isMainDevice":false,"dp":[$dps]}]}""",
            """{"name":"Bluetooth","did":"b0","enabled":1,"model":"BLE","pcode":0,"modelCode":0,"subDevices":[$subs]}""") { hid = it }
        main.findViewById<SmartRefreshLayout>(R.id.smart_layout).autoRefresh()
        awaitTrue({ "device list" }) { devices.all { Business.getBleSubDevice(it.second.toString()) != null } }
        return Triple(main, SeededHome.mid, hid)
    }

    /** The named device's panel, as the app opens it from its card, with its BLE link asked for. */
    protected fun openPanel(main: MainActivity, name: String): JsSide {
        val js = JsSide(over(main) { openHomeCardPage(main, name) } as RnActivity)
        js.call("OperateModule", "dismissFullScreenLoading")
        return js
    }
}

class BleServiceTest : BleTests() {
    @Test
    fun controlCodeFromThePanelReachesTheTimerAndItsAnswerComesBack() {
        val adapter = bluetoothOn()
        val did = 305419896L
        val (main, mid, hid) = openHome(stub.server, Triple("Front lawn", did, 39))
        timers += BleTimerDevice(adapter, "C4:7C:8D:6A:10:01", did, hid.toLong())

        val js = openPanel(main, "Front lawn")
        // Connected and set up: the timer answered the status request with its state (valve closed).
        awaitTrue({ "timer state" }, BLE_LINK_MILLIS) { Business.getSubDeviceStatusParam(mid, 1) == "31#0310" }

        var answer: Any? = null
        js.call("OperateModule", "executeControlCode", mid.toDouble(), 1.0, 1.0, "0201", false, mapOf<String, Any>(),
            { a: Array<out Any?> -> answer = a[0] })
        awaitTrue({ "control answer" }) { answer != null }
        assertEquals(true, answer)
        assertTrue(timers[0].isValveOpen)
        awaitTrue({ "reported state" }) { Business.getSubDeviceStatusParam(mid, 1) == "31#0311" }
    }
}

class BleFirmwareTest : BleTests() {
    /** The firmware page a timer's panel opens shows the release the server holds for its model. */
    @Test
    fun timerFirmwareCheckReadsTheServersVersion() {
        bluetoothOn()
        stub.server.setFirmware(39, "7", 1)
        val (main, _, _) = openHome(stub.server, Triple("Front lawn", 305419896L, 39))
        val panel = openHomeCardPage(main, "Front lawn") as RnActivity
        JsSide(panel).call("OperateModule", "updateBleDeviceFirmware", 0)
        val page = Robolectric.buildActivity(DeviceActivity::class.java, nextStarted(panel, 3000)).setup().get()
        val firmware = awaitFragment<BleControllerFirmwareFragment>(page) { "no firmware page" }
        awaitTrue({ "version" }) { firmware.tvNewVersion.text.toString() == "7" }
        assertEquals("1", firmware.tvCurrentVersion.text.toString())
    }
}

class BleSecondTimerTest : BleTests() {
    /** Only one BLE link is kept: opening a second timer's panel drops the first link and connects the second. */
    @Test
    fun secondTimerConnectsAfterTheFirst() {
        val adapter = bluetoothOn()
        val (main, mid, hid) = openHome(stub.server, Triple("Front lawn", 305419911L, 39), Triple("Back lawn", 305419912L, 39))
        timers += BleTimerDevice(adapter, "C4:7C:8D:6A:10:11", 305419911L, hid.toLong())
        timers += BleTimerDevice(adapter, "C4:7C:8D:6A:10:12", 305419912L, hid.toLong())

        openPanel(main, "Front lawn")
        awaitTrue({ "first timer state" }, BLE_LINK_MILLIS) { Business.getSubDeviceStatusParam(mid, 1) == "31#0310" }
        openPanel(main, "Back lawn")
        awaitTrue({ "second timer state" }, BLE_LINK_MILLIS) { Business.getSubDeviceStatusParam(mid, 2) == "31#0310" }
    }
}

class BleTimerEventTest : BleTests() {
    /** A watering run the timer reports reaches the server's events; the panel's delete frees the timer from the home. */
    @Test
    fun timerEventReachesTheServerAndDeleteFreesTheTimer() {
        val adapter = bluetoothOn()
        val did = 305419921L
        val (main, mid, hid) = openHome(stub.server, Triple("Front lawn", did, 39))
        timers += BleTimerDevice(adapter, "C4:7C:8D:6A:10:21", did, hid.toLong())
        val js = openPanel(main, "Front lawn")
        awaitTrue({ "timer state" }, BLE_LINK_MILLIS) { Business.getSubDeviceStatusParam(mid, 1) == "31#0310" }

        // Opened, then closed once the timer has answered the opening.
        for ((code, open) in listOf("0201" to true, "0200" to false)) {
            js.call("OperateModule", "executeControlCode", mid.toDouble(), 1.0, 1.0, code, false, mapOf<String, Any>(), { _: Array<out Any?> -> })
            awaitTrue({ "valve open: $open" }) { timers[0].isValveOpen == open }
        }
        awaitTrue({ "watering event; " + PlanEndpoints.events(stub.server, hid) }, BLE_LINK_MILLIS) {
            PlanEndpoints.events(stub.server, hid).any { it["code"].asInt == 1 && it["addr"].asInt == 1 && it["mid"].asString == mid && it["param"].asString.startsWith("#") }
        }

        js.call("OperateModule", "deleteBleDevice", did.toDouble())
        awaitTrue({ "timer freed" }) { timers[0].homeId() == 0L }
    }
}

class BleSensorHistoryTest : BleTests() {
    /** A BLE sensor's readings are read from it once it is connected and reported to the server as its history. */
    @Test
    fun sensorHistoryIsReadAndReported() {
        val adapter = bluetoothOn()
        val did = 305419898L
        val (main, mid, hid) = openHome(stub.server, Triple("Soil probe", did, 326))
        val sensor = BleTimerDevice(adapter, "C4:7C:8D:6A:10:31", did, hid.toLong(), 73, 326)
        timers += sensor
        sensor.measure(0x0123)
        sensor.measure(0x0456)

        openPanel(main, "Soil probe")
        awaitTrue({ "history; " + stub.server.requests() }) { BleUploadEndpoints.records(stub.server, mid, 1).isNotEmpty() }
        val param = BleUploadEndpoints.records(stub.server, mid, 1)[0]["param"].asString
        assertTrue(param, param.contains("2301") && param.contains("5604"))
    }
}
