/*
 * Handles the clicks and dialog callbacks of the start-watering humidity screen, one behaviour per
 * kind. param is cast to whatever that caller passes: an InfoDialog, a View or a selected index.
 * Kind 4 is the save path: it validates the form, may show a confirmation hint, and posts an
 * UPDATE_START_HUM EventMsg carrying buildParam() and the port. Kinds 5 to 8 and the else branch
 * open pickers only while the start-irrigation checkbox is checked. They wire new instances of
 * this class, StartWateringHumidityAction and HumidityDismissListener as callbacks, so each dialog
 * result flows back into the fragment's fields.
 */
package app.device.handler

import android.view.View
import app.async.TaskRunnable
import org.greenrobot.eventbus.EventBus
import app.dialog.InfoDialog
import app.dialog.ModeSelectDialog
import app.dialog.TimePickerDialog
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.WaterVolumeDialog

class StartWateringHumidityAction2 (
    private val fragment: StartWateringHumidityFragment,
    private val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(param: Any) {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 are the confirm callbacks of the hint dialogs built in kind 4.
                // Both close the page without using the dialog.
                val dlg = param as InfoDialog

                fragment.closePage()
            }

            1 -> {
                val dlg = param as InfoDialog

                fragment.closePage()
            }

            2 -> {
                val idx = param as Int
                // Index 2 from ModeSelectDialog maps to mode 1 and any other index to mode 0. Kind
                // 5 maps the mode back the other way when it opens the dialog.
                fragment.mode = if (idx == 2) 1 else 0
                fragment.refreshUi()
            }

            3 -> {
                val v = param as View

                fragment.closePage()
            }

            4 -> {
                val v = param as View

                // The settings are sent whenever a stored parameter exists or the new one is not all zeros
                val shouldSave =
                    (fragment.paramData.isNotEmpty() && fragment.paramData != fragment.buildParam()) ||
                        fragment.paramData.isNotEmpty() ||
                        fragment.buildParam() != "0000000000000000"

                // With nothing to save, a checked irrigation box still shows the activation hint,
                // whose confirm (kind 1) closes the page. An unchecked box just closes the page.
                if (!shouldSave) {
                    if (fragment.cbStartIrrigation.isChecked) {
                        val ctx = fragment.hostContext
                        val dialog = HintDialog.DialogBuilder(ctx)
                        dialog.setMessage(
                            LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_ACTIVE_HINT)
                        )
                        dialog.dialog.setCancelable(false)
                        dialog.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            StartWateringHumidityAction2(fragment, 1)
                        )
                        dialog.create(false).show()
                    } else
                        fragment.closePage()
                } else {
                    if (fragment.cbStartIrrigation.isChecked) {
                        // With flow support, a zero duration passes as long as a water volume is
                        // set, e.g. duration 0 with volume 2.5 is accepted. Without flow support
                        // the duration must be non-zero. A zero humidity threshold always fails.
                        // Any failure shows a toast and returns before anything is posted.
                        if (fragment.flowSupported) {
                            if ((fragment.humidityThreshold == 0) || (fragment.duration == 0 && fragment.waterVolume == 0f)) {
                                AppUtils.showToast(
                                    LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_CONDITION_NOT_MET_HINT1)
                                )
                                return
                            }

                        } else {
                            if ((fragment.humidityThreshold == 0) || fragment.duration == 0) {
                                AppUtils.showToast(
                                    LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_CONDITION_NOT_MET_HINT1)
                                )
                                return
                            }
                        }

                        if (fragment.cbDisableTime.isChecked) {
                            var disableTime: Int = 0

                            // Length of the disable window in minutes, wrapping past midnight
                            if (fragment.startHour >= fragment.endHour)
                                disableTime =
                                    ((24 - fragment.startHour) + fragment.endHour) * 60 + (fragment.endMinute - fragment.startMinute)
                            else
                                disableTime =
                                    (fragment.endHour - fragment.startHour) * 60 + (fragment.endMinute - fragment.startMinute)

                            // Example: start 22:30 and end 06:15 gives start hour ≥ end hour, so
                            // (24-22+6)*60 + (15-30) = 465 minutes. Equal start and end times, or
                            // a window of exactly 1439 minutes, are rejected with a toast.
                            if ((fragment.startHour == fragment.endHour) && (fragment.startMinute == fragment.endMinute) || disableTime == 1439) {
                                AppUtils.showToast(
                                    LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_CONDITION_ERROR_DISABLE_TIME_HINT)
                                )
                                return
                            }
                        }


                        // The hint only informs the user. The event below is posted straight away,
                        // and closing the page is left to the hint's confirm (kind 0).
                        val ctx = fragment.hostContext
                        val dialog = HintDialog.DialogBuilder(ctx)
                        dialog.setMessage(
                            LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_ACTIVE_HINT)
                        )
                        dialog.dialog.setCancelable(false)
                        dialog.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            StartWateringHumidityAction2(fragment, 0)
                        )
                        dialog.create(false).show()
                    }

                    // The message is addressed by name to ControllerSettingsFragment, with the
                    // encoded parameter string in data1 and the port in data2. buildParam() is
                    // called again here, so it reflects the fields as they stand at save time.
                    val msg = EventMsg()
                    val classifyId = fragment.subDevice?.pcode
                    msg.target = "ControllerSettingsFragment"
                    msg.action = Action.UPDATE_START_HUM
                    msg.data1 = fragment.buildParam()
                    msg.data2 = fragment.port
                    Logger2.logError(fragment.TAG, "tempParam:" + fragment.buildParam())
                    EventBus.getDefault().post(msg)
                    // With irrigation unchecked no hint dialog was shown, so the page closes right
                    // after posting.
                    if (!fragment.cbStartIrrigation.isChecked)
                        fragment.closePage()
                }
            }

            5 -> {
                val v = param as View

                if (fragment.cbStartIrrigation.isChecked) {
                    val ctx = fragment.hostContext

                    // The dialog receives the current selection in its own numbering (mode 1
                    // becomes 2, anything else becomes 1) and reports the choice back through kind
                    // 2.
                    ModeSelectDialog(
                        ctx,
                        0,
                        if (fragment.mode == 1) 2 else 1,
                        StartWateringHumidityAction2(fragment, 2)
                    ).show()
                }
            }

            6 -> {
                val v = param as View

                if (fragment.cbStartIrrigation.isChecked) {
                    // Toggles the duration picker. A visible picker collapses with the arrow at 0
                    // degrees, and a gone one expands with the arrow at 90 degrees. An INVISIBLE
                    // picker is left as it is.
                    if (fragment.dpDuration.visibility == View.VISIBLE) {
                        fragment.dpDuration.visibility = View.GONE
                        fragment.ivDurationArrow.rotation = 0f

                    } else if (fragment.dpDuration.visibility == View.GONE) {
                        fragment.dpDuration.visibility = View.VISIBLE
                        fragment.ivDurationArrow.rotation = 90f

                    }
                }
            }

            7 -> {
                val v = param as View

                if (fragment.cbStartIrrigation.isChecked) {
                    val ctx = fragment.hostContext
                    val dialog = WaterVolumeDialog.DialogBuilder(ctx)
                    dialog.updateHint(
                        2, LocaleText.getText(StringKey.WATER_USAGE_INPUT_HINT)
                    )
                    // The dialog starts from the current water volume, and its confirm goes to
                    // StartWateringHumidityAction kind 2. The TaskRunnable thread is started only
                    // after show().
                    dialog.setInputValue(fragment.waterVolume)
                    dialog.setConfirmButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        StartWateringHumidityAction(fragment, 2)
                    )
                    val tipDialog = dialog.dialog
                    tipDialog.show()
                    Thread(TaskRunnable(11, fragment, tipDialog)).start()
                }
            }

            8 -> {
                val v = param as View

                if (fragment.cbStartIrrigation.isChecked) {
                    // The start-time label is disabled while the picker is open. The picked time
                    // goes to StartWateringHumidityAction kind 1, and HumidityDismissListener kind
                    // 1 handles the dismiss.
                    fragment.tvDisableStartTime.isEnabled = false
                    val timePickerDialog = TimePickerDialog(
                        fragment.hostContext,
                        fragment.startHour,
                        fragment.startMinute,
                        fragment.isTwelveHourFormat,
                        ""
                    )
                    timePickerDialog.showWithConfirm(
                        StartWateringHumidityAction(fragment, 1)
                    )
                    timePickerDialog.setOnDismissListener(
                        HumidityDismissListener(fragment, 1)
                    )
                }
            }

            else -> {
                val v = param as View

                if (fragment.cbStartIrrigation.isChecked) {
                    // Same flow as kind 8 but for the end time, using kind 0 of both the confirm
                    // action and the dismiss listener.
                    fragment.tvDisableEndTime.isEnabled = false
                    val timePickerDialog = TimePickerDialog(
                        fragment.hostContext,
                        fragment.endHour,
                        fragment.endMinute,
                        fragment.isTwelveHourFormat,
                        ""
                    )
                    timePickerDialog.showWithConfirm(
                        StartWateringHumidityAction(fragment, 0)
                    )
                    timePickerDialog.setOnDismissListener(
                        HumidityDismissListener(fragment, 0)
                    )
                }
            }
        }
    }
}
