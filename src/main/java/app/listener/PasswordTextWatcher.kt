/*
 * Watches one of the two password fields on the change-password screen, chosen by the constructor
 * mode: 0 for the first field and any other value for the second. After each edit it strips spaces
 * and shows that field's clear button only when the field has text. It enables confirm once both
 * the old and new password fields hold at least six characters.
 */
package app.listener

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.account.ChangePasswordFragment

class PasswordTextWatcher(val fragment: ChangePasswordFragment, val mode: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            0 -> beforePassword1Changed(start, count, after, s)
            else -> beforePassword2Changed(start, count, after, s)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> onPassword1Changed(start, before, count, s)
            else -> onPassword2Changed(start, before, count, s)
        }
    }

    override fun afterTextChanged(s: Editable) {
        when (mode) {
            0 -> {
                // Strip every space from the input
                var index = s.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    index = s.indexOf(' ')
                }
                fragment.btnClearPassword1.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
                // Lengths are read after stripping, so spaces never count toward the six, and
                // either field's edit re-checks both fields.
                fragment.btnConfirm.isEnabled =
                    fragment.etOldPassword.text.length >= 6 && fragment.etNewPassword.text.length >= 6
            } else -> {
            // Strip every space from the input
            var index = s.indexOf(' ')
            while (index >= 0) {
                s.delete(index, index + 1)
                index = s.indexOf(' ')
            }
            fragment.btnClearPassword2.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            fragment.btnConfirm.isEnabled =
                fragment.etOldPassword.text.length >= 6 && fragment.etNewPassword.text.length >= 6
        }
        }
    }


    private fun beforePassword1Changed(start: Int, count: Int, after: Int, s: CharSequence?) {
    }
    private fun beforePassword2Changed(start: Int, count: Int, after: Int, s: CharSequence?) {
    }
    private fun onPassword1Changed(start: Int, before: Int, count: Int, s: CharSequence?) {
    }
    private fun onPassword2Changed(start: Int, before: Int, count: Int, s: CharSequence?) {
    }
}
