package app.ui

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar
import com.google.android.material.chip.Chip

class ClipOutlineProvider(
    private val source: Any,
    private val kind: Int,
) : ViewOutlineProvider() {
    override fun getOutline(
        view: View,
        outline: Outline,
    ) {
        // kind decides which type source is cast to. A source of the wrong type throws
        // ClassCastException.
        when (kind) {



            3 -> {
                val scrollBar = source as SmartScrollBar
                outline.setRoundRect(0, 0, scrollBar.width, scrollBar.height, scrollBar.cornerRadius)
            }

            else -> {
                val chip = source as Chip
                val bg = chip.chipDrawable
                // A chip without a drawable gets a fully transparent outline.
                if (bg != null) bg.getOutline(outline) else outline.setAlpha(0f)
            }
        }
    }
}
