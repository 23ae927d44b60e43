/*
 * Turns clicks and dialog results from the plan-settings screen into actions on the fragment,
 * choosing the action by the index fixed at construction. Depending on the index, value is cast to
 * a View, InfoDialog, Int, Context or Boolean array. Several branches pass new instances of this
 * class with other indices as dialog listeners, which chains the steps: 17 opens the repeat-mode
 * dialog that reports to 9, 9 opens a day picker reporting to 12 or hands an index-13 instance to
 * the interval dialog, 16 and 18 report to 6 and 8, and 7 wires 4 and 5 as discard and save. Edits
 * land in fragment.plan and are shown through updateView or repeatText, while submitPlan and
 * goBack end the flow.
 */
package app.ralnolix.callbacks

import android.content.Context
import android.os.Bundle
import android.view.View
import app.device.hcs008frf.ActionDispatcher
import app.device2.ProductModels
import app.dialog.InfoDialog
import app.dialog.ModeSelectDialog
import app.dialog.RepeatDaysDialog
import app.dialog.RepeatModeDialog
import app.dialog.TimePickerDialog
import app.dialog.ValveDurationDialog
import app.dialog.RepeatEveryDialog
import app.device.DeviceResponseHandler
import app.dispatch.LambdaDispatch
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.text
import click.onClick
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleMistModeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * If value has the wrong type for the index, the cast at the top of that branch throws
 * ClassCastException.
 */
internal class PlanSettingsCallback(
    private val fragment: BlePlanSettingsFragment,
    private val index: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (index) {
            0 -> {
                value as View
                // Only one hint is kept in planDialog: a visible one is dismissed and cleared
                // before the new one is stored. Branch 19 and the default branch do the same with
                // other messages.
                val hint = fragment.planDialog
                if (hint?.isShowing == true) {
                    hint.dismiss()
                    fragment.planDialog = null
                }
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(StringKey.MIST_MODE_INTERVAL_HINT.text)
                // DeviceResponseHandler(9) receives the confirm click of this hint.
                builder.setConfirmButton(StringKey.BUTTON_CONFIRM_TEXT.text, DeviceResponseHandler(9))
                val dialog = builder.create(false)
                fragment.planDialog = dialog
                dialog.show()
            }

            1 -> {
                value as View
                // Opens the mist-mode screen with the port's raw parameter string, the port,
                // launcher_type 1, MID and addr, the same bundle that branch 11 builds. A null
                // subDevice puts a null "data" string.
                val bundle = Bundle()
                bundle.putString("data", fragment.subDevice?.getPortParamByPort(fragment.port))
                bundle.putInt("port", fragment.port)
                bundle.putInt("launcher_type", 1)
                bundle.putString("MID", fragment.mid)
                bundle.putInt("addr", fragment.deviceAddr)
                val mistModeFragment = BleMistModeSettingsFragment()
                mistModeFragment.arguments = bundle
                fragment.startFragment(mistModeFragment)
            }

            2 -> {
                // Dismisses the dialog and then leaves the screen without submitting.
                val confirm = value as InfoDialog
                confirm.dismiss()
                fragment.goBack()
            }

            3 -> {
                value as InfoDialog
                // Indices 3, 5 and 14 all end in submitPlan, whether the source is an InfoDialog
                // or a View.
                fragment.submitPlan()
            }

            4 -> {
                // Discard button of the unsaved-changes dialog built in branch 7.
                val confirm = value as InfoDialog
                confirm.dismiss()
                fragment.goBack()
            }

            5 -> {
                // Save button of that same dialog.
                value as InfoDialog
                fragment.submitPlan()
            }

            6 -> {
                val duration = value as Int
                // Durations below 60 are refused with a hint and the plan is left unchanged. For
                // example, 45 only shows the toast, while 60 is stored and the view is refreshed.
                if (duration < 60) {
                    AppUtils.showToast(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT.text)
                } else {
                    fragment.plan.duration = duration
                    fragment.updateView()
                }
            }

            7 -> {
                value as View
                // isUnsavedChanges(0) decides whether leaving needs the save prompt; with no
                // changes the screen closes at once.
                if (fragment.isUnsavedChanges(0)) {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(StringKey.SAVE_HINT.text)
                    builder.setNegativeButton(
                        StringKey.BUTTON_DISCARD_TEXT.text,
                        PlanSettingsCallback(fragment, 4)
                    )
                    builder.setPositiveButton(
                        StringKey.BUTTON_SAVE_TEXT.text,
                        PlanSettingsCallback(fragment, 5)
                    )
                    builder.create(false).show()
                } else {
                    fragment.goBack()
                }
            }

            8 -> {
                val mode = value as Int
                // Mode picked in the dialog opened by branch 18.
                fragment.plan.mode = mode
                fragment.updateView()
            }

            9 -> {
                val repeatType = value as Int
                // repeatType comes from the repeat-mode dialog of branch 17. Values 4 and 5 open a
                // follow-up dialog instead of changing the plan here, and every other value is
                // applied at once.
                when (repeatType) {
                    4 -> {
                        // The day picker is pre-filled from the current mode: mode 1 ticks all
                        // seven days, mode 4 reuses the saved repeatDay, and any other mode starts
                        // with none ticked.
                        val dialog = when (fragment.plan.repeatMode) {
                            1 ->
                                RepeatDaysDialog(
                                    fragment.hostContext,
                                    Array(7) { true }
                                )

                            4 ->
                                RepeatDaysDialog(fragment.hostContext, fragment.plan.repeatDay)
                            else -> RepeatDaysDialog(fragment.hostContext, Array(7) { false })
                        }
                        dialog.setConfirmListener(PlanSettingsCallback(fragment, 12))
                        dialog.show()
                    }

                    5 -> {
                        // 自定义间隔天数
                        val dialog = RepeatEveryDialog(fragment.hostContext, fragment.plan.intervalNum)
                        val callback = PlanSettingsCallback(fragment, 13)
                        // The confirm click goes through LambdaDispatch, which gets the dialog and
                        // the index-13 callback, instead of a direct listener.
                        dialog.confirmButton.onClick(LambdaDispatch(20, dialog, callback))
                        dialog.show()
                    }

                    else -> {
                        // Other modes need no day list, so repeatDay is reset to seven false
                        // entries before the label is rebuilt.
                        fragment.plan.repeatMode = repeatType
                        fragment.plan.repeatDay = Array(7) { false }
                        fragment.repeatText.text = fragment.plan.getRepeatTime()
                    }
                }
            }

            10 -> {
                // value only has to be a Context; the screen is then closed.
                value as Context
                fragment.goBack()
            }

            11 -> {
                value as View
                val bundle = Bundle()
                bundle.putString("data", fragment.subDevice?.getPortParamByPort(fragment.port))
                bundle.putInt("port", fragment.port)
                bundle.putInt("launcher_type", 1)
                bundle.putString("MID", fragment.mid)
                bundle.putInt("addr", fragment.deviceAddr)
                val mistModeFragment = BleMistModeSettingsFragment()
                mistModeFragment.arguments = bundle
                fragment.startFragment(mistModeFragment)
            }

            12 -> {
                @Suppress("UNCHECKED_CAST")
                val days = value as Array<Boolean>
                // Seven ticked days collapse to mode 1 with an empty day list. Any other array,
                // including one with no day ticked, is stored as mode 4 with those days.
                val isAll = days.all { it }
                if (!isAll) {
                    fragment.plan.repeatMode = 4
                    fragment.plan.repeatDay = days
                } else {
                    fragment.plan.repeatMode = 1
                    fragment.plan.repeatDay = Array(7) { false } //清空已选天数
                }

                fragment.repeatText.text = fragment.plan.getRepeatTime()
            }

            13 -> {
                // Sets mode 5 with the chosen interval and keeps the existing repeatDay.
                val day = value as Int
                fragment.plan.repeatMode = 5
                fragment.plan.intervalNum = day
                fragment.repeatText.text = fragment.plan.getRepeatTime()
            }

            14 -> {
                value as View
                fragment.submitPlan()
            }

            15 -> {
                value as View
                // overlayDialog holds at most one picker, so a visible previous one is dismissed
                // and cleared first.
                val dialog2 = fragment.overlayDialog
                if (dialog2?.isShowing == true) {
                    dialog2.dismiss()
                    fragment.overlayDialog = null
                }
                // Starts at the plan's hour and minute. The fourth argument is true only when the
                // home's timeUnit is 1, and false when mHome is null. The confirmed time goes to
                // ActionDispatcher(fragment, 5), not to this class.
                val timeDialog = TimePickerDialog(
                    fragment.hostContext,
                    fragment.plan.hour, fragment.plan.minute,
                        Business.mHome?.timeUnit == 1,
                    StringKey.COMMON_START_TIME.text
                )
                fragment.overlayDialog = timeDialog
                timeDialog.showWithConfirm(ActionDispatcher(fragment, 5))
            }

            16 -> {
                value as View
                val c = fragment.alertDialog
                if (c?.isShowing == true) {
                    c.dismiss()
                    fragment.alertDialog = null
                }
                // Shows the current duration; the chosen value comes back to branch 6, where the
                // minimum of 60 is checked.
                val durationDialog = ValveDurationDialog(fragment.hostContext, fragment.plan.duration, "")
                fragment.alertDialog = durationDialog
                durationDialog.showWithCallbacks(
                    PlanSettingsCallback(fragment, 6)
                )
            }

            17 -> {
                value as View
                // maxDay stays 0 for the legacy protocol. Otherwise it is 4 for the panelHtp115Frf
                // product code and 3 for any other, including a null subDevice.
                var maxDay = 0
                if (!fragment.legacyProtocol) {
                    maxDay = if (fragment.subDevice?.pcode == ProductModels.panelHtp115Frf.pCode) 4 else 3
                }
                // Opens with the current repeat mode; the chosen type comes back to branch 9.
                val dialog = RepeatModeDialog(
                    fragment.hostContext,
                    maxDay,
                    fragment.plan.repeatMode,
                    PlanSettingsCallback(fragment, 9)
                )
                dialog.show()
            }

            18 -> {
                value as View
                // Opens with the plan's current mode; the choice comes back to branch 8.
                ModeSelectDialog(
                    fragment.hostContext,
                    0,
                    fragment.plan.mode,
                    PlanSettingsCallback(fragment, 8)
                ).show()
            }

            19 -> {
                value as View
                val hint = fragment.planDialog
                if (hint?.isShowing == true) {
                    hint.dismiss()
                    fragment.planDialog = null
                }
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(StringKey.PLAN_MIST_DURATION_HINT.text)
                builder.setConfirmButton(StringKey.BUTTON_CONFIRM_TEXT.text, DeviceResponseHandler(9))
                val dialog = builder.create(false)
                fragment.planDialog = dialog
                dialog.show()
            }

            else -> {
                // Fallback for every index not listed above, including 20 and higher. It uses the
                // same single-hint handling as branch 0, with the mist hint text.
                value as View
                val hint = fragment.planDialog
                if (hint?.isShowing == true) {
                    hint.dismiss()
                    fragment.planDialog = null
                }
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(StringKey.MIST_MODE_MIST_HINT.text)
                builder.setConfirmButton(StringKey.BUTTON_CONFIRM_TEXT.text, DeviceResponseHandler(9))
                val dialog = builder.create(false)
                fragment.planDialog = dialog
                dialog.show()
            }
        }
    }
}
