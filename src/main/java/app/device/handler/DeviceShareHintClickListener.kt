/*
 * Handles clicks on the share hint screen. Kind 0 leaves the screen, and any other kind starts the
 * scan-code activity with launcher_type 1 and type 2 as extras.
 */
package app.device.handler

import android.content.Intent
import android.view.View
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareHintFragment

class DeviceShareHintClickListener(private val fragment: DeviceShareHintFragment, private val kind: Int) : Function1<View, kotlin.Unit> {

    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                fragment.popBackStack()
            }
            else -> {
                // requireContext throws if the fragment is not attached when the click arrives.
                val intent = Intent(fragment.requireContext(), AddDeviceScanCodeActivity::class.java)
                intent.putExtra("launcher_type", 1)
                intent.putExtra("type", 2)
                fragment.startActivity(intent)
            }
        }
    }
}
