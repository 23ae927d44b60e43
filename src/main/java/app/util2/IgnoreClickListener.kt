package app.util2

import androidx.appcompat.app.AppCompatActivity
import app.dialog.InfoDialog

/**
 * The upgrade prompt's second button. In mode 2 (an upgrade the device needs) it leaves the
 * device's page; otherwise it stores [version] as ignored for the device (a main device by mid, a
 * sub device by sid), so the prompt stays away until a newer version comes.
 */
class IgnoreClickListener(
    private val mode: Int,
    private val activity: AppCompatActivity,
    private val index: Int,
    private val helper: DeviceUpgradeHelper,
    private val mid: String,
    private val version: String
) : (InfoDialog) -> Any? {
    override fun invoke(dialog: InfoDialog): Any? {
        if (mode == 2) {
            activity.finish()
        } else if (index == 0) {
            helper.saveIgnoredVersion(mid, 0, version)
        } else {
            val subDevice = com.lorrotor.ralnolix.api.Business.getSubDevice(mid, index)
            if (subDevice != null) helper.saveIgnoredVersion(subDevice.sid, 1, version)
        }
        return Unit
    }
}
