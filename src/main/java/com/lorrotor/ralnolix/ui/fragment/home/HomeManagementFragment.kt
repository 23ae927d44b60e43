/*
 * Shows two lists: the user's homes, backed by a copy of Business.homeList, and pending home
 * invitations, backed by Business.inviteHomeList. initData binds the views and creates both
 * adapters, and it must run before initView, which reads those lateinit fields and would otherwise
 * throw. onResume reloads both lists and clears every notification. dealEventMsg, an EventBus
 * subscriber run on the main thread, keeps the lists, the invitation icon and the notifications in
 * step with pushed events, and opens a new home's settings once it is created.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import app.ui.adapter.HomeAdapter
import app.ui.adapter.MultiListAdapter
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.device.hcs.FragmentItemSelectListener
import click.ClickUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import contract.HomeManagementContract
import app.dialog.InfoDialog
import extensions.itemClickListener
import views.setClickListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.InvitePresenter as HomeManagementPresenter
import theme.applyImportantIcon
import theme.applyNavigationTitleFont
import theme.applyThemeIcon
import java.util.ArrayList

class HomeManagementFragment : BaseMvpFragment<HomeManagementPresenter>(), HomeManagementContract.View, app.base.EmptyMarkerY {
    private lateinit var lvHome: ListView
    /** The guest hint the add button shows; one at a time. */
    var mHintDialog: app.dialog.InfoDialog? = null
    private lateinit var lvHomeInvitation: ListView
    private lateinit var btnBack: ImageButton
    private lateinit var btnAdd: LinearLayout
    private lateinit var tvAdd : TextView
    private lateinit var ivAdd: ImageView


    private lateinit var btnInvited: ImageButton
    lateinit var tvTitle: TextView

    private var dialog: InfoDialog? = null
    /**
     * When null, or when it differs from Business.mHome?.hid, UPDATE_HOME_FRAGMENT events are
     * ignored.
     */
    var homeId: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_home_management

    /**
     * Shallow copy of Business.homeList: adding or removing rows here leaves the shared list
     * alone, but the Home objects are the same instances.
     */
    lateinit var mHomeList: ArrayList<Home>

    var homeAdapter: HomeAdapter? = null



    override fun initView() {
        btnBack.setClickListener {
            activity?.finish()
        }
        // A row opens the settings page of the tapped home (the position indexes mHomeList, the adapter's list).
        ClickUtils.setOnItemClick(lvHome, FragmentItemSelectListener(this, 4))
        btnAdd.setClickListener {
            startFragment(CreateHomeFragment())
        }
        // no action on a row click of the invitation list
        lvHomeInvitation.itemClickListener { _, _, _, _ -> }

        // Reloads the invitation rows from Business.inviteHomeList whenever the adapter calls
        // extra.
        adapter.extra = {
            adapter.setItems(Business.inviteHomeList)
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Events whose target is "multi" are broadcast events; all others must carry this
        // fragment's tag as their target.
        if (msg.target == "multi") {
            if (msg.action == Action.HOME_INVITE_TIP) {
                if (isResumed) {
                    // data1 must be a Boolean, which picks the new-message or plain icon; the icon
                    // only changes while the fragment is resumed.
                    if (msg.data1 as Boolean) {
                        btnInvited.setImageResource(R.mipmap.n_user_smesg)
                    } else {
                        btnInvited.setImageResource(R.mipmap.n_user_msg)
                    }
                }
                adapter.setItems(Business.inviteHomeList)
                if (isResumed) {
                    // Notifications are cleared only while the page is visible, so invitations
                    // that arrive in the background stay in the tray.
                    PushServiceFactory.getCloudPushService().clearNotifications()
                    val notificationManager =
                        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()
                }
            } else if (msg.action == Action.HOME_INVITE_REFRESH) {
                adapter.setItems(Business.inviteHomeList)
            } else if (msg.action == Action.HOME_CHANGE_PUSH) {
                val hid = msg.data1 as String
                val name = msg.data2 as String
                homeAdapter?.apply {
                    for (i in 0 until homes.size) {
                        // An empty name leaves every row unchanged, yet the list is still redrawn.
                        // Because mHomeList is a shallow copy, the rename also reaches the
                        // matching Home in Business.homeList.
                        if (homes[i].hid == hid && name.isNotEmpty()) {
                            homes[i].homeName = name
                        }
                    }
                    notifyDataSetChanged()
                }
            } else if (msg.action == Action.OPEN_INVITE_FRAGMENT) {
                adapter.setItems(Business.inviteHomeList)
                if (isResumed) {
                    PushServiceFactory.getCloudPushService().clearNotifications()
                    val notificationManager =
                        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()
                }
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT &&
                    homeId != null && Business.mHome?.hid == homeId
            ) {
                // refreshData only swaps the adapter's list, so the redraw after it is needed for
                // the new rows to show.
                refreshData()
                AppUtils.getBaseActivity(this)?.apply {
                    runOnUiThread {
                        homeAdapter?.notifyDataSetChanged()
                    }
                }

            }
        } else {
            when {
                // data1 that is not a Home is silently ignored.
                msg.action == Action.CREATE_HOME_SUC && tag == msg.target -> {
                    (msg.data1 as? Home)?.let {
                        // reload the home list, then open the settings of the new home
                        val homePresenter = presenter
                        homePresenter.view?.showLoadingDialog(true)
                        // The home list request starts here, but the settings page opens at once
                        // without waiting for it; the subscription only hides the loading dialog
                        // on success or error. The view!! throws if the presenter has no view, and
                        // bindAutoDispose ties the request to that view's lifecycle.
                        val observable = homePresenter.client.getHomeList().configuration()
                        observable.`as`(homePresenter.view!!.bindAutoDispose())
                                .subscribe({
                                    homePresenter.view?.showLoadingDialog(false)
                                }) {
                                    homePresenter.view?.showLoadingDialog(false)
                                }
                        val bundle = Bundle()
                        bundle.putString("HID", it.hid)
                        // HID selects the home to show; not_show_delete hides its delete option
                        // for a home that has just been created.
                        bundle.putBoolean("not_show_delete", true)
                        val homeSettingsFragment = HomeSettingsFragment()
                        homeSettingsFragment.arguments = bundle
                        startFragment(homeSettingsFragment)
                    }

                }
            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog from outliving the fragment's window.
        dialog?.dismiss()
        dialog = null
    }

    lateinit var adapter: MultiListAdapter

    override fun onResume() {
        super.onResume()
        // Reattaches this fragment as the presenter's view, since the CREATE_HOME_SUC handler
        // reaches the view through the presenter.
        presenter.view = this
        // A new copy on each resume picks up homes added or removed while another page was open.
        mHomeList = Business.homeList.clone() as ArrayList<Home>
        homeAdapter?.apply {
            homes = mHomeList
            notifyDataSetChanged()
        }
        adapter.setItems(Business.inviteHomeList)
        // Texts are set on each resume so that they follow the current locale.
        tvTitle.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_TITLE)
        tvAdd.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_ADD)
        PushServiceFactory.getCloudPushService().clearNotifications()
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()

    }

    override fun initData() {
        presenter = HomeManagementPresenter()
        lvHome = requireView().findViewById(R.id.lvHome)
        lvHomeInvitation = requireView().findViewById(R.id.lvHomeInvitation)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnAdd = requireView().findViewById(R.id.btnAdd)
        tvAdd = requireView().findViewById(R.id.tvAdd)
        ivAdd = requireView().findViewById(R.id.ivAdd)
        btnInvited = requireView().findViewById(R.id.btnInvited)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        ivAdd.applyThemeIcon()
        tvAdd.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_3_title)


        mHomeList = ArrayList()
        // The adapter starts empty; onResume fills it.
        homeAdapter = HomeAdapter(mContext,mHomeList)
        lvHome.setAdapter(homeAdapter)

        // Unlike the home list, the invitation adapter is given the shared list itself, not a
        // copy.
        adapter = MultiListAdapter(mContext, Business.inviteHomeList)
        lvHomeInvitation.setAdapter(adapter)

    }

    /**
     * Reloads the home list from Business.homeList, as onResume does.
     */
    fun refreshData() {
        // The adapter is not notified here; callers must call notifyDataSetChanged themselves, as
        // the UPDATE_HOME_FRAGMENT handler does.
        mHomeList = Business.homeList.clone() as ArrayList<Home>
        homeAdapter?.homes = mHomeList
    }

    companion object{
        private const val defaultIndex = 0;
    }
}
