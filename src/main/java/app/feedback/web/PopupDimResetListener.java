/*
 * Restores the window when a popup that dimmed it closes. It clears the dim-behind flag and writes
 * the dim amount back into the window attributes.
 */
package app.feedback.web;

import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

// Removes the dimmed background once the popup is dismissed.
public final class PopupDimResetListener implements PopupWindow.OnDismissListener {
    public final Window window;

    public PopupDimResetListener(Window window) {
        this.window = window;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        // 2 is WindowManager.LayoutParams.FLAG_DIM_BEHIND
        this.window.clearFlags(2);
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        // Written after the flag is cleared, so this value has no visible effect until dimming is
        // turned on again.
        attributes.dimAmount = 1.0f;
        this.window.setAttributes(attributes);
    }
}
