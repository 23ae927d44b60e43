package app.react

import android.content.res.Resources
import android.view.View
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import kotlin.math.abs

/**
 * Handles clicks for several unrelated targets. The kind fixes which type target is cast to.
 */
class ClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            2 -> {
                // Ignores clicks that follow the previous one within 500 ms
                val currentTimeMillis = System.currentTimeMillis()
                val lastClickTime = Business.lastClickTime
                // Only accepted clicks update the shared timestamp. With the last click at 10 000
                // ms, a click at 10 300 is dropped and one at 10 500 passes. abs also lets a click
                // through after the clock moves back by 500 ms or more.
                if (abs(currentTimeMillis - lastClickTime) >= 500L) {
                    Business.lastClickTime = currentTimeMillis
                    try {
                        // Views without a resource id throw here. The lookup is only for logging,
                        // so failures are printed and the click still reaches target.
                        val viewSource = view.resources.getResourceEntryName(view.id)
                        Logger2.logError("########onNoDoubleClick########", "view id:$viewSource")
                    } catch (e: Resources.NotFoundException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    (target as (View?) -> Unit).invoke(view)
                }
            }
        }
    }
}
