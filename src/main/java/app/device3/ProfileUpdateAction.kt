package app.device3

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment

/**
 * Success of a profile change sent from account settings. Kind 1: the server took the new
 * nickname, so it is kept on the signed-in user, saved, and shown on the page.
 */
class ProfileUpdateAction(
    val presenter: AccountSettingsPresenter,
    val value: String,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        val view = presenter.view
        if (view != null) {
            (view as BaseMvpFragment<*>).hideLoading()
        }
        val user = Business.mUser
        if (user != null) {
            user.nickname = value
            AppUtils.saveUser(user)
        }
        if (view != null) {
            (view as AccountSettingsFragment).tvNickname.text = value
        }
    }
}
