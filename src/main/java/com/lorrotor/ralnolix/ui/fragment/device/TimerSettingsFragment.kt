/*
 * Edits one timer entry for one port of a sub-device, checks it against the port's other entries,
 * and sends the rebuilt parameter string through the SubDeviceParamRequest presenter. onCreate
 * reads the arguments and builds tempTimer from the "data" string, or a fresh TimerBean when that
 * string gives none. initData binds the views and fills them from tempTimer, and onResume sets the
 * localized labels. Clicks and dialog buttons go through TimerSettingsCallback with numeric codes.
 * The back key and the save path both call isTimerChanged to choose between closing, prompting,
 * sending or refusing.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import sydaTra.EventDialogAction
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.base.CompleteCallback
import app.dialog.TimePickerDialog
import app.bundle.BundleUtils
import app.device.handler.TimerSettingsCallback
import app.hash.DeviceViewHelper
import sorting.ListSorter
import app.device3.SubDeviceParamRequest
import app.core.SortComparator
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

class TimerSettingsFragment : BaseMvpFragment<SubDeviceParamRequest>(), CompleteCallback {

    /**
     * deviceMid, iotId, address, port, planIndex and initialParam are all overwritten from the
     * arguments in onCreate, so these initial values only hold before then.
     */
    var deviceMid: String = ""
    var iotId: String = ""
    var address: Int = 0
    var port: Int = 1
    /**
     * -1 means the edited timer is appended as a new entry; any other value is the position of the
     * entry it replaces in the port's timer list.
     */
    var planIndex: Int = -1
    /**
     * The serialized timer this page was opened with; empty means a new timer is being created.
     */
    var initialParam: String = ""
    /**
     * The working copy that the page edits and saveTimer serializes; it is assigned in onCreate,
     * so initData and saveTimer must not run before it.
     */
    lateinit var tempTimer: TimerBean
    lateinit var tvTitle: TextView
    lateinit var tvTime: TextView
    lateinit var tvMode: TextView
    lateinit var tvModeTitle: TextView
    lateinit var tvRepeat: TextView
    lateinit var tvRepeatTitle: TextView
    lateinit var tvStartTime: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var rlMode: RelativeLayout
    lateinit var rlRepeat: RelativeLayout
    lateinit var rlStartTime: RelativeLayout
    lateinit var ivChevron: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    var timePickerDialog: TimePickerDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_timer_show

    /** The timer is saved: the page closes. */
    override fun complete() = popBackStack()

    /**
     * Reads the lateinit views bound in initData, so it throws if it runs before them; each click
     * target is given its own TimerSettingsCallback code, and that class decides what each code
     * does.
     */
    override fun initView() {
        ClickUtils.setOnClick(this.btnBack, TimerSettingsCallback(this, 0))
        ClickUtils.setOnClick(this.btnSave, TimerSettingsCallback(this, 3))
        ClickUtils.setOnClick(this.rlStartTime, TimerSettingsCallback(this, 4))
        ClickUtils.setOnClick(this.rlRepeat, TimerSettingsCallback(this, 5))
        ClickUtils.setOnClick(this.rlMode, TimerSettingsCallback(this, 6))
    }

    /**
     * Compares serialized strings rather than fields. For a new timer, i == 0 (the back key)
     * compares against a default TimerBean for this port, so an untouched new timer reads as
     * unchanged; any other i (saveTimer passes 1) counts a new timer as always changed. For an
     * existing timer, i is ignored and the current serialization is compared with initialParam.
     */
    fun isTimerChanged(i: Int): Boolean {
        if (this.initialParam.length == 0) {
            return if (i == 0) {
                TimerBean.getParamByTimer(TimerBean(port = this.port)) != TimerBean.getParamByTimer(
                    this.tempTimer
                )
            } else true
        }
        return this.initialParam != TimerBean.getParamByTimer(this.tempTimer)
    }

    override fun onKeyDown(i: Int, keyEvent: KeyEvent): Boolean {
        // Only the back key is handled; returning false leaves every other key unconsumed.
        if (i != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (!isTimerChanged(0)) {
            popBackStack()
            return true
        }
        // The prompt cannot be cancelled, so the user must choose discard (code 7) or save (code
        // 8) before the page can close.
        DialogBuilder(this.hostContext).setTitle(LocaleText.getText(StringKey.SAVE_HINT))
            .setNegativeButton(
                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                TimerSettingsCallback(this, 7)
            )
            .setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                TimerSettingsCallback(this, 8)
            )
            .setCancelable(false).show()
        return true
    }

    /**
     * Control ends in one of these ways: a toast for an invalid time, closing with nothing sent, a
     * send through the presenter, a tip for too many entries, or a clash dialog. It also returns
     * with no feedback when the device is not found.
     */
    fun saveTimer() {
        // isTakeOn is set before canTakeOn is checked and before any serialization, so both the
        // check and the stored entry see the timer as switched on.
        this.tempTimer.isTakeOn = true
        if (!this.tempTimer.canTakeOn()) {
            AppUtils.showToast(LocaleText.getText(StringKey.TIMER_INVALID_TIME))
            return
        }
        // An existing timer saved with no change just closes the page without sending anything.
        if (!isTimerChanged(1)) {
            popBackStack()
            return
        }
        var clashMessage = ""
        val deviceCopy: SubDevice? =
            Business.getSubDevice(this.deviceMid, this.address)?.copy()
        if (deviceCopy != null) {
            var timerParamByPort = deviceCopy.getTimerParamByPort(this.port)
            // With no timers stored on this port yet, the new entry is written alone and sent at
            // once, skipping the clash, sort and count checks below.
            if (timerParamByPort.length <= 0) {
                deviceCopy.setTimerParamByPort(
                    TimerBean.getParamByTimer(this.tempTimer),
                    this.port
                )
                (presenter as SubDeviceParamRequest).sendSubDeviceParam(
                    this.address,
                    Business.mHome?.hid ?: "",
                    this.deviceMid,
                    this.iotId,
                    deviceCopy.param
                )
                return
            }
            // A new entry is joined to the existing string with a comma. For example, "A" becomes
            // "A,B".
            if (this.planIndex == -1) {
                timerParamByPort = DeviceViewHelper.concatThree(
                    timerParamByPort,
                    ",",
                    TimerBean.getParamByTimer(this.tempTimer)
                )
            } else {
                // If parsing returns null, the port's string is kept unchanged. An index outside
                // the list matches no i, so the list is rewritten unchanged too.
                val timersByParam = TimerBean.getTimersByParam(timerParamByPort, this.port)
                if (timersByParam != null) {
                    for (i in timersByParam.indices) {
                        if (i == this.planIndex) {
                            timersByParam[i] = this.tempTimer
                        }
                    }
                    timerParamByPort = TimerBean.getParamByTimers(timersByParam)
                }
            }
            deviceCopy.setTimerParamByPort(timerParamByPort, this.port)
            // The list for the clash check is parsed from getPlanParamByPort, not from the
            // getTimerParamByPort string written just above.
            val timersByParam2 =
                TimerBean.getTimersByParam(deviceCopy.getPlanParamByPort(this.port), this.port)
            if (timersByParam2 != null) {
                // Take the edited entry out and look for another entry that starts at the same time
                val planTimer =
                    timersByParam2.removeAt(if (this.planIndex == -1) timersByParam2.size - 1 else this.planIndex)
                // Times are compared as minutes since midnight, hour * 60 + minute. For example,
                // 8:05 gives 485, so two entries clash only when both give 485. Each branch stops
                // at the first clash, and a mode outside 0 to 4 is never checked.
                when (planTimer.repeatMode) {
                    0 -> {
                        val others = timersByParam2.iterator()
                        while (true) {
                            if (!others.hasNext()) {
                                break
                            }
                            val other = others.next()
                            // Mode 0 clashes only with another mode 0 entry on the same year,
                            // month and day at the same minute.
                            if (other.repeatMode == 0 && planTimer.year == other.year && planTimer.month == other.month && planTimer.day == other.day && planTimer.hour * 60 + planTimer.minute == other.hour * 60 + other.minute) {
                                clashMessage = LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT)
                                break
                            }
                        }
                    }
                    1 -> {
                        val others = timersByParam2.iterator()
                        while (true) {
                            if (!others.hasNext()) {
                                break
                            }
                            val other = others.next()
                            // Mode 1 clashes with any other entry at the same minute, whatever its
                            // mode.
                            if (planTimer.hour * 60 + planTimer.minute == other.hour * 60 + other.minute) {
                                clashMessage = LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT)
                                break
                            }
                        }
                    }
                    2 -> {
                        val others = timersByParam2.iterator()
                        while (true) {
                            if (!others.hasNext()) {
                                break
                            }
                            val other = others.next()
                            // Mode 2 clashes with modes 1, 2 and 4 at the same minute, but not
                            // with mode 0 or 3.
                            if (other.repeatMode == 1 || other.repeatMode == 2 || other.repeatMode == 4) {
                                if (planTimer.hour * 60 + planTimer.minute == other.hour * 60 + other.minute) {
                                    clashMessage = LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT)
                                    break
                                }
                            }
                        }
                    }
                    3 -> {
                        val others = timersByParam2.iterator()
                        while (true) {
                            if (!others.hasNext()) {
                                break
                            }
                            val other = others.next()
                            // Mode 3 mirrors mode 2: it clashes with modes 1, 3 and 4 at the same
                            // minute.
                            if (other.repeatMode == 1 || other.repeatMode == 3 || other.repeatMode == 4) {
                                if (planTimer.hour * 60 + planTimer.minute == other.hour * 60 + other.minute) {
                                    clashMessage = LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT)
                                    break
                                }
                            }
                        }
                    }
                    4 -> {
                        val others = timersByParam2.iterator()
                        loop@ while (true) {
                            if (!others.hasNext()) {
                                break
                            }
                            val other = others.next()
                            // Mode 4 clashes outright with modes 1, 2 and 3 at the same minute.
                            // Against another mode 4 it needs a shared day as well.
                            if (other.repeatMode == 1 || other.repeatMode == 2 || other.repeatMode == 3) {
                                if (planTimer.hour * 60 + planTimer.minute == other.hour * 60 + other.minute) {
                                    clashMessage = LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT)
                                    // This break is inside the outer loop, not the day loop, so it
                                    // ends the whole scan.
                                    break
                                }
                            }
                            if (other.repeatMode == 4 && planTimer.hour * 60 + planTimer.minute == other.hour * 60 + other.minute) {
                                // Weekly entries only clash when they share a day
                                var dayIndex = 0
                                while (true) {
                                    // The day index is bounded by other.repeatDay only, so
                                    // planTimer.repeatDay must be at least as long. For example,
                                    // both true at index 2 means a clash.
                                    if (dayIndex < other.repeatDay.size) {
                                        if (planTimer.repeatDay[dayIndex] && other.repeatDay[dayIndex]) {
                                            clashMessage =
                                                LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT)
                                            // The labelled break leaves the outer scan too,
                                            // because a plain break would only end the day loop.
                                            break@loop
                                        }
                                        dayIndex++
                                    } else {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // An empty clashMessage means no clash was found. Any clash shows a dialog instead, and nothing
            // is sent.
            if (clashMessage.isEmpty()) {
                // Re-parses the port's timers and writes them back sorted, so the stored order
                // depends on SortComparator(13) and not on where the entry was added.
                val timersByParam3 =
                    TimerBean.getTimersByParam(deviceCopy.getTimerParamByPort(this.port), this.port)
                if (timersByParam3 != null) {
                    ListSorter.sort(
                        timersByParam3,
                        SortComparator(13)
                    )
                    deviceCopy.setTimerParamByPort(
                        TimerBean.getParamByTimers(timersByParam3), this.port
                    )
                }
                // A port holds at most 8 entries. For example, 8 stored entries plus a new one
                // give 9, so a tip is shown and nothing is sent. A null parse still sends.
                if (timersByParam3 == null || timersByParam3.size <= 8) {
                    (presenter as SubDeviceParamRequest).sendSubDeviceParam(
                        this.address,
                        Business.mHome?.hid ?: "",
                        this.deviceMid,
                        this.iotId,
                        deviceCopy.param
                    )
                    return
                } else {
                    AppUtils.showTip(
                        LocaleText.getText(StringKey.TIMER_ADD_MORE_HINT)
                    )
                    return
                }
            } else {
                // The clash dialog cannot be cancelled, and the page stays open with nothing sent
                // so the user can change the timer.
                DialogBuilder(this.hostContext)
                    .setTitle(clashMessage)
                    .setConfirmButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        EventDialogAction(4)
                    )
                    .setCancelable(false).show()
                return
            }
        } else {
            return
        }
    }

    /**
     * Creates the presenter and sets this fragment as its view, then binds the views and applies
     * fonts and icon styles before filling the text from tempTimer.
     */
    public override fun initData() {
        this.presenter = SubDeviceParamRequest()
        (this.presenter as SubDeviceParamRequest).view = this
        this.tvTitle = this.requireView().findViewById(R.id.tv_ac_title)
        this.tvTime = this.requireView().findViewById(R.id.tv_timersettingitem_time)
        this.tvMode = this.requireView().findViewById(R.id.tv_timersettingitem_on)
        this.tvModeTitle = this.requireView().findViewById(R.id.tv_timersettingitem_action)
        this.tvRepeat = this.requireView().findViewById(R.id.tv_timersettingitem_repeat)
        this.tvRepeatTitle = this.requireView().findViewById(R.id.tv_timersettingitem_tag_repeat)
        this.tvStartTime = this.requireView().findViewById(R.id.tv_timersettingitem_start_time)
        this.btnBack = this.requireView().findViewById(R.id.btn_left)
        this.btnSave = this.requireView().findViewById(R.id.btn_right)
        this.rlMode = this.requireView().findViewById(R.id.rl_timersettingitem_mode)
        this.rlRepeat = this.requireView().findViewById(R.id.rl_timersettingitem_repeat)
        this.rlStartTime = this.requireView().findViewById(R.id.rl_timersettingitem_start_time)
        this.ivChevron = this.requireView().findViewById(R.id.iv_chevron_1)
        this.ivChevron2 = this.requireView().findViewById(R.id.iv_chevron_2)
        this.ivChevron3 = this.requireView().findViewById(R.id.iv_chevron_3)
        ViewUtils.applyNavigationTitleFont(this.tvTitle)
        ViewUtils.applyImportantIcon(this.btnBack)
        ViewUtils.applyImportantIcon(this.btnSave)
        BundleUtils.applyLevel2TitleFont(this.tvStartTime)
        BundleUtils.applyLevel2TitleFont(this.tvRepeatTitle)
        BundleUtils.applyLevel2TitleFont(this.tvModeTitle)
        ViewUtils.applyLevel3TitleFont(this.tvTime)
        ViewUtils.applyLevel3TitleFont(this.tvRepeat)
        ViewUtils.applyLevel3TitleFont(this.tvMode)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron2)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron3)
        val mHome = Business.mHome
        this.tvTime.setText(
            this.tempTimer.getStartTime(
                if (mHome != null && mHome.timeUnit == 1) {
                    true
                } else {
                    false
                }
            )
        )
        var repeatTime = this.tempTimer.repeatTime
        // A different colon is used when Business.language is "zh-CN"; every other language gets
        // ":".
        val colon: String =
            if ("zh-CN" == Business.language) {
                "\uff1a"
            } else {
                ":"
            }
        // Only mode 0 entries get a prefix: the localized repeat-once text, the colon, then
        // repeatTime. Other modes show repeatTime unchanged.
        if (this.tempTimer.repeatMode == 0) {
            repeatTime = DeviceViewHelper.concatThree(
                LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT_ONCE),
                colon,
                repeatTime
            )
        }
        this.tvRepeat.setText(repeatTime)
        this.tvMode.setText(this.tempTimer.modeName)
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // requireArguments throws when the fragment has no arguments. The string keys default to
        // "" and planIndex to -1, while a missing "addr" or "port" reads as 0, which replaces the
        // field default of 1.
        this.deviceMid = requireArguments().getString("MID", "")
        this.iotId = requireArguments().getString("iot_id", "")
        this.address = requireArguments().getInt("addr")
        this.port = requireArguments().getInt("port")
        this.planIndex = requireArguments().getInt("planIndex", -1)
        this.initialParam = requireArguments().getString("data", "")
        var timerByParam =
            TimerBean.getTimerByParam(this.initialParam, this.port)
        // Empty "data", or data that getTimerByParam cannot turn into a timer, falls back to a
        // default TimerBean on this port, which is the same baseline isTimerChanged(0) compares
        // against.
        if (timerByParam == null) {
            timerByParam = TimerBean(port = this.port)
        }
        this.tempTimer = timerByParam
        // Stamps the device identity onto the timer; timerByParam and tempTimer are the same
        // object here.
        timerByParam.MID = this.deviceMid
        this.tempTimer.iotId = this.iotId
        this.tempTimer.addr = this.address
    }

    override fun onResume() {
        super.onResume()
        (this.presenter as SubDeviceParamRequest).view = this
        this.tvTitle.setText(LocaleText.getText(StringKey.TIMER_SETTINGS_TITLE))
        this.tvStartTime.setText(
            LocaleText.getText(StringKey.COMMON_START_TIME)
        )
        this.tvRepeatTitle.setText(
            LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT)
        )
        this.tvModeTitle.setText(
            LocaleText.getText(StringKey.TIMER_SETTINGS_ACTION)
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
