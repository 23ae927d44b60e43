/*
 * Lists the sensors that can be bound to one sub device of a main device, leaving out those
 * already picked in this session. onCreate reads the arguments. initData then looks up the devices
 * through Business, builds the list, puts an empty entry first, removes the addresses named in the
 * comma-separated temp list and shows the result through MultiModeAdapter2. initView wires the
 * back button and item selection to callbacks that receive this fragment, and it relies on
 * initData having already set the lateinit views.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.device.hcs.FragmentItemSelectListener
import app.ui.adapter.MultiModeAdapter2
import app.ui.callback.FragmentActionCallback
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.SubDevice

class BindingSoilSensorFragment : BaseFragment(){

    private var deviceIndex = 0
    /**
     * Picks both the list source and the title: DEFAULT_TYPE lists soil sensors, 1 lists weather
     * sensors under the outdoor sensor title, and any other value gets the weather list with no
     * title set.
     */
    private var type = DEFAULT_TYPE

    /**
     * Rebuilt by initData; it stays empty when the main device cannot be found, and then no empty
     * entry is added either.
     */
    var sensorList: ArrayList<SubDevice> = ArrayList()

    private lateinit var soilSensorList: ListView
    private lateinit var backButton: ImageButton
    private lateinit var titleText: TextView

    private var mainDeviceId = ""
    private var subDeviceAddr = 1
    var subDevicePort = 1

    /**
     * Comma-separated decimal sensor addresses, e.g. "3,5", whose entries are hidden from the
     * list.
     */
    private var tempBoundSensors = ""

    var deviceId = ""

    override fun getLayoutId(): Int = R.layout.f_binding_soil_sensor

    override fun initView() {
        ViewUtils.setClickListener(backButton, FragmentActionCallback(this, 4))
        ViewUtils.setItemSelectListener(soilSensorList, FragmentItemSelectListener(this, 1))
    }

    override fun onCreate(bundle: Bundle?){
        super.onCreate(bundle)
        mainDeviceId = requireArguments().getString("MID", "")
        deviceIndex = requireArguments().getInt("data")
        tempBoundSensors = requireArguments().getString("temp_bound_sensors", "")
        subDeviceAddr = requireArguments().getInt("addr")
        subDevicePort = requireArguments().getInt("port")
        type = requireArguments().getInt("type")
        deviceId = requireArguments().getString("device_id", "")
        // The host activity is closed when the main device is not found and
        // the fragment is still attached.
        if (Business.getMainDevice(mainDeviceId) == null){
            if (isFragmentAlive){
                AppUtils.getBaseActivity(this)?.finish()
            }
        }
    }

    override fun initData() {
        soilSensorList = requireView().findViewById(R.id.soil_sensor_list)
        backButton = requireView().findViewById(R.id.back_button)
        titleText = requireView().findViewById(R.id.title_text)

        val bindingSensors = Business.getSubDevice(mainDeviceId, subDeviceAddr)
        val mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice != null){
            // For the soil list, a BLE sub device is offered the sensors already bound to the
            // controller; any other sub device gets the list from getUnbindByOtherSensors for
            // subDeviceAddr.
            sensorList = if (type == DEFAULT_TYPE){
                if (bindingSensors != null && Business.isBleDevice(bindingSensors.pcode, bindingSensors.modelCode)){
                    Business.getControllerBoundSoilSensor(mainDevice, 1)
                }else{
                    Business.getUnbindByOtherSensors(mainDevice, subDeviceAddr, 1)
                }
            }else{
                Business.getWeatherSensor(mainDevice, 1)
            }
            // empty entry at the top of the list
            val subDevice = SubDevice::class.java.newInstance()
            sensorList.add(0, subDevice)
        }
        val myList = sensorList
        // For "3,5" the first entry with addr 3 and then the first entry with addr 5 are removed.
        // The break stops after one removal per address, so the loop never goes on over shifted
        // indices. A part such as "x", or an empty part from a trailing comma, fails toInt and is
        // only logged.
        if (tempBoundSensors.isNotEmpty()){
            val sensorAddrList = tempBoundSensors.split(",")
            for (addrStr in sensorAddrList){
                try {
                    val addr = addrStr.toInt()
                    for (i in myList.indices){
                        if (myList[i].addr == addr){
                            myList.removeAt(i)
                            break
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        // The third adapter argument is deviceIndex for the soil list but subDeviceAddr for the
        // weather list.
        val adapter = if (type == DEFAULT_TYPE) MultiModeAdapter2(hostContext, sensorList, deviceIndex, 1)
        else MultiModeAdapter2(hostContext, sensorList, subDeviceAddr, 1)
        soilSensorList.adapter = adapter
        when(type){
            DEFAULT_TYPE -> {
                titleText.text = LocaleText.getText(StringKey.BINDING_SOIL_TITLE)
            }
            1 -> {
                titleText.text = LocaleText.getText(StringKey.BINDING_OUTDOOR_SENSOR)
            }
        }
    }

    companion object{
        const val DEFAULT_TYPE = 0
    }
}
