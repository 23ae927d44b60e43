/*
 * Dispatches clicks and dialog confirmations for the gateway settings page; the integer passed at
 * construction selects one of fourteen numbered branches in invoke, or a fallback. Editing
 * branches first require the current home's owner or rightCode to equal 1. Most that act on the
 * device also require it to be enabled, otherwise showing a disabled-gateway toast. Some branches
 * only show hints, refresh or navigate. Others open dialogs whose confirm action is another
 * instance of this class or a DeviceActionListener, so flows chain: branch 0 confirms into branch
 * 5, which posts a mode change. Network branches show loading first and subscribe with
 * ResultConsumer and presenter callbacks.
 */
package app.gateway

import app.dialog.LevelPickerDialog
import app.device3.GatewaySettingsCallback
import app.device3.GatewaySettingsCallback2
import app.device3.GatewaySettingsPresenter
import app.device3.ResultConsumer
import app.dispatch.RenameDialogAction
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import android.os.Bundle
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class GatewaySettingsClickListener(fragment: GatewaySettingsFragment, action: Int) : Function1<Any?, Unit> {
    private val fragment: GatewaySettingsFragment = fragment
    /**
     * Fixed at construction; any value outside 0 to 13, including negatives, reaches the else
     * branch.
     */
    private val action: Int = action

    override fun invoke(p1: Any?) {
        val kind = action
        val f = fragment
        when (kind) {
            0 -> {
                // only the home owner or members with edit rights may change settings
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    // The return inside let exits invoke, so the toast below appears only when the
                    // device is null or not enabled; without permission nothing happens at all.
                    val realDevice = f.mainDevice
                    realDevice?.let {
                        if (it.enabled == 1) {
                            HintDialog.DialogBuilder(f.hostContext).apply {
                                setMessage(LocaleText.getText(StringKey.MANUAL_TIMING_HINT))
                                // Confirming creates a new listener with action 5, which sends the
                                // mode request.
                                setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), GatewaySettingsClickListener(f, 5))
                                setCancelable(false).show()
                            }
                            return
                        }
                    }
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            1 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    val realDevice = f.mainDevice
                    realDevice?.let {
                        if (it.enabled == 1) {
                            f.mainDevice?.let { mainDevice ->
                                LevelPickerDialog(f.hostContext, mainDevice.recich, DeviceActionListener(mainDevice, f)).show()
                            }
                            return
                        }
                    }
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            2 -> {
                // Branches 2 and 3 need no permission and only display an informational hint with
                // an OK button.
                HintDialog.DialogBuilder(f.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.SIGNAL_STRENGTH_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, this, false)
                }
            }
            3 -> {
                HintDialog.DialogBuilder(f.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.CHANNEL_FUNC_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, this, false)
                }
            }
            4 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    // The opened fragment receives the gateway's MID and its iotId, or an empty
                    // string when the device or its iotId is null.
                    val args = Bundle().apply {
                        putString("MID", f.MID)
                        putString("iot_id", f.mainDevice?.iotId.orEmpty())
                    }
                    val deviceFragment = DisplacementDeviceFragment().apply { arguments = args }
                    f.openFragment(deviceFragment)
                }
            }
            5 -> {
                // Returns without sending a request when the fragment has no device, even though
                // the body below takes its fields from Business.getMainDevice(mid), not from
                // f.mainDevice.
                f.mainDevice ?: return
                val presenter = f.presenter as GatewaySettingsPresenter
                val mid = f.MID
                val view = presenter.view
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoading(true)
                }
                val mainDevice = Business.getMainDevice(mid)
                val body = JSONObject().apply {
                    // If that lookup returns null, deviceName and productKey are null and org.json
                    // drops those keys rather than storing them.
                    put("deviceName", mainDevice?.deviceName)
                    put("productKey", mainDevice?.productKey)
                    put("mid", mid)
                    put("addr", 0)
                    put("port", 1)
                    put("mode", 0)
                    put("param", "")
                }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                // The new subscription replaces whatever was held in f.disposable.
                f.disposable = presenter.client.setDeviceMode(body).configuration()
                    .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(
                        ResultConsumer(11, GatewaySettingsCallback(presenter, 5)),
                        ResultConsumer(12, GatewaySettingsCallback(presenter, 6))
                    )
            }
            6 -> {
                val presenter = f.presenter as GatewaySettingsPresenter
                // Unlike branch 13, this asks for the software update with no permission or
                // enabled check.
                presenter.requestSoftUpdate(f.MID)
            }
            7 -> {
                // Branches 7 and 8 behave identically, both just redrawing the page.
                f.refreshView()
            }
            8 -> {
                f.refreshView()
            }
            // The page's back button.
            9 -> {
                f.popBackStack()
            }
            10 -> {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    f.mainDevice?.let {
                        HintDialog.DialogBuilder(f.hostContext).apply {
                            setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                            // The primary DeviceActionListener constructor yields action 0, so
                            // confirming dismisses the dialog and sends the delete request for
                            // this device.
                            setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceActionListener(f, it))
                            setCancelable(false).show()
                        }
                    }
                }
            }
            11 -> {
                f.notifySubDevice(true)
            }
            12 -> {
                if (f.mainDevice == null) {
                    return
                }
                // Checks run in order of device present, then permission, then enabled; the first
                // two fail silently and only the last shows a toast.
                val author = Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
                if (!author) {
                    return
                }
                val device = f.mainDevice
                if (device?.enabled == 1) {
                    val realDevice = f.mainDevice
                    if (realDevice != null) {
                        val deviceName = LocaleText.getText(StringKey.DEVICE_NAME)
                        // The "[name]" placeholder in the prompt is replaced with the localized
                        // device-name label; the same text goes to RenameDialogAction.
                        val message = TextReplace.replacePlaceholder(LocaleText.getText(StringKey.ENTER_VALUE_HINT), "[name]", deviceName)
                        EditDialog.DialogBuilder(f.hostContext).apply {
                            dialog.titleText.text = deviceName
                            setMessage(message)
                            setupInput()
                            // The input starts with the device's current name so the user edits
                            // rather than retypes it.
                            setInitialText(realDevice.name)
                            setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), RenameDialogAction(8, message, f, realDevice))
                            dialog.show()
                        }
                    }
                    return
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
            13 -> {
                val hasAuthor = Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
                if (!hasAuthor) {
                    return
                }
                val realDevice = f.mainDevice
                realDevice?.let {
                    if (it.enabled == 1) {
                        // While the fragment is flagged as updating, the presenter's update
                        // request is made directly instead of querying for a new version.
                        if (f.updating) {
                            val presenter = f.presenter as GatewaySettingsPresenter
                            presenter.requestSoftUpdate(f.MID)
                            return
                        }
                        val presenter = f.presenter as GatewaySettingsPresenter
                        val mid = f.MID
                        val view = presenter.view
                        if (view != null) {
                            (view as BaseMvpFragment<*>).showLoading(true)
                        }
                        // This subscription is not assigned to f.disposable, unlike branches 5 and
                        // the delete path; it is bound only through bindAutoDispose.
                        presenter.client.getDeviceSoftUpdate(mid).configuration()
                            .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                ResultConsumer(18, GatewaySettingsCallback2(presenter, mid, 1)),
                                ResultConsumer(19, GatewaySettingsCallback(presenter, 10))
                            )
                        return
                    }
                }
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
            else -> {
                // Reached for any unlisted action value; it needs no permission and shows the
                // automatic timing hint.
                HintDialog.DialogBuilder(f.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.AUTO_TIMING_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, this, false)
                }
            }
        }
    }
}
