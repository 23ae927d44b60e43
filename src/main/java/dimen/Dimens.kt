package dimen

import android.content.Context
import android.util.TypedValue
import display.DensityUtils

/** dp to whole pixels on the system display, e.g. a 1dp stroke. */
fun Number.dpToPx(): Int = DensityUtils.dpToPx(this)

/** dp to pixels on this context's display, unrounded, for drawing sizes. */
fun Context.dpToPx(dp: Number): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
