/*
 * Wraps a Locale so that equality, hashing and text form all use its language tag, making locales
 * with matching tags interchangeable as keys.
 */
package locale

import java.util.Locale

class LocaleKey(val locale: Locale) {

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (!(other is LocaleKey)) return false
        if (this === other) return true
        // Two distinct instances whose tags are both "en-US" compare equal here, consistent with
        // hashCode below.
        return this.locale.toLanguageTag() == other.locale.toLanguageTag()
    }

    override fun hashCode(): Int = this.locale.toLanguageTag().hashCode()

    override fun toString(): String = this.locale.toLanguageTag()
}
