/*
 * Applies a ValueAnimator's progress as a uniform scale: on each frame the animated value is cast
 * to Float and written to both scaleX and scaleY, so the view grows or shrinks without changing
 * its aspect ratio. Every kind branch runs the same steps, so kind does not change the result.
 */
package app.text2

import android.animation.ValueAnimator
import android.view.View

class ScaleAnimatorUpdateListener(
    private val view: View,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (kind) {
            0 -> {
                // A non-Float animated value, such as an Int from ofInt, makes the cast throw
                // ClassCastException.
                val animatedValue = valueAnimator.getAnimatedValue()
                val floatValue = animatedValue as Float
                view.setScaleX(floatValue)
                view.setScaleY(floatValue)
            }
            1 -> {
                val floatValue = valueAnimator.getAnimatedValue() as Float
                view.setScaleX(floatValue)
                view.setScaleY(floatValue)
            }

            2 -> {
                val floatValue = valueAnimator.getAnimatedValue() as Float
                view.setScaleX(floatValue)
                view.setScaleY(floatValue)
            }

            else -> {
                val floatValue = valueAnimator.getAnimatedValue() as Float
                view.setScaleX(floatValue)
                view.setScaleY(floatValue)
            }
        }
    }
}
