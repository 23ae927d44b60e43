/*
 * Click handler for the bind verification-code screen, with the branch chosen by mode. Mode 0 goes
 * back, mode 1 requests a new code, and any other mode opens the hint page about codes that never
 * arrive.
 */
package app.listener

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import app.device3.VerifyCodePresenter

class BindVerifyCodeClickAction (
    private val fragment: BindVerifyCodeFragment,
    private val mode: Int
) : (View) -> Unit {

    override fun invoke(v: View) {
        when (mode) {
            0 -> fragment.goBack()
            1 -> {
                BaseFragment.hideKeyboard(fragment.codeView)
                // Code type 4 is used when changing an existing binding and 3 otherwise, the same
                // rule as in BindFragmentClickAction.
                val bindType = if (fragment.isChangeBindAccount) 4 else 3
                // The Disposable returned for the request is stored on the fragment.
                fragment.disposable = (fragment.presenter as VerifyCodePresenter).sendVerificationCode(
                    bindType,
                    fragment.account,
                    fragment.tmpSign
                )
            }
            else -> {
                val bundle = Bundle()
                // Unlike BindAccountRetrieveVerifyCodeClickAction, which works out bindType from
                // the account's format, this passes on the fragment's own bindType.
                bundle.putInt("bindType", fragment.bindType)
                val hintFragment = CouldNotReceiveTheVerificationCodeHintFragment()
                hintFragment.arguments = bundle
                fragment.startFragment(hintFragment)
            }
        }
    }
}
