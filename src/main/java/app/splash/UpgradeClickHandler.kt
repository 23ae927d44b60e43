package app.splash

import android.content.Intent
import android.net.Uri
import app.device3.AppInitPresenter
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import kotlin.system.exitProcess

/**
 * Buttons of the splash upgrade dialog. Built as (activity, upgrade) it is "upgrade": the new
 * version's url opens and the app exits. Built as (upgrade, activity) it is the cancel button: a
 * forced upgrade (mode 2) leaves the app, an optional one goes on with the start.
 */
class UpgradeClickHandler private constructor(
    val activity: SplashActivity,
    val upgrade: UpgradeResponse,
    val kind: Int,
) : (Any?) -> Unit {

    constructor(activity: SplashActivity, upgrade: UpgradeResponse) : this(activity, upgrade, 0)

    constructor(upgrade: UpgradeResponse, activity: SplashActivity) : this(activity, upgrade, 1)

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.fileUrl)))
                RalnolixApp.instance.finishAllActivities()
                exitProcess(0)
            }

            else -> {
                if (upgrade.updateMode == 2) {
                    activity.finish()
                } else {
                    (activity.getPresenter() as AppInitPresenter).checkAgreementUpdate()
                }
            }
        }
    }
}
