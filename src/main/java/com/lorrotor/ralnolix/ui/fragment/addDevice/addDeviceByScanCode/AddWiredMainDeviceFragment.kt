/*
 * Drives the wait screen while a wired main device is being added: it shows a countdown, polls the
 * countdown's elapsed value on a background thread, and reacts to the add result that arrives as
 * an event. onCreate reads the step, branch and device id from the arguments and picks the
 * matching step from the config. initData then binds the views, starts the countdown and the poll
 * thread, and may send a sub-device notification request. The poll thread passes what it finds to
 * the main thread as message codes 1 to 5 through handler. dealEvent sets finished to end the loop
 * and routes to success handling or to the next step, and fields such as deviceId,
 * addWiredTimestamp and finished are shared by both threads.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView
import sydaTra.WiredDeviceCrashHandler
import sydaTra.WiredMainDeviceClickAction
import sydaTra.WiredMainDeviceMessageHandler
import sydaTra.WiredMainDeviceTask
import org.greenrobot.eventbus.Subscribe
import collections.CollectionUtils
import app.dialog.InfoDialog
import click.ClickUtils
import app.base.EmptyMarkerAi as DeviceView
import app.device3.ActionConsumer3
import app.device3.DevicePresenter
import app.device3.PresenterAction
import style.applyHintStyle
import app.device.FirmwareTask
import app.util2.AppUtils
import app.util2.IconSpanHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import theme.applyImportantIcon as applyBackStyle
import theme.applyMainTitleFont
import theme.applyNavigationTitleFont as applyTitleStyle
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CountDownProgress
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the presenter's view and as the Runnable of its own poll thread, so run executes off the
 * main thread and reaches the UI only through handler.
 */
class AddWiredMainDeviceFragment : BaseMvpFragment<DevicePresenter>(), DeviceView, Runnable {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(msg: EventMsg) {
        // Events for other device ids are ignored; only a matching id ends polling and stops the
        // countdown.
        if (msg.action == Action.UPDATE_ADD_SCAN_DEVICE) {
            Logger2.logError(TAG, "UPDATE_ADD_SCAN_DEVICE")
            val code = msg.data1 as Int
            val data2 = msg.data2 as String
            if (data2 == deviceId) {
                // Set before either branch so the loop in run exits at its next check, whatever
                // the result.
                finished = true
                if (code ==0) {
                    countDownProgress.stop()
                    val wiredMainDevice=Business.getMainDeviceByDid(data2)
                    // A device whose createTime is earlier than the timestamp from the arguments
                    // was already known. For example, createTime 1000 against addWiredTimestamp
                    // 2000 shows the exists toast and posts the task after 2000 ms instead of
                    // starting a new thread.
                    if (wiredMainDevice!=null&&wiredMainDevice.createTime < addWiredTimestamp) {
                        AppUtils.showToast(LocaleText.getText(StringKey.ADD_DEVICE_EXIST_GATEWAY))
                        Handler(Looper.getMainLooper()).postDelayed(
                            WiredMainDeviceTask(
                                data2,
                                this,
                                1
                            ), 2000
                        )
                    } else {
                        tvSubTitle.setText(LocaleText.getText(StringKey.ADD_MAIN_DEVICE_CONNECT_SUC))
                        Thread(
                            WiredMainDeviceTask(
                                this,
                                data2
                            )
                        ).start()
                    }
                } else {
                    countDownProgress.stop()
                    restorePending = false
                    val errCodeStr=msg.data3 as String
                    // data3 must be a numeric string; toInt throws NumberFormatException
                    // otherwise.
                    val errCode = errCodeStr.toInt()
                    AppUtils.showErrorToast(
                        if (errCode == 1) LocaleText.getText(
                            StringKey.UNKNOWN_ERROR
                        ) else LocaleText.getErrorCodeText(errCode)
                    )
                    var currentStep: AddDeviceStep? = null
                    // The elvis operator binds tighter than the comparison, so a null config
                    // counts as zero steps. With three steps and addDeviceStep 2, 3 > 2 and the
                    // search for step 3 runs; with addDeviceStep 3 it is skipped.
                    if (addDeviceConfig?.steps?.size ?:0 > addDeviceStep) {
                        val steps: List<AddDeviceStep>? = addDeviceConfig?.steps
                        val tmpList = ArrayList<AddDeviceStep>()
                        steps?.forEach {
                            if (it.step == addDeviceStep + 1 && it.group == addDeviceBranch) {
                                tmpList.add(it)
                            }
                        }
                        // When several steps share the number and branch, the last one wins.
                        tmpList.forEach {
                            currentStep = it
                        }
                    }
                    if (currentStep != null) {
                        val bundle = Bundle()
                        bundle.putBoolean("need_filter", needFilter)
                        bundle.putParcelable("add_device_config", addDeviceConfig)
                        bundle.putInt("add_device_step", currentStep!!.step)
                        bundle.putInt("add_device_branch", addDeviceBranch)
                        // Unlike openTimeoutStep, this path passes errCode so the next page
                        // receives the failure code.
                        bundle.putInt("errCode", errCode)
                        val addWiredMainDeviceTimeoutFragment = AddWiredMainDeviceTimeoutFragment()
                        addWiredMainDeviceTimeoutFragment.arguments = bundle
                        startFragment(addWiredMainDeviceTimeoutFragment)
                    }
                }
            }
        }else if(msg.action == Action.UPDATE_HOME_FRAGMENT){
            Logger2.logError(TAG, "UPDATE_HOME_FRAGMENT")
        }
    }

    /**
     * onDestroy dismisses and clears it only if it is showing at that moment.
     */
    var dialog: InfoDialog? = null

    lateinit var countDownProgress: CountDownProgress

    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    private lateinit var tvHint1: TextView
    lateinit var tvHint: TextView

    override fun getLayoutId(): Int =
        R.layout.fragment_add_device_wired

    override fun initView() {
        ClickUtils.setOnClick(btnBack, WiredMainDeviceClickAction(this, 1))
    }

    /**
     * These are filled from the arguments in onCreate and handed on unchanged to the next step's
     * fragment.
     */
    var addDeviceBranch: Int = 0
    var addDeviceStep: Int = 0
    var addDeviceConfig: AddDeviceConfigBean? = null
    private var currentStep: AddDeviceStep? = null
    var needFilter: Boolean = false
    /**
     * Compared with a device's createTime to tell an existing gateway from a newly added one.
     */
    private var addWiredTimestamp = 0L
    private var countdownTime: Int = 0
    var deviceId: String = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The countdown later multiplies this by 1000, so 60 becomes 60000.
        countdownTime = requireArguments().getInt("time")
        deviceId = requireArguments().getString("device_id", "")
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStep = requireArguments().getInt("add_device_step")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")
        needFilter = requireArguments().getBoolean("need_filter")
        requireArguments().getBoolean("isScan")
        addWiredTimestamp = requireArguments().getLong("addWiredTimestamp")
        val m = addDeviceConfig
        if (m != null) {
            Logger2.logError(TAG, "目标model: ${m.model}")
            val steps: List<AddDeviceStep> = m.steps
            val tmpList = ArrayList<AddDeviceStep>()
            steps.forEach {
                // Matching is on both step number and branch group; the last match becomes
                // currentStep.
                if (it.step == addDeviceStep && it.group == addDeviceBranch) {
                    tmpList.add(it)
                }
            }
            tmpList.forEach {
                currentStep = it
                try {
                    // Because forEach is inline, this return leaves onCreate itself. A step
                    // without customParam therefore leaves tipTime at 0 and ends processing of
                    // later matches.
                    val customParam = it.customParam ?: return
                    tipTime = JSONObject(customParam).getInt("tipTime")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A missing or unreadable tipTime falls back to 0, which makes run send
                    // message 5 on every elapsed change.
                    tipTime = 0
                }
            }
        } else {
            // Without a config there is no step to show, so the hosting activity is closed.
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                it.cancel()
                dialog = null
            }
        }
        // Interrupting ends the loop in run. If the thread is inside Thread.sleep, the
        // InterruptedException is not caught there and goes to the thread's uncaught exception
        // handler.
        pollThread.interrupt()
    }

    /**
     * Cleared when an error result arrives, so a later resume does not also open the timeout page.
     */
    var restorePending = false

    override fun onResume() {
        super.onResume()
        // Re-attaches this fragment as the presenter's view on every resume.
        presenter.view = this
        if (restorePending) openTimeoutStep()
    }

    /** The next step of the branch, the timeout page, opens: the countdown ran out (FirmwareTask 17), or on
     *  resume after it ran out while the page was not shown. */
    fun openTimeoutStep() {
        // Uses the same lookup as the error path: the step numbered addDeviceStep + 1 in the
        // current branch, with the last match winning. If there is none, nothing opens.
        var currentStep: AddDeviceStep? = null
        if (addDeviceConfig?.steps?.size ?:0 > addDeviceStep) {
            val steps: List<AddDeviceStep>? = addDeviceConfig?.steps
            val tmpList = ArrayList<AddDeviceStep>()
            steps?.forEach {
                if (it.step == addDeviceStep + 1 && it.group == addDeviceBranch) {
                    tmpList.add(it)
                }
            }
            tmpList.forEach {
                currentStep = it
            }
        }
        if (currentStep != null) {
            val bundle = Bundle()
            bundle.putBoolean(
                "need_filter",
                needFilter
            )
            bundle.putParcelable(
                "add_device_config",
                addDeviceConfig
            )
            bundle.putInt("add_device_step", currentStep!!.step)
            bundle.putInt("add_device_branch", addDeviceBranch)
            val addWiredMainDeviceTimeoutFragment =
                AddWiredMainDeviceTimeoutFragment()
            addWiredMainDeviceTimeoutFragment.arguments = bundle
            startFragment(
                addWiredMainDeviceTimeoutFragment
            )
        }
    }

    /**
     * Created with this fragment as its Runnable. A Thread can be started only once, so initData
     * must run only once per instance.
     */
    private val pollThread = Thread(this)

    override fun initData() {
        presenter = DevicePresenter()
        presenter.view = this

        countDownProgress = requireView().findViewById(R.id.arcProgress)
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint1 = requireView().findViewById(R.id.tvHint1)
        tvHint = requireView().findViewById(R.id.tvHint)

        tvTitle.applyTitleStyle()
        btnBack.applyBackStyle()
        tvSubTitle.applyMainTitleFont()
        applyHintStyle(tvHint1)
        applyHintStyle(tvHint)

        // The progress ring, its small circle, the progress arc and the text all take the same
        // theme colour.
        countDownProgress.defaultCircleStrokeColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.smallCircleSolidColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.progressColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.textColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvSubTitle.text = LocaleText.getText(StringKey.ADD_MAIN_DEVICE_CONNECTING)

        // currentStep is null when onCreate found no match, which leaves the hint texts as laid
        // out. The tip text is shown only when the tip is enabled.
        currentStep?.let {
            tvHint1.text = IconSpanHelper.buildIconText(hostContext, it.content)
            val tip = it.tip
            tip?.let {
                if (it.enable) {
                    tvHint.text = IconSpanHelper.buildIconText(hostContext, it.text)
                }
            }
        }

        // FirmwareTask code 17 is the action for a finished countdown, which leads to
        // openTimeoutStep.
        countDownProgress.countdownTime = countdownTime.toLong() * 1000
        countDownProgress.startCountDown(FirmwareTask(this, 17))
        // Set before start so that any exception escaping run, including an interrupted sleep,
        // reaches this handler.
        pollThread.uncaughtExceptionHandler =
            WiredDeviceCrashHandler(this)
        pollThread.start()

        val wiredDevice = Business.getMainDeviceByDid(deviceId)
        if (wiredDevice != null) {
            val panel = Business.getMainDevicePanel(CollectionUtils.arrayToList(arrayOf(wiredDevice)), wiredDevice.mid)
            // The notification is sent only for a device with enabled == 1 whose panel isTakeOn
            // and which has no entry yet in addWiredDeviceMap.
            if (wiredDevice.enabled != null && wiredDevice.enabled == 1 && panel != null && panel.isTakeOn
                && Business.addWiredDeviceMap.get(deviceId) == null) {
                val mid = wiredDevice.mid
                val device = Business.getMainDevice(mid)
                // addr and code are fixed at 0 and param is empty. deviceName and productKey come
                // from the device looked up by mid and may be null.
                val json = JSONObject().apply {
                    put("mid", mid)
                    put("addr", 0)
                    put("code", 0)
                    put("param", "")
                    put("deviceName", device?.deviceName)
                    put("productKey", device?.productKey)
                }
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                // The request is tied to this fragment's lifecycle through bindAutoDispose, and
                // the two consumers receive the success and error outcomes.
                presenter.client.notificationSubDevice(body).configuration()
                    .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(
                        ActionConsumer3(5, PresenterAction(presenter, 2)),
                        ActionConsumer3(6, PresenterAction(presenter, 3))
                    )
            }
        }
    }

    /**
     * Read in run: from this elapsed value onward, message 5 is sent on every change.
     */
    private var tipTime=0

    override fun run() {
        // Polls every 50 ms until elapsedTime changes, handles that value once, then sleeps 950
        // ms, so each value is acted on about once per second.
        while (!pollThread.isInterrupted && !finished) {
            Thread.sleep(50)
            if (lastElapsed != countDownProgress.elapsedTime) {
                lastElapsed = countDownProgress.elapsedTime
                // For example, with tipTime 5, message 5 goes out at elapsed 5 and at every later
                // change.
                if (lastElapsed >= tipTime){
                    handler.sendEmptyMessage(5)
                }
                // At elapsed 10 the recorded add result decides. Result 1 sends 4. Any other or
                // null result sends 1 if the device predates addWiredTimestamp, and 2 otherwise.
                // No map entry sends nothing.
                if (lastElapsed == 10L) {
                    val addWiredDeviceResult=Business.addWiredDeviceMap.get(deviceId)
                    addWiredDeviceResult?.let {
                        val result = it.result
                        if (result==null||result != 1) {
                            val wiredMainDevice=Business.getMainDeviceByDid(deviceId)
                            if (wiredMainDevice != null && wiredMainDevice.createTime < addWiredTimestamp) {
                                handler.sendEmptyMessage(1)
                            }else{
                                handler.sendEmptyMessage(2)
                            }

                        }else{
                            handler.sendEmptyMessage(4)
                        }
                    }
                }
                // At elapsed 20, an already-known device whose panel in deviceList isTakeOn sends
                // 3; otherwise nothing is sent.
                if (lastElapsed == 20L){
                    val  wiredMainDevice=Business.getMainDeviceByDid(deviceId)
                    if (wiredMainDevice != null && wiredMainDevice.createTime < addWiredTimestamp) {
                        val mainDevicePanel = Business.getMainDevicePanel(
                            Business.deviceList, wiredMainDevice.mid
                        )
                        if (mainDevicePanel != null && mainDevicePanel.isTakeOn) {
                            handler.sendEmptyMessage(3)
                        }
                    }
                }
                Thread.sleep(950)
            } else {
                // Logged on each 50 ms poll while the value is unchanged.
                Logger2.logError(
                    TAG,
                    "count:" + lastElapsed + "  == countDownProgress.elapsedTime, continue"
                )
            }
        }
    }


    // 处理按键事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back asks for confirmation with the stop hint and consumes the key. Its confirm action
        // uses code 0, while the on-screen back button in initView uses code 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setConfirmButton(
                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                WiredMainDeviceClickAction(this, 0)
            )
            builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
            builder.create(false).show()
            return true
        }
        return false
    }


    companion object {

        @JvmField
        val DEFAULT_ERROR = 0
    }

    /**
     * Posts the device check to the main thread after 500 ms with DEFAULT_ERROR as its code.
     */
    fun checkMainDeviceDelayed(MID: String, name: String) {
        Handler(Looper.getMainLooper()).postDelayed(
            WiredMainDeviceTask(
                MID,
                this,
                DEFAULT_ERROR
            ), 500
        )
    }

    /**
     * Uses WiredMainDeviceMessageHandler on the main looper, so the codes sent from run are
     * handled on the UI thread.
     */
    private val handler= Handler(
        Looper.getMainLooper(),
        WiredMainDeviceMessageHandler(this)
    )

    /**
     * Starts at -1 so the first elapsed value read always counts as a change.
     */
    private var lastElapsed = -1L

    /**
     * Volatile because dealEvent writes it on the main thread while run reads it on the poll
     * thread.
     */
    @Volatile
    private var finished = false
}
