/*
 * Defines the axis measurements that subclasses supply, such as start, end, padding and decorated
 * view sizes. The factory only builds AxisOrientationHelper for orientation 0 or 1. Each of the
 * three constructors fills the same three fields with different contents, so callers must cast
 * these Any-typed fields to the type their constructor stored.
 */
package app.screens.orientation

import android.graphics.Rect
import android.view.View
import app.bundle.BundleUtils
import carousel.snap.AxisOrientationHelper
import carousel.snap.ScrollLayoutManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.EventDispatcher
import dispatch.EventDispatchers
import owner.Owner
import owner.OwnerState

abstract class OrientationHelper {
    abstract fun getEndAfterPadding(): Int

    abstract fun getEnd(): Int

    abstract fun getStartAfterPadding(): Int

    abstract fun getTotalSpace(): Int

    abstract fun offsetChildren(amount: Int)

    abstract fun getTotalSpaceChange(): Int

    abstract fun getDecoratedMeasurement(view: View): Int

    abstract fun getDecoratedMeasurementInOther(view: View): Int

    abstract fun getEndPadding(): Int

    abstract fun getDecoratedEnd(view: View): Int
    abstract fun getDecoratedStart(view: View): Int

    abstract fun getDecoratedStartWithMargin(view: View): Int
    abstract fun getDecoratedEndWithMargin(view: View): Int

    abstract fun getStartPadding(): Int

    val layoutManager: Any
    val tempRect: Any
    /**
     * Holds the view tag in the React constructor, Int.MIN_VALUE in the layout manager
     * constructor, and 0 in the owner constructor.
     */
    var lastTotalSpace: Int = 0

    // Holds the react context, the view tag and the event dispatcher for that tag
    constructor(reactContext: ReactContext, viewTag: Int) {
        layoutManager = reactContext
        lastTotalSpace = viewTag
        val dispatcher: EventDispatcher? = EventDispatchers.forViewTag(reactContext, viewTag)
        // A tag with no dispatcher throws IllegalStateException, so this constructor never
        // finishes without a dispatcher stored in tempRect.
        if (dispatcher == null) {
            val message = BundleUtils.concat(viewTag, "[RNScreens] Nullish event dispatcher for view with tag: ")
            throw IllegalStateException(message)
        }
        tempRect = dispatcher
    }

    constructor(layoutManager: ScrollLayoutManager) {
        // Starts at Int.MIN_VALUE rather than 0, unlike the owner constructor.
        lastTotalSpace = Int.MIN_VALUE
        tempRect = Rect()
        this.layoutManager = layoutManager
    }

    constructor(owner: Owner) {
        lastTotalSpace = 0
        tempRect = OwnerState()
        layoutManager = owner
    }

    companion object {
        fun createOrientationHelper(
            layoutManager: ScrollLayoutManager,
            orientation: Int
        ): OrientationHelper {
            // The orientation value is passed straight to AxisOrientationHelper; any value other
            // than 0 or 1 throws IllegalArgumentException.
            return when(orientation) {
                0 -> AxisOrientationHelper(layoutManager, 0)
                1 -> AxisOrientationHelper(layoutManager, 1)
                else -> throw IllegalArgumentException("invalid orientation")
            }
        }
    }
}
