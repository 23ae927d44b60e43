/*
 * Shows and drives a single port of an irrigation controller, picked by the MID, addr and port
 * arguments. Each refresh reads the controller, the port device and both panel states back from
 * Business into fields, then repaints the port's colour, status, countdown, next plan time and
 * rain-delay flag. The buttons start manual watering, open the plan page or set a rain delay
 * through the DeviceControlRequest presenter; it answers through the ModeCallback methods, which
 * record the operation time or show a toast and repaint. Event-bus messages drive repeated
 * repaints and countdown updates while the fragment is resumed.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util3.ViewUtils
import app.bundle.BundleUtils
import app.base.ModeCallback
import android.text.style.TextAppearanceSpan
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.bean.T4Date
import app.device.hcs008frf.DispatchHandler
import app.dispatch.PollingThread
import app.device3.DeviceControlRequest
import app.gateway.ViewHelpers.logNumberFormatException
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.StringKey
import app.util2.LocaleText
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 控制器端口操作页面
 */
class TiCoreControllerPortFragment : BaseMvpFragment<DeviceControlRequest>(), ModeCallback {
    /**
     * Placeholders until onCreate overwrites them from the arguments: mid selects the controller,
     * addr selects the port device under it and port selects the port inside that device; a
     * missing int argument reads as 0.
     */
    var mid: String = ""
    var addr: Int = 1
    var port: Int = 1

    /**
     * 控制器设备信息
     */
    var mainDevice: MainDevice? = null

    /**
     * 端口设备信息
     */
    var subDevice: SubDevice? = null

    /**
     * 控制器面板状态
     */
    private var mainDevicePanel: DevicePanel? = null

    /**
     * 端口面板状态
     */
    private var subDevicePanel: DevicePanel? = null

    /**
     * Bound in initData and tinted in refreshUi; workMode 1 shows the irrigation animation and
     * workMode 2 shows the mist animation in ivWateringStatus.
     */
    private lateinit var irrigationAnimDrawable: AnimationDrawable
    private lateinit var mistAnimDrawable: AnimationDrawable
    /**
     * Started in initData and interrupted in onDestroy, so it runs for the fragment's whole life.
     */
    private val countdownThread = PollingThread(this, 8)

    /**
     * All view fields below are lateinit and bound in initData, so any code that reads them must
     * run after initData.
     */
    lateinit var btnContinuous: Button
    lateinit var btnPlan: Button
    lateinit var btnRainDelay: Button
    private lateinit var tvNextWork: TextView
    private lateinit var tvRemainWatering: TextView
    private lateinit var tvName: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvRemainTime: TextView
    private lateinit var ivWateringStatus: ImageView
    private lateinit var remainTimeView: ConstraintLayout
    private lateinit var tvStatus: TextView
    private lateinit var nextPlanView: ConstraintLayout
    private lateinit var bgRing: ImageView
    private lateinit var tvNextPlanHint: TextView
    private lateinit var llRainDelayHint: LinearLayout
    private lateinit var ivRainDelay: ImageView
    private lateinit var tvRainDelayHint: TextView

    /**
     * Starts as the theme's highlight colour and is replaced by a valid six-digit hex colour from
     * the port device's style; it is kept across refreshes, so the last valid style colour stays
     * until another one is seen.
     */
    private var digitalColor = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Grey hex without the leading '#', used for all tinting while the controller or the port is
     * offline.
     */
    private val defaultColor = "CCCCCC"

    val refreshTask = DispatchHandler(this, 2)

    /**
     * At most one rain-delay toast is kept; onModeSelected and onDestroy close it before dropping
     * the reference.
     */
    private var toastDialog: DelayToastDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_ti_controller_port
    }

    /**
     * Reads btnContinuous, btnPlan and btnRainDelay, so it depends on initData having bound them
     * already, or the lateinit access throws.
     */
    override fun initView() {
        btnContinuous.setClickListener {
            // Manual watering of this port: the picked duration starts it (mode 1); the result
            // comes back through onModeClear.
            if (mainDevice?.enabled != 1) {
                AppUtils.showToast(LocaleText.getText(key = StringKey.GATEWAY_DISABLE_HINT))
            } else if (mainDevicePanel?.isTakeOn != true || subDevicePanel?.isTakeOn != true) {
                // A null panel counts as offline, because only an explicit true passes this test
                // for both the controller and the port.
                AppUtils.showToast(LocaleText.getText(key = StringKey.DEVICE_OFFLINE))
            } else if (!Business.canOperateDevice(mid, subDevice?.sid)) {
                // Business decides whether this controller and port device may be operated now; a
                // refused request only shows a toast.
                AppUtils.showToast(LocaleText.getText(key = StringKey.FREQUENTLY_OPERATE_HINT))
            } else {
                // Without stored port parameters or a stored duration, the dialog opens with 600
                // as its starting value.
                val portInfo = ControllerPortParam.getPortParam(subDevice?.getPortParamByPort(port) ?: "")
                ValveDurationDialog(hostContext, portInfo?.duration ?: 600, "").showWithCallbacks { seconds: Any? ->
                    presenter.setDeviceMode(mid, mainDevice?.iotId, addr, port, 1, seconds as Int)
                }
            }
        }
        btnPlan.setClickListener {
            // Passes the same MID, addr and port keys that onCreate reads, so the plan page
            // addresses the same port.
            startFragment(TiCoreControllerPortPlanFragment().apply { arguments = Bundle().apply {
                putString("MID", mid)
                putInt("addr", addr)
                putInt("port", this@TiCoreControllerPortFragment.port)
            } })
        }
        btnRainDelay.setClickListener {
            // Rain delay of this port: the picked 24/48/72 h become the port's rain-delay end date
            // (1, 2 or 3 days on); the result comes back through onModeSelected.
            val device = subDevice
            // When the port device or its parsed parameters are null, the button does nothing once
            // the gateway-enabled check passes.
            val portInfo = ControllerPortParam.getPortParam(device?.getPortParamByPort(port) ?: "")
            if (mainDevice?.enabled != 1) {
                AppUtils.showToast(LocaleText.getText(key = StringKey.GATEWAY_DISABLE_HINT))
            } else if (device != null && portInfo != null) {
                RainDelaySelectDialog.DialogBuilder(hostContext).apply {
                    setListener { duration ->
                        portInfo.rainDelayDate = T4Date.getT4DateAfterDays(duration.ordinal + 1)
                        // The new rain-delay date is written into the copy's param string for this
                        // port, and that string is sent to the presenter together with the device
                        // name and chosen duration.
                        val copy = device.copy()
                        copy.setPortParam(portInfo.getParamByPort(), port)
                        presenter.setSubDevice(device.name, mid, mainDevice?.iotId, addr, copy.param, duration)
                    }
                }.dialog.show()
            }
        }
        // 按下时的点击反馈
        btnContinuous.setOnTouchListener { v, event ->
            when (event.action) {
                // Dims the button while pressed and restores it on release or cancel.
                MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // Returning false leaves the event unconsumed, so the click listener set above still
            // fires.
            false
        }
        btnPlan.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
        btnRainDelay.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // Same press feedback as the other two buttons.
            false
        }

    }

    /**
     * Runs on the main thread; messages that fail the BundleUtils check are ignored.
     * UPDATE_WORK_TIME only refreshes the countdown, while status changes, completions and home
     * updates repaint the whole page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.isValidMessage(msg, "msg", "multi")) {
            if (Action.UPDATE_WORK_TIME == msg.action) {
                // No countdown update while the port panel reports bat 3, the no-power state in
                // which refreshUi hides the remaining-time view.
                if (subDevicePanel?.bat != 3) updateRemainTime()
            } else if (Action.UPDATE_STATUS_CHANGE == msg.action || Action.UPDATE_STATUS_COMPLETE == msg.action) {
                Logger2.e(TAG, "UPDATE_STATUS_CHANGE")
                refreshUi()
            } else if (Action.UPDATE_HOME_FRAGMENT == msg.action) {
                refreshUi()
            }
        }
    }

    /**
     * Reads the port address before any view exists, then loads the device data; the views are
     * painted later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        // May finish the host activity when the controller or port device cannot be found.
        refreshDeviceData()
    }


    /**
     * Rebinds the presenter to this fragment, sets the localized labels, then repaints; refreshUi
     * returns early unless isResumed is true.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvNextWork.text = LocaleText.getText(key = StringKey.CONTROLLER_NEXT_IRRIGATION_TIME)
        tvRemainWatering.text = LocaleText.getText(key = StringKey.CONTROLLER_REMAIN_WATERING_TIME)
        btnContinuous.text = LocaleText.getText(key = StringKey.DEVICE_MANUAL_CONTROL)
        btnPlan.text = LocaleText.getText(key = StringKey.PLAN_TITLE)
        btnRainDelay.text = LocaleText.getText(key = StringKey.IRRIGATION_DELAY)
        tvRainDelayHint.setText(LocaleText.getText(key = StringKey.IRRIGATION_DELAY_TURN_ON_HINT))
        // Text colours and visibilities come only from refreshUi and updateRemainTime.
        refreshUi()
    }

    /**
     * Creates the presenter, binds every view field, applies the theme font styles to the three
     * buttons, loads both animations and starts the countdown thread.
     */
    override fun initData() {
        presenter = DeviceControlRequest()
        presenter.view = this
        btnContinuous = requireView().findViewById(R.id.btn_continuous)
        btnRainDelay = requireView().findViewById(R.id.btn_rain_delay)
        btnPlan = requireView().findViewById(R.id.btn_plan)
        tvNextWork = requireView().findViewById(R.id.tvNextWork)
        tvRemainWatering = requireView().findViewById(R.id.tvRemainWatering)
        tvName = requireView().findViewById(R.id.tvName)
        tvDate = requireView().findViewById(R.id.tvDate)
        tvTime = requireView().findViewById(R.id.tvTime)
        tvStatus = requireView().findViewById(R.id.tvStatus)
        tvRemainTime = requireView().findViewById(R.id.tvRemainTime)
        ivWateringStatus = requireView().findViewById(R.id.ivWateringStatus)
        remainTimeView = requireView().findViewById(R.id.remain_time_layout)
        nextPlanView = requireView().findViewById(R.id.next_plan_layout)
        bgRing = requireView().findViewById(R.id.bg_ring)
        tvNextPlanHint = requireView().findViewById(R.id.tvNextPlanHint)
        llRainDelayHint = requireView().findViewById(R.id.llRainDelayHint)
        ivRainDelay = requireView().findViewById(R.id.ivRainDelay)
        tvRainDelayHint = requireView().findViewById(R.id.tvRainDelayHint)
        UiConfigUtils.applyFontStyle(btnPlan, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        UiConfigUtils.applySelectedTextStyle(
            btnContinuous,
            UiConfigHolder.getUiConfig().fontStyle.level_5_title,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t4,
            UiConfigHolder.getUiConfig().fontStyle.level_5_title
        )
        UiConfigUtils.applySelectedTextStyle(
            btnRainDelay,
            UiConfigHolder.getUiConfig().fontStyle.level_5_title,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t4,
            UiConfigHolder.getUiConfig().fontStyle.level_5_title
        )
        // The casts require these drawables to be animation lists; any other drawable type throws
        // here.
        irrigationAnimDrawable =
            resources.getDrawable(R.drawable.ic_tiui_irrigation_anim) as AnimationDrawable
        mistAnimDrawable = resources.getDrawable(R.drawable.ic_tiui_mist_anim) as AnimationDrawable
        // Paired with the interrupt in onDestroy.
        countdownThread.start()
    }

    /**
     * A null or unknown duration maps to 0 hours and shows the turn-off hint instead of the
     * turn-on hint.
     */
    override fun onModeSelected(delayDuration: DelayDuration?) {
        val hour = when (delayDuration) {
            DelayDuration.DURATION_24 -> 24
            DelayDuration.DURATION_48 -> 48
            DelayDuration.DURATION_72 -> 72
            else -> 0
        }
        var text = if (hour > 0) {
            // For DURATION_48 the placeholder [hour_num] becomes "48" in the localized text.
            LocaleText.getText(key = StringKey.RAIN_DELAY_TURN_ON_HINT).replace("[hour_num]", hour.toString())
        } else {
            LocaleText.getText(key = StringKey.RAIN_DELAY_TURN_OFF_HINT)
        }
        // Closes a toast that is still showing before the new one replaces the reference, so only
        // one is ever on screen.
        if (toastDialog?.isShowing == true) {
            toastDialog?.dismiss()
            toastDialog?.cancel()
            toastDialog = null
        }
        toastDialog = DelayToastDialog.DialogBuilder(this.hostContext).apply {
            this.dialog.hintView.text = text


        }.build()
        toastDialog?.show()
        // Repaints so the rain-delay button and hint follow the new state.
        refreshUi()
    }

    /**
     * Records the operation time under the port device's mid and sid after a mode change succeeds;
     * it does nothing when subDevice is null.
     */
    override fun onModeClear() {
        if (subDevice != null) Business.setLastOperateTime(subDevice?.mid ?: "", subDevice!!.sid)
    }

    /**
     * Stops the countdown thread and closes a toast that is still showing, so no dialog outlives
     * the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownThread.interrupt()
        if (toastDialog != null && toastDialog?.isShowing == true) {
            toastDialog?.dismiss()
            toastDialog?.cancel()
            toastDialog = null
        }
    }

    /**
     * 刷新设备数据
     */
    private fun refreshDeviceData() {
        // Loads the controller, then the port device, and finishes the host activity as soon as
        // either is missing; the panels are only reloaded when both exist, so in that case they
        // keep their old values.
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mid)
        // The port panel is looked up by controller mid, port device addr and port number.
        subDevicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, port, 0)
    }

    /**
     * 刷新界面
     */
    fun refreshUi() {
        // Does nothing unless the fragment is resumed, which keeps it from touching views outside
        // the visible lifecycle; every call reloads the data from Business first.
        if (!isResumed) return
        refreshDeviceData()
        val style: String? = subDevice?.style

        val logTag = TAG
        val input: String? = style
        // Only the first comma-separated part of the style is used as a colour; "33AAFF,x" gives
        // digitalColor "33AAFF". A six-character part that is not valid hex, such as "ZZZZZZ",
        // throws in parseColor, is logged and leaves the previous colour in place.
        if (!input.isNullOrEmpty()) {
            val split = input.split(",")
            if (split[0].length == 6) {
                try {
                    Color.parseColor("#" + split[0])
                    digitalColor = split[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.e(logTag, "\u5b57\u4f53\u989c\u8272\u9519\u8bef")
                }
            }
            if (split.size > 1) {
                val secondPart = split[1]
            }
        }
        // The highlight colour is used only when both the controller and the port panel are
        // online; otherwise everything turns grey.
        var drawColor =
            if (subDevicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) digitalColor else this.defaultColor
        val parseColor =
            ViewUtils.parseColorString("#", drawColor)
        // SRC_IN keeps each image's shape and alpha but swaps its pixels for the single tint
        // colour.
        irrigationAnimDrawable.colorFilter =
            PorterDuffColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        mistAnimDrawable.colorFilter = PorterDuffColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        ivRainDelay.setColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        bgRing.setColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        tvNextWork.setTextColor(parseColor)
        tvRemainWatering.setTextColor(parseColor)
        tvName.setTextColor(parseColor)
        tvDate.setTextColor(parseColor)
        tvTime.setTextColor(parseColor)
        tvStatus.setTextColor(parseColor)
        tvRemainTime.setTextColor(parseColor)
        tvNextPlanHint.setTextColor(parseColor)
        tvRainDelayHint.setTextColor(parseColor)
        if (subDevicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) drawColor = digitalColor
        Color.parseColor("#" + drawColor)
        // An empty or null port description clears the name instead of keeping the old text.
        if (subDevice != null) tvName.text = if (subDevice?.getDescByPort(port)
                .isNullOrEmpty()
        ) "" else subDevice?.getDescByPort(port)
        // Offline is the default status text, replaced below when the port panel is present.
        tvStatus.text = LocaleText.getText(key = StringKey.STATUS_OFFLINE)
        if (subDevicePanel != null) {
            // bat 3 is treated as no power: only the status line stays visible and manual watering
            // is shown as not active.
            if (subDevicePanel?.bat == 3) {
                //没电
                tvStatus.text = LocaleText.getText(StringKey.CONTROLLER_NO_POWER)
                tvStatus.visibility = View.VISIBLE
                btnContinuous.isSelected = false
                nextPlanView.visibility = View.GONE
                remainTimeView.visibility = View.GONE

            } else {
                // With both panels online the status starts as "no current watering schedule"; a
                // workMode other than 0, 1 or 2 keeps that text but leaves the visibilities as
                // they were.
                if (mainDevicePanel?.isTakeOn == true && subDevicePanel?.isTakeOn == true) {
                    tvStatus.text = LocaleText.getText(StringKey.NO_CURRENT_WATERING_SCHEDULE)
                    // 0 is idle, 1 is irrigating and 2 is misting, judged by the animation each
                    // branch starts.
                    when (subDevicePanel?.workMode) {
                        0 -> {
                            updateRemainTime()
                            irrigationAnimDrawable.stop()
                            mistAnimDrawable.stop()
                            tvStatus.visibility = View.VISIBLE
                            remainTimeView.visibility = View.GONE
                            nextPlanView.visibility = View.GONE
                            btnContinuous.isSelected = false
                            if (subDevicePanel?.bat == 3) {
                                //没电
                                tvStatus.text = LocaleText.getText(StringKey.CONTROLLER_NO_POWER)
                            } else {
                                // 显示下次浇灌时间，如果没有时间就显示当前无浇灌
                                var nextTime = subDevice?.getPortNextPlanTime(port).orEmpty()
                                // Expects fixed positions in the form yyyy?MM?dd?HH?mm; the
                                // separators are never checked. A non-numeric field throws
                                // NumberFormatException, which is caught below and falls back to
                                // the status line.
                                if (nextTime.isNotEmpty()) {
                                    try {
                                        val yearStr = nextTime.substring(0, 4)
                                        val monthStr = nextTime.substring(5, 7)
                                        val dayStr = nextTime.substring(8, 10)
                                        val hourStr = nextTime.substring(11, 13)
                                        val minuteStr = nextTime.substring(14, 16)
                                        val mInstance = Calendar.getInstance()
                                        mInstance.set(Calendar.YEAR, yearStr.toInt())
                                        mInstance[Calendar.MONTH] = monthStr.toInt() - 1
                                        mInstance[Calendar.DAY_OF_MONTH] = dayStr.toInt()
                                        mInstance[Calendar.HOUR_OF_DAY] = hourStr.toInt()
                                        mInstance[Calendar.MINUTE] = minuteStr.toInt()
                                        tvDate.text = LocaleText.formatDateTimeShort(
                                            Business.mHome?.dateFormat, mInstance.time
                                        )
                                        // timeUnit 1 selects the 12-hour clock: hour 0 becomes
                                        // "12" AM, 9 becomes "09" AM, 12 becomes "12" PM and 15
                                        // becomes "03" PM.
                                        if (Business.mHome?.timeUnit == 1) {
                                            val hourOfDay = hourStr.toInt()
                                            val am_pm: String = if (hourOfDay < 12) {
                                                LocaleText.getText(key = StringKey.DAY_MORNING)
                                            } else {
                                                LocaleText.getText(key = StringKey.DAY_AFTERNOON)
                                            }
                                            val hourText = if (hourOfDay < 12) {
                                                if (hourOfDay == 0) "12" else if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                                            } else {
                                                if (hourOfDay == 12) "12" else if ((hourOfDay - 12) < 10) "0${
                                                    (hourOfDay - 12)
                                                }" else "${(hourOfDay - 12)}"
                                            }
                                            // The language setting decides whether the AM/PM word
                                            // comes before or after the time.
                                            if (Business.languageBean.isApmStart()) {
                                                tvTime.text = "$am_pm $hourText:$minuteStr"
                                            } else {
                                                tvTime.text = "$hourText:$minuteStr $am_pm"
                                            }
                                        } else {
                                            val timeText = "$hourStr:$minuteStr"
                                            tvTime.text = timeText
                                        }
                                        // A parsed next plan replaces the status line with the
                                        // date and time block.
                                        nextPlanView.visibility = View.VISIBLE
                                        remainTimeView.visibility = View.GONE
                                        tvStatus.visibility = View.GONE
                                    } catch (e: NumberFormatException) {
                                        // On a parse failure the status line is shown and both
                                        // time blocks are hidden.
                                        logNumberFormatException(e, Logger2, TAG)
                                        nextPlanView.visibility = View.GONE
                                        remainTimeView.visibility = View.GONE
                                        tvStatus.visibility = View.VISIBLE
                                    }

                                } else {
                                    // With no next plan time the "no current watering schedule"
                                    // status stays visible.
                                    nextPlanView.visibility = View.GONE
                                    remainTimeView.visibility = View.GONE
                                    tvStatus.visibility = View.VISIBLE
                                }
                            }
                        }

                        // Manual watering shows as active only while both panels stay online; the
                        // irrigation animation runs and the mist animation stops.
                        1 -> {
                            updateRemainTime()
                            nextPlanView.visibility = View.GONE
                            tvStatus.visibility = View.GONE
                            remainTimeView.visibility = View.VISIBLE
                            btnContinuous.isSelected = mainDevicePanel?.isTakeOn == true && subDevicePanel?.isTakeOn == true
                            ivWateringStatus.setImageDrawable(irrigationAnimDrawable)
                            irrigationAnimDrawable.start()
                            mistAnimDrawable.stop()
                        }

                        // Same as mode 1 but with the mist animation.
                        2 -> {
                            updateRemainTime()
                            nextPlanView.visibility = View.GONE
                            tvStatus.visibility = View.GONE
                            remainTimeView.visibility = View.VISIBLE
                            btnContinuous.isSelected = mainDevicePanel?.isTakeOn == true && subDevicePanel?.isTakeOn == true
                            ivWateringStatus.setImageDrawable(mistAnimDrawable)
                            irrigationAnimDrawable.stop()
                            mistAnimDrawable.start()
                        }
                    }
                } else {
                    // With the port panel present but the controller or port offline, only the
                    // offline status is shown.
                    tvStatus.visibility = View.VISIBLE
                    btnContinuous.isSelected = false
                    nextPlanView.visibility = View.GONE
                    remainTimeView.visibility = View.GONE
                }
            }
        } else {
            // Without a port panel the page stays in the offline state.
            tvStatus.visibility = View.VISIBLE
            btnContinuous.isSelected = false
            nextPlanView.visibility = View.GONE
            remainTimeView.visibility = View.GONE
        }
        // The rain-delay button and its hint follow the port's stored rain-delay date; missing or
        // unparsable parameters count as no delay.
        var params: String = subDevice?.getPortParamByPort(port).orEmpty()
        var rainDelayDate = ControllerPortParam.getPortParam(params)?.rainDelayDate
        if (rainDelayDate?.isOpen() == true) {
            btnRainDelay.isSelected = true
            llRainDelayHint.visibility = View.VISIBLE
        } else {
            btnRainDelay.isSelected = false
            llRainDelayHint.visibility = View.GONE
        }
    }

    /**
     * 更新剩余浇灌时间和下次计划提示
     */
    private fun updateRemainTime() {
        // Called from every workMode branch of refreshUi and from UPDATE_WORK_TIME events; it
        // updates the countdown and the next plan hint, and changes the view layout only in the
        // case checked below.
        if (!isResumed) return
        if (subDevicePanel != null) {
            // Three span objects are needed because setting the same span object again on a
            // Spannable moves it instead of adding a second range.
            val sdf = TextAppearanceSpan(hostContext, R.style.tiui_port_time_spn_style)
            val sdf2 = TextAppearanceSpan(hostContext, R.style.tiui_port_time_spn_style)
            val sdf3 = TextAppearanceSpan(hostContext, R.style.tiui_port_time_spn_style)
            val ss = SpannableStringBuilder()
            // irrigationEndTime is compared with the current epoch time in seconds; the !! throws
            // when the panel has no end time.
            val remainTime =
                subDevicePanel?.irrigationEndTime!! - System.currentTimeMillis() / 1000
            // A past end time shows "00:00:00" instead of a negative countdown.
            if (remainTime < 0) {
                ss.append("00:00:00")
                // The ranges 0-2, 3-5 and 6-8 style each two-digit group and leave the colons
                // unstyled.
                ss.setSpan(sdf, 0, 2, 0)
                ss.setSpan(sdf2, 3, 5, 0)
                ss.setSpan(sdf3, 6, 8, 0)
                tvRemainTime.setText(ss, TextView.BufferType.SPANNABLE)
            } else {
                try {
                    // With 3725 seconds left: hour 3725/3600 = 1, minute 3725/60%60 = 2 and second
                    // 3725%60 = 5, giving "01:02:05".
                    val hour = remainTime / 60 / 60
                    val hourStr = if (hour < 10) "0$hour" else "$hour"
                    val minute = remainTime / 60 % 60
                    val minuteStr = if (minute < 10) "0$minute" else "$minute"
                    val second = remainTime % 60
                    val secondStr = if (second < 10) "0$second" else "$second"
                    ss.append("$hourStr:$minuteStr:$secondStr")
                    ss.setSpan(sdf, 0, 2, 0)
                    ss.setSpan(sdf2, 3, 5, 0)
                    ss.setSpan(sdf3, 6, 8, 0)
                    tvRemainTime.setText(ss, TextView.BufferType.SPANNABLE)
                    // 只有剩余时间未单独显示时才切换显示
                    if (!(remainTimeView.visibility == View.VISIBLE &&
                            tvStatus.visibility != View.VISIBLE &&
                            nextPlanView.visibility != View.VISIBLE)
                    ) {
                        // Unless the countdown is already the only view shown, a port that is
                        // online and not idle is switched to show the countdown.
                        if (subDevicePanel!!.isTakeOn == true && mainDevicePanel?.isTakeOn == true) {
                            if (subDevicePanel!!.workMode != 0) {
                                remainTimeView.visibility = View.VISIBLE
                                tvStatus.visibility = View.GONE
                                nextPlanView.visibility = View.GONE
                            }
                        }
                    }
                } catch (e: NumberFormatException) {
                    ss.append("--:--:--")
                    ss.setSpan(sdf, 0, 2, 0)
                    ss.setSpan(sdf2, 3, 5, 0)
                    ss.setSpan(sdf3, 6, 8, 0)
                    tvRemainTime.setText(ss, TextView.BufferType.SPANNABLE)
                }
            }

            // A missing end time is passed as 0 when the next plan time is looked up.
            val endTime = subDevicePanel?.irrigationEndTime ?: 0L
            // Parsed with the same fixed positions as in refreshUi, but shown as one label line
            // instead of separate date and time views.
            val nextTime = subDevice?.getPortNextPlanTimeNew(port, endTime).orEmpty()
            if (nextTime.isNotEmpty()) {
                try {
                    val yearStr = nextTime.substring(0, 4)
                    val monthStr = nextTime.substring(5, 7)
                    val dayStr = nextTime.substring(8, 10)
                    val hourStr = nextTime.substring(11, 13)
                    val minuteStr = nextTime.substring(14, 16)
                    val mInstance = Calendar.getInstance()
                    mInstance.set(Calendar.YEAR, yearStr.toInt())
                    mInstance[Calendar.MONTH] = monthStr.toInt() - 1
                    mInstance[Calendar.DAY_OF_MONTH] = dayStr.toInt()
                    mInstance[Calendar.HOUR_OF_DAY] = hourStr.toInt()
                    mInstance[Calendar.MINUTE] = minuteStr.toInt()
                    var nextTimeStr = LocaleText.formatDateTimeShort(
                        Business.mHome?.dateFormat, mInstance.time
                    )
                    if (Business.mHome?.timeUnit == 1) {
                        val hourOfDay = hourStr.toInt()
                        val am_pm: String = if (hourOfDay < 12) {
                            LocaleText.getText(key = StringKey.DAY_MORNING)
                        } else {
                            LocaleText.getText(key = StringKey.DAY_AFTERNOON)
                        }
                        val hourText = if (hourOfDay < 12) {
                            if (hourOfDay == 0) "12" else if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                        } else {
                            if (hourOfDay == 12) "12" else if ((hourOfDay - 12) < 10) "0${
                                (hourOfDay - 12)
                            }" else "${(hourOfDay - 12)}"
                        }
                        if (Business.languageBean.isApmStart()) {
                            nextTimeStr += " $am_pm $hourText:$minuteStr"
                        } else {
                            nextTimeStr += " $hourText:$minuteStr $am_pm"
                        }
                    } else {
                        nextTimeStr += " $hourStr:$minuteStr"
                    }
                    var nextTimeStrTemp = LocaleText.getText(key = StringKey.NEXT_PLAN_TIME)
                    // zh-CN gets the full-width colon, every other language an ASCII colon.
                    if (Business.language == "zh-CN") {
                        nextTimeStrTemp += "："
                    } else {
                        nextTimeStrTemp += ":"
                    }

                    nextTimeStrTemp += nextTimeStr
                    // Resets the text and marquee settings only when the text changed or the hint
                    // was hidden, so a countdown tick with the same next time leaves the scrolling
                    // hint alone.
                    if (tvNextPlanHint.text.toString() != nextTimeStrTemp || tvNextPlanHint.visibility == View.GONE) {
                        tvNextPlanHint.visibility = View.VISIBLE
                        tvNextPlanHint.text = nextTimeStrTemp
                        //启用跑马灯
                        tvNextPlanHint.ellipsize = TextUtils.TruncateAt.MARQUEE
                        //设置是否在一行显示
                        tvNextPlanHint.isSingleLine = true
                        //必须设置成true，否则tv无法滚动
                        tvNextPlanHint.isSelected = true
                        // The marquee scrolls only while the TextView is selected, single-line and
                        // focusable.
                        tvNextPlanHint.isFocusable = true
                        //设置一直获取焦点
                        tvNextPlanHint.isFocusableInTouchMode = true
                    }

                } catch (e: NumberFormatException) {
                    // A malformed next plan time hides the hint instead of showing partial text.
                    tvNextPlanHint.visibility = View.GONE
                }
            } else {
                tvNextPlanHint.visibility = View.GONE

            }

        }
    }


}
