package plan

import android.view.View
import app.dialog.InfoDialog
import app.plan.PlanViewHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.PlanEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openDeviceCard
import testkit.swipeOpenAndTapAction
import testkit.tap

/** A plan added on the two-port controller's second port plan page is saved on that port and listed in the Plan tab; deleted there, it leaves it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DevicePlanTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun planAddedOnThePortPlanPageIsListedInThePlanTabAndDeleted() {
        val home = DeviceHome.open(stub.server, """{"model":"HTV203FRF","modelCode":32,"productCode":32,"portNumber":2,"isMainDevice":false}""",
            """{"addr":4,"sid":"s4","did":"t4","pcode":32,"modelCode":32,"name":"Beds valve","model":"HTV203FRF","softVer":"1",
            "portDescribe":"Roses|Herbs","param":"58020a001e0000000000000000d7|58020a001e0000000000000000d7","style":"","function":"","portNumber":2}""",
            mapOf("D04" to "1,0,0;0,0,0,0,0|0,0,0,0,0"))
        val main = home.supportFragmentManager.fragments.single() as MainFragment
        val page = openDeviceCard(home, "Roses")
        val controller = page.supportFragmentManager.fragments.single() as TiCoreControllerFragment
        controller.tabsPort.selectTab(1)
        lateinit var port: TiCoreControllerPortFragment
        awaitTrue({ StartLauncher.describe(page) }) {
            controller.childFragmentManager.fragments.filterIsInstance<TiCoreControllerPortFragment>().find { it.port == 2 && it.isResumed }?.also { port = it } != null
        }
        tap(port.btnPlan)
        val portPlans = awaitFragment<TiCoreControllerPortPlanFragment>(page) { StartLauncher.describe(page) }
        tap(portPlans.requireView().findViewById(R.id.add_btn))
        val settings = awaitFragment<BlePlanSettingsFragment>(page) { StartLauncher.describe(page) }
        tap(settings.saveButton)
        awaitTrue({ stub.server.requests() }) { planRecords().size == 1 }
        assertEquals(listOf(2, 0), listOf(portPlans.port, planRecords(0).size))
        awaitTrue({ StartLauncher.describe(page) }) { portPlans.isResumed && portPlans.plans.size == 1 }

        tap(main.rbPlan)
        val tab = main.childFragmentManager.fragments.single { it is PlanFragment } as PlanFragment
        awaitTrue({ StartLauncher.describe(home) }) { tab.rvPlan.childCount == 1 }
        val row = tab.rvPlan.getChildViewHolder(tab.rvPlan.getChildAt(0)) as PlanViewHolder
        assertEquals(listOf(settings.plan.getStartTime(false).trim(), settings.plan.getDurationTime()), listOf(row.startTimeView.text.toString(), row.valueView.text.toString()))

        // Swiped left, the row shows its delete action; tapped and confirmed, the plan leaves the port and the Plan tab.
        swipeOpenAndTapAction(portPlans.requireView().findViewById(R.id.re_activity_port_plan))
        val confirm = ShadowDialog.getLatestDialog() as InfoDialog
        tap(confirm.confirmButton)
        awaitTrue({ stub.server.requests() }) { planRecords().isEmpty() }
        awaitTrue({ StartLauncher.describe(home) }) { tab.rvPlan.visibility == View.GONE && tab.data.isEmpty() }
    }

    /** The plan records the server holds for a port of the controller (index 1: port 2). */
    private fun planRecords(index: Int = 1) =
        PlanEndpoints.subDevice(stub.server, SeededHome.mid, 4)!!.get("param").asString.split("|")[index].split(",").drop(1).filter { it.isNotEmpty() }
}
