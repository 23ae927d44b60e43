/*
 * Click action for an InputDialog: type 0 dismisses it, any other type clears its input.
 */
package app.dialog

import android.view.View

class DialogClickHandler(
    val dialog: InputDialog,
    val type: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (type) {
            0 -> dialog.dismiss()
            else -> dialog.inputField.text.clear()
        }
    }
}
