/*
 * Shows the page from Business.getArticleWifiSet in a WebView, with a title bar, a progress bar
 * and a reload hint. initData binds and styles the views, configures the WebView, installs
 * WebErrorClient and WebViewChromeClient, exposes SydaTiaJsBridge to page scripts and loads the
 * URL when it is non-empty. Back, close and reload buttons all go to SydaTiaClickHandler with
 * codes 0, 1 and 2. onKeyDown walks the page history before letting back leave, and onDestroy
 * tears the WebView down; both read the lateinit webView, which initData must assign first.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice

import android.annotation.SuppressLint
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
import app.sydatia.SydaTiaClickHandler
import app.sydatia.SydaTiaJsBridge
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.util2.WebCookies
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment

class RouterSettingsHintFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_router_settings_hint

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var btnBack: ImageButton
    lateinit var btnClose: ImageButton
    lateinit var tvTitle: TextView
    lateinit var layoutContainer: RelativeLayout
    lateinit var tvHint: TextView
    lateinit var btnReload: Button

    override fun initView() {
        ClickUtils.setOnClick(btnBack, SydaTiaClickHandler(this, 0))
        ClickUtils.setOnClick(btnClose, SydaTiaClickHandler(this, 1))
        ClickUtils.setOnClick(btnReload, SydaTiaClickHandler(this, 2))
    }

    /**
     * Detaches the WebView from its parent, stops loading, and drops the chrome client and the
     * "ralnolixObject" bridge before calling destroy last, since a destroyed WebView must not be
     * used again. If initData never assigned webView, this access throws.
     */
    override fun onDestroy() {
        val parent = webView.parent as? ViewGroup
        parent?.removeView(webView)
        webView.stopLoading()
        webView.webChromeClient = null
        webView.removeJavascriptInterface("ralnolixObject")
        webView.destroy()
        super.onDestroy()
    }

    /**
     * A resume while the page is still loading makes the progress bar visible and resets it to 0.
     * A finished page hides it, since progress updates reach it only while resumed.
     */
    override fun onResume() {
        super.onResume()
        if (webView.progress >= 100) {
            progressBar.visibility = View.GONE
            return
        }
        if (progressBar.visibility != View.VISIBLE) {
            progressBar.visibility = View.VISIBLE
        }
        progressBar.progress = 0
    }

    /**
     * Consumes the back key only when the page has history to return to. Returning false leaves
     * other keys, and a back press on the first page, to the caller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun initData() {
        webView = requireView().findViewById(R.id.webView)
        progressBar = requireView().findViewById(R.id.progress_bar)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnClose = requireView().findViewById(R.id.btn_close)
        tvTitle = requireView().findViewById(R.id.tv_title)
        layoutContainer = requireView().findViewById(R.id.layout_container)
        tvHint = requireView().findViewById(R.id.tv_hint)
        btnReload = requireView().findViewById(R.id.btn_reload)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        TextStyleUtils.applyColorFilter(btnClose, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        ViewUtils.applyLevel3ContentFont(tvHint)
        ViewUtils.applyDisabledButtonStyle(btnReload, ViewUtils.getImageTheme())
        TextStyleUtils.applyProgressColor(progressBar)

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT_HYPER_LINK)
        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)
        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)

        // JavaScript and DOM storage are on for the page and its bridge, and zoom controls and
        // file access are off. A textZoom of 100 keeps page text at its own size whatever the
        // system font scale.
        val mWebSettings = webView.settings
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        mWebSettings.javaScriptEnabled = true
        mWebSettings.setSupportZoom(false)
        mWebSettings.domStorageEnabled = true
        mWebSettings.builtInZoomControls = false
        mWebSettings.allowFileAccess = false
        mWebSettings.textZoom = 100
        // Compatibility mode follows a modern browser's handling of mixed content, allowing some
        // insecure subresources on secure pages.
        mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webViewClient = WebErrorClient(this, 9)
        webView.webChromeClient =
            WebViewChromeClient(this, 7)

        // Pages loaded here can call SydaTiaJsBridge through the "ralnolixObject" global.
        // onDestroy removes it under the same name.
        webView.addJavascriptInterface(SydaTiaJsBridge(this), "ralnolixObject")

        val url = Business.getArticleWifiSet()
        // An empty URL leaves the WebView blank; otherwise cookies are synced with the "2"
        // argument before loadUrl, so the sync precedes the first request.
        if (url.isNotEmpty()) {
            WebCookies.syncCookies(hostContext, "2")
            Logger2.logError(TAG, url)
            webView.loadUrl(url)
        }
    }
}
