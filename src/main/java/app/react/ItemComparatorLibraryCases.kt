package app.react

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.device2.EventTypeItem
import app.format.StringConcat
import app.ui.adapter.WifiListAdapter
import app.util2.Preference
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.WIFIBean
import compat.ViewElevation
import compat.WeatherCache
import grid.RowPosition
import carousel.snap.BleEventDispatcher
import sorting.SortableEntry
import ordering.OrderedItem
import java.util.WeakHashMap

// R8 leftover of library internals moved verbatim out of ItemComparator: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ItemComparatorLibraryCases(val kind: Int) : Comparator<Any?> {
    override fun compare(leftObj: Any?, rightObj: Any?): Int {
        return when (kind) {
            11 -> {
                val left = leftObj as View
                val right = rightObj as View
                val viewMap: WeakHashMap<*, *> = WeatherCache.viewMap
                val leftOrder = ViewElevation.getViewOrder(left)
                val rightOrder = ViewElevation.getViewOrder(right)
                // Higher values sort first
                if (!(leftOrder > rightOrder)) {
                    if (leftOrder < rightOrder) 1 else 0
                } else {
                    -1
                }
            }
            // Ascending by order. The result is the raw difference.
            10 -> (leftObj as OrderedItem).order - (rightObj as OrderedItem).order
            6 -> (leftObj as SortableEntry).order - (rightObj as SortableEntry).order
            5 -> {
                val left = leftObj as BleEventDispatcher
                val right = rightObj as BleEventDispatcher
                val recyclerView: RecyclerView? = left.recyclerView
                // Entries with a view first, then urgent ones, then by descending priority and ascending distance
                if ((recyclerView == null) != (right.recyclerView == null)) {
                    if (recyclerView != null) -1 else 1
                } else {
                    val urgent = left.urgent
                    if (urgent == right.urgent) {
                        val priorityDiff = right.priority - left.priority
                        if (priorityDiff != 0) {
                            priorityDiff
                        } else {
                            val distanceDiff = left.distance - right.distance
                            // Equal priority and equal distance compare as 0, so the sort keeps
                            // the entries' relative order.
                            if (distanceDiff != 0) distanceDiff else 0
                        }
                    } else if (urgent) {
                        -1
                    } else {
                        1
                    }
                }
            }
            3 -> {
                val right = rightObj as RowPosition
                val left = leftObj as RowPosition
                // Ascending by row, then descending by column
                if (left.row < right.row) {
                    -1
                } else if (left.row > right.row) {
                    1
                } else if (left.column > right.column) {
                    -1
                } else if (left.column == right.column) {
                    0
                } else {
                    1
                }
            }
            2 -> {
                val right = rightObj as speech.annotation.IotRunnable
                val left = leftObj as speech.annotation.IotRunnable
                compareValues(left.name, right.name)
            }
            1 -> {
                val left = leftObj as iot.IotRunnable
                val right = rightObj as iot.IotRunnable
                val leftTime = left.time()
                val rightTime = right.time()
                // Ascending by time(). Explicit comparisons are used here, not a difference.
                if (leftTime < rightTime) {
                    -1
                } else if (rightTime == leftTime) {
                    0
                } else {
                    1
                }
            }
        }
    }
}
