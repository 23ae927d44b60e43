/*
 * Shows a centered, full-width dialog for entering a water-consumption volume, with a unit label,
 * a hint that states the limits, and cancel and confirm buttons. Callers drive it through
 * DialogBuilder. updateHint sets volumeType and recomputes maxVolume and minVolume for the unit
 * chosen by Business.mHome.volumeUnit. setInputValue then installs input filters for that type and
 * writes a converted, clamped starting value. A TextWatcher reformats each edit using the same
 * type and unit branches, and setConfirmButton hands the raw text to the caller. setInputValue
 * reads volumeType, so updateHint has to run first for any type other than 0.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import click.setOnSingleClickListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.R
import k6.CharFilter
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.floor
import app.util2.StringKey as TextKey
import app.util2.LocaleText

class WaterVolumeDialog(private val context: Context) : BaseDialog(context) {
    private val nameText: TextView
    private val unitText: TextView
    private val volumeInput: EditText
    private val hintText: TextView
    private val cancelButton: TextView
    private val confirmButton: TextView
    private val dividerLine: View

    /**
     * Selects the limits, rounding and formatting branch used below, and only updateHint changes
     * it. Types outside 0–3 fall into the same else branches that type 0 uses.
     */
    private var volumeType = DEFAULT_TYPE

    /**
     * Fills [max] in the hint. In the watcher it is also the clamp target for type 1 in unit 0,
     * where updateHint sets it to 65535.
     */
    private var maxVolume = 0
    /**
     * Used only to fill [min] in the hint text.
     */
    private var minVolume = 0f

    init {
        setContentView(R.layout.dialog_water_volume)
        window?.setGravity(Gravity.CENTER)
        // The attributes are written back so that the window applies the full-width, wrap-height
        // size.
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }?.let { window?.attributes = it }
        nameText = findViewById(R.id.tvName)
        volumeInput = findViewById(R.id.editText)
        unitText = findViewById(R.id.tvUnit)
        hintText = findViewById(R.id.tvHint)
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        dividerLine = findViewById(R.id.line)
        nameText.text = LocaleText.getText(TextKey.COMMON_WATER_CONSUMPTION)

        // Business.mHome must be set before construction, because the !! throws otherwise. These
        // are bounds for the default type 0, and updateHint replaces them.
        maxVolume =
            if (Business.mHome!!.volumeUnit == 0) when (volumeType) {
                0 -> 6000
                1 -> 65535
                2 -> 55
                3 -> 3999
                else -> 6000
            } else (when (volumeType) { 0 -> 0.3f; 1 -> 10f; 2 -> 0f; 3 -> 0.3f; else -> 0.3f } * 0.2642f).toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt()
        minVolume =
            if (Business.mHome!!.volumeUnit == 0) when (volumeType) { 0 -> 0.3f; else -> 10f }
            else (when (volumeType) { 0 -> 0.3f; else -> 10f } * 0.2642f).toBigDecimal().setScale(0, RoundingMode.HALF_UP).toFloat()

        cancelButton.text = LocaleText.getText(TextKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(TextKey.BUTTON_CONFIRM_TEXT)

        cancelButton.setOnSingleClickListener {
            dismiss()
        }

        // focusInput is deferred with post so that it runs after the current focus change is
        // handled, leaving the whole text selected.
        volumeInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                volumeInput.post {
                    focusInput()
                }
            }
        }

        volumeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each setText below re-enters this method. The check that the formatted text differs
            // from the current text is what ends that loop. Text ending in '.' is left alone so
            // the user can go on typing decimals.
            override fun afterTextChanged(s: Editable?) {

                // Type 1 clears the field when it starts with 0 or '.'. The nested call then sees
                // empty text and does nothing.
                if(volumeType==1){
                    // 不接受以 0 或 . 開頭的輸入
                    s?.let {
                        if (it.isNotEmpty()){
                            if(it.startsWith("0")||it.startsWith(".")){
                                volumeInput.setText("")
                                return
                            }
                        }
                    }

                    s?.let {
                        if (it.isNotEmpty() && !it.endsWith(".")) {
                            // The value is rounded to one decimal first, so '12.34' becomes 12.3
                            // and is written back as '12.3'. Text that doesn't parse leaves the
                            // field untouched.
                            var currentValue = it.toString().toBigDecimalOrNull()?.setScale(1, RoundingMode.HALF_UP)?.toFloat() ?: return
                            // 依單位限制最大值
                            val magnification =if (Business.mHome!!.volumeUnit == 0) {
                                if(currentValue>65535f){
                                    currentValue = maxVolume.toFloat()
                                }
                                currentValue
                            }else{
                                if(currentValue>17314.334f){
                                    currentValue = BigDecimal(17314.334f.toString()).setScale(0, RoundingMode.HALF_UP).toFloat()
                                }
                                currentValue
                            }
                            // Whole values lose the '.0' that Float.toString would add, so 25.0
                            // shows as '25'.
                            val temp = if(magnification==floor(magnification)){
                                magnification.toInt().toString()
                            }else{
                                magnification.toString()
                            }
                            // 內容相同時不再 setText，避免重複觸發
                            if (temp != it.toString()) {
                                volumeInput.setText(temp)
                                // The cursor is moved to the end of the rewritten text.
                                volumeInput.setSelection(volumeInput.text.length)
                            }
                        }
                    }

                }else{
                    s?.let {
                        if (it.isNotEmpty() && !it.endsWith(".")) {
                            // Other types parse the text as it is, with no rounding, so '007'
                            // becomes '7' and '2.50' becomes '2.5'. Only the other unit clamps:
                            // anything above 1585.2 becomes 1585.
                            var currentValue = it.toString().toFloatOrNull() ?: return
                            // 依單位限制最大值
                            val magnification =if (Business.mHome!!.volumeUnit == 0) { currentValue} else{
                                if(currentValue>1585.2f){
                                    currentValue = BigDecimal(1585.2f.toString()).setScale(0, RoundingMode.HALF_UP).toFloat()
                                }
                                currentValue
                            }
                            val temp = if(magnification==floor(magnification)){
                                magnification.toInt().toString()
                            }else{
                                magnification.toString()
                            }
                            // 內容相同時不再 setText，避免重複觸發
                            if (temp != it.toString()) {
                                volumeInput.setText(temp)
                                volumeInput.setSelection(volumeInput.text.length)
                            }
                        }
                    }
                }
            }

        })

    }

    /**
     * Both focusable flags are set first, because requestFocus does nothing on a view that cannot
     * take focus.
     */
    fun focusInput() {
        volumeInput.isFocusable = true
        volumeInput.isFocusableInTouchMode = true
        volumeInput.selectAll()
        volumeInput.requestFocus()
    }

    class DialogBuilder(context: Context) {
        val dialog = WaterVolumeDialog(context)

        /**
         * This click doesn't dismiss the dialog. The listener gets the dialog and the raw text,
         * which may be empty or end in '.'.
         */
        fun setConfirmButton(confirmText: String, listener: (WaterVolumeDialog, String) -> Unit) {
            dialog.confirmButton.text = confirmText
            dialog.confirmButton.setOnSingleClickListener {
                listener(dialog, dialog.volumeInput.text.toString())
            }
        }

        /**
         * Must be called before setInputValue. In unit 1, each bound is the unit-0 value times
         * 0.2642. The max is rounded to a whole number, and the min to one decimal (to none for
         * type 1). For example, type 0 gives 6000×0.2642=1585.2 → 1585 and 0.3×0.2642≈0.079 → 0.1.
         */
        fun updateHint(type: Int, hint: String) {
            dialog.volumeType = type
            dialog.maxVolume = if (Business.mHome!!.volumeUnit == 0) when (dialog.volumeType) {
                0 -> 6000
                1 -> 65535
                2 -> 55
                3 -> 3999
                else -> 6000
            } else(when (dialog.volumeType) { 0 -> 6000f; 1 -> 65535f; 2 -> 55f; 3 -> 3999f; else -> 6000f } * 0.2642f).toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt()
            dialog.minVolume =
                if (Business.mHome!!.volumeUnit == 0) when (dialog.volumeType) { 0 -> 0.3f; 1 -> 10f; 2 -> 0f; 3 -> 0.3f; else ->0.3f }
                else (when (dialog.volumeType) { 0 -> 0.3f; 1 -> 10f; 2 -> 0f; 3 -> 0.3f; else -> 0.3f } * 0.2642f).toBigDecimal().setScale(if (dialog.volumeType == 1) 0 else 1, RoundingMode.HALF_UP)
                .toFloat()
            val unit = if (Business.mHome!!.volumeUnit == 0){ LocaleText.getText(TextKey.UNIT_CAPACITY_L)} else LocaleText.getText(
                TextKey.UNIT_CAPACITY_GAL)

            // Replaces the [max], [unit] and [min] placeholders. For type 3 in unit 1, [max] gets
            // the fixed text 1056.5 instead of maxVolume. minVolume prints through Float.toString,
            // so 10 shows as '10.0'.
            val tempHint = when( dialog.volumeType){ 3 ->if (Business.mHome!!.volumeUnit == 1){ hint.replace("[max]", "1056.5").replace("[unit]", unit).replace("[min]", dialog.minVolume.toString())}else{hint.replace("[max]", dialog.maxVolume.toString()).replace("[unit]", unit).replace("[min]", dialog.minVolume.toString())}else->{hint.replace("[max]", dialog.maxVolume.toString()).replace("[unit]", unit).replace("[min]", dialog.minVolume.toString())}}

            dialog.unitText.text = unit

            dialog.hintText.text = tempHint

        }

        /**
         * value is taken in unit-0 terms and is scaled by 0.2642 in unit 1. Values below each
         * type's floor clear the field: 10 for type 1, 0 for type 2, 0.3 otherwise. The floor is
         * checked on the unconverted value.
         */
        fun setInputValue(value: Float) {

            // Filters are installed before any setText, so the six-character length limit also
            // applies to the text written here.
            dialog.volumeInput.filters = when(dialog.volumeType ){
                1 -> arrayOf(CharFilter().apply { chars = arrayOf('.') }, InputFilter.LengthFilter(6))
                else -> arrayOf(InputFilter.LengthFilter(6))
            }

            val finalValue =if (Business.mHome!!.volumeUnit == 0) {value} else{(value * 0.2642f).toBigDecimal().setScale(if (dialog.volumeType == 1) 0 else 1, RoundingMode.HALF_UP).toFloat()}

            when(dialog.volumeType){
                1->{
                    if(value<10f){
                        dialog.volumeInput.setText("")
                    }else{
                        // Example in unit 1: value 100 becomes 26.42, is rounded to 26, and shows
                        // as '26'. Results above 17314 are capped there.
                        var  result = finalValue.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toFloat()
                        if (Business.mHome!!.volumeUnit == 1){
                            val currentLMax = "17314.348".toBigDecimal().setScale(0, RoundingMode.HALF_UP).toFloat()
                            if(result>currentLMax){
                                result = currentLMax
                            }
                        }
                        if(result==floor(result)){
                            val temp  = result.toInt().toString()
                            dialog.volumeInput.setText(temp)
                        }else{
                            val temp = result.toString()
                            dialog.volumeInput.setText(temp)
                        }
                    }
                }
                else->{
                    if(dialog.volumeType==2){
                        if(value<0f){
                            dialog.volumeInput.setText("")
                        }else{
                            var  result = finalValue.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toFloat()
                            if (Business.mHome!!.volumeUnit == 1){
                                // In unit 1, type 2 caps at 14.531 rounded, which is 15.
                                val currentLMax = "14.531".toBigDecimal().setScale(0, RoundingMode.HALF_UP).toFloat()
                                if(result>currentLMax){
                                    result = currentLMax
                                }
                            }
                            if(result==floor(result)){
                                val temp  = result.toInt().toString()
                                dialog.volumeInput.setText(temp)
                            }else{
                                val temp = result.toString()
                                dialog.volumeInput.setText(temp)
                            }
                        }
                    }
                    else if (value<0.3f){
                        dialog.volumeInput.setText("")
                    } else {
                        // Type 3 keeps finalValue as converted, while the other types round again
                        // to one decimal. For example, value 100 in unit 1 gives 26.42 → 26.4 →
                        // '26.4', and the cap is 1585.
                        var  result = if(dialog.volumeType == 3){finalValue}else{finalValue.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toFloat()}
                        if (Business.mHome!!.volumeUnit == 1){
                            val currentLMax = "1585.2".toBigDecimal().setScale(0, RoundingMode.HALF_UP).toFloat()
                            if(result>currentLMax){
                                result = currentLMax
                            }
                        }
                        if(result==floor(result)){
                            val temp  = result.toInt().toString()
                            dialog.volumeInput.setText(temp)
                        }else{
                            val temp = result.toString()
                            dialog.volumeInput.setText(temp)
                        }
                    }
                }
            }
            // This runs for every branch, including cleared text. Each setText above also passes
            // through the TextWatcher, which may reformat the text once more.
            dialog.volumeInput.setSelection(dialog.volumeInput.text.length)
        }
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
