/*
 * Scales text like a RelativeSizeSpan, then paints it in the shared UI config's theme color and
 * underlines it on every draw.
 */
package app.gateway

import android.text.TextPaint
import android.text.style.RelativeSizeSpan
import app.util2.UiConfigHolder

class ThemedRelativeSizeSpan(proportion: Float) : RelativeSizeSpan(proportion) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        with(ds) {
            color = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
            isUnderlineText = true
        }
    }

}
