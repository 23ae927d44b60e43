package handler

import app.device3.ApiPresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * Success of the home currency save (CurrencySettingsFragment): the edited home takes the currency
 * (and the current home when it is the same one), then the screen closes.
 */
class ResultHandler(private val currency: Int, private val kind: Int, private val presenter: ApiPresenter) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val fragment = presenter.view as BaseMvpFragment<*>?
        fragment?.hideLoading()
        val home = Business.mSettingHome
        if (home != null) {
            home.currency = currency
            val current = Business.mHome
            if (current != null && current !== home && current.hid == home.hid) current.currency = currency
        }
        fragment?.popBackStack()
    }
}
