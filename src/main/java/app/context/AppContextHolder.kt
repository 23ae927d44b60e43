package app.context

import android.content.Context
import com.lorrotor.ralnolix.RalnolixApp

/**
 * The application context, for code that has none at hand. Valid once RalnolixApp.onCreate has
 * started.
 */
class AppContextHolder(val kind: Int) {

    companion object {
        @JvmStatic
        fun context(): Context = RalnolixApp.instance.applicationContext

        @JvmStatic
        fun getContext(): Context = context()

        @JvmStatic
        fun appContext(): Context = context()
    }
}
