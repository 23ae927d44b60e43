/*
 * Handles the currency screen's back press, save and dialog buttons by an action code. Code 0
 * leaves at once when the selected currency equals the saved one; otherwise it asks through a
 * HintDialog whose discard button uses code 4 and whose save button uses code 5. Codes 1, 3, 5 and
 * any other unlisted code save, while codes 2 and 4 close a dialog and leave.
 */
package app.listener.click

import com.lorrotor.ralnolix.ui.fragment.home.CurrencySettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver

/**
 * Click and dialog handlers of [CurrencySettingsFragment]; [action] selects which one.
 */
class CurrencySettingsClickListener(
    private val fragment: CurrencySettingsFragment,
    private val action: Int
) : (Any?) -> Unit {

    override fun invoke(any: Any?) {
        when (action) {
            0 -> {
                // Compares with != so equal values count as unchanged even when they are different
                // objects.
                if (fragment.savedCurrency != fragment.selectedCurrency) {
                    HintDialog.DialogBuilder(fragment.hostContext)
                        .setContent(StringResolver.getText(StringKey.SAVE_HINT))
                        .setNegativeButton(
                            StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT),
                            CurrencySettingsClickListener(fragment, 4)
                        )
                        .setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_SAVE_TEXT),
                            CurrencySettingsClickListener(fragment, 5)
                        )
                        .create(false)
                        .show()
                } else {
                    fragment.popBackStack()
                }
            }

            1 -> {
                fragment.saveCurrency()
            }

            2 -> {
                // The argument must be an InfoDialog, or this cast throws ClassCastException.
                val infoDialog = any as InfoDialog
                infoDialog.dismiss()
                fragment.popBackStack()
            }

            3 -> {
                fragment.saveCurrency()
            }

            4 -> {
                val infoDialog = any as InfoDialog
                infoDialog.dismiss()
                fragment.popBackStack()
            }

            else -> {
                fragment.saveCurrency()
            }
        }
    }
}
