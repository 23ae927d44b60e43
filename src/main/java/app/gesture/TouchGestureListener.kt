package app.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar
import kotlin.math.roundToInt

/**
 * Handles scroll and down gestures for a SmartScrollBar only when kind is 4, and defers to the
 * default listener otherwise; with kind 4 the target must be a SmartScrollBar or the cast throws.
 */
class TouchGestureListener(val target: Any, val kind: Int) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
    ): Boolean {
        when (kind) {
            4 -> {
                val v = target as SmartScrollBar
                val thumbRect = v.thumbRegion
                // Progress comes from the total finger offset since the down event, not from the
                // per-event distance arguments; a missing down event is treated as starting at
                // 0,0.
                val downX = e1?.x ?: 0.0f
                val downY = e1?.y ?: 0.0f
                val curX = e2.x
                val curY = e2.y
                // The thumb hit test runs only on the first scroll of a gesture, because onDown
                // resets touchInThumb to null; later scrolls reuse that answer even if the finger
                // leaves the thumb.
                if (v.touchInThumb == null) {
                    v.touchInThumb = thumbRect.contains(downX.toInt(), downY.toInt())
                }
                if (v.touchInThumb != true) return false
                val recyclerView = v.recyclerView ?: return true
                val xProgress: Float
                val yProgress: Float
                // Orientation 1 is vertical, anything else horizontal
                if (v.orientation != 1) {
                    // This is the travel left for the thumb along the track; it is zero when the
                    // thumb fills the bar, and returning early avoids dividing by zero.
                    val xDistance = (v.width - thumbRect.bounds.width())
                    if (xDistance == 0) return true
                    if (v.dragStartProgress == null) {
                        // Records the thumb's starting fraction once per gesture, e.g. width 500,
                        // thumb width 100 and left 200 give 200 / 400 = 0.5.
                        v.dragStartProgress = thumbRect.bounds.left / xDistance.toFloat()
                    }
                    yProgress = 0f
                    // This is a change relative to the drag start, not an absolute position, e.g.
                    // a 100 px drag over 400 px of travel gives 0.25.
                    xProgress = (curX - downX) / xDistance
                } else {
                    val yDistance = (v.height - thumbRect.bounds.height())
                    if (yDistance == 0) return true
                    if (v.dragStartProgress == null) {
                        v.dragStartProgress = thumbRect.bounds.top / yDistance.toFloat()
                    }
                    xProgress = 0f
                    yProgress = (curY - downY) / yDistance
                }
                // Mode 1 scrolls by pixels, other modes jump to an item position
                when (v.scrollMode) {
                    1 -> {
                        recyclerView.adapter ?: return true
                        recyclerView.layoutManager ?: return true
                        if (v.orientation != 1) {
                            val xDistance = (v.orientationHandler.computeContentLength(recyclerView) - recyclerView.width).toFloat()
                            // Scrolls only the pixels for the progress gained since the last
                            // event, e.g. content 3000 and width 1000 give 2000, and a progress of
                            // 0.25 after 0.1 scrolls 0.15 * 2000 = 300 px.
                            val distanceX = ((xProgress - v.lastProgress) * xDistance).roundToInt()
                            recyclerView.scrollBy(distanceX, 0)
                        } else {
                            val yDistance = (v.orientationHandler.computeContentLength(recyclerView) - recyclerView.height).toFloat()
                            val distanceY = ((yProgress - v.lastProgress) * yDistance).roundToInt()
                            recyclerView.scrollBy(0, distanceY)
                        }
                        // Saving the progress makes the next event scroll only its own increment;
                        // onDown sets it back to 0 for each gesture.
                        v.lastProgress = if (v.orientation != 1) xProgress else yProgress
                    }

                    else -> {
                        // Absolute progress is the start fraction plus the drag offset, e.g. 0.5 +
                        // 0.25 = 0.75, clamped below to the range 0 to 1.
                        var progress =
                            (if (v.orientation != 1) xProgress else yProgress) + (v.dragStartProgress
                                ?: 0.0f)
                        if (progress <= 0f) {
                            progress = 0f
                        }
                        if (progress >= 1f) {
                            progress = 1f
                        }
                        recyclerView.adapter ?: return true
                        recyclerView.layoutManager ?: return true
                        // Maps progress onto the last item index, e.g. 101 items and 0.75 give 100
                        // * 0.75 = 75.0, and toInt truncates it to position 75.
                        val maxItemPosition =
                            (recyclerView.adapter!!.itemCount - 1).toFloat()
                        val position = maxItemPosition *
                            (if (progress < 0f) 0f else if (progress >= 1f) 1f else progress)
                        val slm = recyclerView.layoutManager!!
                        slm.scrollToPosition(position.toInt())
                    }
                }
            }

            else -> {
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        }
        return true
    }

    // Touch Down

    override fun onDown(e: MotionEvent): Boolean {
        when (kind) {
            4 -> {
                val v = target as SmartScrollBar
                // State is reset only for a real ACTION_DOWN, so each new gesture does its own
                // thumb hit test and starts from a fresh progress.
                if (e.action == MotionEvent.ACTION_DOWN) {
                    // A new gesture starts, so reset the drag progress
                    v.dragStartProgress = null
                    v.lastProgress = 0f

                    // Clear thumb drag region flag
                    v.touchInThumb = null
                }
                // The detector takes this result as the answer for the down event, so when
                // touchEnabled is false the down is not reported as handled.
                return v.touchEnabled
            }

            else -> {
                return super.onDown(e)
            }
        }
    }
}
