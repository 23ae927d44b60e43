/*
 * Handles key releases in a React modal dialog. Back or Escape runs the dismiss action and
 * consumes the event. Any other released key is forwarded to the React context's current activity.
 */
package app.ui.modal

import android.content.DialogInterface
import android.view.KeyEvent
import app.controller.settings.DeferredAction
import com.facebook.react.bridge.ReactContext
import com.facebook.react.views.modal.ReactModalHostView

class ModalKeyListener(
    val onDismiss: DeferredAction,
    val hostView: ReactModalHostView
) : DialogInterface.OnKeyListener {

    override fun onKey(
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Key-down events return false, so the dialog's default handling still sees them.
        if (event.action == KeyEvent.ACTION_UP) {
            // For other keys, the result is the activity's onKeyUp result, or false when there is
            // no current activity.
            return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                onDismiss.invoke()
                true
            } else {
                (hostView.context as ReactContext).currentActivity?.onKeyUp(keyCode, event)
                    ?: false
            }
        }
        return false
    }
}
