/*
 * Handles taps on the two AddDeviceDialog rows: it dismisses the dialog first, then swaps the
 * index, so 0 reports 1 and any other index reports 0.
 */
package app.dialog

import android.view.View

class ChoiceClickListener(
    val dialog: AddDeviceDialog,
    val callback: (Int) -> Any?,
    val index: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (index) {
            0 -> {
                dialog.dismiss()
                callback(1)
            }

            else -> {
                dialog.dismiss()
                callback(0)
            }
        }
    }
}
