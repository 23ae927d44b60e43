/*
 * Turns a tap on row `position` of a RepeatModeDialog into that dialog's selectedIndex, and the
 * mapping depends on `dialog.mode`. Positions 1 to 3 only change the selection and call
 * showSelectedIcon, so the dialog stays open. Positions 4 and 5 report through onSelected and then
 * dismiss, and position 6 only dismisses.
 */
package app.dialog

import android.view.View

class DayDialogClickListener( val dialog: RepeatModeDialog,val position: Int) : Function1<View,Unit>{

    override fun invoke(view: View) {
        when (position) {
            1 -> {
                // Example: in mode 2 this row sets index 2; in any other mode it sets index 1.
                dialog.selectedIndex = if (dialog.mode != 2) 1 else 2
                dialog.showSelectedIcon()
            }
            2 -> {
                dialog.selectedIndex = if (dialog.mode == 2) 3 else 2
                dialog.showSelectedIcon()
            }
            0 -> {
                val onSelected = dialog.onSelected
                dialog.selectedIndex = 0
                dialog.showSelectedIcon()
                // Index 0 is always shown, but it is reported and the dialog dismissed only when
                // mode is 1 or 2. Any other mode leaves the dialog open.
                if (dialog.mode == 1) {
                    onSelected.invoke(dialog.selectedIndex)
                    dialog.dismiss()
                } else if (dialog.mode == 2) {
                    onSelected.invoke(dialog.selectedIndex)
                    dialog.dismiss()
                }
            }
            3 -> {
                dialog.selectedIndex = if (dialog.mode != 2) 3 else 4
                dialog.showSelectedIcon()
            }
            5 -> {
                val index = if (dialog.mode == 2) 1 else 4
                dialog.selectedIndex = index
                dialog.onSelected.invoke(index)
                dialog.dismiss()
            }
            4 -> {
                dialog.selectedIndex = 5
                val onSelected2 = dialog.onSelected
                onSelected2.invoke(5)
                dialog.dismiss()
            }
            6 -> {
                dialog.dismiss()
            }
            else -> {
                // Unlike positions 4 and 5, this branch dismisses before onSelected runs, and it
                // reports the current selectedIndex unchanged.
                dialog.dismiss()
                dialog.onSelected.invoke(dialog.selectedIndex)
            }
        }
    }
}
