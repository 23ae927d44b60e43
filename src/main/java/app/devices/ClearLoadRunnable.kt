package app.devices

import app.home.DialogHolder

/**
 * Hides the React screen's load screen (the dialog kept in DialogHolder) on the UI thread. The
 * kinds (3: HomeTouchUtils.hideLoadScreen, 4: a control command's reply) do the same.
 */
class ClearLoadRunnable(private val kind: Int) : Runnable {
    override fun run() {
        val dialog = DialogHolder.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        DialogHolder.dialog = null
        DialogHolder.imageView = null
    }
}
