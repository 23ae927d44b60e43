/*
 * Handles the settings screen of an HCC018FRF sub-device; the constructor's action selects one of
 * eleven branches, covering renaming, opening controller information, binding a soil sensor,
 * deleting, and leaving with or without saving. Actions 0–3, 9 and the default are view clicks and
 * cast their argument to View. Actions 4–8 are dialog buttons and cast it to InfoDialog, so each
 * instance must be attached to the matching kind of source. Dialog flows chain through this class:
 * action 3 opens a confirm dialog wired to action 4, and action 9 wires discard to 5 and save to
 * 6.
 */
package ui.device.hcc018frf

import com.lorrotor.ralnolix.base.BaseMvpFragment
import android.os.Bundle
import android.view.View
import app.util3.ViewUtils
import app.device.callback.DialogConfirmHandler
import app.dialog.InfoDialog
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.BindingSoilSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class SettingsFragmentClickHandler(val fragment: HCC018FRFSettingsFragment, val action: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Unit {
        when (action) {
            0 -> {
                p1 as View
                val ownerId: Int? = ViewUtils.findOwnerId(Business)
                // && binds tighter than ||, so access is granted when ownerId is 1 or
                // findRightCode returns 1; otherwise the click silently does nothing. Actions 2
                // and 3 repeat the same check.
                if (ownerId != null && ownerId == 1 || ViewUtils.findRightCode(Business)
                        ?.let { rightCode -> rightCode == 1 } == true
                ) {
                    // enabled must equal 1 for the dialog to open; any other value shows the
                    // gateway-disabled toast, and a null mainDevice throws.
                    if (fragment.mainDevice!!.enabled == 1) {
                        val key: String = LocaleText.getText(StringKey.DEVICE_NAME)
                        // The hint is the ENTER_VALUE_HINT text with "[name]" replaced by the
                        // localized device-name label, which is also the dialog title.
                        val editHint: String = TextReplace.replaceText(
                            LocaleText.getText(StringKey.ENTER_VALUE_HINT),
                            "[name]",
                            key
                        )
                        val builder = EditDialog.DialogBuilder(fragment.hostContext)
                        val dialog = builder.dialog
                        dialog.titleText.text = key
                        builder.setHint(editHint)
                        builder.initInput()
                        // A null device name pre-fills an empty field.
                        builder.setInputText(
                            fragment.editedDevice!!.name ?: ""
                        )
                        // The confirm button hands off to DialogConfirmHandler with code 14,
                        // passing along the hint and the fragment.
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            DialogConfirmHandler(
                                14,
                                editHint,
                                fragment
                            )
                        )
                        dialog.show()
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }

                }
            }
            1 -> {
                p1 as View
                fragment.startFragment(Bundle().also { b ->
                    b.putString("MID", fragment.mainDeviceId)
                    // ControllerInformationFragment gets the gateway id under "MID" and the
                    // sub-device's addr; a null subDevice throws here.
                    b.putInt("addr", fragment.subDevice!!.addr)
                }
                    .let { b: Bundle -> ControllerInformationFragment().also { it.arguments = b } })
            }
            2 -> run {
                p1 as View
                val ownerId: Int? = ViewUtils.findOwnerId(Business)
                if (ownerId != null && ownerId == 1 || ViewUtils.findRightCode(Business)
                        ?.let { rightCode -> rightCode == 1 } == true
                ) {
                    if (fragment.mainDevice!!.enabled == 1) {
                        fragment.startFragment(Bundle().also { b ->
                            b.putString("MID", fragment.mainDeviceId)
                            b.putInt("port", 1)
                            b.putInt("type", 1)
                            b.putString("device_id", fragment.subDevice!!.did)
                            // addr is added only when bindSensorIndex is non-zero, so 0 leaves the
                            // key out rather than sending address 0.
                            if (fragment.bindSensorIndex != 0) {
                                b.putInt(
                                    "addr",
                                    fragment.bindSensorIndex
                                )
                            }
                        }
                            .let { b: Bundle -> BindingSoilSensorFragment().also { it.arguments = b } })
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
            3 -> run {
                p1 as View
                val ownerId: Int? = ViewUtils.findOwnerId(Business)
                if (ownerId != null && ownerId == 1 || ViewUtils.findRightCode(Business)
                        ?.let { rightCode -> rightCode == 1 } == true
                ) {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                    // The confirm button is a new handler with action 4, so deletion only goes
                    // ahead after the user confirms.
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        SettingsFragmentClickHandler(fragment, 4)
                    )
                    builder.create(false).show()
                }
            }
            4 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                val presenter = fragment.getPresenter()
                // The device identifiers must be present; only the loading state is shown afterwards
                val homeId: String = GatewayHelper.currentHomeId(Business)
                val mainDeviceId: String = fragment.mainDeviceId
                val iotId: String = fragment.mainDevice!!.iotId
                fragment.subDevice!!.addr
                (presenter.view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
            }
            5 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                // Discard (action 5, and 7 in the same way) dismisses the dialog and leaves
                // without saving.
                fragment.popBackStack()
            }
            6 -> {
                p1 as InfoDialog
                // Save from the dialog (6, and 8 in the same way) calls saveSettings without
                // dismissing the dialog here.
                fragment.saveSettings()
            }
            7 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            8 -> {
                p1 as InfoDialog
                fragment.saveSettings()
            }
            9 -> {
                p1 as View
                // Leaving with unsaved changes asks whether to save; with no changes it pops
                // straight back.
                if (fragment.isSettingsChanged()) {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        SettingsFragmentClickHandler(fragment, 5)
                    )
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        SettingsFragmentClickHandler(
                            fragment,
                            6
                        )
                    )
                    builder.create(false).show()
                } else {
                    fragment.popBackStack()
                }
            }
            else -> {
                p1 as View
                // Any action above 9 saves directly from a view click.
                fragment.saveSettings()
            }
        }
    }
}
