package input

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filters of the Wi-Fi password box, picked by kind. 1: a WPA passphrase holds printable
 * ASCII only (0x20..0x7E), so any other typed or pasted character is dropped.
 */
class PasswordInputFilter(private val kind: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val out = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in ' '..'~') out.append(c)
        }
        // null keeps the source unchanged.
        return if (out.length == end - start) null else out
    }
}
