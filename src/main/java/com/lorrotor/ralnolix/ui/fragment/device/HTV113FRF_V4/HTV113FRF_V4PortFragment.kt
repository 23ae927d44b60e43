/*
 * Shows the live state of one irrigation port on a sub-device and lets the user trigger it.
 * onCreate reads the main-device id, address and port from the arguments and caches the device and
 * panel objects from Business. initData creates the presenter, binds the lateinit views and loads
 * the animations, and initView attaches the button handlers. onResume and EventBus status messages
 * refresh the cached panel status and call updatePortView. updatePortView tints the views and
 * picks which panel is visible: low battery, remaining time, next plan or no plan.
 * updateRemainTime draws the countdown; every view it touches is assigned in initData, so it must
 * not run before initData.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import android.text.style.TextAppearanceSpan
import app.ui.portcontrol.PortClickHandler
import app.ui.portcontrol.PortTouchHandler
import app.base.EmptyMarkerS
import app.device3.DeviceModePresenter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.gateway.ViewHelpers
import app.util3.ViewUtils
import click.ClickUtils
import app.bundle.BundleUtils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

import java.util.Calendar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HTV113FRF_V4PortFragment : BaseMvpFragment<DeviceModePresenter>(), EmptyMarkerS {
    /**
     * Set in onCreate from Business; dealEventMsg and onResume overwrite subDevice and the panels'
     * status fields, and updatePortView re-reads mainDevicePanel on every call.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var mainDevicePanel: DevicePanel? = null
    var subDevicePanel: DevicePanel? = null
    /**
     * Both are tinted together in updatePortView; only the one matching the current work mode (1
     * irrigation, 2 mist) is placed in ivWateringStatus and started, and the other is stopped.
     */
    private lateinit var irrigationAnimDrawable: AnimationDrawable
    private lateinit var mistAnimDrawable: AnimationDrawable
    /**
     * Assigned in initData and given click and touch handlers in initView, so initData has to run
     * first or the lateinit access throws.
     */
    lateinit var btnContinuous: Button
    lateinit var btnPlan: Button
    private lateinit var tvNextWork: TextView
    private lateinit var tvRemainWatering: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvAmPm: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvDay: TextView
    private lateinit var tvRemainTime: TextView
    private lateinit var ivWateringStatus: ImageView
    private lateinit var remainTimeView: ConstraintLayout
    private lateinit var nextPlanView: ConstraintLayout
    private lateinit var bgRing: ImageView
    private lateinit var clNoPlan: ConstraintLayout
    private lateinit var tvNoPlan: TextView
    private lateinit var tvName: TextView
    /**
     * The defaults are replaced in onCreate from the fragment arguments; these three values key
     * every Business lookup for this port.
     */
    var mainId: String = ""
    var addr = 1
    var port = 1
    /** The last valve-mode request (PortClickHandler). */
    var setDeviceModeDisposable: io.reactivex.disposables.Disposable? = null

    /**
     * Starts from the UI config highlight colour as a six-digit hex string without '#';
     * updatePortView replaces it when the sub-device style carries a valid colour, and the new
     * value is kept for later calls.
     */
    private var fontColor =
        UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Grey used for every tinted view whenever either the main device or the port's panel is not
     * taken on.
     */
    private val defaultColor = "CCCCCC"

    /**
     * Runs on the main thread, so it can touch views directly; only messages accepted by
     * BundleUtils.matchesTarget for "msg"/"multi" are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.matchesTarget(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_WORK_TIME -> updateRemainTime()
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                    Logger2.logError(tag, "UPDATE_STATUS_CHANGE")
                    // The sub-device is fetched again on each status message; if it is gone, no
                    // panel status is refreshed and the view keeps its last state.
                    subDevice = Business.getSubDevice(mainId, addr)
                    if (subDevice != null) {
                        mainDevicePanel?.statusParam = Business.getMainStatusParam(mainId)
                        mainDevicePanel?.statusTime = Business.getMainStatusTimestamp(mainId)
                        subDevicePanel?.statusParam =
                            Business.getSubDevicePortStatusParam(
                                mainId,
                                addr,
                                port
                            )
                        subDevicePanel?.statusTime =
                            Business.getSubDeviceStatusTimestamp(
                                mainId,
                                addr
                            )
                        // Only redraws when the fragment is resumed, because updatePortView checks
                        // isResumed itself.
                        updatePortView()
                    }
                }
                else -> {}
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_htv113frf_v4_port
    }

    override fun initView() {
        // Index 0 ties the handlers to the continuous button and index 1 to the plan button; each
        // button gets both a click and a touch handler.
        ClickUtils.setOnClickHandler(btnContinuous, PortClickHandler(this, 0))
        btnContinuous.setOnTouchListener(PortTouchHandler(this, 0))
        btnPlan.setOnTouchListener(PortTouchHandler(this, 1))
        ClickUtils.setOnClickHandler(btnPlan, PortClickHandler(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no arguments were set; a missing "addr" or "port" key makes
        // getInt return 0.
        mainId = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        mainDevice = mainId?.let { Business.getMainDevice(it) }
        subDevice = mainId?.let { Business.getSubDevice(it, addr) }
        // The panel objects are kept and then mutated in place by the refresh paths, rather than
        // being looked up again on each refresh.
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mainId)
        subDevicePanel = Business.getSubDevicePanel(Business.deviceList, mainId,addr,port,0)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the presenter to this fragment on every resume; the presenter itself is created
        // in initData.
        presenter!!.view = this
        // Labels are set on each resume so they follow the current LocaleText language.
        tvNextWork.text = LocaleText.getText(StringKey.CONTROLLER_NEXT_IRRIGATION_TIME)
        tvRemainWatering.text = LocaleText.getText(StringKey.CONTROLLER_REMAIN_WATERING_TIME)
        btnContinuous.text = LocaleText.getText(StringKey.DEVICE_MANUAL_FLUSH)
        btnPlan.text = LocaleText.getText(StringKey.PLAN_TITLE)
        subDevice = mainId?.let { Business.getSubDevice(it, addr) }
        // With no sub-device the method returns before any status refresh, leaving the views as
        // they were.
        if (subDevice == null) {
            return
        }
        subDevicePanel?.statusParam = Business.getSubDevicePortStatusParam(mainId,
            addr
            ,port)
        subDevicePanel?.statusTime = Business.getSubDeviceStatusTimestamp(mainId,
        addr)
        updatePortView()
    }

    override fun initData() {
        // The presenter is created here, and onResume later dereferences it with !!, so initData
        // must run before onResume.
        presenter = DeviceModePresenter()
        presenter!!.view = this
        btnContinuous = requireView().findViewById(R.id.btnContinuous)
        btnPlan = requireView().findViewById(R.id.btnPlan)
        tvNextWork = requireView().findViewById(R.id.tvNextWork)
        tvRemainWatering = requireView().findViewById(R.id.tvRemainWatering)
        tvDate = requireView().findViewById(R.id.tvDate)
        tvAmPm = requireView().findViewById(R.id.tvAmPm)
        tvTime = requireView().findViewById(R.id.tvTime)
        tvDay = requireView().findViewById(R.id.tvDay)
        tvRemainTime = requireView().findViewById(R.id.tvRemainTime)
        ivWateringStatus = requireView().findViewById(R.id.ivWateringStatus)
        remainTimeView = requireView().findViewById(R.id.remainTimeView)
        nextPlanView = requireView().findViewById(R.id.nextPlanView)
        bgRing = requireView().findViewById(R.id.bgRing)
        clNoPlan = requireView().findViewById(R.id.clNoPlan)
        tvNoPlan = requireView().findViewById(R.id.tvNoPlan)
        tvName = requireView().findViewById(R.id.tvName)

        // The continuous button gets a selected-state style, which matters because updatePortView
        // toggles its isSelected to show active flushing.
        TextStyleUtils.applyFontStyle(btnPlan, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        TextStyleUtils.applySelectedTextStyle(btnContinuous,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t4,
            UiConfigHolder.getUiConfig().fontStyle.level_5_title,
            UiConfigHolder.getUiConfig().fontStyle.level_5_title
        )

        // The casts throw ClassCastException unless these drawable resources are animation lists.
        irrigationAnimDrawable =
            resources.getDrawable(R.drawable.ic_irrigation_anim_fsl084fl02) as AnimationDrawable
        mistAnimDrawable =
            resources.getDrawable(R.drawable.ic_mist_anim_fsl084fl02) as AnimationDrawable
    }

    fun updateRemainTime() {
        // Nothing happens unless the fragment is resumed and a sub-device panel exists.
        if (isResumed()) {
            val deviceP = subDevicePanel ?: return
            val spanHour = TextAppearanceSpan(hostContext, R.style.WateringRemainTimeTextView)
            val spanMinute = TextAppearanceSpan(hostContext, R.style.WateringRemainTimeTextView)
            val spanSecond = TextAppearanceSpan(hostContext, R.style.WateringRemainTimeTextView)
            val spannableString = SpannableStringBuilder()
            // Seconds left: irrigationEndTime is compared in seconds against the current epoch
            // time, which is divided by 1000 from milliseconds.
            val value =
                deviceP.irrigationEndTime - (System.currentTimeMillis() / 1000)
            try {
                if (value >= 0) {
                    // Example: value 3725 gives second 5, minute 62 % 60 = 2 and hour 1, which
                    // becomes "01:02:05".
                    val oneMinute: Long = 60
                    val second: Long = value % oneMinute
                    val minute: Long = (value / oneMinute) % oneMinute
                    val hour: Long = value / oneMinute / oneMinute
                    val secondStr: String = if (second < 10) {
                        "0$second"
                    } else {
                        second.toString()
                    }
                    val minuteStr: String = if (minute < 10) {
                        "0$minute"
                    } else {
                        minute.toString()
                    }
                    // Each field is zero-padded to two digits so the fixed span offsets below line
                    // up.
                    val hourStr: String = if (hour < 10) {
                        "0$hour"
                    } else {
                        hour.toString()
                    }

                    spannableString.append("$hourStr:$minuteStr:$secondStr")

                    // Offsets 0–2, 3–5 and 6–8 are the hour, minute and second digits; the colons
                    // at 2 and 5 stay unstyled.
                    spannableString.setSpan(spanHour, 0, 2, 0)
                    spannableString.setSpan(spanMinute, 3, 5, 0)
                    spannableString.setSpan(spanSecond, 6, 8, 0)

                    tvRemainTime.setText(spannableString, TextView.BufferType.SPANNABLE)

                    // Skip when only the remaining-time view is already shown
                    if ((remainTimeView.visibility != View.VISIBLE)
                        || (clNoPlan.visibility == View.VISIBLE)
                        || (nextPlanView.visibility == View.VISIBLE)
                    ) {
                        // The remaining-time panel is only forced visible while both the main
                        // device and the port are taken on and the port is in a nonzero work mode.
                        if (deviceP.isTakeOn && mainDevicePanel?.isTakeOn == true) {
                            if (deviceP.workMode != 0) {
                                remainTimeView.visibility = View.VISIBLE
                                clNoPlan.visibility = View.GONE
                                nextPlanView.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    // A past end time shows a zero countdown and does not change which panel is
                    // visible.
                    spannableString.append("00:00:00")

                    spannableString.setSpan(spanHour, 0, 2, 0)
                    spannableString.setSpan(spanMinute, 3, 5, 0)
                    spannableString.setSpan(spanSecond, 6, 8, 0)
                    tvRemainTime.setText(spannableString, TextView.BufferType.SPANNABLE)
                }
            } catch (e: NumberFormatException) {
                spannableString.append("--:--:--")
                spannableString.setSpan(spanHour, 0, 2, 0)
                spannableString.setSpan(spanMinute, 3, 5, 0)
                spannableString.setSpan(spanSecond, 6, 8, 0)
                tvRemainTime.setText(spannableString, TextView.BufferType.SPANNABLE)
            }
        }
    }

    fun updatePortView() {
        if (isResumed()) {
            // The main panel is looked up again on each call; if it is missing, nothing is
            // redrawn, including colours and the name.
            mainDevicePanel =
                Business.getMainDevicePanel(Business.deviceList, mainId) ?: return
            //*字体花样*/
            val style = subDevice?.style
            // Only the first comma-separated field of the style is used, and only when it has
            // exactly six characters.
            if (!style.isNullOrEmpty()) {
                val split: List<String> = style.split(",")
                if (split[0].length == 6) {
                    try {
                        // Called here only as a check: if parsing throws IllegalArgumentException,
                        // fontColor keeps its previous value.
                        ViewUtils.parseColorString("#", split[0])
                        fontColor = split[0]
                    } catch (e: IllegalArgumentException) {
                        Logger2.logError(tag, "字体颜色错误")
                    }
                }
                if (split.size > 1) {
                    split[1]
                }
            }
            //花样
            var workingColor = defaultColor
            // mainDevicePanel cannot be null here because of the early return above.
            if (subDevicePanel?.isTakeOn == true && mainDevicePanel!!.isTakeOn) {
                workingColor = fontColor
            }
            // One parsed colour drives the animations, the ring and every text view, so the whole
            // port greys out together.
            val parsedColor =
                ViewUtils.parseColorString("#", workingColor)
            irrigationAnimDrawable.setColorFilter(
                PorterDuffColorFilter(
                    parsedColor,
                    PorterDuff.Mode.SRC_IN
                )
            )
            mistAnimDrawable.setColorFilter(
                PorterDuffColorFilter(
                    parsedColor,
                    PorterDuff.Mode.SRC_IN
                )
            )
            bgRing.setColorFilter(parsedColor, PorterDuff.Mode.SRC_IN)
            tvNextWork.setTextColor(parsedColor)
            tvRemainWatering.setTextColor(parsedColor)
            tvNoPlan.setTextColor(parsedColor)
            tvDate.setTextColor(parsedColor)
            tvAmPm.setTextColor(parsedColor)
            tvTime.setTextColor(parsedColor)
            tvDay.setTextColor(parsedColor)
            tvRemainTime.setTextColor(parsedColor)
            tvName.setTextColor(parsedColor)

            var isWorking = false
            if (subDevicePanel != null) {
                // Battery level 3 takes priority over the work mode: the low-power message
                // replaces both the plan and countdown panels.
                if (subDevicePanel?.bat == 3) {
                    tvNoPlan.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
                    clNoPlan.visibility = View.VISIBLE
                    nextPlanView.visibility = View.GONE
                    remainTimeView.visibility = View.GONE
                    btnContinuous.isSelected = false
                } else {
                    val workMode = subDevicePanel?.workMode
                    // Work mode 0 is idle: both animations stop and the next-plan time is
                    // formatted into the date, time and day views.
                    if (workMode == 0) {
                        updateRemainTime()
                        tvNoPlan.text = LocaleText.getText(StringKey.DEVICE_NO_PLAN)
                        irrigationAnimDrawable.stop()
                        mistAnimDrawable.stop()
                        btnContinuous.isSelected = false
                        if (subDevicePanel == null || subDevicePanel?.bat != 3) {

                            // A null sub-device or a missing plan time both become an empty
                            // string, which skips the formatting.
                            val _nextPlanTime = subDevice?.getPortNextPlanTime(port) ?: ""

                            if (_nextPlanTime.isNotEmpty()) {
                                try {
                                    // The fixed offsets expect the "yyyy/MM/dd HH:mm" layout that
                                    // getWeekName parses.
                                    val year = _nextPlanTime.substring(0, 4)
                                    val month = _nextPlanTime.substring(5, 7)
                                    val date = _nextPlanTime.substring(8, 10)
                                    var hour = _nextPlanTime.substring(11, 13)
                                    val min = _nextPlanTime.substring(14, 16)
                                    val calendar = Calendar.getInstance()
                                    calendar[Calendar.YEAR] = year.toInt()
                                    // Calendar months are zero-based, so month "03" becomes index
                                    // 2.
                                    calendar[Calendar.MONTH] = month.toInt() - 1
                                    calendar[Calendar.DAY_OF_MONTH] = date.toInt()
                                    calendar[Calendar.HOUR_OF_DAY] = hour.toInt()
                                    calendar[Calendar.MINUTE] = min.toInt()

                                    // The date is formatted with the home's dateFormat setting;
                                    // Business.mHome may be null, in which case null is passed.
                                    tvDate.text = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, calendar.time)

                                    // timeUnit 1 switches to a 12-hour clock with a
                                    // morning/afternoon label; any other value hides the label and
                                    // keeps the 24-hour hour.
                                    if (Business.mHome?.timeUnit == 1) {
                                        val hourInt = hour.toInt()
                                        tvAmPm.visibility = View.VISIBLE
                                        tvAmPm.text = LocaleText.getText(
                                            if (hourInt < 12) StringKey.DAY_MORNING else StringKey.DAY_AFTERNOON)
                                        val hour12: Int
                                        // Morning hours: 0 shows as "12", 9 as "09" and 11 as
                                        // "11".
                                        if (hourInt < 12) {
                                            // am
                                            hour12 = 12
                                            hour = if (hourInt == 0) {
                                                hour12.toString()
                                            } else {
                                                if (hourInt >= 10) {
                                                    hourInt.toString()
                                                } else {
                                                    "0$hourInt"
                                                }
                                            }
                                        } else {
                                            // pm
                                            hour12 = 12
                                            // Afternoon hours: 12 stays "12", 13 becomes "01" and
                                            // 22 becomes "10".
                                            hour = if (hourInt == 12) {
                                                hour12.toString()
                                            } else {
                                                if (hourInt - hour12 >= 10) {
                                                    (hourInt - hour12).toString()
                                                } else {
                                                    "0" + (hourInt - hour12).toString()
                                                }
                                            }
                                        }
                                    } else {
                                        tvAmPm.visibility = View.GONE
                                    }
                                    tvTime.text = "$hour:$min"
                                    // The weekday is read from the raw plan string, not from the
                                    // calendar built above.
                                    tvDay.text = getWeekName(_nextPlanTime)
                                } catch (e: NumberFormatException) {
                                    ViewHelpers.logNumberFormatException(
                                        e,
                                        Logger2.instance,
                                        TAG
                                    )
                                }
                            }
                        }
                    } else if (workMode == 1) {
                        // Work mode 1 is irrigation: the continuous button shows as selected only
                        // when both the main device and the port are taken on.
                        isWorking = true
                        val mainDeviceP = mainDevicePanel
                        val subDeviceP = subDevicePanel
                        if (mainDeviceP == null || !mainDeviceP.isTakeOn ||
                            subDeviceP == null || !subDeviceP.isTakeOn
                        ) {
                            btnContinuous.isSelected = false
                        } else {
                            btnContinuous.isSelected = true
                        }
                        ivWateringStatus.setImageDrawable(irrigationAnimDrawable)
                        irrigationAnimDrawable.start()
                        mistAnimDrawable.stop()
                    } else if (workMode == 2) {
                        // Work mode 2 runs the mist animation and never marks the continuous
                        // button as selected.
                        isWorking = true
                        btnContinuous.isSelected = false
                        ivWateringStatus.setImageDrawable(mistAnimDrawable)
                        irrigationAnimDrawable.stop()
                        mistAnimDrawable.start()
                    }
                    // Even in an active mode, the countdown is shown only when both panels are
                    // taken on.
                    if (subDevicePanel == null || !subDevicePanel!!.isTakeOn || mainDevicePanel == null || !mainDevicePanel!!.isTakeOn) {
                        isWorking = false
                    }
                    // Exactly one of the three panels ends up visible: the countdown while
                    // working, otherwise the next plan if one exists, otherwise the no-plan
                    // message.
                    if (isWorking) {
                        remainTimeView.visibility = View.VISIBLE
                        clNoPlan.visibility = View.GONE
                        nextPlanView.visibility = View.GONE
                        updateRemainTime()
                    } else {
                        remainTimeView.visibility = View.GONE
                        val _nextPlanTime = subDevice?.getPortNextPlanTime(port)

                        if (_nextPlanTime?.isNotEmpty() == true) {
                            clNoPlan.visibility = View.GONE
                            nextPlanView.visibility = View.VISIBLE
                        } else {
                            clNoPlan.visibility = View.VISIBLE
                            nextPlanView.visibility = View.GONE
                        }
                    }
                }
            }
            // The port description becomes the name; a null or empty description clears it to an
            // empty string.
            if (subDevice != null) {
                tvName.text = if ((subDevice!!.getDescByPort(port) != null
                            && subDevice!!.getDescByPort(port)?.isNotEmpty() == true)
                ) {
                    subDevice?.getDescByPort(port)
                } else {
                    ""
                }
            }
        }
    }

    companion object {
        const val ZERO_VALUE = 0

        /** 获取星期*/
        fun getWeekName(_startTime: String): String {
            // Stays empty when the string does not parse with the pattern below or the day is
            // unmatched.
            var week = ""
            val mDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", _startTime)

            mDate?.let {
                val c = Calendar.getInstance()
                c.time = it
                // Each Calendar weekday is mapped to its short localized name from LocaleText.
                when (c.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> week = LocaleText.getText(StringKey.WEEK_SUNDAY_S)
                    Calendar.MONDAY -> week = LocaleText.getText(StringKey.WEEK_MONDAY_S)
                    Calendar.TUESDAY -> week = LocaleText.getText(StringKey.WEEK_TUESDAY_S)
                    Calendar.WEDNESDAY -> week = LocaleText.getText(StringKey.WEEK_WEDNESDAY_S)
                    Calendar.THURSDAY -> week = LocaleText.getText(StringKey.WEEK_THURSDAY_S)
                    Calendar.FRIDAY -> week = LocaleText.getText(StringKey.WEEK_FRIDAY_S)
                    Calendar.SATURDAY -> week = LocaleText.getText(StringKey.WEEK_SATURDAY_S)
                    else -> {}
                }
            }

            return week
        }
    }
}
