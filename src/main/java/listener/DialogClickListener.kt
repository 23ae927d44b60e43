package listener

import android.view.KeyEvent
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment

/**
 * Clicks of the Bluetooth sub-device pairing page, by kind. 0: its back button asks, as the back
 * key does, whether to stop pairing. 3: that question confirmed, the countdown stops and the page
 * closes. 4: the Bluetooth-off hint confirmed, the page closes.
 */
class DialogClickListener(private val fragment: AddSubBleDeviceFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> fragment.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            3 -> {
                fragment.countDownProgress.stop()
                fragment.popBackStack()
            }
            else -> fragment.popBackStack()
        }
    }
}
