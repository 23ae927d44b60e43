/*
 * Shows the product description page from Business.productUrl in a WebView with a progress bar.
 * initData looks up and styles the views and configures the WebView. It then attaches
 * WebErrorClient, WebViewChromeClient and a ProductDescJsBridge named "ralnolixObject", syncs
 * cookies and loads the URL if it is not empty. onKeyDown lets the back key step through the page
 * history first, and onResume keeps the progress bar in step with the page's load progress.
 * onDestroy detaches and destroys the WebView. All views are lateinit fields set in initData, so
 * initView, onResume and onDestroy depend on it having run.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.feedback.web.ProductDescJsBridge
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import click.onClick
import theme.applyDisabledButtonStyle
import theme.applyImportantIcon
import theme.applyLevel3ContentFont
import theme.applyNavigationTitleFont
import theme.getImageTheme
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.WebCookies
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient

class ProductDescFragment : BaseFragment()  {

    companion object {
        const val PRODUCT_TYPE = 0
    }

    lateinit var wvProduct: WebView
    lateinit var progressBar: ProgressBar
    private lateinit var btnBack: ImageButton
    lateinit var btnClose: ImageButton
    lateinit var tvTitle: TextView
    lateinit var rlWebErr: RelativeLayout
    private lateinit var tvHint: TextView
    private lateinit var btnReload: Button

    /**
     * Returns true only when the WebView had history to go back to; on the first page, or for any
     * other key, false reports the key as not consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvProduct.canGoBack()) {
                wvProduct.goBack()
                return true
            }
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_produce_desc
    }

    override fun initView() {
        // Back and close both pop the fragment, whatever page of the web history is showing.
        btnBack.onClick {
            popBackStack()
        }
        btnClose.onClick {
            popBackStack()
        }
        // Reload repeats the full initData setup, including the bridge, the cookies and the URL
        // load.
        btnReload.onClick { initData() }
    }

    override fun onDestroy() {
        val parentView = wvProduct.parent
        if (parentView is ViewGroup) {
            parentView.removeView(wvProduct)
        }
        wvProduct.apply {
            stopLoading()
            webChromeClient = null
            removeJavascriptInterface("ralnolixObject")
            destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A resume while the page is still loading shows the progress bar again and resets it to 0.
        // A load that ended while paused never hid the bar, so a finished page hides it here.
        if (wvProduct.progress >= 100) {
            progressBar.visibility = View.GONE
            return
        }
        if (progressBar.visibility != View.VISIBLE) {
            progressBar.visibility = View.VISIBLE
        }
        progressBar.progress = 0
    }

    override fun initData() {
        wvProduct = requireView().findViewById(R.id.wv_product)
        progressBar = requireView().findViewById(R.id.progress_bar)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnClose = requireView().findViewById(R.id.btn_close)
        tvTitle = requireView().findViewById(R.id.tv_title)
        rlWebErr = requireView().findViewById(R.id.rl_web_err)
        tvHint = requireView().findViewById(R.id.txt_hint)
        btnReload = requireView().findViewById(R.id.btn_reload)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()

        // The close icon is tinted from the UI config's auxiliary icon colour instead of the
        // important-icon style used for back.
        UiConfigUtils.applyColorFilter(btnClose, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)

        tvHint.applyLevel3ContentFont()

        applyDisabledButtonStyle(btnReload, getImageTheme())

        UiConfigUtils.applyProgressColor(progressBar)
        

        tvTitle.text = LocaleText.getText(StringKey.ABOUT_PRODUCT_DESC)

        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)

        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)

        // The page uses no cache, a fixed 100 percent text zoom and no mixed content, the same
        // settings as the privacy and agreement fragment.
        wvProduct.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvProduct.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        wvProduct.settings.javaScriptEnabled = true
        wvProduct.settings.setSupportZoom(false)
        wvProduct.settings.domStorageEnabled = true
        wvProduct.settings.builtInZoomControls = false
        wvProduct.settings.allowFileAccess = true
        wvProduct.settings.textZoom = 100
        wvProduct.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        wvProduct.webViewClient = WebErrorClient(this, 6)

        // Unlike the other web fragments, this one sets a chrome client, which onDestroy clears
        // again.
        wvProduct.webChromeClient = WebViewChromeClient(this, 5)

        wvProduct.addJavascriptInterface(
            ProductDescJsBridge(this),
            "ralnolixObject"
        )

        // An empty URL skips both cookies and loading, so the WebView stays blank and this code
        // does not show the error panel.
        Business.productUrl.let {
            if (it.isNotEmpty()) {
                val appName = hostContext.packageName
                // The cookie language value depends only on the package name: "1001" for
                // com.lorrotor.app, "2" for any other.
                val lang = if (appName == "com.lorrotor.app") {
                    "1001"
                } else {
                    "2"
                }

                WebCookies.syncCookies(hostContext, lang)

                // Logs the URL through the error-level logger under logTag just before loading it.
                Logger2.logError(logTag, it)
                wvProduct.loadUrl(it)
            }
        }

    }

}
