package addauto.wifi

import app.callback.Callback2
import app.device.DialogRequestHelper
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

/**
 * The end of the 2-minute wait after a gateway was sent its Wi-Fi again (AddAutoStepCallback):
 * if that device is still the one being added, its add failed (AddAutoActionCallback kind 1).
 */
class AddAutoTimerCallback(
    private val fragment: AddAutoMainFragment,
    private val device: BleAutoDeviceBean,
    private val position: Int,
) : Callback2 {
    override fun invoke(): Any? {
        if (fragment.selectedPosition == position) {
            DialogRequestHelper.showRequest(fragment.hostContext, AddAutoActionCallback(fragment, device, 1))
        }
        return Unit
    }
}
