package language

import app.util2.LocaleText
import app.util2.StringKey

/** The language-pack text of a key. */
object StringManager {
    @JvmStatic fun get(key: StringKey): String = LocaleText.getText(key)
    @JvmStatic fun getString(key: StringKey): String = LocaleText.getText(key)
}
