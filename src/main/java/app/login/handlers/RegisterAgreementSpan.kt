/*
 * A clickable span on the register screen for the agreement link. A tap opens
 * PrivacyAndAgreementFragment in WebActivity with "type" 1. The link is drawn in the configured
 * information text colour with no underline.
 */
package app.login.handlers

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class RegisterAgreementSpan(val registerFragment: RegisterFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val bundle = Bundle()
        // Matches LoginAgreementSpan's value; RegisterPrivacySpan passes 0 to the same fragment.
        bundle.putInt("type", 1)
        registerFragment.startActivity(
            QMUIFragmentActivity.intentOf(registerFragment.hostContext,
                WebActivity::class.java,
                PrivacyAndAgreementFragment::class.java,
                bundle)
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after super so the default link colour and underline are overridden.
        ds.color = UiConfigHolder.uiConfig.fontStyle.text_information_t4.colorBean.argb
        ds.isUnderlineText = false
    }
}
