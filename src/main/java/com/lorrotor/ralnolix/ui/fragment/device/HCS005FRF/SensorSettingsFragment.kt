/*
 * Shows and keeps current the settings page of one sub-device under a main device, picked by the
 * "MID" and "addr" fragment arguments. onCreate reads those arguments and looks the devices up in
 * Business; initData creates the SubDevicePresenter, finds every view and fills the first rows;
 * initView attaches the click and touch listeners; onResume sets the localized labels and calls
 * refreshViews. refreshViews is the one routine that re-reads the main device, sub-device, linked
 * controllers and device panels and redraws every row, and EventBus messages and onWait both lead
 * back to it. onConfigReady leaves this page for the add-sub-device step flow.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF

import com.lorrotor.ralnolix.R

import app.hash.DeviceViewHelper

import app.sensor.actions.SensorSettingsActionListener
import app.sensor.actions.SensorTouchListener

import org.greenrobot.eventbus.Subscribe

import app.base.AddDeviceCallbackD

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

import app.device3.SubDevicePresenter

import app.util2.AppUtils
import app.util2.ColorKey
import app.util2.LocaleText
import app.util2.StringKey

import app.bundle.BundleUtils

import app.util3.ViewUtils

import app.gateway.ViewHelpers

import theme.ThemeResolver

import org.greenrobot.eventbus.ThreadMode

/**
 * Works with SubDevicePresenter, which initData creates and whose view is pointed back at this
 * fragment in both initData and onResume.
 */
class SensorSettingsFragment : BaseMvpFragment<SubDevicePresenter>(), AddDeviceCallbackD {
    companion object {
        /**
         * Passed as the last argument of both getSubDevicePanel lookups, so the onCreate and
         * refreshViews lookups ask for the same panel.
         */
        const val ZERO_VALUE: Int = 0
    }
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        // The step is taken from index 0 of the config before the main device is checked, so a
        // missing main device still costs that lookup and then returns without opening anything.
        val addDeviceStep: AddDeviceStep = GatewayHelper.configStepAt(addDeviceConfigBean, "get(...)", 0) as AddDeviceStep
        val mainDevice: MainDevice? = Business.getMainDevice(mid)
        if (mainDevice == null) {
            return
        }
        // The bundle carries the step, the config, the gateway's MID and iot_id, and the
        // sub-device's did, which falls back to "0" when no sub-device is loaded.
        val bundle: Bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
        GatewayHelper.putStepAndConfig(addDeviceStep, bundle, "add_device_step", "add_device_config", addDeviceConfigBean)
        bundle.putString("MID", mainDevice.mid)
        bundle.putString("iot_id", mainDevice.iotId)
        bundle.putString("device_id", this.subDevice?.did ?: "0")
        // Opens SmartConfigActivity hosting AddSubDeviceStepFragment with that bundle; this page
        // stays on the back stack.
        startActivity(QMUIFragmentActivity.intentOf(requireContext(), SmartConfigActivity::class.java, AddSubDeviceStepFragment::class.java, bundle))
    }

    override fun closePage() {
        // Finishes the hosting activity if AppUtils can resolve one; with none, nothing happens.
        AppUtils.getBaseActivity(this)?.finish()
    }

    override fun onFailed(name: String) {
        // Puts the stored display name back into the name row, so the row again matches the loaded
        // subDevice.
        val displayName: String? = this.subDevice?.displayName
        this.tvName.text = displayName
    }

    /**
     * EventBus delivers on the main thread. Messages pass only if BundleUtils.isEventFor accepts
     * them for "msg"/"multi"; then UPDATE_STATUS_CHANGE, UPDATE_STATUS_COMPLETE and
     * UPDATE_HOME_FRAGMENT each queue one refreshViews through postTask, and every other action is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(eventMsg: EventMsg) {
        if (BundleUtils.isEventFor(eventMsg, "msg", "multi")) {
            if (!(eventMsg.action == Action.UPDATE_STATUS_CHANGE || eventMsg.action == Action.UPDATE_STATUS_COMPLETE)) {
                if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
                    postTask {
                        this.refreshViews()
                    }
                }
            } else {
                postTask {
                    this.refreshViews()
                }
            }
        }
    }

    /**
     * Set by refreshViews to whether getControllerByLinked found any controller for this address;
     * the write happens under lock together with the controller-row changes.
     */
    var hasController: Boolean = false
    /**
     * Monitor for the hasController writes and the matching view updates in refreshViews.
     */
    private val lock: Any = Any()
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Arguments from onCreate: mid defaults to "" and address to 0 when the keys are missing;
     * together they select the sub-device.
     */
    var mid: String = ""
    var address: Int = 0
    private lateinit var tvTitle: TextView
    private lateinit var tvName: TextView
    private lateinit var tvNameTitle: TextView
    private lateinit var tvDeviceId: TextView
    private lateinit var tvDeviceIdTitle: TextView
    private lateinit var tvDeviceModel: TextView
    private lateinit var tvDeviceModelTitle: TextView
    private lateinit var tvDeviceAddress: TextView
    private lateinit var tvDeviceAddressTitle: TextView
    private lateinit var tvAssociatedController: TextView
    private lateinit var tvControllerName: TextView
    private lateinit var tvRelayComm: TextView
    private lateinit var tvBatTitle: TextView
    private lateinit var tvRssi: TextView
    private lateinit var tvRssiTitle: TextView
    private lateinit var tvFirmwareVer: TextView
    private lateinit var tvFirmwareVerTitle: TextView
    private lateinit var tvDisplacement: TextView
    private lateinit var dividerView: View
    private lateinit var rlName: RelativeLayout
    private lateinit var rlDisplacement: RelativeLayout
    private lateinit var rlAssociatedController: RelativeLayout
    private lateinit var rlRelayComm: RelativeLayout
    lateinit var cbRelayComm: CheckBox
    private lateinit var btnDelete: ImageButton
    private lateinit var ivRssi: ImageView
    private lateinit var ivBat: ImageView
    private lateinit var ivChevron1: ImageView
    private lateinit var ivChevron2: ImageView
    private lateinit var ivChevron3: ImageView
    private lateinit var ivChevron4: ImageView
    private lateinit var btnBack: ImageButton
    private lateinit var tvCustomization: TextView
    private lateinit var rlCustomization: RelativeLayout
    /**
     * Panel of this sub-device; replaced on every refreshViews, and its isTakeOn, rssi, rssi2 and
     * bat fields drive the signal and battery rows.
     */
    private var devicePanel: DevicePanel? = null
    private lateinit var ivRssiTitleHelp: ImageView

    override fun getLayoutId(): Int = 2131493139
    override fun initView() {
        // Every view used here is a lateinit field assigned in initData, so reading one before
        // initData has run throws UninitializedPropertyAccessException. Each row gets its own
        // listener instance, told apart by the integer passed with this fragment.
        ViewUtils.setClickListener(btnBack, SensorSettingsActionListener(this, 1))
        ViewUtils.setClickListener(rlName, SensorSettingsActionListener(this, 2))
        ViewUtils.setClickListener(rlCustomization, SensorSettingsActionListener(this, 3))
        ViewUtils.setClickListener(ivRssiTitleHelp, SensorSettingsActionListener(this, 4))
        ViewUtils.setClickListener(rlDisplacement, SensorSettingsActionListener(this, 5))
        // The relay checkbox gets a touch listener instead of a click listener; its checked state
        // is otherwise set only by refreshViews.
        cbRelayComm.setOnTouchListener(SensorTouchListener(this, 0))
        ViewUtils.setClickListener(rlAssociatedController, SensorSettingsActionListener(this, 6))
        ViewUtils.setClickListener(btnDelete, SensorSettingsActionListener(this, 7))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments.
        this.mid = requireArguments().getString("MID", "")
        this.address = requireArguments().getInt("addr")
        this.mainDevice = Business.getMainDevice(mid)
        this.subDevice = Business.getSubDevice(mid, address)
        // devicePanel is fetched here first. refreshViews fetches it again for the signal and
        // battery rows.
        this.devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, address, 1, ZERO_VALUE)
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again here as well as in initData.
        getPresenter().view = this
        // Every label is reapplied from LocaleText on each resume, before refreshViews fills in
        // the values.
        this.tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        this.tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        this.tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        this.tvDeviceIdTitle.text = LocaleText.getText(StringKey.DEVICE_ID)
        this.tvDeviceModelTitle.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        this.tvDeviceAddressTitle.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        this.tvAssociatedController.text = LocaleText.getText(StringKey.SENSOR_SETTINGS_CONTROLLER)
        this.tvRelayComm.text = LocaleText.getText(StringKey.SENSOR_SETTINGS_RELAY_COMMUNICATION)
        this.tvBatTitle.text = LocaleText.getText(StringKey.DEVICE_BAT)
        this.tvRssiTitle.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        this.tvFirmwareVerTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        this.tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        refreshViews()
    }

    override fun initData() {
        // The presenter is created here, so getPresenter is expected to be called only after
        // initData.
        this.presenter = SubDevicePresenter()
        getPresenter().view = this
        this.tvTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298386, "findViewById(...)") as TextView
        this.tvName = DeviceViewHelper.findSensorSettingsView(this, 2131298194, "findViewById(...)") as TextView
        this.tvRssi = DeviceViewHelper.findSensorSettingsView(this, 2131298302, "findViewById(...)") as TextView
        this.tvFirmwareVer = DeviceViewHelper.findSensorSettingsView(this, 2131298054, "findViewById(...)") as TextView
        this.tvNameTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298195, "findViewById(...)") as TextView
        this.tvDeviceModel = DeviceViewHelper.findSensorSettingsView(this, 2131298018, "findViewById(...)") as TextView
        this.tvDeviceId = DeviceViewHelper.findSensorSettingsView(this, 2131298014, "findViewById(...)") as TextView
        this.tvDisplacement = DeviceViewHelper.findSensorSettingsView(this, 2131298027, "findViewById(...)") as TextView
        this.tvFirmwareVerTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298055, "findViewById(...)") as TextView
        this.tvRssiTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298303, "findViewById(...)") as TextView
        this.tvDeviceModelTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298019, "findViewById(...)") as TextView
        this.tvDeviceIdTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298015, "findViewById(...)") as TextView
        this.tvAssociatedController = DeviceViewHelper.findSensorSettingsView(this, 2131297937, "findViewById(...)") as TextView
        this.ivBat = DeviceViewHelper.findSensorSettingsView(this, 2131296872, "findViewById(...)") as ImageView
        this.tvBatTitle = DeviceViewHelper.findSensorSettingsView(this, 2131297947, "findViewById(...)") as TextView
        this.tvControllerName = DeviceViewHelper.findSensorSettingsView(this, 2131297978, "findViewById(...)") as TextView
        this.tvDeviceAddress = DeviceViewHelper.findSensorSettingsView(this, 2131298011, "findViewById(...)") as TextView
        this.tvDeviceAddressTitle = DeviceViewHelper.findSensorSettingsView(this, 2131298012, "findViewById(...)") as TextView
        this.tvRelayComm = DeviceViewHelper.findSensorSettingsView(this, 2131298290, "findViewById(...)") as TextView
        this.dividerView = DeviceViewHelper.findSensorSettingsView(this, 2131298540, "findViewById(...)")
        this.rlName = DeviceViewHelper.findSensorSettingsView(this, 2131297602, "findViewById(...)") as RelativeLayout
        this.rlDisplacement = DeviceViewHelper.findSensorSettingsView(this, 2131297565, "findViewById(...)") as RelativeLayout
        this.rlAssociatedController = DeviceViewHelper.findSensorSettingsView(this, 2131297536, "findViewById(...)") as RelativeLayout
        this.rlRelayComm = DeviceViewHelper.findSensorSettingsView(this, 2131297628, "findViewById(...)") as RelativeLayout
        this.cbRelayComm = DeviceViewHelper.findSensorSettingsView(this, 2131296521, "findViewById(...)") as CheckBox
        this.btnDelete = DeviceViewHelper.findSensorSettingsView(this, 2131296423, "findViewById(...)") as ImageButton
        this.ivChevron2 = DeviceViewHelper.findSensorSettingsView(this, 2131296889, "findViewById(...)") as ImageView
        this.ivChevron1 = DeviceViewHelper.findSensorSettingsView(this, 2131296883, "findViewById(...)") as ImageView
        this.btnBack = DeviceViewHelper.findSensorSettingsView(this, 2131296405, "findViewById(...)") as ImageButton
        this.ivChevron3 = DeviceViewHelper.findSensorSettingsView(this, 2131296890, "findViewById(...)") as ImageView
        this.ivChevron4 = DeviceViewHelper.findSensorSettingsView(this, 2131296891, "findViewById(...)") as ImageView
        this.tvCustomization = DeviceViewHelper.findSensorSettingsView(this, 2131297991, "findViewById(...)") as TextView
        this.rlCustomization = DeviceViewHelper.findSensorSettingsView(this, 2131297559, "findViewById(...)") as RelativeLayout
        this.ivRssiTitleHelp = DeviceViewHelper.findSensorSettingsView(this, 2131297009, "findViewById(...)") as ImageView
        this.ivRssi = DeviceViewHelper.findSensorSettingsView(this, 2131297008, "findViewById(...)") as ImageView
        val context = requireContext()
        val colorKey: ColorKey = ColorKey.APP_BACKGROUND_COLOR
        val typedValue: TypedValue = TypedValue()
        // Tint the delete button with the theme's background colour attribute
        ThemeResolver.resolve(context, R.attr.app_background_color, typedValue, true).getColor(typedValue.resourceId).also {
            // SRC_IN keeps the button's alpha but replaces its colours with the resolved colour.
            val porterDuffColorFilter: PorterDuffColorFilter? = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
            btnDelete.setColorFilter(porterDuffColorFilter)
            val name: String? = subDevice?.displayName
            tvName.text = name
            this.tvDeviceId.text = subDevice?.did
            val displayModel: String? = subDevice?.displayModel
            // Only an empty, non-null displayModel falls back to model; a null displayModel is set
            // as is. For example displayModel "" shows model, while "HX-1" shows "HX-1".
            if (displayModel != null && displayModel.isEmpty()) {
                val model: String? = this.subDevice?.model
                this.tvDeviceModel.text = model
            } else {
                this.tvDeviceModel.text = displayModel
            }
            // With no subDevice, addr is null and toString gives the text "null".
            this.tvDeviceAddress.text = this.subDevice?.addr.toString()
        }
    }

    /**
     * Re-reads main device, sub-device, linked controllers and both panels from Business and
     * redraws every row, then applies the home permissions. It is called from onResume, onWait and
     * the EventBus handler.
     */
    private fun refreshViews() {
        this.mainDevice = Business.getMainDevice(mid)
        // A missing main or sub-device asks the host activity to finish. The method still goes on
        // to the end, and the null-safe reads below fill rows with null for a missing subDevice.
        if (this.mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            this.subDevice = Business.getSubDevice(mid, address)
            if (this.subDevice == null) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }
        val name: String? = this.subDevice?.displayName
        this.tvName.text = name
        this.tvDeviceId.text = this.subDevice?.did
        val displayModel: String? = this.subDevice?.displayModel
        if (displayModel != null && displayModel.isEmpty()) {
            val model: String? = this.subDevice?.model
            this.tvDeviceModel.text = model
        } else {
            this.tvDeviceModel.text = displayModel
        }
        this.tvDeviceAddress.text = this.subDevice?.addr.toString()
        // The main device is fetched again into a local; when it is null the whole controller
        // block is skipped and those rows keep their previous state.
        val mainDevice: MainDevice? = Business.getMainDevice(mid)
        if (mainDevice != null) {
            val gatewayController = Business.getControllerByLinked(mainDevice, address)
            // With controllers found, the name text is cleared and the chevron and relay row are
            // shown; with none, the name shows the DEVICE_BAT_NONE text and both are set to GONE,
            // which also frees their layout space.
            if (!gatewayController.isEmpty()) {
                synchronized(lock, {
                    hasController = true
                    tvControllerName.text = ""
                    ivChevron4.visibility = View.VISIBLE
                    rlRelayComm.visibility = View.VISIBLE
                })
            } else {
                synchronized(lock, {
                    hasController = false
                    tvControllerName.text = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
                    ivChevron4.visibility = View.GONE
                    rlRelayComm.visibility = View.GONE
                })
            }
        }
        val relayCommParam: String? = this.subDevice?.param
        // Unchecked when param is null or empty or relayCommParam equals "00"; any other case
        // checks it. For example param "01" with relayCommParam "01" gives checked.
        if ((relayCommParam == null || relayCommParam.isEmpty() || this.subDevice?.relayCommParam == "00")) {
            this.cbRelayComm.isChecked = false
        } else {
            this.cbRelayComm.isChecked = true
        }
        val gatewayById: DevicePanel? = Business.getMainDevicePanel(Business.deviceList, mid)
        this.devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, address, 1, ZERO_VALUE)
        // Live values are shown only when both the sub-device panel and the main device panel
        // exist and have isTakeOn set; otherwise the else branch shows placeholders.
        if (!(devicePanel == null || !devicePanel!!.isTakeOn || gatewayById == null || !gatewayById.isTakeOn)) {
            val panel: DevicePanel? = devicePanel
            // With isDpStatus the raw rssi is shown; otherwise it passes through
            // AppUtils.calcSensorValue first. For example strength -70 with rssi2 "-65" gives
            // "-70/-65dBm", and with rssi2 "" gives "-70dBm".
            val strength: Int = if (panel!!.isDpStatus) panel.rssi else AppUtils.calcSensorValue(panel.rssi)
            ivRssi.setSignalStrength(strength, SignalType.RF)
            val rssi2: String? = if (panel.rssi2.isEmpty()) "" else "/" + panel.rssi2
            this.tvRssi.text = strength.toString() + rssi2 + "dBm"
            // bat values 1, 2 and 3 each select their own image; any other value, including null,
            // clears the image.
            when (devicePanel?.bat) {
                1 -> this.ivBat.setImageResource(2131689685)
                2 -> this.ivBat.setImageResource(2131689746)
                3 -> this.ivBat.setImageResource(2131689787)
                else -> {
                    this.ivBat.setImageDrawable(null)
                }
            }
        } else {
            // Offline state shows "--dBm" and a null signal strength; of the bat values only 3
            // keeps its image here.
            ivRssi.setSignalStrength(null, SignalType.RF)
            this.tvRssi.text = "--dBm"
            if (this.devicePanel?.bat == 3) {
                this.ivBat.setImageResource(2131689787)
            } else {
                this.ivBat.setImageDrawable(null)
            }
        }
        this.tvFirmwareVer.text = this.subDevice?.softVer
        // Only the home owner or a member with edit rights may change or delete the device
        val home: Home? = Business.mHome
        // owner and rightCode are compared against 1; a null home fails both checks and falls
        // through to the restricted state.
        if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
            this.btnDelete.visibility = View.VISIBLE
            this.ivChevron1.visibility = View.VISIBLE
            this.ivChevron2.visibility = View.VISIBLE
            this.ivChevron3.visibility = View.VISIBLE
            this.cbRelayComm.isEnabled = true
            return
        }
        // INVISIBLE rather than GONE keeps the hidden controls' space, so the rows do not shift
        // between the two states.
        this.btnDelete.visibility = View.INVISIBLE
        this.ivChevron1.visibility = View.INVISIBLE
        this.ivChevron2.visibility = View.INVISIBLE
        this.ivChevron3.visibility = View.INVISIBLE
        this.cbRelayComm.isEnabled = false
    }

    override fun onWait() {
        // This presenter callback simply redraws the page from the current Business data.
        refreshViews()
    }

}
