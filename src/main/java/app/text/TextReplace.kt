package app.text

/** Literal (non-regex) text replacement, as the language-pack placeholders like "[name]" need. */
object TextReplace {
    @JvmStatic fun replace(text: String, old: String, new: String): String = text.replace(old, new)
    @JvmStatic fun replaceLiteral(text: String, old: String, new: String): String = text.replace(old, new)
    @JvmStatic fun replacePlaceholder(text: String, old: String, new: String?): String = text.replace(old, new.toString())
    @JvmStatic fun replaceSeparator(text: String, old: String, new: String): String = text.replace(old, new)
    @JvmStatic fun replaceText(text: String, old: String, new: String?): String = text.replace(old, new.toString())
    @JvmStatic fun stringReplace(text: String, old: String, new: String): String = text.replace(old, new)
    @JvmStatic fun equalsValue(a: String?, b: String?): Boolean = a == b
}
