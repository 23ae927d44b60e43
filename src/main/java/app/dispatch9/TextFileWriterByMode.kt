/*
 * Writes a text string to a JSON file in the language directory when subscribed, choosing the file
 * name from mode, then emits true or the exception.
 */
package app.dispatch9

import app.util2.FileUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class TextFileWriterByMode(
    private val isPrivate: Boolean,
    private val content: String,
    private val key: ActionDispatcher,
    private val mode: Int
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(observableEmitter: ObservableEmitter<Boolean>) {
        var osw: OutputStreamWriter? = null
        try {
            // Mode 0 uses the current Business.language and any other mode uses "en", so mode 1
            // with isPrivate false writes "text_en_private.json".
            val name = when (mode) {
                0 -> "text_" + Business.language + (if (isPrivate) ".json" else "_private.json")
                else -> if (isPrivate) "text_en.json" else "text_en_private.json"
            }
            val fileName = FileUtils.getLanguageDir() + name
            val saveFile = File(fileName)
            osw = OutputStreamWriter(FileOutputStream(saveFile))
            osw.write(content)
            osw.flush()
            observableEmitter.onNext(true)
        } catch (e: Exception) {
            // Logs with the dispatcher's target before passing the exception downstream.
            Logger2.logError2(key.target, e.message)
            observableEmitter.onError(e)
        } finally {
            // Closed whether or not the write succeeded.
            osw?.close()
        }
    }
}
