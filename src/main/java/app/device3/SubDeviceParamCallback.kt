package app.device3

import app.gateway.ViewHelpers
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice

/**
 * Success of a presenter's sub-device update (SubDevicePresenter, SubDeviceParamPresenter,
 * DeviceStatePresenter): kind 0 stores [value] as the device's name,
 * kind 1 as its param. Like the other one-step handlers, the cached home is patched only when it
 * is exactly one version behind the server; otherwise the home is reloaded. A page that leaves once
 * saved (ExitCallback: SubDeviceSetter's soil type and correction pages) then leaves.
 */
class SubDeviceParamCallback(
    val presenter: BasePresenter<*>,
    val device: SubDevice,
    val value: String?,
    val kind: Int,
) : Function1<Any?, Any?>, io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        invoke(value)
    }

    override fun invoke(p1: Any?): Any? {
        (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
        val result = (p1 as Optional<*>).get() as ParamVerResponse
        val home = Business.mHome
        if (home != null && home.homeVersion == result.homeVersion - 1) {
            val mid = device.mid ?: ""
            val mainDevice = Business.getMainDevice(mid)
            val subDevice = Business.getSubDevice(mid, device.addr)
            if (kind == 0) subDevice?.name = value ?: "" else subDevice?.param = value ?: ""
            if (mainDevice != null && subDevice != null) {
                mainDevice.setSubDevice(subDevice)
                AppUtils.saveMainDevice(mainDevice)
                Business.updateMainDevice(mainDevice)
            }
            GatewayHelper.updateHomeParamVer(result, Business)?.let { AppUtils.saveHome(it) }
            val message = ViewHelpers.newModeMessage("multi")
            UiHelpers.setActionAndPost(message, com.lorrotor.ralnolix.msg.Action.UPDATE_HOME_FRAGMENT, message)
        } else {
            val message = GatewayHelper.createEventMsg("HomeFragment")
            UiHelpers.setActionAndPost(message, com.lorrotor.ralnolix.msg.Action.UPDATE_HOME, message)
        }
        (presenter.view as? app.base.ExitCallback)?.onExit()
        return Unit
    }
}
