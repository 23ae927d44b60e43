package app.handler

import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ControlResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment

/**
 * Success of the port 1 work-mode request on the HWG004WRF page: the returned port state is
 * stored for the sub-device at [addr] of [mid] and the page is redrawn. [mode] is the mode that
 * was asked for.
 */
class SetDeviceModeHandler(val presenter: BasePresenter<*>, val mid: String, val addr: Int, val mode: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val fragment = presenter.view as BaseMvpFragment<*>?
        fragment?.hideLoading()
        val response = (result as Optional<*>).get() as ControlResponse
        val timeDiff = (response.timestamp - System.currentTimeMillis()) / 1000
        Business.setSubDevicePortStatus(mid, addr, 1, response.state, response.timestamp, timeDiff)
        (fragment as? HWG004WRFFragment)?.refreshUi()
    }
}
