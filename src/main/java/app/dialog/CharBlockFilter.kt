/*
 * Rejects any insertion containing a char from blockedChars; an empty array lets all text through.
 */
package app.dialog

import android.text.InputFilter
import android.text.Spanned

/**
 * 字符过滤器
 */
class CharBlockFilter : InputFilter {
    var blockedChars: Array<Char> = emptyArray()

    override fun filter(src: CharSequence, start: Int, end: Int, dst: Spanned?, dstart: Int, dend: Int): CharSequence? {
        for (i in start until end) {
            val c = src[i]
            if (blockedChars.isNotEmpty()) {
                for (blocked in blockedChars) {
                    if (c == blocked) {
                        // Returning empty text drops the whole inserted range, so pasting "a#b"
                        // with '#' blocked inserts nothing.
                        return ""
                    }
                }
            }
        }
        return null
    }
}
