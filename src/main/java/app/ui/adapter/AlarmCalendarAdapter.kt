/*
 * Binds alarm rows for a RecyclerView in mode 0, while the no-argument constructor only sets mode
 * 1. In mode 0, onCreateViewHolder inflates an AlarmViewHolder and attaches the swipe action built
 * in the constructor. onBindViewHolder then fills the row from an AlarmBean: a spanned start time,
 * the repeat text, the snooze value and colors that follow the enabled state. It also wires a row
 * click dispatcher and a touch listener on the switch.
 */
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
import com.lorrotor.ralnolix.R

// mode 0 lists alarms, mode 1 shows the year views of the calendar
class AlarmCalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val mode: Int
    lateinit var context: Context
    lateinit var items: ArrayList<Any>
    var checkedColor = 0
    var uncheckedColor = 0
    /**
     * Holds a different type per mode. Mode 0 stores the built drawable, which k casts to
     * QMUISwipeAction. Mode 1 needs an r_2 here before k runs.
     */
    var config: Any? = null
    var clickListener: Any? = null
    var pendingItem: Any? = null

    /**
     * Mode-0 constructor. It reads the enabled and disabled text colors from resources and builds
     * one swipe action, which every created holder shares. The action has a 30 dp minimum swipe
     * size converted to pixels, a red background and the ic_drop icon.
     */
    constructor(context: Context, items: ArrayList<Any>) : super() {
        this.context = context
        mode = 0
        this.items = items
        checkedColor = context.resources.getColor(R.color.UIColorTitle0C)
        uncheckedColor = context.resources.getColor(R.color.UIColor30)
        val build = ActionBuilder()
        build.swipeDirectionMinSize(DensityUtils.dp2pix(context, 30))
        build.backgroundColor(Color.RED)
        build.icon(context.getDrawable(R.drawable.ic_drop))
        config = build.build()
    }

    /**
     * Only mode is set here, so context, items and both colors stay at their defaults or unset,
     * and lateinit access to them throws until they are assigned.
     */
    constructor() : super() {
        mode = 1
    }

    /**
     * Both branches return items.size, so the count does not depend on the mode.
     */
    override fun getItemCount(): Int = when (mode) {
        0 -> items.size
        else -> items.size
    }

    /**
     * Only mode 0 binds anything, and any other mode leaves the holder untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // This cast holds in mode 0 because onCreateViewHolder only builds AlarmViewHolder
                // there. In mode 0 every element of items must be an AlarmBean, or the cast below
                // throws ClassCastException.
                holder as AlarmViewHolder

                val checkedColor = checkedColor
                val uncheckedColor = uncheckedColor
                val mNameText = holder.labelText
                val mBottomText = holder.subtitleText
                val ivAction = holder.iconView
                val mValueText = holder.valueText

                val switchView = holder.enabledCheck
                val alarmTimeText = holder.statusText
                val alarmBean = items[position] as AlarmBean
                val mBuilder = SpannableStringBuilder()
                val mPlanTextSpan = PlanTextSpan(context, R.style.UICoinLineSpanTheme)
                val mPlanTextSpan2 = PlanTextSpan(context, R.style.UICoinLineSpanTheme)
                val home = Business.mHome
                // A null home takes the else branch. When timeUnit is 1, the first two characters
                // of the trimmed time go to statusText and the text from index 3 goes to the
                // label. For example, "AM 07:30" gives "AM" and "07:30".
                if (home?.timeUnit == 1) {
                    val StartTime12 = alarmBean.getStartTime(true).trim()
                    alarmTimeText.visibility = View.VISIBLE
                    alarmTimeText.text = StartTime12.substring(0, 2).trim()
                    mBuilder.append(StartTime12.substring(3, StartTime12.length).trim())
                } else {
                    val StartTime = alarmBean.getStartTime(false).trim()
                    alarmTimeText.visibility = View.INVISIBLE
                    mBuilder.append(StartTime.trim())
                }
                // The spans cover characters 0–2 and 3–5, taken from the lengths of "10" and
                // "10:00". The appended time must therefore be at least five characters long, or
                // setSpan throws.
                mBuilder.setSpan(mPlanTextSpan, 0, "10".length, 0)
                mBuilder.setSpan(mPlanTextSpan2, 3, "10:00".length, 0)
                mNameText.setText(mBuilder, TextView.BufferType.SPANNABLE)

                var StartTime = alarmBean.getRepeatTime()
                if (alarmBean.repeatMode != 0) {
                    // The repeat text breaks into two lines at index pwdl*3+3 when it is longer
                    // than pwdl*3+2. For example, pwdl 2 gives a limit of 6, so a 12-character
                    // string becomes 9 characters, a newline, then 3 characters.
                    val languagePwdl = Business.languageBean.pwdl * 3
                    if (StartTime.length > languagePwdl + 2) {
                        val StartTime1 = StartTime.substring(0, languagePwdl + 3)
                        val StartTime2 = StartTime.substring(languagePwdl + 3, StartTime.length)
                        StartTime = StartTime1 + "\n" + StartTime2
                    }
                }
                mBottomText.text = StartTime
                // The row counts as enabled only when isTakeOn and canTakeOn() are both true. Both
                // branches set every color, the switch state, its alpha and the icon, so a
                // recycled holder keeps nothing from its last item.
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
                // For snoozeMode 0, INVISIBLE hides the icon and value but keeps their layout
                // space. Any other mode shows both and sets the snooze string.
                when (alarmBean.snoozeMode) {
                    0 -> {
                        ivAction.visibility = View.INVISIBLE
                        mValueText.visibility = View.INVISIBLE
                    }

                    else -> {
                        ivAction.visibility = View.VISIBLE
                        mValueText.visibility = View.VISIBLE
                        mValueText.text = alarmBean.getSnoozeStr()
                    }
                }

                ClickUtils.setClickAction(
                    holder.itemView,
                    CallbackDispatcher(this, position, alarmBean, 16)
                )
                switchView.setOnTouchListener(SwitchTouchListener(holder, alarmBean, this, position, 0))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.view_alarm_item, parent, false)
                val viewHolder = AlarmViewHolder(view)
                // config must already hold a QMUISwipeAction, which only the mode-0 constructor
                // builds. Any other mode falls through to error(), which throws
                // IllegalStateException.
                viewHolder.addSwipeAction(config as QMUISwipeAction)
                return viewHolder
            }
        }
        error("mode $mode: the calendar's year views are not built in this app")
    }
}
