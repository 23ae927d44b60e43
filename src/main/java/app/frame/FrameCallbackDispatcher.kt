/*
 * Gathers frame callbacks in one deque per event type and keeps a single Choreographer callback,
 * frameCallback, posted while any are pending. postCallback and removeCallback change the deques
 * and pendingCount under the queues lock, then call scheduleFrame or stopFrameCallback; the
 * scheduled flag keeps frameCallback from being posted twice. The Choreographer is the target of
 * the ViewDelegate in choreographer, cast on each use.
 */
package app.frame

import android.view.Choreographer
import checks.Preconditions
import app.dispatch3.ViewDelegate
import app.reactlog.ReactLogger
import app.tabs.AddMainDeviceTimeoutView
import com.facebook.react.bridge.UiThreadUtil
import java.util.ArrayDeque

class FrameCallbackDispatcher {
    companion object {
        var instance: FrameCallbackDispatcher? = null
    }
    /**
     * One deque per LifecycleEventType, indexed by type.index; pendingCount tracks the total
     * across them.
     */
    val queues = Array(LifecycleEventType.entries.size) {
        ArrayDeque<Choreographer.FrameCallback>()
    }
    var choreographer: ViewDelegate? = null
    var pendingCount = 0
    var scheduled = false
    val frameCallback = AddMainDeviceTimeoutView(this, 2)

    init {
        UiThreadUtil.runOnUiThread(BitmapUtils(this, 0))
    }

    fun stopFrameCallback() {
        Preconditions.check(pendingCount >= 0)
        if (pendingCount == 0 && scheduled) {
            choreographer?.let { (it.target as Choreographer).removeFrameCallback(frameCallback) }
            scheduled = false
        }
    }

    fun postCallback(type: LifecycleEventType, callback: Choreographer.FrameCallback) {
        synchronized(queues) {
            queues[type.index].addLast(callback)
            ++pendingCount
            Preconditions.check(pendingCount > 0)
            scheduleFrame()
        }
    }

    /**
     * With no choreographer yet, it posts BitmapUtils(this, 1) to the UI thread and returns with
     * scheduled still false, so a later call tries to post again.
     */
    fun scheduleFrame() {
        if (!scheduled) {
            val current = choreographer
            if (current == null) {
                UiThreadUtil.runOnUiThread(BitmapUtils(this, 1))
                return
            }
            (current.target as Choreographer).postFrameCallback(frameCallback)
            scheduled = true
        }
    }

    fun removeCallback(type: LifecycleEventType, callback: Choreographer.FrameCallback) {
        synchronized(queues) {
            if (queues[type.index].removeFirstOccurrence(callback)) {
                --pendingCount
                stopFrameCallback()
            } else {
                ReactLogger.e("ReactNative", "Tried to remove non-existent frame callback")
            }
        }
    }
}
