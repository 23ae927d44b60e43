/*
 * Strips every space from a password field while it is edited and shows that field's clear button
 * only while text remains. Mode 0 serves the first field with btnClearPassword1, and any other
 * mode serves the second with btnClearPassword2. Only afterTextChanged does work; TextWatcher
 * requires the other callbacks.
 */
package app.text2

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpChangePasswordFragment

class PasswordTextWatcher(
    val fragment: SpChangePasswordFragment,
    val mode: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {

        when (mode) {
            0 -> {
                // Each delete edits the Editable, which calls afterTextChanged again, so the
                // nested call may already remove later spaces. Because indexOf is read again after
                // every delete, "a b c" still ends as "abc" and the loop stops once no space
                // remains.
                var index = s.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    index = s.indexOf(' ')
                }
                fragment.btnClearPassword1.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            else -> {
                var index = s.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    index = s.indexOf(' ')
                }
                fragment.btnClearPassword2.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    private fun ignoreChangeOne(
        start: Int,
        count: Int,
        after: Int,
        s: CharSequence?
    ) {
    }

    private fun ignoreChangeTwo(
        start: Int,
        before: Int,
        count: Int,
        s: CharSequence?
    ) {
    }

    private fun ignoreChangeThree(
        start: Int,
        count: Int,
        after: Int,
        s: CharSequence?
    ) {
    }

    private fun ignoreChangeFour(
        start: Int,
        before: Int,
        count: Int,
        s: CharSequence?
    ) {
    }
}
