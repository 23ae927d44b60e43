/*
 * Handles the tariff item settings page: kind 0 is back, kind 1 saves, kind 2 opens a tariff input
 * dialog, and the remaining kinds are callbacks for those dialogs. Back asks whether to save or
 * discard only when the item was modified. The input dialog's confirm is bound through
 * LambdaDispatch to a kind 7 instance. That instance receives the entered Float, stores it on
 * editedItem and refreshes the view.
 */
package app.device.handler

import android.view.View
import app.dialog.InfoDialog
import app.dispatch.LambdaDispatch
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.TariffInputDialog

class TariffItemAction (
    private val fragment: TariffItemSettingsFragment,
    private val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(param: Any) {
        when (kind) {
            0 -> {
                val view = param as View

                // An unmodified page closes straight away. Otherwise discard maps to kind 5 and
                // save to kind 6.
                if (fragment.isModified()) {
                    val ctx = fragment.hostContext
                    val dialog = HintDialog.DialogBuilder(ctx)
                    dialog.setMessage(
                        LocaleText.getText(StringKey.SAVE_HINT)
                    )
                    dialog.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), TariffItemAction(fragment, 5)
                    )
                    dialog.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), TariffItemAction(fragment, 6))
                    dialog.create(false).show()
                } else {
                    fragment.closePage()
                }
            }

            1 -> {
                val view = param as View

                fragment.saveTariff()
            }

            2 -> {
                val view = param as View

                val ctx = fragment.hostContext
                val editTextControlDialog = TariffInputDialog.DialogBuilder(ctx)
                // With no editedItem the input field starts from 0f, shown as its toString text.
                val charge = fragment.editedItem?.tariff ?: 0f
                val dialog = editTextControlDialog.dialog
                dialog.input.setText(charge.toString())
                val confirm = TariffItemAction(fragment, 7)
                ViewUtils.bindClick(
                    dialog.confirmButton,
                    LambdaDispatch(21, editTextControlDialog, confirm)
                )
                dialog.show()
            }

            3 -> {
                val dlg = param as InfoDialog

                dlg.dismiss()
                fragment.closePage()
            }

            // Kinds 3 and 4 do the same as 5 and 6: dismiss then close, or save. The save path
            // does not dismiss the dialog here.
            4 -> {
                val dlg = param as InfoDialog

                fragment.saveTariff()
            }

            5 -> {
                val dlg = param as InfoDialog

                dlg.dismiss()
                fragment.closePage()
            }

            6 -> {
                val dlg = param as InfoDialog

                fragment.saveTariff()
            }

            else -> {
                val charge = param as Float

                Logger2.logError(fragment.TAG, "charge:$charge")
                // If editedItem is null the value is only logged, and the view is still refreshed.
                fragment.editedItem?.tariff = charge
                fragment.refreshView()
            }
        }
    }
}
