/*
 * Handles the clicks on the scan-code hint screen, with actionId choosing the target. Action 0
 * goes back. Action 1 opens SmartConfigActivity hosting ChooseRealDeviceFragment through
 * QMUIFragmentActivity.intentOf, with the fragment's mid in the arguments. Any other id opens
 * AddDeviceScanCodeActivity with a plain Intent.
 */
package app.sydatia

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.AddDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class ScanCodeHintClickAction(
    val fragment: AddDeviceScanCodeHintFragment,
    val actionId: Int
) : ((View) -> Unit) {
    override fun invoke(p1: View) {
        when (actionId) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                val args = Bundle()
                // Here MID is passed even when mid is empty, unlike the scan-code branch below.
                args.putString("MID", fragment.mid)
                fragment.startActivity(
                    QMUIFragmentActivity.intentOf(
                        fragment.hostContext,
                        SmartConfigActivity::class.java,
                        ChooseRealDeviceFragment::class.java,
                        args
                    )
                )
            }
            else -> {
                val intent = Intent(fragment.hostContext, AddDeviceScanCodeActivity::class.java)
                // The MID extra is added only for a non-empty mid, so an empty one leaves the
                // extra absent.
                if (fragment.mid.isNotEmpty()) intent.putExtra(
                    "MID",
                    fragment.mid
                )
                fragment.startActivity(intent)
            }
        }
    }
}
