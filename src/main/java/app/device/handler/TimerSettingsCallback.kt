/*
 * Drives the timer edit screen: each instance has a fixed kind and, when invoked, changes
 * fragment.tempTimer or the fragment's views. Dialogs are chained through new instances. Kind 5
 * opens the repeat mode dialog, whose result comes back as kind 9; kind 9 may then open the repeat
 * days dialog (answering as kind 2) or a date picker. Kind 6's mode dialog answers as kind 1. Back
 * (kind 0) with unsaved changes shows a hint dialog whose buttons return as kind 10 (discard and
 * leave) or kind 11 (save).
 */
package app.device.handler

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.device3.SettingsCallback
import app.device.hcs008frf.ActionDispatcher
import app.dialog.InfoDialog
import app.dialog.ModeSelectDialog
import app.dialog.RepeatDaysDialog
import app.dialog.RepeatModeDialog
import app.dialog.TimePickerDialog
import app.dialog.DatePickerDialog
import app.util2.LocaleText
import app.util2.StringKey

/**
 * TimerSettingsFragment 的回调。
 * kind 区分：0=返回，1=Mode 选中，2=重复日期选中，3=保存按钮点击，
 *          4=打开开始时间选择器，5=打开重复模式选择器，6=打开 Mode 选择器，
 *          7=InfoDialog 放弃，8=InfoDialog 保存，
 *          9=RepeatModeDialog 重复模式选中，10=放弃保存，其他=保存。
 */
class TimerSettingsCallback(
    val fragment: TimerSettingsFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                // isTimerChanged(0) decides whether to ask; when it returns false the screen
                // closes without a prompt.
                if (fragment.isTimerChanged(0)) {
                    val hostContext = fragment.hostContext
                    val builder = HintDialog.DialogBuilder(hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), TimerSettingsCallback(fragment, 10))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), TimerSettingsCallback(fragment, 11))
                    builder.build(false).show()
                } else {
                    fragment.navigateBack()
                }
            }
            1 -> {
                // obj must be the Int chosen in ModeSelectDialog; the mode label is refreshed from
                // modeName after the mode is set.
                fragment.tempTimer.mode = obj as Int
                fragment.tvMode.text = fragment.tempTimer.modeName
            }
            2 -> {
                val days = obj as Array<Boolean>
                // All seven days checked is stored as repeat mode 1 with an all-false day array,
                // not as mode 4. If any day is unchecked, the result is mode 4 with the array kept
                // as passed.
                val allTrue = days.all { it }
                if (!allTrue) {
                    fragment.tempTimer.repeatMode = 4
                    fragment.tempTimer.repeatDay = days
                } else {
                    fragment.tempTimer.repeatMode = 1
                    val allDisabled = Array(7) { false }
                    fragment.tempTimer.repeatDay = allDisabled
                }
                // repeatTime is read after both fields are set, so the label reflects the new
                // choice.
                fragment.tvRepeat.text = fragment.tempTimer.repeatTime
            }
            3 -> {
                fragment.saveTimer()
            }
            4 -> {
                // Only one time picker is kept. An open one is dismissed and cleared before the
                // new one replaces it in fragment.timePickerDialog.
                val dialog = fragment.timePickerDialog
                if (dialog != null && dialog.isShowing) {
                    fragment.timePickerDialog?.dismiss()
                    fragment.timePickerDialog = null
                }
                val hostContext = fragment.hostContext
                val hour = fragment.tempTimer.hour
                val minute = fragment.tempTimer.minute
                val mHome = Business.mHome
                // The picker uses 24-hour format only when the home's timeUnit is 1; a null home
                // gives the 12-hour picker.
                val use24Hour = mHome?.timeUnit == 1
                val hint = LocaleText.getText(StringKey.COMMON_START_TIME)
                val targetDialog = TimePickerDialog(hostContext, hour, minute, use24Hour, hint)
                fragment.timePickerDialog = targetDialog
                // The confirmed hour and minute are passed to ActionDispatcher with kind 10.
                targetDialog.showWithConfirm { hour, minute -> ActionDispatcher(fragment, 10)(hour, minute) }
            }
            5 -> {
                val hostContext = fragment.hostContext
                val curRepeatMode = fragment.tempTimer.repeatMode
                // RepeatModeDialog is given the current repeat mode to preselect, and its
                // selection comes back through kind 9.
                val repeatModeDialog = RepeatModeDialog(hostContext, 1, curRepeatMode, TimerSettingsCallback(fragment, 9))
                repeatModeDialog.show()
            }
            6 -> {
                val hostContext = fragment.hostContext
                val mode = fragment.tempTimer.mode
                val modeSelectDialog = ModeSelectDialog(hostContext, 1, mode, TimerSettingsCallback(fragment, 1))
                modeSelectDialog.show()
            }
            7 -> {
                // Kinds 7 and 10 behave the same: dismiss the dialog passed as obj, then pop the
                // screen.
                val dialogContent = obj as InfoDialog
                dialogContent.dismiss()
                fragment.navigateBack()
            }
            8 -> {
                val dialogContent = obj as InfoDialog
                fragment.saveTimer()
            }
            9 -> {
                val repeatModeData = obj as Int
                // Mode 0 opens a date picker and mode 4 opens the days dialog. Any other mode is
                // stored directly, with the day array cleared and the label updated.
                if (repeatModeData != 0) {
                    if (repeatModeData != 4) {
                        fragment.tempTimer.repeatMode = repeatModeData
                        val allDisabled = Array(7) { false }
                        fragment.tempTimer.repeatDay = allDisabled
                        fragment.tvRepeat.text = fragment.tempTimer.repeatTime
                    } else {
                        val repeatMode = fragment.tempTimer.repeatMode
                        // The days dialog's preselection follows the current mode. Mode 1 checks
                        // all seven days, matching how kind 2 stores a full week; mode 4 shows the
                        // saved days; other modes start empty.
                        val repeatDaysDialog = when (repeatMode) {
                            1 -> {
                                val hostContext = fragment.hostContext
                                val allEnabled = Array(7) { true }
                                RepeatDaysDialog(hostContext, allEnabled)
                            }
                            4 -> {
                                val hostContext = fragment.hostContext
                                val repeatDay = fragment.tempTimer.repeatDay
                                RepeatDaysDialog(hostContext, repeatDay)
                            }
                            else -> {
                                val hostContext = fragment.hostContext
                                val allDisabled = Array(7) { false }
                                RepeatDaysDialog(hostContext, allDisabled)
                            }
                        }
                        repeatDaysDialog.setConfirmListener(TimerSettingsCallback(fragment, 2))
                        repeatDaysDialog.show()
                    }
                } else {
                    val hostContext = fragment.hostContext
                    // The picked date is returned through SettingsCallback with kind 2.
                    val datePickerDialog = DatePickerDialog(hostContext, SettingsCallback(fragment, 2))
                    // The date is preset only when the timer is already in mode 0. The picker gets
                    // the stored month minus one, so a stored 3 is passed as 2.
                    if (fragment.tempTimer.repeatMode == 0) {
                        val year = fragment.tempTimer.year
                        val month = fragment.tempTimer.month - 1
                        val dayOfMonth = fragment.tempTimer.day
                        datePickerDialog.setDate(year, month, dayOfMonth)
                    }
                    datePickerDialog.show()
                }
            }
            10 -> {
                val dialogContent = obj as InfoDialog
                dialogContent.dismiss()
                fragment.navigateBack()
            }
            else -> {
                // This branch handles kind 11 from the hint dialog's save button, and any other
                // unlisted kind, by saving the timer.
                val dialogContent = obj as InfoDialog
                fragment.saveTimer()
            }
        }
    }
}
