/*
 * Shows a full-width dialog at the bottom of the screen for picking one of three delay lengths:
 * 24, 48 or 72 hours. The pick is kept in `duration`. Tapping a row sets it and calls
 * updateDurationIcons, which shows only that row's icon and hides the other two. Cancel dismisses
 * the dialog. The confirm button is styled and labelled but gets no click handler in this class;
 * it is exposed as confirmButton, next to duration.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import display.DensityUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class DelayDurationDialog(context: Context) : BaseDialog(context) {

    val duration24Text: TextView
    val duration48Text: TextView
    val duration72Text: TextView
    val duration24Icon: ImageView
    val duration48Icon: ImageView
    val duration72Icon: ImageView
    val confirmButton: Button
    val titleText: TextView

    /**
     * Starts at DURATION_24, so the 24-hour row is marked when the dialog first opens, unless this
     * is changed and updateDurationIcons is called again.
     */
    var duration: DelayDuration = DelayDuration.DURATION_24

    init {
        setContentView(R.layout.dialog_delay_duration)
        // Pins the window to the bottom edge and uses the shared BaseDialog window animation
        // style.
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.lorrotor.ralnolix.R.style.BaseDialog)

        // Sets full width and content height. Assigning `attributes` back is what makes the window
        // apply the edited values.
        window?.apply {
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }

        val duration24Layout = findViewById<RelativeLayout>(R.id.duration_24_layout)
        duration24Text = findViewById(R.id.duration_24_text)
        val duration48Layout = findViewById<RelativeLayout>(R.id.duration_48_layout)
        duration48Text = findViewById(R.id.duration_48_text)
        val duration72Layout = findViewById<RelativeLayout>(R.id.duration_72_layout)
        duration72Text = findViewById(R.id.duration_72_text)
        duration24Icon = findViewById(R.id.duration_24_icon)
        duration48Icon = findViewById(R.id.duration_48_icon)
        duration72Icon = findViewById(R.id.duration_72_icon)
        val cancelButton = findViewById<Button>(R.id.cancel_button)
        confirmButton = findViewById(R.id.confirm_button)
        titleText = findViewById(R.id.title_text)

        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        UiConfigUtils.applyFontStyle(duration24Text, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        UiConfigUtils.applyFontStyle(duration48Text, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        UiConfigUtils.applyFontStyle(duration72Text, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        UiConfigUtils.applyButtonStateTint(confirmButton, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_theme_disable)
        // mutate() gives this button its own copy of the background drawable, so the stroke change
        // does not reach other views that use the same drawable resource. The cast throws
        // ClassCastException if the layout gives the button a background that is not a
        // GradientDrawable.
        val cancelBackground = cancelButton.background.mutate() as GradientDrawable
        // The stroke is 1dp, converted to pixels, in the theme colour.
        cancelBackground.setStroke(DensityUtils.dpToPx(1), UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        UiConfigUtils.applyFontStyle(cancelButton, UiConfigHolder.uiConfig.fontStyle.text_information_t2)
        UiConfigUtils.applyColorFilter(duration24Icon, UiConfigHolder.uiConfig.imageStyle.img_theme)
        UiConfigUtils.applyColorFilter(duration48Icon, UiConfigHolder.uiConfig.imageStyle.img_theme)
        UiConfigUtils.applyColorFilter(duration72Icon, UiConfigHolder.uiConfig.imageStyle.img_theme)


        titleText.text = LocaleText.getText(StringKey.TERMINATION_OF_RAIN_DELAY)
        // Each label is the number with the localized TIME_HOUR_S text appended directly, with no
        // separator added between them.
        duration24Text.text = "24${LocaleText.getText(StringKey.TIME_HOUR_S)}"
        duration48Text.text = "48${LocaleText.getText(StringKey.TIME_HOUR_S)}"
        duration72Text.text = "72${LocaleText.getText(StringKey.TIME_HOUR_S)}"
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)

        // Row taps only change and redraw the selection; they neither dismiss the dialog nor
        // report the choice.
        ViewUtils.setClickListener(duration24Layout) {
            duration = DelayDuration.DURATION_24
            updateDurationIcons()
        }

        ViewUtils.setClickListener(duration48Layout) {
            duration = DelayDuration.DURATION_48
            updateDurationIcons()
        }

        ViewUtils.setClickListener(duration72Layout) {
            duration = DelayDuration.DURATION_72
            updateDurationIcons()
        }

        ViewUtils.setClickListener(cancelButton) {
            dismiss()
        }

        // Syncs the icons with the default duration once all views are bound and the listeners are
        // set.
        updateDurationIcons()
    }

    /**
     * Exactly one of the three icons ends up VISIBLE. GONE takes the other two out of the layout
     * instead of only hiding them.
     */
    fun updateDurationIcons() {
        when (duration) {
            DelayDuration.DURATION_24 -> {
                duration24Icon.visibility = View.VISIBLE
                duration48Icon.visibility = View.GONE
                duration72Icon.visibility = View.GONE
            }
            DelayDuration.DURATION_48 -> {
                duration24Icon.visibility = View.GONE
                duration48Icon.visibility = View.VISIBLE
                duration72Icon.visibility = View.GONE
            }
            DelayDuration.DURATION_72 -> {
                duration24Icon.visibility = View.GONE
                duration48Icon.visibility = View.GONE
                duration72Icon.visibility = View.VISIBLE
            }
            else -> {
                // Any other value falls back to 24 hours
                duration = DelayDuration.DURATION_24
                duration24Icon.visibility = View.VISIBLE
                duration48Icon.visibility = View.GONE
                duration72Icon.visibility = View.GONE
            }
        }
    }

}
