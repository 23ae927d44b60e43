/*
 * Finishes a gateway edit after the server answers with a ParamVerResponse: kind 0 follows a
 * rename and stores newValue as the main device's name, and any other kind stores it as its param.
 * Both kinds hide loading and change the local copy only when the server's home version is exactly
 * one ahead of the stored home's. In that case the device and the home returned by
 * updateHomeParamVer are saved, and a multi-mode UPDATE_HOME_FRAGMENT event is posted; otherwise
 * UPDATE_HOME is posted for the home fragment. Afterwards the fragment from presenter.view is
 * updated directly.
 */
package app.device3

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
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment

class GatewayUpdateCallback(
    val presenter: GatewaySettingsPresenter,
    val deviceId: String,
    val newValue: String,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        // Neither kind takes a Throwable, so the receiver must be an Optional holding a
        // ParamVerResponse.
        val o: Optional<*> = receiver as Optional<*>
        when (kind) {
            0 -> {
                val result = o.get() as ParamVerResponse
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val b=Business
                val mHome = b.mHome
                val selfBuilder: EventMsg
                val action: Action
                if (mHome != null) {
                    val homeVersion = mHome.homeVersion
                    // Example: a stored version of 4 and a response of 5 give 4 == 4, so the edit
                    // is applied locally. A response of 7 leaves the stored device unchanged and
                    // asks for UPDATE_HOME instead.
                    val parmVersion = result.homeVersion - 1
                    //网络获取的versionId比本地存储的+1
                    if (homeVersion != null && homeVersion == parmVersion) {
                        val mainDevice = b.getMainDevice(deviceId)
                        // The device is written to storage and to Business only if getMainDevice
                        // finds it.
                        mainDevice?.name=newValue
                        mainDevice?.let { AppUtils.saveMainDevice(it) }
                        mainDevice?.let { b.updateMainDevice(it) }
                        val home = GatewayHelper.updateHomeParamVer(result,b)
                        // The home is saved only when GatewayHelper.updateHomeParamVer returns one.
                        home?.let { AppUtils.saveHome(it) }
                        selfBuilder = ViewHelpers.newModeMessage("multi")
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        selfBuilder = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    selfBuilder = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(selfBuilder,action,selfBuilder)
                val mView = presenter.view
                if (mView != null) {
                    val fragment = mView as GatewaySettingsFragment
                    // The screen shows newValue even when the version check failed and the stored
                    // device was not renamed.
                    fragment.mainDevice?.name = newValue
                    fragment.tvName.text = newValue
                }
            }
            else -> {
                val view = presenter.view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                val result = o.get() as ParamVerResponse
                val b=Business
                val mHome = b.mHome
                val selfBuilder: EventMsg
                val action: Action
                if (mHome != null) {
                    val homeVersion = mHome.homeVersion
                    // Same version rule as the rename branch, but newValue goes into the device's
                    // param field.
                    val parmVersion = result.homeVersion - 1
                    //网络获取的versionId比本地存储的+1
                    if (homeVersion != null && homeVersion == parmVersion) {
                        val mainDevice = b.getMainDevice(deviceId)
                        mainDevice?.param=newValue
                        mainDevice?.let { AppUtils.saveMainDevice(it) }
                        mainDevice?.let { b.updateMainDevice(it) }
                        val home = GatewayHelper.updateHomeParamVer(result,b)
                        home?.let { AppUtils.saveHome(it) }
                        selfBuilder = ViewHelpers.newModeMessage("multi")
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        selfBuilder = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    selfBuilder = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(selfBuilder,action,selfBuilder)
                (presenter.view as GatewaySettingsFragment?)?.refreshView()
            }
        }
    }
}
