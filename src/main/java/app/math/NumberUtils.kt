package app.math

/** Number checks and rounding used by the radix and touch helpers. */
object NumberUtils {
    /** The radix Integer.toString accepts (2..36), else IllegalArgumentException. */
    @JvmStatic fun checkRadix(radix: Int): Int {
        if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
            throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX}..${Character.MAX_RADIX}")
        }
        return radix
    }

    @JvmStatic fun roundFloatToInt(value: Float): Int = Math.round(value)
}
