// R8 leftover of library internals (SmartRefreshLayout kernel, Image.Plane) moved verbatim out of ViewHolderCallback; the app only constructs it as a holder of target. Not built (build-excluded.txt).
package ui.refresh

import plan.PlanSortKey

import android.animation.ValueAnimator
import android.graphics.Paint
import android.media.Image
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.ui.fragment.device.PlanCalendarFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.simple.SimpleComponent

import compare.SortComparator

import sorting.ListSorter

import java.nio.ByteBuffer

import app.ui.adapter.PlanAdapter

import calendar.CalendarCallback
import u9.CalendarDate

import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

import com.scwang.smart.refresh.layout.api.RefreshContent
import content.RefreshLayoutCallback

/**
 * target is cast per method to SmartRefreshLayout, PlanCalendarFragment, RefreshContent or
 * Image.Plane. A target of the wrong type throws ClassCastException.
 */
open class ViewHolderCallback(val target: Any) :
    RefreshLayoutCallback,
    CalendarCallback
{
    // k1 is created only for a non-zero color and is never cleared here. The color goes to q1 when
    // the component is h1 and to r1 when it is i1. Any other component stores nothing.
    fun setComponentState(simpleComponent: SimpleComponent, color: Int) {
        val layout = target as SmartRefreshLayout
        if (layout.k1 == null && color != 0) {
            layout.k1 = Paint()
        }
        if (simpleComponent == layout.h1) {
            layout.q1 = color
        } else if (simpleComponent == layout.i1) {
            layout.r1 = color
        }
    }

    // Each state is applied through y only when its checks pass. Otherwise it is recorded with
    // setViceState.
    fun changeState(refreshState: RefreshState) {
        val layout = target as SmartRefreshLayout
        val z: Boolean = layout.H
        when (refreshState) {
            // When b is non-zero, b is animated back to 0 instead of switching state. If n1 is
            // already None and b is 0, nothing happens.
            RefreshState.None -> if (layout.n1 !== RefreshState.None && layout.b == 0) {
                layout.y(RefreshState.None)
            } else if (layout.b != 0) {
                animateOffset(0)
            }
            RefreshState.PullDownToRefresh -> if (!layout.n1.isOpening && layout.u(layout.B)) {
                layout.y(RefreshState.PullDownToRefresh)
            } else {
                layout.setViceState(RefreshState.PullDownToRefresh)
            }
            // Pull-up states also require n1 not finishing, and T, H and U not all set at once.
            RefreshState.PullUpToLoad -> if (layout.u(layout.C) && !layout.n1.isOpening && !layout.n1.isFinishing && (!layout.T || !z || !layout.U)) {
                layout.y(RefreshState.PullUpToLoad)
            } else {
                layout.setViceState(RefreshState.PullUpToLoad)
            }
            RefreshState.PullDownCanceled -> if (!layout.n1.isOpening && layout.u(layout.B)) {
                layout.y(RefreshState.PullDownCanceled)
                // A canceled state is applied and then immediately followed by None.
                changeState(RefreshState.None)
            } else {
                layout.setViceState(RefreshState.PullDownCanceled)
            }
            RefreshState.PullUpCanceled -> if (layout.u(layout.C) && !layout.n1.isOpening && (!layout.T || !z || !layout.U)) {
                layout.y(RefreshState.PullUpCanceled)
                changeState(RefreshState.None)
            } else {
                layout.setViceState(RefreshState.PullUpCanceled)
            }
            RefreshState.ReleaseToRefresh -> if (!layout.n1.isOpening && layout.u(layout.B)) {
                layout.y(RefreshState.ReleaseToRefresh)
            } else {
                layout.setViceState(RefreshState.ReleaseToRefresh)
            }
            RefreshState.ReleaseToLoad -> if (layout.u(layout.C) && !layout.n1.isOpening && !layout.n1.isFinishing && (!layout.T || !z || !layout.U)) {
                layout.y(RefreshState.ReleaseToLoad)
            } else {
                layout.setViceState(RefreshState.ReleaseToLoad)
            }
            RefreshState.ReleaseToTwoLevel -> if (!layout.n1.isOpening && layout.u(layout.B)) {
                layout.y(RefreshState.ReleaseToTwoLevel)
            } else {
                layout.setViceState(RefreshState.ReleaseToTwoLevel)
            }
            RefreshState.RefreshReleased -> if (!layout.n1.isOpening && layout.u(layout.B)) {
                layout.y(RefreshState.RefreshReleased)
            } else {
                layout.setViceState(RefreshState.RefreshReleased)
            }
            RefreshState.LoadReleased -> if (!layout.n1.isOpening && layout.u(layout.C)) {
                layout.y(RefreshState.LoadReleased)
            } else {
                layout.setViceState(RefreshState.LoadReleased)
            }
            // Refreshing and Loading skip the checks and go straight to the layout's own setters.
            RefreshState.Refreshing -> layout.setStateRefreshing(true)
            RefreshState.Loading -> layout.setStateLoading(true)
            else -> layout.y(refreshState)
        }
    }

    override fun getRefreshContent(): RefreshContent? {
        return target as RefreshContent
    }

    override fun onCalendarChange(calendarDate: CalendarDate?) { }

    // Plans are looked up by calendar.toString(). A missing key gives an empty list and shows the
    // no-plan hint.
    override fun onCalendarSelect(calendar: CalendarDate) {
        val planCalendarFragment = target as PlanCalendarFragment
        planCalendarFragment.selectedYear = calendar.year
        planCalendarFragment.selectedMonth = calendar.month
        planCalendarFragment.selectedDay = calendar.day
        planCalendarFragment.updateDateView()
        val arrayList: ArrayList<PlanBeanNew>? =
            planCalendarFragment.dateToPlans[calendar.toString()]
        if (arrayList != null) {
            // MID and address are set only on the list found in the map, before it is sorted.
            for (planBeanNew in arrayList) {
                planBeanNew.setMID(planCalendarFragment.deviceMid)
                planBeanNew.setAddr(planCalendarFragment.deviceAddr)
            }
        }
        val planAdapter: PlanAdapter = planCalendarFragment.adapter
        val plans: ArrayList<PlanBeanNew> = arrayList ?: ArrayList()
        val sortKey = PlanSortKey(18)
        ListSorter.sortWith(plans, SortComparator(sortKey, 10))
        planAdapter.plans = plans
        planAdapter.notifyDataSetChanged()
        // An empty list from the map is treated like a missing one: the hint is shown and no
        // scroll happens.
        if (arrayList != null && !arrayList.isEmpty()) {
            val listView: AbsListView = planCalendarFragment.lvPlan
            listView.smoothScrollToPosition(0)
            planCalendarFragment.rlNoPlanHint.visibility = View.GONE
            return
        }
        planCalendarFragment.rlNoPlanHint.visibility = View.VISIBLE
    }

    fun animateOffset(offset: Int): ValueAnimator {
        val layout: SmartRefreshLayout = target as SmartRefreshLayout
        return layout.j(
            offset,
            0,
            layout.z,
            layout.f
        )
    }

    fun getPlaneBuffer(): ByteBuffer {
        return (this.target as Image.Plane).buffer
    }

    fun getPixelStride2(): Int {
        return (target as Image.Plane).pixelStride
    }

    fun getRowStride2(): Int {
        return (target as Image.Plane).rowStride
    }

    fun moveContent(spinner: Int, isDragging: Boolean) {
        val layout = target as SmartRefreshLayout
        val footerFlag: Boolean = layout.G
        val headerFlag: Boolean = layout.F
        val footerTriggerRate: Float = layout.f1
        val headerTriggerRate: Float = layout.e1
        val refreshLayoutKernel: ViewHolderCallback = layout.m1
        // Nothing to do when the offset is unchanged and neither component asks for updates
        if (layout.b == spinner) {
            if (layout.h1 == null
                || !(layout.h1 as SimpleComponent).g()
            ) {
                if ((layout.i1 == null
                    || !(layout.i1 as SimpleComponent).g()
                    )
                ) {
                    return
                }
            }
        }
        // The old value is kept so the component updates below run only when b actually changes or
        // crosses zero.
        val oldSpinner: Int = layout.b
        layout.b = spinner
        if (isDragging) {
            val viceState: RefreshState = layout.o1
            if (viceState.isDragging || viceState.isOpening) {
                // Trigger rates below 10 are multiples of the component height, and larger ones
                // are pixels. Rate 2.0 with W0 100 triggers above 200, while rate 150 triggers
                // above 150.
                if (spinner > (if (headerTriggerRate < 10.0f) layout.W0 * headerTriggerRate else headerTriggerRate)) {
                    // ReleaseToTwoLevel is kept rather than being replaced by ReleaseToRefresh.
                    if (layout.n1 !== RefreshState.ReleaseToTwoLevel) {
                        refreshLayoutKernel.changeState(RefreshState.ReleaseToRefresh)
                    }
                } else if (-spinner > (if (footerTriggerRate < 10.0f) layout.Y0 * footerTriggerRate else footerTriggerRate) && !layout.T) {
                    refreshLayoutKernel.changeState(RefreshState.ReleaseToLoad)
                } else if (spinner < 0 && !layout.T) {
                    refreshLayoutKernel.changeState(RefreshState.PullUpToLoad)
                } else if (spinner > 0) {
                    refreshLayoutKernel.changeState(RefreshState.PullDownToRefresh)
                }
            }
        }
        val invalidateMask = layout.j1
        val spinnerStyleTranslate = SpinnerStyle.TRANSLATE
        if (invalidateMask != null) {
            var offset: Int
            var moved: Boolean
            // offset is spinner when v accepts that side, otherwise 0. moved is also true when b
            // crosses zero, so the content is moved back to 0.
            if (spinner >= 0) {
                if (layout.v(headerFlag, layout.h1)) {
                    offset = spinner
                    moved = true
                } else if (oldSpinner >= 0) {
                    offset = 0
                    moved = false
                } else {
                    offset = 0
                    moved = true
                }
            } else {
                offset = 0
                moved = false
            }
            if (spinner <= 0) {
                if (layout.v(footerFlag, layout.i1)) {
                    offset = spinner
                    moved = true
                } else if (oldSpinner > 0) {
                    moved = true
                }
            }
            if (moved) {
                layout.j1
                    .moveSpinner(offset, layout.s, layout.t)
                if (layout.T && layout.U && layout.H) {
                    val footer = layout.i1
                    if (footer != null && footer.spinnerStyle === spinnerStyleTranslate && layout.u(layout.C)) {
                        layout.i1.view.translationY =
                            Math.max(0, offset).toFloat()
                    }
                }
                val header = layout.h1
                val spinnerStyleFixedBehind = SpinnerStyle.FIXED_BEHIND
                val invalidateHeader =
                    if (layout.D && header != null && header.spinnerStyle === spinnerStyleFixedBehind) true else layout.q1 != 0
                val footer = layout.i1
                val invalidateFooter =
                    if (layout.E && footer != null && footer.spinnerStyle === spinnerStyleFixedBehind) true else layout.r1 != 0
                // A redraw happens only when a side that needs one is shown now or was shown
                // before.
                if (invalidateHeader && (offset >= 0 || oldSpinner > 0) || invalidateFooter && (offset <= 0 || oldSpinner < 0)) {
                    layout.invalidate()
                }
            }
        }
        if ((spinner >= 0 || oldSpinner > 0) && layout.h1 != null) {
            val max: Int = Math.max(spinner, 0)
            val headerHeight: Int = layout.W0
            val maxDragRate: Float = layout.c1
            // Same rate rule as the trigger: rate 2.5 with W0 100 gives 250.
            val maxDragHeight = (if (maxDragRate < 10.0f) maxDragRate * headerHeight else maxDragRate).toInt()
            // spinner 150 against a trigger of 1.0 x 100 gives 1.5, so percent can exceed 1.
            val percent: Float = max * 1.0f / (if (headerTriggerRate < 10.0f) headerTriggerRate * headerHeight else headerTriggerRate)
            if (layout.u(layout.B)
                || layout.n1 === RefreshState.RefreshFinish && !isDragging
            ) {
                // Skipped when b is unchanged, which the early return lets through only when a
                // component's g() is true.
                if (oldSpinner != layout.b) {
                    if (layout.h1.spinnerStyle === spinnerStyleTranslate) {
                        layout.h1.view
                            .translationY = layout.b.toFloat()
                        if (layout.q1 != 0 && layout.k1 != null && !layout.v(
                                headerFlag,
                                layout.h1
                            )
                        ) {
                            layout.invalidate()
                        }
                    } else if (layout.h1.spinnerStyle.scale) {
                        val view: View = layout.h1.view
                        val layoutParams = view.layoutParams
                        val marginLayoutParams: ViewGroup.MarginLayoutParams =
                            if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else SmartRefreshLayout.B1
                        // 1073741824 is View.MeasureSpec.EXACTLY. The height is b minus the
                        // vertical margins, floored at 0: b 120 with margins of 10 and 10 gives
                        // 100.
                        view.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                view.measuredWidth,
                                1073741824
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                Math.max(
                                    layout.b - marginLayoutParams.bottomMargin - marginLayoutParams.topMargin,
                                    0
                                ),
                                1073741824
                            )
                        )
                        val leftMargin: Int = marginLayoutParams.leftMargin
                        val top: Int = marginLayoutParams.topMargin + layout.a1
                        view.layout(
                            leftMargin,
                            top,
                            view.measuredWidth + leftMargin,
                            view.measuredHeight + top
                        )
                    }
                    (layout.h1 as SimpleComponent)
                        .i(isDragging, percent, max, headerHeight, maxDragHeight)
                }
                if (isDragging && (layout.h1 as SimpleComponent).g()) {
                    val dragX: Int = layout.j.toInt()
                    val width: Int = layout.width
                    // A width of 0 is replaced by 1 so dragRatio stays finite.
                    val dragRatio: Float = layout.j / (if (width == 0) 1 else width)
                    (layout.h1 as SimpleComponent)
                        .h(dragX, dragRatio, width)
                }
            }
        }
        if ((spinner <= 0 || oldSpinner < 0) && layout.i1 != null) {
            // The pull-up distance as a positive number: b -80 gives 80.
            val min: Int = -Math.min(spinner, 0)
            val footerHeight: Int = layout.Y0
            val maxDragRate: Float = layout.d1
            val maxDragHeight = (if (maxDragRate < 10.0f) maxDragRate * footerHeight else maxDragRate).toInt()
            val percent: Float = min * 1.0f / (if (footerTriggerRate < 10.0f) footerTriggerRate * footerHeight else footerTriggerRate)
            if (layout.u(layout.C) || layout.n1 === RefreshState.LoadFinish && !isDragging) {
                if (oldSpinner != layout.b) {
                    if (layout.i1.spinnerStyle === spinnerStyleTranslate) {
                        layout.i1.view
                            .translationY = layout.b.toFloat()
                        if (layout.r1 != 0 && layout.k1 != null && !layout.v(
                                footerFlag,
                                layout.i1
                            )
                        ) {
                            layout.invalidate()
                        }
                    } else if (layout.i1.spinnerStyle.scale) {
                        val view: View = layout.i1.view
                        val layoutParams = view.layoutParams
                        val marginLayoutParams: ViewGroup.MarginLayoutParams =
                            if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else SmartRefreshLayout.B1
                        // Mirrors the header case, using -b so a negative b yields a positive
                        // height.
                        view.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                view.measuredWidth,
                                1073741824
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                Math.max(
                                    -layout.b - marginLayoutParams.bottomMargin - marginLayoutParams.topMargin,
                                    0
                                ),
                                1073741824
                            )
                        )
                        val leftMargin: Int = marginLayoutParams.leftMargin
                        // The footer is laid out upward from this bottom edge, so its top is
                        // bottom minus its measured height.
                        val bottom =
                            layout.measuredHeight + marginLayoutParams.topMargin - layout.b1
                        view.layout(
                            leftMargin,
                            bottom - view.measuredHeight,
                            view.measuredWidth + leftMargin,
                            bottom
                        )
                    }
                    (layout.i1 as SimpleComponent)
                        .i(isDragging, percent, min, footerHeight, maxDragHeight)
                }
                if (isDragging && (layout.i1 as SimpleComponent).g()) {
                    val dragX: Int = layout.j.toInt()
                    val width: Int = layout.width
                    val dragRatio: Float = layout.j / (if (width == 0) 1 else width)
                    (layout.i1 as SimpleComponent)
                        .h(dragX, dragRatio, width)
                }
            }
        }
    }
}
