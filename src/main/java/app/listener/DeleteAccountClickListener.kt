/*
 * Handles clicks on the delete-account screen, with one listener instance per control and the
 * action fixed by the constructor mode. Mode 0 goes back, 1 submits the typed password for
 * deletion, 2 toggles password visibility, and any other value clears the password field. Every
 * action works on views and state owned by the fragment.
 */
package app.listener

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import app.device3.AccountDeletePresenter
import app.text2.moveCursorToEnd

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountFragment

class DeleteAccountClickListener(val fragment: DeleteAccountFragment, val mode: Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (mode) {
            0 -> onBackClick(view)
            1 -> onDeleteClick(view)
            2 -> onShowPasswordClick(view)
            else -> onClearClick(view)
        }
    }

    private fun onBackClick(view: View) {
        fragment.popBackStack()
    }
    /**
     * The cast is unchecked, so the fragment's presenter must be an AccountDeletePresenter or this
     * throws ClassCastException.
     */
    private fun onDeleteClick(view: View) {
        (fragment.presenter as AccountDeletePresenter).deleteAccount(fragment.etPassword.text.toString())
    }

    private fun onShowPasswordClick(view: View) {
        // isPasswordShown is the only record of the current state, and each branch flips it so
        // consecutive clicks alternate between masked and plain text.
        if (fragment.isPasswordShown) {
            fragment.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            fragment.etPassword.moveCursorToEnd()
            fragment.btnShow.setImageResource(R.drawable.icon_eye)
            fragment.isPasswordShown = false
        } else {
            fragment.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            fragment.etPassword.moveCursorToEnd()
            fragment.btnShow.setImageResource(R.drawable.icon_eye_open)
            fragment.isPasswordShown = true
        }
    }
    private fun onClearClick(view: View) {
        fragment.etPassword.text.clear()
    }
}
