package app.text2

import app.device3.RalnolixPresenterThree
import app.device3.SmartLogCallback
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartLogsFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * Pull-to-refresh and load-more of the scene log page: a refresh asks for the newest page and
 * replaces the list (SmartLogCallback 2), a load-more asks for the records up to the trigger time
 * of the last one shown and appends the new ones (SmartLogCallback 0). appCode 2 is this app's, as
 * the scene pages send it.
 */
class RefreshListener(val fragment: SpSmartLogsFragment) : OnRefreshListener, OnLoadMoreListener {
    override fun onRefresh(layout: RefreshLayout) = request(null, 2, 3)

    override fun onLoadMore(layout: RefreshLayout) = request(fragment.list.lastOrNull()?.triggerTime, 0, 1)

    private fun request(end: Long?, onSuccess: Int, onError: Int) {
        val presenter = fragment.presenter as RalnolixPresenterThree
        presenter.ralnolixClient.getSmartLog(appCode = "2", end = end, hid = Business.mHome?.hid ?: "", pageSize = 20)
            .configuration()
            .`as`(fragment.bindAutoDispose())
            .subscribe(SmartLogCallback(presenter, onSuccess), SmartLogCallback(presenter, onError))
    }
}
