/*
 * Click handler for DatePickerDialog buttons: index 0 only dismisses; any other index passes the
 * year minus 2020, month and day to the callback, then dismisses.
 */
package app.dialog

import android.view.View

class DatePickerButtonListener(
  val dialog: DatePickerDialog,
  val index: Int
) : Function1<View, Unit> {

  override fun invoke(view: View) {
    when (index) {
      0 -> {
        dialog.dismiss()
      }

      else -> {
        dialog.callback.invoke(
          dialog.datePicker.getYear() - 2020,
          dialog.datePicker.getMonth(),
          dialog.datePicker.getDay()
        )
        dialog.dismiss()
      }
    }
  }
}
