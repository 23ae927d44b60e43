package service

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import device.WallClockSleep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rn.JsSide
import stubserver.BleTimerDevice
import stubserver.StubServer
import testkit.SeededHome
import testkit.StubServerRule
import testkit.bluetoothOn
import testkit.awaitTrue
import testkit.openHomeCardPage

/** A BLE timer's panel: BleService finds and connects the timer, a control code from the panel reaches it and its answer comes back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class BleServiceTest {
    @get:Rule
    val stub = StubServerRule()
    private var timer: BleTimerDevice? = null

    @After
    fun powerOff() {
        timer?.powerOff()
    }

    @Test
    fun controlCodeFromThePanelReachesTheTimerAndItsAnswerComesBack() {
        val adapter = bluetoothOn()
        val did = 305419896L
        val (main, mid, hid) = openHome(stub.server, did)
        timer = BleTimerDevice(adapter, "C4:7C:8D:6A:10:01", did, hid.toLong())

        val js = JsSide(openHomeCardPage(main, "Front lawn") as RnActivity)
        js.call("OperateModule", "dismissFullScreenLoading")
        // Connected and set up: the timer answered the status request with its state (valve closed).
        awaitTrue({ "timer state" }) { Business.getSubDeviceStatusParam(mid, 1) == "31#0310" }

        var answer: Any? = null
        js.call("OperateModule", "executeControlCode", mid.toDouble(), 1.0, 1.0, "0201", false, mapOf<String, Any>(),
            { a: Array<out Any?> -> answer = a[0] })
        awaitTrue({ "control answer" }) { answer != null }
        assertEquals(true, answer)
        assertTrue(timer!!.isValveOpen)
        awaitTrue({ "reported state" }) { Business.getSubDeviceStatusParam(mid, 1) == "31#0311" }
    }

    /** A signed-in owner's home with the phone's BLE devices (model code 0) holding one HTV124B timer. */
    private fun openHome(server: StubServer, did: Long): Triple<MainActivity, String, String> {
        fun dp(id: Int, type: Int, code: Int) = """{"dpId":$id,"dpType":$type,"dpCode":$code,"dpPort":1,"dpFlags":0,"require":0}"""
        var hid = ""
        val main = SeededHome.open(server, """{"models":[{"model":"BLE","modelCode":0,"productCode":0,"portNumber":1,"isMainDevice":true},
            {"model":"HTV124B","modelCode":39,"productCode":39,"portNumber":1,"isMainDevice":false,"dp":[
            ${dp(BleTimerDevice.REQUEST_DP, 2, 0)},${dp(BleTimerDevice.VALVE_DP, 2, 1)},${dp(BleTimerDevice.VALVE_STATE_DP, 1, 1)}]}]}""",
            """{"name":"Bluetooth","did":"b0","enabled":1,"model":"BLE","pcode":0,"modelCode":0,"subDevices":[
            {"addr":1,"sid":"s1","did":"$did","pcode":39,"modelCode":39,"name":"Front lawn","model":"HTV124B","softVer":"1","enabled":1,
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}]}""") { hid = it }
        main.findViewById<SmartRefreshLayout>(R.id.smart_layout).autoRefresh()
        awaitTrue({ "device list" }) { Business.getBleSubDevice(did.toString()) != null }
        return Triple(main, SeededHome.mid, hid)
    }
}
