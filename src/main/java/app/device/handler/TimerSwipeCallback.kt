package app.device.handler

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import utils.ViewUtils
import app.action.ActionDispatcher
import listener.DismissListener
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.util2.LocaleText
import app.util2.StringKey

/**
 * TimerFragment 的滑动回调。
 * 在 onDrawItem 中弹出删除确认对话框；确认按钮回调 ActionDispatcher(position, 26, fragment)。
 */
class TimerSwipeCallback(
    val fragment: TimerFragment
) : ViewUtils() {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int = 1

    /**
     * A swipe does not remove the row by itself. It asks for confirmation, and only the positive
     * button dispatches action 26 for the position captured here.
     */
    override fun onDrawItem(targetHost: QMUIRVItemSwipeAction, selected: ViewHolder, actionState: QMUISwipeAction) {
        val posInt = selected.getPosition()
        val hostContext = fragment.hostContext
        val builder = HintDialog.DialogBuilder(hostContext)
        builder.setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_DELETE_PLAN_HINT))
        val confirmTitle = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        // Typed, not cast: a cast to a two-argument function fails at run time on ActionDispatcher.
        val onConfirm: (Any?, Any?) -> Unit = ActionDispatcher(posInt, 26, fragment)
        builder.setPositiveButton(confirmTitle, onConfirm)
        val dialog = builder.build(false)
        dialog.show()
        // pending is set under fragment.lock after the dialog is shown. DismissListener kind 2 is
        // attached for when the dialog closes, whichever button is used.
        synchronized(fragment.lock) {
            if (!fragment.pending) fragment.pending = true
        }
        dialog.setOnDismissListener(DismissListener(fragment, 2))
    }
}
