/*
 * Receives input-completion and wheel-picker callbacks and forwards them to target, cast to the
 * type each callback expects; target must already hold that type, or the cast throws
 * ClassCastException.
 */
package app.dispatch3

import app.dialog.UnitPickerDialog
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import app.input.InputCompleteListener

class MultiTypeDelegate(
    var target: Any?,
    val kind: Int
) : InputCompleteListener, WheelPicker.OnValueChangeListener {

    override fun onInputComplete() {
        (target as SpRetrieveVerifyCodeFragment).btnNext.isEnabled = true
    }

    override fun onInputIncomplete() {
        (target as SpRetrieveVerifyCodeFragment).btnNext.isEnabled = false
    }

    override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
        // Only kind 16 writes the new picked value to the dialog; every other kind ignores the
        // change.
        when (kind) {
            16 -> {
                (target as UnitPickerDialog).value = newVal
            }
        }
    }
}
