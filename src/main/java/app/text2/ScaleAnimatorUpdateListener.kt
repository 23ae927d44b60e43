package app.text2

import android.animation.ValueAnimator
import android.view.View

/**
 * Applies the animator's current value as both X and Y scale, so the view resizes uniformly. Every
 * kind does the same thing.
 */
class ScaleAnimatorUpdateListener(
    private val view: View,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (kind) {
            0 -> {
                val animatedValue = valueAnimator.getAnimatedValue()
                // The animator must produce Float values, as ValueAnimator.ofFloat does. An Int
                // animator would throw ClassCastException here.
                val floatValue = (animatedValue as Float).toFloat()
                view.setScaleX(floatValue)
                view.setScaleY(floatValue)
            }
            1 -> {
                val animatedValue2 = valueAnimator.getAnimatedValue()
                val floatValue2 = (animatedValue2 as Float).toFloat()
                view.setScaleX(floatValue2)
                view.setScaleY(floatValue2)
            }

            2 -> {
                val animatedValue3 = valueAnimator.getAnimatedValue()
                val floatValue3 = (animatedValue3 as Float).toFloat()
                view.setScaleX(floatValue3)
                view.setScaleY(floatValue3)
            }

            else -> {
                val animatedValue4 = valueAnimator.getAnimatedValue()
                val floatValue4 = (animatedValue4 as Float).toFloat()
                view.setScaleX(floatValue4)
                view.setScaleY(floatValue4)
            }
        }
    }
}
