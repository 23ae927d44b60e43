/*
 * Click handler for the bind-account verification-code screen, with the branch chosen by mode.
 * Mode 0 goes back, mode 1 requests a new code, and any other mode opens the hint page about codes
 * that never arrive.
 */
package app.listener

import android.os.Bundle
import android.util.Patterns
import android.view.View
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindAccountRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import app.device3.AccountVerifyPresenter

class BindAccountRetrieveVerifyCodeClickAction (
    private val fragment: BindAccountRetrieveVerifyCodeFragment,
    private val mode: Int
) : (View) -> Unit {

    override fun invoke(v: View) {
        when (mode) {
            0 -> fragment.goBack()
            1 -> {
                // Hides the keyboard of the code input before the request starts.
                BaseFragment.hideKeyboard(fragment.codeView)
                val presenter = fragment.presenter as AccountVerifyPresenter
                // The Disposable returned by the presenter is kept on the fragment.
                fragment.disposable = presenter.sendVerificationCode(1, fragment.account)
            }
            else -> {
                val bundle = Bundle()
                // The bindType is 1 when the account matches Patterns.PHONE and 2 otherwise; an
                // email address fails the phone pattern, so it gets 2.
                val bindType = if (!Patterns.PHONE.matcher(fragment.account).matches())
                    2 else 1
                bundle.putInt("bindType", bindType)
                val hintFragment = CouldNotReceiveTheVerificationCodeHintFragment()
                hintFragment.arguments = bundle
                fragment.startFragment(hintFragment)
            }
        }
    }
}
