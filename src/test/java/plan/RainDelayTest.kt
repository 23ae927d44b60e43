package plan

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.PlanEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.openTab
import testkit.tap

/** From the Plan tab's settings the home's valves are delayed for 48 hours of rain; the server holds the delay. */
@RunWith(RobolectricTestRunner::class)
class RainDelayTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun rainDelayIsSetForTheHomesValves() {
        val main = MainScreen.open(server, "809e495802")
        val plans = openTab<PlanFragment>(main, main.rbPlan)
        awaitTrue({ StartLauncher.describe(main.requireActivity()) }) { plans.data.size == 1 }

        tap(plans.btnSettings)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        tap(popup.contentView.findViewById(R.id.delayLayout))
        val choice = ShadowDialog.getLatestDialog() as RainDelaySelectDialog
        tap(choice.findViewById(R.id.rlValue2))
        tap(choice.findViewById(R.id.btnConfirm))

        awaitTrue({ server.requests() }) { ShadowDialog.getLatestDialog() is DelayToastDialog }
        val held = PlanEndpoints.subDevice(server, SeededHome.mid, 1)!!.get("param").asString
        val expected = ControllerPortParam(rainDelayDate = T4Date.getT4DateAfterDays(2)).getParamByPort().substring(16, 24)
        assertEquals(expected, held.substring(16, 24))
    }
}
