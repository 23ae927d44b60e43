/*
 * Clickable text span that passes 1 to its callback on tap and draws in the theme color.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util2.UiConfigHolder

class AgreeClickableSpan(
    val callback: (Int) -> Unit
) : ClickableSpan() {

    override fun onClick(widget: View) {
        callback.invoke(1)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        // These are set after the super call so they replace its default link color and underline.
        textPaint.color = UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb
        textPaint.isUnderlineText = false
    }
}
