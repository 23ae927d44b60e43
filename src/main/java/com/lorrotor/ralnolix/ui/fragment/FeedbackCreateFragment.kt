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
import app.feedback.web.FeedbackCreateClickHandler
import app.feedback.web.FeedbackCreateJsBridge
import app.feedback.web.FeedbackCreateResultHandler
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
 * The page that writes a new feedback (Business.feedbackCreateUrl), opened from FeedbackFragment's
 * create button. Written from what its handlers use (FeedbackCreateJsBridge, FeedbackCreateClickHandler,
 * FeedbackCreateResultHandler, WebErrorClient and WebViewChromeClient kind 3), on the pattern of
 * FeedbackFragment.
 */
class FeedbackCreateFragment : BaseFragment() {
    lateinit var wvFeedback: WebView
    lateinit var progressBar: ProgressBar
    lateinit var btnBack: ImageButton
    lateinit var btnClose: ImageButton
    lateinit var tvTitle: TextView
    lateinit var rlWebErr: RelativeLayout
    lateinit var tvHint: TextView
    lateinit var btnReload: Button
    lateinit var startAlbumLaunch: ActivityResultLauncher<Any>
    lateinit var startCameraLaunch: ActivityResultLauncher<Any>
    lateinit var requestPermissionLaunch: ActivityResultLauncher<Any>
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var cameraImageUri: Uri? = null
    val cameraPermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) arrayOf(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) else arrayOf(Manifest.permission.CAMERA)

    /** Back walks the page history first; at its first page back is left to the caller. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && wvFeedback.canGoBack()) {
            wvFeedback.goBack()
            return true
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAlbumLaunch = registerForActivityResult(PermissionRequestContract(3), FeedbackCreateResultHandler(this, 0))
        startCameraLaunch = registerForActivityResult(PermissionRequestContract(3), FeedbackCreateResultHandler(this, 1))
        requestPermissionLaunch = registerForActivityResult(PermissionRequestContract(1), FeedbackCreateResultHandler(this, 2))
    }

    override fun initData() {
        wvFeedback = requireView().findViewById(R.id.wv_feedback)
        progressBar = requireView().findViewById(R.id.progress_webview)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnClose = requireView().findViewById(R.id.exit_from_webDialog)
        tvTitle = requireView().findViewById(R.id.text_title)
        rlWebErr = requireView().findViewById(R.id.ll_load_failed)
        tvHint = requireView().findViewById(R.id.tv_webLoad_hint)
        btnReload = requireView().findViewById(R.id.btn_webLoad_reload)
        requireView().findViewById<View>(R.id.btn_create).visibility = View.GONE
        tvTitle.text = LocaleText.getText(StringKey.ADD_FEEDBACK)
        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)
        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)
        wvFeedback.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvFeedback.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        wvFeedback.settings.javaScriptEnabled = true
        wvFeedback.settings.setSupportZoom(false)
        wvFeedback.settings.domStorageEnabled = true
        wvFeedback.settings.builtInZoomControls = false
        wvFeedback.settings.allowFileAccess = true
        wvFeedback.settings.textZoom = 100
        wvFeedback.webViewClient = WebErrorClient(this, 3)
        wvFeedback.webChromeClient = WebViewChromeClient(this, 3)
        wvFeedback.addJavascriptInterface(FeedbackCreateJsBridge(this), "ralnolixObject")
        val url = Business.feedbackCreateUrl
        if (url.isNotEmpty()) {
            WebCookies.syncCookies(hostContext, "2")
            wvFeedback.loadUrl(url)
        }
    }

    override fun initView() {
        ViewUtils.setClickListener(btnBack, FeedbackCreateClickHandler(this, 4))
        ViewUtils.setClickListener(btnClose, FeedbackCreateClickHandler(this, 5))
        ViewUtils.setClickListener(btnReload, FeedbackCreateClickHandler(this, 6))
    }

    override fun onDestroy() {
        val parent = wvFeedback.parent
        if (parent is ViewGroup) {
            parent.removeView(wvFeedback)
        }
        wvFeedback.stopLoading()
        wvFeedback.webChromeClient = null
        wvFeedback.removeJavascriptInterface("ralnolixObject")
        wvFeedback.destroy()
        super.onDestroy()
    }

    /** The picture sheet of the page's file chooser: position 0 opens the album, any other the camera. */
    fun takePhoto(type: Int = 1) {
        if (type == 0) {
            startAlbumLaunch.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        } else {
            checkPermissionsAndOpenCamera()
        }
    }

    /** Captures a photo once every camera permission is granted; otherwise asks for them (FeedbackCreateClickHandler 7/8). */
    fun checkPermissionsAndOpenCamera() {
        for (permission in cameraPermissions) {
            if (ContextCompat.checkSelfPermission(hostContext, permission) != PackageManager.PERMISSION_GRANTED) {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.dialog.setCancelable(false)
                builder.setContent(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_COMMON_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), FeedbackCreateClickHandler(this, 7))
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), FeedbackCreateClickHandler(this, 8))
                builder.create(false).show()
                return
            }
        }
        cameraImageUri = ImagePickerUtils.captureProfilePicture(this, startCameraLaunch)
    }
}
