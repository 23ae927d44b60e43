/*
 * Click handler for the bind reset-password screen, with the branch chosen by mode. Mode 0 submits
 * the new password, mode 1 shows or hides the password, mode 2 goes back, and any other mode
 * clears the password field.
 */
package app.listener

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindResetPasswordFragment
import app.device3.ResetPasswordPresenter
import app.text2.ViewUtils

class BindResetPasswordClickAction (
    private val fragment: BindResetPasswordFragment,
    private val mode: Int
) : (View) -> Unit {
    override fun invoke(v: View) {
        when (mode) {
            0 -> {
                BaseFragment.hideKeyboard(fragment.etPassword)
                // Nothing is sent unless a temporary token is present.
                fragment.tempToken?.let {
                    val presenter = fragment.presenter as ResetPasswordPresenter
                    fragment.disposable = presenter.resetPassword(
                        fragment.account ?: "",
                        fragment.etPassword.text.toString(),
                        it,
                    )
                }
            }
            1 -> {
                // The isPasswordVisible flag, the transformation method and the preview icon are
                // changed together, so they stay in step; changing only one would make the icon
                // show the wrong state.
                if (fragment.isPasswordVisible) {
                    fragment.etPassword.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    // Puts the cursor back at the end after the transformation changes, so typing
                    // goes on after the last character.
                    ViewUtils.moveCursorToEnd(fragment.etPassword)
                    fragment.isPasswordVisible = false
                    fragment.imgPreview.setImageResource(R.drawable.ic_password_preview_off)
                } else {
                    fragment.etPassword.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.etPassword)
                    fragment.isPasswordVisible = true
                    fragment.imgPreview.setImageResource(R.drawable.ic_password_preview_on)
                }
            }
            2 -> fragment.goBack()
            else -> fragment.etPassword.text.clear()
        }
    }
}
