/*
 * Implements one function object that packs many small callbacks into one class. Each instance
 * holds a target and an integer kind, both fixed at construction. invoke(p1) switches on kind,
 * casts target (and, for some kinds, p1) to the type that kind expects, and acts on it. Most kinds
 * pop a fragment's back stack, dismiss a popup or clear a popupShown flag. Others log errors,
 * retry event submission, open notification settings, or forward a throwable or token to a
 * callback. Every branch returns Unit except the fallback, which returns a Boolean, and a target
 * or p1 of the wrong type for the kind fails with ClassCastException.
 */
package app.util2

import sydaTra.SearchProductClickHandler
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.PopupWindow
import app.ble2.EventSubmitter
import app.controller.settings.DeferredAction
import app.device4.DeviceSummary
import app.dialog.InfoDialog
import logging.LogHelper
import app.ui.adapter.DeviceListAdapter
import app.ui.adapter.StringListAdapter
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import com.lorrotor.ralnolix.service.HeartbeatService
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventDeviceSelectFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventTypeSelectFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMainFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRoomFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartLogsFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartManageFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.LanguageFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.OpenSourceLicenseFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseGatewayFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceRecordWebFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * Implementing (Any?) -> Any lets an instance be passed wherever a one-argument lambda is
 * expected; what p1 means and what comes back depend entirely on kind.
 */
class ActionDispatcher : (Any?) -> Any {

    /**
     * The object the chosen branch acts on; its required runtime type is set by kind, e.g. kind 20
     * needs a PopupWindow and kind 5 needs a (Boolean, String?) -> Any? function.
     */
    val target: Any?
    val kind: Int

    // --- Constructor for the general dispatcher, dispatches by kind ---

    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }

    // --- Constructor for StringListAdapter dispatcher; always uses kind 19 ---

    constructor(
        stringListAdapter: StringListAdapter,
        dummy: Int
    ) {
        target = stringListAdapter
        kind = 19
    }

    // --- Main when(kind) dispatcher ---

    override fun invoke(p1: Any?): Any {
        // Assigned exactly once in every branch, so the compiler's definite-assignment check
        // guarantees a value on each path before the return.
        val result: Any
        // Kinds 9 and 10 have no branch of their own, so they, like any value outside 0–28, reach
        // the else branch.
        when (kind) {
            28 -> {
                // Retry for the web record view: reloads the page and shows the WebView in place
                // of the error layout; p1 is ignored.
                val fragment = target as DeviceRecordWebFragment
                fragment.wvContent.reload()
                fragment.wvContent.visibility = View.VISIBLE
                fragment.rlWebErr.visibility = View.GONE
                result = Unit
            }
            // Kinds 27–23, 21, 17, 16, 13 and 12 all just pop the target fragment's back stack and
            // ignore p1.
            27 -> {
                (target as ChooseMainDeviceFragment).popBackStack()
                result = Unit
            }
            26 -> {
                (target as ChooseGatewayFragment).popBackStack()
                result = Unit
            }
            25 -> {
                (target as CouldNotReceiveTheVerificationCodeHintFragment).popBackStack()
                result = Unit
            }
            24 -> {
                (target as SmartSpeakerListFragment).popBackStack()
                result = Unit
            }
            23 -> {
                (target as OpenSourceLicenseFragment).popBackStack()
                result = Unit
            }
            // Kinds 22 and 14 only clear the popupShown flag on their main fragment; p1 is
            // ignored.
            22 -> {
                (target as MainFragment).popupShown = false
                result = Unit
            }
            21 -> {
                (target as LanguageFragment).popBackStack()
                result = Unit
            }
            20 -> {
                // Dismisses the popup the dispatcher was built around; p1 is ignored.
                val window = target as PopupWindow
                window.dismiss()
                result = Unit
            }
            19 -> {
                target as StringListAdapter
                result = Unit
            }
            18 -> {
                val adapter = target as DeviceListAdapter
                // Only adapter mode 2 acts; any other mode, or a null cameraWrapper, returns Unit
                // with no dialog. The wrapper's target must be a SearchProductFragment or the cast
                // throws.
                if (adapter.mode == 2) {
                    val holder = adapter.cameraWrapper
                    if (holder != null) {
                        val fragment = holder.target as SearchProductFragment
                        val context = fragment.getHostContext()
                        // Asks the user to confirm clearing the product history; the confirm
                        // button runs SearchProductClickHandler(fragment, 2).
                        val builder = HintDialog.DialogBuilder(context)
                        builder.setMessage(StringResolver.getText(StringKey.CLEAR_PRODUCT_HISTORY_HINT))
                        builder.setConfirmButton(
                            StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            SearchProductClickHandler(fragment, 2)
                        )
                        builder.build(false).show()
                    }
                }
                result = Unit
            }
            17 -> {
                (target as SpSmartManageFragment).popBackStack()
                result = Unit
            }
            16 -> {
                (target as SpSmartLogsFragment).popBackStack()
                result = Unit
            }
            15 -> {
                val factory = target as SpRoomFragment
                // Opens SmartConfigActivity hosting ChooseRealDeviceFragment, started from the
                // room fragment with null arguments.
                factory.startActivity(
                    QMUIFragmentActivity.intentOf(
                        factory.getHostContext(),
                        SmartConfigActivity::class.java,
                        ChooseRealDeviceFragment::class.java,
                        null
                    )
                )
                result = Unit
            }
            14 -> {
                (target as SpMainFragment).popupShown = false
                result = Unit
            }
            13 -> {
                (target as SpEventTypeSelectFragment).popBackStack()
                result = Unit
            }
            12 -> {
                (target as SpEventDeviceSelectFragment).popBackStack()
                result = Unit
            }
            11 -> {
                // open the app's notification settings
                val activity = target as SmartRnActivity
                // p1 must be the InfoDialog that triggered this; it is dismissed before the
                // settings screen opens.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                val intent = Intent()
                // NEW_TASK is added before the try, so the fallback intent in the catch keeps it
                // too.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    val sdkInt = Build.VERSION.SDK_INT
                    // API 26+ gets the platform package extra plus "app_uid", older releases the
                    // legacy "app_package"/"app_uid" keys.
                    if (sdkInt >= 26) {
                        intent.putExtra(
                            "android.provider.extra.APP_PACKAGE",
                            activity.getHostContext().packageName
                        )
                        intent.putExtra(
                            "app_uid",
                            activity.getHostContext().applicationInfo.uid
                        )
                    } else if (sdkInt <= 25) {
                        intent.putExtra("app_package", activity.getHostContext().packageName)
                        intent.putExtra("app_uid", activity.getHostContext().applicationInfo.uid)
                    }
                    // An exception from startActivity, such as no activity handling the action,
                    // lands in the catch below.
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // If building or launching the notification-settings intent throws, it is
                    // redirected to the app details screen. Extras already added are not removed.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.putExtra("package", activity.getHostContext().packageName)
                    // If this second launch also throws, the exception is not caught and
                    // propagates out of invoke.
                    activity.startActivity(intent)
                }
                result = Unit
            }
            8 -> {
                // Heartbeat failure: an ApiException is logged through LogHelper with its
                // displayMessage, anything else through AppLogger with its toString, both under
                // the service's tag.
                val tag = (target as HeartbeatService).tag
                val error = p1 as Throwable
                if (error is ApiException) {
                    LogHelper.logWithPrefix("\u5fc3\u8df3 : ", error.displayMessage, AppLogger, tag)
                } else {
                    AppLogger.log(tag, "\u5fc3\u8df3 : $error")
                }
                result = Unit
            }
            7 -> {
                // Event submission failure: logs through GatewayHelper, then Thread.sleep blocks
                // whatever thread invoked this for 10 s before deciding whether to retry.
                val submitter = target as EventSubmitter
                val tag = submitter.TAG
                val error = p1 as Throwable
                if (error is ApiException) {
                    GatewayHelper.logApiError(error, AppLogger, tag)
                } else {
                    GatewayHelper.logThrowable(error, AppLogger, tag)
                }
                // retry after 10 s until the remaining attempts run out
                Thread.sleep(10000L)
                // Pre-decrement: with retryCount 3, the first failure leaves 2 and retries, the
                // next leaves 1 and retries, and the third reaches 0 and stops. A count of 3
                // therefore gives two more submitEvents calls before submitting is reset to false.
                if (--submitter.retryCount > 0) {
                    submitter.submitEvents()
                } else {
                    submitter.submitting = false
                }
                result = Unit
            }
            6 -> {
                // Logs the error message under a tag read from holder.data, which must be a String
                // or null for the cast to succeed.
                val holder = target as RegionConfig
                val error = p1 as Throwable
                AppLogger.log(holder.data as String?, error.message)
                result = Unit
            }
            5 -> {
                // OperateModule.saveDeviceParam's result handler (success, message).
                @Suppress("UNCHECKED_CAST")
                val handler = target as (Boolean, String?) -> Any?
                val error = p1 as Throwable
                if (error is ApiException) {
                    // Kinds 4 and 5 behave identically: they report failure (false) with the
                    // server's displayMessage for an ApiException, and otherwise with the
                    // localized unknown-error text.
                    handler.invoke(false, error.displayMessage)
                } else {
                    handler.invoke(false, StringResolver.getText(StringKey.UNKNOWN_ERROR))
                }
                result = Unit
            }
            4 -> {
                // OperateModule.saveDeviceParam's result handler (success, message).
                @Suppress("UNCHECKED_CAST")
                val handler = target as (Boolean, String?) -> Any?
                val error = p1 as Throwable
                if (error is ApiException) {
                    handler.invoke(false, error.displayMessage)
                } else {
                    handler.invoke(false, StringResolver.getText(StringKey.UNKNOWN_ERROR))
                }
                result = Unit
            }
            // Runs the deferred action and discards p1.
            3 -> {
                (target as DeferredAction).invoke()
                result = Unit
            }
            // Kinds 2 and 0 both forward p1, which must be a Throwable, to an ErrorCallback.
            2 -> {
                (target as ErrorCallback).invoke(p1 as Throwable)
                result = Unit
            }
            // Unwraps the Optional response and hands its content to the callback; that content
            // must be an AliTokenBean or the cast fails.
            1 -> {
                (target as TokenUploadCallback).invoke((p1 as Optional<*>).get() as AliTokenBean)
                result = Unit
            }
            0 -> {
                (target as ErrorCallback).invoke(p1 as Throwable)
                result = Unit
            }
            else -> {
                // The fallback works as a predicate: it returns true when the summary's deviceId
                // equals the share bean's newId, compared with structural equality (==).
                val bean = target as ShareDeviceBean
                val summary = p1 as DeviceSummary
                result = summary.deviceId == bean.newId
            }
        }
        return result
    }
}
