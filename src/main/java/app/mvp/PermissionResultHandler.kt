/*
 * Handles results from the activity's Bluetooth launchers, chosen by kind: kind 0 takes an
 * activity result and closes the Bluetooth dialog whatever the outcome. Any other kind takes a map
 * from permission to granted flag and goes on to the app settings page, a fresh permission
 * request, the pending-event dialog or closing the dialog.
 */
package app.mvp

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import compat.PermissionUtils
import ble.BleManager
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity

class PermissionResultHandler(val activity: RalnoLixBaseActivity, val kind: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(p0 :Any?) {
        when (this.kind) {
            0 -> {
                val result = p0 as ActivityResult
                (activity.dismissBluetoothDialog())
            }
            else -> {
                val result = p0 as Map<*, *>
                // A false value marks a denied permission; values must be Booleans and keys
                // Strings, or the casts below throw.
                if (result.containsValue(false)) {
                    val map = mutableMapOf<Any?, Any?>()
                    for(items in result){
                       if(!(items.value as Boolean)){
                            map.put(items.key, items.value)
                       }
                    }
                    // v becomes 1 if the helper reports no rationale for any denied permission;
                    // with two denials, one such permission is enough to open settings instead of
                    // asking again.
                    var v = 0
                    for(items in map){
                       if(!PermissionUtils.shouldShowRationale(activity, items.key as String)){
                          v = 1
                       }
                    }
                    if(v != 0){
                       val context = activity.getHostContext()
                       val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                       // NEW_TASK lets the start work when the host context is not an Activity; a
                       // failed start is only printed.
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                       val fromParts = Uri.fromParts("package", context.packageName, null)
                       intent.data = fromParts
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                   } else {
                       (activity.requestBlePermissionLaunch.launch(activity.permissions))
                   }
                } else if(activity.pendingEvent != null && BleManager.instance?.bleScanner?.isEnabled() != true) {
                    (activity.showBluetoothPermissionDialog(activity.pendingEvent!!))
                } else {
                    (activity.dismissBluetoothDialog())
                }
            }
        }
    }
}
