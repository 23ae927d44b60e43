package app.widget

import android.app.Dialog
import android.content.Context
import app.device.hcs008frf.DispatchHandler
import app.dispatch.PollingThread

/**
 * A loading dialog that closes itself: while shown, a PollingThread (type 17) counts [count] down
 * in 500 ms steps under [lock] and sends message 0 to [handler] at zero, which dismisses it.
 */
class LoadingDialog(context: Context, @Volatile var count: Int) : Dialog(context) {
    val lock = Any()
    val handler: DispatchHandler? = DispatchHandler(this, 9)

    override fun show() {
        super.show()
        PollingThread(this, 17).start()
    }
}
