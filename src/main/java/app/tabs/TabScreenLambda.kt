/*
 * Wraps a TabScreen as a one-argument callback: kind 0 reports whether a TabScreenFragment's a
 * field is that very screen instance, and any other kind posts a DispatchRunnable with code 20,
 * the screen and a Drawable to the main thread.
 */
package app.tabs

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import app.device.hcs008frf.DispatchRunnable
import com.swmansion.rnscreens.gamma.tabs.TabScreen
import com.swmansion.rnscreens.gamma.tabs.TabScreenFragment

class TabScreenLambda(private val screen: TabScreen, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = p1 as TabScreenFragment
                return fragment.a === screen
            }
            else -> {
                val drawable = p1 as Drawable
                Handler(Looper.getMainLooper()).post(DispatchRunnable(20, screen, drawable))
                return Unit
            }
        }
    }
}
