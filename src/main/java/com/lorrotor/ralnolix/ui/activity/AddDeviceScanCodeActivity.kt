/*
 * Scans a QR or bar code with the camera and sends the decoded text either to a device-share
 * lookup or into the add-device flow. initViews builds the CameraX preview, a MultiFormatAnalyzer
 * whose formats follow scanType, and the viewfinder size, then starts the camera once CAMERA
 * permission is granted; each decoded text arrives in onScanResultCallback. In share mode
 * (launcherType 1) the text goes to the share-code service and the presenter answers through
 * onShareReceived or onShareError. Otherwise the presenter's scanDeviceCode answers through
 * onConfigReady, which picks a step and opens SmartConfigActivity with the matching fragment.
 * hintDialog is the one hint dialog this screen tracks, and subChooseFragment tells onResume to
 * restart the camera.
 */
package com.lorrotor.ralnolix.ui.activity

import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.BaseCameraScan
import com.king.camera.scan.CameraScan
import com.king.zxing.DecodeConfig
import com.king.zxing.DecodeFormatManager
import com.king.zxing.analyze.MultiFormatAnalyzer
import com.google.zxing.Result
import androidx.core.content.ContextCompat
import app.util2.CallbackDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.view.PreviewView
import callback.ActivityAction
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpActivity
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceSharePropertyInfoFragment
import com.lorrotor.ralnolix.ui.widget.dialog.BleDeviceAddTypeDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.king.view.viewfinderview.ViewfinderView
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import common.CancelListenerAdapter
import app.base.DeviceCallbackS as AddDeviceScanCodeView
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import app.util3.ViewUtils
import org.json.JSONException
import org.json.JSONObject
import app.device3.ScanPresenter as AddDeviceScanCodePresenter
import app.device3.DeviceAddCallback2
import app.device3.SwitchConsumer3 as RxConsumer
import app.splash.ScanCodeActionHandler as ScanCodeAction
import app.splash.ScanCodeDismissListener
import scancode.ScanCodeTask
import selection.GatewayChooseCallback
import app.util2.GlobalModelCache as DeviceModelUtil
import app.util2.LocaleText as I18n
import m6.LogUtil
import app.util2.StringKey as TextKey
import java.util.ArrayList

/**
 * Acts as the presenter's view (AddDeviceScanCodeView) and as the camera's scan callback, so both
 * decode results and presenter answers land in this one class. Most exits either start
 * SmartConfigActivity and finish, or start it, stay open and set subChooseFragment.
 */
class AddDeviceScanCodeActivity : BaseMvpActivity<AddDeviceScanCodePresenter>(), AddDeviceScanCodeView,
    CameraScan.OnScanResultCallback<Result> {
    /**
     * Read from the "launcher_type" extra in onCreate. 1 means share-code scanning: initViews
     * hides the manual input button and onScanResultCallback calls scanDeviceShareCode. Any other
     * value means device-code scanning through the presenter.
     */
    var launcherType = 0
    /**
     * Chooses both the hint text and the decode hints in initViews. 0 gives DEFAULT_HINTS, 1 gives
     * ONE_DIMENSIONAL_HINTS, 2 gives QR_CODE_HINTS, and any other value, such as the -1 default
     * from onCreate, falls back to the same setup as 0.
     */
    var scanType: Int = 0
    //主机mid
    var mainDeviceMid: String = ""
    /**
     * True only when onCreate, outside share mode, found a "type" extra other than -1.
     * onConfigReady then continues the step list carried in the intent instead of starting from
     * the scanned config's first step.
     */
    var hasAddConfig = false

    /**
     * The view fields are looked up in initViews; reading any of them before that throws, since
     * they are lateinit.
     */
    lateinit var btnBack: ImageButton
    lateinit var tvScanHint: TextView
    lateinit var btnInput: Button

    lateinit var llFlashlight: LinearLayout
    lateinit var ivFlashlight: ImageView
    lateinit var tvFlashlight: TextView
    /**
     * Set in onConfigReady just before addDeviceByCode on a "scan_config" step, as the current
     * time shifted by Business.apiTimeDiff. onDeviceEvent then forwards it as "addWiredTimestamp".
     */
    var addWiredTimeMillis: Long = 0
    lateinit var previewView: PreviewView
    lateinit var finderView: ViewfinderView

    /**
     * Built in initViews over previewView. It is started by checkCameraPermission and onResume and
     * released in onDestroy.
     */
    lateinit var mCameraScan: BaseCameraScan<Result>

    /**
     * When true, the next onResume clears it and runs checkCameraPermission once more. Nothing in
     * this class sets it to true.
     */
    var needCheckPermission = false

    /**
     * The single hint dialog this screen tracks. Each method that shows a new hint first dismisses
     * a showing one and clears this field, and onDestroy dismisses, cancels and clears it.
     */
    var hintDialog: BaseDialog? = null

    val cameraPermission = Manifest.permission.CAMERA

    /**
     * Registered in onCreate, because AndroidX only lets an activity register a result launcher
     * before it reaches STARTED.
     */
    lateinit var requestPermissionLaunch: ActivityResultLauncher<Any>

    var enabledFlag = false

    /**
     * Group of the current step, read from the intent's "data" bundle. onConfigReady only picks a
     * next step with this group.
     */
    var addDeviceBranch: Int = 0

    /**
     * Number of the step the caller reached. onConfigReady looks for the step numbered one higher;
     * for example, 2 selects step 3.
     */
    var addDeviceStep: Int = 0

    /**
     * Step list carried in the intent. When non-null, its allModelCodes also limit which model
     * codes scanDeviceCode is given.
     */
    var addDeviceConfig: AddDeviceConfigBean? = null

    /**
     * Passed through unchanged as "need_filter" to the next screen built from the intent's config.
     */
    var needFilter: Boolean = false

    override fun getLayoutId(): Int = R.layout.scan_code_layout

    override fun initViews() {
        // The presenter is created and given this view here, before any callback can reach it.
        // onResume assigns the view again.
        presenter = AddDeviceScanCodePresenter()
        presenter.view = this
        previewView = findViewById(R.id.previewView)
        finderView = findViewById(R.id.finderView)
        btnBack = findViewById(R.id.btn_back)
        tvScanHint = findViewById(R.id.tv_scan_hint)
        btnInput = findViewById(R.id.btn_input)
        llFlashlight = findViewById(R.id.ll_flashlight)
        ivFlashlight = findViewById(R.id.iv_flashlight)
        tvFlashlight = findViewById(R.id.tv_flashlight)
        mCameraScan = BaseCameraScan(this, this, previewView)

        // Only the hint text depends on scanType here; the matching decode formats are chosen a
        // few lines below with the same keys.
        tvScanHint.text = when (scanType) {
            0 -> I18n.getText(TextKey.SCAN_ALIGN_CODE_HINT)
            1 -> I18n.getText(TextKey.SCAN_ALIGN_BAR_CODE_HINT)
            2 -> I18n.getText(TextKey.SCAN_ALIGN_QRCODE_HINT)
            else -> I18n.getText(TextKey.SCAN_ALIGN_CODE_HINT)
        }
        tvFlashlight.text = I18n.getText(TextKey.COMMON_FLASHLIGHT)
        btnInput.text = I18n.getText(TextKey.ADD_DEVICE_INPUT_CODE)

        // In share mode the code can only be scanned, so the manual input button is hidden.
        if (launcherType == 1) {
            btnInput.visibility = View.GONE
        }

        val codeTypeTemp = when (scanType) {
            0 -> DecodeFormatManager.DEFAULT_HINTS
            1 -> DecodeFormatManager.ONE_DIMENSIONAL_HINTS
            2 -> DecodeFormatManager.QR_CODE_HINTS
            else -> DecodeFormatManager.DEFAULT_HINTS
        }
        // View.post queues the task on the UI thread, so it runs after initViews returns rather
        // than during it.
        finderView.post(ScanCodeTask(this, 0))

        // The analyzer only looks at the central area (areaRectRatio 0.8, with full-area scan
        // off). It also tries vertical codes and inverted luminance, and may report several codes
        // from one frame.
        val viewFinderConfig = DecodeConfig()
        viewFinderConfig.isSupportVerticalCode = true
        viewFinderConfig.areaRectRatio = 0.8f
        viewFinderConfig.hints = codeTypeTemp
        viewFinderConfig.isSupportLuminanceInvert = true
        viewFinderConfig.isMultiDecode = true
        viewFinderConfig.isFullAreaScan = false
        mCameraScan.setAnalyzer(MultiFormatAnalyzer(viewFinderConfig))
        // Decoded results come back to onScanResultCallback on this object.
        mCameraScan.setOnScanResultCallback(this)

        val metrics = DisplayMetrics()
        (getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getMetrics(metrics)
        val screenWidth = metrics.widthPixels  // Screen width
        // Integer division happens before the multiply, so the result is rounded down to a
        // multiple of 4. For a 1080 px width: 1080 / 5 = 216, and 216 × 4 = 864 px.
        val screenWidth80 =  screenWidth / 5 * 4 // 取80%的屏幕宽度
        val screenHeight = metrics.heightPixels // Screen height
        // Despite its name this is 3/5 of the screen height. For 2340 px: 2340 / 5 = 468, and 468
        // × 3 = 1404 px. It sets the frame height below.
        val screenWidth60 =  screenHeight / 5 * 3 // 取60%的屏幕高度
        finderView.frameHeight = screenWidth60
        finderView.frameWidth = screenWidth80

        finderView.showScanner()

        // The camera is started from here only if permission is already granted; otherwise the
        // settings dialog is shown first.
        checkCameraPermission()
    }

    override fun initData() {
    }

    /**
     * Reports the outcome of addDeviceByCode for a "scan_config" step. Only a null mainDevice is
     * handled; then the flow moves on to AddWiredMainDeviceFragment with the waiting time i and
     * subDeviceMid.
     */
    override fun onDeviceEvent(
        i: Int,
        mainDevice: MainDevice?,
        subDeviceMid: String?
    ) {
        if (mainDevice == null) {
            // Takes the last step flagged "scan_config" in the carried config. If there is no
            // config, no steps, or no such step, the method returns and this screen stays open.
            val addDeviceStep = addDeviceConfig?.steps?.filter {
                var flag = false
                if (it.flag == "scan_config") {
                    flag = true
                }
                flag
            }?.lastOrNull() ?: return
            val bundle = Bundle()
            bundle.putBoolean("need_filter", needFilter)
            bundle.putParcelable("add_device_config", addDeviceConfig)
            bundle.putInt("add_device_step", addDeviceStep.step)
            // Unlike onConfigReady, the branch comes from the matched step's own group, not from
            // addDeviceBranch.
            bundle.putInt("add_device_branch", addDeviceStep.group)
            bundle.putInt("time", i)
            bundle.putString("device_id", subDeviceMid)
            // This is the timestamp stored when addDeviceByCode was started, so the next screen
            // can measure from that moment.
            bundle.putLong("addWiredTimestamp", addWiredTimeMillis)
            startActivity(
                QMUIFragmentActivity.intentOf(
                    this.getContext(),
                    SmartConfigActivity::class.java,
                    AddWiredMainDeviceFragment::class.java,
                    bundle
                )
            )
            // Finishing removes the scanner from the back stack, so Back on the next screen does
            // not return here.
            finish()
        }
    }

    override fun setupLayoutListener() {
        // Each control gets a ScanCodeAction with a different code: 7 for back, 8 for manual input
        // and 9 for the flashlight row.
        ViewUtils.setClickListener(btnBack, ScanCodeAction(this, 7))
        ViewUtils.setClickListener(btnInput, ScanCodeAction(this, 8))
        ViewUtils.setClickListener(llFlashlight, ScanCodeAction(this, 9))
    }

    /**
     * Checks CAMERA permission. Without it, a non-cancelable-by-outside dialog offers the settings
     * action (ScanCodeAction code 0). With it, the camera starts. onResume may run this again when
     * needCheckPermission is set.
     */
    fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                getContext(),
                arrayOf(cameraPermission)[0]
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val dialog = DialogBuilder(getContext())
            dialog.setMessage(I18n.getText(TextKey.ANDROID_GET_CAMERA_BY_SCAN_CODE))
            dialog.setActionButton(I18n.getText(TextKey.BUTTON_SETTINGS_TEXT), ScanCodeAction(this, 0))
            dialog.create(false).show()
        } else {
            if (ContextCompat.checkSelfPermission(
                    getContext(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            mCameraScan.startCamera()
        }
    }

    /**
     * EventBus handler. On FINISH_SCAN_CODE it closes the scanner; the finish is posted to the UI
     * thread because the event may be posted from any thread.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (msg.action === Action.FINISH_SCAN_CODE) {
            runOnUiThread {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read after super.onCreate. In share mode only "type" matters; otherwise
        // "MID", "type" and the "data" bundle are read.
        launcherType = intent.getIntExtra("launcher_type", 0)
        if (launcherType == 1) {
            scanType = intent.getIntExtra("type", -1)
        } else {
            // An empty MID means no gateway was chosen in advance, so onConfigReady lists
            // candidate gateways for sub-devices.
            mainDeviceMid = intent.getStringExtra("MID") ?: ""
            val type = intent.getIntExtra("type", -1)
            if (type != -1) {
                scanType = type
                //添加设备路径时获取参数
                hasAddConfig = true
                val bundle = intent.getBundleExtra("data")
                addDeviceConfig = bundle?.getParcelable("add_device_config")
                // The step fields are read only when the bundle held a config. bundle is known to
                // be non-null inside this block, because addDeviceConfig came from it.
                addDeviceConfig?.let {
                    addDeviceBranch = bundle!!.getInt("add_device_branch")
                    addDeviceStep = bundle.getInt("add_device_step")
                    needFilter = bundle.getBoolean("need_filter")
                    bundle.getBoolean("isScan")
                }
            } else {
                // No "type" extra means a plain scan: default formats, and onConfigReady starts
                // from the scanned config's first step.
                scanType = 0
            }
        }
        // Code 6 identifies this screen's handler inside CallbackDispatcher; the contract is built
        // with 2.
        requestPermissionLaunch = this.registerForActivityResult(
            contract.PermissionRequestContract(2),
            CallbackDispatcher(this, 6)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the camera before the dialog cleanup. The dialog is dismissed and then also
        // cancelled, so both its dismiss and cancel handling get a chance to run before the
        // reference is dropped.
        mCameraScan.release()
        hintDialog?.dismiss()
        if (hintDialog != null) {
            hintDialog!!.cancel()
        }
        hintDialog = null
    }

    /**
     * Set to true whenever a sub-device screen is opened while this activity stays alive. onResume
     * uses it to restart the camera, and clears it only once permission is granted, so a denial
     * keeps the retry pending.
     */
    var subChooseFragment = false
    override fun onResume() {
        super.onResume()
        // The view is assigned again on every resume, so presenter callbacks keep reaching this
        // activity after another screen has been on top.
        presenter.view = this
        if (needCheckPermission) {
            needCheckPermission = false
            checkCameraPermission()
        }
        if (subChooseFragment) {
            val code = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (code == PackageManager.PERMISSION_GRANTED) {
                mCameraScan.startCamera()
                subChooseFragment = false
            }
        }
    }

    /**
     * Non-empty text is sent to the server. In share mode it goes straight through
     * ServiceGenerator with the current token, and the two RxConsumer wrappers (5 for success, 6
     * for error) pass the outcome to the presenter through DeviceAddCallback2 codes 2 and 3.
     * Otherwise scanDeviceCode handles it, and its result comes back as onConfigReady or one of
     * the hint callbacks.
     */
    override fun onScanResultCallback(analyzeResult: AnalyzeResult<Result>) {
        val ctString: String = analyzeResult.result.text
        if (ctString.isNotEmpty()) {
            if (launcherType == 1) {
                val scanPresenter = presenter
                // Loading is shown through the presenter's view, which is this activity as set in
                // initViews and onResume.
                scanPresenter.view?.showLoading()
                val observable = ServiceGenerator.createRalnolixService(Business.mToken)
                    .scanDeviceShareCode(ctString)
                    .configuration()
                observable.subscribe(
                    RxConsumer(5, DeviceAddCallback2(scanPresenter, 2)),
                    RxConsumer(6, DeviceAddCallback2(scanPresenter, 3))
                )
            } else {
                // When the intent carried a config, its allModelCodes are converted to an
                // IntArray, so the scan only accepts those models; with no config, or a null list,
                // null is passed.
                presenter.scanDeviceCode(ctString, true, addDeviceConfig?.allModelCodes?.let {
                   it.toIntArray()
                })
            }
        } else {
            LogUtil.log(tag, "二维码信息错误")
            // Empty text: any showing hint is closed, then an error hint appears whose dismiss
            // listener uses code 0.
            hintDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    hintDialog = null
                }
            }
            val dialog = DialogBuilder(getContext())
            dialog.setMessage(I18n.getText(TextKey.ADD_DEVICE_SCAN_ERR_CODE_HINT))
            dialog.confirmText = I18n.getText(TextKey.BUTTON_CONFIRM_TEXT)
            hintDialog = dialog.create(false)
            hintDialog!!.setOnDismissListener(
                ScanCodeDismissListener(
                    this,
                    0
                )
            )
            hintDialog!!.show()
        }
    }

    /**
     * setCancelable(false) stops Back from closing this hint. Its dismiss listener uses code 3,
     * where onDeviceName uses code 1.
     */
    override fun onShareError(s: String) {
        // Replaces a showing hint, so at most one tracked dialog is on screen at a time.
        hintDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                hintDialog = null
            }
        }
        val dialog = DialogBuilder(getContext())
        dialog.setMessage(s)
        dialog.dialog.setCancelable(false)
        dialog.confirmText = I18n.getText(TextKey.BUTTON_CONFIRM_TEXT)
        hintDialog = dialog.create(false)
        hintDialog!!.setOnDismissListener(ScanCodeDismissListener(this, 3))
        hintDialog!!.show()
    }

    /**
     * Shows the presenter's message as a plain hint. Unlike onShareError, Back may close it, and
     * its dismiss listener uses code 1.
     */
    override fun onDeviceName(s: String) {
        hintDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                hintDialog = null
            }
        }
        val dialog = DialogBuilder(getContext())
        dialog.setMessage(s)
        dialog.confirmText = I18n.getText(TextKey.BUTTON_CONFIRM_TEXT)
        hintDialog = dialog.create(false)
        hintDialog!!.setOnDismissListener(ScanCodeDismissListener(this, 1))
        hintDialog!!.show()
    }

    /**
     * Called with the config the server matched to the scanned code. With hasAddConfig the carried
     * steps continue from addDeviceStep; otherwise the scanned config's first step decides between
     * a main-device setup and a sub-device flow.
     */
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        if (hasAddConfig) {
            // The scanned serial number is copied into the carried config, so later steps and
            // addDeviceByCode use it.
            addDeviceConfig?.sn = addDeviceConfigBean.sn
            val config = addDeviceConfig
            // Looks for step addDeviceStep + 1 in group addDeviceBranch and keeps the last match.
            // For example, with step 1 and branch 2 it picks the last entry with step 2 and group
            // 2. If there is no match, nothing happens and the scanner stays open.
            if (config != null && config.steps.size > addDeviceStep) {
                val step = config.steps.filter {
                    it.step==addDeviceStep + 1 && it.group == addDeviceBranch
                }.findLast { true }
                if (step != null) {
                    when (step.flag) {
                        "scan_config" -> {
                            // For scan_config, the wired map is cleared and the start time stamped
                            // before addDeviceByCode runs. This screen stays open, and the result
                            // comes back through onDeviceEvent.
                            Business.addWiredDeviceMap.clear()
                            addWiredTimeMillis = System.currentTimeMillis() + Business.apiTimeDiff
                            // A null serial number returns from onConfigReady without starting the
                            // request.
                            presenter.addDeviceByCode(config.sn ?: run { return })
                            return
                        }
                        else -> {
                        }
                    }
                    val bundle = Bundle()
                    bundle.putBoolean("need_filter", needFilter)
                    bundle.putParcelable("add_device_config", config)
                    bundle.putInt("add_device_step", step.step)
                    bundle.putInt("add_device_branch", addDeviceBranch)
                    // Each flag maps to one setup fragment. An unknown flag maps to null, and then
                    // nothing is started.
                    val aClass: Class<out com.qmuiteam.qmui.arch.QMUIFragment>? = when (step.flag) {
                        "normal" -> AddMainDeviceStepFragment::class.java
                        "smart_config" -> AddMainDeviceFragment::class.java // Wifi模式配网
                        "ap_config" -> AddMainDeviceApFragment::class.java  // Ap模式配网
                        "wifi" -> AddMainDeviceWifiFragment::class.java
                        "ap_wifi" -> AddMainDeviceApWifiFragment::class.java
                        "lan_wifi_select" -> AddMainDeviceConnectionChooseFragment::class.java     //wifi模式或以太网模式配网选择
                        "scan_config" -> AddWiredMainDeviceFragment::class.java    //以太网模式扫码配网
                        "scan_select" -> AddMainDeviceScanCodeHintFragment::class.java    //扫码添加提示
                        else -> null
                    }
                    if (aClass != null) {
                        startActivity(
                            QMUIFragmentActivity.intentOf(
                                this.getContext(),
                                SmartConfigActivity::class.java,
                                aClass, bundle
                            )
                        )
                        // Finishes only when a fragment was actually started; otherwise the user
                        // stays on the scanner.
                        finish()
                    }
                }
            }
        } else {
            val steps = addDeviceConfigBean.steps
            if (steps.isNotEmpty()) {
                //如果是主设备，直接去配网
                val deviceModel = DeviceModelUtil.getDeviceModel(addDeviceConfigBean.modelCode)
                // Only the first step of the scanned config is used. For a main device,
                // startMainDeviceStep may then move forward from it through skip flags.
                val step = addDeviceConfigBean.steps[0]
                // If the model code has no cached model, nothing happens.
                if (deviceModel != null) {
                    if (deviceModel.isMainDevice) {
                        startMainDeviceStep(step,addDeviceConfigBean)
                    } else {
                        // For sub-devices only "bluetooth_normal" and "normal" are handled; any
                        // other first-step flag leaves the scanner open.
                        when (step.flag) {
                            "bluetooth_normal" -> {
                                try {
                                    // With no gateway MID given, every known device is checked as
                                    // a possible parent for this model.
                                    if (mainDeviceMid.isEmpty()) {
                                        val bluetoothGatewayMainDeviceModels =
                                            Business.deviceList.clone() as ArrayList<MainDevice>
                                        var i = 0
                                        // Removal shifts later items left, so i only advances when
                                        // an item is kept. For example, in [A, B, C] with A
                                        // rejected, A is removed and index 0 is checked again, now
                                        // holding B.
                                        while (i < bluetoothGatewayMainDeviceModels.size) {
                                            if (!DeviceModelUtil.canAddChild(
                                                    bluetoothGatewayMainDeviceModels[i],
                                                    deviceModel
                                                )
                                            ) {
                                                bluetoothGatewayMainDeviceModels.removeAt(i)
                                                continue
                                            }
                                            i++
                                        }
                                        // With no suitable gateway, the Bluetooth sub-device steps
                                        // open with branch 1 and the possibly empty MID.
                                        if (bluetoothGatewayMainDeviceModels.isEmpty()) {
                                            val bundle = Bundle()
                                            bundle.putInt("add_device_branch", 1)
                                            bundle.putInt("add_device_step", step.step)
                                            bundle.putParcelable(
                                                "add_device_config",
                                                addDeviceConfigBean
                                            )
                                            bundle.putString("MID", mainDeviceMid)
                                            startActivity(
                                                QMUIFragmentActivity.intentOf(
                                                    this.getContext(),
                                                    SmartConfigActivity::class.java,
                                                    AddSubBleDeviceStepFragment::class.java, bundle
                                                )
                                            )
                                            subChooseFragment = true
                                        } else {
                                            // One or more gateways: a dialog lets the user choose
                                            // how to add. GatewayChooseCallback (code 13) receives
                                            // the filtered list, the step and the config, and
                                            // cancelling goes to ActivityAction code 11.
                                            val bleDeviceAddTypeDialog = BleDeviceAddTypeDialog.DialogBuilder(getContext())
                                            val typeDialog = bleDeviceAddTypeDialog.dialog
                                            bleDeviceAddTypeDialog.setListeners(
                                                GatewayChooseCallback(
                                                    this,
                                                    bluetoothGatewayMainDeviceModels, step,addDeviceConfigBean,13
                                                )
                                            )
                                            typeDialog.setOnCancelListener(CancelListenerAdapter(
                                                ActivityAction(this, 11),1
                                            ))
                                            typeDialog.show()
                                        }
                                        // Both gateway-list outcomes end here, so the MID-based
                                        // lookup below only runs when a MID was given.
                                        return
                                    }
                                    // A MID was given. The Bluetooth device is accepted only if
                                    // the gateway's model lists this model code in childRange. If
                                    // the gateway or its model is missing, nothing is shown.
                                    val gateway = Business.getMainDevice(mainDeviceMid)
                                    if (gateway != null) {
                                        val deviceModel = DeviceModelUtil.getDeviceModel(gateway.modelCode)
                                        if (deviceModel != null) {
                                            val childArray = deviceModel.childRange
                                            if (childArray != null && childArray.isNotEmpty()) {
                                                for (modelCode in childArray) {
                                                    if (modelCode == addDeviceConfigBean.modelCode) {
                                                        val bundle = Bundle()
                                                        bundle.putInt("add_device_branch", 1)
                                                        bundle.putInt("add_device_step", step.step)
                                                        bundle.putParcelable(
                                                            "add_device_config",
                                                            addDeviceConfigBean
                                                        )
                                                        bundle.putString("MID", gateway.mid)
                                                        bundle.putString(
                                                            "iot_id",
                                                            gateway.iotId
                                                        )
                                                        startActivity(
                                                            QMUIFragmentActivity.intentOf(
                                                                this.getContext(),
                                                                SmartConfigActivity::class.java,
                                                                AddSubDeviceStepFragment::class.java, bundle
                                                            )
                                                        )
                                                        subChooseFragment = true
                                                        return
                                                    }
                                                }
                                            }
                                            // childRange is null, empty, or lacks this model: a
                                            // blocking "unsupported" hint appears whose OK uses
                                            // ScanCodeAction code 1.
                                            hintDialog?.let {
                                                if (it.isShowing) {
                                                    it.dismiss()
                                                    hintDialog = null
                                                }
                                            }
                                            val dialog = DialogBuilder(getContext())
                                            dialog.setMessage(I18n.getText(TextKey.ADD_DEVICE_UNSUPPORT_HINT))
                                            dialog.dialog.setCancelable(false)
                                            dialog.dialog.setCanceledOnTouchOutside(false)
                                            dialog.setOkButton(I18n.getText(TextKey.BUTTON_OK_TEXT), ScanCodeAction(this,1))
                                            hintDialog = dialog.create(false)
                                            hintDialog!!.show()
                                        }
                                    }
                                } catch (exception: IndexOutOfBoundsException) {
                                    exception.printStackTrace()
                                    return
                                }
                            }

                            "normal" -> {
                                // Same gateway filtering as the Bluetooth branch. Here the result
                                // count picks the outcome: none shows a hint, one opens that
                                // gateway's sub-device steps, and more opens a gateway chooser.
                                if (mainDeviceMid.isEmpty()) {
                                    val gatewayMainDeviceModels =
                                        Business.deviceList.clone() as ArrayList<MainDevice>
                                    var i = 0
                                    while (i < gatewayMainDeviceModels.size) {
                                        if (!DeviceModelUtil.canAddChild(gatewayMainDeviceModels[i], deviceModel)) {
                                            gatewayMainDeviceModels.removeAt(i)
                                            continue
                                        }
                                        i++
                                    }
                                    when {
                                        gatewayMainDeviceModels.isEmpty() -> {
                                            val builder = DialogBuilder(getContext())
                                            builder.setMessage(I18n.getText(TextKey.ADD_CHILD_NO_GATEWAY_HINT))
                                            builder.confirmText = I18n.getText(TextKey.BUTTON_CONFIRM_TEXT)
                                            val dialog = builder.create(false)
                                            // Dismissing the "no gateway" hint reaches
                                            // ScanCodeDismissListener with code 2. This dialog is
                                            // not stored in hintDialog.
                                            dialog.setOnDismissListener(
                                                ScanCodeDismissListener(
                                                    this,
                                                    2
                                                )
                                            )
                                            dialog.show()
                                        }
                                        gatewayMainDeviceModels.size == 1 -> {
                                            //只有一个网关，直接进下一步添加
                                            val gateway = gatewayMainDeviceModels[0]
                                            val enable = gateway.enabled
                                            // A null enabled value counts as enabled; only an
                                            // explicit 0 leads to the gateway-disabled hint
                                            // further down.
                                            if (enable == null || enable != 0) {
                                                val mainDevicePanel = Business.getMainDevicePanel(
                                                    gatewayMainDeviceModels,
                                                    gateway.mid
                                                )
                                                // The gateway's panel entry must exist and report
                                                // isTakeOn before the sub-device steps start.
                                                // Otherwise the DEVICE_OFFLINE hint is shown.
                                                if (mainDevicePanel != null && mainDevicePanel.isTakeOn) {
                                                    try {
                                                        val bundle = Bundle()
                                                        bundle.putInt("add_device_branch", 1)
                                                        bundle.putInt("add_device_step", step.step)
                                                        bundle.putParcelable(
                                                            "add_device_config",
                                                            addDeviceConfigBean
                                                        )
                                                        bundle.putString("MID", gateway.mid)
                                                        bundle.putString("iot_id", gateway.iotId)
                                                        startActivity(
                                                            QMUIFragmentActivity.intentOf(
                                                                this.getContext(),
                                                                SmartConfigActivity::class.java,
                                                                AddSubDeviceStepFragment::class.java, bundle
                                                            )
                                                        )
                                                        subChooseFragment = true
                                                    } catch (e: IndexOutOfBoundsException) {
                                                        e.printStackTrace()
                                                    }
                                                    // Returns whether or not startActivity succeeded, so
                                                    // the offline hint is skipped once a panel was
                                                    // found.
                                                    return
                                                }
                                                //设备离线
                                                hintDialog?.let {
                                                    if (it.isShowing) {
                                                        it.dismiss()
                                                        hintDialog = null
                                                    }
                                                }
                                                val dialog = DialogBuilder(getContext())
                                                dialog.setMessage(I18n.getText(TextKey.DEVICE_OFFLINE))
                                                dialog.dialog.setCancelable(false)
                                                dialog.dialog.setCanceledOnTouchOutside(false)
                                                dialog.setOkButton(
                                                    I18n.getText(TextKey.BUTTON_OK_TEXT),
                                                    ScanCodeAction(this,4)
                                                )
                                                hintDialog = dialog.create(false)
                                                hintDialog!!.show()
                                            } else {
                                                hintDialog?.let {
                                                    if (it.isShowing) {
                                                        it.dismiss()
                                                        hintDialog = null
                                                    }
                                                }
                                                //设备未启用
                                                val dialog = DialogBuilder(getContext())

                                                dialog.setMessage(I18n.getText(TextKey.GATEWAY_DISABLE_HINT))
                                                dialog.dialog.setCancelable(false)
                                                dialog.dialog.setCanceledOnTouchOutside(false)
                                                dialog.setOkButton(
                                                    I18n.getText(TextKey.BUTTON_OK_TEXT),
                                                    ScanCodeAction(this,3)
                                                )
                                                hintDialog = dialog.create(false)
                                                hintDialog!!.show()
                                            }
                                        }
                                        else -> {
                                            // More than one gateway: no MID or iot_id is passed,
                                            // so ChooseMainDeviceFragment has to pick the parent.
                                            val bundle = Bundle()
                                            bundle.putInt("add_device_branch", 1)
                                            bundle.putInt("add_device_step", step.step)
                                            bundle.putParcelable(
                                                "add_device_config",
                                                addDeviceConfigBean
                                            )
                                            startActivity(
                                                QMUIFragmentActivity.intentOf(
                                                    this.getContext(),
                                                    SmartConfigActivity::class.java,
                                                    ChooseMainDeviceFragment::class.java, bundle
                                                )
                                            )
                                            subChooseFragment = true
                                        }
                                    }
                                } else {
                                    //添加时传递了网关mid
                                    val mainDeviceModel = Business.getMainDevice(mainDeviceMid)
                                    if (mainDeviceModel != null) {
                                        val deviceModel = DeviceModelUtil.getDeviceModel(mainDeviceModel.modelCode)
                                        if (deviceModel != null) {
                                            val childArray = deviceModel.childRange
                                            if (childArray != null && childArray.isNotEmpty()) {
                                                for (modelCode in childArray) {
                                                    if (modelCode == addDeviceConfigBean.modelCode) {
                                                        val bundle = Bundle()
                                                        bundle.putInt("add_device_branch", 1)
                                                        bundle.putInt("add_device_step", step.step)
                                                        bundle.putParcelable(
                                                            "add_device_config",
                                                            addDeviceConfigBean
                                                        )
                                                        bundle.putString("MID", mainDeviceModel.mid)
                                                        bundle.putString(
                                                            "iot_id",
                                                            mainDeviceModel.iotId
                                                        )
                                                        startActivity(
                                                            QMUIFragmentActivity.intentOf(
                                                                this.getContext(),
                                                                SmartConfigActivity::class.java,
                                                                AddSubDeviceStepFragment::class.java,
                                                                bundle
                                                            )
                                                        )
                                                        subChooseFragment = true
                                                        return
                                                    }
                                                }
                                            }
                                            hintDialog?.let {
                                                if (it.isShowing) {
                                                    it.dismiss()
                                                    hintDialog = null
                                                }
                                            }

                                            val dialog = DialogBuilder(getContext())
                                            dialog.setMessage(I18n.getText(TextKey.ADD_DEVICE_UNSUPPORT_HINT))
                                            dialog.dialog.setCancelable(false)
                                            dialog.dialog.setCanceledOnTouchOutside(false)
                                            // OK on this "unsupported" hint uses ScanCodeAction
                                            // code 2, where the Bluetooth branch uses code 1.
                                            dialog.setOkButton(I18n.getText(TextKey.BUTTON_OK_TEXT), ScanCodeAction(this,2))
                                            hintDialog = dialog.create(false)
                                            hintDialog!!.show()
                                        }
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the fragment for a main-device step, unless the step's customParam JSON sets "skip" to
     * true. In that case it calls itself again with the last step numbered step + 1 in the same
     * group. For example, a skipped step 1 of group 1 moves on to step 2 of group 1. If a skipped
     * step has no successor, nothing is opened.
     */
    fun startMainDeviceStep(step: AddDeviceStep, addDeviceConfigBean: AddDeviceConfigBean) {
        var goNext = false
        //跳过该步骤
        if (step.hasCustomParam) {
            // customParam that fails to parse, or has no boolean "skip", throws JSONException,
            // which counts as not skipped.
            goNext = try {
                JSONObject(step.customParam ?: "").getBoolean("skip")
            } catch (e: JSONException) {
                false
            }
        }
        if(goNext) {
            var filter: AddDeviceStep? = null
            // The size check only guards the search. Steps are matched by their step and group
            // fields, not by list position.
            if (addDeviceConfigBean.steps.size > step.step) {
                filter = addDeviceConfigBean.steps.filter {
                     it.step== step.step + 1 && it.group == step.group
                }.findLast { true }
            }
            if (filter != null) {
                startMainDeviceStep(filter,addDeviceConfigBean)
                return
            }
        } else {
            // Unlike the carried-config mapping in onConfigReady, this one also maps
            // "bluetooth_normal". An unknown flag opens nothing and leaves the scanner running.
            val aClass: Class<out com.qmuiteam.qmui.arch.QMUIFragment>? = when (step.flag) {
                "normal" -> AddMainDeviceStepFragment::class.java
                "smart_config" -> AddMainDeviceFragment::class.java // Wifi模式配网
                "ap_config" -> AddMainDeviceApFragment::class.java  // Ap模式配网
                "wifi" -> AddMainDeviceWifiFragment::class.java
                "ap_wifi" -> AddMainDeviceApWifiFragment::class.java
                "bluetooth_normal" -> AddSubBleDeviceStepFragment::class.java // 蓝牙模式设备配网
                "lan_wifi_select" -> AddMainDeviceConnectionChooseFragment::class.java     //wifi模式或以太网模式配网选择
                "scan_config" -> AddWiredMainDeviceFragment::class.java    //以太网模式扫码配网
                "scan_select" -> AddMainDeviceScanCodeHintFragment::class.java    //扫码添加提示
                else -> null
            }
            if (aClass != null) {
                val bundle = Bundle()
                // Main devices always start on branch 1, with filtering off and "isScan" set,
                // since this path begins at a scan without a carried config.
                bundle.putInt("add_device_branch", 1)
                bundle.putInt("add_device_step", step.step)
                bundle.putParcelable("add_device_config", addDeviceConfigBean)
                bundle.putBoolean("need_filter", false)
                bundle.putBoolean("isScan", true)

                startActivity(
                    QMUIFragmentActivity.intentOf(
                        this.getContext(),
                        SmartConfigActivity::class.java,
                        aClass, bundle
                    )
                )
                finish()
            }
        }
    }

    /**
     * The share info is shown in DeviceSharePropertyInfoFragment. Then DEVICE_SHARE_SCAN_FINISH,
     * targeted at "DeviceShareHintFragment", is posted on the default EventBus before this scanner
     * finishes.
     */
    override fun onShareReceived(deviceShareInfo: DeviceShareInfo) {
        val bundle = Bundle()
        bundle.putParcelable("data", deviceShareInfo)
        startActivity(QMUIFragmentActivity.intentOf(this.getContext(), FragmentActivity::class.java, DeviceSharePropertyInfoFragment::class.java,bundle))
        val msg = EventMsg()
        msg.target = "DeviceShareHintFragment"
        msg.action = Action.DEVICE_SHARE_SCAN_FINISH
        EventBus.getDefault().post(msg)
        finish()
    }

    companion object {
        @JvmField
        val DEFAULT_TYPE = 0
    }
}
