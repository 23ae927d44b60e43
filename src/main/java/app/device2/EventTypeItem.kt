package app.device2

import app.util2.LocaleText
import app.util2.StringKey

/**
 * One event type of the filter list: its code, the text key of its label and the label itself.
 */
class EventTypeItem(val code: Int, val key: StringKey?, var name: String) {

    val title: String get() = name

    /** Reads the label again, so a language change since construction shows. */
    fun prepare() {
        key?.let { name = LocaleText.getText(it) }
    }
}
