package app.react

import android.app.Activity
import com.facebook.react.ReactActivityDelegate

/**
 * React Native's activity delegate as the app's delegates extend it: made for the activity alone,
 * with no main component name, so onCreate loads no app by itself.
 */
open class BaseDelegate(activity: Activity) : ReactActivityDelegate(activity, null)
