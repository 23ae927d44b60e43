/*
 * Dispatches the results of the login chain's Rx steps, and the kind passed at construction picks
 * which step's success or error is being handled. Success kinds move the chain forward: login info
 * (1) leads to the home list, the home list (3) to the device model request, dictionaries (13) to
 * switching home, and devices (15) to the main screen. Kinds 6, 7 and 9 to 12 only ask the
 * fragment for currencies. Error kinds 0, 2, 4, 8 and the fallback hide loading and show a
 * message. Kinds 5 and 14 log their error and let the chain continue. State is written to the
 * shared Business object and to preferences.
 */
package app.device3

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.DictResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.LoginInfo
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import model.LoginModel
import app.support.AppUtils
import app.util2.CurrencyManager
import app.util2.GlobalModelCache
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.SmartWeatherCache
import app.util2.SoilTypeCache
import app.util2.StringKey

/**
 * owner supplies the view, the log tag and the delegated property descriptors; kind is fixed per
 * instance and selects one branch of invoke.
 */
class ResponseHandler(val owner: GuestLoginPresenter, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // Error kinds receive a Throwable; loading is hidden first so that the indicator
                // goes away whichever message follows.
                val throwable = result as Throwable
                owner.view?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }
                // An ApiException already carries a message meant for display. Any other throwable
                // is logged through GatewayHelper and replaced by the localised unknown-error
                // text.
                if (throwable is ApiException) {
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(throwable.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, owner.tag)
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            1 -> {
                val loginInfo = (result as Optional<*>).get() as LoginInfo
                Logger2.logDebug(owner.tag, loginInfo.toString())
                val user = loginInfo.user
                AppUtils.saveUser(user)
                Business.UID = user.uid
                LoginModel.saveLoginInfo(loginInfo, "")
                Business.mUser = loginInfo.user
                // The steps match the login branch of LoginResultHandler; UID is assigned before
                // the per-user log_upload key below is built.
                Business.login = true
                var ver = (Preference("app_version", ""))
                ver.setValue(GuestLoginPresenter.delegatedProperties[4], "1.19.1065")
                var upPre = (Preference("${Business.UID}-log_upload", 0))
                upPre.setValue(GuestLoginPresenter.delegatedProperties[5], loginInfo.user.log ?: 0)
                owner.view?.let {
                    (it as LoginFragment).getHomeList()
                }
            }
            2 -> {
                val throwable = result as Throwable
                owner.view?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }
                if (throwable is ApiException) {
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(throwable.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, owner.tag)
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            3 -> {
                // The response is merged into local storage by syncHomes and then read back, so
                // Business.homeList holds the stored homes; a null read becomes an empty list.
                val list = (result as Optional<*>).get() as ArrayList<*>
                AppUtils.syncHomes(Business.UID, list as ArrayList<Home>)
                var callback = AppUtils.getHomes(Business.UID) as ArrayList<Home>?
                Business.homeList = callback ?: ArrayList()
                owner.view?.let {
                    val aList = Business.homeList
                    val loginFragment = it as LoginFragment
                    // The current home id is stored per share target and per user; for example,
                    // UID 42 gives a key ending in "current_home_42".
                    val id = "${Business.SHARE_TARGET}-current_home_${Business.UID}"
                    val fn = (Preference(id, ""))
                    Logger2.logDebug(loginFragment.logTag, "currentHomeId :" + fn.getValue(LoginFragment.delegatedProperties[1]))
                    // Keep the stored current home if it is still in the list, else use the first home
                    if (aList.size != 0) {
                        val aIt = aList.iterator()
                        var found = false
                        while (aIt.hasNext()) {
                            if (aIt.next().hid == fn.getValue(LoginFragment.delegatedProperties[1])) {
                                found = true
                                break
                            }
                        }
                        // Example: with homes A and B and a stored id C, found stays false and A's
                        // hid is stored; with a stored id B nothing is written. An empty home list
                        // resets the stored id.
                        if (!found) {
                            fn.setValue(LoginFragment.delegatedProperties[1], aList[0].hid)
                        }
                    } else {
                        fn.setValue(LoginFragment.delegatedProperties[1], "")
                    }
                    val callback = loginFragment.getPresenter() as GuestLoginPresenter
                    val pref = "${Business.SHARE_TARGET}_device_model_ver_2_1"
                    val preference = (Preference(pref, ""))
                    // The stored device model version is sent as it is, but an empty stored value
                    // is passed as null through ifEmpty.
                    val fValue = ServiceGenerator.createRalnolixService().getDeviceModelJson((preference.getValue(GuestLoginPresenter.delegatedProperties[7]) as String).ifEmpty { null }, com.lorrotor.ralnolix.api.Business.deviceTest).compose(RxScheduler.Obs_local_io_main())
                    // On success, RequestResultHandler kind 18 receives the presenter and the same
                    // preference object; on failure, this class's kind 5 runs.
                    fValue.`as`((callback.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(SwitchConsumer2(5, com.swmansion.rnscreens.RequestResultHandler(18, callback, preference)), SwitchConsumer2(6, ResponseHandler(callback, 5)))
                }
            }
            4 -> {
                val throwable = result as Throwable
                owner.view?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }
                if (throwable is ApiException) {
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(throwable.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, owner.tag)
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            5 -> {
                // A failed device model request is only logged, API errors through logApiError and
                // others by their message, and the flow carries on by re-initialising the global
                // model cache.
                val copyValueOf = owner.tag
                val cause = result as Throwable
                if (cause is ApiException) {
                    GatewayHelper.logApiError(cause, Logger2, copyValueOf)
                } else {
                    Logger2.logDebug(copyValueOf, cause.message)
                }
                val observable = GlobalModelCache.reInit().compose(RxScheduler.Obs_local_io_main())
                // Both outcomes of the cache re-initialisation, kinds 9 and 10, lead to
                // getCurrency.
                observable.`as`((owner.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(SwitchConsumer2(10, ResponseHandler(owner, 9)), SwitchConsumer2(11, ResponseHandler(owner, 10)))
            }
            // Kinds 6, 7 and 9 to 12 ignore their result and continue with the currency request.
            6 -> {
                owner.view?.let {
                    (it as LoginFragment).getCurrency()
                }
            }
            7 -> {
                owner.view?.let {
                    (it as LoginFragment).getCurrency()
                }
            }
            8 -> {
                val throwable = result as Throwable
                owner.view?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }
                if (throwable is ApiException) {
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(throwable.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, owner.tag)
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            9 -> {
                owner.view?.let {
                    (it as LoginFragment).getCurrency()
                }
            }
            10 -> {
                owner.view?.let {
                    (it as LoginFragment).getCurrency()
                }
            }
            11 -> {
                owner.view?.let {
                    (it as LoginFragment).getCurrency()
                }
            }
            12 -> {
                owner.view?.let {
                    (it as LoginFragment).getCurrency()
                }
            }
            13 -> {
                // Each dictionary section is cached as JSON: currencies through a delegated
                // preference, soil types and smart weather through their cache objects' string
                // fields, and product columns through GlobalModelUtils; only then does the
                // fragment switch home.
                val dictionaries = (result as Optional<*>).get() as DictResponse
                val cacheCurrencies = CurrencyManager.gson.toJson(dictionaries.currency)
                CurrencyManager.preference.setValue(GuestLoginPresenter.delegatedProperties[0], cacheCurrencies)
                val cacheSoilTypes = SoilTypeCache.gson.toJson(dictionaries.soilType)
                SoilTypeCache.soilTypeStr = cacheSoilTypes
                val cacheSmartWeathers = SmartWeatherCache.gson.toJson(dictionaries.smartWeather)
                SmartWeatherCache.smartWeatherStr = cacheSmartWeathers
                GlobalModelUtils.saveProductColumns(dictionaries.productColumn)
                owner.view?.let {
                    (it as LoginFragment).switchHome()
                }
            }
            14 -> {
                // A failed dictionary request is only logged, so the flow still reaches
                // switchHome.
                Logger2.logDebug(owner.tag, (result as Throwable).message)
                owner.view?.let {
                    (it as LoginFragment).switchHome()
                }
            }
            15 -> {
                // This is the success of the device request started by LoginResultHandler kind 0;
                // its failure is kind 16, which the else branch handles.
                val deviceOptional = result as Optional<*>
                val baseFragment = owner.view
                baseFragment?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }
                @Suppress("UNCHECKED_CAST")
                val deviceList = deviceOptional.get() as ArrayList<com.lorrotor.ralnolix.bean.MainDevice>?
                val home = com.lorrotor.ralnolix.api.Business.mHome
                // The home and its devices are saved before main opens; this is the cache that
                // LoginResultHandler reads when a home version of -1 arrives.
                if (home != null) {
                    AppUtils.saveHome(home)
                    AppUtils.saveDevicesForHome(home.hid, deviceList)
                }
                // The non-null assertion runs only when the Optional is not empty; an empty
                // response clears the shared device list instead.
                if (!deviceOptional.isEmpty()) {
                    Business.deviceList = deviceList!!
                } else {
                    Business.deviceList.clear()
                }
                owner.view?.let {
                    (it as LoginFragment).goToMain(true)
                }
            }
            else -> {
                // Fallback for every other kind, including 16, the device request's error; it
                // handles errors the same way as kinds 0, 2, 4 and 8.
                val throwable = result as Throwable
                owner.view?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }
                if (throwable is ApiException) {
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(throwable.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, owner.tag)
                    owner.view?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
        }
    }
}
