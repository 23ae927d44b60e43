/*
 * Shows the event history of one main device or one of its sub-devices in a pull-to-refresh list.
 * onCreate reads the device from the MID, addr, port and SID arguments, and onResume checks it
 * again, so the host activity closes once that device is gone from Business. initData binds the
 * views, sets up the refresh header and footer and asks DeviceEventPresenter for events; initView
 * uses those views, so initData has to run first. The presenter's results come back through
 * onLoadDeviceEventsSuccess, which filters, merges, sorts and shows them in eventList, the list
 * the adapter displays.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.EventAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.listener.FragmentCallbackHandler
import click.onClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.ui.widget.RalnolixFooter
import com.lorrotor.ralnolix.ui.widget.RalnolixHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.EmptyMarkerC
import app.contract.DeviceEventCallback
import app.react.ItemComparator
import app.util3.ViewUtils
import app.device2.EventTypes
import app.device.handler.DeviceEventLoader
import app.device3.DeviceEventPresenter
import style.applyHintStyle
import style.styleTitle
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver

class DeviceEventFragment : BaseMvpFragment<DeviceEventPresenter>(), DeviceEventCallback, EmptyMarkerC {

    var mid: String = ""
    private var sid: String = ""
    /**
     * The default is -1. Any value above zero selects a sub-device; zero or below selects the main
     * device.
     */
    var addr: Int = -1
    /**
     * Set to null when the argument is 0 or -1. A missing key reads as 0, so it also becomes null.
     */
    var port: Int? = 1
    /**
     * Null when the argument is 0 or missing. The value is passed unchanged to the presenter's
     * first load.
     */
    var eventCode: Int? = null
    private var devicePanel: DevicePanel? = null
    /**
     * The adapter shows this list, and refreshes merge new events into it. It is a field, so it
     * outlives a re-created view.
     */
    val eventList: ArrayList<EventBean> = ArrayList()
    private lateinit var adapter: EventAdapter
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private var tvHint: TextView? = null
    private var llHint: LinearLayout? = null
    private lateinit var tvSubtitle: TextView
    private lateinit var tvDevice: TextView
    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var lvEvent: ListView
    private lateinit var headView: RalnolixHeader
    private lateinit var footerView: RalnolixFooter

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_event
    }

    override fun initView() {
        btnBack.onClick { finishPage() }
        refreshLayout.setOnRefreshListener(DeviceEventLoader(this))
        refreshLayout.setOnLoadMoreListener(DeviceEventLoader(this))
        adapter.listener = FragmentCallbackHandler(this, 5)
        tvDevice.onClick { finishPage() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr", -1)
        // getInt returns 0 for a missing key, and that is folded to null together with -1 below.
        val rawPanel = requireArguments().getInt("port")
        sid = requireArguments().getString("SID", "")
        val req = requireArguments().getInt("eventCode").let { if (it == 0) null else it }
        eventCode = req
        val panel = rawPanel.let { if (it == -1 || it == 0) null else it }
        port = panel
        // The flag is true only for ports above 1. For example, port 3 gives true, while 1, 0, -1
        // and a missing port give false, because null falls back to 1.
        adapter = EventAdapter(hostContext, eventList, (panel ?: 1) > 1)
        // Finishing the activity here does not stop the rest of onCreate, so the panel lookup
        // below still runs.
        checkDeviceValid()
        // A sub-device panel is looked up by mid, addr and port, with port defaulting to 1.
        // Otherwise the main-device panel for mid is used.
        if (addr > 0) {
            if (devicePanel == null) {
                devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, port ?: 1, 1)
            }
        } else {
            if (devicePanel == null) {
                devicePanel = Business.getMainDevicePanel(Business.deviceList, mid, 1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The fragment re-attaches as the presenter's view, then re-runs the device check, so a
        // device removed while paused closes the screen.
        presenter.view = this
        checkDeviceValid()
    }

    override fun initData() {
        presenter = DeviceEventPresenter()
        presenter.view = this
        refreshLayout = requireView().findViewById(R.id.refresh_layout_event)
        lvEvent = requireView().findViewById(R.id.lv_event)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_title_back)
        val llHintContainer: LinearLayout = requireView().findViewById(R.id.ll_hint)
        tvSubtitle = requireView().findViewById(R.id.tv_subtitle)
        tvDevice = requireView().findViewById(R.id.tv_device)
        val ivDevice: ImageView = requireView().findViewById(R.id.iv_device)
        // These views are found by name rather than id and are cast as nullable, so every later
        // use goes through safe calls.
        llHint = AppUtils.findViewByName(requireView(), "llHint") as LinearLayout?
        tvHint = AppUtils.findViewByName(requireView(), "tvHint") as TextView?
        tvTitle.styleTitle()
        ViewUtils.styleBackButton(btnBack)
        tvHint?.applyHintStyle()
        tvTitle.text = StringResolver.getText(StringKey.EVENT_TITLE)
        tvHint?.text = StringResolver.getText(StringKey.NO_EVENT_HINT)
        headView = RalnolixHeader(hostContext)
        headView.applyStyle()
        footerView = RalnolixFooter(hostContext)
        headView.updateTexts()
        footerView.updateTexts()
        refreshLayout.setRefreshHeader(headView)
        refreshLayout.setRefreshFooter(footerView)
        lvEvent.adapter = adapter
        // Load-more stays off while the list is empty and is switched on after a refresh brings in
        // events.
        refreshLayout.setEnableLoadMore(eventList.isNotEmpty())
        refreshLayout.setEnableRefresh(true)
        // The results arrive in onLoadDeviceEventsSuccess.
        presenter.loadDeviceEvents(eventCode, mid, addr, port, null)
    }

    /**
     * Finishes the host activity when the main device for mid is missing. It also finishes it when
     * addr selects a sub-device that is missing or whose sid differs from the SID argument. For
     * example, addr 2 with SID "a" finishes the activity if the stored sub-device has sid "b".
     */
    fun checkDeviceValid() {
        val device = Business.getMainDevice(mid)
        if (device == null) {
            val activity = AppUtils.findActivity(this)
            activity?.let { baseActivity -> baseActivity.finish() }
            return
        }
        if (addr > 0) {
            val subDevice = Business.getSubDevice(mid, addr)
            if (subDevice == null || subDevice.sid != sid) {
                val activity = AppUtils.findActivity(this)
                activity?.let { baseActivity -> baseActivity.finish() }
                return
            }
        }
    }

    /**
     * A refreshed page: the newer events go in front of the loaded ones, as the list's own refresh
     * (EventListCallback mode 0) does.
     */
    override fun onLoadDeviceEventsSuccess(events: ArrayList<EventBean>) {
        // Filtering first keeps events of missing devices and of unknown types out of eventList.
        filterValidEvents(events)
        // Prepending and then sorting with ItemComparator(20) gives one ordering wherever the
        // batch lands. Events already held are not de-duplicated.
        eventList.addAll(0, events)
        if (eventList.size > 1) {
            eventList.sortWith(ItemComparator(20))
        }
        showEvents(eventList)
        // The refresh header is closed after a 400 ms delay, and load-more follows whether any
        // event is held.
        refreshLayout.finishRefresh(400)
        refreshLayout.setEnableLoadMore(eventList.size != 0)
    }

    /**
     * Passes the list to the adapter and shows the empty hint only when the list is empty. If
     * llHint was not found by name, nothing is toggled.
     */
    fun showEvents(items: ArrayList<EventBean>) {
        adapter.setItems(items)
        if (items.isEmpty()) {
            llHint?.visibility = View.VISIBLE
        } else {
            llHint?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Removes items in place and moves i forward only when an item is kept, because removeAt
         * slides the next item into index i. Example: for [A with a missing device, B valid, C
         * unknown type], A is removed at i 0, B is kept and i becomes 1, then C is removed,
         * leaving [B].
         */
        fun filterValidEvents(items: ArrayList<EventBean>) {
            var i = 0
            while (i < items.size) {
                val item = items[i]
                // An addr of 0 marks a main-device event; any other addr marks a sub-device of
                // that main device.
                val deviceMissing: Boolean = if (item.addr == 0) {
                    Business.getMainDevice(item.mid) == null
                } else {
                    Business.getSubDevice(item.mid, item.addr) == null
                }
                if (deviceMissing) {
                    items.removeAt(i)
                } else if (!EventTypes.isKnownEvent(items[i])) {
                    items.removeAt(i)
                } else {
                    i++
                }
            }
        }
    }
}
