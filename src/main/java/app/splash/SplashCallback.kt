/*
 * Reacts to a value handed back to the splash screen, with kind choosing the action. Kind 0 takes
 * an InfoDialog, marks the flow ready and moves on to login. Any other kind takes an Int page type
 * and opens the privacy and agreement fragment inside WebActivity.
 */
package app.splash

import app.dialog.InfoDialog
import app.gateway.ViewHelpers
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class SplashCallback(
    val activity: SplashActivity,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> run {
                // The cast only checks the type, so a value that is not an InfoDialog throws
                // ClassCastException before flowReady is set.
                value as InfoDialog
                activity.flowReady = true
                activity.goToLogin()
            }

            else -> {
                val type = value as Int
                // The page type is stored under the key "type", and the bundle becomes the
                // fragment's arguments.
                val args =
                    ViewHelpers.newIntBundle(
                        type,
                        "type",
                    )
                activity.startActivity(
                    QMUIFragmentActivity.intentOf(
                        activity.hostContext,
                        WebActivity::class.java,
                        PrivacyAndAgreementFragment::class.java,
                        args,
                    ),
                )
            }
        }
    }
}
