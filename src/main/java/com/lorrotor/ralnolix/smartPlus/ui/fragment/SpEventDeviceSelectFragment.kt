/*
 * Lists the device panels from Business.deviceList as selectable rows, with an empty placeholder
 * panel inserted first. Back-button and row clicks go to dispatcher objects built around this
 * fragment. initView reads btnBack and lvDevice, which initData assigns, so initData must run
 * first.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.ui.adapter.MultiViewAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.hcs.FragmentItemSelectListener
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils

class SpEventDeviceSelectFragment : BaseFragment() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    var devicePanels = ArrayList<DevicePanel>()
    lateinit var lvDevice: ListView
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_sp_event_device_select
    }

    override fun initView() {
        ViewUtils.setClick(btnBack, ActionDispatcher(this, 12))
        ViewUtils.setItemClick(lvDevice, FragmentItemSelectListener(this, 10))
    }

    override fun onResume() {
        super.onResume()
        // The title is fetched again on every resume rather than once, so it shows whatever
        // LocaleText returns at that moment.
        tvTitle.text = LocaleText.getText(StringKey.EVENT_DEVICE_TITLE)
    }

    override fun initData() {
        lvDevice = requireView().findViewById(R.id.lv_devices)
        btnBack = requireView().findViewById(R.id.ib_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        this.devicePanels = Business.getAllDevicePanels(Business.deviceList, 1, true, true)
        // empty placeholder entry at the top of the list
        devicePanels.add(INITIAL_VALUE, DevicePanel::class.java.newInstance())
        // The adapter holds the list with the placeholder, so row positions run one ahead of the
        // Business result: with three panels, row 0 is the placeholder and rows 1 to 3 are the
        // panels.
        lvDevice.adapter = MultiViewAdapter(hostContext, devicePanels, 4)
    }
}
