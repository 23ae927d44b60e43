/*
 * Outline2 wrapping a Rect2, with equality and hashing delegated to the rect, so equal rects give
 * equal outlines.
 */
package app.graphics

import app.geometry.Rect2

class RectOutline(val rect: Rect2) : Outline2() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RectOutline) return false

        if (rect != other.rect) return false

        return true
    }

    override fun hashCode(): Int {
        return rect.hashCode()
    }
}
