/*
 * When invoked as a function, shows or dismisses the loading and connecting dialogs held by a
 * BleConnectingUtils, according to a fixed mode. Mode 0 shows the loading dialog, 1 dismisses both
 * dialogs, 2 shows the connecting dialog, and any other mode dismisses the connecting dialog.
 */
package app.util2

import android.content.Context
import com.lorrotor.ralnolix.utils.BleConnectingUtils

class BleDialogAction(private val utils: BleConnectingUtils, private val mode: Int): (Any)->Unit {
    override fun invoke(p1: Any) {
        // The argument must be a Context, or the cast throws ClassCastException before any dialog
        // is touched.
        p1 as Context
        when(mode){
            0->{
                // Every branch checks isShowing first, so a repeated call does not show or dismiss
                // the same dialog twice.
                if (utils.loadingDialog != null && !utils.loadingDialog!!.isShowing) {
                    utils.loadingDialog?.show()
                }
            }
            1->{
                if (utils.connectingDialog != null && utils.connectingDialog!!.isShowing) {
                    utils.connectingDialog?.dismiss()
                }
                if (utils.loadingDialog != null && utils.loadingDialog!!.isShowing) {
                    utils.loadingDialog?.dismiss()
                }
            }
            2->{
                if (utils.connectingDialog != null && !utils.connectingDialog!!.isShowing) {
                    utils.connectingDialog?.show()
                }
            }
            else->{
                if (utils.connectingDialog != null && utils.connectingDialog!!.isShowing) {
                    utils.connectingDialog?.dismiss()
                }
            }
        }

    }
}
