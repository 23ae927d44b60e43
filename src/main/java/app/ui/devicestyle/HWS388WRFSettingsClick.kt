/*
 * Routes the click and dialog callbacks of one device's settings screen: each instance is bound to
 * a settings fragment and a fixed caseIndex, and invoke casts its argument to what that case
 * expects (a View for clicks, an InfoDialog for dialog buttons, an Int from the level picker).
 * Several cases chain by handing a new instance to a dialog: case 11 opens a confirmation whose
 * button runs case 4 (device delete request), case 3 confirms into case 5 (mode request), and case
 * 8 opens a picker that reports to case 6. Most editing cases first require the home owner or
 * rightCode flag to be 1, and then require the main device's enabled flag to be 1, toasting a
 * disabled hint otherwise. The two network cases show loading on the presenter's view and bind
 * their subscription to that fragment's lifecycle through bindAutoDispose.
 */
package app.ui.devicestyle

import android.os.Bundle
import android.view.View
import app.action.ActionDispatcher
import app.device3.CallbackConsumer3
import app.device3.ErrorHandler2 as PresenterCallback
import app.dialog.InfoDialog
import app.dialog.LevelPickerDialog
import app.dispatch.RenameDialogAction
import app.gateway.ViewHelpers
import app.text.StringUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFBacklightFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFInfoFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFLanguageFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7StyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.swmansion.rnscreens.RequestResultHandler
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Click and dialog callbacks of the HWS388WRF V7 settings screen, selected by [caseIndex].
 */
class HWS388WRFSettingsClick(
    @JvmField val settingsFragment: HWS388WRF_V7SettingsFragment,
    @JvmField val caseIndex: Int
) : (Any?) -> Unit {

    /**
     * Each cast below is a checked Kotlin cast, so a value of the wrong type, or null, throws
     * ClassCastException or NullPointerException instead of being ignored.
     */
    override fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> {
                value as View
                // Only enabled == 1 opens the screen; a null mainDevice or any other flag value
                // falls through to the toast.
                if (settingsFragment.mainDevice?.enabled == 1) {
                    // The next fragment receives the device id under the "MID" key, the same key
                    // every navigation case here uses.
                    val bundle = Bundle().apply {
                        putString("MID", settingsFragment.mid)
                    }
                    settingsFragment.startFragment(HWS388WRFBacklightFragment().apply {
                        this.arguments = bundle
                    })
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            1 -> {
                value as View
                val bundle = Bundle()
                bundle.putString("MID", settingsFragment.mid)
                // Unlike the backlight case, the module list opens without any permission or
                // enabled check.
                settingsFragment.startFragment(HWS388WRF_V7ModuleListFragment().apply {
                    this.arguments = bundle
                })
            }
            2 -> {
                value as View
                val dialogBuilder = HintDialog.DialogBuilder(settingsFragment.hostContext)
                dialogBuilder.setContent(LocaleText.getText(StringKey.AUTO_TIMING_HINT))
                // This is only an information dialog; no callback is attached.
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, dialogBuilder, false)
            }
            3 -> {
                value as View
                // Permission gate: continues only when owner or rightCode is 1; with a null mHome
                // both comparisons are false, so the click returns silently without a toast.
                if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val dialogBuilder = HintDialog.DialogBuilder(settingsFragment.hostContext)
                    dialogBuilder.setMessage(LocaleText.getText(StringKey.MANUAL_TIMING_HINT))
                    // Confirming hands the dialog to a new instance with case 5, which sends the
                    // mode request.
                    dialogBuilder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        HWS388WRFSettingsClick(settingsFragment, 5)
                    )
                    dialogBuilder.setCancelable(false).show()
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            4 -> {
                // Reached from the confirm button of the case 11 dialog; the dialog is dismissed
                // before the request starts.
                value as InfoDialog
                value.dismiss()
                val presenter = settingsFragment.presenter
                Business.mHome?.hid
                val mid = settingsFragment.mid
                settingsFragment.mainDevice?.iotId
                (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                // The request body holds only the device id, serialized as UTF-8 JSON.
                val jsonObject = JSONObject()
                jsonObject.put("mid", mid)
                val body = jsonObject.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = presenter.client.deleteDevice(body).configuration()
                val presenterView = presenter.view!!
                // The subscription goes to success and error consumers and is disposed with the
                // fragment; unlike case 5, its result is not stored.
                observable.`as`((presenterView as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(
                        CallbackConsumer3(2, RequestResultHandler(13, presenter, mid)),
                        CallbackConsumer3(3, PresenterCallback(presenter, 3))
                    )
            }
            5 -> {
                value as InfoDialog
                // When mainDevice is null, nothing runs: no loading indicator and no request.
                settingsFragment.mainDevice?.let { device ->
                    val presenter = settingsFragment.presenter
                    val mid = settingsFragment.mid
                    device.iotId
                    (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                    // Name and product key come from Business.getMainDevice(mid), not from the
                    // fragment's copy; if that lookup is null, org.json's put with a null value
                    // leaves those keys out of the body.
                    val mainDevice = Business.getMainDevice(mid)
                    val jsonObject = JSONObject()
                    jsonObject.put("deviceName", mainDevice?.deviceName)
                    jsonObject.put("productKey", mainDevice?.productKey)
                    jsonObject.put("mid", mid)
                    // These fields are sent with the same fixed values on every call.
                    jsonObject.put("addr", 0)
                    jsonObject.put("port", 1)
                    jsonObject.put("mode", 0)
                    jsonObject.put("param", "")
                    val body = jsonObject.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    val observable = presenter.client.setDeviceMode(body).configuration()
                    val presenterView = presenter.view!!
                    // The subscription is kept in settingsFragment.disposable, replacing whatever
                    // that field held before.
                    settingsFragment.disposable =
                        observable.`as`((presenterView as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                CallbackConsumer3(0, PresenterCallback(presenter, 1)),
                                CallbackConsumer3(1, PresenterCallback(presenter, 2))
                            )
                }
            }
            6 -> {
                // The value is the level picked in the dialog that case 8 opens.
                value as Int
                // Picking the current recich does nothing; when mainDevice is null, any picked
                // value counts as different and the confirmation still appears.
                if (value != settingsFragment.mainDevice?.recich) {
                    val dialogBuilder = HintDialog.DialogBuilder(settingsFragment.hostContext)
                    dialogBuilder.setMessage(LocaleText.getText(StringKey.DEVICE_CHANNEL_HINT))
                    // Typed, not cast: a cast to a two-argument function fails at run time on ActionDispatcher.
                    val onConfirm: (Any?, Any?) -> Unit = ActionDispatcher(value, 6, settingsFragment)
                    dialogBuilder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                        onConfirm
                    )
                    dialogBuilder.setCancelable(false).show()
                }
            }
            7 -> {
                value as View
                // Back navigation needs no checks.
                settingsFragment.goBack()
            }
            8 -> {
                value as View
                if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    // The picker starts at the current recich, or at 1 when the device or its
                    // recich is null, and the chosen value goes to case 6.
                    LevelPickerDialog(
                        settingsFragment.hostContext, settingsFragment.mainDevice?.recich ?: 1,
                        HWS388WRFSettingsClick(settingsFragment, 6)
                    ).show()
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            9 -> {
                value as View
                val dialog = HintDialog.DialogBuilder(settingsFragment.hostContext)
                dialog.setContent(LocaleText.getText(StringKey.CHANNEL_FUNC_HINT))
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, dialog, false)
            }
            10 -> {
                value as View
                // This gate uses the same permission check but no enabled check, so a disabled
                // device can still be moved.
                if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    return
                }
                val bundle = Bundle().apply {
                    putString("MID", settingsFragment.mid)
                    // The iot id falls back to an empty string when the device or its id is
                    // missing, so the key is always present in the bundle.
                    putString("iot_id", settingsFragment.mainDevice?.iotId ?: "")
                }
                settingsFragment.startFragment(DisplacementDeviceFragment().apply {
                    this.arguments = bundle
                })
            }
            11 -> {
                value as View
                val dialogBuilder = HintDialog.DialogBuilder(settingsFragment.hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                // Deletion asks for confirmation with no permission or enabled check here;
                // confirming runs case 4.
                dialogBuilder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    HWS388WRFSettingsClick(settingsFragment, 4)
                )
                dialogBuilder.setCancelable(false).show()
            }
            12 -> {
                value as View
                if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    settingsFragment.mainDevice?.let {
                        val deviceNameText = LocaleText.getText(StringKey.DEVICE_NAME)
                        // The same hint text is used for the field hint and passed to
                        // RenameDialogAction along with the device, so the action can reuse it.
                        val hintText =
                            StringUtils.fillPlaceholder(
                                LocaleText.getText(StringKey.ENTER_VALUE_HINT),
                                "[name]",
                                deviceNameText
                            )
                        val dialog =
                            EditDialog.DialogBuilder(settingsFragment.hostContext)
                        val name = dialog.dialog
                        // The title is set on the built dialog directly, and that dialog, not the
                        // builder, is shown.
                        name.titleText.text = deviceNameText
                        dialog.setHint(hintText)
                        dialog.setSingleLine()
                        // The field starts with the device's current name.
                        dialog.setInitialValue(it.name)
                        dialog.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            RenameDialogAction(
                                10, hintText, settingsFragment, it
                            )
                        )
                        name.show()
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            13 -> {
                value as View
                if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val bundle = Bundle().apply {
                        putString("MID", settingsFragment.mid)
                    }
                    settingsFragment.startFragment(HWS388WRF_V7StyleFragment().apply {
                        this.arguments = bundle
                    })
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            14 -> {
                value as View
                val bundle = Bundle()
                bundle.putString("MID", settingsFragment.mid)
                // The info screen, like the module list, opens without checks.
                settingsFragment.startFragment(HWS388WRFInfoFragment().apply {
                    this.arguments = bundle
                })
            }
            else -> {
                // Every caseIndex other than 0 to 14, negatives included, lands here and opens the
                // language screen behind the same two gates.
                value as View
                if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val bundle = Bundle().apply {
                        putString("MID", settingsFragment.mid)
                    }
                    settingsFragment.startFragment(HWS388WRFLanguageFragment().apply {
                        this.arguments = bundle
                    })
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
        }
    }
}
