package app.controller.callbacks

import app.action.ActionDispatcher
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import utils.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey

class PlanDeleteSwipeCallback(val fragment: TiCoreControllerPortPlanFragment) : ViewUtils() {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        // Every row offers the same single swipe direction flag.
        return 1
    }

    override fun onDrawItem(recyclerHost: QMUIRVItemSwipeAction, selected: ViewHolder, actionState: QMUISwipeAction) {
        // The position is read when the swipe happens and passed to the confirm action.
        val position2 = selected.getAdapterPosition()
        // Not cancelable, so back presses and outside taps don't dismiss the prompt.
        // Typed, not cast: a cast to a two-argument function fails at run time on ActionDispatcher.
        val onConfirm: (Any?, Any?) -> Unit = ActionDispatcher(position2, 1, fragment)
        HintDialog.DialogBuilder(fragment.hostContext).setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_DELETE_PLAN_HINT)).setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), onConfirm).setCancelable(false).show()
    }
}
