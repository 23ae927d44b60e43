/*
 * Applies a successful device settings response to the cached home and main device, then notifies
 * the home screen and the open settings fragment. Both branches hide the loading indicator first.
 * They accept the change locally only when the cached home version is exactly one below the
 * version in the ParamVerResponse. In that case the device is changed, saved and pushed to
 * Business, the home version is updated and saved, and a multi mode message is posted with
 * UPDATE_HOME_FRAGMENT. Any other case, including no cached home, posts a HomeFragment event with
 * UPDATE_HOME and leaves the cache untouched.
 */
package app.device3

import app.text.UiHelpers as EventHelper
import app.gateway.ViewHelpers
import app.support.AppUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment

/**
 * Applies the result of a device settings change. When kind is 0, str is the new name. Any other
 * value makes str the new param.
 */
class DeviceResultCallback(
    val presenter: GatewayUpdatePresenter,
    val mid: String,
    val str: String,
    val kind: Int
) : Function1<Optional<*>, Unit> {
    override fun invoke(optional: Optional<*>): Unit {
        val event: EventMsg
        val action: Action
        when (kind) {
            0 -> {
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = optional.get() as ParamVerResponse?
                val mHome = Business.mHome
                if (mHome != null) {
                    val homeVersion = mHome.homeVersion
                    // Example: a cached version of 41 and a response of 42 give 41 == 41, so the
                    // rename is applied here; a cached version of 40 or null goes to UPDATE_HOME
                    // instead; a null response throws here whenever a home is cached.
                    val previousVersion = response!!.homeVersion - 1L
                    // Apply the rename locally only when the server's home version is exactly one ahead
                    if (homeVersion != null && homeVersion == previousVersion) {
                        val mainDevice = Business.getMainDevice(this.mid)
                        if (mainDevice != null) {
                            mainDevice.name = this.str
                        }
                        // Only the first sub-device takes the new name; the others keep theirs,
                        // and a device with no sub-devices skips this step.
                        val device = mainDevice?.subDevices?.firstOrNull()
                        if (device != null) {
                            device.name = this.str
                        }
                        if (mainDevice != null) {
                            // The device is written to storage before Business is updated; both
                            // steps are skipped when mid matches no main device, though the home
                            // version update below still runs.
                            AppUtils.saveMainDevice(mainDevice)
                            Business.updateMainDevice(mainDevice)
                        }
                        val home = GatewayHelper.updateHomeParamVer(response, Business)
                        if (home != null) {
                            AppUtils.saveHome(home)
                        }
                        event = ViewHelpers.newModeMessage("multi")
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        event = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    event = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                EventHelper.setActionAndPost(event, action, event)
                // The view must be null or an HWG004WRFSettingsFragment, because a plain as cast
                // throws ClassCastException for any other type; the fragment's name and label
                // change even when the version check failed.
                val fragment = presenter.view as HWG004WRFSettingsFragment?
                if (fragment != null) {
                    val fragmentDevice = fragment.mainDevice
                    if (fragmentDevice != null) {
                        fragmentDevice.name = this.str
                    }
                    fragment.nameText.text = this.str
                }
            }
            else -> {
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = optional.get() as ParamVerResponse?
                val mHome = Business.mHome
                if (mHome != null) {
                    val homeVersion = mHome.homeVersion
                    val previousVersion = response!!.homeVersion - 1L
                    // Apply the new param locally only when the server's home version is exactly one ahead
                    if (homeVersion != null && homeVersion == previousVersion) {
                        val mainDevice = Business.getMainDevice(this.mid)
                        if (mainDevice != null) {
                            // param is replaced by str as a whole; unlike the name branch, no
                            // sub-device is touched here.
                            mainDevice.param = this.str
                        }
                        if (mainDevice != null) {
                            AppUtils.saveMainDevice(mainDevice)
                            Business.updateMainDevice(mainDevice)
                        }
                        val home = GatewayHelper.updateHomeParamVer(response, Business)
                        if (home != null) {
                            AppUtils.saveHome(home)
                        }
                        event = ViewHelpers.newModeMessage("multi")
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        event = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    event = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                // The fragment is refreshed after the chosen event is posted, whether or not the
                // cache was changed.
                EventHelper.setActionAndPost(event, action, event)
                (presenter.view as HWG004WRFSettingsFragment?)?.refreshUi()
            }
        }
    }
}
