package addauto.wifi

import android.text.TextPaint
import android.text.style.RelativeSizeSpan
import app.util2.UiConfigHolder

/**
 * Relative size span drawn in the theme colour without underline.
 */
class ThemeColorSpan(
        proportion: Float,
) : RelativeSizeSpan(proportion) {
    /**
     * The colour is read from the UI config on every draw, so a theme change shows at the next
     * redraw. Underline is cleared after the superclass applies its size.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        ds.isUnderlineText = false
    }
}
