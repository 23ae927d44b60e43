/*
 * Runs one splash-screen step chosen by kind. Kind 0 and any unlisted kind reload the language
 * config through the presenter. Kind 1 asks the server whether an upgrade exists for the installed
 * version. Kind 2 registers push, opens LoginActivity and finishes the splash. Kinds 0 and 1 and
 * the default branch cast activity.presenter to AppInitPresenter, so they throw ClassCastException
 * for any other presenter.
 */
package app.splash

import android.content.Intent
import app.util2.Logger2
import app.context.AppContextHolder
import app.device3.AppInitPresenter
import app.device3.SplashCallback as PresenterActions
import app.device3.ScreenCallbackConsumer
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpActivity
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.SplashActivity

class SplashTask(
    val activity: SplashActivity,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> run {
                (activity.presenter as AppInitPresenter).loadLanguageConfig()
            }

            1 -> run {
                val presenter = activity.presenter as AppInitPresenter
                val tag = presenter.upgradeTag
                val message = "upgradeCheck"
                // Logs the literal "upgradeCheck" at error level, under the presenter's
                // upgradeTag.
                Logger2.logError(tag, message)
                // A null versionName becomes "". Everything from the first underscore on is cut
                // off, so "2.3.1_beta" is sent as "2.3.1", while "2.3.1" is sent unchanged.
                val appVersion =
                    run {
                        val context = AppContextHolder.context()
                        val packageInfo =
                            context.packageManager.getPackageInfo(context.packageName, 0)
                        packageInfo.versionName ?: ""
                    }.let { version ->
                        // drop everything from the first underscore on
                        if (version.contains("_", false)) {
                            version.substring(0, version.indexOf("_"))
                        } else {
                            version
                        }
                    }
                // The request is bound to the view's auto-dispose scope, and presenter.view!!
                // throws if the view is already gone. The first consumer (15, action 26) receives
                // the result and the second (16, action 27) receives the error.
                ServiceGenerator
                    .createRalnolixService()
                    .upgradeCheck(
                        1,
                        appVersion,
                    ).configuration().`as`(
                    (presenter.view!! as BaseMvpActivity<*>).bindAutoDispose(),
                ).subscribe(
                    ScreenCallbackConsumer(15, PresenterActions(presenter, 26)),
                    ScreenCallbackConsumer(16, PresenterActions(presenter, 27)),
                )
            }

            2 -> run {
                // Registers push before the login screen starts, then closes the splash activity.
                RalnolixApp.instance.registerPush()
                activity.startActivity(Intent(activity.hostContext, LoginActivity::class.java))
                activity.finish()
            }

            else -> run {
                (activity.presenter as AppInitPresenter).loadLanguageConfig()
            }
        }
    }
}
