package app.density

import android.content.res.Resources

/** This many dp in pixels on the current display, rounded. */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
