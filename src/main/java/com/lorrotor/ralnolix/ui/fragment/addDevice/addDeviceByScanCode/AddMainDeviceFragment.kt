/*
 * Runs the main-device pairing page. onCreate reads the Wi-Fi credentials and the add-device
 * config from the arguments, and initData finds the views, starts the loader, the countdown and
 * the timer thread. When the shared count is nonzero, initData also opens a UDP server, starts a
 * LAN broadcast and starts BLE scanning through the presenter. Each device passed to onDeviceFound
 * is checked against the model cache and the config's model codes, then recorded in
 * addWifiDevBean. It is then either dropped, marked as already in the home, or added to the list.
 * Failure events reaching dealMsg either show an error dialog or lead to an error page.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import org.greenrobot.eventbus.Subscribe
import app.plan.DeviceListAdapter
import sydaTra.AddMainDeviceRunnable
import sydaTra.MainDeviceDialogTask
import sydaTra.StopScanHandler
import sydaTra.WifiErrNavigator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import ble.BleManager
import broadcast.BroadcastSender
import app.callbacks.FragmentCallbacks
import checks.EventChecks
import click.ClickUtils
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.bean.AddWifiDevBean
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CountDownProgress
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.contract.AddDeviceView
import controller.BleControllerCallback
import app.dialog.InfoDialog
import app.dialog.InputDialog
import app.task.DispatchTask
import font.FontUtils
import io.reactivex.Observable
import app.pairing.BroadcastDataCode
import app.pairing.BroadcastDatumCode
import app.pairing.LanConfigDataCode
import app.dispatch.PollingThread
import app.android.ProviderFactory
import app.ble.BleDeviceController
import app.ble.BleDatumCode
import app.ble.BleState
import app.device.DeviceResponseHandler
import app.device.FoundDevice
import app.device3.ActionConsumer3
import app.device3.CallbackConsumer2
import app.device3.DeviceAddCallback
import app.device3.AddMainDevicePresenter
import app.device3.ResultConsumer3
import messaging.MessageWriter
import app.udp.UdpSocketServer as UdpServer
import app.text2.ViewUtils
import app.devices.ModelSyncHandler
import app.device.hcs008frf.TimerThread
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.IconSpanHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.SharedState
import app.util2.StringKey
import app.util2.UiConfigHolder

/**
 * Fragment for adding main devices.
 *
 * This fragment scans for smart IoT devices via Wi-Fi / BLE, shows them in a list,
 * manages countdown timers, and allows the user to stop scanning or abort the add-device flow.
 */
class AddMainDeviceFragment : BaseMvpFragment<AddMainDevicePresenter>(), AddDeviceView {
    /**
     * onCreate calls requireArguments, which throws if no arguments were set on the instance
     * before it is created.
     */
    companion object {
        /** A new page; the caller sets its arguments. */
        @JvmStatic fun getInstance() = AddMainDeviceFragment()
    }


    // --- User & Network Info ---
    lateinit var mSsid: String
    /**
     * These fields and mSsid are filled in onCreate from the arguments, defaulting to an empty
     * string when a key is missing. They then feed every pairing payload built in initData and the
     * bundle passed to the timeout page.
     */
    lateinit var mBssid: String
    lateinit var mPassword: String
    lateinit var mLocalIp: String

    // --- Add-Device Flow Control ---
    var addDeviceBranch = 0
    /**
     * Together with addDeviceBranch, this selects the entry of deviceConfig.steps whose step and
     * group both match.
     */
    private var addDeviceStep = 0
    var deviceConfig: AddDeviceConfigBean? = null
    /**
     * Stays null when no step matches; onCreate then finishes the host activity, and onResume
     * falls back to the default connecting texts.
     */
    private var deviceStep: AddDeviceStep? = null

    /**
     * When true, onDeviceFound accepts only devices whose model matches one resolved from
     * deviceConfig.allModelCodes; when false, every supported model fits.
     */
    private var needFilter = false
    /**
     * When non-empty, dealMsg removes devices with this iotId from the list before sending to the
     * rest.
     */
    var filterIotId: String = ""
    /**
     * When set, the next onResume opens the timeout page with the current credentials and scan
     * results.
     */
    var showTimeout = false
    /**
     * Set by onDeviceFound when a found device's iotId is already in Business.deviceList.
     */
    var foundInHome = false

    /**
     * onDestroy dismisses, cancels and clears each of these three dialogs, but only if it is
     * showing.
     */
    @JvmField var stopDialog: InputDialog? = null
    var hintDialog: InfoDialog? = null
    @JvmField var pendingDialog: InfoDialog? = null

    // --- UI Elements ---
    lateinit var countDownProgress: CountDownProgress
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var tvFound: TextView

    /**
     * Built in onCreate. Both onDeviceFound and dealMsg add scan results to it, and onResume hands
     * its scanDevBeans to the timeout page.
     */
    lateinit var addWifiDevBean: AddWifiDevBean
    /**
     * Given to DeviceListAdapter in initData. onDeviceFound checks it by iotId so a device is not
     * added twice, and dealMsg filters it before sending.
     */
    val devices = ArrayList<FoundDevice>()
    lateinit var rvDevice: RecyclerView
    lateinit var ivLoading: ImageView
    lateinit var mAdapter: DeviceListAdapter

    /**
     * When this list is empty, dealMsg shows the error dialog instead of trying the listed
     * devices.
     */
    val scanDevices = ArrayList<String>()
    /**
     * onDestroy dismisses every dialog here that is still showing.
     */
    val dialogs = ArrayList<InfoDialog>()
    /**
     * Started in initData and interrupted in onDestroy.
     */
    val scanThread = TimerThread(this, 17)
    /**
     * Assigned only when a found device is already in the home list, so reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var lastFoundDevice: FoundDevice

    override fun getLayoutId(): Int = R.layout.fragment_add_dev_maindev

    /**
     * Handles hardware key down events.
     * Currently intercepts the BACK key to prompt the user to stop scanning.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only BACK is consumed: it returns true so the page stays, and the confirm button runs
        // StopScanHandler. Any other key returns false and is left to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = HintDialog.DialogBuilder(getHostContext())
            builder.setConfirmButton(
                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                StopScanHandler(this, 2)
            )
            builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
            // Kept in hintDialog so onDestroy can dismiss it if the page goes away while it is
            // open.
            hintDialog = builder.create(false)
            hintDialog?.show()
            return true
        }
        return false
    }

    /**
     * Event bus listener for smart configuration failures.
     *
     * @param msg Message containing add device status and data.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Handles only BLE_SMART_CONFIG_FAIL events that EventChecks does not match for
        // "msg"/"single". Every handled failure is recorded in addWifiDevBean first.
        if (!EventChecks.matches(msg, "msg", "single") && msg.action == Action.BLE_SMART_CONFIG_FAIL) {
            val scanDev = msg.data1 as AddScanDevBean
            addWifiDevBean.updateAddScanDevs(scanDev)

            // If nothing has been scanned yet, or the list already holds devices, only the error
            // text for errCode is shown. It goes through runOnUiThread because the subscriber may
            // be called off the main thread.
            if (scanDevices.isEmpty() || devices.isNotEmpty()) {
                val errorMessage = LocaleText.getAddDeviceErrorText(scanDev.errCode)
                AppUtils.getBaseActivity(this)?.runOnUiThread(MainDeviceDialogTask(this, errorMessage))
                return
            }

            // From here on the scan is treated as over, so the loader is stopped and hidden.
            ivLoading.clearAnimation()
            ivLoading.visibility = View.INVISIBLE

            // Filter target device
            if (filterIotId != "") {
                devices.removeAll { it.iotId == filterIotId }
            }

            // Sending stops before the remaining devices are checked, so nothing continues to the
            // filtered-out device.
            presenter.stopSending()

            // With no devices left, the error navigation runs on the UI thread, and only while
            // attached. Otherwise the remaining devices are sent to and the navigator runs on a
            // new thread.
            if (devices.isEmpty()) {
                if (isAttachedToActivity) {
                    AppUtils.getBaseActivity(this)?.runOnUiThread(WifiErrNavigator(this, scanDev, 0))
                }
                return
            }

            presenter.sendToDevices(null, "", devices)
            Thread(WifiErrNavigator(this, scanDev, 2)).start()
        }
    }

    /**
     * Uses btnBack and mAdapter, which are both assigned in initData, so initData must run before
     * this.
     */
    override fun initView() {
        ClickUtils.setOnSafeClickListener(btnBack, StopScanHandler(this, 1))
        mAdapter.payload = FragmentCallbacks(this)
    }

    /**
     * Called before view creation.
     * Retrieves user network info and validates current add-device step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the page has no arguments, and each string falls back to an
        // empty value when its key is missing.
        mSsid = requireArguments().getString("ssid", "")
        mPassword = requireArguments().getString("password", "")
        mBssid = requireArguments().getString("bssid", "")
        mLocalIp = requireArguments().getString("localIP", "")
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStep = requireArguments().getInt("add_device_step")
        deviceConfig = requireArguments().getParcelable("add_device_config")
        needFilter = requireArguments().getBoolean("need_filter")

        // The loop leaves the last matching step in deviceStep. For example, with steps (step 1,
        // group 0) and (step 2, group 0), step 2 and branch 0 select the second. If nothing
        // matches or there is no config, the host activity is finished, but onCreate still builds
        // addWifiDevBean.
        deviceConfig?.apply {
            Logger2.logError(TAG, "目标model: $model")

            val matchedSteps = steps.filter { it.step == addDeviceStep && it.group == addDeviceBranch }
            for (step in matchedSteps) {
                deviceStep = step
            }
            if (deviceStep == null) {
                AppUtils.getBaseActivity(this@AddMainDeviceFragment)?.finish()
            }
        } ?: run {
            AppUtils.getBaseActivity(this@AddMainDeviceFragment)?.finish()
        }

        // Build addWifiDevBean
        addWifiDevBean = AddWifiDevBean(
            Business.UID,
            "a",
            0,
            AppUtils.hasLocationPermissions(getHostContext()),
            AppUtils.isWlanConnected,
            mSsid,
            mPassword,
            AppUtils.hasBlePermissions(getHostContext()),
            BleManager.instance.isBluetoothEnabled,
            deviceConfig?.model ?: ""
        )
    }

    /**
     * Cleans up the scan thread and all dialogs when fragment is destroyed.
     */
    override fun onDestroy() {
        // The three held dialogs are dismissed, cancelled and cleared, while the listed dialogs
        // are only dismissed. The timer thread is then interrupted.
        super.onDestroy()
        stopDialog?.let { if (it.isShowing) { it.dismiss(); it.cancel(); stopDialog = null } }
        hintDialog?.let { if (it.isShowing) { it.dismiss(); it.cancel(); hintDialog = null } }
        pendingDialog?.let { if (it.isShowing) { it.dismiss(); it.cancel(); pendingDialog = null } }
        dialogs.forEach { if (it.isShowing) it.dismiss() }
        scanThread.interrupt()
    }

    override fun onDestroyView() {
        // Stops the countdown and the loader before the views are released.
        countDownProgress.stop()
        ivLoading.clearAnimation()
        super.onDestroyView()
    }

    /**
     * Resumes fragment, opens the timeout page when flagged, and sets UI texts.
     */
    override fun onResume() {
        super.onResume()
        // Re-binds the presenter to this view on every resume.
        presenter.viewRef = this

        // The bundle repeats the keys onCreate reads, adds type 0, and passes the scan results
        // collected so far.
        if (showTimeout) {
            val bundle = Bundle().apply {
                putInt("add_device_branch", addDeviceBranch)
                putInt("type", 0)
                putString("ssid", mSsid)
                putString("password", mPassword)
                putString("bssid", mBssid)
                putString("localIP", mLocalIp)
                putParcelable("add_device_config", deviceConfig)
                putParcelableArrayList("scanDevs", addWifiDevBean.scanDevBeans)
            }
            startFragment(AddMainDeviceTimeoutFragment().apply { arguments = bundle })
        }

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvFound.text = LocaleText.getText(StringKey.ADD_DEVICE_FOUND_DEVICES)

        // Uses the step's title and content, falling back to the default connecting texts when
        // either is empty or there is no step.
        deviceStep?.let { step ->
            tvSubTitle.text = step.title.ifEmpty { LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING) }
            tvHint.text = IconSpanHelper.buildIconText(
                getHostContext(),
                step.content.ifEmpty { LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING_HINT) }
            )
        } ?: run {
            tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING)
            tvHint.text = IconSpanHelper.buildIconText(getHostContext(), LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING_HINT))
        }
    }

    /**
     * Initializes all views and starts Wi-Fi/BLE scanning.
     */
    override fun initData() {
        // Creates a fresh presenter every time, replacing any earlier one, before the views are
        // looked up.
        presenter = AddMainDevicePresenter()
        presenter.viewRef = this

        ivLoading = requireView().findViewById(R.id.iv_loading)
        rvDevice = requireView().findViewById(R.id.rvDevice)
        countDownProgress = requireView().findViewById(R.id.countDownProgress)
        btnBack = requireView().findViewById(R.id.back_button)
        tvTitle = requireView().findViewById(R.id.title_text)
        tvSubTitle = requireView().findViewById(R.id.sub_title_text)
        tvHint = requireView().findViewById(R.id.hint_text)
        tvFound = requireView().findViewById(R.id.found_text)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)
        FontUtils.applyContentFontStyle(tvHint)

        // Countdown style
        countDownProgress.defaultCircleStrokeColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.smallCircleSolidColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.progressColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.textColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb

        FontUtils.applyContentFontStyle(tvFound)
        ViewUtils.applyAuxiliaryIcon(ivLoading)

        rvDevice.layoutManager = LinearLayoutManager(getHostContext())
        rvDevice.itemAnimator = DefaultItemAnimator()
        // Durations are in milliseconds: 300 for adds and changes, 100 for moves.
        rvDevice.itemAnimator?.apply {
            addDuration = 300
            moveDuration = 100
            changeDuration = 300
        }

        // Loading animation
        val rotateAnimation = RotateAnimation(0f, 360f * 10000, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f).apply {
            duration = 10000000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        ivLoading.startAnimation(rotateAnimation)

        // The list is passed under an Any element type, so the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        mAdapter = DeviceListAdapter(getHostContext(), devices as ArrayList<Any>, 2)
        rvDevice.adapter = mAdapter
        // The countdown length is set before the timer thread starts.
        countDownProgress.countdownTime = 120000L
        scanThread.start()
        countDownProgress.countDownListener = ProviderFactory(19)
        // All pairing setup below runs only when the shared count is nonzero; otherwise only the
        // UI, countdown and timer run.
        if (SharedState.helper.instance.count != 0) {
            presenter.stopped = false
            // Under presenter.lock, each failed UdpServer construction moves on to the next port.
            // For example, starting at p, if p and p+1 both throw, the server binds p+2 and
            // presenter.port stays p+2.
            synchronized(presenter.lock) {
                // Move on to the next port until the UDP server can be created
                while (true) {
                    try {
                        presenter.udpServer = UdpServer(
                            RalnolixApp.mContext,
                            presenter.port
                        )
                        break
                    } catch (e: Exception) {
                        presenter.port++
                    }
                }
            }

            // Runs ModelSyncHandler off the main thread and delivers its results on the main
            // thread. bindAutoDispose ties the subscription to this fragment's lifecycle.
            Observable.create(ModelSyncHandler(presenter, 26))
                .compose(RxScheduler.Obs_local_io_main())
                .`as`((presenter.viewRef!! as AddDeviceView as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    CallbackConsumer2(28, DeviceAddCallback(presenter, 0)),
                    ActionConsumer3(1, DeviceAddCallback(presenter, 3))
                )

            // The port is read after the loop, so every payload carries the port the UDP server
            // actually bound.
            val port = presenter.port
            lateinit var lanConfigDataCode: LanConfigDataCode
            lateinit var broadcastDataCode: BroadcastDataCode
            synchronized(presenter.lock) {
                presenter.tcpClient = MessageWriter()
                lanConfigDataCode = LanConfigDataCode(mLocalIp, port, mBssid, mSsid, mPassword)
                val bdc = BroadcastDatumCode(mPassword, mSsid, mBssid, mLocalIp, port)
                broadcastDataCode = BroadcastDataCode(bdc)
            }

            // Sends the LAN config and broadcast payloads with the same scheduling and
            // auto-disposal as above.
            Observable.create(BroadcastSender(presenter, lanConfigDataCode, broadcastDataCode, 10))
                .compose(RxScheduler.Obs_local_io_main())
                .`as`((presenter.viewRef!! as AddDeviceView as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    ResultConsumer3(4, DeviceResponseHandler(23)),
                    ResultConsumer3(5, DeviceResponseHandler(24))
                )

            // The BLE payload carries the same credentials and bound port as the LAN payloads.
            val deviceInfo = BleDatumCode(mPassword, mSsid, mBssid, mLocalIp, presenter.port)

            // The controller's callback is set before any listener is registered.
            presenter.deviceManager = BleDeviceController(deviceInfo, false)
            presenter.deviceManager?.callback = BleControllerCallback(presenter, 18)

            val manager = presenter.deviceManager!!.bleManager
            manager.addStateListener(presenter.deviceManager!!.bleCallback)
            // The scan listener is added only if it is not already present, so a repeated setup
            // does not register it twice.
            if (!manager.scanListeners.contains(presenter.deviceManager!!.deviceListener)) {
                manager.scanListeners.add(presenter.deviceManager!!.deviceListener)
            }
            manager.addConnectionListener(presenter.deviceManager!!.connectionListener)

            // The scan state is set before the polling thread starts.
            presenter.deviceManager!!.setState(BleState.STATE_SCAN)
            presenter.deviceManager!!.connectThread = PollingThread(presenter.deviceManager!!, 15)
            presenter.deviceManager!!.connectThread!!.start()
            BleDevice.BleDeviceMod = 1
        }
    }

    /**
     * Called when a new device is found during scanning.
     *
     * @param device Device info detected.
     */
    fun onDeviceFound(device: FoundDevice) {
        // Results are ignored once the countdown's elapsedTime reaches 120.
        if (countDownProgress.elapsedTime >= 120L) return

        if (device.isBle) {
            Logger2.logError(TAG, "找到蓝牙设备：ble mac${device.bleMac}, wifi mac: ${device.wifiMac}")
        }
        Logger2.logError(TAG, device.toString())

        // The device's model must resolve in GlobalModelCache and its code must be registered;
        // otherwise the device is logged and dropped without being recorded.
        val modelCode = GlobalModelCache.findModelByModelName(device.model)
        if (modelCode != null && GlobalModelCache.hasModelCode(modelCode.modelCode)) {
            Logger2.logError(TAG, "找到型号：${device.model}")
        } else {
            Logger2.logError(TAG, "找到不支持型号：${device.model}")
            return
        }

        // Resolves each code in allModelCodes and marks the device as fitting when a resolved
        // model name equals the device's model.
        var isFit = !needFilter
        if (needFilter) {
            deviceConfig?.allModelCodes?.forEach {
                val findModel = GlobalModelCache.findAndBindModelCode(it)
                if (findModel?.model == device.model) {
                    isFit = true
                    return@forEach
                }
            }
        }

        // Every supported device is recorded, whether it fits or not, with 1 marking a BLE device
        // and 0 a LAN one.
        val scanDevBean = AddScanDevBean(
            device.model,
            device.iotId,
            if (device.isBle) 1 else 0,
            true
        )

        addWifiDevBean.updateAddScanDevs(scanDevBean)

        // A non-fitting device is sent 1 over LAN in the background, or over BLE by its MAC, and
        // goes no further.
        if (!isFit) {
            if (!device.isBle) presenter.sendInBackground(1, device.port, "", device.targetAddress)
            else presenter.sendToDevice(1, "", device.bleMac)
            return
        }

        // Checks every device in the current home's list for the same iotId.
        var isFoundInHomeDevList = false
        if (Business.mHome != null) {
            val deviceList = Business.deviceList
            Logger2.logError(TAG, "deviceList:" + deviceList.size)
            if (!deviceList.isEmpty()) {
                for (deviceInHome in deviceList) {
                    if (deviceInHome.iotId == device.iotId) {
                        isFoundInHomeDevList = true
                    }
                }
            }
        }

        // For a device already in the home, BLE devices get mode 1, LAN devices get a dispatch,
        // and AddMainDeviceRunnable runs on a new thread. The device is not added to the list.
        if (isFoundInHomeDevList) {
            foundInHome = true
            lastFoundDevice = device
            if (!device.isBle) {
                Thread(DispatchTask(presenter, device.targetAddress, device.port, 4)).start()
            } else {
                presenter.deviceManager?.sendModeCommand(1, device.bleMac)
            }
            Thread(AddMainDeviceRunnable(this, device, 0)).start()
            return
        }

        // For a new device, BLE devices get mode 0 instead of 1.
        if (!device.isBle) {
            Thread(DispatchTask(presenter, device.targetAddress, device.port, 4)).start()
        } else {
            presenter.deviceManager?.sendModeCommand(0, device.bleMac)
        }
        Logger2.logError(TAG, "findDeviceSuc")
        // A device whose iotId is already in the list is not added again, and adding happens on
        // the UI thread only while attached.
        var found = false
        for (i in devices.indices) {
            if (device.iotId == devices[i].iotId) {
                found = true
            }
        }
        if (!found && isAttachedToActivity) {
            AppUtils.getBaseActivity(this)?.runOnUiThread(AddMainDeviceRunnable(this, device, 2))
        }
    }

    /**
     * Posts a task for the given MID to the main thread after 500 ms.
     */
    fun postMidDelayed(MID: String, name: String) {
        // The task runs on the main looper 500 ms after the call.
        val dialogTask = MainDeviceDialogTask(MID, this)
        Handler(Looper.getMainLooper()).postDelayed(dialogTask, 500)
    }
}
