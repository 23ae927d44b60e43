/*
 * Lists the panels a device event can target and reports the one picked back to the previous
 * screen. onCreate reads the device id and sub-address from the arguments, initViews builds the
 * panel list from them and binds the adapter, and the item click posts an EventDeviceEffect and
 * then pops the back stack. The panels list is shared by initViews and the click handler, and its
 * indices match the list view's positions.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import b5.DevicePanelAdapter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.msg.EventDeviceEffect
import com.lorrotor.ralnolix.R
import click.ClickUtils as ViewListenerBinder
import app.util2.StringKey
import language.StringManager as StringProvider

class EventZoneFragment : BaseFragment() {
    private lateinit var deviceListView : ListView
    private lateinit var backButton : ImageButton
    private lateinit var titleView : TextView

    private var mid : String = ""
    private var address : Int = 0

    /**
     * Indices line up with list positions: index 0 is the placeholder, and after it come only real
     * panels, because a null lookup is never added.
     */
    private var panels : ArrayList<DevicePanel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        address = requireArguments().getInt("addr", 0)
    }

    override fun onResume() {
        super.onResume()
        // titleView is lateinit, so this relies on initViews having bound it before the fragment
        // resumes.
        titleView.text = StringProvider.getString(StringKey.ZONE_PORT)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_device
    }

    override fun initViews() {
        deviceListView = requireView().findViewById(R.id.lvDevice)
        backButton = requireView().findViewById(R.id.btnBack)
        titleView = requireView().findViewById(R.id.tvTitle)

        // Entry 0 stands for "no device"
        val panel0 = DevicePanel::class.java.newInstance()
        panels.add(0, panel0)
        // Address 0 selects the main device's panel; any other address lists one panel for each
        // port of that sub-device.
        if (address == 0) {
            Business.getMainDevicePanel(Business.deviceList, mid, 1)?.let { panels.add(it) }
        } else {
            val subDevice = Business.getSubDevice(mid, address)
            if (subDevice != null) {
                // A null port count counts as one port, and a count of 0 makes 1..0 empty, which
                // leaves only the placeholder. For example, portNumber 3 queries ports 1, 2 and 3.
                val portCount = subDevice.portNumber ?: 1
                for (i in 1..portCount) {
                    Business.getSubDevicePanel(Business.deviceList, mid, address, i, 1)?.let { panels.add(it) }
                }
            }
        }

        val adapter = DevicePanelAdapter(getHostContext(), panels)
        deviceListView.adapter = adapter
    }

    override fun setupListeners() {
        ViewListenerBinder.setOnClick(backButton) { popBackStack() }

        ViewListenerBinder.setOnItemClick(deviceListView) { _, _, position, _ ->
            if (position == 0) {
                postEvent(EventDeviceEffect(null))
            } else {
                postEvent(EventDeviceEffect(panels[position]))
            }
            popBackStack()
        }
    }
}
