/*
 * Runs the screen shown while a sub device is paired to a main device, either as a new addition
 * (device_id "0") or as a replacement for an existing one. onCreate reads the arguments and picks
 * the configured step, initData binds the views, sets the title and starts the countdown and list,
 * and onResume draws the step and gateway images. Results arrive as EventBus messages in dealEvent
 * and through the BaseDeviceCallback methods. These update the cached main device through the
 * presenter, start worker threads with SubDeviceAddTask codes, or start a TimedPoller. The flags
 * finishOnExit and resumePending decide whether the flow ends by finishing the activity or by
 * moving to the next step and then popping this page.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import sydaTra.AddSubDeviceAction
import sydaTra.SubDeviceAddTask
import sydaTra.SubDeviceDialogCallback
import app.base.BaseDeviceCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.api.http.response.RecDeviceDpModel
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.adapter.AddChildAdapter
import com.lorrotor.ralnolix.ui.widget.CountDownProgress
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import app.dialog.InfoDialog
import app.device.DialogRequestHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.AddSubDevicePresenter
import app.device2.ProductModels
import app.util3.ViewUtils
import app.util3.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.GlobalModelUtils
import app.util2.IconSpanHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TimedPoller
import app.util2.UiConfigHolder

class AddSubDeviceFragment : BaseMvpFragment<AddSubDevicePresenter>(), BaseDeviceCallback {
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    var dialog: InfoDialog? = null
    lateinit var backBtn: ImageButton
    var iotId: String = ""
    /**
     * Read from the "time" argument in seconds; initData multiplies it by 1000, so 60 becomes a
     * countdown of 60000.
     */
    var countdownSeconds: Int = 0
    var mainDeviceId: String = ""
    lateinit var adapter: AddChildAdapter
    /**
     * Devices shown in the list so far; dealEvent adds a device only when no entry here has the
     * same pcode, addr and did.
     */
    val addedDevices = ArrayList<SubDevice>()
    lateinit var tvHint1: TextView
    lateinit var ivSubDevice: ImageView
    lateinit var ivGateway: ImageView
    lateinit var ivNear: ImageView
    lateinit var countDownProgress: CountDownProgress
    lateinit var lvDevice: ListView
    lateinit var tvHintTitle: TextView
    var mainModel: DeviceModel? = null
    var subModel: DeviceModel? = null
    /**
     * Set in onCreate only when a replacement is under way: the modelCode of the existing sub
     * device whose did equals deviceId. It stays 0 for a new device.
     */
    var subModelCode: Int = 0
    var addDeviceBranch: Int = 0
    var addDeviceStepIndex: Int = 0
    var addDeviceConfig: AddDeviceConfigBean? = null
    var currentStep: AddDeviceStep? = null
    var pendingDevice: SubDevice? = null
    /**
     * Set after onBaseEvent opens the next step, so the next onResume pops this page off the back
     * stack.
     */
    @JvmField var resumePending: Boolean = false
    /**
     * Guards updateDevice and getDeviceDetail so a second call does not start a second request
     * while this flag is set.
     */
    var actionInProgress: Boolean = false
    /**
     * When true, onBaseEvent finishes the host activity instead of opening the next step.
     */
    @JvmField var finishOnExit: Boolean = false
    /**
     * The did most recently reported by an add or replacement event; the UPDATE_HOME_FRAGMENT
     * branch uses it to look up the stored sub device.
     */
    var targetDid: String? = null
    @JvmField var hasAttributes: Boolean = false
    /**
     * Chooses what UPDATE_HOME_FRAGMENT triggers: 1 runs updateDevice, 2 runs getDeviceDetail, and
     * any other value runs nothing.
     */
    @JvmField var pendingAction: Int = 0
    /**
     * "0" (also the default when the argument is missing) marks adding a new device; any other
     * value is the did of the sub device being replaced.
     */
    var deviceId: String = "0"
    /**
     * At most one poller is kept: each new one is created only after the previous one is
     * interrupted, and onDestroy interrupts and clears it.
     */
    var timer: TimedPoller? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_sub_device
    }

    override fun initView() {
        ClickUtils.setOnClick(backBtn, SubDeviceDialogCallback(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID").orEmpty()
        iotId = requireArguments().getString("iot_id").orEmpty()
        countdownSeconds = requireArguments().getInt("time")
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStepIndex = requireArguments().getInt("add_device_step")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")

        // The same "0" default is compared in initData and dealEvent, so a missing argument is
        // treated as a new device.
        deviceId = requireArguments().getString("device_id", "0")
        val isNewDevice = deviceId == "0"
        if (!isNewDevice) {
            val mainDevice = Business.getMainDevice(mainDeviceId)
            // Scans the cached sub devices for the did being replaced; if several match, the last
            // one's modelCode wins.
            mainDevice?.subDevices?.let {
                val mList = mutableListOf<SubDevice>()
                it.forEach {
                    if (it.did == deviceId) {
                        mList.add(it)
                    }
                }
                mList.forEach {
                    subModelCode = it.modelCode
                }
            }
        }
        val addDeviceConfig = addDeviceConfig
        // Without a config there are no steps to show, so the host activity is finished and
        // currentStep stays null.
        if (addDeviceConfig == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // Keeps only steps with both this step index and this branch; the loop leaves the last
        // match in currentStep, or null if none match, and onResume then skips the images and
        // hint.
        val matchedStep = addDeviceConfig.steps
            .filter { it.step == addDeviceStepIndex && it.group == addDeviceBranch }
        for (step in matchedStep) {
            currentStep = step
        }
        Logger2.instance.logError(logTag, "目标model: " + this.addDeviceConfig?.model)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            // The dialog is dismissed and cleared only while it is showing; a dialog that is not
            // showing keeps its reference.
            if (it.isShowing) {
                it.dismiss()
                it.cancel()
                dialog = null
            }
        }

        timer?.interrupt()
        timer = null
    }

    override fun onResume() {
        super.onResume()
        presenter.setView(this)
        // After popBackStack the rest of this method still runs, so the images are still loaded on
        // this pass.
        if (resumePending) {
            popBackStack()
        }

        currentStep?.let { step ->
            // 显示设备图片
            getHostContext()
            if (ivSubDevice.context != null) {
                // The step's own image is used when it is non-empty; otherwise the sub device
                // model's realImage is used.
                if (currentStep?.image?.isNotEmpty() == true) {
                    Glide.with(getHostContext()).checkLoad(
                        currentStep?.image
                    ).dontAnimate().into(ivSubDevice)
                } else {
                    Glide.with(getHostContext()).checkLoad(
                        subModel?.realImage
                    ).dontAnimate().into(ivSubDevice)
                }
            }

            getHostContext()
            if (ivGateway.context != null) {
                // A config that has a groupCode shows the main model's bigImage; otherwise the
                // main model's realImage is shown.
                var gatewayImg: String? = if (addDeviceConfig?.groupCode != null) {
                    mainModel?.bigImage
                } else {
                    mainModel?.realImage
                }
                Glide.with(getHostContext()).checkLoad(gatewayImg).dontAnimate().into(ivGateway)
            }

            // The step content is turned into text with inline icons by IconSpanHelper rather than
            // set as plain text.
            tvHint1.text = IconSpanHelper.buildIconText(getHostContext(), step.content)
        }
    }

    override fun initData() {
        // The presenter is created here, before onResume calls setView on it again each time the
        // page resumes.
        presenter = AddSubDevicePresenter().apply { setView(this@AddSubDeviceFragment) }
        ivSubDevice = requireView().findViewById(R.id.iv_child_1)
        ivGateway = requireView().findViewById(R.id.iv_gw)
        ivNear = requireView().findViewById(R.id.iv_near)
        countDownProgress = requireView().findViewById(R.id.count_down_progress)
        lvDevice = requireView().findViewById(R.id.lv_child)
        tvHintTitle = requireView().findViewById(R.id.tv_hint)
        val glayout = requireView().findViewById<LinearLayout>(R.id.glayout)
        backBtn = requireView().findViewById<ImageButton>(R.id.btn_back)
        tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvSubTitle = requireView().findViewById<TextView>(R.id.tv_sub_title)
        tvHint1 = requireView().findViewById<TextView>(R.id.tv_tip)
        ViewUtils.styleTitle(tvTitle)
        ViewUtils.styleBackButton(backBtn)
        ViewUtils.styleSubTitle(tvSubTitle)
        TextViewUtils.styleHint(tvHint1)

        ViewUtils.styleImage(ivNear)

        Logger2.instance.logError(
            logTag,
            "context: Context?, attrs: AttributeSet?, defStyleAttr: Int  2222"
        )

        // All four countdown colours take the same theme colour from the UI config.
        countDownProgress.defaultCircleStrokeColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.progressColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.smallCircleSolidColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.textColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        // The same arguments onCreate already read are read again here.
        mainDeviceId = requireArguments().getString("MID").orEmpty()
        iotId = requireArguments().getString("iot_id").orEmpty()
        countdownSeconds = requireArguments().getInt("time")
        // A new device gets the sensor title when the main model is one of the two listed panels,
        // when its first default sub device has one of three listed modelCodes, or when it is one
        // of three listed thermostats; otherwise it gets the child title. A replacement always
        // gets the displacement title.
        tvTitle.text = if (deviceId == "0") {
            val mainDevice = Business.getMainDevice(mainDeviceId)
            val pm = GlobalModelUtils.findAndBindModelCode(mainDevice?.modelCode ?: 0)
            if (ProductModels.isHic1200LtPanel(pm?.modelCode) || ProductModels.isHic1200WPanel(pm?.modelCode)) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (pm?.defaultSubDevice.isNullOrEmpty().not() && pm?.defaultSubDevice?.get(0)
                    ?.modelCode == ProductModels.sensorHic801W279.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (pm?.defaultSubDevice.isNullOrEmpty().not() && pm?.defaultSubDevice?.get(0)
                    ?.modelCode == ProductModels.sensorHic801W300.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (pm?.defaultSubDevice.isNullOrEmpty().not() && pm?.defaultSubDevice?.get(0)
                    ?.modelCode == ProductModels.sensorHic801W299.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (pm?.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode
                || pm?.modelCode == ProductModels.thermostatHtv124Lt.modelCode
                || pm?.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else {
                LocaleText.getText(StringKey.ADD_CHILD_TITLE)
            }
        } else {
            LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        }

        tvSubTitle.text = LocaleText.getText(StringKey.ADD_CHILD_CONNECTING)

        val mainDevice = Business.getMainDevice(mainDeviceId)
        // The sub model, near animation, countdown and adapter are set up only when both the main
        // device and the config exist, so adapter stays unassigned otherwise.
        mainDevice?.let {
            mainModel = GlobalModelUtils.findAndBindModelCode(it.modelCode)
            addDeviceConfig?.let {
                subModel = GlobalModelUtils.findAndBindModelCode(addDeviceConfig?.modelCode ?: 0)
                ivNear.rotation = 180F
                // The cast throws ClassCastException if the ImageView's drawable is not an
                // AnimationDrawable.
                val animationDrawable = ivNear.drawable as AnimationDrawable
                animationDrawable.start()
                countDownProgress.countdownTime = countdownSeconds * 1000L
                // The countdown starts with an AddSubDeviceAction carrying this fragment and code
                // 4.
                countDownProgress.startCountDown(AddSubDeviceAction(this, 4))
                adapter = AddChildAdapter(getHostContext())
                lvDevice.adapter = adapter
            }
        }


    }

    override fun onBaseCode(code: Int) {
    }

    /**
     * Opens the configured step after this one in the same branch (the last match wins), as the
     * step page's next button does; a step that is not a plain page opens nothing.
     */
    fun navigateNext() {
        val next = addDeviceConfig?.steps
            ?.filter { it.step == addDeviceStepIndex + 1 && it.group == addDeviceBranch }
            ?.lastOrNull() ?: return
        if (next.flag != "normal" && next.flag != "bluetooth_normal") return
        val bundle = Bundle()
        bundle.putString("MID", mainDeviceId)
        bundle.putParcelable("add_device_config", addDeviceConfig)
        bundle.putInt("add_device_step", next.step)
        bundle.putInt("add_device_branch", addDeviceBranch)
        bundle.putString("device_id", deviceId)
        startFragment(AddSubDeviceStepFragment().apply { arguments = bundle })
    }

    override fun onBaseEvent() {
        // The countdown is stopped on both paths before the flow either ends or moves on.
        countDownProgress.stop()
        if (finishOnExit) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        } else {
            navigateNext()
            // Set after navigateNext, so when the user comes back here, onResume removes this
            // page.
            resumePending = true
        }
    }

    override fun onBasePair(mainDeviceId: String?, deviceId: String?) {
        // When either id is missing, the success toast is still shown; task 6 then runs on the UI
        // thread, but only while the fragment is active.
        if (mainDeviceId.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
            if (isFragmentActive) {
                AppUtils.getBaseActivity(this)?.runOnUiThread(SubDeviceAddTask(this, 6))
            }
            return
        } else {
            val subDeviceByDID = Business.getSubDeviceByDID(mainDeviceId, deviceId)
            // An unknown sub device produces no toast and no task.
            if (subDeviceByDID != null) {
                // For these three pCodes, the port parameters of port 1 decide the outcome; a
                // missing parameter falls back to a default ControllerPortParam.
                if (subDeviceByDID.pcode == ProductModels.thermostatHtv103Frf.pCode
                    || subDeviceByDID.pcode == ProductModels.thermostatHtv203Frf.pCode
                    || subDeviceByDID.pcode == ProductModels.panelHtp115Frf.pCode
                ) {
                    val controllerPortParam =
                        ControllerPortParam.getPortParam(subDeviceByDID.getPortParamByPort(1))
                            ?: ControllerPortParam()
                    // A nonzero soilDevice stops the countdown and shows a dialog that cannot be
                    // cancelled, with one OK button handled by callback code 1, instead of running
                    // task 5.
                    if (controllerPortParam.soilDevice != 0) {
                        countDownProgress.stop()
                        val builder = HintDialog.DialogBuilder(getHostContext())
                        builder.dialog.setCancelable(false)
                        builder.setMessage(LocaleText.getText(StringKey.SENSOR_RESTART_HINT))
                        builder.setSingleButton(
                            LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                            SubDeviceDialogCallback(this, 1) as (InfoDialog) -> Any?
                        )
                        builder.create(false).show()
                        return
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                        Thread(
                            SubDeviceAddTask(
                                this,
                                5
                            )
                        ).start()
                        return
                    }
                }
                // Every other pCode goes straight to the toast and task 5 on a worker thread.
                AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                Thread(
                    SubDeviceAddTask(
                        this,
                        5
                    )
                ).start()
            }
        }
    }

    fun updateDevice() {
        if (!actionInProgress) {
            actionInProgress = true
            DialogRequestHelper.show(
                getHostContext(),
                CallbackDispatcher2(29)
            )
            // Set before the worker starts, so a later onBaseEvent finishes the activity rather
            // than opening the next step.
            finishOnExit = true
            Thread(
                SubDeviceAddTask(
                    this,
                    3
                )
            ).start()
        }
    }

    /**
     * Works like updateDevice but uses dispatcher 28 and task 2, and leaves finishOnExit
     * unchanged.
     */
    fun getDeviceDetail() {
        if (!actionInProgress) {
            actionInProgress = true
            DialogRequestHelper.show(
                getHostContext(),
                CallbackDispatcher2(28)
            )
            Thread(
                SubDeviceAddTask(
                    this,
                    2
                )
            ).start()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back shows a confirm dialog handled by callback code 4 and consumes the key by returning
        // true; any other key returns false and is not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = HintDialog.DialogBuilder(getHostContext())
            builder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                SubDeviceDialogCallback(this, 4)
            )
            builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
            builder.create(false).show()
            return true
        }
        return false
    }


    /**
     * 此方法用于接收跨模块或跨页面之间的消息
     *
     * @param msg 消息对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(msg: EventMsg) {
        if (msg.action == Action.UPDATE_ADD_DEVICE) {
            Logger2.instance.logError(logTag, "UPDATE_ADD_DEVICE")
            // The event's data1 must be a SubDevice, or the cast throws.
            pendingDevice = msg.data1 as SubDevice
            val mainDevice = Business.getMainDevice(mainDeviceId)

            // An empty or missing list is replaced by a new list holding only this device;
            // otherwise the device is appended only when no entry has the same pcode, addr and
            // did.
            if (mainDevice?.subDevices.isNullOrEmpty()) {
                val mutableListOf = arrayListOf(pendingDevice!!)
                mainDevice?.subDevices = mutableListOf
            } else {
                run out@{
                    for (index in 0 until (mainDevice?.subDevices?.size ?: 0)) {
                        val mSubDevice = mainDevice?.subDevices?.get(index)
                        if (mSubDevice != null &&
                            pendingDevice!!.pcode == mSubDevice.pcode &&
                            pendingDevice!!.addr == mSubDevice.addr &&
                            pendingDevice!!.did == mSubDevice.did
                        ) {
                            return@out
                        }
                    }
                    mainDevice?.subDevices?.add(pendingDevice!!)
                }
            }
            // The main device is passed to the presenter even when no new entry was added to it.
            mainDevice?.let {
                presenter.updateDevice(
                    it
                )
            }
            // These lists are filled only when no shown entry has the same pcode, addr and did, so
            // a repeated event does not show the device twice here.
            if (addedDevices.none {
                    it.pcode == pendingDevice!!.pcode && it.addr == pendingDevice!!.addr && it.did == pendingDevice!!.did
                }
            ) {
                addedDevices.add(pendingDevice!!)
                adapter.devices.add(pendingDevice!!)
                adapter.notifyDataSetChanged()
            }
            targetDid = pendingDevice?.did
            val roomMsg = EventMsg()
            roomMsg.target = "RoomFragment"
            roomMsg.action = Action.UPDATE_ROOM_DEVICES
            // RoomFragment is told to refresh its device list after each add event.
            EventBus.getDefault().post(roomMsg)
            val modelCode: Int = pendingDevice?.modelCode ?: 0
            val pModel = GlobalModelUtils.findAndBindModelCode(modelCode)
            var valveDp: RecDeviceDpModel? = null
            pModel?.dpList?.let {
                for (dp in it) {
                    // dp type 3 carrying the flow detection attribute (12)
                    if (dp.dpType == 3 && dp.dpCode == 12) {
                        valveDp = dp
                        break
                    }
                }
            }
            // When the model has that dp, the flow ends through a poller using action codes 0 and
            // 1, with finishOnExit set, instead of calling updateDevice right away.
            if (valveDp != null) {
                finishOnExit = true
                timer?.interrupt()
                timer = TimedPoller(
                    5000L,
                    500L,
                    AddSubDeviceAction(this, 0),
                    AddSubDeviceAction(this, 1)
                )
                timer!!.start()
                return
            }
            updateDevice()
        } else if (msg.action == Action.DISPLACEMENT_SUB_DEVICE) {
            Logger2.instance.logError(logTag, "DISPLACEMENT_SUB_DEVICE")
            val homeMsg = (EventMsg())
            homeMsg.target = ("HomeFragment")
            homeMsg.action = (Action.UPDATE_HOME)
            EventBus.getDefault().post(homeMsg)

            // data1 is a String passed on to resetParam, data2 is the Int port and data3 the new
            // did; data4 becomes null when it is not an Int, and the lookup then uses 0.
            val data = msg.data1 as String
            val port = msg.data2 as Int
            val did = msg.data3 as String
            val data4 = msg.data4
            val modelCode = data4 as? Int
            targetDid = did
            val subDeviceByDID = Business.getSubDeviceByDID(mainDeviceId, deviceId)
            val mainDevice = Business.getMainDevice(mainDeviceId)
            // For a replacement, the stored sub device takes the new did and is written back
            // through setSubDevice and the presenter.
            if (deviceId != "0" && subDeviceByDID != null) {
                subDeviceByDID.did = did
                mainDevice?.let {
                    it.setSubDevice(subDeviceByDID)
                    presenter.updateDevice(it)
                }
            }
            val pModel = GlobalModelUtils.findAndBindModelCode(modelCode ?: 0)
            var valveDp: RecDeviceDpModel? = null
            val dpList = pModel?.dpList
            if (pModel != null && dpList != null) {
                for (dp in dpList) {
                    // dp type 3 carrying the flow detection attribute (12)
                    if (dp.dpType == 3 && dp.dpCode == 12) {
                        valveDp = dp
                        break
                    }
                }
            }
            // Unlike the add branch, this poller (action codes 2 and 3) leaves finishOnExit
            // unchanged.
            if (valveDp != null) {
                timer?.interrupt()
                timer = TimedPoller(
                    5000L,
                    500L,
                    AddSubDeviceAction(this, 2),
                    AddSubDeviceAction(this, 3)
                )
                timer!!.start()
                return
            }
            // With no old record to reset, the flow shows the success toast and runs task 12.
            if (deviceId == "0" || subDeviceByDID == null) {
                AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                Thread(
                    SubDeviceAddTask(
                        this,
                        12
                    )
                ).start()
                return
            }
            val pCode = subDeviceByDID.pcode
            // These three pCodes reset the port parameters through the presenter, with no toast
            // and no task here.
            if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode
                || pCode == ProductModels.panelHtp115Frf.pCode
            ) {
                mainDevice?.let {
                    presenter.resetParam(
                        port,
                        data,
                        it.iotId
                    )
                }
                return
            } else if (pCode == ProductModels.sensorHcs666FrfX.pCode) {
                // Because && binds tighter than ||, this runs task 10 whenever the new modelCode
                // is not the one checked after ||, or subModelCode is none of the four listed. For
                // example, a listed subModelCode with the matching modelCode skips this block and
                // goes on to resetParam.
                if (subModelCode != ProductModels.sensorHcs014Arf.modelCode
                    && subModelCode != ProductModels.sensorHcs888ArfV1.modelCode
                    && subModelCode != ProductModels.sensorHcs0600Arf.modelCode
                    && subModelCode != ProductModels.sensorHcs802Arf.modelCode
                    || modelCode != ProductModels.sensorHcs015Arf.modelCode
                ) {
                    AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                    Thread(
                        SubDeviceAddTask(
                            this,
                            10
                        )
                    ).start()
                    return
                }
                mainDevice?.let {
                    presenter.resetParam(
                        port,
                        data,
                        it.iotId
                    )
                }
                return
            } else {
                AppUtils.showToast(LocaleText.getText(StringKey.REPLACE_DEVICE_CHILD_SUC))
                Thread(
                    SubDeviceAddTask(
                        this,
                        11
                    )
                ).start()
                return
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            // hasAttributes is only ever set to true here, once the stored sub device for
            // targetDid has a non-empty attributeKv.
            if (!targetDid.isNullOrEmpty()) {
                val subDeviceByDID =
                    Business.getSubDeviceByDID(mainDeviceId, targetDid!!)
                if (subDeviceByDID?.attributeKv.isNullOrEmpty().not()) {
                    hasAttributes = true
                }
            }

            if (pendingAction == 1) {
                updateDevice()
            } else if (pendingAction == 2) {
                getDeviceDetail()
            }
        }
    }

}
