/*
 * Keeps downloaded language texts in step with the server's version numbers, public set first and
 * private set second, and ends by sending the chosen language to the user endpoint. updateLanguage
 * compares stored versions with the config and either downloads text or moves to the next stage.
 * saveLanguageText writes the text through TextFileWriter into textStore and hands both version
 * preferences to its success callback. Versions live in per-language Preference keys, so each
 * language code is tracked on its own.
 */
package app.device3

import app.dispatch9.TextFileWriter
import app.dispatch9.TextStore
import app.presenter.BasePresenter
import app.util2.Logger2
import app.util2.Preference
import app.base.EmptyMarkerAd as LanguageView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.LanguageBean
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LanguageUpdatePresenter : BasePresenter<LanguageView>(2, false) {

    val textStore = TextStore()

    val anonymousClient = ServiceGenerator.createRalnolixService()
    val authClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun updateLanguage(language: LanguageBean, langConfig: LangConfigResponse, isPublish: Boolean) {
        // For code "en" these read the keys en_language_ver and en_language_private_ver, each 0
        // when never written.
        val languageVer by Preference<Int>("${language.code}_language_ver", 0)
        val languagePrivateVer by Preference<Int>("${language.code}_language_private_ver", 0)
        // A missing private config counts as version -1
        val needUpdate = (isPublish && languageVer != langConfig.publicLang.version)
                || (!isPublish && languagePrivateVer != (langConfig.privateLang?.version ?: -1))

        // Example: a stored public version 3 against config version 4 means a download. With no
        // private config, a stored private 0 never equals -1, so the private stage takes this
        // branch, finds null urls and saves empty text.
        if (needUpdate) {
            val langUrls = if (isPublish) langConfig.publicLang.urls else langConfig.privateLang?.urls
            var langUrl = ""
            // If several entries match the code, the last one's url wins; no match, or null urls,
            // leaves langUrl empty.
            langUrls?.filter { it.lang == language.code }?.forEach {
                langUrl = it.url
            }
            if (langUrl.isNotEmpty()) {
                val languageText = ServiceGenerator.createRalnolixService().getLanguage(langUrl)
                    .compose(RxScheduler.Obs_local_io_main())
                languageText.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(PermissionResultHandler(this, language, isPublish, langConfig), LanguageLoadHandler(this, 1))
            } else {
                // With no url, an empty string is written in place of downloaded text.
                saveLanguageText(language, "", isPublish, langConfig)
            }
        } else {
            // Public texts are current: go on with the private ones, then sync the user's language
            if (isPublish) {
                updateLanguage(language, langConfig, false)
            } else {
                requestLanguageUrl(language)
            }
        }

    }

    fun requestLanguageUrl(language: LanguageBean) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val json = JSONObject()
        json.put("lang", language.code)
        authClient.setUser(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(LanguageUpdateCallback(this, language, 0), LanguageLoadHandler(this, 2))
    }

    fun saveLanguageText(language: LanguageBean, text: String, isPublish: Boolean, langConfig: LangConfigResponse) {
        // Passed as Preference objects rather than read as delegates, so the success callback
        // receives the preferences themselves instead of their current values.
        val verPreference = Preference<Int>("${language.code}_language_ver", 0)
        val privateVerPreference = Preference<Int>("${language.code}_language_private_ver", 0)
        val code = language.code
        Logger2.log(textStore.tag, "updateText lang:$code, text.length:${text.length}, isPublish:$isPublish")
        // The write runs only when the Observable is subscribed, on the schedulers
        // RxScheduler.Obs_local_io_main applies.
        val observable = Observable.create(TextFileWriter(isPublish, code, text, textStore))
        observable.compose(RxScheduler.Obs_local_io_main())
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(LangSyncAndUploadLambda(isPublish, langConfig, this@LanguageUpdatePresenter, language, verPreference, privateVerPreference), LanguageLoadHandler(this, 3))
    }

    companion object {
        /**
         * The property slots LanguageUpdateCallback passes when it writes a Preference (slot 2: the
         * log-upload flag); Preference keeps each value under its own key, the slot only fills the
         * signature.
         */
        @JvmField
        val delegatedProperties: Array<kotlin.reflect.KProperty<*>> = java.util.Collections.nCopies<kotlin.reflect.KProperty<*>>(3, LanguageUpdatePresenter::tag).toTypedArray()
    }
}
