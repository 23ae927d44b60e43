/*
 * Sends tagged messages to Logcat and also appends errors to a text file. Debug, info and warning
 * output appear only when LOG_FLAG is true or the per-UID upload flag equals 1. logError always
 * logs, then opens a buffered writer on first use, and later errors reuse it through the shared
 * logWriter and dateFormat. A failed write closes and drops the writer, so the next error starts a
 * new file. PreferenceDelegate.preferences must be assigned before this object loads, because
 * LOG_FLAG is read during its initialization.
 */
package app.util2

import android.os.Environment
import android.util.Log
import com.lorrotor.ralnolix.api.Business
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object Logger2 {
    // Read from the preferences once, when the logger is first loaded
    val LOG_FLAG: Boolean = PreferenceDelegate("ralnolix_log_flag", false).getValue(this, Logger2::LOG_FLAG)

    /** The logger itself, for callers that hand it on as a value. */
    @JvmField val instance: Logger2 = this
    @JvmField val Default: Logger2 = this

    /**
     * Each alias turns the tag into a string; a null tag stays null and shows as "null" inside the
     * Logcat tag.
     */
    @JvmStatic fun d(tag: Any?, message: String?) = logDebug(tag?.toString(), message)
    @JvmStatic fun logVerbose(tag: Any?, message: String?) = logDebug(tag?.toString(), message)
    @JvmStatic fun i(tag: Any?, message: String?) = logInfo(tag?.toString(), message)
    @JvmStatic fun info(tag: Any?, message: String?) = logInfo(tag?.toString(), message)
    @JvmStatic fun log(tag: Any?, message: String?) = logInfo(tag?.toString(), message)
    @JvmStatic fun logMessage(tag: Any?, message: String?) = logInfo(tag?.toString(), message)
    @JvmStatic fun e(tag: Any?, message: String?) = logError(tag?.toString(), message)
    @JvmStatic fun error(tag: Any?, message: String?) = logError(tag?.toString(), message)
    @JvmStatic fun logError2(tag: Any?, message: String?) = logError(tag?.toString(), message)
    @JvmStatic fun warn(tag: Any?, message: String?) {
        // The upload flag is read from preferences again on every call, so changes take effect
        // without a restart.
        if (LOG_FLAG || getLogUploadFlag() == 1) {
            Log.w("ralnoLix:${tag}", message ?: "message is null")
        }
    }

    @JvmStatic fun logInfo(tag: String?, message: String?) {
        if (LOG_FLAG || getLogUploadFlag() == 1) {
            Log.i("ralnoLix:${tag}", message?:"message is null");
        }
    }
    @JvmStatic fun logDebug(tag: String?, message: String?) {
        if (LOG_FLAG || getLogUploadFlag() == 1) {
            Log.d("ralnoLix:${tag}", message?:"message is null");
        }
    }
    @JvmStatic fun logNoDevice(tag: String?) {
        if (LOG_FLAG || getLogUploadFlag() == 1) {
            Log.w("ralnoLix:${tag}", "receive 0x51,no DID,not support,back");
        }
    }

    /**
     * Unlike the other levels, errors are not gated by either flag.
     */
    @JvmStatic fun logError(tag: String?, message: String?) {
        Log.e("ralnoLix:${tag}", message ?: "message is null");

        var tag = tag;
        var message = message
        tag = tag ?: "未知tag";
        message = message ?: "message is null";
        // Open the log file on external storage the first time an error is written
        if (logWriter == null && logWriter == null) {
            val sdCardExist: Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED;
            if (!sdCardExist) {
                return;
            }
            try {
                // This stamp is used only to name the file; it is replaced below once the file is
                // open.
                dateFormat = SimpleDateFormat("MMdd_HHmmss");
                val logDirPath: String = FileUtils.getLogDir();
                val dirFile = File(logDirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // The directory string is joined without a separator, so the file lands inside it
                // only if getLogDir ends with one.
                val fileName = logDirPath + "log" + dateFormat?.format(Date()) + ".txt";
                val file = File(fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened without append mode, so it truncates any same-named file from the same
                // second.
                logWriter = BufferedWriter(FileWriter(fileName), 2048);
                // From here on each entry is prefixed with its time of day.
                dateFormat = SimpleDateFormat("[HH:mm:ss]");
            } catch (e: IOException) {
                // logWriter stays null, so the next error tries to open a file again.
                dateFormat = null;
                return;
            }
        }
        try {
            logWriter?.apply {
                // Each entry has the form "[HH:mm:ss]tag|message" on its own line.
                write(dateFormat?.format(Date()) ?: "未知时间");
                write(tag ?: "未知tag");
                write("|");
                write(message ?: "message is null");
                write("\n");
                // Flushing after every entry keeps the 2048-char buffer from holding lines between
                // calls.
                flush();
            }
        } catch (e: IOException) {
            try {
                logWriter?.close();
            } catch (ignored: IOException) {
            }
            // Clearing the writer makes the next logError open a new file.
            logWriter = null;
            return;
        }
    }

    fun getLogUploadFlag(): Int {
        // The key includes Business.UID at call time, so each user has a separate flag, defaulting
        // to 0.
        val temp: Int by PreferenceDelegate("${Business.UID}-log_upload", 0)
        return temp
    }

    /**
     * Null until a file opens successfully, and again after a write failure.
     */
    var logWriter: BufferedWriter? = null
    var dateFormat: SimpleDateFormat? = null
}
