/*
 * Touch listener on the rain-delay checkbox that decides the change itself. Every path returns
 * true, so the checkbox never handles the touch and never toggles on its own. When the box is
 * unchecked, a tap opens a rain-delay picker whose callback gets a copy of the port param. When it
 * is checked, a tap replaces the delay date with a new T4Date and sends the port param to the
 * device at once.
 */
package app.controller.settings

import android.view.MotionEvent
import android.view.View
import app.device3.DeviceCommandPresenter
import app.dispatch.LambdaDispatch
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DialogBuilder

class RainDelayTouchListener(
    private val fragment: ControllerPortPlanFragment
) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        val mainDevice = fragment.mainDevice

        if (mainDevice == null || mainDevice.enabled != 1) {
            // The toast shows only on ACTION_UP, so one tap gives one toast rather than one for
            // each event.
            if (event.action == MotionEvent.ACTION_UP) {
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
            return true
        }

        // Only ACTION_UP goes further, so one tap acts once.
        if (event.action != MotionEvent.ACTION_UP) {
            return true
        }

        val isChecked = fragment.cbDelay.isChecked
        // The param is copied so that the picker and the send each work on their own value. With
        // no port param, the touch is consumed and nothing happens.
        val updatedParam = fragment.portParam?.copy() ?: return true

        if (!isChecked) {
            DialogBuilder(fragment.hostContext).apply {
                setCallback(LambdaDispatch(4, fragment, updatedParam))
            }.dialog.show()
            return true
        }

        updatedParam.rainDelayDate = T4Date()

        // A null sub-device ends the touch before the vibration and the send.
        val refreshDevice = fragment.subDevice?.copy()?.apply {
            setPortParam(updatedParam.getParamByPort(), fragment.port)
        } ?: return true

        // The vibration happens only when a send is about to follow.
        AppUtils.vibrate2(fragment.hostContext)

        val presenter = fragment.presenter as DeviceCommandPresenter
        // Unlike the plan update, this uses sendSubDeviceParam with null as its last argument, not
        // the ForResult call.
        presenter.sendSubDeviceParam(
            Business.mHome?.hid ?: "",
            fragment.mid,
            fragment.iotId,
            fragment.address,
            refreshDevice.param,
            null
        )
        return true
    }
}
