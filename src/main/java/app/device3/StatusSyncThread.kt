/*
 * Runs one of two jobs, chosen by its constructor. Mode 0 waits five seconds, drops pending
 * devices that are no longer in Business.deviceList, and re-queries the rest through the
 * presenter. Mode 1 wraps a runnable from NamedThreadFactory at lowered priority and logs anything
 * it throws.
 */
package app.device3

import android.os.Process
import android.os.StrictMode
import android.util.Log

import app.concurrent.NamedThreadFactory

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice

class StatusSyncThread : Thread {
    /**
     * 0 means a presenter re-sync and 1 means a factory worker; target holds the presenter or the
     * factory to match.
     */
    val mode: Int
    val target: Any

    // Worker thread handed out by the thread factory
    constructor(factory: NamedThreadFactory, runnable: Runnable, s: String) : super(runnable, s) {
        mode = 1
        target = factory
    }

    // Delayed re-sync of the presenter's pending devices
    constructor(presenter: HomePresenter) : super() {
        mode = 0
        target = presenter
    }

    override fun run() {
        when (mode) {
            0 -> {
                val presenter = target as HomePresenter
                // This thread has no Runnable, so super.run() does nothing here.
                super.run()
                try {
                    // An interrupt from the presenter during this sleep goes to the catch, so the
                    // replaced thread sends nothing.
                    sleep(5000L)
                    if (Business.isLogin) {
                        synchronized(presenter.pendingDevices) {
                            var i = 0
                            // Removing an item and stepping i back keeps the next item from being
                            // skipped: with [A,B,C] and B gone, i stays at 1 and C is checked
                            // next.
                            while (i < presenter.pendingDevices.size) {
                                var found = false
                                val allDevices = Business.deviceList
                                val matchingDevices = ArrayList<MainDevice>()
                                val pendingDevice = presenter.pendingDevices[i]
                                for (device in allDevices) {
                                    if (device.mid == pendingDevice.mid) {
                                        matchingDevices.add(device)
                                    }
                                }
                                // found becomes true if at least one device in the list shares the
                                // pending device's mid.
                                for (device in matchingDevices) {
                                    found = true
                                }
                                // Drop pending devices that are no longer in the device list
                                if (!found) {
                                    presenter.pendingDevices.removeAt(i)
                                    i--
                                }
                                i++
                            }
                        }
                        if (presenter.pendingDevices.isNotEmpty()) {
                            // Sends a copy of the pruned list as a retry, using the presenter's
                            // current stamp rather than one taken earlier.
                            presenter.requestStatusPage(
                                ArrayList(presenter.pendingDevices),
                                0,
                                presenter.lastSyncTime,
                                true
                            )
                        }
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            else -> {
                val factory = target as NamedThreadFactory
                Process.setThreadPriority(9)
                if (factory.daemon) {
                    // On daemon workers, any network access on this thread kills the process.
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder().detectNetwork()
                            .penaltyDeath().build()
                    )
                }
                try {
                    // Throwables from the factory's runnable are logged, if the log level allows
                    // it, and not rethrown, so the thread ends quietly.
                    super.run()
                } catch (t: Throwable) {
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", t)
                    }
                }
            }
        }
    }
}
