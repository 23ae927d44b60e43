/*
 * Holds an immutable start and end pair with value equality and "start-end" text. Equality demands
 * the exact BytesRange class and equal fields. The hash combines both fields, and toString formats
 * each one through LogTag. The companion keeps one shared lazy value built from a ProviderFactory
 * of 16.
 */
package app.util.range

import app.android.ProviderFactory
import app.log.LogTag
import helpers.ComparisonUtils
import lazy.LazyValue

class BytesRange(val start: Int, val end: Int) {
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }

        if (BytesRange::class.java != obj?.javaClass) {
            return false
        }

        return (obj as BytesRange).start == this.start && obj.end == this.end
    }

    override fun hashCode(): Int {
        var result = start
        // For example, start 2 and end 5 give 2 * 31 + 5 = 67; swapping them gives 5 * 31 + 2 =
        // 157, so order matters.
        result = result * 31 + end
        return result
    }

    override fun toString(): String {
        return String.format(null, "%s-%s", LogTag.formatValue(start), LogTag.formatValue(end))
    }

    companion object {
        val DEFAULT_POOL: LazyValue = ComparisonUtils.createLazy(ProviderFactory(16))
    }
}
