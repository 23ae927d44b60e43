package app.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import app.device.hcs008frf.DispatchHandler

/**
 * A loading dialog that closes itself: a PollingThread counts count down in 500 ms steps under
 * lock and, on reaching zero, sends message 0 to handler, which dismisses the dialog if showing.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    var count = 0
    val lock = Any()
    var handler: Handler? = DispatchHandler(this, 9)
}
