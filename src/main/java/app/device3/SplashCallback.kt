/*
 * Handles the results and errors of the splash screen's startup requests, one handler per
 * caseIndex, and each instance is given to SwitchConsumer as the success or error side of an Rx
 * subscription. The steps chain through the activity. A maintenance result, or an error in case
 * 10, leads to fetchLanguageList. A loaded home list starts the device model request, whose error
 * reinitialises the model cache before fetchDict; the dictionary result leads to fetchHome, and
 * the device list for the current home ends in goToMain. Login and token refresh store credentials
 * and call loadHomeList. State is shared through the Business object, several Preference stores
 * and the presenter's properties keys, and the UI is reached only through presenter.view cast to
 * SplashActivity.
 */
package app.device3

import app.log.LogFormat
import app.splash.MaintenanceClickListener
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
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.DictResponse
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse
import com.lorrotor.ralnolix.api.http.response.LanguageResponse
import com.lorrotor.ralnolix.api.http.response.MaintenanceLang
import com.lorrotor.ralnolix.api.http.response.MaintenanceResponse
import com.lorrotor.ralnolix.api.http.response.TokenResponse
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpActivity
import com.lorrotor.ralnolix.bean.AgreementUpdate
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.bean.LoginInfo
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements Function1 so an instance can be passed wherever a one-argument callback is expected.
 * caseIndex is fixed at construction and picks exactly one branch of invoke, so SplashCallback(p,
 * 8) and SplashCallback(p, 9) are unrelated handlers that share only the presenter.
 */
internal class SplashCallback(
    private val presenter: AppInitPresenter,
    private val caseIndex: Int
) : Function1<Any?, Unit> {

    // Payloads arrive untyped; the element type is taken from the receiving call
    @Suppress("UNCHECKED_CAST")
    private fun <T> uncheckedCast(value: Any?): T = value as T

    /**
     * Each branch casts value to the type it expects: Optional for most success payloads,
     * Throwable for errors, Boolean for cache reloads and BaseResponse for case 23. Pairing a
     * caseIndex with the wrong payload fails with ClassCastException. Most branches read
     * presenter.view again and skip the UI call when it is null.
     */
    override fun invoke(value: Any?) {
        // Stays 0; its only use is as the fallback log-upload value in case 4 when the user record
        // has no log value.
        var index = 0
        when (caseIndex) {
            0 -> {
                // includeNull yields the maintenance payload or null, and null means there is no
                // notice to show.
                val data = (value as Optional<*>).includeNull as MaintenanceResponse?
                val ui = presenter.view
                if (ui != null) {
                    val activity = ui as SplashActivity
                    // Startup continues to the language list when the payload is null, when both
                    // window bounds are 0, when ts is 0, or when ts is at or after endTime.
                    // Example: beginTime 100, endTime 200 and ts 250 go on to fetchLanguageList,
                    // while ts 150 falls through to the dialog.
                    if (data == null) {
                        activity.fetchLanguageList()
                    } else if (data.beginTime == 0L && data.endTime == 0L
                        || data.ts == 0L || data.ts >= data.endTime
                    ) {
                        activity.fetchLanguageList()
                    } else {
                        val nowTime = data.ts
                        // inTime is true only when ts lies inside beginTime..endTime inclusive.
                        // For example, beginTime 100 with ts 90 gives false, and the dialog is
                        // still shown. The value is passed on to MaintenanceClickListener.
                        val inTime = data.beginTime <= nowTime && nowTime <= data.endTime
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        // The bounds are multiplied by 1000 because Date takes milliseconds, so
                        // beginTime and endTime are treated as epoch seconds; formatting uses the
                        // default locale and time zone.
                        val startTime = format.format(Date(data.beginTime * 1000L))
                        val endTime = format.format(Date(data.endTime * 1000L))
                        val b = Business
                        var text = ""
                        // With no app language chosen, the first configured system locale string
                        // is prefix-matched, case-sensitively, against each entry's lang; for
                        // example, the locale en_US matches an entry with lang en.
                        if (b.language == "") {
                            val loc = activity.resources.configuration.locales
                            val lang = if (loc.size() > 0) loc.get(0).toString() else {
                                // When the device reports no locale, the language bean is set to
                                // English and lang stays empty, so usually no entry matches and
                                // the English fallback below provides the text.
                                b.languageBean = LanguageBean("en", "English", 1, 1, 3)
                                ""
                            }
                            val list = ArrayList<MaintenanceLang>()
                            for (item in data.langs) {
                                if (lang.startsWith(item.lang, false)) {
                                    list.add(item)
                                }
                            }
                            // Each matching entry has both placeholders substituted, and text
                            // keeps only the last one, so when two entries match, the later one in
                            // data.langs is shown.
                            for (item in list) {
                                val replaceTime =
                                    item.text.replace("[start-time]", startTime)
                                text = replaceTime.replace("[end-time]", endTime)
                            }
                        } else {
                            // With an explicit app language, only entries whose lang equals it
                            // exactly are used.
                            val list = ArrayList<MaintenanceLang>()
                            for (item in data.langs) {
                                if (item.lang == b.language) {
                                    list.add(item)
                                }
                            }
                            for (item in list) {
                                val replaceTime =
                                    item.text.replace("[start-time]", startTime)
                                text = replaceTime.replace("[end-time]", endTime)
                            }
                        }
                        // No notice in the current language: fall back to English
                        if (text.isEmpty()) {
                            val list = ArrayList<MaintenanceLang>()
                            for (item in data.langs) {
                                if (item.lang == "en") {
                                    list.add(item)
                                }
                            }
                            // Same substitution for the English entries; the last English entry
                            // wins if there are several.
                            for (item in list) {
                                val replaceTime =
                                    item.text.replace("[start-time]", startTime)
                                text = replaceTime.replace("[end-time]", endTime)
                            }
                        }
                        // The dialog is not cancelable on the inner dialog or on the builder, and
                        // not on an outside touch, so the positive button is the only way to close
                        // it; this branch does not call fetchLanguageList.
                        val dialog = HintDialog.DialogBuilder(activity.getContext())
                        dialog.setMessage(text)
                        dialog.dialog.setCancelable(false)
                        dialog.dialog.setCanceledOnTouchOutside(false)
                        // The click lambda builds a new MaintenanceClickListener with the inTime
                        // computed above and calls it with the clicked dialog.
                        dialog.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                            { d, _ -> MaintenanceClickListener(activity, inTime)(d) }
                        )
                        dialog.setCancelable(false)
                            .show()
                    }
                }
            }

            1 -> {
                val err = value as Throwable
                // An ApiException supplies displayMessage and other throwables their raw message,
                // which may be null; the same text is logged under the presenter tag and passed to
                // checkSession.
                val message =
                    if (err is ApiException) err.displayMessage else err.message
                val tag = presenter.tag as String
                Logger2.logError(tag, message)
                val ui = presenter.view
                if (ui != null) {
                    (ui as SplashActivity).checkSession(message)
                }
            }

            2 -> {
                // The home list is read with get() rather than includeNull, and each element is
                // treated as a Home.
                val data = (value as Optional<*>).get()
                val homes = data as ArrayList<Home>
                val b = Business
                // The user is reloaded from local storage for Business.UID. With no stored user
                // the splash shows the unknown-error text, and the homes are neither saved nor
                // used.
                val user = AppUtils.getUser(b.UID)
                b.mUser = user
                if (b.mUser == null) {
                    val ui = presenter.view
                    if (ui != null) {
                        ui as SplashActivity
                        ui.onLoadError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                } else {
                    // Server homes are synced into storage first and then read back, so b.homeList
                    // holds the stored records; a null read becomes an empty list.
                    AppUtils.syncHomes(b.UID, homes)
                    val savedHomes = AppUtils.getHomes(b.UID)
                    b.homeList = savedHomes ?: ArrayList()
                    b.login = true
                    val ui = presenter.view
                    if (ui != null) {
                        ui as SplashActivity
                        val list = b.homeList
                        val pref = ui.currentHomePref
                        // properties[3] keys the selected home id. With no homes it is cleared;
                        // otherwise it is kept only when some home has that hid. Example: saved h2
                        // with homes [h1, h3] stores h1.
                        if (list.size == 0) {
                            pref[ui.properties[3]] = ""
                        } else {
                            var found = false
                            for (item in list) {
                                if (item.hid == pref[ui.properties[3]] as String?) {
                                    found = true
                                    break
                                }
                            }
                            // The saved home no longer exists: select the first one
                            if (!found) {
                                pref[ui.properties[3]] = list[0].hid
                            }
                        }
                        val presenter = ui.getPresenter()
                        val presenter2 = presenter as AppInitPresenter
                        // The device model version is kept in a preference named after
                        // SHARE_TARGET, and an empty stored version is sent as null in the
                        // request.
                        val pref2 = Preference(
                            "${Business.SHARE_TARGET}_device_model_ver_2_1", ""
                        )
                        val createRalnolixService = ServiceGenerator.createRalnolixService()
                        val version = pref2[presenter2.properties[0]] as String
                        val test = Business.deviceTest
                        val provider2 = presenter2.view as BaseMvpActivity<*>
                        // The success side goes through SwitchConsumer 18 to ModelVersionHandler
                        // and the error side to this class with case 8; bindAutoDispose binds the
                        // subscription to the activity.
                        createRalnolixService.getDeviceModelJson(
                            if (version.isEmpty()) null else version,
                            test
                        )
                            .compose(RxScheduler.Obs_local_io_main())
                            .`as`(provider2.bindAutoDispose())
                            .subscribe(
                                SwitchConsumer(18, ModelVersionHandler(presenter2, pref2, 0)),
                                SwitchConsumer(19, SplashCallback(presenter2, 8))
                            )
                    }
                }
            }

            3 -> {
                // ApiException code 1004 shows the offline dialog. Codes 1001 and 1005 also empty
                // the stored token, set its expiry to 0 and set flowReady before the message is
                // shown, and any other API code only shows displayMessage. Other throwables are
                // logged through GatewayHelper and shown as the unknown-error text.
                val t = value as Throwable
                val message: String
                if (t is ApiException) {
                    message = t.displayMessage
                    val code = (value as ApiException).code
                    if (code == 1004) {
                        val view = presenter.view
                        if (view != null) {
                            (view as SplashActivity).showOfflineDialog()
                        }
                    } else {
                        val view = presenter.view
                        if (view != null) {
                            val code = (value as ApiException).code
                            val a = (view as SplashActivity)
                            if (code == 1001 || code == 1004 || code == 1005) {
                                val pref = a.tokenPref
                                val m = a.properties[0]
                                val tof = ""
                                // The token under properties[0] is overwritten with an empty
                                // string, and the expiry under properties[1] with 0 on the next
                                // line.
                                pref.set(m, tof)
                                a.expiresPref[a.properties[1]] = java.lang.Long.valueOf(0L)
                                a.flowReady = true
                            }
                        }
                        // Runs for every API code other than 1004, after the token reset when that
                        // applied.
                        run {
                            val view = presenter.view
                            if (view != null) {
                                (view as SplashActivity).onLoadError(message)
                            }
                        }
                    }
                } else {
                    val tag = presenter.tag as String
                    GatewayHelper.logThrowable(t, Logger2, tag)
                    val view = presenter.view
                    if (view != null) {
                        (view as SplashActivity).onLoadError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            4 -> {
                // Login success persists the user and the token triple, clears lastAccount and
                // sets the user and the logged-in flag on Business before the home list is loaded.
                val bean = (value as Optional<*>).get() as LoginInfo
                val user = bean.user
                AppUtils.saveUser(user)
                AppUtils.setAuthTokens(bean.tokenExpired, bean.token, bean.refreshToken)
                val b = Business
                b.lastAccount = ""
                b.mUser = bean.user
                b.login = true
                val pref = Preference("app_version", "")
                // The app version string is stored under properties[11] in the app_version
                // preference.
                pref[presenter.properties[11]] = "1.19.1065"
                // The log-upload flag is stored per UID under properties[12]; a null user.log
                // stores index, which is 0.
                val pref2 = Preference("${b.UID}-log_upload", 0)
                val key = presenter.properties[12]
                val log = bean.user.log
                pref2[key] = log ?: index
                val view = presenter.view
                if (view != null) {
                    // loadHomeList is called on the activity's own presenter, not through the
                    // presenter field of this callback.
                    val presenter = (view as SplashActivity).getPresenter()
                    (presenter as AppInitPresenter).loadHomeList()
                }
            }

            5 -> {
                // ApiException shows its displayMessage; any other throwable is logged through
                // GatewayHelper and shown as the unknown-error text.
                val t = value as Throwable
                val view = presenter.view
                if (t is ApiException) {
                    if (view != null) {
                        val msg = (value as ApiException).displayMessage
                        (view as SplashActivity).onLoadError(msg)
                    }
                } else {
                    val tag = presenter.tag as String
                    GatewayHelper.logThrowable(t, Logger2, tag)
                    if (view != null) {
                        (view as SplashActivity).onLoadError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            6 -> {
                // Token refresh success updates only the token triple and leaves the stored user
                // untouched, then resumes home loading as login does.
                val bean = (value as Optional<*>).get() as TokenResponse
                AppUtils.setAuthTokens(bean.tokenExpired, bean.token, bean.refreshToken)
                val view = presenter.view
                if (view != null) {
                    val presenter = (view as SplashActivity).getPresenter()
                    (presenter as AppInitPresenter).loadHomeList()
                }
            }

            7 -> {
                // Code 1004 shows the offline dialog, other API codes show displayMessage, and
                // non-API errors are logged and shown as the unknown-error text.
                val t = value as Throwable
                if (t is ApiException) {
                    if ((value as ApiException).code == 1004) {
                        val view = presenter.view
                        if (view != null) {
                            (view as SplashActivity).showOfflineDialog()
                        }
                    } else {
                        val view = presenter.view
                        if (view != null) {
                            val msg = (value as ApiException).displayMessage
                            (view as SplashActivity).onLoadError(msg)
                            return
                        }
                    }
                } else {
                    val tag = presenter.tag as String
                    GatewayHelper.logThrowable(t, Logger2, tag)
                    val view = presenter.view
                    if (view != null) {
                        (view as SplashActivity).onLoadError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            8 -> {
                // Error side of the device model request from case 2. The error is logged, and the
                // global model cache is reinitialised anyway. Both outcomes of reInit, case 9 for
                // the Boolean and case 11 for an error, continue to fetchDict.
                var err = value as Throwable
                var tag = presenter.tag as String
                if (err is ApiException) {
                    GatewayHelper.logApiError(
                        err as ApiException,
                        Logger2,
                        tag
                    )
                } else {
                    Logger2.logError(tag, err.message)
                }
                // reInit runs on the io scheduler and delivers to the main thread through
                // Obs_local_io_main, and it is bound to the activity like the model request.
                val x = GlobalModelCache.reInit()
                    .compose(RxScheduler.Obs_local_io_main())
                val e = presenter.view as BaseMvpActivity<*>
                x.`as`(e.bindAutoDispose())
                    .subscribe(
                        SwitchConsumer(20, SplashCallback(presenter, 9)),
                        SwitchConsumer(21, SplashCallback(presenter, 11))
                    )
            }

            9 -> {
                // The Boolean is not inspected; true and false both continue to fetchDict.
                val ready = value as Boolean
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchDict()
                }
            }

            10 -> {
                // The error is logged, through logApiError for ApiException and by its message
                // otherwise, and the flow then continues with fetchLanguageList, the same step a
                // missing maintenance notice leads to in case 0.
                val error = value as Throwable
                if (error is ApiException) {
                    val tag = presenter.tag as String
                    GatewayHelper.logApiError(
                        error as ApiException,
                        Logger2,
                        tag
                    )
                } else {
                    val tag = presenter.tag as String
                    val message = error.message
                    Logger2.logError(tag, message)
                }
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchLanguageList()
                }
            }

            11 -> {
                // The error is not logged; the flow moves on to fetchDict as after a successful
                // reload.
                val error = value as Throwable
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchDict()
                }
            }

            12 -> {
                // Cases 12 to 15 follow the pattern of 9 and 11: Boolean results and errors both
                // lead only to fetchDict.
                val ready = value as Boolean
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchDict()
                }
            }

            13 -> {
                val error = value as Throwable
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchDict()
                }
            }

            14 -> {
                val ready = value as Boolean
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchDict()
                }
            }

            15 -> {
                val error = value as Throwable
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchDict()
                }
            }

            16 -> {
                // Each dictionary section is serialised back to JSON with its cache's own Gson and
                // stored. Currency goes into a preference under properties[0], soil types and
                // smart weather into string fields, and product columns through GlobalModelUtils,
                // before fetchHome.
                val dict = (value as Optional<*>).get() as DictResponse
                val currency = dict.currency
                val currencyJson = CurrencyManager.gson.toJson(currency)
                CurrencyManager.preference[presenter.properties[0]] = currencyJson
                val soilTypes = dict.soilType
                val soilTypeJson = SoilTypeCache.gson.toJson(soilTypes)
                SoilTypeCache.soilTypeStr = soilTypeJson
                val smartWeather = dict.smartWeather
                val smartWeatherJson = SmartWeatherCache.gson.toJson(smartWeather)
                SmartWeatherCache.smartWeatherStr = smartWeatherJson
                val productColumns = dict.productColumn
                GlobalModelUtils.saveProductColumns(productColumns)
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchHome()
                }
            }

            17 -> {
                // A dictionary failure is only logged by its message, and fetchHome still runs.
                val error = value as Throwable
                val message = error.message
                val tag = presenter.tag as String
                Logger2.logError(tag, message)
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).fetchHome()
                }
            }

            18 -> {
                val t18 = value as Throwable
                if (t18 is ApiException) {
                    val code = (value as ApiException).code
                    // In this branch only code 1004 leads to the offline dialog. Every other API
                    // code is shown as a load error.
                    if (code == 1004) {
                        val view = presenter.view
                        if (view != null) {
                            (view as SplashActivity).showOfflineDialog()
                            return
                        }
                    } else {
                        val view = presenter.view
                        if (view != null) {
                            val msg = (value as ApiException).displayMessage
                            (view as SplashActivity).onLoadError(msg)
                            return
                        }
                    }
                } else {
                    // Non-API errors are logged through GatewayHelper and shown as the localized
                    // unknown-error text.
                    val tag = presenter.tag as String
                    GatewayHelper.logThrowable(t18, Logger2, tag)
                    val view = presenter.view
                    if (view != null) {
                        (view as SplashActivity).onLoadError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            19 -> {
                // When Business.mHome is set, the home and the received devices are saved under
                // its hid before the in-memory list is updated.
                val devices = (value as Optional<*>).get() as ArrayList<*>
                val business = Business
                val home = business.mHome
                if (home != null) {
                    AppUtils.saveHome(home)
                    AppUtils.saveDevicesForHome(home.hid, uncheckedCast(devices))
                }
                if (devices.isEmpty()) {
                    // An empty result clears the existing list in place, while a non-empty one
                    // replaces the reference with the received list.
                    business.deviceList.clear()
                } else {
                    business.deviceList = uncheckedCast(devices)
                }
                val view = presenter.view
                if (view != null) {
                    val a = view as SplashActivity
                    // The three flags are set before goToMain(true) is called.
                    a.flowReady = true
                    a.homeChecked = true
                    a.pendingNavigation = true
                    a.goToMain(true)
                    return
                }
            }

            20 -> {
                // Code 1004 shows the offline dialog, other API codes show displayMessage, and
                // non-API errors are logged and shown as the unknown-error text.
                val t20 = value as Throwable
                if (t20 is ApiException) {
                    val code = (value as ApiException).code
                    if (code == 1004) {
                        val view = presenter.view
                        if (view != null) {
                            (view as SplashActivity).showOfflineDialog()
                        }
                    } else {
                        val view = presenter.view
                        if (view != null) {
                            val msg = (value as ApiException).displayMessage
                            (view as SplashActivity).onLoadError(msg)
                        }
                    }
                } else {
                    val tag = presenter.tag as String
                    GatewayHelper.logThrowable(t20, Logger2, tag)
                    val view = presenter.view
                    if (view != null) {
                        (view as SplashActivity).onLoadError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            21 -> {
                // A null LanguageResponse leaves the UI untouched and calls nothing, unlike case
                // 22, which applies an empty list after an error.
                val result = (value as Optional<*>).includeNull as LanguageResponse?
                if (result != null) {
                    val view = presenter.view
                    if (view != null) {
                        (view as SplashActivity).applyLanguage(result.lang)
                    }
                }
            }

            22 -> {
                // The log text is prefixed with updateAgreeVer:, and applyLanguage then receives
                // an empty list so the language step still runs.
                val e = value as Throwable
                if (e is ApiException) {
                    val tag = presenter.tag as String
                    LogFormat.logPrefixed(
                        "updateAgreeVer:",
                        (e as ApiException).displayMessage,
                        Logger2,
                        tag
                    )
                } else {
                    val s = "updateAgreeVer:$e"
                    val tag = presenter.tag as String
                    Logger2.logError(tag, s)
                }
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).applyLanguage(ArrayList<LanguageBean>())
                }
            }

            23 -> {
                // The payload is a BaseResponse here, and data is read directly. When
                // Business.language is en, checkAppLanguage is called, otherwise
                // checkEnglishLanguage, both with true; a null config goes straight to
                // postPendingTask.
                val config = (value as BaseResponse<*>).data as LangConfigResponse?
                if (config != null) {
                    val isEnglish = Business.language == "en"

                    if (isEnglish) {
                        presenter.checkAppLanguage(config, true)
                    } else {
                        presenter.checkEnglishLanguage(config, true)
                    }
                } else {
                    val view = presenter.view
                    if (view != null) {
                        (view as SplashActivity).postPendingTask()
                    }
                }
            }

            24 -> {
                // The error is logged under the tag and the pending task is posted, the same step
                // as the null-config path of case 23.
                val error = value as Throwable
                val message = error.message
                val tag = presenter.tag as String?
                Logger2.logError(tag, message)
                val view = presenter.view
                if (view != null) {
                    (view as SplashActivity).postPendingTask()
                }
            }

            25 -> {
                // Only ApiException is logged, and other throwables are not; fetchPlanType follows
                // in both cases.
                val e = value as Throwable
                if (e is ApiException) {
                    val tag = presenter.tag as String
                    val apiErr = e as ApiException
                    GatewayHelper.logApiError(apiErr, Logger2, tag)
                }
                val ui = presenter.view
                if (ui != null) {
                    (ui as SplashActivity).fetchPlanType()
                }
            }

            26 -> {
                // The upgrade payload is passed on unchanged, possibly null. Case 27 passes null
                // after an error, so both paths end in showUpgradeDialog.
                val data = (value as Optional<*>).includeNull as UpgradeResponse?
                val ui = presenter.view
                if (ui != null) {
                    (ui as SplashActivity).showUpgradeDialog(data)
                }
            }

            27 -> {
                // Only ApiException is logged before the dialog is shown with null.
                val e = value as Throwable
                if (e is ApiException) {
                    val tag = presenter.tag as String
                    GatewayHelper.logApiError(
                        e as ApiException,
                        Logger2,
                        tag
                    )
                }
                val ui = presenter.view
                if (ui != null) {
                    (ui as SplashActivity).showUpgradeDialog(null)
                }
            }

            else -> {
                // Every caseIndex not listed above, including negative ones, reaches this branch
                // and expects an AgreementUpdate.
                val update = (value as Optional<*>).get() as AgreementUpdate
                val business = Business
                // The preference name joins SHARE_AREA, SHARE_TARGET and agree_ver, and the stored
                // version is read under properties[14].
                val agreePref = Preference(
                    "${business.SHARE_AREA}_${business.SHARE_TARGET}agree_ver", ""
                )
                // Only show the agreement again when its version changed
                if (agreePref[presenter.properties[14]] as String != update.version) {
                    // A differing version passes the update to fetchZoneVersion, and a matching
                    // one passes null. Example: stored 3 with update 4 passes the update, and
                    // stored 4 passes null.
                    val ui = presenter.view
                    if (ui != null) {
                        (ui as SplashActivity).fetchZoneVersion(update)
                    }
                } else {
                    val ui = presenter.view
                    if (ui != null) {
                        (ui as SplashActivity).fetchZoneVersion(null)
                    }
                }
            }

        }
    }

}
