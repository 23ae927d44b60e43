/*
 * Adapts QMUI's item swipe callback so subclasses supply swipe directions through getSwipeDirs and
 * handle a tapped swipe action through onDrawItem; the two overrides below forward the library's
 * arguments to them unchanged.
 */
package utils

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

abstract class ViewUtils : QMUIRVItemSwipeAction.Callback() {

    /**
     * Its result is handed straight back to QMUI as the allowed swipe directions for that row.
     */
    abstract fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int

    /**
     * Within this class it is called only from onClickAction, when a revealed action is tapped.
     */
    abstract fun onDrawItem(view: QMUIRVItemSwipeAction, viewHolder: ViewHolder, state: QMUISwipeAction)

    /** QMUI asks for the swipe directions and reports a tapped action under its own names. */
    override fun getSwipeDirection(recyclerView: RecyclerView, viewHolder: ViewHolder): Int = getSwipeDirs(recyclerView, viewHolder)

    override fun onClickAction(swipeAction: QMUIRVItemSwipeAction, selected: ViewHolder, action: QMUISwipeAction) = onDrawItem(swipeAction, selected, action)
}
