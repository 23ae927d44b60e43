package common

import android.content.DialogInterface

/** A dialog cancel listener that hands the dialog to action (kind 1: the scanner's type dialog). */
class CancelListenerAdapter(private val action: (Any?) -> Any?, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        action(dialog)
    }
}
