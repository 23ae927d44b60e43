/*
 * Feeds PlanBeanNew items to an AdapterView, one plan_item_layout row each. The list is sorted
 * once when the adapter is built. getView reuses a recycled row through the holder kept in its
 * tag, then writes a duration or water-volume label and value, splits and styles the start time by
 * the home's time unit, and sets a status line. Language, home units and sub-devices are read from
 * Business on every call, so a change shows up on rows bound after it.
 */
package app.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.device2.ProductModels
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

class PlanAdapter(
    val context: Context,
    var plans: ArrayList<PlanBeanNew>
) : BaseAdapter() {
    init {
        // Sorts the caller's list in place by the text of getStartTime(false), so the order is by
        // string comparison; a list later assigned to plans is not sorted.
        plans.sortWith(compareBy { it.getStartTime(false) })
    }

    override fun getCount(): Int {
        return plans.size
    }

    override fun getItem(i: Int): Any {
        return plans[i]
    }

    override fun getItemId(i: Int): Long {
        // The id is the row position, so it changes when items move.
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val holder: InfoTextViews
        var convertView: View? = view
        // A null view means no recycled row: inflate one and store its holder in the tag;
        // otherwise the tag must already hold an InfoTextViews or the cast throws.
        if (convertView == null) {
            val inflate: View = LayoutInflater.from(context).inflate(R.layout.plan_item_layout, viewGroup, false)
            holder = InfoTextViews(inflate)
            inflate.tag = holder
            convertView = inflate
        } else {
            holder = convertView.tag as InfoTextViews
        }
        val valueView = holder.valueView
        val unitView = holder.unitView
        val subtitleView = holder.subtitleView
        val planBeanNew = plans[i]
        // Chinese text gets the full-width colon after the label; every other language gets the
        // ASCII colon.
        val str: String = if (Business.language == "zh-CN") {
            "："
        } else {
            ":"
        }
        if (planBeanNew.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
            valueView.text =
                getText(StringKey.PLAN_SETTINGS_DURATION) + str
            unitView.text = planBeanNew.getDurationTime()
        } else {
            valueView.text =
                getText(StringKey.COMMON_WATER_CONSUMPTION) + str
            val unit = if (Business.mHome?.volumeUnit == 0
            ) getText(
                StringKey.UNIT_CAPACITY_L
            ) else getText(StringKey.UNIT_CAPACITY_GAL)
            // volumeUnit 0 keeps litres; any other value, including a null home, converts to
            // gallons at 0.2642 per litre, rounded half-up to one decimal and capped at 1585. For
            // example, 10 L gives 2.642, shown as 2.6. Going through toString makes BigDecimal
            // round the printed digits, not the float's binary value.
            val volume = if (Business.mHome?.volumeUnit == 0
            ) planBeanNew.tempWaterVolume else
                BigDecimal(
                    (planBeanNew.tempWaterVolume * 0.2642f).toString()
                ).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                    .coerceAtMost(1585f)
            // Whole amounts print without decimals (20.0 becomes 20 through intWithUnit); other
            // amounts keep one decimal through decimalWithUnit.
            unitView.text = if (volume == floor(volume)) intWithUnit(volume.toInt(), unit)
            else decimalWithUnit(BigDecimal(volume.toString()).setScale(1, BigDecimal.ROUND_HALF_UP), unit)
        }
        val planTextSpan = PlanTextSpan(context, R.style.plan_text_start_time_style)
        val planTextSpan2 = PlanTextSpan(context, R.style.plan_text_start_time_style)
        val spannableStringBuilder = SpannableStringBuilder()
        // With timeUnit 1, the first two characters of the 12-hour text go to subtitleView, index
        // 2 is skipped and the rest becomes the title. Any other value, or a null home, hides the
        // subtitle but keeps its space (INVISIBLE) and uses the whole 24-hour text.
        if (Business.mHome?.timeUnit == 1
        ) {
            val startTime = planBeanNew.getStartTime(true).trim()
            subtitleView.visibility = View.VISIBLE
            subtitleView.text =
                startTime.substring(0, 2).trim()
            spannableStringBuilder.append(
                startTime.substring(3, startTime.length).trim()
            )
        } else {
            val startTime = planBeanNew.getStartTime(false).trim()
            subtitleView.visibility = View.INVISIBLE
            spannableStringBuilder.append(startTime.trim())
        }
        // Styles characters 0–1 and 3–4, so a title such as 07:30 gets both digit pairs styled and
        // the colon left plain. The text must have at least 5 characters or setSpan throws. Two
        // span objects are needed because setting one object twice would move it.
        spannableStringBuilder.setSpan(planTextSpan, 0, 2, 0)
        spannableStringBuilder.setSpan(planTextSpan2, 3, 5, 0)
        holder.titleView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        // A sub-device found by MID and addr that has the thermostatHtv113FrfV4 model code shows
        // the DEVICE_FLUSH text; a missing sub-device or any other model shows the plan's mode
        // name.
        val subDevice = Business.getSubDevice(planBeanNew.MID, planBeanNew.addr)
        holder.statusView.text =
            if (subDevice != null && subDevice.modelCode ==
                ProductModels.thermostatHtv113FrfV4.modelCode
            ) {
                getText(StringKey.DEVICE_FLUSH)
            } else planBeanNew.getModeName()
        return convertView
    }
}
