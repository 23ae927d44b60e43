/*
 * Exposes native actions to React Native under the module name OperateModule: vibration, toasts,
 * logging, closing the host SmartRnActivity, showing and hiding its dialogs, opening a map of the
 * settings home, and a notification-permission check. Methods that touch the activity's dialogs
 * post that work to its UI thread, because @ReactMethod calls arrive on a background thread.
 * Results go back to JS only through the Callback passed into requestPerm.
 */
package com.lorrotor.ralnolix.rn.modules

import android.os.Bundle
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.home.HomeTouchUtils
import androidx.core.app.NotificationManagerCompat
import app.util2.ActionDispatcher
import app.util2.AppUtils
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey

/**
 * module for react-native
 */
class SmartOperateModule(private val reactContext: ReactApplicationContext, private val activity: SmartRnActivity) :
    ReactContextBaseJavaModule(reactContext) {

    private val TAG = "SmartOperateModule"

    /**
     * JS looks this module up as OperateModule, not by the class name, so changing this string
     * breaks the JS callers.
     */
    override fun getName(): String {
        return "OperateModule"
    }

    @ReactMethod
    fun vibrate() {
        AppUtils.vibrate2(reactContext)
    }

    @ReactMethod
    fun toast(msg: String) {
        Logger.logError(TAG, "toast")
        AppUtils.showToast(msg)
    }

    /**
     * 关闭 react-native 页面
     */
    @ReactMethod
    fun closeReactRootView() {
        Logger.logError(TAG, "closeReactRootView")
        activity.finish()
    }

    /**
     * 显示加载框
     */
    @ReactMethod
    fun showLoading() {
        Logger.logError(TAG, "showLoading")
        activity.runOnUiThread {
            activity.tipDialog?.show()
        }
    }

    /**
     * 关闭加载框
     */
    @ReactMethod
    fun dismissLoading() {
        // Logs under the name hideLoading, although JS calls dismissLoading.
        Logger.logError(TAG, "hideLoading")
        activity.runOnUiThread{
            activity.tipDialog?.dismiss()
        }
    }

    /**
     * 关闭加载框
     */
    @ReactMethod
    fun dismissFullScreenLoading() {
        Logger.logError(TAG, "dismissFullScreenLoading")
        // Uses HomeTouchUtils directly instead of the activity's tipDialog, and does not post to
        // the UI thread here.
        HomeTouchUtils.hideLoadScreen()
    }

    /**
     * 打印日志
     */
    @ReactMethod
    fun log(tag:String?, message:String?){
        // tag and message pass through exactly as received, nulls included.
        Logger.logError(tag,message)
    }

    /**
     * use Google Map to display HOME position
     */
    @ReactMethod
    fun openHomeLocation(max:Double){
        val lat: Double
        val lng: Double
        // Coordinates are stored as integers scaled by one million: a stored lat of 48856600 gives
        // 48.8566. If either value is null, both fall back to 0.0.
        if (Business.mSettingHome?.lat != null && Business.mSettingHome?.lon != null) {
            lat = (Business.mSettingHome?.lat ?: 0) / 1e6
            lng = (Business.mSettingHome?.lon ?: 0) / 1e6
        } else {
            lat = 0.0
            lng = 0.0
        }
        val bundle = Bundle()
        bundle.putDouble("latitude", lat)
        bundle.putDouble("longitude", lng)
        bundle.putBoolean("from_rn", true)
        // Builds an intent that hosts GoogleMapFragment inside FragmentActivity, with the bundle
        // above as its extras.
        val intent = QMUIFragmentActivity.intentOf(
            reactContext,
            FragmentActivity::class.java,
            GoogleMapFragment::class.java,
            bundle
        )
        activity.startActivity(intent)
    }

    /**
     * 调用原生的 toast 方法
     */
    @ReactMethod
    fun toastApiErr(errCode:Int) {
        AppUtils.showToast(LocaleText.getErrorCodeText(errCode))
    }

    /**
     * 动态请求App权限
     */
    @ReactMethod
    fun requestPerm(permType: Int, callback: Callback){
        Logger.logError(TAG, "requestPerm permType:$permType")
        // Only permType 3 is handled; for any other type the callback is never invoked, so the JS
        // caller gets no answer.
        when (permType) {
            3 -> {
                val permCallback: (Boolean) -> Unit = {
                    Logger.logError(TAG, "requestPerm callback, $it")
                    callback.invoke(it)
                }
                // Stored on the activity before the check; the disabled path below reports through
                // this field, while the enabled path calls the local lambda.
                activity.bridgeHelper = permCallback
                if (permType == 3) {
                    val notificationManager = NotificationManagerCompat.from(activity.hostContext)
                    val notificationsEnabled = notificationManager.areNotificationsEnabled()
                    if (!notificationsEnabled) {
                        // JS gets false at once, before the explanatory dialog appears; a React
                        // Native Callback can be invoked only once, so this call cannot report a
                        // later change.
                        activity.bridgeHelper?.invoke(false)
                        activity.runOnUiThread {
                            val builder = HintDialog.DialogBuilder(activity.hostContext)
                            builder.setMessage(LocaleText.getText(StringKey.ANDROID_NO_NOTIFICATION_PERM))
                            builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ActionDispatcher(activity, 11))
                            // The new dialog replaces whatever dialog activity.loadingDialog held
                            // before.
                            activity.loadingDialog = builder.create(false)
                            activity.loadingDialog?.show()
                        }
                    } else {
                        // Notifications are already enabled, so true is reported and no dialog is
                        // shown.
                        permCallback.invoke(true)
                    }
                }
            }
        }
    }
}
