/*
 * Handles the privacy and agreement page's buttons: action 0 pops the fragment off the back stack,
 * and any other action reloads the web content.
 */
package app.feedback.web

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment

class PrivacyAgreementClickHandler(val fragment: PrivacyAndAgreementFragment, val action: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        val view = p1 as View
        when (action) {
            0 -> {   // 返回
                val privacyType = PrivacyAndAgreementFragment.PRIVACY_TYPE
                this.fragment.popBackStack()
            }

            else -> {   // 重试加载
                val privacyType2 = PrivacyAndAgreementFragment.PRIVACY_TYPE
                // After the reload is started, the WebView is made visible and the error layout is
                // hidden, so the page shows content again instead of the error view.
                this.fragment.wvContent.reload()
                this.fragment.wvContent.setVisibility(View.VISIBLE)
                this.fragment.rlWebErr.setVisibility(View.GONE)
            }
        }
    }
}
