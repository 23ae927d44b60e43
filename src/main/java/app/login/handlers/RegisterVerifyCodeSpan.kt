/*
 * A clickable text span that asks the fragment's presenter to send a register code for the stored
 * account, and draws itself in the configured information colour without an underline.
 */
package app.login.handlers

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.device3.AccountVerifyPresenter
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment

class RegisterVerifyCodeSpan(val fragment: RegisterVerifyCodeFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        fragment.disposable = (fragment.presenter as AccountVerifyPresenter).sendRegisterCode(fragment.account)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = UiConfigHolder.getConfig().fontStyle.text_information_t4.colorBean.argb
        ds.isUnderlineText = false
    }
}
