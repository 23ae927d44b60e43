/*
 * Turns an RnActivity and a fixed integer code into a one-argument function object that the
 * activity can hand out as a callback. Each invoke dispatches on that code: forward a string as a
 * device event, launch the activity's permission launcher with storage or camera permissions, or
 * open the system app-details page for this package.
 */
package app.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorrotor.ralnolix.ui.activity.RnActivity

// Callbacks of RnActivity: 0 reports the current Wi-Fi SSID, the others handle permission dialogs.
class RnPermissionAction(private val activity: RnActivity, private val action: Int) : (Any?) -> Unit {
    override operator fun invoke(p0: Any?) {
        with(activity) {
            when (action) {
                0 -> {
                    // The argument must be a String; null or any other type makes this cast throw.
                    sendDeviceEvent(p0 as String, "updateCurrentWiFiSSID")
                }

                1 -> {
                    // Code 1 and every code not listed below request storage permissions; codes 2
                    // and 4 both request camera permissions.
                    requestPermissionLaunch.launch(READ_STORAGE_PERMISSIONS)
                }

                2 -> {
                    requestPermissionLaunch.launch(CAMERA_PERMISSIONS)
                }

                3 -> {
                    val context: Context = hostContext
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    // NEW_TASK lets startActivity work when hostContext is not an Activity
                    // context; the "package" URI points the settings screen at this app.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    // If the settings screen cannot be started, the exception is only printed and
                    // the callback returns normally.
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                4 -> {
                    requestPermissionLaunch.launch(CAMERA_PERMISSIONS)
                }

                5 -> {
                    val context: Context = hostContext
                    // Same app-details launch as code 3.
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
                    requestPermissionLaunch.launch(READ_STORAGE_PERMISSIONS)
                }
            }
        }
    }

}
