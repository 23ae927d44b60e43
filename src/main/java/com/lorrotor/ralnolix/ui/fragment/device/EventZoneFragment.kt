/*
 * Lists the port panels of one device so a zone can be picked for an event. onCreate reads the
 * device id and address from the arguments before the view exists. initData then chooses panels by
 * that address and places them behind a blank first entry. initView attaches the back and
 * item-click handlers to the views that initData assigned. Address 0 selects the main device's
 * panel, and any other address selects the ports of that sub-device.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.MultiViewAdapter
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import app.device.handler.NavigateBackHandler
import app.device.hcs.FragmentItemSelectListener
import app.util2.StringKey
import app.util2.text
import views.setClickListener
import views.setItemClickListener

class EventZoneFragment : BaseFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var lvDevice:ListView
    lateinit var btnBack:ImageButton
    lateinit var tvTitle:TextView
    var mid= ""
    var address=0
    val devices=ArrayList<DevicePanel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_device_select
    }

    override fun initView() {
        btnBack.setClickListener(NavigateBackHandler(this, 2))
        lvDevice.setItemClickListener(FragmentItemSelectListener(this, 21))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment has no arguments.
        // Missing keys fall back to an empty id and address 0, which leads to the main-device
        // branch.
        mid= requireArguments().getString("MID","")
        address= requireArguments().getInt("addr",0)
    }

    override fun onResume() {
        super.onResume()
        tvTitle.text= StringKey.ZONE_PORT.text
    }

    override fun initData() {
        lvDevice=requireView().findViewById(R.id.lv_device_all)
        btnBack=requireView().findViewById(R.id.btn_back)
        tvTitle=requireView().findViewById(R.id.tv_title)
        // 列表首项为空面板
        val allDevice=DevicePanel::class.java.newInstance()
        devices.add(DEFAULT_INDEX, allDevice)
        if (address == 0) {
            // When no main panel is found, the list holds only the blank entry.
            val mainDevice=Business.getMainDevicePanel(Business.deviceList, mid, 1)
            mainDevice?.let { devices.add(it) }
        } else {
            Business.getSubDevice(mid, address)?.let { subDevice ->
                val num = subDevice.portNumber ?: 1
                (1..num).mapNotNull { portNum ->
                    Business.getSubDevicePanel(Business.deviceList, mid, address, portNum, 1)
                }.forEach { devices.add(it) }
            }
        }
        val adapter= MultiViewAdapter(hostContext, devices, 4)
        lvDevice.adapter=adapter
    }

}
