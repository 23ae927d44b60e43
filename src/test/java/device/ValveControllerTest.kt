package device

import android.view.View
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import app.dialog.InfoDialog
import stubserver.StartLauncher
import stubserver.StubServer

/** Job 15: a valve controller's page, opened from its home card, waters its port for a chosen time and stops it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ValveControllerTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer(0).start()
        StartLauncher.seed(server)
        System.setProperty("ralnolix.baseUrl", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun portWatersForTheChosenTimeAndStops() {
        val main = DeviceHome.open(server, """{"model":"HTV103FRF","modelCode":31,"productCode":31,"portNumber":1,"isMainDevice":false}""",
            """{"addr":2,"sid":"s2","did":"v2","pcode":31,"modelCode":31,"name":"Bed valve","model":"HTV103FRF","softVer":"1",
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf("D02" to "1,0,0;0,0,0,0,0"))
        val page = DeviceHome.openCard(main, "Bed valve") as DeviceActivity
        val controller = page.supportFragmentManager.fragments.single() as ControllerFragment
        val port = controller.childFragmentManager.fragments.single() as ControllerPortFragment

        Thread.sleep(600)
        port.btnContinuous.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        dialog.timePicker.hourWheel.setValue("2")
        dialog.timePicker.minuteWheel.setValue("30")
        Thread.sleep(600)
        dialog.confirmButton.performClick()
        DeviceHome.waitFor("watering shown") { port.btnContinuous.isSelected && port.remainTimeView.visibility == View.VISIBLE }
        // 2 min 30 s, counted down from the end time the server set.
        assertTrue(port.tvRemainTime.text.toString(), port.tvRemainTime.text.toString() in setOf("00:02:30", "00:02:29"))

        // A second control within 5 s is refused.
        Thread.sleep(600)
        port.btnContinuous.performClick()
        assertEquals("Frequently operate hint", ShadowToast.getTextOfLatestToast())
        Thread.sleep(5000)
        port.btnContinuous.performClick()
        Thread.sleep(600)
        (ShadowDialog.getLatestDialog() as InfoDialog).confirmButton.performClick()
        DeviceHome.waitFor("watering stopped") { !port.btnContinuous.isSelected && port.lastWaterView.visibility == View.VISIBLE }
        assertEquals(2, server.requests().count { it == "POST /app/device/controlWorkMode" })
    }
}
