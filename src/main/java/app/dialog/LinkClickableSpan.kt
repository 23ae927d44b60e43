/*
 * Span for a hint link: a tap calls openSydaTia on the dialog's tipListener, and nothing happens
 * if that is null; it draws in the configured t4 colour without underline.
 */
package app.dialog

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util2.UiConfigHolder

class LinkClickableSpan(val dialog: WifiConnectingDialog) : ClickableSpan() {

    override fun onClick(widget: View) {
        dialog.tipListener?.openSydaTia()
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        paint.color = UiConfigHolder.getUiConfig().fontStyle.text_information_t4.colorBean.argb
        paint.isUnderlineText = false
    }
}
