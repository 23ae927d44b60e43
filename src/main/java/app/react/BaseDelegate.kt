package app.react

import android.app.Activity
import com.facebook.react.ReactActivityDelegate

/**
 * React Native's activity delegate as the app's delegates extend it: made for the activity with the
 * main component name its bundles register (MAIN_COMPONENT), so onCreate loads that app with the
 * screen's launch options.
 */
open class BaseDelegate(activity: Activity) : ReactActivityDelegate(activity, MAIN_COMPONENT) {
    companion object {
        /** The bundles are not in the tree and no line names their component: one name (README). */
        const val MAIN_COMPONENT = "Ralnolix"
    }
}
