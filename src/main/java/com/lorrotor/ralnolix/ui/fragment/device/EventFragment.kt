/*
 * Shows a list of events in a fragment, with optional device and event-type filters,
 * pull-to-refresh and load-more. A presenter fills the list through the ListCallback methods,
 * which append or prepend into the shared events list and then hand that same list to the adapter.
 * EventBus messages switch between the unfiltered mode 0 and the filter-bar mode 1, change the
 * filters, or mark the list for a later reload through needsRefresh. Every path that changes
 * events also sets load-more and the empty hint from whether the list is empty.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import org.greenrobot.eventbus.Subscribe

import app.base.ListCallback
import org.greenrobot.eventbus.EventBus
import app.device.handler.EventClickHandler
import app.device.handler.EventRefreshHandler
import app.device.handler.EventReloadTask
import app.device2.EventTypeItem
import app.device2.EventTypes
import app.device3.EventPresenter
import app.image.jpeg.ObjectHolderListener
import app.react.ItemComparator
import app.ui.adapter.EventAdapter
import click.ClickUtils as ClickHelper
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util3.ViewUtils
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.RalnolixFooter
import com.lorrotor.ralnolix.ui.widget.RalnolixHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.bundle.BundleUtils
import sorting.ListSorter
import com.scwang.smart.refresh.layout.constant.RefreshState

class EventFragment : BaseMvpFragment<EventPresenter>(), ListCallback {

    /**
     * Mode 0 shows the full list and mode 1 shows the query bar with filters; updateFilterUi does
     * nothing for any other value.
     */
    var mode: Int = INITIAL_MODE
    /**
     * Set when a status update arrives while the fragment is hidden, or when the home screen
     * updates; it is only read and cleared in the SWITCH_EVENT_FRAGMENT branch.
     */
    private var needsRefresh: Boolean = false
    /**
     * Created in onCreate over events; each change to events is followed by setItems(events) so
     * the rows match.
     */
    lateinit var adapter: EventAdapter
    /**
     * When devicePanel or typeFilter is non-null, onPageLoaded treats the list as filtered.
     */
    var devicePanel: DevicePanel? = null
    var typeFilter: EventTypeItem? = null
    private lateinit var headView: RalnolixHeader
    private lateinit var footerView: RalnolixFooter
    private lateinit var topbar: RelativeLayout
    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var lvEvent: ListView
    private lateinit var btnQuery: ImageButton
    private lateinit var btnDismiss: ImageButton
    private lateinit var llQuery: LinearLayout
    private lateinit var tvDevice: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvType: TextView
    private lateinit var tabDevice: TextView
    private lateinit var tabType: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var ivChervon: ImageView
    private lateinit var ivChervon2: ImageView
    /**
     * Nullable because these views are looked up by name and may be absent, so every use is a safe
     * call.
     */
    private var hintLayout: LinearLayout? = null
    private var hintText: TextView? = null
    /**
     * The one backing list for the adapter; onRefresh takes its bounds from its first element and
     * the element elementFromEnd(1, events) returns.
     */
    val events = ArrayList<EventBean>()

    /**
     * Ends any refresh or load-more in progress as failed, so the header or footer does not stay
     * in its busy state.
     */
    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(0, false, null)
        }
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(false)
        }
    }

    /**
     * Appends a page after load-more. The list must not be null, since removeInvalidEvents
     * dereferences it with !!.
     */
    override fun onDevicesLoaded(devices: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val list = devices as ArrayList<EventBean>?
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(400)
        }
        removeInvalidEvents(list)
        events.addAll(list!!)
        adapter.setItems(events)
        // Equal sizes mean events was empty before the append. For example, 0 + 20 gives 20 == 20,
        // so the list jumps to the top. With 30 + 20, 50 != 20 and the position is kept.
        if (events.size == list.size) {
            lvEvent.setSelection(0)
        }
        // Load-more is offered only when there is something to page after, and the hint shows only
        // for an empty list; every later update repeats this pair.
        refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
        if (events.isEmpty()) {
            hintLayout?.visibility = View.VISIBLE
        } else {
            hintLayout?.visibility = View.GONE
        }
    }

    /**
     * Appends like onDevicesLoaded, then re-sorts the whole list with ItemComparator(21) and
     * always ends load-more.
     */
    override fun onItemsChanged(items: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val list = items as ArrayList<EventBean>?
        removeInvalidEvents(list)
        events.addAll(list!!)
        if (events.size > 1) {
            ListSorter.sort(events, ItemComparator(21))
        }
        adapter.setItems(events)
        refreshLayout.finishLoadMore(400)
        refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
        if (events.isEmpty()) {
            hintLayout?.visibility = View.VISIBLE
        } else {
            hintLayout?.visibility = View.GONE
        }
    }

    /**
     * Handles new events at the head of the list, where count is the number the caller reports and
     * 50 is the full-page limit. A full page replaces the list instead of extending it.
     */
    override fun onPageLoaded(count: Int, items: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val eventList = items as ArrayList<EventBean>
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(400)
        }
        val hasFilter = devicePanel != null || typeFilter != null
        if (hasFilter) {
            // In filtered mode, a zero or negative count leaves the list unchanged, and a count of
            // 50 or more clears it before the new items are prepended.
            if (count <= 0) return
            if (count >= 50) {
                events.clear()
            }
            removeInvalidEvents(eventList)
            events.addAll(0, eventList)
            adapter.setItems(events)
            refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
            if (events.isEmpty()) {
                hintLayout?.visibility = View.VISIBLE
            } else {
                hintLayout?.visibility = View.GONE
            }
        } else if (count > 0) {
            // Unfiltered with a full page: the received items are discarded, and a reload from
            // offset 0 is requested.
            if (count >= 50) {
                events.clear()
                adapter.setItems(events)
                presenter.loadEventList(0, 0L, 0L)
                refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
                if (events.isEmpty()) {
                    hintLayout?.visibility = View.VISIBLE
                } else {
                    hintLayout?.visibility = View.GONE
                }
            } else {
                // With nothing shown yet, a partial page is not prepended; a full reload from
                // offset 0 is requested and the items are dropped.
                if (events.isEmpty()) {
                    if (count < 50) {
                        presenter.loadEventList(0, 0L, 0L)
                        return
                    }
                }
                removeInvalidEvents(eventList)
                events.addAll(0, eventList)
                adapter.setItems(events)
                refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
                if (events.isEmpty()) {
                    hintLayout?.visibility = View.VISIBLE
                } else {
                    hintLayout?.visibility = View.GONE
                }
            }
        } else if (events.isEmpty()) {
            presenter.loadEventList(0, 0L, 0L)
        }
    }

    /**
     * Prepends refreshed results, re-sorts with ItemComparator(22) and always ends the refresh
     * animation.
     */
    override fun onResultsReady(results: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST") val list = results as ArrayList<EventBean>?
        removeInvalidEvents(list)
        events.addAll(0, list!!)
        if (events.size > 1) {
            ListSorter.sort(events, ItemComparator(22))
        }
        adapter.setItems(events)
        refreshLayout.finishRefresh(400)
        refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
        if (events.isEmpty()) {
            hintLayout?.visibility = View.VISIBLE
        } else {
            hintLayout?.visibility = View.GONE
        }
    }

    /**
     * Messages accepted by BundleUtils.checkEquals(msg, "msg", "multi") are handled first and
     * always return. Other messages are handled only when their target is "EventFragment".
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.checkEquals(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_STATUS_COMPLETE) {
                Logger2.logError(logTag, "UPDATE_STATUS_COMPLETE")
                // While the fragment is not both resumed and visible, the reload is deferred. When
                // visible, only mode 0 reloads, and it drops both filters first; mode 1 ignores
                // the update.
                if (!isResumed || !isVisible) {
                    needsRefresh = true
                } else if (mode == 0) {
                    events.clear()
                    adapter.setItems(events)
                    devicePanel = null
                    typeFilter = null
                    presenter.loadNextEventList()
                }
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                if (Business.deviceList.isEmpty()) {
                    // events is emptied too, so a later setItems(events) cannot bring old events
                    // back.
                    events.clear()
                    adapter.setItems(events)
                    return
                } else {
                    // Devices still exist, so the rows are redrawn now and a full reload is marked
                    // for the next fragment switch.
                    adapter.notifyDataSetChanged()
                    needsRefresh = true
                }
            }
            return
        } else if (msg.target == "EventFragment") {
            // Leaving mode 1 resets the bar, the filters and the list. When the fragment is
            // visible, an unfiltered list loads its next page. The needsRefresh branch runs only
            // if a filter is still set, which after that reset can only happen in mode 0.
            if (msg.action == Action.SWITCH_EVENT_FRAGMENT) {
                headView.updateTexts()
                footerView.updateTexts()
                if (mode == 1) {
                    mode = 0
                    llQuery.visibility = View.GONE
                    btnDismiss.visibility = View.GONE
                    topbar.setBackgroundResource(R.drawable.background_img)
                    devicePanel = null
                    typeFilter = null
                    events.clear()
                    adapter.setItems(events)
                    refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
                }
                if (isResumed() && isVisible) {
                    if (devicePanel == null && typeFilter == null) {
                        presenter.loadNextEventList()
                    } else if (needsRefresh) {
                        needsRefresh = false
                        events.clear()
                        adapter.setItems(events)
                        refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
                        devicePanel = null
                        typeFilter = null
                        presenter.loadNextEventList()
                    }
                }
            } else if (msg.action == Action.EVENT_CHOOSE_TYPE_BACK) {
                val eventData = msg.data1 as? EventTypeItem
                // The filter changes only on a real difference. Both null, or equal code, does
                // nothing. A null or non-EventTypeItem data1 clears the filter.
                if ((typeFilter != null || eventData != null) && (typeFilter == null || eventData == null || typeFilter!!.code != eventData.code)) {
                    typeFilter = eventData
                    updateFilterUi()
                    postTask(EventReloadTask(this, 0))
                }
            } else if (msg.action == Action.EVENT_CHOOSE_DEVICE_BACK) {
                val eventData = msg.data1 as? DevicePanel
                // Same change rule as the type filter, compared by device ID.
                if ((devicePanel != null || eventData != null) && (devicePanel == null || eventData == null || devicePanel!!.ID != eventData.ID)) {
                    devicePanel = eventData
                    updateFilterUi()
                    postTask(EventReloadTask(this, 1))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_event_list
    }

    /**
     * Wires the click and refresh handlers to views assigned in initData, so it must run after
     * initData or the lateinit fields throw. The index 0 to 4 passed to each EventClickHandler
     * picks the control it serves.
     */
    override fun initView() {
        ClickHelper.setOnClick(btnBack, EventClickHandler(this, 0))
        ClickHelper.setOnClick(btnQuery, EventClickHandler(this, 1))
        ClickHelper.setOnClick(btnDismiss, EventClickHandler(this, 2))
        ClickHelper.setOnClick(tvDevice, EventClickHandler(this, 3))
        ClickHelper.setOnClick(tvType, EventClickHandler(this, 4))
        refreshLayout.setOnRefreshListener(EventRefreshHandler(this))
        refreshLayout.setOnLoadMoreListener(EventRefreshHandler(this))
        adapter.listener = ObjectHolderListener(this)
    }

    /**
     * The adapter exists before any view and is bound to the events list; initData later attaches
     * it to the ListView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = EventAdapter(getHostContext(), events, false)
    }

    /**
     * Re-attaches the presenter on each resume. Through updateFilterUi, mode 0 clears and reloads
     * the list every time, while mode 1 only refreshes the filter texts.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        updateFilterUi()
        Logger2.logError(logTag, "onResume, isVisibleToUser:" + isVisible)
        tvTitle.text = LocaleText.getText(StringKey.EVENT_TITLE)
        hintText?.text = LocaleText.getText(StringKey.NO_EVENT_HINT)
    }

    /**
     * Creates the presenter and looks up the views; requireView throws if the fragment has no view
     * yet. The header is initialized before its texts are set, and both header and footer are
     * installed before the list adapter is bound.
     */
    override fun initData() {
        this.presenter = EventPresenter()
        this.presenter.view = this
        topbar = requireView().findViewById(R.id.layout_top)
        refreshLayout = requireView().findViewById(R.id.refreshLayout)
        lvEvent = requireView().findViewById(R.id.event_list)
        btnQuery = requireView().findViewById(R.id.btn_query)
        btnDismiss = requireView().findViewById(R.id.btn_dismiss)
        llQuery = requireView().findViewById(R.id.layout_query)
        tvDevice = requireView().findViewById(R.id.tv_device)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvType = requireView().findViewById(R.id.tv_type)
        tabDevice = requireView().findViewById(R.id.tv_tab_device)
        tabType = requireView().findViewById(R.id.tv_tab_type)
        btnBack = requireView().findViewById(R.id.btn_back)
        ivChervon = requireView().findViewById(R.id.ic_chivron_down)
        ivChervon2 = requireView().findViewById(R.id.ic_chivron_down2)
        hintLayout = AppUtils.findViewByName(requireView(), "llHint") as LinearLayout?
        hintText = AppUtils.findViewByName(requireView(), "tvHint") as TextView?
        this.headView = RalnolixHeader(getHostContext())
        this.headView.initialize()
        this.footerView = RalnolixFooter(getHostContext())
        this.headView.updateTexts()
        this.footerView.updateTexts()
        this.refreshLayout.setRefreshHeader(this.headView)
        this.refreshLayout.setRefreshFooter(this.footerView)
        ViewUtils.styleTitle(tvTitle)
        ViewUtils.styleTopButton(btnQuery)
        ViewUtils.styleTopButton(btnDismiss)
        if (hintText != null) {
            ViewUtils.styleHint(hintText!!)
        }
        BundleUtils.styleTab(tabDevice)
        BundleUtils.styleTab(tabType)
        ViewUtils.styleFilterText(tvDevice)
        ViewUtils.styleFilterText(tvType)
        ViewUtils.styleChevron(ivChervon)
        ViewUtils.styleChevron(ivChervon2)
        // Header and footer take the same accent color from the shared UI config.
        this.headView.setAccentColor(UiConfigHolder.uiConfig.imageStyle.img_important_icon.colorBean.argb)
        this.footerView.setAccentColor(UiConfigHolder.uiConfig.imageStyle.img_important_icon.colorBean.argb)
        lvEvent.adapter = adapter
        refreshLayout.setEnableLoadMore(
            if (events.isEmpty()) {
                false
            } else {
                true
            }
        )
        refreshLayout.setEnableRefresh(true)
    }

    /**
     * An empty list loads from offset 0 with zero timestamps. Otherwise it passes the current size
     * and the two end timestamps; with 30 events the call is loadEventList(30, timestamp of
     * elementFromEnd(1, events), events[0].timestamp).
     */
    override fun onRefresh() {
        if (events.isEmpty()) {
            presenter.loadEventList(0, 0L, 0L)
        } else {
            presenter.loadEventList(events.size, (BundleUtils.elementFromEnd(1, events) as EventBean).timestamp, events[0].timestamp)
        }
    }

    /**
     * Applies the current mode to the top bar and posts SHOW_EVENT_FILTER with data1 set to true
     * for mode 1 and false for mode 0. Mode 0 also drops both filters and restarts the list from
     * offset 0.
     */
    fun updateFilterUi() {
        when (mode) {
            0 -> {
                btnDismiss.visibility = View.GONE
                llQuery.visibility = View.GONE
                topbar.setBackgroundResource(R.drawable.background_img)
                val filterMsg = EventMsg()
                filterMsg.mode = "multi"
                filterMsg.action = Action.SHOW_EVENT_FILTER
                filterMsg.data1 = false
                EventBus.getDefault().post(filterMsg)
                devicePanel = null
                typeFilter = null
                events.clear()
                adapter.setItems(events)
                refreshLayout.setEnableLoadMore(if (events.isEmpty()) { false } else { true })
                presenter.loadEventList(0, 0L, 0L)
            }
            1 -> {
                tabDevice.text = LocaleText.getText(StringKey.DEVICE_TEXT)
                tabType.text = LocaleText.getText(StringKey.EVENT_TYPE)
                btnDismiss.visibility = View.VISIBLE
                llQuery.visibility = View.VISIBLE
                topbar.setBackgroundResource(R.drawable.background_img2)
                val filterMsg = EventMsg()
                filterMsg.mode = "multi"
                filterMsg.action = Action.SHOW_EVENT_FILTER
                filterMsg.data1 = true
                EventBus.getDefault().post(filterMsg)
                // Without a device filter, the device label shows the "all" text.
                if (devicePanel != null) {
                    tvDevice.text = devicePanel!!.getEventDisplayName(true)
                } else {
                    tvDevice.text = LocaleText.getText(StringKey.EVENT_ALL)
                }
                if (typeFilter != null) {
                    // A code of 0 shows the same "all" text as having no type filter.
                    if (typeFilter!!.code == 0) {
                        tvType.text = LocaleText.getText(StringKey.EVENT_ALL)
                    } else {
                        tvType.text = typeFilter!!.name
                    }
                } else {
                    tvType.text = LocaleText.getText(StringKey.EVENT_ALL)
                }
            }
        }
    }

    companion object {
        const val INITIAL_MODE: Int = 0

        // Drops events whose device no longer exists or whose event type is not supported
        fun removeInvalidEvents(list: ArrayList<EventBean>?) {
            // Filters the list in place. It looks up the main device by mid when addr is 0, and
            // otherwise a sub-device by mid and addr. A null list throws at list!!.
            var idx = 0
            while (idx < list!!.size) {
                val device = if (list[idx].addr == 0) Business.getMainDevice(list[idx].mid) else Business.getSubDevice(list[idx].mid, list[idx].addr)
                if (device == null || !EventTypes.isKnownEvent(list[idx])) {
                    // The post-decrement with the following idx++ keeps idx on the element that
                    // slid into the removed slot. For [a, b, c] with b invalid at 1, removeAt(1)
                    // gives [a, c] and idx goes to 0 then 1, so c is checked next.
                    list.removeAt(idx--)
                }
                idx++
            }
        }
    }
}
