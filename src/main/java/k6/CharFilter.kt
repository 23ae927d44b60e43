package k6

import android.text.InputFilter
import android.text.Spanned

/**
 * Filters typed text by character: with [allowed] set only those characters stay, and any of
 * [chars] is dropped.
 */
class CharFilter : InputFilter {
    var allowed: Array<Char>? = null
    var chars: Array<Char>? = null

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val keep = allowed
        val drop = chars
        val out = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if ((keep == null || c in keep) && (drop == null || c !in drop)) out.append(c)
        }
        // null keeps the source unchanged.
        return if (out.length == end - start) null else out
    }
}
