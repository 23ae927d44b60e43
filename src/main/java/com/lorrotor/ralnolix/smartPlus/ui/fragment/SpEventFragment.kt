/*
 * Shows a paged, pull-to-refresh list of events with a filter bar that tabIndex shows or hides.
 * EventPresenter loads pages and calls back into onResultsReady, onDevicesLoaded, onItemsChanged
 * and onPageLoaded. Each of these callbacks except the reload branches of onPageLoaded filters its
 * batch with removeInvalidEvents, merges it into eventList and hands the list to the adapter.
 * EventBus messages reaching dealEventMsg either clear and reload the list at once or set
 * needsRefresh, and a later SWITCH_EVENT_FRAGMENT message acts on that flag. onCreate must build
 * the adapter before initData and initView use it.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import app.base.ListCallback
import app.device2.EventTypes
import app.device3.EventPresenter
import dispatch.EventClickListener
import app.ui.adapter.EventAdapter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.react.ItemComparator
import app.text2.SpEventClickHandler
import app.text2.SpEventRefreshHandler
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.RalnolixFooter
import com.lorrotor.ralnolix.ui.widget.RalnolixHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.bundle.BundleUtils
import sorting.ListSorter
import com.scwang.smart.refresh.layout.constant.RefreshState

class SpEventFragment : BaseMvpFragment<EventPresenter>(), ListCallback {

    companion object {
        /**
         * Serves both as the index of the first list element and as the zero threshold for the
         * page count in onPageLoaded.
         */
        const val INITIAL_VALUE = 0

        // drops events whose device is gone or that fail the event-type check
        @JvmStatic
        fun removeInvalidEvents(list: ArrayList<EventBean>) {
            // index advances only when the item is kept. removeAt shifts the next item into slot index,
            // so that slot must be checked again. An empty list ends the loop at once.
            var index = 0
            while (index < list.size) {
                val bean = list[index]
                val isInvalid = if (bean.addr == 0) {
                    Business.getMainDevice(bean.mid) == null
                } else {
                    Business.getSubDevice(bean.mid, bean.addr) == null
                }
                // Trace: [A ok, B no device, C unknown type, D ok] keeps A and moves to index 1.
                // It then removes B, removes C (which shifted into slot 1) and keeps D, leaving
                // [A, D].
                if (isInvalid) {
                    list.removeAt(index)
                } else {
                    if (!EventTypes.isKnownEvent(list[index])) {
                        list.removeAt(index)
                    } else {
                        index++
                    }
                }
            }
        }
    }

    /**
     * The same instance is given to EventAdapter in onCreate and mutated in place by every
     * callback, so it is never reassigned.
     */
    val eventList = arrayListOf<EventBean>()
    lateinit var headView: RalnolixHeader
    lateinit var footerView: RalnolixFooter
    lateinit var tvType: TextView
    lateinit var llQuery: LinearLayout
    lateinit var tvDevice: TextView
    lateinit var btnDismiss: ImageButton
    lateinit var btnQuery: ImageButton
    lateinit var lvEvent: ListView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var adapter: EventAdapter
    lateinit var tvTitle: TextView
    lateinit var tabDevice: TextView
    lateinit var tabType: TextView
    lateinit var btnBack: ImageButton
    /**
     * Set when an update arrives while the fragment is hidden, or when the device list changes. It
     * is cleared only in the SWITCH_EVENT_FRAGMENT branch when the list is non-empty.
     */
    var needsRefresh = false
    /**
     * updateTabView handles 0 (filter bar hidden) and 1 (filter bar shown); any other value leaves
     * the views unchanged.
     */
    var tabIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_sp_event
    }

    /**
     * The five click handlers differ only by their index 0 to 4. Refresh and load-more each get
     * their own SpEventRefreshHandler instance.
     */
    override fun initView() {
        ViewUtils.setClick(btnBack, SpEventClickHandler(this, 0))
        ViewUtils.setClick(btnQuery, SpEventClickHandler(this, 1))
        ViewUtils.setClick(btnDismiss, SpEventClickHandler(this, 2))
        ViewUtils.setClick(tvDevice, SpEventClickHandler(this, 3))
        ViewUtils.setClick(tvType, SpEventClickHandler(this, 4))
        refreshLayout.setOnRefreshListener(SpEventRefreshHandler(this))
        refreshLayout.setOnLoadMoreListener(SpEventRefreshHandler(this))
        adapter.listener = EventClickListener(this, 22)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Created before any view lookup, so initData and initView can rely on adapter already
        // wrapping eventList.
        adapter = EventAdapter(hostContext, eventList, false)
    }

    override fun initData() {
        presenter = EventPresenter()
        presenter.view = this
        refreshLayout = requireView().findViewById(R.id.refresh_events)
        lvEvent = requireView().findViewById(R.id.lv_events)
        btnQuery = requireView().findViewById(R.id.ib_query)
        btnDismiss = requireView().findViewById(R.id.ib_dismiss)
        llQuery = requireView().findViewById(R.id.ll_query)
        tvDevice = requireView().findViewById(R.id.tv_device)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvType = requireView().findViewById(R.id.tv_type)
        tabDevice = requireView().findViewById(R.id.tab1)
        tabType = requireView().findViewById(R.id.tab2)
        btnBack = requireView().findViewById(R.id.ib_back)
        headView = RalnolixHeader(hostContext)
        // setup runs before updateTexts on the header; the footer gets only updateTexts.
        headView.setup()
        footerView = RalnolixFooter(hostContext)
        headView.updateTexts()
        footerView.updateTexts()
        refreshLayout.setRefreshHeader(headView)
        refreshLayout.setRefreshFooter(footerView)
        updateTabView()
        lvEvent.setAdapter(adapter)
        // Load-more is enabled only while the list has items. Every callback repeats this check
        // after changing the list, so paging is off whenever the list is empty.
        refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
        refreshLayout.setEnableRefresh(true)
    }

    override fun onResume() {
        super.onResume()
        // Re-bound on every resume, so presenter callbacks reach this instance even if the field
        // was pointed elsewhere meanwhile.
        presenter.view = this
        updateTabView()
        Logger2.logError(tag, "onResume, isVisibleToUser:" + isVisible)
        tvTitle.text = LocaleText.getText(StringKey.EVENT_TITLE)
    }

    fun updateTabView() {
        when (tabIndex) {
            0 -> {
                val drawable = AppUtils.tintDrawable(hostContext, R.drawable.filter_mask)
                btnQuery.setImageDrawable(drawable)
                btnDismiss.visibility = View.GONE
                llQuery.visibility = View.GONE
            }
            1 -> {
                tabDevice.text = LocaleText.getText(StringKey.DEVICE_TEXT)
                tabType.text = LocaleText.getText(StringKey.EVENT_TYPE)
                btnQuery.setImageResource(R.drawable.app_left)
                btnDismiss.visibility = View.VISIBLE
                llQuery.visibility = View.VISIBLE
                tvDevice.text = LocaleText.getText(StringKey.EVENT_ALL)
                tvType.text = LocaleText.getText(StringKey.EVENT_ALL)
            }
        }
    }

    /**
     * An empty list requests loadEventList(0, 0, 0). With 20 events it passes 20, the timestamp of
     * BundleUtils.getItem(1, eventList) and the timestamp of eventList[0].
     */
    override fun onRefresh() {
        if (eventList.isEmpty()) {
            presenter.loadEventList(0, 0, 0)
        } else {
            presenter.loadEventList(
                eventList.size,
                BundleUtils.getItem(1, eventList).timestamp,
                eventList[INITIAL_VALUE].timestamp
            )
        }
    }

    override fun onResultsReady(results: ArrayList<*>?) {
        // The argument must be non-null, since the cast to a non-null type throws on null.
        @Suppress("UNCHECKED_CAST") val list = results as ArrayList<EventBean>
        removeInvalidEvents(list)
        // The new batch is prepended, but with more than one item the whole list is then re-sorted
        // by ItemComparator(9), so the final order comes from the comparator.
        eventList.addAll(0, list)
        if (eventList.size > 1) {
            ListSorter.sort(eventList, ItemComparator(9))
        }
        adapter.setItems(eventList)
        // Ends the refresh animation after a 400 ms delay.
        refreshLayout.finishRefresh(400)
        refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
    }

    override fun onDevicesLoaded(devices: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val list = devices as ArrayList<EventBean>
        // Load-more is finished only when the layout is actually in the Loading state.
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(400)
        }
        removeInvalidEvents(list)
        // Appended at the end without sorting, unlike onResultsReady and onItemsChanged.
        eventList.addAll(list)
        adapter.setItems(eventList)
        // The sizes match only when eventList was empty before the append, so a first page scrolls
        // to the top. Two empty lists also match (0 == 0).
        if (eventList.size == list.size) {
            lvEvent.setSelection(INITIAL_VALUE)
        }
        refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
    }

    override fun onItemsChanged(items: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val list = items as ArrayList<EventBean>
        removeInvalidEvents(list)
        eventList.addAll(list)
        if (eventList.size > 1) {
            ListSorter.sort(eventList, ItemComparator(8))
        }
        adapter.setItems(eventList)
        // Unlike onDevicesLoaded, this finishes load-more without checking the layout state.
        refreshLayout.finishLoadMore(400)
        refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
    }

    override fun onPageLoaded(count: Int, items: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val list = items as ArrayList<EventBean>
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(400)
        }
        // A count of 50 or more discards the list and reloads from scratch. A count of 1 to 49
        // reloads if the list is empty and otherwise prepends the filtered batch unsorted. A count
        // of 0 or less reloads only an empty list.
        if (count > INITIAL_VALUE) {
            if (count >= 50) {
                eventList.clear()
                adapter.setItems(eventList)
                presenter.loadEventList(0, 0, 0)
                refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
            } else {
                if (eventList.isEmpty() && count < 50) {
                    presenter.loadEventList(0, 0, 0)
                } else {
                    removeInvalidEvents(list)
                    eventList.addAll(0, list)
                    adapter.setItems(eventList)
                    refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
                }
            }
        } else {
            if (eventList.isEmpty()) {
                presenter.loadEventList(0, 0, 0)
            }
        }
    }

    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        if (refreshLayout.isRefreshing) {
            // On error the refresh ends at once (0 ms delay) and is marked unsuccessful.
            refreshLayout.finishRefresh(0, false, null)
        }
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(false)
            return
        }
    }

    /**
     * The handler touches views, so the message must be posted on the main thread under EventBus's
     * default posting mode.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.isMultiMessage(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_STATUS_COMPLETE) {
                Logger2.logError(tag, "UPDATE_STATUS_COMPLETE")
                // While resumed and visible, only tab 0 clears and reloads; tab 1 ignores the
                // update without setting needsRefresh. While hidden, the reload is deferred
                // through needsRefresh.
                if (isResumed() && isVisible) {
                    if (tabIndex == 0) {
                        eventList.clear()
                        adapter.setItems(eventList)
                        presenter.loadNextEventList()
                    }
                } else {
                    needsRefresh = true
                }
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                // With devices present, rows are redrawn and a reload is flagged; with none left,
                // the list is emptied straight away.
                if (!Business.deviceList.isEmpty()) {
                    adapter.notifyDataSetChanged()
                    needsRefresh = true
                } else {
                    eventList.clear()
                    adapter.setItems(eventList)
                }
            }
        } else if (msg.target == "SpEventFragment") {
            if (msg.action == Action.SWITCH_EVENT_FRAGMENT) {
                headView.updateTexts()
                footerView.updateTexts()
                // Leaving tab 1 hides the filter bar like updateTabView does for tab 0 and empties
                // the list, so the check below sees an empty list and reloads.
                if (tabIndex == 1) {
                    tabIndex = 0
                    val drawable = AppUtils.tintDrawable(hostContext, R.drawable.filter_mask)
                    btnQuery.setImageDrawable(drawable)
                    llQuery.visibility = View.GONE
                    btnDismiss.visibility = View.GONE
                    eventList.clear()
                    adapter.setItems(eventList)
                    refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
                }
                if (isResumed() && isVisible) {
                    if (eventList.isEmpty()) {
                        presenter.loadNextEventList()
                    } else {
                        // A non-empty list is reloaded only when a deferred refresh is pending,
                        // and the flag is cleared so that happens once.
                        if (needsRefresh) {
                            needsRefresh = false
                            eventList.clear()
                            adapter.setItems(eventList)
                            refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
                            presenter.loadNextEventList()
                        }
                    }
                }
            }
        }
    }


}
