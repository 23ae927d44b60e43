/*
 * Lets the user arrange which of a gateway's controllers are linked to its sub-device at index 1.
 * Everything sits in one RecyclerView: maxModules slot rows, then a separator row with addr -1,
 * then the gateway's unlinked controllers. onCreate and getData load the device, the sub-device
 * and the slot count, and refreshModuleList builds the combined list from them. During a drag,
 * onMove only records and highlights the target, and onSwipeEnd applies the move.
 * hasUnsavedChanges compares the on-screen slots with the stored links by their encoded param,
 * saveModules sends a new param through the presenter, and both back paths ask to save or discard
 * when the two differ.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2

import app.ui.adapter.ModuleListAdapter
import app.ui.adapter.SwipeListener
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import app.base.DeviceActionCallbackB
import click.ClickUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.LinkedController
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.bundle.BundleUtils
import app.device2.ProductModels
import app.device3.SubDeviceParamPresenter
import app.ui.adapter.ItemActionListener
import app.ui.adapter.ModuleViewHolder
import app.dialog.InfoDialog
import app.text2.ViewUtils
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.util2.AppUtils
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey
import java.util.Collections

class HWS019WRF_V2ControllerListFragment : BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB, SwipeListener {
    /**
     * Passed to Business.getSubDevice in getData to pick the sub-device whose links are edited.
     */
    private val subDeviceIndex = 1
    var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    private lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnSort: ImageButton
    private lateinit var rvSensor: RecyclerView
    lateinit var selectedAdapter: ModuleListAdapter
    lateinit var moduleTouchHelper: ModuleTouchHelper
    private var isAdmin = false
    /**
     * Slot count and also the separator's index in the adapter list. It starts at 9 and getData
     * overrides it from the gateway's controllerNum for unknown model codes; otherwise the last
     * value is kept.
     */
    var maxModules = 9
    /**
     * A value of -1 means no pending drag. onMove sets both positions and onSwipeEnd consumes them
     * and resets both to -1.
     */
    private var dragFrom = -1
    private var dragTo = -1
    var deviceId: String = ""
    /**
     * Linked controllers as stored on the sub-device. refreshModuleList pads this list with addr 0
     * placeholders until it has maxModules entries.
     */
    var selectedModules = ArrayList<ModuleBean>()
    /**
     * Gateway controllers that are not already linked by the same addr and port; they are shown
     * after the separator.
     */
    private var candidateModules = ArrayList<ModuleBean>()

    /**
     * Only the back key is consumed; any other key returns false. With no pending changes it pops
     * immediately; otherwise a non-cancelable dialog offers discard (pop) or save, matching the
     * btnBack handler in initView.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false

        if (!hasUnsavedChanges()) {
            popBackStack()
            return true
        }
        val builder = DialogBuilder(hostContext)
        builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
        builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { _: InfoDialog ->
            popBackStack()
        }
        builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { _: InfoDialog ->
            saveModules()
        }
        builder.setCancelable(false).show()
        return true
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // UPDATE_HOME_FRAGMENT only reloads the device and sub-device through getData; it does not
        // rebuild the list.
        if (BundleUtils.isMultiMessage(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_HOME_FRAGMENT -> {
                    getData()
                }
                else -> {}
            }
        } else if (msg.action == Action.UPDATE_LINKED_LCD) {
            // UPDATE_LINKED_LCD applies only when data1 matches this fragment's deviceId.
            val mid = msg.data1 as? String
            if (deviceId == mid) {
                val moduleList = msg.data2 as ArrayList<ModuleBean>

                // 将更新后的 moduleList 中的新数据添加到 selectedModules 中
                selectedModules.addAll(moduleList)
                // The adapter receives selectedModules alone here, without the separator or
                // candidates, until the next refreshModuleList.
                selectedAdapter.setItems(selectedModules);
            }
        }
    }

    /**
     * Reloads the stored links and candidates, discarding any on-screen arrangement, then rebuilds
     * the list; the same filtering as onCreate is repeated.
     */
    override fun onCancel() {
        AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
        //重置数据
        selectedModules = subDevice?.getV2WeatherStationLinkedControllers(true) ?: arrayListOf()
        candidateModules = Business.getV2WeatherControllers(deviceId).clone() as ArrayList<ModuleBean>
        // drop candidates that are already linked (same addr and port)
        var i = 0
        // The index only advances when nothing is removed, so the element that shifts into slot i
        // is still checked. Example: candidates (1,1),(2,1),(3,2) with (2,1) linked; (2,1) is
        // removed, i stays 1, and (3,2) is checked next.
        while (i < candidateModules.size) {
            val candidate = candidateModules[i]
            if (selectedModules.any { it.addr == candidate.addr && it.port == candidate.port }) {
                candidateModules.removeAt(i)
            } else {
                i++
            }
        }
        refreshModuleList()

    }

    override fun onNameChanged(name: String) {

    }

    override fun onConnect() {

    }

    /**
     * Applies a finished drag to the layout [0, maxModules) slots, maxModules separator, then
     * candidates. Nothing happens unless onMove recorded both positions.
     */
    override fun onSwipeEnd() {
        if(dragFrom==-1||dragTo==-1){
            return
        }
        when {
            // Dropped on a slot. The dragTo != maxModules test is already implied by dragTo <
            // maxModules.
            dragTo != maxModules && dragTo < maxModules -> {
                // A candidate dropped on a slot.
                if (dragFrom > maxModules) {
                    val item = selectedAdapter.list[dragTo]
                    // The target slot is an empty placeholder, so the candidate overwrites it and
                    // its old row is removed; the list shrinks by one row.
                    if (item.addr == 0) {
                        selectedAdapter.list[dragTo] = selectedAdapter.list[dragFrom]
                        selectedAdapter.list.removeAt(dragFrom)
                        selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                        selectedAdapter.notifyItemRemoved(dragFrom)
                    } else {
                        // The target slot is occupied, so the linked controller and the candidate
                        // trade places and the displaced controller lands among the candidates.
                        Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                        selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                    }
                } else {
                    // Slot to slot: the two slots simply swap.
                    Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                    selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                }
            }

            else -> {
                if (dragTo != maxModules) {
                    // Dropped below the separator. A candidate dragged among candidates just
                    // swaps.
                    if (dragFrom > maxModules) {
                        Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                        selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                    } else {
                        // A linked controller dragged into the candidate area. Inserting a
                        // placeholder at dragTo leaves dragFrom unshifted because dragFrom <
                        // maxModules < dragTo, so the swap puts the controller at dragTo and
                        // leaves an empty slot behind. Example with maxModules 9, from 2, to 11:
                        // the placeholder goes in at 11 and the swap moves the controller to 11,
                        // leaving the placeholder at 2.
                        selectedAdapter.list.add(dragTo, ModuleBean(addr = 0))
                        selectedAdapter.notifyItemInserted(dragTo)
                        Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                        selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                    }
                } else {
                    // Dropped on the separator itself. This only acts when the list holds exactly
                    // the slots plus the separator (no candidates): a placeholder is appended
                    // after the separator and swapped with the dragged slot. With candidates
                    // present the drop is ignored.
                    if (selectedAdapter.list.size == maxModules + 1) {
                        selectedAdapter.list.add(dragTo + 1, ModuleBean(addr = 0))
                        selectedAdapter.notifyItemInserted(dragTo + 1)
                        Collections.swap(selectedAdapter.list, dragFrom, dragTo + 1)
                        selectedAdapter.notifyItemMoved(dragFrom, dragTo + 1)
                    }
                }
            }
        }
        // Clears the drop-target highlight that onMove set, then rebinds every row.
        for (i in selectedAdapter.list) {
            i.isSelect = false;
        }
        selectedAdapter.notifyDataSetChanged()
        dragFrom = -1
        dragTo = -1
    }

    override fun onDisconnect() {

    }

    override fun onModeChanged(mode: Int) {

    }

    override fun getLayoutId(): Int {
        return R.layout.hws019wrf_controller_list_fragment
    }

    override fun onRetry() {

    }

    /**
     * btnBack mirrors the back-key handling in onKeyDown.
     */
    override fun initView() {
        ClickUtils.setSafeClickListener(btnBack) {
            if (hasUnsavedChanges()) {
                val builder = DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { _: InfoDialog ->
                    popBackStack()
                }
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { _: InfoDialog ->
                    saveModules()
                }
                builder.setCancelable(false).show()

            } else {
                popBackStack()
            }
        }
        selectedAdapter.listener =
            object : ItemActionListener {
                // A linked controller is released after confirmation: it moves below the
                // separator and the list is saved.
                override fun onAction(position: Int) {
                        val module = selectedAdapter.list[position]
                        run {
                            val builder =
                                DialogBuilder(hostContext)
                            builder.setMessage(getString(R.string.release_the_module_hint))
                            builder.setNegativeButton(
                                LocaleText.getText(StringKey.BUTTON_CANCEL)
                            ) { _: InfoDialog -> }
                            builder.setPositiveButton(
                                LocaleText.getText(StringKey.BUTTON_YES)
                            ) { _: InfoDialog ->
                                selectedAdapter.list.removeAt(position)
                                selectedAdapter.list.add(maxModules, module)
                                selectedAdapter.notifyItemRemoved(position)
                                selectedAdapter.notifyItemInserted(maxModules)
                                selectedAdapter.notifyItemRangeChanged(position, selectedAdapter.list.size - position)
                                selectedAdapter.notifyItemRangeChanged(maxModules, 2)
                                saveModules()
                            }
                            builder.setCancelable(false).show()
                        }
                }

                override fun onItemClick(position: Int) {}

                // Each holder bound by the adapter is passed to moduleTouchHelper.startDrag.
                override fun onHolderBound(holder: ModuleViewHolder) = moduleTouchHelper.startDrag(holder)
            }
        // Toggles between read-only and editable display for the same selectedModules.
        ClickUtils.setSafeClickListener(btnSort) {
            when (selectedAdapter.displayMode) {
                // Leaving edit mode drops the last list row and shrinks the list to a fixed 323 ×
                // 208 dp.
                DISPLAY_EDITABLE_MODE -> {
                    selectedAdapter.updateData(selectedModules, DISPLAY_READONLY_MODE, maxModules)
                    selectedAdapter.notifyDataSetChanged()
                    btnSort.setImageDrawable(requireContext().getDrawable(R.drawable.ic_sort))
                    selectedAdapter.list.removeAt(selectedAdapter.list.size - 1)
                    selectedAdapter.notifyItemRemoved(selectedAdapter.list.size)
                    ViewGroup.LayoutParams(AppUtils.dp2px(323f), AppUtils.dp2px(208f)).apply {
                        rvSensor.setLayoutParams(this)
                    }
                }

                DISPLAY_READONLY_MODE -> {
                    // Edit mode is entered only when the gateway's enabled flag is 1. It appends
                    // an addr 0 row and sizes the list to MATCH_PARENT (-1) in both directions.
                    if(mainDevice?.enabled==1){
                        selectedAdapter.updateData(selectedModules, DISPLAY_EDITABLE_MODE, maxModules)
                        selectedAdapter.notifyDataSetChanged()
                        btnSort.setImageDrawable(requireContext().getDrawable(R.drawable.ic_sort_active))
                        selectedAdapter.list.add(ModuleBean(addr = 0))
                        selectedAdapter.notifyItemInserted(selectedAdapter.list.size-1)
                        ViewGroup.LayoutParams(-1, -1).apply {
                            rvSensor.setLayoutParams(this)
                        }
                    }else{
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device id comes from the "MID" argument, defaulting to an empty string.
        deviceId = requireArguments().getString("MID","")
        // Editing rights require the current home's owner or rightCode to equal 1; with no home
        // the user is not an admin.
        isAdmin = Business.mHome?.let { it.owner == 1 || it.rightCode == 1 } ?: false
        // getData must run first because it sets subDevice, which is read on the next line.
        getData()
        selectedModules = subDevice?.getV2WeatherStationLinkedControllers(true) ?: arrayListOf()
        candidateModules = Business.getV2WeatherControllers(deviceId).clone() as ArrayList<ModuleBean>
        // drop candidates that are already linked (same addr and port)
        var i = 0
        while (i < candidateModules.size) {
            val candidate = candidateModules[i]
            if (selectedModules.any { it.addr == candidate.addr && it.port == candidate.port }) {
                candidateModules.removeAt(i)
            } else {
                i++
            }
        }
    }

    /**
     * Only records the positions and updates highlights; the list itself is reordered in
     * onSwipeEnd. A target inside the slots becomes the single highlighted row, while a target at
     * or past the separator just clears every highlight.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {
        dragFrom = fromPosition
        dragTo = toPosition
        when {
            toPosition < maxModules -> {
                selectedAdapter.list.forEachIndexed { index, dragItem ->
                    if (index != toPosition && dragItem.isSelect) {
                        dragItem.isSelect = false
                        selectedAdapter.notifyItemChanged(index, dragItem)
                    }
                    if (index == toPosition && !dragItem.isSelect) {
                        dragItem.isSelect = true
                        selectedAdapter.notifyItemChanged(index, dragItem)
                    }
                }
            }
            else -> {
                selectedAdapter.list.forEachIndexed { index, dragItem ->
                    if (index != toPosition && dragItem.isSelect) {
                        dragItem.isSelect = false
                        selectedAdapter.notifyItemChanged(index, dragItem)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds from stored data only when there are no pending edits, so returning to the screen
     * keeps an unsaved arrangement.
     */
    override fun onResume() {
        super.onResume()
        if (!hasUnsavedChanges()) {
            refreshModuleList()
        }
    }

    /**
     * Only logs the dismissed position; the list is not changed.
     */
    override fun onDismiss(position: Int) {
        GatewayHelper.logErrorWithNumber("position:", position, Logger, logTag)
    }

    /**
     * Binds the views and creates the adapter over selectedModules. It wires the touch helper back
     * to this fragment so that drags reach onMove and onSwipeEnd.
     */
    override fun initData() {
        presenter = SubDeviceParamPresenter()
        presenter.view = this
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSort = requireView().findViewById(R.id.btn_sort)
        rvSensor = requireView().findViewById(R.id.rv_sensor)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSort)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_CONTROLLER)
        selectedAdapter = ModuleListAdapter(hostContext, selectedModules, isAdmin)
        selectedAdapter.editable=true;
        selectedAdapter.notifyDataSetChanged()
        rvSensor.apply {
            layoutManager = LinearLayoutManager(hostContext)
            adapter = selectedAdapter
        }


        moduleTouchHelper = ModuleTouchHelper(ItemTouchCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN).apply {
            fragment = this@HWS019WRF_V2ControllerListFragment
        })
        moduleTouchHelper.attachToRecyclerView(rvSensor)
        // Admins start in editable mode with a full-size list. Other users get read-only mode, and
        // the sort button is made INVISIBLE, so it still takes layout space.
        if (isAdmin) {
            btnSort.visibility = View.VISIBLE
            selectedAdapter.updateData(selectedModules, DISPLAY_EDITABLE_MODE, maxModules)
            val lp = rvSensor.layoutParams
            lp.height = -1
            lp.width = -1
            rvSensor.layoutParams = lp
        } else {
            btnSort.visibility = View.INVISIBLE
            selectedAdapter.updateData(selectedModules, DISPLAY_READONLY_MODE, maxModules)
        }
        // Replaces the adapter items with the full slots, separator and candidates layout.
        refreshModuleList()
    }

    /**
     * Reloads mainDevice and subDevice from Business. A missing main device finishes the host
     * activity and returns, leaving subDevice and maxModules unchanged.
     */
    private fun getData() {
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Only unknown model codes read the slot count from the device's function JSON. Malformed
        // JSON is printed and the previous maxModules is kept.
        if (!ProductModels.isKnownModelCode(mainDevice!!.modelCode)) {
            val function = mainDevice?.function
            if (!function.isNullOrEmpty()) {
                try {
                    val property = Gson().fromJson<MainDevice.GatewayProperty>(
                        function,
                        object : TypeToken<MainDevice.GatewayProperty>() {

                        }.type
                    )
                    if (property.controllerNum != null) {
                        maxModules = property.controllerNum!!
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        }
        subDevice = Business.getSubDevice(deviceId,subDeviceIndex)
    }

    /**
     * Read-only mode never reports changes. Both sides are padded with (deviceId, 0) modules to
     * maxModules before encoding, so a shorter list whose missing entries would be empty slots
     * compares equal. Example: maxModules 9 with 7 visible items gets 2 placeholders.
     */
    fun hasUnsavedChanges(): Boolean {
        if (selectedAdapter.displayMode == DISPLAY_READONLY_MODE) {
            return false
        }
        val visibleItems = ArrayList(selectedAdapter.getVisibleItems())
        if (visibleItems.size < maxModules) {
            for (i in visibleItems.size..<maxModules) {
                visibleItems.add(i, ModuleBean(deviceId, 0))
            }
        }
        val newParam1 = ModuleBean.getControllerParamByModules(visibleItems)
        // Shadows the field: this is a fresh read of the stored links, not the on-screen list.
        val selectedModules = subDevice?.getV2WeatherStationLinkedControllers(true) ?: arrayListOf()
        if (selectedModules.size < maxModules) {
            for (i in selectedModules.size..<maxModules) {
                selectedModules.add(i, ModuleBean(deviceId, 0))
            }
        }
        val newParam2 = ModuleBean.getControllerParamByModules(selectedModules)
        if (newParam1 != newParam2) {
            return true
        }
        return false
    }

    /**
     * Nothing happens for non-admins. A disabled gateway and an unchanged layout each only show a
     * toast.
     */
    fun saveModules() {
        if (isAdmin) {
            if (mainDevice?.enabled == 1) {
                if (hasUnsavedChanges()) {
                    val linkedControllers = ArrayList<LinkedController>()
                    val modules = ArrayList(selectedAdapter.getVisibleItems())
                    for (i in modules.indices) {
                        val moduleBean = modules[i]
                        // Items with addr 1 are left out of the saved controller list; each other
                        // item keeps its addr, port and virtual flag.
                        if (moduleBean.addr == 1) {
                            continue
                        }
                        val linkedController = LinkedController(moduleBean.addr, moduleBean.port)
                        if (moduleBean.isVirtual) {
                            linkedController.isVirtual = true
                        }
                        linkedControllers.add(linkedController)
                    }
                    val subDevice = subDevice
                    if (subDevice != null) {
                        val param: String
                        param = LinkedController.getParamByLinkedControllers(linkedControllers)
                        // The new param is set on a copy, and the presenter receives the copy's
                        // param together with the unmodified subDevice.
                        var clone = subDevice.copy()
                        clone.setWeatherSensorLinkedControllersParam(param)
                        Logger.error(logTag, "param:" + clone.param)
                        presenter.sendSubDeviceParam(
                            Business.mHome?.hid ?: "",
                            mainDevice?.iotId ?: "",
                            clone.param,
                            subDevice
                        )
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
                }
            } else {
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
        }
    }

    /**
     * Builds the adapter list from fresh device data. Padding only adds placeholders, so a longer
     * selectedModules is not trimmed. Example: maxModules 9, 4 linked and 3 candidates give 4
     * controllers and 5 placeholders, the separator at 9, candidates at 10 to 12, 13 rows in all.
     */
    fun refreshModuleList() {
        getData()
        if (selectedModules.size < maxModules) {
            for (i in selectedModules.size..<maxModules) {
                selectedModules.add(i, ModuleBean(deviceId, 0))
            }
        }
        val dataList = ArrayList<ModuleBean>()
        dataList.addAll(selectedModules)
        dataList.add(ModuleBean(addr = -1))
        dataList.addAll(candidateModules)
        selectedAdapter.setItems(dataList)
    }

    companion object {
        const val DEFAULT_POSITION = 0
        /**
         * Compared against selectedAdapter.displayMode to tell read-only from editable display.
         */
        private const val DISPLAY_READONLY_MODE = 1
        private const val DISPLAY_EDITABLE_MODE = 2
    }

}
