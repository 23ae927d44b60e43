package com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util3.ViewUtils as AnimViewUtils
import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.bundle.BundleUtils
import app.base.AddDeviceCallbackB
import app.gateway.ViewHelpers
import app.device.hcs0530tho.ThoSettingsClickHandler
import org.greenrobot.eventbus.ThreadMode
import app.device3.SubDeviceSettingsPresenter
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.hash.DeviceViewHelper

/**
 * Settings screen for one sub device, identified by the mid and addr arguments, whose data is
 * looked up through Business; it also receives callbacks from SubDeviceSettingsPresenter through
 * AddDeviceCallbackB.
 */
class HCS0530THOSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(),
    AddDeviceCallbackB {

    /**
     * Public and nullable; refreshDeviceInfo reloads it from Business each time, so it can go from
     * null to a device or back between refreshes.
     */
    var subDevice: SubDevice? = null
    private var devicePanel: DevicePanel? = null
    var mainDevice: MainDevice? = null
    /**
     * Filled from the "MID" argument in onCreate; stays an empty string if the argument is absent.
     */
    var mid: String = ""
    /**
     * Holds DEFAULT_VALUE until onCreate reads the "addr" argument, and is used as the sub device
     * key together with mid.
     */
    var addr = DEFAULT_VALUE

    private lateinit var tvTitle: TextView
    private lateinit var tvName: TextView
    private lateinit var tvRssi: TextView
    private lateinit var tvFirmwareVer: TextView
    private lateinit var tvNameTitle: TextView
    private lateinit var tvDeviceId: TextView
    private lateinit var tvDeviceModel: TextView
    private lateinit var tvDeviceAddress: TextView
    private lateinit var tvDeviceModelTitle: TextView
    private lateinit var tvDeviceIdTitle: TextView
    private lateinit var ivBat: ImageView
    private lateinit var tvBatTitle: TextView
    private lateinit var tvRssiTitle: TextView
    private lateinit var tvDeviceAddressTitle: TextView
    private lateinit var tvFirmwareVerTitle: TextView
    private lateinit var rlName: RelativeLayout
    private lateinit var ivChevron1: ImageView
    private lateinit var rlDisplacement: RelativeLayout
    private lateinit var tvDisplacement: TextView
    private lateinit var ivChevron2: ImageView
    private lateinit var tvCustomization: TextView
    private lateinit var rlCustomization: RelativeLayout
    private lateinit var ivChevron3: ImageView
    private lateinit var btnDelete: Button
    private lateinit var btnBack: ImageButton

    override fun getLayoutId(): Int {
        return 2131493054
    }

    /**
     * requireArguments throws if the fragment was created without arguments. mid and addr must be
     * read first because all three Business lookups below take them as keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        // These lookups may return null; nothing here checks them, and refreshDeviceInfo is where
        // a missing device leads to finishing the activity.
        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, addr)
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)
    }

    /**
     * Reads the lateinit views, so initData must already have assigned them; otherwise Kotlin
     * throws UninitializedPropertyAccessException on first access.
     */
    override fun initView() {
        // The handler picks the click action by its index
        ClickUtils.setOnClick(btnBack, ThoSettingsClickHandler(this, 0))
        ClickUtils.setOnClick(rlName, ThoSettingsClickHandler(this, 1))
        ClickUtils.setOnClick(rlDisplacement, ThoSettingsClickHandler(this, 2))
        ClickUtils.setOnClick(rlCustomization, ThoSettingsClickHandler(this, 3))
        ClickUtils.setOnClick(btnDelete, ThoSettingsClickHandler(this, 4))
    }

    /**
     * The presenter view is reset and every label is fetched again from LocaleText on each resume,
     * not once at creation. After that the device data is reloaded, which may finish the host
     * activity.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvDeviceIdTitle.text = LocaleText.getText(StringKey.DEVICE_ID)
        tvDeviceModelTitle.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        tvDeviceAddressTitle.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        tvBatTitle.text = LocaleText.getText(StringKey.DEVICE_BAT)
        tvRssiTitle.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        tvFirmwareVerTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        btnDelete.text = LocaleText.getText(StringKey.BUTTON_DELETE_TEXT)
        refreshDeviceInfo()
    }

    /**
     * Builds the presenter, binds and styles every view, then fills the text fields from the
     * subDevice captured in onCreate. refreshDeviceInfo later overwrites these values with fresh
     * data.
     */
    override fun initData() {
        presenter = SubDeviceSettingsPresenter()
        presenter.view = this
        
        // Each lookup is cast to the widget type its field declares, so a layout whose id maps to
        // a different widget class fails here with ClassCastException.
        tvTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_title, "findViewById(...)") as TextView
        tvName = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_name, "findViewById(...)") as TextView
        tvRssi = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_rssi, "findViewById(...)") as TextView
        tvFirmwareVer = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_firmware_ver, "findViewById(...)") as TextView
        tvNameTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_name_title, "findViewById(...)") as TextView
        tvDeviceId = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_device_id, "findViewById(...)") as TextView
        tvDeviceModel = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_device_model, "findViewById(...)") as TextView
        tvDisplacement = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_displacement, "findViewById(...)") as TextView
        tvCustomization = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_customization, "findViewById(...)") as TextView
        tvFirmwareVerTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_firmware_ver_title, "findViewById(...)") as TextView
        tvRssiTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_rssi_title, "findViewById(...)") as TextView
        tvDeviceModelTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_device_model_title, "findViewById(...)") as TextView
        tvDeviceIdTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_device_id_title, "findViewById(...)") as TextView
        ivBat = DeviceViewHelper.findHcs0530SettingsView(this, R.id.iv_bat, "findViewById(...)") as ImageView
        tvBatTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_bat_title, "findViewById(...)") as TextView
        tvDeviceAddress = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_device_address, "findViewById(...)") as TextView
        tvDeviceAddressTitle = DeviceViewHelper.findHcs0530SettingsView(this, R.id.tv_device_address_title, "findViewById(...)") as TextView
        rlName = DeviceViewHelper.findHcs0530SettingsView(this, R.id.rl_name, "findViewById(...)") as RelativeLayout
        rlDisplacement = DeviceViewHelper.findHcs0530SettingsView(this, R.id.rl_displacement, "findViewById(...)") as RelativeLayout
        rlCustomization = DeviceViewHelper.findHcs0530SettingsView(this, R.id.rl_customization, "findViewById(...)") as RelativeLayout
        btnDelete = DeviceViewHelper.findHcs0530SettingsView(this, R.id.btn_delete, "findViewById(...)") as Button
        ivChevron1 = DeviceViewHelper.findHcs0530SettingsView(this, R.id.iv_chevron1, "findViewById(...)") as ImageView
        ivChevron2 = DeviceViewHelper.findHcs0530SettingsView(this, R.id.iv_chevron2, "findViewById(...)") as ImageView
        ivChevron3 = DeviceViewHelper.findHcs0530SettingsView(this, R.id.iv_chevron3, "findViewById(...)") as ImageView
        btnBack = DeviceViewHelper.findHcs0530SettingsView(this, R.id.btn_back, "findViewById(...)") as ImageButton

        // Titles, values, the delete button and the three chevrons get separate styles from the
        // shared UI config.
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        BundleUtils.applyTitleStyle(tvNameTitle)
        BundleUtils.applyTitleStyle(tvCustomization)
        BundleUtils.applyTitleStyle(tvDeviceIdTitle)
        BundleUtils.applyTitleStyle(tvDeviceModelTitle)
        BundleUtils.applyTitleStyle(tvDeviceAddressTitle)
        BundleUtils.applyTitleStyle(tvBatTitle)
        BundleUtils.applyTitleStyle(tvRssiTitle)
        BundleUtils.applyTitleStyle(tvFirmwareVerTitle)
        ViewUtils.applyLevel3TitleFont(tvName)
        ViewUtils.applyLevel3TitleFont(tvDeviceId)
        ViewUtils.applyLevel3TitleFont(tvDeviceModel)
        ViewUtils.applyLevel3TitleFont(tvDeviceAddress)
        ViewUtils.applyLevel3TitleFont(tvRssi)
        ViewUtils.applyLevel3TitleFont(tvFirmwareVer)
        TextStyleUtils.applyFontStyle(btnDelete, UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)
        ViewUtils.applyAuxiliaryIcon(ivChevron1)
        ViewUtils.applyAuxiliaryIcon(ivChevron2)
        ViewUtils.applyAuxiliaryIcon(ivChevron3)

        // With a null subDevice the safe calls put null text in the name, id and model fields.
        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        var displayModel = subDevice?.displayModel
        // The raw model is used only when displayModel is an empty string. For example,
        // displayModel "" with model "X1" shows "X1", and displayModel "Living" shows "Living".
        if (displayModel != null && displayModel.isEmpty()) {
            displayModel = subDevice?.model
        }
        tvDeviceModel.text = displayModel
        // Calling toString on a null-safe result shows the text "null" when subDevice is null.
        tvDeviceAddress.text = subDevice?.addr.toString()
    }

    /**
     * Reloads both devices from Business. If either is missing, for example after the device was
     * removed elsewhere, it finishes the host activity and returns before touching any view, so
     * the !! uses below only run on a non-null subDevice.
     */
    fun refreshDeviceInfo() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        tvName.text = subDevice!!.displayName
        tvDeviceId.text = subDevice!!.did
        var displayModel = subDevice!!.displayModel
        if (displayModel != null && displayModel.isEmpty()) {
            displayModel = subDevice!!.model
        }
        tvDeviceModel.text = displayModel
        tvDeviceAddress.text = subDevice!!.addr.toString()

        // devicePanel is fetched again on every refresh, so the signal and battery values follow
        // the latest device list.
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)
        // Shows "0" unless a panel exists and its isTakeOn flag is set. For example, a panel with
        // rssi -62 and isTakeOn false still displays "0".
        val rssi = if (devicePanel != null && devicePanel!!.isTakeOn) devicePanel!!.rssi.toString() else "0"
        tvRssi.text = rssi

        // The base icon style is applied first, so in case 3 the alarm colour filter applied
        // afterwards is the one left on the image.
        ViewHelpers.applyImportantIcon(ivBat)
        // Battery level icon; the lowest level is tinted with the alarm colour
        when (devicePanel?.bat) {
            // Only the values 1, 2 and 3 pick an image. Any other value, including null when there
            // is no panel, clears the drawable.
            1 -> ivBat.setImageResource(2131689685)
            2 -> ivBat.setImageResource(2131689746)
            3 -> {
                ivBat.setImageResource(2131689787)
                TextStyleUtils.applyColorFilter(ivBat, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
            }
            else -> ivBat.setImageDrawable(null)
        }

        // A null softVer leaves the firmware field empty.
        tvFirmwareVer.text = subDevice?.softVer

        // The delete button and chevrons are shown if the home owner flag is 1 or findRightCode
        // returns 1. The !! throws if Business.mHome is null.
        if ((Business.mHome!!.owner == 1 || AnimViewUtils.findRightCode(Business) == 1)) {
            btnDelete.visibility = View.VISIBLE
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the hidden views' space, so the row layout does not
            // shift between the two cases.
            btnDelete.visibility = View.INVISIBLE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
        }
    }

    /**
     * EventBus delivers this on the main thread; only messages accepted by isValidMsg with the
     * UPDATE_HOME_FRAGMENT action cause a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.isValidMsg(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                // The refresh is queued through postRunnable instead of running inside the event
                // dispatch.
                postRunnable { refreshDeviceInfo() }
            }
        }
    }

    /**
     * Starts the add sub device flow from step 0 of the given config. It does nothing if the main
     * device is no longer found, and otherwise opens SmartConfigActivity hosting
     * AddSubDeviceStepFragment.
     */
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        val addDeviceStep = GatewayHelper.configStepAt(addDeviceConfigBean, "get(...)", 0) as AddDeviceStep
        val mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            return
        }
        // The bundle starts with the integer 1 under "add_device_branch", then receives the step,
        // the config and the device identifiers.
        val bundle: Bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
        GatewayHelper.putStepAndConfig(addDeviceStep, bundle, "add_device_step", "add_device_config", addDeviceConfigBean)
        bundle.putString("MID", mainDevice.mid)
        bundle.putString("iot_id", mainDevice.iotId)
        // Falls back to the string "0" when there is no sub device or its did is null.
        bundle.putString("device_id", subDevice?.did ?: "0")

        this.startActivity(
            QMUIFragmentActivity.intentOf(
                this.hostContext,
                SmartConfigActivity::class.java,
                AddSubDeviceStepFragment::class.java,
                bundle
            )
        )
    }

    /**
     * Puts the name text back to the stored displayName after a failed operation; the name
     * parameter is not shown.
     */
    override fun onFailed(name: String) {
        tvName.text = subDevice?.displayName
    }

    /**
     * Closes the host activity when one is found, and does nothing otherwise.
     */
    override fun finishPage() {
        val baseActivity = AppUtils.getBaseActivity(this)
        if (baseActivity != null) {
            baseActivity.finish()
        }
    }

    companion object {
        /**
         * Starting value of addr before the argument is read.
         */
        const val DEFAULT_VALUE = 0
    }
}
