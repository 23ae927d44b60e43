package app.mvp

import app.dialog.InfoDialog
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity

/**
 * Confirm button of the removed-from-home notice; the listener gets the dialog. Kind 0 returns to
 * the main page, kind 1 (no current home) to home creation.
 */
class HomeRemovedClickListener(val homeId: String, val activity: RalnoLixBaseActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(dialog: Any?) {
        when (kind) {
            0 -> RalnoLixBaseActivity.backToMainFragment(homeId, activity, dialog as InfoDialog)
            else -> RalnoLixBaseActivity.backToCreateHome(homeId, activity, dialog as InfoDialog)
        }
    }
}
