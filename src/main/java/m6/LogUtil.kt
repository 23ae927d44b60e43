package m6

import android.util.Log

/** Log lines of the app under a tag; an error may carry its throwable. */
object LogUtil {
    @JvmStatic fun log(tag: String?, message: String?) { Log.d(tag, message ?: "") }

    @JvmStatic fun warn(tag: String?, message: String?) { Log.w(tag, message ?: "") }

    @JvmStatic fun error(tag: String?, message: String?) { Log.e(tag, message ?: "") }

    @JvmStatic fun error(message: String?, error: Throwable?) { Log.e("LogUtil", message ?: "", error) }
}
