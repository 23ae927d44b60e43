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

// kind picks the ordering that compare applies
class SortComparator(val kind: Int): java.util.Comparator<Any?> {
    /**
     * Each kind casts both arguments to its own type, so a list holding other types throws
     * ClassCastException.
     */
    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            0 -> {
                val x = a as ByteArray
                val y = b as ByteArray
                // Shorter arrays always sort first. Equal lengths fall back to the first differing
                // byte, compared as signed values, so 0x80 (-128) sorts before 0x7F (127).
                if (x.size != y.size) {
                    x.size - y.size
                } else {
                    var r = 0
                    for (i in x.indices) {
                        if (x[i] != y[i]) {
                            r = (x[i] - y[i])
                            break
                        }
                    }
                    r
                }
            }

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

            // Plans sort by minutes since midnight, so 7:30 gives 7*60+30 = 450 and sorts before
            // 8:00 at 480.
            4 -> {
                val x = a as PlanBeanNew
                val y = b as PlanBeanNew
                (HTV113FRF_V4PlanSettingsFragment.initialValue.let { x.hour * 60 + x.minute })
                    .compareTo(HTV113FRF_V4PlanSettingsFragment.initialValue.let { y.hour * 60 + y.minute })
            }

            5 -> {
                val x = a as PlanBeanNew
                val y = b as PlanBeanNew
                (BlePlanSettingsFragment.INITIAL_ZERO.let { x.hour * 60 + x.minute })
                    .compareTo(BlePlanSettingsFragment.INITIAL_ZERO.let { y.hour * 60 + y.minute })
            }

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

            // a must be Comparable to b's type, or the call throws.
            7 -> (a as Comparable<Any?>).compareTo(b)
            8 -> (a as z0_2).b - (b as z0_2).b
            9 -> (a as DeviceUpdateOwner).id.compareTo((b as DeviceUpdateOwner).id)
            // Area is multiplied in Long so that 65536 x 65536 = 4294967296 does not overflow Int.
            // sign then keeps the result to -1, 0 or 1.
            10 -> {
                val x = a as Size
                val y = b as Size
                ((x.width.toLong() * x.height.toLong()) - (y.width.toLong() * y.height.toLong())).sign
            }
            // The whole result is negated, so the higher owner comes first. When both owners are
            // 0, the higher rightCode comes first.
            11 -> {
                val x = a as Member
                val y = b as Member
                -(if (x.owner == 0 && y.owner == 0) {
                    x.rightCode.compareTo(y.rightCode)
                } else x.owner.compareTo(y.owner))
            }

            // When exactly one repeatMode is 0, repeatMode values decide. In every other case, the
            // earlier time of day in minutes (hour*60+minute) comes first.
            12 -> {
                val x = a as TimerBean
                val y = b as TimerBean
                if (x.repeatMode != y.repeatMode) {
                    if (x.repeatMode == 0 || y.repeatMode == 0) {
                        x.repeatMode.compareTo(y.repeatMode)
                    } else {
                        TimerFragment.DEFAULT_VALUE.let { x.hour * 60 + x.minute }
                            .compareTo(TimerFragment.DEFAULT_VALUE.let { y.hour * 60 + y.minute })
                    }
                } else {
                    TimerFragment.DEFAULT_VALUE.let { x.hour * 60 + x.minute }
                        .compareTo(TimerFragment.DEFAULT_VALUE.let { y.hour * 60 + y.minute })
                }
            }

            // Same ordering as kind 12.
            13 -> {
                val x = a as TimerBean
                val y = b as TimerBean
                if (x.repeatMode != y.repeatMode) {
                    if (x.repeatMode == 0 || y.repeatMode == 0) {
                        x.repeatMode.compareTo(y.repeatMode)
                    } else {
                        TimerSettingsFragment.DEFAULT_VALUE.let { x.hour * 60 + x.minute }
                            .compareTo(TimerSettingsFragment.DEFAULT_VALUE.let { y.hour * 60 + y.minute })
                    }
                } else {
                    TimerSettingsFragment.DEFAULT_VALUE.let { x.hour * 60 + x.minute }
                        .compareTo(TimerSettingsFragment.DEFAULT_VALUE.let { y.hour * 60 + y.minute })
                }
            }

            else -> (a as KeyHolder).key.compareTo( (b as KeyHolder).key)
        }
    }
}
