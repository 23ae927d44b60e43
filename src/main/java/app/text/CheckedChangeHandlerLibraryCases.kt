package app.text

import android.widget.CompoundButton
import com.google.android.material.chip.Chip

// R8 leftover of library internals moved out of CheckedChangeHandler (kind 7: Material Chip and
// its ChipGroup): nothing in the app constructs this kind. Kept verbatim; not built.
class CheckedChangeHandlerLibraryCases(val target: Any, val kind: Int) {
    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            7 -> {
                val chip = target as Chip
                val listener = chip.j
                if (listener != null) {
                    val group = (listener as c3.a_2).b as D8.a_2
                    // When the group reports a change, d is called. The group is updated before
                    // the chip's own listener runs, so that listener already sees the new group
                    // state.
                    if (if (isChecked) group.a(chip) else group.e(chip, group.e)) {
                        group.d()
                    }
                }
                chip.i_2?.onCheckedChanged(buttonView, isChecked)
            }
        }
    }
}
