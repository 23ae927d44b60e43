/*
 * Shows a month calendar of irrigation plans for one controller port, using the device id, address
 * and port passed as fragment arguments. refreshPlans loads the sub-device, its rain-delay date
 * and its plans. loadMonthPlans then works out which plans run on each remaining day of the shown
 * month, keeps them in dateToPlans and puts one mark per plan on the calendar. The date-select
 * listener and refreshPlans both read dateToPlans by the CalendarDate string key to fill the plan
 * list, sorted by time of day. Month changes, resumes and "multi" UPDATE_HOME_FRAGMENT events
 * rebuild this data.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.bundle.BundleUtils
import app.sensor.actions.TouchFeedbackListener
import org.greenrobot.eventbus.Subscribe
import app.device2.ProductModels
import app.util2.LocaleText
import app.util2.AppUtils
import app.util2.StringKey

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.PumpParam
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CompactListView
import com.haibin.calendarview.CalendarView

import click.onClick
import app.ui.adapter.PlanAdapter
import com.haibin.calendarview.Calendar as CalendarDate
import com.haibin.calendarview.CalendarUtil

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class PlanCalendarFragment : BaseFragment() {

    /**
     * EventBus subscriber: the only action handled is UPDATE_HOME_FRAGMENT, which reloads plans
     * and calendar marks from the current device data.
     */
    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Events not in "multi" mode are ignored whatever their action.
        if (!BundleUtils.checkEquals(msg, "msg", "multi")) return

        when (msg.action) {
            Action.UPDATE_HOME_FRAGMENT -> {
                refreshPlans()
            }
            else -> {
                // 未处理的事件
            }
        }
    }

    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    lateinit var btnToday: TextView
    private lateinit var tvPlanList: TextView
    lateinit var calendarView: CalendarView
    private lateinit var planListView: CompactListView
    private lateinit var tvDate: TextView
    private lateinit var btnMonthBack: ImageButton
    private lateinit var btnMonthForward: ImageButton
    private lateinit var rlNoPlanHint: RelativeLayout
    private lateinit var tvNoPlanHint: TextView
    private lateinit var tvDetailDate: TextView

    /**
     * Captured once when the fragment is created, including the time of day, and used as "today"
     * for the range, the Today button and skipping past days.
     */
    val currentDate = T4Date.getT4DateCurrentTime()

    private var deviceMid = ""
    private var deviceAddr = 1
    private var controllerPort = 1
    private var currentSubDevice: SubDevice? = null
    private lateinit var planAdapter: PlanAdapter
    /**
     * A value of 1 switches the empty-list hint to the flush-plan text in onResume.
     */
    private var currentDevice = 0

    /**
     * All plans of the port, parsed anew on every refreshPlans call; per-day lists are filtered
     * from it.
     */
    private var plans = arrayListOf<PlanBeanNew>()

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * Selected date with a 1-based month, matching the calendar library; updateDateText subtracts
     * 1 for java.util.Calendar.
     */
    private var selectedYear = 0
    private var selectedMonth = 0
    private var selectedDay = 0

    /**
     * Rain-delay date read from the port parameters; while open it holds back plan days in
     * loadMonthPlans.
     */
    private var rainDelayDate: T4Date? = null

    /**
     * Plans per day, keyed by CalendarDate.toString(); it only covers the month last loaded and is
     * cleared at the start of each load.
     */
    private val dateToPlans = HashMap<String, ArrayList<PlanBeanNew>>()

    override fun getLayoutId(): Int = R.layout.taopland_fragment_plan_calendar_new

    /**
     * The listeners use the view fields, so initData must already have bound them.
     */
    override fun initView() {
        initListeners()
    }

    /**
     * requireArguments() throws if the fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")
        controllerPort = requireArguments().getInt("port")
        currentDevice = requireArguments().getInt("current_device")
    }

    /**
     * Texts are set on each resume, and plans are reloaded so changes made on other screens show
     * on return.
     */
    override fun onResume() {
        super.onResume()
        btnToday.text = LocaleText.getText(StringKey.DAY_TODAY)
        tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_PLAN_CALENDAR)
        tvPlanList.text = LocaleText.getText(StringKey.IRRIGATION_PLANS)
        tvNoPlanHint.text = if (currentDevice == 1)
            LocaleText.getText(StringKey.NO_FLUSH_PLAN_HINT)
        else
            LocaleText.getText(StringKey.NO_PLAN_TODAY)

        refreshPlans()
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.iv_back)
        tvTitle = requireView().findViewById(R.id.tv_name)
        btnToday = requireView().findViewById(R.id.tv_more)
        tvPlanList = requireView().findViewById(R.id.tv_plan_list_label)
        calendarView = requireView().findViewById(R.id.calendarView)
        tvDate = requireView().findViewById(R.id.tv_date)
        btnMonthBack = requireView().findViewById(R.id.iv_calendar_left)
        btnMonthForward = requireView().findViewById(R.id.iv_calendar_right)
        planListView = requireView().findViewById(R.id.planList)
        rlNoPlanHint = requireView().findViewById(R.id.rl_no_plan_hint)
        tvNoPlanHint = requireView().findViewById(R.id.tv_not_plan_list)
        tvDetailDate = requireView().findViewById(R.id.tv_plandetail_date)

        // Keeps the calendar from going before the current month and bounds it 30 years after the
        // current year.
        calendarView.setRange(
            currentDate.year,
            currentDate.month,
            currentDate.year + 30
        )
        // Starts on today without animation; the selection listener then fills the list for this
        // date.
        calendarView.scrollToCalendar(
            currentDate.year,
            currentDate.month,
            currentDate.date,
            false
        )

        selectedYear = currentDate.year
        selectedMonth = currentDate.month
        selectedDay = currentDate.date

        val themeColor = Color.parseColor("#333333")

        val colorFilter = PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN)

        // mutate() gives the tinted arrow its own drawable state, so the colour filter does not
        // spread to other drawables loaded from the same resource.
        val leftArrow = hostContext.getDrawable(R.drawable.ic_arrow_left)
        val tintedLeftArrow = leftArrow?.mutate()?.apply {
            setColorFilter(colorFilter)
        }

        // While pressed the arrow shows the untinted drawable; in every other state it shows the
        // tinted copy.
        val stateListLeft = StateListDrawable().apply {
            addState(arrayOf(android.R.attr.state_pressed).toIntArray(),
                hostContext.getDrawable(R.drawable.ic_arrow_left))
            addState(arrayOf(-android.R.attr.state_pressed).toIntArray(),
                tintedLeftArrow)
        }
        btnMonthBack.setImageDrawable(stateListLeft)

        val rightArrow = hostContext.getDrawable(R.drawable.ic_arrow_right)
        val tintedRightArrow = rightArrow?.mutate()?.apply {
            setColorFilter(colorFilter)
        }

        val stateListRight = StateListDrawable().apply {
            addState(arrayOf(android.R.attr.state_pressed).toIntArray(),
                hostContext.getDrawable(R.drawable.ic_arrow_right))
            addState(arrayOf(-android.R.attr.state_pressed).toIntArray(),
                tintedRightArrow)
        }
        btnMonthForward.setImageDrawable(stateListRight)

        updateDateText()
        // Starts empty; the select listener and refreshPlans replace its list.
        planAdapter = PlanAdapter(hostContext, arrayListOf())
        planListView.adapter = planAdapter
    }

    private fun initListeners() {
        btnBack.onClick { AppUtils.getBaseActivity(this)?.finish() }

        btnToday.setOnTouchListener(TouchFeedbackListener(this, 25))

        // Animated jump back to the creation-time date, which also changes the selection and,
        // across months, reloads that month.
        btnToday.onClick {
            calendarView.scrollToCalendar(
                currentDate.year,
                currentDate.month,
                currentDate.date,
                true
            )
            calendarView.scrollToCurrent(true)
        }

        // Paging is not animated; the month-change listener below rebuilds marks and plans for the
        // new month.
        btnMonthBack.setOnClickListener {
            calendarView.scrollToPre(false)
        }

        btnMonthForward.setOnClickListener {
            calendarView.scrollToNext(false)
        }

        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: CalendarDate) {}

            // Updates the selected date and header, then shows that day's plans. A day with no
            // entry in dateToPlans (a past day, or a day held back by rain delay) gets an empty
            // list and the hint.
            override fun onCalendarSelect(calendar: CalendarDate, isClick: Boolean) {
                if (calendar == null) return

                selectedYear = calendar.year
                selectedMonth = calendar.month
                selectedDay = calendar.day

                updateDateText()

                val dateKey = calendar.toString()
                val dayPlans = dateToPlans[dateKey] ?: arrayListOf()

                for (plan in dayPlans) {
                    // Each plan is stamped with this device's MID and address before it reaches
                    // the adapter.
                    plan.MID = deviceMid
                    plan.addr = deviceAddr
                }

                // Sorted by minutes since midnight. For example, 7:30 gives 450 and comes before
                // 13:05, which gives 785. sortedBy builds a new list, so the order in dateToPlans
                // is left as is.
                val sortedPlans = dayPlans.sortedBy { it.hour * 60 + it.minute }
                planAdapter.plans = ArrayList(sortedPlans)
                planAdapter.notifyDataSetChanged()

                if (dayPlans.isNotEmpty()) {
                    planListView.smoothScrollToPosition(0)
                    rlNoPlanHint.visibility = View.GONE
                } else {
                    rlNoPlanHint.visibility = View.VISIBLE
                }
            }
        })

        calendarView.setOnMonthChangeListener { year, month ->
            loadMonthPlans(year, month)
        }
    }

    /**
     * Rebuilds dateToPlans and the calendar marks for one month. Days before today are skipped.
     * Each other day is checked against the rain delay and the enabled plans.
     */
    private fun loadMonthPlans(year: Int, month: Int) {
        // Date-only copy of currentDate, used to compare with each day of the month.
        val today = CalendarDate().apply {
            this.year = currentDate.year
            this.month = currentDate.month
            this.day = currentDate.date
        }

        // 清除之前的数据
        dateToPlans.clear()

        // 创建临时的Map来保存Scheme数据
        val schemeMap = HashMap<String, CalendarDate>()

        // 获取该月份的所有天数
        val daysInMonth = CalendarUtil.getMonthDaysCount(year, month)

        // 遍历该月的每一天
        for (day in 1..daysInMonth) {
            val checkDate = CalendarDate().apply {
                this.year = year
                this.month = month
                this.day = day
            }

            // 跳过过去的日期
            if (checkDate.compareTo(today) < 0) continue

            // Today is checked with currentDate, which also carries the captured time; later days
            // use a plain date.
            val taskDate = if (checkDate == today) {
                currentDate // 使用包含时间信息的当前日期
            } else {
                T4Date(date = checkDate.day, month = checkDate.month, year = checkDate.year)
            }

            // 雨天延迟开启且未结束时，以延迟日期为准
            val actualTaskDate = rainDelayDate?.let {
                if (it.isOpen() && it >= taskDate) it else taskDate
            } ?: taskDate

            if (actualTaskDate.year == checkDate.year &&
                actualTaskDate.month == checkDate.month &&
                actualTaskDate.date == checkDate.day) {

                // Only plans switched on (isTakeOn) that canExecute reports as running on the
                // chosen date are kept.
                val dayPlans = plans.filter { plan ->
                    plan.isTakeOn && plan.canExecute(actualTaskDate)
                }.toList()

                // 添加到Scheme Map
                val keyCalendar = CalendarDate().apply {
                    this.year = year
                    this.month = month
                    this.day = day
                }
                // One empty Scheme per plan, so the number of marks on a day equals the number of
                // plans on it; a day with no plans still gets an entry, just with no schemes.
                for (j in dayPlans.indices) {
                    keyCalendar.addScheme(CalendarDate.Scheme())
                }
                val dateKey = keyCalendar.toString()

                val calendarDate = CalendarDate().apply {
                    this.year = year
                    this.month = month
                    this.day = day
                }
                for (j in dayPlans.indices) {
                    calendarDate.addScheme(CalendarDate.Scheme())
                }
                schemeMap[dateKey] = calendarDate
                val dateKey2 = checkDate.toString()
                // Keyed by the same CalendarDate string form that the select listener and refreshPlans look
                // up.
                dateToPlans[dateKey2] = ArrayList(dayPlans)
            }
        }

        // 应用到CalendarView
        calendarView.setSchemeDate(schemeMap)
    }

    /**
     * Reloads everything from the stored device. If the sub-device is gone, the host activity is
     * finished and nothing else runs.
     */
    private fun refreshPlans() {
        currentSubDevice = Business.getSubDevice(deviceMid, deviceAddr)
        if (currentSubDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // Pumps keep the rain delay in PumpParam. Other controllers keep it in
        // ControllerPortParam, which is parsed with the BLE variant when Business reports a BLE
        // device.
        if (currentSubDevice!!.pcode == ProductModels.PUMP.pCode) {
            val portParam = currentSubDevice?.getPortParamByPort(controllerPort) ?: ""
            val pumpParam = PumpParam.getPumpParam(portParam)
            rainDelayDate = pumpParam?.rainDelayDate
        } else {
            val device = currentSubDevice
            val oldPortParam = if (device != null) {
                if (Business.isBleDevice(device.pcode, device.modelCode)) {
                    ControllerPortParam.getBlePortParam(device.getPortParamByPort(controllerPort), device,
                        controllerPort
                    )
                } else {
                    ControllerPortParam.getPortParam(device.getPortParamByPort(controllerPort))
                }
            } else {
                null
            }
            rainDelayDate = oldPortParam?.rainDelayDate
        }

        plans = currentSubDevice?.let { device ->
            val portParam = device.getPlanParamByPort(controllerPort) ?: ""
            PlanBeanNew.getPlansByParam(portParam, controllerPort) ?: ArrayList()
        } ?: ArrayList()

        // Pump plans are retyped after parsing so that later code sees them as pump plans.
        if (currentSubDevice?.pcode == ProductModels.PUMP.pCode) {
            plans.forEach {
                it.type = PlanBeanNew.PlanType.TYPE_PUMP
            }
        }

        // Marks are rebuilt for the selected month before the selected day's list is read from
        // dateToPlans.
        loadMonthPlans(selectedYear, selectedMonth)

        val dateKey = calendarView.selectedCalendar.toString()
        val dayPlans = dateToPlans[dateKey]

        dayPlans?.forEach { plan ->
            plan.MID = deviceMid
            plan.addr = deviceAddr
        }

        val sortedPlans = dayPlans ?: arrayListOf()
        // Unlike the select listener, this sorts the list held in dateToPlans in place.
        sortedPlans.sortBy { it.hour * 60 + it.minute }
        planAdapter.plans = sortedPlans
        planAdapter.notifyDataSetChanged()

        if (dayPlans.isNullOrEmpty()) {
            rlNoPlanHint.visibility = View.VISIBLE
        } else {
            planListView.smoothScrollToPosition(0)
            rlNoPlanHint.visibility = View.GONE
        }
    }

    private fun updateDateText() {
        // The month is padded to two digits: month 3 shows as ".03", month 11 as ".11".
        tvDate.text = "${selectedYear}.${if (selectedMonth < 10) "0$selectedMonth" else "$selectedMonth"}"
        val time = Calendar.getInstance()
        time.set(Calendar.YEAR, selectedYear)
        time.set(Calendar.MONTH, selectedMonth - 1)
        time.set(Calendar.DAY_OF_MONTH, selectedDay)
        // Formatted with the home's date format, for the selected year, month and day.
        tvDetailDate.text = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, time.time)
    }
}
