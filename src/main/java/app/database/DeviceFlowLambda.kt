package app.database

import android.database.Cursor
import app.gateway.ViewHelpers
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Several small steps of the device flows, picked by [kind]; the four slots hold what that kind
 * was built with (both constructor orders put them in the same slots).
 * 0: a row count query ran: the number of rows goes into the IntRef (fourth slot).
 * 2, 3: renaming a main device failed: loading ends and the error is shown.
 * 4: a sub-device update (name and param) was accepted.
 * 6, 7: a sub-device style update (param and style) was accepted.
 * 8: a main device's new name was accepted.
 * 12: a main device's new style was accepted.
 * Accepted updates patch the cached sub-device when the local home is exactly one version behind
 * the server, otherwise the home is reloaded. Kinds whose step is not written yet throw.
 */
class DeviceFlowLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : Function1<Any?, Any?>, Consumer<Any?> {

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) : this(kind, first, second, third, fourth)

    override fun accept(value: Any?) {
        invoke(value)
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> (fourth as Ref.IntRef).element = (p1 as Cursor).count
            2, 3 -> {
                val presenter = second as BasePresenter<*>
                val error = p1 as Throwable
                val view = presenter.view as BaseMvpFragment<*>?
                view?.hideLoading()
                view?.showErrorMessage(if (error is ApiException) error.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR))
            }
            4 -> {
                val presenter = first as BasePresenter<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                patchSubDevice(p1, second as SubDevice, third as String, fourth as String, null)
            }
            6, 7 -> patchSubDevice(p1, second as SubDevice, null, first as String, third as String)
            8, 12 -> {
                val presenter = first as BasePresenter<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val result = (p1 as Optional<*>).get() as ParamVerResponse
                val home = Business.mHome
                if (home != null && home.homeVersion == result.homeVersion - 1) {
                    val mid = if (kind == 8) second as String else (second as MainDevice).mid
                    Business.getMainDevice(mid)?.let {
                        if (kind == 8) it.name = third as String else it.style = third as String
                        AppUtils.saveMainDevice(it)
                        Business.updateMainDevice(it)
                    }
                    GatewayHelper.updateHomeParamVer(result, Business)?.let { AppUtils.saveHome(it) }
                    val message = ViewHelpers.newModeMessage("multi")
                    UiHelpers.setActionAndPost(message, Action.UPDATE_HOME_FRAGMENT, message)
                } else {
                    val message = GatewayHelper.createEventMsg("HomeFragment")
                    UiHelpers.setActionAndPost(message, Action.UPDATE_HOME, message)
                }
            }
            else -> throw UnsupportedOperationException("device flow kind $kind is not written yet")
        }
        return Unit
    }

    /** Applies the accepted name, param (when not empty) and style to the cached sub-device. */
    private fun patchSubDevice(p1: Any?, device: SubDevice, name: String?, param: String, style: String?) {
        val result = (p1 as Optional<*>).get() as ParamVerResponse
        val home = Business.mHome
        if (home != null && home.homeVersion == result.homeVersion - 1) {
            val mid = device.mid ?: ""
            val mainDevice = Business.getMainDevice(mid)
            val subDevice = Business.getSubDevice(mid, device.addr)
            if (subDevice != null) {
                if (name != null) subDevice.name = name
                if (param.isNotEmpty()) subDevice.param = param
                if (style != null) subDevice.style = style
            }
            if (mainDevice != null && subDevice != null) {
                mainDevice.setSubDevice(subDevice)
                AppUtils.saveMainDevice(mainDevice)
                Business.updateMainDevice(mainDevice)
            }
            GatewayHelper.updateHomeParamVer(result, Business)?.let { AppUtils.saveHome(it) }
            val message = ViewHelpers.newModeMessage("multi")
            UiHelpers.setActionAndPost(message, Action.UPDATE_HOME_FRAGMENT, message)
        } else {
            val message = GatewayHelper.createEventMsg("HomeFragment")
            UiHelpers.setActionAndPost(message, Action.UPDATE_HOME, message)
        }
    }
}
