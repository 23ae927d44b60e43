/*
 * Runs one of several click actions for AddAutoMainFragment, picked by the mode fixed at
 * construction. Modes 0 to 2 take a View and every other mode takes an InfoDialog; a wrong
 * argument type throws ClassCastException. While selectedPosition is set, modes 0 and 1 show an
 * exit hint whose buttons are new instances of this class in other modes. Cancel modes 3, 5 and 6
 * reset exitRequested under fragment.lock, the lock also taken when the hint opens, and run
 * showWifiSetup if exitPending was set meanwhile.
 */
package addauto.wifi

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.InfoDialog
import app.ui.adapter.AddAutoState
import app.util2.LocaleText
import app.util2.StringKey

class AddAutoDialogCallback(
    private val fragment: AddAutoMainFragment,
    private val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(window: Any?) {
        when (mode) {
            0 -> {
                window as View
                // A non-null selectedPosition marks an add in progress, so leaving asks for
                // confirmation first; with none, the device is disconnected and the page closed at
                // once.
                if (fragment.selectedPosition != null) {
                    val dialog = fragment.dialog
                    if (dialog != null && dialog.isShowing) {
                        // Any dialog still showing is dismissed and dropped, so the hint replaces
                        // it rather than stacking on top.
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }
                    // Set before the hint shows; cancelling through mode 6 resets it.
                    synchronized(fragment.lock) { fragment.exitRequested = true }
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.AUTO_PAIRING_ADDING_EXIT_HINT))
                    // Cancel maps to mode 6 and confirm to mode 7, which disconnects and closes
                    // the page.
                    builder.setCancelButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), AddAutoDialogCallback(fragment, 6))
                    builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), fragment.buttonColor, AddAutoDialogCallback(fragment, 7))
                    val hintDialog = builder.create(true)
                    fragment.dialog = hintDialog
                    hintDialog.show()
                } else {
                    fragment.disconnectSingleDevice()
                    fragment.closePage()
                }
            }

            1 -> {
                window as View
                if (fragment.selectedPosition != null) {
                    val dialog = fragment.dialog
                    if (dialog != null && dialog.isShowing) {
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }
                    synchronized(fragment.lock) { fragment.exitRequested = true }
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.AUTO_PAIRING_ADDING_EXIT_HINT))
                    // Same hint as mode 0, but confirm (mode 4) opens the single-device page
                    // instead of closing.
                    builder.setCancelButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), AddAutoDialogCallback(fragment, 3))
                    builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), fragment.buttonColor, AddAutoDialogCallback(fragment, 4))
                    val hintDialog = builder.create(true)
                    fragment.dialog = hintDialog
                    hintDialog.show()
                } else {
                    fragment.openSingleDevicePage()
                }
            }

            2 -> {
                window as View
                val pending = fragment.pendingQueue
                val queue = fragment.addQueue
                // Cleared first so pendingQueue holds only the indices added in this pass.
                pending.clear()
                val devices = fragment.devices
                for (i in devices.indices) {
                    val item = devices[i]
                    // Only error-free devices not already queued are added, so an index is not
                    // queued twice. Example: with four devices, where index 1 has an errorCode and
                    // index 2 is already queued, pending becomes [0, 3].
                    if (item.errorCode == null && !queue.contains(i)) {
                        pending.add(i)
                    }
                }
                queue.addAll(pending)
                // Every queued index is shown as ADDING before the next add starts, including
                // indices queued earlier.
                for (index in queue) {
                    fragment.deviceAdapter.updateState(devices[index], index, AddAutoState.ADDING)
                }
                fragment.startNextAdd()
            }

            3 -> {
                window as InfoDialog
                synchronized(fragment.lock) {
                    fragment.exitRequested = false
                    // exitPending is read and cleared inside the same lock, so showWifiSetup runs
                    // once per set flag.
                    if (fragment.exitPending) {
                        fragment.exitPending = false
                        fragment.showWifiSetup()
                    }
                }
            }

            4 -> {
                window as InfoDialog
                fragment.openSingleDevicePage()
            }

            5 -> {
                window as InfoDialog
                synchronized(fragment.lock) {
                    fragment.exitRequested = false
                    if (fragment.exitPending) {
                        fragment.exitPending = false
                        fragment.showWifiSetup()
                    }
                }
            }

            6 -> {
                window as InfoDialog
                synchronized(fragment.lock) {
                    fragment.exitRequested = false
                    if (fragment.exitPending) {
                        fragment.exitPending = false
                        fragment.showWifiSetup()
                    }
                }
            }

            7 -> {
                window as InfoDialog
                fragment.disconnectSingleDevice()
                fragment.closePage()
            }

            // Same actions as mode 7.
            8 -> {
                window as InfoDialog
                fragment.disconnectSingleDevice()
                fragment.closePage()
            }

            else -> {
                // Remaining modes both dismiss and cancel waitDialog, then drop the reference;
                // nothing is called when it is already null.
                window as InfoDialog
                fragment.waitDialog?.dismiss()
                fragment.waitDialog?.cancel()
                fragment.waitDialog = null
            }
        }
    }
}
