package app.view2

import android.util.TypedValue
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** The card detail texts shrink uniformly to fit, from their own size down to 10 sp (6 sp for the small ones). */
fun TextView.applyAutoSize() = autoSizeDownTo(10)

fun TextView.applyAutoSizeSmall() = autoSizeDownTo(6)

private fun TextView.autoSizeDownTo(minSp: Int) {
    val min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minSp.toFloat(), resources.displayMetrics).toInt()
    val max = maxOf(textSize.toInt(), min + 1)
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, max, 1, TypedValue.COMPLEX_UNIT_PX)
}
