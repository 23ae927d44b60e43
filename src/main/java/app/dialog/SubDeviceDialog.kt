/*
 * Bottom-anchored, full-width dialog that shows a two-column grid of sub-device panels for the id
 * in mid. Showing it registers it with the default EventBus and starts a PollingThread; dismissing
 * it unregisters it and interrupts that thread, so both live only while it is visible. dealMsg
 * reacts to 'multi' messages about status or home updates: it reloads data for mid, works out
 * whether the user owns the home or holds right code 1 on it, and posts a load task to the UI
 * thread of each host that is set.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bundle.BundleUtils
import app.device.hcs008frf.DispatchHandler
import app.dispatch4.TaggedDispatcher
import subdevice.PanelsLoadedTask
import subdevice.SubDevicesLoadedTask
import app.dispatch.PollingThread
import app.dispatch3.ViewDelegate
import app.ui.adapter.DevicePanelAdapter
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SubDeviceDialog(context: Context) :
    BaseDialog(context), DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    val adapter: DevicePanelAdapter
    /**
     * Key for every Business lookup in this class; each refresh reads its current value.
     */
    var mid: String = ""
    /**
     * Non-null only between onShow and onDismiss.
     */
    var refreshThread: PollingThread? = null
    /**
     * Fixed at true, so dealMsg takes the panel branch and not the SubDevicesLoadedTask branch.
     */
    val subDeviceMode = true
    var hostCallback: TaggedDispatcher? = null
    /**
     * Either host or both may be set; dealMsg posts one task per non-null host, so with both set
     * the adapter gets two updates.
     */
    var activity: RnActivity? = null
    var fragment: Fragment? = null
    val pendingAction: DispatchHandler

    /**
     * Loads and applies panels on the calling thread, without the hop to the UI thread that
     * dealMsg makes.
     */
    fun refreshSubDeviceList() {
        val devicePanels: ArrayList<DevicePanel> = Business.getSubDevicePanelsByMID(mid)
        adapter.setDevicePanels(mid, devicePanels)
    }

    /**
     * Delivered only while registered, between onShow and onDismiss. With no threadMode given,
     * EventBus uses POSTING, so this runs on the posting thread; that is why it uses the
     * runOnUiThread calls.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Local copies let the null checks smart-cast, since the mutable properties could change
        // between the check and the use.
        val thisActivity = activity
        val thisFragment = fragment

        val isMultiMsg = BundleUtils.isTarget(msg, "msg", "multi")
        if (isMultiMsg) {
            val shouldRefresh = when (msg.action) {
                Action.UPDATE_STATUS_CHANGE,
                Action.UPDATE_STATUS_COMPLETE,
                Action.UPDATE_HOME_FRAGMENT -> true

                else -> false
            }

            if (shouldRefresh) {
                if (subDeviceMode) {
                    val devicePanels: ArrayList<DevicePanel> =
                        Business.getSubDevicePanelsByMID(mid)
                    // && binds tighter than ||, so this is true when mHome has owner 1 or
                    // rightCode 1, and false when mHome is null.
                    val isOwner =
                        (Business.mHome != null && Business.mHome!!.owner != null && Business.mHome!!.owner == 1 || (Business.mHome != null) && (Business.mHome!!.rightCode != null) && (Business.mHome!!.rightCode == 1))

                    // The trailing 0 here and the 1 in the activity branch tell the two tasks
                    // apart.
                    if (thisFragment != null) {
                        val currentActivity: Activity? =
                            AppUtils.getBaseActivity(thisFragment)
                        // If getBaseActivity returns null, the fragment path posts nothing.
                        if (currentActivity != null) currentActivity.runOnUiThread(
                            PanelsLoadedTask(
                                this,
                                devicePanels,
                                isOwner,
                                0
                            )
                        )
                    }
                    if (thisActivity != null) {
                        thisActivity.runOnUiThread(
                            PanelsLoadedTask(
                                this,
                                devicePanels,
                                isOwner,
                                1
                            )
                        )
                    }
                } else {
                    // Same flow as the panel branch, but with full sub-device beans and
                    // SubDevicesLoadedTask.
                    val allSubDeviceBeansByMid =
                        Business.getAllSubDeviceBeansByMid(mid)
                    val isOwner: Boolean =
                        (Business.mHome != null && Business.mHome!!.owner != null && Business.mHome!!.owner == 1 || (Business.mHome != null) && (Business.mHome!!.rightCode != null) && (Business.mHome!!.rightCode == 1))

                    if (thisFragment != null) {
                        val currentActivity = AppUtils.getBaseActivity(thisFragment)
                        if (currentActivity != null) currentActivity.runOnUiThread(
                            SubDevicesLoadedTask(
                                this,
                                allSubDeviceBeansByMid,
                                isOwner,
                                0
                            )
                        )
                    }
                    if (thisActivity != null) {
                        thisActivity.runOnUiThread(
                            SubDevicesLoadedTask(
                                this,
                                allSubDeviceBeansByMid,
                                isOwner,
                                1
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        EventBus.getDefault().unregister(this)
        refreshThread?.interrupt()
        // A Thread cannot be restarted, so clearing the field lets the next onShow build a new
        // one.
        refreshThread = null
    }

    override fun onShow(dialogInterface: DialogInterface?) {
        // EventBus throws if a subscriber registers twice, so this depends on onDismiss having run
        // since the last show.
        EventBus.getDefault().register(this)
        refreshThread = PollingThread(this, 16)
        refreshThread?.start()
    }

    init {
        setContentView(R.layout.layout_dialog_sub_device)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.WindowEnterAnim)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(params)
        val subDeviceList = findViewById<RecyclerView>(R.id.recycler_sub_device)
        // Starts empty; rows arrive through refreshSubDeviceList or dealMsg.
        this.adapter =
            DevicePanelAdapter(this.context, ArrayList(), true)
        subDeviceList.layoutManager = GridLayoutManager(this.context, 2)
        subDeviceList.adapter = this.adapter
        this.adapter.spanHelper = ViewDelegate(this, 16)
        // Listening to its own show and dismiss events ties the EventBus subscription and the
        // polling to visibility.
        setOnShowListener(this)
        setOnDismissListener(this)
        pendingAction = DispatchHandler(this, 8)
    }

    companion object {
        const val defaultType = 0
    }
}
