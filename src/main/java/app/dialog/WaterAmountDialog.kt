/*
 * Centred, full-width dialog for entering a water consumption amount. Its title, input, unit and
 * hint are styled from the UI config, and its buttons get localized labels. During construction it
 * derives limitValue and limitRatio from the home's volumeUnit and presetIndex. presetIndex is
 * still 0 when init runs, so only the index-0 branches apply at that point. Cancel dismisses the
 * dialog, text changes go to a MultiTextWatcher bound to this dialog, and the confirm button gets
 * no listener here.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import app.widget.MultiTextWatcher
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import java.math.BigDecimal
import java.math.RoundingMode

class WaterAmountDialog(context: Context) : BaseDialog(context) {
    val titleText: TextView
    val inputEdit: EditText
    val unitText: TextView
    val hintText: TextView
    val confirmButton: Button
    /**
     * Computed once in init from presetIndex; assigning presetIndex later does not recompute them.
     */
    var limitRatio = 0f
    var limitValue = 0
    var presetIndex = 0

    init {
        setContentView(R.layout.layout_dialog_water_amount)
        window?.setGravity(Gravity.CENTER)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(params)
        titleText = findViewById(R.id.tv_dialog_title)
        inputEdit = findViewById(R.id.edt_input)
        unitText = findViewById(R.id.tv_unit)
        hintText = findViewById(R.id.tv_hint)
        val cancelButton = findViewById<Button>(R.id.btn_cancel)
        confirmButton = findViewById(R.id.btn_confirm)
        UiConfigUtils.applyFontStyle(
            titleText,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyButtonStateTint(
            confirmButton,
            UiConfigHolder.getUiConfig().imageStyle.img_theme,
            UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
        )
        // mutate gives this button its own drawable, so the 1 dp theme stroke doesn't spread to
        // views sharing the background; the cast fails unless the background is a
        // GradientDrawable.
        val shapeDrawable = cancelButton.background.mutate() as GradientDrawable
        shapeDrawable.setStroke(DensityUtils.dpToPx(1), UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)
        UiConfigUtils.applyFontStyle(
            cancelButton,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t2
        )
        UiConfigUtils.applyFontStyle(
            inputEdit,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyHintColor(
            inputEdit,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )
        UiConfigUtils.applyFontStyle(
            unitText,
            UiConfigHolder.getUiConfig().fontStyle.level_4_title
        )
        UiConfigUtils.applyFontStyle(
            hintText,
            UiConfigHolder.getUiConfig().fontStyle.auxiliary_text_t2
        )
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        titleText.text = LocaleText.getText(StringKey.COMMON_WATER_CONSUMPTION)
        // mHome!! throws when no home is loaded. volumeUnit 0 uses the limits as they are; any
        // other unit scales them by 0.2642.
        val volumeUnit = Business.mHome!!.volumeUnit
        if (volumeUnit == 0) {
            // presetIndex is 0 here, so this yields 6000.
            limitValue =
                when (presetIndex) {
                    1 -> 65535
                    2 -> 55
                    3 -> 3999
                    else -> 6000
                }
        } else {
            // With presetIndex 0, 0.3 × 0.2642 ≈ 0.07926, which HALF_UP at scale 0 turns into
            // limitValue 0. Going through toString keeps BigDecimal from carrying the float's
            // binary digits.
            val multiplied =
                (
                    when (presetIndex) {
                        1 -> 10.0f
                        2 -> 0.0f
                        else -> 0.3f
                    }
                ) * 0.2642f
            val roundMode =
                RoundingMode.HALF_UP
            limitValue = BigDecimal(multiplied.toString()).setScale(0, roundMode).toInt()
        }
        // volumeUnit 0 gives 0.3 or 10.0. Otherwise that value times 0.2642 is rounded to a whole
        // number: 10.0 becomes 2.642 and then 3.0, and 0.3 becomes 0.07926 and then 0.0.
        limitRatio =
            if (Business.mHome!!.volumeUnit == 0) {
                if (presetIndex == 0) 0.3f else 10.0f
            } else {
                val multipliedRatio =
                    (if (presetIndex == 0) 0.3f else 10.0f) * 0.2642f

                val roundingMode =
                    RoundingMode.HALF_UP
                BigDecimal(multipliedRatio.toString()).setScale(
                    0, roundingMode
                ).toFloat()
            }
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        ViewUtils.setClickListener(cancelButton) { dismiss() }
        inputEdit.addTextChangedListener(MultiTextWatcher(this, 9))
    }
}
