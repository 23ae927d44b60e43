/*
 * Dispatches one callback for BackgroundSelectFragment, picked by the caseIndex fixed at
 * construction, so each instance is wired to a single dialog button, click or choice listener. p1
 * is cast to the type that case expects (InfoDialog, View or Int), and a mismatched argument
 * throws ClassCastException. Cases 0 and 6 open the app's system details page, cases 1 and 2
 * request fragment.albumPermissions, case 3 and any other index request
 * fragment.cameraPermissions, case 4 goes back, and case 5 chooses between album and camera.
 */
package app.device.handler

import android.content.Intent
import android.net.Uri
import android.view.View
import app.dialog.InfoDialog
import app.util2.Logger2
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment

internal class BackgroundSelectAction(
    private val fragment: BackgroundSelectFragment,
    private val caseIndex: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                p1 as InfoDialog
                BackgroundSelectFragment.INITIAL_VALUE
                // Open the system settings page of this app
                val context = fragment.getHostContext()
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the host context is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The package: URI names which app the details screen shows.
                intent.data = Uri.fromParts("package", context.packageName, null)
                // Any exception from startActivity, such as no activity handling this action, is
                // printed and swallowed, so the dialog callback returns normally.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            1 -> {
                p1 as InfoDialog
                BackgroundSelectFragment.INITIAL_VALUE
                fragment.permissionLauncher.launch(fragment.albumPermissions)
            }
            2 -> {
                p1 as InfoDialog
                BackgroundSelectFragment.INITIAL_VALUE
                fragment.permissionLauncher.launch(fragment.albumPermissions)
            }
            3 -> {
                p1 as InfoDialog
                BackgroundSelectFragment.INITIAL_VALUE
                val cameraPermissions = fragment.cameraPermissions
                GatewayHelper.logErrorWithNumber("CAREMA_PERM size : ", cameraPermissions.size, Logger2, fragment.TAG)
                fragment.permissionLauncher.launch(cameraPermissions)
            }
            4 -> {
                p1 as View
                BackgroundSelectFragment.INITIAL_VALUE
                fragment.goBack()
            }
            5 -> {
                p1 as Int
                BackgroundSelectFragment.INITIAL_VALUE
                // Only 1 (album) and 2 (camera) act; any other value is ignored without feedback.
                if (p1 == 1) {
                    fragment.openAlbum()
                } else if (p1 == 2) {
                    fragment.openCamera()
                }
            }
            6 -> {
                p1 as InfoDialog
                BackgroundSelectFragment.INITIAL_VALUE
                // Open the system settings page of this app
                val context = fragment.getHostContext()
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.fromParts("package", context.packageName, null)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                p1 as InfoDialog
                BackgroundSelectFragment.INITIAL_VALUE
                fragment.permissionLauncher.launch(fragment.cameraPermissions)
            }
        }
    }
}
