/*
 * Handles the exit actions of the access-point add-device screen, chosen by kind. Kinds 0 and 2
 * both report the scan result over UDP at most once and then navigate back. Kind 1 asks for
 * confirmation first: it shows a HintDialog whose confirm button runs this class with kind 2, so
 * confirming leads to the same report-and-leave path. The isSend flag on addWifiDevBean is the
 * state that keeps repeated exits from sending twice.
 */
package sydaTra

import com.lorrotor.ralnolix.api.udp.UdpUtils
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.util2.LocaleText
import app.util2.StringKey

class ApDeviceClickHandler(
    val fragment: AddMainDeviceApFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Report the scan result only once before leaving
                synchronized(fragment.addWifiDevBean) {
                    // The check and the setting of isSend happen under the same lock, so of two
                    // concurrent exits only the first sends; later ones skip straight to
                    // navigateBack.
                    if (!fragment.addWifiDevBean.isSend) {
                        fragment.addWifiDevBean.scanDuration = fragment.countDownProgress.elapsedTime.toInt()
                        fragment.addWifiDevBean.isSuc = 2
                        UdpUtils.sendUdpMessage(fragment.addWifiDevBean.toString())
                        fragment.addWifiDevBean.isSend = true
                    }
                }
                // Navigation happens whether or not this call was the one that sent the report.
                fragment.navigateBack()
            }
            1 -> {
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setConfirmButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    ApDeviceClickHandler(fragment, 2)
                )
                builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
                val dialog = builder.create(false)
                fragment.dialog = dialog
                dialog.show()
            }
            else -> {
                // Report the scan result only once before leaving
                synchronized(fragment.addWifiDevBean) {
                    if (!fragment.addWifiDevBean.isSend) {
                        fragment.addWifiDevBean.scanDuration = fragment.countDownProgress.elapsedTime.toInt()
                        fragment.addWifiDevBean.isSuc = 2
                        UdpUtils.sendUdpMessage(fragment.addWifiDevBean.toString())
                        fragment.addWifiDevBean.isSend = true
                    }
                }
                fragment.navigateBack()
            }
        }
    }
}
