/*
 * Feeds PlanBeanNew items to an AdapterView like a plain plan list, but scales each plan's
 * duration or water volume by the percentage in ratio before showing it. Rows come from
 * plan_item_layout, and a PlanItemHolder is kept in each row's tag for reuse. The list is sorted
 * once when the adapter is built. Only rows bound after ratio changes show the new scaling.
 */
package app.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.gateway.decimalWithUnit
import app.plan.PlanTextSpan
import app.gateway.prefixedMessage as intWithUnit
import app.util2.StringKey
import app.util2.getText
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import java.math.BigDecimal
import kotlin.math.floor

class PlanItemAdapter(
    val context: Context,
    var plans: ArrayList<PlanBeanNew>
) : BaseAdapter() {
    /**
     * A percentage: 100 shows stored values, 50 halves them, 200 doubles them.
     */
    var ratio = 100
    init {
        // Sorts the caller's list in place, comparing the start-time strings.
        plans.sortWith(compareBy { it.getStartTime(false) })
    }

    override fun getCount(): Int {
        return plans.size
    }

    override fun getItem(i: Int): Any {
        return plans[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val holder: PlanItemHolder
        var convertView: View? = view
        // Inflates and tags a holder only when no recycled row is given; a reused row must carry a
        // PlanItemHolder in its tag.
        if (convertView == null) {
            val inflate: View =
                LayoutInflater.from(context).inflate(R.layout.plan_item_layout, viewGroup, false)
            holder = PlanItemHolder(inflate)
            inflate.tag = holder
            convertView = inflate
        } else {
            holder = convertView.tag as PlanItemHolder
        }
        val durationView = holder.durationView
        val startTimeView = holder.startTimeView
        val modeView = holder.modeView
        val planBeanNew = plans[i]
        // The full-width colon is used only for zh-CN.
        val str: String = if (Business.language == "zh-CN") {
            "："
        } else {
            ":"
        }
        if (planBeanNew.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE
        ) {
            durationView.text = getText(StringKey.PLAN_SETTINGS_DURATION) + str
            // The scaled value is written to planBeanNew2, the result of copy(), not to the list's
            // planBeanNew. For example, duration 30 at ratio 50 is formatted as 15.
            val planBeanNew2 = planBeanNew.copy()
            planBeanNew2.duration = planBeanNew2.duration * ratio / 100
            modeView.text = planBeanNew2.getDurationTime()
        } else {
            durationView.text =
                getText(StringKey.COMMON_WATER_CONSUMPTION) + str
            val unit = if (Business.mHome?.volumeUnit == 0
            ) getText(
                StringKey.UNIT_CAPACITY_L
            ) else getText(StringKey.UNIT_CAPACITY_GAL)
            // Litres only when volumeUnit is 0; otherwise, including a null home, gallons at
            // 0.2642 per litre, rounded half-up to one decimal and capped at 1585.
            val float = if (Business.mHome?.volumeUnit == 0
            ) planBeanNew.tempWaterVolume else
                BigDecimal(
                    (planBeanNew.tempWaterVolume * 0.2642f).toString()
                ).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    .coerceAtMost(1585f)
            // The scaled amount is not shown below the smallest amount of the current unit
            var shown = if (Business.mHome?.volumeUnit == 0
            ) 0.3f else BigDecimal("0.07926001").setScale(
                1,
                BigDecimal.ROUND_HALF_UP
            ).toFloat()
            // Example in litres: volume 2 at ratio 10 scales to 0.2, which is below 0.3, so 0.3 is
            // shown; at ratio 50 it scales to 1.0, shown as 1. In gallons the floor is 0.07926001
            // rounded to 0.1.
            val scaled = float * ratio / 100
            if (!(scaled < shown)) {
                shown = scaled
            }
            // Whole values print as integers and other values with one half-up decimal.
            modeView.text = if (shown == floor(shown)) intWithUnit(shown.toInt(), unit)
            else decimalWithUnit(BigDecimal(shown.toString()).setScale(1, BigDecimal.ROUND_HALF_UP), unit)
            modeView.text
        }
        val planTextSpan = PlanTextSpan(context, R.style.plan_text_start_time_style)
        val planTextSpan2 = PlanTextSpan(context, R.style.plan_text_start_time_style)
        val spannableStringBuilder = SpannableStringBuilder()
        // timeUnit 1 splits the 12-hour text: the first two characters go to startTimeView, index
        // 2 is dropped and the rest is the title. Otherwise startTimeView is hidden but keeps its
        // space.
        if (Business.mHome?.timeUnit == 1
        ) {
            val startTime = planBeanNew.getStartTime(true).trim()
            startTimeView.visibility = View.VISIBLE
            startTimeView.text =
                startTime.substring(0, 2).trim()
            spannableStringBuilder.append(
                startTime.substring(3, startTime.length)
                    .trim())
        } else {
            val startTime = planBeanNew.getStartTime(false).trim()
            startTimeView.visibility = View.INVISIBLE
            spannableStringBuilder.append(startTime.trim())
        }
        // Styles the two digit pairs around index 2, for example 07 and 30 in 07:30, using a
        // separate span object for each. The title must have at least 5 characters.
        spannableStringBuilder.setSpan(planTextSpan, 0, 2, 0)
        spannableStringBuilder.setSpan(planTextSpan2, 3, 5, 0)
        holder.titleView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        // Always the mode name, with no sub-device lookup.
        holder.deviceView.text = planBeanNew.getModeName()
        return convertView
    }
}
