package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.callbacks.PlanClickCallback
import app.callbacks.PlanTouchCallback
import app.device2.ProductModels
import display.DensityUtils
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction.ActionBuilder
import app.bundle.BundleUtils
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import app.plan.ActionHandler
import app.plan.PlanSwitchTouchListener2
import app.plan.PlanTextSpan
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.PlanBeanNew
import java.math.BigDecimal

/**
 * Adapter used to display a list of plans.  Each item represents a
 * single plan with its position and mode, start time, volume or
 * duration, repeat setting and a checkbox.  Items use the
 * `item_plan` layout.
 */
class PlanListAdapter(
    val context: Context,
    var plans: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: PlanClickCallback? = null
    var touchListener: PlanTouchCallback? = null

    /**
     * State handed to every view holder, built from a drawable, a 30 dp
     * size and the colour red.
     */
    val selectionBackground: QMUISwipeAction

    /**
     * Built once per adapter and shared by every holder created in k().
     */
    init {
        selectionBackground = ActionBuilder().apply {
            cornerRadius = DensityUtils.dp(context, 30)
            color = 0xFFFF0000.toInt()
            setDrawable(context.getDrawable(R.drawable.white_round_background))
        }.build()
    }

    override fun getItemCount(): Int = plans.size

    /**
     * Binds the data for a plan to the provided holder.  The labels
     * describe the start time, the water volume or duration and the
     * repeat setting; the volume is shown in litres or gallons
     * depending on the home's volume unit.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on k() always creating a PlanListItemHolder.
        val planHolder = holder as PlanListItemHolder
        val volumeText = planHolder.volumeText
        val volumeLabel = planHolder.volumeLabel
        val plan = plans[planHolder.c()] as PlanBeanNew
        val colon = if (com.lorrotor.ralnolix.api.Business.language == "zh-CN") "：" else ": "
        val subDevice = com.lorrotor.ralnolix.api.Business.getSubDevice(plan.mid, plan.addr)
        val modeName = if (subDevice != null && subDevice.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
            LocaleText.getText(StringKey.DEVICE_FLUSH)
        } else {
            plan.modeName
        }
        planHolder.positionText.text = "${plan.positionName}(${modeName})"
        planHolder.startLabel.text = LocaleText.getText(StringKey.COMMON_START_TIME) + colon
        planHolder.repeatLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT) + colon
        if (plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
            volumeLabel.text = LocaleText.getText(StringKey.COMMON_WATER_CONSUMPTION) + colon
            // A volume unit of 0 means litres. Any other value, or no home, means gallons,
            // matching the conversion condition below.
            val volumeUnit = if (com.lorrotor.ralnolix.api.Business.mHome != null && com.lorrotor.ralnolix.api.Business.mHome!!.volumeUnit == 0) {
                LocaleText.getText(StringKey.UNIT_CAPACITY_L)
            } else {
                LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
            }
            var volume = plan.tempWaterVolume
            if (com.lorrotor.ralnolix.api.Business.mHome == null || com.lorrotor.ralnolix.api.Business.mHome!!.volumeUnit != 0) {
                // Example: 25 L × 0.2642 = 6.605, which rounds half-up to 6.6 gal. toString()
                // keeps binary float noise out of the BigDecimal.
                volume = BigDecimal((plan.tempWaterVolume * 0.2642f).toString()).setScale(1, 4).toFloat()
                // convert litres to gallons, capped at 1585
                if (volume > 1585f) {
                    volume = 1585f
                }
            }
            // Whole values drop the decimal, so 4.0 shows as "4". Others keep one decimal.
            volumeText.text = if (volume == Math.floor(volume.toDouble()).toFloat()) {
                ViewHelpers.concatInt(volume.toInt(), volumeUnit)
            } else {
                BundleUtils.formatDecimal(BigDecimal(volume.toString()).setScale(1, 4), volumeUnit)
            }
        } else {
            volumeLabel.text = LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION) + colon
            volumeText.text = plan.durationTime
        }

        // Time formatting: build a SpannableStringBuilder with hour and minute
        val hourSpan = PlanTextSpan(context, R.style.IndicateStyle)
        val minuteSpan = PlanTextSpan(context, R.style.IndicateStyle)
        val ssb = SpannableStringBuilder()
        var offset = 0
        // A time unit of 1 means 12-hour display. The text is expected as a two-character AM/PM
        // marker, one separator, then the time from index 3.
        if (com.lorrotor.ralnolix.api.Business.mHome != null && com.lorrotor.ralnolix.api.Business.mHome!!.timeUnit == 1) {
            val startTime = plan.getStartTime(true).trim()
            val ampm = startTime.substring(0, 2).trim()
            if (com.lorrotor.ralnolix.api.Business.languageBean.isApmStart) {
                offset = if (com.lorrotor.ralnolix.api.Business.languageBean.needSpace) 3 else 2
                ssb.append(ampm)
                if (com.lorrotor.ralnolix.api.Business.languageBean.needSpace) {
                    ssb.append(" ")
                }
            }
            val time = startTime.substring(3).trim()
            ssb.append(time)
            if (!com.lorrotor.ralnolix.api.Business.languageBean.isApmStart) {
                if (com.lorrotor.ralnolix.api.Business.languageBean.needSpace) {
                    ssb.append(" ")
                }
                ssb.append(ampm)
            }
        } else {
            val time = plan.getStartTime(false).trim()
            ssb.append(time.trim())
        }
        // Spans cover "HH" at offset..offset+1 and "MM" at offset+3..offset+4. setSpan throws if
        // the text is shorter than offset+5.
        ssb.setSpan(hourSpan, offset, offset + 2, 0)
        ssb.setSpan(minuteSpan, offset + 3, offset + 5, 0)
        planHolder.startTimeText.setText(ssb, TextView.BufferType.SPANNABLE)

        // Format repeat time string.  If repeatMode is four and the string
        // is longer than pwdl * 3 + 2 characters, break it into two lines.
        var repeatTime = plan.repeatTime
        // Example: with pwdl 5 the threshold is 17. A longer string is split after its first 18
        // characters.
        if (plan.repeatMode == 4) {
            val segmentLength = com.lorrotor.ralnolix.api.Business.languageBean.pwdl * 3
            if (repeatTime.length > segmentLength + 2) {
                val first = repeatTime.substring(0, segmentLength + 2 + 1)
                val second = repeatTime.substring(segmentLength + 2 + 1, repeatTime.length)
                repeatTime = DeviceViewHelper.concatThree(first, "\n", second)
            }
        }
        planHolder.repeatText.text = repeatTime

        // Attach click listener to the root view
        ViewUtils.setOnClickHandler(
            planHolder.itemView,
            ActionHandler(this, planHolder, plan, 4)
        )
        // Rebuilt on each bind so a reused holder's listener acts on its current plan.
        planHolder.enabledCheckBox.setOnTouchListener(
            PlanSwitchTouchListener2(planHolder, plan, this, 7)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with false applies its layout params while leaving attachment to the
        // list.
        val view = LayoutInflater.from(context).inflate(R.layout.item_plan, parent, false)
        val holder = PlanListItemHolder(view)
        holder.addSwipeAction(selectionBackground)
        return holder
    }
}
