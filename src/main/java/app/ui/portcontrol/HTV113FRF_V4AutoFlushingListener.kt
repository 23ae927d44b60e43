/*
 * Handles clicks and dialog results for the auto-flushing settings screen. One class serves as
 * every handler: the caseId fixed at construction picks the branch, and invoke's parameter is a
 * View, an Int or an InfoDialog depending on that branch. Cases 2 and 3 open pickers, and case 2's
 * picker reports back through a new case-5 instance that writes fragment.durationSeconds. Case 1
 * reads fragment.volume, durationSeconds, rawData and buildParams() to decide between posting an
 * UPDATE_AUTO_FLUSH event, showing a toast or showing a hint dialog, and that dialog's confirm is
 * handled by the else branch.
 */
package app.ui.portcontrol

import org.greenrobot.eventbus.EventBus
import android.text.InputFilter
import android.view.View
import app.device.hcs008frf.ActionDispatcher
import app.device.hcs008frf.DispatchRunnable
import app.dialog.ValveDurationDialog
import app.dialog.WaterAmountDialog
import app.dialog.WaterAmountDialogBuilder
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.DecimalInputFilter
import app.util2.Logger2
import app.util2.StringKey
import app.util2.StringResolver
import app.gateway.ViewHelpers
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.lorrotor.ralnolix.ui.widget.dialog.WaterVolumeDialog

/**
 * caseId values 0 to 5 have their own branches, and any other value, including the 6 passed from
 * case 1, goes to the final else.
 */
internal class HTV113FRF_V4AutoFlushingListener(
    private val fragment: HTV113FRF_V4AutoFlushingFragment,
    private val caseId: Int
) : (Any?) -> Unit {
    
    override fun invoke(param: Any?) {
        when (caseId) {
            0 -> {
                // The cast only asserts the type, and throws ClassCastException if a handler is
                // wired to something other than a View.
                param as View
                fragment.popBackStack()
            }
            1 -> {
                param as View
                // && binds tighter than ||, so this condition holds whenever rawData is non-empty
                // or buildParams() differs from the literal, and the first clause adds nothing to
                // that.
                if (fragment.rawData.isNotEmpty() && fragment.rawData != fragment.buildParams() || 
                    fragment.rawData.isNotEmpty() || !fragment.buildParams().equals("0000000000000000")) {
                    
                    // The volume check runs first, so with volume 0.0f and durationSeconds 0 only
                    // the water-threshold hint is shown and nothing is posted.
                    if (fragment.volume == 0.0f) {
                        AppUtils.showToast(StringResolver.getText(StringKey.SET_WATER_THRESHOLD_HINT))
                    } else if (fragment.durationSeconds == 0) {
                        AppUtils.showToast(StringResolver.getText(StringKey.DEVICE_FLUSH_DURATION_SHORT_HINT))
                    } else {
                        // The event carries the current buildParams() string and the port. The
                        // screen closes only after it has been handed to EventBus.getDefault().post.
                        val event = GatewayHelper.createEventMsg("HTV113FRF_V4SettingsFragment")
                        event.action = Action.UPDATE_AUTO_FLUSH
                        event.data1 = fragment.buildParams()
                        event.data2 = fragment.port
                        // Logs the same buildParams() string that is placed in data1, at error
                        // level.
                        Logger2.logError(
                            fragment.logTag,
                            "tempParam:${fragment.buildParams()}"
                        )
                        EventBus.getDefault().post(event)
                        fragment.popBackStack()
                    }
                } else if (!fragment.cbStartIrrigation.isChecked) {
                    // The confirm button gets an instance with caseId 6, which reaches the else
                    // branch, casts its argument to InfoDialog and pops the back stack.
                    DialogBuilder(fragment.hostContext).apply {
                        setMessage(StringResolver.getText(StringKey.LOW_HUMIDITY_IRR_ACTIVE_HINT))
                        // Because the dialog cannot be cancelled, confirming is the only way out
                        // of it, and confirming always leaves the screen.
                        dialog.setCancelable(false)
                        setConfirmButton(
                            StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            HTV113FRF_V4AutoFlushingListener(fragment, 6)
                        )
                        build(false).show()
                    }
                } else {
                    fragment.popBackStack()
                }
            }
            2 -> {
                param as View
                // Editing is allowed only when mHome.owner is 1 or mHome.rightCode is 1, and a
                // null mHome fails both tests, so the click does nothing.
                if ((Business.mHome?.owner != null && Business.mHome?.owner == 1) || 
                    Business.mHome?.rightCode == 1) {
                    
                    // Both pickers open only while cbStartIrrigation is unchecked.
                    if (!fragment.cbStartIrrigation.isChecked) {
                        val durationDialog = ValveDurationDialog(
                            fragment.hostContext,
                            fragment.durationSeconds,
                            ""
                        )
                        durationDialog.titleText.setText(StringResolver.getText(StringKey.DEVICE_FLUSH_DERATION))
                        // The chosen duration comes back to a case-5 instance, which stores it in
                        // fragment.durationSeconds and refreshes the display.
                        durationDialog.showWithCallbacks(
                            HTV113FRF_V4AutoFlushingListener(fragment, 5)
                        )
                    }
                }
            }
            3 -> {
                param as View
                if ((Business.mHome?.owner != null && Business.mHome?.owner == 1) || 
                    Business.mHome?.rightCode == 1) {
                    
                    if (!fragment.cbStartIrrigation.isChecked) {
                        val builder = WaterAmountDialogBuilder(fragment.hostContext)
                        val title = StringResolver.getText(StringKey.DEVICE_WATER_USAGE_THRESHOLD)
                        val dialog: WaterAmountDialog = builder.amountDialog
                        dialog.titleText.setText(title)
                        builder.setInputHint(3, StringResolver.getText(StringKey.WATER_USAGE_INPUT_HINT))
                        builder.setValue(fragment.volume)
                        // Replaces any filters already on the input field with a single
                        // DecimalInputFilter.
                        dialog.inputEdit.filters = arrayOf<InputFilter>(DecimalInputFilter())
                        builder.setButton(
                            StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            ActionDispatcher(fragment, 3)
                        )
                        dialog.show()
                        // The thread starts after dialog.show(), so the runnable receives a dialog
                        // that is already showing, and it runs off the calling thread.
                        Thread(
                            DispatchRunnable(13, fragment, dialog)
                        ).start()
                    }
                }
            }
            4 -> {
                param as View
                DialogBuilder(fragment.hostContext).apply {
                    setMessage(StringResolver.getText(StringKey.WATER_USAGE_THRESHOLD_HINT))
                    dialog.setCancelable(false)
                    // No listener is attached here, so this hint leaves the fragment's state
                    // unchanged.
                    ViewHelpers.showHintDialog(
                        StringKey.BUTTON_CONFIRM_TEXT,
                        this,
                        false
                    )
                }
            }
            5 -> {
                // The parameter must be an Int. The new duration is stored before updateDisplay()
                // so the display reads the new value.
                fragment.durationSeconds = param as Int
                fragment.updateDisplay()
            }
            else -> {
                // The dialog is only cast and is not dismissed here before the screen is popped.
                val dialog: InfoDialog = param as InfoDialog
                fragment.popBackStack()
            }
        }
    }
}
