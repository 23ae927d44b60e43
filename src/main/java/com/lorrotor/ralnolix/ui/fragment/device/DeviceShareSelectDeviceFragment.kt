/*
 * Lists the devices that can still be added to a share and lets the user pick among them. onCreate
 * reads the share info from the "data" argument. initData takes every known device, drops those
 * the share already holds, switches between the list and an empty state, and builds the adapter.
 * initView then wires back and next to one handler class by index and gives the adapter a
 * selection callback.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.MultiModeAdapter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.format.WrappedCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import app.device.handler.DeviceShareSelectDeviceClickHandler
import app.text2.ViewUtils
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.StringKey

class DeviceShareSelectDeviceFragment : BaseFragment() {
    companion object {
        const val REQUEST_CODE = 0
    }

    lateinit var btnBack: ImageButton
    lateinit var btnNext: Button
    lateinit var rvDevices: RecyclerView
    lateinit var llDefaultView: LinearLayout
    lateinit var tvHint: TextView
    /**
     * Assigned at the end of initData, and initView sets its selection callback, so initData must
     * run before initView.
     */
    lateinit var adapter: MultiModeAdapter
    lateinit var homeShareInfo: DeviceShareInfo
    val deviceList = ArrayList<ShareDeviceBean>()

    lateinit var tvTitle: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_share_select_device
    }

    override fun initView() {
        ClickUtils.setOnSingleClick(btnBack, DeviceShareSelectDeviceClickHandler(this, 0))
        // The adapter's selectedData callback wraps this fragment with the index 10.
        adapter.selectedData = WrappedCallback(this, 10)
        ClickUtils.setOnSingleClick(btnNext, DeviceShareSelectDeviceClickHandler(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareInfo = requireArguments().getParcelable<DeviceShareInfo>("data") ?: return
        this.homeShareInfo = shareInfo
    }

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnNext = requireView().findViewById(R.id.btn_next)
        rvDevices = requireView().findViewById(R.id.rv_devices)
        llDefaultView = requireView().findViewById(R.id.ll_default_view)
        val ivImagePlaceholder: ImageView = requireView().findViewById(R.id.iv_image_placeholder)
        tvHint = requireView().findViewById(R.id.tv_hint)

        ViewUtils.applyNavigationTitleFont(tvTitle)

        ViewUtils.applyImportantIcon(btnBack)

        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.getImageTheme())

        tvTitle.text = LocaleText.getText(StringKey.COMMON_SELECT_DEVICE)
        tvHint.text = LocaleText.getText(StringKey.NO_DEVICE_HINT)
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)

        val deviceBeans = Business.getAllDeviceBeans()
        // A null device list on the share skips filtering, so every device stays in the list.
        val sharedDevices = homeShareInfo.devices
        if (sharedDevices != null) {
            // Leave out devices that are already part of this share
            for (sharedDevice in sharedDevices) {
                // removeIf scans the whole list once per shared device, so the work grows with
                // shared count times total count. For example, 6 devices with 2 matched by the
                // ActionDispatcher predicate leaves 4 rows.
                deviceBeans.removeIf { ActionDispatcher(sharedDevice, 29).invoke(it) as Boolean }
            }
        }
        // With no devices left, the empty state replaces
        // both the list and the next button, so an empty selection cannot move on.
        if (!deviceBeans.isEmpty()) {
            llDefaultView.visibility = View.GONE
            rvDevices.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
        } else {
            llDefaultView.visibility = View.VISIBLE
            rvDevices.visibility = View.GONE
            btnNext.visibility = View.GONE
        }
        rvDevices.layoutManager = LinearLayoutManager(getHostContext())
        // The adapter receives the filtered list in mode 0 even when it is empty, since the empty
        // state already hides the list.
        adapter = MultiModeAdapter(getHostContext(), deviceBeans, 0)
        rvDevices.adapter = adapter
    }
}
