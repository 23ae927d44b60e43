/*
 * Watches the login account field (type 0) or the password field (any other type), strips every
 * space from it, and enables the login button only when the account looks like a valid phone
 * number or email and the password has at least 6 characters. It also shows that field's clear
 * button while the field has text.
 */
package app.login.handlers

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment

class LoginTextWatcher(val fragment: LoginFragment, val type: Int) : TextWatcher {
    private fun ignoreChange(start: Int, count: Int, after: Int, s: CharSequence) {

    }

    override fun afterTextChanged(s: Editable) {
        when (type) {
            0 -> {
                // Each delete changes the Editable and can re-enter afterTextChanged; the loop
                // repeats until indexOf finds no space.
                var sindex: Int = s.indexOf(' ')
                while (sindex >= 0) {
                    s.delete(sindex, sindex + 1)
                    sindex = s.indexOf(' ')
                }
                var enableButton: Boolean
                if (s.length != 0) {
                    // With useEmailLogin 0, the account may be an 11-character match of
                    // Patterns.PHONE, such as 12345678901, or an email; any other value accepts
                    // email only.
                    enableButton = if (fragment.useEmailLogin == 0) {
                        ((Patterns.PHONE.matcher(s).matches()) && s.length == 11) || Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    } else {
                        Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    }
                    if (enableButton) {
                        // A length over 5 means 6 or more characters, so a 6-character password
                        // enables the button.
                        enableButton = fragment.etPassword.text.length > 5
                    }
                } else {
                    enableButton = false
                }
                fragment.btnLogin.isEnabled = enableButton
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                fragment.btnClearAccount.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            else -> {
                var sindex = s.indexOf(' ')
                while (sindex >= 0) {
                    s.delete(sindex, sindex + 1)
                    sindex = s.indexOf(' ')
                }
                var enableButton: Boolean
                if (s.length != 0) {
                    // This is the same rule as type 0, but the account is read from etAccount
                    // because s is the password here.
                    enableButton = if (fragment.useEmailLogin == 0) {
                        ((Patterns.PHONE.matcher(fragment.etAccount.text).matches()) && fragment.etAccount.text.length == 11) || Patterns.EMAIL_ADDRESS.matcher(fragment.etAccount.text).matches()
                    } else {
                        Patterns.EMAIL_ADDRESS.matcher(fragment.etAccount.text).matches()
                    }
                    if (enableButton) {
                        enableButton = s.length > 5
                    }
                } else {
                    enableButton = false
                }
                fragment.btnLogin.isEnabled = enableButton
                // Only the password clear button is toggled in this branch.
                fragment.btnClearPassword.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
