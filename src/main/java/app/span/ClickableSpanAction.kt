package app.span

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util2.FirmwareActionCallable
import speech.annotation.SpeechAnnotation

/**
 * kind 0 holds a SpeechAnnotation and kind 1 a FirmwareActionCallable; only the constructors set
 * it.
 */
class ClickableSpanAction : ClickableSpan {
    val kind: Int
    val payload: Any

    constructor(annotation: SpeechAnnotation) : super() {
        kind = 0
        payload = annotation
    }

    constructor(action: FirmwareActionCallable) : super() {
        kind = 1
        payload = action
    }

    override fun onClick(widget: View) {
        when (kind) {
            0 -> {
                val annotation = payload as SpeechAnnotation
                annotation.javaClass
            }
            else -> {
                val action = payload as FirmwareActionCallable
                action()
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        when (kind) {
            1 -> {
                // The superclass runs first so the color and underline below override its
                // defaults.
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF7D00")
                ds.isUnderlineText = true
            }
            else -> super.updateDrawState(ds)
        }
    }
}
