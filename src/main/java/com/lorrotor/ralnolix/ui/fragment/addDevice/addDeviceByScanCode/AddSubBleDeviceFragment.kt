/*
 * Runs the Bluetooth pairing screen of the add-by-scan-code flow. It either adds a new device
 * (targetDid is "0") or replaces an existing one (targetDid holds that device's did). It never
 * calls the BLE layer directly: it posts EventBus messages made by
 * GatewayHelper.createEventMsg("BleService") and gets results back in dealEvent. A found device
 * becomes pendingDevice and gets a connect or replace request. A connected device is registered
 * with the server through the presenter's api. A failure or disconnect clears pendingDevice and
 * restarts an unpaired scan. onCreate must run first, since it reads the arguments and picks the
 * step that initData and onResume display. The BleDeviceCallback methods route into connectDevice
 * or startSubDeviceConnect, which share the requestInFlight guard.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import sydaTra.AddSubBleDeviceAction
import sydaTra.AutoPairSuccessRunnable
import listener.DialogClickListener
import app.util3.ViewUtils as AnimViewUtils
import app.async.TaskRunnable
import app.base.BleDeviceCallback
import app.ble2.ScanState
import app.device.DialogRequestHelper
import app.device.FirmwareTask
import app.device3.BleAttributeReporter
import app.device3.CallbackConsumer2
import app.device3.SubDeviceAddAction
import app.dialog.InfoDialog
import app.checks.EventMsgChecks
import app.format.DelayedTask
import app.text.UiHelpers
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TimedPoller
import app.util2.UiConfigHolder
import app.util3.ViewUtils as Util3ViewUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.adapter.AddChildAdapter
import com.lorrotor.ralnolix.ui.widget.CountDownProgress
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.bumptech.glide.Glide
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Uses BleAttributeReporter as its presenter, which initData creates and onResume reattaches. As a
 * BleDeviceCallback it receives onBleState, onBleName, onBleError and onBleDevice in addition to
 * the EventBus traffic handled in dealEvent.
 */
class AddSubBleDeviceFragment : BaseMvpFragment<BleAttributeReporter>(), BleDeviceCallback {

    companion object {
        const val STATE_IDLE = 0

        /**
         * Asks the BLE service to drop the link to did. The connect-failure branch calls it before
         * clearing pendingDevice and rescanning.
         */
        private fun postDisconnect(did: String) {
            val event = GatewayHelper.createEventMsg("BleService")
            event.action = Action.BLE_EVENT_DISCONNECT_DEVICE
            event.data1 = did
            EventBus.getDefault().post(event)
        }
    }

    /**
     * Total countdown in seconds; initData multiplies it by 1000, so the progress widget gets 90 *
     * 1000 = 90000 ms.
     */
    private val countdownSeconds = 90
    /**
     * "0" is the sentinel for add mode; any other value is the did of the device being replaced.
     * onCreate reads it from the "device_id" argument and uses "0" as the default.
     */
    var targetDid = "0"
    private var deviceConfig: AddDeviceConfigBean? = null
    private var deviceModel: DeviceModel? = null
    /**
     * Together with branch, picks the AddDeviceStep in onCreate: a step matches when its step
     * equals this value and its group equals branch.
     */
    private var step = 0
    var pendingStepPage = false
    private var branch = 0
    /**
     * Did last reported by onBleName or onBleError. While it is null, onBleState ignores Bluetooth
     * turning on, so nothing is retried before the first report.
     */
    private var lastDid: String? = null
    /**
     * When this is 1, found devices whose did differs from targetDid are ignored, so only the
     * exact device named in the arguments can be paired.
     */
    private var resetMode = 0
    private lateinit var tvHint1: TextView
    private lateinit var btnBack: ImageButton
    lateinit var countDownProgress: CountDownProgress
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var ivSubDevice: ImageView
    private lateinit var lvDevice: ListView
    private lateinit var tvHint2: TextView
    /**
     * The one device currently being connected. While it is non-null, further found advertisements
     * are ignored. It is cleared on disconnect success or connect failure, and that reopens the
     * search.
     */
    var pendingDevice: BleDeviceInfo? = null
    private var bleDisableDialog: InfoDialog? = null
    private var currentStep: AddDeviceStep? = null
    /**
     * Set by connectDevice and startSubDeviceConnect and never cleared in this class. After the
     * first of them runs, both return immediately for the rest of this instance.
     */
    private var requestInFlight = false
    /**
     * True once this screen has posted BLE_EVENT_START_SCAN itself. It makes onDestroy stop the
     * scan even in replace mode.
     */
    private var scanRestarted = false
    /**
     * Poller started by onBleName or onBleError. Any previous one is interrupted before a new one
     * is assigned, and onDestroy interrupts and clears it.
     */
    private var countDownTimer: TimedPoller? = null
    /**
     * Mirrors data2 of the last BLE_RECEIVER_ATTRIBUTE_SUC event for the pending device.
     */
    @JvmField var keepAttributes = false
    @JvmField var attributesLoaded = false

    override fun getLayoutId(): Int {
        return 2131492977
    }

    /**
     * Runs on the main thread. Events targeted at "msg"/"multi" are general receiver
     * notifications; all other events are handled only when their target equals the pending
     * device's did. So per-device results for any other device are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(event: EventMsg) {
        if (EventMsgChecks.isTarget(event, "msg", "multi")) {
            when (event.action) {
                Action.BLE_RECEIVER_FOUND_DEVICE -> {
                    val deviceInfo = event.data1 as BleDeviceInfo
                    val screenInfo = deviceConfig
                    // Accepts the device when its modCode is listed in the config. Otherwise it is
                    // accepted only in replace mode and only when its pCode is non-null and equals
                    // the target model's pCode. Example: in add mode an unlisted modCode returns
                    // here.
                    if (!screenInfo!!.allModelCodes.contains(deviceInfo.modCode)) {
                        if (targetDid == "0") {
                            return
                        }
                        val model = deviceModel!!
                        val pCode = deviceInfo.pCode
                        if (pCode == null || model.pCode != pCode) {
                            return
                        }
                    }
                    // Example: with resetMode 1 and targetDid "A1", an advertisement from "B2" is
                    // ignored even if its model matches.
                    if (resetMode == 1 && deviceInfo.did != targetDid) {
                        return
                    }
                    // Only the first qualifying device is taken. Replace mode asks the service to
                    // replace the old device with it; add mode asks for a plain connect.
                    if (pendingDevice == null) {
                        pendingDevice = deviceInfo
                        if (targetDid != "0") {
                            val replaceEvent = GatewayHelper.createEventMsg("BleService")
                            replaceEvent.action = Action.BLE_EVENT_REPLACE_DEVICE
                            replaceEvent.data1 = pendingDevice!!.did
                            EventBus.getDefault().post(replaceEvent)
                        } else {
                            val connectEvent = GatewayHelper.createEventMsg("BleService")
                            connectEvent.action = Action.BLE_EVENT_CONNECT_DEVICE
                            connectEvent.data1 = pendingDevice!!.did
                            EventBus.getDefault().post(connectEvent)
                        }
                    }
                }

                // A disconnect confirmation for the pending device frees the slot and restarts an
                // unpaired scan. Setting scanRestarted ensures onDestroy stops that scan later.
                Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC -> {
                    val target = event.data1 as String
                    if (target == pendingDevice?.did) {
                        pendingDevice = null
                        scanRestarted = true
                        val restartScanEvent = GatewayHelper.createEventMsg("BleService")
                        restartScanEvent.action = Action.BLE_EVENT_START_SCAN
                        restartScanEvent.data3 = ScanState.Unpaired
                        EventBus.getDefault().post(restartScanEvent)
                    }
                }

                // Bluetooth-off notices open at most one dialog at a time; repeats while it is
                // showing fall through without effect. The countdown is stopped first, and the
                // dialog cannot be cancelled by tapping outside or pressing back.
                Action.BLE_RECEIVER_NO_OPEN, Action.BLE_RECEIVER_NOTIFY_NO_OPEN -> {
                    val dialog = bleDisableDialog
                    if (dialog == null || !dialog.isShowing) {
                        countDownProgress.stop()
                        val builder = DialogBuilder(hostContext)
                        builder.dialog.setCancelable(false)
                        builder.setSingleButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            DialogClickListener(this, 4) as (InfoDialog) -> Any?
                        )
                        builder.setMessage(LocaleText.getText(StringKey.BLE_DISABLE_HINT))
                        bleDisableDialog = builder.create(false)
                        bleDisableDialog!!.show()
                        return
                    }
                }
                else -> {}
            }
        } else if (pendingDevice?.did == event.target) {
            when (event.action) {
                // Same recovery as the disconnect-success path, but the link is explicitly dropped
                // first because the connect attempt failed.
                Action.BLE_RECEIVER_CONNECT_DEVICE_FAIL -> {
                    pendingDevice?.did?.let { postDisconnect(it) }
                    pendingDevice = null
                    scanRestarted = true
                    val restartEvent = GatewayHelper.createEventMsg("BleService")
                    restartEvent.action = Action.BLE_EVENT_START_SCAN
                    restartEvent.data3 = ScanState.Unpaired
                    EventBus.getDefault().post(restartEvent)
                }

                // The connected event replaces pendingDevice with the richer info it carries. Add
                // mode registers the device as main or sub depending on its model. Replace mode
                // reconnects when the old device itself came back, and otherwise asks the server
                // to swap the old device for the new one.
                Action.BLE_RECEIVER_DEVICE_CONNECT -> {
                    Logger2.instance.i(logTag, "Device BLE_RECEIVER_DEVICE_CONNECT Send")
                    val deviceInfo = event.data1 as BleDeviceInfo
                    pendingDevice = deviceInfo
                    if (targetDid == "0") {
                        // A missing modCode is looked up as 0; if no model is found, the device is
                        // registered as a sub device below.
                        val model = GlobalModelCache.findAndBindModelCode(deviceInfo.modCode ?: 0)
                        if (model != null && model.isMainDevice) {
                            val bleMainDevice = presenter
                            // The main-device body uses the keys mac1 and soft1Ver, sends 0 for a
                            // missing software or hardware version, and always sends
                            // transportVersion "1".
                            val jSONObject = JSONObject()
                            jSONObject.put("hid", deviceInfo.homeId)
                            jSONObject.put("did", deviceInfo.did)
                            jSONObject.put("modelCode", deviceInfo.modCode.toString())
                            jSONObject.put("mac1", deviceInfo.bleDevice.bluetoothDevice.address)
                            jSONObject.put("soft1Ver", deviceInfo.softwareVer ?: 0)
                            jSONObject.put("hardwareVersion", deviceInfo.hardwareCode ?: 0)
                            jSONObject.put("transportVersion", "1")
                            val body = jSONObject.toString()
                                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            // The call is adapted with the view's bindAutoDispose before
                            // subscribing. Success goes to the first CallbackConsumer2 and errors
                            // go to the second, each wrapping a SubDeviceAddAction for this
                            // device.
                            bleMainDevice.api.addBleMainDevice(body).configuration()
                                .`as`(bleMainDevice.view!!.bindAutoDispose())
                                .subscribe(
                                    CallbackConsumer2(9, SubDeviceAddAction(bleMainDevice, deviceInfo, 3)),
                                    CallbackConsumer2(10, SubDeviceAddAction(bleMainDevice, deviceInfo, 4))
                                )
                            return
                        }
                        // The sub-device body uses the plain keys mac and softVer and has no
                        // hardware or transport fields.
                        val pat = presenter
                        val jSONObject = JSONObject()
                        jSONObject.put("hid", deviceInfo.homeId)
                        jSONObject.put("did", deviceInfo.did)
                        jSONObject.put("modelCode", deviceInfo.modCode.toString())
                        jSONObject.put("mac", deviceInfo.bleDevice.bluetoothDevice.address)
                        jSONObject.put("softVer", deviceInfo.softwareVer ?: 0)
                        val body = jSONObject.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        pat.api.addBleSubDevice(body).configuration()
                            .`as`(pat.view!!.bindAutoDispose())
                            .subscribe(
                                CallbackConsumer2(7, SubDeviceAddAction(pat, deviceInfo, 0)),
                                CallbackConsumer2(8, SubDeviceAddAction(pat, deviceInfo, 2))
                            )
                        return
                    }
                    // The device being replaced reappeared itself, so it is reconnected with
                    // isMain false and no replace request is sent.
                    if (targetDid == deviceInfo.did) {
                        connectDevice(targetDid, false)
                        return
                    }
                    val ble = presenter
                    val old = targetDid
                    // If the old device is unknown, sub is null and org.json's put with a null
                    // value leaves beReplacedSid out of the body.
                    val sub = Business.getBleSubDevice(old)
                    val jSONObject = JSONObject()
                    jSONObject.put("beReplacedSid", sub?.sid)
                    jSONObject.put("hid", deviceInfo.homeId)
                    jSONObject.put("did", deviceInfo.did)
                    jSONObject.put("modelCode", deviceInfo.modCode.toString())
                    jSONObject.put("mac", deviceInfo.bleDevice.bluetoothDevice.address)
                    jSONObject.put("hardwareVersion", deviceInfo.hardwareCode ?: 0)
                    val body = jSONObject.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    ble.api.replaceBleSubDevice(body).configuration()
                        .`as`(ble.view!!.bindAutoDispose())
                        .subscribe(
                            CallbackConsumer2(11, SubDeviceAddAction(ble, deviceInfo, 5)),
                            CallbackConsumer2(4, SubDeviceAddAction(ble, deviceInfo, 1))
                        )
                    return
                }

                // Records the flags even when pendingDevice is null. The attribute list is copied
                // onto the pending device only if one is still held.
                Action.BLE_RECEIVER_ATTRIBUTE_SUC -> {
                    val deviceInfo = event.data1 as BleDeviceInfo
                    val keep = event.data2 as Boolean
                    attributesLoaded = true
                    keepAttributes = keep
                    val pending = pendingDevice
                    if (pending != null) {
                        pending.attributeList = deviceInfo.attributeList
                    }
                }
                else -> {}
            }
        }
    }

    override fun initView() {
        // Attaches the back-button click handler.
        AnimViewUtils.setClickListener(btnBack, DialogClickListener(this, 0))
    }

    /**
     * Creates the presenter and points it at this fragment, binds the views, and tints all four
     * countdown colours with the theme colour. The title depends on whether this is add mode or
     * replace mode.
     */
    override fun initData() {
        presenter = BleAttributeReporter()
        presenter.view = this
        ivSubDevice = requireView().findViewById(2131297045)
        countDownProgress = requireView().findViewById(2131296599)
        lvDevice = requireView().findViewById(2131297267)
        tvHint2 = requireView().findViewById(2131298062)
        requireView().findViewById<LinearLayout>(2131297161)
        btnBack = requireView().findViewById(2131296405)
        tvTitle = requireView().findViewById(2131298386)
        tvSubTitle = requireView().findViewById(2131298352)
        tvHint1 = requireView().findViewById(2131298074)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)
        Util3ViewUtils.applyContentFontStyle(tvHint1)
        countDownProgress.defaultCircleStrokeColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.smallCircleSolidColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.progressColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.textColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        tvTitle.text = if (targetDid == "0") {
            LocaleText.getText(StringKey.ADD_DEVICE)
        } else {
            LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        }
        tvSubTitle.text = LocaleText.getText(StringKey.ADD_CHILD_CONNECTING)
        // Without a config, the model, countdown length, countdown listener and list adapter are
        // all left unset.
        val config = deviceConfig ?: return
        deviceModel = GlobalModelCache.findAndBindModelCode(config.modelCode)
        countDownProgress.countdownTime = countdownSeconds * 1000L
        countDownProgress.countDownListener = FirmwareTask(this, 16)
        val adapter = AddChildAdapter(hostContext)
        lvDevice.adapter = adapter
    }

    /**
     * Reattaching the presenter's view keeps server callbacks pointed at this instance after the
     * fragment comes back. When pendingStepPage is set, the back stack is popped to the step
     * fragment.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        if (pendingStepPage) {
            popBackStack(AddSubBleDeviceStepFragment::class.java)
        }
        // Without a matched step there is no hint text or image to show.
        if (currentStep == null) return
        tvHint1.text = currentStep!!.content
        hostContext
        if (ivSubDevice.context == null) return
        // The step image wins only when it is non-null and non-empty; otherwise the model's
        // realImage is loaded. Both loads skip Glide's crossfade through dontAnimate.
        if (currentStep != null && currentStep!!.image != null && currentStep!!.image!!.isNotEmpty()) {
            Glide.with(hostContext)
                .checkLoad(currentStep?.image)
                .dontAnimate()
                .into(ivSubDevice)
            return
        }
        Glide.with(hostContext)
            .checkLoad(deviceModel?.realImage)
            .dontAnimate()
            .into(ivSubDevice)
    }

    /**
     * Also closes the Bluetooth-off dialog if it is still visible and stops any running poller, so
     * no callbacks arrive after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The scan is stopped in add mode, or whenever this screen restarted it.
        if (targetDid == "0" || scanRestarted) {
            val stopEvent = GatewayHelper.createEventMsg("BleService")
            UiHelpers.setActionAndPost(stopEvent, Action.BLE_EVENT_STOP_SCAN, stopEvent)
        }
        if (bleDisableDialog?.isShowing == true) {
            bleDisableDialog?.dismiss()
            bleDisableDialog?.cancel()
            bleDisableDialog = null
        }
        countDownTimer?.interrupt()
        countDownTimer = null
    }

    /**
     * All mode fields come from the arguments. A missing "add_device_config" finishes the host
     * activity and returns before any step is picked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        branch = requireArguments().getInt("add_device_branch")
        step = requireArguments().getInt("add_device_step")
        deviceConfig = requireArguments().getParcelable("add_device_config")
        targetDid = requireArguments().getString("device_id", "0")
        resetMode = requireArguments().getInt("resetDevice", 0)
        if (targetDid != "0") {
            Business.getBleSubDevice(targetDid)?.modelCode
        }
        if (deviceConfig == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Keeps only steps whose step and group match. When several match, the loop below leaves
        // currentStep at the last one; when none match, currentStep stays null.
        val items: List<*> = deviceConfig!!.steps
        val filtered: MutableList<AddDeviceStep> = ArrayList()
        for (item in items) {
            item as AddDeviceStep
            if (item.step == step && item.group == branch) {
                filtered.add(item)
            }
        }
        for (item in filtered) {
            item as AddDeviceStep
            currentStep = item
        }
        // Logs the target model from the config for diagnostics.
        UiHelpers.logMessage(
            "目标model: ",
            deviceConfig?.model.toString(),
            Logger2.instance,
            logTag
        )
    }

    /**
     * Any other key returns false so default handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and the user must confirm before leaving
        // mid-pairing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = DialogBuilder(hostContext)
            builder.setConfirmButton(
                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                DialogClickListener(this, 3)
            )
            builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
            builder.create(false).show()
            return true
        }
        return false
    }

    /**
     * Retries only when Bluetooth comes back on after a did has been reported. In add mode lastDid
     * is reconnected with isMain true. In replace mode the old device is reconnected when it was
     * the one reported, and any other did goes through startSubDeviceConnect.
     */
    override fun onBleState(open: Boolean) {
        if (open && lastDid != null) {
            if (targetDid == "0") {
                connectDevice(lastDid!!, true)
                return
            }
            if (targetDid == lastDid) {
                connectDevice(targetDid, false)
            } else {
                startSubDeviceConnect(lastDid!!)
            }
        }
    }

    /**
     * Remembers the did for onBleState. A device whose model has a dp with dpType 3 and dpCode 12
     * gets a TimedPoller (3000, 500) with two AddSubBleDeviceAction callbacks instead of an
     * immediate connect. Every other device, including one unknown to Business, goes straight to
     * startSubDeviceConnect.
     */
    override fun onBleName(did: String) {
        lastDid = did
        val subDevice = Business.getBleSubDevice(did)
        if (subDevice != null) {
            val model = GlobalModelCache.findAndBindModelCode(subDevice.modelCode)
            // dp of type 3 with code 12 (flow detection attribute)
            var dp = model?.dpList?.find {
                it.dpType == 3 && it.dpCode == 12
            }
            if (dp != null) {
                countDownTimer?.interrupt()
                countDownTimer = TimedPoller(
                    3000L,
                    500L,
                    AddSubBleDeviceAction(this, did, 3),
                    AddSubBleDeviceAction(this, did, 0)
                )
                countDownTimer!!.start()
                return
            }
        }
        startSubDeviceConnect(did)
    }

    /**
     * Mirrors onBleName but uses different action codes for the poller, and the fallback is
     * connectDevice(did, true) instead of startSubDeviceConnect.
     */
    override fun onBleError(did: String) {
        lastDid = did
        val subDevice = Business.getBleSubDevice(did)
        if (subDevice != null) {
            val model = GlobalModelCache.findAndBindModelCode(subDevice.modelCode)
            // dp of type 3 with code 12 (flow detection attribute)
            var dp = model?.dpList?.find {
                it.dpType == 3 && it.dpCode == 12
            }
            if (dp != null) {
                countDownTimer?.interrupt()
                countDownTimer = TimedPoller(
                    3000L,
                    500L,
                    AddSubBleDeviceAction(this, did, 1),
                    AddSubBleDeviceAction(this, did, 2)
                )
                countDownTimer!!.start()
                return
            }
        }
        connectDevice(did, true)
    }

    /**
     * Asks the BLE service to delete the reported device by its did.
     */
    override fun onBleDevice(device: BleDeviceInfo) {
        val event = GatewayHelper.createEventMsg("BleService")
        event.action = Action.BLE_EVENT_DELETE_DEVICE
        event.data1 = device.did
        EventBus.getDefault().post(event)
    }

    /**
     * The parameter shadows the targetDid field. A main device known to Business takes precedence
     * over a sub device with the same did. byDevice is 0 for main and 1 for sub, and the same
     * choice selects 2 or 3 for the DelayedTask. The runnable is queued on the UI thread and the
     * background thread starts right after, so their order is not fixed.
     */
    fun connectDevice(targetDid: String, isMain: Boolean) {
        if (requestInFlight) return
        requestInFlight = true
        val main = Business.getMainDeviceByDid(targetDid)
        val subDevice = if (main != null) {
            main
        } else {
            Business.getBleSubDevice(targetDid)
        }
        val byDevice = if (main != null) {
            0
        } else {
            1
        }
        AppUtils.getBaseActivity(this)?.runOnUiThread(AutoPairSuccessRunnable(this, byDevice))
        Thread(DelayedTask(if (main != null) 2 else 3, this, subDevice, isMain)).start()
    }

    /**
     * The parameter shadows the lastDid field. A dialog is shown on hostContext before the
     * background TaskRunnable starts for that did.
     */
    fun startSubDeviceConnect(lastDid: String) {
        if (requestInFlight) return
        requestInFlight = true
        DialogRequestHelper.show(hostContext, CallbackDispatcher2(27))
        Thread(TaskRunnable(8, this, lastDid)).start()
    }
}
