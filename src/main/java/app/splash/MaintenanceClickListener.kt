package app.splash

import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.activity.SplashActivity

/**
 * OK of the maintenance notice. Inside the window the app cannot be used, so the splash closes;
 * a notice of a coming window only informs, and the start goes on with the language list.
 */
class MaintenanceClickListener(
    val activity: SplashActivity,
    val inTime: Boolean,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        (value as InfoDialog).dismiss()
        if (inTime) {
            activity.finish()
        } else {
            activity.fetchLanguageList()
        }
    }
}
