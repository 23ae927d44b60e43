/*
 * Keeps one text blob of device model data in a file under the product directory, named from
 * Business.SHARE_TARGET plus a fixed base name and a .txt suffix. readModelCache returns the
 * file's text, or null when the file is absent. saveModelCache overwrites the file.
 * saveDefaultModelCache writes a value held in a Preference (keyed by the same name without the
 * suffix) into the file only when the file does not yet exist, then clears that preference.
 * deleteRecursively is a separate helper for emptying a directory tree.
 */
package app.util2

import com.lorrotor.ralnolix.api.Business
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

object DeviceModelCache {
    //记录或获取所有设备model信息的缓存文件名
    private const val ALL_DEVICE_MODEL_FILE_NAME = "all_device_model_2_1"
    private const val ALL_DEVICE_MODEL_FILE_NAME_SUFFIX = ".txt"

    val TAG: String = DeviceModelCache::class.java.simpleName

    /**
     * Reads the file into a buffer sized by available() and decodes it as UTF-8.
     */
    @Throws(IOException::class)
    fun readModelCache(): String? {
        val file = File(
            FileUtils.getProductDir() + Business.SHARE_TARGET + "_" + ALL_DEVICE_MODEL_FILE_NAME + ALL_DEVICE_MODEL_FILE_NAME_SUFFIX
        )
        var jsonStr: String? = null
        if (file.exists()) {
            val inputStream = FileInputStream(file)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            val charset = Charset.forName("UTF-8")
            jsonStr = String(buffer, charset)
        }
        return jsonStr
    }

    @Throws(IOException::class)
    fun saveDefaultModelCache() {
        // modelData is a delegated property, so each read and assignment goes through the
        // Preference, which defaults to an empty string.
        var modelData by Preference(Business.SHARE_TARGET + "_" + ALL_DEVICE_MODEL_FILE_NAME, "")
        val fileName = Business.SHARE_TARGET + "_" + ALL_DEVICE_MODEL_FILE_NAME + ALL_DEVICE_MODEL_FILE_NAME_SUFFIX
        val file = File(FileUtils.getProductDir() + fileName)
        // An existing file is left untouched, and only the preference is cleared.
        if (file.exists()) {
            modelData = ""
            return
        }

        var writer: OutputStreamWriter? = null
        val modelJson = if (modelData.isNotEmpty()) modelData else ""
        try {
            writer = OutputStreamWriter(FileOutputStream(file))
            writer.write(modelJson)
            writer.flush()
            // The preference is cleared only after the write and flush succeed; on an exception it
            // keeps its value and the error is logged.
            modelData = ""
        } catch (e: Exception) {
            Logger2.logError(TAG, e.message)
        } finally {
            writer?.close()
        }
    }

    /**
     * Returns true after a successful flush and false after a logged exception, closing the writer
     * in both cases.
     */
    @Throws(IOException::class)
    fun saveModelCache(modelJson: String): Boolean {
        val fileName = Business.SHARE_TARGET + "_" + ALL_DEVICE_MODEL_FILE_NAME + ALL_DEVICE_MODEL_FILE_NAME_SUFFIX
        val file = File(FileUtils.getProductDir() + fileName)
        var writer: OutputStreamWriter? = null
        try {
            writer = OutputStreamWriter(FileOutputStream(file))
            writer.write(modelJson)
            writer.flush()
            return true
        } catch (e: Exception) {
            Logger2.logError(TAG, e.message)
        } finally {
            writer?.close()
        }
        return false
    }

    /**
     * Deletes everything inside the directory depth first and leaves the directory itself in
     * place; it returns false for a missing path or a non-directory, and false if any deletion
     * fails, but still goes on through the remaining entries.
     */
    fun deleteRecursively(file: File): Boolean {
        var res = true
        if (!file.exists() || !file.isDirectory) {
            return false
        } else {
            // listFiles may return null, and then nothing is deleted and true is returned.
            file.listFiles()?.forEach { fileItem: File ->
                if (fileItem.isDirectory) {
                    // A subdirectory is deleted only after its contents have been removed, since
                    // File.delete fails on a non-empty directory.
                    if (!deleteRecursively(fileItem)) {
                        res = false
                    } else {
                        if (!fileItem.delete()) {
                            res = false
                        }
                    }
                } else {
                    if (!fileItem.delete()) {
                        res = false
                    }
                }
            }
        }
        return res
    }
}
