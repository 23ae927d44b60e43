/*
 * Exposes methods that JavaScript on the device record web page can call: localized text, UI
 * config, opening a URL in an outside browser, and toasts. These calls run on a WebView background
 * thread, so the language text is handed back through TaskRunnable on the activity's UI thread.
 */
package app.device.handler

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import app.async.TaskRunnable
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.fragment.device.DeviceRecordWebFragment

class WebJsBridge(private val fragment: DeviceRecordWebFragment) {

    @JavascriptInterface
    fun getLangConfig(fieldsStr: String) {
        Logger2.logError(fragment.TAG, "fieldsStr:" + fieldsStr)
        // The lookup runs off the UI thread. If the fragment has no activity, the result is
        // dropped.
        val webText = LocaleText.getWebText(fieldsStr)
        val activity = AppUtils.findActivity(fragment)
        activity?.runOnUiThread(TaskRunnable(10, fragment, webText))
    }

    @JavascriptInterface
    fun getUiConfig(): String? {
        // The string is returned to the page's JavaScript as the call's result.
        return UiConfigHolder.getUiConfigJson()
    }

    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        intent.setAction("android.intent.action.VIEW")
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing the component and selector keeps the intent implicit, so the system picks a
        // browsable app.
        intent.setComponent(null)
        intent.setSelector(null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val mContext = AppUtils.findActivity(fragment)
        // With no activity found, no browser is opened.
        if (mContext != null) {
            mContext.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun toast(msg: String) {
        AppUtils.showToast(msg)
    }
}
