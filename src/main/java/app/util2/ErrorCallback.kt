/*
 * Passes each Throwable to the wrapped LogUploadCallback; both kind branches forward it unchanged,
 * so kind does not change behavior.
 */
package app.util2

import app.ble2.LogUploadCallback

// Error forwarding callback
class ErrorCallback(val callback: LogUploadCallback, val kind: Int) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        when (kind) {
            0 -> callback.invoke(error)
            else -> callback.invoke(error)
        }
    }
}
