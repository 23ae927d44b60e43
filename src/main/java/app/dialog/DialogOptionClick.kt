/*
 * Click handler that passes a choice to the callback and then dismisses the builder's dialog,
 * reporting 1 for type 0 and 2 for any other type.
 */
package app.dialog

import android.view.View
import com.lorrotor.ralnolix.ui.widget.dialog.BleDeviceAddTypeDialog.DialogBuilder

class DialogOptionClick(
    val callback: (Int) -> Unit,
    val builder: DialogBuilder,
    val type:   Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (type) {
            0 -> {
                callback(1)
                builder.dialog.dismiss()
            }
            else -> {
                callback(2)
                builder.dialog.dismiss()
            }
        }
    }
}
