/*
 * Shows a bottom-sheet time picker that starts at the given hour and minute, in 12- or 24-hour
 * display. Each change in the HGTimePicker overwrites the public hour and minute fields.
 * showWithConfirm then wires the buttons and shows the sheet. Confirm passes the latest hour and
 * minute to the caller's function, while cancel and a tap outside just close the sheet. The
 * constructor sets no button actions, so the buttons only work after showWithConfirm is called.
 * Styling needs UiConfigHolder.uiConfig to be loaded.
 */
package app.dialog

import listener.OnTimeChangedListener
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.ext.setClickAction
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker

@SuppressLint("MissingInflatedId")
class TimePickerDialog(
    context: Context,
    var hour: Int,
    var minute: Int,
    is12Hour: Boolean,
    title: String

) : BaseDialog(context) {
    val titleText: TextView
    val cancelButton: Button
    val confirmButton : Button

    init {
        setContentView(R.layout.dialog_time_picker)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.animate_dialog)
        val attrs = window?.attributes

        attrs?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = attrs

        // A tap outside the sheet closes it without calling the confirm function.
        setCanceledOnTouchOutside(true)
        titleText = findViewById(R.id.timeTitleText)
        cancelButton = findViewById(R.id.cancelButton)
        confirmButton = findViewById(R.id.confirmButton)

        val timePicker : HGTimePicker  = findViewById(R.id.timePicker)

        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        UiConfigUtils.applyButtonStateTint(confirmButton,UiConfigHolder.uiConfig!!.imageStyle.img_theme,UiConfigHolder.uiConfig!!.imageStyle.img_theme_disable)
        (cancelButton.background.mutate() as GradientDrawable).setStroke(DensityUtils.dpToPx(1),UiConfigHolder.uiConfig!!.imageStyle.img_theme.colorBean.argb)

        UiConfigUtils.applyFontStyle(cancelButton, UiConfigHolder.uiConfig!!.fontStyle.text_information_t2)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)

        // An empty title hides the title view with GONE, which also removes its space. Any other
        // title is shown.
        if (title.isEmpty()) {
            titleText.visibility = View.GONE;
        }  else {
            titleText.visibility = View.VISIBLE;
            titleText.text = title
        }

        // 启用或禁用12小时制显示
        timePicker.is12Hour = is12Hour

        
        // 设置显示时间方法
        timePicker.setDisplayedTime(hour,minute)
        // The listener keeps hour and minute in step with the picker, so the confirm button reads
        // the last time set there rather than the starting values.
        timePicker.mListener = object : OnTimeChangedListener {
            override fun onTimeSet(selectedHour: Int, selectedMinute: Int) {
                hour = selectedHour
                minute = selectedMinute
            }
        }

    }
    /**
     * Example: opened at 7 and 30 and changed to 8 and 15, confirm calls lambda(8, 15) and then
     * closes. If the picker never reported a change, it calls lambda(7, 30). The function's return
     * value is ignored.
     */
    fun  showWithConfirm(lambda: Function2<Int, Int, Any?>){
        cancelButton.setClickAction{
            dismiss()
        }
        confirmButton.setClickAction{
            lambda.invoke(hour, minute)
            dismiss()
        }
        show()
    }
}
