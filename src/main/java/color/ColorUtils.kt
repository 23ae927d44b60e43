package color

import android.graphics.Color

/** Colour helpers: a colour given as prefix ("#") and hex digits, parsed to an ARGB int. */
object ColorUtils {
    @JvmStatic
    fun parseColor(prefix: String, hex: String): Int = Color.parseColor(prefix + hex)

    @JvmStatic
    fun parseColorString(prefix: String, hex: String): Int = Color.parseColor(prefix + hex)

    @JvmStatic
    fun sameColor(a: Long, b: Long): Boolean = a == b
}
