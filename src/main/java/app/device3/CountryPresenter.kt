package app.device3

import app.log.LogTag
import app.database.CountryDbManager
import app.database.DeviceQueryAction
import app.presenter.BasePresenter
import app.support.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.bean.Country
import kotlin.jvm.internal.Ref

class CountryPresenter : BasePresenter<app.base.EmptyMarkerG>(2, false) {
    val converterHolder = LogTag()
    /** The local time-zone lists the timezone screen reads. */
    val model = app.model.TimezoneModel
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun getCountryByCode(countryCode: String): Country? {
        // Maps the app language to the index the query expects. Any unlisted language uses 0.
        val language = when (Business.language) {
            "zh-CN" -> 1
            "de" -> 2
            "fr" -> 3
            "it" -> 4
            "es" -> 5
            "hu" -> 6
            "nl" -> 7
            "pl" -> 8
            "cs" -> 9
            "sk" -> 10
            "ru" -> 11
            "zh-TW" -> 12
            "ja" -> 13
            else -> 0
        }
        // Creates the cache manager on first use, reusing an existing CountryDbManager instance when
        // one exists.
        if (AppUtils.cacheManager == null) {
            val context = AppUtils.appContext
            AppUtils.cacheManager = CountryDbManager.instance ?: CountryDbManager(context)
        }
        val cacheManager = AppUtils.cacheManager
        if (cacheManager != null) {
            // Filled in by the query task
            val countryRef: Ref.ObjectRef<Any?> = Ref.ObjectRef()
            val dbHelper = cacheManager.dbHelper
            dbHelper?.use(DeviceQueryAction(countryCode, countryRef, language, 3))
            // Returns whatever the task stored by this point. The result is null if dbHelper is
            // null or nothing was stored.
            return countryRef.element as Country?
        }
        return null
    }

    /** The home's new zone is saved: the edited home takes it and the timezone screen closes. */
    fun onSetHomeSuccess(zone: String) {
        val fragment = view as? com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
        fragment?.hideLoading()
        Business.mSettingHome?.zoneName = zone
        if (Business.mHome?.hid == Business.mSettingHome?.hid) Business.mHome?.zoneName = zone
        fragment?.popBackStack()
    }

    /** The save failed: the server's message, or the unknown-error text, is shown. */
    fun onSetHomeFailed(error: Throwable) {
        view?.hideLoading()
        if (error is com.lorrotor.ralnolix.api.http.exception.ApiException) {
            view?.showErrorMessage(error.displayMessage)
        } else {
            view?.showErrorMessage(app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR))
        }
    }
}
