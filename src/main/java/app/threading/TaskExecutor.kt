/*
 * Implements Executor with a mode chosen at construction. Depending on the mode, it runs the task
 * inline, on the React Native UI thread, on a new thread, or posts it to the main looper.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.UiThreadUtil
import java.util.concurrent.Executor

class TaskExecutor(val mode: Int) : Executor {

    override fun execute(runnable: Runnable) {
        when (this.mode) {
            0 -> {
                runnable.run()
            }
            1 -> {
                runnable.run()
            }
            2 -> {
                // Mode 2 runs the task at once when already on the UI thread and otherwise queues
                // it there; mode 4 always queues it.
                if (UiThreadUtil.isOnUiThread()) {
                    runnable.run()
                } else {
                    UiThreadUtil.runOnUiThread(runnable)
                }
            }
            3 -> {
                runnable.run()
            }
            4 -> {
                UiThreadUtil.runOnUiThread(runnable)
            }
            5 -> {
                Thread(runnable).start()
            }
            6 -> {
                runnable.run()
            }
            else -> {
                // Any mode outside 0 to 6 posts to the main looper, so the task runs later even
                // when the caller is already on the main thread.
                Handler(Looper.getMainLooper()).post(runnable)
            }
        }
    }

    companion object {
        /**
         * Volatile, so a value written by one thread is visible to others.
         */
        @Volatile
        @JvmField
        var instance: TaskExecutor? = null
    }

}
