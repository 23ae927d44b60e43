package app.context

import android.content.Context
import com.lorrotor.ralnolix.RalnolixApp

/**
 * The application context, for code that has none at hand. Valid once RalnolixApp.onCreate has
 * started.
 */
class AppContextHolder(val kind: Int) {

    /** The application context, read through the shared holder (RalnolixApp.sharedHelper). */
    @get:JvmName("contextValue")
    val context: Context get() = context()

    /** The app, which keeps the list of open activities (getTopActivity). */
    fun getActivityManager(): RalnolixApp = RalnolixApp.instance

    companion object {
        @JvmStatic
        fun context(): Context = RalnolixApp.instance.applicationContext

        @JvmStatic
        fun getContext(): Context = context()

        @JvmStatic
        fun appContext(): Context = context()
    }
}
