/*
 * Lists the names of the controllers and zones that are linked to one sensor. The sensor is
 * identified by the "MID" and "addr" fragment arguments. onCreate reads those arguments. initData
 * binds the views and attaches the adapter, then rebuilds displayList by checking each linked
 * controller's port settings according to its product code, and finally copies the result into the
 * adapter. initView and onResume use btnBack and tvTitle, which are lateinit fields assigned in
 * initData, so initData must run before either of them.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.ui.callback.FragmentActionCallback
import collections.CollectionUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.PumpParam
import com.lorrotor.ralnolix.ui.adapter.SensorAssociatedControllerAdapter
import app.util2.LocaleText
import app.util2.StringKey
import app.device2.ProductModels
import app.util3.ViewUtils

class SensorAssociatedControllerFragment : BaseFragment() {
    /**
     * Gathers names during initData. It is cleared at the start of each pass, so a repeated pass
     * does not duplicate entries.
     */
    private val displayList = ArrayList<String>()

    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var lvController: ListView
    private lateinit var adapter: SensorAssociatedControllerAdapter
    private var mid: String = ""
    private var deviceAddr = 0

    override fun onResume() {
        super.onResume()
        tvTitle.text =
            LocaleText.getText(StringKey.SENSOR_SETTINGS_CONTROLLER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        // getInt returns 0 when "addr" is missing, so deviceAddr is then 0.
        deviceAddr = requireArguments().getInt("addr")
    }

    override fun initView() {
        // Sends back-button clicks to this fragment's action callback with DEFAULT_INDEX.
        ViewUtils.setOnClick(btnBack, FragmentActionCallback(this, DEFAULT_INDEX))
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.cds_back)
        tvTitle = requireView().findViewById(R.id.cds_title)
        lvController = requireView().findViewById(R.id.cds_controller_list)

        adapter =
            SensorAssociatedControllerAdapter(requireContext())
        lvController.adapter = adapter

        // Collect the names of the controllers (or zones) linked to this sensor
        displayList.clear()
        // When no main device matches mid, no controllers are looked up and the list stays empty.
        val mainDevice = Business.getMainDevice(mid)
        if (mainDevice != null) {
            val controllers = Business.getControllerByLinked(mainDevice, deviceAddr)
            controllers.forEach { controller ->
                val pcode = controller.pcode
                when (pcode) {
                    ProductModels.thermostatHtv103Frf.pCode,
                    ProductModels.thermostatHtv203Frf.pCode,
                    ProductModels.thermostatHtv0540Frf.pCode,
                    ProductModels.thermostatHtv0542Frf.pCode -> {
                        // A null portNumber counts as one port. With portNumber 3, ports 1, 2 and
                        // 3 are checked; with 0, the range 1..0 is empty and nothing is added.
                        val portNum = controller.portNumber ?: 1
                        for (bindPort in 1..portNum) {
                            val portParam = ControllerPortParam.getPortParam(
                                controller.getPortParamByPort(
                                    bindPort
                                )
                            )
                            // The panel's display name is preferred for the entry, and the
                            // controller's displayName is used when no panel is found.
                            val panel = Business.getSubDevicePanel(CollectionUtils.listOf(mainDevice), mainDevice.mid, controller.addr, bindPort, 1)
                            // A port is listed only when its soilDevice equals this sensor's
                            // address. For example, with deviceAddr 5 and port 2 having soilDevice
                            // 5, one entry is added for port 2.
                            if (portParam?.soilDevice == deviceAddr) {
                                displayList.add(panel?.getDisplayName(true) ?: controller.displayName)
                            }
                        }
                    }
                    ProductModels.thermostatHtv124B.pCode,
                    ProductModels.thermostatHtv210B.pCode -> {
                        val portNum = controller.portNumber ?: 1
                        for (bindPort in 1..portNum) {
                            // These models read their port settings through getBlePortParam, which
                            // also receives the controller and port number.
                            val param = ControllerPortParam.getBlePortParam(controller.getPortParamByPort(bindPort), controller, bindPort)
                            val panel = Business.getSubDevicePanel(CollectionUtils.listOf(mainDevice), mainDevice.mid, controller.addr, bindPort, 1)
                            if (param?.soilDevice == deviceAddr) {
                                displayList.add(panel?.getDisplayName(true) ?: controller.displayName)
                            }
                        }
                    }
                    ProductModels.panelHtp115Frf.pCode -> {
                        // Only port 1 is checked for this product. A match is shown under the
                        // controller's own name.
                        val param = PumpParam.getPumpParam(controller.getPortParamByPort(1))
                        if (param != null && param.soilDevice == deviceAddr) {
                            displayList.add(controller.displayName)
                        }
                    }

                    ProductModels.sensorHic801W279.pCode -> {
                        // Panels matched here list every zone linked to this sensor. Otherwise
                        // only the three model codes below do; any other model code adds nothing.
                        if (ProductModels.isHic1200WPanel(controller.modelCode)) {
                            for (port in controller.get801LinkZones(deviceAddr)) {
                                var name = controller.getDescByPort(port)
                                // An empty port description falls back to the controller name. For
                                // example, port 4 with no description becomes "displayName (zone
                                // text 4)".
                                if (name.isEmpty()) {
                                    name = controller.displayName
                                }
                                val zonePortStr = LocaleText.getText(StringKey.ZONE_PORT)
                                displayList.add("$name ($zonePortStr $port)")
                            }
                        } else {
                            when (controller.modelCode) {
                                ProductModels.sensorHic801W279.modelCode,
                                ProductModels.sensorHic801W299.modelCode,
                                ProductModels.sensorHic801W300.modelCode -> {
                                    for (port in controller.get801LinkZones(deviceAddr)) {
                                        var name = controller.getDescByPort(port)
                                        if (name.isEmpty()) {
                                            name = controller.displayName
                                        }
                                        val zonePortStr = LocaleText.getText(StringKey.ZONE_PORT)
                                        displayList.add("$name ($zonePortStr $port)")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Replaces the adapter's own item list in place and then calls notifyDataSetChanged so the
        // ListView redraws.
        val list = adapter.items
        list.clear()
        list.addAll(displayList)
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.sc_device_sensor_collect_device
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
