/*
 * Shows a gateway's linked sensor modules in numbered slots above a separator row, with the
 * modules that are not yet linked below it, and lets users with edit rights rearrange them by
 * dragging and then save. The linked list comes from the stored sub device. The available list
 * comes from Business and leaves out any address that is already linked. refreshList pads the
 * linked list to maxChannel slots and joins linked entries, a separator with addr -1 and available
 * entries into one adapter list. onMove records the drag positions and highlights the drop target,
 * and onSwipeEnd applies the move to that list. hasUnsavedChanges compares the adapter's items
 * with the stored modules; the back button, the back key and the sort button use it to prompt,
 * save or leave.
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
import app.ui.adapter.ItemActionListener
import app.dialog.InfoDialog
import app.ui.adapter.ModuleViewHolder
import app.device2.ProductModels
import app.device3.SubDeviceParamPresenter
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.ui.adapter.ModuleListAdapter
import app.ui.adapter.SwipeListener
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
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
import org.greenrobot.eventbus.Subscribe
import java.util.Collections

class HIS019WRF_V3SensorListFragment : BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB,SwipeListener {
    private lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnSort: ImageButton
    private lateinit var rvSensor: RecyclerView
    override fun getLayoutId(): Int {
        return R.layout.fragment_device_sensor_ad
    }

    /**
     * btnBack, btnSort, selectedAdapter and moduleTouchHelper are lateinit and are only assigned
     * in initData, so this must run after initData or the first access throws.
     */
    override fun initView() {
        ViewUtils.setClickListener(btnBack) {
            if (hasUnsavedChanges()) {
                showUnsavedChangesHintDialog()
            } else {
                goBack()
            }
        }

        // Rows call onHolderBound while binding, which hands the holder to moduleTouchHelper so it
        // can be dragged.
        selectedAdapter.listener = object : ItemActionListener {
            // Removing a linked module: a placeholder is put after the separator and swapped with
            // it, so the module moves to the available part and its slot stays.
            override fun onAction(position: Int) {
                // A null mainDevice also gives a null enabled here, so it is treated as a disabled
                // gateway.
                if (mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else if (position >= 0 && position < linkedModules.size) {
                    // With nine slots (maxChannel 9) and exactly nine linked entries, the
                    // separator sits at index 9 and the placeholder goes in at 10. Removing slot 3
                    // then swaps indices 3 and 10, so the module becomes the first available entry
                    // and slot 3 holds the placeholder.
                    selectedAdapter.list.add(maxChannel + 1, ModuleBean(mid, 0))
                    Collections.swap(selectedAdapter.list, position, maxChannel + 1)
                    selectedAdapter.notifyDataSetChanged()
                }
            }

            override fun onItemClick(position: Int) {}

            override fun onHolderBound(holder: ModuleViewHolder) = moduleTouchHelper.startDrag(holder)
        }
        ViewUtils.setClickListener(btnSort) {
            if (canEdit) {
                // Display mode 1 is read-only and mode 2 is editing. saveLinkedSensors runs while
                // the adapter is still in mode 2 in both branches, because hasUnsavedChanges
                // always reports false in mode 1 and the save would then only show a toast.
                if (selectedAdapter.displayMode == 1) {
                    //普通模式切换为编辑模式
                    selectedAdapter.updateData(linkedModules, 2, maxChannel)
                    saveLinkedSensors()
                } else {
                    //编辑模式切换为普通模式
                    saveLinkedSensors()
                    selectedAdapter.updateData(linkedModules, 1, maxChannel)
                }
            }

        }
    }

    /**
     * Drops the edited arrangement: both lists are rebuilt from the stored sub device and from
     * Business, and refreshList then reloads the devices and redraws.
     */
    override fun onCancel() {
        AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
        linkedModules = subDevice?.getV2WeatherStationLinkedModules(true) ?: ArrayList()
        // The models switchHws388WrfV13 and switchHws397WrfV12 take their candidates from
        // getV13WeatherModules, and every other model uses getV2WeatherModules. clone() makes a
        // separate ArrayList, so the removals below leave the list held by Business as it was.
        availableModules = (if (mainDevice?.modelCode == ProductModels.switchHws388WrfV13.modelCode) {
            Business.getV13WeatherModules(mid)
        } else if (mainDevice?.modelCode == ProductModels.switchHws397WrfV12.modelCode) {
            Business.getV13WeatherModules(mid)
        } else {
            Business.getV2WeatherModules(mid)
        }).clone() as ArrayList<ModuleBean>

        // drop the modules that are already linked
        var i = 0
        // i only advances when nothing was removed, because removeAt shifts the next entry into
        // index i. With available addrs [5, 7, 8] and linked [7], 5 is kept, 7 is removed, and 8
        // is then checked at index 1.
        outer@ while (i < availableModules.size) {
            if (linkedModules.isNotEmpty())
                for (linkedSensorBean in linkedModules) {
                    if (linkedSensorBean.addr == availableModules[i].addr) {
                        availableModules.removeAt(i)
                        continue@outer
                    }
                }
            i++
        }
        refreshList()
    }
    /**
     * Holds the linked modules in slot order. refreshList pads it in place to maxChannel entries,
     * and UPDATE_LINKED_LCD messages append to it.
     */
    var linkedModules = ArrayList<ModuleBean>()
    private var availableModules = ArrayList<ModuleBean>()
    /**
     * The channel passed to Business.getSubDevice to find the sub device that stores the
     * linked-sensor param.
     */
    private val subDeviceChannel = 1
    var mid = ""
    /**
     * True when the current home reports owner 1 or rightCode 1; it gates the sort button, the
     * edit mode and saving.
     */
    private var canEdit = false
    lateinit var moduleTouchHelper: ModuleTouchHelper
    /**
     * If loadDevice finishes the activity, subDevice stays null and both lists end up holding only
     * what Business returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments; a missing MID key gives "".
        mid = requireArguments().getString("MID", "")
        Business.mHome?.run {
            canEdit = owner == 1 || rightCode == 1
        }

        loadDevice()
        linkedModules = subDevice?.getV2WeatherStationLinkedModules(true) ?: ArrayList()
        availableModules = (if (mainDevice?.modelCode == ProductModels.switchHws388WrfV13.modelCode) {
            Business.getV13WeatherModules(mid)
        } else if (mainDevice?.modelCode == ProductModels.switchHws397WrfV12.modelCode) {
            Business.getV13WeatherModules(mid)
        } else {
            Business.getV2WeatherModules(mid)
        }).clone() as ArrayList<ModuleBean>

        // drop the modules that are already linked
        var i = 0
        outer@ while (i < availableModules.size) {
            if (linkedModules.isNotEmpty())
                for (linkedSensorBean in linkedModules) {
                    if (linkedSensorBean.addr == availableModules[i].addr) {
                        availableModules.removeAt(i)
                        continue@outer
                    }
                }
            i++
        }
    }

    /**
     * The number of linked slots. Index maxChannel is where the separator lands when linkedModules
     * has exactly this many entries, and onMove and onSwipeEnd rely on that. loadDevice can
     * replace the default of 9 with sensorNum.
     */
    private var maxChannel = 9
    override fun initData() {
        presenter = SubDeviceParamPresenter()
        presenter!!.view = this
        tvTitle = requireView().findViewById(R.id.title_toolbar)
        btnBack = requireView().findViewById(R.id.back_toolbar)
        btnSort = requireView().findViewById(R.id.btn_sensor_sort)
        rvSensor = requireView().findViewById(R.id.recyclerview_sensor_ad)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_SENSOR)
        // The adapter starts with linkedModules only. The refreshList call at the end of this
        // method replaces that with the joined list.
        selectedAdapter = ModuleListAdapter(mContext, linkedModules, canEdit)
        selectedAdapter.editable = true
        selectedAdapter.notifyDataSetChanged()
        rvSensor.layoutManager = LinearLayoutManager(mContext)

        rvSensor.adapter = selectedAdapter
        val touchCallback = ItemTouchCallback(3)
        touchCallback.fragment = this
        moduleTouchHelper = ModuleTouchHelper(touchCallback)
        moduleTouchHelper.attachToRecyclerView(rvSensor)
        // Editors get display mode 2 and a recycler view that fills its parent. Everyone else gets
        // mode 1 and an INVISIBLE sort button, which still takes up its layout space.
        if (canEdit) {
            btnSort.visibility = View.VISIBLE
            selectedAdapter.updateData(linkedModules, 2, maxChannel)
            val layoutParas = rvSensor.layoutParams
            layoutParas.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParas.width = ViewGroup.LayoutParams.MATCH_PARENT
            rvSensor.layoutParams = layoutParas
        } else {
            btnSort.visibility = View.INVISIBLE
            selectedAdapter.updateData(linkedModules, 1, maxChannel)
        }
        refreshList()
    }

    /**
     * Rebuilding the list is skipped while there are unsaved edits, so returning to the screen
     * does not wipe an arrangement in progress.
     */
    override fun onResume() {
        super.onResume()
        if (!hasUnsavedChanges()) {
            refreshList()
        }
    }

    lateinit var selectedAdapter: ModuleListAdapter

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * When the main device is missing, the activity is finished and subDevice keeps its previous
     * value.
     */
    fun loadDevice() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.run {
                finish()
            }
            return
        }
        // models without a fixed sensor count carry it in the gateway's function JSON
        if (!ProductModels.isKnownModelCode(mainDevice!!.modelCode)) {
            val function = mainDevice?.function
            if (function != null && function.isNotEmpty()) {
                try {
                    val property = Gson().fromJson<MainDevice.GatewayProperty>(
                        function,
                        object : TypeToken<MainDevice.GatewayProperty>() {}.type
                    )
                    val sensorNum = property.sensorNum
                    if (sensorNum != null) {
                        maxChannel = sensorNum
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        }
        subDevice = Business.getSubDevice(mid, subDeviceChannel)
    }


    /**
     * Both lists are padded with ModuleBean(mid, 0) up to maxChannel before their params are
     * built. For example, seven visible items with maxChannel 9 get two padding entries, so a
     * short list matches its padded stored form. Display mode 1 always counts as unchanged.
     */
    fun hasUnsavedChanges(): Boolean {
        if (selectedAdapter.displayMode != 1) {
            val currentList = ArrayList<ModuleBean>(selectedAdapter.getVisibleItems())
            if (currentList.size < maxChannel) {
                for (i in currentList.size until maxChannel) {
                    currentList.add(
                        i,
                        ModuleBean(mid, 0)
                    )
                }
            }

            val currentParam = ModuleBean.getParamByModules(currentList)
            val oldList = subDevice?.getV2WeatherStationLinkedModules(true) ?: ArrayList()
            if (oldList.size < maxChannel) {
                for (i in oldList.size until maxChannel) {
                    oldList.add(
                        i,
                        ModuleBean(mid, 0)
                    )
                }
            }

            val oldParam = ModuleBean.getParamByModules(oldList)
            return currentParam != oldParam
        } else {
            return false
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must either discard and go back, or save. Saving
     * does not leave the screen.
     */
    private fun showUnsavedChangesHintDialog() {
        val builder = HintDialog.DialogBuilder(mContext)
        builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
        val exitListener = { _: InfoDialog ->
            goBack()
        }
        val saveListener = { _: InfoDialog ->
            saveLinkedSensors()
        }
        builder.setNegativeButton(
            LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), exitListener
        ).setPositiveButton(
            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), saveListener
        ).setCancelable(false).show()
    }

    /**
     * Does nothing without edit rights. On a disabled gateway it shows a toast. Without changes it
     * shows the saved hint and sends nothing.
     */
    fun saveLinkedSensors() {
        if (canEdit) {
            val enabled = mainDevice?.enabled
            if (enabled != null && enabled == 1) {
                if (hasUnsavedChanges()) {
                    val linkedSensorBeans = ArrayList<LinkedSensor>()
                    val sourceList = selectedAdapter.getVisibleItems()
                    val sourceListLen = sourceList.size
                    for (i in 0 until sourceListLen) {
                        val sourceBean = sourceList[i]
                        // Entries with addr 1 are left out of the saved list completely.
                        val sensor = if (sourceBean.addr == 1) {
                            continue
                        } else {
                            LinkedSensor(sourceBean.addr, sourceBean.lcdIcon)
                        }
                        // Entries that are virtual or have addr 0 are saved as virtual
                        // LinkedSensors, so padding placeholders still fill their slots.
                        if (sourceBean.isVirtual || sensor.addr == 0) {
                            sensor.isVirtual = true
                        }
                        linkedSensorBeans.add(sensor)
                    }
                    // The new param is set on a copy of the sub device. The request carries the
                    // home id and the gateway iotId, with "" when either is missing, and passes
                    // the current sub device as its last argument.
                    subDevice?.run {
                        val param = LinkedSensor.getParamByV2LinkedSensors(linkedSensorBeans)
                        val newDevice = this.copy()
                        newDevice.setWeatherSensorLinkedSensorsParam(param)
                        Logger2.logError(logTag, "param:" + newDevice.param)
                        presenter?.sendSubDeviceParam(Business.mHome?.hid ?: "", mainDevice?.iotId?:"", newDevice.param, this)
                    }
                } else
                    AppUtils.showToast(LocaleText.getText(StringKey.MODULE_LIST_SAVED_HINT))
            } else {
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
        }
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Messages that carry both "msg" and "multi" only reload the devices; the list is not
        // redrawn.
        if (BundleUtils.containsAll(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_HOME_FRAGMENT -> {
                    loadDevice()
                }

                else -> {
                }
            }
        } else {
            when (msg.action) {
                Action.UPDATE_LINKED_LCD -> {
                    val mid = msg.data1 as? String
                    // data1 is cast with as?, so a non-String data1 becomes null and never equals
                    // this fragment's non-null mid.
                    if (this@HIS019WRF_V3SensorListFragment.mid == mid) {
                        val newLcd = msg.data2 as ArrayList<ModuleBean>
                        newLcd.run {
                            // The new modules are appended after the existing slots, and the
                            // adapter is then given linkedModules alone, without the separator or
                            // the available part.
                            linkedModules.addAll(this)
                            selectedAdapter.setItems(linkedModules)
                        }
                    }
                }

                else -> {
                }
            }
        }
    }
    /**
     * start and end hold the latest drag positions from onMove, or -1 when no drag is pending.
     * onSwipeEnd reads them and resets them after a successful drop.
     */
    private var start: Int = -1
    private var end: Int = -1

    /**
     * Only highlights the drop target; the list itself changes in onSwipeEnd. Slot 0 is
     * highlighted only for panels of the models Hcs014Arf, Hcs888ArfV1, Hcs0600Arf, Hcs802Arf and
     * Hcs015Arf. When the drag starts at slot 0, a target with a panel outside that set is not
     * highlighted. For example, dragging from 4 to 0 highlights slot 0 only if item 4's panel is
     * one of those models.
     */
    override fun onMove(from: Int, to: Int) {
        start = from
        end = to
        if (to < maxChannel) {
            // lastIndex is -1 for an empty list, and in that case the loop is skipped.
            selectedAdapter.list.lastIndex.run {
                if (this != -1) {
                    for (index in selectedAdapter.list.indices) {
                        val item = selectedAdapter.list[index]
                        if (index != to && item.isSelect) {
                            item.isSelect = false
                            selectedAdapter.notifyItemChanged(index, item)
                        }
                        if (index == to) {
                            // A target that is already highlighted is left alone, which avoids
                            // repeated notifyItemChanged calls while the pointer rests on it.
                            if (!item.isSelect) {
                                if (index == 0) {
                                    val movingItem =
                                        selectedAdapter.list[start]
                                    if (movingItem.panel?.modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                                        movingItem.panel?.modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                                        movingItem.panel?.modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                                        movingItem.panel?.modelCode == ProductModels.sensorHcs802Arf.modelCode ||
                                        movingItem.panel?.modelCode == ProductModels.sensorHcs015Arf.modelCode
                                    ) {
                                        item.isSelect = true
                                        selectedAdapter.notifyItemChanged(index, item)
                                    }
                                } else if (start == 0) {
                                    val targetItem =
                                        selectedAdapter.list[to]
                                    if (targetItem.panel != null) {
                                        if (targetItem.panel?.modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                                            targetItem.panel?.modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                                            targetItem.panel?.modelCode == ProductModels.sensorHcs802Arf.modelCode ||
                                            targetItem.panel?.modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                                            targetItem.panel?.modelCode == ProductModels.sensorHcs015Arf.modelCode
                                        ) {
                                            item.isSelect = true
                                            selectedAdapter.notifyItemChanged(index, item)
                                        } else {
                                            item.isSelect = false
                                            selectedAdapter.notifyItemChanged(index, item)
                                        }
                                    } else {
                                        item.isSelect = true
                                        selectedAdapter.notifyItemChanged(index, item)
                                    }
                                } else {
                                    item.isSelect = true
                                    selectedAdapter.notifyItemChanged(index, item)
                                }
                            }
                        }
                        if (index == this) {
                            break
                        }
                    }
                }
            }
        } else {
            // A target at the separator or in the available part is never highlighted here. Only
            // the highlights on other rows are cleared.
            selectedAdapter.list.lastIndex.run {
                if (this != -1) {
                    for (index in selectedAdapter.list.indices) {
                        val item = selectedAdapter.list[index]
                        if (index != to && item.isSelect) {
                            item.isSelect = false
                            selectedAdapter.notifyItemChanged(index, item)
                        }
                        if (index == this) {
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * linkedModules itself grows to maxChannel entries here. For example, 5 linked modules with
     * maxChannel 9 get 4 padding entries, the separator lands at index 9 and the available modules
     * start at 10. A longer linked list is not trimmed, which pushes the separator past index
     * maxChannel.
     */
    fun refreshList() {
        loadDevice()
        if (linkedModules.size < maxChannel) {

            for (i in linkedModules.size until maxChannel) {
                linkedModules.add(
                    i,
                    ModuleBean(mid, 0)
                )
            }
        }

        val joinedList = ArrayList<ModuleBean>()
        joinedList.addAll(linkedModules)
        // separator between linked and available modules
        joinedList.add(ModuleBean(addr = -1))
        joinedList.addAll(availableModules)

        selectedAdapter.setItems(joinedList)
    }

    companion object {
        const val STATE_IDLE = 0
    }

    override fun onConnect() {

    }

    override fun onDisconnect() {

    }

    override fun onRetry() {

    }

    /**
     * Cases by drop position: onto the separator, into a linked slot, or into the available part.
     * After a drop is handled, all highlights are cleared and start and end are reset. The slot-0
     * rejections return before that, which leaves the highlights and start and end set.
     */
    override fun onSwipeEnd() {
        if (start != -1 && end != -1) {
            if (end != maxChannel) {

                if (end < maxChannel) {
                    if (end == 0) {
                        // Only panels of the five listed models may be dropped into slot 0.
                        val dragged = selectedAdapter.list[start]
                        if (dragged.panel?.modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                            dragged.panel?.modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                            dragged.panel?.modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                            dragged.panel?.modelCode == ProductModels.sensorHcs802Arf.modelCode ||
                            dragged.panel?.modelCode == ProductModels.sensorHcs015Arf.modelCode
                        )
                        else
                            return
                    }
                    if (start == 0) {
                        // When moving out of slot 0, a target that has a panel must be one of the
                        // five models, since the swap would move it into slot 0. A target without
                        // a panel is always accepted.
                        val over = selectedAdapter.list[end]
                        if (over.panel != null) {
                            if (over.panel?.modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                                over.panel?.modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                                over.panel?.modelCode == ProductModels.sensorHcs802Arf.modelCode ||
                                over.panel?.modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                                over.panel?.modelCode == ProductModels.sensorHcs015Arf.modelCode
                            )
                            else {
                                return
                            }
                        }
                    }

                    // A module coming from the available part fills a placeholder (addr 0) and
                    // leaves the list, so the list shrinks by one. For example, start 12 and end 3
                    // put the module into slot 3 and drop the placeholder. Because start is
                    // greater than end, removing start does not shift end. Any other target is
                    // swapped back into the available part.
                    if (start > maxChannel) {
                        val over = selectedAdapter.list[end]
                        if (over.addr == 0) {
                            selectedAdapter.list[end] = selectedAdapter.list[start]
                            selectedAdapter.list.removeAt(start)

                            selectedAdapter.notifyItemMoved(start, end)
                            selectedAdapter.notifyItemRemoved(start)
                        } else {
                            Collections.swap(selectedAdapter.list, start, end)
                            selectedAdapter.notifyItemMoved(start, end)
                        }
                    } else {
                        Collections.swap(selectedAdapter.list, start, end)
                        selectedAdapter.notifyItemMoved(start, end)
                    }
                } else {
                    if (start > maxChannel) {
                        Collections.swap(selectedAdapter.list, start, end)
                        selectedAdapter.notifyItemMoved(start, end)
                    } else {
                        // The dragged linked module moves into the available part, and a
                        // placeholder takes its slot. For example, dragging from 2 to 12 inserts
                        // the placeholder at 12, which pushes the old entry at 12 to 13, and the
                        // swap then leaves the placeholder in slot 2 and the module at 12.
                        val addItem = ModuleBean(addr = 0)
                        selectedAdapter.list.add(end, addItem)
                        selectedAdapter.notifyItemInserted(end)
                        Collections.swap(selectedAdapter.list, start, end)
                        selectedAdapter.notifyItemMoved(start, end)
                    }
                }
            } else {
                // A drop onto the separator only acts when the list holds just the slots and the
                // separator, meaning nothing is available. The module then becomes the first entry
                // after the separator, and a placeholder keeps its slot.
                if (selectedAdapter.list.size == maxChannel + 1) {
                    val addItem = ModuleBean(addr = 0)
                    selectedAdapter.list.add(end + 1, addItem)
                    selectedAdapter.notifyItemInserted(end + 1)
                    Collections.swap(selectedAdapter.list, start, end + 1)
                    selectedAdapter.notifyItemMoved(start, end + 1)
                }
            }
            for (item in selectedAdapter.list) {
                item.isSelect = false
            }
            selectedAdapter.notifyDataSetChanged()
            start = -1
            end = -1
        }
    }

    override fun onDismiss(position: Int) {
        Logger2.logError(logTag, "position:$position")
    }

    override fun onNameChanged(moduleName: String) {

    }

    override fun onModeChanged(mode: Int) {
    }

    /**
     * The back key is always consumed here: it shows the save prompt when there are unsaved
     * changes, and otherwise goes back. Other keys return false so they are handled elsewhere.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                showUnsavedChangesHintDialog()
            } else {
                goBack()
            }
            return true
        }
        return false
    }

}
