/*
 * Shows a bottom sheet with five delay choices: none, 5, 10, 15 and 20 minutes, plus a cancel row.
 * Tapping a row calls select with that row's index from 0 to 4, which passes the index to the
 * AlarmSettingsListener and closes the sheet. Cancel uses index 5, which only closes it. The
 * selectedIndex given to the constructor picks which of the five marker icons is visible. Any
 * value outside 0 to 4 leaves every icon as the layout defines it. All the styling reads
 * UiConfigHolder.uiConfig with !!, so the config must be loaded first.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.device.handler.AlarmSettingsListener
import app.ext.setClickAction
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

/**
 * The callback receives only the chosen index, never a minute count, so listeners map 0 to 4 to no
 * delay and 5, 10, 15 or 20 minutes.
 */
@SuppressLint("MissingInflatedId")
class DelayOptionDialog(context: Context, selectedIndex: Int,  val callback: AlarmSettingsListener) : BaseDialog(context) {
    val delayText1: TextView
    val delayText2: TextView
    val delayText3: TextView
    val delayText4: TextView
    val delayText5: TextView
    /**
     * Nullable, unlike the other views, so every use goes through a safe call, and the sheet still
     * works if the layout has no cancel text.
     */
    val cancelText: TextView?

    init {
        setContentView(R.layout.dialog_delay_option1)
        // The sheet sits at the bottom of the screen.
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.animate_dialog)
        // Width and height are edited on the attributes object, which only takes effect once it is
        // assigned back to the window.
        val localLayoutParams = window?.attributes
        // Full width, height fitted to the content.
        localLayoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        localLayoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = localLayoutParams
        // Marker icons paired by position with the rows below; the icon at the same index as
        // selectedIndex is shown.
        val closeIcon1 = findViewById<ImageView>(R.id.closeIcon1)
        val closeIcon2 = findViewById<ImageView>(R.id.closeIcon2)
        val closeIcon3 = findViewById<ImageView>(R.id.closeIcon3)
        val closeIcon4 = findViewById<ImageView>(R.id.closeIcon4)
        val closeIcon5 = findViewById<ImageView>(R.id.closeIcon5)
        delayText1 = findViewById(R.id.delayText1)
        delayText2 = findViewById(R.id.delayText2)
        delayText3 = findViewById(R.id.delayText3)
        delayText4 = findViewById(R.id.delayText4)
        delayText5 = findViewById(R.id.delayText5)
        // These RelativeLayouts are the click targets for the five choices, separate from the
        // delayText views that only hold the labels.
        val noneText = findViewById<RelativeLayout>(R.id.noneText)
        val fiveMinuteText = findViewById<RelativeLayout>(R.id.fiveMinuteText)
        val tenMinuteText = findViewById<RelativeLayout>(R.id.tenMinuteText)
        val fifteMinuteTen = findViewById<RelativeLayout>(R.id.fifteenMinuteText)
        val twentyMinuteText = findViewById<RelativeLayout>(R.id.twentyMinuteText)
        cancelText = findViewById(R.id.cancelText)
        UiConfigUtils.applyFontStyle(delayText1, UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(delayText2, UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(delayText3, UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(delayText4, UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(delayText5, UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        // All five icons take the theme image colour, so the visible one shows the current choice
        // in the theme colour.
        UiConfigUtils.applyColorFilter(closeIcon1,UiConfigHolder.uiConfig!!.imageStyle.img_theme)
        UiConfigUtils.applyColorFilter(closeIcon2,UiConfigHolder.uiConfig!!.imageStyle.img_theme)
        UiConfigUtils.applyColorFilter(closeIcon3,UiConfigHolder.uiConfig!!.imageStyle.img_theme)
        UiConfigUtils.applyColorFilter(closeIcon4,UiConfigHolder.uiConfig!!.imageStyle.img_theme)
        UiConfigUtils.applyColorFilter(closeIcon5,UiConfigHolder.uiConfig!!.imageStyle.img_theme)
        cancelText?.let { app.text2.ViewUtils.applyLevel3TitleFont(it) }

        cancelText?.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)

        // The unit text is appended with no space. If TIME_MINUTE_S resolved to "min", the second
        // row would read "5min".
        val minString = LocaleText.getText(StringKey.TIME_MINUTE_S)
        // The first row is labelled with the shared "none" string rather than a minute value.
        delayText1.text = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        delayText2.text = "5$minString"
        delayText3.text = "10$minString"
        delayText4.text = "15$minString"
        delayText5.text = "20$minString"
        // Row order fixes the index contract: none 0, five 1, ten 2, fifteen 3, twenty 4, and
        // cancel 5, which select treats as close only.
        noneText.setClickAction { select(0) }
        fiveMinuteText.setClickAction { select(1) }
        tenMinuteText.setClickAction { select(2) }
        fifteMinuteTen.setClickAction { select(3) }
        twentyMinuteText.setClickAction { select(4) }
        cancelText?.setClickAction {  select(5)}

        // Exactly one icon is made VISIBLE and the other four INVISIBLE, which keeps the row
        // heights stable. For example, selectedIndex 2 shows only closeIcon3, next to the
        // 10-minute row.
        when (selectedIndex) {
            0 -> {
                closeIcon1.visibility = View.VISIBLE
                closeIcon2.visibility = View.INVISIBLE
                closeIcon3.visibility = View.INVISIBLE
                closeIcon4.visibility = View.INVISIBLE
                closeIcon5.visibility = View.INVISIBLE
            }
            1 -> {
                closeIcon1.visibility = View.INVISIBLE
                closeIcon2.visibility = View.VISIBLE
                closeIcon3.visibility = View.INVISIBLE
                closeIcon4.visibility = View.INVISIBLE
                closeIcon5.visibility = View.INVISIBLE
            }
            2 -> {
                closeIcon1.visibility = View.INVISIBLE
                closeIcon2.visibility = View.INVISIBLE
                closeIcon3.visibility = View.VISIBLE
                closeIcon4.visibility = View.INVISIBLE
                closeIcon5.visibility = View.INVISIBLE
            }
            3 -> {
                closeIcon1.visibility = View.INVISIBLE
                closeIcon2.visibility = View.INVISIBLE
                closeIcon3.visibility = View.INVISIBLE
                closeIcon4.visibility = View.VISIBLE
                closeIcon5.visibility = View.INVISIBLE
            }
            4 -> {
                closeIcon1.visibility = View.INVISIBLE
                closeIcon2.visibility = View.INVISIBLE
                closeIcon3.visibility = View.INVISIBLE
                closeIcon4.visibility = View.INVISIBLE
                closeIcon5.visibility = View.VISIBLE
            }
        }

    }


    /** A row hands its index to the listener and closes the dialog; cancel (5) only closes it. */
    private fun select(index: Int) {
        if (index != 5) callback.invoke(index)
        dismiss()
    }
}
