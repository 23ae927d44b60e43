/*
 * Shows and controls one port of a sub device: the watering state, a countdown of the remaining
 * watering time, the next planned run, the last water usage, and readings from a soil sensor
 * linked to the port. onCreate reads the device id, address and port from the arguments and looks
 * up the devices and panels through Business. onResume sets the labels, resolves the linked soil
 * sensor panel and calls refreshView, which repaints everything from the panels. EventBus status
 * messages reload the panels and repaint the same way. A TimerThread is started in onStart and
 * interrupted in onStop, and startOperation opens a dialog chosen by the port's current work mode.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import app.action.ActionDispatcher
import app.bundle.BundleUtils
import org.greenrobot.eventbus.Subscribe
import android.text.style.TextAppearanceSpan
import app.controller.settings.ControllerPortAction
import app.controller.settings.ControllerPortTouchListener
import app.controller.settings.DeferredAction
import app.base.ModeCallback
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.dialog.LinkSpan
import app.dialog.ValveDurationDialog
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.device3.DeviceControlRequest
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import app.strings.StringSplitter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.util.Calendar

/**
 * Fragment for a single controller port; DeviceControlRequest is the presenter, and ModeCallback
 * lets mode dialogs report back through onModeSelected and onModeClear.
 */
class ControllerPortFragment : BaseMvpFragment<DeviceControlRequest>(), ModeCallback {

    /**
     * Looked up in onCreate by deviceMid; subDevice is looked up again on every resume and status
     * message, so it follows the Business cache rather than holding a fixed copy.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    /**
     * A new thread is created on each onStart and interrupted and dropped on onStop, so at most
     * one exists per fragment at a time.
     */
    var refreshThread: TimerThread? = null
    /**
     * mainDevicePanel is replaced on each refreshView from Business.deviceList; refreshView gives
     * up early if no panel is found there.
     */
    var mainDevicePanel: DevicePanel? = null
    var subDevicePanel: DevicePanel? = null
    /**
     * Panel built by hand for the soil sensor linked to this port; null means no linked sensor,
     * and refreshView then shows "--" placeholders.
     */
    var soilDevicePanel: DevicePanel? = null
    /** The last setDeviceMode request sent from the mode dialog. */
    var modeRequest: io.reactivex.disposables.Disposable? = null

    /**
     * Loaded in initData; refreshView tints them with the current color and starts or stops them
     * by work mode.
     */
    lateinit var irrigationAnimDrawable: AnimationDrawable
    lateinit var mistAnimDrawable: AnimationDrawable

    lateinit var btnContinuous: Button
    lateinit var btnMist: Button
    lateinit var btnPlan: Button
    lateinit var btnStatistics: Button
    lateinit var tvLastWaterCons: TextView
    lateinit var tvNextWork: TextView
    lateinit var tvRemainWatering: TextView
    lateinit var tvRemainTime: TextView
    lateinit var tvName: TextView
    lateinit var tvValue: TextView
    lateinit var tvDate: TextView
    lateinit var tvAmPm: TextView
    lateinit var tvTime: TextView
    lateinit var tvDay: TextView
    lateinit var tvTemperature: TextView
    lateinit var tvHumidity: TextView
    lateinit var ivWateringStatus: ImageView
    lateinit var remainTimeView: ConstraintLayout
    lateinit var lastWaterView: ConstraintLayout
    lateinit var nextPlanView: ConstraintLayout
    lateinit var bgRing: ImageView
    lateinit var ivWater: ImageView

    /**
     * Filled from the fragment arguments in onCreate; Bundle.getInt returns 0 for a missing key,
     * so the initial value 1 does not survive onCreate.
     */
    var deviceMid = ""
    var addr = 1
    var port = 1
    /**
     * refreshView sets this to false when the remaining-time view is shown and to true when the
     * last-water view is shown.
     */
    var showingRemainTime = true
    @JvmField val refreshTask = DispatchHandler(this, 3)

    /**
     * Hex colors without the leading '#', which is added at each parseColor call; activeColor may
     * be replaced by the first entry of the sub device style in refreshView.
     */
    private var activeColor = "FFFFFF"
    private val inactiveColor = "CCCCCC"

    /**
     * Runs on the main thread, and only for messages that BundleUtils.matchesEventType accepts for
     * the keys "msg" and "multi". UPDATE_WORK_TIME only redraws the countdown. Status change and
     * completion messages reload the panels and repaint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.matchesEventType(msg, "msg", "multi")) {
            if (msg.action === Action.UPDATE_WORK_TIME) {
                updateRemainTime()
            } else if (msg.action === Action.UPDATE_STATUS_CHANGE || msg.action === Action.UPDATE_STATUS_COMPLETE) {
                // 如果子设备存在
                Logger2.logError(tag, "UPDATE_STATUS_CHANGE")
                // If the sub device is no longer in the cache, nothing is updated or redrawn.
                subDevice = Business.getSubDevice(deviceMid, addr)
                if (subDevice != null) {
                    mainDevicePanel?.statusParam = Business.getMainStatusParam(deviceMid)
                    mainDevicePanel?.statusTime = Business.getMainStatusTimestamp(deviceMid)
                    subDevicePanel?.statusParam = Business.getSubDevicePortStatusParam(deviceMid, addr, port)
                    subDevicePanel?.statusTime = Business.getSubDeviceStatusTimestamp(deviceMid, addr)
                    // With no stored port parameter, an empty string is parsed; a null result,
                    // like a soilDevice of 0, counts as no linked sensor.
                    var portparam = subDevice?.getPortParamByPort(port) ?: ""
                    val controllerportparam = ControllerPortParam.getPortParam(portparam)
                    // 如果端口关联了土壤传感器
                    if (controllerportparam != null && controllerportparam.soilDevice != 0) {
                        // 查找当前端口关联的土壤传感器是否存在
                        val soilSubDevice = Business.getSubDevice(deviceMid, controllerportparam.soilDevice)
                        if (soilSubDevice != null) {
                            // The sensor panel id is the device mid joined with the sensor address
                            // by "_". Its status is always read from port 1 of the sensor, while
                            // its description uses this fragment's port.
                            val soilSubDevicePanel = DevicePanel(deviceMid + "_" + soilSubDevice.addr,
                                soilSubDevice.name ?: "",
                                soilSubDevice.getDescByPort(port), soilSubDevice.addr, 1,
                                soilSubDevice.modelCode, soilSubDevice.model, soilSubDevice.pcode, soilSubDevice.softVer,
                                Business.getSubDevicePortStatusParam(deviceMid, soilSubDevice.addr, 1))
                            soilDevicePanel = soilSubDevicePanel
                        } else {
                            // Cleared when the linked address no longer resolves to a sub device,
                            // so refreshView falls back to placeholders.
                            soilDevicePanel = null
                        }
                    } else {
                        soilDevicePanel = null
                    }
                    refreshView()
                }
            }
        }
    }

    /**
     * Layout whose views initData looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_controller_port
    }

    /**
     * Needs the buttons and text views that initData assigns; calling it earlier fails on the
     * lateinit fields. The integer given to each ControllerPortAction selects which action runs,
     * and the touch listeners get their own codes 0 to 3.
     */
    override fun initView() {
        ViewUtils.setOnSingleClickListener(btnContinuous, ControllerPortAction(this, 3))
        btnContinuous.setOnTouchListener(ControllerPortTouchListener(this, 0))
        btnMist.setOnTouchListener(ControllerPortTouchListener(this, 1))
        btnPlan.setOnTouchListener(ControllerPortTouchListener(this, 2))
        btnStatistics.setOnTouchListener(ControllerPortTouchListener(this, 3))
        ViewUtils.setOnSingleClickListener(btnMist, ControllerPortAction(this, 4))
        ViewUtils.setOnSingleClickListener(btnPlan, ControllerPortAction(this, 5))

        ViewUtils.setOnSingleClickListener(btnStatistics, ControllerPortAction(this, 6))
        ViewUtils.setOnSingleClickListener(tvTemperature, ControllerPortAction(this, 7))
        ViewUtils.setOnSingleClickListener(tvHumidity, ControllerPortAction(this, 0))
    }

    /**
     * requireArguments throws if the fragment was created without arguments. "MID" defaults to an
     * empty string, and the panels are fetched from Business.deviceList with sub-panel index 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        mainDevice = Business.getMainDevice(deviceMid)
        subDevice = Business.getSubDevice(deviceMid, addr)
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceMid)
        subDevicePanel = Business.getSubDevicePanel(Business.deviceList, deviceMid, addr, port, 0)
    }

    /**
     * Reattaches this view to the presenter and reapplies the localized labels each time the
     * fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this

        tvLastWaterCons.text = LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE)
        tvNextWork.text = LocaleText.getText(StringKey.CONTROLLER_NEXT_IRRIGATION_TIME)
        tvRemainWatering.text = LocaleText.getText(StringKey.CONTROLLER_REMAIN_WATERING_TIME)
        btnContinuous.text = LocaleText.getText(StringKey.CONTROLLER_CONTINUOUS_IRRIGATION)
        btnMist.text = LocaleText.getText(StringKey.CONTROLLER_MIST)
        btnPlan.text = LocaleText.getText(StringKey.PLAN_TITLE)
        btnStatistics.text = LocaleText.getText(StringKey.CONTROLLER_STATISTICS)

        // If the sub device has disappeared, this returns before any refresh, so the screen keeps
        // its last drawn state.
        subDevice = Business.getSubDevice(deviceMid, addr)
        if (subDevice == null) {
            return
        }
        var portparam = subDevice?.getPortParamByPort(port) ?: ""
        val controllerportparam = ControllerPortParam.getPortParam(portparam)
        // 如果端口关联了土壤传感器
        if (controllerportparam != null && controllerportparam.soilDevice != 0) {
            // 查找当前端口关联的土壤传感器是否存在
            val soilSubDevice = Business.getSubDevice(deviceMid, controllerportparam.soilDevice)
            // Unlike dealEventMsg, a linked address that no longer resolves leaves the previous
            // soilDevicePanel in place here.
            if (soilSubDevice != null) {
                val soilSubDevicePanel = DevicePanel(deviceMid + "_" + soilSubDevice.addr,
                    soilSubDevice.name ?: "",
                    soilSubDevice.getDescByPort(port), soilSubDevice.addr, 1,
                    soilSubDevice.modelCode, soilSubDevice.model, soilSubDevice.pcode, soilSubDevice.softVer,
                    Business.getSubDevicePortStatusParam(deviceMid, soilSubDevice.addr, 1))
                soilDevicePanel = soilSubDevicePanel
            }
        } else {
            soilDevicePanel = null
        }
        // The port status and its timestamp are refreshed before refreshView reads them.
        subDevicePanel?.statusParam = Business.getSubDevicePortStatusParam(deviceMid, addr, port)
        subDevicePanel?.statusTime = Business.getSubDeviceStatusTimestamp(deviceMid, addr)
        refreshView()
    }

    /**
     * Interrupts any leftover thread before creating a new one, so repeated starts never leave two
     * refresh threads running from this fragment.
     */
    override fun onStart() {
        super.onStart()
        refreshThread?.interrupt()
        refreshThread = null
        refreshThread = TimerThread(this, 1)
        refreshThread?.start()
    }

    override fun onStop() {
        super.onStop()
        refreshThread?.interrupt()
        refreshThread = null
    }

    /**
     * Creates the presenter, binds every lateinit view, and builds the selectable button icons and
     * the animation drawables used by refreshView.
     */
    override fun initData() {
        presenter = DeviceControlRequest()
        presenter.view = this
        btnContinuous = requireView().findViewById(R.id.btn_continuous)
        btnMist = requireView().findViewById(R.id.btn_mist)
        btnPlan = requireView().findViewById(R.id.btn_plan)
        btnStatistics = requireView().findViewById(R.id.btn_statistics)
        tvLastWaterCons = requireView().findViewById(R.id.tv_last_water_cons)
        tvNextWork = requireView().findViewById(R.id.tv_next_work)
        tvRemainWatering = requireView().findViewById(R.id.tv_remain_watering)
        tvName = requireView().findViewById(R.id.tv_name)
        tvValue = requireView().findViewById(R.id.tv_value)
        tvDate = requireView().findViewById(R.id.tv_date)
        tvAmPm = requireView().findViewById(R.id.tv_am_pm)
        tvTime = requireView().findViewById(R.id.tv_time)
        tvDay = requireView().findViewById(R.id.tv_day)
        tvTemperature = requireView().findViewById(R.id.tv_temperature)
        tvHumidity = requireView().findViewById(R.id.tv_humidity)
        tvRemainTime = requireView().findViewById(R.id.tv_remain_time)
        ivWateringStatus = requireView().findViewById(R.id.iv_watering_status)
        remainTimeView = requireView().findViewById(R.id.openRemainTime)
        lastWaterView = requireView().findViewById(R.id.openLastWater)
        nextPlanView = requireView().findViewById(R.id.openNextPlan)
        bgRing = requireView().findViewById(R.id.bg_ring)
        ivWater = requireView().findViewById(R.id.iv_water)
        // The unselected state uses the plain icon and the selected state uses the tinted icon, so
        // toggling isSelected in refreshView swaps the artwork.
        val drawableContinuous = StateListDrawable()
        drawableContinuous.addState(
            intArrayOf(-android.R.attr.state_selected),
            getHostContext().getDrawable(R.drawable.ic_btn_continuous_unselected)
        )
        drawableContinuous.addState(
            intArrayOf(android.R.attr.state_selected),
            AppUtils.tintDrawable(getHostContext(), R.drawable.ic_btn_continuous_selected)
        )
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
        // a non-empty size or the icon is not shown.
        drawableContinuous.setBounds(
            0,
            0,
            drawableContinuous.getMinimumWidth(),
            drawableContinuous.getMinimumHeight()
        )
        btnContinuous.setCompoundDrawables(null, drawableContinuous, null, null)
        val drawableMist = StateListDrawable()
        drawableMist.addState(
            intArrayOf(-android.R.attr.state_selected),
            getHostContext().getDrawable(R.drawable.ic_btn_mist_unselected)
        )
        drawableMist.addState(
            intArrayOf(android.R.attr.state_selected),
            AppUtils.tintDrawable(getHostContext(), R.drawable.ic_btn_mist_selected)
        )
        drawableMist.setBounds(
            0,
            0,
            drawableMist.getMinimumWidth(),
            drawableMist.getMinimumHeight()
        )
        btnMist.setCompoundDrawables(null, drawableMist, null, null)
        // The cast throws ClassCastException if the resource is not an animation list.
        irrigationAnimDrawable = resources.getDrawable(R.drawable.anim_irrigation) as AnimationDrawable
        mistAnimDrawable = resources.getDrawable(R.drawable.anim_mist) as AnimationDrawable
    }

    override fun onModeSelected(mode: DelayDuration) {
    }

    /**
     * Stamps the last operate time for this sub device's mid and sid, the same pair that
     * startOperation passes to Business.canOperateDevice.
     */
    override fun onModeClear() {
        if (subDevice != null) {
            Business.setLastOperateTime(subDevice!!.mid ?: "", subDevice!!.sid)
        }
    }

    /**
     * First applies the Business.canOperateDevice check and shows a toast instead when it fails.
     * Work mode 0 opens the duration dialog; modes 1 and 2 show the "already watering" hint, whose
     * confirm button runs ControllerPortAction 1 or 2. With no panel, or any other mode, nothing
     * happens. The mode argument is passed on to ActionDispatcher.
     */
    fun startOperation(mode: Int) {
        if (!Business.canOperateDevice(subDevice?.mid ?: "", subDevice?.sid)) {
            AppUtils.showToast(LocaleText.getText(StringKey.FREQUENTLY_OPERATE_HINT))
            return
        }
        when (subDevicePanel?.workMode) {
            0 -> {
                val portParam = subDevice?.getPortParamByPort(port) ?: ""
                val portInfo = ControllerPortParam.getPortParam(portParam)
                // The preset duration comes from the port parameter and falls back to 600 when
                // none is stored.
                val dialog = ValveDurationDialog(getHostContext(),
                    portInfo?.duration ?: 600, "")
                // Mode 2 reuses the duration dialog's labels for mist settings. hourText holds
                // the title, minuteText and rangeText hold the captions, and secondText and
                // unitText hold the mist time and interval values.
                if (mode == 2) {
                    val homeOwner: Boolean
                    // Only when the home reports owner 1 or rightCode 1 are the mist time and
                    // interval made tappable below.
                    homeOwner = Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1

                    val mistBack = DeferredAction(0, this, dialog)
                    val text = LocaleText.getText(StringKey.CONTROLLER_MIST)
                    dialog.hourText.setText(text)
                    // A full-width colon follows the captions when the language is "zh-CN"; all
                    // other languages get ":".
                    val space =
                        if ("zh-CN" == Business.language) "："
                        else ":"
                    val modeMist = LocaleText.getText(StringKey.MIST_MODE_MIST) + space
                    dialog.minuteText.setText(modeMist)
                    // The defaults are 10 for the mist time and 30 for the interval, both
                    // formatted by ValveDurationDialog.formatDuration.
                    val duration = ValveDurationDialog.formatDuration(portInfo?.mistTime ?: 10)
                    dialog.secondText.setText(duration)
                    val interval = LocaleText.getText(StringKey.MIST_MODE_INTERVAL)+ space
                    dialog.rangeText.setText(interval)
                    val interalValue = ValveDurationDialog.formatDuration(portInfo?.mistInterval ?: 30)
                    dialog.unitText.setText(interalValue)
                    dialog.extraInfoLayout.visibility = View.VISIBLE
                    if (homeOwner) {
                        val spannableString = SpannableStringBuilder()
                        spannableString.append(dialog.secondText.text.toString())
                        // Both spans share one DeferredAction and dialog; index 0 marks the
                        // mist-time field and index 1 marks the interval field.
                        spannableString.setSpan(LinkSpan(0, mistBack, dialog), 0, dialog.secondText.text.length, 0)
                        // LinkMovementMethod is what passes taps on clickable spans inside a
                        // TextView on to those spans.
                        dialog.secondText.setMovementMethod(LinkMovementMethod.getInstance())
                        dialog.secondText.setText(spannableString, TextView.BufferType.SPANNABLE)
                        // The same builder is cleared and refilled for the interval text after the
                        // mist-time text has been set.
                        spannableString.clear()
                        spannableString.append(dialog.unitText.text.toString())
                        spannableString.setSpan(LinkSpan(1, mistBack, dialog), 0, dialog.unitText.text.length, 0)
                        dialog.unitText.setMovementMethod(LinkMovementMethod.getInstance())
                        dialog.unitText.setText(spannableString, TextView.BufferType.SPANNABLE)
                    }
                }
                // Shown in every mode-0 case. Only mode 2 has customized the labels before this
                // point.
                dialog.showWithCallbacks(ActionDispatcher(mode, 2, this))
            }
            1 -> {
                val builder = DialogBuilder(getHostContext())
                builder.setContent(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_IS_WATERING_HINT))
                builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ControllerPortAction(this, 1))
                builder.create(false).show()
            }
            2 -> {
                val builder = DialogBuilder(getHostContext())
                builder.setContent(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_IS_WATERING_HINT))
                builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ControllerPortAction(this, 2))
                builder.create(false).show()
            }
            else -> {

            }
        }
    }

    /**
     * Reads the next plan time as fixed-position text in the "yyyy/MM/dd HH:mm" layout, the same
     * pattern formatWeekday parses. Characters 0–3 are the year, 5–6 the month, 8–9 the day, 11–12
     * the hour and 14–15 the minute. An empty string leaves the date and time views untouched, and
     * only NumberFormatException is caught.
     */
    fun updatePlanTime() {
        val planTime = subDevice?.getPortNextPlanTime(port) ?: ""
        if (planTime.isNotEmpty()) {
            try {
                val year = planTime.substring(0, 4)
                val month = planTime.substring(5, 7)
                val day = planTime.substring(8, 10)
                val hour = planTime.substring(11, 13)
                val minute = planTime.substring(14, 16)

                val gca = Calendar.getInstance()
                gca.set(Calendar.YEAR, year.toInt())
                // Calendar months are zero-based, so a parsed "03" becomes index 2.
                gca.set(Calendar.MONTH, month.toInt() - 1)
                gca.set(Calendar.DATE, day.toInt())
                gca.set(Calendar.HOUR_OF_DAY, hour.toInt())
                gca.set(Calendar.MINUTE, minute.toInt())
                tvDate.text = LocaleText.formatDateTimeShort(
                    if (Business.mHome != null) Business.mHome?.dateFormat else null, gca.time)
                // timeUnit 1 selects a 12-hour display with a morning or afternoon label. Hour 0
                // shows "12", 9 shows "09", 12 shows "12", 15 shows "03" and 22 shows "10". The "<
                // 22" test pads exactly the afternoon hours whose 12-hour value is below 10.
                val hourTpmp = if (Business.mHome != null && Business.mHome?.timeUnit == 1) {
                    val hourTmp = hour.toInt()
                    tvAmPm.visibility = View.VISIBLE
                    if (hourTmp < 12) tvAmPm.text = LocaleText.getText(StringKey.DAY_MORNING)
                    else tvAmPm.text = LocaleText.getText(StringKey.DAY_AFTERNOON)
                    if (hourTmp < 12) {
                        if (hourTmp == 0) {
                            "12"
                        } else {
                            if (hourTmp < 10) {
                                "0$hourTmp"
                            } else {
                                "" + hourTmp
                            }
                        }
                    } else {
                        if (hourTmp == 12) {
                            "12"
                        } else {
                            if (hourTmp < 22) {
                                "0" + (hourTmp - 12)
                            } else {
                                "" + (hourTmp - 12)
                            }
                        }
                    }
                } else {
                    tvAmPm.visibility = View.GONE
                    // In 24-hour mode the two-digit substring is shown as it is.
                    hour
                }
                tvTime.text = "$hourTpmp:$minute"
                tvDay.text = formatWeekday(planTime)
            } catch (e: NumberFormatException) {
                ViewHelpers.logNumberFormatException(e, Logger2.instance, TAG)
            }
        }
    }

    /**
     * Draws the countdown only while the fragment is resumed and a sub panel exists.
     * irrigationEndTime is compared with the current time in whole seconds. For example, 3725
     * seconds left splits into 5 s, 62 min, then 2 min and 1 h, which gives "01:02:05". A negative
     * difference shows "00:00:00".
     */
    fun updateRemainTime() {
        if (isResumed && subDevicePanel != null) {
            val textStyleSpan0 = TextAppearanceSpan(getHostContext(), R.style.watering_time_size)
            val textStyleSpan1 = TextAppearanceSpan(getHostContext(), R.style.watering_time_size)
            val textStyleSpan2 = TextAppearanceSpan(getHostContext(), R.style.watering_time_size)
            val spannableStringBuilder = SpannableStringBuilder()
            val seconds = subDevicePanel!!.irrigationEndTime - System.currentTimeMillis() / 1000
            if (seconds >= 0) {
                try {
                    var left = seconds
                    val second = left % 60
                    left = left / 60
                    val minute = left % 60
                    left = left / 60
                    val hour = left
                    val strSecond = if (second < 10) "0$second" else second.toString()
                    val strMinute = if (minute < 10) "0$minute" else minute.toString()
                    val strHour = if (hour < 10) "0$hour" else hour.toString()
                    spannableStringBuilder.append("$strHour:$strMinute:$strSecond")
                    // The three spans cover character ranges 0–2, 3–5 and 6–8, which are the hour,
                    // minute and second digit pairs of a two-digit-hour string.
                    spannableStringBuilder.setSpan(textStyleSpan0, 0, 2, 0)
                    spannableStringBuilder.setSpan(textStyleSpan1, 3, 5, 0)
                    spannableStringBuilder.setSpan(textStyleSpan2, 6, 8, 0)
                    tvRemainTime.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
                    // Switch to the remaining-time view unless it is already the only one shown
                    if (remainTimeView.visibility != View.VISIBLE || lastWaterView.visibility == View.VISIBLE || nextPlanView.visibility == View.VISIBLE) {
                        // The view is switched only when both devices are on and the port is not
                        // in work mode 0, so an idle port keeps its current layout.
                        if (subDevicePanel!!.isTakeOn && mainDevicePanel?.isTakeOn == true && subDevicePanel!!.workMode != 0) {
                            remainTimeView.visibility = View.VISIBLE
                            lastWaterView.visibility = View.GONE
                            nextPlanView.visibility = View.GONE
                        }
                    }
                } catch (e: NumberFormatException) {
                    spannableStringBuilder.append("--:--:--")
                    spannableStringBuilder.setSpan(textStyleSpan0, 0, 2, 0)
                    spannableStringBuilder.setSpan(textStyleSpan1, 3, 5, 0)
                    spannableStringBuilder.setSpan(textStyleSpan2, 6, 8, 0)
                    tvRemainTime.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
                }

            } else {
                spannableStringBuilder.append("00:00:00")
                spannableStringBuilder.setSpan(textStyleSpan0, 0, 2, 0)
                spannableStringBuilder.setSpan(textStyleSpan1, 3, 5, 0)
                spannableStringBuilder.setSpan(textStyleSpan2, 6, 8, 0)
                tvRemainTime.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
            }
        }
    }

    /**
     * Repaints the whole port screen from the cached panels; it does nothing while not resumed or
     * when the main panel is missing. Colors are chosen from the on state first. Then the work
     * mode decides the buttons, animation and which info view is visible. The soil sensor section
     * runs last and may return early at several points.
     */
    fun refreshView() {
        if (!isResumed) {
            return
        }

        val devicePanel = Business.getMainDevicePanel(Business.deviceList, deviceMid)
        if (devicePanel != null) {
            mainDevicePanel = devicePanel
        } else {
            return
        }

        val style = subDevice?.style
        if (style != null && style.isNotEmpty()) {
            // The style is split on commas into at most 6 parts. The first part is taken as the
            // active color only when it has exactly six characters and parses after a '#' is
            // added.
            val mainColors = StringSplitter.split(style, arrayOf<String>(","), 6)
            if (mainColors[0].length == 6) {
                try {
                    val color = Color.parseColor("#" + mainColors[0])
                    activeColor = mainColors[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(tag, "字体颜色错误")
                }
            }

            if (mainColors.size > 1) {
                val secondColor = mainColors[1]
            }
        }

        // activeColor is used only when both the port and the main device are on; otherwise
        // everything is painted in inactiveColor.
        val color = if (subDevicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) activeColor else inactiveColor
        val mcolor = PorterDuffColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.SRC_IN)
        irrigationAnimDrawable.colorFilter = mcolor
        mistAnimDrawable.colorFilter = mcolor
        bgRing.setColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.SRC_IN)
        ivWater.setColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.SRC_IN)
        tvLastWaterCons.setTextColor(Color.parseColor("#" + color))
        tvNextWork.setTextColor(Color.parseColor("#" + color))
        tvRemainWatering.setTextColor(Color.parseColor("#" + color))
        tvName.setTextColor(Color.parseColor("#" + color))
        tvValue.setTextColor(Color.parseColor("#" + color))
        tvDate.setTextColor(Color.parseColor("#" + color))
        tvAmPm.setTextColor(Color.parseColor("#" + color))
        tvTime.setTextColor(Color.parseColor("#" + color))
        tvDay.setTextColor(Color.parseColor("#" + color))
        tvTemperature.setTextColor(Color.parseColor("#" + color))
        tvHumidity.setTextColor(Color.parseColor("#" + color))
        tvRemainTime.setTextColor(Color.parseColor("#" + color))

        // This local shadows the field, so every activeColor below, in the soil sensor section,
        // already reflects the on or off state.
        val activeColor = if (subDevicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) activeColor else inactiveColor

        if (subDevice != null) {
            tvName.setText(if (subDevice!!.getDescByPort(port).isNullOrEmpty()) "" else subDevice!!.getDescByPort(port))
        }

        var tmpWorkTypeFlag = false

        if (subDevicePanel != null) {
            if (mainDevicePanel?.isTakeOn == true && subDevicePanel?.isTakeOn == true) {
                when (subDevicePanel!!.workMode) {
                    // Idle port: shows the last water consumption in liters when volumeUnit is 0
                    // and in gallons otherwise, stops both animations and deselects both buttons.
                    0 -> {
                        updateRemainTime()
                        val value = subDevicePanel?.lastWaterCons ?: 0.0f
                        val valueCapacity = if (Business.mHome != null && Business.mHome?.volumeUnit == 0) {
                            LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                        } else {
                            LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                        }
                        val valueFinal = BundleUtils.formatWithUnit(valueCapacity, value)
                        val ss = SpannableString(valueFinal)
                        // The span starts at the length of value.toString(). For 12.5 that is 4,
                        // so everything after the first four characters (the unit, when
                        // formatWithUnit puts the number first) is drawn at half size.
                        ss.setSpan(RelativeSizeSpan(0.5f), value.toString().length, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        tvValue.text = ss
                        irrigationAnimDrawable.stop()
                        mistAnimDrawable.stop()
                        btnContinuous.isSelected = false
                        btnMist.isSelected = false
                        // The next plan time is redrawn unless bat equals 3.
                        if (subDevicePanel?.bat != 3) {
                            updatePlanTime()
                        }
                    }
                    // Work mode 1 shows the irrigation animation and selects the continuous
                    // button; work mode 2 does the same with the mist animation and the mist
                    // button.
                    1 -> {
                        tmpWorkTypeFlag = true
                        btnContinuous.isSelected = mainDevicePanel?.isTakeOn == true && subDevicePanel?.isTakeOn == true
                        btnMist.isSelected = false
                        ivWateringStatus.setImageDrawable(irrigationAnimDrawable)
                        irrigationAnimDrawable.start()
                        mistAnimDrawable.stop()
                    }
                    2 -> {
                        tmpWorkTypeFlag = true
                        btnContinuous.isSelected = false
                        btnMist.isSelected = mainDevicePanel?.isTakeOn == true && subDevicePanel?.isTakeOn == true
                        ivWateringStatus.setImageDrawable(mistAnimDrawable)
                        irrigationAnimDrawable.stop()
                        mistAnimDrawable.start()
                    }
                }
            } else {
                val value = subDevicePanel?.lastWaterCons ?: 0.0f
                val valueCapacity = if (Business.mHome != null && Business.mHome?.volumeUnit == 0) {
                    LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                } else {
                    LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                }
                val valueFinal = BundleUtils.formatWithUnit(valueCapacity, value)
                val ss = SpannableString(valueFinal)
                ss.setSpan(RelativeSizeSpan(0.5f), value.toString().length, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                tvValue.text = ss
                btnContinuous.isSelected = false
                btnMist.isSelected = false
            }

            // The flag stays true only for modes 1 and 2 with both devices on. That case shows the
            // remaining-time view and starts the countdown. Every other case shows the last-water
            // view, and nextPlanView is hidden either way.
            if (subDevicePanel?.isTakeOn != true || mainDevicePanel?.isTakeOn != true) {
                tmpWorkTypeFlag = false;
            }
            if (tmpWorkTypeFlag) {
                showingRemainTime = false;
                remainTimeView.visibility = View.VISIBLE
                lastWaterView.visibility = View.GONE
                nextPlanView.visibility = View.GONE
                updateRemainTime()
            } else {
                showingRemainTime = true
                remainTimeView.visibility = View.GONE
                lastWaterView.visibility = View.VISIBLE
                nextPlanView.visibility = View.GONE
            }
        }

        // temperatureUnit 0 selects Celsius; any other value, or no home, selects Fahrenheit.
        val displayUnit = if (Business.mHome != null && Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        val panel = soilDevicePanel

        // With no linked sensor, or a panel whose product code is not a sensor code, placeholders
        // are set and both views become INVISIBLE, so they keep their layout space.
        if (panel == null || !ProductModels.isSensorPCode(panel.pCode)) {
            tvTemperature.text = "--$displayUnit"
            tvHumidity.text = "--%"
            tvHumidity.setTextColor(Color.parseColor("#" + activeColor))
            val image = getHostContext().getResources().getDrawable(R.drawable.ic_humidity).mutate()
            image.setColorFilter(PorterDuffColorFilter(Color.parseColor("#" + activeColor), PorterDuff.Mode.SRC_IN))
            image.setBounds(0, 0, image.minimumWidth, image.minimumHeight)
            tvHumidity.setCompoundDrawables(null, null, image, null)
            tvTemperature.visibility = View.INVISIBLE
            tvHumidity.visibility = View.INVISIBLE
            return
        }
        // A model code missing from GlobalModelCache hides both views with GONE instead.
        if (!GlobalModelCache.hasModelCode(panel.modelCode)) {
            tvTemperature.visibility = View.GONE
            tvHumidity.visibility = View.GONE
            return
        }

        tvTemperature.visibility = View.VISIBLE
        tvHumidity.visibility = View.VISIBLE

        // Values are filled in only for the two sensor product codes named here; other sensor
        // codes leave the views visible with their previous text.
        if (panel.pCode != ProductModels.sensorHcs005Frf.pCode && panel.pCode != ProductModels.sensorHcs021Frf.pCode) {
            return
        }

        // 温度表盘
        val leftTemperatureActive = getHostContext().resources.getDrawable(R.drawable.ic_temperature_active).mutate()
        var image = if (panel.pCode == ProductModels.sensorHcs021Frf.pCode) {
            getHostContext().getResources().getDrawable(R.drawable.ic_humidity_temperature_hcs021).mutate()
        } else {
            getHostContext().getResources().getDrawable(R.drawable.ic_temperature_active).mutate()
        }
        image.setColorFilter(PorterDuffColorFilter(Color.parseColor("#" + activeColor), PorterDuff.Mode.SRC_IN))
        // The icon is scaled to the height of the standard temperature icon while keeping its
        // aspect ratio. For example, a 60-high icon against a 40-high reference gives scale 1.5,
        // so a width of 30 becomes 20 and the height becomes 40.
        val scale = image.minimumHeight.toFloat() / leftTemperatureActive!!.minimumHeight.toFloat()
        image.setBounds(0, 0, (image.minimumWidth.toFloat() / scale).toInt(), leftTemperatureActive.minimumHeight)
        tvTemperature.setCompoundDrawables(image, null, null, null)
        if (panel.isTakeOn && mainDevicePanel?.isTakeOn == true) {
            // 5000 shows "--", Short.MAX_VALUE shows "HH" and Short.MIN_VALUE shows "LL"; any
            // other reading is printed with one decimal place.
            if (panel.displayTemperature != 5000.0f) {
                if (panel.displayTemperature == Short.MAX_VALUE.toFloat()) {
                    tvTemperature.text = "HH"
                } else if (panel.displayTemperature == Short.MIN_VALUE.toFloat()) {
                    tvTemperature.text = "LL"
                } else {
                    val value = panel.displayTemperature
                    // Building the BigDecimal from the float's string form and rounding with mode
                    // 4 (ROUND_HALF_UP) turns 23.45 into "23.5".
                    val valueFinal = BigDecimal(value.toString()).setScale(1, 4).toString()
                    tvTemperature.text = valueFinal + displayUnit
                }
            } else {
                tvTemperature.text = "--" + displayUnit
            }

            // A humidity of -1 shows "--%" with the standard tinted icon.
            if (panel.humidity != -1) {
                tvHumidity.text = "${panel.humidity}%"
            } else {
                tvHumidity.text = "--%"
                tvHumidity.setTextColor(Color.parseColor("#" + activeColor))
                val finalImage = getHostContext().getResources().getDrawable(R.drawable.ic_humidity).mutate()
                finalImage.setColorFilter(PorterDuffColorFilter(Color.parseColor("#" + activeColor), PorterDuff.Mode.SRC_IN))
                finalImage.setBounds(0, 0, finalImage.minimumWidth, finalImage.minimumHeight)
                tvHumidity.setCompoundDrawables(finalImage, null, null, null)
            }

            val controllerportparam = subDevice?.getPortParamByPort(port) ?: ""
            val portInfo = ControllerPortParam.getPortParam(controllerportparam)
            if (portInfo == null || portInfo.soilDevice == 0) {
                return
            }

            // A breakHumidityValue of 0 turns the threshold off. Otherwise a reading above it uses
            // the high-humidity color and its untinted icon; for example, with a threshold of 70,
            // a reading of 75 is shown as high and a reading of 70 is not.
            if (portInfo.breakHumidityValue != 0 && panel.humidity > portInfo.breakHumidityValue) {
                tvHumidity.setTextColor(resources.getColor(R.color.high_humidity))
                val image = getHostContext().getResources().getDrawable(R.drawable.ic_high_humidity_default).mutate()
                image.setBounds(0, 0, image.minimumWidth, image.minimumHeight)
                tvHumidity.setCompoundDrawables(image, null, null, null)
            } else {
                tvHumidity.setTextColor(Color.parseColor("#" + activeColor))
                var image = getHostContext().getResources().getDrawable(R.drawable.ic_humidity).mutate()
                image.setColorFilter(PorterDuffColorFilter(Color.parseColor("#" + activeColor), PorterDuff.Mode.SRC_IN))
                image.setBounds(0, 0, image.minimumWidth, image.minimumHeight)
                tvHumidity.setCompoundDrawables(image, null, null, null)
            }
        } else {
            // When the sensor or the main device is off, both readings show placeholders and the
            // humidity icon is tinted with the inactive color chosen above.
            tvTemperature.text = "--" + displayUnit
            tvHumidity.text = "--%"
            tvHumidity.setTextColor(Color.parseColor("#" + activeColor))
            image = getHostContext().getResources().getDrawable(R.drawable.ic_humidity).mutate()
            image.setColorFilter(PorterDuffColorFilter(Color.parseColor("#" + activeColor), PorterDuff.Mode.SRC_IN))
            image.setBounds(0, 0, image.minimumWidth, image.minimumHeight)
            tvHumidity.setCompoundDrawables(image, null, null, null)
        }
    }

    companion object {

        /**
         * Parses the text with the "yyyy/MM/dd HH:mm" pattern through BundleUtils.parseDate and
         * returns the localized short weekday name. It returns an empty string when parsing yields
         * null.
         */
        @JvmStatic
        fun formatWeekday(timeStr: String): String {
            val format = "yyyy/MM/dd HH:mm"
            val date = BundleUtils.parseDate(format, timeStr)
            if (date != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                val weekday = calendar.get(Calendar.DAY_OF_WEEK)

                when (weekday) {
                    Calendar.SUNDAY -> {
                        return LocaleText.getText(StringKey.WEEK_SUNDAY_S)
                    }
                    Calendar.MONDAY -> {
                        return LocaleText.getText(StringKey.WEEK_MONDAY_S)
                    }
                    Calendar.TUESDAY -> {
                        return LocaleText.getText(StringKey.WEEK_TUESDAY_S)
                    }
                    Calendar.WEDNESDAY -> {
                        return LocaleText.getText(StringKey.WEEK_WEDNESDAY_S)
                    }
                    Calendar.THURSDAY -> {
                        return LocaleText.getText(StringKey.WEEK_THURSDAY_S)
                    }
                    Calendar.FRIDAY -> {
                        return LocaleText.getText(StringKey.WEEK_FRIDAY_S)
                    }
                    Calendar.SATURDAY -> {
                        return LocaleText.getText(StringKey.WEEK_SATURDAY_S)
                    }
                }
            }
            return ""
        }
    }

}
