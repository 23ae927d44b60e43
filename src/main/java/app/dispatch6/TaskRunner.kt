package app.dispatch6

import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import clicks.ClickAction
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import encoder.EncoderCallback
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
                AppUtils.findActivity(target as ControllerSettingsFragment)?.finish()
            }
            17 -> {
                val fragment = target as GoogleMapFragment
                // The updater is stopped and dropped before the stop is reported.
                fragment.locationUpdater?.stop()
                fragment.locationUpdater = null
                GoogleMapFragment.onLocationStopped(fragment)
            }
            19 -> ((target as MemberListFragment).getPresenter() as MemberListPresenter).refreshMembers(false)
            20 -> (target as RoomFragment).rvPanel.o0(0)
            22 -> (target as EncoderCallback).execute()
            23 -> {
                val activity = target as RalnoLixBaseActivity
                val dialog = activity.maintenanceDialog
                // An existing dialog is reused and a new one is built only when none exists or it
                // is hidden. It cannot be closed by back or by an outside touch, only through the
                // OK button.
                if (dialog == null || !dialog.isShowing) {
                    val builder = HintDialog.DialogBuilder(activity.getHostContext())
                    val builderDialog = builder.dialog
                    builder.setMessage(LocaleText.text(StringKey.SERVER_MAINTENANCE_HINT))
                    builderDialog.setCancelable(false)
                    builderDialog.setCanceledOnTouchOutside(false)
                    builder.setPositiveButton(LocaleText.text(StringKey.BUTTON_OK_TEXT), ClickAction(17))
                    activity.maintenanceDialog = builder.build(false)
                }
                // show is called in both cases.
                activity.maintenanceDialog?.show()
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }

}
