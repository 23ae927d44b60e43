/*
 * Lists the current home's members in a ListView through a MultiListAdapter and keeps a local copy
 * in step with EventBus messages. initData creates the presenter, binds the views, asks the
 * presenter for members and shows the add button only to the owner or a member with rightCode 1.
 * Right changes, deletions and owner transfers edit the local members in place. If the fragment is
 * resumed, the list is rebuilt without the reserved address and handed to the adapter. Otherwise
 * isOnResume is set and onResume does the same rebuild later. UPDATE_MEMBER and
 * UPDATE_HOME_FRAGMENT refresh the add button and post work to the UI thread.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import app.ui.adapter.MultiListAdapter
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import app.bundle.BundleUtils
import collections.CollectionUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.contract.MemberListView
import app.device.hcs008frf.DispatchRunnable
import app.listener.click.MemberListClickHandler
import app.device3.MemberListPresenter
import app.device.hcs.FragmentItemSelectListener
import app.util3.ViewUtils
import app.dispatch6.TaskRunner
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import java.util.ArrayList

class MemberListFragment :
    BaseMvpFragment<MemberListPresenter>(),MemberListView {

    lateinit var lvMember: ListView
    lateinit var btnBack: ImageButton
    lateinit var btnAdd: ImageButton
    lateinit var tvTitle: TextView

    //    数据
    lateinit var memberAdapter: MultiListAdapter
    /**
     * Replaced by a new filtered list on every rebuild, so the adapter and this field share the
     * same list afterwards.
     */
    var members = ArrayList<Member>()
    /**
     * Marks that a change arrived while the fragment was not resumed; onResume clears it and runs
     * one rebuild for all such changes.
     */
    var isOnResume = false

    companion object{
        const val INITIAL_VALUE = 0
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_member_list
    }

    override fun initView() {
        ClickUtils.bindItemClick(lvMember, FragmentItemSelectListener(this, 5))
        ClickUtils.bindClick(btnBack, MemberListClickHandler(this, 0))
        ClickUtils.bindClick(btnAdd, MemberListClickHandler(this, 1))
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.HOME_SETTINGS_MEMBERS)
        // For example, three members of which one has the reserved email are rebuilt into a
        // two-item list before setItems.
        if (isOnResume){
            isOnResume = false
            val temp = ArrayList<Member>()
            members.forEach {
                if (it.email != "reserved.account@mail.example") {
                    temp.add(it)
                }
            }
            val result = ArrayList<Member>()
            CollectionUtils.addAllTo(temp, result)
            members = result
            memberAdapter.setItems(members)
        }
    }

    override fun initData() {
        presenter = MemberListPresenter(2, false)
        // Attached here as well as in onResume, so the presenter has a view before fetchMembers is
        // called below.
        presenter.view = this
        val mainView = requireView()
        lvMember = mainView.findViewById(R.id.fragment_member_list_list)
        btnBack = mainView.findViewById(R.id.btn_back)
        btnAdd = mainView.findViewById(R.id.fragment_member_list_add)
        tvTitle = mainView.findViewById(R.id.tv_title)
        ViewUtils.applyTitleStyle(tvTitle)
        ViewUtils.applyBackStyle(btnBack)
        TextStyleUtils.setImageStyle(btnAdd, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
        // The adapter starts empty; its rows come only from later setItems calls.
        memberAdapter = MultiListAdapter(this, ArrayList<Any>())
        lvMember.adapter = memberAdapter
        presenter.fetchMembers(true)
        // For example, owner 0 with rightCode 1 shows the button, while a null mSettingHome hides
        // it. INVISIBLE keeps the button's space in the layout.
        if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)){
            btnAdd.visibility = View.VISIBLE
        } else {
            btnAdd.visibility = View.INVISIBLE
        }
    }
//    更新数据，要判断是否处于不可视状态的问题，因为fragment会缓存，刷新后数据不会更新
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.matches(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_MEMBER -> {

                    if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)){
                        btnAdd.visibility = View.VISIBLE
                    } else {
                        btnAdd.visibility = View.INVISIBLE
                    }
                    // UPDATE_MEMBER expects data1 to be a String; this cast throws for any other
                    // type.
                    val uid = msg.data1 as String
                    // When getBaseActivity returns null the safe call skips posting, and nothing
                    // else is done for this message.
                    AppUtils.getBaseActivity(this)?.runOnUiThread(
                        DispatchRunnable(22, uid, this))

                }

                Action.UPDATE_HOME_FRAGMENT -> {
                    if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)){
                        btnAdd.visibility = View.VISIBLE
                    } else {
                        btnAdd.visibility = View.INVISIBLE
                    }
                    AppUtils.getBaseActivity(this)?.runOnUiThread(
                        TaskRunner(this, 19))
                }

                Action.MEMBER_RIGHT_CHANGE -> {
                    // Safe casts: a missing or wrongly typed uid or right ends the handler with no
                    // change.
                    val uid = msg.data1 as? String
                    val right = msg.data2 as? Int
                    if (uid == null || right == null) {
                        return
                    }
                    // Every member with a matching uid gets the new right, so a duplicated uid
                    // updates all of its copies.
                    members.forEach {
                        if (it.uid == uid) {
                            it.rightCode = right
                        }
                    }
                    // The change is already stored in members; only the adapter update waits for
                    // onResume.
                    if (!isResumed) {
                        isOnResume = true
                        return
                    }
                    val temp = ArrayList<Member>()
                    members.forEach {
                        if (it.email != "reserved.account@mail.example") {
                            temp.add(it)
                        }
                    }
                    val result = ArrayList<Member>()
                    CollectionUtils.addAllTo(temp, result)
                    members = result
                    memberAdapter.setItems(members)
                }

                Action.DELETE_HOME_MEMBER -> {
                    // 不是 String 时不会匹配任何成员
                    val deleteUid = msg.data1 as? String ?: String
                    var index = 0
                    // The index is not advanced after a removal because the next element shifts
                    // into that slot. For example, deleting b from [a, b, b, c] leaves [a, c].
                    while (index < members.size) {
                        if (members[index].uid == deleteUid) {
                            members.removeAt(index)
                            continue
                        }
                        index++
                    }
                    if (!isResumed) {
                        isOnResume = true
                        return
                    }
                    val temp = ArrayList<Member>()
                    members.forEach {
                        if (it.email != "reserved.account@mail.example") {
                            temp.add(it)
                        }
                    }
                    val result = ArrayList<Member>()
                    CollectionUtils.addAllTo(temp, result)
                    members = result
                    memberAdapter.setItems(members)
                }
                Action.TRANSFER_HOME_OWNER -> {
                    // 不是 String 时不会匹配任何成员
                    val ownerId = msg.data1 as? String ?: String
                    // Each member first loses owner 1 and then regains it if its uid matches, so
                    // exactly the matching members end as owner. If no uid matches, every member
                    // ends with owner 0.
                    for (i in 0 until members.size) {
                        if (members[i].owner == 1) {
                            members[i].owner = 0
                        }
                        if (members[i].uid == ownerId) {
                            members[i].owner = 1
                        }
                    }
                    if (!isResumed) {
                        isOnResume = true
                        return
                    }
                    val temp = ArrayList<Member>()
                    members.forEach {
                        if (it.email != "reserved.account@mail.example") {
                            temp.add(it)
                        }
                    }
                    val result = ArrayList<Member>()
                    CollectionUtils.addAllTo(temp, result)
                    members = result
                    memberAdapter.setItems(members)
                }
                else -> {}
            }

        }
    }
}
