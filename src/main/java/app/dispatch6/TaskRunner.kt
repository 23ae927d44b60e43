/*
 * Runs follow-up work for several screens: closing a settings screen's activity, restarting map
 * location, refreshing the member list, scrolling a room panel to its top and showing a server
 * maintenance notice. The maintenance branch stores its dialog in the activity's loadingHandle,
 * and a dialog that is already showing is shown again rather than rebuilt.
 */
package app.dispatch6

import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.api.Business
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.device3.MemberListPresenter
import java.util.ArrayList

/**
 * One Runnable serves many posted actions. kind picks the branch, and target must have the type
 * that branch casts to, or run throws ClassCastException. A kind with no branch here throws.
 */
class TaskRunner(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                // Nothing happens when no activity is found for the fragment.
                AppUtils.findActivity(target as ControllerSettingsFragment)?.finish()
            }
            17 -> {
                val fragment = target as GoogleMapFragment
                fragment.locationClient?.removeUpdates()
                // The old client is stopped and cleared before showMapLocation is called.
                fragment.locationClient = null
                GoogleMapFragment.showMapLocation(fragment)
            }
            19 -> ((target as MemberListFragment).getPresenter() as MemberListPresenter).fetchMembers(false)
            20 -> (target as RoomFragment).rvPanel.scrollToPosition(0)
            23 -> {
                val activity = target as RalnoLixBaseActivity
                val dialog = activity.loadingHandle
                // A new dialog is built when none is stored or the stored one is hidden.
                if (dialog == null || !dialog.isShowing) {
                    val builder = HintDialog.DialogBuilder(activity.getHostContext())
                    val builderDialog = builder.dialog
                    builder.setMessage(LocaleText.getText(StringKey.SERVER_MAINTENANCE_HINT))
                    builderDialog.setCancelable(false)
                    builderDialog.setCanceledOnTouchOutside(false)
                    // Tapping OK resets Business.isMaintenanceDialog to false, and the back key or
                    // an outside touch cannot dismiss the dialog.
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT)) { _: InfoDialog -> Business.isMaintenanceDialog = false }
                    activity.loadingHandle = builder.create(false)
                }
                activity.loadingHandle?.show()
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }

}
