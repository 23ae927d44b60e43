package device

import android.view.MotionEvent
import android.view.View
import app.dialog.InfoDialog
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.lastOpenedCardPage
import testkit.tap

/** A valve controller's page, opened from its home card, waters its port for a chosen time and stops it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ValveControllerTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun portWatersForTheChosenTimeAndStops() {
        val page = DeviceHome.openValvePage(server, "")
        val port = DeviceHome.controllerPortOf(page)

        tap(port.btnContinuous)
        val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
        dialog.timePicker.hourWheel.setValue("2")
        dialog.timePicker.minuteWheel.setValue("30")
        tap(dialog.confirmButton)
        awaitTrue({ "watering shown" }) { port.btnContinuous.isSelected && port.remainTimeView.visibility == View.VISIBLE }
        // 2 min 30 s, counted down from the end time the server set.
        assertTrue(port.tvRemainTime.text.toString(), port.tvRemainTime.text.toString() in setOf("00:02:30", "00:02:29"))

        // A second control within 5 s is refused.
        tap(port.btnContinuous)
        assertEquals("Frequently operate hint", ShadowToast.getTextOfLatestToast())
        Thread.sleep(5000)
        port.btnContinuous.performClick()
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)
        awaitTrue({ "watering stopped" }) { !port.btnContinuous.isSelected && port.lastWaterView.visibility == View.VISIBLE }
        assertEquals(2, server.requests().count { it == "POST /app/device/controlWorkMode" })
    }

    @Test
    fun rainDelayOfTwoDaysIsSentAndShownOnThePlanPage() {
        // Port parameters: 600 s run, mist 10 s every 30 s, no rain delay.
        val page = DeviceHome.openValvePage(server, "58020a001e00000000000000" + "00d7")
        tap(DeviceHome.controllerPortOf(page).btnPlan)
        ShadowLooper.idleMainLooper()
        val plans = page.supportFragmentManager.fragments.last() as ControllerPortPlanFragment
        assertFalse(plans.cbDelay.isChecked)

        plans.cbDelay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val dialog = ShadowDialog.getLatestDialog() as RainDelaySelectDialog
        tap(dialog.findViewById<View>(R.id.rlValue2))
        tap(dialog.findViewById<View>(R.id.btnConfirm))
        awaitTrue({ "rain delay sent" }) { Business.getSubDevice(SeededHome.mid, 2)!!.param.let { it.startsWith("58020a001e000000") && !it.startsWith("58020a001e00000000000000") } }
        // Shown again, the page reads the delay from the parameters kept.
        lastOpenedCardPage.pause().resume()
        // Ends 48 hours from now (home time), to the minute.
        val end = plans.portParam!!.rainDelayDate.timeStamp
        val expected = System.currentTimeMillis() / 1000 + 48 * 3600
        assertTrue("$end vs $expected", Math.abs(end - expected) < 120)
        assertTrue(plans.cbDelay.isChecked)
    }
}
