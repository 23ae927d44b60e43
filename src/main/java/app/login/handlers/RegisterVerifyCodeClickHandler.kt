/*
 * Turns a click on the register verification-code screen into one of three responses, picked by
 * the action code fixed at construction: going back, requesting a fresh code, or opening the
 * code-not-received hint. The handler keeps no state of its own. It reads and writes fields of the
 * fragment it was built with.
 */
package app.login.handlers

import android.os.Bundle
import android.view.View
import app.device3.AccountVerifyPresenter
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment

class RegisterVerifyCodeClickHandler(
    val fragment: RegisterVerifyCodeFragment,
    val action: Int,
) : (View) -> Unit {

    companion object {
        private const val ACTION_BACK = 0
        private const val ACTION_RESEND = 1
    }

    override fun invoke(view: View) {
        when (action) {
            ACTION_BACK -> fragment.popBackStack()
            ACTION_RESEND -> {
                BaseFragment.hideKeyboard(fragment.codeView)
                // The cast throws ClassCastException if the fragment's presenter is not an
                // AccountVerifyPresenter. The first argument is 0 here, while the retrieve
                // handlers pass 1 to the same call.
                fragment.disposable =
                    (fragment.presenter as AccountVerifyPresenter).sendVerificationCode(0, fragment.account)
            }
            // Any other action opens the "could not receive the code" hint.
            else -> {
                val bundle = Bundle()
                bundle.putInt("bindType", fragment.accountType)
                val hintFragment = CouldNotReceiveTheVerificationCodeHintFragment()
                hintFragment.arguments = bundle
                fragment.startFragment(hintFragment)
            }
        }
    }
}
