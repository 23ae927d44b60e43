/*
 * A RelativeSizeSpan that, after scaling text size, also paints text in the configured theme
 * colour and underlines it.
 */
package device.ui.handlers

import android.text.TextPaint
import android.text.style.RelativeSizeSpan

import app.util2.UiConfigHolder

/**
 * 带主题色和下划线的大小调整文本样式
 * 继承自RelativeSizeSpan，在其基础上添加了主题色和下划线效果
 */
class ThemedUnderlineSizeSpan(proportion: Float) : RelativeSizeSpan(proportion) {
    /**
     * 更新绘制状态
     * 在设置字体大小的基础上，添加主题色和下划线样式
     * 
     * @param ds TextPaint对象，用于控制文本样式
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after the super call, so the colour comes from the current UI config each time text
        // is drawn.
        ds.color = UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb
        ds.isUnderlineText = true
    }
}
