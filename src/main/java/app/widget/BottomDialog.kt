package app.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import app.device.hcs008frf.DispatchHandler

/** A bottom dialog that closes itself the same way as LoadingDialog, through handler kind 10. */
class BottomDialog(context: Context) : Dialog(context) {
    var count = 0
    val lock = Any()
    val handler: Handler = DispatchHandler(this, 10)
}
