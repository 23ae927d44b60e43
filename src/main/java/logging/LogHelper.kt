package logging

import app.util2.Logger2

/** Logs a label followed by a value under a tag (the logger argument names the log the caller chose). */
object LogHelper {
    @JvmStatic
    fun logJoined(prefix: String, value: Any?, logger: Any?, tag: String?) = Logger2.logError(tag, prefix + value)

    @JvmStatic
    fun logJoined(prefix: String, value: Any?, tag: String?) = Logger2.logError(tag, prefix + value)

    @JvmStatic
    fun logWithPrefix(prefix: String, value: Any?, logger: Any?, tag: String?) = Logger2.logError(tag, prefix + value)

    @JvmStatic
    fun logConcat(prefix: String, value: Any?, logger: Any?, tag: String?) = Logger2.logError(tag, prefix + value)

    @JvmStatic
    fun logMessage(prefix: String, value: Any?, logger: Any?, tag: String?) = Logger2.logError(tag, prefix + value)

    @JvmStatic
    fun logAppended(builder: StringBuilder, value: Any?, tag: String?) = Logger2.logError(tag, builder.append(value).toString())
}
