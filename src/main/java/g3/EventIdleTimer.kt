package g3

import app.callback.Callback2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.ui.activity.MainActivity

/**
 * Keeps a BLE device that was connected from the home screen (MainActivity on top) only to collect
 * its events connected while it reports them: once no event has come for [WAIT_MILLIS] since
 * [register] or the last [onReportEvent], the registered task (a disconnect) runs. [reset] stops the
 * wait; the service resets it when the device is connected from any other screen.
 */
class EventIdleTimer {
    var tag = ""
    var did = ""
    var lock = Any()
    private var task: Callback2? = null
    private var timer: Thread? = null

    fun register(did: String, onTimeout: Callback2) {
        if (RalnolixApp.instance.getTopActivity() !is MainActivity) return
        synchronized(lock) {
            this.did = did
            task = onTimeout
            restart()
        }
    }

    /** The device reported an event: the wait starts again. */
    fun onReportEvent() {
        synchronized(lock) {
            if (task != null) restart()
        }
    }

    /** Stops the wait; with [clearDid] the device is forgotten too. */
    fun reset(clearDid: Boolean) {
        synchronized(lock) {
            timer?.interrupt()
            timer = null
            task = null
            if (clearDid) did = ""
        }
    }

    private fun restart() {
        timer?.interrupt()
        val waiting = Thread {
            try {
                Thread.sleep(WAIT_MILLIS)
                val run = synchronized(lock) {
                    if (timer !== Thread.currentThread()) null else task.also { task = null; timer = null }
                }
                run?.invoke()
            } catch (e: InterruptedException) {
            }
        }
        timer = waiting
        waiting.start()
    }

    companion object {
        const val WAIT_MILLIS = 30_000L
    }
}
