package localize

import android.widget.TextView
import app.util2.StringKey
import language.LanguageManager

/** Shows a language-pack text in a view. */
object LocalizedText {
    @JvmStatic fun set(texts: LanguageManager.Companion, key: StringKey, view: TextView) {
        view.text = texts.getString(key)
    }
}
