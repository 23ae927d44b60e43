/*
 * Copies the edited text into the fragment after each change: kind 0 writes text1 and any other
 * kind writes text2. The other two callbacks do nothing.
 */
package app.device.handler

import android.text.Editable
import android.text.TextWatcher
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment

class WarningValueTextWatcher(private val fragment: WarningValueSettingsFragment, private val kind: Int) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        when (kind) {
            0 -> {
                fragment.text1 = s.toString()
            }
            else -> {
                fragment.text2 = s.toString()
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
}
