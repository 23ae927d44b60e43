package app.strings

/**
 * Kotlin's text search and split called with the decompiler's default-argument mask as last
 * argument (the mask marks the arguments left at their defaults; those given here are passed on).
 */
object StringSplitter {
    @JvmStatic fun split(text: CharSequence, delimiters: Array<String>, mask: Int = 0): List<String> = text.split(*delimiters)
    @JvmStatic fun splitList(text: CharSequence, delimiters: Array<String>, mask: Int = 0): List<String> = text.split(*delimiters)
    @JvmStatic fun splitWithFlag(text: CharSequence, delimiters: Array<String>, ignoreCase: Boolean, mask: Int = 0): List<String> =
        text.split(*delimiters, ignoreCase = ignoreCase)
    @JvmStatic fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean = false): Boolean = text.contains(other, ignoreCase)
    @JvmStatic fun containsString(text: CharSequence, other: CharSequence, ignoreCase: Boolean = false): Boolean = text.contains(other, ignoreCase)
    @JvmStatic fun containsChar(text: CharSequence, c: Char): Boolean = text.contains(c)
    @JvmStatic fun endsWith(text: String, suffix: String, ignoreCase: Boolean = false): Boolean = text.endsWith(suffix, ignoreCase)
    @JvmStatic fun indexOfChar(text: CharSequence, c: Char, startIndex: Int = 0, mask: Int = 0): Int = text.indexOf(c, startIndex)
    @JvmStatic fun indexOfString(text: CharSequence, other: String, startIndex: Int = 0, ignoreCase: Boolean = false, mask: Int = 0): Int =
        text.indexOf(other, startIndex, ignoreCase)
    @JvmStatic fun trim(text: CharSequence): CharSequence = text.trim()
}
