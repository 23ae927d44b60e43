/*
 * Acts as a click or dialog callback for the sub-device settings screen, with the action code
 * fixed at construction selecting one behaviour per instance. Actions 1 to 3 first require
 * findOwnerId or findRightCode to return 1, then require the main device to be enabled, or else
 * show the gateway-disabled toast. Action 4 checks in the other order and reads the home's owner
 * and rightCode fields directly. Deleting takes two instances: action 5 shows a confirmation
 * dialog whose confirm button is a new handler with action 6. That handler falls into the else
 * branch, which dismisses the dialog and asks the presenter to remove the sub-device.
 */
package app.device.callback

import android.os.Bundle
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.InfoDialog
import app.anim.findOwnerId
import app.anim.findRightCode
import app.text.TextReplace
import app.device3.SubDeviceSettingsPresenter
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey

class SettingsClickHandler(private val fragment: HCS0528ARFSettingsFragment, private val action: Int) :
    (Any?) -> Unit {
    override fun invoke(param: Any?) {

        when (action) {
            0 -> {
                fragment.navigateBack()
                return
            }

            1 -> {
                // Only the home owner or a member with the right code may edit
                if (findOwnerId(Business) != 1 && findRightCode(Business) != 1) {
                    return
                }
                // The !! throws if mainDevice is still null, whereas action 4 treats null as
                // disabled.
                val mainDevice1 = fragment.mainDevice!!
                if (mainDevice1.enabled == 1) {
                    val string = LocaleText.getText(StringKey.DEVICE_NAME)
                    val hint = TextReplace.replace(LocaleText.getText(StringKey.ENTER_VALUE_HINT), "[name]", string)

                    val builder = EditDialog.DialogBuilder(fragment.hostContext)
                    val dialog = builder.dialog
                    dialog.titleText.text = string

                    builder.setHint(hint)
                    builder.configureInput()
                    // A null sub-device name leaves the edit field blank, but a null subDevice
                    // throws here.
                    builder.setText(fragment.subDevice!!.name ?: "")
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        DialogConfirmHandler(0, hint, fragment)
                    )
                    dialog.show()
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
                return
            }

            2 -> {
                if (findOwnerId(Business) != 1 && findRightCode(Business) != 1) {
                    return
                }
                val mainDevice1 = fragment.mainDevice!!
                if (mainDevice1.enabled == 1) {
                    val subDevice = fragment.subDevice
                    // With no subDevice, model code 0 is looked up. A null result ends the action
                    // silently, with no toast.
                    val deviceModel = GlobalModelCache.utils.findModelInExtra(if (subDevice != null) subDevice.modelCode else 0)
                    if (deviceModel != null) {
                        // The cast throws ClassCastException if the fragment's presenter is any
                        // other type.
                        val presenter = fragment.presenter as SubDeviceSettingsPresenter
                        val string = deviceModel.code
                        if (string != null) {
                            val subDevice2 = fragment.subDevice
                            if (subDevice2 != null) {
                                // The returned disposable is stored on the fragment only when a
                                // model, its code and the sub-device all exist. Otherwise the
                                // previous value is kept.
                                fragment.disposable = presenter.loadProductGroups(subDevice2.modelCode, string)
                            }
                        }
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
                return
            }

            3 -> {
                if (findOwnerId(Business) != 1 && findRightCode(Business) != 1) {
                    return
                }
                val mainDevice1 = fragment.mainDevice!!
                // Same gate as actions 1 and 2 with the branches swapped: disabled shows the
                // toast, enabled opens the style screen.
                if (!(mainDevice1.enabled == 1)) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val gb = Bundle()
                    // The style screen receives the gateway MID and the sub-device address under
                    // the keys "MID" and "addr".
                    gb.putString("MID", fragment.mid)
                    gb.putInt("addr", fragment.addr)
                    val magFragment = HCS0528ARFStyleFragment()
                    magFragment.arguments = gb
                    fragment.startFragment(magFragment)
                }
                return
            }

            4 -> {
                val item = fragment.mainDevice
                if (item == null || item.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // Unlike the other actions, a checked cbTemperature lets any user through. For
                // example, owner 0, rightCode 0 and an unchecked box return here, while the same
                // user with the box checked continues. If mHome is null, both comparisons are
                // true, so only the checkbox decides.
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1 && !fragment.cbTemperature.isChecked) {
                    return
                }
                val gb = Bundle()
                gb.putString("MID", fragment.mid)
                gb.putInt("addr", fragment.addr)
                // type 0 is passed to the warning-value screen along with MID and addr.
                gb.putInt("type", 0)
                val magFragment = WarningValueSettingsFragment()
                magFragment.arguments = gb
                fragment.startFragment(magFragment)
                return
            }

            5 -> {
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    SettingsClickHandler(fragment, 6)
                )
                builder.build(false).show()

                return
            }

            else -> {
                // Reached from the confirmation button. The cast throws if the dialog passes
                // anything other than an InfoDialog.
                val dialog = param as InfoDialog
                dialog.dismiss()
                val presenter = fragment.presenter as SubDeviceSettingsPresenter
                // The main device's iotId is read with !!, so removal throws if mainDevice became
                // null after the dialog opened.
                presenter.removeSubDevice(
                    fragment.addr,
                    GatewayHelper.currentHomeId(Business),
                    fragment.mid,
                    fragment.mainDevice!!.iotId
                )

                return
            }
       }
    }
}
