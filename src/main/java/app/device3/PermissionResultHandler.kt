/*
 * Runs as a callback after either a language file download or a permission check, with the
 * behaviour fixed by mode. Mode 0 comes from the four-argument constructor. It passes the
 * downloaded text, bean, flag and config to the presenter to save. Mode 1, mode 2 and any other
 * value come from the five-argument constructor. They serve a WiFi helper, the auto-add WiFi page
 * or the scan-code WiFi page with one shared pattern. When granted and the shared BooleanRef are
 * both true, it marks the target and opens the app's system details screen. Otherwise it asks for
 * the permissions again through the target's launcher.
 */
package app.device3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.util2.WifiPermissionHelper
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody

class PermissionResultHandler : (Any?) -> Unit {

    /**
     * invoke casts source, target and payload according to this value. The five-argument
     * constructor must not be given 0, or the cast to LanguageUpdatePresenter fails.
     */
    val mode: Int
    val source: Any
    val target: Any
    val granted: Boolean
    val payload: Any

    constructor(
        presenter: LanguageUpdatePresenter,
        bean: LanguageBean,
        granted: Boolean,
        response: LangConfigResponse
    ) {
        this.mode = 0
        this.source = presenter
        this.target = bean
        this.granted = granted
        this.payload = response
    }

    constructor(
        granted: Boolean,
        state: Ref.BooleanRef,
        target: Any,
        permissions: Array<String>,
        mode: Int
    ) {
        this.mode = mode
        this.granted = granted
        this.source = state
        this.target = target
        this.payload = permissions
    }

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val holder = source as LanguageUpdatePresenter
                val consumer = target as LanguageBean
                val response = payload as LangConfigResponse
                // The invoke argument is read only in this mode. Its body string is read once and
                // passed whole to saveLanguageText.
                holder.saveLanguageText(consumer, (p1 as ResponseBody).string(), granted, response)
            }
            1 -> {
                val state = source as Ref.BooleanRef
                val helper = target as WifiPermissionHelper
                @Suppress("UNCHECKED_CAST")
                val permissions = payload as Array<String>

                // Both conditions are required. For example, granted true with state.element false
                // relaunches the request instead of opening settings. state is a shared holder, so
                // its value is read when invoke runs, not at construction.
                if (granted && state.element) {
                    // This flag is set before the settings screen starts. It stays set even if
                    // startActivity throws, because the catch only prints the stack trace.
                    helper.granted = true
                    val ctx: Context = helper.activity
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Uri.fromParts builds a "package:" URI from the app's package name, for
                    // example package:a.b.c, which points the details screen at this app.
                    intent.data = Uri.fromParts("package", ctx.packageName, null)
                    try {
                        ctx.startActivity(intent)
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                } else {
                    helper.permissionLauncher.launch(permissions)
                }
            }
            2 -> {
                val state = source as Ref.BooleanRef
                val fragment = target as AddAutoWifiFragment
                @Suppress("UNCHECKED_CAST")
                val permissions = payload as Array<String>

                if (granted && state.element) {
                    // Same flow as mode 1, except it sets pendingRefresh on the fragment and takes
                    // the context from hostContext().
                    fragment.pendingRefresh = true
                    val ctx: Context = fragment.hostContext()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.fromParts("package", ctx.packageName, null)
                    try {
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    fragment.permissionLauncher.launch(permissions)
                }
            }
            else -> {
                val state = source as Ref.BooleanRef
                val fragment = target as AddMainDeviceWifiFragment
                @Suppress("UNCHECKED_CAST")
                val permissions = payload as Array<String>

                if (granted && state.element) {
                    // Same flow again, with pendingResume set instead.
                    fragment.pendingResume = true
                    val ctx: Context = fragment.hostContext()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.fromParts("package", ctx.packageName, null)
                    try {
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // enableLauncher is the page's permission request launcher (its result goes to CallbackDispatcher 18).
                    fragment.enableLauncher.launch(permissions)
                }
            }
        }
    }
}
