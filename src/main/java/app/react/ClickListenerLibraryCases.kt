package app.react

import android.content.res.Resources
import android.os.Message
import android.view.View
import android.view.animation.LinearInterpolator
import app.callbacks.FragmentCallbacks
import app.ui.adapter.AlarmCalendarAdapter
import app.util2.Logger2
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.MaterialCalendar
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.YearRecyclerView
import dialog.MessageTargets
import holder.TargetHolder
import calendar.CalendarAnimListener
import calendar.CalendarMonth
import kotlin.math.abs

// R8 leftover of library internals moved verbatim out of ClickListener: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ClickListenerLibraryCases(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            5 -> {
                val sheetDialog = target as BottomSheetDialog
                if (sheetDialog.k && sheetDialog.isShowing) {
                    // The windowCloseOnTouchOutside attribute is read from the theme only on the
                    // first qualifying click. l keeps the result, and m records that it was read.
                    // A missing attribute counts as true.
                    if (!sheetDialog.m) {
                        val array = sheetDialog.context
                            .obtainStyledAttributes(intArrayOf(android.R.attr.windowCloseOnTouchOutside))
                        sheetDialog.l = array.getBoolean(0, true)
                        // A TypedArray must be recycled after use.
                        array.recycle()
                        sheetDialog.m = true
                    }
                    if (sheetDialog.l) {
                        sheetDialog.cancel()
                    }
                }
            }
            4 -> {
                val controller = target as MessageTargets
                // Message.obtain copies the button's stored message. The stored one stays intact
                // for later clicks while the copy is consumed by sendToTarget.
                val message = if (view === controller.firstButton && controller.firstButtonMessage != null) {
                    Message.obtain(controller.firstButtonMessage)
                } else if (view === controller.secondButton && controller.secondButtonMessage != null) {
                    Message.obtain(controller.secondButtonMessage)
                } else if (view === controller.thirdButton && controller.thirdButtonMessage != null) {
                    Message.obtain(controller.thirdButtonMessage)
                } else {
                    null
                }
                message?.sendToTarget()
                // Sent after every click, even when no button message matched.
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget()
            }
            3 -> {
                val materialCalendar = target as MaterialCalendar
                val selector = materialCalendar.e
                // Swaps e between 2 and 1 through U0. Any other value leaves the calendar
                // unchanged.
                if (selector == 2) {
                    materialCalendar.U0(1)
                } else if (selector == 1) {
                    materialCalendar.U0(2)
                }
            }
            1 -> {
                val menuItem = (view as NavigationBarItemView).itemData
                val navigationBarMenuView = target as NavigationBarMenuView
                val itemInvoker = navigationBarMenuView.E
                // The item is marked checked only when performItemAction returns false.
                if (!itemInvoker.performItemAction(menuItem, navigationBarMenuView.D, 0)) {
                    menuItem.setChecked(true)
                }
            }
            0 -> {
                val view2 = view as NavigationMenuItemView
                val targetBuilder = target as BleDpDataType
                val presenter = targetBuilder.presenter
                if (presenter != null) {
                    // updatingSelection stays true only while the menu action runs.
                    presenter.updatingSelection = true
                }
                val itemData = view2.getItemData()
                val performed = targetBuilder.menu.performItemAction(itemData, targetBuilder, 0)
                var autoDismiss = false
                if (itemData != null && itemData.isCheckable && performed) {
                    targetBuilder.presenter.select(itemData)
                    autoDismiss = true
                }
                val presenter2 = targetBuilder.presenter
                if (presenter2 != null) {
                    presenter2.updatingSelection = false
                }
                if (autoDismiss) {
                    // Only runs after a checkable item was performed and selected.
                    targetBuilder.updateCheckable(false)
                }
            }
            else -> {
                // The clicked view's tag must be a ViewHolder.
                val adapterPosition = (view.getTag() as ViewHolder).position()
                val pendingItem = (target as AlarmCalendarAdapter).pendingItem as TargetHolder?
                if (pendingItem != null) {
                    val detailedCalendarList = pendingItem.target as YearRecyclerView
                    if (detailedCalendarList.C1 != null && detailedCalendarList.A1 != null) {
                        val items = detailedCalendarList.B1.e
                        // Positions outside items give null, so the click is ignored rather than
                        // throwing.
                        val calendarMonth = (if (adapterPosition >= 0 && adapterPosition < items.size) items.get(adapterPosition) else null) as CalendarMonth?
                        if (calendarMonth != null) {
                            val year = calendarMonth.year
                            val month = calendarMonth.month
                            val calendarLayout = detailedCalendarList.A1
                            // Rejects months outside the layout's range. With min 2020/3, both
                            // 2020/2 and 2019/12 are ignored.
                            if (year >= calendarLayout.minYear && year <= calendarLayout.maxYear && (year != calendarLayout.minYear || month >= calendarLayout.minMonth) && (year != calendarLayout.maxYear || month <= calendarLayout.maxMonth)) {
                                val target = (detailedCalendarList.C1 as FragmentCallbacks).target
                                val calendarView = target as CalendarView
                                val delegate = calendarView.a
                                // Month-page index. With minYear 2020 and minMonth 3, January 2021
                                // gives 12 + 1 - 3 = 10.
                                val position = (year - delegate.minYear) * 12 + month - delegate.minMonth
                                // 8 is View.GONE and 0 is View.VISIBLE.
                                calendarView.e.setVisibility(8)
                                calendarView.f.setVisibility(0)
                                // On the current page, the selection is re-reported unless mode is
                                // 1. On any other page, b is moved to position.
                                if (position == calendarView.b.getCurrentItem()) {
                                    val attributeCallback = delegate.attributeCallback
                                    if (attributeCallback != null && delegate.mode != 1) {
                                        attributeCallback.onSelect(delegate.selectedDate)
                                    }
                                } else {
                                    calendarView.b.y(position, false)
                                }
                                calendarView.f.animate().translationY(0.0f).setInterpolator(LinearInterpolator()).setDuration(280L).setListener(CalendarAnimListener(calendarView, 0))
                                calendarView.b.animate().scaleX(1.0f).scaleY(1.0f).setDuration(180L).setInterpolator(LinearInterpolator()).setListener(CalendarAnimListener(calendarView, 1))
                            }
                        }
                    }
                }
            }
        }
    }
}
