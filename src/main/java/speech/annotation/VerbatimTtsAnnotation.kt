/*
 * Holds the verbatim text as a value compared by content.
 */
package speech.annotation

data class VerbatimTtsAnnotation(
    val verbatim: String
) {
}
