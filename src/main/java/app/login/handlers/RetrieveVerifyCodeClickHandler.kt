/*
 * Dispatches clicks on the retrieval verification-code screen. It can resend a code or open the
 * code-not-received hint with the account type. Any other code goes back, so back is the fallback
 * rather than a named constant.
 */
package app.login.handlers

import android.os.Bundle
import android.view.View
import app.device3.AccountVerifyPresenter
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment

class RetrieveVerifyCodeClickHandler(
    val fragment: RetrieveVerifyCodeFragment,
    val action: Int,
) : (View) -> Unit {

    companion object {
        private const val ACTION_RESEND = 0
        private const val ACTION_COULD_NOT_RECEIVE_CODE = 1
    }

    override fun invoke(view: View) {
        when (action) {
            ACTION_RESEND -> {
                BaseFragment.hideKeyboard(fragment.codeView)
                // Mode 1 is passed here, while the register screen passes 0 for the same call.
                fragment.disposable =
                    (fragment.presenter as AccountVerifyPresenter).sendVerificationCode(1, fragment.account)
            }
            ACTION_COULD_NOT_RECEIVE_CODE -> {
                val bundle = Bundle()
                // The key "bindType" with the fragment's account type makes up the whole argument
                // bundle that the hint screen receives.
                bundle.putInt("bindType", fragment.accountType)
                val hintFragment = CouldNotReceiveTheVerificationCodeHintFragment()
                hintFragment.arguments = bundle
                fragment.startFragment(hintFragment)
            }
            // Any other action goes back.
            else -> fragment.popBackStack()
        }
    }
}
