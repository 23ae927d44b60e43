package app.util2

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.constants.StringConstants
import app.gateway.ViewHelpers.logException
import com.lorrotor.ralnolix.RalnolixApp
import java.io.File

object FileUtils {
    val TAG = FileUtils::class.java.simpleName

    /**
     * An existing directory is left as is, so repeated calls are harmless.
     */
    /** The app's files directory and ensureDirectory under the names the BLE service uses. */
    val rootPath: String get() = getFilesDirPath()
    fun createDir(directoryPath: String) = ensureDirectory(directoryPath)

    fun ensureDirectory(directoryPath: String) {
        val directory = File(directoryPath)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    fun getLanguageDir(): String {
        val languagePath = getFilesDirPath() + "/language/"
        ensureDirectory(languagePath)
        return languagePath
    }

    /**
     * Reads the "_data" column of the first matching row. Returns "" when the query gives no row
     * or throws.
     */
    fun getDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToNext()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            logException(e, AppLogger, TAG)
            cursor?.close()
        }
        return ""
    }

    fun getProductDir(): String {
        val productDir = getFilesDirPath() + "/product/"
        ensureDirectory(productDir)
        return productDir
    }

    /**
     * Below API 29 the parent is the external storage root plus PIC_DIR. From API 29 the parent is
     * the app's own Pictures directory and `dir` is appended directly.
     */
    fun getPictureDir(dir: String): String {
        var parentDir = ""
        // If storage is not mounted, the parent stays "" and the returned path is only the suffix.
        if (Environment.getExternalStorageState() == "mounted") {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                parentDir = Environment.getExternalStorageDirectory().toString()
            } else {
                val context = RalnolixApp.getContext()
                val mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                if (mediaDir != null) {
                    parentDir = mediaDir.path
                    if (parentDir == null) {
                        parentDir = Environment.getExternalStorageDirectory().toString()
                    }
                } else {
                    parentDir = Environment.getExternalStorageDirectory().toString()
                }
            }
        }
        val pictureDir = parentDir + (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) StringConstants.PIC_DIR + dir else dir)
        ensureDirectory(pictureDir)
        return pictureDir
    }

    fun getFilesDirPath(): String {
        val context = RalnolixApp.getContext()
        return context.filesDir.path
    }

    /**
     * getExternalFilesDir("") gives the app's external files root. The shared storage root is the
     * fallback when that is unavailable.
     */
    fun getLogDir(): String {
        var parentDir = ""
        if (Environment.getExternalStorageState() == "mounted") {
            val context = RalnolixApp.getContext()
            val externalFilesDir = context.getExternalFilesDir("")
            if (externalFilesDir != null) {
                parentDir = externalFilesDir.path
                if (parentDir == null) {
                    parentDir = Environment.getExternalStorageDirectory().toString()
                }
            } else {
                parentDir = Environment.getExternalStorageDirectory().toString()
            }
        }
        val logFilePath = "$parentDir/logfile/"
        ensureDirectory(logFilePath)
        return logFilePath
    }

    /**
     * Returns "" for any authority or scheme not handled below, and when a lookup finds nothing.
     */
    fun getPathFromUri(context: Context, uri: Uri): String {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // A media document id has the form "type:id", and only the part after the colon is
                // the row _id.
                val id = docId.split(":")[1]
                val selection = "_id=?"
                val selectionArgs = arrayOf(id)
                val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
            if ("com.android.providers.downloads.documents" == uri.authority) {
                // The downloads document id is parsed as a number and appended to the public
                // downloads URI.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLong())
                return getDataColumn(context, contentUri, null, null)
            }
        } else {
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                return getDataColumn(context, uri, null, null)
            }
            if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path ?: return ""
            }
        }
        return ""
    }
}
