package adddevice

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import device.WallClockSleep
import org.junit.After
import com.lorrotor.ralnolix.api.Business
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.AddDeviceEndpoints
import stubserver.BleTimerDevice
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.bluetoothOn
import testkit.timerCatalogueHome
import testkit.awaitFragment
import testkit.BLE_LINK_MILLIS
import testkit.awaitTrue
import testkit.over
import testkit.nextStarted

/** A BLE timer's typed code: the app scans, finds the unpaired timer, pairs it into the home, the server keeps it, the home shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class BleDeviceAddTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private var timer: BleTimerDevice? = null

    @After
    fun powerOff() {
        timer?.powerOff()
    }

    @Test
    fun unpairedTimerFoundByTheScanJoinsTheHome() {
        val adapter = bluetoothOn()
        val hid = timerCatalogueHome(server, "bea@example.com", "secret12")
        // An attribute dp (type 3) of code 12, the flow detection the add page waits for: read at pairing, reported to the server.
        server.setDeviceModels("""{"models":[{"model":"BLE","modelCode":0,"productCode":0,"portNumber":1,"isMainDevice":true},
            {"model":"HTV124B","modelCode":39,"productCode":39,"portNumber":1,"isMainDevice":false,"displayModel":"Valve timer","hasDistribution":true,
            "dp":[{"dpId":${BleTimerDevice.BATTERY_DP},"dpType":3,"dpCode":12,"dpPort":1,"dpFlags":0,"require":0,"specs":{"length":1}}]}]}""")
        AddDeviceEndpoints.addProductCode(server, "TIMER-39", """{"modelCode":39,"model":"HTV124B","displayModel":"Valve timer",
            "steps":[${InputCodeTest.step(1, "bluetooth_normal")},${InputCodeTest.step(2, "bluetooth_sub_device_config")}],"otherModelCode":""}""")
        stub.signIn("bea@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        timer = BleTimerDevice(adapter, "C4:7C:8D:6A:20:02", 305419897L, 0, 39, 39)

        val args = Bundle().apply { putString("MID", "") }
        val codeActivity = over(home) { Robolectric.buildActivity(SmartConfigActivity::class.java,
            QMUIFragmentActivity.intentOf(home, SmartConfigActivity::class.java, AddDeviceInputCodeFragment::class.java, args)).setup().get() }
        val codePage = awaitFragment<AddDeviceInputCodeFragment>(codeActivity) { "no code page" }
        codePage.etVerifyCode.setText("TIMER-39")
        Thread.sleep(510) // taps with the looper left alone, as in SmartConfigTest: the pages' waits below step it
        codePage.btnNext.performClick()
        val pairing = Robolectric.buildActivity(SmartConfigActivity::class.java, nextStarted(codeActivity, 3000)!!).setup().get()
        val stepPage = awaitFragment<AddSubBleDeviceStepFragment>(pairing) { "no step page" }
        Thread.sleep(510)
        stepPage.requireView().findViewById<View>(R.id.btn_next).performClick()
        awaitFragment<AddSubBleDeviceFragment>(pairing) { server.requests() }

        awaitTrue({ "paired; " + server.requests() }, BLE_LINK_MILLIS) { timer!!.homeId() == hid && pairing.isFinishing }
        val sub = { server.device(Business.getBleSubDevice("305419897")!!.mid)["subDevices"].asJsonArray[0].asJsonObject["attributeKv"] }
        awaitTrue({ "attributes; " + sub() }) { "${sub()}" == "[{\"dp_id\":\"5\",\"value\":\"64\"}]" } // the timer's answer, 100
        val screen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
        assertTrue(screen, screen.contains("text: Valve timer\n"))
    }
}
