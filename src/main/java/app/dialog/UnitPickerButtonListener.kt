/*
 * Button handler for UnitPickerDialog: index 0 only dismisses; any other index passes the dialog's
 * current value to callback, then dismisses.
 */
package app.dialog

import android.view.View

class UnitPickerButtonListener(
  val dialog: UnitPickerDialog,
  val index: Int
) : Function1<View, Unit> {

  override fun invoke(view: View) {
    when (index) {
      0 -> {
        dialog.dismiss()
      }

      else -> {
        var value: String = dialog.value
        dialog.callback(value)
        dialog.dismiss()
      }
    }
  }
}
