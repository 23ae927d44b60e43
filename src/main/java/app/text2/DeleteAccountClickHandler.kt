/*
 * Handles clicks on the delete-account screen: mode 0 goes back, 1 sends the password text to the
 * presenter's deleteAccount, 2 toggles whether the password is shown, and any other value clears
 * the field. The toggle depends on the fragment's passwordVisible flag matching the field's
 * current transformation.
 */
package app.text2

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeleteAccountFragment

class DeleteAccountClickHandler(
    val fragment: SpDeleteAccountFragment,
    val mode: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                val captured = SpDeleteAccountFragment.DEFAULT_INDEX
                fragment.goBack()
            }
            1 -> {
                val captured = SpDeleteAccountFragment.DEFAULT_INDEX
                fragment.presenter.deleteAccount(
                    fragment.etPassword.text.toString()
                )
            }
            2 -> {
                val captured = SpDeleteAccountFragment.DEFAULT_INDEX
                val input = fragment.etPassword
                // Each branch changes the transformation, the icon and the flag together so the
                // three stay in step: masked text uses PasswordTransformationMethod and shown text
                // uses HideReturnsTransformationMethod.
                if (fragment.passwordVisible) {
                    input.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    // Puts the caret back after the last character so typing continues at the end.
                    ViewUtils.moveCursorToEnd(input)
                    fragment.btnShow.setImageResource(R.drawable.commmon_visible)
                    fragment.passwordVisible = false
                } else {
                    input.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(input)
                    fragment.btnShow.setImageResource(R.drawable.commmon_invisible)
                    fragment.passwordVisible = true
                }
            }
            else -> {
                val captured = SpDeleteAccountFragment.DEFAULT_INDEX
                fragment.etPassword.text.clear()
            }
        }
    }
}
