/*
 * Shows the modules linked to a V7 weather station sub-device in two RecyclerViews: an ordered
 * selected list and an unselected list of the home's weather modules that are not yet linked.
 * onCreate works out whether the current home member may edit, loads the devices and takes both
 * module lists from the device data. initData wires the adapters and attaches the touch helper to
 * the selected list. refreshLists rebuilds both lists from the device each time the screen
 * resumes. The back key or the save action compares the selected list's encoded parameter with the
 * stored one, and saveModules sends a new linked-sensor parameter through SubDeviceParamPresenter.
 * EventBus messages either reload the device or append modules to the selected list.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

import app.base.DeviceActionCallbackB
import org.greenrobot.eventbus.Subscribe
import app.device3.SubDeviceParamPresenter
import app.dispatch4.TaggedDispatcher
import app.dispatch9.ActionDispatcher
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.ui.adapter.ModuleListAdapter2
import app.ui.devicestyle.HWS388WRF_V7ModuleListListener
import app.util3.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import app.bundle.BundleUtils
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.LinkedSensor
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class HWS388WRF_V7ModuleListFragment: BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB {

    var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null

    var deviceMid: String = ""
    private val subDeviceIndex: Int = 1

    private lateinit var titleView: TextView
    private lateinit var backButton: ImageButton
    private lateinit var sortButton: ImageButton
    private lateinit var rvSensor: RecyclerView
    private lateinit var tvUnselected: TextView
    private lateinit var rvUnselected: RecyclerView
    private lateinit var llUnselected: LinearLayout
    lateinit var selectedAdapter: ModuleListAdapter2
    private lateinit var unSelectedAdapter: ModuleListAdapter2

    lateinit var moduleTouchHelper: ModuleTouchHelper

    /**
     * This same list object is handed to selectedAdapter in initData and reassigned to its
     * mObjects in refreshLists and dealMsg, so edits to it show up in the selected list.
     */
    var selectedModules: ArrayList<ModuleBean> = ArrayList()
    private var weatherModules: ArrayList<ModuleBean> = ArrayList()
    /**
     * Starts as the same object as the initial weatherModules, but refreshLists replaces it with a
     * filtered clone, so removing unselected entries never changes weatherModules.
     */
    var unselectedModules: ArrayList<ModuleBean> = weatherModules
    /**
     * True only for a home owner or a member with rightCode 1. It decides the display mode,
     * whether the sort button and unselected section are shown, and whether saveModules does
     * anything.
     */
    var canEdit = false


    override fun getLayoutId(): Int {
        return R.layout.fragment_ws388_module_list
    }

    override fun initView() {

        ViewUtils.setOnClick(backButton, HWS388WRF_V7ModuleListListener(this, 2))

        selectedAdapter.listener = ActionDispatcher(this, 11)
        unSelectedAdapter.listener = TaggedDispatcher(this, 9)

        ViewUtils.setOnClick(sortButton, HWS388WRF_V7ModuleListListener(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        // Example: owner 0 with rightCode 1 grants editing; with no home at all, canEdit is false.
        canEdit = (Business.mHome != null) && (
                ((Business.mHome?.owner != null) && (Business.mHome?.owner == 1)) || ((Business.mHome?.rightCode != null) && (Business.mHome?.rightCode == 1))
                )
        // Must come before reading the linked modules, because the list is taken from the
        // subDevice that loadDevice sets.
        loadDevice()
        selectedModules = subDevice?.getV7WeatherStationLinkedModules(true) ?: ArrayList()
        weatherModules = Business.getWeatherModules(deviceMid)
    }

    override fun initData() {
        presenter = SubDeviceParamPresenter()
        presenter?.view = this

        titleView = requireView().findViewById(R.id.title)
        backButton = requireView().findViewById(R.id.ib_back)
        sortButton = requireView().findViewById(R.id.sort_btn)
        rvSensor = requireView().findViewById(R.id.rv_sensor)
        tvUnselected = requireView().findViewById(R.id.tv_unselected)
        rvUnselected = requireView().findViewById(R.id.rv_unselected)
        llUnselected = requireView().findViewById(R.id.ll_unselected)

        TextViewUtils.applyNavigationTitleFont(titleView)
        TextViewUtils.applyImportantIcon(backButton)
        TextViewUtils.applyImportantIcon(sortButton)
        UiConfigUtils.applyFontStyle(tvUnselected, UiConfigHolder.getUiConfig().fontStyle.level_2_content)

        titleView.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_SENSOR)

        tvUnselected.text = LocaleText.getText(StringKey.ROOM_SETTINGS_UNSELECTED)

        // The cast keeps the same list object, so the adapter works on selectedModules directly
        // rather than on a copy.
        selectedAdapter = ModuleListAdapter2(hostContext, selectedModules as ArrayList<Any>, canEdit)
        selectedAdapter.selectionMode = true
        selectedAdapter.notifyDataSetChanged()
        rvSensor.layoutManager = LinearLayoutManager(hostContext)
        rvSensor.adapter = selectedAdapter

        // This starts with all weather modules; refreshLists at the end of initData replaces the
        // items with the filtered list.
        unSelectedAdapter = ModuleListAdapter2(hostContext, weatherModules as ArrayList<Any>, false)
        unSelectedAdapter.selectionMode = false
        unSelectedAdapter.notifyDataSetChanged()
        rvUnselected.layoutManager = LinearLayoutManager(hostContext)
        rvUnselected.adapter = unSelectedAdapter

        //ItemTouchCallback
        val itemTouchCallback = ItemTouchCallback(4)
        itemTouchCallback.fragment = this
        moduleTouchHelper = ModuleTouchHelper(itemTouchCallback)
        // Touch handling applies only to the selected list; the unselected list gets no touch
        // helper.
        moduleTouchHelper.attachToRecyclerView(rvSensor)

        if (canEdit) {
            sortButton.visibility = View.VISIBLE
            selectedAdapter.displayMode = 2
            selectedAdapter.notifyDataSetChanged()

            llUnselected.visibility = View.VISIBLE
            // Reassigning the params through the setter, rather than only changing the fields, is
            // what makes the view lay itself out again with the new size.
            val params = rvSensor.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            rvSensor.layoutParams = params  // 关键：重新赋值回去
        } else {
            sortButton.visibility = View.INVISIBLE
            selectedAdapter.displayMode = 1
            selectedAdapter.notifyDataSetChanged()
            llUnselected.visibility = View.GONE
        }

        refreshLists()
    }

    override fun onResume() {
        super.onResume()
        refreshLists()
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.containsKeyValue(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                loadDevice()
            }
        } else if (msg.action == Action.UPDATE_LINKED_LCD) {
            // A non-string data1 gives null, which never equals deviceMid, so the message is
            // ignored.
            val mid = msg.data1 as? String

            if (deviceMid == mid) {
                val sensors = msg.data2 as ArrayList<ModuleBean>
                // Incoming modules are appended as given, with no check for an addr that is
                // already in the list.
                selectedModules.addAll(sensors)
                selectedAdapter.mObjects = selectedModules as ArrayList<Any>
                selectedAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Also called from dealMsg and refreshLists, so the device objects are re-read from Business
     * each time; a missing main device closes the activity.
     */
    fun loadDevice() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(deviceMid, subDeviceIndex)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The back key is always consumed; the dialog appears only when hasChanges reports
                // a difference from the stored list.
                if (hasChanges()) {
                    val saveDialog = DialogBuilder(hostContext)
                    saveDialog.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    saveDialog.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        HWS388WRF_V7ModuleListListener(this, 0)
                    )
                    saveDialog.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        HWS388WRF_V7ModuleListListener(this, 1)
                    )
                    saveDialog.setCancelable(false).show()
                } else {
                    goBack()
                }

                return true
            }
            else -> {

            }
        }

        return false
    }

    /**
     * Encodes the adapter's current list and the device's stored linked modules with the same
     * method and compares the two results. In display mode 1 it always returns false.
     */
    fun hasChanges(): Boolean {
        if (selectedAdapter.displayMode == 1) { // normal mode
            // do nothing because you can not modify module order
        } else {
            val param = ModuleBean.getParamByModules((selectedAdapter.mObjects as ArrayList<ModuleBean>))
            val oriParam =
                ModuleBean.getParamByModules(subDevice?.getV7WeatherStationLinkedModules(true) ?: ArrayList())
            if (param != oriParam) return true
        }

        return false
    }

    /**
     * Exits early in three cases: editing not allowed (silently), gateway not enabled (enabled
     * must be exactly 1), or nothing changed (shows the saved hint).
     */
    fun saveModules() {
        if (!canEdit) {
            return
        }

        if (mainDevice == null || mainDevice?.enabled == null || mainDevice?.enabled != 1) {
            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            return
        }

        if (!hasChanges()) {
            AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
            return
        }

        val sensors = ArrayList<LinkedSensor>()
        for (i in 0 until (selectedAdapter.mObjects as ArrayList<ModuleBean>).size) {
            val module = (selectedAdapter.mObjects as ArrayList<ModuleBean>).get(i)

            // Example: selected addrs [1, 5, 7] produce linked sensors for 5 and 7 only, in that
            // order, each keeping its LCD icon and virtual flag.
            if (module.addr != 1) {
                // not main sensor
                val sensor = LinkedSensor(module.addr, module.lcdIcon)
                if (module.isVirtual) {
                    sensor.isVirtual = true
                }
                sensors.add(sensor)
            }
        }

        subDevice?.let {
            val param = LinkedSensor.Companion.getParamByV7LinkedSensors(sensors)
            val copy = it.copy()
            copy.setWeatherSensorLinkedSensorsParam(param)
            Logger2.logError(tag, "param:" + copy.param)
            // A missing home id or iotId is sent as an empty string instead of stopping the send.
            presenter?.sendSubDeviceParam(Business.mHome?.hid ?: "", mainDevice?.iotId ?: "", copy.param, it)
        }
    }

    /**
     * Shows the saved hint, then rebuilds both lists from the device data.
     */
    override fun onCancel() {
        AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
        refreshLists()
    }

    fun refreshLists() {
        loadDevice()
        // Re-reads the stored linked modules, so the lists reflect the latest device data.
        val oldModules = subDevice?.getV7WeatherStationLinkedModules(true) ?: ArrayList()
        // Only the first three positions are overwritten from the stored list, and only when both
        // lists have at least three entries; later entries keep any local changes. Example: 5
        // selected and 4 stored replaces indices 0 to 2 and keeps 3 and 4.
        if (selectedModules.size >= 3 && oldModules.size >= 3) {
            for (i in 0 until 3) {
                selectedModules[i] = oldModules[i]
            }
        }
        selectedAdapter.mObjects = selectedModules as ArrayList<Any>
        selectedAdapter.notifyDataSetChanged()
        // Works on a clone so that removing linked modules leaves weatherModules intact for the
        // next refresh.
        unselectedModules = weatherModules.clone() as ArrayList<ModuleBean>
        var i = 0
        while (i < unselectedModules.size) {
            if (selectedModules != null && !selectedModules.isEmpty()) {
                for (module in selectedModules) {
                    if (module.addr == unselectedModules[i].addr) {
                        unselectedModules.removeAt(i)
                        // Stepping back after removeAt keeps the index on the element that slid
                        // into the removed slot. Example: addrs [2, 3, 4] with 3 selected removes
                        // index 1, and the next check is on addr 4.
                        i--
                        break
                    }
                }
            }
            i++
        }
        unSelectedAdapter.mObjects = unselectedModules as ArrayList<Any>
        unSelectedAdapter.notifyDataSetChanged()
    }

    /**
     * These DeviceActionCallbackB callbacks are empty, so this screen ignores name, mode, retry,
     * connect and disconnect events.
     */
    override fun onNameChanged(name: String) {

    }

    override fun onModeChanged(mode: Int) {

    }

    override fun onRetry() {

    }

    override fun onConnect() {

    }

    override fun onDisconnect() {

    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
