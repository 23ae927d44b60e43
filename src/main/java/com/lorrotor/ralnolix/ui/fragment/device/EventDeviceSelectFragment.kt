/*
 * Shows a list of device panels for picking the device an event refers to, with a blank panel
 * placed first. initData finds the views, styles the title and back button, and fills the adapter.
 * initView then hooks the back button and item clicks to handlers built with this fragment, so it
 * relies on initData having already assigned the lateinit views. onResume sets the title text each
 * time the screen comes back.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.MultiViewAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.handler.NavigateBackHandler
import app.device.hcs.FragmentItemSelectListener
import theme.applyImportantIcon
import theme.applyNavigationTitleFont
import app.util2.StringKey
import app.util2.text
import views.setClickListener
import views.setItemClickListener

class EventDeviceSelectFragment : BaseFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var lvDevice:ListView
    lateinit var btnBack:ImageButton
    lateinit var tvTitle:TextView
    /**
     * Replaced in initData by the list from Business.getAllDevicePanels, then given the blank
     * entry at DEFAULT_INDEX, so adapter position 0 holds that blank panel and real device panels
     * start at position 1.
     */
    var panels=ArrayList<DevicePanel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_device_select
    }

    override fun initView() {
        btnBack.setClickListener(NavigateBackHandler(this, 0))
        lvDevice.setItemClickListener(FragmentItemSelectListener(this, 19))
    }

    override fun onResume() {
        super.onResume()
        tvTitle.text= StringKey.EVENT_DEVICE_TITLE.text
    }

    override fun initData() {
        lvDevice=requireView().findViewById(R.id.lv_device_all)
        btnBack=requireView().findViewById(R.id.btn_back)
        tvTitle=requireView().findViewById(R.id.tv_title)
        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        panels= Business.getAllDevicePanels(Business.deviceList, 1, true, true)
        // 列表首项为空面板
        val allDevice=DevicePanel::class.java.newInstance()
        panels.add(DEFAULT_INDEX, allDevice)
        val adapter= MultiViewAdapter(hostContext, panels, 4)
        lvDevice.adapter=adapter
    }

}
