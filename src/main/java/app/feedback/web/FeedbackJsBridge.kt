/*
 * Exposes methods to the JavaScript of the page in FeedbackFragment's web view. Calls that change
 * views are posted to the activity's UI thread as a FeedbackUiRunnable: kind 1 sets the title and
 * kind 0 sends the language text. When getBaseActivity returns null, nothing is posted or started.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import org.json.JSONException
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder

class FeedbackJsBridge(private val fragment: FeedbackFragment) {

    /**
     * 返回UI配置
     */
    @JavascriptInterface
    fun getUiConfig(): String {
        return UiConfigHolder.getUiConfigJson()
    }

    /**
     * 提示信息
     */
    @JavascriptInterface
    fun toast(msg: String) {
        AppUtils.showToast(msg)
    }

    /**
     * 通过网络浏览器加载url
     */
    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        // ACTION_VIEW on the parsed URL lets the system choose an outside app, such as a browser,
        // to open it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppUtils.getBaseActivity(fragment)?.startActivity(intent)
    }

    /**
     * 更新APP标题栏
     */
    @JavascriptInterface
    fun setTitle(title: String) {
        AppUtils.getBaseActivity(fragment)?.runOnUiThread(FeedbackUiRunnable(fragment, title, 1))
    }

    /**
     * 获取web语言包
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getLangConfig(fieldsStr: String) {
        Logger2.logError(fragment.logTag, "fieldsStr:$fieldsStr")
        // The translated text goes back to the page through window.setLangConfig rather than as a
        // return value.
        val translatedText = LocaleText.getWebText(fieldsStr)
        AppUtils.getBaseActivity(fragment)?.runOnUiThread(FeedbackUiRunnable(fragment, translatedText, 0))
    }
}
