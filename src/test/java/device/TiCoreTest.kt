package device

import app.dialog.InputDialog
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment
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
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.tap

/** The two-port valve controller runs a chosen port by hand; its settings page names and times the ports. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class TiCoreTest {
    @get:Rule val stub = StubServerRule()

    private fun openController(): Pair<DeviceActivity, TiCoreControllerFragment> {
        val main = DeviceHome.open(stub.server, """{"model":"HTV203FRF","modelCode":32,"productCode":32,"portNumber":2,"isMainDevice":false}""",
            """{"addr":4,"sid":"s4","did":"t4","pcode":32,"modelCode":32,"name":"Beds valve","model":"HTV203FRF","softVer":"1",
            "portDescribe":"Roses|Herbs","param":"58020a001e0000000000000000d7|58020a001e0000000000000000d7","style":"","function":"","portNumber":2}""",
            mapOf("D04" to "1,0,0;0,0,0,0,0|0,0,0,0,0"))
        val page = openDeviceCard(main, "Roses")
        return page to page.supportFragmentManager.fragments.single() as TiCoreControllerFragment
    }

    @Test
    fun secondPortWatersForTheChosenTime() {
        val (page, controller) = openController()
        controller.tabsPort.selectTab(1)
        lateinit var port: TiCoreControllerPortFragment
        awaitTrue({ StartLauncher.describe(page) }) {
            controller.childFragmentManager.fragments.filterIsInstance<TiCoreControllerPortFragment>().find { it.port == 2 && it.isResumed }?.also { port = it } != null
        }
        tap(port.btnContinuous)
        val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        dialog.timePicker.hourWheel.setValue("3")
        dialog.timePicker.minuteWheel.setValue("0")
        tap(dialog.confirmButton)
        awaitTrue({ stub.server.requests() }) { Business.getSubDevicePanel(Business.deviceList, SeededHome.mid, 4, 2, 0)?.workMode == 1 }
        awaitTrue({ StartLauncher.describe(page) }) { port.btnContinuous.isSelected }
        // Port 1 stays idle.
        assertEquals(0, Business.getSubDevicePanel(Business.deviceList, SeededHome.mid, 4, 1, 0)!!.workMode)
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

        awaitTrue({ stub.server.requests() }) { Business.getSubDevice(SeededHome.mid, 4)!!.portDescribe == "Roses|Kitchen herbs" }
        val held = Business.getSubDevice(SeededHome.mid, 4)!!
        // 900 s on port 2 only.
        assertEquals(listOf("58020a001e0000000000000000d7", "84030a001e0000000000000000d7"), held.param.split("|"))
    }
}
