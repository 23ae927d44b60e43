/*
 * Wraps a CommonWebActivity and a fixed code into a View click handler: 0 walks back through web
 * history before leaving the screen, 1 leaves at once, and any other code reloads the page.
 */
package app.splash

import android.view.View
import com.lorrotor.ralnolix.ui.activity.CommonWebActivity

// Click actions of CommonWebActivity: 0 = back, 1 = close, else = reload.
class WebBackReloadAction(private val activity: CommonWebActivity, private val action: Int) : (View) -> Unit {
    override operator fun invoke(view: View) {
        with(activity) {

            when (action) {
                0 -> {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        onBackPressedDispatcher.onBackPressed()
                    }
                }

                1 -> {
                    onBackPressedDispatcher.onBackPressed()
                }

                else -> {
                    webView.reload()
                    // The reload branch also hides the error panel and shows the WebView again, so
                    // the refreshed page is visible.
                    webView.visibility = View.VISIBLE
                    rlWebErr.visibility = View.GONE
                }
            }
        }
    }

}
