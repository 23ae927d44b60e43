/*
 * Shows and edits the alarm list of the sensor on channel 1 of the main device whose id arrives as
 * the "MID" argument. onCreate resolves both devices and closes the host activity if either is
 * missing, then initData builds the presenter, views, swipe action and adapter, and initView wires
 * the clicks, so initData must run before initView. refreshAlarms is the single refresh path,
 * reached from onResume, onCancel and the event bus. Each run reloads the devices, shows or hides
 * editing by the home's rights, and puts the sorted alarms into the adapter.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.AlarmCalendarAdapter
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DeviceActionCallbackB
import org.greenrobot.eventbus.Subscribe
import sorting.ListSorter
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import comparators.ComparatorWrapper
import app.dispatch.PollingThread
import handler.AlarmItemClickListener
import app.device.handler.AlarmListCallback
import app.device.handler.AlarmSwipeCallback
import app.bundle.BundleUtils
import app.device.hcs008frf.DispatchHandler
import app.device3.SubDeviceParamPresenter
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import app.controller.callbacks.ComparisonDispatcher
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import java.util.ArrayList

class AlarmListFragment : BaseMvpFragment<SubDeviceParamPresenter>(),
    DeviceActionCallbackB {
    /**
     * Empty until onCreate reads the "MID" argument; requireArguments throws if the fragment has
     * no arguments.
     */
    var mid: String = ""

    /** 传感器通道固定为 1。 */
    val channel = 1

    var mainDevice: MainDevice? = null

    var subDevice: SubDevice? = null

    lateinit var adapter: AlarmCalendarAdapter

    lateinit var swipeAction: QMUIRVItemSwipeAction

    /**
     * The adapter is built on this list, and refreshAlarms later points both this field and the
     * adapter's items at the same newly loaded list.
     */
    var alarms: ArrayList<AlarmBean> = ArrayList()

    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Both checks must pass, so an UPDATE_HOME_FRAGMENT message that fails the bundle check is
        // ignored.
        if (BundleUtils.checkMessage(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshAlarms()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_alarm_list

    /**
     * Created with the fragment but started only in initData; onDestroy interrupts it.
     */
    var refreshThread: PollingThread? = PollingThread(this, 22)

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnAdd: ImageButton
    lateinit var tvSubtitle: TextView
    lateinit var rvAlarm: RecyclerView

    override fun initView() {
        ViewUtils.setOnClickListener(btnBack, AlarmListCallback(this, 0))
        ViewUtils.setOnClickListener(btnAdd, AlarmListCallback(this, 1))
        adapter.clickListener = AlarmItemClickListener(this)
        // The alarm switches find this screen through the list callback.
        adapter.pendingItem = AlarmListCallback(this, 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        loadDevices()
    }

    override fun onDestroy() {
        super.onDestroy()
        val thread = refreshThread
        // The thread is interrupted and dropped only while it is alive; a finished thread keeps
        // its reference.
        if (thread?.isAlive == true) {
            refreshThread?.interrupt()
            refreshThread = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on each resume so the presenter reports to this fragment.
        getPresenter().view = this
        refreshAlarms()
    }

    override fun initData() {
        presenter = SubDeviceParamPresenter()
        getPresenter().view = this

        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        btnAdd = requireView().findViewById(R.id.btnAdd)
        tvSubtitle = requireView().findViewById(R.id.tvSubtitle)
        rvAlarm = requireView().findViewById(R.id.rvAlarm)
        swipeAction = QMUIRVItemSwipeAction(true, AlarmSwipeCallback(this))
        // The unchecked cast shares the alarms list with the adapter instead of copying it.
        adapter = AlarmCalendarAdapter(hostContext, alarms as ArrayList<Any>)
        rvAlarm.layoutManager = LinearLayoutManager(hostContext)
        rvAlarm.setAdapter(adapter)
        tvTitle.setText(LocaleText.getText(StringKey.ALARM_TITLE))
        refreshThread?.start()
    }

    val lock = Any()

    override fun onModeChanged(mode: Int) {}

    override fun onNameChanged(name: String) {}

    override fun onConnect() {}

    override fun onDisconnect() {}

    /**
     * A cancelled action reloads the list so rows show the stored state again.
     */
    override fun onCancel() {
        refreshAlarms()
    }

    override fun onRetry() {}

    fun loadDevices() {
        mainDevice = Business.getMainDevice(mid)
        // On a missing main device the sub-device lookup is skipped, so subDevice keeps its
        // earlier value.
        if (mainDevice == null) {
            val activity: Activity? = AppUtils.getBaseActivity(this)
            activity?.finish()
            return
        }

        subDevice = Business.getSubDevice(mid, channel)
        // Unlike the main-device branch this does not return; with no base activity nothing is
        // finished at all.
        if (subDevice == null) {
            val activity: Activity? = AppUtils.getBaseActivity(this)
            activity?.finish()
        }
    }

    var pending: Boolean = false
    val alarmListener: DispatchHandler = DispatchHandler(this, 20)

    /**
     * Reloads the devices, enables editing for owners and users with right code 1,
     * and shows the sorted alarm list of [subDevice].
     */
    fun refreshAlarms() {
        loadDevices()
        val home = Business.mHome
        // Editing is hidden unless owner is 1 or rightCode is 1: owner 0 with rightCode 1 gives
        // true && false, so editing shows; a null home gives true && (null != 1), so it hides.
        if ((home == null || home.owner == null || home.owner != 1) && Business.mHome?.rightCode != 1) {
            // Pending swipes are cleared before detaching so no row stays half-swiped.
            swipeAction.clear()
            swipeAction.attachToRecyclerView(null)
            btnAdd.visibility = View.GONE
        } else {
            swipeAction.attachToRecyclerView(rvAlarm)
            btnAdd.visibility = View.VISIBLE
        }
        val device = subDevice
        // A null device or a null list yields an empty list, so the screen just shows no rows.
        val weatherSensorAlarms: ArrayList<AlarmBean> = device?.weatherSensorAlarms ?: ArrayList()
        alarms = weatherSensorAlarms
        val alarmAdapter = adapter
        // Sorting happens before the list reaches the adapter, so the full redraw below shows
        // ordered rows.
        ListSorter.sort(weatherSensorAlarms, ComparatorWrapper(ComparisonDispatcher(20), 12))
        alarmAdapter.items = weatherSensorAlarms as ArrayList<Any>
        alarmAdapter.notifyDataSetChanged()
    }
}
