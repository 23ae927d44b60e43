/*
 * Turns a swipe on an alarm row into a delete prompt. Each call to onDrawItem builds and shows a
 * hint dialog whose confirm action is an ActionDispatcher carrying the row's position, then marks
 * the fragment as pending under its lock.
 */
package app.device.handler

import androidx.recyclerview.widget.RecyclerView
import app.action.ActionDispatcher
import utils.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import listener.DismissListener
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction

class AlarmSwipeCallback(
    private val alarmFragment: AlarmListFragment
) : ViewUtils() {

    /**
     * Every row gets the same fixed direction flag, 1, whatever its position.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        return 1
    }

    override fun onDrawItem(
        recyclerHost: QMUIRVItemSwipeAction,
        selected: ViewHolder,
        actionState: QMUISwipeAction
    ) {
        // The position is read once here so the confirm action targets the row the dialog was
        // opened for.
        val position = selected.getPosition()
        val context = alarmFragment.requireContext()
        val builder = HintDialog.DialogBuilder(context)
        builder.setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_DELETE_ALARM_HINT))
        // Typed, not cast: a cast to a two-argument function fails at run time on ActionDispatcher.
        val onConfirm: (Any?, Any?) -> Unit = ActionDispatcher(position, 25, alarmFragment)
        builder.setConfirmButton(
            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
            onConfirm
        )
        val dialog = builder.create(false)
        dialog.show()
        // The check and the write run inside the fragment's lock, so they happen as one step for
        // other holders of that lock. This code only sets the flag and never clears it.
        synchronized(alarmFragment.lock) {
            if (!alarmFragment.pending) {
                alarmFragment.pending = true
            }
        }
        dialog.setOnDismissListener(DismissListener(alarmFragment, 1))
    }
}
