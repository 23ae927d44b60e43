package util

import app.util2.Logger2

/**
 * The log calls under their short names; each goes to Logger2 at the level its name gives.
 */
object Logger {

    @JvmStatic
    val instance: Logger get() = this

    @JvmStatic
    fun d(tag: Any?, message: String?) = Logger2.logDebug(tag?.toString(), message)

    @JvmStatic
    fun i(tag: Any?, message: String?) = Logger2.logInfo(tag?.toString(), message)

    @JvmStatic
    fun log(tag: Any?, message: String?) = Logger2.logInfo(tag?.toString(), message)

    @JvmStatic
    fun warn(tag: Any?, message: String?) = Logger2.logInfo(tag?.toString(), message)

    @JvmStatic
    fun e(tag: Any?, message: String?) = Logger2.logError(tag?.toString(), message)

    @JvmStatic
    fun error(tag: Any?, message: String?) = Logger2.logError(tag?.toString(), message)

    @JvmStatic
    fun logDebug(tag: Any?, message: String?) = Logger2.logDebug(tag?.toString(), message)

    @JvmStatic
    fun logInfo(tag: Any?, message: String?) = Logger2.logInfo(tag?.toString(), message)

    @JvmStatic
    fun logError(tag: Any?, message: String?) = Logger2.logError(tag?.toString(), message)
}
