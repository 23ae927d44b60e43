/*
 * Shows a month calendar of irrigation plans for one port of a sub-device, marking each day from
 * today onward with the enabled plans that run on it and listing the selected day's plans below.
 * refreshPlans runs on every resume and on an UPDATE_HOME_FRAGMENT event. It reloads the device,
 * its rain delay and its plans, rebuilds the month's marks through updateSchemeDates, and fills
 * the list. Day selection and month changes from the CalendarView update the year, month and day
 * fields, the adapter and the date text. initView's listeners and onResume use the views and
 * adapter that initData binds, so initData must have run first.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV124B

import org.greenrobot.eventbus.Subscribe
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.MotionEvent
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
import app.device2.ProductModels
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.ui.adapter.PlanItemAdapter
import app.bundle.BundleUtils
import click.onClick
import com.haibin.calendarview.Calendar as CalendarDate
import com.haibin.calendarview.CalendarUtil
import java.util.Calendar

class BlePlanCalendarFragment : BaseFragment() {

    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    lateinit var btnToday: TextView
    private lateinit var tvPlanList: TextView
    lateinit var mCalendarView: CalendarView
    private lateinit var lvPlan: CompactListView
    private lateinit var tvDate : TextView
    private lateinit var btnMonthBack: ImageButton
    private lateinit var btnMonthForward: ImageButton
    private lateinit var rlNoPlanHint: RelativeLayout
    private lateinit var tvNoPlanHint: TextView
    private lateinit var tvDetailDate: TextView

    /**
     * Fixed when the fragment is constructed. The date range, the Today button and the cutoff for
     * marked days all use this value instead of re-reading the clock.
     */
    val currentDate : T4Date

    private var mid = ""
    /**
     * addr and port are replaced in onCreate. Bundle.getInt gives 0 for a missing key, not these
     * defaults.
     */
    private var addr = 1
    private var port = 1
    private var subDevice: SubDevice? = null
    /**
     * Set by refreshPlans from the port or pump parameters. It is null when the parameters cannot
     * be parsed.
     */
    private var rainDelayDate: T4Date? = null

    /**
     * The selected day, 1-based month, and the shown year and month. They are seeded in initData
     * and changed by the select and month-change listeners.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    /**
     * Every plan parsed for this port. updateSchemeDates filters it per day into dayPlans.
     */
    private var plans: ArrayList<PlanBeanNew> = ArrayList()
    private val dayPlans: HashMap<String, ArrayList<PlanBeanNew>> = HashMap()
    private lateinit var adapter: PlanItemAdapter

    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Only messages that BundleUtils.isValidMsg accepts for "msg"/"multi" are considered, and
        // only UPDATE_HOME_FRAGMENT triggers a reload.
        if (BundleUtils.isValidMsg(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                refreshPlans()
            }
        }
    }

    init {
        currentDate = T4Date.getT4DateCurrentTime()
    }

    override fun getLayoutId(): Int {
        return R.layout.ble_fragment_pump_plan_calendar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
    }

    override fun onResume() {
        super.onResume()
        btnToday.text = LocaleText.getText(StringKey.DAY_TODAY)
        tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_PLAN_CALENDAR)
        tvPlanList.text = LocaleText.getText(StringKey.IRRIGATION_PLANS)
        tvNoPlanHint.text = LocaleText.getText(StringKey.NO_PLAN_TODAY)
        // Runs on every resume so plans changed on another screen show up when returning.
        refreshPlans()
    }

    override fun initView() {
        btnBack.onClick {
            requireActivity().finish()
        }
        // dims the button while it is pressed
        btnToday.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // Returning false leaves the event unconsumed, so the onClick handler below still
            // fires.
            false
        }
        btnToday.onClick {
            mCalendarView.scrollToCalendar(currentDate.year, currentDate.month, currentDate.date, true);
        }
        btnMonthBack.setOnClickListener {
            mCalendarView.scrollToPre(true)
        }
        btnMonthForward.setOnClickListener {
            mCalendarView.scrollToNext(true)
        }
        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: CalendarDate) {
            }

            override fun onCalendarSelect(calendar: CalendarDate, isClick: Boolean) {
                if (calendar == null) return
                year = calendar.year
                month = calendar.month
                day = calendar.day
                val plans = dayPlans[calendar.toString()]
                // The season ratio is looked up by the selected day's month, which may differ from
                // the month shown after scrolling.
                adapter.ratio = getSeasonValue(calendar.month)
                adapter.plans = plans ?: arrayListOf()
                if (plans != null && !plans.isEmpty()) {
                    // setSelection jumps to the top without animation, unlike refreshPlans, which
                    // scrolls smoothly.
                    lvPlan.setSelection(0); // 滚动到第一条
                    rlNoPlanHint.visibility = View.GONE
                } else {
                    rlNoPlanHint.visibility = View.VISIBLE
                }
                adapter.notifyDataSetChanged()
                updateDateText()
            }
        })
        // Rebuilds marks and dayPlans for the newly shown month. The plan list keeps showing the
        // previously selected day until another day is selected.
        mCalendarView.setOnMonthChangeListener { year, month ->
            this.year = year
            this.month = month
            updateSchemeDates(year, month)
            updateDateText()
        }


    }

    override fun initData() {

        // A negated attribute in a StateListDrawable state set matches when that state is absent,
        // so this means "not pressed".
        val stateUnchecked: Int = -android.R.attr.state_pressed
        val stateChecked: Int = android.R.attr.state_pressed

        btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        btnToday = requireView().findViewById<TextView>(R.id.btn_today)
        tvPlanList = requireView().findViewById<TextView>(R.id.tvPlanList)
        mCalendarView = requireView().findViewById<CalendarView>(R.id.calendarView)
        tvDate = requireView().findViewById<TextView>(R.id.tvDate)
        btnMonthBack = requireView().findViewById<ImageButton>(R.id.btnMonthBack)
        btnMonthForward = requireView().findViewById<ImageButton>(R.id.btnMonthForward)
        lvPlan = requireView().findViewById<CompactListView>(R.id.lvPlan)
        rlNoPlanHint = requireView().findViewById<RelativeLayout>(R.id.rlNoPlanHint)
        tvNoPlanHint = requireView().findViewById<TextView>(R.id.tvNoPlanHint)
        tvDetailDate = requireView().findViewById<TextView>(R.id.tvDetailDate)


        // The range is bounded by currentDate's year and month and a year 30 years later.
        mCalendarView.setRange(currentDate.year, currentDate.month, currentDate.year + 30)
        mCalendarView.scrollToCalendar(
            currentDate.year,
            currentDate.month,
            currentDate.date,
            false
        );
        // Seeding these with today makes the first refreshPlans build the current month's marks.
        year = currentDate.year;
        month = currentDate.month;
        day = currentDate.date;

        val color = Color.parseColor("#333333")
        val porterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        // mutate gives this copy its own state, so the dark-gray filter does not tint other uses
        // of the same icon.
        val resetDrawable = mContext.getDrawable(R.mipmap.ic_month_back)?.mutate()?.apply {
            this.colorFilter = porterDuffColorFilter
        };

        val selectDrawable: StateListDrawable = StateListDrawable()
        // StateListDrawable uses the first matching entry. Pressed shows the untinted icon, and
        // every other state shows the tinted one.
        selectDrawable.addState(intArrayOf(stateChecked), mContext.getDrawable(R.mipmap.ic_month_back))
        selectDrawable.addState(intArrayOf(stateUnchecked), resetDrawable)
        btnMonthBack.setImageDrawable(selectDrawable);

        val rightReset = mContext.getDrawable(R.mipmap.ic_month_forward)?.mutate()?.apply {
            this.colorFilter = porterDuffColorFilter
        };
        val rightDrawable: StateListDrawable = StateListDrawable()
        rightDrawable.addState(intArrayOf(stateChecked), mContext.getDrawable(R.mipmap.ic_month_forward))
        rightDrawable.addState(intArrayOf(stateUnchecked), rightReset)
        btnMonthForward.setImageDrawable(rightDrawable);

        updateDateText()

        // The adapter starts empty, and refreshPlans fills it.
        adapter = PlanItemAdapter(mContext, ArrayList())
        lvPlan.setAdapter(adapter)
    }

    // Marks every day of the month from today on with the plans that run on it;
    // an active rain delay moves the check date and hides the days it covers.
    private fun updateSchemeDates(year: Int, month: Int) {
        val today = CalendarDate()
        today.year = currentDate.year
        today.month = currentDate.month
        today.day = currentDate.date
        // dayPlans only ever holds the month last passed here. It is keyed by each day's CalendarDate
        // toString(), the same key the select listener and refreshPlans look up.
        dayPlans.clear()
        val schemeDates: HashMap<String, CalendarDate> = HashMap()
        val daysInMonth = CalendarUtil.getMonthDaysCount(year, month)
        // Covers days 1 through daysInMonth inclusive.
        for (i in 1 until daysInMonth + 1) {
            val startDate = CalendarDate()
            startDate.year = year
            startDate.month = month
            startDate.day = i
            // Past days get neither a mark nor a dayPlans entry, so selecting one shows the
            // no-plan hint.
            if (startDate.compareTo(today) < 0) {
                continue
            }
            var calcDate : T4Date;
            // Today is checked against currentDate itself rather than a date-only T4Date built
            // from the day fields.
            if (startDate == today) {
                calcDate = currentDate
            } else {
                calcDate = T4Date(date = startDate.day, month = startDate.month, year = startDate.year)
            }
            // An open rain delay on or after the day replaces the check date. For example, if the
            // delay date is the 15th, days 10 to 14 get the 15th and are skipped below. The 15th
            // is checked with the delay's own T4Date, and the 16th is unaffected.
            if (rainDelayDate != null && rainDelayDate!!.isOpen() && rainDelayDate!!.compareTo(calcDate) >= 0) {
                calcDate = rainDelayDate!!
            }
            // Skips any day whose check date was moved by the rain delay.
            if (calcDate.year != startDate.year || calcDate.month != startDate.month || calcDate.date != startDate.day) {
                continue
            }

            val plans = ArrayList<PlanBeanNew>()
            for (plan in this.plans) {
                // A plan counts only if it is switched on and canExecute accepts the check date.
                if (plan.isTakeOn && plan.canExecute(calcDate)) {
                    plans.add(plan)
                }
            }
            val size = plans.size
            // One empty Scheme is added per matching plan, so the mark count equals the plan
            // count. A day with no plans still gets an entry, with zero schemes.
            val group = CalendarDate()
            group.year = year
            group.month = month
            group.day = i
            for (j in 0 until size) {
                group.addScheme(CalendarDate.Scheme())
            }
            val key = group.toString()
            val groupPlan = CalendarDate()
            groupPlan.year = year
            groupPlan.month = month
            groupPlan.day = i
            for (j in 0 until size) {
                groupPlan.addScheme(CalendarDate.Scheme())
            }
            schemeDates.put(key, groupPlan)

            dayPlans.put(startDate.toString(), plans)
        }

        mCalendarView.setSchemeDate(schemeDates)
    }

    /**
     * Returns 100 when the port has no season parameter or its length is not 24 hex characters,
     * which is 12 bytes, one per month. Otherwise it returns the byte for month - 1 as 0 to 255.
     * For example, month 3 reads bytes[2], and the hex pair "50" gives 80.
     */
    private fun getSeasonValue(month: Int): Int {
        var seasonStr = subDevice?.getSeasonParam(port) ?: ""
        if (seasonStr.length == 0) {
            return 100;
        }
        if (seasonStr.length != 24) {
            return 100;
        }
        val bytes = ByteArray(seasonStr.length / 2)
        for (i in bytes.indices) {
            val hexPair = seasonStr.substring(i * 2, i * 2 + 2)
            bytes[i] = (hexPair.toInt(16) and 0xff).toByte()
        }
        var plan = 100;
        try {
            var index = month - 1
            plan = bytes[index].toInt() and 0xff
        } catch (e: NumberFormatException) {
            Logger2.e(TAG, e.toString())
        }
        return plan;
    }

    private fun refreshPlans() {
        // If the device can no longer be found, the hosting activity is closed and nothing else is
        // updated.
        subDevice= Business.getSubDevice(mid, addr);
        if (subDevice == null)  {
           AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Pump panels keep their rain delay in PumpParam. Other devices use ControllerPortParam,
        // parsed in the BLE or non-BLE format that Business.isBleDevice chooses.
        if (subDevice!!.pcode == ProductModels.panelHtp115Frf.pCode) {
            var pumpParamStr = subDevice!!.getPortParamByPort(port) ?: ""
            var pumpParam= PumpParam.getPumpParam(pumpParamStr);
            rainDelayDate = pumpParam?.rainDelayDate
        } else {
            val portParam = subDevice!!.run {
                if (Business.isBleDevice(pcode, modelCode)) ControllerPortParam.getBlePortParam(
                    getPortParamByPort(port), this, port
                )
                else ControllerPortParam.getPortParam(getPortParamByPort(port))
            }
            rainDelayDate = portParam?.rainDelayDate
        }

        plans = subDevice!!.run {
            val isBleDevice = Business.isBleDevice(pcode, modelCode)
            var planParamStr = getPlanParamByPort(port) ?: ""
            PlanBeanNew.getPlansByParam(planParamStr, port, isBleDevice)
        }?: arrayListOf()
       // On pump panels every plan is retagged as a pump plan.
       if(subDevice!!.pcode == ProductModels.panelHtp115Frf.pCode) plans.forEach {
            it.type = PlanBeanNew.PlanType.TYPE_PUMP
        }
        // This uses the year and month fields, so it rebuilds whichever month is currently shown.
        updateSchemeDates(year, month)

        // The selected day is looked up by the same toString key. A day outside the rebuilt month
        // or before today has no entry and gives an empty list.
        val date = mCalendarView.selectedCalendar.toString()
        val currentDatePlans = dayPlans[date]
        adapter.ratio = getSeasonValue(month)
        val shownPlans = currentDatePlans ?: arrayListOf()
        // Sorts by start time in place. Because this is the list object stored in dayPlans, a
        // later select of this day also sees it sorted.
        shownPlans.sortWith { first, second -> first.getStartTime(false).compareTo(second.getStartTime(false)) } // 排序
        adapter.plans = shownPlans
        adapter.notifyDataSetChanged()
        if (currentDatePlans != null && !currentDatePlans.isEmpty()) {
            lvPlan.smoothScrollToPosition(0); // 滚动到第一条
            rlNoPlanHint.visibility = View.GONE
        } else {
            rlNoPlanHint.visibility = View.VISIBLE
        }
    }

    private fun padMonth(month: Int): String {
        return if (month>= 10) month.toString() else BundleUtils.padNumber(month, "0")
    }

    /**
     * Writes the year and two-digit month into tvDate. It also writes the selected day into
     * tvDetailDate in the home's date format. java.util.Calendar months are 0-based, hence month -
     * 1.
     */
    private  fun updateDateText() {
        var yearDate = year.toString()
        var monthDate = padMonth(month)
        tvDate.setText("$yearDate.$monthDate")
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month-1)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        tvDetailDate.setText(LocaleText.formatDateTimeShort(
            Business.mHome?.dateFormat,
            calendar.time));
    }

}
