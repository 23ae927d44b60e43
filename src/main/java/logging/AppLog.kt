package logging

import android.util.Log

/** Tagged log lines of the camera and media code; warn takes a format and its arguments. */
object AppLog {
    @JvmStatic
    fun d(tag: String?, message: String) { Log.d(tag, message) }

    @JvmStatic
    fun info(tag: String?, message: String) { Log.i(tag, message) }

    @JvmStatic
    fun warn(tag: String?, format: String, vararg args: Any?) { Log.w(tag, if (args.isEmpty()) format else String.format(format, *args)) }

    @JvmStatic
    fun error(tag: String?, message: String, error: Throwable?) { Log.e(tag, message, error) }
}
