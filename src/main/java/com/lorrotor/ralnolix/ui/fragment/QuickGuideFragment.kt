/*
 * Shows the quick guide page from Business.quickGuide in a full-screen WebView, hiding the top bar
 * and painting the content area white. Creating the fragment clears Business.firstTimeOpen.
 * initData looks up the views and configures the WebView with a QuickGuideJsBridge named
 * "ralnolixObject" and WebErrorClient. It then loads the URL, or shows the error panel when the
 * URL is empty. The back key is always handled inside this fragment, and onDestroy detaches and
 * destroys the WebView set up in initData.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.feedback.web.QuickGuideJsBridge
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import click.onClick
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.WebCookies
import app.splash.WebErrorClient

class QuickGuideFragment : BaseFragment() {

    companion object {
        const val TYPE_GUIDE = 0
    }

    private lateinit var llContent: LinearLayout
    private lateinit var topbar: RelativeLayout
    lateinit var wvContent: WebView
    lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageButton
    lateinit var rlWebErr: RelativeLayout
    private lateinit var tvHint: TextView
    private lateinit var btnReload: Button

    /**
     * Always consumes the back key: it goes back in the page history when possible and pops the
     * fragment otherwise, so false is returned only for other keys.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvContent.canGoBack()) {
                wvContent.goBack()
            } else {
                popBackStack()
            }
            return true
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_content
    }

    override fun initView() {
        btnBack.onClick { popBackStack() }
        // Reload reruns initData, which reads Business.quickGuide again and either loads it or
        // shows the error panel.
        btnReload.onClick { initData() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared as soon as the fragment is created, before the page loads or any failure is
        // known.
        Business.firstTimeOpen = false
    }

    override fun onDestroy() {
        val parentView = wvContent.parent
        if (parentView is ViewGroup) {
            parentView.removeView(wvContent)
        }
        wvContent.apply {
            stopLoading()
            webChromeClient = null
            removeJavascriptInterface("ralnolixObject")
            destroy()
        }
        super.onDestroy()
    }

    override fun initData() {
        llContent = requireView().findViewById(R.id.ll_content)
        topbar = requireView().findViewById(R.id.topbar)
        wvContent = requireView().findViewById(R.id.wv_content)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        rlWebErr = requireView().findViewById(R.id.rl_web_err)
        tvHint = requireView().findViewById(R.id.txt_hint)
        btnReload = requireView().findViewById(R.id.btn_reload)


        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)

        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)

        tvTitle.text = LocaleText.getText(StringKey.LOGIN_QUICK_GUIDE)
        btnBack.setImageResource(R.drawable.ic_back)
        topbar.visibility = View.GONE
        llContent.setBackgroundColor(hostContext.getColor(R.color.white))

        // cacheMode is not set here, so unlike the other web fragments this page loads with the
        // WebView's default cache behaviour.
        wvContent.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        wvContent.settings.javaScriptEnabled = true
        wvContent.settings.setSupportZoom(false)
        wvContent.settings.domStorageEnabled = true
        wvContent.settings.builtInZoomControls = false
        wvContent.settings.allowFileAccess = true
        wvContent.settings.textZoom = 100
        wvContent.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        wvContent.addJavascriptInterface(
            QuickGuideJsBridge(this),
            "ralnolixObject"
        )
        wvContent.webViewClient = WebErrorClient(this, 7)
        // Both branches set both visibilities, so a reload that now finds a URL hides the error
        // panel and shows the WebView again.
        val quickGuide = Business.quickGuide
        if (quickGuide.isNotEmpty()) {
            wvContent.visibility = View.VISIBLE
            rlWebErr.visibility = View.GONE
            // The cookie language is always "2" here, whatever the package name.
            val lang = "2"
            WebCookies.syncCookies(hostContext, lang)
            
            Logger2.logError(logTag, "url:$quickGuide")
            wvContent.loadUrl(quickGuide)
        } else {
            wvContent.visibility = View.GONE
            rlWebErr.visibility = View.VISIBLE
        }
    }
}
