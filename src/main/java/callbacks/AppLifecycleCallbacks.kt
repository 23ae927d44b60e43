/*
 * Counts started activities in the shared `app.counter` and posts an app-wide event when the count
 * crosses zero. APP_FOREGROUND is posted when the first activity starts, and APP_BACKGROUND when
 * the last one stops. The other lifecycle callbacks do nothing.
 */
package callbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.text.UiHelpers
import app.util2.Logger2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

class AppLifecycleCallbacks(val app: RalnolixApp) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity,  bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // The check comes before the increment, so only the start that takes the count from 0 to 1
        // posts.
        if (app.counter == 0) {
            Logger2.log(app.logTag, "APP_FOREGROUND")
            val msg = EventMsg().apply {
                mode = "multi"
            }
            UiHelpers.setActionAndPost(msg, Action.APP_FOREGROUND, msg)
        }
        app.counter++
    }

    override fun onActivityStopped(activity: Activity) {
        // Decrementing first means the stop that takes the count from 1 to 0 posts. This relies on
        // every start being followed by a stop.
        app.counter--
        if ( app.counter == 0) {
            Logger2.log(app.logTag, "APP_BACKGROUND")

            val msg = EventMsg().apply {
                mode = "multi"
            }
            UiHelpers.setActionAndPost(msg, Action.APP_BACKGROUND, msg)
        }
    }

}
