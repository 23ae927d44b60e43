/*
 * Shows a page from the Business.commonUrl site in a WebView, with a localized title and an error
 * panel. initViews binds the views, reads the "titleKey" and "relativePath" intent extras, and
 * sets up the WebView with JavaScript, a bridge object and custom clients. It loads the joined URL
 * only when that URL stays on the base URL's origin. setupLayoutListener wires the back, close and
 * reload buttons to WebBackReloadAction with the codes 0, 1 and 2. onDestroy takes the WebView
 * apart before destroying it.
 */
package com.lorrotor.ralnolix.ui.activity

import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseActivity
import app.format.StringConcat
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.WebCookies
import app.util3.ViewUtils
import app.splash.JsBridge
import app.splash.WebBackReloadAction
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient

class CommonWebActivity : BaseActivity() {
    lateinit var btnBack: ImageButton

    lateinit var btnClose: ImageButton

    lateinit var btnReload: Button

    lateinit var rlWebErr: RelativeLayout

    lateinit var progressBar: ProgressBar

    lateinit var tvHint: TextView

    lateinit var tvTitle: TextView

    lateinit var webView: WebView

    override fun getLayoutId(): Int {
        return R.layout.activity_common_web
    }

    override fun initData() {
        
    }

    override fun initViews() {
        this.webView = findViewById(2131298567)
        this.progressBar = findViewById(R.id.progress_bar)
        this.btnBack = findViewById(R.id.btn_back)
        this.btnClose = findViewById(R.id.btn_close)
        this.tvTitle = findViewById(R.id.tv_title)
        this.rlWebErr = findViewById(R.id.content_layout)
        this.tvHint = findViewById(R.id.tv_hint)
        this.btnReload = findViewById(R.id.btn_reload)
        // Without a "titleKey" extra, textByKey stays null and setText(null) leaves the title
        // empty; with one, the text is looked up through LocaleText.
        val stringExtra = intent.getStringExtra("titleKey")
        var textByKey: String? = null
        if (stringExtra != null) {
            val tag = this.tag
            Logger2.logDebug(tag, "titleKey======$stringExtra")
            textByKey = LocaleText.getTextByKey(stringExtra)
        }
        this.tvTitle.setText(textByKey)
        val tag2 = this.tag
        Logger2.logDebug(tag2, "tvTitle.text======" + this.tvTitle.getText())
        this.tvHint.setText(LocaleText.getText(StringKey.URL_NOT_FOUND))
        this.btnReload.setText(LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT))
        val webSettings = this.webView.getSettings()
        val webSettings2 = webSettings
        webSettings.setCacheMode(2)
        this.webView.setScrollBarStyle(33554432)
        webSettings2.setJavaScriptEnabled(true)
        webSettings2.setSupportZoom(false)
        webSettings2.setDomStorageEnabled(true)
        webSettings2.setBuiltInZoomControls(false)
        webSettings2.setAllowFileAccess(true)
        webSettings2.setTextZoom(100)
        webSettings2.setMixedContentMode(1)
        // Page scripts see the bridge as "ralnolixObject"; onDestroy removes it by that same name,
        // so both strings must change together.
        this.webView.addJavascriptInterface(JsBridge(), "ralnolixObject")
        this.webView.getSettings().setCacheMode(2)
        this.webView.setWebViewClient(WebErrorClient(this, 1))
        this.webView.setWebChromeClient(WebViewChromeClient(this, 1))
        // The relative path is appended to Business.commonUrl by StringConcat.concatStrings, which
        // also decides what happens when the extra is missing.
        val stringExtra2 = intent.getStringExtra("relativePath")
        val concatStrings = StringConcat.concatStrings(Business.commonUrl, stringExtra2)
        val tag3 = this.tag
        Logger2.logDebug(tag3, "url======$concatStrings")
        // Nothing loads when the joined string is empty or fails the origin check, so the WebView
        // stays blank. The check matters because a relative path starting with "@" could turn the
        // base host into user info and put another host in its place; that result fails the host
        // and userInfo comparison.
        if (concatStrings.length > 0 && isWithinCommonUrl(concatStrings)) {
            // WebCookies.syncCookies runs before loadUrl, so its work is done before the first
            // request goes out.
            WebCookies.syncCookies(getContext(), "2")
            Logger2.logError(this.tag, concatStrings)
            this.webView.loadUrl(concatStrings)
        }
    }

    /**
     * Accepts the URL only if it has a host and matches the base URL in scheme and host, ignoring
     * case, and exactly in port and userInfo. Uri.getPort gives -1 when no port is written, so an
     * explicit ":443" and a bare host count as different. Path, query and fragment are not
     * compared.
     */
    private fun isWithinCommonUrl(url: String): Boolean {
        val base = Uri.parse("${Business.commonUrl}")
        val target = Uri.parse(url)
        return target.host != null &&
            target.scheme.equals(base.scheme, true) &&
            target.host.equals(base.host, true) &&
            target.port == base.port &&
            target.userInfo == base.userInfo
    }

    override fun setupLayoutListener() {
        // The integer given to WebBackReloadAction selects which of the three actions each button
        // performs.
        ViewUtils.setOnClickAction(this.btnBack, WebBackReloadAction(this, 0))
        ViewUtils.setOnClickAction(this.btnClose, WebBackReloadAction(this, 1))
        ViewUtils.setOnClickAction(this.btnReload, WebBackReloadAction(this, 2))
    }

    override fun onDestroy() {
        // The WebView is removed from its layout and its load is stopped before destroy(), and the
        // bridge is dropped under the name it was added with.
        val parent = this.webView.getParent()
        if (parent is ViewGroup) {
            parent.removeView(this.webView)
        }
        this.webView.stopLoading()
        this.webView.setWebChromeClient(null)
        this.webView.removeJavascriptInterface("ralnolixObject")
        this.webView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent)
        }
        // Back walks the WebView's history first. Only when there is no page to go back to does
        // the activity's default handling run, which normally finishes it.
        return if (!this.webView.canGoBack()) {
            super.onKeyDown(keyCode, keyEvent)
        } else {
            this.webView.goBack()
            true
        }
    }

    /**
     * A resume while the page has not finished loading shows the bar again and resets it to 0.
     */
    override fun onResume() {
        super.onResume()
        if (this.webView.getProgress() < 100) {
            if (this.progressBar.getVisibility() != android.view.View.VISIBLE) {
                this.progressBar.setVisibility(android.view.View.VISIBLE)
            }
            this.progressBar.setProgress(0)
        }
    }

    companion object {
        const val DEFAULT_INT: Int = 0
    }
}
