package app.span

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util2.FirmwareActionCallable

/**
 * kind 1 holds a FirmwareActionCallable, run on click; only the constructor sets it. (Kind 0, a
 * Compose text annotation nothing builds, is in ClickableSpanActionLibraryCases.)
 */
class ClickableSpanAction : ClickableSpan {
    val kind: Int
    val payload: Any

    constructor(action: FirmwareActionCallable) : super() {
        kind = 1
        payload = action
    }

    override fun onClick(widget: View) {
        when (kind) {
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
