package scancode

import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity

/** Scanner steps posted to its views, by kind. 0: once the frame view is laid out, the scan frame is shown. */
class ScanCodeTask(private val activity: AddDeviceScanCodeActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.finderView.showScanner()
        }
    }
}
