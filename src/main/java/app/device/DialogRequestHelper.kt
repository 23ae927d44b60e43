package app.device

import android.os.Handler
import android.os.Looper

/**
 * Runs a screen step with its owner (mostly the host Context) on the main thread: at once when
 * already there, else posted to it. Dialogs and views may only be touched from there.
 */
object DialogRequestHelper {
    @JvmStatic
    fun <T> runOnUiThread(owner: T, action: (T) -> Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action(owner)
        } else {
            Handler(Looper.getMainLooper()).post { action(owner) }
        }
    }

    /** The same step under the names the callers use. */
    @JvmStatic fun <T> show(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> showDialog(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> showRequest(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> request(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> post(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> run(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> runInContext(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> launch(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
    @JvmStatic fun <T> execute(owner: T, action: (T) -> Any?) = runOnUiThread(owner, action)
}
