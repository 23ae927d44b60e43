/*
 * Drives a RecyclerView in one of two layouts picked by mode: mode 0 shows tariff periods
 * (TariffItemBean) in DeviceHolder rows, and any other mode shows timers (TimerBean) in swipeable
 * TimerViewHolder rows. The init block stores the per-mode extra that create and bind rely on in
 * separator: a swipe action for mode 1, a spacing string otherwise. Both row types style their
 * time digits with PlanTextSpan and switch to a split AM/PM form when the current home's timeUnit
 * is 1. Clicks go to dispatchers that carry the adapter and the row position.
 */
package app.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.action.ActionDispatcher
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import app.hash.DeviceViewHelper
import app.ralnolix.callbacks.CallbackDispatcher
import app.plan.PlanTextSpan
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction.ActionBuilder
import display.DensityUtils
import app.util2.CurrencyManager
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.TariffItemBean
import com.lorrotor.ralnolix.bean.TimerBean

class TariffTimerAdapter(val context: Context, var items: ArrayList<*>, private val mode: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Localized tariff name prefix, set only when mode is not 1 and used in tariff row titles.
     */
    private var deviceTariffLabel: Any? = null
    /** The screen behind the rows (a timer row's tap opens its editor there) and behind the switches. */
    var main: Any? = null
    var spare: Any? = null
    /**
     * Holds either the QMUISwipeAction (mode 1) or a String (other modes); create and bind cast it
     * to the type their branch expects.
     */
    private val separator: Any?

    init {
        when (mode) {
            1 -> {
                // The swipe action is built once here, and the same instance is added to every
                // timer holder in onCreateViewHolder.
                val bubbleImageView = ActionBuilder()
                bubbleImageView.swipeDirectionMinSize(DensityUtils.dpToPx(context, 30))
                bubbleImageView.backgroundColor(-0x10000)
                bubbleImageView.icon(context.getDrawable(R.drawable.ic_bubble))
                this.separator = bubbleImageView.build()
            }

            else -> {
                this.deviceTariffLabel = LocaleText.getText(StringKey.DEVICE_TARIFF)
                // Languages flagged needSpace get a space between the tariff label and its number;
                // others get none.
                this.separator = if (Business.languageBean.needSpace) " " else ""
            }
        }
    }

    override fun getItemCount(): Int {
        when (mode) {
            0 -> return items.size
            else -> return items.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.tariff_timer_item, parent, false)
                return DeviceHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_timer_list, parent, false)
                val holder = TimerViewHolder(view)
                holder.addSwipeAction(separator as QMUISwipeAction)
                return holder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val deviceHolder = holder as DeviceHolder
                val dividerView = deviceHolder.dividerView
                val detailView = deviceHolder.detailView
                val timeView = deviceHolder.timeView
                val iconLayout = deviceHolder.iconLayout
                val infoView = deviceHolder.noteView
                val tariffView = deviceHolder.unitView
                val timeInfoView = deviceHolder.tagView
                val item = items[position] as TariffItemBean
                // Row titles count from 1, so position 2 reads as the label, then the separator,
                // then 3.
                deviceHolder.nameView.text = (deviceTariffLabel as String?) + (separator as String?) + (position + 1)
                deviceHolder.statusView.text = CurrencyManager.getCurrencySymbol() + " " + item.tariff + " /kWh"
                // The first tariff shows the icon layout and hides the time info; later rows show
                // their start and end times.
                if (position == 0) {
                    iconLayout.visibility = View.VISIBLE
                    infoView.visibility = View.GONE
                } else {
                    infoView.visibility = View.VISIBLE
                    iconLayout.visibility = View.INVISIBLE
                    // Each builder gets its own span instance, because one span object can cover
                    // only one range in a Spannable.
                    val apm_span = PlanTextSpan(context, 2131952874)
                    val stringBuilder = SpannableStringBuilder()
                    var start: String
                    val end: String
                    val apmSpan = PlanTextSpan(context, 2131952874)
                    val builder = SpannableStringBuilder()
                    val home = Business.mHome
                    // With timeUnit 1 the formatted time is split: its first two characters are
                    // the AM/PM marker and the digits start at index 3. A value like "PM 08:30"
                    // puts "PM" in the small label and "08:30" in the styled text. The end time is
                    // split the same way into the unit and detail views.
                    if (home != null && home.timeUnit == 1) {
                        timeInfoView.visibility = View.VISIBLE
                        tariffView.visibility = View.VISIBLE
                        val start_time = item.getStartTime(true).trim()
                        start = start_time.substring(3, start_time.length)
                        val apm = start_time.substring(0, 2)
                        timeInfoView.text = apm.trim()
                        stringBuilder.append(start)
                        stringBuilder.setSpan(apm_span, 0, start.length, 0)
                        timeView.setText(stringBuilder, TextView.BufferType.SPANNABLE)
                        val end_time = item.getEndTime(true).trim()
                        end = end_time.substring(3, end_time.length)
                        val endTimeApm = end_time.substring(0, 2)
                        tariffView.text = endTimeApm.trim()
                        builder.append(end)
                        builder.setSpan(apmSpan, 0, end.length, 0)
                        detailView.setText(builder, TextView.BufferType.SPANNABLE)
                    } else {
                        timeInfoView.visibility = View.GONE
                        tariffView.visibility = View.GONE
                        start = item.getStartTime(false).trim()
                        stringBuilder.append(start)
                        stringBuilder.setSpan(apm_span, 0, start.length, 0)
                        timeView.setText(stringBuilder, TextView.BufferType.SPANNABLE)
                        end = item.getEndTime(false).trim()
                        builder.append(end)
                        builder.setSpan(apmSpan, 0, end.length, 0)
                        detailView.setText(builder, TextView.BufferType.SPANNABLE)
                    }
                }
                // The divider is hidden only under the last row.
                if (position == items.size - 1) {
                    dividerView.visibility = View.INVISIBLE
                } else {
                    dividerView.visibility = View.VISIBLE
                }
                // The dispatcher captures this bind's position, so it is replaced on every rebind.
                ViewUtils.setClickDispatcher(holder.itemView, ActionDispatcher(position, 24, this))
            }

            else -> {
                val timerHolder = holder as TimerViewHolder
                val takeOnCheckBox: CheckBox
                takeOnCheckBox = timerHolder.takeOnCheckBox
                val modeText = timerHolder.modeText
                val timerBean = items[position] as TimerBean
                // Simplified Chinese uses the full-width colon without a trailing space; every
                // other language gets ": ".
                val colon = if (Business.language == "zh-CN") "：" else ": "
                timerHolder.positionName.text = timerBean.positionName
                timerHolder.actionLabel.text = LocaleText.getText(StringKey.TIMER_SETTINGS_ACTION) + colon
                timerHolder.startLabel.text = LocaleText.getText(StringKey.COMMON_START_TIME) + colon
                timerHolder.repeatLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT) + colon
                when (timerBean.mode) {
                    1 -> modeText.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_ON)
                    0 -> modeText.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_OFF)
                }
                // Two span objects are needed because setting the same span twice on one Spannable
                // only moves it to the later range.
                val apm_span = PlanTextSpan(context, 2131952874)
                val apmSpan = PlanTextSpan(context, 2131952874)
                val stringBuilder = SpannableStringBuilder()
                val min: Int
                val home = Business.mHome
                var hourRangeEnd = 0
                if (home != null && home.timeUnit == 1) {
                    val start_time = timerBean.getStartTime(true).trim()
                    val apmPart = start_time.substring(0, 2)
                    val apm = apmPart.trim()
                    // Languages with isApmStart put the marker before the digits and others put it
                    // after; needSpace adds one space between the marker and the digits.
                    if (Business.languageBean.isApmStart()) {
                        stringBuilder.append(apm)
                        if (Business.languageBean.needSpace) {
                            stringBuilder.append(" ")
                        }
                        // the time digits start right after the AM/PM prefix
                        hourRangeEnd = stringBuilder.length
                    }
                    val time = start_time.substring(3, start_time.length)
                    stringBuilder.append(time.trim())
                    if (!Business.languageBean.isApmStart()) {
                        if (Business.languageBean.needSpace) {
                            stringBuilder.append(" ")
                        }
                        stringBuilder.append(apm)
                    }
                } else {
                    val time = timerBean.getStartTime(false).trim()
                    stringBuilder.append(time.trim())
                }
                // The spans cover the hour and minute pairs. For "PM 08:30", hourRangeEnd is 3, so
                // the spans cover 3–5 ("08") and 6–8 ("30"); for "08:30" or "08:30 PM" they cover
                // 0–2 and 3–5. The text must be at least hourRangeEnd + 5 characters long.
                stringBuilder.setSpan(apm_span, hourRangeEnd, hourRangeEnd + 2, 0)
                stringBuilder.setSpan(apmSpan, hourRangeEnd + 3, hourRangeEnd + 5, 0)
                timerHolder.timeText.setText(stringBuilder, TextView.BufferType.SPANNABLE)
                var str = timerBean.repeatTime
                // Repeat mode 4 wraps a long repeat text after min + 3 characters: with pwdl 2,
                // min is 6, so any text longer than 8 characters breaks after its ninth character.
                if (timerBean.repeatMode == 4) {
                    min = Business.languageBean.pwdl * 3
                    if (str.length > min + 2) {
                        val firstLine = str.substring(0, min + 3)
                        val rest = str.substring(min + 3, str.length)
                        str = DeviceViewHelper.concatThree(firstLine, "\n", rest)
                    }
                }
                timerHolder.repeatText.text = str
                // A timer with repeatMode 0 that is on is rechecked with canTakeOn, and the result
                // is written back into the bean, so binding can switch it off in the data as well
                // as in the checkbox.
                if (timerBean.isTakeOn && timerBean.repeatMode == 0) {
                    timerBean.isTakeOn = timerBean.canTakeOn()
                }
                takeOnCheckBox.isChecked = timerBean.isTakeOn
                ViewUtils.setClickDispatcher(timerHolder.itemView, CallbackDispatcher(this, position, timerBean, 18))
                // A new touch listener is attached on each bind with this row's holder, bean and
                // position, replacing the one from the row's previous bind.
                takeOnCheckBox.setOnTouchListener(SwitchTouchListener(timerHolder, timerBean, this, position, 1))
            }
        }
    }
}
