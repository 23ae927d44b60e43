/*
 * Shows and reorders the external controllers linked to sub-device 1 of one main device, and sends
 * the new order back through the presenter. onCreate and refreshList split the main device's
 * controllers into linked slots and unlinked controllers, matched on addr plus port. The adapter
 * list is laid out as maxModules slot rows (empty beans pad unused slots), then one separator bean
 * with addr -1, then the unlinked controllers. Drag callbacks record a source and a target, and
 * onSwipeEnd rearranges the adapter list when the drag ends. Saving, the back key and onResume all
 * compare that list with the stored sub-device parameter through hasUnsavedChanges.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DeviceActionCallbackB
import org.greenrobot.eventbus.Subscribe
import app.device2.ProductModels
import app.device3.SubDeviceParamPresenter
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.ui.adapter.ModuleListAdapter
import app.ui.adapter.ItemActionListener
import app.ui.adapter.ModuleViewHolder
import app.dialog.InfoDialog
import app.ui.adapter.SwipeListener
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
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
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.Collections

/**
 * Acts as the presenter's view, receives swipe and drag callbacks from the touch helper, and
 * receives EventBus messages through dealMsg.
 */
class HIS019WRF_V3ControllerListFragment : BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB, SwipeListener {

    lateinit var titleView: TextView
    lateinit var backButton: ImageButton
    lateinit var sortButton: ImageButton
    lateinit var recyclerView: RecyclerView

    /**
     * Lateinit fields are first set in initData, so refreshList, hasUnsavedChanges and onSwipeEnd
     * must not run before it.
     */
    lateinit var selectedAdapter: ModuleListAdapter
    lateinit var moduleTouchHelper: ModuleTouchHelper

    /**
     * True only when the current home reports owner == 1 or rightCode == 1, and saveModules does
     * nothing without it.
     */
    var editable = false
    var mainDeviceId: String = ""
    /**
     * Index passed to Business.getSubDevice to pick which sub-device's linked controllers are
     * edited.
     */
    val subDeviceIndex = 1
    var subDevice: SubDevice? = null

    /**
     * After refreshList it also holds the padding beans, so its size is at least maxModules.
     */
    var linkedModules: ArrayList<ModuleBean> = ArrayList()
    /**
     * Controllers of the main device whose addr and port pair is not already linked.
     */
    var allControllers: ArrayList<ModuleBean> = ArrayList()
    var mainDevice: MainDevice? = null

    /**
     * Number of slot rows, and therefore the adapter index of the separator; loadDevices can
     * replace the default with controllerNum.
     */
    var maxModules = 9
    /**
     * dragFrom and dragTo stay -1 between drags, and onSwipeEnd only acts when both were set by
     * onMove.
     */
    var dragFrom = -1
    var dragTo = -1

    /**
     * Shows the saved hint, reloads linked and unlinked controllers from stored data, then
     * rebuilds the list, dropping any unsaved arrangement.
     */
    override fun onConnect() {
        AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
        linkedModules = subDevice?.getV2WeatherStationLinkedControllers(true) ?: ArrayList()
        allControllers = ArrayList(Business.getV2WeatherControllers(mainDeviceId))
        // Walks backwards so removeAt does not shift indices still to be visited, and break stops
        // after the first addr and port match.
        for (i in allControllers.indices.reversed()) {
            for (linkedModule in linkedModules) {
                if (linkedModule.addr == allControllers[i].addr && linkedModule.port == allControllers[i].port) {
                    allControllers.removeAt(i)
                    break
                }
            }
        }
        refreshList()
    }

    override fun onNameChanged(name: String) {
    }

    override fun onDisconnect() {
    }

    override fun onCancel() {
    }

    override fun onModeChanged(mode: Int) {
    }

    override fun getLayoutId(): Int = R.layout.activity_controller_list

    override fun onRetry() {
    }

    /**
     * Back pops the fragment without the unsaved-changes prompt that onKeyDown shows, and the sort
     * button triggers saveModules.
     */
    override fun initView() {
        ViewUtils.setOnClickListener(backButton) {
            popBackStack()
        }
        selectedAdapter.listener = object : ItemActionListener {
            override fun onAction(position: Int) {}

            override fun onItemClick(position: Int) {
                if (mainDevice?.enabled == 0) return
            }

            // Each bound holder is handed to moduleTouchHelper.startDrag.
            override fun onHolderBound(holder: ModuleViewHolder) = moduleTouchHelper.startDrag(holder)
        }
        ViewUtils.setOnClickListener(sortButton) {
            saveModules()
        }
    }

    /**
     * Mutates linkedModules in place by padding it. With 3 linked and maxModules 9, six empty
     * beans are added, so the separator sits at index 9 and unlinked controllers start at 10.
     */
    fun refreshList() {

        loadDevices()
        // loadDevices above may have changed maxModules, so padding uses the refreshed value.
        if (linkedModules.size < maxModules) {
            for (i in linkedModules.size until maxModules) {
                linkedModules.add(i, ModuleBean(mainDeviceId, 0))
            }
        }
        val moduleBeans = ArrayList<ModuleBean>()
        moduleBeans.addAll(linkedModules)
        // Separator between the linked slots and the remaining controllers
        moduleBeans.add(ModuleBean(addr = -1))
        // Unlinked controllers follow the separator, at indices greater than maxModules.
        moduleBeans.addAll(allControllers)
        selectedAdapter.setItems(moduleBeans)
    }

    /**
     * Runs the same split as onConnect, but only fills the lists; the adapter is built later in
     * initData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        val home = Business.mHome
        // A missing home leaves the screen read-only.
        editable = if (home == null) {
            false
        } else home.owner == 1 || home.rightCode == 1
        loadDevices()
        linkedModules = subDevice?.getV2WeatherStationLinkedControllers(true) ?: ArrayList()
        allControllers = ArrayList(Business.getV2WeatherControllers(mainDeviceId))

        for (i in allControllers.indices.reversed()) {
            for (linkedModule in linkedModules) {
                if (linkedModule.addr == allControllers[i].addr && linkedModule.port == allControllers[i].port) {
                    allControllers.removeAt(i)
                    break
                }
            }
        }
    }

    /**
     * Rebuilding only when nothing is pending keeps an unsaved arrangement intact when the
     * fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        if (!hasUnsavedChanges()) {
            refreshList()
        }
    }

    /**
     * Swipe dismissals only log the position and change nothing in the list.
     */
    override fun onDismiss(position: Int) {
        GatewayHelper.logErrorWithNumber("position:", position, Logger2, logTag)
    }

    /**
     * If the main device is gone, the host activity is finished and subDevice keeps its previous
     * value.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Only models unknown to ProductModels read controllerNum from the function JSON.
        // Malformed JSON is caught, and a null controllerNum keeps the current maxModules.
        if (!ProductModels.isKnownModelCode(mainDevice!!.modelCode)) {
            if (!mainDevice!!.function.isNullOrEmpty()) {
                try {
                    val p = Gson().fromJson<MainDevice.GatewayProperty>(mainDevice!!.function,
                        object : TypeToken<MainDevice.GatewayProperty>() {}.type).controllerNum
                    if (p != null) {
                        maxModules = p
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        }
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
    }

    /**
     * Builds the views and the adapter and attaches the drag helper, then renders the list built
     * in onCreate.
     */
    override fun initData() {

        presenter = SubDeviceParamPresenter()
        presenter.view = this

        titleView = requireView().findViewById(R.id.title)
        backButton = requireView().findViewById(R.id.back_button)
        sortButton = requireView().findViewById(R.id.sort_button)
        recyclerView = requireView().findViewById(R.id.recycler_view)

        titleView.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_CONTROLLER)

        selectedAdapter = ModuleListAdapter(hostContext, linkedModules, editable)
        selectedAdapter.editable = true
        selectedAdapter.notifyDataSetChanged()
        recyclerView.layoutManager = LinearLayoutManager(hostContext)
        recyclerView.adapter = selectedAdapter
        val itemTouchCallback = ItemTouchCallback(3)
        itemTouchCallback.fragment = this
        moduleTouchHelper = ModuleTouchHelper(itemTouchCallback)
        moduleTouchHelper.attachToRecyclerView(recyclerView)

        // Only editable users see the sort button and get a full-size list, with 2 passed to
        // updateData instead of 1.
        if (editable) {
            sortButton.visibility = View.VISIBLE
            selectedAdapter.updateData(linkedModules, 2, maxModules)
            val layoutParams = recyclerView.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            recyclerView.layoutParams = layoutParams
        } else {
            sortButton.visibility = View.INVISIBLE
            selectedAdapter.updateData(linkedModules, 1, maxModules)
        }
        refreshList()
    }

    /**
     * Highlights the hovered row while dragging, but only when it is a slot row. Over the
     * separator or unlinked rows, every highlight is cleared.
     */
    override fun onMove(previewPosition: Int, currentPosition: Int) {
        dragFrom = previewPosition
        dragTo = currentPosition

        if (currentPosition < maxModules) {
            for (i in 0 until selectedAdapter.list.size) {
                val item = selectedAdapter.list[i]
                if (i != currentPosition && item.isSelect) {
                    item.isSelect = false
                    selectedAdapter.notifyItemChanged(i, item)
                }
                if (i == currentPosition && !item.isSelect) {
                    item.isSelect = true
                    selectedAdapter.notifyItemChanged(i, item)
                }
            }
        } else {
            for (i in selectedAdapter.list.indices) {
                val item = selectedAdapter.list[i]
                if (i != currentPosition && item.isSelect) {
                    item.isSelect = false
                    selectedAdapter.notifyItemChanged(i, item)
                }
            }
        }
    }

    /**
     * The rules below key off the layout from refreshList: slots below maxModules, separator at
     * maxModules, unlinked rows above it. Slot 0 only ever receives the thermostatHtv113FrfV4
     * model.
     */
    override fun onSwipeEnd() {

        if (dragFrom != -1 && dragTo != -1) {
            if (dragTo == maxModules) {// Dropped on the separator: insert an empty slot after it and move the item there
                if (selectedAdapter.list.size == maxModules + 1) {

                    // This branch runs only when size is maxModules + 1, that is when no unlinked
                    // controllers follow the separator. The dragged item goes after the separator,
                    // and the new empty bean fills its old slot.
                    val bean1 = ModuleBean(addr = 0)
                    selectedAdapter.list.add(dragTo + 1, bean1)
                    selectedAdapter.notifyItemInserted(dragTo + 1)
                    Collections.swap(selectedAdapter.list, dragFrom, dragTo + 1)
                    selectedAdapter.notifyItemMoved(dragFrom, dragTo + 1)
                }
            } else if (dragTo < maxModules) {// The target is one of the linked slots
                val fromBean = selectedAdapter.list[dragFrom]
                if (dragFrom > maxModules) {// Dragged from the unlinked controllers into the linked slots

                    // This thermostat model always lands in slot 0 wherever it was dropped. It
                    // replaces an empty slot 0 and removes its unlinked row, or otherwise swaps
                    // with the current occupant.
                    if (fromBean.panel?.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                        if (selectedAdapter.list[0].addr == 0) {
                            selectedAdapter.list[0] = selectedAdapter.list[dragFrom]
                            selectedAdapter.list.removeAt(dragFrom)
                            selectedAdapter.notifyItemMoved(dragFrom, 0)
                            selectedAdapter.notifyItemRemoved(dragFrom)
                        } else {
                            Collections.swap(selectedAdapter.list, dragFrom, 0)
                            selectedAdapter.notifyItemMoved(dragFrom, 0)
                        }
                    } else if (selectedAdapter.list[dragTo].addr == 0) {
                        if (dragTo != 0) {
                            selectedAdapter.list[dragTo] = selectedAdapter.list[dragFrom]
                            selectedAdapter.list.removeAt(dragFrom)
                            selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                            selectedAdapter.notifyItemRemoved(dragFrom)
                        }
                    } else {
                        // Dropping on an occupied slot swaps the two items, so the displaced one
                        // moves to the unlinked position.
                        if (dragTo != 0) {
                            Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                            selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                        }
                    }
                } else if (fromBean.panel?.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                    Collections.swap(selectedAdapter.list, dragFrom, 0)
                    selectedAdapter.notifyItemMoved(dragFrom, 0)
                } else {
                    if (dragTo != 0) {
                        Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                        selectedAdapter.notifyItemMoved(dragFrom, dragTo)
                    }
                }
            } else if (dragFrom > maxModules) {
                Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                selectedAdapter.notifyItemMoved(dragFrom, dragTo)
            } else {
                // Unlinking a slot item: the empty bean inserted at dragTo lies above dragFrom, so
                // dragFrom stays valid. The swap then leaves the empty bean in the vacated slot
                // and the item among the unlinked rows.
                val moduleBean = ModuleBean(addr = 0)
                selectedAdapter.list.add(dragTo, moduleBean)
                selectedAdapter.notifyItemInserted(dragTo)

                Collections.swap(selectedAdapter.list, dragFrom, dragTo)
                selectedAdapter.notifyItemMoved(dragFrom, dragTo)
            }


            // Clears all drag highlights, then resets the drag markers so the next onSwipeEnd
            // needs a fresh onMove.
            for (module in selectedAdapter.list) {
                module.isSelect = false
            }
            selectedAdapter.notifyDataSetChanged()

            dragFrom = -1
            dragTo = -1
        }

    }

    /**
     * A multi message with UPDATE_HOME_FRAGMENT only reloads the device fields. UPDATE_LINKED_LCD
     * for this main device appends data2's beans and shows linkedModules alone.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.checkMsg(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {

                loadDevices()
            }
        } else if (msg.action == Action.UPDATE_LINKED_LCD) {
            val id = msg.data1 as? String
            if (mainDeviceId == id) {
                @Suppress("UNCHECKED_CAST")
                val lcds = msg.data2 as ArrayList<ModuleBean>
                linkedModules.addAll(lcds)
                selectedAdapter.setItems(linkedModules)
            }
        }
    }

    /**
     * Pads both lists to maxModules with empty beans, so trailing empty slots compare equal, then
     * compares their controller parameter values. When the adapter's displayMode is 1 it always
     * returns false.
     */
    fun hasUnsavedChanges(): Boolean {
        if (selectedAdapter.displayMode != 1) {
            val moduleBeans = ArrayList(selectedAdapter.getVisibleItems())
            if (moduleBeans.size < maxModules) {
                for (i in moduleBeans.size until maxModules) {
                    moduleBeans.add(i, ModuleBean(mainDeviceId, 0))
                }
            }
            val controllerParamByModules = ModuleBean.getControllerParamByModules(moduleBeans)
            // Compared against the sub-device's stored data, not linkedModules, so edits held in
            // the adapter count as changes.
            val linkedControllers = subDevice?.getV2WeatherStationLinkedControllers(true) ?: ArrayList()
            if (linkedControllers.size < maxModules) {
                for (i in linkedControllers.size until maxModules) {
                    linkedControllers.add(i, ModuleBean(mainDeviceId, 0))
                }
            }
            val newControllerParamByModules = ModuleBean.getControllerParamByModules(linkedControllers)
            return controllerParamByModules != newControllerParamByModules
        }
        return false
    }

    /**
     * Does nothing for non-editable users. A disabled gateway shows a hint, and an unchanged list
     * shows the saved hint instead of sending.
     */
    fun saveModules() {
        if (editable) {
            if (mainDevice?.enabled == 1) {
                if (hasUnsavedChanges()) {
                    val controllers = ArrayList<LinkedController>()
                    val allItems = ArrayList(selectedAdapter.getVisibleItems())
                    for (allItem in allItems) {
                        // Items with addr 1 are left out of the saved controllers, while each
                        // other item keeps its addr, port and virtual flag.
                        if (allItem.addr != 1) {
                            val item = LinkedController(allItem.addr, allItem.port)
                            if (allItem.isVirtual) {
                                item.isVirtual = true
                            }
                            controllers.add(item)
                        }
                    }
                    // Only a copy of the sub-device gets the new parameter, and both the updated
                    // parameter and the unchanged sub-device go to the presenter. A missing home
                    // or main device sends an empty string for the hid or iotId.
                    val subDevice = subDevice
                    subDevice?.let {
                        val param = LinkedController.getParamByLinkedControllers(controllers)
                        val newSubDevice = it.copy()
                        newSubDevice.setWeatherSensorLinkedControllersParam(param)
                        Logger2.logError(logTag, "param:${newSubDevice.param}")
                        presenter.sendSubDeviceParam(Business.mHome?.hid ?: "", mainDevice?.iotId ?: "", newSubDevice.param, it)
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
     * Returns true for back so the key is consumed. When changes are pending, a non-cancelable
     * dialog forces a choice between discard and save.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { dialog, which ->
                    AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
                    (dialog as InfoDialog).cancel()
                    dialog.dismiss()
                    // Discarding reloads from stored data and rebuilds the list before popping, so
                    // the adapter no longer holds the abandoned order.
                    linkedModules = subDevice?.getV2WeatherStationLinkedControllers(true) ?: ArrayList()
                    allControllers = ArrayList(Business.getV2WeatherControllers(mainDeviceId))
                    for (i in allControllers.indices.reversed()) {
                        for (linkedModule in linkedModules) {
                            if (linkedModule.addr == allControllers[i].addr && linkedModule.port == allControllers[i].port) {
                                allControllers.removeAt(i)
                                break
                            }
                        }
                    }
                    refreshList()
                    popBackStack()
                }
                // Saving calls saveModules and does not pop the fragment.
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { dialog, which ->
                    saveModules()
                }
                dialogBuilder.setCancelable(false).show()

            } else {
                popBackStack()
            }
            return true
        } else {
            return false
        }
    }

}
