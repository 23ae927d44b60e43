/*
 * Gathers small per-screen actions behind one Runnable. A caller picks a kind and passes the
 * screen object, plus a value when the kind needs one. run() then casts the target and performs
 * that kind's step: closing or popping a screen, stepping a web view back, updating Wi-Fi band
 * prompts while adding a device, opening a newly added wired device, loading a record, or saving
 * an uploaded account photo.
 */
package app.splash

import sydaTra.WifiSetupActions
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceRecordWebFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.device3.AccountSettingsCallback
import app.device3.AccountUpdateCallback
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Runs one of several unrelated actions chosen by kind. target must have the type that kind's
 * branch casts it to, or run() throws ClassCastException. A kind not listed below does nothing
 * (the library kinds are in SwitchRunnableLibraryCases, kinds 14 and 23 that nothing built posts in
 * SwitchRunnableUnreachedCases).
 */
class SwitchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    /** The value a kind acts on (kind 28: the uploaded photo url). */
    var value: Any? = null

    /**
     * Takes kind before target, the reverse of the primary constructor, and also stores value for
     * kinds such as 28 that read it.
     */
    constructor(kind: Int, target: Any, value: Any?) : this(target, kind) {
        this.value = value
    }

    @SuppressLint("RestrictedApi")
    override fun run() {
        when (kind) {
            0 -> run {
                val activity = target as RnActivity
                activity.finish()
            }

            // Goes back one page only when the FAQ web view has history; otherwise the runnable
            // does nothing.
            8 -> {
                val cmp = target as FaqFragment
                if (cmp.wvFAQ.canGoBack()) {
                    cmp.wvFAQ.goBack()
                }
            }

            9 -> {
                val cmp = target as QuickGuideFragment
                cmp.popBackStack()
            }

            15 -> run {
                val cmp = target as AddMainDeviceWifiFragment
                // Next is enabled only for a non-empty Wi-Fi name while networkState equals
                // "WIFI". For example, the name "home" on mobile data leaves it disabled.
                cmp.nextButton.isEnabled =
                    cmp.wifiNameEdit.getText()
                        .length > 0 && Business.networkState == "WIFI"
                // On 2.4 GHz both band dialogs are dismissed and set to null, so a later 5 GHz
                // check builds a fresh warning.
                if (AppUtils.is24GHzWifi(cmp.hostContext)) {
                    if (cmp.fiveGHintDialog != null && cmp.fiveGHintDialog!!.isShowing) {
                        cmp.fiveGHintDialog?.dismiss()
                        cmp.fiveGHintDialog = null
                    }
                    if (cmp.hintDialog != null && cmp.hintDialog!!.isShowing) {
                        cmp.hintDialog?.dismiss()
                        cmp.hintDialog = null
                    }
                } else if (AppUtils.is5GHzWifi(cmp.hostContext)) {
                    if (cmp.hintDialog != null && cmp.hintDialog!!.isShowing) {
                        cmp.hintDialog?.dismiss()
                        cmp.hintDialog = null
                    }
                    // The 5 GHz warning is built only when no jump is pending and none of the 5
                    // GHz, location or permission dialogs is showing. This keeps it from stacking
                    // on top of those prompts when the runnable fires again.
                    if (!cmp.jumpPending) {
                        if (cmp.fiveGHintDialog == null || !cmp.fiveGHintDialog!!.isShowing) {
                            if (cmp.locationDialog == null || !cmp.locationDialog!!.isShowing) {
                                if (cmp.permissionDialog == null || !cmp.permissionDialog!!.isShowing) {
                                    val builder = DialogBuilder(cmp.hostContext)
                                    builder.setMessage(
                                        LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_5G_ERR)
                                    )
                                    // Not cancelable, so it closes only through its buttons. The
                                    // positive button runs WifiSetupActions kind 4 on this
                                    // fragment, and the negative one is given a null listener.
                                    builder.dialog.setCancelable(false)
                                    builder.setPositiveButton(
                                        LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                                        WifiSetupActions(
                                            cmp,
                                            4
                                        )
                                    )
                                    builder.setNegativeButton(
                                        LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                                        null
                                    )
                                    // Keeping the reference lets a later run see that the warning
                                    // is showing and skip it, or dismiss it once the phone is on
                                    // 2.4 GHz.
                                    cmp.fiveGHintDialog = builder.create(false)
                                    cmp.fiveGHintDialog!!.show()
                                }
                            }
                        }
                    }
                }
            }

            16 -> {
                val cmp = target as AddWiredMainDeviceFragment
                // If no device matches deviceId, navigation is skipped. Otherwise the device opens
                // with MID and new_device=true, but only when a base activity is found for the
                // fragment.
                val device = Business.getMainDeviceByDid(cmp.deviceId)
                if (device != null) {
                    val mid = device.mid
                    val args = Bundle()
                    args.putString("MID", mid)
                    args.putBoolean("new_device", true)
                    val base = AppUtils.getBaseActivity(cmp)
                    if (base != null) {
                        AppUtils.openDeviceByMid(base, mid, device.modelCode, args)
                    }
                }
                // The add-device screens are closed even when no device matches deviceId.
                RalnolixApp.instance.finishAddDeviceActivities()
            }

            20 -> {
                val cmp = target as BackgroundSelectFragment
                cmp.popBackStack()
            }

            21 -> {
                val cmp = target as DeviceRecordWebFragment
                // The record loads here only when lazyLoad is set; otherwise the runnable does
                // nothing.
                if (cmp.lazyLoad) {
                    cmp.loadRecord()
                }
            }

            22 -> {
                val cmp = target as WarningValueSettingsFragment
                cmp.checkDeviceExists()
            }

            28 -> {
                // The photo uploaded from account settings becomes the user's photo on the server;
                // AccountUpdateCallback kind 0 then stores and shows it, AccountSettingsCallback kind 3 reports a failure.
                val cmp = target as AccountSettingsFragment
                val presenter = cmp.presenter
                // value must be a String, normally set through the secondary constructor; null or
                // any other type makes this cast throw.
                val url = value as String
                // A url such as "p.jpg" produces the body {"photo":"p.jpg"}, sent with the JSON
                // media type.
                val body = JSONObject().put("photo", url).toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                // The subscription is kept in cmp.disposable and bound to the fragment's
                // auto-dispose scope. On success the url is passed along with the response, so the
                // stored photo matches what was sent.
                cmp.disposable = presenter.client.setUser(body).configuration()
                    .`as`(cmp.bindAutoDispose())
                    .subscribe({ AccountUpdateCallback(presenter, url, 0).invoke(it) }, { AccountSettingsCallback(presenter, 3).invoke(it) })
            }

        }
    }
}
