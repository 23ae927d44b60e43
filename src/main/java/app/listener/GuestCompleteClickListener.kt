/*
 * Handles clicks on the guest account entry screen by constructor mode. Mode 0 hides the keyboard,
 * stores the typed account on the fragment and asks the presenter to send a type 5 verification
 * code to it. Mode 1 pops the back stack, and any other value clears the field.
 */
package app.listener

import android.view.View

import app.device3.VerificationCodePresenter

import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment

class GuestCompleteClickListener(val fragment: GuestCompleteFragment, val mode: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> onNextClick(view)
            1 -> onBackClick(view)
            else -> onClearClick(view)
        }
    }

    private fun onNextClick(view: View) {
        val editText = fragment.etAccount
        BaseFragment.hideKeyboard(editText)
        fragment.account = editText.text.toString()
        fragment.disposable = (fragment.presenter as VerificationCodePresenter).sendVerificationCode(5, fragment.account)
    }
    private fun onBackClick(view: View) {
        fragment.popBackStack()
    }

    private fun onClearClick(view: View) {
        fragment.etAccount.text.clear()
    }
}
