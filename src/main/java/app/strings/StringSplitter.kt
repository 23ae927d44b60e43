package app.strings

/**
 * The string helpers the callers use in their static form: the trailing Int is the default-argument
 * mask of the call (the arguments it covers take their defaults).
 */
object StringSplitter {

    @JvmStatic
    fun split(text: CharSequence?, delimiters: Array<String>, mask: Int = 6): List<String> = text!!.split(*delimiters)

    @JvmStatic
    fun splitList(text: CharSequence?, delimiters: Array<String>, mask: Int = 6): List<String> = text!!.split(*delimiters)

    @JvmStatic
    fun splitWithFlag(text: CharSequence?, delimiters: Array<String>, ignoreCase: Boolean, mask: Int): List<String> =
        text!!.split(*delimiters, ignoreCase = ignoreCase)

    @JvmStatic
    fun contains(text: CharSequence?, other: CharSequence, ignoreCase: Boolean = false): Boolean = text!!.contains(other, ignoreCase)

    @JvmStatic
    fun containsChar(text: CharSequence?, char: Char): Boolean = text!!.contains(char)

    @JvmStatic
    fun containsString(text: CharSequence?, other: String, ignoreCase: Boolean = false): Boolean = text!!.contains(other, ignoreCase)

    @JvmStatic
    fun endsWith(text: String?, suffix: String, ignoreCase: Boolean = false): Boolean = text!!.endsWith(suffix, ignoreCase)

    @JvmStatic
    fun indexOfChar(text: CharSequence?, char: Char, startIndex: Int = 0, mask: Int = 6): Int = text!!.indexOf(char, startIndex)

    @JvmStatic
    fun indexOfString(text: CharSequence?, other: String, startIndex: Int = 0, ignoreCase: Boolean = false, mask: Int = 6): Int =
        text!!.indexOf(other, startIndex, ignoreCase)

    @JvmStatic
    fun trim(text: CharSequence?): CharSequence = text!!.trim()
}
