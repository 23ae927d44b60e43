/*
 * Shows a list from which one controller or sensor panel of a main device can be picked for the
 * current slot. onCreate reads the arguments, finds the panel now bound at mid/addr/port, and
 * decodes the hex param string into the panels already linked in the other slots. initData then
 * loads the device's controller or sensor panels, removes those already linked elsewhere, and
 * gives the rest to a MultiListAdapter with the current panel marked. type 0 means controllers;
 * the param decoding handles only 0 and 1, while the title treats every non-zero type as a sensor.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.device.handler.NavigateBackHandler
import app.device.hcs.FragmentItemSelectListener
import app.ui.adapter.MultiListAdapter
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import java.util.ArrayList

class HCC018FRFDeviceSelectFragment : BaseFragment() {
    var mid: String = ""
    var addr: Int = 0
	var port: Int = 1
	var type: Int = 0
    var deviceId: String = ""
    /**
     * Nine hex entries: four digits each (id then port) when type is 0, two digits each (id only)
     * when type is 1.
     */
    var param: String = ""
    var position: Int = 0
    var panels = ArrayList<DevicePanel>()
    lateinit var lvSoilSensor: ListView
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    /**
     * Panel bound to this slot now; it stays in the list even if its ID also appears in
     * selectedPanels.
     */
    var selectedPanel: DevicePanel? = null
    /**
     * Panels already linked through param, collected so initData can hide them from the list.
     */
    val selectedPanels = ArrayList<DevicePanel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_hcc018_frf_controller_select
    }

    override fun initView() {
        // Uses btnBack and lvSoilSensor, which are lateinit and only assigned in initData, so
        // initData must have run before this.
        ViewUtils.setOnClick(btnBack, NavigateBackHandler(this, 5))
        ViewUtils.setOnItemClick(lvSoilSensor, FragmentItemSelectListener(this, 23))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        type = requireArguments().getInt("type")
        deviceId = requireArguments().getString("device_id", "")
        param = requireArguments().getString("param", "")
        position = requireArguments().getInt("position")
        // The port comes from the arguments here, unlike the sensor branch below, which always
        // looks up port 1.
        selectedPanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, port, 1)
        if (type == 0) {  // 控制器
            // 36 hex characters cover nine four-digit entries, so every substring below stays in
            // range; a shorter param links nothing.
            if (param.length >= 18 * 2) {
                for (i in 0..8) {
                    var linkedAddrLinkedPort: Int
                    var linkedAddrLinkedId = 0
                    try {
                        // Entry i spans characters 4i to 4i+4, e.g. for i = 2 the text "0A03" at
                        // 8..12 gives id 10 and port 3.
                        linkedAddrLinkedId = Integer.parseInt(
                            param.substring(0 + i * 4, 0 + i * 4 + 2),
                            16
                        )
                        linkedAddrLinkedPort = Integer.parseInt(
                            param.substring(0 + i * 4 + 2, 0 + i * 4 + 4),
                            16
                        )
                    } catch (e: NumberFormatException) {
                        // A bad digit in either half resets both parts to 0, so the range check
                        // below skips the entry.
                        e.printStackTrace()
                        linkedAddrLinkedId = 0
						linkedAddrLinkedPort = 0
                    }
                    // Only ids 1 to 40 with a positive port are looked up; an entry of 00 is
                    // ignored.
                    if (linkedAddrLinkedId in 1..40 && linkedAddrLinkedPort > 0) {
                        val panel = Business.getSubDevicePanel(
                            Business.deviceList,
                            mid,
                            linkedAddrLinkedId,
                            linkedAddrLinkedPort,
                            1
                        )
                        if (panel != null)
                            selectedPanels.add(panel)
                    }
                }
            }
        } else if (type == 1) {  // 传感器
            // Sensor entries are two hex digits each, so nine need 18 characters, e.g. "05" at
            // 0..2 gives id 5 on port 1.
            if (param.length >= 18) {
                for (i in 0..8) {
                    var linkedAddrLinkedId = 0
                    try {
                        linkedAddrLinkedId = Integer.parseInt(
                            param.substring(0 + i * 2, 0 + i * 2 + 2),
                            16
                        )
                    } catch (e: NumberFormatException) {
                        // On a bad entry the id stays 0 and the slot is skipped.
                        e.printStackTrace()
                    }
                    if (linkedAddrLinkedId in 1..40) {
                        val panel = Business.getSubDevicePanel(
                            Business.deviceList,
                            mid,
                            linkedAddrLinkedId,
                            1,
                            1
                        )
                        if (panel != null)
                            selectedPanels.add(panel)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Any type other than 0 shows the sensor title.
        if (type == 0) {
            tvTitle.text = LocaleText.getText(StringKey.DEVICE_SELECT_CONTROLLER)
        } else {
            tvTitle.text = LocaleText.getText(StringKey.DEVICE_SELECT_SENSOR)
        }
    }

    override fun initData() {
        lvSoilSensor = requireView().findViewById(R.id.lv_soil_sensor)
        btnBack = requireView().findViewById(R.id.header_back)
        tvTitle = requireView().findViewById(R.id.tv_title)

        // If the main device is missing, panels stays empty and the list shows nothing.
        val device = Business.getMainDevice(mid)
        if (device != null) {
            panels = if (type == 0) {
                Business.getLinkedControllerPanel(device, 1)
            } else {
                Business.getLinkedSensorPanel(device, 1)
            }
        }
        val iterator = panels.iterator()
        while (iterator.hasNext()) {
            val panel = iterator.next()
            // The current slot's own panel is kept even when it is also linked; any other panel
            // whose ID matches a linked panel is removed through the iterator, which avoids
            // modifying panels while looping over it.
            if (!(selectedPanel != null &&
                    (panel.ID == selectedPanel?.ID))
            ) {
                var isDeleted = false
                selectedPanels.forEach {
                    if (it.ID == panel.ID) isDeleted = true
                }
                if (isDeleted) iterator.remove()
            }
        }
        // selectedPanel may be null when nothing is bound at this slot.
        val adapter = MultiListAdapter(hostContext, panels, selectedPanel)
        lvSoilSensor.adapter = adapter
    }
}
