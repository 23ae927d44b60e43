/*
 * Click handler that maps an action code onto the dialog: 0 runs its primary action, 1 its
 * secondary, and any other code dismisses it.
 */
package app.dialog

import android.view.View
import com.lorrotor.ralnolix.ui.widget.dialog.BluetoothPermissionDialog

class BluetoothPermissionClick(
    val dialog: BluetoothPermissionDialog,
    val action: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (action) {
            0 -> dialog.primaryAction.invoke()
            1 -> dialog.secondaryAction.invoke()
            else -> dialog.dismiss()
        }
    }
}
