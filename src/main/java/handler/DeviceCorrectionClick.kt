package handler

import android.view.View
import app.device.handler.DeviceCorrectionAction
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog

/**
 * A tap on a correction row (0 temperature, 1 humidity, 2 air pressure, 3 backlight) asks for the
 * value; the entered text goes to the DeviceCorrectionAction case that converts and stores it.
 */
class DeviceCorrectionClick(
    private val fragment: DeviceCorrectionFragment,
    private val row: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val label = when (row) {
            0 -> fragment.tvTempCorrection.text
            1 -> fragment.tvHumidity.text
            2 -> fragment.tvAirPressure.text
            else -> fragment.tvBacklight.text
        }.toString()
        // Temperature is case 2, humidity the default case, air pressure case 0, backlight case 1.
        val action = DeviceCorrectionAction(fragment, when (row) { 0 -> 2; 1 -> 9; 2 -> 0; else -> 1 })
        val builder = EditDialog.DialogBuilder(fragment.hostContext)
        builder.setHint(label)
        builder.setInputFilters('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '-')
        builder.setCancelAction(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), null)
        builder.setConfirmAction(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) { _, text ->
            if (text.isNotEmpty()) {
                action.invoke(text)
            }
        }
        builder.dialog.show()
    }
}
