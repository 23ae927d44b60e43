package pagescroll

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.events.RCTEventEmitter
import uievents.ViewEvent

/**
 * Page scroll event carrying the page position and its scroll offset.
 */
class PageScrollEvent(
    viewId: Int,
    offset: Float,
    val position: Int,
) : ViewEvent(viewId) {
    // Non-finite offsets are reported as 0.
    val offset = if (offset.isNaN() || offset.isInfinite()) 0f else offset

    override fun getEventName(): String = "topPageScroll"
    override fun dispatch(rctEventEmitter: RCTEventEmitter) =
        rctEventEmitter.receiveEvent(viewTag, internal_getEventNameCompat(), Arguments.createMap().also {
            it.putInt("position", position)
            // Uses the sanitized property, not the constructor argument, so a NaN or infinite
            // offset reaches the script side as 0.
            it.putDouble("offset", offset.toDouble())
        })
}
