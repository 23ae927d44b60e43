/*
 * Shows the device panels assigned to one room in a drag-sortable list next to the unassigned
 * panels, and saves the order and any changed assignment. onCreate reads the room and a home type
 * from the arguments and builds the preference key that sortPanel reads the stored order from.
 * initData binds the views, loads both panel lists, wires their adapters and attaches a drag
 * helper to the selected list. updateSelection keeps pendingPanels and hasSelectionChanged
 * current; saveChanges and onKeyDown read that flag to choose between saving only the order,
 * updating the room's devices, or asking the user to save or discard. Type 0 works on the settings
 * home and its device list, type 1 on the current home.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import common.applyTitleFont
import android.annotation.SuppressLint
import app.dispatch2.TaggedDelegate
import org.greenrobot.eventbus.EventBus
import click.ClickUtils
import app.listener.click.RoomSettingsClickListener
import app.base.RoomSettingsView
import app.dispatch9.ActionDispatcher
import app.device3.RoomSettingsPresenter
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.gateway.ViewHelpers
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.ui.adapter.PanelListAdapter
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("NotifyDataSetChanged")
class RoomSettingsFragment : BaseMvpFragment<RoomSettingsPresenter>(), RoomSettingsView {

    lateinit var btnBack: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var clvSelected: RecyclerView
    lateinit var clvUnselected: RecyclerView
    lateinit var ivChevron2: ImageView
    lateinit var rlName: RelativeLayout
    lateinit var selectAdapter: PanelListAdapter
    lateinit var tvName: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvTitle: TextView
    lateinit var tvUnselected: TextView
    lateinit var unSelectAdapter: PanelListAdapter
    lateinit var vSelected: View

    lateinit var prefKey: String
    lateinit var panelTouchHelper: ModuleTouchHelper
    /**
     * Loaded room panels in stored order, cloned from selectedPanels. The selected adapter gets
     * its own freshly sorted copy, so selectedPanels keeps the loaded order that onKeyDown
     * compares with the adapter.
     */
    var originalSelectedPanels = ArrayList<DevicePanel>()
    var selectedPanels = ArrayList<DevicePanel>()
    var unassignedPanels = ArrayList<DevicePanel>()
    /**
     * Panels toggled through updateSelection, matched on ID and port. A panel toggled twice drops
     * back out.
     */
    val pendingPanels = ArrayList<DevicePanel>()

    /**
     * Set in initData: true only when the active home has owner or rightCode equal to 1.
     */
    var canEditRoom = false
    var hasSelectionChanged = false
    var room: Room? = null
    /**
     * Default chosen when the fragment is constructed. onCreate replaces it with the "type"
     * argument when one is given.
     */
    var type: Int = if (Business.mSettingHome != null) 0 else 1

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // May be null. The key then ends in "X", and initData loads no panels, so both lists start
        // empty.
        this.room = requireArguments().getParcelable("room")
        this.type = this.requireArguments().getInt("type", this.type)
        val homeId = if (this.type == 0) {
            Business.mSettingHome?.hid
        } else {
            Business.mHome?.hid
        }
        // One stored order per share target, user, home and room. sortPanel reads it, so this must
        // be set before initData runs.
        prefKey = if (this.room != null) {
            "${Business.SHARE_TARGET}-room_device_sort_${Business.UID}_${homeId}_${this.room?.rid}"
        } else {
            "${Business.SHARE_TARGET}-room_device_sort_${Business.UID}_${homeId}_X"
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is created in initData, and the view is reattached on every resume.
        this.presenter.view = this
        this.tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        this.tvNameTitle.text = LocaleText.getText(StringKey.COMMON_NAME)
        this.tvUnselected.text = LocaleText.getText(StringKey.ROOM_SETTINGS_UNSELECTED)
    }

    override fun getLayoutId(): Int = R.layout.fragment_room_settings

    override fun initView() {
        // Each control gets its own listener code. The views and both adapters are lateinit and
        // are assigned in initData, so this needs initData to have run first.
        ClickUtils.setOnClick(this.btnBack, RoomSettingsClickListener(this, 0))
        ClickUtils.setOnClick(this.rlName, RoomSettingsClickListener(this, 2))
        ClickUtils.setOnClick(this.btnSave, RoomSettingsClickListener(this, 3))
        this.selectAdapter.listener = TaggedDelegate(this, 11)
        this.unSelectAdapter.listener = ActionDispatcher(this, 13)
    }

    override fun initData() {
        this.presenter = RoomSettingsPresenter()
        this.ivChevron2 = requireView().findViewById(R.id.chevron_iv)
        this.tvTitle = requireView().findViewById(R.id.title)
        this.tvName = requireView().findViewById(R.id.detail_tv)
        this.tvNameTitle = requireView().findViewById(R.id.info_tv)
        this.tvUnselected = requireView().findViewById(R.id.unselected_tv)
        this.clvSelected = requireView().findViewById(R.id.selected_clv)
        this.clvUnselected = requireView().findViewById(R.id.unselected_clv)
        this.btnBack = requireView().findViewById(R.id.back_btn)
        this.btnSave = requireView().findViewById(R.id.save_btn)
        this.rlName = requireView().findViewById(R.id.name_rl)
        this.vSelected = requireView().findViewById(R.id.selected_v)

        app.text2.ViewUtils.applyNavigationTitleFont(tvTitle)
        app.text2.ViewUtils.applyImportantIcon(btnBack)
        app.text2.ViewUtils.applyImportantIcon(btnSave)
        tvNameTitle.applyTitleFont()
        app.text2.ViewUtils.applyLevel3TitleFont(tvName)
        app.text2.ViewUtils.applyAuxiliaryIcon(ivChevron2)
        app.util2.UiConfigUtils.applyFontStyle(
            tvUnselected,
            app.util2.UiConfigHolder.uiConfig.fontStyle.level_2_content
        )

        // A null home gives a null owner, which is not 1, so editing is off and the chevron is
        // hidden.
        if (this.type == 0) {
            if (Business.mSettingHome?.owner != 1 && Business.mSettingHome?.rightCode != 1) {
                this.ivChevron2.visibility = View.INVISIBLE
                this.canEditRoom = false
            } else {
                this.ivChevron2.visibility = View.VISIBLE
                canEditRoom = true
            }
        } else {
            if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                this.ivChevron2.visibility = View.INVISIBLE
                this.canEditRoom = false
            } else {
                this.ivChevron2.visibility = View.VISIBLE
                canEditRoom = true
            }
        }
        this.room?.let { room ->
            tvName.text = room.roomName
            if (type == 0) {
                val roomPanels = Business.getRoomDevicePanels(
                    Business.mSettingsDevices,
                    room,
                    1
                )
                selectedPanels = sortPanel(roomPanels)
                // The copy lets the adapter below be built from its own list, separate from
                // selectedPanels.
                originalSelectedPanels = selectedPanels.clone() as ArrayList<DevicePanel>
                // Unassigned means not in any room of the active home. A missing home counts as
                // having no rooms.
                unassignedPanels = Business.getUnassignedDevicePanels(
                    Business.mSettingsDevices,
                    Business.mSettingHome?.rooms ?: ArrayList(),
                    1
                )
            } else if (type == 1) {
                val roomDevicePanels = Business.getRoomDevicePanels(
                    Business.deviceList,
                    room,
                    1
                )
                selectedPanels = sortPanel(roomDevicePanels)
                originalSelectedPanels = selectedPanels.clone() as ArrayList<DevicePanel>
                unassignedPanels = Business.getUnassignedDevicePanels(
                    Business.deviceList,
                    Business.mHome?.rooms ?: ArrayList(),
                    1
                )
            }
        }
        // sortPanel returns a new list, so reordering the adapter leaves originalSelectedPanels
        // unchanged.
        this.selectAdapter = PanelListAdapter(this.hostContext, sortPanel(originalSelectedPanels))
        this.unSelectAdapter = PanelListAdapter(this.hostContext, unassignedPanels)
        this.selectAdapter.mode = 2
        this.selectAdapter.notifyDataSetChanged()
        this.unSelectAdapter.mode = 1
        this.unSelectAdapter.notifyDataSetChanged()
        this.clvSelected.setAdapter(this.selectAdapter)
        this.clvSelected.setLayoutManager(LinearLayoutManager(this.hostContext))
        this.clvUnselected.setAdapter(this.unSelectAdapter)
        this.clvUnselected.setLayoutManager(LinearLayoutManager(this.hostContext))
        // Dragging is attached only to the selected list; the unassigned list can only be tapped.
        panelTouchHelper =
            ModuleTouchHelper(ItemTouchCallback(1).apply {
                fragment = this@RoomSettingsFragment
            })
        this.panelTouchHelper.attachToRecyclerView(this.clvSelected)
        // A null panel clears hasSelectionChanged and sets the selected-section divider from the
        // loaded panel count.
        updateSelection(null)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun saveChanges() {
        this.room?.let {
            // Stores the adapter's current order as a JSON array of newId values. This is always
            // sent, even when no panel was toggled.
            val list = Gson().toJson(this.selectAdapter.panels.map { panel -> panel.newId }.toList())
            if (this.type == 0) {
                this.presenter.saveRoomSort(list, Business.mSettingHome?.hid ?: "", it.rid)
            } else {
                this.presenter.saveRoomSort(list, Business.mHome?.hid ?: "", it.rid)
            }
            // Joins newIds with commas and no trailing comma, e.g. panels with newIds 5, 7 and 9
            // give "5,7,9"; an empty list gives "".
            if (hasSelectionChanged) {
                var joinedIds: String = ""
                this.selectAdapter.panels.forEachIndexed { index, devicePanel ->
                    joinedIds = if (index == this.selectAdapter.panels.size - 1) {
                        "$joinedIds${devicePanel.newId}"
                    } else {
                        "$joinedIds${devicePanel.newId},"
                    }
                }
                if (this.type == 0) {
                    this.disposable = this.presenter.updateRoomDevices(Business.mSettingHome?.hid ?: "", it, joinedIds, this.type)
                    // Returns before the event and popBackStack below, so this branch does not
                    // leave the screen here.
                    return
                } else {
                    this.disposable = this.presenter.updateRoomDevices(Business.mHome?.hid ?: "", it, joinedIds, this.type)
                    return
                }
            }
            // Reached only when no toggle is pending; tells listeners to refresh the home view,
            // then leaves.
            EventBus.getDefault().post(ViewHelpers.newModeMessage("multi").apply {
                this.action = Action.UPDATE_HOME_FRAGMENT
            })
            popBackStack()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Other keys are not consumed, so normal handling continues.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        // Pending toggles always prompt, using codes 4 and 5 rather than the 6 and 7 used by the
        // order-only prompt below.
        if (hasSelectionChanged) {
            val builder = HintDialog.DialogBuilder(this.hostContext)
            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setNegativeButton(
                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                RoomSettingsClickListener(
                    this,
                    4
                )
            )
            builder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                RoomSettingsClickListener(
                    this,
                    5
                )
            )
            builder.setCancelable(false).show()
            return true
        }
        // Compares the loaded order with the adapter by ID, e.g. loaded [A, B] against adapter [B,
        // A] fails at index 0 and prompts. A size difference skips the check and prompts too.
        if (selectedPanels.size == selectAdapter.panels.size) {
            val panelIterator = selectedPanels.iterator()
            var index = 0
            var orderChanged = false
            while (panelIterator.hasNext()) {
                if (panelIterator.next().ID != selectAdapter.panels[index].ID) {
                    orderChanged = true
                    break
                }
                index += 1
            }
            // Same panels in the same order: nothing to save
            if (!orderChanged) {
                popBackStack()
                return true
            }
        }
        // Reached when the order differs or the sizes differ; the back event is consumed in every
        // case.
        val builder2 = HintDialog.DialogBuilder(this.hostContext)
        builder2.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
        builder2.setNegativeButton(
            LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
            RoomSettingsClickListener(
                this,
                6
            )
        )
        builder2.setPositiveButton(
            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
            RoomSettingsClickListener(
                this,
                7
            )
        )
        builder2.setCancelable(false).show()
        return true
    }

    fun sortPanel(panels: ArrayList<DevicePanel>?): ArrayList<DevicePanel> {
        // Works on a clone, so the caller's list is never reordered.
        if (panels.isNullOrEmpty()) return arrayListOf()

        val temp = panels.clone() as ArrayList<DevicePanel>
        if (temp.isEmpty()) return arrayListOf()

        // Reads the stored JSON list of ids saved under prefKey.
        val deviceSort by Preference(prefKey, "")
        // Older saved orders hold panel ids (which contain "-"), newer ones hold new ids
        val hasDash = deviceSort.contains("-")
        val deviceSorts: ArrayList<String>? =
            Gson().fromJson(deviceSort, object : TypeToken<ArrayList<String>>() {}.type)

        // With no stored ids, the clone keeps the input order.
        if (deviceSorts.isNullOrEmpty()) return temp

        val sorted = ArrayList<DevicePanel>()

        // Panels follow the stored id order and unlisted panels keep their relative order at the
        // end, e.g. panels with newIds [1, 2, 3] and stored ["3", "1"] give [3, 1, 2].
        for (id in deviceSorts) {
            var i = 0
            while (i < temp.size) {
                // The dash test runs once on the whole stored string, so a single saved order is
                // matched entirely by ID or entirely by newId.
                val matchId = if (hasDash) temp[i].ID else temp[i].newId
                if (id == matchId) {
                    sorted.add(temp[i])
                    temp.removeAt(i)
                    // After removeAt the next panel shifts into index i, so i is not advanced.
                    // Every panel matching the id moves, not just the first.
                    continue
                }
                i++
            }
        }

        // Panels whose id was not stored are appended after the sorted ones.
        return sorted.apply { addAll(temp) }
    }

    fun updateSelection(panel: DevicePanel?) {
        // Stays true unless an existing entry for the panel is found and removed.
        var isNew = true

        // Non-null input toggles the panel in pendingPanels; null resets the flag but leaves
        // pendingPanels as it is.
        hasSelectionChanged = if (panel != null) {

            val selectedPanelsTemp = pendingPanels

// remove if present
            var i = 0
            while (i < selectedPanelsTemp.size) {
                val p = selectedPanelsTemp[i]
                // Removes every entry with the same ID and port, so duplicates collapse on
                // removal.
                if (p.ID == panel.ID && p.port == panel.port) {
                    selectedPanelsTemp.removeAt(i)
                    isNew = false
                    continue
                }
                i++
            }

// add if new
            if (isNew) {
                selectedPanelsTemp.add(panel)
            }

            // The flag is true while any toggle is pending, e.g. toggling one panel on and then
            // off leaves size 0 and false.
            selectedPanelsTemp.size > 0
        } else {
            false
        }


        // Visibility follows the panels loaded at start, not the current adapter contents.
        if (this.originalSelectedPanels.size == 0) {
            this.vSelected.visibility = View.GONE
        } else {
            this.vSelected.visibility = View.VISIBLE
        }
    }
}
