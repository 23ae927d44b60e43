/*
 * Sends WebView load failures from one of eleven host screens back to that screen's UI, and passes
 * every resource request to a shared interceptor. Each WebErrorClient instance is bound at
 * construction to one owner object and an integer kind that never changes. Each callback switches
 * on kind, casts owner to the matching activity or fragment type, and reads that screen's tag, web
 * view and error-layout fields. Network and HTTP errors are logged under the owner's tag, and only
 * a failed main-frame load sets the web view to GONE and the error layout to VISIBLE. SSL errors
 * get the base WebViewClient behaviour, and shouldInterceptRequest hands the owner's hostContext
 * to AppUtils.interceptRequest.
 */
package app.splash

import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util2.AppUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.CommonWebActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment
import com.lorrotor.ralnolix.ui.fragment.ProductDescFragment
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerWebFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceRecordWebFragment

// Shared WebView client; kind selects the owning screen whose web view is swapped
// for its error layout when the main page fails to load.
class WebErrorClient : WebViewClient {
    /**
     * Fixed at construction. Values 0 to 9 map to specific screen types, and every other value,
     * including negatives, falls to DeviceRecordWebFragment in three of the four callbacks. In
     * onReceivedSslError, any value other than 0 gets only the base behaviour.
     */
    val kind: Int
    /**
     * Typed as Any so one class can serve every screen. Each branch casts it with as, so an owner
     * whose class does not match kind throws ClassCastException on the first callback that reaches
     * the cast, not at construction.
     */
    val owner: Any

    /**
     * Stores both values without checking them against each other, so the caller must pair each
     * kind with an owner of the expected type, for example kind 2 with a FaqFragment.
     */
    constructor(arg: Any, kind: Int) : super() {
        this.owner = arg
        this.kind = kind
    }


    // -8, -6 and -2 are timeout, connect and host lookup failures
    override fun onReceivedError(webView: WebView, webReq: WebResourceRequest, err: WebResourceError) {
        // Reassigned rather than redeclared, so kind 0 can log two entries through the same
        // variable.
        var tblError: String
        // Every branch repeats one pattern: call the base handler, log the code and URL, then swap
        // views only when the failed request is the main frame and the code is one of the three
        // listed network failures. Any other error code is logged but leaves the web view shown.
        when (kind) {
            0 -> {
                super.onReceivedError(webView, webReq, err)
                val activity = owner as ChartWebActivity
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(activity.tag, tblError)
                // Only kind 0 also logs the error's description text as a second entry.
                tblError = "onReceivedHttpError description:${err.description}"
                Logger2.logError(activity.tag, tblError)
                // A failing subresource such as an image or script has isForMainFrame false, so it
                // is only logged and never hides the page.
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        // Example: a main-frame load failing with -2 hides the chart's webView and
                        // shows rlWebErr, while a failure with -1 is only logged. Nothing in this
                        // class sets these views back to their earlier visibility.
                        activity.webView.visibility = View.GONE
                        activity.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            // Kind 1 matches kind 0 except that it logs only the code and URL, without the
            // description line.
            1 -> {
                super.onReceivedError(webView, webReq, err)
                val activity = owner as CommonWebActivity
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(activity.tag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        activity.webView.visibility = View.GONE
                        activity.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            2 -> {
                super.onReceivedError(webView, webReq, err)
                // Fragment branches read logTag rather than tag, and the web view field name
                // differs per screen (wvFAQ here). Adding a screen therefore means adding a branch
                // that names its own fields, plus a matching branch in the other callbacks.
                val fragment = owner as FaqFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.wvFAQ.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            3 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as FeedbackCreateFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.wvFeedback.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            4 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as FeedbackFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.wvFeedback.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            5 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as PrivacyAndAgreementFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        // PrivacyAndAgreementFragment, QuickGuideFragment and
                        // DeviceRecordWebFragment each call their web view wvContent. These are
                        // still fields of different classes, so each needs its own cast and
                        // branch.
                        fragment.wvContent.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            6 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as ProductDescFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.wvProduct.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            7 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as QuickGuideFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.wvContent.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            8 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as SmartSpeakerWebFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.webView.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            9 -> {
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as RouterSettingsHintFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.webView.visibility = View.GONE
                        // Kind 9 differs from all other kinds: it shows layoutContainer instead of
                        // an rlWebErr view.
                        fragment.layoutContainer.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                // Reached for every kind above 9 or below 0. An unexpected kind paired with a
                // different owner type therefore fails at the cast below.
                super.onReceivedError(webView, webReq, err)
                val fragment = owner as DeviceRecordWebFragment
                tblError = "onReceivedHttpError code:${err.errorCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, tblError)
                if (webReq.isForMainFrame) {
                    if (err.errorCode == -8 || err.errorCode == -6 || err.errorCode == -2) {
                        fragment.wvContent.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
        }

    }

    /**
     * HTTP status errors arrive here, separately from network errors. The same kind dispatch
     * applies, but the trigger is the response status code rather than a WebView error code.
     */
    override fun onReceivedHttpError(webView: WebView?, webReq: WebResourceRequest, webResponse: WebResourceResponse) {
        var errorMsg: String
        when (kind) {
            0 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val activity = owner as ChartWebActivity
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(activity.tag, errorMsg)
                // As in onReceivedError, only kind 0 logs a second entry, here the response's
                // reasonPhrase.
                errorMsg = "onReceivedHttpError reasonPhrase:${webResponse.reasonPhrase}"
                Logger2.logError(activity.tag, errorMsg)
                if (webReq.isForMainFrame) {
                    // Only 404 and 500 swap the views. For example, a main-frame 403 or 503 is
                    // logged but leaves the web view visible, and a 404 on a subresource is logged
                    // only.
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        activity.webView.visibility = View.GONE
                        activity.rlWebErr.visibility = View.VISIBLE

                    }
                }
            }
            1 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val activity = owner as CommonWebActivity
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(activity.tag, errorMsg)
                if (webReq.isForMainFrame) {
                    // Kind 1 checks the same two status codes as kind 0 but skips the reasonPhrase
                    // log.
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        activity.webView.visibility = View.GONE
                        activity.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            2 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as FaqFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvFAQ.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            3 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as FeedbackCreateFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvFeedback.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            4 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as FeedbackFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvFeedback.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            5 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as PrivacyAndAgreementFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvContent.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            6 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as ProductDescFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvProduct.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            7 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as QuickGuideFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvContent.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            8 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as SmartSpeakerWebFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.webView.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
            9 -> {
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as RouterSettingsHintFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.webView.visibility = View.GONE
                        // Same layoutContainer swap as kind 9 in onReceivedError, so both failure
                        // paths show the same layout on this screen.
                        fragment.layoutContainer.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                // The default branch again covers DeviceRecordWebFragment and any kind outside 0
                // to 9, matching the dispatch in onReceivedError.
                super.onReceivedHttpError(webView, webReq, webResponse)
                val fragment = owner as DeviceRecordWebFragment
                errorMsg = "onReceivedHttpError code:${webResponse.statusCode}, url:${webReq.url}"
                Logger2.logError(fragment.logTag, errorMsg)
                if (webReq.isForMainFrame) {
                    if (webResponse.statusCode == 404 || webResponse.statusCode == 500) {
                        fragment.wvContent.visibility = View.GONE
                        fragment.rlWebErr.visibility = View.VISIBLE
                    }
                }
            }
        }

    }

    /**
     * Only kind 0 logs the SSL primary error code and URL. Every kind, including 0, calls the base
     * WebViewClient, which cancels the load, so a page with a certificate problem does not load on
     * any of these screens.
     */
    override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError) {
        when (kind) {
            0 -> {
                // The base call runs before the cast and log, so the load is cancelled before
                // anything is written for kind 0.
                super.onReceivedSslError(webView, handler, error)
                val self = this.owner as ChartWebActivity
                Logger2.logError(self.tag, "onReceivedSslError primaryError:${error.primaryError}, url:${error.url}")
            }
            else -> {
                super.onReceivedSslError(webView, handler, error)
            }
        }

    }

    /**
     * WebView calls this for each resource request on a thread other than the UI thread, so the
     * owner's hostContext is read off the main thread. Each branch only picks which owner type
     * supplies hostContext. The response, or null, comes straight from AppUtils.interceptRequest,
     * and a null result lets WebView load the resource normally.
     */
    override fun shouldInterceptRequest(webView: WebView?, webReq: WebResourceRequest?): WebResourceResponse? {
        when (kind) {
            0 -> {
                // Kind 0 takes hostContext from ChartWebActivity. As in the error callbacks, the
                // cast runs on every request, not once at construction.
                return AppUtils.interceptRequest(webReq, (owner as ChartWebActivity).hostContext)
            }
            1 -> {
                return AppUtils.interceptRequest(webReq, (owner as CommonWebActivity).hostContext)
            }
            2 -> {
                return AppUtils.interceptRequest(webReq, (owner as FaqFragment).hostContext)
            }
            3 -> {
                return AppUtils.interceptRequest(webReq, (owner as FeedbackCreateFragment).hostContext)
            }
            4 -> {
                return AppUtils.interceptRequest(webReq, (owner as FeedbackFragment).hostContext)
            }
            5 -> {
                return AppUtils.interceptRequest(webReq, (owner as PrivacyAndAgreementFragment).hostContext)
            }
            6 -> {
                return AppUtils.interceptRequest(webReq, (owner as ProductDescFragment).hostContext)
            }
            7 -> {
                return AppUtils.interceptRequest(webReq, (owner as QuickGuideFragment).hostContext)
            }
            8 -> {
                return AppUtils.interceptRequest(webReq, (owner as SmartSpeakerWebFragment).hostContext)
            }
            9 -> {
                return AppUtils.interceptRequest(webReq, (owner as RouterSettingsHintFragment).hostContext)
            }
            else -> {
                // As in the error callbacks, any kind outside 0 to 9 is treated as a
                // DeviceRecordWebFragment owner.
                return AppUtils.interceptRequest(webReq, (owner as DeviceRecordWebFragment).hostContext)
            }
        }
    }
}
