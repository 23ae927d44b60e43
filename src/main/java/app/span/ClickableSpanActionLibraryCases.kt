package app.span

import speech.annotation.SpeechAnnotation

/** Kind 0 of ClickableSpanAction: a Compose text annotation that nothing in the app builds. */
class ClickableSpanActionLibraryCases(val kind: Int, val payload: Any) {
    constructor(annotation: SpeechAnnotation) : this(0, annotation)

    fun onClick() {
        when (kind) {
            0 -> {
                val annotation = payload as SpeechAnnotation
                annotation.javaClass
            }
        }
    }
}
