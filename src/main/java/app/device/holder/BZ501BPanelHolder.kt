/*
 * Fills a device card for the BZ501B panel type, driven by the panel's workMode and its next
 * scheduled plan. The inherited bind runs first and reaches updateWorkState here through
 * updateBattery. updateWorkState then hides the inherited status and low-power texts and shows
 * both timer rows. It either shows a plain status or, when off with a plan pending, the plan's
 * date in stateText and its clock time in modeLabel. The clock time is given in 12-hour or 24-hour
 * form according to the home's timeUnit.
 */
package app.device.holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.text.TextReplace
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.BZ501BHolderBuilder
import java.util.Calendar

/**
 * Status and clock strings are built by concatenation, so the lint warning about text
 * concatenation in setText is suppressed for the class.
 */
@SuppressLint("SetTextI18n")
class BZ501BPanelHolder(
    private val builder4: BZ501BHolderBuilder,
    mContext: Context,
    view: View
) : DevicePanelHolder(builder4, mContext, view) {
    /**
     * Second timer row, made visible together with the inherited timerLayout each time
     * updateWorkState runs.
     */
    private val timerLayout2: LinearLayout = view.findViewById(R.id.layout_timer2)
    /**
     * Holds the clock time of the next plan, only while workMode is 0 and a plan time exists;
     * otherwise hidden or left invisible.
     */
    private val modeLabel: TextView = view.findViewById(R.id.text_mode_label)
    private val stateText: TextView = view.findViewById(R.id.text_state)
    private val hintText: TextView = view.findViewById(R.id.text_timer_text)

    override fun bind(panel: DevicePanel, showRoom: Boolean) {
        // super.bind already reaches updateWorkState through updateBattery, so these fonts are
        // applied to texts that are already set.
        super.bind(panel, showRoom)
        // 应用字体配置
        ViewUtils.applyLevel1TitleFont(stateText)
        ViewUtils.applyLevel4SubInfoFont(hintText)
        ViewUtils.applyLevel1TitleFont(modeLabel)
    }

    override fun updateWorkState(panel: DevicePanel) {
        // Resets the shared views first so a recycled card starts from the same state; modeLabel
        // is INVISIBLE rather than GONE, so it keeps its space until a branch below decides.
        lowPowerText.visibility = View.GONE
        statusText.visibility = View.GONE
        timerLayout.visibility = View.VISIBLE
        timerLayout2.visibility = View.VISIBLE
        modeLabel.visibility = View.INVISIBLE
        statusText.visibility = View.GONE

        // A null or empty time means no plan is pending.
        val time: String? = builder4.getNextMWPlanTime(panel)
        val i: Int? = BZ501BHolderBuilder.getNextMWPlanMode(panel)
        // Only plan mode 1 picks the mosquito-kill name; null or any other value falls back to the
        // lighting name.
        val workHintText: String = if (i == 1) {
            LocaleText.getText(StringKey.DEVICE_MODE_MOSQ_KILL)
        } else {
            LocaleText.getText(StringKey.DEVICE_MODE_LIGHTING)
        }
        var hint: String = LocaleText.getText(StringKey.LAMP_NEXT_TIMER_TIME_HINT)
        // The chosen mode name replaces the "[mode]" placeholder in the localized hint.
        hint = TextReplace.replacePlaceholder(hint, "[mode]", workHintText)

        hintText.text = hint

        // A workMode other than 0, 1 or 3 matches no branch, so the views keep the visibility set
        // above and the texts from an earlier bind.
        when (panel.workMode) {
            0 -> {
                // The off text stays only when there is no plan time; otherwise it is overwritten
                // with the plan's date below.
                stateText.text = LocaleText.getText(StringKey.STATE_OFF)
                if (time == null || time.isEmpty()) {
                    modeLabel.visibility = View.GONE
                    stateText.visibility = View.VISIBLE
                    hintText.visibility = View.GONE
                } else {
                    modeLabel.visibility = View.VISIBLE
                    stateText.visibility = View.VISIBLE
                    hintText.visibility = View.VISIBLE
                    // time format: yyyy-MM-dd HH:mm
                    try {
                        val home: Home? = Business.mHome
                        val year = time.substring(0, 4)
                        val month = time.substring(5, 7)
                        val day = time.substring(8, 10)
                        var hours = time.substring(11, 13)
                        val minutes = time.substring(14, 16)
                        // Calendar starts at the current moment, so fields not set here, such as
                        // seconds, keep their current values.
                        val cal: Calendar = Calendar.getInstance()
                        cal.set(Calendar.YEAR, year.toInt())
                        // Calendar months count from zero, so "03" becomes 2.
                        cal.set(Calendar.MONTH, month.toInt() - 1)
                        cal.set(Calendar.DAY_OF_MONTH, day.toInt())
                        cal.set(Calendar.HOUR_OF_DAY, hours.toInt())
                        cal.set(Calendar.MINUTE, minutes.toInt())
                        stateText.text =
                            LocaleText.formatDateTimeShort(
                                home?.dateFormat,
                                cal.getTime())

                        var ap = ""
                        // timeUnit 1 selects 12-hour display; for any other value ap stays empty
                        // and hours stay as parsed, so "14:07" gives " 14:07".
                        if (Business.mHome?.timeUnit == 1) {
                            val h = hours.toInt()
                            if (h < 12) {
                                ap = LocaleText.getText(StringKey.DAY_MORNING)
                            } else {
                                ap = LocaleText.getText(StringKey.DAY_AFTERNOON)
                            }
                            // Example: h 14 gives the afternoon prefix and hours "02"; h 0 gives
                            // the morning prefix and "12"; h 12 keeps "12" with the afternoon
                            // prefix.
                            if (h < 12) {
                                if (h == 0) {
                                    hours = "12"
                                } else {
                                    hours = if (h < 10) {
                                        "0$h"
                                    } else {
                                        h.toString() + ""
                                    }
                                }
                            } else {
                                if (h == 12) {
                                    hours = "12"
                                } else {
                                    hours = if (h - 12 < 10) {
                                        "0" + (h - 12)
                                    } else {
                                        (h - 12).toString() + ""
                                    }
                                }
                            }
                        }
                        modeLabel.text = ap + " " + hours + ":" + minutes
                    } catch (e: NumberFormatException) {
                        // Only NumberFormatException is caught, raised when a field holds
                        // non-digits; the card then shows "--" and an empty clock label.
                        Logger2.logError(builder4.tag as String?, e.message)
                        stateText.text = "--"
                        modeLabel.text = ""
                    }
                }
            }

            3 -> {
                stateText.text = LocaleText.getText(StringKey.STATUS_LIGHTING)
                modeLabel.visibility = View.GONE
                stateText.visibility = View.VISIBLE
                hintText.visibility = View.GONE
            }

            1 -> {
                stateText.text = LocaleText.getText(StringKey.STATUS_ZAPPING)

                modeLabel.visibility = View.GONE
                stateText.visibility = View.VISIBLE
                hintText.visibility = View.GONE
            }
        }
    }


}
