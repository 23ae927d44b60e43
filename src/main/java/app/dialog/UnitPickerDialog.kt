/*
 * Shows a bottom-sheet wheel picker with a themed unit label. It picks the wheel's formatter or
 * range and the starting value from the unit type, and for ordinals 0, 1 and 3 also from the unit
 * settings in Business.mHome. The starting number is converted and rounded into value as text and
 * set on the wheel. Confirm then hands value to callback through UnitPickerButtonListener, and
 * cancel only dismisses.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.dispatch3.MultiTypeDelegate
import app.formatter.DefaultFormatter
import app.formatter.ValueFormatter
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 作用：带单位显示的数值选择弹窗
 */
class UnitPickerDialog : BaseDialog {

  /**
   * Text sent to callback on confirm; it stays empty when no conversion branch below matches, such
   * as an unmatched home unit or a null home.
   */
  var value: String = ""
  val tvUnit: TextView
  val callback: (String) -> Unit
  var unit: UnitType

  constructor(
    context: Context,
    unitType: UnitType,
    initValue: Int,
    unitString: String,
    callback: (String) -> Unit
  ) : super(context) {
    this.unit = unitType
    this.callback = callback
    setContentView(R.layout.dialog_unit_pick)
    window?.let {
      it.setGravity(Gravity.BOTTOM)
      it.setWindowAnimations(R.style.BottomDialogAnimation)
      val params = it.attributes
      params?.width = WindowManager.LayoutParams.MATCH_PARENT
      params?.height = WindowManager.LayoutParams.WRAP_CONTENT
      it.attributes = params
    }

    val btnCancel: Button = findViewById(R.id.btn_cancel)
    val btnConfirm: Button = findViewById(R.id.btn_confirm)
    val picker: WheelPicker = findViewById(R.id.picker)
    tvUnit = findViewById(R.id.tv_unit)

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
    tvUnit.setTextColor(UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)
    btnCancel.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
    btnConfirm.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    tvUnit.text = unitString

    when (unit.ordinal) {
      0 -> {
        // Home temperature unit 0 gives ValueFormatter 112; any other value, or a null home, gives
        // 200.
        var i: Int = if (Business.mHome?.temperatureUnit == 0) 112 else 200
        WheelPicker.setFormatter(picker, ValueFormatter(i, 4))
      }

      1 -> {
        WheelPicker.setFormatter(picker, ValueFormatter(Business.mHome?.airPressureUnit ?: 0, 2))
      }

      2 -> {
        picker.setMaxValue(20)
        picker.setMinValue(-20)
        WheelPicker.setFormatter(picker, DefaultFormatter(5))
      }

      3 -> {
        // The test is the reverse of ordinal 0's: unit 0 gives -20, and anything else gives -36.
        var i = if (Business.mHome?.temperatureUnit != 0) -36 else -20
        WheelPicker.setFormatter(picker, ValueFormatter(i, 3))
      }

      4 -> {
        // Same -20 to 20 range as ordinal 2, but no formatter is set, so the wheel keeps whatever
        // formatter it already has.
        picker.setMaxValue(20)
        picker.setMinValue(-20)
      }

      else -> throw NoWhenBranchMatchedException()
    }

    // Conversions follow the same ordinals as the formatter switch; an ordinal above 4 throws in
    // both.
    when (unit.ordinal) {
      0 -> {
        val temperatureUnit = Business.mHome?.temperatureUnit
        if (temperatureUnit == 0) {
          // Example for unit 0: initValue 250 gives 25.0 / 1.8 = 13.888..., rounded HALF_UP to one
          // place as 13.9; with unit 1 the same input gives 25.0.
          value = BigDecimal((initValue / 10.0) / 1.8).setScale(1, RoundingMode.HALF_UP).toString()
          picker.setValue(value)
        } else if (temperatureUnit == 1) {
          value =
            BigDecimal(initValue / 10.0).setScale(1, RoundingMode.HALF_UP).toString()
          picker.setValue(value)
        }
      }

      1 -> {
        val airPressureUnit = Business.mHome?.airPressureUnit
        if (airPressureUnit == 2) {
          // Example: 60 gives 45.0037, which rounds to 45 and is then clamped to 37; -10 gives
          // -7.5006, which rounds to -8.
          val result = BigDecimal(initValue * 0.7500617).setScale(0, RoundingMode.HALF_UP).toInt()
          // 限制在 -37 ~ 37 之间
          if(result <= 37){
            if(result >= -37){
              value = result.toString()
            } else {
              value = (-37).toString()
            }
          }else{
            value = 37.toString()
          }
          picker.setValue(value)
        } else if (airPressureUnit == 1) {
          // Example: 30 gives 0.90, and 50 gives 1.5, which is clamped to 1.44.
          var f = BigDecimal(initValue * 0.03).setScale(2, RoundingMode.HALF_UP).toFloat()
          // 限制在 -1.44 ~ 1.44 之间
          if (f > 1.44) {
            f = 1.44f;
          } else if (f < -1.44) {
            f = -1.44f;
          }
          // Re-rounding the float's exact double value to two places gives text such as 1.44 or
          // 0.90 instead of long binary fractions.
          value = BigDecimal(f.toDouble()).setScale(2, RoundingMode.HALF_UP).toString()
          picker.setValue(value)
        } else if (airPressureUnit == 0) {
          // Unit 0 shows the raw value without conversion.
          value = initValue.toString()
          picker.setValue(value)
        }
      }

      2 -> {
        value = initValue.toString()
        picker.setValue(value)
      }

      3 -> {
        val temperatureUnit = Business.mHome?.temperatureUnit
        if (temperatureUnit == 0) {
          value = BigDecimal((initValue / 10.0) / 1.8).setScale(1, RoundingMode.HALF_UP).toString()
          picker.setValue(value)
        } else if (temperatureUnit == 1) {
          value = BigDecimal(initValue / 10.0).setScale(1, RoundingMode.HALF_UP).toString()
          picker.setValue(value)
        }
      }

      4 -> {
        value = initValue.toString()
        picker.setValue(value)
      }

      else -> throw NoWhenBranchMatchedException()
    }

    // Registered only after the initial setValue calls, so those calls run without this listener
    // attached.
    picker.setOnValueChangedListener(MultiTypeDelegate(this, 16))
    btnCancel.setOnClick(UnitPickerButtonListener(this, 0))
    btnConfirm.setOnClick(UnitPickerButtonListener(this, 1))
  }
}
