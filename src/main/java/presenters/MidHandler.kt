package presenters

import app.presenter.BasePresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import org.greenrobot.eventbus.EventBus

/**
 * Successful answers of the HWG004WRF settings requests about the gateway mid, as the gateway
 * settings page handles them. Kind 0: the firmware check; a new version is offered (confirm starts
 * the upgrade), else "no upgrade". Kind 1: the gateway was deleted; with the server exactly one
 * home version ahead the gateway leaves the local home and its rooms, otherwise the home is
 * reloaded; the page closes. Kind 2: as 1, from the device manager, whose page stays (its list
 * follows the home).
 */
class MidHandler(val presenter: BasePresenter<*>, val mid: String, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val page = presenter.view as? BaseMvpFragment<*>
        page?.hideLoading()
        val reply = (result as Optional<*>).includeNull
        if (kind == 0) {
            val response = reply as SoftUpdateResponse?
            val device = Business.getMainDevice(mid)
            if (response != null && response.softVer.isNotEmpty() && device != null && response.softVer != device.softVer) {
                device.softVer = response.softVer
                Business.updateMainDevice(device)
                EventBus.getDefault().post(EventMsg().apply { mode = EventMsg.Multi_MODE; action = Action.UPDATE_HOME_FRAGMENT })
            }
            val fragment = page as? HWG004WRFSettingsFragment ?: return
            if (response?.info?.versionName.isNullOrEmpty()) {
                AppUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE))
                return
            }
            val builder = HintDialog.DialogBuilder(fragment.hostContext)
            builder.setTitle(LocaleText.getText(StringKey.DEVICE_NEW_FIRMWARE))
            builder.setConfirmAction(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) { fragment.presenter.startSoftUpdate(fragment.mid) }
            builder.build(false).show()
            return
        }
        val version = (reply as ParamVerResponse).homeVersion
        val home = Business.mHome
        val message = EventMsg()
        if (home?.homeVersion != null && home.homeVersion == version - 1) {
            Business.deleteMainDevice(mid)
            Business.deleteStatus(mid)
            Business.updateCurrentHomeParamVer(version)
            home.rooms?.forEach { room ->
                room.devices?.let { ids -> room.devices = ids.split(",").filter { it != mid }.joinToString(",") }
            }
            Business.setSubInfo()
            message.mode = EventMsg.Multi_MODE
            message.action = Action.UPDATE_HOME_FRAGMENT
        } else {
            message.target = "HomeFragment"
            message.action = Action.UPDATE_HOME
        }
        EventBus.getDefault().post(message)
        if (kind == 1) page?.let { AppUtils.getBaseActivity(it)?.finish() }
    }
}
