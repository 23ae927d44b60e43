/*
 * Handles clicks on the new-password step of account retrieval, keyed by a fixed action code.
 * Confirming submits the account, the typed password and the fragment's temporary token to the
 * reset presenter. The toggle action flips the fragment's showPassword flag and keeps the edit
 * text's masking and the button image in step with it.
 */
package app.login.handlers

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.device3.ResetPasswordPresenter
import app.text2.ViewUtils
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrievePasswordFragment

class RetrievePasswordClickHandler(
    val fragment: RetrievePasswordFragment,
    val action: Int,
) : (View) -> Unit {

    companion object {
        private const val ACTION_CONFIRM_RESET = 0
        private const val ACTION_TOGGLE_PASSWORD_VISIBILITY = 1
        private const val ACTION_BACK = 2
    }

    override fun invoke(view: View) {
        when (action) {
            ACTION_CONFIRM_RESET -> {
                BaseFragment.hideKeyboard(fragment.passwordEditText)
                // If there is no temp token, nothing is sent and the click only hides the
                // keyboard. A null account is sent as an empty string.
                fragment.tempToken?.also { token ->
                    fragment.disposable = (fragment.presenter as ResetPasswordPresenter).resetPassword(
                        fragment.account ?: "",
                        fragment.passwordEditText.text.toString(),
                        token,
                    )
                }
            }
            ACTION_TOGGLE_PASSWORD_VISIBILITY -> {
                // When showPassword is true the text is currently shown plainly, so this branch
                // masks it again and clears the flag.
                if (fragment.showPassword) {
                    fragment.passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                    // The cursor is placed after the last character again once the transformation
                    // method has changed.
                    ViewUtils.moveCursorToEnd(fragment.passwordEditText)
                    // Each of the two image resource ids belongs to one visibility state. Swapping
                    // them would show the wrong icon for the current state.
                    fragment.showPasswordButton.setImageResource(2131689532)
                    fragment.showPassword = false
                } else {
                    fragment.passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.passwordEditText)
                    fragment.showPasswordButton.setImageResource(2131689533)
                    fragment.showPassword = true
                }
            }
            ACTION_BACK -> fragment.popBackStack()
            // Any other action clears the password input.
            else -> fragment.passwordEditText.text.clear()
        }
    }
}
