/*
 * Bottom-anchored, animated sheet for picking a valve duration on hour and minute wheels. The
 * constructor loads the layout, styles the title, buttons and unit labels from the shared UI
 * config, uses the given title or a localized default, hides the extra-info block and presets the
 * wheels from a second count. The buttons get click handlers only in showWithCallbacks, which then
 * shows the dialog, passing the callback and this dialog to a LambdaDispatch. formatDuration
 * separately renders a second count as localized minutes and seconds text.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.util3.ViewUtils as AnimViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import app.dispatch.LambdaDispatch
import app.gateway.ViewHelpers
import app.ui.callback.FragmentActionCallback
import display.DensityUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGValveDurationPicker

/**
 * 阀门时长对话框
 */
class ValveDurationDialog(context: Context, initialSeconds: Int, title: String) : BaseDialog(context) {

    val cancelButton: Button
    val confirmButton: Button
    val titleText: TextView
    val extraInfoLayout: RelativeLayout
    val timePicker: HGValveDurationPicker
    val hourText: TextView
    val minuteText: TextView
    val secondText: TextView
    val rangeText: TextView
    val unitText: TextView

    init {
        setContentView(R.layout.dialog_valve_duration)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.DialogAnim)
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }
        setCanceledOnTouchOutside(true)

        cancelButton = findViewById(R.id.btn_cancel)
        confirmButton = findViewById(R.id.btn_confirm)
        titleText = findViewById(R.id.tv_title)
        extraInfoLayout = findViewById(R.id.layout_extra_info)
        timePicker = findViewById(R.id.picker_valve_duration)
        hourText = findViewById(R.id.tv_hour)
        minuteText = findViewById(R.id.tv_minute)
        secondText = findViewById(R.id.tv_second)
        rangeText = findViewById(R.id.tv_range)
        unitText = findViewById(R.id.tv_unit)

        // Apply styles
        val uiCfg = ThemeConfigProvider.getUiConfig()
        TextStyleUtils.applyFontStyle(titleText, uiCfg.fontStyle.level_2_title)
        TextStyleUtils.applyButtonStateTint(confirmButton, uiCfg.imageStyle.img_theme, uiCfg.imageStyle.img_theme_disable)
        val cancelBg = cancelButton.background.mutate() as GradientDrawable
        cancelBg.setStroke(DensityUtils.dpToPx(1), uiCfg.imageStyle.img_theme.colorBean.argb)
        TextStyleUtils.applyFontStyle(cancelButton, uiCfg.fontStyle.text_information_t2)

        TextStyleUtils.applyFontStyle(hourText, uiCfg.fontStyle.auxiliary_text_t2)
        TextStyleUtils.applyFontStyle(minuteText, uiCfg.fontStyle.auxiliary_text_t2)
        TextStyleUtils.applyFontStyle(secondText, uiCfg.fontStyle.auxiliary_text_t2)
        TextStyleUtils.applyFontStyle(rangeText, uiCfg.fontStyle.auxiliary_text_t2)
        TextStyleUtils.applyFontStyle(unitText, uiCfg.fontStyle.auxiliary_text_t2)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        // An empty title falls back to the localized duration label.
        titleText.text = if (title.isEmpty()) LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION) else title
        extraInfoLayout.visibility = View.GONE

        // Init picker
        val totalMinutes = initialSeconds / 60
        // Seconds below a whole minute are dropped: 3725 gives 62 minutes, so the wheels show hour
        // 1 and minute 2.
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        // Values are set as plain decimal strings, so 5 becomes "5", not "05".
        timePicker.hourWheel.setValue(hours.toString())
        timePicker.minuteWheel.setValue(minutes.toString())
    }

    /**
     * 显示带回调的对话框
     */
    fun showWithCallbacks(onConfirm: Function1<*, *>) {
        // Click handlers are attached here rather than in init, so a dialog shown without this
        // call has no button actions.
        ViewUtils.setOnClick(cancelButton, FragmentActionCallback(this, 20))
        ViewUtils.setOnClick(confirmButton, LambdaDispatch(13, onConfirm, this))
        show()
    }

    companion object {
        /**
         * Minutes are not split into hours: 3725 gives 62 minutes and 5 seconds, each positive
         * part built from the number and its localized unit, and a zero part becomes an empty
         * string.
         */
        fun formatDuration(seconds: Int): String {
            val totalMinutes = seconds / 60
            val remainingSeconds = seconds % 60
            val parts = AnimViewUtils.concatStrings(
                if (totalMinutes > 0) ViewHelpers.concatInt(totalMinutes, LocaleText.getText(StringKey.TIME_MINUTE_S)) else "",
                if (remainingSeconds > 0) ViewHelpers.concatInt(remainingSeconds, LocaleText.getText(StringKey.TIME_SECOND_S)) else ""
            )
            // With no positive part, as for 0 or -30 seconds (-30 / 60 is 0 and the remainder -30
            // is not positive), the result falls back to "0" plus the second unit, so the method
            // never returns empty text.
            if (parts.length == 0) {
                return "0" + LocaleText.getText(StringKey.TIME_SECOND_S)
            }
            return parts
        }
    }
}
