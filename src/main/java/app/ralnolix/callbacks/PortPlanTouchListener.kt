/*
 * Toggles a port's rain delay when the checkbox is touched, while the main device is enabled and
 * online. If the delay is unchecked, it opens a delay picker whose listener receives a copy of the
 * port parameters. If the delay is checked, it clears the delay date on a copy and sends the
 * sub-device parameters as a command, showing a loading dialog. Every path returns true, so the
 * touch is consumed and the checkbox never toggles itself.
 */
package app.ralnolix.callbacks

import android.view.MotionEvent
import android.view.View
import app.dispatch.LambdaDispatch
import app.device3.SubDeviceCommandPresenter
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DialogBuilder

class PortPlanTouchListener(private val fragment: BleControllerPortPlanFragment) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        fragment.mainDevice?.let { dev ->
            if (dev.enabled == 1) {
                // Only ACTION_UP acts, so one tap sends one command; down and move events are
                // consumed with nothing else done.
                if (fragment.checkDeviceOnline() && event.action == MotionEvent.ACTION_UP) {
                    val checked = fragment.cbDelay.isChecked
                    val po = fragment.portParam
                    if (po != null) {
                        // The port parameters are copied so the fragment's own portParam stays
                        // unchanged until the device answers.
                        val newPort = po.copy()
                        if (!checked) {
                            // Rain delay is off: let the user pick a delay first
                            val builder = DialogBuilder(fragment.hostContext)
                            // The chosen delay is handled by LambdaDispatch with code 6, which
                            // gets the fragment and the copied port.
                            builder.setListener(LambdaDispatch(6, fragment, newPort))
                            builder.dialog.show()
                            return true
                        }
                        // Rain delay is on: clear it and send the updated port parameters
                        newPort.rainDelayDate = T4Date()
                        val subDevice = fragment.subDevice?.copy()
                        subDevice?.let {
                            it.setPortParam(newPort.getBleParamByPort(fragment.port), fragment.port)
                            fragment.showLoadingDialog(true)
                            (fragment.presenter as SubDeviceCommandPresenter).sendCommand(Business.mHome?.hid ?: "", fragment.mainDeviceId, fragment.iotId, fragment.addr, it.param, null)
                        }
                    }
                }
                // Returns here whenever the device is enabled, so the toast below appears only
                // when the device is missing or disabled.
                return true
            }
        }
        // The disabled toast appears only on ACTION_UP, so each tap shows it once.
        if (event.action == MotionEvent.ACTION_UP) {
            AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
        }
        return true
    }
}
