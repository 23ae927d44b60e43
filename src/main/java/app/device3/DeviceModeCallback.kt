package app.device3

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ControlResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment
import device.SocketPresenter

/**
 * Reply to a mode switch of the HCS003FRF socket. With a mode (the success form) the port status
 * from the reply is stored and the page redraws; without one (the error form) the error is shown,
 * an ApiException's own text or else the unknown-error text. Loading stops either way.
 */
class DeviceModeCallback(val presenter: SocketPresenter, val mode: Int?) : (Any?) -> Unit {
    constructor(presenter: SocketPresenter) : this(presenter, null)

    override fun invoke(p: Any?) {
        val page = presenter.view as HCS003FRFFragment?
        page?.hideLoading()
        if (mode == null) {
            val e = p as Throwable
            if (e is ApiException) {
                page?.showErrorMessage(e.displayMessage)
            } else {
                GatewayHelper.logThrowable(e, Logger2, presenter.tag)
                page?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
            }
            return
        }
        val response = (p as Optional<*>).get() as ControlResponse
        if (page != null) {
            val delay = (response.timestamp - System.currentTimeMillis()) / 1000
            Business.setSubDevicePortStatus(page.deviceId, page.subDeviceIndex, 1, response.state, response.timestamp, delay)
            page.refreshDeviceState()
        }
    }
}
