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
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction.ActionBuilder
import app.plan.PlanTextSpan
import app.react.ClickListener
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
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

// The mode-1 branches moved verbatim out of AlarmCalendarAdapter: the calendar library's year-view adapter
// (haibin CalendarView internals); the app builds only the alarm list (mode 0).
class AlarmCalendarAdapterLibraryCases {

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
