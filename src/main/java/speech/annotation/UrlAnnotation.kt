/*
 * Holds one URL string as a value compared by content.
 */
package speech.annotation

data class UrlAnnotation(
    val url: String
) {
}
