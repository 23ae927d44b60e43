/*
 * Shows a selectable list whose adapter mode, 0 or 1, is derived from the LCD icon flag of the
 * module stored for this sub-device. It also turns an add-device configuration into the launch of
 * a sub-device setup screen. onCreate resolves the main device and sub-device from the "MID" and
 * "addr" arguments and finishes the host activity if either is missing. initData creates the
 * presenter, binds the views and picks the mode; initView then wires the back and item click
 * listeners. onConfigReady and onFailed are callbacks from the presenter, which receives this
 * fragment as its callback in initData.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.base.AddDeviceCallbackB
import app.device.hcs.FragmentItemSelectListener
import app.device2.ProductModels
import app.device3.SubDeviceSettingsPresenter
import app.gateway.ViewHelpers
import app.ui.adapter.MultiModeAdapter2
import app.ui.callback.FragmentActionCallback
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class HCS666FRF_XLcdIconSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(),
    AddDeviceCallbackB {
    private var titleView: TextView? = null
    private var modelList: ListView? = null
    private var backButton: ImageButton? = null
    /**
     * Read from the "MID" argument in onCreate; it is also used to look up devices in initData and
     * onConfigReady.
     */
    var mid: String = ""
    var addr: Int = 0
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null

    override fun getLayoutId(): Int {
        return R.layout.lcd_icon_control_fragment
    }

    override fun initView() {
        // backButton and modelList are only assigned in initData, so these !! dereferences throw
        // if initView runs before it.
        ViewUtils.setClickListener(backButton!!, FragmentActionCallback(this, 2))
        ViewUtils.setItemClickListener(
            modelList!!,
            FragmentItemSelectListener(
                this,
                0
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "MID" becomes an empty string, and a missing "addr" becomes 0 through getInt's
        // default.
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mid)
        // When the main device is missing, the sub-device is never looked up, so subDevice stays
        // null while the activity finishes.
        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this)

            activity?.finish()
        } else {
            subDevice = Business.getSubDevice(mid, addr)
            if (subDevice == null) {
                val activity = AppUtils.getBaseActivity(this)

                activity?.finish()
            }
        }
    }

    override fun initData() {
        presenter = SubDeviceSettingsPresenter()
        (getPresenter() as SubDeviceSettingsPresenter).callback = this

        titleView = requireView().findViewById<TextView?>(R.id.tv_title)
        backButton = requireView().findViewById<ImageButton?>(R.id.arrows)
        modelList = requireView().findViewById<ListView?>(R.id.devices_list)

        titleView!!.text = LocaleText.getText(StringKey.SENSOR_MODEL_SELECTION)

        var adapterMode = DEFAULT_VALUE

        var moduleBean: ModuleBean? = null
        // Modules are read from the sub-device at address 1, while the loop below matches them
        // against this fragment's subDevice address.
        val subDevcie = Business.getSubDevice(mid, 1)
        val devicePcode = if (subDevcie != null) subDevcie.pcode else null
        val switchHcs666FRFproductModelId: Int = ProductModels.switchHws388WrfV7Alt.pCode
        val sensorHcs666FRFproductModelId: Int = ProductModels.sensorHws019WrfV2.pCode

        val modules: ArrayList<ModuleBean>?
        if (devicePcode == null || devicePcode != switchHcs666FRFproductModelId && devicePcode != sensorHcs666FRFproductModelId) {
            modules = if (subDevcie != null) subDevcie.v7WeatherStationModules else null
        } else if (devicePcode != switchHcs666FRFproductModelId) {
            modules = subDevcie?.v2WeatherStationModules
        } else {
            modules = subDevcie?.v7WeatherStationModules
        }
        if (modules != null) {
            val sortedArray: MutableList<Any?> =
                ArrayList<Any?>()

            // Only modules whose addr equals subDevice's addr are kept; a null subDevice keeps
            // none, so the mode stays at the default.
            for (model in modules) {
                if (subDevice != null && model.addr == subDevice!!.addr) {
                    sortedArray.add(model)
                }
            }

            // the last module matching this sub-device's address wins
            for (model in sortedArray) {
                moduleBean = model as ModuleBean?
            }
        }
        // Mode example: for a switch pcode with lcdIcon 1 the mode is 1, and with lcdIcon 0 it is
        // 0. For a sensor pcode the rule is inverted, so lcdIcon 0 gives 1. Any other pcode gives
        // 0.
        if (moduleBean != null) {
        val devicePcode1 = if (subDevcie != null) subDevcie.pcode else null
        val switchHcs666FRFproductModelId1: Int = ProductModels.switchHws388WrfV7Alt.pCode
        val sensorHcs666FRFproductModelId1: Int = ProductModels.sensorHws019WrfV2.pCode

            if (devicePcode1 == switchHcs666FRFproductModelId1) {
                adapterMode = if (moduleBean.lcdIcon == 1) 1 else 0
            } else if (devicePcode1 == sensorHcs666FRFproductModelId1 && moduleBean.lcdIcon != 1) {
                adapterMode = 1
            } else {
                adapterMode = 0
            }
        }
        val selectLcdIconAdapter =
            MultiModeAdapter2(
                hostContext,
                adapterMode
            )
        modelList!!.adapter = selectLcdIconAdapter
    }

    fun onRequestStart() {
    }

    /**
     * Any failure pops this fragment off the back stack, whatever name is reported.
     */
    override fun onFailed(name: String) {
        popBackStack()
    }

    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        // Only the step at index 0 is used. The cast throws if that entry is not an AddDeviceStep.
        val addDeviceStep = GatewayHelper.configStepAt(
            addDeviceConfigBean, "get(...)",
            0
        ) as AddDeviceStep

        val mainDevice: MainDevice? = Business.getMainDevice(mid)
        // If the main device has since disappeared, nothing is launched.
        if (mainDevice != null) {
            val args = ViewHelpers.newIntBundle(
                1,
                "add_device_branch"
            )
            GatewayHelper.putStepAndConfig(
                addDeviceStep,
                args,
                "add_device_step",
                "add_device_config",
                addDeviceConfigBean
            )
            args.putString("MID", mainDevice.mid)
            args.putString("iot_id", mainDevice.iotId)
            // If subDevice is null, "0" is sent as the device id.
            args.putString("device_id", subDevice?.did ?: "0")
            this.startActivity(
                QMUIFragmentActivity.intentOf(
                    hostContext,
                    SmartConfigActivity::class.java, AddSubDeviceStepFragment::class.java, args
                )
            )
        }
    }

    companion object {
        /**
         * Adapter mode used when no matching module is found.
         */
        private const val DEFAULT_VALUE = 0
    }
}
