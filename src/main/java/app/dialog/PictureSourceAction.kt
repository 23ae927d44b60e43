/*
 * Picture-source click handler that closes the dialog and then reports a code. sourceType 0 sends
 * 1, and any other sourceType sends 2.
 */
package app.dialog

import android.view.View
import com.lorrotor.ralnolix.ui.widget.dialog.PictureSelectDialog

class PictureSourceAction(
    private val builder: PictureSelectDialog.DialogBuilder,
    private val listener: Function1<Int, Unit>,
    private val sourceType: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (sourceType) {
            0 -> {
                // The dialog is closed before the listener runs, so the listener never sees it
                // showing.
                builder.dialog.dismiss()
                listener.invoke(1)
            }
            else -> {
                builder.dialog.dismiss()
                listener.invoke(2)
            }
        }
    }
}
