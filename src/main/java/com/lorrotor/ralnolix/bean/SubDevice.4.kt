package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.device2.ProductModels
import app.gateway.ViewHelpers
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

open class SubDevice : Parcelable {
    private var pcode: Int = 0

    /**
     * Returns, in hundredths, the largest factor by which plan durations on port i can be
     * stretched before a run reaches another plan's start. The factor is capped at 5.0, so at most
     * 500.
     */
    open fun getPortMaxSeasonMultiple(i: Int, planBeanNew: PlanBeanNew?): Int {
        var planBeanList = PlanBeanNew.getPlansByParam(
            getPlanParamByPort(i),
            i,
            Business.isBleDevice(getPcode(), getModelCode())
        )
        // The candidate plan, if given, is appended to the port's plans, or to a new list when
        // there are none, so it is checked against them.
        if (planBeanNew != null) {
            if (planBeanList == null) {
                planBeanList = ArrayList<PlanBeanNew>()
            }
            planBeanList!!.add(planBeanNew)
        }
        val d: Double
        // With no plans, or for the panelHtp115Frf product, the multiple is fixed at the 5.0
        // ceiling, which is 500.
        if (planBeanList == null || planBeanList.isEmpty()) {
            d = floor(100.0 * 5.0)
        } else if (getPcode() == ProductModels.panelHtp115Frf.pCode) {
            d = floor(100.0 * 5.0)
        } else {
            var minRatio = 5.0
            val size = planBeanList.size
            var planIndex = 0
            // Each plan is paired once with every plan after it. planIndex is bumped before the
            // inner loop, so a plan is never paired with itself. The first plan's repeatMode picks
            // the branch below. A plan with no later partner still passes through the cap at the
            // bottom.
            while (planIndex < size) {
                val planBeanNew2 = planBeanList[planIndex]
                planIndex++
                for (otherIndex in planIndex until planBeanList.size) {
                    val planBeanNew3 = planBeanList[otherIndex]
                    // 0.0 stays as the result when a water-usage comparison finds the runs
                    // overlapping.
                    var ratio = 0.0
                    when (planBeanNew2.repeatMode) {
                        1 -> {
                            ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                        }
                        2 -> {
                            if (planBeanNew3.repeatMode != 3) {
                                ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                            } else {
                                // The two plans fall on different days, so each gap runs across
                                // midnight: this plan's start to the other's start the next day,
                                // and the reverse. Each gap is divided by the duration of the plan
                                // that starts first, and the smaller ratio is kept.
                                val minuteIndex =
                                    ViewHelpers.toMinuteIndex(planBeanNew2, 60, planBeanNew2.hour * 3600)
                                val minuteIndex2 =
                                    ViewHelpers.toMinuteIndex(planBeanNew3, 60, planBeanNew3.hour * 3600).toDouble()
                                val minuteIndexValue = minuteIndex.toDouble()
                                var ratioFirst = (minuteIndex2 + 86400.0 - minuteIndexValue) / planBeanNew2.duration
                                val ratioSecond = (minuteIndexValue + 86400.0 - minuteIndex2) / planBeanNew3.duration
                                val mode = PlanBeanNew.PlanControlMode.MODE_WATER_USAGE
                                // For water-usage plans the ratio is all or nothing: under 1.0,
                                // meaning the runs overlap, gives 0; otherwise it gives 5.0, which
                                // sets no limit.
                                if (planBeanNew2.planControlMode == mode) {
                                    ratioFirst = if (ratioFirst < 1.0) 0.0 else 5.0
                                }
                                if (planBeanNew3.planControlMode == mode) {
                                    if (!(ratioSecond < 1.0)) {
                                        ratio = 5.0
                                    }
                                } else {
                                    ratio = ratioSecond
                                }
                                if (!(ratioFirst > ratio)) {
                                    ratio = ratioFirst
                                }
                            }
                        }
                        3 -> {
                            if (planBeanNew3.repeatMode != 2) {
                                ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                            } else {
                                // Mirror of the repeatMode 2 case, with the same cross-midnight
                                // gaps.
                                val minuteIndex =
                                    ViewHelpers.toMinuteIndex(planBeanNew2, 60, planBeanNew2.hour * 3600)
                                val minuteIndex2 =
                                    ViewHelpers.toMinuteIndex(planBeanNew3, 60, planBeanNew3.hour * 3600).toDouble()
                                val minuteIndexValue = minuteIndex.toDouble()
                                var ratioFirst = (minuteIndex2 + 86400.0 - minuteIndexValue) / planBeanNew2.duration
                                val ratioSecond = (minuteIndexValue + 86400.0 - minuteIndex2) / planBeanNew3.duration
                                val mode = PlanBeanNew.PlanControlMode.MODE_WATER_USAGE
                                if (planBeanNew2.planControlMode == mode) {
                                    ratioFirst = if (ratioFirst < 1.0) 0.0 else 5.0
                                }
                                if (planBeanNew3.planControlMode == mode) {
                                    if (!(ratioSecond < 1.0)) {
                                        ratio = 5.0
                                    }
                                } else {
                                    ratio = ratioSecond
                                }
                                if (!(ratioFirst > ratio)) {
                                    ratio = ratioFirst
                                }
                            }
                        }
                        4 -> {
                            when (planBeanNew3.repeatMode) {
                                1, 2, 3 -> ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                                4 -> {
                                    //其他日的情况
                                    val planATimeStampList = ArrayList<Int>()
                                    val planBTimeStampList = ArrayList<Int>()
                                    // repeatDay holds one flag per weekday. Each enabled day
                                    // yields day * 86400 plus the start time in seconds.
                                    val sizeA = planBeanNew2.repeatDay.size
                                    for (day in 0 until sizeA) {
                                        if (planBeanNew2.repeatDay[day]) {
                                            val timeStamp =
                                                86400 * day + ViewHelpers.toMinuteIndex(
                                                    planBeanNew2,
                                                    60,
                                                    planBeanNew2.hour * 3600
                                                )
                                            planATimeStampList.add(timeStamp)
                                            if (day == 0) {
                                                // Day 0 is added again one week (604800 s) later so
                                                // the last weekday can be compared with the start of
                                                // the next week. Example: day 0 at 3600 s also
                                                // yields 608400.
                                                planATimeStampList.add(timeStamp + 604800)
                                            }
                                        }
                                    }
                                    val sizeB = planBeanNew3.repeatDay.size
                                    for (day in 0 until sizeB) {
                                        if (planBeanNew3.repeatDay[day]) {
                                            val timeStamp =
                                                day * 86400 + ViewHelpers.toMinuteIndex(
                                                    planBeanNew3,
                                                    60,
                                                    planBeanNew3.hour * 3600
                                                )
                                            planBTimeStampList.add(timeStamp)
                                            if (day == 0) {
                                                planBTimeStampList.add(timeStamp + 604800)
                                            }
                                        }
                                    }
                                    // Starting at 5.0 means pairs that never come close set no
                                    // limit.
                                    ratio = 5.0
                                    //用时间戳来比较。较小者为之前
                                    //时间戳较大减较小除以激活时间
                                    //两两进行比较
                                    for (aIndex in planATimeStampList.indices) {
                                        if (aIndex + 1 < planATimeStampList.size) {
                                            val now = planATimeStampList[aIndex]
                                            for (bIndex in planBTimeStampList.indices) {
                                                if (bIndex + 1 < planBTimeStampList.size) {
                                                    val timeStampToCompare = planBTimeStampList[bIndex]
                                                    var ratioToCompare: Double
                                                    // The gap between the two start times is divided by
                                                    // a tempDuration. For water usage it is then
                                                    // collapsed to 0 or 5.0.
                                                    if (now > timeStampToCompare) {
                                                        ratioToCompare = (now - timeStampToCompare).toDouble() / planBeanNew2.tempDuration
                                                        if (planBeanNew2.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                            ratioToCompare = if (!(ratioToCompare < 1.0)) 5.0 else 0.0
                                                        }
                                                    } else {
                                                        ratioToCompare = (timeStampToCompare - now).toDouble() / planBeanNew3.tempDuration
                                                        if (planBeanNew3.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                            ratioToCompare = if (!(ratioToCompare < 1.0)) 5.0 else 0.0
                                                        }
                                                    }
                                                    if (ratioToCompare < ratio) {
                                                        ratio = ratioToCompare
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                5 -> {
                                    // An interval that is a multiple of 7 days always lands on the
                                    // same weekday, so it is compared weekday by weekday. Any
                                    // other interval is checked as if it ran daily.
                                    if (planBeanNew3.intervalNum % 7 == 0) {
                                        val instance = Calendar.getInstance()
                                        // effectiveDate must be set on repeatMode 5 plans; the !!
                                        // throws otherwise.
                                        instance.timeInMillis = planBeanNew3.effectiveDate!!.dayTimeStamp
                                        val dayOfWeek = instance[Calendar.DAY_OF_WEEK]
                                        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so index
                                        // counts from 0 at Sunday and is compared directly with
                                        // repeatDay positions.
                                        val index = dayOfWeek - 1
                                        val length = planBeanNew2.repeatDay.size
                                        ratio = 5.0
                                        for (day in 0 until length) {
                                            if (planBeanNew2.repeatDay[day]) {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(planBeanNew2, 60, planBeanNew2.hour * 3600)
                                                val minuteIndex2 =
                                                    ViewHelpers.toMinuteIndex(planBeanNew3, 60, planBeanNew3.hour * 3600)
                                                var ratioNew: Double
                                                // The same weekday gets a same-day check. The
                                                // weekday before the interval plan's day, and
                                                // dayOfWeek % 7 (the weekday after), are compared
                                                // across midnight. Example: with index 0, day 6 is
                                                // the weekday before. All other weekdays are too far
                                                // apart, so they give 5.0.
                                                if (day == index) {
                                                    ratioNew = checkDailyConflict(planBeanNew2, planBeanNew3, false)
                                                } else if ((day + 1) % 7 == index) {
                                                    ratioNew = (minuteIndex + 86400.0 - minuteIndex2) / planBeanNew3.tempDuration
                                                    if (planBeanNew3.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                } else if (day != dayOfWeek % 7) {
                                                    ratioNew = 5.0
                                                } else {
                                                    ratioNew = (minuteIndex2 + 86400.0 - minuteIndex) / planBeanNew2.tempDuration
                                                    if (planBeanNew2.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                }
                                                if (ratioNew < ratio) {
                                                    ratio = ratioNew
                                                }
                                            }
                                        }
                                    } else {
                                        ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                                    }
                                }
                                else -> ratio = 5.0
                            }
                        }
                        5 -> {
                            when (planBeanNew3.repeatMode) {
                                1, 2, 3 -> ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                                4 -> {
                                    // Mirror of the weekday-versus-interval case, with
                                    // planBeanNew2 as the interval plan and planBeanNew3 as the
                                    // weekday plan.
                                    if (planBeanNew2.intervalNum % 7 == 0) {
                                        val instance = Calendar.getInstance()
                                        instance.timeInMillis = planBeanNew2.effectiveDate!!.dayTimeStamp
                                        val dayOfWeek = instance[Calendar.DAY_OF_WEEK]
                                        val index = dayOfWeek - 1
                                        val length = planBeanNew3.repeatDay.size
                                        ratio = 5.0
                                        for (day in 0 until length) {
                                            if (planBeanNew3.repeatDay[day]) {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(planBeanNew2, 60, planBeanNew2.hour * 3600)
                                                val minuteIndex2 =
                                                    ViewHelpers.toMinuteIndex(planBeanNew3, 60, planBeanNew3.hour * 3600)
                                                var ratioNew: Double
                                                if (day == index) {
                                                    ratioNew = checkDailyConflict(planBeanNew3, planBeanNew2, false)
                                                } else if ((day + 1) % 7 == index) {
                                                    ratioNew = (minuteIndex2 + 86400.0 - minuteIndex) / planBeanNew2.tempDuration
                                                    if (planBeanNew2.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                } else if (day != dayOfWeek % 7) {
                                                    ratioNew = 5.0
                                                } else {
                                                    ratioNew = (minuteIndex + 86400.0 - minuteIndex2) / planBeanNew3.tempDuration
                                                    if (planBeanNew3.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                        ratioNew = if (!(ratioNew < 1.0)) 5.0 else 0.0
                                                    }
                                                }
                                                if (ratioNew < ratio) {
                                                    ratio = ratioNew
                                                }
                                            }
                                        }
                                    } else {
                                        ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                                    }
                                }
                                5 -> {
                                    val intervalNum = planBeanNew3.intervalNum
                                    val intervalNum1 = planBeanNew2.intervalNum
                                    val maxInterval = max(intervalNum, intervalNum1)
                                    val minInterval = min(intervalNum, intervalNum1)
                                    // Only when one interval divides the other do the two plans
                                    // keep a fixed day offset; otherwise they are checked as if
                                    // they could meet on the same day. minInterval must be
                                    // non-zero or the % throws. Example: intervals 2 and 4 with
                                    // start dates 3 days apart give diffDay 3 % 2 = 1.
                                    if (maxInterval % minInterval == 0) {
                                        // Integer division of the epoch-millisecond date by
                                        // 86400000 gives a whole day number, so the difference
                                        // counts days between the two start dates.
                                        val dayIndex = planBeanNew3.effectiveDate!!.dayTimeStamp / 86400000L
                                        val dayIndex1 = planBeanNew2.effectiveDate!!.dayTimeStamp / 86400000L
                                        val diffDay: Int
                                        val secondPlanLater: Boolean
                                        // secondPlanLater records whether planBeanNew3 started on
                                        // a later day. It decides which start crosses midnight and
                                        // whose tempDuration divides the gap.
                                        if (dayIndex > dayIndex1) {
                                            diffDay = (dayIndex - dayIndex1).toInt() % minInterval
                                            secondPlanLater = true
                                        } else {
                                            diffDay = (dayIndex1 - dayIndex).toInt() % minInterval
                                            secondPlanLater = false
                                        }
                                        // diffDay 0 means the plans share a day. 1 or minInterval
                                        // - 1 means they fall on neighbouring days and may meet
                                        // across midnight. Any other offset keeps them apart, so
                                        // the ratio is 5.0.
                                        if (diffDay != 0) {
                                            if (diffDay == 1) {
                                                val minuteIndex =
                                                    ViewHelpers.toMinuteIndex(planBeanNew2, 60, planBeanNew2.hour * 3600)
                                                val minuteIndex2 =
                                                    ViewHelpers.toMinuteIndex(planBeanNew3, 60, planBeanNew3.hour * 3600)
                                                val diff = if (secondPlanLater) {
                                                    (minuteIndex2 + 86400.0 - minuteIndex) / planBeanNew2.tempDuration
                                                } else {
                                                    (minuteIndex + 86400.0 - minuteIndex2) / planBeanNew3.tempDuration
                                                }
                                                if (secondPlanLater && planBeanNew2.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    if (!(diff < 1.0)) {
                                                        ratio = 5.0
                                                    }
                                                } else if (planBeanNew3.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    ratio = diff
                                                } else if (!(diff < 1.0)) {
                                                    ratio = 5.0
                                                }
                                            } else if (diffDay != minInterval - 1) {
                                                ratio = 5.0
                                            } else {
                                                val minuteIndex3 =
                                                    ViewHelpers.toMinuteIndex(planBeanNew2, 60, planBeanNew2.hour * 3600)
                                                val minuteIndex4 =
                                                    ViewHelpers.toMinuteIndex(planBeanNew3, 60, planBeanNew3.hour * 3600)
                                                val timeDiff: Double
                                                val tempDuration: Int
                                                if (secondPlanLater) {
                                                    timeDiff = minuteIndex3 + 86400.0 - minuteIndex4
                                                    tempDuration = planBeanNew3.tempDuration
                                                } else {
                                                    timeDiff = minuteIndex4 + 86400.0 - minuteIndex3
                                                    tempDuration = planBeanNew2.tempDuration
                                                }
                                                val diff = timeDiff / tempDuration
                                                if (secondPlanLater && planBeanNew3.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    if (!(diff < 1.0)) {
                                                        ratio = 5.0
                                                    }
                                                } else if (planBeanNew2.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                                                    ratio = diff
                                                } else if (!(diff < 1.0)) {
                                                    ratio = 5.0
                                                }
                                            }
                                        } else {
                                            ratio = checkDailyConflict(planBeanNew2, planBeanNew3, false)
                                        }
                                    } else {
                                        ratio = checkDailyConflict(planBeanNew2, planBeanNew3)
                                    }
                                }
                                else -> ratio = 5.0
                            }
                        }
                        else -> ratio = 5.0
                    }
                    // minRatio only ever decreases, so the result is the tightest ratio over all
                    // pairs and caps.
                    if (ratio < minRatio) {
                        minRatio = ratio
                    }
                }
                // For non-water-usage plans, tempDuration times the ratio may not exceed 43200 s,
                // or 86400 s when mode is 3. Example: tempDuration 14400 s with minRatio 5.0 gives
                // 72000 s, so minRatio drops to 43200 / 14400 = 3.0.
                if (planBeanNew2.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
                    val j = planBeanNew2.tempDuration * minRatio
                    if (planBeanNew2.mode == 3 && j > 86400.0) {
                        minRatio = 86400.0 / planBeanNew2.tempDuration
                    } else if (j > 43200.0) {
                        minRatio = 43200.0 / planBeanNew2.tempDuration
                    }
                }
            }
            // The ratio is returned in hundredths, rounded down: 2.345 returns 234, and the 5.0
            // ceiling returns 500.
            d = floor(minRatio * 100)
        }
        return d.toInt()
    }

    /**
     * These overloads use the current time from T4Date.t4DateCurrentTime.
     */
    open fun getPortNextMWPlanMode(i: Int): Int = getPortNextMWPlanMode(i, T4Date.t4DateCurrentTime.timeStamp)
    open fun getPortNextMWPlanTime(i: Int): String = getPortNextMWPlanTime(i, T4Date.t4DateCurrentTime.timeStamp)
    open fun getPortNextPlanTime(i: Int): String = getPortNextPlanTimeNew(i, T4Date.t4DateCurrentTime.timeStamp)
}
