/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the "type"
 * argument read in onCreate. initData looks up every view, styles them and configures the WebView.
 * It then attaches WebErrorClient and a PrivacyJsBridge under the name "ralnolixObject", syncs
 * cookies and loads the matching URL from Business. initView wires back to popBackStack and reload
 * to a fresh initData run, and onDestroy tears down the WebView that was set up. The views are
 * lateinit fields assigned in initData, so initView and onDestroy depend on initData having run
 * first.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import app.feedback.web.PrivacyJsBridge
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
import app.util2.StringKey
import app.util2.WebCookies
import app.splash.WebErrorClient

class PrivacyAndAgreementFragment : BaseFragment() {

    companion object {
        /**
         * Only this value selects the privacy page; every other type value, such as 1, falls
         * through to the user agreement.
         */
        const val PRIVACY_TYPE = 0
    }

    /**
     * Holds 0 until onCreate overwrites it from the arguments.
     */
    private var type = 0

    lateinit var wvContent: WebView
    lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageButton
    lateinit var rlWebErr: RelativeLayout
    private lateinit var tvHint: TextView
    private lateinit var btnReload: Button

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_content
    }

    override fun initView() {
        btnBack.onClick { popBackStack() }
        // Reload reruns the whole setup, so the settings, the JavaScript bridge, the cookies and
        // the URL load are all applied again.
        btnReload.onClick { initData() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments, while a missing "type" key reads as 0 and so shows the privacy page.
        val args = requireArguments()
        type = args.getInt("type")
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before destroy, and its bridge is removed under
        // the same "ralnolixObject" name it was added with.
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
        wvContent = requireView().findViewById(R.id.wv_content)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        rlWebErr = requireView().findViewById(R.id.rl_web_err)
        tvHint = requireView().findViewById(R.id.txt_hint)
        btnReload = requireView().findViewById(R.id.btn_reload)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()

        tvHint.applyLevel3ContentFont()

        applyDisabledButtonStyle(btnReload, getImageTheme())


        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)
        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)

        // LOAD_NO_CACHE sends every load to the network instead of using cached copies.
        wvContent.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvContent.scrollBarStyle =  View.SCROLLBARS_OUTSIDE_OVERLAY
        wvContent.settings.javaScriptEnabled = true
        wvContent.settings.setSupportZoom(false)
        wvContent.settings.domStorageEnabled = true
        wvContent.settings.builtInZoomControls = false
        wvContent.settings.allowFileAccess = true
        // Fixed at 100 so the system font scale does not resize the page text.
        wvContent.settings.textZoom = 100
        // Blocks HTTP subresources inside an HTTPS page.
        wvContent.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        wvContent.webViewClient = WebErrorClient(this, 5)
        wvContent.addJavascriptInterface(
            PrivacyJsBridge(this),
            "ralnolixObject"
        )
        when (type) {
            PRIVACY_TYPE -> {
                tvTitle.text = LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE)

                val url = Business.privacyUrl
                // Example: under package com.lorrotor.app lang is "1001", and under any other
                // package it is "2". syncCookies runs before loadUrl, so whatever it stores is in
                // place when the request is issued.
                val lang = if (hostContext.packageName == "com.lorrotor.app") "1001" else "2"
                WebCookies.syncCookies(hostContext, lang)
                wvContent.loadUrl(url)

            }
            else -> {
                tvTitle.text = LocaleText.getText(StringKey.USER_AGREEMENT_TITLE)

                val url = Business.agreementUrl
                val lang = if (hostContext.packageName == "com.lorrotor.app") "1001" else "2"
                WebCookies.syncCookies(hostContext, lang)
                wvContent.loadUrl(url)

            }
        }
    }

}
