/*
 * A clickable span that shows a hint dialog about the e-mail verification code, with the pending
 * address filled into the message. It draws itself in the configured information colour without an
 * underline.
 */
package app.login.handlers

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.gateway.ViewHelpers
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class RetrieveVerifyCodeSpan(val fragment: RetrieveVerifyCodeFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        val context = fragment.hostContext
        val builder = HintDialog.DialogBuilder(context)
        // The hint text carries a placeholder for the user's e-mail address.
        builder.setMessage(
            LocaleText.getText(StringKey.RETRIEVE_NO_EMAIL_VERIFY_CODE_HINT)
                .replace("[email_address]", fragment.pendingEmail)
        )
        // The dialog is built on the fragment's host context and shown through ViewHelpers with
        // the confirm-text key.
        ViewHelpers.showHintDialog(StringKey.BUTTON_CONFIRM_TEXT, builder, false)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The colour is read from UiConfigHolder each time the span is drawn, not stored in the
        // span.
        ds.color = UiConfigHolder.getConfig().fontStyle.text_information_t4.colorBean.argb
        ds.isUnderlineText = false
    }
}
