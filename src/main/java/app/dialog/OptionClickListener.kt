/*
 * Handles a tap on one option of a DelayOptionDialog: for an index from 0 to 4 it passes that same
 * index to the dialog's callback and only then dismisses the dialog.
 */
package app.dialog

import android.view.View

class OptionClickListener(val dialog:DelayOptionDialog, val index:Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (index) {
            0 -> {
                dialog.callback(0)
                dialog.dismiss()
            }

            1 -> {
                dialog.callback(1)
                dialog.dismiss()
            }

            2 -> {
                dialog.callback(2)
                dialog.dismiss()
            }

            3 -> {
                dialog.callback(3)
                dialog.dismiss()
            }
            4 -> {
                dialog.callback(4)
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
