/*
 * Shows a full-width dialog at the bottom of the screen where each of the seven weekdays can be
 * toggled for repeating. The state lives in repeatDays, indexed 0 for Sunday through 6 for
 * Saturday. A tap on a day row flips its entry, and then updateDaySelection copies all seven
 * values onto the icons' selected flags. Cancel only dismisses; no confirm handler is set until
 * setConfirmListener is called. The constructor's array is kept as is, not copied, so each toggle
 * is written straight into the caller's array, including toggles made before a cancel.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import display.DensityUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class RepeatDaysDialog(
    context: Context,
    repeatDay: Array<Boolean>
) : BaseDialog(context) {

    /**
     * This is the same array object the caller passed, so the toggles below mutate it in place. It
     * needs at least seven entries: updateDaySelection reads indexes 0 to 6 during init, so a
     * shorter array throws ArrayIndexOutOfBoundsException when the dialog is built.
     */
    val repeatDays: Array<Boolean> = repeatDay // 7个星期的重复状态

    val sundayText: TextView
    val mondayText: TextView
    val tuesdayText: TextView
    val wednesdayText: TextView
    val thursdayText: TextView
    val fridayText: TextView
    val saturdayText: TextView
    val confirmButton: Button
    val sundayIcon: ImageView
    val mondayIcon: ImageView
    val tuesdayIcon: ImageView
    val wednesdayIcon: ImageView
    val thursdayIcon: ImageView
    val fridayIcon: ImageView
    val saturdayIcon: ImageView

    init {
        setContentView(R.layout.dialog_repeat_days)
        // Pins the window to the bottom edge with the shared BaseDialog animation style. The block
        // below stretches it to full width and lets its height follow the content.
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.lorrotor.ralnolix.R.style.BaseDialog)

        window?.apply {
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back is what makes the window apply the changed width and
            // height.
            attributes = params
        }

        sundayText = findViewById(R.id.sunday_text)
        mondayText = findViewById(R.id.monday_text)
        tuesdayText = findViewById(R.id.tuesday_text)
        wednesdayText = findViewById(R.id.wednesday_text)
        thursdayText = findViewById(R.id.thursday_text)
        fridayText = findViewById(R.id.friday_text)
        saturdayText = findViewById(R.id.saturday_text)
        val sundayLayout = findViewById<RelativeLayout>(R.id.sunday_layout)
        val mondayLayout = findViewById<RelativeLayout>(R.id.monday_layout)
        val tuesdayLayout = findViewById<RelativeLayout>(R.id.tuesday_layout)
        val wednesdayLayout = findViewById<RelativeLayout>(R.id.wednesday_layout)
        val thursdayLayout = findViewById<RelativeLayout>(R.id.thursday_layout)
        val fridayLayout = findViewById<RelativeLayout>(R.id.friday_layout)
        val saturdayLayout = findViewById<RelativeLayout>(R.id.saturday_layout)
        val cancelButton = findViewById<Button>(R.id.cancel_button)
        confirmButton = findViewById(R.id.confirm_button)
        sundayIcon = findViewById(R.id.sunday_icon)
        mondayIcon = findViewById(R.id.monday_icon)
        tuesdayIcon = findViewById(R.id.tuesday_icon)
        wednesdayIcon = findViewById(R.id.wednesday_icon)
        thursdayIcon = findViewById(R.id.thursday_icon)
        fridayIcon = findViewById(R.id.friday_icon)
        saturdayIcon = findViewById(R.id.saturday_icon)

        sundayText.text = LocaleText.getText(StringKey.WEEK_SUNDAY)
        mondayText.text = LocaleText.getText(StringKey.WEEK_MONDAY)
        tuesdayText.text = LocaleText.getText(StringKey.WEEK_TUESDAY)
        wednesdayText.text = LocaleText.getText(StringKey.WEEK_WEDNESDAY)
        thursdayText.text = LocaleText.getText(StringKey.WEEK_THURSDAY)
        fridayText.text = LocaleText.getText(StringKey.WEEK_FRIDAY)
        saturdayText.text = LocaleText.getText(StringKey.WEEK_SATURDAY)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)


        UiConfigUtils.applyFontStyle(sundayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(mondayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(tuesdayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(wednesdayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(thursdayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(fridayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(saturdayText, UiConfigHolder.uiConfig.fontStyle.level_2_title)

        UiConfigUtils.applyButtonStateTint(confirmButton, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_theme_disable)

        // mutate() gives this button its own copy of the background drawable, so the 1dp
        // theme-coloured stroke does not spread to other views built from the same resource. The
        // cast throws ClassCastException if the background is not a GradientDrawable.
        val cancelBackground = cancelButton.background.mutate() as GradientDrawable
        cancelBackground.setStroke(DensityUtils.dpToPx(1), UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        UiConfigUtils.applyFontStyle(cancelButton, UiConfigHolder.uiConfig.fontStyle.text_information_t2)
        // Each icon gets both img_theme and img_auxiliary_icon. The icons are never hidden; only
        // their isSelected flag changes, in updateDaySelection.
        UiConfigUtils.applyImageTint(sundayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyImageTint(mondayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyImageTint(tuesdayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyImageTint(wednesdayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyImageTint(thursdayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyImageTint(fridayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyImageTint(saturdayIcon, UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)


        // Each row toggles its own index and then refreshes all seven icons. Example: with
        // repeatDays[1] false, tapping the Monday row sets it to true and selects mondayIcon, and
        // a second tap sets it back to false. These rows use setOnClickListener directly, while
        // the buttons go through ViewUtils.setClickListener.
        sundayLayout.setOnClickListener { repeatDays[0] = !repeatDays[0]; updateDaySelection() }
        mondayLayout.setOnClickListener { repeatDays[1] = !repeatDays[1]; updateDaySelection() }
        tuesdayLayout.setOnClickListener { repeatDays[2] = !repeatDays[2]; updateDaySelection() }
        wednesdayLayout.setOnClickListener { repeatDays[3] = !repeatDays[3]; updateDaySelection() }
        thursdayLayout.setOnClickListener { repeatDays[4] = !repeatDays[4]; updateDaySelection() }
        fridayLayout.setOnClickListener { repeatDays[5] = !repeatDays[5]; updateDaySelection() }
        saturdayLayout.setOnClickListener { repeatDays[6] = !repeatDays[6]; updateDaySelection() }

        ViewUtils.setClickListener(cancelButton) {
            dismiss()
        }

        // Runs once after the listeners are set, so the icons reflect the incoming array before
        // any tap.
        updateDaySelection()
    }

    /**
     * Rewrites every entry, not only the one that changed, so a single call leaves all seven icons
     * matching repeatDays.
     */
    fun updateDaySelection() {
        sundayIcon.isSelected = repeatDays[0]
        mondayIcon.isSelected = repeatDays[1]
        tuesdayIcon.isSelected = repeatDays[2]
        wednesdayIcon.isSelected = repeatDays[3]
        thursdayIcon.isSelected = repeatDays[4]
        fridayIcon.isSelected = repeatDays[5]
        saturdayIcon.isSelected = repeatDays[6]
    }

    /**
     * The handler receives `this` typed only as Any, so it must cast before use. Nothing here
     * dismisses the dialog or reads repeatDays on confirm; that is left to `function`.
     */
    fun setConfirmListener(function: (Any) -> Unit) {
        ViewUtils.setClickListener(confirmButton) {
            function(this)
        }
    }

}
