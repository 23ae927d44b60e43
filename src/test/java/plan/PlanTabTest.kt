package plan

import android.widget.TextView
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.PlanEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.openTab
import testkit.tap

/** The Plan tab lists the plan the server holds for a valve's port; the plan is opened, given a new duration and saved. */
@RunWith(RobolectricTestRunner::class)
class PlanTabTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun planOfTheValvePortIsListedAndEdited() {
        // The valve's port holds one plan: on, every day at 06:30, 600 s.
        val main = MainScreen.open(server, "809e495802")
        val plans = openTab<PlanFragment>(main, main.rbPlan)
        awaitTrue({ StartLauncher.describe(main.requireActivity()) }) { plans.rvPlan.childCount == 1 }
        val row = plans.rvPlan.getChildAt(0)
        assertTrue(StartLauncher.describe(main.requireActivity()), texts(row).containsAll(listOf("Front valve", "06:30")))

        tap(row)
        val settings = awaitFragment<BlePlanSettingsFragment>(main.requireActivity()) { StartLauncher.describe(main.requireActivity()) }
        tap(settings.durationLayout)
        val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        dialog.timePicker.hourWheel.setValue("15")
        dialog.timePicker.minuteWheel.setValue("0")
        tap(dialog.confirmButton)
        tap(settings.saveButton)

        awaitTrue({ server.requests() }) { PlanEndpoints.subDevice(server, SeededHome.mid, 1)!!.get("param").asString.contains("809e498403") }
        awaitTrue({ StartLauncher.describe(main.requireActivity()) + texts(plans.rvPlan) }) { texts(plans.rvPlan).contains(settings.plan.getDurationTime()) }
        assertEquals(900, settings.plan.duration)
    }

    private fun texts(v: android.view.View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString().trim())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
