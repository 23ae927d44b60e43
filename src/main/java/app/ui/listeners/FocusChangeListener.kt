/*
 * A focus listener shared by several screens, with mode choosing the target's type and the
 * behavior. For the input dialog and the delete-account screen, gaining focus selects the
 * underline, or the icon and divider, and losing focus keeps them selected only while the field
 * holds text. Any mode other than 2, 3 or 5 treats the target as the invite-member screen.
 */
package app.ui.listeners

import android.view.View
import app.dialog.InputDialog
import app.text2.ViewUtils
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeleteAccountFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment

class FocusChangeListener(
    private val target: Any,
    private val mode: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, focused: Boolean) {
        if ((this.mode == 2)) {
            (this.target as RegisterFragment).etAccount.getText().length
        } else if ((this.mode == 3)) {
            val dialog = this.target as InputDialog
            if (focused) {
                dialog.underline.setSelected(true)
            } else {
                dialog.underline.setSelected((dialog.inputField.text.toString().length > 0))
            }
        } else if ((this.mode == 5)) {
            val fragment = this.target as SpDeleteAccountFragment
            if (focused) {
                fragment.passwordIcon.setSelected(true)
                fragment.divider.setSelected(true)
            } else {
                fragment.passwordIcon.setSelected((fragment.etPassword.getText().length > 0))
                fragment.divider.setSelected((fragment.etPassword.getText().length > 0))
            }
        } else {
            val fragment = this.target as SpInviteMemberFragment
            // Focus drives the icon and line only while the account field is empty; once it holds
            // text, they keep their last state.
            if ((ViewUtils.getTextLength(fragment.etAccount, "getText(...)") == 0)) {
                fragment.ivIcon1.setSelected(focused)
                fragment.line2.setSelected(focused)
            }
        }
    }
}
