/*
 * Device management screen that fills a RecyclerView adapter with every device bean and switches
 * between the list and an empty-state layout. initData binds views, applies fonts and icon tints,
 * decides whether the share button shows, and builds the adapter, which gets an ActionDispatcher
 * as its payload. An UPDATE_HOME_FRAGMENT event on the event bus schedules a HomeRefreshRunnable
 * for this fragment 200 ms later. Back and share clicks go to DeviceManagerClickHandler with
 * indexes 0 and 1.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.plan.DeviceListAdapter
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.HGImageButton
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.base.EmptyMarkerD
import app.bus.ActionDispatcher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.SpDeviceManagerPresenter
import refresh.HomeRefreshRunnable
import app.text2.DeviceManagerClickHandler
import app.util3.ViewUtils as StyleHelper

/**
 * Lists every device from Business.getAllDeviceBeans(), with a placeholder view when there are none.
 */
class SpDeviceManagerFragment : BaseMvpFragment<SpDeviceManagerPresenter>(), EmptyMarkerD {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var rvList: RecyclerView
    lateinit var btnBack: HGImageButton
    lateinit var deviceAdapter: DeviceListAdapter
    lateinit var textNoDataTip: TextView
    lateinit var tvTitle: TextView
    lateinit var btnShare: ImageButton
    lateinit var clDefalutView: LinearLayout

    /**
     * Runs on the main thread, so the no-argument Handler below binds to the main Looper. Every
     * action other than UPDATE_HOME_FRAGMENT is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        when (msg.action) {
            Action.UPDATE_HOME_FRAGMENT -> {
                // A new Handler is made for each event and nothing cancels earlier posts, so two
                // events within 200 ms queue two refreshes.
                Handler().postDelayed(HomeRefreshRunnable(this, 8), 200)
            }
            else -> {}
        }
    }

    override fun getLayoutId() = R.layout.sp_device_manager_fm

    override fun initView() {
        // Index 0 is the back button and 1 the share button.
        ViewUtils.setSafeClickListener(btnBack, DeviceManagerClickHandler(this, DEFAULT_INDEX))
        ViewUtils.setSafeClickListener(btnShare, DeviceManagerClickHandler(this, 1))
    }

    override fun initData() {
        presenter = SpDeviceManagerPresenter()
        presenter.view = this
        rvList = requireView().findViewById(R.id.rv_device)
        btnBack = requireView().findViewById(R.id.btn_back)
        clDefalutView = requireView().findViewById(R.id.ll_no_data)
        textNoDataTip = requireView().findViewById(R.id.tv_no_data_tip)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnShare = requireView().findViewById(R.id.btn_share)
        // Styling goes through helper calls here, except the back button, which is tinted with the
        // image_important_icon colour from UiConfigHolder.
        StyleHelper.applyNavigationTitleFont(tvTitle)
        TextStyleUtils.applyColorFilter(btnBack, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
        StyleHelper.applyImportantIcon(btnShare)
        StyleHelper.applyLevel3ContentFont(textNoDataTip)
        textNoDataTip.text = LocaleText.getText(StringKey.NO_DEVICE_HINT)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_MANAGEMENT_TITLE)

        // Example: loginIso "CN", not a guest, but mHome null. Both null-safe comparisons give
        // false, so the share button is GONE.
        val business = Business
        // Share button only for non-guest CN logins that own the current home or have right code 1
        if (business.loginIso == "CN" && !business.isGuest && (business.mHome?.owner == 1 || business.mHome?.rightCode == 1)) {
            btnShare.visibility = View.VISIBLE
        } else {
            btnShare.visibility = View.GONE
        }

        val devices = business.getAllDeviceBeans()

        // Only visibility depends on emptiness. The adapter below is built and attached even for
        // an empty list.
        if (devices.isEmpty()) {
            clDefalutView.visibility = View.VISIBLE
            rvList.visibility = View.GONE
        } else {
            clDefalutView.visibility = View.GONE
            rvList.visibility = View.VISIBLE
        }

        rvList.layoutManager = LinearLayoutManager(mContext)
        // The cast hands the adapter the same list object returned by getAllDeviceBeans, with 1 as
        // the third constructor argument.
        deviceAdapter = DeviceListAdapter(mContext, devices as ArrayList<Any>, 1)
        // The payload is set before the adapter is attached to the RecyclerView. It carries this
        // fragment and index 25.
        deviceAdapter.payload = ActionDispatcher(this, 25)
        rvList.adapter = deviceAdapter
    }

}
