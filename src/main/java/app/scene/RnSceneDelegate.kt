/*
 * Supplies the launch options and React host for a React Native activity, choosing a path by mode:
 * any non-zero mode treats the activity as RnActivity, and zero treats it as SmartRnActivity.
 * getLaunchOptions resolves the theme's background colour and stores its hex form on the activity.
 * It then fills a Bundle with ids, locale, version, server-time and UI-config values, and on the
 * RnActivity path it adds scene-warning JSON built from localized text. createReactHost passes the
 * same packages plus one IotRunnable to buildReactHost, with a JS bundle name that depends on the
 * path.
 */
package app.scene

import com.lorrotor.ralnolix.R

import android.os.Bundle
import android.util.TypedValue
import app.context.AppContextHolder
import app.callbacks.Callback2
import com.facebook.react.shell.MainReactPackage
import app.gateway.ViewHelpers
import app.iot.IotRunnable
import app.lordalia.ViewManagerPackage
import app.rnbase.RnActivityDelegate
import com.facebook.react.ReactPackage
import com.facebook.react.ReactHost
import app.spans.ForegroundSpan
import theme.ThemeResolver
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseRnActivity
import com.lorrotor.ralnolix.bean.DeviceSceneBean
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.google.gson.Gson
import com.horcrux.svg.SvgPackage

/**
 * The casts in both methods throw ClassCastException if mode and the activity's actual class
 * disagree.
 */
class RnSceneDelegate(val activity: BaseRnActivity, enabled: Boolean, val mode: Int): RnActivityDelegate(activity) {
    override fun getLaunchOptions(): Bundle? {
        when {
            mode != 0 -> {
                val activity = activity as RnActivity
                // app background color attribute
                val value = TypedValue()
                // The colour is resolved from R.attr.app_background_color into value and read by
                // resourceId; saving it in deviceIdData lets the bundle and the log below reuse
                // the same string.
                activity.deviceIdData = toHexColor(
                    ThemeResolver.resolveAttribute(
                        activity.hostContext,
                        R.attr.app_background_color, value, true).getColor(value.resourceId)
                )
                val bundle = ViewHelpers.newIntBundle(1, "apiLevel")
                bundle.putDouble("mid", activity.mainDeviceId.toDouble())
                // addr is left out entirely when subDeviceIndex is 0, so the script sees no key rather
                // than a zero.
                if (activity.subDeviceIndex != 0) {
                    bundle.putInt("addr", activity.subDeviceIndex)
                }
                // Key and field names cross here: port carries addr, while addr above carries
                // subDeviceIndex, and the log line keeps the same pairing.
                bundle.putInt("port", activity.addr)
                bundle.putString("themeColor", activity.deviceIdData)
                bundle.putBoolean("newDevice", activity.newDevice)
                bundle.putString("appCode", "2")
                val business = Business
                bundle.putString("lang", business.language)
                val context = AppContextHolder.getContext()
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // versionName can be null, so an empty string is sent in its place.
                bundle.putString("version", packageInfo.versionName ?: "")
                bundle.putString("routeName", activity.routeName)
                bundle.putBundle("routeParams", activity.routeParams)
                bundle.putDouble("serverTimeDiff", business.apiTimeDiff.toDouble())
                bundle.putString("uiConfigJson", UiConfigHolder.getUiConfigJson())
                // isDebug is fixed to false, and only this path sets it.
                bundle.putBoolean("isDebug", false)
                bundle.putString("phoneUUID", business.deviceId)

                // json stays empty unless the model has scene-warning support text, so
                // sceneWarnJSON is always present, possibly as an empty string.
                var json = ""
                val key = "device_scene_warning_support_${activity.modelCode}"
                val supportScene = LocaleText.getTextByKey(key)
                if(supportScene.isNotEmpty()){
                    val sceneConfigList = mutableListOf<DeviceSceneBean>()
                    // Both texts are split on "|": support "a|b" with config "a#1|b#2" gives
                    // entries a#1 and b#2.
                    val list = LocaleText.getTextByKey("device_scene_warning_config").split("|")
                    val sceneList = supportScene.split("|")
                    for(scene in sceneList){
                        // Each supported scene needs a config entry starting with "<scene>#"; first
                        // throws NoSuchElementException otherwise, and the earliest matching entry
                        // wins.
                        val find = list.first { it.startsWith("$scene#") }
                        // A scene whose localized name is empty is skipped, yet its config lookup
                        // above has already run and can throw.
                        val name = LocaleText.getTextByKey("device_scene_warning_name_$scene")
                        if(name.isNotEmpty()) {
                            sceneConfigList += DeviceSceneBean(name, find)
                        }
                    }
                    // Kotlin's split always returns at least one element, so this runs whenever
                    // support text exists; if no scene had a name, the JSON is "[]".
                    if(list.isNotEmpty()){
                        json = Gson().toJson(sceneConfigList)
                    }
                }
                bundle.putString("sceneWarnJSON", json)
                val logContext = AppContextHolder.getContext()
                val logVersion = logContext.packageManager.getPackageInfo(logContext.packageName, 0).versionName ?: ""
                // Records the launch values through Logger2.logError under the activity's tag.
                Logger2.logError(activity.tag, "apiLevel: ${activity.mode}, MID: ${activity.mainDeviceId}, " +
                        "addr: ${activity.subDeviceIndex}, port: ${activity.addr}, " +
                        "themeColor: ${activity.deviceIdData}, newDevice: ${activity.newDevice}" +
                        ", appCode:2, lang:${Business.language}" +
                        ", version:${logVersion}" +
                        "， sceneWarnJSON：${json}")
                return bundle
            }
            else -> {
                val app = activity as SmartRnActivity
                // app background color attribute
                val value = TypedValue()
                val theme = ThemeResolver.resolveAttribute(
                    app.hostContext,
                    R.attr.app_background_color, value, true).getColor(value.resourceId)
                // On this path the hex colour goes into pageName, then into themeColor.
                app.pageName = toHexColor(theme)
                val bundle = Bundle()
                // apiLevel takes initialState on this path.
                bundle.putInt("apiLevel", app.initialState)
                bundle.putString("themeColor", app.pageName)
                bundle.putString("appCode", "2")
                bundle.putString("lang", Business.language)
                val context = AppContextHolder.getContext()
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                bundle.putString("version", packageInfo.versionName ?: "")
                bundle.putDouble("serverTimeDiff", Business.apiTimeDiff.toDouble())
                // Null and -1 both give -1, and any other id passes through, so bundleId 7 sends 7
                // and null sends -1.
                if (app.bundleId != null && app.bundleId != -1) {
                    bundle.putInt("smartSceneId", app.bundleId!!)
                } else {
                    bundle.putInt("smartSceneId", -1)
                }
                bundle.putString("uiConfigJson", UiConfigHolder.getUiConfigJson())
                bundle.putString("phoneUUID", Business.deviceId)
                val logContext = AppContextHolder.getContext()
                val logVersion = logContext.packageManager.getPackageInfo(logContext.packageName, 0).versionName ?: ""
                Logger2.logError(app.tag, "apiLevel: ${app.initialState}, themeColor: ${app.pageName}, appCode:2, lang:${Business.language}" +
                        ",smartSceneId:${app.bundleId}" +
                        ", version:${logVersion}")
                return bundle
            }
        }
    }

    /**
     * Both paths build the same ten packages; they differ only in the IotRunnable flag and the JS
     * bundle name.
     */
    override fun createReactHost(): ReactHost? {
        when {
            mode != 0 -> {
                val activity1 = activity as RnActivity
                val application = activity1.application
                val initArray: List<ReactPackage> = listOf(MainReactPackage(), com.reactnativecommunity.blurview.BlurViewPackage(), ForegroundSpan(), com.imagepicker.c_2(1), com.imagepicker.c_2(0), ViewManagerPackage(1), ViewManagerPackage(0), Callback2(0), Callback2(1), SvgPackage())
                return this.buildReactHost(
                    activity1.hostContext,
                    ArrayList(initArray).apply {
                        this += IotRunnable(activity1, 0)
                    },
                    "${activity1.model}_Android.jsBundle")
            }
            else -> {
                val activity1 = activity as SmartRnActivity
                val application = activity1.application
                val initArray: List<ReactPackage> = listOf(MainReactPackage(), com.reactnativecommunity.blurview.BlurViewPackage(), ForegroundSpan(), com.imagepicker.c_2(1), com.imagepicker.c_2(0), ViewManagerPackage(1), ViewManagerPackage(0), Callback2(0), Callback2(1), SvgPackage())
                return this.buildReactHost(
                    activity1.hostContext,
                    ArrayList(initArray).apply {
                        // The SmartRnActivity path passes flag 1 and always loads
                        // SmartScene_Android.jsBundle.
                        this += IotRunnable(activity1, 1)
                    }, "SmartScene_Android.jsBundle")
            }
        }
    }
}
