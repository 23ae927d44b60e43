/*
 * Serves as both an OkHttp logging sink and an RxJava observable source, and the `kind` given at
 * construction picks which branch each method runs. `subscribe` loads localisation data for the
 * current `Business.language`. Kind 4 emits a country list, and kinds 14 and 15 emit the
 * language's text JSON or the English one. Kind 16 and every other kind emit the private JSON for
 * the language or for English. Each branch emits at most one value and turns any thrown exception
 * into `onError`.
 */
package app.dispatch7

import app.support.AppUtils
import app.util2.FileUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.nio.charset.Charset
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

/**
 * Shared callback implementation; [kind] selects the behaviour each method performs.
 */
class TaskDispatcher(val kind: Int) :
    HttpLoggingInterceptor.Logger,
    io.reactivex.ObservableOnSubscribe<Any> {

    /**
     * Kind 5 routes to ServiceGenerator; other kinds throw.
     */
    override fun log(message: String) {
        when (kind) {
            5 -> ServiceGenerator.logMessage(message)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }

    /**
     * Kinds not listed here fall to the last branch, including 5, which `log` accepts.
     */
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            4 -> try {
                // The language tag is matched exactly and case-sensitively to an integer code for
                // `getCountryList`, so "de" gives 2, while "en" or "DE" fall through to 0.
                val language = when (Business.language) {
                    "zh-CN" -> 1
                    "de" -> 2
                    "fr" -> 3
                    "it" -> 4
                    "es" -> 5
                    "hu" -> 6
                    "nl" -> 7
                    "pl" -> 8
                    "cs" -> 9
                    "sk" -> 10
                    "ru" -> 11
                    "zh-TW" -> 12
                    "ja" -> 13
                    else -> 0
                }
                emitter.onNext(AppUtils.getCountryList(language))
            } catch (e: Exception) {
                emitter.onError(e)
            }
            14 -> try {
                // With language "fr" this builds "text_fr.json", and the path is plain string
                // concatenation, so `getLanguageDir()` must return a directory ending in a
                // separator.
                val filename = "text_" + Business.language + ".json"
                val dir = FileUtils.getLanguageDir()
                val f = File(dir + filename)
                if (!f.exists()) {
                    // A missing file is reported as an error here and in kind 15, whereas kinds 16
                    // and the default branch emit nothing when their file is absent.
                    emitter.onError(FileNotFoundException("language file is no found!"))
                } else {
                    val fis = FileInputStream(f)
                    // The buffer is sized from `available()` and filled with one `read`, then
                    // decoded as UTF-8. Malformed JSON makes the `JSONObject` constructor throw,
                    // which reaches `onError` below.
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    fis.close()
                    val charset = Charset.forName("UTF-8")
                    val json = String(buffer, charset)
                    emitter.onNext(JSONObject(json))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
            15 -> try {
                val dir = FileUtils.getLanguageDir()
                // This is the same steps as kind 14, but the file name is fixed to English and
                // ignores `Business.language`.
                val f = File(dir + "text_en.json")
                if (!f.exists()) {
                    emitter.onError(FileNotFoundException("language file is no found!"))
                } else {
                    val fis = FileInputStream(f)
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    fis.close()
                    val charset = Charset.forName("UTF-8")
                    val json = String(buffer, charset)
                    emitter.onNext(JSONObject(json))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
            16 -> try {
                val filename = "text_" + Business.language + "_private.json"
                val dir = FileUtils.getLanguageDir()
                val f = File(dir + filename)
                // An absent private file ends the subscription with no value and no error.
                if (f.exists()) {
                    val fis = FileInputStream(f)
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    fis.close()
                    val charset = Charset.forName("UTF-8")
                    val json = String(buffer, charset)
                    emitter.onNext(JSONObject(json))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
            else -> try {
                val dir = FileUtils.getLanguageDir()
                val f = File(dir + "text_en_private.json")
                if (f.exists()) {
                    val fis = FileInputStream(f)
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    fis.close()
                    val charset = Charset.forName("UTF-8")
                    val json = String(buffer, charset)
                    emitter.onNext(JSONObject(json))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
