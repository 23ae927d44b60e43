/*
 * Applies a status bar style string to an activity when run. Kind 0 hands the activity and style
 * to StatusBarModule.b. Any other kind sets the light status bar appearance through an insets
 * controller chosen by API level.
 */
package app.statusbar

import android.app.Activity
import android.os.Build
import app.dispatch4.TaggedDispatcher
import app.insets.Api26InsetsController
import app.insets.Api30InsetsController
import app.insets.Api35InsetsController
import app.insets.LegacyInsetsController
import com.facebook.react.modules.statusbar.StatusBarModule

class DeferredStatusStyle(val activity: Activity, val style: String, val kind: Int) : Runnable {
    override fun run() {
        if (this.kind == 0) {
            StatusBarModule.b(this.activity, this.style)
            return
        }
        // Only the exact string "dark" turns light status bars on. "light", "Dark" or any other
        // string turns them off.
        val decorView = activity.window.decorView
        val window = activity.window
        val dispatcher = TaggedDispatcher(decorView)
        // The checks go from the newest level down, so API 36 picks the 35 controller, 29 picks
        // the 26 one, and anything below 26 uses the legacy controller.
        val sdkInt = Build.VERSION.SDK_INT
        // Pick the insets controller matching the running API level
        (if (sdkInt >= 35) Api35InsetsController(window, dispatcher)
        else if (sdkInt >= 30) Api30InsetsController(window, dispatcher)
        else if (sdkInt >= 26) Api26InsetsController(window, dispatcher)
        else LegacyInsetsController(window, dispatcher))
            .setLightStatusBars(style == "dark")
    }
}
