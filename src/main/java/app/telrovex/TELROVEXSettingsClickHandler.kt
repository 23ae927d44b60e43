/*
 * Handles the settings page's clicks and its delete confirmation, one action per actionId. Ids 2,
 * 3 and 5 first check the current home from Business.mHome: an owner flag of 1 passes, otherwise
 * rightCode must be exactly 1, and any failure returns without feedback. Ids 2 through 5 then
 * require the main device's enabled flag to be 1 and show the gateway-disabled toast otherwise.
 * The default id builds a delete confirmation whose positive button is a new handler with id 0,
 * which dismisses the dialog and asks the presenter to remove the sub-device.
 */
package app.telrovex

import android.view.View
import app.dispatch.RenameDialogAction
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXSettingsFragment

/**
 * Click and dialog callbacks of the TELROVEX settings page; [actionId] selects which one runs.
 * Editing actions require the home owner or a member with right code 1.
 */
class TELROVEXSettingsClickHandler(
    private val fragment: TELROVEXSettingsFragment,
    private val actionId: Int
) : (Any) -> Unit {
    override fun invoke(anyParam: Any) {
        when (actionId) {
            0 -> {
                // The argument here is the confirmation dialog, dismissed before the removal
                // request starts.
                val dialog = anyParam as app.dialog.InfoDialog
                dialog.dismiss()
                val pres = fragment.getPresenter() as app.device3.SubDeviceSettingsPresenter
                val home = com.lorrotor.ralnolix.api.Business.mHome
                // A missing home or main device sends an empty string for hid or iotId instead of
                // skipping the call.
                pres.removeSubDevice(
                    fragment.addr,
                    home?.hid ?: "",
                    fragment.mid,
                    fragment.mainDevice?.iotId ?: ""
                )
            }
            1 -> {
                anyParam as View
                fragment.popBackStack()
            }
            2 -> {
                val v = anyParam as View
                val home = com.lorrotor.ralnolix.api.Business.mHome
                // Example: owner 0 with rightCode 1 passes; owner 0 with rightCode 2 or null, or
                // no home at all, returns silently.
                if (home == null || home.owner != 1) {
                    val home1 = com.lorrotor.ralnolix.api.Business.mHome ?: return
                    val rightCode = home1.rightCode
                    if (rightCode == null || rightCode != 1) return
                }
                // A null main device counts as disabled, since null == 1 is false.
                if (fragment.mainDevice?.enabled == 1) {
                    // Without a sub-device the click ends silently, after the permission check has
                    // passed.
                    val sub = fragment.subDevice ?: return
                    val nameLabel = app.util2.StringResolver.getText(app.util2.StringKey.DEVICE_NAME)
                    val hintTemplate = app.util2.StringResolver.getText(app.util2.StringKey.ENTER_VALUE_HINT)
                    // The hint is built by putting the device-name label into the "[name]"
                    // placeholder of the template.
                    val hint = app.text.TextReplace.replace(hintTemplate, "[name]", nameLabel)
                    val editBuilder = com.lorrotor.ralnolix.ui.widget.dialog.EditDialog.DialogBuilder(fragment.requireContext())
                    val dialog = editBuilder.dialog
                    dialog.titleText.setText(nameLabel)
                    editBuilder.setHint(hint)
                    editBuilder.initInput()
                    val name = sub.name
                    // A null name prefills an empty field.
                    editBuilder.setInputText(if (name == null) "" else name)
                    // Confirmation goes to RenameDialogAction, which receives the same hint, this
                    // fragment and the sub-device.
                    editBuilder.setPositiveButton(
                        app.util2.StringResolver.getText(app.util2.StringKey.BUTTON_CONFIRM_TEXT),
                        RenameDialogAction(hint, fragment, sub, 3)
                    )
                    dialog.show()
                } else {
                    app.util2.AppUtils.showToast(
                        app.util2.StringResolver.getText(app.util2.StringKey.GATEWAY_DISABLE_HINT)
                    )
                }
            }
            3 -> {
                val v = anyParam as View
                val home = com.lorrotor.ralnolix.api.Business.mHome
                if (home == null || home.owner != 1) {
                    val home1 = com.lorrotor.ralnolix.api.Business.mHome ?: return
                    val rightCode = home1.rightCode
                    if (rightCode == null || rightCode != 1) return
                }
                // Same permission and enabled checks as id 2; the style page gets the device ids
                // under "MID" and "addr".
                if (fragment.mainDevice?.enabled == 1) {
                    val bundle = android.os.Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.addr)
                    val styleFragment = com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment()
                    styleFragment.arguments = bundle
                    fragment.startFragment(styleFragment)
                } else {
                    app.util2.AppUtils.showToast(
                        app.util2.StringResolver.getText(app.util2.StringKey.GATEWAY_DISABLE_HINT)
                    )
                }
            }
            4 -> {
                val v = anyParam as View
                // Unlike ids 2, 3 and 5, this action has no home permission check; only the
                // enabled flag gates it.
                if (fragment.mainDevice?.enabled == 1) {
                    val bundle = android.os.Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.addr)
                    val rainfallFragment = com.lorrotor.ralnolix.ui.fragment.device.RainfallCorrectionFragment()
                    rainfallFragment.arguments = bundle
                    fragment.startFragment(rainfallFragment)
                } else {
                    app.util2.AppUtils.showToast(
                        app.util2.StringResolver.getText(app.util2.StringKey.GATEWAY_DISABLE_HINT)
                    )
                }
            }
            5 -> {
                val v = anyParam as View
                val home = com.lorrotor.ralnolix.api.Business.mHome
                if (home == null || home.owner != 1) {
                    val home1 = com.lorrotor.ralnolix.api.Business.mHome ?: return
                    val rightCode = home1.rightCode
                    if (rightCode == null || rightCode != 1) return
                }
                if (fragment.mainDevice?.enabled != 1) {
                    app.util2.AppUtils.showToast(
                        app.util2.StringResolver.getText(app.util2.StringKey.GATEWAY_DISABLE_HINT)
                    )
                    return
                }
                val sub = fragment.subDevice
                // A missing sub-device looks up model code 0; if no model is found, the click ends
                // silently.
                val findModel = app.util2.GlobalModelCache.findModel(if (sub != null) sub.modelCode else 0)
                if (findModel == null) return
                val pres = fragment.getPresenter() as app.device3.SubDeviceSettingsPresenter
                // The model's own code and the sub-device's modelCode are both needed; either
                // being null ends the click.
                val code = findModel.code ?: return
                val sub2 = fragment.subDevice ?: return
                // The returned disposable is stored on the fragment, replacing the reference it
                // held before.
                fragment.disposable = pres.loadProductGroups(sub2.modelCode, code)
            }
            else -> {
                anyParam as View
                val builder = com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder(fragment.requireContext())
                builder.setContent(app.util2.StringResolver.getText(app.util2.StringKey.DEL_DEVICE_HINT))
                // The positive button reuses this class with id 0, so confirming runs the removal
                // branch above.
                builder.setPositiveButton(
                    app.util2.StringResolver.getText(app.util2.StringKey.BUTTON_CONFIRM_TEXT),
                    TELROVEXSettingsClickHandler(fragment, 0)
                )
                builder.build(false).show()
            }
        }
    }
}
