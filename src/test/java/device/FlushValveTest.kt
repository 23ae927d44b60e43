package device

import android.view.View
import android.widget.TextView
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4FlowMeterFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.findText
import testkit.openDeviceCard
import testkit.tap

/** The flush valve (HTV113FRF-V4) links a flow meter and sets auto-flushing from its settings; its plan and style pages open; its manual flush is shown running. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class FlushValveTest {
    @get:Rule val stub = StubServerRule()

    /** A home with the flush valve (softVer as given; flushing off, no meter linked) and an HCS008FRF flow meter. */
    private fun valvePage(softVer: String): Pair<DeviceActivity, HTV113FRF_V4SettingsFragment> {
        val page = valveDevicePage(softVer)
        tap((page.supportFragmentManager.fragments.single() as HTV113FRF_V4Fragment).btnMore)
        return page to awaitFragment<HTV113FRF_V4SettingsFragment>(page) { StartLauncher.describe(page) }
    }

    /** The flush valve's device page, opened from its home card. */
    private fun valveDevicePage(softVer: String): DeviceActivity {
        val main = DeviceHome.open(stub.server, """{"model":"HTV113FRF-V4","modelCode":301,"productCode":31,"portNumber":1,"isMainDevice":false},
            {"model":"HCS008FRF","modelCode":80,"productCode":80,"portNumber":1,"isMainDevice":false}""",
            """{"addr":5,"sid":"s5","did":"f5","pcode":31,"modelCode":301,"name":"Lawn valve","model":"HTV113FRF-V4","softVer":"$softVer",
            "portDescribe":"","param":"58020a001e0000000000000000d7,/,,0100f40100002c01","style":"","function":"","portNumber":1},
            {"addr":6,"sid":"s6","did":"m6","pcode":80,"modelCode":80,"name":"Lawn meter","model":"HCS008FRF","softVer":"1",
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf("D05" to "1,0,0;0,0,0,0,0"))
        return openDeviceCard(main, "Lawn valve")
    }

    /** Links the flow meter (the auto-flushing row shows only then) and opens auto-flushing. */
    private fun openAutoFlushing(page: DeviceActivity, settings: HTV113FRF_V4SettingsFragment): HTV113FRF_V4AutoFlushingFragment {
        assertEquals(View.GONE, settings.requireView().findViewById<View>(R.id.rl_autoFlushing).visibility)
        tap(settings.requireView().findViewById(R.id.rl_flowMeter))
        val meters = awaitFragment<HTV113FRF_V4FlowMeterFragment>(page) { StartLauncher.describe(page) }
        Thread.sleep(510)
        meters.lvFlowMeter.performItemClick(meters.lvFlowMeter.getChildAt(1), 1, 1)
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed }
        assertEquals("Lawn meter", settings.requireView().findViewById<TextView>(R.id.tvFlowMeter).text.toString())
        tap(settings.requireView().findViewById(R.id.rl_autoFlushing))
        return awaitFragment<HTV113FRF_V4AutoFlushingFragment>(page) { StartLauncher.describe(page) }
    }

    @Test
    fun manualFlushIsShownRunning() {
        val page = valveDevicePage("15")
        val port = (page.supportFragmentManager.fragments.single() as HTV113FRF_V4Fragment).childFragmentManager.fragments
            .filterIsInstance<HTV113FRF_V4PortFragment>().first()
        tap(port.btnContinuous)
        val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        dialog.timePicker.hourWheel.setValue("10")
        dialog.timePicker.minuteWheel.setValue("0")
        tap(dialog.confirmButton)

        awaitTrue({ stub.server.requests() }) { port.btnContinuous.isSelected }
        assertTrue(stub.server.requests().toString().contains("/app/device/controlWorkMode"))
    }

    @Test
    fun flowMeterAndAutoFlushingAreSavedFromTheSettings() {
        val (page, settings) = valvePage("15")
        tap(settings.requireView().findViewById(R.id.rl_customization))
        awaitFragment<HTV113FRF_V4StyleFragment>(page) { StartLauncher.describe(page) }
        page.onBackPressed()
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed }

        val flushing = openAutoFlushing(page, settings)
        assertEquals(View.VISIBLE, flushing.llVolume.visibility)
        tap(flushing.llDuration)
        val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        dialog.timePicker.hourWheel.setValue("10")
        dialog.timePicker.minuteWheel.setValue("0")
        tap(dialog.confirmButton)
        tap(flushing.btnSave)
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed }
        tap(settings.requireView().findViewById(R.id.btn_save))
        // Flushing off (01), meter at address 6, 50.0 (500 = f4010000) and 600 s (5802) are kept by the server.
        awaitTrue({ stub.server.requests() }) {
            stub.server.device(SeededHome.mid)!!.getAsJsonArray("subDevices")[0].asJsonObject["param"].asString ==
                "58020a001e0000000000000000d7,/,,0106f40100005802"
        }

        // Back on the valve page, its port's plan button opens the flush programme, whose add opens the flush plan editor.
        val valve = awaitFragment<HTV113FRF_V4Fragment>(page) { StartLauncher.describe(page) }
        awaitTrue({ StartLauncher.describe(page) }) { valve.isResumed }
        tap(valve.childFragmentManager.fragments.filterIsInstance<HTV113FRF_V4PortFragment>().single().btnPlan)
        val plans = awaitFragment<ControllerPortPlanFragment>(page) { StartLauncher.describe(page) }
        assertNotNull(findText(plans.requireView(), "Device flush program"))
        tap(plans.btnAdd)
        awaitFragment<HTV113FRF_V4PlanSettingsFragment>(page) { StartLauncher.describe(page) }
    }

    @Test
    fun autoFlushingHidesTheVolumeUpToSoftVer14() {
        val (page, settings) = valvePage("14")
        assertEquals(View.GONE, openAutoFlushing(page, settings).llVolume.visibility)
    }
}
