/*
 * Click handler that closes a hint dialog and then hands that dialog to a callback. Its type
 * decides whether the dialog is marked confirmed first.
 */
package app.dialog

import android.view.View
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class DialogActionHandler(
    private val builder: HintDialog.DialogBuilder,
    private val callback: kotlin.jvm.functions.Function1<InfoDialog, Unit>,
    private val type: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (type) {
            // Type 0 leaves confirmed untouched, so a fresh InfoDialog reaches the callback with
            // false.
            0 -> {
                builder.dialog.dismiss()
                callback.invoke(builder.dialog)
            }
            // Types 1, 2 and any other value all set confirmed to true before dismissing, so the
            // callback cannot tell them apart.
            1 -> {
                builder.dialog.confirmed = true
                builder.dialog.dismiss()
                callback.invoke(builder.dialog)
            }
            2 -> {
                builder.dialog.confirmed = true
                builder.dialog.dismiss()
                callback.invoke(builder.dialog)
            }
            else -> {
                builder.dialog.confirmed = true
                builder.dialog.dismiss()
                callback.invoke(builder.dialog)
            }
        }
    }
}
