/*
 * Lists the sub-device models that can be attached to the main device whose id arrives as the
 * "MID" argument, and launches the matching add-device flow once a configuration comes back.
 * initData builds a copy of the global extra model list and removes entries the main device cannot
 * accept. It also picks a sensor or child title from the main device's model.
 * ProductGroupPresenter reports results through onConfigSaved, since this fragment is its
 * callback. The callback is set when the presenter is created and set again in onResume.
 * onConfigSaved resolves the model from the group code, fills model fields into a copy of the
 * config, and uses the first step's flag to choose which fragment SmartConfigActivity hosts.
 */
package com.lorrotor.ralnolix.ui.fragment

import app.ui.adapter.MultiViewAdapter
import android.os.Bundle
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.widget.HGImageButton
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.util2.GlobalModelCache
import app.util2.StringKey
import app.util2.StringResolver
import app.base.AddDeviceCallbackC
import app.device2.ProductModels
import ext.setClick
import ext.setItemClick
import app.device.hcs.FragmentItemSelectListener
import app.feedback.web.ChildDeviceSelectClickHandler
import click.ClickUtils
import app.device3.ProductGroupPresenter

class ChildDeviceSelectFragment : BaseMvpFragment<ProductGroupPresenter>(),
    AddDeviceCallbackC {
    /**
     * Empty until onCreate reads "MID". It is used both to look up the main device and, on the
     * "normal" sub-device path, as the MID passed on.
     */
    var mainDeviceId: String = ""

    var devices: ArrayList<Any> = ArrayList()

    companion object {
        const val DEFAULT_FLAG = 0

    }

    /**
     * Nothing happens unless the group code is present, a model matches it, the config has at
     * least one step, and the bound model code resolves to a device. Only steps[0] decides the
     * route. Main devices branch on its flag through the table below. Other devices go on only for
     * "bluetooth_normal" or "normal", and only when the main device is found.
     */
    override fun onConfigSaved(addDeviceConfigBean: AddDeviceConfigBean) {
        addDeviceConfigBean.groupCode?.let { groupCode ->
            GlobalModelCache.findModelByCodeName(groupCode)?.let { model ->
                val tempConfigBean = addDeviceConfigBean.copy(
                    modelCode = model.modelCode,
                    model = model.model,
                    displayModel = model.displayModel,
                    otherModelCode = model.getModelCodeArrayStr()
                )

                if (tempConfigBean.steps.isNotEmpty()) {
                    val device = GlobalModelCache.findAndBindModelCode(tempConfigBean.modelCode)
                    val currentStep = tempConfigBean.steps[0]

                    if (device != null) {
                        if (device.isMainDevice) {
                            // Maps the first step's flag to the fragment that starts it. For
                            // example, "ap_wifi" opens AddMainDeviceApWifiFragment with
                            // add_device_step set to steps[0].step. An unlisted flag, including
                            // "bluetooth_normal", gives null, so nothing is launched.
                            val targetClass = when (currentStep.flag) {
                                "scan_select" -> AddMainDeviceScanCodeHintFragment::class.java
                                "normal" -> AddMainDeviceStepFragment::class.java
                                "ap_wifi" -> AddMainDeviceApWifiFragment::class.java
                                "smart_config" -> AddMainDeviceFragment::class.java
                                "ap_config" -> AddMainDeviceApFragment::class.java
                                "wifi" -> AddMainDeviceWifiFragment::class.java
                                "lan_wifi_select" -> AddMainDeviceConnectionChooseFragment::class.java
                                "scan_config" -> AddWiredMainDeviceFragment::class.java
                                else -> null
                            }

                            targetClass?.let { clazz ->
                                val args = Bundle().apply {
                                    putInt("add_device_branch", 1)
                                    putInt("add_device_step", currentStep.step)
                                    putParcelable("add_device_config", tempConfigBean)
                                    // Set only on the main-device path. The sub-device paths pass
                                    // MID and iot_id instead.
                                    putBoolean("need_filter", true)
                                }

                                startActivity(
                                    QMUIFragmentActivity.intentOf(
                                        hostContext,
                                        SmartConfigActivity::class.java,
                                        clazz,
                                        args
                                    )
                                )
                            }
                        } else if (currentStep.flag == "bluetooth_normal") {
                            try {
                                // Inside apply, this is the Bundle being built, so the intent
                                // receives these extras. The activity starts only when the main
                                // device for mainDeviceId is found.
                                val bundle = Bundle().apply {
                                    putInt("add_device_branch", 1)
                                    putInt("add_device_step", currentStep.step)
                                    putParcelable("add_device_config", tempConfigBean)
                                    val mainDevice = Business.getMainDevice(mainDeviceId)
                                    if (mainDevice != null) {
                                        // This path takes MID from the looked-up device's mid
                                        // field, while the "normal" path passes mainDeviceId
                                        // directly.
                                        putString("MID", mainDevice.mid)
                                        putString("iot_id", mainDevice.iotId)
                                        startActivity(
                                            QMUIFragmentActivity.intentOf(
                                                hostContext,
                                                SmartConfigActivity::class.java,
                                                AddSubDeviceStepFragment::class.java,
                                                this
                                            )
                                        )
                                    }
                                }
                            } catch (e: IndexOutOfBoundsException) {
                                // An IndexOutOfBoundsException raised while building or launching
                                // is only printed, and the user stays on this screen.
                                e.printStackTrace()
                            }
                        } else if (currentStep.flag == "normal") {
                            val mainDevice = Business.getMainDevice(mid = mainDeviceId)
                            if (mainDevice != null) {
                                try {
                                    val bundle = Bundle().apply {
                                        putInt("add_device_branch", 1)
                                        putInt(
                                            "add_device_step",
                                            currentStep.step
                                        )
                                        putParcelable(
                                            "add_device_config",
                                            tempConfigBean
                                        )
                                        putString("MID", mainDeviceId)
                                        putString(
                                            "iot_id",
                                            mainDevice.iotId
                                        )
                                        startActivity(
                                            QMUIFragmentActivity.intentOf(
                                                hostContext,
                                                SmartConfigActivity::class.java,
                                                AddSubDeviceStepFragment::class.java,
                                                this
                                            )
                                        )
                                    }
                                } catch (e: IndexOutOfBoundsException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    lateinit var gvDevice: GridView
    lateinit var btnBack: ImageButton
    lateinit var btnScan: HGImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_device_select
    }

    override fun initView() {
        ClickUtils.setOnClick(btnBack, ChildDeviceSelectClickHandler(this, 0))
        gvDevice.onItemClickListener = FragmentItemSelectListener(this, 12)
        ClickUtils.setOnClick(btnScan, ChildDeviceSelectClickHandler(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "MID" becomes an empty string rather than null, so mainDeviceId stays non-null
        // for the lookups below.
        mainDeviceId = requireArguments().getString("MID", "")
        val deviceId = requireArguments().getString("iot_id", "")

    }

    override fun onResume() {
        super.onResume()
        // Sets the callback again whenever the fragment returns to the foreground, so
        // onConfigSaved results reach this fragment.
        presenter.callback = this
    }

    override fun initData() {
        presenter = ProductGroupPresenter()
        presenter.callback = this
        gvDevice = requireView().findViewById(R.id.gvDevice)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnScan = requireView().findViewById(R.id.btnScan)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tvHint)
        // ArrayList.clone is a shallow copy, so the removals below leave the global list
        // unchanged. If the cast fails, the grid starts from an empty list.
        devices = (GlobalModelCache.extraModels.clone() as? ArrayList<Any>) ?: ArrayList()

        val mainDevice = Business.getMainDevice(mid = mainDeviceId)
        var TITKE_STR = ""
        // With no main device, model code 0 is looked up, and modelCode below stays null, so the
        // second title check cannot match.
        val model = GlobalModelCache.findAndBindModelCode(mainDevice?.modelCode ?: 0)
        val modelCode = mainDevice?.modelCode
        // The ADD_SENSOR title is chosen when any of three checks matches: the model is one of the
        // two panel types, the main device's code is one of three thermostat codes, or the model's
        // first default sub-device is one of three sensor codes. Otherwise the generic child title
        // is used.
        if (ProductModels.isHic1200LtPanel(model?.modelCode) || ProductModels.isHic1200WPanel(
                model?.modelCode
            )
        ) {
            TITKE_STR = StringResolver.getText(StringKey.ADD_SENSOR)
        } else if (modelCode != null && (
                    (modelCode == ProductModels.thermostatHtv143Wrfe.modelCode
                            || modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode
                            || modelCode == ProductModels.thermostatHtv124Lt.modelCode
                            )
            )
        ) {
            TITKE_STR = StringResolver.getText(StringKey.ADD_SENSOR)
        } else if (model?.defaultSubDevice?.isNotEmpty() == true && (
                    (model.defaultSubDevice?.get(0)?.modelCode == ProductModels.sensorHic801W279.modelCode
                            || model.defaultSubDevice?.get(0)?.modelCode == ProductModels.sensorHic801W300.modelCode
                            || model.defaultSubDevice?.get(0)?.modelCode == ProductModels.sensorHic801W299.modelCode
                            )
            )
        ) {
            TITKE_STR = StringResolver.getText(StringKey.ADD_SENSOR)
        } else {
            TITKE_STR = StringResolver.getText(StringKey.ADD_CHILD_TITLE)
        }
        tvTitle.text = TITKE_STR
        tvHint.text = StringResolver.getText(StringKey.ADD_DEVICE_SELECT_MODEL)

        // 移除当前主设备不能添加的子设备型号
        run {
            var i = 0
            // i advances only when an entry is kept, because removeAt shifts later items down. For
            // example, with [A, B, C] where only B is rejected, i goes 0→1, B is removed to leave
            // [A, C], and i stays 1 to test C.
            while (i < devices.size) {
                val model = devices[i] as DeviceModel
                if (mainDevice == null) {
                    return
                }
                if (!GlobalModelCache.canAddChild(mainDevice, model)) {
                    devices.removeAt(i)
                } else {
                    i++
                }
            }
        }
        // The adapter gets the filtered list, so the grid shows only models that canAddChild
        // accepted for this main device.
        val adapter = MultiViewAdapter(hostContext, devices, 0)
        gvDevice.adapter = adapter
    }

}
