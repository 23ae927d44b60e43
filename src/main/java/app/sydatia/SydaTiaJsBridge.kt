/*
 * Exposes methods that page JavaScript can call on the fragment's web view. These calls arrive off
 * the UI thread, so results that touch views are posted through runOnUiThread to SydaTiaUpdater.
 * Mode 0 sends localized text back into the page, and mode 1 sets the title.
 */
package app.sydatia

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import org.json.JSONException

class SydaTiaJsBridge(private val fragment: RouterSettingsHintFragment) {
    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no activity is found, the browser is silently not opened.
        AppUtils.getActivity(fragment)?.startActivity(intent)
    }

    @JavascriptInterface
    fun toast(msg: String) {
        AppUtils.showToast(msg)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getLangConfig(fieldsStr: String) {
        Logger2.log(fragment.logTag, "fieldsStr:$fieldsStr")
        val text = LocaleText.getWebText(fieldsStr)
        AppUtils.getActivity(fragment)?.runOnUiThread(SydaTiaUpdater(fragment, text, 0))
    }

    /**
     * Returns its string straight to the calling script, without posting to the UI thread.
     */
    @JavascriptInterface
    fun getUiConfig(): String {
        return UiConfigHolder.getUiConfigJson()
    }

    @JavascriptInterface
    fun setTitle(title: String) {
        AppUtils.getActivity(fragment)?.runOnUiThread(SydaTiaUpdater(fragment, title, 1))
    }
}
