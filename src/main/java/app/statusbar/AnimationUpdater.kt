/*
 * Forwards each ValueAnimator frame to one target, with the kind fixed at construction deciding
 * how target is cast and which property receives the frame. Most branches read animatedValue as a
 * Float, and kind 0 reads it as an Int, so the animator must produce values of that type. The
 * drawer branch reads animatedFraction instead. A kind outside 0 to 7 falls through to the toggle
 * drawable branch, and a target of the wrong type makes the cast throw ClassCastException.
 */
package app.statusbar

import android.animation.ValueAnimator
import android.app.Activity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.drawerlayout.widget.DrawerLayout
import app.colors.ColorMath
import app.motion.FractionEvaluator
import app.react.ProgressIndicator
import app.stripes.StripeDrawable
import app.toggle.ToggleDrawable
import app.toggle.ToggleMode
import app.transitions.TransitionHolder
import app.ui.layout.InterpolatorHolder
import app.ui.listeners.ActivityPresenter
import com.google.android.material.internal.ClippableRoundedCornerLayout

class AnimationUpdater(val target: Any?, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (this.kind == 0) {
            val window = (this.target as Activity?)!!.window
            // Kind 0 expects an Int color, such as the ArgbEvaluator animation that
            // StatusBarColorRunnable starts, and does nothing if the activity has no window.
            window?.statusBarColor = (animation.animatedValue as Int)
            return
        }
        if (this.kind == 1) {
            val value = this.target as ClippableRoundedCornerLayout?
            val fValue = animation.animatedValue as Float
            // The layout's current bounds are passed unchanged, together with the frame's value.
            value!!.a(value.left, value.top, value.right, value.bottom, fValue)
            return
        }
        // Kind 2 skips this whole block and reaches the scrim update at the end, which
        // interpolates from InterpolatorHolder.startAlpha using the animation's progress rather
        // than its values and applies that alpha to a fixed base color.
        if (this.kind != 2) {
            if (this.kind == 3) {
                (this.target as TransitionHolder).view.alpha = (animation.animatedValue as Float)
                return
            }
            if (this.kind == 4) {
                val fValue2 = animation.animatedValue as Float
                val drawerArrowDrawable = this.target as DrawerArrowDrawable
                // The value is stored and redrawn only when it changes, so repeated equal frames
                // cause no invalidation.
                if (drawerArrowDrawable.i != fValue2) {
                    drawerArrowDrawable.i = fValue2
                    drawerArrowDrawable.invalidateSelf()
                    return
                }
                return
            }
            if (this.kind == 5) {
                (this.target as ProgressIndicator?)!!.setProgress((animation.animatedValue as Float))
                return
            }
            if (this.kind == 6) {
                (this.target as ActivityPresenter?)!!.view!!.alpha = (animation.animatedValue as Float)
                return
            }
            if (this.kind != 7) {
                // Every kind above 7 or below 0 lands here. An ENABLED mode only redraws, while
                // any other mode, or a null one, passes the current state to the renderer if one
                // is set.
                val toggleDrawable = this.target as ToggleDrawable?
                // A missing mode counts as automatic
                if ((toggleDrawable!!.mode ?: ToggleMode.AUTOMATIC) == ToggleMode.ENABLED) {
                    toggleDrawable.invalidateSelf()
                    return
                } else {
                    toggleDrawable.renderer?.render(toggleDrawable.state.value())
                    return
                }
            }
            var value2 = animation.animatedValue as Float
            var stripeDrawable = this.target as StripeDrawable?
            stripeDrawable!!.drawable.alpha = (value2 * 255.0f).toInt()
            stripeDrawable.fraction = value2
            return
        }
        (this.target as DrawerLayout?)!!.setScrimColor(ColorMath.applyAlpha(-1728053248, FractionEvaluator.interpolate(InterpolatorHolder.startAlpha, animation.animatedFraction, 0)))
    }
}
