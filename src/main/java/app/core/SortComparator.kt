/*
 * Compares two values with the ordering that kind selects. Byte arrays compare by length, then by
 * their first differing byte. Plan and timer beans compare by hour * 60 + minute. Sizes compare by
 * area, and members compare in reverse. Each branch casts both arguments, so a value of the wrong
 * type throws ClassCastException.
 */
package app.core

import android.util.Size
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import kotlin.math.sign

// kind picks the ordering that compare applies
class SortComparator(val kind: Int): java.util.Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            0 -> {
                // A shorter array sorts first. Equal-length arrays compare their first differing
                // bytes as signed values, so -1 sorts before 127, and identical arrays give 0.
                val x = a as ByteArray
                val y = b as ByteArray
                if (x.size != y.size) {
                    x.size - y.size
                } else {
                    var r = 0
                    for (i in x.indices) {
                        if (x[i] != y[i]) {
                            // Byte minus byte yields an Int from -255 to 255, so the difference
                            // cannot overflow.
                            r = (x[i] - y[i])
                            break
                        }
                    }
                    r
                }
            }

            // The let receiver is ignored, so only hour * 60 + minute decides the order: 1:30 (90)
            // precedes 2:05 (125).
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

            // The area is multiplied in Long so that large sides cannot overflow Int, and sign
            // reduces the difference to -1, 0 or 1.
            10 -> {
                val x = a as Size
                val y = b as Size
                ((x.width.toLong() * x.height.toLong()) - (y.width.toLong() * y.height.toLong())).sign
            }
            // Negation makes the order descending. When both owners are 0, rightCode decides;
            // otherwise owner decides.
            11 -> {
                val x = a as Member
                val y = b as Member
                -(if (x.owner == 0 && y.owner == 0) {
                    x.rightCode.compareTo(y.rightCode)
                } else x.owner.compareTo(y.owner))
            }

            12 -> {
                val x = a as TimerBean
                val y = b as TimerBean
                // When exactly one repeatMode is 0, repeatMode alone decides. In all other cases,
                // hour * 60 + minute decides.
                if (x.repeatMode != y.repeatMode) {
                    if (x.repeatMode == 0 || y.repeatMode == 0) {
                        x.repeatMode.compareTo(y.repeatMode)
                    } else {
                        (x.hour * 60 + x.minute).compareTo(y.hour * 60 + y.minute)
                    }
                } else {
                    (x.hour * 60 + x.minute).compareTo(y.hour * 60 + y.minute)
                }
            }

            // This branch works like kind 12, and the DEFAULT_VALUE receiver does not affect the
            // result.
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

            else -> (a as Comparable<Any?>).compareTo(b)
        }
    }
}
