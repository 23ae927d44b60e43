/*
 * Bridges the product description page's JavaScript to its fragment. These methods run on a
 * WebView background thread, so view updates go through a ProductDescUiRunnable posted to the
 * activity's UI thread. Mode 0 returns localized text to the page via window.setLangConfig, and
 * mode 1 sets the title.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.lorrotor.ralnolix.ui.fragment.ProductDescFragment
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder
import org.json.JSONException

class ProductDescJsBridge(val fragment: ProductDescFragment) {

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getLangConfig(fieldsStr: String) {
        Logger2.logError(fragment.logTag, "fieldsStr:$fieldsStr")
        val webText = LocaleText.getWebText(fieldsStr)
        val activity = AppUtils.getBaseActivity(fragment)
        // If the fragment has no activity, the text is built but never delivered to the page.
        activity?.runOnUiThread(ProductDescUiRunnable(fragment, webText, 0))
    }

    @JavascriptInterface
    fun getUiConfig(): String? {
        return UiConfigHolder.getUiConfigJson()
    }

    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The url is opened outside the WebView; a missing activity means nothing is started.
        AppUtils.getBaseActivity(fragment)?.startActivity(intent)
    }

    @JavascriptInterface
    fun setTitle(title: String) {
        val activity = AppUtils.getBaseActivity(fragment)
        activity?.runOnUiThread(ProductDescUiRunnable(fragment, title, 1))
    }

    @JavascriptInterface
    fun toast(msg: String) {
        AppUtils.showToast(msg)
    }
}
