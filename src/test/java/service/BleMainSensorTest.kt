package service

import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.BleTimerDevice
import stubserver.BleUploadEndpoints
import testkit.BLE_LINK_MILLIS
import testkit.SeededHome
import testkit.awaitTrue
import testkit.bluetoothOn

class BleMainSensorTest : BleTests() {
    /** A BLE sensor that is the home's main device (HCS596WB) connects when its panel opens; the state it answers reaches the server. */
    @Test
    fun mainSensorStateReachesTheServer() {
        val adapter = bluetoothOn()
        val did = 305419941L
        fun dp(id: Int, type: Int, code: Int) = """{"dpId":$id,"dpType":$type,"dpCode":$code,"dpPort":1,"dpFlags":0,"require":0,"specs":{"length":1}}"""
        val dps = listOf(dp(BleTimerDevice.REQUEST_DP, 2, 0), dp(BleTimerDevice.VALVE_STATE_DP, 1, 1)).joinToString(",")
        var hid = ""
        val main = SeededHome.open(stub.server, """{"models":[{"model":"HCS596WB","modelCode":328,"productCode":74,"portNumber":1,"isMainDevice":true,"dp":[$dps]}]}""",
            """{"name":"Weather sensor","did":"$did","productKey":"pk596","deviceName":"dn596","enabled":1,"model":"HCS596WB","pcode":74,"modelCode":328,
            "portNumber":1,"subDevices":[]}""") { hid = it }
        timers += BleTimerDevice(adapter, "C4:7C:8D:6A:10:41", did, hid.toLong(), 74, 328, true)

        openPanel(main, "Weather sensor")
        awaitTrue({ "coap/state; " + stub.server.requests() }, BLE_LINK_MILLIS) { "POST /app/device/coap/state" in stub.server.requests() }
        val state = BleUploadEndpoints.state(stub.server, SeededHome.mid)
        assertTrue(state, state.startsWith("01#") && state.endsWith("0310"))
    }
}
