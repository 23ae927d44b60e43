/*
 * Handles the results and errors of event-list requests for DeviceEventPresenter, acting as an
 * RxJava consumer selected by mode. Mode 0 merges a refresh into the front of the fragment's
 * eventList and mode 2 appends a page. Both pass the list through the presenter's duplicate
 * removal and the fragment's validity filter, then re-sort and redraw. Mode 1 and any other mode
 * handle errors: they close both refresh and load-more states, then show either the API message or
 * a localized unknown-error text. All view access goes through presenter.viewRef, so a detached
 * view skips the UI work.
 */
package app.device3

import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment

import app.base.EmptyMarkerC
import app.react.ItemComparator
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import java.util.ArrayList

import kotlin.jvm.functions.Function1

/**
 * mode is fixed per instance, so the presenter creates one instance for each role it subscribes
 * with.
 */
class EventListCallback(val presenter: DeviceEventPresenter, val mode:Int) : Function1<Any, Unit>{
    override fun invoke(param1: Any): Unit {
        when(mode){
            0 -> {
                val list = (param1 as Optional<ArrayList<EventBean>>).get()
                (presenter.viewRef as EmptyMarkerC?)?.apply {
                    // Only the list returned by removeDuplicateEvents is merged, not the raw
                    // response.
                    presenter.removeDuplicateEvents(list).let {
                        val fragment = this as DeviceEventFragment
                        DeviceEventFragment.filterValidEvents(it)
                        // Inserting at index 0 puts refreshed events ahead of the loaded ones
                        // before the sort reorders them.
                        fragment.eventList.addAll(0, it)
                        // Sorting is skipped for zero or one item, where order cannot change.
                        if (fragment.eventList.size > 1) {
                            fragment.eventList.sortWith(ItemComparator(20))
                        }
                        fragment.showEvents(fragment.eventList)
                        fragment.refreshLayout.finishRefresh(400)
                        // Load-more stays enabled only while at least one event is shown. An empty
                        // result leaves it off.
                        fragment.refreshLayout.setEnableLoadMore(fragment.eventList.size != 0)
                    }
                }
            }
            2 -> {
                val list = (param1 as Optional<ArrayList<EventBean>>).get()
                // A single-event page logs that event's timestamp.
                if (list.size == 1) {
                    Logger2.logError(presenter.tag, "eventBean: " + list[0]!!.timestamp)
                }
                (presenter.viewRef as EmptyMarkerC?)?.apply {
                    presenter.removeDuplicateEvents(list).let {
                        val fragment = this as DeviceEventFragment
                        DeviceEventFragment.filterValidEvents(it)
                        // Pages are appended to the end and sorted with ItemComparator(19) rather
                        // than the 20 used on refresh.
                        fragment.eventList.addAll(it)
                        if (fragment.eventList.size > 1) {
                            fragment.eventList.sortWith(ItemComparator(19))
                        }
                        fragment.showEvents(fragment.eventList)
                        fragment.refreshLayout.finishLoadMore(400)
                        fragment.refreshLayout.setEnableLoadMore(fragment.eventList.size != 0)
                    }
                }
            }
            1 -> {

                // The failed request could be a refresh or a load-more, so both states are
                // finished. The safe cast skips this when the view is not a DeviceEventFragment.
                val e = param1 as Throwable
                (presenter.viewRef as? DeviceEventFragment)?.refreshLayout?.finishRefresh(400)
                (presenter.viewRef as? DeviceEventFragment)?.refreshLayout?.finishLoadMore(400)

                // ApiException carries a displayMessage for the user. Any other throwable is
                // logged and replaced by the generic localized text.
                if (e is ApiException) {
                    (presenter.viewRef as EmptyMarkerC?)?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(e.displayMessage)
                    }
                } else {
                    e.printStackTrace()
                    Logger2.logError(presenter.tag, e.toString())
                    (presenter.viewRef as EmptyMarkerC?)?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
            }
            else -> {
                // Any mode other than 0, 1 or 2 is treated as an error, handled exactly like mode
                // 1.
                val e = param1 as Throwable
                (presenter.viewRef as? DeviceEventFragment)?.refreshLayout?.finishRefresh(400)
                (presenter.viewRef as? DeviceEventFragment)?.refreshLayout?.finishLoadMore(400)

                if (e is ApiException) {
                    (presenter.viewRef as EmptyMarkerC?)?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(e.displayMessage)
                    }
                } else {
                    e.printStackTrace()
                    Logger2.logError(presenter.tag, e.toString())
                    (presenter.viewRef as EmptyMarkerC?)?.let {
                        (it as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
        }

    }
}
