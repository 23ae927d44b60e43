/*
 * Handles the actions of a sensor settings screen, one listener per kind number, with the argument
 * cast to whatever that kind receives: a dialog for kind 0 and a view for every other kind. Delete
 * (the else branch) shows a confirmation whose positive button is a new kind-0 listener, which
 * closes the dialog and asks the presenter to delete the sub-device. Kinds 2, 3 and 5 share one
 * gate: the current home's owner or rightCode must be 1, then the main device must be enabled,
 * otherwise a gateway-disabled toast appears. Navigation passes the fragment's mid and address
 * under "MID" and "addr".
 */
package app.sensor.actions

import android.os.Bundle
import android.view.View
import app.dialog.InfoDialog
import app.device3.SubDevicePresenter
import app.dispatch.RenameDialogAction
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SensorAssociatedControllerFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class SensorSettingsActionListener(
    private val fragment: SensorSettingsFragment,
    private val kind: Int
) : Function1<Any, Unit> {
    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                // The delete branch below creates kind 0 as its confirm action, so arg here is the
                // dialog whose button was pressed.
                val dialog = arg as InfoDialog
                dialog.dismiss()
                val subDevicePresenter = fragment.getPresenter() as SubDevicePresenter
                // A missing home or missing main device sends an empty string for hid or iotId
                // instead of skipping the request.
                val hid = Business.mHome?.hid ?: ""
                subDevicePresenter.deleteSubDevice(fragment.address, hid, fragment.mid, fragment.mainDevice?.iotId ?: "")
            }
            1 -> {
                val view = arg as View
                fragment.goBack()
            }
            2 -> {
                val view = arg as View
                // Only the home owner or a member with management rights may edit the device
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                    // A null mHome makes both comparisons true, so with no home loaded the click
                    // is also ignored without any message.
                    return
                }
                val mainDevice = fragment.mainDevice
                // A null main device counts as not enabled and falls to the toast branch.
                if (mainDevice?.enabled == 1) {
                    val subDevice = fragment.subDevice
                    if (subDevice != null) {
                        val nameLabel = LocaleText.getText(StringKey.DEVICE_NAME)
                        // The device-name label fills the hint's [name] placeholder, and that same
                        // hint is passed on to RenameDialogAction together with the sub-device.
                        val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", nameLabel)
                        val builder = EditDialog.DialogBuilder(fragment.hostContext)
                        val dialog = builder.dialog
                        dialog.titleText.setText(nameLabel)
                        builder.setHint(hint)
                        builder.setupInput()
                        // A sub-device without a name opens the editor with an empty field.
                        builder.setText(subDevice.name ?: "")
                        builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), RenameDialogAction(hint, fragment, subDevice, 1))
                        dialog.show()
                    }
                } else {
                    val key4 = StringKey.GATEWAY_DISABLE_HINT
                    AppUtils.showToast(LocaleText.getText(key4))
                }
            }
            3 -> {
                val view = arg as View
                // Only the home owner or a member with management rights may edit the device
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                    return
                }
                val mainDevice = fragment.mainDevice
                if (mainDevice?.enabled == 1) {
                    val subDevice = fragment.subDevice
                    if (subDevice != null) {
                        val arguments = Bundle()
                        arguments.putString("MID", fragment.mid)
                        arguments.putInt("addr", fragment.address)
                        arguments.putInt("pCode", subDevice.pcode)
                        val styleFragment = SensorStyleFragment()
                        styleFragment.arguments = arguments
                        fragment.openFragment(styleFragment)
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            4 -> {
                val view = arg as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SIGNAL_STRENGTH_HINT))
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
            }
            5 -> {
                val view = arg as View
                // Only the home owner or a member with management rights may edit the device
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                    return
                }
                val mainDevice = fragment.mainDevice
                if (mainDevice?.enabled == 1) {
                    // A missing sub-device falls back to model code 0 for the lookup; if a model
                    // is still found, the subDevice check below returns before any request is
                    // made.
                    val modelCode = fragment.subDevice?.modelCode ?: 0
                    val model = GlobalModelCache.findModelInExtra(modelCode)
                    if (model != null) {
                        val subDevicePresenter = fragment.getPresenter() as SubDevicePresenter
                        val code = model.code ?: return
                        val subDevice = fragment.subDevice ?: return
                        // The returned subscription is stored on the fragment, overwriting
                        // whatever disposable it held before.
                        fragment.disposable = subDevicePresenter.loadProductGroupDistribution(subDevice.modelCode, code)
                    }
                } else {
                    val key2 = StringKey.GATEWAY_DISABLE_HINT
                    AppUtils.showToast(LocaleText.getText(key2))
                }
            }
            6 -> {
                val view = arg as View
                // Without a controller the click does nothing; unlike the edit kinds, this one has
                // no rights or enabled check.
                if (fragment.hasController) {
                    val arguments = Bundle()
                    arguments.putString("MID", fragment.mid)
                    arguments.putInt("addr", fragment.address)
                    val fragmentInstance = SensorAssociatedControllerFragment()
                    fragmentInstance.setArguments(arguments)
                    fragment.openFragment(fragmentInstance)
                }
            }
            else -> {
                val view = arg as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                val messageText = LocaleText.getText(StringKey.DEL_DEVICE_HINT)
                builder.setMessage(messageText)
                val key1 = StringKey.BUTTON_CONFIRM_TEXT
                val confirmText = LocaleText.getText(key1)
                // A fresh kind-0 listener performs the actual delete only after the user confirms.
                val confirmAction = SensorSettingsActionListener(fragment, 0)
                builder.setPositiveButton(confirmText, confirmAction)
                builder.build(false).show()
            }
        }
    }
}
