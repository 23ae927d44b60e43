/*
 * Finishes a member request for MemberRightPresenter. Case 0 hides loading and reports msg to the
 * view as an error. Any other case clears the owner flag of the home being edited, writes it into
 * the home list, copies it into mHome when the hids match, saves it and reports msg as status
 * text.
 */
package app.device3

import app.base.DeviceStatusCallback
import app.support.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment

// Result handler of the member presenter; [case] selects which request it finishes.
class HomeOwnerCallback(
    val presenter: MemberRightPresenter,
    val msg: String,
    val case: Int
) : (Optional<*>) -> Unit {

    /**
     * The Optional argument is never read; only case and msg decide the outcome.
     */
    override fun invoke(optional: Optional<*>) {
        when (case) {
            0 -> {
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                (presenter.view as DeviceStatusCallback?)?.onStatusError(msg)
            }
            else -> {
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()

                Business.mSettingHome?.owner = 0

                Business.mSettingHome?.let { Business.updateHomeList(it) }

                if (Business.mHome?.hid == Business.mSettingHome?.hid) {
                    Business.mHome = Business.mSettingHome
                }

                Business.mSettingHome?.let { AppUtils.saveHome(it) }

                (presenter.view as DeviceStatusCallback?)?.onStatusText(msg)
            }
        }
    }
}
