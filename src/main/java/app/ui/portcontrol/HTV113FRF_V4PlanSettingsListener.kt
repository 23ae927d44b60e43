/*
 * Handles clicks and dialog results for one irrigation plan being edited. Every edit goes into
 * fragment.tempPlan and is followed by refreshTexts() or a tvRepeat update, and only savePlan()
 * persists it. Dialogs chain to new instances: case 6 wires 2 and 3, case 9 wires 1, case 10 wires
 * 11 (the else branch), and that branch wires 4. The fragment's confirmDialog and hintDialog
 * fields hold the open time and duration pickers, so a new click first closes the one still
 * showing.
 */
package app.ui.portcontrol

import android.view.View
import app.device.hcs008frf.ActionDispatcher
import app.dialog.InfoDialog
import app.dialog.RepeatDaysDialog
import app.dialog.RepeatModeDialog
import app.dialog.TimePickerDialog
import app.dialog.ValveDurationDialog
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

internal class HTV113FRF_V4PlanSettingsListener(
    private val fragment: HTV113FRF_V4PlanSettingsFragment,
    private val caseId: Int
) : (Any?) -> Unit {
    
    override fun invoke(param: Any?) {
        when (caseId) {
            0 -> {
                val dialog: InfoDialog = param as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            1 -> {
                val duration: Int = param as Int
                // Durations under 60 are rejected and tempPlan is left unchanged. For example, 45
                // shows the toast, while 60 is stored and the texts are refreshed.
                if (duration < 60) {
                    AppUtils.showToast(StringResolver.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
                } else {
                    fragment.tempPlan.duration = duration
                    fragment.refreshTexts()
                }
            }
            2 -> {
                val dialog: InfoDialog = param as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            3 -> {
                val dialog: InfoDialog = param as InfoDialog
                fragment.savePlan()
            }
            4 -> {
                // This is an unchecked cast: only the Array type is checked at runtime, not the
                // Boolean element type.
                val days: Array<Boolean> = param as Array<Boolean>
                // If all seven days are selected, the plan is stored as repeatMode 1 with an
                // all-false day array. Any other selection, including none, is stored as mode 4
                // with that array, so [true, false, false, false, false, false, false] gives mode
                // 4.
                if (!days.all { it }) {
                    fragment.tempPlan.repeatMode = 4
                    fragment.tempPlan.repeatDay = days
                } else {
                    fragment.tempPlan.repeatMode = 1
                    fragment.tempPlan.repeatDay = Array(7) { false }
                }
                fragment.tvRepeat.text = fragment.tempPlan.getRepeatTime()
            }
            5 -> {
                val dialog: InfoDialog = param as InfoDialog
                fragment.savePlan()
            }
            6 -> {
                param as View
                // When hasChanges(0) is true, a dialog offers Discard (case 2: dismiss and leave)
                // or Save (case 3: savePlan without dismissing). Otherwise the screen closes at
                // once.
                if (fragment.hasChanges(0)) {
                    DialogBuilder(fragment.hostContext).apply {
                        setMessage(StringResolver.getText(StringKey.SAVE_HINT))
                        setNegativeButton(
                            StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT),
                            HTV113FRF_V4PlanSettingsListener(fragment, 2)
                        )
                        setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_SAVE_TEXT),
                            HTV113FRF_V4PlanSettingsListener(fragment, 3)
                        )
                        build(false).show()
                    }
                } else {
                    fragment.popBackStack()
                }
            }
            7 -> {
                param as View
                fragment.savePlan()
            }
            8 -> {
                param as View
                // Closes a time picker left showing from an earlier click before replacing the
                // field with the new one.
                fragment.confirmDialog?.let { dialog ->
                    if (dialog.isShowing()) {
                        dialog.dismiss()
                        fragment.confirmDialog = null
                    }
                }
                val timeDialog = TimePickerDialog(
                    fragment.hostContext,
                    fragment.tempPlan.hour,
                    fragment.tempPlan.minute,
                    Business.mHome?.timeUnit == 1,
                    StringResolver.getText(StringKey.COMMON_START_TIME)
                )
                fragment.confirmDialog = timeDialog
                // The ActionDispatcher is cast unchecked to a two-Int callback, so a mismatch
                // would appear only when the callback runs.
                @Suppress("UNCHECKED_CAST")
                timeDialog.showWithConfirm(
                    ActionDispatcher(fragment, 4) as (Int, Int) -> Unit
                )
            }
            9 -> {
                param as View
                // Does the same for the duration picker, which is tracked in hintDialog.
                fragment.hintDialog?.let { dialog ->
                    if (dialog.isShowing()) {
                        dialog.dismiss()
                        fragment.hintDialog = null
                    }
                }
                val durationDialog = ValveDurationDialog(
                    fragment.hostContext,
                    fragment.tempPlan.duration,
                    StringResolver.getText(StringKey.DEVICE_FLUSH_DERATION)
                )
                fragment.hintDialog = durationDialog
                durationDialog.showWithCallbacks(
                    HTV113FRF_V4PlanSettingsListener(fragment, 1)
                )
            }
            10 -> {
                param as View
                // Repeat mode dialog
                RepeatModeDialog(
                    fragment.hostContext,
                    0,
                    fragment.tempPlan.repeatMode,
                    HTV113FRF_V4PlanSettingsListener(fragment, 11)
                ).show()
            }
            else -> {
                // Receives the mode chosen in the RepeatModeDialog opened by case 10. Mode 4 opens
                // a day picker preset to all days when the current mode is 1, to the stored days
                // when it is 4, and to none otherwise, and its confirm goes to case 4.
                val repeatMode: Int = param as Int
                if (repeatMode == 4) {
                    val dialog = when (fragment.tempPlan.repeatMode) {
                        1 -> RepeatDaysDialog(fragment.hostContext, Array(7) { true })
                        4 -> RepeatDaysDialog(fragment.hostContext, fragment.tempPlan.repeatDay)
                        else -> RepeatDaysDialog(fragment.hostContext, Array(7) { false })
                    }
                    dialog.setConfirmListener(HTV113FRF_V4PlanSettingsListener(fragment, 4))
                    dialog.show()
                } else {
                    // Every other mode is stored directly with the day array cleared.
                    fragment.tempPlan.repeatMode = repeatMode
                    fragment.tempPlan.repeatDay = Array(7) { false }
                    fragment.tvRepeat.text = fragment.tempPlan.getRepeatTime()
                }
            }
        }
    }
}
