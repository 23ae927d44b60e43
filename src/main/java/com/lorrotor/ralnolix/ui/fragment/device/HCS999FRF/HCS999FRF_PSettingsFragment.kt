/*
 * Shows and keeps current a settings screen for one sub-device of a main device, picked by the
 * "MID" string and "addr" int arguments. onCreate looks up the main device, sub-device and its
 * panel in Business. initData creates the presenter, binds every view and fills the fixed labels.
 * initView attaches click handlers to those bound views, so initData has to run first. onResume
 * re-attaches the presenter, sets localized titles and calls refreshDeviceInfo, which EventBus
 * status messages also trigger; onConfigReady opens the add-sub-device step screen.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF

import org.greenrobot.eventbus.Subscribe
import app.bundle.BundleUtils
import app.base.AddDeviceCallbackB
import app.device.DialogRequestHelper
import app.device3.SubDeviceSettingsPresenter
import app.text.PSettingsClickListener
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import views.FragmentViews
import app.util3.ViewUtils
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.greenrobot.eventbus.ThreadMode

class HCS999FRF_PSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(), AddDeviceCallbackB {

    /**
     * Main device id from the "MID" argument, defaulting to empty when absent; every Business
     * lookup in this class is keyed by it together with deviceAddress.
     */
    var mid: String = ""
    /**
     * Sub-device address within the main device, from the "addr" argument; Bundle.getInt yields 0
     * when the key is missing.
     */
    var deviceAddress: Int = 0
    /**
     * Cached lookup results; refreshDeviceInfo replaces all three on each call, so they may be
     * stale only between refreshes.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null


    /**
     * Views bound in initData; touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvRssi: TextView
    lateinit var tvFirmwareVer: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvDisplacement: TextView
    lateinit var tvDisplacementTitle: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvFirmwareVerTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var ivBat: ImageView
    lateinit var tvBatTitle: TextView
    lateinit var tvDeviceAddress: TextView
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var rlName: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var rlCustomization: RelativeLayout
    lateinit var rlCreateVD201: RelativeLayout
    lateinit var btnDelete: ImageButton
    /**
     * The six chevrons are shown or hidden together with btnDelete in refreshDeviceInfo.
     */
    lateinit var ivChevron4: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron1: ImageView
    lateinit var btnBack: ImageButton
    lateinit var tvWarning: TextView
    lateinit var rlWarning: RelativeLayout
    lateinit var ivChevron5: ImageView

    lateinit var rlCorrection: RelativeLayout
    lateinit var tvCorrection: TextView
    lateinit var ivChevron6: ImageView


    lateinit var ivRssiTitleHelp: ImageView
    lateinit var ivRssi: ImageView

    companion object {
        /**
         * Fallback for the "device_id" extra in onConfigReady, sent as the string "0" when
         * subDevice or its did is null.
         */
        const val DEFAULT_INT = 0
    }

    /**
     * Takes the first step (index 0) from the config and re-reads the main device from Business
     * instead of using the cached field; if it is gone, nothing is started. Otherwise the bundle
     * carries branch 1 under "add_device_branch", the step and config, the main device's mid and
     * iotId and the sub-device id, and SmartConfigActivity is opened hosting
     * AddSubDeviceStepFragment.
     */
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        val step = GatewayHelper.configStepAt(addDeviceConfigBean, "get(...)", 0) as AddDeviceStep
        val mainDevice = Business.getMainDevice(mid)
        mainDevice?.let { device ->
            val bundle = BundleUtils.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", addDeviceConfigBean)
            bundle.putString("MID", device.mid)
            bundle.putString("iot_id", device.iotId)
            bundle.putString("device_id", subDevice?.did ?: DEFAULT_INT.toString())
            startActivity(
                QMUIFragmentActivity.intentOf(
                    getHostContext(),
                    SmartConfigActivity::class.java,
                    AddSubDeviceStepFragment::class.java,
                    bundle
                )
            )
        }
    }

    /**
     * Closes the hosting base activity; does nothing when AppUtils finds none.
     */
    fun onDeleted() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * Ignores the name parameter and puts the cached subDevice's displayName back on the label;
     * with a null subDevice the label is cleared.
     */
    override fun onFailed(name: String) {
        tvName.text = subDevice?.displayName
    }

    /**
     * Delivered on the main thread, so the handlers below can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Messages rejected by BundleUtils.checkMsg for the "msg"/"multi" pair are ignored
        // entirely.
        if (BundleUtils.checkMsg(msg, "msg", "multi")) {
            when (msg.action) {
                // Status-change and status-complete actions refresh through DialogRequestHelper
                // with the host context.
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                    DialogRequestHelper.runInContext(getHostContext()) {
                        refreshDeviceInfo()
                    }

                }

                // A home update refresh is deferred through postTask rather than run inline.
                Action.UPDATE_HOME_FRAGMENT -> {
                    postTask {
                        refreshDeviceInfo()
                    }

                }

                else -> {}
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_hcs999frf_setting
    }

    /**
     * Each row builds a PSettingsClickListener for this fragment with an integer code and invokes
     * it with the clicked view: 5 name, 6 displacement, 7 customization, 8 warning, 9 correction,
     * 0 signal help, 1 delete.
     */
    override fun initView() {
        ViewUtils.onClick(btnBack) {
            activity?.finish()
        }

        ViewUtils.onClick(rlName) {
            PSettingsClickListener(this, 5)(it)
        }

        ViewUtils.onClick(rlDisplacement) {
            PSettingsClickListener(this, 6)(it)
        }
        ViewUtils.onClick(rlCustomization) {
            PSettingsClickListener(this, 7)(it)
        }
        ViewUtils.onClick(rlWarning) {
            PSettingsClickListener(this, 8)(it)
        }
        ViewUtils.onClick(rlCorrection) {
            PSettingsClickListener(this, 9)(it)
        }

        ViewUtils.onClick(rlCreateVD201) {

        }

        ViewUtils.onClick(ivRssiTitleHelp) {
            PSettingsClickListener(this, 0)(it)
        }

        ViewUtils.onClick(btnDelete) {
            PSettingsClickListener(this, 1)(it)
        }


    }

    /**
     * requireArguments throws IllegalStateException when the fragment was created without
     * arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        deviceAddress = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, deviceAddress)
        // The trailing 1 and 0 match the panel lookup in refreshDeviceInfo; both calls need the
        // same values to read the same panel.
        devicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            mid,
            deviceAddress,
            1,
            0
        )

    }

    /**
     * The presenter's view is set again on every resume, and all titles are re-read from
     * LocaleText so a language change shows up when the screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        (this.presenter as SubDeviceSettingsPresenter).view = this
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
        tvWarning.text = LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS)
        tvCorrection.text = LocaleText.getText(StringKey.DEVICE_CORRECTION)
        this.refreshDeviceInfo()
    }

    /**
     * A new presenter is created each time this runs, replacing any earlier one.
     */
    override fun initData() {
        presenter = SubDeviceSettingsPresenter()
        (this.presenter as SubDeviceSettingsPresenter).view = this


        // Each lookup is cast to its widget type; a layout id of a different type throws
        // ClassCastException here.
        tvTitle = FragmentViews.findFragmentView(this, R.id.tv_title, "findViewById(...)") as TextView
        tvName = FragmentViews.findFragmentView(this, R.id.tv_name, "findViewById(...)") as TextView
        tvRssi = FragmentViews.findFragmentView(this, R.id.tv_rssi, "findViewById(...)") as TextView
        tvFirmwareVer = FragmentViews.findFragmentView(this, R.id.tv_firmware_version, "findViewById(...)") as TextView
        tvNameTitle = FragmentViews.findFragmentView(this, R.id.tv_name_title, "findViewById(...)") as TextView
        tvDeviceModel = FragmentViews.findFragmentView(this, R.id.tv_device_model, "findViewById(...)") as TextView
        tvDeviceId = FragmentViews.findFragmentView(this, R.id.tv_device_id, "findViewById(...)") as TextView
        tvDisplacement = FragmentViews.findFragmentView(this, R.id.tv_displacement, "findViewById(...)") as TextView
        tvDisplacementTitle = FragmentViews.findFragmentView(this, R.id.tv_displacement_title, "findViewById(...)") as TextView
        tvCustomization = FragmentViews.findFragmentView(this, R.id.tv_customization_title, "findViewById(...)") as TextView
        tvFirmwareVerTitle = FragmentViews.findFragmentView(this, R.id.tv_firmware_version_title, "findViewById(...)") as TextView
        tvRssiTitle = FragmentViews.findFragmentView(this, R.id.tv_rssi_title, "findViewById(...)") as TextView
        tvDeviceModelTitle = FragmentViews.findFragmentView(this, R.id.tv_device_model_title, "findViewById(...)") as TextView
        tvDeviceIdTitle = FragmentViews.findFragmentView(this, R.id.tv_device_id_title, "findViewById(...)") as TextView
        ivBat = FragmentViews.findFragmentView(this, R.id.iv_bat, "findViewById(...)") as ImageView
        tvBatTitle = FragmentViews.findFragmentView(this, R.id.tv_bat_title, "findViewById(...)") as TextView
        tvDeviceAddress = FragmentViews.findFragmentView(this, R.id.tv_device_address, "findViewById(...)") as TextView
        tvDeviceAddressTitle = FragmentViews.findFragmentView(this, R.id.tv_device_address_title, "findViewById(...)") as TextView
        rlName = FragmentViews.findFragmentView(this, R.id.rl_name, "findViewById(...)") as RelativeLayout
        rlDisplacement = FragmentViews.findFragmentView(this, R.id.rl_displacement, "findViewById(...)") as RelativeLayout
        rlCustomization = FragmentViews.findFragmentView(this, R.id.rl_customization, "findViewById(...)") as RelativeLayout
        rlCreateVD201 = FragmentViews.findFragmentView(this, R.id.rl_create_vd201, "findViewById(...)") as RelativeLayout
        btnDelete = FragmentViews.findFragmentView(this, R.id.btn_delete, "findViewById(...)") as ImageButton
        ivChevron4 = FragmentViews.findFragmentView(this, R.id.iv_chevron_4, "findViewById(...)") as ImageView
        ivChevron3 = FragmentViews.findFragmentView(this, R.id.iv_chevron_3, "findViewById(...)") as ImageView
        ivChevron2 = FragmentViews.findFragmentView(this, R.id.iv_chevron_2, "findViewById(...)") as ImageView
        ivChevron1 = FragmentViews.findFragmentView(this, R.id.iv_chevron_1, "findViewById(...)") as ImageView
        btnBack = FragmentViews.findFragmentView(this, R.id.btn_back, "findViewById(...)") as ImageButton
        tvWarning = FragmentViews.findFragmentView(this, R.id.tv_warning_title, "findViewById(...)") as TextView
        rlWarning = FragmentViews.findFragmentView(this, R.id.rl_warning, "findViewById(...)") as RelativeLayout
        ivChevron5 = FragmentViews.findFragmentView(this, R.id.iv_chevron_5, "findViewById(...)") as ImageView
        rlCorrection = FragmentViews.findFragmentView(this, R.id.rl_correction, "findViewById(...)") as RelativeLayout
        tvCorrection = FragmentViews.findFragmentView(this, R.id.tv_correction_title, "findViewById(...)") as TextView
        ivChevron6 = FragmentViews.findFragmentView(this, R.id.iv_chevron_6, "findViewById(...)") as ImageView
        ivRssiTitleHelp = FragmentViews.findFragmentView(this, R.id.iv_rssi_title_help, "findViewById(...)") as ImageView
        ivRssi = FragmentViews.findFragmentView(this, R.id.iv_rssi, "findViewById(...)") as ImageView


        // Tint the delete button with the theme's background colour attribute
        val context = getHostContext()
        val value = TypedValue()
        // resolveAttribute fills the same TypedValue whose resourceId is then read, so both calls
        // must share that instance.
        val color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        btnDelete.setColorFilter(filter)
        // Initial labels come from the subDevice cached in onCreate; refreshDeviceInfo overwrites
        // them with fresh data on resume.
        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        // An empty displayModel falls back to model, for example displayModel "" with model "X1"
        // shows "X1"; a null displayModel skips let and clears the label.
        tvDeviceModel.text = subDevice?.displayModel?.let {
            if (it.isEmpty()) subDevice?.model else it
        }
        // When subDevice is null the label reads "null", since toString on a nullable receiver
        // produces that text.
        tvDeviceAddress.text = subDevice?.addr.toString()
    }


    /**
     * Re-reads the main device and then the sub-device; if either is missing the hosting activity
     * is finished and no view is updated.
     */
    fun refreshDeviceInfo() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) AppUtils.getBaseActivity(this)?.finish() else {
            subDevice = Business.getSubDevice(mid, deviceAddress)
            if (subDevice == null) AppUtils.getBaseActivity(this)?.finish() else {
                tvName.text = subDevice?.displayName
                tvDeviceId.text = subDevice?.did
                tvDeviceModel.text = subDevice?.displayModel?.let {
                    if (it.isEmpty()) subDevice?.model else it
                }
                tvDeviceAddress.text = subDevice?.addr.toString()
                val mainDevicePanel =
                    Business.getMainDevicePanel(Business.deviceList, mid)
                // devicePanel is reloaded here together with mainDevice and subDevice, so panel
                // values reflect the latest status.
                devicePanel = Business.getSubDevicePanel(
                    Business.deviceList,
                    mid,
                    deviceAddress,
                    1,
                    0
                )
                val panel = devicePanel
                // Signal and battery get placeholders unless both the sub-device panel and the
                // main device panel exist and report isTakeOn.
                if (panel == null || !panel.isTakeOn || mainDevicePanel == null || !mainDevicePanel.isTakeOn) {
                    ivRssi.setSignalStrength(null, SignalType.RF)
                    tvRssi.text = "--dBm"
                    // In the placeholder case only bat 3 keeps an icon, the same image bat 3 gets
                    // below; a null panel clears the icon.
                    if (devicePanel?.bat == 3) {
                        ivBat.setImageResource(2131689787)
                    } else {
                        ivBat.setImageDrawable(null)
                    }

                } else {
                    // With isDpStatus true the panel's rssi is shown as is; otherwise it goes
                    // through AppUtils.calcSensorValue first, and the resulting value drives both
                    // the icon and the text.
                    val rssi: Int = when (panel.isDpStatus) {
                        true -> {
                            panel.rssi
                        }

                        else -> {
                            AppUtils.calcSensorValue(panel.rssi)
                        }
                    }
                    ivRssi.setSignalStrength(rssi, SignalType.RF)
                    val rssi2 = panel.rssi2
                    // A second reading is appended after a slash: rssi -60 with rssi2 "-55" gives
                    // "-60/-55dBm", and an empty rssi2 gives "-60dBm".
                    val rssi2Suffix = if (rssi2.isNotEmpty()) "/$rssi2" else ""
                    tvRssi.text = "$rssi${rssi2Suffix}dBm"
                    // Levels 1, 2 and 3 each have their own icon; 0 and any other value clear the
                    // image.
                    when (panel.bat) {
                        0 -> {
                            ivBat.setImageDrawable(null)
                        }

                        1 -> {
                            ivBat.setImageResource(2131689685)
                        }

                        2 -> {
                            ivBat.setImageResource(2131689746)
                        }

                        3 -> {
                            ivBat.setImageResource(2131689787)
                        }

                        else -> {
                            ivBat.setImageDrawable(null)
                        }
                    }
                }
                tvFirmwareVer.text = subDevice?.softVer

                // Requires Business.mHome to be non-null, since the !! throws otherwise; the
                // delete button and chevrons are shown when the home's owner is 1 or
                // ViewUtils.findRightCode returns 1.
                if (Business.mHome!!.owner == 1 || ViewUtils.findRightCode(
                        Business
                    ) == 1
                ) {
                    btnDelete.visibility = View.VISIBLE
                    ivChevron1.visibility = View.VISIBLE
                    ivChevron2.visibility = View.VISIBLE
                    ivChevron3.visibility = View.VISIBLE
                    ivChevron4.visibility = View.VISIBLE
                    ivChevron5.visibility = View.VISIBLE
                    ivChevron6.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the space of these icons, so the rows keep
                    // their layout.
                    btnDelete.visibility = View.INVISIBLE
                    ivChevron1.visibility = View.INVISIBLE
                    ivChevron2.visibility = View.INVISIBLE
                    ivChevron3.visibility = View.INVISIBLE
                    ivChevron4.visibility = View.INVISIBLE
                    ivChevron5.visibility = View.INVISIBLE
                    ivChevron6.visibility = View.INVISIBLE
                }


            }
        }
    }


}
