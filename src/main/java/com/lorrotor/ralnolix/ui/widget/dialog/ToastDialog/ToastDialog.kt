/*
 * Shows a centered, non-focusable toast dialog that closes itself after about 3 s. The countdown
 * can restart when the dialog is shown again. show() makes a new countdown thread if the old one
 * was already started, and it resets the shared counter under the lock. When the counter reaches
 * 0, a Handler message calls dismiss(). dismiss() stops the thread and zeroes the counter.
 */
package com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import com.lorrotor.ralnolix.R

@SuppressLint("StaticFieldLeak")
class ToastDialog(context: Context) : BaseDialog(context) {
    /**
     * The dismiss listener installed in show() empties this list.
     */
    private val items = ArrayList<ToastItem>()
    private val hintView: TextView
    private var remainingSeconds = 6
    private val lock = Object()
    /**
     * This is a var because show() swaps in a fresh thread once the previous one has been started.
     */
    private var countdownThread = CountdownThread()
    private val handler = DismissHandler()

    init {
        setContentView(R.layout.dialog_toast)
        // 设置窗口大小
        window?.setGravity(Gravity.CENTER)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = window?.attributes
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        window?.attributes = lp
        hintView = findViewById(R.id.tvHint)
        setCanceledOnTouchOutside(false)
        // show() replaces this listener, so from then on the thread is stopped by the overridden
        // dismiss().
        setOnDismissListener { countdownThread.interrupt() }
    }

    override fun dismiss() {
        synchronized(lock) {
            countdownThread.interrupt()
            remainingSeconds = 0
        }
        super.dismiss()
    }

    override fun show() {
        // Dismissing the dialog now clears items instead of interrupting the thread.
        setOnDismissListener { items.clear() }
        super.show()
        // A started thread cannot be restarted. For example, a second show() after auto-dismiss
        // gets a new thread and 6 fresh ticks.
        if (countdownThread.state != Thread.State.NEW) {
            synchronized(lock) {
                remainingSeconds = 6
            }
            countdownThread = CountdownThread()
        }
        countdownThread.start()
    }

    class DialogBuilder(context: Context) {
        val dialog: ToastDialog = ToastDialog(context)
    }

    class ToastItem {
        init {
            throw NullPointerException()
        }

    }

    private inner class CountdownThread : Thread() {
        private var interrupted: Boolean = false

        override fun interrupt() {
            super.interrupt()
            interrupted = true
        }

        override fun run() {
            super.run()
            try {
                // Each of the 6 ticks sleeps 500 ms; the loop exits early on the flag or when
                // dismiss() zeroes the counter.
                while (!interrupted && remainingSeconds > 0) {
                    sleep(1000 / 2)
                    synchronized(lock) {
                        remainingSeconds--
                        if (remainingSeconds == 0) {
                            // Only the decrement that lands exactly on 0 posts the dismiss
                            // message.
                            handler.sendEmptyMessage(MSG_DISMISS)
                        }
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The no-argument Handler() runs handleMessage on the Looper of the thread that created the
     * dialog.
     */
    @SuppressLint("HandlerLeak")
    private inner class DismissHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_DISMISS -> {
                    // This avoids dismissing a dialog that is already closed.
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
        }
    }

    companion object {
        private const val MSG_DISMISS = 0
    }
}
