package handlers

import app.device3.RalnolixServicePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment

/**
 * Success of the home unit/currency save sent by UnitSettingsFragment: the saved values go into the
 * home being edited (and the current home when it is the same one), then the screen closes.
 */
class SetHomeResultHandler(
    private val presenter: RalnolixServicePresenter,
    private val unit: String,
    private val currency: Int,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val fragment = presenter.view as? UnitSettingsFragment
        fragment?.hideLoading()
        val home = Business.mSettingHome
        if (home != null) {
            home.unit = unit
            home.currency = currency
            val current = Business.mHome
            if (current != null && current !== home && current.hid == home.hid) {
                current.unit = unit
                current.currency = currency
            }
        }
        fragment?.popBackStack()
    }
}
