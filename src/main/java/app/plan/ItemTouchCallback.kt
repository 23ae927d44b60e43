/*
 * Drives drag-to-reorder for several lists through ItemTouchHelper. The kind value picks the
 * fragment type that the fragment field is cast to and which of its adapters changes. Movement
 * directions come only from the layout manager and are the same for every kind. Long-press drag
 * and item-view swipe are off, so a gesture starts only when code calls the helper's startDrag or
 * startSwipe. While dragging, onMove swaps two entries in the fragment's backing list and notifies
 * its adapter, or hands the positions to a SwipeListener for kind 3. onSelectedChanged reacts once
 * the gesture ends.
 */
package app.plan

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.recyclerview.widget.ItemTouchHelper

import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment

import app.ui.adapter.SwipeListener

import java.util.Collections

/**
 * Touch helper callbacks for drag and swipe behaviour on item lists.
 */
class ItemTouchCallback(val kind: Int) : ItemTouchHelper.Callback() {

    /** Fragment owning this touch callback; cast per kind at each use site. */
    var fragment: BaseMvpFragment<*>? = null

    /**
     * Determine which drag/swipe directions are enabled based on the layout manager.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // All five branches run the same code, so the result depends only on the layout manager
        // and its orientation; kind matters only in the other callbacks. makeMovementFlags packs
        // both direction sets into one int: the union goes in the idle byte, swipe is shifted by 8
        // and drag by 16. For example, makeMovementFlags(3, 12) is 15 + 3072 + 196608 = 199695.
        when (kind) {
            0 -> {
                val layoutManager = recyclerView.layoutManager
                // GridLayoutManager extends LinearLayoutManager, so it must be tested first; in
                // the other order a grid would take the linear branch and get orientation-based
                // flags.
                return when (layoutManager) {
                    is GridLayoutManager -> {
                        // Grid layout: drag in all four directions (15), no swipe.
                        makeMovementFlags(15, 0)
                    }

                    is LinearLayoutManager -> {
                        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
                        when (orientation) {
                            LinearLayoutManager.HORIZONTAL -> {
                                // Drag left/right (12), swipe up/down (3).
                                makeMovementFlags(12, 3)
                            }

                            LinearLayoutManager.VERTICAL -> {
                                // Drag up/down (3), swipe left/right (12).
                                makeMovementFlags(3, 12)
                            }

                            else -> {
                                makeMovementFlags(0, 0) // unsupported orientation
                            }
                        }
                    }

                    else -> {
                        // Returning 0 equals makeMovementFlags(0, 0). With no layout manager, or
                        // one that is neither grid nor linear, the helper allows no drag and no
                        // swipe.
                        0 // unknown layout manager
                    }
                }
            }

            // Kinds 1 to 3 and the fallback repeat kind 0's flag logic exactly.
            1 -> {
                val layoutManager = recyclerView.layoutManager
                return when (layoutManager) {
                    is GridLayoutManager -> {
                        // Grid layout: drag in all four directions (15), no swipe.
                        makeMovementFlags(15, 0)
                    }

                    is LinearLayoutManager -> {
                        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
                        when (orientation) {
                            LinearLayoutManager.HORIZONTAL -> {
                                // Drag left/right (12), swipe up/down (3).
                                makeMovementFlags(12, 3)
                            }

                            LinearLayoutManager.VERTICAL -> {
                                // Drag up/down (3), swipe left/right (12).
                                makeMovementFlags(3, 12)
                            }

                            else -> {
                                makeMovementFlags(0, 0) // unsupported orientation
                            }
                        }
                    }

                    else -> {
                        0 // unknown layout manager
                    }
                }
            }

            2 -> {
                val layoutManager = recyclerView.layoutManager
                return when (layoutManager) {
                    is GridLayoutManager -> {
                        // Grid layout: drag in all four directions (15), no swipe.
                        makeMovementFlags(15, 0)
                    }

                    is LinearLayoutManager -> {
                        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
                        when (orientation) {
                            LinearLayoutManager.HORIZONTAL -> {
                                // Drag left/right (12), swipe up/down (3).
                                makeMovementFlags(12, 3)
                            }

                            LinearLayoutManager.VERTICAL -> {
                                // Drag up/down (3), swipe left/right (12).
                                makeMovementFlags(3, 12)
                            }

                            else -> {
                                makeMovementFlags(0, 0) // unsupported orientation
                            }
                        }
                    }

                    else -> {
                        0 // unknown layout manager
                    }
                }
            }

            3 -> {
                val layoutManager = recyclerView.layoutManager
                return when (layoutManager) {
                    is GridLayoutManager -> {
                        // Grid layout: drag in all four directions (15), no swipe.
                        makeMovementFlags(15, 0)
                    }

                    is LinearLayoutManager -> {
                        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
                        when (orientation) {
                            LinearLayoutManager.HORIZONTAL -> {
                                // Drag left/right (12), swipe up/down (3).
                                makeMovementFlags(12, 3)
                            }

                            LinearLayoutManager.VERTICAL -> {
                                // Drag up/down (3), swipe left/right (12).
                                makeMovementFlags(3, 12)
                            }

                            else -> {
                                makeMovementFlags(0, 0) // unsupported orientation
                            }
                        }
                    }

                    else -> {
                        0 // unknown layout manager
                    }
                }
            }

            else -> {
                val layoutManager = recyclerView.layoutManager
                return when (layoutManager) {
                    is GridLayoutManager -> {
                        // Grid layout: drag in all four directions (15), no swipe.
                        makeMovementFlags(15, 0)
                    }

                    is LinearLayoutManager -> {
                        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
                        when (orientation) {
                            LinearLayoutManager.HORIZONTAL -> {
                                // Drag left/right (12), swipe up/down (3).
                                makeMovementFlags(12, 3)
                            }

                            LinearLayoutManager.VERTICAL -> {
                                // Drag up/down (3), swipe left/right (12).
                                makeMovementFlags(3, 12)
                            }

                            else -> {
                                makeMovementFlags(0, 0) // unsupported orientation
                            }
                        }
                    }

                    else -> {
                        0 // unknown layout manager
                    }
                }
            }
        }
    }

    /** Returns false for every kind. */
    override fun isLongPressDragEnabled(): Boolean {
        // Because this is false for every kind, a long press never starts a drag. A drag begins
        // only when code calls startDrag on the helper, such as the startDrag call in
        // TouchActionListener's kind 3 branch.
        when (kind) {
            0 -> {
                return false
            }

            1 -> {
                return false
            }

            2 -> {
                return false
            }

            3 -> {
                return false
            }
        }

        return false
    }

    /** Returns false for every kind. */
    override fun isItemViewSwipeEnabled(): Boolean {
        // With this false, touching an item view never begins a swipe, so onSwiped runs only after
        // an explicit startSwipe call on the helper. This holds even though getMovementFlags
        // grants swipe directions for linear lists.
        when (kind) {
            0 -> {
                return false
            }

            1 -> {
                return false
            }

            2 -> {
                return false
            }

            3 -> {
                return false
            }
        }

        return false
    }

    /**
     * Swaps the two items in the owning fragment's adapter.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        viewHolder2: RecyclerView.ViewHolder
    ): Boolean {
        // Each branch casts fragment to the type its kind expects. A null fragment makes the
        // branch do nothing, while a fragment of another type makes the cast throw
        // ClassCastException. The final true tells the helper the move was applied, whichever
        // branch ran.
        when (kind) {
            0 -> {
                val host = fragment as SpInfoSettingsFragment?
                if (host != null) {
                    // The list is swapped before notifyItemMoved so the adapter already holds the
                    // new order when it rebinds. For example, start 1 and end 2 turn [A, B, C]
                    // into [A, C, B].
                    val start = viewHolder.adapterPosition
                    val end = viewHolder2.adapterPosition
                    //移動
                    Collections.swap(host.selectAdapter.panels, start, end)
                    host.selectAdapter.notifyItemMoved(start, end)
                }
            }

            1 -> {
                val host = fragment as RoomSettingsFragment?
                if (host != null) {
                    val start = viewHolder.adapterPosition
                    val end = viewHolder2.adapterPosition
                    //移動
                    Collections.swap(host.selectAdapter.panels, start, end)
                    host.selectAdapter.notifyItemMoved(start, end)
                }
            }

            2 -> {
                // Same swap as kind 0, but on the room adapter's rooms list.
                val host = fragment as RoomManagementFragment?
                if (host != null) {
                    val start = viewHolder.adapterPosition
                    val end = viewHolder2.adapterPosition
                    //移動
                    Collections.swap(host.roomAdapter.rooms, start, end)
                    host.roomAdapter.notifyItemMoved(start, end)
                }
            }

            3 -> {
                // Kind 3 leaves the list change to the SwipeListener and passes only the from and
                // to positions. The fragment must implement SwipeListener or the cast throws.
                val swipeListener = fragment as SwipeListener?
                swipeListener?.onMove(viewHolder.adapterPosition, viewHolder2.adapterPosition)
            }

            else -> {
                // Kind 4 and any unlisted kind land here. Only targets above position 2 are
                // swapped: start 4 and end 3 swap the two items, but start 3 and end 2 change
                // nothing, so a drag is never dropped onto positions 0 to 2.
                val host = fragment as HWS388WRF_V7ModuleListFragment?
                if (host != null) {
                    val start = viewHolder.adapterPosition
                    val end = viewHolder2.adapterPosition
                    if (end > 2) {
                        //移動
                        Collections.swap(host.selectedAdapter.mObjects, start, end)
                        host.selectedAdapter.notifyItemMoved(start, end)
                    }
                }
            }
        }
        return true
    }

    /**
     * Reacts to the state becoming idle (0).
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, i: Int) {
        // i is the new action state, and 0 is ItemTouchHelper.ACTION_STATE_IDLE, reached when a
        // drag or swipe is released. Only kinds 3 and 4 react. Kinds 0 to 2 ignore state changes,
        // and, unlike in onMove's fallback, kinds above 4 do nothing here.
        when (kind) {
            3 -> {
                if (i == 0) {
                    val swipeListener = fragment as SwipeListener?
                    swipeListener?.onSwipeEnd()
                }
            }

            4 -> {
                // Kind 4 rebinds every row once, after the drag ends, rather than after each swap
                // in onMove.
                if (i == 0) {
                    val host = fragment as HWS388WRF_V7ModuleListFragment?
                    host?.selectedAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Forwards the holder position for kind 3; other kinds only read it.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only kind 3 acts on a completed swipe, passing the position to onDismiss. The other
        // kinds read adapterPosition and drop it, so the swipe leaves their lists unchanged.
        when (kind) {
            0 -> {
                val host = fragment as SpInfoSettingsFragment?
                if (host != null) {
                    viewHolder.adapterPosition
                }
            }

            1 -> {
                val host = fragment as RoomSettingsFragment?
                if (host != null) {
                    viewHolder.adapterPosition
                }
            }

            2 -> {
                val host = fragment as RoomManagementFragment?
                if (host != null) {
                    viewHolder.adapterPosition
                }
            }

            3 -> {
                val swipeListener = fragment as SwipeListener?
                swipeListener?.onDismiss(viewHolder.adapterPosition)
            }

            else -> {
                val host = fragment as HWS388WRF_V7ModuleListFragment?
                if (host != null) {
                    viewHolder.adapterPosition
                }
            }
        }
    }

}
