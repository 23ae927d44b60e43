/*
 * Routes clicks on SpEventFragment's event screen to one of five handlers, chosen by the action
 * code given at construction: back, query, dismiss, device filter and type filter. The handlers
 * share the fragment's eventList, adapter, refreshLayout and tabIndex, and ask its EventPresenter
 * to reload. Query and dismiss both clear the list and push the empty list to the adapter before
 * reloading.
 */
package app.text2

import android.view.View
import app.device3.EventPresenter
import app.util2.AppUtils
import app.util2.ColorKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventDeviceSelectFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventTypeSelectFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SpEventClickHandler(
    private val fragment: SpEventFragment,
    private val action: Int
) : Function1<Any?, Unit> {
    override fun invoke(param: Any?) {
        // Codes 0 to 3 pick fixed handlers, and any other value, negative ones included, opens the
        // type filter. In every case param must be a View, or the cast throws.
        when (action) {
            0 -> {
                onBackClick(fragment, param as View)
            }

            1 -> {
                onQueryClick(fragment, param as View)
            }

            2 -> {
                onDismissClick(fragment, param as View)
            }

            3 -> {
                onDeviceSelectClick(fragment, param as View)
            }

            else -> {
                onTypeSelectClick(fragment, param as View)
            }
        }
    }

    private companion object {
        fun onTypeSelectClick(fragment: SpEventFragment, view: View) {
            val selectFragment = SpEventTypeSelectFragment()
            fragment.startFragment(selectFragment)
        }

        fun onBackClick(fragment: SpEventFragment, view: View) {
            fragment.popBackStack()
        }

        fun onQueryClick(fragment: SpEventFragment, view: View) {
            val eventList = fragment.eventList
            // When tabIndex is 0, the first press only switches to tab 1 and redraws. A later
            // press clears the list and loads the next batch.
            if (fragment.tabIndex == 0) {
                fragment.tabIndex = 1
                fragment.updateTabView()
            } else {
                eventList.clear()
                fragment.adapter.setItems(eventList)
                val refreshLayout: SmartRefreshLayout = fragment.refreshLayout
                // Load-more is switched off here, because the list was just cleared and its size
                // is 0.
                refreshLayout.setEnableLoadMore(eventList.size != 0)
                (fragment.getPresenter() as EventPresenter).loadNextEventList()
            }
        }

        fun onDismissClick(fragment: SpEventFragment, view: View) {
            // Resets tabIndex to 0, restores the down-arrow icon on the query button and hides the
            // query panel and the dismiss button. It then reloads from offset 0 with zero
            // timestamps.
            fragment.tabIndex = 0
            val eventList = fragment.eventList
            val hostContext = fragment.getHostContext()
            val colorKey = ColorKey.APP_BACKGROUND_COLOR
            val drawable = AppUtils.tintDrawable(hostContext, R.drawable.ic_event_down)
            fragment.btnQuery.setImageDrawable(drawable)
            fragment.llQuery.setVisibility(View.GONE)
            fragment.btnDismiss.setVisibility(View.GONE)
            eventList.clear()
            fragment.adapter.setItems(eventList)
            val refreshLayout: SmartRefreshLayout = fragment.refreshLayout
            refreshLayout.setEnableLoadMore(eventList.size != 0)
            (fragment.getPresenter() as EventPresenter).loadEventList(0, 0L, 0L)
        }

        fun onDeviceSelectClick(fragment: SpEventFragment, view: View) {
            val selectFragment = SpEventDeviceSelectFragment()
            fragment.startFragment(selectFragment)
        }
    }
}
