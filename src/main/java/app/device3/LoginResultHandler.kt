/*
 * Acts as a callback for the presenter's Rx subscriptions, and the kind given at construction
 * decides how it handles the result. Kind 0 receives a home. Unless the home's version is -1, it
 * stores the home in Business and on disk, then requests that home's devices, with ResponseHandler
 * kinds 15 and 16 taking success and failure. With version -1 it rebuilds home and device state
 * from the cache under cacheKey and goes straight to main. Any other kind receives login info,
 * records the user, login state and preferences, then asks the fragment to load the home list.
 */
package app.device3

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.LoginInfo
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import model.LoginModel
import app.support.AppUtils
import app.util2.Logger2
import app.util2.Preference

class LoginResultHandler(val owner: GuestLoginPresenter, val cacheKey: String, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // The result must be an Optional wrapping a Home; any other type throws
                // ClassCastException here.
                val home = (result as Optional<*>).get() as Home
                // A home version of -1 falls back to the locally cached home and devices
                if (home.homeVersion == null || home.homeVersion != -1L) {
                    Business.mHome = home
                    com.lorrotor.ralnolix.api.Business.updateHomeList(home)
                    com.lorrotor.ralnolix.api.Business.mHome?.let {
                        AppUtils.saveHome(it)
                    }
                    owner.view?.let {
                        val loginFragment = it as LoginFragment
                        val presenter = loginFragment.getPresenter() as GuestLoginPresenter
                        val token = com.lorrotor.ralnolix.api.Business.mToken
                        val apiService = ServiceGenerator.createRalnolixService(token)
                        val observable = apiService.getDevicesByHid(Business.mHome?.hid ?: "").configuration()
                        // The device request is bound to the view's lifecycle through
                        // bindAutoDispose, and its Disposable is kept on the fragment; the two
                        // SwitchConsumer2 values are subscribe's success and error consumers.
                        loginFragment.disposable = observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                            SwitchConsumer2(17, ResponseHandler(presenter, 15)),
                            SwitchConsumer2(18, ResponseHandler(presenter, 16))
                        )
                    }
                } else {
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).hideLoading()
                    }
                    Business.mHome = AppUtils.getHome(cacheKey, Business.UID)
                    val cachedDevices = Business.mHome?.hid?.let { AppUtils.getDevicesByHid(it) }
                    // A missing or empty device cache clears the shared list, so devices from an
                    // earlier state are not carried into main.
                    if (cachedDevices != null && cachedDevices.isNotEmpty()) {
                        Business.deviceList = cachedDevices
                    } else {
                        Business.deviceList.clear()
                    }
                    owner.view?.let {
                        (it as LoginFragment).goToMain(true)
                    }
                }
            }
            else -> {
                val loginInfo = (result as Optional<*>).get() as LoginInfo
                Logger2.logDebug(owner.tag, loginInfo.toString())
                val user = loginInfo.user
                AppUtils.saveUser(user)
                // UID has to be set here, because the per-user log_upload preference key below is
                // built from it.
                Business.UID = user.uid
                LoginModel.saveLoginInfo(loginInfo, cacheKey)
                Business.mUser = loginInfo.user
                Business.login = true
                var ver = (Preference("app_version", ""))
                ver.setValue(GuestLoginPresenter.delegatedProperties[1], "1.19.1065")
                var upPre = (Preference("${Business.UID}-log_upload", 0))
                // A null log flag is stored as 0; for example, UID 42 writes 0 under the key
                // "42-log_upload".
                upPre.setValue(GuestLoginPresenter.delegatedProperties[2], loginInfo.user.log ?: 0)

                owner.view?.let {
                    (it as com.lorrotor.ralnolix.ui.fragment.login.LoginFragment).getHomeList()
                }
            }
        }
    }
}
