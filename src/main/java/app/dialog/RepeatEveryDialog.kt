/*
 * Shows a bottom sheet with a wheel picker for a repeat interval, placed between localized "repeat
 * every" and day labels. Everything runs in init: the window is placed and sized, the views are
 * looked up, texts and theme styles are applied, and the picker is preset from initialValue. Only
 * the cancel button is given a click action here, through FragmentActionCallback with this dialog
 * and the code 26. The confirmButton and picker are exposed as properties.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import display.DensityUtils

class RepeatEveryDialog(
    context: Context,
    initialValue: Int,
) : BaseDialog(context) {

    val repeatEveryLabel: TextView
    val dayLabel: TextView
    val confirmButton: Button
    val picker: WheelPicker

    init {
        setContentView(R.layout.dialog_repeat_every)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.DialogTransitionStyle)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(window?.attributes)

        val cancelButton = findViewById<Button>(R.id.button_cancel)
        confirmButton = findViewById<Button>(R.id.button_confirm)

        repeatEveryLabel = findViewById<TextView>(R.id.every_text)
        dayLabel = findViewById<TextView>(R.id.day_text)
        picker = findViewById<WheelPicker>(R.id.wheel_picker)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        repeatEveryLabel.text = LocaleText.getText(StringKey.PLAN_REPEAT_EVERY)
        dayLabel.text = LocaleText.getText(StringKey.TIME_DAY)

        UiConfigUtils.applyButtonStateTint(
            confirmButton,
            UiConfigHolder.getUiConfig().imageStyle.img_theme,
            UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
        )
        // mutate() gives this button its own drawable state, so the stroke does not spread to
        // other views that share the same background; the cast throws if the layout's background
        // is not a GradientDrawable.
        val shape = cancelButton.background.mutate() as GradientDrawable
        // The stroke is 1 dp wide, converted to pixels, and drawn in the theme colour's ARGB
        // value.
        shape.setStroke(
            DensityUtils.dpToPx(1),
            UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        )

        UiConfigUtils.applyFontStyle(
            cancelButton,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t2
        )
        UiConfigUtils.applyFontStyle(
            repeatEveryLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyFontStyle(
            dayLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )

        // An initialValue of 0 skips setValue, so the picker keeps its starting value; 7 would be
        // passed on as the string "7".
        if (initialValue != 0) {
            picker.setValue(initialValue.toString())
        }

        ViewUtils.setOnClickAction(cancelButton, FragmentActionCallback(this, 26))

    }

}
