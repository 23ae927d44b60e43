/*
 * Shows the timers of one port of a sub-device and refreshes that list whenever data may have
 * changed. onCreate reads the device keys from the arguments, and initData finds the views, builds
 * the adapter and swipe action, and starts the polling thread. loadTimers reads the sub-device
 * from the Business cache, parses and sorts its timers, and hands them to the adapter. It runs on
 * resume, after the presenter completes or reports an error, and on a matching event-bus message.
 * onDestroy interrupts the polling thread.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.TariffTimerAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.base.CompleteCallback
import handler.AddDeviceOwner
import app.device.handler.TimerListCallback
import app.device.handler.TimerFragmentCallback
import app.device.handler.TimerSwipeCallback
import sorting.ListSorter
import app.device3.SubDeviceParamRequest
import app.core.SortComparator
import app.text2.ViewUtils
import app.bundle.BundleUtils
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import app.device.hcs008frf.DispatchHandler
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.dispatch.PollingThread

class TimerFragment : BaseMvpFragment<SubDeviceParamRequest>(), CompleteCallback {

    // --- Properties ---
    var mid: String = ""
    var iotId: String = ""
    var addr: Int = 0
    /**
     * Default of 1 is replaced in onCreate, where a missing "port" argument yields 0.
     */
    var port: Int = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Created with the fragment, started in initData and interrupted in onDestroy.
     */
    var timerThread: PollingThread? = PollingThread(this, 25)

    // --- UI Components ---
    private lateinit var btnAdd: ImageButton
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var rvPlan: RecyclerView
    private lateinit var tvEmpty: TextView

    // --- Data Collections ---
    var timers: ArrayList<TimerBean> = arrayListOf()
    lateinit var adapter: TariffTimerAdapter

    // --- Helper Classes ---
    private lateinit var swipeAction: QMUIRVItemSwipeAction

    // --- Synchronization ---
    val lock = Any()

    // --- State ---
    var dataLoaded: Boolean = false
    /** Set while a swipe-delete dialog is open; the tick refresh skips the list meanwhile. */
    var pending: Boolean = false

    // --- Handler ---
    val refreshTask = DispatchHandler(this, 22)
    override fun complete() {
        // The presenter has finished, so the list is rebuilt from the cached sub-device.
        loadTimers()
    }

    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        // The list is reloaded even on failure, so it matches whatever the cache now holds.
        loadTimers()
    }

    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Both checks must pass; any other action, or a message without the "multi" value, is
        // ignored.
        if (BundleUtils.checkEquals(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {
            loadTimers()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_pluge_setting_timer
    }

    override fun initView() {
        ClickUtils.setOnClick(btnBack, TimerFragmentCallback(this, 0))
        ClickUtils.setOnClick(btnAdd, TimerFragmentCallback(this, 1))
        adapter.main = AddDeviceOwner(this)
        adapter.spare = TimerListCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing string arguments become "", so the Business lookups below then find no device.
        mid = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
    }

    /**
     * The thread is interrupted and cleared only while it is alive; a finished thread keeps its
     * reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerThread?.let {
            if (it.isAlive) {
                it.interrupt()
                timerThread = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again here so that results after a pause reach this
        // fragment.
        presenter.view = this
        mainDevice = Business.getMainDevice(mid)
        // With no main device the host activity is closed, and the title and list are not touched.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            tvTitle.text = LocaleText.getText(StringKey.TIMER_LIST_TITLE)
            loadTimers()
        }
    }

    override fun initData() {
        presenter = SubDeviceParamRequest()
        presenter.view = this
        btnAdd = requireView().findViewById(R.id.preset_tab_button_add)
        btnBack = requireView().findViewById(R.id.preset_titlebar_back)
        tvTitle = requireView().findViewById(R.id.translation_multisensor_led_day)
        rvPlan = requireView().findViewById(R.id.license_activity_textview)
        tvEmpty = requireView().findViewById(R.id.time_tab_base)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        UiConfigUtils.applyColorFilter(btnAdd, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
        // Built here but attached or detached in loadTimers, depending on the user's rights.
        swipeAction = QMUIRVItemSwipeAction(true, TimerSwipeCallback(this))
        adapter = TariffTimerAdapter(hostContext, timers, 1)
        rvPlan.layoutManager = LinearLayoutManager(hostContext)
        rvPlan.adapter = adapter
        // loadTimers uses the views, adapter and swipe action set up above, so it must not run
        // before initData.
        timerThread?.start()
    }

    fun loadTimers() {
        // Only the home owner or a member with right code 1 may add or swipe timers
        btnAdd.visibility = if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            swipeAction.attachToRecyclerView(rvPlan)
            View.VISIBLE
        } else {
            // Clearing before detaching drops any swipe state left on a row.
            swipeAction.clear()
            swipeAction.attachToRecyclerView(null)
            View.INVISIBLE
        }
        subDevice = Business.getSubDevice(mid, addr)
        // If the sub-device is gone, the activity closes and the adapter keeps its previous items.
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // A missing param for the port becomes "" through orEmpty, and a null parse result becomes
        // an empty list. Either way timers is a new list, so the adapter has to be given it again.
        timers = TimerBean.getTimersByParam(subDevice?.getTimerParamByPort(port).orEmpty(), port) ?: arrayListOf()
        // The sort runs in place on the new list before the adapter sees it.
        ListSorter.sortWith(timers, SortComparator(12))
        adapter.items = timers
        // A full refresh is used because the whole list object was replaced.
        adapter.notifyDataSetChanged()
    }
}
