package mvp

import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningTextBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import contract.WarningSettingsView

/**
 * Saves a sub-device's warning thresholds (param) and texts (alerts). The page sends the request
 * through apiService and hands the result here.
 */
class WarningValueSettingsPresenter : BasePresenter<WarningSettingsView>(2, false) {
    val apiService = ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * When the home version moved on by exactly this change, the saved param and texts are kept on
     * the local device and the pages refresh; otherwise the whole home is reloaded. The page then
     * closes.
     */
    fun onSetSubDeviceResult(response: Optional<ParamVerResponse>, subDevice: SubDevice, alerts: ArrayList<WarningTextBean>) {
        val result = response.get()
        val home = Business.mHome
        val mid = subDevice.mid ?: ""
        val mainDevice = Business.getMainDevice(mid)
        val local = Business.getSubDevice(mid, subDevice.addr)
        val msg = EventMsg()
        msg.mode = EventMsg.Multi_MODE
        if (result != null && home != null && home.homeVersion == result.homeVersion - 1) {
            local?.param = subDevice.param
            local?.setWarningText(alerts)
            Business.updateCurrentHomeParamVer(result.homeVersion)
            if (mainDevice != null) {
                AppUtils.saveMainDevice(mainDevice)
            }
            UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME_FRAGMENT, msg)
        } else {
            UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg)
        }
        view?.hideLoading()
        view?.popBackStack()
    }

    fun onRequestError(throwable: Throwable) {
        Logger2.logError(tag, throwable.toString())
        view?.hideLoading()
        view?.showErrorMessage(throwable.message ?: "")
    }
}
