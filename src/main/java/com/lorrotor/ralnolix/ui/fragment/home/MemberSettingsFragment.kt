/*
 * Shows one home member's settings (name, circular avatar, account and role) and lets a manager
 * checkbox, an ownership-transfer row and a delete button appear or hide depending on the member's
 * role and whether the current user owns the home. Arguments are read in onCreate, initData binds
 * views and creates the presenter, initView attaches listeners, and onResume sets localized labels
 * before refreshView applies member state. Presenter results come back through the
 * DeviceStatusCallback methods, and each one posts an EventMsg in "multi" mode. EventBus messages
 * reporting a completed member update are dispatched back onto the UI thread.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import app.base.DeviceStatusCallback
import click.ClickUtils
import app.bundle.BundleUtils
import app.device.hcs008frf.DispatchRunnable
import app.device3.MemberRightPresenter
import app.gateway.ViewHelpers
import app.listener.click.MemberSettingsClickHandler
import app.sensor.actions.SensorTouchListener
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import app.util2.AppUtils

class MemberSettingsFragment : BaseMvpFragment<MemberRightPresenter>(), DeviceStatusCallback {
    /**
     * Comes from the "member" argument and is null if that key is missing, in which case
     * refreshView takes the non-owner branch with an unchecked box.
     */
    var member: Member? = null
    var members: ArrayList<Member>? = null

    // ── view fields ──
    lateinit var btnBack : ImageButton
    lateinit var btnDelete : Button
    lateinit var cbManager : CheckBox
    lateinit var rlTransfer : RelativeLayout
    lateinit var tvTitle : TextView
    lateinit var tvAccount : TextView
    lateinit var tvNameTitle : TextView
    lateinit var tvName : TextView
    lateinit var tvAccountTitle : TextView
    lateinit var tvProPic : TextView
    lateinit var tvRole : TextView
    lateinit var tvRoleItem : TextView
    lateinit var tvTransferOwner : TextView
    lateinit var ivProfilePic : ImageView
    lateinit var ivChevron4 : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        member = requireArguments().getParcelable("member")
        members = requireArguments().getParcelableArrayList("members")
    }

    override fun getLayoutId(): Int = R.layout.fragment_member_settings

    /**
     * Uses the lateinit view fields, so initData must already have run or access throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        // The integer passed to the shared handler tells it which view was tapped: 0 back, 1
        // transfer row, 2 delete.
        ClickUtils.setSafeClickListener(btnBack, MemberSettingsClickHandler(this, 0))
        // The checkbox gets a touch listener rather than a safe click listener.
        cbManager.setOnTouchListener(SensorTouchListener(this, 2))
        ClickUtils.setSafeClickListener(rlTransfer, MemberSettingsClickHandler(this, 1))
        ClickUtils.setSafeClickListener(btnDelete, MemberSettingsClickHandler(this, 2))
    }

    override fun initData() {
        // A fresh presenter is created here and pointed at this fragment before any view lookup.
        presenter = MemberRightPresenter()
        requirePresenter().mView = this
        this.btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        this.btnDelete = requireView().findViewById<Button>(R.id.btn_delete)
        this.cbManager = (requireView().findViewById<CheckBox>(R.id.cb_manager))
        this.rlTransfer = requireView().findViewById<RelativeLayout>(R.id.rl_transfer)
        this.tvTitle = (requireView().findViewById<TextView>(R.id.tv_title))
        this.tvAccount = requireView().findViewById<TextView>(R.id.tv_account)
        this.tvNameTitle = requireView().findViewById<TextView>(R.id.tv_name_title)
        this.tvName = requireView().findViewById<TextView>(R.id.tv_name)
        this.tvAccountTitle = requireView().findViewById<TextView>(R.id.tv_account_title)
        this.tvProPic = requireView().findViewById<TextView>(R.id.tv_pro_pic)
        this.tvRole = requireView().findViewById<TextView>(R.id.tv_role)
        this.tvRoleItem = requireView().findViewById<TextView>(R.id.tv_role_item)
        this.tvTransferOwner = requireView().findViewById<TextView>(R.id.tv_transfer_owner)
        this.ivProfilePic = requireView().findViewById<ImageView>(R.id.iv_profile_pic)
        this.ivChevron4 = requireView().findViewById<ImageView>(R.id.iv_chevron_4)

        ViewUtils.applyMainTitleFont(this.tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        BundleUtils.applyTitleFont(this.tvNameTitle)
        ViewUtils.applyLevel3TitleFont(this.tvName)
        BundleUtils.applyTitleFont(this.tvProPic)
        BundleUtils.applyTitleFont(this.tvAccountTitle)
        ViewUtils.applyLevel3TitleFont(this.tvAccount)
        BundleUtils.applyTitleFont(this.tvRoleItem)
        ViewUtils.applyLevel3TitleFont(this.tvRole)
        BundleUtils.applyTitleFont(this.tvTransferOwner)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron4)
        UiConfigUtils.applyCustomCheckBoxStyle(this.cbManager)

        // The delete button takes the level-2 alarm content style from the current UI config
        // rather than a title font.
        UiConfigUtils.applyFontStyle(btnDelete, UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)
    }

    override fun onResume() {
        super.onResume()
        // Reassigns the presenter's view on every resume, not only in initData.
        requirePresenter().mView = this
        tvTitle.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.COMMON_NAME)
        tvProPic.text = LocaleText.getText(StringKey.ACCOUNT_PROFILE_PIC)
        tvAccountTitle.text = LocaleText.getText(StringKey.ACCOUNT_ACCOUNT)
        tvRoleItem.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_HOME_ROLE)
        tvTransferOwner.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_TRANSFER)
        btnDelete.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_DELETE)
        refreshView()
    }

    fun refreshView() {
        // Falls back to displayName when nickname is null or empty, so nickname "" shows
        // displayName, while "Ann" shows "Ann".
        tvName.text = if (member?.nickname.isNullOrEmpty()) member?.displayName else member?.nickname
        // 加载头像 (Glide)
        Glide.with(this@MemberSettingsFragment)
            .checkLoad(member?.photo)
            .placeholder(R.drawable.device_place_holder)
            .error(R.drawable.device_place_holder)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(ivProfilePic)

        tvAccount.text = member?.displayName
        // An owner member gets a read-only role label instead of the checkbox and can never be
        // deleted from here.
        if (member?.owner == 1) {
            // 1为owner
            cbManager.visibility = View.GONE
            tvRoleItem.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_HOME_ROLE)
            tvRole.text = LocaleText.getText(StringKey.MEMBER_MANAGEMENT_OWNER)
            tvRole.visibility = View.VISIBLE
            btnDelete.visibility = View.GONE
            // The transfer row shows only when this owner is the logged-in user, comparing uid
            // values that may both be null.
            rlTransfer.visibility = if (member?.uid == Business.mUser?.uid) View.VISIBLE else View.GONE
            return
        }
        // Non-owners reuse tvRoleItem for the manager label, so the owner branch resets it to the
        // home-role text.
        tvRoleItem.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_MANAGER)
        cbManager.visibility = View.VISIBLE
        tvRole.visibility = View.GONE
        rlTransfer.visibility = View.GONE
        // Checked only for rightCode 1, and a null member or code leaves it unchecked.
        cbManager.isChecked = member?.rightCode == 1
        // Only an owner of the home being edited may toggle manager rights or delete this member;
        // otherwise both stay locked.
        if (Business.mSettingHome?.owner == 1) {
            cbManager.isEnabled = true
            btnDelete.visibility = View.VISIBLE
            return
        }
        cbManager.isEnabled = false
        btnDelete.visibility = View.GONE
    }

    override fun onStatusChanged(status: Int, UID: String) {
        // With a null member the code is not stored and the box unchecks, but the event still
        // carries UID and status.
        member?.rightCode = status
        cbManager.isChecked = member?.rightCode == 1
        val eventMsg = EventMsg().apply {
            mode = "multi"
            action = Action.MEMBER_RIGHT_CHANGE
            data1 = UID
            data2 = status
        }
        EventBus.getDefault().post(eventMsg)
    }

    /**
     * Despite its name, this callback posts DELETE_HOME_MEMBER with the presenter's message and
     * then leaves the screen.
     */
    override fun onStatusError(msg: String?) {
        val eventMsg = ViewHelpers.newModeMessage("multi").apply {
            action = Action.DELETE_HOME_MEMBER
            data1 = msg
        }
        EventBus.getDefault().post(eventMsg)
        // Posting happens before goBack, so subscribers see the event before this fragment exits.
        goBack()
    }

    /**
     * This callback posts TRANSFER_HOME_OWNER and then leaves the screen.
     */
    override fun onStatusText(msg: String?) {
        val eventMsg = ViewHelpers.newModeMessage("multi").apply {
            action = Action.TRANSFER_HOME_OWNER
            data1 = msg
        }
        EventBus.getDefault().post(eventMsg)
        goBack()
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.isMessageMode(msg, "msg", "multi")) {
            // Compares the action by reference identity with the constant.
            if (msg.action === Action.UPDATE_MEMBER_COMPLETE) {
                // The work runs on the UI thread through the base activity, and nothing runs if no
                // activity is found.
                AppUtils.getBaseActivity(this)?.runOnUiThread(DispatchRunnable(23, this, msg))
            }
        }
    }

}
