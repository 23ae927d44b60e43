/*
 * Lists main devices the user may pick instead of the current one, drawn from Business.deviceList.
 * onCreate reads the MID and the accepted model codes, falls back to the current device's model
 * when that list is empty, and closes the activity if the device is gone; onResume repeats that
 * check. initView reads an RF band mask from each device's function JSON, defaulting to 3, then
 * removes the current device, devices of other models and devices covering fewer bands, and shows
 * the rest through MultiViewAdapter.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.device.hcs.FragmentItemSelectListener
import app.device.handler.NavigateBackHandler
import app.ui.adapter.MultiViewAdapter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

class SelectDeviceFragment : BaseFragment() {
    var mid = ""
    var modelCodes = ArrayList<Int>()
    var mainDevice: MainDevice? = null
    var devices = ArrayList<MainDevice>()
    lateinit var lvDevice: ListView
    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton
    override fun getLayoutId(): Int = R.layout.a0_fragment_select_device

    override fun initListener() {
        ViewUtils.setClickListener(btnBack, NavigateBackHandler(this, 3))
        ViewUtils.setItemClickListener(lvDevice, FragmentItemSelectListener(this, 0x16))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        modelCodes = requireArguments().getIntegerArrayList("data") as ArrayList<Int>
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
        }
        if (this.modelCodes.isEmpty() && mainDevice != null) {
            modelCodes.add(mainDevice!!.modelCode)
        }
    }

    override fun onResume() {
        super.onResume()
        tvTitle.text = LocaleText.getText(StringKey.COMMON_SELECT_DEVICE)
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
        }
    }

    override fun initView() {
        lvDevice = requireView().findViewById(R.id.lvDevice)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        btnBack = requireView().findViewById(R.id.btnBack)
        // Filtering works on a clone so removals leave the shared device list unchanged.
        devices = Business.deviceList.clone() as ArrayList<MainDevice>
        // RF mask of the current device; 3 when it has no function JSON or the JSON fails to
        // parse.
        val rf = if (mainDevice != null && mainDevice!!.function != null && mainDevice!!.function!!.isNotEmpty()) {
            try {
                val property: MainDevice.GatewayProperty? = Gson().fromJson(
                    mainDevice!!.function,
                    object : TypeToken<MainDevice.GatewayProperty>() {}.getType()
                )
                property!!.RF
            } catch (ex: JsonSyntaxException) {
                ex.printStackTrace()
                3
            }
        } else {
            3
        }
        // Devices to drop: the current one, other models, and those whose RF bands are a strict subset
        val selectedDevices = ArrayList<MainDevice?>()
        for (device in devices) {
            var isFiltered = device.mid == mid || !this.modelCodes.contains(device.modelCode)
            // A device with no function JSON keeps its model-based result and is not checked
            // against the bands.
            if (!isFiltered && device.function != null && device.function!!.isNotEmpty()) {
                val deviceRf = try {
                    val property: MainDevice.GatewayProperty? = Gson().fromJson(
                        device.function,
                        object : TypeToken<MainDevice.GatewayProperty>() {}.getType()
                    )
                    property!!.RF
                } catch (ex: JsonSyntaxException) {
                    ex.printStackTrace()
                    3
                }
                // Example with rf 3: deviceRf 1 gives 3 and 1 = 1, equal to deviceRf and unlike
                // rf, so it is dropped; deviceRf 3 is kept. With rf 1, deviceRf 3 gives 1 and
                // deviceRf 2 gives 0, so both are kept.
                val mergedRf = rf and deviceRf
                isFiltered = if (mergedRf == deviceRf && deviceRf != rf) {
                    true
                } else {
                    false
                }
            }
            if (isFiltered) {
                selectedDevices.add(device)
            }
        }
        // Removal happens after the loop, so the list is not changed while it is being iterated.
        for (device in selectedDevices) {
            devices.remove(device)
        }
        lvDevice.setAdapter(MultiViewAdapter(hostContext, devices, 8))
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
