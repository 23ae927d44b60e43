/*
 * Bottom-sheet number picker for a detection cycle: a wheel from 0 to 24, a unit label, and cancel
 * and confirm buttons. Wheel changes go to an ActionDispatcher that holds this dialog. On confirm,
 * PickerDialogAction passes selectedValue to the listener, and cancel only closes.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.bus.ActionDispatcher
import app.device.hcs008frf.WarningFragmentHandler
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class WheelPickerDialog(
    context: Context,
    initialValue: Int,
    unitString: String,
    val listener: WarningFragmentHandler
) : BaseDialog(context) {
    /**
     * Held as a string. It starts as the text of initialValue and is what confirm hands to the
     * listener.
     */
    var selectedValue = ""
    val titleView: TextView
    val unitView: TextView

    init {
        setContentView(2131492925)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(2131952872)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        val cancelView = findViewById<Button>(2131296407)
        val confirmView = findViewById<Button>(2131296417)
        val pickerView = findViewById<WheelPicker>(2131298573)
        unitView = findViewById(2131298416)
        titleView = findViewById(2131298386)

        // The confirm tint comes from ViewUtils.getImageTheme(). The cancel stroke and unit
        // colour read img_theme directly.
        UiConfigUtils.applyButtonStateTint(
            confirmView,
            ViewUtils.getImageTheme(),
            UiConfigHolder.uiConfig.imageStyle.img_theme_disable
        )
        // mutate() gives the cancel button its own copy of the drawable before the stroke is set.
        // The cast requires the background to be a GradientDrawable.
        val background = cancelView.background.mutate() as GradientDrawable
        background.setStroke(
            DensityUtils.dp(1),
            UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb
        )
        UiConfigUtils.applyFontStyle(
            cancelView,
            UiConfigHolder.uiConfig.fontStyle.text_information_t2
        )
        unitView.setTextColor(UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        UiConfigUtils.applyFontStyle(
            titleView,
            UiConfigHolder.uiConfig.fontStyle.level_1_title
        )
        // The title is made visible and always shows the detection-cycle text, whatever the unit.
        titleView.visibility = View.VISIBLE
        titleView.text = LocaleText.getText(StringKey.DEVICE_DETECTION_CYCLE)
        cancelView.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmView.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)

        unitView.text = unitString
        // The range is fixed at 0 to 24 for every unit. An initialValue outside it is still stored
        // in selectedValue as given, so 30 becomes "30".
        pickerView.maxValue = 24
        pickerView.minValue = 0
        // The wheel takes its value as a string, so an initialValue of 6 becomes "6" in both
        // selectedValue and the picker.
        selectedValue = initialValue.toString()
        pickerView.value = selectedValue
        pickerView.setOnValueChangedListener(ActionDispatcher(this, 16))
        // Codes 0 and 1 select PickerDialogAction's cancel and confirm branches.
        ViewUtils.setOnClick(cancelView, PickerDialogAction(this, 0))
        ViewUtils.setOnClick(confirmView, PickerDialogAction(this, 1))
    }
}
