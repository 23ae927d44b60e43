/*
 * Option-row click handler for LevelPickerDialog: dismisses it, then calls callback with index
 * plus one; any index other than 0 or 1 reports 3.
 */
package app.dialog

import android.view.View

class SelectOptionListener(
  val dialog: LevelPickerDialog,
  val callback: (Int) -> Unit,
  val index: Int
) : Function1<View, Unit> {

  override fun invoke(view: View) {
    when (index) {
      0 -> {
        dialog.dismiss()
        callback(1)
      }

      1 -> {
        dialog.dismiss()
        callback(2)
      }

      else -> {
        dialog.dismiss()
        callback(3)
      }
    }
  }
}
