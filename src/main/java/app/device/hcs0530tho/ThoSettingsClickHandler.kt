/*
 * Dispatches the sub-device settings screen's actions by kind: going back, renaming, loading
 * product groups, opening the style screen, confirming deletion and carrying it out. Kinds 1 to 3
 * share one gate: the user needs owner id 1 or else right code 1, both read from Business, and the
 * main device's enabled flag must equal 1, otherwise a gateway-disabled toast is shown. Kind 4
 * opens a confirmation dialog whose positive button is a new handler of kind 5, which reaches the
 * else branch, dismisses the dialog and asks the presenter to remove the sub-device. In that
 * branch the argument is an InfoDialog, not a View.
 */
package app.device.hcs0530tho

import android.os.Bundle
import android.view.View
import app.util3.ViewUtils
import app.dialog.InfoDialog
import app.device.callback.DialogConfirmHandler
import app.device3.SubDeviceSettingsPresenter
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.text.TextReplace
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/** Click and dialog actions of [HCS0530THOSettingsFragment]; [kind] selects the action. */
class ThoSettingsClickHandler(
    private val owner: HCS0530THOSettingsFragment,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val unused = HCS0530THOSettingsFragment.DEFAULT_VALUE
        when (kind) {
            0 -> {
                val view = p1 as View
                owner.popBackStack()
            }
            1 -> {
                val view = p1 as View
                val business = Business
                val ownerId = ViewUtils.findOwnerId(business)
                // An owner id of 1 grants access outright; the right code is checked only when the
                // owner id is null or not 1, and a null right code counts as denied.
                var allowed = false
                if (ownerId != null && ownerId == 1) {
                    allowed = true
                } else {
                    val rightCode = ViewUtils.findRightCode(business)
                    if (rightCode != null && rightCode == 1) {
                        allowed = true
                    }
                }
                if (allowed) {
                    // mainDevice is asserted non-null, so this throws if it is null; a null
                    // enabled flag is treated like any value other than 1 and blocks the action.
                    val gatewayState = owner.mainDevice!!.enabled
                    if (gatewayState == null || gatewayState != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    } else {
                        val deviceNameLabel = LocaleText.getText(StringKey.DEVICE_NAME)
                        val hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT)
                        // The "[name]" placeholder in the generic hint is replaced by the
                        // localized device-name label, and the result serves both as the field
                        // hint and as an argument to the confirm handler.
                        val qmuiHint = TextReplace.replace(hint, "[name]", deviceNameLabel)
                        val builder = EditDialog.DialogBuilder(owner.hostContext)
                        builder.dialog.titleText.setText(deviceNameLabel)
                        builder.setHint(qmuiHint)
                        builder.setupInput()
                        val curName = owner.subDevice!!.name
                        // A null current name starts the input empty.
                        builder.setText(curName ?: "")
                        val confirm = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
                        builder.setPositiveButton(confirm, DialogConfirmHandler(1, qmuiHint, owner))
                        builder.dialog.show()
                    }
                }
            }
            2 -> {
                val view = p1 as View
                val business = Business
                val ownerId = ViewUtils.findOwnerId(business)
                var allowed = false
                if (ownerId != null && ownerId == 1) {
                    allowed = true
                } else {
                    val rightCode = ViewUtils.findRightCode(business)
                    if (rightCode != null && rightCode == 1) {
                        allowed = true
                    }
                }
                if (allowed) {
                    val gatewayState = owner.mainDevice!!.enabled
                    if (gatewayState == null || gatewayState != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    } else {
                        // A missing sub-device or model code falls back to 0 before the lookup; if
                        // no model is found, the model has no code, or subDevice is null, nothing
                        // is loaded and no message is shown.
                        val subFeature = owner.subDevice?.modelCode ?: 0
                        val modelExtra = GlobalModelUtils.findModelInExtra(subFeature)
                        modelExtra?.let { model ->
                            val presenter = owner.getPresenter() as SubDeviceSettingsPresenter
                            val groupCode = model.code
                            groupCode?.let { gc ->
                                val subDevice = owner.subDevice
                                subDevice?.let {
                                    // The disposable returned by the presenter is stored on the
                                    // owner, overwriting whatever it held before.
                                    owner.disposable = presenter.loadProductGroups(
                                        it.modelCode,
                                        gc
                                    )
                                }
                            }
                        }
                    }
                }
            }
            3 -> {
                val view = p1 as View
                val business = Business
                val ownerId = ViewUtils.findOwnerId(business)
                var allowed = false
                if (ownerId != null && ownerId == 1) {
                    allowed = true
                } else {
                    val rightCode = ViewUtils.findRightCode(business)
                    if (rightCode != null && rightCode == 1) {
                        allowed = true
                    }
                }
                if (allowed) {
                    val gatewayState = owner.mainDevice!!.enabled
                    if (gatewayState == null || gatewayState != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    } else {
                        // This bundle is built directly rather than through BundleUtils, using the
                        // same "MID" and "addr" keys this settings screen is itself opened with by
                        // the device fragment's handler.
                        val bundle = Bundle().apply {
                            putString("MID", owner.mid)
                            putInt("addr", owner.addr)
                        }
                        val fragment = HCS0530THOStyleFragment().apply {
                            arguments = bundle
                        }
                        owner.startFragment(fragment)
                    }
                }
            }
            4 -> {
                val view = p1 as View
                // Deletion skips the permission and gateway checks used by kinds 1 to 3; it only
                // asks for confirmation.
                val hintText = LocaleText.getText(StringKey.DEL_DEVICE_HINT)
                val builder = HintDialog.DialogBuilder(owner.hostContext)
                builder.setMessage(hintText)
                val confirm = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
                // Kind 5 matches no explicit branch, so this button runs the else branch below
                // with the dialog as its argument.
                builder.setPositiveButton(confirm, ThoSettingsClickHandler(owner, 5))
                builder.create(false).show()
            }
            else -> {
                // The dialog is dismissed before removal, which passes the sub-device address, the
                // current home id from GatewayHelper, the main device id and the main device's
                // iotId; mainDevice must be non-null here.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                val presenter = owner.getPresenter() as SubDeviceSettingsPresenter
                val iotId = GatewayHelper.currentHomeId(Business)
                val mid = owner.mid
                val iotId2 = owner.mainDevice!!.iotId
                presenter.removeSubDevice(owner.addr, iotId, mid, iotId2)
            }
        }
    }
}
