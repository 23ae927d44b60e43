/*
 * Shows a full-width bottom date picker with themed cancel and confirm buttons, both handled by
 * DatePickerButtonListener, which reads datePicker and calls callback. Years cross as offsets:
 * setDate adds 2020 and confirming subtracts it, so an offset passed in comes back unchanged.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import app.callback.TriFunction
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGDatePicker

class DatePickerDialog : BaseDialog {

  val datePicker: HGDatePicker
  /**
   * Gets the year offset, month and day on confirm; its result is ignored.
   */
  val callback: TriFunction<Any?, Any?, Any?, Any?>

  constructor(context: Context, callback: TriFunction<Any?, Any?, Any?, Any?>) : super(context) {
    this.callback = callback
    setContentView(R.layout.dialog_date_picker)
    window?.let {
      it.setGravity(Gravity.BOTTOM)
      it.setWindowAnimations(R.style.BottomDialogAnimation)
      val params = it.attributes
      params?.width = ViewGroup.LayoutParams.MATCH_PARENT
      params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
      it.attributes = params
    }

    val btnCancel: Button = findViewById(R.id.btn_cancel)
    val btnConfirm: Button = findViewById(R.id.btn_confirm)
    datePicker = findViewById(R.id.date_picker)

    // Cancel's background is mutated before its 1 dp stroke is set, so only this button's drawable
    // changes; a background that is not a GradientDrawable makes the cast throw.
    UiConfigUtils.applyButtonStateTint(
      btnConfirm,
      ViewUtils.getImageTheme(),
      UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
    )
    (btnCancel.background.mutate() as GradientDrawable).setStroke(
      DensityUtils.dp2px(1),
      UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
    )
    UiConfigUtils.applyFontStyle(
      btnCancel,
      UiConfigHolder.getUiConfig().fontStyle.text_information_t2
    )
    btnCancel.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
    btnConfirm.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)

    btnCancel.setOnClick(DatePickerButtonListener(this, 0))
    btnConfirm.setOnClick(DatePickerButtonListener(this, 1))
  }

  fun setDate(year: Int, month: Int, day: Int) {
    datePicker.yearPicker.setValue((year + 2020).toString())
    // Shown plus one, so 0 displays as 1.
    datePicker.monthPicker.setValue((month + 1).toString())
    // Placed between month and day so the day is set after the picker refreshes for that year and
    // month.
    datePicker.updateDaysInMonth()
    datePicker.dayPicker.setValue(day.toString())
  }
}
