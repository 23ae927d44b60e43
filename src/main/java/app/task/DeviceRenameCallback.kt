package app.task

import app.context.AppContextHolder
import app.device3.GatewayConnector
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment

/**
 * Success of the rename asked for while a gateway is being added (kind 7): loading stops and the
 * add screen goes on with the device's mid and its new name.
 */
class DeviceRenameCallback(
    val presenter: GatewayConnector,
    val mid: String,
    val name: String,
    val contextHolder: AppContextHolder,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        val view = presenter.view as BaseMvpFragment<*>? ?: return
        view.hideLoading()
        (view as AddMainDeviceApFragment).postDelayedMid(mid, name)
    }
}
