/*
 * Handles the two buttons of the smart-speaker web page. Type 0 steps back through the WebView
 * history and leaves the fragment only when there is nothing left to go back to. Any other type
 * reloads the page and swaps the error panel back out for the WebView.
 */
package app.feedback.web

import android.view.View
import android.webkit.WebView
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerWebFragment

class SmartSpeakerWebClickHandler(val fragment: SmartSpeakerWebFragment, val type: Int) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (this.type) {
            0 -> {
                val webView: WebView = this.fragment.webView
                if (webView.canGoBack()) {
                    this.fragment.webView.goBack()
                } else {
                    this.fragment.navigateBack()
                }
            }
            else -> {
                this.fragment.webView.reload()
                this.fragment.webView.visibility = View.VISIBLE
                this.fragment.rlWebErr.visibility = View.GONE
            }
        }
    }
}
