/*
 * Dispatches clicks and dialog confirmations on the sub-device settings screen of
 * SecondSensorSettingsFragment, with caseIndex choosing the behaviour. Cases 2, 3 and 5 first
 * require the home owner or a member whose rightCode is 1. Cases 2, 3, 5, 6 and 7 then require an
 * enabled main device and otherwise show a gateway-disabled toast. Navigation cases pack "MID",
 * "addr" and, where used, "pCode" into a Bundle that becomes the next fragment's arguments.
 * Deleting takes two steps: the default branch asks for confirmation, and its confirm button is a
 * new instance with index 0.
 */
package app.ui.callback

import app.device3.SubDevicePresenter
import app.dialog.InfoDialog
import app.dispatch.RenameDialogAction
import app.gateway.ViewHelpers
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.StringKey
import app.util2.StringResolver
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSoilTypeFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SensorAssociatedControllerFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class SecondSensorSettingsAction(
    private val fragment: SecondSensorSettingsFragment,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                // Reached from the confirmation built in the default branch, the dialog closes
                // before the delete request starts. A missing home or main device does not stop
                // the call, because the ?: fallbacks pass an empty string instead.
                val customDialog = p1 as InfoDialog
                customDialog.dismiss()
                (fragment.presenter as SubDevicePresenter).deleteSubDevice(
                    fragment.addr,
                    Business.mHome?.hid ?: "",
                    fragment.mid,
                    fragment.mainDevice?.iotId ?: ""
                )
            }

            1 -> {
                p1 as View
                fragment.goBack()
            }

            2 -> {
                p1 as View
                // Only the home owner or a member with rights may edit
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                // A null mainDevice or an enabled value other than 1 leads to the toast. A null
                // subDevice with an enabled main device returns silently, with no toast.
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val subDevice = fragment.subDevice
                    if (subDevice != null) {
                        val alias = StringResolver.getText(StringKey.DEVICE_NAME)
                        // The [name] placeholder in the hint is filled with the device-name label,
                        // and that same label also titles the dialog.
                        val hint = TextReplace.replacePlaceholder(
                            StringResolver.getText(StringKey.ENTER_VALUE_HINT),
                            "[name]",
                            alias
                        )
                        val builder = EditDialog.DialogBuilder(fragment.hostContext)
                        val inputDialog = builder.dialog
                        inputDialog.titleText.text = alias
                        builder.setHint(hint)
                        builder.configureInput()
                        // Prefills the current name, or an empty field when name is null.
                        builder.setInputText(subDevice.name ?: "")
                        builder.setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            RenameDialogAction(hint, fragment, subDevice, 4)
                        )
                        inputDialog.show()
                    }
                    return
                }
                AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
            }

            3 -> {
                p1 as View
                // Same permission gate as case 2, so a user who is neither owner nor rightCode 1
                // gets no feedback.
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val subDevice = fragment.subDevice
                    if (subDevice != null) {
                        Bundle().apply {
                            putString("MID", fragment.mid)
                            putInt("addr", fragment.addr)
                            putInt("pCode", subDevice.pcode)
                            fragment.startFragment(
                                SecondSensorStyleFragment().also { it.arguments = this }
                            )
                        }
                    }
                    return
                }
                AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
            }

            4 -> {
                p1 as View
                // Purely informational, with no permission or device check: only a signal-strength
                // hint with a confirm button.
                ViewHelpers.showHintDialog(
                    StringKey.BUTTON_CONFIRM_TEXT,
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                        setContent(StringResolver.getText(StringKey.SIGNAL_STRENGTH_HINT))
                    },
                    false
                )
            }

            5 -> {
                p1 as View
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    // A null subDevice looks up modelCode 0, and a lookup that finds no model ends
                    // the click without a toast.
                    val model = GlobalModelCache.findModelInExtra(
                        fragment.subDevice?.modelCode ?: 0
                    )
                    if (model != null) {
                        val presenter =
                            fragment.presenter as SubDevicePresenter
                        // A model without a code returns here, before the presenter is asked for
                        // anything.
                        val string = model.code ?: return
                        val subDevice = fragment.subDevice
                        if (subDevice != null) {
                            // Keeps the returned disposable on the fragment. With no subDevice
                            // nothing loads and the field keeps its previous value.
                            fragment.disposable =
                                presenter.loadProductGroupDistribution(
                                    subDevice.modelCode,
                                    string
                                )
                        }
                    }
                    return
                }
                AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
            }

            6 -> {
                p1 as View
                // Soil type here and correction in case 7 skip the owner and rights gate and only
                // need an enabled main device.
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val subDevice = fragment.subDevice
                    if (subDevice != null) {
                        Bundle().apply {
                            putString("MID", fragment.mid)
                            putInt("addr", fragment.addr)
                            putInt("pCode", subDevice.pcode)
                            fragment.startFragment(
                                SecondSensorSoilTypeFragment().also { it.arguments = this }
                            )
                        }
                    }
                    return
                }
                AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
            }

            7 -> {
                p1 as View
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val subDevice = fragment.subDevice
                    if (subDevice != null) {
                        Bundle().apply {
                            putString("MID", fragment.mid)
                            putInt("addr", fragment.addr)
                            putInt("pCode", subDevice.pcode)
                            fragment.startFragment(
                                SecondSensorCorrectionFragment().also { it.arguments = this }
                            )
                        }
                    }
                    return
                }
                AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
            }

            8 -> {
                p1 as View
                // Opens the linked-controller screen only when hasControllerLinked is true, and
                // otherwise the click does nothing. This Bundle carries no "pCode".
                if (fragment.hasControllerLinked) {
                    Bundle().apply {
                        putString("MID", fragment.mid)
                        putInt("addr", fragment.addr)
                        fragment.startFragment(
                            SensorAssociatedControllerFragment().also { it.arguments = this }
                        )
                    }
                }
            }

            else -> {
                p1 as View
                // First step of deletion: the confirm button reuses this class with index 0, and
                // no negative button is set here.
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(StringResolver.getText(StringKey.DEL_DEVICE_HINT))
                    setPositiveButton(
                        StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        SecondSensorSettingsAction(fragment, 0)
                    )
                    build(false).show()
                }
            }
        }
    }
}
