/*
 * Outline2 for a RoundRect whose equality and hash come only from that round rect.
 */
package app.graphics

import geometry.RoundRect
import shapes.RoundRectChecks

class RoundRectOutline(val roundRect: RoundRect) : Outline2() {
    init {
        // For a round rect that RoundRectChecks reports as not finite, construction runs the path
        // builder once on a fresh PathWrapper.
        if (!RoundRectChecks.isFinite(roundRect)) {
            RoundRectPathBuilder.buildPath(PathWrapper(), roundRect)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoundRectOutline) return false

        if (roundRect != other.roundRect) return false

        return true
    }

    override fun hashCode(): Int {
        return roundRect.hashCode()
    }
}
