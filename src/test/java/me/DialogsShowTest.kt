package me

import android.app.Dialog
import android.content.Context
import app.device3.SettingsCallback
import app.device.hcs008frf.WarningFragmentHandler
import app.dialog.*
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.text
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.widget.dialog.DeviceSharePermissionDialog
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule

/** The app's dialogs restyle their cancel button's shape background; each must build and show (made as their callers make them). */
@RunWith(RobolectricTestRunner::class)
class DialogsShowTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun eachDialogShows() {
        val uid = stub.server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        stub.server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val host = StartLauncher.runFromLauncher(3000)
        val makers: List<Pair<String, (Context) -> Dialog>> = listOf(
            "DatePicker" to { c -> DatePickerDialog(c, SettingsCallback(Any(), 2)) },
            "Info" to { c -> InfoDialog(c) },
            "Input" to { c -> InputDialog(c) },
            "PumpDuration" to { c -> PumpDurationDialog(c, 30, StringKey.MIST_MODE_MIST.text) },
            "RepeatDays" to { c -> RepeatDaysDialog(c, Array(7) { false }) },
            "RepeatMode" to { c -> RepeatModeDialog(c, 3, 0) {} },
            "TimePicker" to { c -> TimePickerDialog(c, 8, 30, false, StringKey.COMMON_START_TIME.text) },
            "UnitPicker" to { c -> UnitPickerDialog(c, UnitType.FLOW_RATE, 100, "%") {} },
            "ValveDuration" to { c -> ValveDurationDialog(c, 600, "") },
            "WaterAmount" to { c -> WaterAmountDialogBuilder(c).amountDialog },
            "WheelPicker" to { c -> WheelPickerDialog(c, 5, "h", WarningFragmentHandler(HCS008FRFWarningFragment(), 6)) },
            "RepeatEvery" to { c -> RepeatEveryDialog(c, 2) },
            "DeviceSharePermission" to { c -> DeviceSharePermissionDialog.DialogBuilder(c).dialog },
        )
        for ((name, make) in makers) {
            val dialog = make(host)
            dialog.show()
            assertTrue(name, dialog.isShowing)
            dialog.dismiss()
        }
    }
}
