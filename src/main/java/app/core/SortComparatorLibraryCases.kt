package app.core

import node.LayoutNode
import semantics.LayoutKeys
import semantics.NodeCoordinator
import uievents.ViewEvent
import app.gesture.GestureHandlerState
import update.DeviceUpdateOwner
import android.util.Size
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import com.facebook.react.uimanager.z0_2
import keys.KeyHolder
import kotlin.math.sign


/**
 * Kinds of SortComparator moved out verbatim: library internals (gesture handler, Compose layout
 * and semantics nodes, React Native events and views, update owners, key holders) that nothing in the
 * app constructs. See build-excluded.txt.
 */
class SortComparatorLibraryCases(val kind: Int): java.util.Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            1 -> {
                val x = a as GestureHandlerState
                val y = b as GestureHandlerState
                // If both are active, or both are enabled, priority decides and the higher
                // priority comes first. Otherwise active beats enabled, and enabled beats neither.
                if (x.active && y.active || x.enabled && y.enabled) {
                    (y.priority - x.priority).sign
                } else if (x.active) -1
                else if (y.active) 1
                else if (x.enabled) -1
                else if (y.enabled) 1
                else 0
            }

            2 -> {
                val x = a as LayoutNode
                val y = b as LayoutNode
                // Lower zIndex sorts first, and equal zIndex falls back to sortKey.
                val xi = x.layout.coordinator.zIndex
                val yi = y.layout.coordinator.zIndex
                if (xi == yi) x.sortKey().compareTo(y.sortKey())
                else xi.compareTo(yi)
            }

            // A missing LayoutKeys.key value counts as 0f, so those coordinators sort together
            // with explicit zeros.
            3 -> (a as NodeCoordinator).let { n -> n.state.props[LayoutKeys.key].let { if (it == null) 0f else (it as Number).toFloat() } }
                .compareTo((b as NodeCoordinator).let { n -> n.state.props[LayoutKeys.key].let { if (it == null) 0f else (it as Number).toFloat() } })

            6 -> {
                // Null events sort before any event. Otherwise the earlier timestampMs comes
                // first, and the difference is reduced to -1, 0 or 1.
                val x = a as ViewEvent?
                val y = b as ViewEvent?
                when {
                    x == null && y == null -> 0
                    x == null -> -1
                    y == null -> 1
                    x.timestampMs - y.timestampMs == 0L -> 0
                    x.timestampMs - y.timestampMs < 0L -> -1
                    else -> 1
                }
            }

            7 -> (a as Comparable<Any?>).compareTo(b)
            8 -> (a as z0_2).b - (b as z0_2).b
            9 -> (a as DeviceUpdateOwner).id.compareTo((b as DeviceUpdateOwner).id)
            else -> (a as KeyHolder).key.compareTo( (b as KeyHolder).key)
        }
    }
}
