/*
 * Drives drag reordering of a RecyclerView of panels through ItemTouchHelper, with mode choosing
 * the host: mode 0 casts fragment to SpRoomFragment and every other mode casts it to RoomFragment.
 * getMovementFlags decides from the layout manager and dragHandleEnabled which rows can move and
 * along which axes. onMove walks the dragged item toward its target one neighbour swap at a time,
 * notifying the adapter after each swap. onSelectedChanged sets the fragment's flags under its
 * lock when a drag starts, and when the gesture ends it writes the resulting order to a
 * Preference-backed string. fragment must be set, with a type matching mode, before the helper
 * delivers events.
 */
package app.plan

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.holder.IconPanelHolder
import app.util2.Logger2
import app.util2.Preference
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRoomFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment
import com.google.gson.Gson
import java.util.Collections

// mode 0 serves SpRoomFragment, any other mode serves RoomFragment
class PanelDragCallback(val mode: Int) : ItemTouchHelper.Callback() {
    /**
     * Set from outside; it is only read by isItemViewSwipeEnabled, so it governs swiping rather
     * than dragging.
     */
    var longPressDragEnabled = false
    /**
     * In mode 0 it gates every row; in other modes it only unlocks IconPanelHolder rows, since
     * other holder types can always move.
     */
    var dragHandleEnabled = false
    /**
     * Must be an SpRoomFragment when mode is 0 and a RoomFragment otherwise, because each callback
     * casts it with as, which throws ClassCastException on the other type; when it is null, every
     * callback skips its list and storage work.
     */
    var fragment: BaseFragment? = null

    /**
     * Returns drag and swipe directions packed by makeMovementFlags; a result of 0 means
     * ItemTouchHelper will not pick the row up at all.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        when (mode) {
            0 -> {
                if (dragHandleEnabled) {
                    val layoutManager = recyclerView.layoutManager
                    // GridLayoutManager must be tested before LinearLayoutManager because it is a
                    // subclass, so a grid would otherwise be limited to one axis.
                    when (layoutManager) {
                        is GridLayoutManager -> {
                            // drag in all four directions, no swipe
                            return makeMovementFlags(15, 0)
                        }

                        is LinearLayoutManager -> {
                            var dragFlags = 0
                            var swipeFlags = 0
                            // Axis follows orientation: a vertical list drags along up/down (3)
                            // and swipes along left/right (12), and a horizontal list is the
                            // reverse.
                            when ((recyclerView.layoutManager as LinearLayoutManager).orientation) {
                                LinearLayoutManager.HORIZONTAL -> {
                                    // left | right
                                    dragFlags = 12
                                    // up | down
                                    swipeFlags = 3
                                }

                                LinearLayoutManager.VERTICAL -> {
                                    // up | down
                                    dragFlags = 3
                                    // left | right
                                    swipeFlags = 12
                                }
                            }
                            return makeMovementFlags(dragFlags, swipeFlags)
                        }
                    }
                    // Reached for any other layout manager or none, so such lists never allow
                    // dragging.
                    return 0
                } else {
                    return 0
                }
            }

            else -> {
                // Other modes lock IconPanelHolder rows until dragHandleEnabled is true; every
                // other holder type always gets flags from the layout manager.
                if (viewHolder is IconPanelHolder && !dragHandleEnabled) {
                    return 0
                } else {
                    val layoutManager = recyclerView.layoutManager
                    when (layoutManager) {
                        is GridLayoutManager -> {
                            // drag in all four directions, no swipe
                            return makeMovementFlags(15, 0)
                        }

                        is LinearLayoutManager -> {
                            var dragFlags = 0
                            var swipeFlags = 0
                            when ((recyclerView.layoutManager as LinearLayoutManager).orientation) {
                                LinearLayoutManager.HORIZONTAL -> {
                                    // left | right
                                    dragFlags = 12
                                    // up | down
                                    swipeFlags = 3
                                }

                                LinearLayoutManager.VERTICAL -> {
                                    // up | down
                                    dragFlags = 3
                                    // left | right
                                    swipeFlags = 12
                                }
                            }
                            return makeMovementFlags(dragFlags, swipeFlags)
                        }
                    }
                    return 0
                }
            }
        }
    }

    /**
     * Both modes return false, so a long press never starts a drag; a drag begins only when
     * outside code calls ItemTouchHelper.startDrag for a row.
     */
    override fun isLongPressDragEnabled(): Boolean {
        when (mode) {
            0 -> return false
            else -> return false
        }
    }

    /**
     * Both modes allow swiping only while longPressDragEnabled is true, and a completed swipe
     * changes nothing because onSwiped is empty.
     */
    override fun isItemViewSwipeEnabled(): Boolean {
        when (mode) {
            0 -> return longPressDragEnabled
            else -> return longPressDragEnabled
        }
    }

    /** A swipe removes no panel: the list keeps every device. */
    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

    /**
     * Moves the dragged item from its position to the target by swapping adjacent entries, so
     * every row in between shifts by one instead of only two rows trading places.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: ViewHolder,
        target: ViewHolder
    ): Boolean {
        when (mode) {
            0 -> {
                val spRoomFragment = fragment as SpRoomFragment?
                if (spRoomFragment != null) {
                    // Mode 0 uses adapter positions, while the other branch uses layoutPosition;
                    // both index the fragment's list directly.
                    val srcPosition = viewHolder.bindingAdapterPosition
                    val targetPosition = target.bindingAdapterPosition
                    val fTag = spRoomFragment.TAG
                    when {
                        // Dragging from 2 to 5 swaps (2,3), (3,4) and (4,5), so the item ends at 5
                        // and rows 3 to 5 move up one; equal positions fall into the else branch
                        // with size 0 and swap nothing.
                        srcPosition < targetPosition -> {
                            var i = 0
                            val size = targetPosition - srcPosition
                            while (i < size) {
                                Collections.swap(spRoomFragment.adapter.items, srcPosition + i, srcPosition + i + 1)
                                Logger2.logError(fTag, "swap list:" + spRoomFragment.adapter.items)
                                spRoomFragment.adapter.notifyItemMoved(srcPosition + i, srcPosition + i + 1)
                                Logger2.logError(fTag, "notifyItemMoved: srcPosition=" + (srcPosition + i) + ", targetPosition=" + (srcPosition + i + 1))
                                i++
                            }
                        }
                        else -> {
                            var i = 0
                            // Dragging from 5 to 2 swaps (5,4), (4,3) and (3,2), leaving the item
                            // at 2 and pushing rows 2 to 4 down one.
                            val size = srcPosition - targetPosition
                            while (i < size) {
                                Collections.swap(spRoomFragment.adapter.items, srcPosition - i, srcPosition - i - 1)
                                Logger2.logError(fTag, "swap list:" + spRoomFragment.adapter.items)
                                spRoomFragment.adapter.notifyItemMoved(srcPosition - i, srcPosition - i - 1)
                                Logger2.logError(fTag, "notifyItemMoved: srcPosition=" + (srcPosition - i) + ", targetPosition=" + (srcPosition - i - 1))
                                i++
                            }
                        }
                    }
                }
                return true
            }

            else -> {
                val roomFragment = fragment as RoomFragment?
                if (roomFragment != null) {
                    val srcPosition = viewHolder.layoutPosition
                    val targetPosition = target.layoutPosition
                    val fTag = roomFragment.TAG
                    when {
                        srcPosition < targetPosition -> {
                            var i = 0
                            val size = targetPosition - srcPosition
                            while (i < size) {
                                // The neighbour the dragged panel is about to pass over; the
                                // dragged panel itself sits at srcPosition + i after the previous
                                // swaps.
                                val newPanel = roomFragment.adapter.displayedPanels[srcPosition + i + 1]
                                // sub-devices may only move next to panels of the same main device, unless inside a room
                                if ((newPanel.port != 0 && newPanel.pCode > 30) || roomFragment.room != null) {
                                    // Outside a room a step is taken only when the neighbour has a
                                    // nonzero port, a pCode above 30 and the same MID as the
                                    // dragged panel; inside a room every step is allowed.
                                    if (roomFragment.adapter.displayedPanels[srcPosition + i].panelId.MID == newPanel.panelId.MID || roomFragment.room != null) {
                                        Collections.swap(roomFragment.adapter.displayedPanels, srcPosition + i, srcPosition + i + 1)
                                        Logger2.logError(fTag, "swap list:" + roomFragment.adapter.displayedPanels)
                                        roomFragment.adapter.notifyItemMoved(srcPosition + i, srcPosition + i + 1)
                                        Logger2.logError(fTag, "notifyItemMoved: srcPosition=" + (srcPosition + i) + ", targetPosition=" + (srcPosition + i + 1))
                                    } else {
                                        // Stopping ends the walk early: dragging from 3 to 6 when
                                        // row 5 has another MID swaps only (3,4), so the panel
                                        // stays at 4.
                                        break
                                    }
                                } else {
                                    break
                                }
                                // Only reached after a swap, since each refusal exits the loop
                                // with break.
                                i++
                            }
                        }

                        else -> {
                            var i = 0
                            val size = srcPosition - targetPosition
                            while (i < size) {
                                // Upward counterpart: the neighbour just above the dragged panel's
                                // current slot, checked against the same port, pCode, MID and room
                                // rules.
                                val newPanel = roomFragment.adapter.displayedPanels[srcPosition - i - 1]
                                // sub-devices may only move next to panels of the same main device, unless inside a room
                                if ((newPanel.port != 0 && newPanel.pCode > 30) || roomFragment.room != null) {
                                    if (roomFragment.adapter.displayedPanels[srcPosition - i].panelId.MID == newPanel.panelId.MID || roomFragment.room != null) {
                                        Collections.swap(roomFragment.adapter.displayedPanels, srcPosition - i, srcPosition - i - 1)
                                        Logger2.logError(fTag, "swap list:" + roomFragment.adapter.displayedPanels)
                                        roomFragment.adapter.notifyItemMoved(srcPosition - i, srcPosition - i - 1)
                                    } else {
                                        break
                                    }
                                } else {
                                    break
                                }
                                i++
                            }
                        }
                    }
                }
                // Returns true whether or not any swap happened, including after an early stop or
                // with a null fragment.
                return true
            }
        }
    }

    /**
     * ItemTouchHelper calls this with action state 2 when a row is picked up and 0 when it is
     * released, so the two branches below bracket each drag.
     */
    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        when (mode) {
            0 -> {
                when (actionState) {
                    // drag started
                    2 -> {
                        if (viewHolder != null) {
                            val fragment = fragment as SpRoomFragment?
                            if (fragment != null) {
                                Logger2.logError(fragment.TAG, "onHolderDrag")
                                // Runs the flag change exclusively against any other block
                                // synchronized on the same lock object.
                                synchronized(fragment.lock) {
                                    // Stays true from pick-up until the idle branch clears it.
                                    fragment.isLocked = true
                                    val position = viewHolder.bindingAdapterPosition
                                    Logger2.logError(fragment.TAG, "onHolderDrag position:$position")
                                    // The position is -1 (RecyclerView.NO_POSITION) once the
                                    // holder is unbound, so the range check must come before
                                    // indexing.
                                    if (position >= 0 && position < fragment.adapter.items.size) {
                                        val item = fragment.adapter.items[viewHolder.bindingAdapterPosition]
                                    }
                                }
                            }
                        }
                    }

                    // idle: persist the new order
                    0 -> {
                        val fragment = fragment as SpRoomFragment?
                        if (fragment != null) {
                            Logger2.logError(fragment.TAG, "onHolderIdle")
                            synchronized(fragment.lock) {
                                fragment.isLocked = false
                                // Without a room the key covers the whole home's order; with a
                                // room it also carries the room's rid. A null home or room turns
                                // into the text "null" inside the template.
                                val key: String
                                if (fragment.room == null)
                                    key = "${Business.SHARE_TARGET}_sub_device_sort_${Business.UID}_${Business.mHome?.hid}"
                                else
                                    key = "${Business.SHARE_TARGET}-room_device_sort_${Business.UID}_${Business.mHome?.hid}_${(fragment.room)?.rid}"
                                // Delegated property: assigning deviceSort below stores the value
                                // through Preference under key.
                                var deviceSort: String by Preference(key, "")

                                // Collects fullId in current adapter order, so items a, b and c
                                // become the JSON array ["a","b","c"].
                                val array = ArrayList<String>()
                                for (item in fragment.adapter.items) {
                                    array.add(item.fullId)
                                }
                                val json = Gson().toJson(array)
                                Logger2.logError(fragment.TAG, "json:$json")
                                deviceSort = json
                                // Runs only after the new order has been stored.
                                if (fragment.isUpdating) {
                                    fragment.updateData()
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                when (actionState) {
                    // drag started
                    2 -> {
                        if (viewHolder != null) {
                            val fragment = fragment as RoomFragment?
                            if (fragment != null) {
                                Logger2.logError(fragment.TAG, "onHolderDrag")
                                synchronized(fragment.lock) {
                                    // In this mode isUpdating marks a drag in progress, and
                                    // sortKey records the MID of the picked-up panel for the save
                                    // on release.
                                    fragment.isUpdating = true
                                    val position = viewHolder.bindingAdapterPosition
                                    Logger2.logError(fragment.TAG, "onHolderDrag position:$position")
                                    if (position >= 0 && position < fragment.adapter.displayedPanels.size) {
                                        fragment.sortKey = fragment.adapter.displayedPanels[viewHolder.bindingAdapterPosition]
                                            .panelId.MID
                                    }
                                }
                            }
                        }
                    }

                    // idle: persist the new order
                    0 -> {
                        val fragment = fragment as RoomFragment?
                        if (fragment != null) {
                            Logger2.logError(fragment.TAG, "onHolderIdle")
                            synchronized(fragment.lock) {
                                fragment.isUpdating = false
                                // Outside a room only the panels sharing sortKey's MID are saved,
                                // under a key made from sortKey and UID without the home id.
                                if (fragment.room == null) {
                                    var subDeviceSort: String by Preference(
                                        "${Business.SHARE_TARGET}_sub_device_sort_${fragment.sortKey}_${Business.UID}",
                                        ""
                                    )
                                    var str = ""
                                    val subPanels = fragment.adapter.getPanelsForMid(fragment.sortKey)
                                    for (i in subPanels.indices) {
                                        val panel = subPanels[i]
                                        str += panel.newId
                                        // Avoids a trailing comma: newIds x, y and z give "x,y,z",
                                        // and an empty panel list stores an empty string.
                                        if (i != subPanels.size - 1) {
                                            str += ","
                                        }
                                    }
                                    subDeviceSort = str
                                } else {
                                    // Inside a room the whole displayed list is saved as JSON
                                    // under the same key format the mode 0 room branch uses, so
                                    // both modes read and write one stored value per room.
                                    var roomDeviceSort: String by Preference(
                                        "${Business.SHARE_TARGET}-room_device_sort_${Business.UID}_${Business.mHome?.hid}_${(fragment.room)?.rid}",
                                        ""
                                    )
                                    val array = ArrayList<String>()
                                    for (panel in fragment.adapter.displayedPanels) {
                                        array.add(panel.newId)
                                    }
                                    val json = Gson().toJson(array)
                                    Logger2.logError(fragment.TAG, "json:$json")
                                    roomDeviceSort = json
                                }
                                // Still inside the lock and after isUpdating has been cleared, so
                                // refreshData runs only once the saved order is in place.
                                if (fragment.isPending) {
                                    fragment.refreshData()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        when (mode) {
            0 -> {
                val fragment = fragment as SpRoomFragment?
                if (fragment != null) {
                    viewHolder.bindingAdapterPosition
                }
            }

            else -> {
                val fragment = fragment as RoomFragment?
                if (fragment != null) {
                    viewHolder.layoutPosition
                }
            }
        }
    }

}
