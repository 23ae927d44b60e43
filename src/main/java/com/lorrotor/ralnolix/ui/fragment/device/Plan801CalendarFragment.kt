/*
 * Shows a month calendar of upcoming irrigation plans for one sub-device, optionally limited to
 * one port. refreshPlans reads the device's plans and rain settings, clears the per-month cache
 * and calls loadMonthData. loadMonthData takes a cached day map or builds one with
 * computeMonthPlans, marks each day with one scheme per distinct plan index, and stores the map in
 * planMap. The list for the selected day is then taken from planMap, sorted by start time and
 * given to the adapter. monthCache, selectedKey and the plan fields are shared with a background
 * thread, and cacheLock guards the cache.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.MultiListAdapter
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
import com.haibin.calendarview.CalendarUtil
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CompactListView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import ext.onSingleClick
import org.greenrobot.eventbus.Subscribe
import app.device2.ProductModels
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

/**
 * Needs the arguments MID, addr and port read in onCreate before refreshPlans runs, because
 * refreshPlans looks the sub-device up with MID and addr.
 */
class Plan801CalendarFragment : BaseFragment() {
    //顶部
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnToday: TextView

    //日期选择控件
    lateinit var mCalendarView: com.haibin.calendarview.CalendarView

    //顶部时间，由日历组件更新
    lateinit var tvDate: TextView
    lateinit var btnMonthBack: ImageButton
    lateinit var btnMonthForward: ImageButton
    lateinit var tvPlanList: TextView
    lateinit var lvPlan: CompactListView

    //无计划提示
    lateinit var rlNoPlanHint: RelativeLayout
    lateinit var tvNoPlanHint: TextView

    //计划时间显示
    lateinit var tvDetailDate: TextView

    //当前时间
    var month: Int = 0
    /**
     * Month is 1-based (1..12), as it comes from T4Date and the calendar's month listener.
     * updateDateLabel subtracts one for java.util.Calendar, and computeMonthPlans subtracts one to
     * index the adjust array.
     */
    var year: Int = 0
    var day: Int = 0

    //从控制器中获取的数据
    var mid: String = ""
    var addr: Int = 1
    /**
     * Null when the device reports no date; computeMonthPlans only applies rain delay when it is
     * non-null, open and not earlier than the day being built.
     */
    var rainBypassDate: T4Date? = null  //雨天计划
    var subDevice: SubDevice? = null
    /**
     * Zero selects every port's plans on the non-406B path; a positive value selects one port and
     * enables the multi-start handling in computeMonthPlans.
     */
    var port: Int = 0

    /**
     * Captured once when the fragment is constructed; every "today" comparison and the yesterday
     * cutoff in this class use this value, not a fresh clock read.
     */
    val today: T4Date = T4Date.getT4DateCurrentTime()

    //展示日期计划
    lateinit var adapter: MultiListAdapter
    /**
     * Raw plans as read from the device; computeMonthPlans clones them per day and does not call
     * calculatePlanStartTime on these entries.
     */
    var plans: ArrayList<MultiZonePlanBean> = ArrayList()
    /**
     * Day key (Calendar.toString()) to plans for the month most recently passed to loadMonthData;
     * refreshPlans reads the selected day's list from here.
     */
    var planMap: HashMap<String, ArrayList<MultiZonePlanBean>> = HashMap()

    //当前月份的缓存键
    var selectedKey: String = ""
    /**
     * Month key (year followed by a two-digit month) to that month's day map; refreshPlans clears
     * it so months are rebuilt from the fresh plans.
     */
    val monthCache: HashMap<String, HashMap<String, ArrayList<MultiZonePlanBean>>> =
        HashMap()
    val cacheLock: Any = Any()

    //后台预先计算当前月份的计划
    val loadThread = object : Thread() {
        override fun run() {
            // The whole body runs under cacheLock, so refreshPlans and the cache writes in
            // loadMonthData wait for it. Re-entering the lock in the inner block works because JVM
            // monitors are reentrant.
            synchronized(cacheLock) {
                // initData starts this thread before onResume calls refreshPlans, so if it runs
                // first, subDevice is still null and it returns without caching anything.
                if (subDevice == null) return
                // Same key format as loadMonthData: month 3 becomes "03", so every key has six
                // characters.
                val key: String = "$year${if (month < 10) "0$month" else month.toString()}"
                val map: HashMap<String, ArrayList<MultiZonePlanBean>> =
                    if (monthCache.containsKey(key)) monthCache[key]!!
                    else computeMonthPlans(year, month)
                synchronized(cacheLock) {
                    if (!monthCache.containsKey(key)) monthCache[key] = map
                    selectedKey = key
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_801_calendar
    }

    override fun initData() {
        //顶部
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)

        //今天
        btnToday = requireView().findViewById(R.id.tv_today_date)

        //日历
        mCalendarView = requireView().findViewById(R.id.calendar_view)
        //顶部时间，由日历组件更新
        tvDate = requireView().findViewById(R.id.tv_top_now_date)

        //上个月和下个月
        btnMonthBack = requireView().findViewById(R.id.month_back_btn)
        btnMonthForward = requireView().findViewById(R.id.month_forward_btn)

        //计划列表
        tvPlanList = requireView().findViewById(R.id.tv_schedule_list_title)
        lvPlan = requireView().findViewById(R.id.lv_irrigation_list)

        //无计划提示
        rlNoPlanHint = requireView().findViewById(R.id.rl_no_plan_hint)
        tvNoPlanHint = requireView().findViewById(R.id.tv_no_plan_hint)

        //计划时间显示
        tvDetailDate = requireView().findViewById(R.id.tv_schedule_date)

        //设置查询年份
        mCalendarView.setRange(today.year, today.month, today.year + 30)
        // The year, month and day fields are seeded from today so that the label and the first
        // loadMonthData match the month shown.
        mCalendarView.scrollToCalendar(today.year, today.month, today.date, false)
        //设置当前日期
        year = today.year
        month = today.month
        day = today.date
        val iconColor = Color.parseColor("#333333")
        val filter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        //未按下时显示着色的图标，按下时显示原图标
        val imgPreUnPressDrawable = hostContext.getDrawable(R.mipmap.ic_icon_monthupun)
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        val imgPreForegroundDrawable = imgPreUnPressDrawable?.mutate()
        // 设置过滤
        imgPreForegroundDrawable?.colorFilter = filter
        // A StateListDrawable uses the first matching state, so the pressed entry comes first and
        // shows the untinted icon; every other state shows the tinted copy.
        val preBtnBackground = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_pressed),
                hostContext.getDrawable(R.mipmap.ic_icon_monthupun)
            )
            addState(
                intArrayOf(-android.R.attr.state_pressed),
                imgPreForegroundDrawable
            )
        }
        btnMonthBack.setImageDrawable(preBtnBackground)
        val imgNextUnPressDrawable = hostContext.getDrawable(R.mipmap.ic_icon_monthdunpun)
        val imgNextForegroundDrawable = imgNextUnPressDrawable?.mutate()
        // 设置过滤
        imgNextForegroundDrawable?.colorFilter = filter
        btnMonthForward.setImageDrawable(StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_pressed),
                hostContext.getDrawable(R.mipmap.ic_icon_monthdunpun)
            )
            addState(
                intArrayOf(-android.R.attr.state_pressed),
                imgNextForegroundDrawable
            )
        })
        //设置顶部文字显示
        updateDateLabel()
        // Starts with an empty item list and twelve default adjust values; refreshPlans replaces
        // both items and extra.
        adapter =
            MultiListAdapter(hostContext, Array<Int?>(12) { 100 }, arrayListOf<Any>())
        lvPlan.adapter = adapter
        // A Thread can only be started once, so this fragment instance runs the precompute a
        // single time.
        loadThread.start()
    }


    override fun initView() {
        //点击事件
        btnBack.onSingleClick {
            activity?.finish()
        }
        // Touch feedback only: the alpha is dimmed while pressed, and returning false leaves the
        // event unconsumed so the onSingleClick handler still fires.
        btnToday.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
            }
            false
        }
        btnToday.onSingleClick {
            // Scrolling to the current day fires the month and select listeners, which reload the
            // data and the list.
            mCalendarView.scrollToCurrent(false)
        }
        btnMonthForward.setOnClickListener { mCalendarView.scrollToNext(true) }
        btnMonthBack.setOnClickListener { mCalendarView.scrollToPre(true) }
        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {}

            // Each selection re-reads the device through refreshPlans rather than only looking up
            // planMap, so the list reflects the latest stored plans.
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                day = calendar.day
                updateDateLabel()
                refreshPlans()
            }
        })
        // Only year and month change here; day keeps its previous value for the label until a day
        // is selected.
        mCalendarView.setOnMonthChangeListener { year1, month1 ->
            year = year1
            month = month1
            //初始加载数据
            loadMonthData(year1, month1)
            //更新日期
            updateDateLabel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取参数
        mid = requireArguments().getString("MID", "")
        // getInt returns 0 for missing keys, so a missing port selects all ports.
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
    }

    override fun onResume() {
        super.onResume()
        btnToday.text = LocaleText.getText(StringKey.DAY_TODAY)
        tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_PLAN_CALENDAR)
        tvPlanList.text = LocaleText.getText(StringKey.IRRIGATION_PLANS)
        tvNoPlanHint.text = LocaleText.getText(StringKey.NO_PLAN_TODAY)
        // Runs after initData has bound the views, so it can read the selected calendar and update
        // the adapter.
        refreshPlans()
    }

    override fun onDestroy() {
        super.onDestroy()
        //停止线程
        if (loadThread.isAlive)
            loadThread.interrupt()
    }

    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Only the "multi" target with UPDATE_HOME_FRAGMENT triggers a reload; other messages are
        // ignored.
        if (msg.target == "multi") {
            when (msg.action) {
                Action.UPDATE_HOME_FRAGMENT -> {
                    //刷新
                    refreshPlans()
                }

                else -> {}
            }
        }
    }

    fun refreshPlans() {
        // Holding cacheLock keeps the plan swap, the cache clear and the rebuild of the current
        // month together, and makes this wait for a running loadThread.
        synchronized(cacheLock) {
            //读取最新的计划
            subDevice = Business.getSubDevice(mid, addr)
            if (subDevice == null) {
                // With no sub-device there is nothing to show, so the host activity is closed and
                // no views are updated.
                AppUtils.getBaseActivity(this)?.finish()
                return
            }
            // The 406B model reads its rain delay and plans through its own accessors; every other
            // model uses the 801 accessors.
            if (subDevice?.pcode == ProductModels.acHic406B.pCode) {
                //成功刷新参数
                rainBypassDate = subDevice?.get406RainDelayDate()
                plans = subDevice?.get406Plans(port) ?: arrayListOf()
            } else {
                //成功刷新参数
                rainBypassDate = subDevice?.get801RainByPass()
                // A positive port reads that port's plans; zero reads all of them. A null result
                // becomes an empty list.
                plans = (if (port > 0) subDevice?.get801Plans(port) else subDevice?.get801Plans())
                    ?: arrayListOf()
            }
            // Cleared before loadMonthData so the current month is rebuilt from the new plans
            // instead of taken from the cache.
            monthCache.clear()
            loadMonthData(year, month)
        }
        // The lookup uses the same Calendar.toString() key that computeMonthPlans writes. Days
        // outside the loaded month or before yesterday have no key and give null.
        val todayPairs = planMap[mCalendarView.selectedCalendar.toString()]
        val shownPlans = todayPairs ?: arrayListOf()
        adapter.extra = subDevice?.get801PlanSeasonAdjustParams() ?: Array(12) { 100 }
        // Sorts in place, which also reorders the list stored in planMap and the cache, because
        // they share the same object.
        shownPlans.sortWith { o1, o2 ->
            o1.portStartTimeInMills.compareTo(o2.portStartTimeInMills)
        }
        adapter.items = shownPlans
        adapter.notifyDataSetChanged()
        // A null or empty day shows the no-plan hint instead of scrolling the list.
        if (todayPairs?.isNotEmpty() == true) {
            lvPlan.smoothScrollToPosition(0)
            rlNoPlanHint.visibility = View.GONE
        } else
            rlNoPlanHint.visibility = View.VISIBLE
    }

    /**
     * Builds a map from each day (yesterday onward in the given month) to the plans that start on
     * that day. First it creates empty lists for those days, then it walks each day, clones the
     * enabled plans that can run, computes their start times and files each clone under the day
     * its start calendar falls on. Plans whose start lands outside the map's keys are dropped.
     */
    fun computeMonthPlans(
        year: Int, month: Int,
    ): HashMap<String, ArrayList<MultiZonePlanBean>> {
        //绑定天数
        val map: HashMap<String, ArrayList<MultiZonePlanBean>> = HashMap()
        val todayDate = Calendar().apply {
            this.year = today.year
            this.month = today.month
            this.day = today.date
        }
        map.clear()
        // requireNoNulls throws IllegalArgumentException if any element is null; without a device,
        // twelve 100 values are used.
        val plansAdjustArray =
            subDevice?.get801PlanSeasonAdjustParams()?.requireNoNulls() ?: Array(12) { 100 }
        // A zero adjust value for this month (for month 7, index 6) returns an empty map, so no
        // day is marked.
        if (plansAdjustArray[month - 1] == 0) return map
        //获取本月日期
        val lastDay = CalendarUtil.getMonthDaysCount(year, month)
        // An invalid month count yields an empty map.
        if (lastDay < 0) return map
        //获取本月所有日期,过去时间无计划和事件呈现,例如当前7.22,则7.21-日期生成，其他均不要
        (0..lastDay).forEach { day ->
            //从1日开始算起
            var item = Calendar().apply {
                this.year = year
                this.month = month
            }
            // Day 0 is turned into a date by starting at the 1st and stepping forward (1 - day)
            // times, which is once, so it repeats a day that the loop also reaches later.
            if (day < 1) {
                item.day = 1
                for (i in day until 1) {
                    item = CalendarUtil.nextDay(item)
                }
            } else
                item.day = day
            // The cutoff is 24 hours before today's midnight, so yesterday gets a key. Days
            // earlier than that get none, and later lookups for them return null and add nothing.
            if (item.timeInMillis >= todayDate.timeInMillis - 24 * 60 * 60 * 1000)
                map[item.toString()] = arrayListOf()
        }
        //计算从每日获取计划时间段
        (0..lastDay).forEach { day ->
            var date: Calendar = Calendar().apply {
                this.year = year
                this.month = month
            }
            if (day < 1) {
                date.day = 1
                for (i in day until 1) {
                    date = CalendarUtil.nextDay(date)
                }
            } else
                date.day = day
            // Only days that got a key in the first pass are processed.
            if (date.timeInMillis >= todayDate.timeInMillis - 24 * 60 * 60 * 1000) {
                //符合查询日期
                val itemDate: T4Date = if (date == todayDate)
                //今天，使用真实时间
                    today
                else //非今天，默认0点
                    T4Date(date = date.day, month = date.month, year = date.year)
                //获取雨天信息
                val rainDelayPorts = ArrayList<Int>()
                // Defaults to an empty T4Date and no ports when rain bypass does not apply to this
                // day.
                var rainDelayDate: T4Date = T4Date()
                // Rain bypass applies when it is open and its date is not before itemDate. Then
                // its date and its zones are passed to canExecute and calculatePlanStartTime.
                if (rainBypassDate != null && rainBypassDate!!.isOpen() && rainBypassDate!!.compareTo(
                        itemDate
                    ) >= 0
                ) {
                    rainDelayDate = rainBypassDate!!
                    val rainZones =
                        if (subDevice?.pcode == ProductModels.acHic406B.pCode)
                            subDevice?.get406RainDelayPort() ?: arrayListOf()
                        else
                            subDevice?.get801RainByPassZones(8) ?: arrayListOf()
                    rainDelayPorts.addAll(rainZones)
                }
                // Checks that itemDate names the same calendar day as date, so this day's list is
                // the one filled.
                if (itemDate.year == date.year && itemDate.month == date.month && itemDate.date == date.day) {
                    val pairs = map[date.toString()]
                    plans.forEach { plan ->
                        //克隆计划，填充时间
                        val plan1 = plan.copy()
                        plan1.MID = plan.MID
                        plan1.addr = plan.addr
                        plan1.iotId = plan.iotId
                        plan1.planIndex = plan.planIndex
                        plan1.port = port
                        // Only plans with isTakeOn set and that canExecute accepts for this day
                        // get a start time.
                        if (plan1.isTakeOn && plan1.canExecute(
                                itemDate,
                                rainDelayPorts,
                                rainDelayDate,
                                port,
                            )
                        ) {
                            //设置开始时间
                            plan1.calculatePlanStartTime(
                                itemDate,
                                rainDelayPorts,
                                rainDelayDate,
                                plansAdjustArray,
                                port,
                            )
                            // For repeatMode 6 on a single port, getPortStartCalendars and
                            // getPortExecuteTimes are read pairwise by index, and each pair can
                            // yield a separate entry.
                            if (plan1.repeatMode == 6 && port != 0) {
                                //仅查询某一通道时，执行时间有多条
                                val itemTzCalendars = plan1.getPortStartCalendars()
                                val itemTzLongs = plan1.getPortExecuteTimes()
                                for (i in itemTzCalendars.indices) {
                                    val itemCalendar = itemTzCalendars[i]
                                    val itemExecuteDuration = itemTzLongs[i]
                                    //判定计划日历与当天日期
                                    if (itemDate.year == itemCalendar.get(java.util.Calendar.YEAR)
                                        && itemDate.month == (itemCalendar.get(java.util.Calendar.MONTH) + 1)
                                        && itemDate.date == itemCalendar.get(java.util.Calendar.DAY_OF_MONTH)
                                    ) {
                                        // A non-negative comparison with todayDate keeps
                                        // yesterday's list empty even though the day has a key.
                                        if (date.compareTo(todayDate) >= 0) { //从0开始，所以等于0算在内
                                            //判定此事件是否已有此计划,没有则添加
                                            var havePlan = false
                                            // Several entries here can share a planIndex, one for
                                            // each start. havePlan ends up reflecting the last
                                            // entry with the same index, so a start equal to that
                                            // entry's is skipped.
                                            pairs?.forEachIndexed { _, earlyPlan ->
                                                if (earlyPlan.planIndex == plan1.planIndex) {
                                                    havePlan =
                                                        earlyPlan.portStartTimeInMills == itemExecuteDuration
                                                }
                                            }
                                            if (!havePlan) {
                                                pairs?.add(
                                                    plan1.copy().apply {
                                                        MID = plan1.MID
                                                        iotId = plan1.iotId
                                                        addr = plan1.addr
                                                        planIndex = plan1.planIndex
                                                        port = plan1.port
                                                        // The value at the same index of getPortExecuteTimes
                                                        // becomes the start used for sorting and duplicate
                                                        // checks.
                                                        portStartTimeInMills =
                                                            itemExecuteDuration
                                                    })
                                            }
                                        }
                                    } else {
                                        //非今天
                                        val date2: Calendar = Calendar().apply {
                                            this.year = itemCalendar.get(java.util.Calendar.YEAR)
                                            this.month = itemCalendar.get(java.util.Calendar.MONTH) + 1
                                            this.day = itemCalendar.get(java.util.Calendar.DAY_OF_MONTH)
                                        }
                                        // A start that falls on a later day is filed under that
                                        // day's key. If that day is outside this month's map,
                                        // pairs1 is null and the entry is dropped.
                                        if (date2.compareTo(todayDate) >= 0) {
                                            //不是今天，是以后的某一天
                                            val pairs1 = map[date2.toString()]
                                            //判定此事件是否已有此计划,没有则添加
                                            var havePlan = false
                                            pairs1?.forEachIndexed { _, earlyPlan ->
                                                if (earlyPlan.planIndex == plan1.planIndex) {
                                                    havePlan =
                                                        earlyPlan.portStartTimeInMills == itemExecuteDuration
                                                }
                                            }
                                            if (!havePlan) {
                                                pairs1?.add(
                                                    plan1.copy().apply {
                                                        MID = plan1.MID
                                                        iotId = plan1.iotId
                                                        addr = plan1.addr
                                                        planIndex = plan1.planIndex
                                                        port = plan1.port
                                                        portStartTimeInMills =
                                                            itemExecuteDuration
                                                    })
                                            }
                                            if (pairs1 != null)
                                                map[date2.toString()] = pairs1
                                        }
                                    }
                                }
                            } else {
                                // Every other plan has a single start calendar and yields at most
                                // one entry per planIndex for each day.
                                val itemCalendar = plan1.getZoneStartCalendar()
                                if (itemDate.year == itemCalendar.get(java.util.Calendar.YEAR)
                                    && itemDate.month == (itemCalendar.get(java.util.Calendar.MONTH) + 1)
                                    && itemDate.date == itemCalendar.get(java.util.Calendar.DAY_OF_MONTH)
                                ) {
                                    if (date.compareTo(todayDate) >= 0) { //从0开始，所以等于0算在内
                                        //判定此事件是否已有此计划,没有则添加
                                        var havePlan = false
                                        pairs?.forEachIndexed { index, earlyPlan ->
                                            if (earlyPlan.planIndex == plan1.planIndex) {
                                                // The earliest start wins: if the existing entry
                                                // starts at 08:00 and the clone at 06:00, the clone
                                                // replaces it; a clone at 09:00 is discarded.
                                                if (earlyPlan.portStartTimeInMills > plan1.portStartTimeInMills)
                                                    pairs[index] = plan1
                                                havePlan = true
                                            }
                                        }
                                        if (!havePlan) {
                                            pairs?.add(plan1)
                                        }
                                    }
                                } else {
                                    //非今天
                                    val date2: Calendar = Calendar().apply {
                                        this.year = itemCalendar.get(java.util.Calendar.YEAR)
                                        this.month = itemCalendar.get(java.util.Calendar.MONTH) + 1
                                        this.day = itemCalendar.get(java.util.Calendar.DAY_OF_MONTH)
                                    }
                                    if (date2.compareTo(todayDate) >= 0) {
                                        //不是今天，是以后的某一天
                                        val item =
                                            map[date2.toString()]
                                        //判定此事件是否已有此计划,没有则添加
                                        var havePlan = false
                                        // Same rule as for the current day: a later day keeps one
                                        // entry per planIndex, with the earliest start.
                                        item?.forEachIndexed { index, earlyPlan ->
                                            if (earlyPlan.planIndex == plan1.planIndex) {
                                                if (earlyPlan.portStartTimeInMills > plan1.portStartTimeInMills)
                                                    item[index] = plan1
                                                havePlan = true
                                            }
                                        }
                                        if (!havePlan) {
                                            item?.add(plan1)
                                        }
                                        if (item != null)
                                            map[date2.toString()] = item
                                    }
                                }
                            }
                        }
                    }
                    if (pairs != null) {
                        // Puts back the same list object, so entries added through pairs are
                        // already in the map.
                        map[date.toString()] = pairs
                    }
                }
            }
        }
        return map
    }

    /**
     * 更新顶部日期显示
     */
    fun updateDateLabel() {
        //同步月份
        val objMonth =
            if (month < 10) "0$month" else month.toString()
        // Month 7 is shown as "07" and month 11 as "11", after the year and a dot.
        tvDate.text = year.toString() + "." + objMonth
        //更新实际日期显示
        val calendar = java.util.Calendar.getInstance()
        calendar[java.util.Calendar.YEAR] = year
        calendar[java.util.Calendar.MONTH] = month - 1
        calendar[java.util.Calendar.DAY_OF_MONTH] = day
        // The detail line formats the selected day with the home's date format. A day beyond the
        // new month's length rolls over, because java.util.Calendar is lenient by default.
        tvDetailDate.text = LocaleText.formatDateTimeShort(
            Business.mHome?.dateFormat,
            calendar.time,
        )
    }

    /**
     * Sets planMap and the calendar's scheme marks for one month, using the cached day map when
     * there is one. Otherwise it computes the map on the calling thread. The cache read and write
     * take cacheLock; the computation itself runs outside it unless the caller, like refreshPlans,
     * already holds the lock.
     */
    fun loadMonthData(
        year: Int, month: Int,
    ) {
        val key: String = "$year${if (month < 10) "0$month" else month.toString()}"
        var map: HashMap<String, ArrayList<MultiZonePlanBean>>? =
            synchronized(cacheLock) { monthCache[key] }
        if (map == null) {
            Logger2.log(TAG, "同步：dealMonthData($year,$month)")
            map = computeMonthPlans(year, month)
        }
        val todayDate = Calendar().apply {
            this.year = today.year
            this.month = today.month
            this.day = today.date
        }
        //本月有计划的日期高亮显示，以前的计划不呈现
        val schemeMap = HashMap<String, Calendar>()
        for (dayKey in map.keys) {
            // Day keys are parsed as a four-digit year, a two-digit month and a two-digit day, so
            // this relies on Calendar.toString() producing that layout.
            val dayYear = dayKey.substring(0, 4).toInt()
            val dayMonth = dayKey.substring(4, 6).toInt()
            val dayOfMonth = dayKey.substring(6, 8).toInt()
            val index = Calendar().apply {
                this.year = dayYear
                this.month = dayMonth
                this.day = dayOfMonth
            }
            // Only today and later get marks; yesterday's key is skipped.
            if (index.compareTo(todayDate) >= 0) {
                //每个不同的计划对应一个标记
                val planIndexes = HashMap<Int, Boolean>()
                // Counts distinct plan indexes: a day holding indexes 1, 1 and 3 gets two schemes.
                map[dayKey]?.forEach { planIndexes[it.planIndex] = true }
                // keyCalendar only supplies the map key string; schemeCalendar is the value handed
                // to the calendar view.
                val keyCalendar = Calendar().apply {
                    this.year = dayYear
                    this.month = dayMonth
                    this.day = dayOfMonth
                    for (i in 0 until planIndexes.size) addScheme(Calendar.Scheme())
                }
                val schemeCalendar = Calendar().apply {
                    this.year = dayYear
                    this.month = dayMonth
                    this.day = dayOfMonth
                    for (i in 0 until planIndexes.size) addScheme(Calendar.Scheme())
                }
                schemeMap[keyCalendar.toString()] = schemeCalendar
            }
        }
        synchronized(cacheLock) {
            // An existing cached map is kept rather than replaced; selectedKey always moves to
            // this month.
            if (monthCache[key] == null) monthCache[key] = map
            selectedKey = key
        }
        // planMap is assigned outside the lock; refreshPlans reads it after this call returns.
        planMap = map
        // Replaces the calendar's marks with this month's schemes, so days that no longer have
        // plans lose their marks.
        mCalendarView.setSchemeDate(schemeMap)
    }
}
