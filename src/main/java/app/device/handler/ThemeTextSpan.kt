/*
 * Scales text like RelativeSizeSpan, then paints it in the theme colour from UiConfigHolder and
 * removes any underline.
 */
package app.device.handler

import android.text.TextPaint
import android.text.style.RelativeSizeSpan
import app.util2.UiConfigHolder

class ThemeTextSpan(proportion: Float) : RelativeSizeSpan(proportion) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        ds.isUnderlineText = false
    }
}
