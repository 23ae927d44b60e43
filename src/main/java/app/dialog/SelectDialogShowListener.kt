/*
 * When the dialog appears, scrolls its list so that the adapter's selected row is in view.
 */
package app.dialog

import android.content.DialogInterface
import app.ui.adapter.MultiModeAdapter
import app.util2.Logger2
import com.lorrotor.ralnolix.ui.widget.dialog.WebSelectDialog.DialogBuilder

class SelectDialogShowListener(val dialogBuilder: DialogBuilder) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        Logger2.logError("dialog", "show1")
        val recyclerView = dialogBuilder.dialog.recyclerView
        val multiModeAdapter: MultiModeAdapter = dialogBuilder.dialog.adapter
        // A negative findSelectedIndex result falls back to row 0; for a non-negative result the
        // index is looked up a second time.
        val index =
            if (multiModeAdapter.findSelectedIndex() >= 0) dialogBuilder.dialog.adapter.findSelectedIndex() else 0
        recyclerView.scrollToPosition(index)
    }
}
