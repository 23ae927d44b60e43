/*
 * Lets a user arrange which external sensor modules are linked to a gateway's sub-device, all
 * shown in one RecyclerView list. onCreate and getData load the gateway, its sub-device at index 1
 * and the slot count. refreshModuleList then builds the list as slotCount slots padded with empty
 * modules, one divider module with addr -1, and the gateway's modules that are not already linked.
 * A drag goes through onMove, which records the positions and highlights an allowed target, and
 * then onSwipeEnd, which applies the move to the adapter's list and resets the drag state.
 * hasUnsavedChanges compares the edited list with the stored sub-device, and saveModules turns the
 * list into LinkedSensor entries and sends a changed copy of the sub-device through the presenter.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2

import app.ui2.SensorListClickAction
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
import app.base.DeviceActionCallbackB
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.LinkedSensor
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.dispatch3.ViewDelegate
import org.greenrobot.eventbus.Subscribe
import app.device2.ProductModels
import app.device3.SubDeviceParamPresenter
import app.text2.ViewUtils
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import java.util.Collections

/**
 * 外置传感器
 */

class HWS019WRF_V2SensorListFragment : BaseMvpFragment<SubDeviceParamPresenter>(),
    DeviceActionCallbackB, SwipeListener {

    /**
     * Gateway looked up by mainDeviceId. getData reassigns it and finishes the host activity when
     * it is not found.
     */
    var mainDevice: MainDevice? = null
    /**
     * Sub-device at subDeviceIndex of the gateway. Its stored linked modules are the baseline for
     * onCancel and for hasUnsavedChanges.
     */
    private var subDevice: SubDevice? = null
    private lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnSort: ImageButton
    private lateinit var rvSensor: RecyclerView
    lateinit var selectedAdapter: ModuleListAdapter
    lateinit var moduleTouchHelper: ModuleTouchHelper
    /**
     * Set in onCreate to true when the current home's owner or rightCode equals 1. It picks the
     * adapter mode in initData, and saveModules returns at once when it is false.
     */
    private var canEdit = false         //只有主用户才能编辑
    /**
     * Gateway id read from the "MID" argument in onCreate. It is used for the Business lookups and
     * for the empty padding modules.
     */
    var mainDeviceId: String = ""      //网关
    /**
     * Fixed index that getData passes to Business.getSubDevice.
     */
    private val subDeviceIndex = 1

    override fun getLayoutId(): Int = R.layout.fragment_scene_sensor_list


    /**
     * Modules in the slot section. refreshModuleList pads this list in place with empty modules up
     * to slotCount.
     */
    var linkedModules = ArrayList<ModuleBean>()
    /**
     * Gateway modules not already linked, shown after the divider. onCreate and onCancel fill it.
     */
    private var availableModules = ArrayList<ModuleBean>()
    /**
     * Number of slots before the divider. It starts at 9, and getData replaces it with the
     * gateway's sensorNum only for model codes that ProductModels does not know.
     */
    var slotCount: Int = 9
    /**
     * Adapter positions of the current drag. -1 means no drag, and onSwipeEnd does nothing until
     * onMove has set both positions.
     */
    private var dragFromPosition = -1
    private var dragToPosition = -1

    /**
     * Consumes the back key. With unsaved changes it shows a non-cancelable dialog whose discard
     * and save buttons use SensorListClickAction codes 2 and 3; otherwise it pops the back stack.
     * Other keys return false so the host can handle them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                dialogBuilder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    SensorListClickAction(this, 2)
                )
                dialogBuilder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                    SensorListClickAction(this, 3)
                )
                dialogBuilder.setCancelable(false).show()
            } else {
                popBackStack()
            }
            return true
        }
        return false
    }

    /**
     * In multi mode only UPDATE_HOME_FRAGMENT is handled, and it reloads the gateway data. An
     * UPDATE_LINKED_LCD event for this gateway (data1 equal to mainDeviceId) appends data2's
     * modules to linkedModules and shows linkedModules alone, without the divider or the available
     * section.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (msg.mode == "multi") {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                getData()
            }
        } else if (msg.action == Action.UPDATE_LINKED_LCD) {
            if (mainDeviceId == msg.data1 as? String) {
                val lcdModules = msg.data2 as ArrayList<ModuleBean>
                linkedModules.addAll(lcdModules)
                selectedAdapter.setItems(linkedModules)
            }
        }
    }

    /**
     * Drops local edits. It rebuilds linkedModules from the stored sub-device and availableModules
     * from the gateway, takes the linked modules out of the available list, and redraws through
     * refreshModuleList.
     */
    override fun onCancel() {
        AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
        linkedModules =
            subDevice?.getV2WeatherStationLinkedModules(true) ?: arrayListOf()
        // Gateways of the two listed switch models read their modules from getV13WeatherModules;
        // all other gateways read from getV2WeatherModules.
        availableModules = if (mainDevice?.modelCode == ProductModels.switchHws388WrfV13.modelCode
            || mainDevice?.modelCode == ProductModels.switchHws397WrfV12.modelCode
        ) {
            ArrayList(Business.getV13WeatherModules(mainDeviceId))
        } else {
            ArrayList(Business.getV2WeatherModules(mainDeviceId))
        }
        // 已连接的模块从可选列表中移除
        var i = 0
        // Removes entries without advancing i. After removeAt(i) the next module shifts into index
        // i, so continue@loop checks that index again. Example: available addrs [5, 7, 8] and
        // linked [7]: i=0 keeps 5, i=1 removes 7, then 8 sits at i=1 and is kept.
        loop@ while (i < availableModules.size) {
            for (m in linkedModules) {
                if (linkedModules.isNotEmpty() && m.addr == availableModules[i].addr) {
                    availableModules.removeAt(i)
                    continue@loop
                }
            }
            i++
        }
        refreshModuleList()
    }

    override fun onConnect() {

    }

    override fun onNameChanged(name: String) {

    }

    override fun onModeChanged(mode: Int) {

    }

    /**
     * Applies a finished drag using the positions onMove recorded. Indexes below slotCount are
     * slots, index slotCount is the divider, and higher indexes are available modules. With
     * slotCount 9, for example, 0-8 are slots, 9 is the divider and 10 onward are available.
     */
    override fun onSwipeEnd() {
        if (dragFromPosition == -1 || dragToPosition == -1) return
        // Dropped on the divider. This is handled only when the list has no available modules
        // (size slotCount + 1). With slotCount 9 and a drag from 3, an empty module is inserted at
        // 10, then 3 and 10 swap. The module ends up below the divider and slot 3 is left empty.
        if (dragToPosition == slotCount) {
            //刚好在插槽的第一个
            if (selectedAdapter.list.size == slotCount + 1) {
                //这里因为要刚好保留一个 空槽
                val module = ModuleBean(addr = 0)
                selectedAdapter.list.add(dragToPosition + 1, module)
                selectedAdapter.notifyItemInserted(dragToPosition + 1)
                Collections.swap(
                    selectedAdapter.list,
                    dragFromPosition,
                    dragToPosition + 1
                )
                selectedAdapter.notifyItemMoved(dragFromPosition, dragToPosition + 1)
            }
        } else if (dragToPosition < slotCount) {
            // Slot 0 only accepts a module whose panel model code is one of the five listed sensor
            // models. Any other source, including one with no panel, ends the drop with nothing
            // moved.
            if (dragToPosition == 0) {
                val module = selectedAdapter.list[dragFromPosition]
                if (module.panel?.modelCode != ProductModels.sensorHcs014Arf.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs888ArfV1.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs0600Arf.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs802Arf.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs015Arf.modelCode
                ) {
                    return
                }
            }
            // A drag out of slot 0 swaps with the target, so the target must also be able to sit
            // in slot 0. That means a module with no panel or one of the same five models;
            // anything else ends the drop.
            if (dragFromPosition == 0) {
                val module = selectedAdapter.list[dragToPosition]
                if (module.panel != null
                    && module.panel?.modelCode != ProductModels.sensorHcs014Arf.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs888ArfV1.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs0600Arf.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs802Arf.modelCode
                    && module.panel?.modelCode != ProductModels.sensorHcs015Arf.modelCode
                ) {
                    return
                }
            }
            // The source is an available module. A real target (addr not 0) swaps places with it,
            // which sends the old slot module below the divider. An empty target is overwritten
            // and the source row removed, so the available list shrinks by one.
            if (dragFromPosition > slotCount) {
                val module = selectedAdapter.list[dragToPosition]
                if (module.addr != 0) {
                    Collections.swap(
                        selectedAdapter.list,
                        dragFromPosition,
                        dragToPosition
                    )
                    selectedAdapter.notifyItemMoved(dragFromPosition, dragToPosition)
                } else {
                    //如果目标的模块并不存在
                    selectedAdapter.list[dragToPosition] =
                        selectedAdapter.list[dragFromPosition]
                    selectedAdapter.list.removeAt(dragFromPosition)
                    selectedAdapter.notifyItemMoved(dragFromPosition, dragToPosition)
                    selectedAdapter.notifyItemRemoved(dragFromPosition)
                }
            } else {
                // Both positions are slots, so they simply swap.
                Collections.swap(
                    selectedAdapter.list,
                    dragFromPosition,
                    dragToPosition
                )
                selectedAdapter.notifyItemMoved(dragFromPosition, dragToPosition)
            }
        } else {
            //如果当前已经在最后面了
            if (dragFromPosition > slotCount) {
                Collections.swap(
                    selectedAdapter.list,
                    dragFromPosition,
                    dragToPosition
                )
                selectedAdapter.notifyItemMoved(dragFromPosition, dragToPosition)
            } else {
                val module = ModuleBean(addr = 0)             //把当前的用empty模块代替
                // A slot module leaving the slots. The empty module is inserted at the target and
                // then swapped with the source, so the number of slots stays the same. For
                // example, a drag from 2 to 12 leaves an empty module at 2 and the dragged module
                // at 12.
                selectedAdapter.list.add(dragToPosition, module)
                selectedAdapter.notifyItemInserted(dragToPosition)
                Collections.swap(
                    selectedAdapter.list,
                    dragFromPosition,
                    dragToPosition
                )
                selectedAdapter.notifyItemMoved(dragFromPosition, dragToPosition)
            }
        }
        // Clears the highlights onMove set. The drag positions are then reset so that another
        // onSwipeEnd without a new onMove returns at once.
        selectedAdapter.list.forEach {
            it.isSelect = false
        }
        selectedAdapter.notifyDataSetChanged()
        dragFromPosition = -1
        dragToPosition = -1
    }

    override fun onRetry() {

    }

    /**
     * Binds the back and sort buttons to SensorListClickAction codes 0 and 1, and the adapter
     * listener to ViewDelegate code 11. It reads selectedAdapter, so initData must have run first
     * or the lateinit access throws.
     */
    override fun initView() {
        ClickUtils.setClickListener(
            btnBack,
            SensorListClickAction(this, 0)
        )
        selectedAdapter.listener = ViewDelegate(this, 11)
        ClickUtils.setClickListener(
            btnSort,
            SensorListClickAction(this, 1)
        )
    }

    /**
     * Creates the presenter, finds the views, builds the adapter over linkedModules and attaches
     * drag support, then fills the list through refreshModuleList.
     */
    override fun initData() {
        presenter = SubDeviceParamPresenter()
        presenter.setView(this)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.ib_back)
        btnSort = requireView().findViewById(R.id.ib_add)
        rvSensor = requireView().findViewById(R.id.rv_sensor)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSort)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_SENSOR)
        //先加载成员-已连接的
        selectedAdapter = ModuleListAdapter(hostContext, linkedModules, canEdit)
        selectedAdapter.editable = true
        selectedAdapter.notifyDataSetChanged()
        rvSensor.layoutManager = LinearLayoutManager(hostContext)
        rvSensor.adapter = selectedAdapter
        //拖拽相关
        val itemTouchCallback = ItemTouchCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
        //绑定拖动手势
        itemTouchCallback.fragment = this
        moduleTouchHelper = ModuleTouchHelper(itemTouchCallback)
        moduleTouchHelper.attachToRecyclerView(rvSensor)
        // Editors get a visible sort button, adapter mode 2 and a RecyclerView stretched to match
        // its parent. Others get mode 1 and an INVISIBLE sort button, which still takes up layout
        // space.
        if (canEdit) {
            btnSort.visibility = View.VISIBLE
            selectedAdapter.updateData(
                linkedModules,
                2,
                slotCount
            )
            //修改recyclerview的高度
            val mParams = rvSensor.layoutParams
            mParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            mParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rvSensor.layoutParams = mParams
        } else {
            btnSort.visibility = View.INVISIBLE
            selectedAdapter.updateData(
                linkedModules,
                1,
                slotCount
            )
        }
        refreshModuleList()
    }

    /**
     * Records the drag positions and updates the highlights. Rows other than the target lose
     * isSelect, and the target gains it only when onSwipeEnd would accept the drop under the same
     * slot-0 rules. A target at or below the divider is never highlighted.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {
        //根据当前拖拽的模块判断能不能拖拽到目标位置
        dragFromPosition = fromPosition
        dragToPosition = toPosition
        if (toPosition < slotCount) {
            for (i in 0 until selectedAdapter.list.size) {
                val item = selectedAdapter.list[i]
                if (toPosition != i && item.isSelect) {
                    item.isSelect = false
                    selectedAdapter.notifyItemChanged(i, item)
                }
                if (toPosition == i && !item.isSelect) {
                    // The target is slot 0. A source outside the five sensor models skips the
                    // highlight through continue.
                    if (i == 0) {
                        val fromModule =
                            selectedAdapter.list[dragFromPosition]
                        if (fromModule.panel?.modelCode != ProductModels.sensorHcs014Arf.modelCode
                            && fromModule.panel?.modelCode != ProductModels.sensorHcs888ArfV1.modelCode
                            && fromModule.panel?.modelCode != ProductModels.sensorHcs0600Arf.modelCode
                            && fromModule.panel?.modelCode != ProductModels.sensorHcs802Arf.modelCode
                            && fromModule.panel?.modelCode != ProductModels.sensorHcs015Arf.modelCode
                        ) {
                            continue
                        }
                        item.isSelect = true
                        selectedAdapter.notifyItemChanged(i, item)
                    } else if (dragFromPosition == 0) {
                        val targetModule = selectedAdapter.list[i]
                        if (targetModule.panel == null
                            || targetModule.panel?.modelCode == ProductModels.sensorHcs014Arf.modelCode
                            || targetModule.panel?.modelCode == ProductModels.sensorHcs888ArfV1.modelCode
                            || targetModule.panel?.modelCode == ProductModels.sensorHcs0600Arf.modelCode
                            || targetModule.panel?.modelCode == ProductModels.sensorHcs802Arf.modelCode
                            || targetModule.panel?.modelCode == ProductModels.sensorHcs015Arf.modelCode
                        ) {
                            item.isSelect = true
                            selectedAdapter.notifyItemChanged(i, item)
                        } else {
                            item.isSelect = false
                            selectedAdapter.notifyItemChanged(i, item)
                        }
                    } else {
                        item.isSelect = true
                        selectedAdapter.notifyItemChanged(i, item)
                    }
                }
            }
        } else {
            for (i in 0 until selectedAdapter.list.size) {
                val item = selectedAdapter.list[i]
                if (toPosition != i && item.isSelect) {
                    item.isSelect = false
                    selectedAdapter.notifyItemChanged(i, item)
                }
            }
        }
    }

    /**
     * A swipe-dismiss only logs the position; the list is left unchanged.
     */
    override fun onDismiss(position: Int) {
        Logger2.logError(tag, "position:$position")
    }


    /**
     * Rebuilds the list only when nothing is unsaved, so coming back to the screen does not throw
     * away a rearrangement in progress.
     */
    override fun onResume() {
        super.onResume()
        if (!hasUnsavedChanges()) {
            refreshModuleList()
        }
    }

    /**
     * Loads data before any view exists: the gateway id, the edit right, the gateway and
     * sub-device through getData, and then the linked and available modules that initData and
     * refreshModuleList display.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        canEdit =
            Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
        getData()
        linkedModules =
            subDevice?.getV2WeatherStationLinkedModules(true) ?: arrayListOf()
        availableModules = if (mainDevice?.modelCode == ProductModels.switchHws388WrfV13.modelCode
            || mainDevice?.modelCode == ProductModels.switchHws397WrfV12.modelCode
        ) {
            ArrayList(Business.getV13WeatherModules(mainDeviceId))
        } else {
            ArrayList(Business.getV2WeatherModules(mainDeviceId))
        }
        // 已连接的模块从可选列表中移除
        var i = 0
        // Same in-place removal as in onCancel: i stays put after a removal so the shifted entry
        // is checked too.
        loop@ while (i < availableModules.size) {
            for (m in linkedModules) {
                if (linkedModules.isNotEmpty() && m.addr == availableModules[i].addr) {
                    availableModules.removeAt(i)
                    continue@loop
                }
            }
            i++
        }
    }

    override fun onDisconnect() {

    }

    /**
     * Refreshes mainDevice and subDevice from Business. A missing gateway finishes the host
     * activity and returns before subDevice is updated.
     */
    fun getData() {
        val mainDevice = Business.getMainDevice(mainDeviceId)
        this.mainDevice = mainDevice
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // For a model code that ProductModels does not know, the slot count comes from the
        // gateway's function JSON. A parse error is only printed and slotCount keeps its value, as
        // it also does when the JSON has no sensorNum.
        if (!ProductModels.isKnownModelCode(mainDevice.modelCode)) {
            this.mainDevice?.function?.let {
                if (it.isNotEmpty()) {
                    try {
                        val gson = Gson()
                        val property = gson.fromJson<MainDevice.GatewayProperty>(
                            it,
                            object :
                                TypeToken<MainDevice.GatewayProperty>() {}.type
                        )
                        property.sensorNum?.let { num -> slotCount = num }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
    }

    /**
     * Rebuilds the adapter list from linkedModules and availableModules. It calls getData first so
     * that slotCount and the devices are current.
     */
    fun refreshModuleList() {
        //重新初始化数据
        getData()
        //如果自己仅有的模块数目不足最大值则填充空白
        if (linkedModules.size < slotCount) {
            // The padding goes into linkedModules itself, so that list stays at least slotCount
            // long. For example, 6 linked modules with slotCount 9 gain 3 empty modules at 6, 7
            // and 8.
            for (i in linkedModules.size until slotCount) {
                val module = ModuleBean(mainDeviceId, 0)
                linkedModules.add(i, module)
            }
        }
        val adapterModules = ArrayList<ModuleBean>()
        //合并模块信息
        adapterModules.addAll(linkedModules)
        // Divider module with addr -1. It sits at index slotCount when linkedModules holds exactly
        // slotCount entries, which is the index onMove and onSwipeEnd treat as the divider.
        val module = ModuleBean(addr = -1)
        adapterModules.add(module)
        adapterModules.addAll(availableModules)
        selectedAdapter.setItems(adapterModules)
    }

    /**
     * Compares parameters rather than module lists. The adapter's visible items and the stored
     * linked modules are each padded with empty modules to slotCount and passed through
     * ModuleBean.getParamByModules. Display mode 1, the value initData passes to updateData for
     * users who cannot edit, always reports no changes.
     */
    fun hasUnsavedChanges(): Boolean {
        if (selectedAdapter.displayMode == 1) {
            return false
        }
        val modules = ArrayList(selectedAdapter.getVisibleItems())
        if (modules.size < slotCount) {
            for (i in modules.size until slotCount) {
                modules.add(
                    i,
                    ModuleBean(mainDeviceId, 0)
                )
            }
        }
        val modulesParam = ModuleBean.getParamByModules(modules)
        val currentModules = subDevice?.getV2WeatherStationLinkedModules(true) ?: arrayListOf()
        if (currentModules.size < slotCount) {
            for (i in currentModules.size until slotCount) {
                currentModules.add(
                    i,
                    ModuleBean(mainDeviceId, 0)
                )
            }
        }
        val currentParam = ModuleBean.getParamByModules(currentModules)
        return modulesParam != currentParam
    }

    /**
     * Sends the arrangement only for an editor, an enabled gateway (enabled == 1) and a real
     * change. Otherwise it returns, showing a toast for the last two cases.
     */
    fun saveModules() {
        if (!canEdit) {
            return
        }
        if (mainDevice?.enabled != 1) {
            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            return
        }
        if (!hasUnsavedChanges()) {
            //跟上一次数据一致就没必要再次保存
            AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
            return
        }
        val modules = ArrayList<LinkedSensor>()
        val linkedModules = ArrayList(selectedAdapter.getVisibleItems())
        for (i in 0 until linkedModules.size) {
            val module = linkedModules[i]
            // Visible items with addr 1 are left out of the saved list. Each other item becomes a
            // LinkedSensor, marked virtual when the module is virtual or its addr is 0, as the
            // empty slot modules are.
            if (module.addr == 1) {
                continue
            }
            val model = LinkedSensor(module.addr, module.lcdIcon)
            if (module.isVirtual || model.addr == 0) {
                model.isVirtual = true
            }
            modules.add(model)
        }
        val subDevice = subDevice ?: return
        val modulesParam =
            LinkedSensor.getParamByV2LinkedSensors(modules)
        // The change goes into a copy, so the stored subDevice keeps its old parameter. The stored
        // subDevice is then passed to sendSubDeviceParam alongside the new parameter.
        val newSubDevice = subDevice.copy()
        newSubDevice.setWeatherSensorLinkedSensorsParam(modulesParam)
        Logger2.logError(tag, "param:" + newSubDevice.param)
        presenter.sendSubDeviceParam(
            Business.mHome?.hid ?: "",
            mainDevice?.iotId ?: "",
            newSubDevice.param,
            subDevice
        )
    }

    companion object {
        const val defaultIndex = 0
    }


}
