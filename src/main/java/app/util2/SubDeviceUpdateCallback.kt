/*
 * Decides whether to offer an upgrade dialog for one sub device after an update check returns. The
 * ignored version for that device comes from a JSON list kept by DeviceUpgradeHelper, matched on
 * the device's sid and type 1. It is then compared with the response's version name. A differing
 * version, or updateMode 2, together with updateMode above 0, leads to showUpgradeDialog.
 */
package app.util2

import androidx.appcompat.app.AppCompatActivity
import app.callback.Callback2
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.SubDevice
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SubDeviceUpdateCallback (
    val updater: DeviceUpgradeHelper,
    val subDevice: SubDevice,
    val key: String,
    val requestCode: Int,
    val activity: AppCompatActivity,
    val callback: Callback2
    ) : (Optional<SoftUpdateResponse?>) -> Unit {
        override fun invoke(response: Optional<SoftUpdateResponse?>) {
            val info = response.includeNull
            info?.info?.run {
                val sid = subDevice.sid
                var subVersion = ""
                // Look up the version ignored for this sub device in the stored ignore list
                if (updater.getSubDeviceIgnoreJson().isNotEmpty()) {
                    // Gson returns null for JSON such as "null", and the elvis turns that into an
                    // empty list; malformed JSON throws out of invoke, since nothing here catches
                    // it.
                    val ignoreList: ArrayList<DeviceIgnoreVer> = Gson().fromJson<ArrayList<DeviceIgnoreVer>>(
                        updater.getSubDeviceIgnoreJson(),
                        object : TypeToken<ArrayList<DeviceIgnoreVer>>() {}.type
                    ) ?: ArrayList()
                    // The first entry with this sid and type 1 wins; if none matches, subVersion
                    // keeps its initial value and the dialog shows unless versionName equals that
                    // value.
                    val ignored = ignoreList.firstOrNull { it.id == sid && it.type == 1 }
                    if (ignored != null) {
                        subVersion = ignored.version
                    }
                }
                if (subVersion != versionName || updateMode == 2) {
                    if(updateMode > 0) {
                        updater.showUpgradeDialog(key, requestCode, activity, updateMode, versionName, callback)
                    }
                }
            }
        }
    }
