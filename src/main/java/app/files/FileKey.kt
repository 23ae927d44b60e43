/*
 * Wraps a File so that two keys are equal, and hash alike, exactly when their File objects are
 * equal.
 */
package app.files

import java.io.File

class FileKey(@JvmField val file: File) {

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is FileKey) {
            return false
        }
        val otherFile = other.file;
        return file == otherFile
    }

    override fun hashCode(): Int {
        return file.hashCode();
    }
}
