/*
 * Keeps a password field's icon and divider highlighted while the field has focus or holds text.
 * Mode 0 drives the old-password field with the first icon and divider, and any other mode drives
 * the new-password field with the second pair.
 */
package app.text2

import android.view.View
import android.view.View.OnFocusChangeListener
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpChangePasswordFragment

class PasswordFocusListener(
    val fragment: SpChangePasswordFragment,
    val mode: Int
) : OnFocusChangeListener {

    override fun onFocusChange(
        view: View?,
        hasFocus: Boolean
    ) {

        when (mode) {
            0,
            -> {

                // Gaining focus always highlights, and the early return skips the text check,
                // which runs only when focus leaves.
                if (hasFocus) {
                    fragment.passwordIconOne.isSelected = true
                    fragment.dividerOne.isSelected = true
                    return
                }

                // Leaving an empty field clears the highlight, while leaving one that holds "abc"
                // keeps it.
                val hasText = fragment.etOldPassword.text.isNotEmpty()
                fragment.passwordIconOne.isSelected = hasText
                fragment.dividerOne.isSelected = hasText
            }

            else ->  {
                if (hasFocus) {
                    fragment.passwordIconTwo.isSelected = true
                    fragment.dividerTwo.isSelected = true
                    return
                }
                val hasText = fragment.etNewPassword.text.isNotEmpty()

                fragment.passwordIconTwo.isSelected = hasText
                fragment.dividerTwo.isSelected = hasText
            }
        }
    }
}
