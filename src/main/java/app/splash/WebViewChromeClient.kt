/*
 * Implements one WebChromeClient shared by a chart activity, a common web activity and several
 * fragments, choosing which one host is by the integer type and casting host to it. If type and
 * the runtime class of host do not match, the cast throws. Load progress drives each screen's
 * loading overlay or progress bar and its close button. File chooser requests from the FAQ and
 * feedback screens open a bottom sheet offering album or camera, and the fragment keeps the
 * WebView's callback. Console messages are logged only for the chart screen.
 */
package app.splash

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.view.isVisible
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.CommonWebActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import com.lorrotor.ralnolix.ui.fragment.ProductDescFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerWebFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

// Chrome client shared by several web screens; [type] selects which screen [host] is.
class WebViewChromeClient(val host: Any, val type: Int) : WebChromeClient() {
    /**
     * Only type 0 calls super here; the other branches update views directly from the progress
     * value, which runs from 0 to 100.
     */
    override fun onProgressChanged(view: WebView?, progress: Int) {
        when (type) {
            0 -> (host as ChartWebActivity).run {
                super.onProgressChanged(view, progress)

                // The overlay is hidden and the Glide load on the spinner image is cleared only at
                // exactly 100, so partial progress leaves the overlay up.
                if (progress == 100) {
                    rlWebLoad.isVisible = false
                    Glide.with(hostContext).clear(ivLoading)
                }
            }

            1 -> (host as CommonWebActivity).run {
                // The bar is forced visible on every update and hidden again at 100 or more. For
                // example, a new load reporting 30 shows the bar at 30, and 100 hides it again.
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                }

                progressBar.progress = progress
                if (progress >= 100) {
                    progressBar.visibility = View.GONE
                }

                // The close button shows only when the WebView has history to go back to.
                btnClose.isVisible = webView.canGoBack()
            }

            2 -> (host as FaqFragment).run {
                // The value is stored even when the fragment is not resumed; only view updates
                // wait for the resumed state.
                this.progress = progress
                if (isResumed) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress
                    if (progress >= 100) {
                        progressBar.visibility = View.GONE
                    }

                    btnClose.isVisible = wvFAQ.canGoBack()
                }
            }

            // Types 3, 4 and 5 follow the type 2 pattern without storing the progress value.
            3 -> (host as FeedbackCreateFragment).run {
                if (isResumed) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress
                    if (progress >= 100) {
                        progressBar.visibility = View.GONE
                    }

                    btnClose.isVisible = wvFeedback.canGoBack()
                }
            }

            4 -> (host as FeedbackFragment).run {
                if (isResumed) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress
                    if (progress >= 100) {
                        progressBar.visibility = View.GONE
                    }

                    btnClose.isVisible = wvFeedback.canGoBack()
                }
            }

            5 -> (host as ProductDescFragment).run {
                if (isResumed) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress
                    if (progress >= 100) {
                        progressBar.visibility = View.GONE
                    }

                    btnClose.isVisible = wvProduct.canGoBack()
                }
            }

            6 -> (host as SmartSpeakerWebFragment).run {
                // Stores progress like type 2, but this screen has no close button to update.
                this.progress = progress

                if (isResumed) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress
                    if (progress >= 100) {
                        progressBar.visibility = View.GONE
                    }
                }
            }

            else -> (host as RouterSettingsHintFragment).run {
                if (isResumed) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress
                    if (progress >= 100) {
                        progressBar.visibility = View.GONE
                    }

                    btnClose.isVisible = webView.canGoBack()
                }
            }
        }
    }

    /**
     * Types 2 to 4 return true, which tells the WebView that the callback will be answered later.
     * Every other type falls back to the base class.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        return when (type) {
            2 -> (host as FaqFragment).run {
                // The fragment keeps the callback so that the photo result can be delivered to the
                // page after the sheet closes.
                this.filePathCallback = filePathCallback
                // Stays true until an item is picked, and is read by the dismiss listener to tell
                // a pick apart from a cancel.
                var flag = true

                QMUIBottomSheet.BottomListSheetBuilder(hostContext).apply {
                    setGravityCenter(true)
                    setTitle(LocaleText.getText(StringKey.ACCOUNT_PIC_DIALOG_TITLE))
                    setAddCancelBtn(true)
                    setCancelText(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT))
                    setAllowDrag(true)

                    addItem(LocaleText.getText(StringKey.ACCOUNT_PIC_ALBUM))
                    addItem(LocaleText.getText(StringKey.ACCOUNT_PIC_CAMERA))

                    setOnSheetItemClickListener { _, _, position, _ ->
                        flag = false
                        // Position 0 is the album item and position 1 is the camera item, in the
                        // order they were added.
                        takePhoto(type = position)
                    }

                    // On dismiss with no pick, the WebView receives null to cancel the request,
                    // and the stored callback is cleared. After a pick, flag is false and the
                    // callback is left for the fragment to answer.
                    setOnBottomDialogDismissListener {
                        if (flag) {
                            // A bare filePathCallback here is the method parameter, which is the
                            // same object just stored on the fragment.
                            filePathCallback?.onReceiveValue(null)
                            // this@run targets the fragment's property, because a bare name would
                            // resolve to the parameter.
                            this@run.filePathCallback = null
                        }
                    }
                }.build().show()

                true
            }

            // Same album/camera sheet and callback handling as type 2, for the feedback creation
            // screen.
            3 -> (host as FeedbackCreateFragment).run {
                this.filePathCallback = filePathCallback
                var flag = true

                QMUIBottomSheet.BottomListSheetBuilder(hostContext).apply {
                    setGravityCenter(true)
                    setTitle(LocaleText.getText(StringKey.ACCOUNT_PIC_DIALOG_TITLE))
                    setAddCancelBtn(true)
                    setCancelText(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT))
                    setAllowDrag(true)

                    addItem(LocaleText.getText(StringKey.ACCOUNT_PIC_ALBUM))
                    addItem(LocaleText.getText(StringKey.ACCOUNT_PIC_CAMERA))

                    setOnSheetItemClickListener { _, _, position, _ ->
                        flag = false
                        takePhoto(type = position)
                    }

                    setOnBottomDialogDismissListener {
                        if (flag) {
                            filePathCallback?.onReceiveValue(null)
                            this@run.filePathCallback = null
                        }
                    }
                }.build().show()

                true
            }

            // Same album/camera sheet and callback handling as type 2, for the feedback screen.
            4 -> (host as FeedbackFragment).run {
                this.filePathCallback = filePathCallback
                var flag = true

                QMUIBottomSheet.BottomListSheetBuilder(hostContext).apply {
                    setGravityCenter(true)
                    setTitle(LocaleText.getText(StringKey.ACCOUNT_PIC_DIALOG_TITLE))
                    setAddCancelBtn(true)
                    setCancelText(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT))
                    setAllowDrag(true)

                    addItem(LocaleText.getText(StringKey.ACCOUNT_PIC_ALBUM))
                    addItem(LocaleText.getText(StringKey.ACCOUNT_PIC_CAMERA))

                    setOnSheetItemClickListener { _, _, position, _ ->
                        flag = false
                        takePhoto(type = position)
                    }

                    setOnBottomDialogDismissListener {
                        if (flag) {
                            filePathCallback?.onReceiveValue(null)
                            this@run.filePathCallback = null
                        }
                    }
                }.build().show()

                true
            }

            else -> super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }

    /**
     * For the chart screen, each page console message is logged as an error under the activity's
     * tag, together with its source. The base result is still returned, so console handling is
     * unchanged.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return when (type) {
            0 -> (host as ChartWebActivity).run {
                val sourceId = consoleMessage.sourceId()
                val message = consoleMessage.message()
                Logger2.logError(tag, "onConsoleMessage message:${message}, source:${sourceId}")
                super.onConsoleMessage(consoleMessage)
            }

            else -> super.onConsoleMessage(consoleMessage)
        }
    }
}
