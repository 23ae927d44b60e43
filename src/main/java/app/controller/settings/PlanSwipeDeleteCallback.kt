/*
 * Swipe handling for the plan list that turns a swipe on a row into a delete prompt. Drawing the
 * swipe action is where the prompt opens. Confirming runs an ActionDispatcher with action 3, built
 * for the row's position and the fragment.
 */
package app.controller.settings

import androidx.recyclerview.widget.RecyclerView
import app.action.ActionDispatcher
import utils.ViewUtils
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import app.util2.LocaleText
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class PlanSwipeDeleteCallback(
    private val fragment: ControllerPortPlanFragment
) : ViewUtils() {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int = 1

    override fun onDrawItem(recyclerHost: QMUIRVItemSwipeAction, selected: ViewHolder, actionState: QMUISwipeAction) {
        // The position is read when the prompt opens and captured in the dispatcher, so confirming
        // acts on that row.
        val position = selected.position

        ControllerPortPlanFragment.DEFAULT_INDEX
        // Typed, not cast: a cast to a two-argument function fails at run time on ActionDispatcher,
        // which is also a one-argument function.
        val onConfirm: (Any?, Any?) -> Unit = ActionDispatcher(position, 3, fragment)
        // Because the prompt is not cancelable, it cannot be dismissed from outside.
        DialogBuilder(fragment.hostContext)
            .apply {
                setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_DELETE_PLAN_HINT))
                setConfirmButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    onConfirm
                )
            }
            .setCancelable(false)
            .show()
    }
}
