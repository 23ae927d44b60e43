package app.plan

import androidx.recyclerview.widget.ItemTouchHelper

/**
 * Drag-and-drop helper of the sortable lists (rooms, device cards, modules). It keeps the callback
 * it was made with, so a screen can reach that callback's drag settings.
 */
class ModuleTouchHelper(@JvmField val mCallback: ItemTouchHelper.Callback) : ItemTouchHelper(mCallback) {
    val callback: ItemTouchHelper.Callback
        get() = mCallback
}
