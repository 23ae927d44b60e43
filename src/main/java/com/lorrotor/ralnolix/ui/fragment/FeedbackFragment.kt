/*
 * Shows a feedback web page in a WebView with localized toolbar labels and a reload button, and
 * lets the page get an image from the album or the camera. initData finds the views, sets up the
 * WebView, installs the error and chrome clients and the "ralnolixObject" JavaScript bridge, syncs
 * cookies and loads Business.feedBackUrl. onCreate registers three activity-result launchers, and
 * their results go to FeedbackResultHandler instances built on this fragment. cameraImageUri holds
 * the capture target between starting the camera and its result. The back key walks WebView
 * history first, and onDestroy detaches and destroys the WebView.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.anim.PermissionChecker
import contract.PermissionRequestContract
import app.feedback.web.FeedbackClickHandler
import app.feedback.web.FeedbackJsBridge
import app.feedback.web.FeedbackResultHandler
import androidx.activity.result.ActivityResultLauncher
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient
import app.util2.ImagePickerUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.WebCookies
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class FeedbackFragment : BaseFragment() {
   lateinit var btnBack: ImageButton
   lateinit var btnClose: ImageButton
   lateinit var tvTitle: TextView
   lateinit var btnCreate: TextView
   lateinit var rlWebErr: RelativeLayout
   lateinit var tvHint: TextView
   lateinit var btnReload: Button
   lateinit var wvFeedback: WebView
   lateinit var progressBar: ProgressBar
   lateinit var startCameraLaunch: ActivityResultLauncher<Any>
   lateinit var pickImageLaunch: ActivityResultLauncher<Any>
   lateinit var requestPermissionLaunch: ActivityResultLauncher<Any>
   /**
    * Starts null; its type is the one WebView's file chooser uses to hand picked Uris back to the
    * page.
    */
   var filePathCallback: ValueCallback<Array<Uri>>? = null
   /**
    * Set to the Uri returned by captureProfilePicture when a capture starts; null until the first
    * capture.
    */
   var cameraImageUri: Uri? = null
   /**
    * Below API 30 the camera check also covers storage read and write, so all three must be
    * granted; from API 30 on only the camera is checked.
    */
   val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) arrayOf(Manifest.permission.CAMERA,
         Manifest.permission.READ_EXTERNAL_STORAGE,
         Manifest.permission.WRITE_EXTERNAL_STORAGE
      ) else arrayOf(Manifest.permission.CAMERA)

   /**
    * Returns true only when the WebView had history to go back to. With two pages visited, the
    * first back press shows page one and is consumed; on page one it returns false so the host
    * handles the key.
    */
   override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
      when (keyCode) {
         KeyEvent.KEYCODE_BACK -> {
            if (wvFeedback.canGoBack()) {
               wvFeedback.goBack()
               return true
            }
         }

      }
      return false
   }

   override fun getLayoutId(): Int {
      return R.layout.fragment_feedback
   }

   override fun initView() {
      // These views are lateinit and assigned in initData, so initData must have run first or
      // Kotlin throws UninitializedPropertyAccessException here.
      ViewUtils.setClickListener(btnBack, FeedbackClickHandler(this, 0))
      ViewUtils.setClickListener(btnClose, FeedbackClickHandler(this, 7))
      ViewUtils.setClickListener(btnCreate, FeedbackClickHandler(this, 8))
      ViewUtils.setClickListener(btnReload, FeedbackClickHandler(this, 9))
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // Launchers are registered while the fragment is being created; AndroidX rejects
      // registration once the fragment is past CREATED. The album and camera launchers share a
      // contract argument but get different handler indices.
      pickImageLaunch = registerForActivityResult(PermissionRequestContract(3),
         FeedbackResultHandler(
            this, 0
         )
      )
      startCameraLaunch = registerForActivityResult(PermissionRequestContract(3),
         FeedbackResultHandler(
               this, 1
            )
      )
      requestPermissionLaunch = registerForActivityResult(PermissionRequestContract(1),
         FeedbackResultHandler(
            this, 2
         )
      )
   }

   override fun onDestroy() {
      // The WebView is taken out of its parent before destroy(), which WebView expects to be
      // called on a detached view.
      val parent: ViewParent? = wvFeedback.getParent()
      if (parent is ViewGroup) {
         parent.removeView(wvFeedback)
      }
      wvFeedback.stopLoading()
      // Clearing the chrome client drops its reference to this fragment before the WebView is
      // destroyed.
      wvFeedback.setWebChromeClient(null as WebChromeClient?)
      // This name must match the one passed to addJavascriptInterface in initData.
      wvFeedback.removeJavascriptInterface("ralnolixObject")
      wvFeedback.destroy()
      super.onDestroy()
   }

   /**
    * A resume while the page is still loading restarts the progress bar at 0 and makes it visible
    * again. A finished page hides it, since progress updates reach it only while resumed.
    */
   override fun onResume() {
      super.onResume()
      if (wvFeedback.progress >= 100) {
         progressBar.visibility = View.GONE
         return
      }
      if (progressBar.visibility != View.VISIBLE) {
         progressBar.setVisibility(View.VISIBLE)
      }
      progressBar.setProgress(0)
   }

   override fun initData() {
      wvFeedback = requireView().findViewById<WebView>(R.id.wv_feedback)
      progressBar = requireView().findViewById<ProgressBar>(R.id.progress_webview)
      btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
      btnClose = requireView().findViewById<ImageButton>(R.id.exit_from_webDialog)
      tvTitle = requireView().findViewById<TextView>(R.id.text_title)
      btnCreate = requireView().findViewById<TextView>(R.id.btn_create)
      rlWebErr = requireView().findViewById<RelativeLayout>(R.id.ll_load_failed)
      tvHint = requireView().findViewById<TextView>(R.id.tv_webLoad_hint)
      btnReload = requireView().findViewById<Button>(R.id.btn_webLoad_reload)
      tvTitle.setText(LocaleText.getText(StringKey.FEEDBACK_TITLE))
      btnCreate.setText(LocaleText.getText(StringKey.ADD_FEEDBACK))
      tvHint.setText(LocaleText.getText(StringKey.URL_NOT_FOUND))
      btnReload.setText(LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT))
      // With LOAD_NO_CACHE every load goes to the network, so a reload always fetches the current
      // page.
      wvFeedback.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
      wvFeedback.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
      wvFeedback.getSettings().setJavaScriptEnabled(true)
      wvFeedback.getSettings().setSupportZoom(false)
      wvFeedback.getSettings().setDomStorageEnabled(true)
      wvFeedback.getSettings().setBuiltInZoomControls(false)
      wvFeedback.getSettings().setAllowFileAccess(true)
      // Fixing text zoom at 100 keeps page text at its own size whatever the system font scale is.
      wvFeedback.getSettings().setTextZoom(100)
      // Blocks http sub-resources on an https page instead of loading them.
      wvFeedback.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
      wvFeedback.setWebViewClient(WebErrorClient(this, 4))
      wvFeedback.setWebChromeClient(WebViewChromeClient(this, 4))
      wvFeedback.addJavascriptInterface(FeedbackJsBridge(this), "ralnolixObject")
      val url: String = Business.feedBackUrl
      // An empty URL skips logging, cookie sync and loading, and the WebView stays blank.
      if (url.length > 0) {
         Logger2.logError(TAG, url)
         // Runs before loadUrl, so the cookies are set before the page request starts.
         WebCookies.syncCookies(hostContext, "2")
         wvFeedback.loadUrl(url)
      }
   }

   fun requestCameraPermission() {
      val hostContext: Context = this.hostContext
      val permuisionArray = permissions
      // Stops at the first permission not granted, shows a dialog that cannot be cancelled, and
      // returns without starting the camera. On API 29 with camera granted but storage denied, the
      // storage check triggers the dialog.
      for (permuision in permuisionArray) {
         if (PermissionChecker.checkPermission(hostContext, permuision) != PackageManager.PERMISSION_GRANTED) {
            val builder = DialogBuilder(this.hostContext)
            builder.dialog.setCancelable(false)
            builder.setMessage(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_COMMON_HINT))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), FeedbackClickHandler(this, 1))
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
               FeedbackClickHandler(this, 2))
            builder.setCancelable(false).show()
            return
         }
      }
      // Reached only when every entry in permissions is granted.
      cameraImageUri = ImagePickerUtils.captureProfilePicture(this, startCameraLaunch)
   }

   /** The picture sheet of the page's file chooser: position 0 opens the album, any other the camera. */
   fun takePhoto(type: Int = 1) {
      if (type == 0) {
         pickImageLaunch.launch(android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*"))
      } else {
         requestCameraPermission()
      }
   }

   companion object {
      const val DEFAULT_INDEX = 0
   }
}
