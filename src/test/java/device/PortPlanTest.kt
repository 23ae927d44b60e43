package device

import app.dialog.TimePickerDialog
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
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
import testkit.swipeOpenAndTapAction
import testkit.tap

/** On a valve port's plan page a plan is added (an overlapping one and a zero duration refused) and deleted from its swipe menu. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class PortPlanTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun planIsAddedOnThePlanPageAndDeletedFromItsSwipeMenu() {
        // The port holds a daily plan at 06:30 for 600 s.
        val main = DeviceHome.open(stub.server, """{"model":"HTV0535FRF","modelCode":269,"productCode":31,"portNumber":1,"isMainDevice":false}""",
            """{"addr":2,"sid":"s2","did":"v2","pcode":31,"modelCode":269,"name":"Bed valve","model":"HTV0535FRF","softVer":"12",
            "portDescribe":"","param":"58020a001e0000000000000000d7,809e495802","style":"","function":"","portNumber":1}""", mapOf("D02" to "1,0,0;0,0,0,0,0"))
        val page = openDeviceCard(main, "Bed valve")
        val port = DeviceHome.controllerPortOf(page)
        tap(port.btnPlan)
        val plans = awaitFragment<ControllerPortPlanFragment>(page) { StartLauncher.describe(page) }
        assertEquals(1, plans.rvPlan.adapter!!.itemCount)

        tap(plans.btnAdd)
        val settings = awaitFragment<BlePlanSettingsFragment>(page) { StartLauncher.describe(page) }
        fun pickStart(hour: Int, minute: Int) {
            tap(settings.startTimeLayout)
            val time = ShadowDialog.getLatestDialog() as TimePickerDialog
            // Dragged as a user does: the wheels tell the dialog each step.
            time.findViewById<WheelPicker>(R.id.hour_picker_24).let { it.scrollBy(hour - it.currentIndex) }
            time.findViewById<WheelPicker>(R.id.minute_picker_24).let { it.scrollBy(minute - it.currentIndex) }
            tap(time.confirmButton)
        }
        fun pickDuration(minutes: String) {
            tap(settings.durationLayout)
            val dialog = ShadowDialog.getLatestDialog() as ValveDurationDialog
            dialog.timePicker.hourWheel.setValue(minutes)
            dialog.timePicker.minuteWheel.setValue("0")
            tap(dialog.confirmButton)
        }
        // 06:35 overlaps the 06:30 plan: refused with the repeat hint.
        pickStart(6, 35)
        pickDuration("5")
        tap(settings.saveButton)
        assertEquals("Plan settings plan repeat", (ShadowDialog.getLatestDialog() as InfoDialog).infoTextView.text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        // No duration: refused, the plan keeps its 5 minutes.
        pickDuration("0")
        assertEquals("Controller irrigation duration short hint", ShadowToast.getTextOfLatestToast())
        assertEquals(0, stub.server.requests().count { it == "POST /app/device/sub/update" })

        pickStart(7, 0)
        tap(settings.saveButton)
        awaitTrue({ stub.server.requests() }) { Business.getSubDevice(SeededHome.mid, 2)!!.param.split(",").size == 3 }
        awaitTrue({ StartLauncher.describe(page) }) { page.supportFragmentManager.fragments.last() === plans && plans.rvPlan.adapter!!.itemCount == 2 }
        assertEquals(listOf(6 * 60 + 30, 7 * 60), plans.plans.map { it.hour * 60 + it.minute })
        assertEquals(300, plans.plans[1].duration)

        // Swiped left a third of the row, slowly: the row settles open on its delete action; a frame draws it.
        swipeOpenAndTapAction(plans.rvPlan)
        val confirm = ShadowDialog.getLatestDialog() as InfoDialog
        assertEquals("Plan settings delete plan hint", confirm.infoTextView.text.toString())
        tap(confirm.confirmButton)
        awaitTrue({ stub.server.requests() }) { Business.getSubDevice(SeededHome.mid, 2)!!.param.split(",").size == 2 }
        assertEquals(7, plans.plans.single().hour)
        // The stand-in server keeps the port's new plan list.
        assertEquals(Business.getSubDevice(SeededHome.mid, 2)!!.param,
            stub.server.device(SeededHome.mid)!!.getAsJsonArray("subDevices")[0].asJsonObject["param"].asString)
    }
}
