package app.dialog

import android.view.View
import com.lorrotor.ralnolix.ui.widget.dialog.DeviceSharePermissionDialog

/**
 * A row of the share-permission dialog: row 0 manage, 1 operate, 2 view. A click checks that row
 * alone and keeps its permission (row + 1) for the confirm button.
 */
class PermissionClickListener(private val dialog: DeviceSharePermissionDialog, private val row: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.selectedPermission = row + 1
        dialog.manageCheckBox.isChecked = row == 0
        dialog.operateCheckBox.isChecked = row == 1
        dialog.viewCheckBox.isChecked = row == 2
    }
}
