package addauto.wifi

import app.callback.Callback2
import app.device.DialogRequestHelper
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

/**
 * Timer and dialog steps of the automatic add (AddAutoMainFragment), by kind.
 * 0: the 2 minutes after a gateway got its Wi-Fi ran out; 1: the 90 seconds a sub-device has to
 * join ran out. Either way, if a device is still in progress its add failed (AddAutoActionCallback
 * kind 1).
 * 2: the rename dialog was cancelled; the device keeps its name and the dialog closes.
 * 3: checked while waiting for a new device's first flow report: once it has reported, the add
 * completes (showAddFailedDialog, which runs AddAutoActionCallback kind 0) and the wait ends.
 * 4: the wait for that report ran out; the add completes without it.
 */
class AddAutoFlowAction(
    private val fragment: AddAutoMainFragment,
    private val bean: BleAutoDeviceBean,
    private val kind: Int,
) : Callback2, (Any?) -> Unit {
    override fun invoke(): Any? {
        when (kind) {
            0, 1 -> if (fragment.selectedPosition != null) {
                DialogRequestHelper.showRequest(fragment.hostContext, AddAutoActionCallback(fragment, bean, 1))
            }
            3 -> {
                if (bean.waitReportWater) return false
                DialogRequestHelper.showRequest(fragment) { it.showAddFailedDialog(bean) }
                return true
            }
            4 -> DialogRequestHelper.showRequest(fragment) { it.showAddFailedDialog(bean) }
        }
        return Unit
    }

    override fun invoke(p1: Any?) {
        // Kind 2: nothing to undo; the dialog closes itself.
    }
}
