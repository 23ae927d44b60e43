/*
 * Click handler for a delay-duration dialog: actions 0, 1 and 2 store DURATION_24, DURATION_48 or
 * DURATION_72, and any other action closes the dialog.
 */
package app.dialog

import android.view.View

class DurationSelectAction(
    private val dialog: DelayDurationDialog,
    private val action: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (action) {
            0 -> {
                dialog.duration = DelayDuration.DURATION_24
                // The dialog stays open after a pick, and updateDurationIcons redraws the icons to
                // match the new duration.
                dialog.updateDurationIcons()
            }
            1 -> {
                dialog.duration = DelayDuration.DURATION_48
                dialog.updateDurationIcons()
            }
            2 -> {
                dialog.duration = DelayDuration.DURATION_72
                dialog.updateDurationIcons()
            }
            else -> dialog.dismiss()
        }
    }
}
