package device

import app.dialog.InputDialog
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.tap

/** Job 15: the two-port valve controller's settings page names and times the ports. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class TiCoreSettingsTest {
    @get:Rule val stub = StubServerRule()

    private fun openController(): Pair<DeviceActivity, TiCoreControllerFragment> {
        val main = DeviceHome.open(stub.server, """{"model":"HTV203FRF","modelCode":32,"productCode":32,"portNumber":2,"isMainDevice":false}""",
            """{"addr":4,"sid":"s4","did":"t4","pcode":32,"modelCode":32,"name":"Beds valve","model":"HTV203FRF","softVer":"1",
            "portDescribe":"Roses|Herbs","param":"58020a001e0000000000000000d7|58020a001e0000000000000000d7","style":"","function":"","portNumber":2}""",
            mapOf("D04" to "1,0,0;0,0,0,0,0|0,0,0,0,0"))
        val page = DeviceHome.openCard(main, "Roses") as DeviceActivity
        return page to page.supportFragmentManager.fragments.single() as TiCoreControllerFragment
    }

    @Test
    fun settingsNameAndTimeThePortsAndAZeroDurationIsRefused() {
        val (page, controller) = openController()
        tap(controller.btnMore)
        val settings = awaitFragment<TiCoreControllerSettingsFragment>(page) { StartLauncher.describe(page) }

        tap(settings.rlDesc2)
        val edit = ShadowDialog.getLatestDialog() as InputDialog
        edit.inputField.setText("Kitchen herbs")
        tap(edit.confirmButton)
        fun pickDuration(minutes: String) {
            tap(settings.rlDuration2)
            val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
            dialog.timePicker.hourWheel.setValue(minutes)
            dialog.timePicker.minuteWheel.setValue("0")
            tap(dialog.confirmButton)
        }
        pickDuration("0")
        assertEquals("Controller irrigation duration short hint", ShadowToast.getTextOfLatestToast())
        pickDuration("15")
        tap(settings.btnSave)

        awaitTrue({ stub.server.requests() }) { Business.getSubDevice(DeviceHome.mid, 4)!!.portDescribe == "Roses|Kitchen herbs" }
        val held = Business.getSubDevice(DeviceHome.mid, 4)!!
        // 900 s on port 2 only.
        assertEquals(listOf("58020a001e0000000000000000d7", "84030a001e0000000000000000d7"), held.param.split("|"))
    }
}
