/*
 * Shows the rooms of either the settings home or the current home in a list, and switches between
 * a view mode and an edit mode. initData finds the views, takes homeType from the arguments,
 * builds the preference key for the saved order, and creates the adapter with a touch helper.
 * onResume and the "multi" event handler reload rooms from the global home objects through
 * sortRoom, which puts rooms in their saved order. Leaving edit mode saves the order through the
 * presenter and posts UPDATE_HOME_FRAGMENT. A back press in edit mode first leaves edit mode
 * instead of popping.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import app.base.EmptyMarkerAs
import org.greenrobot.eventbus.Subscribe
import app.device3.RoomManagementPresenter
import app.gateway.ViewHelpers
import app.listener.click.RoomManagementClickListener
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.text.UiHelpers
import app.ui.adapter.RoomAdapter
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.bundle.BundleUtils
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RoomManagementFragment : BaseMvpFragment<RoomManagementPresenter>(), EmptyMarkerAs {
    /**
     * sortRoom reads this key, so initData must assign it before any sortRoom call, or the
     * lateinit access throws.
     */
    private lateinit var prefKey: String
    /**
     * 0 selects Business.mSettingHome and 1 selects Business.mHome. The default depends on whether
     * mSettingHome is set when the fragment is built, and the "type" argument in initData
     * overrides it.
     */
    var homeType = if (Business.mSettingHome != null) 0 else 1
    private lateinit var rvRoom: RecyclerView
    private lateinit var btnBack: ImageButton
    private lateinit var btnEdit: ImageButton
    private lateinit var btnAdd: Button
    private lateinit var tvTitle: TextView
    private lateinit var rlButton: RelativeLayout
    lateinit var roomAdapter: RoomAdapter
    /**
     * Only toggleEditMode changes this. It is separate from roomAdapter.editMode, which holds the
     * user's permission to edit.
     */
    var editMode = 1 //1:不可编辑 2可编辑
    lateinit var roomTouchHelper: ModuleTouchHelper

    override fun onBackPressed() {
        // Leaving edit mode this way also saves the room order, so back never discards a reorder.
        if (editMode == 2) {
            toggleEditMode()
        } else {
            popBackStack()
        }
    }

    @Subscribe
    @SuppressLint("NotifyDataSetChanged")
    fun dealMessage(msg: EventMsg) {
        // Each action refreshes only when it matches homeType, so an update to one home never
        // redraws a fragment that shows the other.
        if (BundleUtils.isTarget(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_SETTINGS_HOME) {
                if (homeType == 0) {
                    val home = Business.mSettingHome
                    roomAdapter.setRooms(sortRoom(home?.rooms))
                    // Editing is allowed when the user is the owner or has rightCode 1. A null
                    // home gives false.
                    roomAdapter.editMode = home != null && (home.owner == 1 || home.rightCode == 1)
                    roomAdapter.notifyDataSetChanged()
                }
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                if (homeType == 1) {
                    val home = Business.mHome
                    roomAdapter.setRooms(sortRoom(home?.rooms))
                    roomAdapter.editMode = home != null && (home.owner == 1 || home.rightCode == 1)
                    roomAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_management
    }

    override fun initView() {
        ViewUtils.setClickListener(btnAdd, RoomManagementClickListener(this, 0))
        ViewUtils.setClickListener(btnBack, RoomManagementClickListener(this, 1))
        ViewUtils.setClickListener(btnEdit, RoomManagementClickListener(this, 2))
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on every resume.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.HOME_SETTINGS_ROOM)
        btnAdd.text = LocaleText.getText(StringKey.BUTTON_ADD_TEXT)
        // The rooms are re-sorted from the current global home on every resume, so changes made
        // while away show up.
        if (homeType == 0) {
            roomAdapter.setRooms(sortRoom(Business.mSettingHome?.rooms))
        } else {
            roomAdapter.setRooms(sortRoom(Business.mHome?.rooms))
        }
    }

    override fun initData() {
        // The views come from requireView(), so this must run after the fragment's view exists.
        presenter = RoomManagementPresenter()
        rvRoom = requireView().findViewById(R.id.rv_room)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnEdit = requireView().findViewById(R.id.btn_edit)
        btnAdd = requireView().findViewById(R.id.btn_add)
        tvTitle = requireView().findViewById(R.id.tv_title)
        rlButton = requireView().findViewById(R.id.rl_button)
        app.util3.ViewUtils.applyNavigationTitleFont(tvTitle)
        app.util3.ViewUtils.applyImportantIcon(btnBack)
        app.util3.ViewUtils.applyImportantIcon(btnEdit)
        val fontStyle = UiConfigHolder.uiConfig.fontStyle
        UiConfigUtils.applyFontStyle(btnAdd, fontStyle.text_information_t2)

        // If the argument is missing, the default computed in the field initializer is kept.
        homeType = requireArguments().getInt("type", homeType)
        // Each saved order is stored per target, user and home id. A null hid becomes the text
        // "null" in the template.
        prefKey = if (homeType == 0) {
            "${Business.SHARE_TARGET}-room_sort_${Business.UID}_${Business.mSettingHome?.hid}"
        } else {
            "${Business.SHARE_TARGET}-room_sort_${Business.UID}_${Business.mHome?.hid}"
        }

        val home = if (homeType == 0) Business.mSettingHome else Business.mHome
        if (home != null) {
            val editMode = home.owner == 1 || home.rightCode == 1
            roomAdapter = RoomAdapter(getHostContext(), sortRoom(home.rooms), editMode)
        } else {
            roomAdapter = RoomAdapter(getHostContext(), arrayListOf(), false)
        }
        roomAdapter.roomFragment = this@RoomManagementFragment
        rvRoom.layoutManager = LinearLayoutManager(getHostContext())
        rvRoom.adapter = roomAdapter

        val itemTouchCallback = ItemTouchCallback(2).apply {
            fragment = this@RoomManagementFragment
        }
        roomTouchHelper = ModuleTouchHelper(itemTouchCallback)
        roomTouchHelper.attachToRecyclerView(rvRoom)

        // INVISIBLE hides the add button but keeps its layout space.
        val editMode = home != null && (home.owner == 1 || home.rightCode == 1)
        btnAdd.visibility = if (editMode) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Returns a new list and leaves the caller's list unchanged. For example, rooms A, B, C with
     * saved ids ["C","A"] give C, A, B. Null or empty input gives a new empty list.
     */
    fun sortRoom(rooms: ArrayList<Room>?): ArrayList<Room> {
        if (rooms.isNullOrEmpty()) {
            return arrayListOf()
        }
        val list = rooms.clone() as ArrayList<Room>
        if (list.size == 0) {
            return arrayListOf()
        }
        var roomSort by Preference(prefKey, "")
        val roomSorts: ArrayList<String>? = Gson().fromJson(roomSort, object : TypeToken<ArrayList<String>>() {}.type)
        // If there is no saved order, the copy is returned in its original order.
        if (roomSorts.isNullOrEmpty()) {
            return list
        }
        // Rooms listed in the saved order come first, the rest keep their original order
        val result = arrayListOf<Room>()
        for (rid in roomSorts) {
            var i = 0
            // The index advances only when nothing is removed, because removeAt shifts the later
            // items down. Every room with a matching rid is moved, and saved ids with no match are
            // skipped.
            while (i < list.size) {
                if (rid == list[i].rid) {
                    result.add(list[i])
                    list.removeAt(i)
                } else {
                    i++
                }
            }
        }
        // Rooms missing from the saved order are appended in their original relative order.
        result.addAll(list)
        return result
    }

    @SuppressLint("NotifyDataSetChanged")
    fun toggleEditMode() {
        // Entering edit mode makes the list fill the parent and hides the button bar.
        if (editMode == 1) {
            editMode = 2
            roomAdapter.displayMode = 2
            roomAdapter.notifyDataSetChanged()
            btnEdit.setImageResource(R.drawable.ic_oval)
            val layoutParams = rvRoom.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rvRoom.layoutParams = layoutParams
            rlButton.visibility = View.GONE
        } else {
            editMode = 1
            // If the home is null, an empty hid is passed.
            val hid = (if (homeType == 0) Business.mSettingHome else Business.mHome)?.hid ?: ""
            // The adapter's current room order is saved before the update is posted.
            presenter.saveRoomSort(hid, roomAdapter.rooms)
            val msg = ViewHelpers.newModeMessage("multi")
            // This is the same action that dealMessage reloads on when homeType is 1.
            UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME_FRAGMENT, msg)
            roomAdapter.displayMode = 1
            roomAdapter.notifyDataSetChanged()
            btnEdit.setImageResource(R.drawable.ic_edit)
            val layoutParams = rvRoom.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rvRoom.layoutParams = layoutParams
            rlButton.visibility = View.VISIBLE
        }
    }


}
