package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.device2.ProductModels
import display.DensityUtils
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction.ActionBuilder
import app.bundle.BundleUtils
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import app.plan.ActionHandler
import app.plan.PlanTextSpan
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.PlanBeanNew
import java.math.BigDecimal

/**
 * Adapter for a list of plans.  Each item shows the plan's position and
 * mode, its start time, the water volume or duration, the repeat setting
 * and a checkbox reflecting whether the plan is on.  The plan list is
 * given at construction time and can be replaced through [plans].
 *
 * Unit conversion between litres and gallons is done inline.
 */
class PortPlanAdapter(
    val context: Context,
    var plans: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Listener invoked when a plan item is clicked. */
    var clickListener: PlanClickListener? = null

    /** Listener invoked when a plan item's selection is toggled. */
    var touchListener: PlanSelectListener? = null

    /**
     * State handed to every view holder, built from a drawable, a 30 dp
     * size and the colour red.
     */
    val selectionBackground: QMUISwipeAction = ActionBuilder().apply {
        swipeDirectionMinSize(DensityUtils.dpToPx(context, 30))
        backgroundColor(0xFFFF0000.toInt())
        icon(context.getDrawable(R.drawable.white_round_background))
    }.build()

    /**
     * The item count always follows the current contents of [plans], so replacing or changing the
     * list changes what is shown.
     */
    override fun getItemCount(): Int = plans.size

    /**
     * Binds the plan at the holder's position into the [holder].  Fills in
     * the title, start time, volume or duration, repeat text and checkbox
     * and attaches the click and touch listeners.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on k() always creating a PlanViewHolder.
        val planHolder = holder as PlanViewHolder
        val checkBox = planHolder.checkBox
        val unitText = planHolder.unitText
        val valueText = planHolder.valueText
        val plan = plans[planHolder.adapterPosition] as PlanBeanNew
        // A zh-CN UI gets a full-width colon. Every other language gets an ASCII colon followed by
        // a space.
        val colon = if (com.lorrotor.ralnolix.api.Business.language == "zh-CN") "：" else ": "
        val modeName = run {
            val subDevice = com.lorrotor.ralnolix.api.Business.getSubDevice(plan.MID, plan.addr)
            // getSubDevice may return null, which falls back to the plan's own mode name. Only
            // this one model code shows the flush text instead.
            if (subDevice != null && subDevice.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                LocaleText.getText(StringKey.DEVICE_FLUSH)
            } else {
                plan.getModeName()
            }
        }
        planHolder.titleText.text = plan.getPositionName() + "(" + modeName + ")"
        planHolder.descriptionText.text = LocaleText.getText(StringKey.COMMON_START_TIME) + colon
        planHolder.detailText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT) + colon
        if (plan.planControlMode == com.lorrotor.ralnolix.bean.PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
            valueText.text = LocaleText.getText(StringKey.COMMON_WATER_CONSUMPTION) + colon
            // A volume unit of 0 means litres. Anything else, or no home at all, means gallons.
            // This must stay in step with the condition at the conversion below.
            val volumeUnit = if (com.lorrotor.ralnolix.api.Business.mHome != null && com.lorrotor.ralnolix.api.Business.mHome!!.volumeUnit == 0) {
                LocaleText.getText(StringKey.UNIT_CAPACITY_L)
            } else {
                LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
            }
            var volume = plan.tempWaterVolume
            if (com.lorrotor.ralnolix.api.Business.mHome == null || com.lorrotor.ralnolix.api.Business.mHome!!.volumeUnit != 0) {
                // convert litres to gallons, capped at 1585
                volume = BigDecimal((plan.tempWaterVolume * 0.2642f).toString()).setScale(1, 4).toFloat()
                // Example: 10 L × 0.2642 = 2.642, which rounds half-up to one decimal as 2.6 gal.
                // Going through toString() keeps float noise out of the BigDecimal. Results above
                // 1585 are shown as 1585.
                if (volume > 1585f) {
                    volume = 1585f
                }
            }
            // Whole values drop the decimal, so 3.0 shows as "3". Anything else keeps one decimal,
            // as in "2.6".
            unitText.text = if (volume == Math.floor(volume.toDouble()).toFloat()) {
                ViewHelpers.concatInt(volume.toInt(), volumeUnit)
            } else {
                BundleUtils.formatDecimal(BigDecimal(volume.toString()).setScale(1, 4), volumeUnit)
            }
        } else {
            valueText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION) + colon
            unitText.text = plan.getDurationTime()
        }

        // Time formatting: build a SpannableStringBuilder with hour and minute
        val hourSpan = PlanTextSpan(context, R.style.IndicateStyle)
        val minuteSpan = PlanTextSpan(context, R.style.IndicateStyle)
        val ssb = SpannableStringBuilder()
        var offset = 0
        // A time unit of 1 means 12-hour display. getStartTime(true) is expected to hold a
        // two-character AM/PM marker first and the time from index 3 on. For example, "AM 07:30"
        // gives "AM" and "07:30".
        if (com.lorrotor.ralnolix.api.Business.mHome != null && com.lorrotor.ralnolix.api.Business.mHome!!.timeUnit == 1) {
            val startTime = plan.getStartTime(true).trim()
            val ampm = startTime.substring(0, 2).trim()
            if (com.lorrotor.ralnolix.api.Business.languageBean.isApmStart()) {
                // Moves the hour and minute spans past the two marker characters.
                offset = 2
                ssb.append(ampm)
                if (com.lorrotor.ralnolix.api.Business.languageBean.needSpace) {
                    ssb.append(" ")
                    offset += 1
                }
            }
            val time = startTime.substring(3).trim()
            ssb.append(time)
            if (!com.lorrotor.ralnolix.api.Business.languageBean.isApmStart()) {
                if (com.lorrotor.ralnolix.api.Business.languageBean.needSpace) {
                    ssb.append(" ")
                }
                ssb.append(ampm)
            }
        } else {
            val time = plan.getStartTime(false).trim()
            ssb.append(time.trim())
        }
        // Assumes an "HH:MM" layout at the offset: the hour covers offset..offset+1 and the
        // minutes cover offset+3..offset+4. setSpan throws if the text is shorter than offset+5.
        ssb.setSpan(hourSpan, offset, offset + 2, 0)
        ssb.setSpan(minuteSpan, offset + 3, offset + 5, 0)
        planHolder.labelText.setText(ssb, TextView.BufferType.SPANNABLE)

        // Format repeat time string.  If repeatMode is four and the string
        // is longer than pwdl * 3 + 2 characters, break it into two lines.
        var repeatTime = plan.getRepeatTime()
        // Example: with pwdl 4 the threshold is 12 + 2 = 14. A 20-character string becomes its
        // first 15 characters, a newline, then the remaining 5.
        if (plan.repeatMode == 4) {
            val segmentLength = (com.lorrotor.ralnolix.api.Business.languageBean.pwdl * 3)
            if (repeatTime.length > segmentLength + 2) {
                val first = repeatTime.substring(0, segmentLength + 2 + 1)
                val second = repeatTime.substring(segmentLength + 2 + 1, repeatTime.length)
                repeatTime = DeviceViewHelper.concatThree(first, "\n", second)
            }
        }
        planHolder.footerText.text = repeatTime
        // Holders are reused, so the checkbox state is set on every bind.
        checkBox.isChecked = plan.isTakeOn
        // Attach click listener to the root view.
        ViewUtils.setOnClickHandler(
            planHolder.itemView,
            ActionHandler(this, planHolder, plan, 3)
        )
        // Both listeners are built on each bind, so a reused holder always acts on the plan it
        // currently shows.
        checkBox.setOnTouchListener(
            PlanTouchListener(planHolder, plan, this)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_plan, parent, false)
        val holder = PlanViewHolder(view)
        // Every holder receives the same state object, which is built once per adapter.
        holder.addSwipeAction(selectionBackground)
        return holder
    }
}
