package display

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/** dp and sp to whole pixels, from the given context's display metrics or else the system's. */
object DensityUtils {
    private fun px(unit: Int, value: Number, context: Context?): Int {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return (TypedValue.applyDimension(unit, value.toFloat(), metrics) + 0.5f).toInt()
    }

    @JvmStatic fun dp(value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, null)
    @JvmStatic fun dp2px(value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, null)
    @JvmStatic fun dp2px(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, context)
    @JvmStatic fun dpToPx(value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, null)
    @JvmStatic fun dpToPx(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, context)
    @JvmStatic fun dip2px(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, context)
    @JvmStatic fun dp2pix(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, context)
    @JvmStatic fun dpToPxSize(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, context)
    @JvmStatic fun toPx(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_DIP, value, context)
    @JvmStatic fun sp(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_SP, value, context)
    @JvmStatic fun spToPx(context: Context?, value: Number): Int = px(TypedValue.COMPLEX_UNIT_SP, value, context)
}
