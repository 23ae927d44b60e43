package app.dialog

import android.content.Context
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.api.Business
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.floor

/**
 * Sets up a WaterAmountDialog the way WaterVolumeDialog.DialogBuilder sets up its dialog. Values
 * handed in and out are litres; a home in gallons (volumeUnit other than 0) shows and types
 * gallons (× 0.2642).
 */
class WaterAmountDialogBuilder(context: Context) {
    val amountDialog = WaterAmountDialog(context)

    /** Picks the limits of preset [type] (1: 65535 L, 2: 55 L, 3: 3999 L, other: 6000 L) and fills [max], [min], [unit] of the hint. */
    fun setInputHint(type: Int, hint: String) {
        val litres = Business.mHome!!.volumeUnit == 0
        val max = when (type) { 1 -> 65535; 2 -> 55; 3 -> 3999; else -> 6000 }
        val min = when (type) { 1 -> 10f; 2 -> 0f; else -> 0.3f }
        amountDialog.presetIndex = type
        amountDialog.limitValue = if (litres) max else toGallons(max.toFloat(), 0).toInt()
        amountDialog.limitRatio = if (litres) min else toGallons(min, if (type == 1) 0 else 1)
        val unit = LocaleText.getText(if (litres) StringKey.UNIT_CAPACITY_L else StringKey.UNIT_CAPACITY_GAL)
        amountDialog.unitText.text = unit
        amountDialog.hintText.text = hint.replace("[max]", amountDialog.limitValue.toString())
            .replace("[min]", amountDialog.limitRatio.toString()).replace("[unit]", unit)
    }

    /** Shows [litres] in the home's unit, without a decimal when it is whole. */
    fun setValue(litres: Float) {
        val shown = if (Business.mHome!!.volumeUnit == 0) litres else toGallons(litres, 1)
        amountDialog.inputEdit.setText(if (shown == floor(shown)) shown.toInt().toString() else shown.toString())
    }

    /** The confirm button hands the dialog and the typed amount, in litres, to [listener]; text that is no number does nothing. */
    fun setButton(text: String, listener: (WaterAmountDialog, Float) -> Any?) {
        amountDialog.confirmButton.text = text
        ViewUtils.setClickListener(amountDialog.confirmButton) {
            val typed = amountDialog.inputEdit.text.toString().toFloatOrNull() ?: return@setClickListener Unit
            listener(amountDialog, if (Business.mHome!!.volumeUnit == 0) typed else typed / 0.2642f)
        }
    }

    private fun toGallons(litres: Float, scale: Int): Float =
        BigDecimal((litres * 0.2642f).toString()).setScale(scale, RoundingMode.HALF_UP).toFloat()
}
