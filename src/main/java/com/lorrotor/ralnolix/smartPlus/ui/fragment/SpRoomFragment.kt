/*
 * Lists device summaries in a RecyclerView, either for the Room passed in the "room" argument or
 * for every device when that argument is null. initData binds views, wires the adapter and drag
 * helper, starts a polling thread and loads data. updateData reloads from Business on resume and
 * on matching EventBus messages. It switches between a one-column list and a two-column grid from
 * a preference keyed by home and user. It also shows the add-device layout only for an empty
 * all-devices view when the home's owner or rightCode is 1. onDestroy interrupts the polling
 * thread.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bus.ActionDispatcher
import app.device.hcs008frf.DispatchHandler
import app.dispatch.PollingThread
import app.format.StringConcat
import app.plan.DeviceSummaryAdapter
import app.plan.ModuleTouchHelper
import app.plan.PanelDragCallback
import app.ui.support.PointerEventsHelper
import app.bundle.BundleUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import app.device4.DeviceSummary
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import org.greenrobot.eventbus.ThreadMode

/**
 * 用于显示房间中的设备，或所有设备列表
 */
class SpRoomFragment : BaseFragment() {
    lateinit var rvPanel: RecyclerView
    lateinit var llAddDevice: LinearLayout
    lateinit var btnAddDevice: Button

    lateinit var adapter: DeviceSummaryAdapter
    lateinit var layoutManager: LinearLayoutManager
    var refreshThread: PollingThread? = null
    /**
     * When true, updateData skips reloading the list but still updates the add-device layout's
     * visibility.
     */
    var isLocked: Boolean = false
    var isUpdating: Boolean = false
    var room: Room? = null
    var deviceBeans: ArrayList<DeviceSummary> = ArrayList()
    /**
     * Starts at 1, so initData builds a LinearLayoutManager, and updateData swaps in a different
     * layout manager when the preference asks for another column count.
     */
    var spanCount: Int = 1
    /**
     * The key arguments are evaluated when the fragment is constructed, so the key uses the home
     * id and UID current at that time; a null home id is passed to concatAll as null.
     */
    var isListType by Preference(
        StringConcat.concatAll(Business.SHARE_TARGET, "_list_type_", Business.mHome?.hid, "_", Business.UID),
        false
    )
    val lock = Any()
    val dispatchHandler = DispatchHandler(this, 15)

    /**
     * "single" messages are handled only when their target is "SpRoomFragment"; other messages
     * refresh only for UPDATE_STATUS_CHANGE, UPDATE_STATUS_COMPLETE and UPDATE_HOME_FRAGMENT.
     * Refreshes happen only while resumed, and onResume refreshes anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvents(msg: EventMsg) {
        if (BundleUtils.isType(msg, "msg", "single")) {
            if (msg.target != "SpRoomFragment") {
                return
            }
            if (msg.action == Action.UPDATE_ROOM_DEVICES) {
                if (this.isResumed) {
                    updateData()
                }
            } else if (msg.action == Action.EXPANDED_VIEW) {
                // Scrolling is posted rather than done at once, so it runs after the current event
                // has been handled.
                postRunnable { rvPanel.scrollToPosition(0) }
            }
        } else {
            if (msg.action != Action.UPDATE_STATUS_CHANGE && msg.action != Action.UPDATE_STATUS_COMPLETE) {
                if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                    Logger2.logError(logTag, "UPDATE_HOME_FRAGMENT")
                    if (this.isResumed) {
                        updateData()
                    }
                }
            } else {
                Logger2.logError(logTag, "UPDATE_STATUS_CHANGE")
                if (this.isResumed) {
                    updateData()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_devices_list
    }

    override fun initView() {
        adapter.listener = ActionDispatcher(this, 26)
        ViewUtils.setClickListener(btnAddDevice, app.util2.ActionDispatcher(this, 15))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A missing "room" parcelable leaves room null, which puts the fragment in all-devices
        // mode.
        this.room = this.requireArguments().getParcelable("room")
        val rid = this.room?.rid
        val roomName = this.room?.roomName
        val msg = "$this  onCreate  room id:$rid, name:$roomName"
        Logger2.logError(logTag, msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The thread is interrupted and cleared only while it is still alive; a finished thread
        // keeps its reference.
        if (refreshThread != null && refreshThread!!.isAlive) {
            refreshThread!!.interrupt()
            refreshThread = null
        }
    }

    override fun onResume() {
        super.onResume()
        updateData()
    }

    override fun initData() {
        rvPanel = requireView().findViewById(R.id.devices)
        llAddDevice = requireView().findViewById(R.id.add_device_layout)
        btnAddDevice = requireView().findViewById(R.id.add_device_btn)
        // The adapter starts out sharing the current deviceBeans list.
        adapter = DeviceSummaryAdapter(hostContext, deviceBeans, false)
        layoutManager = if (spanCount > 1) GridLayoutManager(
            hostContext,
            spanCount
        ) else LinearLayoutManager(hostContext)
        rvPanel.layoutManager = layoutManager
        rvPanel.adapter = adapter
        val panelDragCallback = PanelDragCallback(0)
        panelDragCallback.fragment = this
        val mti = ModuleTouchHelper(panelDragCallback)
        // The callback is cast back to PanelDragCallback so that both long-press drag and handle
        // drag can be enabled on it.
        val touchCallback = mti.callback as PanelDragCallback
        touchCallback.longPressDragEnabled = true
        touchCallback.dragHandleEnabled = true
        mti.attachToRecyclerView(rvPanel)
        // Any earlier polling thread is interrupted before the new one replaces it, so this
        // fragment keeps only one.
        refreshThread?.interrupt()
        refreshThread = PollingThread(this, 20)
        refreshThread!!.start()
        updateData()
    }

    fun updateData() {
        btnAddDevice.setText(LocaleText.getText(StringKey.ADD_DEVICE))
        isUpdating = true
        if (!isLocked) {
            if (room == null) {
                deviceBeans = Business.getAllDeviceBeans()
            } else {
                val home = Business.mHome
                // Looks the room up again in the current home by rid to pick up changes, keeping
                // the old Room when there is no home or no match; a null rid is looked up as "".
                room = home?.getRoom(room?.rid ?: "") ?: room
                if (room != null) {
                    deviceBeans = Business.getRoomDeviceBeans(room!!)
                }
            }
            val rid = room?.rid
            val roomName = room?.roomName
            val size = deviceBeans.size
            val message = "updateData room id:" + rid + ", name:" + roomName + ", list size:" + size
            Logger2.logError(logTag, message)
            // Example: isListType false gives 2; with this.spanCount still 1, a two-column
            // GridLayoutManager replaces the list layout and the adapter is attached again.
            val spanCount = if (isListType) 1 else 2
            if (spanCount != this.spanCount) {
                this.spanCount = spanCount
                layoutManager = if (spanCount > 1) GridLayoutManager(
                    hostContext,
                    spanCount
                ) else LinearLayoutManager(hostContext)
                rvPanel.layoutManager = layoutManager
                rvPanel.adapter = adapter
            }
            // An empty result leaves the adapter on its own list, which has just been cleared;
            // otherwise the adapter takes the new list object.
            adapter.devices.clear()
            if (!deviceBeans.isEmpty()) {
                adapter.devices = deviceBeans
            }
            adapter.reload("-1")
            adapter.notifyDataSetChanged()
            isUpdating = false
        }
        val home = Business.mHome
        // Runs even when isLocked skipped the reload, so the check uses whatever deviceBeans
        // already holds.
        if ((home?.owner == 1 || Business.mHome?.rightCode == 1) && deviceBeans.isEmpty() && this.room == null) {
            llAddDevice.visibility = View.VISIBLE
        } else {
            llAddDevice.visibility = View.GONE
        }
    }

    companion object {
        val pointerHelper: PointerEventsHelper = PointerEventsHelper(20)
    }
}
