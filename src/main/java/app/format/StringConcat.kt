package app.format

/** Joins the text forms of its arguments in order. */
object StringConcat {
    @JvmStatic fun concat(a: Any?, b: Any?): String = "$a$b"
    @JvmStatic fun concatStrings(a: Any?, b: Any?): String = "$a$b"
    @JvmStatic fun concatThree(a: Any?, b: Any?, c: Any?): String = "$a$b$c"
    @JvmStatic fun concatAll(vararg parts: Any?): String = parts.joinToString("")
    @JvmStatic fun createBuilder(vararg parts: Any?): StringBuilder = StringBuilder().apply { parts.forEach { append(it) } }
}

/** An int reading followed by its unit (65.concatInt("%") → "65%"). */
fun Int.concatInt(unit: String): String = "$this$unit"
