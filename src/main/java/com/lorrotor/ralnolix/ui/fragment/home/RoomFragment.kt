/*
 * Shows device panels in a RecyclerView, either for the room passed in the "room" argument or,
 * when there is none, for every device in the current home. refreshData pulls panels from
 * Business, reorders a room's panels by an order saved in preferences, chooses a single-column
 * list or two-column grid from a persisted flag and hands the result to the adapter. Event-bus
 * messages and onResume both call refreshData, but the event paths only do so while the fragment
 * is resumed. initData binds the views, adapter and drag helper, so it has to run before initView
 * or refreshData touch them.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import views.setClickListener
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.dispatch6.TaskRunner
import app.home.RoomPanelListener
import app.bundle.BundleUtils
import app.hash.DeviceViewHelper
import app.plan.ModuleTouchHelper
import app.plan.PanelDragCallback
import theme.applyLevel3ContentFont
import app.text2.ViewUtils
import app.ui.callback.FragmentActionCallback
import app.ui.adapter.DevicePanelAdapter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.PreferenceDelegate
import app.util2.StringKey
import app.util2.applyButtonStateTint
import app.util2.AppUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.ThreadMode

class RoomFragment : BaseFragment() {
    lateinit var adapter: DevicePanelAdapter
    lateinit var rvPanel: RecyclerView
    private lateinit var llHint: LinearLayout
    private var tvHint: TextView? = null
    private lateinit var btnAddDevice: Button

    private var updateThread: TimerThread? = null

    companion object

    /**
     * isPending is set at the start of refreshData and cleared only at its end, so it stays true
     * when refreshData returns early while isUpdating is set or the list is computing its layout.
     */
    val lock = Object()
    var isUpdating = false
    var isPending = false

    var sortKey = ""
    @JvmField val handler = DispatchHandler(this, Looper.getMainLooper(), 5)

    /**
     * The preference key combines the share target, the home id and the user id, so each home and
     * user keeps its own choice; the default false means a two-column grid.
     */
    private var isListType: Boolean by PreferenceDelegate(
        DeviceViewHelper.concatFive(
            Business.SHARE_TARGET,
            "_list_type_",
            Business.mHome?.hid,
            "_",
            Business.UID
        ),
        false
    )
    private var devicePanels = ArrayList<DevicePanel>()
    var room: Room? = null
    /**
     * Starts at 0, which never equals the computed count of 1 or 2, so the first refreshData
     * always installs a layout manager.
     */
    private var spanCount = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvents(msg: EventMsg) {
        // Runs on the main thread. Room-device updates and expanded-view requests are honoured
        // only for messages aimed at "RoomFragment", while status and home updates apply whatever
        // the target.
        if (BundleUtils.matches(msg, "msg", "single")) {
            if (msg.target == "RoomFragment") {
                if (msg.action == Action.UPDATE_ROOM_DEVICES) {
                    // Skipped when not resumed; onResume calls refreshData anyway, so the list
                    // catches up when the fragment returns.
                    if (isResumed) {
                        refreshData()
                    }
                } else if (msg.action == Action.EXPANDED_VIEW) {
                    postRunnable(
                        TaskRunner(this, 20)
                    )
                }
            }
        } else if (msg.action == Action.UPDATE_STATUS_CHANGE
            || msg.action == Action.UPDATE_STATUS_COMPLETE
        ) {
            Logger2.logError(TAG, "UPDATE_STATUS_CHANGE")
            if (isResumed) {
                refreshData()
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            Logger2.logError(TAG, "UPDATE_HOME_FRAGMENT")
            if (isResumed) {
                refreshData()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room
    }

    override fun initView() {
        adapter.spanHelper =
            RoomPanelListener(this, 11)
        btnAddDevice.setClickListener(
            FragmentActionCallback(
                this, 6
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null room selects the whole-home view. requireArguments throws if the fragment was
        // created without arguments.
        room = requireArguments().getParcelable("room")
        Logger2.logError(TAG, "$this  onCreate  room id:${room?.rid}, name:${room?.roomName}")
    }

    override fun onDestroy() {
        super.onDestroy()
        // updateThread is interrupted and cleared only while the thread is still alive.
        updateThread?.let {
            if (it.isAlive) {
                it.interrupt()
                updateThread = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tvHint?.text = LocaleText.getText(StringKey.NO_DEVICE_HINT)
        btnAddDevice.text = LocaleText.getText(StringKey.ADD_DEVICE)
        refreshData()
    }

    override fun initData() {
        rvPanel = requireView().findViewById(R.id.rvPanel)
        llHint = requireView().findViewById(R.id.llHint)
        btnAddDevice = requireView().findViewById(R.id.btnAddDevice)
        tvHint = (AppUtils.findViewByName(requireView(), "tvHint") as TextView).also { it.applyLevel3ContentFont() }
        btnAddDevice.applyButtonStateTint(ViewUtils.getImageTheme(), UiConfigHolder.getUiConfig().imageStyle.img_theme_disable)
        // Panels are editable only in the whole-home view.
        adapter = DevicePanelAdapter(
            hostContext,
            devicePanels,
            isEditable = room == null,
        )
        val layoutManager: LinearLayoutManager
        // spanCount is still 0 on the first pass, so a linear manager is set here and refreshData
        // replaces it once the list-type flag is read.
        if (spanCount > 1) {
            layoutManager = GridLayoutManager(hostContext, spanCount)
        } else {
            layoutManager = LinearLayoutManager(hostContext)
        }
        rvPanel.layoutManager = layoutManager
        rvPanel.adapter = adapter
        val callback = PanelDragCallback(1)
        callback.fragment = this
        val itemTouchHelper = ModuleTouchHelper(callback)
        (itemTouchHelper.mCallback as PanelDragCallback).longPressDragEnabled = true
        (itemTouchHelper.mCallback as PanelDragCallback).dragHandleEnabled = room != null
        itemTouchHelper.attachToRecyclerView(rvPanel)
        // Interrupting any earlier timer thread first keeps a re-created view from leaving two
        // running.
        updateThread?.interrupt()
        updateThread = TimerThread(this)
        updateThread?.start()
    }

    fun refreshData() {
        isPending = true
        // Nothing is rebuilt while isUpdating or rvPanel is computing its layout.
        if (isUpdating || rvPanel.isComputingLayout) {
            return
        }
        if (room == null) {
            // With no panels, the empty-state hint is shown only when the home's owner or
            // rightCode field equals 1; otherwise it stays hidden.
            devicePanels = Business.getAllDevicePanels(Business.deviceList, 0, true)
            if (devicePanels.isEmpty()) {
                if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                    llHint.visibility = View.VISIBLE
                } else {
                    llHint.visibility = View.GONE
                }
            } else {
                llHint.visibility = View.GONE
            }
        } else {
            // Re-reads the room by rid from the current home so later changes are picked up,
            // keeping the old object when the home or room is not found.
            room = Business.mHome?.getRoom(room?.rid ?: "") ?: room
            room?.let { currentRoom ->
                devicePanels = Business.getRoomDevicePanels(Business.deviceList, currentRoom, 0)
                    ?: ArrayList()
                // 查询本地 room 的 order 是否存在 -> 获取排序
                if (devicePanels.isNotEmpty()) {
                    val list = ArrayList<DevicePanel>()
                    list.addAll(devicePanels)
                    devicePanels = if (list.isNotEmpty()) {
                        val roomSortKey =
                            Business.SHARE_TARGET + "-room_device_sort_${Business.UID}_${Business.mHome?.hid}_${room?.rid}"
                        var deviceSort: String by PreferenceDelegate(roomSortKey, "")
                        // A saved order containing "_" is matched against panel.ID; any other
                        // saved order is matched against panel.newId.
                        var isNewType = deviceSort.contains("_")
                        // Gson returns null for the empty default string, which the isNullOrEmpty
                        // check below handles as no saved order.
                        var tempList = Gson().fromJson<ArrayList<String>>(
                            deviceSort, object : TypeToken<ArrayList<String>>() {}.type
                        )
                        if (!tempList.isNullOrEmpty()) {
                            var dataList: ArrayList<DevicePanel> = ArrayList()
                            // For each saved id, every matching panel moves into dataList in saved
                            // order. For example, saved ["b","a"] with panels [a,b,c] gives [b,a]
                            // and then the unmatched c is appended, giving [b,a,c]. Ids with no
                            // panel are ignored.
                            for (itemId in tempList) {
                                var start = 0
                                while (start < list.size) {
                                    var panel = list[start]
                                    if (itemId == if (isNewType) panel.ID else panel.newId) {
                                        dataList.add(panel)
                                        list.removeAt(start)
                                    } else {
                                        start += 1
                                    }
                                }
                            }
                            dataList.addAll(list)
                            dataList
                        } else {
                            list
                        }
                    } else {
                        ArrayList()
                    }
                } else {
                    devicePanels = ArrayList()
                }
            }
        }

        Logger2.logError(
            TAG,
            "updateData room id:${room?.rid}, name:${room?.roomName}, list size:${devicePanels.size}"
        )
        // A span of 1 means a vertical list and 2 means a grid of two columns.
        val count: Int =
            if (isListType) {
                1
            } else {
                2
            }
        if (count != spanCount) {
            spanCount = count
            val layoutManager: LinearLayoutManager
            if (spanCount > 1) {
                layoutManager = GridLayoutManager(hostContext, spanCount)
            } else {
                layoutManager = LinearLayoutManager(hostContext)
            }
            rvPanel.layoutManager = layoutManager
            // The adapter is set again together with the new layout manager so the list is laid
            // out with the new span.
            rvPanel.adapter = adapter
        }
        adapter.setDevicePanels("-1", devicePanels)
        // Reached only when the rebuild above finished, so a pending refresh is marked done.
        isPending = false
    }
}
