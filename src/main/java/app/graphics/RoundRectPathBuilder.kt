/*
 * Writes a RoundRect into the Android Path held by a PathWrapper. The bounds go into a RectF and
 * the four corner radii into an eight-float array, then addRoundRect appends the shape to the
 * path. Passing any builder that is not a PathWrapper throws ClassCastException.
 */
package app.graphics

import android.graphics.Path
import android.graphics.RectF
import enumsupport.EnumOrdinals
import errors.ErrorResult
import geometry.RoundRect

interface RoundRectPathBuilder {
    companion object {
        fun buildPath(path: RoundRectPathBuilder, roundRect: RoundRect) {
            val wrapper = path as PathWrapper
            // The RectF and the radii array are created on first use and reused afterwards, so
            // each call overwrites the previous values.
            wrapper.rectF = wrapper.rectF ?: RectF()
            wrapper.rectF!!.set(roundRect.left, roundRect.top, roundRect.right, roundRect.bottom)

            wrapper.radii = wrapper.radii ?: FloatArray(8)
            // Each corner takes an x then a y slot, going clockwise from top-left; for example, a
            // topLeft of (4, 6) fills slots 0 and 1.
            wrapper.radii!![0] = roundRect.topLeft.x
            wrapper.radii!![1] = roundRect.topLeft.y
            wrapper.radii!![2] = roundRect.topRight.x
            wrapper.radii!![3] = roundRect.topRight.y
            wrapper.radii!![4] = roundRect.bottomRight.x
            wrapper.radii!![5] = roundRect.bottomRight.y
            wrapper.radii!![6] = roundRect.bottomLeft.x
            wrapper.radii!![7] = roundRect.bottomLeft.y

            // Ordinal 0 selects counter-clockwise, 1 clockwise
            val direction = when (EnumOrdinals.ordinalOf(1)) {
                0 -> Path.Direction.CCW
                1 -> Path.Direction.CW
                else -> throw ErrorResult()
            }

            // An ordinal other than 0 or 1 throws ErrorResult before this point, leaving the path
            // unchanged.
            wrapper.path.addRoundRect(
                wrapper.rectF!!,
                wrapper.radii!!,
                direction,
            )
        }
    }
}
