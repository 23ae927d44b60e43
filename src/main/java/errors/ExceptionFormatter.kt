package errors

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue

/** Stack traces as text for the log, and dp to pixels from the display metrics read at start. */
object ExceptionFormatter {
    private var metrics: DisplayMetrics? = null

    /** Reads the display metrics once; dipToPixels reads them on first use otherwise. */
    @JvmStatic fun initialize() {
        if (metrics == null) metrics = Resources.getSystem().displayMetrics
    }

    @JvmStatic fun dipToPixels(value: Float): Float {
        initialize()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics)
    }

    @JvmStatic fun format(e: Throwable?): String = Log.getStackTraceString(e)
    @JvmStatic fun formatException(e: Throwable?): String = format(e)
    @JvmStatic fun stackTraceOf(e: Throwable?): String = format(e)
    @JvmStatic fun stackTraceString(e: Throwable?): String = format(e)
    @JvmStatic fun stackTraceToString(e: Throwable?): String = format(e)
}
