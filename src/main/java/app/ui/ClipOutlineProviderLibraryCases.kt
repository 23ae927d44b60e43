package app.ui

import app.layout.OutlineSpec
import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar
import com.google.android.material.chip.Chip

// R8 leftover of library internals moved verbatim out of ClipOutlineProvider: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ClipOutlineProviderLibraryCases(
    override fun getOutline(
        view: View,
        outline: Outline,
    ) {
        // kind decides which type source is cast to. A source of the wrong type throws
        // ClassCastException.
        when (kind) {
            0 -> {
                val clip = source as BackgroundPresenter
                // With no background or empty bounds, the outline is left as it was passed in.
                if (clip.background == null) return
                val bounds = clip.bounds
                if (bounds.isEmpty) return
                outline.setRoundRect(
                    bounds.left.toInt(),
                    bounds.top.toInt(),
                    bounds.right.toInt(),
                    bounds.bottom.toInt(),
                    clip.cornerRadius,
                )
            }
            1 -> {
                val path = (source as OutlinePathHolder).path
                if (!path.isEmpty) outline.setPath(path)
            }
            2 -> {
                val clip = source as OutlineSpec
                val w = view.width
                val h = view.height
                if (w == 0 || h == 0) return
                val radius = clip.cornerRadius()
                // The rectangle extends past one edge by the radius so that side's corners fall
                // outside the view. Edge 1 with radius 8 sets top to -8, leaving only the bottom
                // corners rounded.
                if (clip.edgeAttached) {
                    var rw = w
                    var rh = h
                    var left = 0
                    var top = 0
                    when (clip.edgeSide) {
                        1 -> top -= radius
                        2 -> rw += radius
                        3 -> rh += radius
                        4 -> left -= radius
                    }
                    outline.setRoundRect(left, top, rw, rh, radius)
                } else {
                    val rect =
                        Rect(
                            clip.leftInset,
                            clip.topInset,
                            w - clip.rightInset,
                            (h - clip.bottomInset).coerceAtLeast(clip.topInset + 1),
                        )
                    if (clip.applyPadding) {
                        rect.left += view.paddingLeft
                        // After padding, width and height are each kept at 1 px or more.
                        rect.right = (rect.right - view.paddingRight).coerceAtLeast(rect.left + 1)
                        rect.top += view.paddingTop
                        rect.bottom = (rect.bottom - view.paddingBottom).coerceAtLeast(rect.top + 1)
                    }
                    // Alpha mode 0 always gives a fully opaque outline.
                    outline.setAlpha(if (clip.alphaMode == 0) 1f else clip.alpha)
                    if (radius <= 0) {
                        outline.setRect(rect.left, rect.top, rect.right, rect.bottom)
                    } else {
                        outline.setRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius)
                    }
                }
            }
                        1 -> top -= radius
                        2 -> rw += radius
        }
    }
}
