/*
 * Turns a swipe on a port-plan list row into a delete confirmation. The swiped row's position is
 * captured, and a prompt is shown whose confirm button hands that position and the fragment to an
 * ActionDispatcher with code 4. The row is not removed here.
 */
package app.ralnolix.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.action.ActionDispatcher
import utils.ViewUtils
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import app.util2.StringKey
import app.util2.StringResolver
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class PlanSwipeCallback(private val fragment: BleControllerPortPlanFragment) : ViewUtils() {
    /**
     * Returns 1 as the allowed swipe-direction flags for every row.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int = 1

    override fun onDrawItem(recyclerHost: QMUIRVItemSwipeAction, selected: ViewHolder, actionState: QMUISwipeAction) {
        // The position is read when the swipe is handled, so the confirm action acts on the row
        // that was swiped at that moment.
        val position = selected.getPosition()
        val ctx = fragment.hostContext
        DialogBuilder(ctx).apply {
            setMessage(StringResolver.getText(StringKey.PLAN_SETTINGS_DELETE_PLAN_HINT))
            setPositiveButton(StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT), ActionDispatcher(position, 4, fragment) as (Any?) -> Unit)
            create(false).show()
        }
    }
}
