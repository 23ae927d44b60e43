/*
 * Handles taps and dialog callbacks on the sub-device settings screen, with pageType choosing the
 * action and the fragment supplying state such as mainDevice, subDevice, mid, deviceAddress and
 * presenter. Deleting takes two steps: pageType 1 shows a non-cancelable confirmation whose
 * positive button is a new instance with pageType 2, which receives the dialog and asks the
 * presenter to remove the sub-device. The name edit dialog, product groups, style, warning
 * settings and correction (5 through 8 and else) first require findOwnerId or findRightCode to
 * return 1, then require the main device's enabled flag to equal 1, and show a gateway-disabled
 * toast when it does not.
 */
package app.text

import android.content.Context
import android.os.Bundle
import android.view.View
import app.anim.findOwnerId
import app.anim.findRightCode
import app.device.callback.DialogConfirmHandler
import app.device3.SubDeviceSettingsPresenter
import app.dialog.InfoDialog
import app.gateway.ViewHelpers
import app.util2.AppUtils as ActivityUtils
import app.util2.GlobalModelCache
import app.util2.StringKey
import app.util2.StringResolver
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class PSettingsClickListener(
    val fragment: HCS999FRF_PSettingsFragment,
    val pageType: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (pageType) {
            0 -> {
                val it = p1 as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(
                    StringResolver.getText(
                        StringKey.SIGNAL_STRENGTH_HINT
                    )
                )
                // Unlike branch 1, this dialog is shown through ViewHelpers with the OK label
                // rather than by calling show on the builder.
                ViewHelpers.showHintDialog(
                    StringKey.BUTTON_OK_TEXT,
                    builder, false
                )
            }
            1 -> {
                val it = p1 as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                builder.setMessage(
                    StringResolver.getText(
                        StringKey.DEL_DEVICE_HINT
                    )
                )
                // The confirmation comes back into this class as pageType 2, with the dialog
                // itself as p1.
                builder.setPositiveButton(
                    StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    PSettingsClickListener(fragment, 2)
                )
                builder.setCancelable(false).show()
            }
            2 -> {
                val dialog = p1 as InfoDialog
                // The dialog is dismissed before the removal request, so it is closed whatever the
                // presenter does next.
                dialog.dismiss()
                val presenter = fragment.presenter as SubDeviceSettingsPresenter
                // The home id comes from the gateway helper at tap time, not from the fragment.
                val homeId = GatewayHelper.currentHomeId(Business)
                val mid = fragment.mid
                // mainDevice must already be loaded; the !! throws NullPointerException if it is
                // still null.
                val mainDevice = fragment.mainDevice!!
                val iotId = mainDevice.iotId
                presenter.removeSubDevice(
                    fragment.deviceAddress, homeId, mid, iotId
                )
            }
            3 -> {
                // This branch expects a Context rather than a View, so whatever invokes pageType 3
                // must pass one.
                val it = p1 as Context
                fragment.refreshDeviceInfo()
            }
            4 -> {
                val it = p1 as View
                fragment.goBack()
            }
            5 -> {
                val it = p1 as View
                // If neither check returns 1, the tap is ignored silently with no toast; the same
                // gate guards branches 6, 7, 8 and else.
                if (findOwnerId(Business) == 1 || findRightCode(Business) == 1) {

                    val mainDevice = fragment.mainDevice!!
                    val enabled = mainDevice.enabled
                    // A null enabled value, or anything other than 1, counts as disabled and falls
                    // through to the toast below.
                    if (enabled != null && enabled == 1) {
                        val strText = StringResolver.getText(
                            StringKey.DEVICE_NAME
                        )

                        // The hint template holds a "[name]" placeholder; for example, a template
                        // "Enter [name]" with the label "Device name" becomes "Enter Device name",
                        // and the same label is the dialog title.
                        val replacementKey = "[name]"

                        var name = StringResolver.getText(
                            StringKey.ENTER_VALUE_HINT
                        )
                        name = name.replace(
                            replacementKey,
                            strText
                        )
                        val builder = EditDialog.DialogBuilder(
                            fragment.hostContext
                        )
                        val dialog = builder.dialog
                        dialog.titleText
                            .setText(strText)
                        builder.setHint(name)
                        builder.prepare()
                        val model = fragment.subDevice!!
                        // subDevice must be non-null because of the !!; a null name pre-fills the
                        // field with an empty string.
                        builder.setInputText(model.name ?: "")
                        // The confirm handler gets the code 3, the built hint and the fragment;
                        // the edit dialog is then shown through its dialog object, not through the
                        // builder.
                        builder.setPositiveButton(
                            StringResolver.getText(
                                StringKey.BUTTON_CONFIRM_TEXT
                            ), DialogConfirmHandler(3
                            , name,
                                fragment
                            )
                        )
                        dialog.show()
                        // Returning here keeps the disabled toast for the path where enabled is
                        // not 1.
                        return
                    }
                    ActivityUtils.showToast(
                        StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT)
                    )
                }
            }
            6 -> {
                val it = p1 as View
                if (findOwnerId(Business) == 1 || findRightCode(Business) == 1) {
                    val mainDevice = fragment.mainDevice!!
                    val enabled = mainDevice.enabled
                    if (enabled != null && enabled == 1) {
                        val subDevice = fragment.subDevice
                        // With no sub-device, the model code 0 is used for the lookup.
                        val modelCode = if (subDevice != null) subDevice.modelCode else 0
                        val modelCache = GlobalModelCache.utils
                        val extra = modelCache.findModelInExtra(modelCode)
                        // If no model extra is found, its code is null, or the sub-device is null,
                        // nothing is loaded, yet the return below still skips the toast.
                        if (extra != null) {
                            val presenter = fragment.presenter as SubDeviceSettingsPresenter
                            val code = extra.code
                            if (code != null) {
                                val sub = fragment.subDevice
                                if (sub != null) {
                                    // The returned disposable is stored on the fragment,
                                    // overwriting whatever reference it held before.
                                    fragment.disposable = (presenter.loadProductGroups(
                                        sub.modelCode, code
                                    ))
                                }
                            }
                        }
                        return
                    }
                    ActivityUtils.showToast(
                        StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT)
                    )
                }
            }
            7 -> {
                val it = p1 as View
                if (findOwnerId(Business) == 1 || findRightCode(Business) == 1) {
                    val mainDevice = fragment.mainDevice!!
                    val enabled = mainDevice.enabled
                    if (enabled != null && enabled == 1) {
                        // The style screen gets the same MID and addr keys as the warning and
                        // correction screens below.
                        fragment.startFragment(
                            HCS999FRF_PStyleFragment().apply {
                                arguments = Bundle().apply {
                                    putString("MID", fragment.mid)
                                    putInt("addr", fragment.deviceAddress)
                                }
                            }
                        )
                    } else {
                        ActivityUtils.showToast(
                            StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    }
                }
            }
            8 -> {
                val it = p1 as View
                if (findOwnerId(Business) == 1 || findRightCode(Business) == 1) {
                    val mainDevice = fragment.mainDevice!!
                    val enabled = mainDevice.enabled
                    if (enabled != null && enabled == 1) {
                        fragment.startFragment(
                            WarningSettingsFragment().apply {
                                arguments = Bundle().apply {
                                    putString("MID", fragment.mid)
                                    putInt("addr", fragment.deviceAddress)
                                }
                            }
                        )
                    } else {
                        ActivityUtils.showToast(
                            StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    }
                }
            }
            else -> {
                val it = p1 as View
                if (findOwnerId(Business) == 1 || findRightCode(Business) == 1) {
                    // Unlike branches 5 to 8, mainDevice is read with a safe call, so a missing
                    // main device leads to the toast instead of a NullPointerException.
                    val mainDevice = fragment.mainDevice
                    val enabled = mainDevice?.enabled
                    if (enabled != null && enabled == 1) {
                        fragment.startFragment(
                            DeviceCorrectionFragment().apply {
                                arguments = Bundle().apply {
                                    putString("MID", fragment.mid)
                                    putInt("addr", fragment.deviceAddress)
                                }
                            }
                        )
                    } else {
                        ActivityUtils.showToast(
                            StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    }
                }
            }
        }
    }
}
