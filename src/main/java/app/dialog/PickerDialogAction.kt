/*
 * Cancel (action 0) only closes the wheel picker. Any other action passes the dialog's
 * selectedValue string to its listener and then closes it.
 */
package app.dialog

import android.view.View

class PickerDialogAction(
    private val dialog: WheelPickerDialog,
    private val action: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (action) {
            0 -> dialog.dismiss()
            else -> {
                dialog.listener.invoke(dialog.selectedValue)
                dialog.dismiss()
            }
        }
    }
}
