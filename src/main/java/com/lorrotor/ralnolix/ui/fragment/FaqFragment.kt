package com.lorrotor.ralnolix.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.feedback.web.FaqActivityResultHandler
import app.feedback.web.FaqClickHandler
import app.feedback.web.FaqJsBridge
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient
import app.util2.ImagePickerUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.WebCookies
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import contract.PermissionRequestContract
import androidx.activity.result.ActivityResultLauncher

/**
 * The FAQ web page (Business.FEEDBACK_URL) shown in WebActivity, written from what its handlers use
 * (FaqJsBridge, FaqClickHandler, FaqActivityResultHandler, WebErrorClient and WebViewChromeClient
 * kind 2), on the pattern of FeedbackFragment. Its bottom button opens the feedback list.
 */
class FaqFragment : BaseFragment() {
    lateinit var wvFAQ: WebView
    lateinit var progressBar: ProgressBar
    lateinit var btnBack: ImageButton
    lateinit var btnClose: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnFeedback: TextView
    lateinit var rlWebErr: RelativeLayout
    lateinit var tvHint: TextView
    lateinit var btnReload: Button
    lateinit var startAlbumLaunch: ActivityResultLauncher<Any>
    lateinit var startCameraLaunch: ActivityResultLauncher<Any>
    lateinit var requestPermissionLaunch: ActivityResultLauncher<Any>
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var photoUri: Uri? = null
    /** The page's last load progress; WebViewChromeClient keeps it while the views are not shown. */
    var progress: Int = 0
    val cameraPermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) arrayOf(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) else arrayOf(Manifest.permission.CAMERA)

    /** Back walks the page history first; at its first page back is left to the caller. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && wvFAQ.canGoBack()) {
            wvFAQ.goBack()
            return true
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAlbumLaunch = registerForActivityResult(PermissionRequestContract(3), FaqActivityResultHandler(this, 0))
        startCameraLaunch = registerForActivityResult(PermissionRequestContract(3), FaqActivityResultHandler(this, 1))
        requestPermissionLaunch = registerForActivityResult(PermissionRequestContract(1), FaqActivityResultHandler(this, 2))
    }

    override fun initData() {
        wvFAQ = requireView().findViewById(R.id.wv_feedback)
        progressBar = requireView().findViewById(R.id.progress_webview)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnClose = requireView().findViewById(R.id.exit_from_webDialog)
        tvTitle = requireView().findViewById(R.id.text_title)
        btnFeedback = requireView().findViewById(R.id.btn_create)
        rlWebErr = requireView().findViewById(R.id.ll_load_failed)
        tvHint = requireView().findViewById(R.id.tv_webLoad_hint)
        btnReload = requireView().findViewById(R.id.btn_webLoad_reload)
        tvTitle.text = LocaleText.getText(StringKey.FAQ_TITLE)
        btnFeedback.text = LocaleText.getText(StringKey.FEEDBACK_TITLE)
        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)
        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)
        wvFAQ.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvFAQ.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        wvFAQ.settings.javaScriptEnabled = true
        wvFAQ.settings.setSupportZoom(false)
        wvFAQ.settings.domStorageEnabled = true
        wvFAQ.settings.builtInZoomControls = false
        wvFAQ.settings.allowFileAccess = true
        wvFAQ.settings.textZoom = 100
        wvFAQ.webViewClient = WebErrorClient(this, 2)
        wvFAQ.webChromeClient = WebViewChromeClient(this, 2)
        wvFAQ.addJavascriptInterface(FaqJsBridge(this), "ralnolixObject")
        val url = Business.FEEDBACK_URL
        if (url.isNotEmpty()) {
            WebCookies.syncCookies(hostContext, "2")
            wvFAQ.loadUrl(url)
        }
    }

    override fun initView() {
        ViewUtils.setClickListener(btnBack, FaqClickHandler(this, 6))
        ViewUtils.setClickListener(btnClose, FaqClickHandler(this, 7))
        ViewUtils.setClickListener(btnReload, FaqClickHandler(this, 8))
        ViewUtils.setClickListener(btnFeedback, FaqClickHandler(this, 9))
    }

    /** Shows the progress the page reached while this fragment was not resumed. */
    override fun onResume() {
        super.onResume()
        progressBar.progress = progress
        progressBar.visibility = if (progress >= 100) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        val parent = wvFAQ.parent
        if (parent is ViewGroup) {
            parent.removeView(wvFAQ)
        }
        wvFAQ.stopLoading()
        wvFAQ.webChromeClient = null
        wvFAQ.removeJavascriptInterface("ralnolixObject")
        wvFAQ.destroy()
        super.onDestroy()
    }

    /** The picture sheet of the page's file chooser: position 0 opens the album, any other the camera. */
    fun takePhoto(type: Int = 1) {
        if (type == 0) {
            startAlbumLaunch.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        } else {
            openCamera()
        }
    }

    /** Captures a photo once every camera permission is granted; otherwise asks for them (FaqClickHandler 0/1). */
    fun openCamera() {
        for (permission in cameraPermissions) {
            if (ContextCompat.checkSelfPermission(hostContext, permission) != PackageManager.PERMISSION_GRANTED) {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.dialog.setCancelable(false)
                builder.setContent(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_COMMON_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), FaqClickHandler(this, 0))
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), FaqClickHandler(this, 1))
                builder.create(false).show()
                return
            }
        }
        photoUri = ImagePickerUtils.captureProfilePicture(this, startCameraLaunch)
    }
}
