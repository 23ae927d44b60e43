/*
 * Sets whether an activity's status bar uses the light appearance, through StatusBarUtils inside a
 * React bridge GuardedRunnable.
 */
package app.statusbar

import android.app.Activity
import app.systembars.StatusBarUtils
import com.facebook.react.bridge.GuardedRunnable
import com.facebook.react.bridge.ReactApplicationContext

class StatusBarStyleRunnable(
    val activity: Activity,
    val light: Boolean,
    reactContext: ReactApplicationContext
) : GuardedRunnable(reactContext) {
    public override fun runGuarded() {
        val window = activity.window
        // Without a window the call is skipped.
        if (window != null) {
            StatusBarUtils.setLightStatusBar(window, light)
        }
    }
}
