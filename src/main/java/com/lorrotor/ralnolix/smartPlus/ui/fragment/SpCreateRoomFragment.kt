/*
 * Screen for naming a new room, with a free-text name field, five preset room-name labels, a save
 * button and a back button. The room type comes from the field initializer and may be replaced by
 * the "type" argument in onCreate. Views are bound in initData and wired in initView, and every
 * label is set from LocaleText on each resume. When the presenter reports onRoomAdded, the
 * fragment pops itself off the back stack.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.util2.LocaleText
import app.util2.StringKey
import app.base.PauseCallback
import app.device3.RoomPresenter
import app.text2.CreateRoomClickHandler
import app.widget.MultiTextWatcher

class SpCreateRoomFragment : BaseMvpFragment<RoomPresenter>(), PauseCallback {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Evaluated when the fragment is constructed: 0 when Business.mSettingHome is non-null, 1 when
     * it is null.
     */
    var roomType: Int = if (Business.mSettingHome != null) 0 else 1
    lateinit var btnSave: ImageButton
    lateinit var etName: EditText
    lateinit var tvOne: TextView
    lateinit var tvTwo: TextView
    lateinit var tvThree: TextView
    lateinit var tvFour: TextView
    lateinit var tvFive: TextView
    lateinit var tvTitle: TextView
    lateinit var tvCommonItems: TextView
    lateinit var tvRoomName: TextView
    lateinit var btnBack: ImageButton

    override fun getLayoutId() = R.layout.sp_create_room_fm

    /**
     * CreateRoomClickHandler indexes are 0 back, 1 save, and 2 to 6 for the preset labels. By the
     * texts set in onResume, those are living room, bedroom, balcony, forecourt and garden, in
     * that order.
     */
    override fun initView() {
        ViewUtils.setSafeClickListener(btnBack, CreateRoomClickHandler(this, DEFAULT_INDEX))
        ViewUtils.setSafeClickListener(btnSave, CreateRoomClickHandler(this, 1))
        // Index 10 identifies the room-name field to the shared MultiTextWatcher.
        // SpDeleteAccountFragment passes 11 for its password field.
        etName.addTextChangedListener(MultiTextWatcher(this, 10))
        ViewUtils.setSafeClickListener(tvOne, CreateRoomClickHandler(this, 2))
        ViewUtils.setSafeClickListener(tvTwo, CreateRoomClickHandler(this, 3))
        ViewUtils.setSafeClickListener(tvThree, CreateRoomClickHandler(this, 4))
        ViewUtils.setSafeClickListener(tvFour, CreateRoomClickHandler(this, 5))
        ViewUtils.setSafeClickListener(tvFive, CreateRoomClickHandler(this, 6))
    }

    /**
     * Example: mSettingHome is set, so roomType starts at 0, and arguments holding type=1 give 1.
     * With mSettingHome null and no arguments, roomType stays 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no bundle, or a bundle without "type", roomType keeps the value from the
        // initializer.
        roomType = arguments?.getInt("type", roomType) ?: roomType
    }

    /**
     * All labels are assigned here rather than in initData, so LocaleText is read again on every
     * resume.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.CREATE_ROOM_TITLE)
        tvRoomName.text = LocaleText.getText(StringKey.COMMON_NAME)
        etName.hint = LocaleText.getText(StringKey.ROOM_MANAGEMENT_ROOM_NAME_HINT)
        tvCommonItems.text = LocaleText.getText(StringKey.CREATE_COMMON_ITEMS)
        tvOne.text = LocaleText.getText(StringKey.CREATE_ROOM_LIVING_ROOM)
        tvTwo.text = LocaleText.getText(StringKey.CREATE_ROOM_BEDROOM)
        tvThree.text = LocaleText.getText(StringKey.CREATE_ROOM_BALCONY)
        tvFour.text = LocaleText.getText(StringKey.CREATE_ROOM_FORECOURT)
        tvFive.text = LocaleText.getText(StringKey.ROOM_MANAGEMENT_DEFAULT_GARDEN_NAME)
    }

    override fun initData() {
        presenter = RoomPresenter()
        // The view is set right after the presenter is created and again in onResume.
        presenter.view = this
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSave = requireView().findViewById(R.id.btn_save)
        etName = requireView().findViewById(R.id.et_name)
        tvOne = requireView().findViewById(R.id.tv_living_room)
        tvTwo = requireView().findViewById(R.id.tv_bedroom)
        tvThree = requireView().findViewById(R.id.tv_balcony)
        tvFour = requireView().findViewById(R.id.tv_courtyard)
        tvFive = requireView().findViewById(R.id.tv_default_garden)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvCommonItems = requireView().findViewById(R.id.tv_text)
        tvRoomName = requireView().findViewById(R.id.tv_name)
    }

    /**
     * Override reached when a room has been added. It leaves this screen by popping the back
     * stack.
     */
    override fun onRoomAdded() {
        popBackStack()
    }
}
