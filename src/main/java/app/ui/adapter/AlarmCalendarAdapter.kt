package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import click.ClickUtils
import display.DensityUtils
import app.ralnolix.callbacks.CallbackDispatcher
import app.drawable.DrawableBuilder
import app.plan.PlanTextSpan
import app.react.ClickListener
import app.swipe.ActionState
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.haibin.calendarview.DefaultYearView
import com.haibin.calendarview.YearView
import carousel.snap.K_2
import u9.r_2
import u9.t_2
import k.u_2
import u9.z_2
import com.lorrotor.ralnolix.R

// mode 0 lists alarms, mode 1 shows the year views of the calendar
class AlarmCalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed by the constructor: 0 from the (context, items) constructor, 1 from the no-arg one.
     * Every branch in j and k switches on it.
     */
    val mode: Int
    lateinit var context: Context
    lateinit var items: ArrayList<Any>
    var checkedColor = 0
    var uncheckedColor = 0
    /**
     * Holds a different type per mode. Mode 0 stores the built drawable, which k casts to
     * ActionState. Mode 1 needs an r_2 here before k runs.
     */
    var config: Any? = null
    var clickListener: Any? = null
    var pendingItem: Any? = null

    /**
     * Colours are read once here so every bind reuses them instead of resolving resources per row.
     */
    constructor(context: Context, items: ArrayList<Any>) : super() {
        this.context = context
        mode = 0
        this.items = items
        checkedColor = context.resources.getColor(R.color.UIColorTitle0C)
        uncheckedColor = context.resources.getColor(R.color.UIColor30)
        val build = DrawableBuilder()
        build.size = DensityUtils.dp2pix(context, 30)
        build.color = Color.RED
        build.setDrawable(context.getDrawable(R.drawable.ic_drop))
        config = build.build()
    }

    /**
     * Assigns neither context nor items, so both must be set before a, j or k run, or the lateinit
     * access throws.
     */
    constructor() : super() {
        mode = 1
    }

    override fun getItemCount(): Int = when (mode) {
        0 -> items.size
        else -> items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                holder as AlarmViewHolder

                val checkedColor = checkedColor
                val uncheckedColor = uncheckedColor
                val mNameText = holder.labelText
                val mBottomText = holder.subtitleText
                val ivAction = holder.iconView
                val mValueText = holder.valueText

                val switchView = holder.enabledCheck
                val alarmTimeText = holder.timeUnitText
                val alarmBean = items[position] as AlarmBean
                val mBuilder = SpannableStringBuilder()
                val mPlanTextSpan = PlanTextSpan(context, R.style.UICoinLineSpanTheme)
                val mPlanTextSpan2 = PlanTextSpan(context, R.style.UICoinLineSpanTheme)
                val home = Business.mHome
                if (home?.timeUnit == 1) {
                    // 12-hour text is split by position. The first two characters go to
                    // alarmTimeText and the rest, from index 3, go to the name. For "xx 07:30"
                    // that gives "xx" and "07:30". The trimmed string needs at least three
                    // characters.
                    val StartTime12 = alarmBean.getStartTime(true).trim().toString()
                    alarmTimeText.visibility = View.VISIBLE
                    alarmTimeText.text = StartTime12.substring(0, 2).trim().toString()
                    mBuilder.append(StartTime12.substring(3, StartTime12.length).trim().toString())
                } else {
                    val StartTime = alarmBean.getStartTime(false).trim().toString()
                    alarmTimeText.visibility = View.INVISIBLE
                    mBuilder.append(StartTime.trim().toString())
                }
                // Spans use fixed ranges [0,2) and [3,5), the hour and minute of a "10:00"-shaped
                // time. The built text must be at least five characters, or setSpan throws.
                mBuilder.setSpan(mPlanTextSpan, 0, "10".length, 0)
                mBuilder.setSpan(mPlanTextSpan2, 3, "10:00".length, 0)
                mNameText.setText(mBuilder, TextView.BufferType.SPANNABLE)

                var StartTime = alarmBean.repeatTime
                if (alarmBean.repeatMode != 0) {
                    // With a repeat mode set, text longer than pwdl*3+2 is broken after pwdl*3+3
                    // characters. With pwdl 4, a 20-character string becomes 15 characters, a
                    // newline, then 5.
                    val languagePwdl = Business.languageBean.pwdl * 3
                    if (StartTime.length > languagePwdl + 2) {
                        val StartTime1 = StartTime.substring(0, languagePwdl + 3)
                        val StartTime2 = StartTime.substring(languagePwdl + 3, StartTime.length)
                        StartTime = StartTime1 + "\n" + StartTime2
                    }
                }
                mBottomText.text = StartTime
                // Shown as on only when both flags hold. Otherwise every text is greyed and the
                // switch drops to half alpha.
                if (alarmBean.isTakeOn && alarmBean.canTakeOn()) {
                    switchView.isChecked = true
                    mNameText.setTextColor(checkedColor)
                    mBottomText.setTextColor(checkedColor)
                    mValueText.setTextColor(checkedColor)
                    alarmTimeText.setTextColor(checkedColor)
                    switchView.alpha = 1f
                    ivAction.setImageResource(R.drawable.ic_vector2)
                } else {
                    switchView.isChecked = false
                    mNameText.setTextColor(uncheckedColor)
                    mBottomText.setTextColor(uncheckedColor)
                    mValueText.setTextColor(uncheckedColor)
                    alarmTimeText.setTextColor(uncheckedColor)
                    switchView.alpha = 0.5f
                    ivAction.setImageResource(R.drawable.ic_vector1)
                }
                // INVISIBLE rather than GONE keeps the icon and value space, so rows line up
                // whether or not snooze is set.
                when (alarmBean.snoozeMode) {
                    0 -> {
                        ivAction.visibility = View.INVISIBLE
                        mValueText.visibility = View.INVISIBLE
                    }

                    else -> {
                        ivAction.visibility = View.VISIBLE
                        mValueText.visibility = View.VISIBLE
                        mValueText.text = alarmBean.snoozeStr
                    }
                }

                // The listener captures the bind-time position, not a live lookup.
                ClickUtils.setClickAction(
                    holder.itemView,
                    CallbackDispatcher(this, position, alarmBean, 16)
                )
                switchView.setOnTouchListener(SwitchTouchListener(holder, alarmBean, this, position, 0))
            }

            else -> {
                holder as z_2
                val yearView = holder.u
                (items[position] as u_2).apply {
                    // Year and month go onto the view first, because the calls below read them
                    // back from yearView.p and yearView.q.
                    val year = this.b
                    val month = this.a
                    yearView.p = year
                    yearView.q = month
                    yearView.r = t_2.j(
                        year,
                        month,
                        t_2.i(year, month),
                        yearView.a.b
                    )
                    t_2.m(yearView.p, yearView.q, yearView.a.b)
                    yearView.j =
                        t_2.u(yearView.p, yearView.q, yearView.a.h0, yearView.a.b)
                    yearView.s = 6
                    // When m0 is null or empty, days keep whatever t_2.u produced. Otherwise a day
                    // with no entry has g emptied and h nulled.
                    if (yearView.a.m0 != null && yearView.a.m0.size != 0) {
                        for (calendar in yearView.j) {
                            val key = calendar.toString()
                            if (yearView.a.m0.containsKey(key)) {
                                // containsKey can be true while the stored value is null. continue
                                // leaves such a day untouched.
                                val schemeCalendar = yearView.a.m0[key] ?: continue
                                calendar.g = if (TextUtils.isEmpty(schemeCalendar.g))
                                    // An entry with empty g falls back to a.V, while its h is
                                    // copied as is.
                                    yearView.a.V
                                else
                                    schemeCalendar.g
                                calendar.h = schemeCalendar.h
                            } else {
                                calendar.g = ""
                                calendar.h = null
                            }
                        }
                    }
                    yearView.a(checkedColor, uncheckedColor)
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.view_alarm_item, parent, false)
                val viewHolder = AlarmViewHolder(view)
                viewHolder.bindAction(config as ActionState)
                return viewHolder
            }

            else -> {
                val context = context
                val delegate = config as r_2

                // A non-empty S selects a YearView subclass built by reflection through a
                // one-Context constructor. Any failure, including a failed cast, falls back to
                // DefaultYearView, so a view is always returned.
                val yearView: YearView = if (TextUtils.isEmpty(delegate.S)) {
                    DefaultYearView(context)
                } else {
                    try {
                        val constructor = delegate.T
                            .getConstructor(Context::class.java)
                        constructor.newInstance(context) as YearView
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DefaultYearView(context)
                    }
                }

                yearView.layoutParams = K_2(-1, -1)
                yearView.setup(config as r_2)

                val viewHolder = z_2(yearView)

                viewHolder.u = yearView
                // The tag links the view back to its holder.
                yearView.tag = viewHolder
                yearView.setOnClickListener(clickListener as ClickListener?)
                return viewHolder
            }
        }
    }
}
