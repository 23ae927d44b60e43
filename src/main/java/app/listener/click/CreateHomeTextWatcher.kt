/*
 * Reacts to text edits on the create-home screen, chosen by an action code: 0 enables the confirm
 * button only while the name is non-empty, and any other code clears the timezone label's hint
 * once it has text and restores the hint when it is emptied.
 */
package app.listener.click

import android.text.Editable
import android.text.TextWatcher
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import app.util2.StringKey
import app.util2.StringResolver

class CreateHomeTextWatcher(
    private val fragment: CreateHomeFragment,
    private val action: Int
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        when (action) {
            0 -> {
                fragment.btnConfirm.isEnabled = s.length > 0
                return
            }

            else -> {
                if (s.length > 0) {
                    fragment.tvTimezoneName.hint = ""
                } else {
                    fragment.tvTimezoneName.hint = StringResolver.getText(
                        StringKey.CREATE_HOME_TIMEZONE_HINT
                    )
                }
            }
        }
    }

    /**
     * Unused callbacks that TextWatcher requires.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
