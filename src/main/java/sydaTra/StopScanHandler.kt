/*
 * Handles the stop-scan dialog flow for AddMainDeviceFragment, choosing its behaviour by action.
 * Action 1 takes the clicked View and shows a HintDialog whose confirm button runs a new
 * StopScanHandler with action 0, keeping that dialog in fragment.hintDialog. Actions 0 and 2
 * report the scan result once and stop the presenter. They then either message the found devices
 * and go back after a one-second wait on a worker thread, or go back at once on the UI thread. Any
 * other action closes and clears fragment.pendingDialog.
 */
package sydaTra

import android.view.View

import com.lorrotor.ralnolix.api.udp.UdpUtils
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

/**
 * A multi-purpose lambda for handling actions when the user stops scanning in the AddDeviceFragment.
 * The action performed depends on the `action` type.
 *
 * @param fragment The parent fragment, used for all operations.
 * @param action   An integer that determines the specific action to perform.
 */
class StopScanHandler(val fragment: AddMainDeviceFragment, val action: Int) : Function1<Any?, Unit> {

    override fun invoke(it: Any?) {
        when (action) {
            0 -> {
                // The argument must be an InfoDialog here, or the cast throws ClassCastException.
                val infoDialog = it as InfoDialog

                // Lock and report the scan result of addWifiDevBean once
                synchronized(this.fragment.addWifiDevBean) {
                    if (!this.fragment.addWifiDevBean.isSend) {
                        this.fragment.addWifiDevBean.scanDuration = this.fragment.countDownProgress.elapsedTime.toInt()
                        this.fragment.addWifiDevBean.isSuc = 2
                        UdpUtils.sendUdpMessage(this.fragment.addWifiDevBean.toString())
                        this.fragment.addWifiDevBean.isSend = true
                    }
                }

                this.fragment.getPresenter().stopSending()
                this.fragment.getPresenter().stopAll()

                // When devices were found, they get a sendToDevices call with a null first and an
                // empty second argument, and the fragment goes back after a delay via mode 4 and
                // then 6; when none were found, mode 5 goes back right away.
                if (this.fragment.devices.size != 0) {
                    this.fragment.getPresenter().sendToDevices(null, "", this.fragment.devices)
                    infoDialog.dismiss()
                    // ScanStepRunnable mode 4 sleeps, so it runs on a new Thread rather than on
                    // the UI thread.
                    Thread(ScanStepRunnable(this.fragment, 4)).start()
                } else {
                    infoDialog.dismiss()
                    AppUtils.getBaseActivity(this.fragment)?.runOnUiThread(
                        ScanStepRunnable(this.fragment, 5)
                    )
                }
            }

            1 -> {
                val view = it as View
                val dialogBuilder = HintDialog.DialogBuilder(this.fragment.getHostContext())
                dialogBuilder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), StopScanHandler(this.fragment, 0))
                dialogBuilder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))

                val dialog = dialogBuilder.create(false)
                this.fragment.hintDialog = dialog
                dialog.show()
            }

            2 -> {
                val infoDialog = it as InfoDialog

                // Lock and report the scan result of addWifiDevBean once
                synchronized(this.fragment.addWifiDevBean) {
                    if (!this.fragment.addWifiDevBean.isSend) {
                        this.fragment.addWifiDevBean.scanDuration = this.fragment.countDownProgress.elapsedTime.toInt()
                        this.fragment.addWifiDevBean.isSuc = 2
                        UdpUtils.sendUdpMessage(this.fragment.addWifiDevBean.toString())
                        this.fragment.addWifiDevBean.isSend = true
                    }
                }

                this.fragment.getPresenter().stopSending()
                this.fragment.getPresenter().stopAll()

                if (this.fragment.devices.size != 0) {
                    this.fragment.getPresenter().sendToDevices(null, "", this.fragment.devices)
                    infoDialog.dismiss()
                    // Differs from action 0 only in the ScanStepRunnable modes: 0 and then 3 here,
                    // and 1 when no devices were found.
                    Thread(ScanStepRunnable(this.fragment, 0)).start()
                } else {
                    infoDialog.dismiss()
                    AppUtils.getBaseActivity(this.fragment)?.runOnUiThread(
                        ScanStepRunnable(this.fragment, 1)
                    )
                }
            }

            else -> {
                val infoDialog = it as InfoDialog

                // Dismisses and then cancels the pending dialog, each step behind its own null
                // check, and finally drops the reference.
                if (this.fragment.pendingDialog != null) {
                    this.fragment.pendingDialog!!.dismiss()
                }

                if (this.fragment.pendingDialog != null) {
                    this.fragment.pendingDialog!!.cancel()
                }

                this.fragment.pendingDialog = null
            }
        }
    }
}
