/*
 * Applies smart scene log pages returned by the presenter's requests to the logs fragment's list.
 * Case 0 handles a load-more page by merging it in, and case 2 handles a refresh by replacing the
 * list. Case 1 and the default case show the error on the fragment, logging non-API failures
 * first. Both success cases redraw the logs, close the matching refresh-layout animation and
 * decide whether loading more stays possible.
 */
package app.device3

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.SmartSceneLogResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartLogsFragment
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

// caseId selects which subscription callback of the presenter this instance serves
class SmartLogCallback(val owner: RalnolixPresenterThree, val caseId: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when(caseId) {
            0 ->
            {
                val response = value as Optional<*>

                // The payload is cast to SmartSceneLogResponse; its records may be null, in which
                // case the list is left as it was.
                val smartLogs = response.get() as SmartSceneLogResponse

                if (owner.view != null) {
                    val smartLogsFragment = owner.view as SpSmartLogsFragment

                    val list = smartLogsFragment.list
                    val sizeBefore = list.size

                    if (smartLogs.records != null) {
                        // An empty list takes the page as is, without checking the ids inside the
                        // page against each other.
                        if (list.isEmpty()) {
                            list.addAll(smartLogs.records!!)
                        }
                        else {
                            // append only records whose id is not listed yet
                            for (log in smartLogs.records!!) {
                                // This is a linear scan for each record. For example, a list with
                                // ids 1, 2, 3 and a page with 3, 4 appends only 4, growing the
                                // size from 3 to 4.
                                val exists = list.any { it.id == log.id}
                                if (!exists)
                                    list.add(log)
                            }
                        }
                    }

                    smartLogsFragment.refreshLogs()

                    smartLogsFragment.refreshLayout.finishLoadMore(400)
                    // Loading more stays enabled only while this page added entries: a load-more asks for the
                    // records up to the last one shown, so the reported total counts only those, not the list.
                    smartLogsFragment.refreshLayout.setEnableLoadMore(list.size > sizeBefore)
                }
            }
            1 ->
            {
                val e = value as Throwable

                // An ApiException carries a message meant for display, while other throwables get
                // the generic text.
                if (e is ApiException) {
                    if (owner.view != null)
                        (owner.view as SpSmartLogsFragment).showError(e.displayMessage)

                } else {
                    GatewayHelper.logThrowable(e, Logger2.instance, owner.tag)
                    if (owner.view != null)
                        (owner.view as SpSmartLogsFragment).showError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
            2 ->
            {
                val response = value as Optional<*>

                val smartLogs = response.get() as SmartSceneLogResponse

                if (owner.view != null) {
                    val smartLogsFragment = owner.view as SpSmartLogsFragment

                    val list = smartLogsFragment.list
                    val totalCount = smartLogs.total

                    // A refresh discards everything shown before, including pages merged in by
                    // load-more.
                    list.clear()
                    if  (smartLogs.records != null) {
                        list.addAll(smartLogs.records!!)
                    }
                    smartLogsFragment.refreshLogs()
                    smartLogsFragment.refreshLayout.finishRefresh(400)
                    // Loading more is offered only when the refresh returned at least one record,
                    // so null or empty records disable it.
                    smartLogsFragment.refreshLayout.setEnableLoadMore(!list.isEmpty())
                }
            }
            else ->
            {
                val e = value as Throwable

                if (e is ApiException) {
                    if (owner.view != null)
                        (owner.view as SpSmartLogsFragment).showError(e.displayMessage)

                } else {
                    GatewayHelper.logThrowable(e, Logger2.instance, owner.tag)
                    if (owner.view != null)
                        (owner.view as SpSmartLogsFragment).showError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}
