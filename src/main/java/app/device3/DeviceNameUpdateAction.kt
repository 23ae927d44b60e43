package app.device3

import app.base.DeviceActionCallbackB
import app.gateway.ViewHelpers
import app.support.AppUtils
import app.text.UiHelpers
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

/**
 * Success of a main-device rename sent through SubDeviceParamPresenter: the cached device takes the
 * new name when the server's home version is exactly one ahead (else the home is reloaded), and
 * the open settings screen shows it.
 */
class DeviceNameUpdateAction(
    val presenter: SubDeviceParamPresenter,
    val mid: String,
    val name: String,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
        val response = (p as Optional<*>).get() as ParamVerResponse
        val homeVersion = Business.mHome?.homeVersion
        val event: EventMsg
        val action: Action
        if (homeVersion != null && homeVersion == response.homeVersion - 1L) {
            val mainDevice = Business.getMainDevice(mid)
            if (mainDevice != null) {
                mainDevice.name = name
                AppUtils.saveMainDevice(mainDevice)
                Business.updateMainDevice(mainDevice)
            }
            GatewayHelper.updateHomeParamVer(response, Business)?.let { AppUtils.saveHome(it) }
            event = ViewHelpers.newModeMessage("multi")
            action = Action.UPDATE_HOME_FRAGMENT
        } else {
            event = GatewayHelper.createEventMsg("HomeFragment")
            action = Action.UPDATE_HOME
        }
        UiHelpers.setActionAndPost(event, action, event)
        (presenter.view as DeviceActionCallbackB?)?.onNameChanged(name)
    }
}
