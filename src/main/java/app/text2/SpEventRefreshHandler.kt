/*
 * Lets SpEventFragment's refresh layout drive paging through its EventPresenter. Pull-to-refresh
 * asks for the next event list, and load-more requests the page after the current list. Both read
 * the fragment's shared eventList, whose items must be EventBean for the casts to hold.
 */
package app.text2

import app.device3.EventPresenter
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class SpEventRefreshHandler(
    private val fragment: SpEventFragment
) : OnRefreshListener, OnLoadMoreListener {
    // Loads the events following the current list, or ends loading when the list is empty
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (fragment.eventList.isNotEmpty()) {
            val presenter = fragment.getPresenter() as EventPresenter
            val lastItem = fragment.eventList.last() as EventBean
            val endTime = lastItem.timestamp
            val firstItem = fragment.eventList[0] as EventBean
            val startTime = firstItem.timestamp
            // The current count is the offset, so 20 items give offset 20. The last item's
            // timestamp is passed as the end time and the first item's as the start time.
            presenter.loadEventList(fragment.eventList.size, endTime, startTime)
        } else {
            fragment.refreshLayout.finishLoadMore(true)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        (fragment.getPresenter() as EventPresenter).loadNextEventList()
    }
}
