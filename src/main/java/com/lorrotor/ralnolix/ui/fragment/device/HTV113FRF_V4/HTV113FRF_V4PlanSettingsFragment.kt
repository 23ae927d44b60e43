/*
 * Edits one scheduled plan on one port of a sub-device and sends the device's rewritten plan
 * parameter through TransferSubDevicePresenter. onCreate turns the fragment arguments into shared
 * fields and the working plan tempPlan. initData binds and styles the views, and onResume and
 * refreshTexts show tempPlan's start time, repeat and duration. On save, savePlan checks
 * tempPlan's values and merges it into a copy of the sub-device's plan string for this port. It
 * then tests for overlap with the port's other plans (hasPlanConflict) and other ports' plans
 * (findConflictPort), and transfers only when none is found. The back key goes through hasChanges,
 * which decides between a save prompt and leaving.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import app.text.StringUtils
import app.base.EmptyMarkerT
import app.core.SortComparator
import app.device.DeviceResponseHandler
import app.device2.ProductModels
import app.device3.TransferSubDevicePresenter
import app.dialog.TimePickerDialog
import app.dialog.ValveDurationDialog
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import app.text2.ViewUtils
import app.ui.portcontrol.HTV113FRF_V4PlanSettingsListener
import app.ui.portcontrol.HTV113FRF_V4PlanSubDeviceListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import click.ClickUtils.setOnSingleClick as safeClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.bundle.BundleUtils
import sorting.ListSorter
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Fields are state shared across the lifecycle. onCreate fills the argument fields and tempPlan,
 * initData creates the presenter and binds every lateinit view, and later calls (onResume,
 * refreshTexts, the click listeners, savePlan) read them. Views and tempPlan are lateinit, so
 * reading them before initData or onCreate has run throws UninitializedPropertyAccessException.
 */
class HTV113FRF_V4PlanSettingsFragment : BaseMvpFragment<TransferSubDevicePresenter>(), EmptyMarkerT {
    /**
     * Every lateinit view below is bound by id in initData. tvTime, tvRepeat and tvDuration are
     * the ones rewritten by refreshTexts. The other text views get fixed localized labels in
     * initData or onResume.
     */
    lateinit var tvTitle: TextView

    lateinit var tvTime: TextView

    lateinit var tvRepeat: TextView

    lateinit var tvRepeatTitle: TextView

    lateinit var tvStartTime: TextView

    lateinit var btnBack: ImageButton

    lateinit var btnSave: ImageButton

    lateinit var rlRepeat: RelativeLayout

    lateinit var rlStartTime: RelativeLayout

    lateinit var ivChevron1: ImageView

    lateinit var rlDuration: RelativeLayout

    lateinit var tvDurationTitle: TextView

    lateinit var ivChevron2: ImageView

    lateinit var ivChevron3: ImageView

    lateinit var tvDuration: TextView

    lateinit var tvFlushMode: TextView

    lateinit var tvFlush: TextView
    /**
     * Sub-device address within the main device named by mid. It starts at initialValue (0) and is
     * replaced from the "addr" argument in onCreate. It is then used with mid for every Business
     * lookup, stamped onto tempPlan and passed to transferSubDevice.
     */
    var addr = initialValue
    /**
     * Port being edited, numbered from 1 as findConflictPort's scan shows. onCreate overwrites it
     * from the "port" argument, and Bundle.getInt yields 0 when that key is absent.
     */
    var port = 1
    /**
     * Position of the edited plan in this port's plan list, or -1 for a new plan. savePlan appends
     * on -1 and replaces at this index otherwise. hasPlanConflict removes the plan from the same
     * position, so the two methods must agree on this value.
     */
    var planIndex: Int = -1
    /**
     * Serialized plan as it arrived in the arguments, empty for a new plan. hasChanges compares it
     * with tempPlan's serialization to tell whether anything was edited.
     */
    var planData = ""
    var mid = ""
    var iotId = ""
    /**
     * Sub-device cached by loadDevice. It stays null when the lookup fails, and in that case
     * loadDevice also finishes the host activity.
     */
    var device: SubDevice? = null
    /**
     * Flag passed to every getParamByPlan and getParamByPlans call in this class. The strings that
     * hasChanges compares and the strings written into the device parameter are therefore all
     * built the same way.
     */
    val usesCompactFormat = true

    /**
     * Working copy of the plan that the screen edits. Every conflict test reads the new plan's
     * times from this object, not from the parsed copy in the device string. savePlan serializes
     * it into the port's parameter.
     */
    lateinit var tempPlan: PlanBeanNew
    /**
     * Dialog references released in onDestroy. They are dismissed and set to null there only while
     * showing.
     */
    var confirmDialog: TimePickerDialog? = null
    var hintDialog: ValveDurationDialog? = null

    // Looks for another port whose plans overlap the edited plan; -1 when there is none.
    // Controller plans are compared in minutes, pump plans in seconds.
    fun findConflictPort(device: SubDevice): Int {
        // With no port count on the device, DEFAULT_PORT (1) is used. Only port 1 is then scanned,
        // so when the edited port is also 1 the loop body never runs and the method returns -1.
        val portCount = device.portNumber ?: DEFAULT_PORT
        // Holds a port found by the one branch that records instead of returning. Any immediate
        // return below takes precedence, and -1 survives to the end when nothing overlaps.
        var lastConflictPort = -1

        // Ports are scanned in order from 1 to portCount, skipping the edited port, whose own
        // plans savePlan checks with hasPlanConflict. The first port with a returning overlap
        // wins.
        for (scanPort in 1..portCount) {
            if (scanPort == port)
                continue

            // Each port's plan string is parsed afresh, so the type written below changes only
            // these temporary objects. A null parse skips the port.
            val plans = PlanBeanNew.getPlansByParam(device.getPlanParamByPort(scanPort), scanPort)

            // The type decides the units of each comparison. Every plan on a panelHtp115Frf device
            // is treated as TYPE_PUMP, and every plan on any other device as TYPE_CONTROLLER. Only
            // the existing plan's type is tested below, and tempPlan's fields are read in the same
            // units as that plan.
            if (device.pcode == ProductModels.panelHtp115Frf.pCode) {
                if (plans != null) {
                    for (plan in plans) {
                        plan.type = PlanBeanNew.PlanType.TYPE_PUMP
                    }
                }
            } else {
                if (plans != null) {
                    for (plan in plans) {
                        plan.type = PlanBeanNew.PlanType.TYPE_CONTROLLER
                    }
                }
            }

            if (plans != null) {
                // The edited plan's repeatMode picks which existing plans are compared and how.
                // For repeatMode 1, every existing plan is compared by time of day with midnight
                // wrap, whatever its own repeatMode. Values outside 1 to 4 compare nothing, so the
                // port shows no conflict.
                when (tempPlan.repeatMode) {
                    1 -> {
                        for (plan in plans) {
                            // Controller times are minutes since midnight. The run length is
                            // tempMaxProtectTime / 60 when waterVolume is exactly 1.0f, and
                            // duration / 60 otherwise, both with integer division, so 90 seconds
                            // counts as 1 minute. Example: 06:30 with duration 1800 gives the span
                            // 390..420.
                            if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                val newStart = tempPlan.hour * 60 + tempPlan.minute
                                val newEnd =
                                    newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                val existStart = plan.hour * 60 + plan.minute
                                val existEnd =
                                    existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                // The four tests together flag any shared minute but let
                                // back-to-back runs pass. Example: new 600..660 against existing
                                // 630..700 hits the first test, because 630 lies in [600, 660).
                                // New 600..660 against existing 660..700 passes all four, since
                                // 660 < 660 and 661 <= 660 are both false, so a run may start the
                                // minute another ends.
                                if (newStart <= existStart && existStart < newEnd) {
                                    return scanPort
                                }
                                if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                    return scanPort
                                }
                                if (existStart <= newStart && newStart < existEnd) {
                                    return scanPort
                                }
                                if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                    return scanPort
                                }
                                // A run past 1440 spills into the next day by x minutes, and the
                                // spill is compared with the other plan's unshifted span. Example:
                                // 23:30 for 3600 seconds gives 1410..1470, so x = 30. An existing
                                // 00:10 run of 1800 seconds is 10..40, and 11 <= 30 <= 40 reports
                                // this port.
                                if (newEnd > 1440) {
                                    val x = newEnd - 1440
                                    if (existStart + 1 <= x && x <= existEnd) {
                                        return scanPort
                                    }
                                }
                                // Mirror of the previous test: the existing plan's spill past
                                // midnight is compared with the new plan's span.
                                if (existEnd > 1440) {
                                    val x = existEnd - 1440
                                    if (newStart + 1 <= x && x <= newEnd) {
                                        return scanPort
                                    }
                                }
                            } else {
                                // Pump-typed plans take their start from ViewHelpers.toMinuteIndex
                                // and add duration with no division. The same four span tests
                                // follow, with 86400 as the day boundary instead of 1440.
                                val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                val newEnd = newStart + tempPlan.duration
                                val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                val existEnd = existStart + plan.duration

                                if (newStart <= existStart && existStart < newEnd) {
                                    return scanPort
                                }
                                if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                    return scanPort
                                }
                                if (existStart <= newStart && newStart < existEnd) {
                                    return scanPort
                                }
                                if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                    return scanPort
                                }
                                // Midnight spill on the 86400 scale. Example: start 82800 with
                                // duration 7200 ends at 90000, so x = 3600. An existing span of
                                // 1800..5400 contains it (1801 <= 3600 <= 5400), so this port is
                                // returned.
                                if (newEnd > 86400) {
                                    val x = newEnd - 86400
                                    if (existStart + 1 <= x && x <= existEnd) {
                                        return scanPort
                                    }
                                }
                                if (existEnd > 86400) {
                                    val x = existEnd - 86400
                                    if (newStart + 1 <= x && x <= newEnd) {
                                        return scanPort
                                    }
                                }
                            }
                        }
                    }

                    // With repeatMode 2, the existing plan's repeatMode decides the test. Modes 1,
                    // 2 and 4 get the full same-day test with wrap, mode 3 gets only the
                    // cross-midnight test, and any other value is skipped.
                    2 -> {
                        for (plan in plans) {
                            when (plan.repeatMode) {
                                // Same comparison, in both units, as the repeatMode 1 case above.
                                1, 2, 4 -> {
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        val newStart = tempPlan.hour * 60 + tempPlan.minute
                                        val newEnd =
                                            newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                        val existStart = plan.hour * 60 + plan.minute
                                        val existEnd =
                                            existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                        if (newEnd > 1440) {
                                            val x = newEnd - 1440
                                            if (existStart + 1 <= x && x <= existEnd) {
                                                return scanPort
                                            }
                                        }
                                        if (existEnd > 1440) {
                                            val x = existEnd - 1440
                                            if (newStart + 1 <= x && x <= newEnd) {
                                                return scanPort
                                            }
                                        }
                                    } else {
                                        val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                        val newEnd = newStart + tempPlan.duration
                                        val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                        val existEnd = existStart + plan.duration

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                        if (newEnd > 86400) {
                                            val x = newEnd - 86400
                                            if (existStart + 1 <= x && x <= existEnd) {
                                                return scanPort
                                            }
                                        }
                                        if (existEnd > 86400) {
                                            val x = existEnd - 86400
                                            if (newStart + 1 <= x && x <= newEnd) {
                                                return scanPort
                                            }
                                        }
                                    }
                                }

                                // Against an existing repeatMode 3 plan, only the case where
                                // exactly one of the two runs passes midnight is tested. When both
                                // runs pass it, or neither does, nothing in this block can report
                                // a conflict.
                                3 -> {
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        val newStart = tempPlan.hour * 60 + tempPlan.minute
                                        val newEnd =
                                            newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                        val existStart = plan.hour * 60 + plan.minute
                                        val existEnd =
                                            existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                        // Only one of the two plans runs past midnight
                                        if ((newEnd > 1440) != (existEnd > 1440)) {
                                            // The run that stays within the day is moved one day
                                            // later and compared with the run that passes
                                            // midnight. Example: new 1380..1500 against existing
                                            // 30..90 gives c = 1470, and 1380 <= 1470 < 1500, so
                                            // the port conflicts. The second test catches the new
                                            // run's end falling inside the shifted span existStart
                                            // + 1441..existEnd + 1440.
                                            if (newEnd > 1440) {
                                                val c = existStart + 1440
                                                if (newStart <= c && c < newEnd) {
                                                    return scanPort
                                                }
                                                if (existStart + 1441 <= newEnd && newEnd <= existEnd + 1440) {
                                                    return scanPort
                                                }
                                            } else {
                                                // Here the existing run is the one past midnight, so
                                                // the new run is shifted by 1440 instead and tested
                                                // against it in the same two ways.
                                                val c = newStart + 1440
                                                if (existStart <= c && c < existEnd) {
                                                    return scanPort
                                                }
                                                if (newStart + 1441 <= existEnd && existEnd <= newEnd + 1440) {
                                                    return scanPort
                                                }
                                            }
                                        }
                                    } else {
                                        // Same cross-midnight logic on the 86400 scale: the shift
                                        // is 86400, and the second range starts at start + 86401.
                                        val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                        val newEnd = newStart + tempPlan.duration
                                        val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                        val existEnd = existStart + plan.duration

                                        if ((newEnd > 86400) != (existEnd > 86400)) {
                                            if (newEnd > 86400) {
                                                val c = existStart + 86400
                                                if (newStart <= c && c < newEnd) {
                                                    return scanPort
                                                }
                                                if (existStart + 86401 <= newEnd && newEnd <= existEnd + 86400) {
                                                    return scanPort
                                                }
                                            } else {
                                                val c = newStart + 86400
                                                if (existStart <= c && c < existEnd) {
                                                    return scanPort
                                                }
                                                if (newStart + 86401 <= existEnd && existEnd <= newEnd + 86400) {
                                                    return scanPort
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With repeatMode 3, existing plans with repeatMode 1 or 4 get the full test
                    // with wrap. Repeat mode 2 gets only the cross-midnight test, and mode 3 gets
                    // the four span tests with no wrap at all.
                    3 -> {
                        for (plan in plans) {
                            when (plan.repeatMode) {
                                1, 4 -> {
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        val newStart = tempPlan.hour * 60 + tempPlan.minute
                                        val newEnd =
                                            newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                        val existStart = plan.hour * 60 + plan.minute
                                        val existEnd =
                                            existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                        if (newEnd > 1440) {
                                            val x = newEnd - 1440
                                            if (existStart + 1 <= x && x <= existEnd) {
                                                return scanPort
                                            }
                                        }
                                        if (existEnd > 1440) {
                                            val x = existEnd - 1440
                                            if (newStart + 1 <= x && x <= newEnd) {
                                                return scanPort
                                            }
                                        }
                                    } else {
                                        val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                        val newEnd = newStart + tempPlan.duration
                                        val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                        val existEnd = existStart + plan.duration

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                        if (newEnd > 86400) {
                                            val x = newEnd - 86400
                                            if (existStart + 1 <= x && x <= existEnd) {
                                                return scanPort
                                            }
                                        }
                                        if (existEnd > 86400) {
                                            val x = existEnd - 86400
                                            if (newStart + 1 <= x && x <= newEnd) {
                                                return scanPort
                                            }
                                        }
                                    }
                                }

                                // Reverse pairing of the repeatMode 2 against 3 case above: only a
                                // pair where exactly one run passes midnight can conflict.
                                2 -> {
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        val newStart = tempPlan.hour * 60 + tempPlan.minute
                                        val newEnd =
                                            newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                        val existStart = plan.hour * 60 + plan.minute
                                        val existEnd =
                                            existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                        if ((newEnd > 1440) != (existEnd > 1440)) {
                                            if (newEnd > 1440) {
                                                val c = existStart + 1440
                                                if (newStart <= c && c < newEnd) {
                                                    return scanPort
                                                }
                                                if (existStart + 1441 <= newEnd && newEnd <= existEnd + 1440) {
                                                    return scanPort
                                                }
                                            } else {
                                                val c = newStart + 1440
                                                if (existStart <= c && c < existEnd) {
                                                    return scanPort
                                                }
                                                if (newStart + 1441 <= existEnd && existEnd <= newEnd + 1440) {
                                                    return scanPort
                                                }
                                            }
                                        }
                                    } else {
                                        val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                        val newEnd = newStart + tempPlan.duration
                                        val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                        val existEnd = existStart + plan.duration

                                        if ((newEnd > 86400) != (existEnd > 86400)) {
                                            if (newEnd > 86400) {
                                                val c = existStart + 86400
                                                if (newStart <= c && c < newEnd) {
                                                    return scanPort
                                                }
                                                if (existStart + 86401 <= newEnd && newEnd <= existEnd + 86400) {
                                                    return scanPort
                                                }
                                            } else {
                                                val c = newStart + 86400
                                                if (existStart <= c && c < existEnd) {
                                                    return scanPort
                                                }
                                                if (newStart + 86401 <= existEnd && existEnd <= newEnd + 86400) {
                                                    return scanPort
                                                }
                                            }
                                        }
                                    }
                                }

                                // Two repeatMode 3 plans are compared only on their raw spans, and
                                // a spill past 1440 (or 86400) is not shifted. For example,
                                // 1410..1470 against 10..40 fails all four tests, so that pair is
                                // not reported here.
                                3 -> {
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        val newStart = tempPlan.hour * 60 + tempPlan.minute
                                        val newEnd =
                                            newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                        val existStart = plan.hour * 60 + plan.minute
                                        val existEnd =
                                            existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                    } else {
                                        val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                        val newEnd = newStart + tempPlan.duration
                                        val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                        val existEnd = existStart + plan.duration

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With repeatMode 4, existing plans with repeatMode 1, 2 or 3 get a single-day
                    // comparison. Existing repeatMode 4 plans are expanded day by day from
                    // repeatDay.
                    4 -> {
                        for (plan in plans) {
                            when (plan.repeatMode) {
                                1, 2, 3 -> {
                                    // For controller pairs, the same tests as in repeatMode 1 are
                                    // grouped two at a time with ||. Each hit only updates
                                    // lastConflictPort.
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        val newStart = tempPlan.hour * 60 + tempPlan.minute
                                        val newEnd =
                                            newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                        val existStart = plan.hour * 60 + plan.minute
                                        val existEnd =
                                            existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                        // Remembered, but the scan goes on with the other ports
                                        if (newStart <= existStart && existStart < newEnd || (newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            lastConflictPort = scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd || existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            lastConflictPort = scanPort
                                        }
                                        if (newEnd > 1440) {
                                            val x = newEnd - 1440
                                            if (existStart + 1 <= x && x <= existEnd) {
                                                lastConflictPort = scanPort
                                            }
                                        }
                                        if (existEnd > 1440) {
                                            val x = existEnd - 1440
                                            if (newStart + 1 <= x && x <= newEnd) {
                                                lastConflictPort = scanPort
                                            }
                                        }
                                    } else {
                                        // Unlike the controller case just above, pump-typed pairs
                                        // return the port at once.
                                        val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                        val newEnd = newStart + tempPlan.duration
                                        val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                        val existEnd = existStart + plan.duration

                                        if (newStart <= existStart && existStart < newEnd) {
                                            return scanPort
                                        }
                                        if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                            return scanPort
                                        }
                                        if (existStart <= newStart && newStart < existEnd) {
                                            return scanPort
                                        }
                                        if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                            return scanPort
                                        }
                                        if (newEnd > 86400) {
                                            val x = newEnd - 86400
                                            if (existStart + 1 <= x && x <= existEnd) {
                                                return scanPort
                                            }
                                        }
                                        if (existEnd > 86400) {
                                            val x = existEnd - 86400
                                            if (newStart + 1 <= x && x <= newEnd) {
                                                return scanPort
                                            }
                                        }
                                    }
                                }

                                // Both plans repeat by day, so each is turned into a list of
                                // absolute spans over one week, and every pair of spans is
                                // compared.
                                4 -> {
                                    if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                        // Slots are stored flat: index 2k holds a start and 2k + 1
                                        // its end. Each day i with repeatDay[i] set adds i * 1440
                                        // plus the time of day. Example: a plan at 06:30 on index
                                        // 2 starts at 2880 + 390 = 3270.
                                        val newSlots = mutableListOf<Int>()
                                        for (i in tempPlan.repeatDay.indices) {
                                            if (tempPlan.repeatDay[i]) {
                                                val start = i * 1440 +
                                                    tempPlan.hour * 60 +
                                                    tempPlan.minute
                                                val end =
                                                    start + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                                newSlots.add(start)
                                                newSlots.add(end)
                                                // Day 0 is added a second time one week later (7 ×
                                                // 1440 = 10080 minutes), so a run spilling past the
                                                // last day can meet it. Example: a new run on index
                                                // 6 at 23:30 for 3600 seconds spans 10050..10110. An
                                                // existing day-0 run at 00:10 for 1800 seconds also
                                                // yields 10090..10120, and 10050 <= 10090 < 10110
                                                // reports the port.
                                                if (i == 0) {
                                                    newSlots.add(start + 10080)
                                                    newSlots.add(end + 10080)
                                                }
                                            }
                                        }

                                        // The existing plan is expanded with exactly the same
                                        // rule, so both lists share one time axis.
                                        val existSlots = mutableListOf<Int>()
                                        for (i in plan.repeatDay.indices) {
                                            if (plan.repeatDay[i]) {
                                                val start = i * 1440 +
                                                    plan.hour * 60 +
                                                    plan.minute
                                                val end =
                                                    start + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)
                                                existSlots.add(start)
                                                existSlots.add(end)
                                                if (i == 0) {
                                                    existSlots.add(start + 10080)
                                                    existSlots.add(end + 10080)
                                                }
                                            }
                                        }

                                        // Every new slot is tested against every existing slot
                                        // with the four span tests and no separate wrap test. A
                                        // spill from day i into day i + 1 needs none because the
                                        // times are absolute. A plan with no day set yields no
                                        // slots and so cannot conflict.
                                        for (i in 0 until newSlots.size / 2) {
                                            val newStart = newSlots[i * 2]
                                            val newEnd = newSlots[i * 2 + 1]
                                            for (j in 0 until existSlots.size / 2) {
                                                val existStart = existSlots[j * 2]
                                                val existEnd = existSlots[j * 2 + 1]
                                                if (newStart <= existStart && existStart < newEnd) {
                                                    return scanPort
                                                }
                                                if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                                    return scanPort
                                                }
                                                if (existStart <= newStart && newStart < existEnd) {
                                                    return scanPort
                                                }
                                                if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                                    return scanPort
                                                }
                                            }
                                        }
                                    } else {
                                        // Pump version of the same expansion. Day i adds i * 86400
                                        // to the start from ViewHelpers.toMinuteIndex, and the run
                                        // adds duration.
                                        val newSlots = mutableListOf<Int>()
                                        for (i in tempPlan.repeatDay.indices) {
                                            if (tempPlan.repeatDay[i]) {
                                                val start = i * 86400 + ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                                val end = start + tempPlan.duration
                                                newSlots.add(start)
                                                newSlots.add(end)
                                                if (i == 0) {
                                                    // The day-0 copy is shifted by 86400 * 7, one week
                                                    // on this scale.
                                                    newSlots.add(start + 86400 * 7)
                                                    newSlots.add(end + 86400 * 7)
                                                }
                                            }
                                        }

                                        val existSlots = mutableListOf<Int>()
                                        for (i in plan.repeatDay.indices) {
                                            if (plan.repeatDay[i]) {
                                                val start = i * 86400 + ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                                val end = start + plan.duration
                                                existSlots.add(start)
                                                existSlots.add(end)
                                                if (i == 0) {
                                                    existSlots.add(start + 86400 * 7)
                                                    existSlots.add(end + 86400 * 7)
                                                }
                                            }
                                        }

                                        // Pairs are read two values at a time exactly as in the
                                        // controller branch, and the first overlap returns the
                                        // port.
                                        for (i in 0 until newSlots.size / 2) {
                                            val newStart = newSlots[i * 2]
                                            val newEnd = newSlots[i * 2 + 1]
                                            for (j in 0 until existSlots.size / 2) {
                                                val existStart = existSlots[j * 2]
                                                val existEnd = existSlots[j * 2 + 1]
                                                if (newStart <= existStart && existStart < newEnd) {
                                                    return scanPort
                                                }
                                                if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                                    return scanPort
                                                }
                                                if (existStart <= newStart && newStart < existEnd) {
                                                    return scanPort
                                                }
                                                if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                                    return scanPort
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no branch returned early. The value is -1, or the last port recorded
        // by the repeatMode 4 controller branch.
        return lastConflictPort
    }

    // The edited plan is already part of the device's plan list: it is taken out and
    // checked against the remaining plans of the same port.
    fun hasPlanConflict(device: SubDevice): Boolean {
        // Reads the port's plans from the device passed in, which savePlan has just updated with
        // tempPlan, not from the cached device field.
        val plans = PlanBeanNew.getPlansByParam(device.getPlanParamByPort(port), port)

        // Types are assigned exactly as in findConflictPort, so both methods pick the same units
        // for a given device.
        if (device.pcode == ProductModels.panelHtp115Frf.pCode) {
            if (plans != null) {
                for (plan in plans) {
                    plan.type = PlanBeanNew.PlanType.TYPE_PUMP
                }
            }
        } else {
            if (plans != null) {
                for (plan in plans) {
                    plan.type = PlanBeanNew.PlanType.TYPE_CONTROLLER
                }
            }
        }

        if (plans != null) {
            // savePlan appended a new plan, so it is the last element, while an edited plan sits
            // at planIndex. Both cases rely on savePlan having written the plan at that position,
            // because removeAt throws on an index outside the list.
            val selectedPlan = if (planIndex == -1) {
                plans.removeAt(plans.size - 1)
            } else {
                plans.removeAt(planIndex)
            }

            // The remaining plans of this port. A null parse skips every test, and the method
            // falls through to return false.
            val others = plans.toMutableList()
            // The branch is chosen by the removed plan's repeatMode, but the new times are still
            // read from tempPlan. The pairing of repeat modes matches findConflictPort's.
            when (selectedPlan.repeatMode) {
                1 -> {
                    for (plan in others) {
                        if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                            val newStart = tempPlan.hour * 60 + tempPlan.minute
                            val newEnd =
                                newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                            val existStart = plan.hour * 60 + plan.minute
                            val existEnd =
                                existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                            if (newStart <= existStart && existStart < newEnd) {
                                return true
                            }
                            if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                return true
                            }
                            if (existStart <= newStart && newStart < existEnd) {
                                return true
                            }
                            if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                return true
                            }
                            // Here the spill test only requires the spill to pass the other plan's
                            // start, with no bound against its end. Example: new 1410..1470 gives
                            // x = 30, and any existing plan starting at minute 29 or earlier is
                            // reported (30 >= 21 for a start of 20).
                            if (newEnd > 1440) {
                                val x = newEnd - 1440
                                if (x >= existStart + 1) {
                                    return true
                                }
                            }
                            // Mirror test: the existing plan's spill past midnight against the new
                            // plan's start.
                            if (existEnd > 1440) {
                                val x = existEnd - 1440
                                if (x >= newStart + 1) {
                                    return true
                                }
                            }
                        } else {
                            val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                            val newEnd = newStart + tempPlan.duration
                            val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                            val existEnd = existStart + plan.duration

                            if (newStart <= existStart && existStart < newEnd) {
                                return true
                            }
                            if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                return true
                            }
                            if (existStart <= newStart && newStart < existEnd) {
                                return true
                            }
                            if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                return true
                            }
                            // Pump spill test on the 86400 scale, again bounded only by the other
                            // plan's start.
                            if (newEnd > 86400) {
                                val x = newEnd - 86400
                                if (x >= existStart + 1) {
                                    return true
                                }
                            }
                            if (existEnd > 86400) {
                                val x = existEnd - 86400
                                if (x >= newStart + 1) {
                                    return true
                                }
                            }
                        }
                    }
                }

                // Existing repeatMode 1, 2 and 4 plans get the full test with the start-only spill
                // check, and repeatMode 3 gets only the cross-midnight comparison.
                2 -> {
                    for (plan in others) {
                        when (plan.repeatMode) {
                            1, 2, 4 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newStart = tempPlan.hour * 60 + tempPlan.minute
                                    val newEnd =
                                        newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                    val existStart = plan.hour * 60 + plan.minute
                                    val existEnd =
                                        existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                    if (newEnd > 1440) {
                                        val x = newEnd - 1440
                                        if (x >= existStart + 1) {
                                            return true
                                        }
                                    }
                                    if (existEnd > 1440) {
                                        val x = existEnd - 1440
                                        if (x >= newStart + 1) {
                                            return true
                                        }
                                    }
                                } else {
                                    val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                    val newEnd = newStart + tempPlan.duration
                                    val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                    val existEnd = existStart + plan.duration

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                    if (newEnd > 86400) {
                                        val x = newEnd - 86400
                                        if (x >= existStart + 1) {
                                            return true
                                        }
                                    }
                                    if (existEnd > 86400) {
                                        val x = existEnd - 86400
                                        if (x >= newStart + 1) {
                                            return true
                                        }
                                    }
                                }
                            }

                            // For an existing repeatMode 3 plan, only the case where exactly one
                            // run passes midnight is tested, by moving the other run one day
                            // later, with the same bounds as in findConflictPort.
                            3 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newStart = tempPlan.hour * 60 + tempPlan.minute
                                    val newEnd =
                                        newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                    val existStart = plan.hour * 60 + plan.minute
                                    val existEnd =
                                        existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                    // Only one of the two plans runs past midnight
                                    if ((newEnd > 1440) != (existEnd > 1440)) {
                                        if (newEnd > 1440) {
                                            val c = existStart + 1440
                                            if (newStart <= c && c < newEnd) {
                                                return true
                                            }
                                            if (existStart + 1441 <= newEnd && newEnd <= existEnd + 1440) {
                                                return true
                                            }
                                        } else {
                                            val c = newStart + 1440
                                            if (existStart <= c && c < existEnd) {
                                                return true
                                            }
                                            if (newStart + 1441 <= existEnd && existEnd <= newEnd + 1440) {
                                                return true
                                            }
                                        }
                                    }
                                } else {
                                    val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                    val newEnd = newStart + tempPlan.duration
                                    val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                    val existEnd = existStart + plan.duration

                                    if ((newEnd > 86400) != (existEnd > 86400)) {
                                        if (newEnd > 86400) {
                                            val c = existStart + 86400
                                            if (newStart <= c && c < newEnd) {
                                                return true
                                            }
                                            if (existStart + 86401 <= newEnd && newEnd <= existEnd + 86400) {
                                                return true
                                            }
                                        } else {
                                            val c = newStart + 86400
                                            if (existStart <= c && c < existEnd) {
                                                return true
                                            }
                                            if (newStart + 86401 <= existEnd && existEnd <= newEnd + 86400) {
                                                return true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Existing repeatMode 1 and 4 plans get the full test, 2 gets the cross-midnight
                // test, and 3 gets the four span tests only.
                3 -> {
                    for (plan in others) {
                        when (plan.repeatMode) {
                            1, 4 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newStart = tempPlan.hour * 60 + tempPlan.minute
                                    val newEnd =
                                        newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                    val existStart = plan.hour * 60 + plan.minute
                                    val existEnd =
                                        existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                    if (newEnd > 1440) {
                                        val x = newEnd - 1440
                                        if (x >= existStart + 1) {
                                            return true
                                        }
                                    }
                                    if (existEnd > 1440) {
                                        val x = existEnd - 1440
                                        if (x >= newStart + 1) {
                                            return true
                                        }
                                    }
                                } else {
                                    val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                    val newEnd = newStart + tempPlan.duration
                                    val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                    val existEnd = existStart + plan.duration

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if ((newStart + 1) <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                    if (newEnd > 86400) {
                                        val x = newEnd - 86400
                                        if (x >= existStart + 1) {
                                            return true
                                        }
                                    }
                                    if (existEnd > 86400) {
                                        val x = existEnd - 86400
                                        if (x >= newStart + 1) {
                                            return true
                                        }
                                    }
                                }
                            }

                            2 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newStart = tempPlan.hour * 60 + tempPlan.minute
                                    val newEnd =
                                        newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                    val existStart = plan.hour * 60 + plan.minute
                                    val existEnd =
                                        existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                    if ((newEnd > 1440) != (existEnd > 1440)) {
                                        if (newEnd > 1440) {
                                            val c = existStart + 1440
                                            if (newStart <= c && c < newEnd) {
                                                return true
                                            }
                                            if (existStart + 1441 <= newEnd && newEnd <= existEnd + 1440) {
                                                return true
                                            }
                                        } else {
                                            val c = newStart + 1440
                                            if (existStart <= c && c < existEnd) {
                                                return true
                                            }
                                            if (newStart + 1441 <= existEnd && existEnd <= newEnd + 1440) {
                                                return true
                                            }
                                        }
                                    }
                                } else {
                                    val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                    val newEnd = newStart + tempPlan.duration
                                    val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                    val existEnd = existStart + plan.duration

                                    if ((newEnd > 86400) != (existEnd > 86400)) {
                                        if (newEnd > 86400) {
                                            val c = existStart + 86400
                                            if (newStart <= c && c < newEnd) {
                                                return true
                                            }
                                            if (existStart + 86401 <= newEnd && newEnd <= existEnd + 86400) {
                                                return true
                                            }
                                        } else {
                                            val c = newStart + 86400
                                            if (existStart <= c && c < existEnd) {
                                                return true
                                            }
                                            if (newStart + 86401 <= existEnd && existEnd <= newEnd + 86400) {
                                                return true
                                            }
                                        }
                                    }
                                }
                            }

                            // Two repeatMode 3 plans on the same port conflict only when their raw
                            // spans overlap. Back-to-back runs such as 600..660 and 660..720 pass,
                            // because every test fails on the shared boundary.
                            3 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newStart = tempPlan.hour * 60 + tempPlan.minute
                                    val newEnd =
                                        newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                    val existStart = plan.hour * 60 + plan.minute
                                    val existEnd =
                                        existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if (newStart + 1 <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                } else {
                                    val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                    val newEnd = newStart + tempPlan.duration
                                    val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                    val existEnd = existStart + plan.duration

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if (newStart + 1 <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }

                // Controller overlaps with repeatMode 1, 2 or 3 plans only set this flag, so the
                // remaining plans are still checked. A later pump or repeatMode 4 overlap can
                // still return true early.
                4 -> {
                    var conflict = false
                    for (plan in others) {
                        when (plan.repeatMode) {
                            1, 2, 3 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newStart = tempPlan.hour * 60 + tempPlan.minute
                                    val newEnd =
                                        newStart + (if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60)
                                    val existStart = plan.hour * 60 + plan.minute
                                    val existEnd =
                                        existStart + (if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60)

                                    if (newStart <= existStart && existStart < newEnd || newStart + 1 <= existEnd && existEnd <= newEnd) {
                                        conflict = true
                                    }
                                    if (existStart <= newStart && newStart < existEnd || existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        conflict = true
                                    }
                                    // Same start-only spill tests as in repeatMode 1, feeding the
                                    // flag instead of returning.
                                    if (newEnd > 1440) {
                                        val x = newEnd - 1440
                                        if (x >= existStart + 1) {
                                            conflict = true
                                        }
                                    }
                                    if (existEnd > 1440) {
                                        val x = existEnd - 1440
                                        if (x >= newStart + 1) {
                                            conflict = true
                                        }
                                    }
                                } else {
                                    // Pump-typed pairs return true at once instead of setting
                                    // conflict.
                                    val newStart = ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                    val newEnd = newStart + tempPlan.duration
                                    val existStart = ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                    val existEnd = existStart + plan.duration

                                    if (newStart <= existStart && existStart < newEnd) {
                                        return true
                                    }
                                    if (newStart + 1 <= existEnd && existEnd <= newEnd) {
                                        return true
                                    }
                                    if (existStart <= newStart && newStart < existEnd) {
                                        return true
                                    }
                                    if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                        return true
                                    }
                                    if (newEnd > 86400) {
                                        val x = newEnd - 86400
                                        if (x >= existStart + 1) {
                                            return true
                                        }
                                    }
                                    if (existEnd > 86400) {
                                        val x = existEnd - 86400
                                        if (x >= newStart + 1) {
                                            return true
                                        }
                                    }
                                }
                            }

                            // Same weekly slot expansion as in findConflictPort. Day i adds i *
                            // 1440 (or i * 86400 for pump plans), day 0 is repeated one week
                            // later, and the first overlapping pair returns true.
                            4 -> {
                                if (plan.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                    val newSlots = mutableListOf<Int>()
                                    for (i in tempPlan.repeatDay.indices) {
                                        if (tempPlan.repeatDay[i]) {
                                            val start = i * 1440 +
                                                tempPlan.hour * 60 +
                                                tempPlan.minute
                                            val end =
                                                start + if (tempPlan.waterVolume == 1.0f) tempPlan.tempMaxProtectTime / 60 else tempPlan.duration / 60
                                            newSlots.add(start)
                                            newSlots.add(end)
                                            if (i == 0) {
                                                newSlots.add(start + 10080)
                                                newSlots.add(end + 10080)
                                            }
                                        }
                                    }

                                    val existSlots = mutableListOf<Int>()
                                    for (i in plan.repeatDay.indices) {
                                        if (plan.repeatDay[i]) {
                                            val start = i * 1440 +
                                                plan.hour * 60 +
                                                plan.minute
                                            val end =
                                                start + if (plan.waterVolume == 1.0f) plan.tempMaxProtectTime / 60 else plan.duration / 60
                                            existSlots.add(start)
                                            existSlots.add(end)
                                            if (i == 0) {
                                                existSlots.add(start + 10080)
                                                existSlots.add(end + 10080)
                                            }
                                        }
                                    }

                                    for (i in 0 until newSlots.size / 2) {
                                        val newStart = newSlots[i * 2]
                                        val newEnd = newSlots[i * 2 + 1]
                                        for (j in 0 until existSlots.size / 2) {
                                            val existStart = existSlots[j * 2]
                                            val existEnd = existSlots[j * 2 + 1]
                                            if (newStart <= existStart && existStart < newEnd) {
                                                return true
                                            }
                                            if (newStart + 1 <= existEnd && existEnd <= newEnd) {
                                                return true
                                            }
                                            if (existStart <= newStart && newStart < existEnd) {
                                                return true
                                            }
                                            if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                                return true
                                            }
                                        }
                                    }
                                } else {
                                    val newSlots = mutableListOf<Int>()
                                    for (i in tempPlan.repeatDay.indices) {
                                        if (tempPlan.repeatDay[i]) {
                                            val start = i * 86400 + ViewHelpers.toMinuteIndex(tempPlan, 60, tempPlan.hour * 3600)
                                            val end = start + tempPlan.duration
                                            newSlots.add(start)
                                            newSlots.add(end)
                                            if (i == 0) {
                                                newSlots.add(start + 86400 * 7)
                                                newSlots.add(end + 86400 * 7)
                                            }
                                        }
                                    }

                                    val existSlots = mutableListOf<Int>()
                                    for (i in plan.repeatDay.indices) {
                                        if (plan.repeatDay[i]) {
                                            val start = i * 86400 + ViewHelpers.toMinuteIndex(plan, 60, plan.hour * 3600)
                                            val end = start + plan.duration
                                            existSlots.add(start)
                                            existSlots.add(end)
                                            if (i == 0) {
                                                existSlots.add(start + 86400 * 7)
                                                existSlots.add(end + 86400 * 7)
                                            }
                                        }
                                    }

                                    for (i in 0 until newSlots.size / 2) {
                                        val newStart = newSlots[i * 2]
                                        val newEnd = newSlots[i * 2 + 1]
                                        for (j in 0 until existSlots.size / 2) {
                                            val existStart = existSlots[j * 2]
                                            val existEnd = existSlots[j * 2 + 1]
                                            if (newStart <= existStart && existStart < newEnd) {
                                                return true
                                            }
                                            if (newStart + 1 <= existEnd && existEnd <= newEnd) {
                                                return true
                                            }
                                            if (existStart <= newStart && newStart < existEnd) {
                                                return true
                                            }
                                            if (existStart + 1 <= newEnd && newEnd <= existEnd) {
                                                return true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Returned after every plan was checked, so only the single-day controller
                    // tests of this branch feed it.
                    return conflict
                }
            }
        }

        // Reached when the port has no parsable plans, when the selected plan's repeatMode is
        // outside 1 to 4, or when no test found an overlap.
        return false
    }

    /**
     * Only the back key is handled; other keys return false so the caller processes them. The back
     * key is always consumed: either a save-or-discard dialog is shown or the fragment is popped.
     */
    override fun onKeyDown(i: Int, keyEvent: KeyEvent?): Boolean {
        if (i != KeyEvent.KEYCODE_BACK) {
            return false
        }

        // hasChanges(0) treats a new plan still equal to the default as unchanged, so leaving an
        // untouched new plan asks nothing. The dialog is built non-cancellable, so one of its two
        // listeners (codes 0 and 5) handles the choice.
        if (hasChanges(0)) {
            HintDialog.DialogBuilder(hostContext).apply {
                setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    HTV113FRF_V4PlanSettingsListener(this@HTV113FRF_V4PlanSettingsFragment, 0)
                )
                setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                    HTV113FRF_V4PlanSettingsListener(this@HTV113FRF_V4PlanSettingsFragment, 5)
                )
            }.setCancelable(false).show()
        } else {
            // Nothing to keep, so the screen is left without a prompt.
            popBackStack()
        }

        return true
    }

    /**
     * Layout whose view ids initData looks up; every id used there carries the same
     * htv113frf_v4_plan_setting suffix.
     */
    override fun getLayoutId(): Int = R.layout.activity_htv113frf_v4_plan_setting

    /**
     * Click handlers are attached through setOnSingleClick (imported as safeClick). Each gets a
     * listener built from this fragment and one code: 6 for back, 7 for save, 8 for start time, 9
     * for duration and 10 for repeat.
     */
    override fun initView() {
        safeClick(btnBack, HTV113FRF_V4PlanSettingsListener(this, 6))
        safeClick(btnSave, HTV113FRF_V4PlanSettingsListener(this, 7))
        safeClick(rlStartTime, HTV113FRF_V4PlanSettingsListener(this, 8))
        safeClick(rlDuration, HTV113FRF_V4PlanSettingsListener(this, 9))
        safeClick(rlRepeat, HTV113FRF_V4PlanSettingsListener(this, 10))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The arguments are read before anything else, because loadDevice needs mid and addr and
        // the default plan needs device and port.
        mid = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        // A missing planIndex gives -1, the new-plan marker. A missing data string gives the empty
        // string, which hasChanges also treats as a new plan.
        planIndex = requireArguments().getInt("planIndex", -1)
        planData = requireArguments().getString("data", "")

        // Must run before the default plan is built, since the pump default depends on device's
        // pcode. If the lookup fails, the host activity is finished, but this method still goes on
        // with device null.
        loadDevice()

        val planType = PlanBeanNew.PlanType.TYPE_CONTROLLER

        // The stored plan is parsed when present. Otherwise a PUMP device gets a default duration
        // of 30 and any other device the plain default. hasChanges(0) builds its own default with
        // the same duration rule and compares serialized strings, so keep the two in step.
        tempPlan = PlanBeanNew.getPlanByParam(planData, port) ?: run {
            val currentDevice = device
            if (currentDevice != null && currentDevice.pcode == ProductModels.PUMP.pCode) {
                PlanBeanNew(duration = 30, port = port)
            } else {
                PlanBeanNew(port = port)
            }
        }

        // Whatever was parsed, the plan is set to TYPE_CONTROLLER and stamped with this screen's
        // MID, iotId and addr before any editing.
        tempPlan.apply {
            this.type = planType
            this.MID = mid
            this.iotId = this@HTV113FRF_V4PlanSettingsFragment.iotId
            this.addr = this@HTV113FRF_V4PlanSettingsFragment.addr
        }
    }

    /**
     * Each dialog is dismissed and cleared only if it is showing; a dialog that exists but is
     * hidden keeps its reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.takeIf { it.isShowing }?.run {
            dismiss()
            confirmDialog = null
        }
        hintDialog?.takeIf { it.isShowing }?.run {
            hintDialog?.dismiss()
            hintDialog = null
        }
    }

    /**
     * Reloads the device first, then writes tempPlan's start time, repeat and duration into the
     * views.
     */
    fun refreshTexts() {
        loadDevice()
        // The start-time flag is true when the home's timeUnit is 1, and false when it differs or
        // there is no home.
        tvTime.text = tempPlan.getStartTime(Business.mHome?.timeUnit == 1)
        tvRepeat.text = tempPlan.getRepeatTime()
        tvDuration.text = tempPlan.getDurationTime()
    }

    /**
     * Re-attaches the presenter and resets the localized titles, then refreshes the values, so
     * tempPlan's current state is shown each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        // presenter is assigned in initData, so this line depends on initData having run first.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.PLAN_SETTINGS_TITLE)
        tvStartTime.text = LocaleText.getText(StringKey.COMMON_START_TIME)
        tvRepeatTitle.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT)
        refreshTexts()
    }

    /**
     * Creates the presenter, binds every lateinit view from the layout, applies fonts and icon
     * styles, sets the fixed flush labels and fills the values once.
     */
    override fun initData() {
        presenter = TransferSubDevicePresenter()

        tvTitle = requireView().findViewById(R.id.tv_title_htv113frf_v4_plan_setting)
        tvTime = requireView().findViewById(R.id.tv_time_htv113frf_v4_plan_setting)
        tvRepeat = requireView().findViewById(R.id.tv_repeat_htv113frf_v4_plan_setting)
        tvRepeatTitle = requireView().findViewById(R.id.tv_repeat_title_htv113frf_v4_plan_setting)
        tvStartTime = requireView().findViewById(R.id.tv_start_time_htv113frf_v4_plan_setting)
        btnBack = requireView().findViewById(R.id.btn_back_htv113frf_v4_plan_setting)
        btnSave = requireView().findViewById(R.id.btn_save_htv113frf_v4_plan_setting)
        rlRepeat = requireView().findViewById(R.id.rl_repeat_htv113frf_v4_plan_setting)
        rlStartTime = requireView().findViewById(R.id.rl_start_time_htv113frf_v4_plan_setting)
        ivChevron1 = requireView().findViewById(R.id.iv_chevron_1_htv113frf_v4_plan_setting)
        rlDuration = requireView().findViewById(R.id.rl_run_for_htv113frf_v4_plan_setting)
        tvDurationTitle = requireView().findViewById(R.id.tv_run_for_title_htv113frf_v4_plan_setting)
        ivChevron2 = requireView().findViewById(R.id.iv_chevron_2_htv113frf_v4_plan_setting)
        ivChevron3 = requireView().findViewById(R.id.iv_chevron_3_htv113frf_v4_plan_setting)
        tvDuration = requireView().findViewById(R.id.tv_run_for_htv113frf_v4_plan_setting)
        tvFlushMode = requireView().findViewById(R.id.tv_flush_mode_htv113frf_v4_plan_setting)
        tvFlush = requireView().findViewById(R.id.tv_flush_htv113frf_v4_plan_setting)

        // Styling is applied once: the navigation font on the title, BundleUtils' level-2 font on
        // the four row titles, ViewUtils' level-3 font on the four value texts, and auxiliary icon
        // styling on the three chevrons.
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSave)
        BundleUtils.applyLevel2TitleFont(tvFlushMode)
        BundleUtils.applyLevel2TitleFont(tvStartTime)
        BundleUtils.applyLevel2TitleFont(tvDurationTitle)
        BundleUtils.applyLevel2TitleFont(tvRepeatTitle)
        ViewUtils.applyLevel3TitleFont(tvFlush)
        ViewUtils.applyLevel3TitleFont(tvTime)
        ViewUtils.applyLevel3TitleFont(tvDuration)
        ViewUtils.applyLevel3TitleFont(tvRepeat)
        ViewUtils.applyAuxiliaryIcon(ivChevron1)
        ViewUtils.applyAuxiliaryIcon(ivChevron2)
        ViewUtils.applyAuxiliaryIcon(ivChevron3)

        // These three labels are set only here, unlike the titles that onResume sets again on
        // every resume.
        tvFlushMode.text = LocaleText.getText(StringKey.DEVICE_FLUSH_MODE)
        tvFlush.text = LocaleText.getText(StringKey.DEVICE_FLUSH)
        tvDurationTitle.text = LocaleText.getText(StringKey.DEVICE_FLUSH_DERATION)

        // Fills the value texts as soon as the views are bound.
        refreshTexts()
    }

    // from == 0 also treats an unchanged default plan as "no changes"
    fun hasChanges(from: Int): Boolean {
        // For a new plan (empty planData), from == 1 always counts as changed. from == 0 builds a
        // default plan for the device type and compares both plans serialized with
        // usesCompactFormat, so an untouched new plan counts as unchanged.
        if (planData.isEmpty()) {
            if (from == 0) {
                val defaultPlan = when {
                    device != null && device?.pcode == ProductModels.PUMP.pCode -> {
                        PlanBeanNew(
                            duration = 30,
                            port = port,
                            type = PlanBeanNew.PlanType.TYPE_PUMP,
                        )
                    }
                    else -> {
                        PlanBeanNew(port = port)
                    }
                }

                // Both sides go through the same getParamByPlan call, so only fields that
                // serialization writes can make them differ.
                val defaultParam = PlanBeanNew.getParamByPlan(defaultPlan, usesCompactFormat)
                val tempParam = PlanBeanNew.getParamByPlan(tempPlan, usesCompactFormat)
                if (defaultParam == tempParam) {
                    return false
                }
            }
        } else if (planData == PlanBeanNew.getParamByPlan(tempPlan, usesCompactFormat)) {
            // For an existing plan, only a serialized string equal to the incoming planData counts
            // as unchanged; every other case falls through to true.
            return false
        }

        return true
    }

    /**
     * Validates tempPlan and merges it into a copy of the sub-device's plan string for this port.
     * It then runs the same-port and other-port checks, and reaches presenter.transferSubDevice
     * only when neither finds an overlap. Each rejection shows a toast or dialog and leaves
     * tempPlan as it is for further editing.
     */
    fun savePlan() {
        // Set before hasChanges(1) and every serialization below, so all of them see isTakeOn as
        // true.
        tempPlan.isTakeOn = true
        // A duration-mode plan with duration 0 is rejected before anything is written.
        if (tempPlan.planControlMode == PlanBeanNew.PlanControlMode.MODE_DURATION && tempPlan.duration == 0) {
            AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
            return
        }
        // A water-usage plan needs both a non-zero water volume and a non-zero maximum protect
        // time; either one at zero stops the save with its own message.
        if (tempPlan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
            if (tempPlan.tempWaterVolume == 0f) {
                AppUtils.showToast(LocaleText.getText(StringKey.PLAN_WATER_USAGE_ERR))
                return
            }
            if (tempPlan.tempMaxProtectTime == 0) {
                AppUtils.showToast(LocaleText.getText(StringKey.PLAN_MAX_DURATION_ERR))
                return
            }
        }

        // from == 1 makes any new plan count as changed, while an edited plan with no change just
        // closes the screen.
        if (hasChanges(1)) {
            // Works on copy() of the sub-device, and this method writes only to that copy. If the
            // lookup fails, nothing happens and no message is shown.
            val updatedDevice = Business.getSubDevice(mid, addr)?.copy()
            if (updatedDevice != null) {
                var planParam = updatedDevice.getPlanParamByPort(port)
                // A non-empty parameter means the port already holds plans, so the edited plan is
                // merged into them and checked against them. An empty one takes the else branch,
                // which checks other ports only.
                if (planParam.isNotEmpty()) {
                    if (planIndex == -1) {
                        val plans = PlanBeanNew.getPlansByParam(planParam, port)
                        // A new plan is appended only while the port holds fewer than 6, and a
                        // null parse counts as 0. Example: 5 plans become 6 by appending "," plus
                        // tempPlan's string, while a port already holding 6 shows the limit toast
                        // with [max] replaced by 6.
                        if ((plans?.size ?: initialValue) < 6) {
                            planParam = DeviceViewHelper.concatThree(
                                planParam,
                                ",",
                                PlanBeanNew.getParamByPlan(tempPlan, usesCompactFormat),
                            )
                        } else {
                            AppUtils.showToast(StringUtils.replace(LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6"))
                            return
                        }
                    } else {
                        // An edited plan replaces the parsed entry at planIndex, and the list is
                        // serialized again. A planIndex outside the list replaces nothing, and a
                        // null parse leaves planParam as it was.
                        val plans = PlanBeanNew.getPlansByParam(planParam, port)
                        plans?.let {
                            for (idx in it.indices) {
                                if (idx == planIndex) {
                                    it[idx] = tempPlan
                                }
                            }
                            planParam = PlanBeanNew.getParamByPlans(it, usesCompactFormat)
                        }
                    }

                    // The updated string must be on the copy before hasPlanConflict runs, because
                    // that method reads it back and removes the edited plan again.
                    updatedDevice.setPlanParamByPort(planParam, port)
                    // A same-port overlap shows a non-cancellable dialog with one confirm button,
                    // and nothing is transferred.
                    if (hasPlanConflict(updatedDevice)) {
                        HintDialog.DialogBuilder(hostContext).apply {
                            setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT))
                            setSingleButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                DeviceResponseHandler(5),
                            )
                        }.setCancelable(false).show()
                    } else {
                        // Other ports are checked only after the same port passes.
                        when (val conflictPort = findConflictPort(updatedDevice)) {
                            -1 -> {
                                // The port's plans are parsed again from the copy, sorted with
                                // SortComparator(4) and written back, so the transferred string
                                // holds the sorted list.
                                val resolvedPlans = PlanBeanNew.getPlansByParam(updatedDevice.getPlanParamByPort(port), port)
                                if (resolvedPlans != null) {
                                    ListSorter.sort(resolvedPlans, SortComparator(4))
                                    updatedDevice.setPlanParamByPort(PlanBeanNew.getParamByPlans(resolvedPlans, usesCompactFormat), port)
                                }

                                // Above 6 plans, the limit toast is shown instead of sending. The
                                // home id falls back to the empty string when there is no home.
                                if ((resolvedPlans?.size ?: initialValue) > 6) {
                                    AppUtils.showToast(StringUtils.replace(LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6"))
                                } else {
                                    presenter.transferSubDevice(addr, Business.mHome?.hid ?: "", mid, iotId, updatedDevice.param)
                                }
                            }

                            else -> {
                                var detail = LocaleText.getText(StringKey.MULTI_PORT_PLAN_REPEAT_HINT)
                                var portName = ""
                                // For a thermostatHtv203Frf device whose modelCode is not
                                // thermostatHtv0537Frf, port 1 is named with the left-valve text
                                // and every other port with the right-valve text.
                                if (updatedDevice.pcode == ProductModels.thermostatHtv203Frf.pCode &&
                                    updatedDevice.modelCode != ProductModels.thermostatHtv0537Frf.modelCode) {
                                    portName = if (conflictPort == 1) {
                                        LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT)
                                    } else {
                                        LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT)
                                    }
                                }

                                // Every other device uses the zone-port text, a space when the
                                // language sets needSpace, and the port number. For example, port
                                // 3 gives the zone text, a space and 3.
                                if (portName.isEmpty()) {
                                    portName = LocaleText.getText(StringKey.ZONE_PORT)
                                    if (Business.languageBean.needSpace) {
                                        portName = portName.plus(" ")
                                    }
                                    portName += conflictPort
                                }

                                // The name replaces [device_name] in the multi-port hint. The
                                // confirm button's listener receives the copied device, this
                                // fragment and code 0.
                                detail = StringUtils.replace(detail, "[device_name]", portName)
                                HintDialog.DialogBuilder(hostContext).apply {
                                    setMessage(detail)
                                    setPositiveButton(
                                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                        HTV113FRF_V4PlanSubDeviceListener(updatedDevice, this@HTV113FRF_V4PlanSettingsFragment, 0),
                                    )
                                }.setCancelable(false).show()
                            }
                        }
                    }
                } else {
                    // With no plans on this port, only the other ports are checked, and the new
                    // times come from tempPlan itself rather than from the parameter.
                    when (val conflictPort = findConflictPort(updatedDevice)) {
                        -1 -> {
                            // The port's parameter becomes tempPlan's string alone.
                            updatedDevice.setPlanParamByPort(PlanBeanNew.getParamByPlan(tempPlan, usesCompactFormat), port)
                            val resolvedPlans = PlanBeanNew.getPlansByParam(updatedDevice.getPlanParamByPort(port), port)
                            if (resolvedPlans != null) {
                                ListSorter.sort(resolvedPlans, SortComparator(4))
                            }

                            // Same limit check and transfer as in the branch above, with the home
                            // id falling back to the empty string.
                            if ((resolvedPlans?.size ?: initialValue) > 6) {
                                AppUtils.showToast(StringUtils.replace(LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6"))
                            } else {
                                presenter.transferSubDevice(addr, Business.mHome?.hid ?: "", mid, iotId, updatedDevice.param)
                            }
                        }

                        else -> {
                            var detail = LocaleText.getText(StringKey.MULTI_PORT_PLAN_REPEAT_HINT)
                            var portName = ""
                            // Port naming follows the same rules as above. Only the code passed to
                            // HTV113FRF_V4PlanSubDeviceListener differs: 1 here, 0 above.
                            if (updatedDevice.pcode == ProductModels.thermostatHtv203Frf.pCode &&
                                updatedDevice.modelCode != ProductModels.thermostatHtv0537Frf.modelCode) {
                                portName = if (conflictPort == 1) {
                                    LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT)
                                } else {
                                    LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT)
                                }
                            }

                            if (portName.isEmpty()) {
                                portName = if (Business.languageBean.needSpace) {
                                    "${LocaleText.getText(StringKey.ZONE_PORT)} "
                                } else {
                                    LocaleText.getText(StringKey.ZONE_PORT)
                                } + conflictPort
                            }

                            detail = StringUtils.replace(detail, "[device_name]", portName)
                            HintDialog.DialogBuilder(hostContext).apply {
                                setMessage(detail)
                                setPositiveButton(
                                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                    HTV113FRF_V4PlanSubDeviceListener(updatedDevice, this@HTV113FRF_V4PlanSettingsFragment, 1),
                                )
                            }.setCancelable(false).show()
                        }
                    }
                }
            }
        } else {
            // There is no change to save, so the screen is left.
            popBackStack()
        }
    }

    /**
     * Refreshes the cached device and finishes the host activity when the main device for mid or
     * the sub-device at addr is missing. refreshTexts calls it, so device is read again each time
     * the values are redrawn.
     */
    fun loadDevice() {
        if (Business.getMainDevice(mid) == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            // Reached only when the main device exists; a null result leaves device null and
            // finishes the activity.
            device = Business.getSubDevice(mid, addr)
            if (device == null) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }
    }

    companion object {
        /**
         * Port count used by findConflictPort when the device reports none.
         */
        private const val DEFAULT_PORT = 1
        /**
         * Zero, used as addr's starting value and as the plan count when a plan string does not
         * parse.
         */
        const val initialValue = 0
    }
}
