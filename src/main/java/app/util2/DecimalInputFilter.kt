/*
 * Accepts an edit only if the resulting text doesn't start with a dot or a leading zero, and has
 * at most one digit after the first dot.
 */
package app.util2

import android.text.InputFilter
import android.text.Spanned

// 数字输入过滤器：不能以小数点或多余的前导0开头，小数最多1位
class DecimalInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Builds the text the field would hold after the edit.
        val input = dest.subSequence(0, dstart).toString() +
                source.toString() +
                dest.subSequence(dend, dest.length).toString()

        // Returning this replaced span undoes the edit.
        val old = dest.subSequence(dstart, dend)

        if (input.indexOf(".") == 0) return old

        if (input.startsWith("0") && !input.startsWith("0.") && input != "0") return old

        val endIndex = input.indexOf(".")
        // Example "1.23": dot at 1, 1+3 <= 4, rejected; "1.2" passes.
        if (endIndex >= 0 && endIndex + 3 <= input.length) return old

        return source;
    }
}
