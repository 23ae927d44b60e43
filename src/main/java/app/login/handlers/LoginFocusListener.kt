/*
 * On focus change, tests whether the account field (type 0) or the password field (any other type)
 * holds any text.
 */
package app.login.handlers

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment

class LoginFocusListener(val fragment: LoginFragment, val type: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (type) {
            0 -> {
                fragment.etAccount.text.length != 0
            }
            else -> {
                fragment.etPassword.text.length != 0
            }
        }
    }
}
