/*
 * Shows a bottom-sheet duration picker, presets its minute and second wheels from totalSeconds,
 * and titles it with title, or with a localized default when title is empty. The button handlers
 * are attached only in showWithCallback, which then shows the dialog, so showing it any other way
 * leaves both buttons without these handlers. A starting minute of exactly 60 switches the second
 * wheel to the default formatter; otherwise it uses the second formatter, and currentFormatter
 * always records the one that was set.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.ui.callback.FragmentActionCallback
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGPumpDurationPicker

class PumpDurationDialog(
  context: Context,
  totalSeconds: Int,
  title: String
) : BaseDialog(context) {

  val cancelButton: Button
  val confirmButton: Button
  val titleText: TextView
  val durationPicker: HGPumpDurationPicker

  init {
    setContentView(R.layout.dialog_pump_duration)
    window?.let { window ->
      window.setGravity(Gravity.BOTTOM)
      window.setWindowAnimations(R.style.BottomDialogAnimation)
      val params = window.attributes
      params?.width = WindowManager.LayoutParams.MATCH_PARENT
      params?.height = WindowManager.LayoutParams.WRAP_CONTENT
      window.attributes = params
    }
    // Tapping outside closes the dialog without any button click.
    setCanceledOnTouchOutside(true)

    cancelButton = findViewById(R.id.btn_cancel)
    confirmButton = findViewById(R.id.btn_confirm)
    titleText = findViewById(R.id.title_text)
    durationPicker = findViewById(R.id.duration_picker)

    UiConfigUtils.applyFontStyle(
      titleText,
      UiConfigHolder.getUiConfig().fontStyle.level_2_title
    )

    UiConfigUtils.applyButtonStateTint(
      confirmButton,
      UiConfigHolder.getUiConfig().imageStyle.img_theme,
      UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
    )
    (cancelButton.background.mutate() as GradientDrawable).setStroke(
      DensityUtils.dp2px(1),
      UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
    )
    UiConfigUtils.applyFontStyle(
      cancelButton,
      UiConfigHolder.getUiConfig().fontStyle.text_information_t2
    )

    cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
    confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    if(title.isEmpty()) {
      titleText.setText(LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION))
    } else {
      titleText.text= title
    }

    // Integer division splits the input: 125 gives minute 2 and second 5, and 3630 gives 60 and
    // 30.
    val initMinute = totalSeconds / 60
    val initSecond = totalSeconds % 60
    val defaultFormatter = durationPicker.defaultFormatter
    val minutePicker = durationPicker.minutePicker
    val secondFormatter = durationPicker.secondFormatter
    val secondPicker = durationPicker.secondPicker
    if((initMinute == 0) || (initMinute == 60)) {
      // Exactly 60 minutes forces the seconds to 0, so 3630 opens at 60:00; the 0-minute branch
      // sets the same formatter and values as the general case.
      if(initMinute== 60) {
        WheelPicker.setFormatter(secondPicker, defaultFormatter)
        durationPicker.currentFormatter = defaultFormatter
        minutePicker.setValue(60.toString())
        secondPicker.setValue(0.toString())
      }else{
        WheelPicker.setFormatter(secondPicker, secondFormatter)
        durationPicker.currentFormatter = secondFormatter
        minutePicker.setValue(0.toString())
        secondPicker.setValue(initSecond.toString())
      }
    }else{
      WheelPicker.setFormatter(secondPicker, secondFormatter)
      durationPicker.currentFormatter = secondFormatter
      // Minutes above 60 are passed through as they are, so 3700 sets minute 61.
      minutePicker.setValue(initMinute.toString())
      secondPicker.setValue(initSecond.toString())
    }
  }

  /**
   * Must be used to show the dialog: confirm gets FragmentActionCallback with 12, callback and
   * this dialog, and cancel gets one with this dialog and 19.
   */
  fun showWithCallback(callback: (Int) -> Unit) {
    cancelButton.setOnClick(FragmentActionCallback(this, 19))
    confirmButton.setOnClick(FragmentActionCallback(12, callback, this))
    show()
  }
}
