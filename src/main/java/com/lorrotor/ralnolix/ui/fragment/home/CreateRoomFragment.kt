/*
 * Runs the create-room screen: a name row, a save button and five preset room names, all styled
 * from the shared UI config. initData binds and styles the views, and initView then routes every
 * tap to CreateRoomClickListener with an index that identifies the control. Labels are set again
 * in onResume, so they are reapplied on every resume. roomType starts from whether
 * Business.mSettingHome is set, and the "type" argument can override it in onCreate. When
 * RoomPresenter reports a new room through onRoomAdded, the screen pops itself off the back stack.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.base.PauseCallback
import font.applyTextFont
import app.listener.click.CreateRoomClickListener
import app.device3.RoomPresenter
import app.text2.ViewUtils
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.localized

class CreateRoomFragment : BaseMvpFragment<RoomPresenter>(), PauseCallback {

    /**
     * Evaluated when the fragment is constructed: 0 when a setting home exists, otherwise 1.
     * onCreate may replace it afterwards.
     */
    var roomType = if (Business.mSettingHome != null) 0 else 1
    lateinit var llName: LinearLayout
    lateinit var btnBack: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var tvName: TextView
    lateinit var tvOne: TextView
    lateinit var tvTwo: TextView
    lateinit var tvThree: TextView
    lateinit var tvFour: TextView
    lateinit var tvFive: TextView
    lateinit var tvTitle: TextView
    lateinit var tvCommonItems: TextView
    lateinit var tvRoomName: TextView
    lateinit var ivChevron: ImageView

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_room_list_new
    }

    override fun initData() {
        presenter = RoomPresenter()
        presenter.view = this

        llName = requireView().findViewById(R.id.nameLayout)
        btnBack = requireView().findViewById(R.id.backButton)
        btnSave = requireView().findViewById(R.id.saveButton)
        tvName = requireView().findViewById(R.id.nameText)
        tvOne = requireView().findViewById(R.id.livingRoomText)
        tvTwo = requireView().findViewById(R.id.bedroomText)
        tvThree = requireView().findViewById(R.id.balconyText)
        tvFour = requireView().findViewById(R.id.forecourtText)
        tvFive = requireView().findViewById(R.id.gardenText)
        tvTitle = requireView().findViewById(R.id.titleText)
        tvCommonItems = requireView().findViewById(R.id.commonItemsText)
        tvRoomName = requireView().findViewById(R.id.roomNameLabel)
        ivChevron = requireView().findViewById(R.id.chevronIcon)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSave)
        applyTextFont(tvRoomName)
        ViewUtils.applyAuxiliaryIcon(ivChevron)
        applyTextFont(tvName)
        UiConfigUtils.applyHintColor(tvName, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        ViewUtils.applyLevel4SubInfoFont(tvCommonItems)
        ViewUtils.applyLevel3ContentFont(tvOne)
        ViewUtils.applyLevel3ContentFont(tvTwo)
        ViewUtils.applyLevel3ContentFont(tvThree)
        ViewUtils.applyLevel3ContentFont(tvFour)
        ViewUtils.applyLevel3ContentFont(tvFive)
        // Each of the five preset texts gets the same image theme and secondary-icon tint, one
        // call per view.
        UiConfigUtils.applyImageTint(
            tvOne,
            ViewUtils.getImageTheme(),
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyImageTint(
            tvTwo,
            ViewUtils.getImageTheme(),
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyImageTint(
            tvThree,
            ViewUtils.getImageTheme(),
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyImageTint(
            tvFour,
            ViewUtils.getImageTheme(),
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyImageTint(
            tvFive,
            ViewUtils.getImageTheme(),
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        )

    }

    override fun initView() {
        // Index 0 is back and 1 is save.
        btnBack.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                0
            )
        )
        btnSave.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                1
            )
        )
        // Index 2 is the name row. Indices 3 to 7 are the presets in view order: living room,
        // bedroom, balcony, forecourt and garden.
        llName.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                2
            )
        )
        tvOne.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                3
            )
        )
        tvTwo.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                4
            )
        )
        tvThree.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                5
            )
        )
        tvFour.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                6
            )
        )
        tvFive.setClickListener(
            CreateRoomClickListener(
                this@CreateRoomFragment,
                7
            )
        )
    }

    /**
     * Clears the selected state on all five preset options at once.
     */
    fun resetSelection() {
        tvOne.isSelected = false
        tvTwo.isSelected = false
        tvThree.isSelected = false
        tvFour.isSelected = false
        tvFive.isSelected = false
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this@CreateRoomFragment
        // The texts are set here rather than in initData, so they are reapplied each time the
        // fragment resumes.
        tvTitle.text = StringKey.CREATE_ROOM_TITLE.localized()
        tvRoomName.text = StringKey.COMMON_NAME.localized()
        tvName.hint = StringKey.ROOM_MANAGEMENT_ROOM_NAME_HINT.localized()
        tvCommonItems.text = StringKey.CREATE_COMMON_ITEMS.localized()
        tvOne.text = StringKey.CREATE_ROOM_LIVING_ROOM.localized()
        tvTwo.text = StringKey.CREATE_ROOM_BEDROOM.localized()
        tvThree.text = StringKey.CREATE_ROOM_BALCONY.localized()
        tvFour.text = StringKey.CREATE_ROOM_FORECOURT.localized()
        tvFive.text = StringKey.ROOM_MANAGEMENT_DEFAULT_GARDEN_NAME.localized()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments needs an arguments bundle. If the bundle has no "type" key, getInt
        // returns the roomType chosen at construction.
        roomType = requireArguments().getInt("type", roomType)
    }

    companion object {
        /**
         * Its value, 0, is the same as the roomType used when a setting home exists.
         */
        const val DEFAULT_TYPE = 0
    }

    /**
     * Called as a presenter callback once the room is added; it closes this screen and goes back
     * to the previous one.
     */
    override fun onRoomAdded() {
        popBackStack()
    }
}
