/*
 * Bundles many unrelated callbacks into one object that picks its behavior by the branch number
 * and casts five untyped slots to whatever that branch expects. The secondary constructors fill
 * the slots in different orders, so a slot's meaning depends on both the constructor used and the
 * branch. accept and invoke run the same code, so one instance can serve as an Rx consumer or a
 * Kotlin function. Branches cover a table query, error logging with a counter, an OSS upload with
 * a cached or newly requested token, a BLE connect-failure dialog, a two-step version check where
 * branch 6 schedules branch 7, and routing of an add-device choice.
 */
package app.database

import app.gateway.ViewHelpers
import app.mvp.ViewRef
import app.controller.settings.DeferredAction
import app.span.ClickableSpanAction
import app.callback.Callback2
import app.device3.DeviceStatePresenter
import app.device3.SubDeviceRequestPresenter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.util2.ActionDispatcher
import app.util2.AppUtils
import app.util2.CoapVersion
import app.util2.DeviceUpgradeHelper
import app.util2.ErrorHandler
import app.util2.EventConsumer
import app.util2.FlagCallback
import app.util2.FirmwareActionCallable
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.OssTokenCallback
import app.util2.OssUploader
import app.util2.Preference
import app.util2.ResultCallback2
import app.util2.StringKey
import app.util2.ThrowableForwarder
import ble.BleTask
import app.presenter.BasePresenter
import org.jetbrains.anko.db.select
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.utils.BleConnectingUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.SpannableStringBuilder
import kotlin.jvm.internal.Ref

/**
 * Every branch reads its inputs from first through fifth by cast, so an instance built with slots
 * in the wrong order fails with a ClassCastException only when invoke runs, not at construction.
 */
class DeviceTaskFunction private constructor(
    val branch: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
) : Function1<Any?, Any?>, io.reactivex.functions.Consumer<Any?> {
    /**
     * Lets the same instance be passed to subscribe() as a Consumer; the Unit returned by invoke
     * is discarded here.
     */
    override fun accept(value: Any?) {
        invoke(value)
    }

    /**
     * Puts the presenter in first, the three strings in second through fourth and the device in
     * fifth, which is the layout branches 1 and 2 cast from; the caller picks which of the two by
     * passing branch.
     */
    constructor(presenter: BasePresenter<*>, firstValue: String, secondValue: String, thirdValue: String, device:
    SubDevice, branch: Int) : this(branch, presenter, firstValue, secondValue, thirdValue, device)

    /**
     * Always builds branch 7: helper in first, mid in second, version in third, activity in
     * fourth, callback in fifth. Branch 6 uses this to chain the second version check.
     */
    constructor(
        version: CoapVersion,
        upgradeHelper: DeviceUpgradeHelper,
        mid: String,
        activity: AppCompatActivity,
        callback: Function1<Any?, Any?>
    ) : this(7, upgradeHelper, mid, version, activity, callback)

    /**
     * Reorders its arguments: the first parameter lands in slot second, the second in third and
     * the third in first, while fourth and fifth keep their places.
     */
    constructor(second: Any?, third: Any?, first: Any?, fourth: Any?, fifth: Any?, branch: Int) :
        this(branch, first, second, third, fourth, fifth)

    /**
     * Same reordering as the constructor above but with a different parameter order (third,
     * second, first), the String type on second keeping the two signatures distinct for callers.
     */
    constructor(third: Any?, second: String, first: Any?, fourth: Any?, fifth: Any?, branch: Int) :
        this(branch, first, second, third, fourth, fifth)

    override fun invoke(arg: Any?): Any? {
        // Fallback for a null ble or coap part when branches 6 and 7 build a new CoapVersion.
        val emptyText = ""
        when (branch) {
            0 -> {
                // The selection arguments come from slot first even though they are only used
                // after the selection from slot third.
                val tableName = second as String
                val selection = third as String?
                val selectionArgs = first as Array<String>
                val loader = fourth as DeviceDbManager
                val holder = fifth as kotlin.jvm.internal.Ref.IntRef
                val database = arg as SQLiteDatabase
                val query = database.select(tableName)
                // A null selection reads every row of the table.
                if (selection != null) {
                    // The spread arguments fill the placeholders in the selection in order, so
                    // selectionArgs must hold one value per placeholder.
                    query.whereSimple(selection, *selectionArgs)
                }
                // The row parser gets the same arguments, loader, selection and IntRef holder, so
                // any count it records is visible to whoever created the holder.
                query.exec(DeviceFlowLambda(selectionArgs, loader, selection, holder, 0))
            }
            1 -> {
                // Error handler for a sub-device command: logs the failure under the presenter's
                // tag, then bumps the presenter's shared counter.
                val presenter = first as DeviceStatePresenter
                val logTag = presenter.tag as String
                val firstValue = second as String
                val secondValue = third as String
                val thirdValue = fourth as String
                val device = fifth as SubDevice
                val error = arg as Throwable
                if (error is ApiException) {
                    // ApiException gets its own logging path; every other Throwable is logged
                    // generically.
                    GatewayHelper.logApiError(error, Logger2.instance, logTag)
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, logTag)
                }
                // The counter lives on the presenter, so it accumulates across every instance
                // built for it; only once it passes 2 (the third failure onward) is the command
                // sent again.
                presenter.retryCount++
                if (presenter.retryCount > 2) presenter.sendSubDeviceCommand(firstValue, secondValue, thirdValue, device)
            }
            2 -> {
                // Same pattern as branch 1 but against the request presenter and its own
                // requestCount.
                val presenter = first as SubDeviceRequestPresenter
                val logTag = presenter.tag as String
                val firstValue = second as String
                val secondValue = third as String
                val thirdValue = fourth as String
                val device = fifth as SubDevice
                val error = arg as Throwable
                if (error is ApiException)
                    GatewayHelper.logApiError(error, Logger2.instance, logTag)
                else
                    GatewayHelper.logThrowable(error, Logger2.instance, logTag)
                // Starting from 0, the first two failures only log; from the third the request is
                // sent again with the same four values.
                presenter.requestCount++
                if (presenter.requestCount > 2) presenter.sendSubDeviceRequest(firstValue, secondValue, thirdValue, device)
            }
            3 -> {
                // Uploads the file at filePath under the name in the incoming bean, reusing a
                // stored token when it is still valid and fetching a new one otherwise.
                val gson = third as Gson
                val filePath = second as String
                @Suppress("UNCHECKED_CAST")
                val onSuccess = first as (Any?) -> Any?
                @Suppress("UNCHECKED_CAST")
                val onError = fourth as (Any?) -> Any?
                val activity = fifth as RnActivity
                val bean = arg as AliossFileNameBean
                // Holds the token chosen for this upload; it stays null unless a stored, unexpired
                // token is found, and the fetch callback also receives it.
                val tokenRef = Ref.ObjectRef<AliTokenBean>()
                val tokenPreference = Preference(Business.SHARE_AREA + "_ali_token", "")
                val properties = OssUploader.properties
                // An empty stored value means no token was saved, so parsing is skipped and a new
                // token is requested.
                if (tokenPreference.getValue(properties[1]).length > 0) {
                    val tokenType = object : TypeToken<AliTokenBean>() {}.type
                    val savedToken = gson.fromJson<AliTokenBean>(tokenPreference.getValue(properties[1]), tokenType)
                    // apiTimeDiff is in seconds and is scaled to milliseconds before comparing;
                    // e.g. with apiTimeDiff 5 a token expiring 3000 ms from the local clock is
                    // already treated as expired.
                    if (System.currentTimeMillis() + Business.apiTimeDiff * 1000 < savedToken.expiration) {
                        tokenRef.element = savedToken
                    }
                }
                val cachedToken = tokenRef.element
                if (cachedToken != null) {
                    // With a valid token the upload starts directly and the callbacks get the
                    // outcome; no network token request is made.
                    OssUploader.putObject(OssUploader.createOssClient(cachedToken), bean, filePath, onSuccess, onError)
                } else {
                    val uploader = OssUploader
                    // Ties the token request to the activity so it is disposed when the activity
                    // reaches ON_DESTROY.
                    val scope = AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY))
                    val tokenCallback = OssTokenCallback(tokenRef, gson, uploader, bean, filePath, onSuccess, onError, tokenPreference, 0)
                    val errorCallback = ThrowableForwarder(onError, 0)
                    // The token callback is handed the bean, path, callbacks and preference so the
                    // upload can continue once a token arrives; errors go to onError.
                    uploader.requestAliTokens(scope, tokenCallback, errorCallback)
                }
            }
            4 -> {
                // Same upload flow as branch 3, but it reads the other stored token property,
                // scopes the request to the view's destruction and reports token errors through
                // ResultCallback2.
                val gson = third as Gson
                val filePath = second as String
                val onSuccess = first as Function1<Any?, Any?>
                val onFailure = fourth as Function1<Any?, Any?>
                val viewRef = fifth as ViewRef
                val bean = arg as AliossFileNameBean
                val tokenRef = Ref.ObjectRef<AliTokenBean>()
                val tokenPreference = Preference(Business.SHARE_AREA + "_ali_token", "")
                val properties = OssUploader.properties
                // Only a non-empty stored token is parsed; otherwise the request below runs.
                if (tokenPreference.getValue(properties[0]).length > 0) {
                    val tokenType = object : TypeToken<AliTokenBean>() {}.type
                    val savedToken = gson.fromJson<AliTokenBean>(tokenPreference.getValue(properties[0]), tokenType)
                    // Same expiry rule as branch 3: the server time offset is added in
                    // milliseconds before the comparison.
                    if (System.currentTimeMillis() + Business.apiTimeDiff * 1000 < savedToken.expiration) {
                        tokenRef.element = savedToken
                    }
                }
                val cachedToken = tokenRef.element
                if (cachedToken != null) {
                    OssUploader.putObject(OssUploader.createOssClient(cachedToken), bean, filePath, onSuccess, onFailure)
                } else {
                    val uploader = OssUploader
                    // Scope completes when the view is destroyed, ending the token request with
                    // it.
                    val scope = viewRef.onDestroyCompletable()
                    val tokenCallback = OssTokenCallback(tokenRef, gson, uploader, bean, filePath, onSuccess, onFailure, tokenPreference, 1)
                    val errorCallback = ResultCallback2(0) { onFailure.invoke(it) }
                    uploader.requestAliTokens(scope, tokenCallback, errorCallback)
                }
            }
            5 -> {
                // Runs when a BLE connection attempt fails: hides the loading dialog, shows the
                // failure dialog when asked to, and always reports completion.
                val utils = second as BleConnectingUtils
                val shouldShow = third as BleTask
                val onFinished = first as Callback2
                val resetAction = fourth as FirmwareActionCallable
                val retryAction = fifth as DeferredAction
                // The loading dialog may be absent, in which case nothing is dismissed.
                utils.loadingDialog?.dismiss()
                // The failure dialog is built once and cached on the utils object; later failures
                // reuse it, so a changed showResetHint has no effect after the first build.
                if (utils.failDialog == null) {
                    val message = LocaleText.getText(StringKey.BLUETOOTH_CONNECT_FAILED_V2)
                    val resetHint = LocaleText.getText(StringKey.RESET_BLE_DEVICE_HINT)
                    // Position of the first '[' in the untranslated message; the reset hint is
                    // inserted starting there when that bracket opens the placeholder.
                    val index = message.indexOf('[')
                    // Messages without a bracket are used unchanged, and no clickable span is
                    // added below.
                    val text = if (index == -1) message else message.replace("[reset_device]", resetHint)
                    val spannable = SpannableStringBuilder(text)
                    if (utils.showResetHint && index != -1) {
                        // Makes the inserted hint clickable; e.g. with index 10 and a 6-character
                        // hint the span covers characters 10 to 16.
                        spannable.setSpan(ClickableSpanAction(resetAction), index, resetHint.length + index, 0)
                    }
                    val builder = HintDialog.DialogBuilder(utils.context)
                    // Not cancelable, so the dialog can only be left through its buttons or the
                    // clickable hint.
                    builder.dialog.setCancelable(false)
                    builder.setTitle(LocaleText.getText(StringKey.CONNECTION_FAILED))
                    builder.dialog.infoTextView.setText(spannable)
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_RETRY),
                        ActionDispatcher(retryAction, 3)
                    )
                    // Caching the dialog here makes the null check above skip this block on later
                    // failures.
                    utils.failDialog = builder.create(false)
                }
                // Marked failed whether or not the dialog is shown.
                utils.connectFailed = true
                // The BleTask decides at this moment whether showing is wanted; its result must be
                // a Boolean or the cast throws.
                if (shouldShow.invoke() as Boolean) {
                    utils.failDialog?.show()
                }
                // Called on every failure, after the dialog decision.
                onFinished.invoke()
            }
            6 -> {
                // First step of the update check: compares the server's version info with the
                // version the user chose to ignore and either shows the upgrade dialog or goes on
                // to the second check.
                val upgradeHelper = third as DeviceUpgradeHelper
                val mid = second as String
                val activity = first as AppCompatActivity
                val client = fourth as RalnolixClient
                val callback = fifth as Function1<Any?, Any?>
                // The response is unwrapped from Optional and may be null, which counts as nothing
                // to show.
                val response = (arg as Optional<*>).includeNull as SoftUpdateResponse?
                val savedVersion = upgradeHelper.getIgnoredVersion(mid)
                // A missing or unparseable ignored version, including a null result caught via the
                // !! failure, becomes an empty CoapVersion so no server version matches it.
                var version = try {
                    Gson().fromJson<CoapVersion>(savedVersion, object : TypeToken<CoapVersion>() {}.type)!!
                } catch (e: Exception) {
                    CoapVersion("", "")
                }
                // Skips to the second check when there is no info, when the version equals the
                // ignored ble version and updateMode is not 2, or when updateMode is 0 or less;
                // e.g. ignored "1.2", server "1.2", mode 1 skips, but mode 2 still shows the
                // dialog.
                if (response?.info == null || (version.ble == response.info.versionName && response.info.updateMode != 2) || response.info.updateMode <= 0) {
                    val mainDevice = Business.getMainDevice(mid)
                    // Requests update info again for the same mid, with an ignore type derived
                    // from the main device's modelCode (which may be null if no device is found).
                    val observable = client.getDeviceSoftUpdate(
                        mid,
                        DeviceUpgradeHelper.getDefaultIgnoreType(mainDevice?.modelCode)
                    )
                        .configuration()
                    // Carries the parsed ignored version into branch 7 so the coap part is
                    // compared there.
                    val nextStep = DeviceTaskFunction(version, upgradeHelper, mid, activity, callback)
                    val onNext = EventConsumer(4, nextStep)
                    val errorHandler: Function1<Any?, Any?> = ErrorHandler(upgradeHelper, 2)
                    val onError = EventConsumer(5, errorHandler)
                    // Results go to branch 7; errors go to the helper's handler.
                    observable.subscribe(onNext, onError)
                } else {
                    // Records the server's version as the ble part while keeping the stored coap
                    // part, or the empty text when it is null.
                    version = CoapVersion(response.info.versionName, version.coap ?: emptyText)
                    val updateMode = response.info.updateMode
                    val versionJson = Gson().toJson(version)
                    // The combined version is passed as JSON so the dialog can store it if the
                    // user ignores this update.
                    upgradeHelper.showUpgradeDialog(
                        mid,
                        0,
                        activity,
                        updateMode,
                        versionJson,
                        FlagCallback(0, callback)
                    )
                }
            }
            7 -> {
                val version = third as CoapVersion
                // Second step: shows the upgrade dialog only when the coap version differs from
                // the ignored one or updateMode is 2, and updateMode is above 0; otherwise nothing
                // happens.
                val upgradeHelper = first as DeviceUpgradeHelper
                val mid = second as String
                val activity = fourth as AppCompatActivity
                val callback = fifth as Function1<Any?, Any?>
                // A null response or null info ends this step silently.
                val response = (arg as Optional<*>).includeNull as SoftUpdateResponse?
                if (response?.info != null && (version.coap != response.info.versionName || response.info.updateMode == 2) && response.info.updateMode > 0) {
                    // Keeps the ignored ble part and takes the server's version as the coap part,
                    // mirroring branch 6.
                    val newVersion = CoapVersion(version.ble ?: emptyText, response.info.versionName)
                    val updateMode = response.info.updateMode
                    val versionJson = Gson().toJson(newVersion)
                    upgradeHelper.showUpgradeDialog(
                        mid,
                        0,
                        activity,
                        updateMode,
                        versionJson,
                        FlagCallback(1, callback)
                    )
                }
            }
            8 -> {
                // Routes the add-device choice from this fragment: 1 opens the BLE sub-device
                // step, 2 opens the sub-device step or the main-device chooser, and any other
                // value does nothing.
                val fragment = second as ChooseAllDeviceFragment
                val bundle = third as Bundle
                val list = first as ArrayList<MainDevice>
                val step = fourth as AddDeviceStep
                val config = fifth as AddDeviceConfigBean
                val choice = arg as Int
                when (choice) {
                    1 -> fragment.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment.getHostContext(),
                            SmartConfigActivity::class.java,
                            AddSubBleDeviceStepFragment::class.java,
                            bundle
                        )
                    )
                    // Only a single main device is taken directly; an empty list and a list of
                    // several both go to the chooser below.
                    2 -> if (list.size == 1) {
                        val device = list[0]
                        // A null enabled flag counts as enabled; only 0 blocks the device with the
                        // disable hint.
                        if (device.enabled == null || device.enabled != 0) {
                            val panel = Business.getMainDevicePanel(list, device.mid)
                            // The panel must be a DevicePanel with isTakeOn set, otherwise the
                            // offline toast is shown and no screen opens.
                            if (panel is DevicePanel && panel.isTakeOn) {
                                // The next step reads the chosen gateway from these two keys in
                                // the shared bundle, which this call modifies.
                                bundle.putString("MID", device.mid)
                                bundle.putString("iot_id", device.iotId)
                                fragment.startActivity(
                                    QMUIFragmentActivity.intentOf(
                                        fragment.getHostContext(),
                                        SmartConfigActivity::class.java,
                                        AddSubDeviceStepFragment::class.java,
                                        bundle
                                    )
                                )
                            } else {
                                AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                            }
                        } else {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        }
                    } else {
                        // A fresh bundle is used for the chooser, holding the int 1 under
                        // add_device_branch plus the step and config, so the incoming bundle is
                        // not forwarded.
                        val branchBundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                        GatewayHelper.putStepAndConfig(step, branchBundle, "add_device_step", "add_device_config", config)
                        fragment.startActivity(
                            QMUIFragmentActivity.intentOf(
                                fragment.getHostContext(),
                                SmartConfigActivity::class.java,
                                ChooseMainDeviceFragment::class.java,
                                branchBundle
                            )
                        )
                    }
                }
            }
            9 -> {
                // Same routing as branch 8 for this fragment, except that any non-null panel is
                // accepted before isTakeOn is checked.
                val fragment = second as ChooseRealDeviceFragment
                val bundle = third as Bundle
                val list = first as ArrayList<MainDevice>
                val step = fourth as AddDeviceStep
                val config = fifth as AddDeviceConfigBean
                val choice = arg as Int
                when (choice) {
                    1 -> fragment.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment.getHostContext(),
                            SmartConfigActivity::class.java,
                            AddSubBleDeviceStepFragment::class.java,
                            bundle
                        )
                    )
                    // With exactly one main device it is used directly; zero or several open the
                    // chooser.
                    2 -> if (list.size == 1) {
                        val device = list[0]
                        if (device.enabled == null || device.enabled != 0) {
                            val panel = Business.getMainDevicePanel(list, device.mid)
                            if (panel != null && panel.isTakeOn) {
                                bundle.putString("MID", device.mid)
                                bundle.putString("iot_id", device.iotId)
                                fragment.startActivity(
                                    QMUIFragmentActivity.intentOf(
                                        fragment.getHostContext(),
                                        SmartConfigActivity::class.java,
                                        AddSubDeviceStepFragment::class.java,
                                        bundle
                                    )
                                )
                            } else {
                                AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                            }
                        } else {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        }
                    } else {
                        // Chooser bundle built the same way as in branch 8.
                        val branchBundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                        GatewayHelper.putStepAndConfig(step, branchBundle, "add_device_step", "add_device_config", config)
                        fragment.startActivity(
                            QMUIFragmentActivity.intentOf(
                                fragment.getHostContext(),
                                SmartConfigActivity::class.java,
                                ChooseMainDeviceFragment::class.java,
                                branchBundle
                            )
                        )
                    }
                }
            }
            else -> {
                // Every branch value not matched above, including 10 and any negative value, runs
                // this routing for SearchProductFragment.
                val fragment = second as SearchProductFragment
                val bundle = third as Bundle
                val list = first as ArrayList<MainDevice>
                val step = fourth as AddDeviceStep
                val config = fifth as AddDeviceConfigBean
                val choice = arg as Int
                val companion = SearchProductFragment.Companion
                when (choice) {
                    1 -> fragment.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment.getHostContext(),
                            SmartConfigActivity::class.java,
                            AddSubBleDeviceStepFragment::class.java,
                            bundle
                        )
                    )
                    // Same single-device rule as the other routing branches: only a list of size 1
                    // skips the chooser.
                    2 -> if (list.size == 1) {
                        val device = list[0]
                        if (device.enabled == null || device.enabled != 0) {
                            val panel = Business.getMainDevicePanel(list, device.mid)
                            // A null panel or one without isTakeOn shows the offline toast
                            // instead.
                            if (panel != null && panel.isTakeOn) {
                                bundle.putString("MID", device.mid)
                                bundle.putString("iot_id", device.iotId)
                                fragment.startActivity(
                                    QMUIFragmentActivity.intentOf(
                                        fragment.getHostContext(),
                                        SmartConfigActivity::class.java,
                                        AddSubDeviceStepFragment::class.java,
                                        bundle
                                    )
                                )
                            } else {
                                AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                            }
                        } else {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        }
                    } else {
                        // Zero or several main devices lead to the chooser with a fresh bundle
                        // carrying step and config.
                        val branchBundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                        GatewayHelper.putStepAndConfig(step, branchBundle, "add_device_step", "add_device_config", config)
                        fragment.startActivity(
                            QMUIFragmentActivity.intentOf(
                                fragment.getHostContext(),
                                SmartConfigActivity::class.java,
                                ChooseMainDeviceFragment::class.java,
                                branchBundle
                            )
                        )
                    }
                }
            }
        }
        // Every branch returns Unit, so callers using the Function1 result never get a value from
        // the work done above.
        return Unit
    }
}
