/*
 * Turns a click on the registration code page into one action, fixed by the type given at
 * construction, so each control needs its own listener. Requests go through the fragment's
 * presenter, cast to AccountVerifyPresenter, and their results are stored in the fragment's
 * disposable.
 */
package app.text2

import android.view.View

import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRegisterVerifyCodeFragment

import app.device3.AccountVerifyPresenter

/** Click handlers of the registration code page; [type] selects which control was clicked. */
class RegisterVerifyCodeClickListener(val fragment: SpRegisterVerifyCodeFragment, val type: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        when (type) {
            0 -> fragment.navigateBack()
            1 -> {
                BaseFragment.hideKeyboard(fragment.codeView)
                // Passes 0 as the first argument, as the verifyCode call below does, while the
                // retrieval page passes 1 to both calls.
                fragment.disposable =
                    (fragment.presenter as AccountVerifyPresenter).sendVerificationCode(0, fragment.account)
            }
            2 -> fragment.disposable =
                (fragment.presenter as AccountVerifyPresenter).sendRegisterCode(fragment.account)
            else -> fragment.disposable =
                (fragment.presenter as AccountVerifyPresenter).verifyCode(0, fragment.codeView.editContent, fragment.account)
        }
    }
}
