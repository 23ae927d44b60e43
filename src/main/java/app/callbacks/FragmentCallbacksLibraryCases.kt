package app.callbacks

import android.content.Context
import android.view.View
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.facebook.react.devsupport.n_2
import comparators.ComparatorWrapper
import app.controller.callbacks.ComparisonDispatcher
import completer.ResultCallback
import futures.CompletionListener
import handlers.TypeHandler
import inject.InstanceHolder
import inject.ValueProvider
import sorting.ListSorter
import app.log.LogTag
import app.ui.AttributeCallback
import u9.CalendarDate
import picker.TimeSelectedListener
import quirks.QuirkRegistry
import registry.HandlerEntry
import app.ap.AddMainDeviceApTag
import app.converter.ConverterHolder
import tasks.SuccessListener
import java.util.Collections
import java.util.concurrent.TimeoutException

/**
 * Roles of FragmentCallbacks moved out verbatim: library internals (CameraX quirks and futures, React
 * Native dev support, handler registry) and the tariff time and 801 calendar roles that nothing
 * constructs. The app only builds FragmentCallbacks(fragment) to carry a target. See build-excluded.txt.
 */
class FragmentCallbacksLibraryCases(val target: Any?) :
    IotRunnable, TimeSelectedListener, ValueProvider, AttributeCallback, SuccessListener, CompletionListener {
    /**
     * kind picks the target: a quirk lookup result that may be null, a new empty handler list, or
     * a LogTag for any other value.
     */
    constructor(kind: Int) : this(
        when (kind) {
            Factory.EXTRA_CROPPING_QUIRK -> QuirkRegistry.instance.get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
            Factory.ARRAY_LIST -> ArrayList<Any>()
            else -> LogTag()
        }
    )

    override fun onTimeSelected(i: Int, i2: Int) {
        val fragment = target as TariffItemSettingsFragment
        fragment.editedItem?.endHour = i
        fragment.editedItem?.endMinute = i2
        // Only the display format differs; the stored end hour and minute are the same either way.
        if (fragment.use12Hour) {
            fragment.tvEndTime.text = fragment.editedItem?.getEndTime(true)
        } else {
            fragment.tvEndTime.text = fragment.editedItem?.getEndTime(false)
        }
    }

    override fun onCalendarSelected(calendar: CalendarDate) {
        val fragment = target as Plan801CalendarFragment
        fragment.year = calendar.year
        fragment.month = calendar.month
        fragment.day = calendar.day
        fragment.updateDateLabel()
        val dayList = fragment.planMap[calendar.toString()]
        // Without a sub-device or its parameters, twelve entries of 100 are used instead.
        val params = fragment.subDevice?.get801PlanSeasonAdjustParams() ?: Array(12) { 100 }
        val adapter = fragment.adapter
        val list = dayList ?: ArrayList()

        adapter.seasonAdjustParams = params
        // The day's plans are sorted in place before being shown.
        ListSorter.sortWith(list, ComparatorWrapper(ComparisonDispatcher(17), 9))
        adapter.plans = list
        adapter.notifyDataSetChanged()
        // A missing day and an empty day both show the no-plan hint; scrolling to the top happens
        // only when plans exist.
        if (dayList != null && !dayList.isEmpty()) {
            fragment.lvPlan.smoothScrollToPosition(0)
            fragment.rlNoPlanHint.visibility = View.GONE
        } else {
            fragment.rlNoPlanHint.visibility = View.VISIBLE
        }
    }

    override fun onSuccess(o: Any?) {
        // The result is copied so the receiver does not share the caller's list.
        val list = ArrayList(o as List<*>)
        (target as ResultCallback).set(list)
    }

    override fun onFailure(error: Throwable) {
        val callback = target as ResultCallback
        // Only timeouts fail the result; every other error completes it with an empty, immutable
        // list.
        if (error is TimeoutException) {
            callback.setException(error)
        } else {
            callback.set(Collections.EMPTY_LIST)
        }
    }

    override fun onCalendarSkipped(calendar: CalendarDate) {}
    override fun get(): Any = n_2(
        (target as InstanceHolder).instance as Context,
        ConverterHolder(),
        AddMainDeviceApTag(),
        29
    )

    @Synchronized
    fun findByClass(type: Class<*>): TypeHandler? {
        (target as ArrayList<*>).forEach {
            val entry = it as HandlerEntry
            // Entries are checked in list order and the first whose type is the class or one of
            // its supertypes wins, so broader types listed earlier shadow narrower ones.
            if (entry.type.isAssignableFrom(type)) {
                return entry.handler
            }
        }
        return null
    }

    private object Factory {
        const val EXTRA_CROPPING_QUIRK = 2
        const val ARRAY_LIST = 9
    }
}
