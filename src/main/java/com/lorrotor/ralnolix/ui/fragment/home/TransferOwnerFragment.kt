/*
 * Lists a home's members so one can be picked as the new owner. onCreate reads the member whose
 * settings are open and the full member list from the arguments. initData removes that member from
 * the list and shows the rest. Item clicks go to FragmentItemSelectListener with code 7, and
 * back-button clicks go to FragmentActionCallback with code 8. When onStatusText is called with a
 * uid, it posts a TRANSFER_HOME_OWNER message in "multi" mode carrying that uid and returns to
 * MemberListFragment.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.base.DeviceStatusCallback
import org.greenrobot.eventbus.EventBus
import app.device.hcs.FragmentItemSelectListener
import app.device3.MemberRightPresenter
import click.onClick
import app.ext.onItemClick
import app.gateway.ViewHelpers
import app.ui.adapter.MultiListAdapter
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.Action

class TransferOwnerFragment : BaseMvpFragment<MemberRightPresenter>(), DeviceStatusCallback {

    lateinit var memberList: ArrayList<Member>
    private var selectedMember: Member? = null
    private lateinit var lvMember: ListView
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView

    private var adapter: MultiListAdapter? = null


    override fun onStatusChanged(status: Int, uid: String) {}

    override fun getLayoutId(): Int = R.layout.fragment_transfer_owner

    override fun initView() {
        btnBack.onClick(
            FragmentActionCallback(
                this,
                8
            )
        )
        lvMember.onItemClick(FragmentItemSelectListener(this, 7))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedMember = requireArguments().getParcelable("member")
        // A missing "members" argument becomes an empty list, so the screen shows no members.
        memberList = requireArguments().getParcelableArrayList("members") ?: ArrayList()
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.MEMBER_SETTINGS_TRANSFER)
    }

    override fun initData() {
        presenter = MemberRightPresenter()
        presenter.view = this

        lvMember = requireView().findViewById(R.id.lvMember)
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        ViewUtils.styleHeader(tvTitle)
        ViewUtils.styleBackButton(btnBack)

        // userList is the same object as memberList, not a copy, so the removal below also changes
        // memberList.
        val userList: ArrayList<Member> = memberList
        val iterator = userList.listIterator()

        // The member whose settings are open is not offered as the new owner.
        while (iterator.hasNext()) {
            // Example: uids A, B and C with B selected leave A and C; with no selected member,
            // only members whose uid is null are removed.
            if (iterator.next().uid == selectedMember?.uid) {
                iterator.remove()
            }
        }

        adapter = MultiListAdapter(this, userList)
        lvMember.adapter = adapter
    }


    /**
     * The uid becomes data1 of the posted message, and the screen then returns to
     * MemberListFragment.
     */
    override fun onStatusText(uid: String?) {
        val message = ViewHelpers.newModeMessage("multi")
        message.action = Action.TRANSFER_HOME_OWNER
        message.data1 = uid
        EventBus.getDefault().post(message)
        popBackStack(MemberListFragment::class.java)
    }

    override fun onStatusError(msg: String?) {}

    companion object {
        private const val DEFAULT_FLAG: Int = 0
    }
}
