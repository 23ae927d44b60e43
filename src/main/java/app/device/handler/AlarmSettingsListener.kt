/*
 * Runs one of several callbacks for AlarmSettingsFragment, chosen by the kind given at
 * construction; most of them edit the fragment's tempAlarm and the views that show it. Kinds 7 and
 * 8 open dialogs that answer through new listeners of kinds 9 and 10, and kind 10 can open a days
 * dialog that answers through kind 2. p1 is cast differently for each kind, so each kind must be
 * paired with a caller that sends that type.
 */
package app.device.handler

import android.view.View
import app.dialog.DatePickerDialog
import app.dialog.DelayOptionDialog
import app.dialog.InfoDialog
import app.dialog.RepeatDaysDialog
import app.dialog.RepeatModeDialog
import app.device3.SettingsCallback
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Callbacks of [AlarmSettingsFragment]; [kind] selects which one this instance runs.
 */
class AlarmSettingsListener(
    private val fragment: AlarmSettingsFragment,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when(kind) {
            // Kind 11, the discard button built by kind 4, falls to the else branch, which does
            // the same as this: dismiss, then go back.
            0 -> (p1 as InfoDialog).run { dismiss(); fragment.navigateBack() }
            // Kinds 1 and 3 save but do not dismiss the InfoDialog they receive.
            1 -> (p1 as InfoDialog).run {
                fragment.saveAlarm()
            }
            // Days chosen in the dialog opened by kind 10 become the pattern, and repeatMode is
            // forced to 1, the only mode in which repeatDay is read below.
            2 -> (p1 as Array<Boolean>).run {
                fragment.tempAlarm.repeatMode = 1
                fragment.tempAlarm.repeatDay = this
                fragment.tvRepeat.text = fragment.tempAlarm.getRepeatTime()
            }
            3 -> (p1 as InfoDialog).run {
                fragment.saveAlarm()
            }
            4 -> {
                if (fragment.isDataChanged(0)) {
                    // Leaving with unsaved edits asks first: the discard button is kind 11 and the
                    // save button is kind 1.
                    HintDialog.DialogBuilder(fragment.hostContext).run {
                        setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                        setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), AlarmSettingsListener(fragment, 11))
                        setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), AlarmSettingsListener(fragment, 1))
                        create(false)
                    }.show()
                } else {
                    fragment.navigateBack()
                }
            }
            5 -> fragment.saveAlarm()
            // INVISIBLE also counts as hidden here and becomes VISIBLE.
            6 -> if (fragment.tpTime.visibility != View.VISIBLE) {
                fragment.tpTime.visibility = View.VISIBLE
            } else {
                fragment.tpTime.visibility = View.GONE
            }
            7 -> {
                // The current snoozeMode is preselected, and the pick comes back as an Int to kind
                // 9.
                DelayOptionDialog(
                    fragment.hostContext,
                    fragment.tempAlarm.snoozeMode,
                    AlarmSettingsListener(fragment, 9)
                ).show()
            }
            8 -> {
                // Picks the option to preselect. It is 0 unless repeatMode is 1. Otherwise it is 2
                // for all seven days, 3 for exactly indices 1 to 5, 4 for exactly 0 and 6, and 1
                // for anything else. For example, with days 1..5 set and 0 and 6 clear, the
                // all-days flag drops at d=0 and the weekend flag at d=1, which leaves 3. With no
                // days set the result is 1.
                val selectedDay = when {
                    fragment.tempAlarm.repeatMode != 1 -> 0
                    else -> {
                        var isEveryDaySelected = true
                        var isWorkDaySelected = true
                        var isWeekendSelected = true
                        for(d in 0..6) {
                            if (!fragment.tempAlarm.repeatDay[d]) {
                                isEveryDaySelected = false
                            }
                            if (fragment.tempAlarm.repeatDay[d] && d in 1..5) {
                                isWeekendSelected = false
                            }
                            if (!fragment.tempAlarm.repeatDay[d] && d in 1..5) {
                                isWorkDaySelected = false
                            }

                            if (!fragment.tempAlarm.repeatDay[d] && (d == 0 || d == 6)) {
                                isWeekendSelected = false
                            }
                            if (fragment.tempAlarm.repeatDay[d] && (d == 0 || d == 6)) {
                                isWorkDaySelected = false
                            }
                        }
                        if (isEveryDaySelected) 2
                        else if (isWorkDaySelected) 3
                        else if (isWeekendSelected) 4
                        else 1
                    }
                }
                // The chosen option index comes back to kind 10.
                RepeatModeDialog(fragment.hostContext, 2, selectedDay, AlarmSettingsListener(fragment, 10)).show()
            }
            9 -> p1.run {
                fragment.tempAlarm.snoozeMode = this as Int
                fragment.tvSnooze.text = fragment.tempAlarm.getSnoozeStr()
            }
            10 -> p1.run {
                when (this as Int) {
                    0 -> {
                        // Option 0 sends its date to SettingsCallback kind 1, and the stored date
                        // is preloaded only when repeatMode is 0.
                        DatePickerDialog(fragment.hostContext, SettingsCallback(fragment, 1)).apply {
                            // the picker counts years from 2020
                            if (fragment.tempAlarm.repeatMode == 0) setDate(fragment.tempAlarm.year - 2020, fragment.tempAlarm.month - 1, fragment.tempAlarm.day)
                        }.show()
                    }
                    1 -> {
                        // The days dialog starts from the current pattern only in repeatMode 1;
                        // otherwise it starts with every day cleared.
                        val dialog = if (fragment.tempAlarm.repeatMode == 1) {
                            RepeatDaysDialog(fragment.hostContext, fragment.tempAlarm.repeatDay).also {
                                it.setConfirmListener(AlarmSettingsListener(fragment, 2))
                            }
                        } else {
                            RepeatDaysDialog(fragment.hostContext, Array(7) { false }).also {
                                it.setConfirmListener(AlarmSettingsListener(fragment, 2))
                            }
                        }
                        dialog.show()
                    }
                    2 -> {
                        fragment.tempAlarm.repeatMode = 1
                        fragment.tempAlarm.repeatDay = Array(7) { true }
                        fragment.tvRepeat.text = fragment.tempAlarm.getRepeatTime()
                    }
                    // Option 3 sets indices 1 to 5 and option 4 sets only 0 and 6, the same
                    // patterns kind 8 recognises.
                    3 -> {
                        fragment.tempAlarm.repeatMode = 1
                        fragment.tempAlarm.repeatDay = Array(7) { true }
                        fragment.tempAlarm.repeatDay[0] = false
                        fragment.tempAlarm.repeatDay[6] = false
                        fragment.tvRepeat.text = fragment.tempAlarm.getRepeatTime()
                    }
                    4 -> {
                        fragment.tempAlarm.repeatMode = 1
                        fragment.tempAlarm.repeatDay = Array(7) { false }
                        fragment.tempAlarm.repeatDay[0] = true
                        fragment.tempAlarm.repeatDay[6] = true
                        fragment.tvRepeat.text = fragment.tempAlarm.getRepeatTime()
                    }
                    else -> {
                        // Any other option index is stored as the repeatMode itself, with no days
                        // set.
                        fragment.tempAlarm.repeatMode = this
                        fragment.tempAlarm.repeatDay = Array(7) { false }
                        fragment.tvRepeat.text = fragment.tempAlarm.getRepeatTime()
                    }
                }
            }
            else -> (p1 as InfoDialog).run { dismiss(); fragment.navigateBack() }
        }
    }
}
