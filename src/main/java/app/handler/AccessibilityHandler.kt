/*
 * A Handler whose messageType picks the handling. Type 4, the default for the no-argument
 * constructor, sends accessibility event 4 to the View in the message's obj; any other type uses
 * Handler's own handleMessage.
 */
package app.handler

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

open class AccessibilityHandler : Handler {
    val messageType: Int

    constructor() : super() {
        messageType = 4
    }

    constructor(looper: Looper, type: Int) : super(looper) {
        messageType = type
    }

    constructor(looper: Looper, callback: Callback, type: Int) : super(looper, callback) {
        messageType = type
    }

    override fun handleMessage(msg: Message) {
        when (messageType) {
            4 -> {
                // A null obj is ignored; a non-View obj throws ClassCastException.
                val view = msg.obj as View? ?: return
                view.sendAccessibilityEvent(4)
            }
            else -> super.handleMessage(msg)
        }
    }
}
