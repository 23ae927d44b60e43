/*
 * Handles clicks on the change-password screen, with kind fixed per instance. Kind 0 goes back and
 * 1 submits. Kinds 2 and 3 toggle visibility of the old and new fields, kind 4 clears the old
 * field, and any other kind clears the new one. Submitting hands both field texts unchanged to the
 * presenter and keeps the returned subscription on the fragment. The two toggles use separate
 * flags, isPasswordShown for the old field and isEnabled for the new one, so each field switches
 * on its own.
 */
package app.listener

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.account.ChangePasswordFragment
import app.device3.PasswordPresenter
import app.text2.ViewUtils

class ChangePasswordClickListener(val fragment: ChangePasswordFragment, val kind: Int) :
    (View) -> Unit {
    override fun invoke(view: View) {
        val changePasswordFragment = fragment
        when (kind) {
            0 -> {
                changePasswordFragment.popBackStack()
            }
            1 -> {
                // The presenter must be a PasswordPresenter or the cast throws; no length or match
                // check is done here before the call.
                val accountPresenter = changePasswordFragment.presenter as PasswordPresenter
                val oldPassword: String = changePasswordFragment.etOldPassword.text.toString()
                val newPassword: String = changePasswordFragment.etNewPassword.text.toString()
                // Overwrites whatever disposable the fragment held before with the one for this
                // request.
                changePasswordFragment.disposable =
                    accountPresenter.changePassword(oldPassword, newPassword)
            }
            2 -> {
                // True means the old password is in plain text, so this click masks it and shows
                // the invisible icon.
                if (changePasswordFragment.isPasswordShown) {
                    changePasswordFragment.etOldPassword.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(changePasswordFragment.etOldPassword)
                    changePasswordFragment.btnShow1.setImageResource(R.drawable.icon_invisible)
                    changePasswordFragment.isPasswordShown = false
                } else {
                    changePasswordFragment.etOldPassword.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(changePasswordFragment.etOldPassword)
                    changePasswordFragment.btnShow1.setImageResource(R.drawable.icon_visible)
                    changePasswordFragment.isPasswordShown = true
                }
            }
            3 -> {
                if (changePasswordFragment.isEnabled) {
                    changePasswordFragment.etNewPassword.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    // moveCursorToEnd follows each transformation change so the cursor stays after
                    // the last character.
                    ViewUtils.moveCursorToEnd(changePasswordFragment.etNewPassword)
                    changePasswordFragment.btnShow2.setImageResource(R.drawable.icon_invisible)
                    changePasswordFragment.isEnabled = false
                } else {
                    changePasswordFragment.etNewPassword.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(changePasswordFragment.etNewPassword)
                    changePasswordFragment.btnShow2.setImageResource(R.drawable.icon_visible)
                    changePasswordFragment.isEnabled = true
                }
            }
            4 -> {
                changePasswordFragment.etOldPassword.text.clear()
            }
            else -> {
                changePasswordFragment.etNewPassword.text.clear()
            }
        }
    }
}
