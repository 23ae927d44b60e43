/*
 * Defers a guide overlay that highlights one row of a gateway fragment's sub-device list. run()
 * finds the row at position argument, measures its on-screen bounds, and hands them to a
 * GuideBuilder as a guide with one step and one target. Only type 3 has a branch. The row's view
 * must already be laid out when run() executes, or nothing is shown.
 */
package app.dispatch5

import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import device.ui.handlers.GuideHandler
import java.util.ArrayList
import guide.GuideBuilder
import guidepage.GuideConfig
import guidepage.GuideTarget

/**
 * Runs one of several deferred actions on [target], chosen by [type], passing [argument].
 */
class DispatchRunnable(
    val argument: Int,
    val type: Int,
    val target: Any?
) : Runnable {

    /**
     * Picks the action from type and casts target to the class that action expects, so a target of
     * the wrong class throws ClassCastException. A type with no branch here throws.
     */
    override fun run() {
        when (type) {
            3 -> {
                val fragment = target as GatewayFragment
                val recycler: RecyclerView = fragment.rvSubDevice
                val manager: RecyclerView.LayoutManager? = recycler.layoutManager
                // findViewByPosition returns null for a position with no attached view, such as a
                // row scrolled off-screen, so in that case the guide is silently skipped.
                val view: View? = manager?.findViewByPosition(argument)
                val location = IntArray(2)
                if (view != null) {
                    view.getLocationOnScreen(location)
                    // Bounds are in screen coordinates: a 200x80 row at (40, 600) gives RectF(40,
                    // 600, 240, 680).
                    val rect = RectF(
                        location[0].toFloat(),
                        location[1].toFloat(),
                        (location[0] + view.width).toFloat(),
                        (location[1] + view.height).toFloat()
                    )
                    val activity = fragment.requireActivity()
                    val builder = GuideBuilder()
                    val steps = ArrayList<GuideConfig>()
                    // The builder holds this same list, so the config added below becomes its only
                    // step before show().
                    builder.steps = steps
                    builder.activity = activity
                    builder.tag = "guide_transfer"
                    builder.enabled = true

                    val config = GuideConfig()
                    val targets = arrayListOf<GuideTarget>()
                    config.targets = targets
                    config.hasShadow = true

                    val target1 = GuideTarget().apply {
                        this.rect = rect
                        shape = 4
                        radius = 16
                    }
                    targets.add(target1)
                    val paddings = IntArray(0)
                    config.layoutRes = 2131493388
                    config.padding = paddings
                    config.hasShadow = false
                    // The listener gets the fragment and the row's top screen coordinate taken
                    // from location[1].
                    config.listener = GuideHandler(fragment, location[1].toFloat(), 1)
                    steps.add(config)
                    builder.show()
                }
            }
            else -> throw IllegalArgumentException("type $type")
        }
    }
}
