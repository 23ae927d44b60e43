/*
 * Writes a text string to a JSON file in the language directory when subscribed, then emits true
 * on success or the exception on failure.
 */
package app.dispatch9

import app.util2.FileUtils
import app.util2.Logger2
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class TextFileWriter(
    private val isPrivate: Boolean,
    private val language: String,
    private val content: String,
    private val key: TextStore
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(observableEmitter: ObservableEmitter<Boolean>) {
        var osw: OutputStreamWriter? = null
        try {
            // For language "de", isPrivate true gives "text_de.json" and false gives
            // "text_de_private.json".
            val name = "text_" + language + (if (isPrivate) ".json" else "_private.json")
            val fileName = FileUtils.getLanguageDir() + name
            val saveFile = File(fileName)
            // FileOutputStream truncates any existing file before writing.
            osw = OutputStreamWriter(FileOutputStream(saveFile))
            osw.write(content)
            osw.flush()
            observableEmitter.onNext(true)
        } catch (e: Exception) {
            Logger2.logError(key.tag, e.message)
            observableEmitter.onError(e)
        } finally {
            // Runs on both success and failure; the writer stays null if opening the stream
            // failed.
            osw?.close()
        }
    }
}
