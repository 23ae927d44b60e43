/*
 * Shows a smart speaker's guide page in a WebView. onCreate reads a SmartSpeakerBean from the
 * "data" argument, and initView then finds and styles the views, configures the WebView and loads
 * the guide URL built from the bean's articleId. The progress field is not changed in this file;
 * onResume redraws the progress bar from whatever value it holds. The back key steps through the
 * WebView's history first, and onDestroy tears the WebView down before the fragment itself is
 * destroyed.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.feedback.web.SmartSpeakerWebClickHandler
import app.feedback.web.UiConfigBridge
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient
import app.util2.LocaleText
import app.util2.UiConfigUtils as ProgressBarUtils
import app.util2.StringKey
import app.util2.WebCookies
import app.util2.TextStyleUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.SmartSpeakerBean

class SmartSpeakerWebFragment : BaseFragment() {
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var btnBack: ImageButton
    lateinit var ivLogo: ImageView
    lateinit var tvTitle: TextView
    lateinit var rlWebErr: RelativeLayout
    lateinit var tvHint: TextView
    lateinit var btnReload: Button
    var smartSpeakerBean: SmartSpeakerBean? = null

    // WebView 加载进度，回到前台时用于刷新进度条
    var progress = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_smart_speaker_web
    }

    override fun initView() {
        // 控件初始化
        webView = requireView().findViewById(R.id.webView)
        progressBar = requireView().findViewById(R.id.pb_progress)
        btnBack = requireView().findViewById(R.id.btn_back)
        ivLogo = requireView().findViewById(R.id.iv_logo)
        tvTitle = requireView().findViewById(R.id.tv_title)
        rlWebErr = requireView().findViewById(R.id.layout_error)
        tvHint = requireView().findViewById(R.id.tv_hint)
        btnReload = requireView().findViewById(R.id.btn_reload)
        TextStyleUtils.applyNavigationTitleFont(tvTitle)
        TextStyleUtils.applyImportantIcon(btnBack)
        TextStyleUtils.applyLevel3ContentFont(tvHint)
        TextStyleUtils.applyDisabledButtonStyle(btnReload, TextStyleUtils.imageTheme)
        ProgressBarUtils.applyProgressColor(progressBar)
        // 设置显示
        tvHint.setText(LocaleText.getText(StringKey.URL_NOT_FOUND))
        btnReload.setText(LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT))
        // The bean supplies the title and the logo is hidden; without a bean, the title and logo
        // keep whatever the layout gives them.
        if (smartSpeakerBean != null) {
            tvTitle.text = smartSpeakerBean!!.title
            ivLogo.setVisibility(View.GONE)
        }


        // WebView 设置
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setSupportZoom(false)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setBuiltInZoomControls(false)
        webView.getSettings().setAllowFileAccess(true)
        // Fixes page text at 100 percent, so the system font scale does not resize the page.
        webView.getSettings().setTextZoom(100)
        // 兼容模式(https页面中仅允许http图片等被动内容混合加载)， 不加载 非安全链接 的脚本
        webView.getSettings()
            .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

        // 注册供页面js调用的对象
        webView.addJavascriptInterface(
            UiConfigBridge(), "ralnolixObject"
        )

        // 设置页面访问站点
        webView.setWebViewClient(WebErrorClient(this, 8))
        webView.setWebChromeClient(WebViewChromeClient(this, 6))
        val bean = smartSpeakerBean
        // With no bean the URL is empty, so the check below skips both the cookie sync and the
        // page load.
        val url = if (bean != null) {
            Business.getSmartSpeakerGuide(bean.articleId)
        } else {
            ""
        }
        if (url.length > 0) {
            // Cookies are synced before loadUrl so the very first request carries them.
            WebCookies.syncCookies(hostContext, "2")
            webView.loadUrl(url)
        }
    }

    override fun initListener() {
        ViewUtils.setClickListener(btnBack, SmartSpeakerWebClickHandler(this, 0))
        ViewUtils.setClickListener(btnReload, SmartSpeakerWebClickHandler(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取数据
        val argument = requireArguments().getParcelable<Parcelable>("data")
        // The safe cast gives null both when the key is missing and when the parcelable is some
        // other type.
        smartSpeakerBean = argument as? SmartSpeakerBean
        // closePage() does not stop onCreate, so initView must still cope with a null bean, which
        // it does through its null checks.
        if (smartSpeakerBean == null) {
            closePage()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key; false lets the caller handle it, for example once
        // the WebView has no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /**
     * Teardown order matters: detach from the parent, stop loading, drop the chrome client and the
     * "ralnolixObject" bridge, and only then destroy, because the WebView cannot be used after
     * destroy(). All of this runs before super.onDestroy().
     */
    override fun onDestroy() {
        val parent = webView.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView.stopLoading()
        webView.setWebChromeClient(null)
        webView.removeJavascriptInterface("ralnolixObject")
        webView.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // For example, progress 45 shows the bar at 45, while 100 or more hides it.
        if (progress < 100) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE)
            }
            progressBar.setProgress(progress)
        } else {
            progressBar.setVisibility(View.GONE)
        }
    }
}
