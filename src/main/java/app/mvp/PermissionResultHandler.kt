package app.mvp

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import compat.PermissionUtils
import ble.BleManager
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity

class PermissionResultHandler(val filePath: RalnoLixBaseActivity, val kind: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(p0 :Any?) {
        when (this.kind) {
            0 -> {
                val result = p0 as ActivityResult
                (filePath.dismissBluetoothDialog())
            }
            else -> {
                // Other kinds receive a map from permission name to granted flag.
                val result = p0 as Map<*, *>
                if (result.containsValue(false)) {
                    val map = mutableMapOf<Any?, Any?>()
                    for(items in result){
                       if(!(items.value as Boolean)){
                            map.put(items.key, items.value)
                       }
                    }
                    var v = 0
                    for(items in map){
                       // One denied permission without a rationale is enough to open the app
                       // settings page. Otherwise the permission request is launched again.
                       if(!PermissionUtils.shouldShowRationale(filePath, items.key as String)){
                          v = 1
                       }
                    }
                    if(v != 0){
                       val com = filePath.getHostContext()
                       val responseCode = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                       responseCode.addFlags(268435456)
                       val fromParts = Uri.fromParts("package", com.packageName, null)
                       responseCode.data = fromParts
                        // If no settings screen can be started, the error is only logged.
                        try {
                            com.startActivity(responseCode)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                   } else {
                       (filePath.requestBlePermissionLaunch.launch(filePath.permissions))
                   }
                } else if(filePath.pendingEvent != null && BleManager.instance?.bleScanner?.isEnabled() != true) {
                    (filePath.showBluetoothPermissionDialog(filePath.pendingEvent!!))
                } else {
                    (filePath.dismissBluetoothDialog())
                }
            }
        }
    }
}
