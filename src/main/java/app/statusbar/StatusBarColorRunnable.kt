/*
 * Sets an activity's status bar color inside a React bridge GuardedRunnable. The color is either
 * written at once or animated over 300 ms from the current color with ArgbEvaluator, and
 * AnimationUpdater kind 0 writes each frame back to the window.
 */
package app.statusbar

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import com.facebook.react.bridge.GuardedRunnable
import com.facebook.react.bridge.ReactApplicationContext

class StatusBarColorRunnable(
    val activity: Activity,
    val translucent: Boolean,
    val color: Int,
    reactContext: ReactApplicationContext
) : GuardedRunnable(reactContext) {
    public override fun runGuarded() {
        val window = activity.window
        // A null window skips everything, including the flag.
        if (window != null) {
            window.addFlags(Int.MIN_VALUE)
            // translucent selects the animated path, which starts with no delay.
            if (translucent) {
                val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), window.getStatusBarColor(), color)
                colorAnimator.addUpdateListener(AnimationUpdater(activity, 0))
                colorAnimator.setDuration(300L).setStartDelay(0L)
                colorAnimator.start()
            } else {
                window.statusBarColor = color
            }
        }
    }
}
