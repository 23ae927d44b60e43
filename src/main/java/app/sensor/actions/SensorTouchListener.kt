/*
 * Handles touch events for four kinds of target, cast from the untyped target by kind number: the
 * relay-communication checkbox on two sensor settings fragments, the manager checkbox on the
 * member settings fragment, and outside touches on a QMUI popup. The relay kinds act only on
 * ACTION_UP, check that the main device is enabled and the user's rights, then build a copy of the
 * sub-device with the toggled parameter and ask for confirmation; LambdaDispatch kinds 1 and 2
 * carry the copy to the matching fragment. Returning true consumes the event, so a checkbox never
 * toggles from the touch itself.
 */
package app.sensor.actions

import android.view.MotionEvent
import android.view.View
import app.dispatch.LambdaDispatch
import app.device3.MemberRightPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup

class SensorTouchListener(
    private val target: Any,
    private val kind: Int
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val handler = target as SensorSettingsFragment
                if (handler.mainDevice?.enabled == 1) {
                    // The confirmation appears once per tap
                    // and not on every move event.
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Only the home owner or a member with management rights may change relay communication
                        if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                            return true
                        }
                        // The dialog proposes the opposite of the current state: an unchecked box
                        // sets "01" on the copy with the ON hint, a checked box sets "00" with the
                        // OFF hint.
                        val checked = handler.cbRelayComm.isChecked
                        // The change is applied to a copy and confirmed through the dialog
                        val clonedSubDevice = handler.subDevice?.copy()
                        // A null sub-device gives a null copy; the dialog still appears and passes
                        // that null to the confirm action.
                        val expectedKind = if (!checked) {
                            clonedSubDevice?.setRelayCommParam("01")
                            val key1 = StringKey.SENSOR_SETTINGS_RELAY_COMMUNICATION_ON_HINT
                            LocaleText.getText(key1)
                        } else {
                            clonedSubDevice?.setRelayCommParam("00")
                            val key2 = StringKey.SENSOR_SETTINGS_RELAY_COMMUNICATION_OFF_HINT
                            LocaleText.getText(key2)
                        }
                        AppUtils.vibrate2(handler.hostContext)
                        val builder = HintDialog.DialogBuilder(handler.hostContext)
                        builder.setMessage(expectedKind)
                        val key3 = StringKey.BUTTON_CONFIRM_TEXT
                        // Dispatch kind 1 goes with this fragment type; the second settings
                        // fragment below uses kind 2.
                        val confirmAction = LambdaDispatch(1, clonedSubDevice, handler)
                        builder.setPositiveButton(LocaleText.getText(key3), confirmAction)
                        builder.build(false).show()
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    val key = StringKey.GATEWAY_DISABLE_HINT
                    AppUtils.showToast(LocaleText.getText(key))
                }
            }
            1 -> {
                // Same flow as kind 0, for the second sensor settings screen.
                val handler = target as SecondSensorSettingsFragment
                if (handler.mainDevice?.enabled == 1) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Only the home owner or a member with management rights may change relay communication
                        if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                            return true
                        }
                        val checked = handler.cbRelayComm.isChecked
                        // The change is applied to a copy and confirmed through the dialog
                        val clonedSubDevice = handler.subDevice?.copy()
                        val expectedKind = if (!checked) {
                            clonedSubDevice?.setRelayCommParam("01")
                            val key1 = StringKey.SENSOR_SETTINGS_RELAY_COMMUNICATION_ON_HINT
                            LocaleText.getText(key1)
                        } else {
                            clonedSubDevice?.setRelayCommParam("00")
                            val key2 = StringKey.SENSOR_SETTINGS_RELAY_COMMUNICATION_OFF_HINT
                            LocaleText.getText(key2)
                        }
                        AppUtils.vibrate2(handler.hostContext)
                        val builder = HintDialog.DialogBuilder(handler.hostContext)
                        builder.setMessage(expectedKind)
                        val key3 = StringKey.BUTTON_CONFIRM_TEXT
                        val confirmAction = LambdaDispatch(2, clonedSubDevice, handler)
                        builder.setPositiveButton(LocaleText.getText(key3), confirmAction)
                        builder.build(false).show()
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    val key = StringKey.GATEWAY_DISABLE_HINT
                    AppUtils.showToast(LocaleText.getText(key))
                }
            }
            2 -> {
                val settingsFragment = target as MemberSettingsFragment
                if (event.action == MotionEvent.ACTION_UP) {
                    val member = settingsFragment.member
                    // A null member ignores the tap, but the event is still consumed.
                    if (member != null) {
                        // Example: a checked box sends rightCode 0 and an unchecked box sends 1;
                        // unlike the relay kinds there is no confirmation dialog and no rights
                        // check here.
                        var rightCode = 0
                        AppUtils.vibrate2(settingsFragment.hostContext)
                        val checked = settingsFragment.cbManager.isChecked
                        // Toggling grants management rights when currently unchecked
                        if (!checked) {
                            rightCode = 1
                        }
                        val presenter = settingsFragment.getPresenter() as MemberRightPresenter
                        // The returned subscription is stored on the fragment, overwriting the
                        // previous one.
                        settingsFragment.disposable = presenter.setMemberRight(rightCode, member.uid)
                    }
                }
            }
            else -> {
                val popupBase = target as QMUIBasePopup<*>
                // Only ACTION_OUTSIDE dismisses the popup. Other events return false, so the view
                // still handles them normally.
                if (event.action != MotionEvent.ACTION_OUTSIDE) {
                    return false
                }
                popupBase.dismiss()
            }
        }
        // Every path that gets here consumes the event, including taps dropped for missing rights
        // or a null member.
        return true
    }
}
