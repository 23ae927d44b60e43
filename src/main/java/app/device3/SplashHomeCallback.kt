package app.device3

import app.support.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpActivity
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.ui.activity.SplashActivity

/**
 * The current home the splash loaded (SplashActivity.fetchHome). As at sign-in (LoginResultHandler
 * kind 0): a fresh home is kept and its devices are loaded (SplashCallback 19/20); a home version
 * of -1 means nothing changed, so the cached home and devices are used.
 */
class SplashHomeCallback(val presenter: AppInitPresenter, val homeId: String) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val home = (result as Optional<*>).get() as Home
        if (home.homeVersion == null || home.homeVersion != -1L) {
            Business.mHome = home
            Business.updateHomeList(home)
            AppUtils.saveHome(home)
            val activity = presenter.view as SplashActivity? ?: return
            ServiceGenerator.createRalnolixService(Business.mToken).getDevicesByHid(home.hid).configuration()
                .`as`((activity as BaseMvpActivity<*>).bindAutoDispose())
                .subscribe(
                    SwitchConsumer(19, SplashCallback(presenter, 19)),
                    SwitchConsumer(20, SplashCallback(presenter, 20))
                )
        } else {
            Business.mHome = AppUtils.getHome(homeId, Business.UID)
            val cachedDevices = Business.mHome?.hid?.let { AppUtils.getDevicesByHid(it) }
            if (cachedDevices != null && cachedDevices.isNotEmpty()) {
                Business.deviceList = cachedDevices
            } else {
                Business.deviceList.clear()
            }
            val activity = presenter.view as SplashActivity? ?: return
            activity.flowReady = true
            activity.homeChecked = true
            activity.goToMain(false)
        }
    }
}
