package language

import app.util2.LocaleText
import app.util2.StringKey

/** The language-pack texts, reached through the companion: LanguageManager.getString(key). */
class LanguageManager {
    companion object {
        @JvmStatic fun getString(key: StringKey): String = LocaleText.getText(key)
    }
}
