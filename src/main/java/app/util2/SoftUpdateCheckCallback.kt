/*
 * Decides whether to offer an upgrade dialog once a soft-update check returns. It unwraps the
 * optional response and, when update info is present, compares its version name with the version
 * stored as ignored under key in DeviceUpgradeHelper. A version that differs, or updateMode 2,
 * leads to showUpgradeDialog with the held request code, activity and callback. Both branches of
 * the mode switch run the same steps.
 */
package app.util2

import androidx.appcompat.app.AppCompatActivity
import app.callback.Callback2
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional

class SoftUpdateCheckCallback (
    val updater: DeviceUpgradeHelper,
    val key: String,
    val requestCode: Int,
    val activity: AppCompatActivity,
    val callback: Callback2,
    val mode: Int
    ) : (Optional<SoftUpdateResponse?>) -> Unit {
        override fun invoke(response: Optional<SoftUpdateResponse?>) {
            when(mode) {
                0 -> {
                    val info = response.includeNull
                    info?.info?.run {
                        // A response with no body or no info does nothing; updateMode 2 skips the
                        // ignored-version comparison, so that version is offered even after the
                        // user ignored it.
                        if (updater.getIgnoredVersion(key) != versionName || updateMode == 2) {
                            // An updateMode of 0 or below never shows a dialog, even for a version
                            // that was not ignored.
                            if(updateMode > 0) {
                                updater.showUpgradeDialog(key, requestCode, activity, updateMode, versionName, callback)
                            }
                        }
                    }
                }
                else -> {
                    val info = response.includeNull
                    info?.info?.run {
                        if (updater.getIgnoredVersion(key) != versionName || updateMode == 2) {
                            if(updateMode > 0) {
                                updater.showUpgradeDialog( key, requestCode, activity, updateMode, versionName, callback)
                            }
                        }
                    }
                }
            }

        }
    }
