package app.device3

import app.base.EmptyMarkerB
import app.callback.Callback2
import app.dispatch9.ActionDispatcher
import app.dispatch9.TextFileWriterByMode
import app.presenter.BasePresenter
import app.support.AppUtils
import app.util2.Logger2
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.uber.autodispose.AutoDisposeConverter
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.reflect.KProperty

/**
 * The splash logic. SplashActivity starts the chain (maintenance, language list); this presenter
 * loads the language packs, checks the agreement version, refreshes the token and loads the homes.
 * Every result goes to the numbered callbacks of SplashCallback, LangConfigCallback and
 * LangVersionCallback, which call the next step.
 */
class AppInitPresenter : BasePresenter<EmptyMarkerB>() {

    val upgradeTag: String
        get() = tag

    val properties: Array<KProperty<*>>
        get() = preferenceProperties

    // Log tag of the language-pack file writer.
    private val textWriterKey = ActionDispatcher(tag, 0)

    // Requests end when the splash is destroyed.
    private fun <T> scope(): AutoDisposeConverter<T> = view!!.bindAutoDispose()

    /**
     * Language pack versions (public and private) of the server config, then the English packs
     * (fallback texts) unless the app language is English, then the app language packs.
     */
    fun loadLanguageConfig() {
        Logger2.logError(tag, "getLanguageConfig")
        // SplashCallback 23 reads the BaseResponse itself: no configuration() here.
        ServiceGenerator.createRalnolixService().getLanguageConfig()
            .compose(RxScheduler.Obs_local_io_main())
            .`as`(scope())
            .subscribe(
                ScreenCallbackConsumer(2, SplashCallback(this, 23)),
                ScreenCallbackConsumer(3, SplashCallback(this, 24))
            )
    }

    fun checkEnglishLanguage(config: LangConfigResponse, isPublish: Boolean) {
        val url = languageUrl("en", config, isPublish)
        when {
            // Up to date: public goes on with private, private goes on with the app language.
            url == null -> if (isPublish) checkEnglishLanguage(config, false) else checkAppLanguage(config, true)
            url.isEmpty() -> updateEnglishText("", isPublish, config)
            else -> ServiceGenerator.createRalnolixService().getLanguage(url)
                .compose(RxScheduler.Obs_local_io_main())
                .`as`(scope())
                .subscribe(
                    ScreenCallbackConsumer(11, LangConfigCallback(this, isPublish, config, 2)),
                    ScreenCallbackConsumer(12, LangConfigCallback(this, isPublish, config, 3))
                )
        }
    }

    fun checkAppLanguage(config: LangConfigResponse, isPublish: Boolean) {
        val url = languageUrl(Business.language, config, isPublish)
        when {
            url == null -> if (isPublish) {
                checkAppLanguage(config, false)
            } else {
                (view as SplashActivity?)?.postPendingTask()
            }
            url.isEmpty() -> updateText("", isPublish, config)
            else -> ServiceGenerator.createRalnolixService().getLanguage(url)
                .compose(RxScheduler.Obs_local_io_main())
                .`as`(scope())
                .subscribe(
                    ScreenCallbackConsumer(13, LangConfigCallback(this, isPublish, config, 0)),
                    ScreenCallbackConsumer(14, LangConfigCallback(this, isPublish, config, 1))
                )
        }
    }

    /**
     * null when the stored version of this pack equals the server's; else the pack url ("" when
     * the server lists none for the language; if several match, the last one wins). Versions are
     * kept per language code, as LanguageUpdatePresenter keeps them.
     */
    private fun languageUrl(code: String, config: LangConfigResponse, isPublish: Boolean): String? {
        val languageVer by Preference<Int>("${code}_language_ver", 0)
        val languagePrivateVer by Preference<Int>("${code}_language_private_ver", 0)
        // A missing private config counts as version -1
        val needUpdate = (isPublish && languageVer != config.publicLang.version)
                || (!isPublish && languagePrivateVer != (config.privateLang?.version ?: -1))
        if (!needUpdate) {
            return null
        }
        val langUrls = if (isPublish) config.publicLang.urls else config.privateLang?.urls
        var langUrl = ""
        langUrls?.filter { it.lang == code }?.forEach {
            langUrl = it.url
        }
        return langUrl
    }

    /** Writes text_en.json (public) or text_en_private.json, then LangVersionCallback 0. */
    fun updateEnglishText(text: String, isPublish: Boolean, config: LangConfigResponse) {
        Logger2.logError(tag, "updateEnglishText text.length:${text.length}, isPublish:$isPublish")
        Observable.create(TextFileWriterByMode(isPublish, text, textWriterKey, 1))
            .compose(RxScheduler.Obs_local_io_main())
            .`as`(scope())
            .subscribe(
                ScreenCallbackConsumer(
                    17,
                    LangVersionCallback(
                        isPublish, config, this,
                        Preference<Int>("en_language_ver", 0),
                        Preference<Int>("en_language_private_ver", 0),
                        0
                    )
                ),
                ScreenCallbackConsumer(19, LangConfigCallback(this, isPublish, config, 4))
            )
    }

    /** Writes text_<lang>.json (public) or text_<lang>_private.json, then LangVersionCallback 1. */
    fun updateText(text: String, isPublish: Boolean, config: LangConfigResponse) {
        val code = Business.language
        Logger2.logError(tag, "updateText lang:$code, text.length:${text.length}, isPublish:$isPublish")
        Observable.create(TextFileWriterByMode(isPublish, text, textWriterKey, 0))
            .compose(RxScheduler.Obs_local_io_main())
            .`as`(scope())
            .subscribe(
                ScreenCallbackConsumer(
                    20,
                    LangVersionCallback(
                        isPublish, config, this,
                        Preference<Int>("${code}_language_ver", 0),
                        Preference<Int>("${code}_language_private_ver", 0),
                        1
                    )
                ),
                ScreenCallbackConsumer(21, LangConfigCallback(this, isPublish, config, 5))
            )
    }

    /**
     * The agreement version on the server; SplashCallback compares it with the stored one. A
     * failed check goes on as "no change".
     */
    fun checkAgreementUpdate() {
        Logger2.logError(tag, "agreementCheck")
        ServiceGenerator.createRalnolixService().agreementCheck().configuration()
            .`as`(scope())
            .subscribe(
                ScreenCallbackConsumer(22, SplashCallback(this, 28)),
                Consumer { e: Throwable ->
                    Logger2.logError(tag, "agreementCheck:" + if (e is ApiException) e.displayMessage else e.message)
                    (view as SplashActivity?)?.fetchZoneVersion(null)
                }
            )
    }

    fun refreshToken(token: String) {
        Logger2.logError(tag, "refreshToken")
        val json = JSONObject()
        json.put("refreshToken", Business.mRefreshToken)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ServiceGenerator.createRalnolixService(token).refreshToken(body).configuration()
            .`as`(scope())
            .subscribe(
                ScreenCallbackConsumer(9, SplashCallback(this, 6)),
                ScreenCallbackConsumer(10, SplashCallback(this, 7))
            )
    }

    fun loadHomeList() {
        Logger2.logError(tag, "getHomeList")
        ServiceGenerator.createRalnolixService(Business.mToken).getHomeList().configuration()
            .`as`(scope())
            .subscribe(
                ScreenCallbackConsumer(2, SplashCallback(this, 2)),
                ScreenCallbackConsumer(3, SplashCallback(this, 3))
            )
    }

    /**
     * Sends the stored agreement version to the account, then runs callback. A failed upload is
     * logged and the app goes on; the next start sends it again.
     */
    fun uploadAgreement(callback: Callback2) {
        val agreeVer by Preference("${Business.SHARE_AREA}_${Business.SHARE_TARGET}agree_ver", "")
        val json = JSONObject()
        json.put("agreementVer", agreeVer)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ServiceGenerator.createRalnolixService(Business.mToken).setUser(body).configuration()
            .`as`(scope())
            .subscribe(
                Consumer {
                    Business.mUser?.let { user ->
                        user.agreementVer = agreeVer
                        AppUtils.saveUser(user)
                    }
                    callback.invoke()
                },
                Consumer { e: Throwable ->
                    Logger2.logError(tag, "updateAgreeVer:" + if (e is ApiException) e.displayMessage else e.message)
                    callback.invoke()
                }
            )
    }

    /** Runs callback once the account holds the agreement version stored here. */
    fun runWhenReady(callback: Callback2) {
        val agreeVer by Preference("${Business.SHARE_AREA}_${Business.SHARE_TARGET}agree_ver", "")
        if (agreeVer.isNotEmpty() && agreeVer != Business.mUser?.agreementVer) {
            uploadAgreement(callback)
        } else {
            callback.invoke()
        }
    }

    companion object {
        /**
         * Slots the callbacks index when they read or write a Preference (0 model version, 5–8
         * language pack versions, 9 time zone version, 11 app version, 12 log upload, 14 agreement
         * version). Preference keeps each value under its own name; the property only fills the
         * delegate's signature.
         */
        @JvmField
        val preferenceProperties: Array<KProperty<*>> = java.util.Collections.nCopies<KProperty<*>>(15, AppInitPresenter::tag).toTypedArray()
    }
}
