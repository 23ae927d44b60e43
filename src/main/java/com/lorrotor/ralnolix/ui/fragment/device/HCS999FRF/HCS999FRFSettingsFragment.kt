/*
 * Shows and edits the settings of one sub-device, found by the main device id and address passed
 * in the fragment arguments. onCreate loads the main device, sub-device and panel from Business.
 * initData binds and fills the views, and initView wires the row clicks to numbered handlers. On
 * each onResume the labels are localised and refreshViews re-reads Business, closing the host
 * activity if either device is gone. EventBus messages trigger a dialog request or a posted task,
 * and onConfigReady starts the add-sub-device flow in SmartConfigActivity.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF

import org.greenrobot.eventbus.Subscribe

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.AddDeviceCallbackB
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
import app.device.DeviceResponseHandler
import app.device.DialogRequestHelper
import app.dispatch.ActionRunnable
import app.bundle.BundleUtils
import app.gateway.ViewHelpers
import app.device3.SubDeviceSettingsPresenter
import org.greenrobot.eventbus.ThreadMode
import app.text.SettingsClickHandler
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils

/**
 * Acts as both the MVP view for SubDeviceSettingsPresenter and the AddDeviceCallbackB receiver;
 * that callback delivers the configuration that onConfigReady turns into a new activity.
 */
class HCS999FRFSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(), AddDeviceCallbackB {
    /**
     * Every view field is lateinit and is only assigned in initData, so reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvRssi: TextView
    lateinit var tvFirmwareVer: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvDisplacement: TextView
    lateinit var tvDisplacementValue: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvFirmwareVerTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var ivChevron4: ImageView
    lateinit var ivBat: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var tvBatTitle: TextView
    lateinit var ivChevron2: ImageView
    lateinit var tvDeviceAddress: TextView
    lateinit var ivChevron1: ImageView
    lateinit var btnBack: ImageButton
    lateinit var rlName: RelativeLayout
    lateinit var tvWarning: TextView
    lateinit var rlDisplacement: RelativeLayout
    lateinit var rlWarning: RelativeLayout
    lateinit var rlCustomization: RelativeLayout
    lateinit var ivChevron5: ImageView
    lateinit var rlCreateVD201: RelativeLayout
    lateinit var rlCorrection: RelativeLayout
    lateinit var tvCorrection: TextView
    lateinit var ivChevron6: ImageView
    lateinit var ivRssiTitleHelp: ImageView
    lateinit var ivRssi: ImageView
    lateinit var btnDelete: ImageButton
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvDeviceAddressTitle: TextView

    /**
     * These hold the cached Business lookups; mid and deviceAddr keep "" and 0 until onCreate
     * reads the arguments.
     */
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    var mainDevice: MainDevice? = null
    var mid: String = ""
    var deviceAddr: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_settings_hcs999frf
    }

    /**
     * Uses the view fields that initData assigns, so it has to run after initData. Each row gets a
     * SettingsClickHandler bound to this fragment with its own number.
     */
    override fun initView() {
        ViewUtils.setClickListener(this.btnBack, SettingsClickHandler(this, 2))
        ViewUtils.setClickListener(this.rlName, SettingsClickHandler(this, 3))
        ViewUtils.setClickListener(this.rlDisplacement, SettingsClickHandler(this, 4))
        ViewUtils.setClickListener(this.rlCustomization, SettingsClickHandler(this, 5))
        ViewUtils.setClickListener(this.rlWarning, SettingsClickHandler(this, 6))
        ViewUtils.setClickListener(this.rlCorrection, SettingsClickHandler(this, 7))
        // This handler is not given the fragment, so its work cannot reach this screen's state.
        ViewUtils.setClickListener(this.rlCreateVD201, DeviceResponseHandler(3))
        ViewUtils.setClickListener(this.ivRssiTitleHelp, SettingsClickHandler(this, 8))
        ViewUtils.setClickListener(this.btnDelete, SettingsClickHandler(this, 9))
    }

    /**
     * requireArguments throws IllegalStateException when no arguments were set. A missing "MID"
     * gives "" and a missing "addr" gives 0, and the lookups below then run with those values.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mid = requireArguments().getString("MID", "")
        this.deviceAddr = requireArguments().getInt("addr")
        this.mainDevice = Business.getMainDevice(this.mid)
        this.subDevice = Business.getSubDevice(this.mid, this.deviceAddr)
        // The panel is read here first; refreshViews fetches it again for signal and battery.
        this.devicePanel = Business.getSubDevicePanel(Business.deviceList, this.mid, this.deviceAddr, 1, 0)
    }

    /**
     * The presenter's view and every label are set again on each resume, so language changes apply
     * when the user returns. refreshViews may finish the activity.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = (this)
        tvTitle.text = (LocaleText.getText(StringKey.SETTINGS_TITLE))
        tvNameTitle.text = (LocaleText.getText(StringKey.DEVICE_NAME))
        tvCustomization.text = (LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        tvDeviceIdTitle.text = (LocaleText.getText(StringKey.DEVICE_ID))
        tvDeviceModelTitle.text = (LocaleText.getText(StringKey.DEVICE_MODEL))
        tvDeviceAddressTitle.text = (LocaleText.getText(StringKey.DEVICE_ADDRESS))
        tvBatTitle.text = (LocaleText.getText(StringKey.DEVICE_BAT))
        tvRssiTitle.text = (LocaleText.getText(StringKey.DEVICE_RF_RSSI))
        tvFirmwareVerTitle.text = (LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION))
        tvDisplacement.text = (LocaleText.getText(StringKey.DEVICE_DISPLACEMENT))
        tvWarning.text = (LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS))
        tvCorrection.text = (LocaleText.getText(StringKey.DEVICE_CORRECTION))
        refreshViews()
    }

    /**
     * Builds the presenter before binding views. requireView throws if the fragment view has not
     * been created yet.
     */
    override fun initData() {
        presenter = SubDeviceSettingsPresenter()
        presenter.view = (this)
        tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvName = requireView().findViewById<TextView>(R.id.tvName)
        tvRssi = requireView().findViewById<TextView>(R.id.tvRssi)
        tvFirmwareVer = requireView().findViewById<TextView>(R.id.tvFirmwareVer)
        tvNameTitle = requireView().findViewById<TextView>(R.id.tvNameTitle)
        tvDeviceModel = requireView().findViewById<TextView>(R.id.tvDeviceModel)
        tvDeviceId = requireView().findViewById<TextView>(R.id.tvDeviceId)
        tvDisplacement = requireView().findViewById<TextView>(R.id.tvDisplacement)
        tvDisplacementValue = requireView().findViewById<TextView>(R.id.tvDisplacementValue)
        tvCustomization = requireView().findViewById<TextView>(R.id.tvCustomization)
        tvFirmwareVerTitle = requireView().findViewById<TextView>(R.id.tvFirmwareVerTitle)
        tvRssiTitle = requireView().findViewById<TextView>(R.id.tvRssiTitle)
        tvDeviceModelTitle = requireView().findViewById<TextView>(R.id.tvDeviceModelTitle)
        tvDeviceIdTitle = requireView().findViewById<TextView>(R.id.tvDeviceIdTitle)
        ivBat = requireView().findViewById<ImageView>(R.id.ivBat)
        tvBatTitle = requireView().findViewById<TextView>(R.id.tvBatTitle)
        tvDeviceAddress = requireView().findViewById<TextView>(R.id.tvDeviceAddress)
        tvDeviceAddressTitle = requireView().findViewById<TextView>(R.id.tvDeviceAddressTitle)
        rlName = requireView().findViewById<RelativeLayout>(R.id.rlName)
        rlDisplacement = requireView().findViewById<RelativeLayout>(R.id.rlDisplacement)
        rlCustomization = requireView().findViewById<RelativeLayout>(R.id.rlCustomization)
        rlCreateVD201 = requireView().findViewById<RelativeLayout>(R.id.rlCreateVD201)
        btnDelete = requireView().findViewById<ImageButton>(R.id.btnDelete)
        ivChevron4 = requireView().findViewById<ImageView>(R.id.ivChevron4)
        ivChevron3 = requireView().findViewById<ImageView>(R.id.ivChevron3)
        ivChevron2 = requireView().findViewById<ImageView>(R.id.ivChevron2)
        ivChevron1 = requireView().findViewById<ImageView>(R.id.ivChevron1)
        btnBack = requireView().findViewById<ImageButton>(R.id.btnBack)
        tvWarning = requireView().findViewById<TextView>(R.id.tvWarning)
        rlWarning = requireView().findViewById<RelativeLayout>(R.id.rlWarning)
        ivChevron5 = requireView().findViewById<ImageView>(R.id.ivChevron5)
        rlCorrection = requireView().findViewById<RelativeLayout>(R.id.rlCorrection)
        tvCorrection = requireView().findViewById<TextView>(R.id.tvCorrection)
        ivChevron6 = requireView().findViewById<ImageView>(R.id.ivChevron6)
        ivRssiTitleHelp = requireView().findViewById<ImageView>(R.id.ivRssiTitleHelp)
        ivRssi = requireView().findViewById<ImageView>(R.id.ivRssi)
        // resolve the app background colour from the theme to tint the delete button
        val context = this.hostContext
        val typedValue = TypedValue()
        // The colour is read through typedValue.resourceId, so the attribute has to resolve to a
        // colour resource, not an inline colour value.
        val color = ThemeResolver.resolve(context, R.attr.app_background_color, typedValue, true).getColor(typedValue.resourceId)
        val porterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        btnDelete.setColorFilter(porterDuffColorFilter)
        tvName.text = (this.subDevice?.displayName)
        tvDeviceId.text = (this.subDevice?.did)
        var displayModel: String? = this.subDevice?.displayModel
        // The fallback applies only to an empty, non-null displayModel. For example, displayModel
        // "" with model "X" shows "X", while a null displayModel stays null and the view is left
        // blank.
        if (displayModel != null && displayModel.length == 0) {
            displayModel = this.subDevice?.model
        }
        tvDeviceModel.text = (displayModel)
        // valueOf takes the boxed nullable Int, so a missing subDevice shows the text "null"
        // rather than throwing.
        tvDeviceAddress.text = (
            java.lang.String.valueOf(
                subDevice?.addr
            )
        )
    }

    /**
     * Finishes the whole host activity, not only this fragment.
     */
    override fun finishPage() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * Re-reads both devices on every call so that changes made elsewhere appear. Either one
     * missing finishes the host activity and returns before any view is touched.
     */
    fun refreshViews() {
        this.mainDevice = Business.getMainDevice(this.mid)
        if (this.mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        this.subDevice = Business.getSubDevice(this.mid, this.deviceAddr)
        if (this.subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Repeats the initData fill with the fresh subDevice, for example a new name after a
        // rename.
        this.tvName.text = this.subDevice?.displayName
        this.tvDeviceId.text = this.subDevice?.did
        var displayModel: String? = this.subDevice?.displayModel
        if (displayModel != null && displayModel.length == 0) {
            displayModel = this.subDevice?.model
        }
        this.tvDeviceModel.text = displayModel
        this.tvDeviceAddress.text = java.lang.String.valueOf(this.subDevice?.addr)

        val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, this.mid)
        this.devicePanel = Business.getSubDevicePanel(Business.deviceList, this.mid, this.deviceAddr, 1, 0)
        val devicePanel = this.devicePanel
        // Signal is shown only when both the sub-device panel and the main device panel exist and
        // have isTakeOn set. Otherwise the RSSI icon is cleared and "--dBm" is shown.
        if (devicePanel == null || !devicePanel.isTakeOn || mainDevicePanel == null || !mainDevicePanel.isTakeOn) {
            this.ivRssi.setSignalStrength(null, SignalType.RF)
            this.tvRssi.text = "--dBm"
            val devicePanel2 = this.devicePanel
            // Even without signal, the battery icon is kept when bat is 3. Any other value, or a
            // missing panel, clears it.
            if (devicePanel2 == null || devicePanel2.bat != 3) {
                ivBat.setImageDrawable(null)
            } else {
                ivBat.setImageResource(R.drawable.icon_battery_4)
            }
        } else {
            var rssi = devicePanel.rssi
            // The raw rssi is used directly only when isDpStatus is true; otherwise it goes
            // through calcSensorValue first. For example, a final value of -70 shows "-70dBm".
            if (!devicePanel.isDpStatus) {
                rssi = AppUtils.calcSensorValue(devicePanel.rssi)
            }
            this.ivRssi.setSignalStrength(rssi, SignalType.RF)
            this.tvRssi.text = "${rssi}dBm"
            val bat = devicePanel.bat
            // bat 1 and 2 map to their own icons and 3 maps to the battery_4 drawable. Values 0,
            // null and anything outside 0 to 3 clear the image.
            if (bat != null && bat == 0) {
                ivBat.setImageDrawable(null)
            } else if (bat != null && bat == 1) {
                ivBat.setImageResource(R.drawable.icon_battery_1)
            } else if (bat != null && bat == 2) {
                ivBat.setImageResource(R.drawable.icon_battery_2)
            } else if (bat != null && bat == 3) {
                ivBat.setImageResource(R.drawable.icon_battery_4)
            } else {
                ivBat.setImageDrawable(null)
            }
        }

        this.tvFirmwareVer.text = this.subDevice?.softVer

        // editing controls are shown to the home owner or to users with the matching right
        val mHome = Business.mHome!!
        var showChevrons = false
        if (mHome.owner == 1) {
            showChevrons = true
        } else if (ViewUtils.findRightCode(Business) == 1) {
            showChevrons = true
        }

        // INVISIBLE keeps each row's layout space, so the rows do not shift when permissions
        // change.
        if (showChevrons) {
            this.btnDelete.visibility = View.VISIBLE
            this.ivChevron1.visibility = View.VISIBLE
            this.ivChevron2.visibility = View.VISIBLE
            this.ivChevron3.visibility = View.VISIBLE
            this.ivChevron4.visibility = View.VISIBLE
            this.ivChevron5.visibility = View.VISIBLE
            this.ivChevron6.visibility = View.VISIBLE
        } else {
            this.btnDelete.visibility = View.INVISIBLE
            this.ivChevron1.visibility = View.INVISIBLE
            this.ivChevron2.visibility = View.INVISIBLE
            this.ivChevron3.visibility = View.INVISIBLE
            this.ivChevron4.visibility = View.INVISIBLE
            this.ivChevron5.visibility = View.INVISIBLE
            this.ivChevron6.visibility = View.INVISIBLE
        }
    }

    /**
     * Puts back the cached displayName, so a name shown before a failed call is replaced by the
     * stored one.
     */
    override fun onFailed(name: String) {
        this.tvName.text = (this.subDevice?.displayName)
    }

    /**
     * Runs on the main thread. Only messages that pass the "msg"/"multi" type check are handled;
     * all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.matchesType(msg, "msg", "multi")) {
            // Both update-status actions request a dialog with handler number 0, and a
            // home-fragment update posts runnable number 22. Any other action does nothing.
            if (msg.action == Action.UPDATE_STATUS_CHANGE || msg.action == Action.UPDATE_STATUS_COMPLETE) {
                DialogRequestHelper.request(hostContext, SettingsClickHandler(this, 0))
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                postTask(ActionRunnable(this, 22))
            }
        }
    }

    /**
     * Takes the step at index 0 of the config. The cast throws ClassCastException if that element
     * is not an AddDeviceStep.
     */
    override fun onConfigReady(bean: AddDeviceConfigBean) {
        val step = GatewayHelper.configStepAt(
            bean,
            "get(...)",
            0
        ) as AddDeviceStep
        // Returns without starting anything if the main device has been removed in the meantime.
        val mainDevice = Business.getMainDevice(this.mid) ?: return
        val bundle = ViewHelpers.newIntBundle(
            1,
            "add_device_branch"
        )
        // The bundle holds the branch flag 1, the step and the config under fixed keys, plus the
        // main device ids. The sub-device id falls back to "0" when subDevice is null.
        GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", bean)
        bundle.putString("MID", mainDevice.mid)
        bundle.putString("iot_id", mainDevice.iotId)
        bundle.putString("device_id", this.subDevice?.did ?: "0")
        startActivity(
            QMUIFragmentActivity.intentOf(
                hostContext,
                SmartConfigActivity::class.java,
                AddSubDeviceStepFragment::class.java,
                bundle
            )
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
