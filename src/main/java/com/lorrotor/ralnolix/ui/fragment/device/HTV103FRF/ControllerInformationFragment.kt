/*
 * Shows details for one sub-device, keyed by the "MID" string and "addr" int from the fragment
 * arguments: id, model, address, RF signal strength, battery level and firmware version. onCreate
 * reads the keys and does a first lookup through Business; initData binds and styles every view,
 * then fills them; onResume sets the localized titles and fills them again. Clicks and event-bus
 * messages are handled by ControllerInformationAction objects tagged with codes 0 to 4. Every
 * lookup goes back to Business.deviceList, so each refresh shows whatever that list currently
 * holds.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import app.controller.settings.ControllerInformationAction
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.base.EmptyMarkerAv
import app.text2.ViewUtils
import app.device.DialogRequestHelper
import app.device3.ServiceClientPresenterA
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.gateway.ViewHelpers

class ControllerInformationFragment : BaseMvpFragment<ServiceClientPresenterA>(), EmptyMarkerAv {
    /**
     * Stays empty until onCreate; getString falls back to an empty string when the argument is
     * absent.
     */
    var mid: String = ""

    lateinit var btnBack: ImageButton
    lateinit var tvDeviceId: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceAddress: TextView
    lateinit var tvRssi: TextView
    lateinit var ivBat: ImageView
    lateinit var tvFirmwareVer: TextView

    lateinit var tvTitle: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var tvBatTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var tvFirmwareVerTitle: TextView

    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    /**
     * Bundle.getInt yields 0 when "addr" is missing, so a missing argument looks up address 0.
     */
    var addr = 0
    var lastRefreshTime: Long = 0
    var isRefreshing = false
    lateinit var ivRssiTitleHelp: ImageView
    lateinit var ivRssi: ImageView
    lateinit var llRssi: LinearLayout

    override fun getLayoutId(): Int {
        return 2131493007
    }

    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.isMessageType(msg, "msg", "multi")) {
            if (msg.action === Action.UPDATE_STATUS_CHANGE || msg.action === Action.UPDATE_STATUS_COMPLETE) {
                DialogRequestHelper.post(hostContext, ControllerInformationAction(this, 3))
            } else if (msg.action === Action.UPDATE_HOME_FRAGMENT) {
                DialogRequestHelper.post(hostContext, ControllerInformationAction(this, 4))
            }
        }
    }

    override fun initView() {
        // These views are lateinit fields assigned in initData, so this method needs initData to
        // have run first or it throws. Click codes are 0 for the help icon, 1 for back and 2 for
        // the signal row.
        ivRssiTitleHelp.setOnClick(ControllerInformationAction(this, 0))
        btnBack.setOnClick(ControllerInformationAction(this, 1))
        llRssi.setOnClick(ControllerInformationAction(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle.
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        subDevice = Business.getSubDevice(mid, addr)
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)
    }

    override fun onResume() {
        super.onResume()
        // The view is reattached to the presenter on every resume, not only when initData creates
        // it.
        presenter.view = this
        // 设置多语言文本
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_INFORMATION)
        tvDeviceIdTitle.text = LocaleText.getText(StringKey.DEVICE_ID)
        tvDeviceModelTitle.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        tvDeviceAddressTitle.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        tvBatTitle.text = LocaleText.getText(StringKey.DEVICE_BAT)
        tvRssiTitle.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        tvFirmwareVerTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        // Refreshing here reloads device data each time the screen returns to the foreground.
        refreshDeviceInfo()
    }

    override fun initData() {
        // The presenter is created here, so any presenter access before initData has run has
        // nothing to use.
        presenter = ServiceClientPresenterA()
        presenter.view = this
        tvDeviceId = requireView().findViewById(R.id.tvDeviceId)
        tvDeviceModel = requireView().findViewById(R.id.tvDeviceModel)
        tvDeviceAddress = requireView().findViewById(R.id.tvDeviceAddress)
        tvRssi = requireView().findViewById(R.id.tvRssi)
        ivBat = requireView().findViewById(R.id.ivBat)
        tvFirmwareVer = requireView().findViewById(R.id.tvFirmwareVer)

        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvDeviceIdTitle = requireView().findViewById(R.id.tvDeviceIdTitle)
        tvDeviceModelTitle = requireView().findViewById(R.id.tvDeviceModelTitle)
        tvDeviceAddressTitle = requireView().findViewById(R.id.tvDeviceAddressTitle)
        tvBatTitle = requireView().findViewById(R.id.tvBatTitle)
        tvRssiTitle = requireView().findViewById(R.id.tvRssiTitle)
        tvFirmwareVerTitle = requireView().findViewById(R.id.tvFirmwareVerTitle)
        btnBack = requireView().findViewById(R.id.btnBack)
        ivRssiTitleHelp = requireView().findViewById(R.id.ivRssiTitleHelp)
        ivRssi = requireView().findViewById(R.id.ivRssi)
        llRssi = requireView().findViewById(R.id.llRssi)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        BundleUtils.applyLabelStyle(tvDeviceIdTitle)
        BundleUtils.applyLabelStyle(tvDeviceModelTitle)
        BundleUtils.applyLabelStyle(tvDeviceAddressTitle)
        BundleUtils.applyLabelStyle(tvBatTitle)
        BundleUtils.applyLabelStyle(tvRssiTitle)
        BundleUtils.applyLabelStyle(tvFirmwareVerTitle)
        ViewUtils.applyLevel3TitleFont(tvDeviceId)
        ViewUtils.applyLevel3TitleFont(tvDeviceModel)
        ViewUtils.applyLevel3TitleFont(tvDeviceAddress)
        ViewUtils.applyLevel3TitleFont(tvRssi)
        ViewUtils.applyLevel3TitleFont(tvFirmwareVer)
        UiConfigUtils.setColorFilter(ivRssiTitleHelp, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        // This call must come after all the findViewById assignments above, because
        // refreshDeviceInfo writes to every lateinit view.
        refreshDeviceInfo()
    }

    fun refreshDeviceInfo() {
        // Both lookups are repeated, so the values read in onCreate only last until the first
        // refresh.
        subDevice = Business.getSubDevice(mid, addr)
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)
        // When no sub-device is found, the text is set to null and the field appears blank.
        tvDeviceId.text = subDevice?.did
        // An empty display model falls back to the model; a missing one leaves the text empty
        tvDeviceModel.text =
            subDevice?.displayModel?.let { if (it.isEmpty()) subDevice?.model ?: "" else it }
        tvDeviceAddress.text = subDevice?.addr?.toString()

        val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mid)
        // Signal and battery are shown only when both this sub-device's panel and the main device
        // panel report isTakeOn.
        if (devicePanel != null && devicePanel!!.isTakeOn && mainDevicePanel != null && mainDevicePanel.isTakeOn) {
            // With isDpStatus set, the stored rssi is shown as it is; otherwise it is first
            // converted with AppUtils.calcSensorValue.
            val rssi =
                if (devicePanel!!.isDpStatus)
                    devicePanel!!.rssi
                else
                    AppUtils.calcSensorValue(devicePanel!!.rssi)
            ivRssi.setSignalStrength(rssi,
                SignalType.RF
            )
            val rssi2 = devicePanel!!.rssi2
            // For example, an rssi of -60 with rssi2 "-55" reads "-60/-55dBm", and with an empty
            // rssi2 it reads "-60dBm".
            tvRssi.text = rssi.toString() + (if (rssi2.isNotEmpty()) "/$rssi2" else "") + "dBm"
            ViewHelpers.applyImportantIcon(ivBat)
            // Levels 1 to 3 each have their own icon. Level 3 also gets the alarm colour filter.
            // Level 0, any other value and a null panel clear the icon.
            when (devicePanel?.bat) {
                0  -> {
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
                    UiConfigUtils.setColorFilter(
                        ivBat,
                        UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
                    )
                }

                else -> {
                    ivBat.setImageDrawable(null)
                }
            }
        } else {
            // In this branch the signal icon is cleared and the reading shows "--dBm". A panel at
            // battery level 3 still shows its icon, but applyImportantIcon and the alarm filter
            // are not applied here.
            ivRssi.setSignalStrength(null,
                SignalType.RF
            )
            tvRssi.text = "--dBm"
            if (devicePanel != null && devicePanel!!.bat == 3) {
                ivBat.setImageResource(2131689787)
            } else {
                ivBat.setImageDrawable(null)
            }
        }
        // Firmware is filled in both branches, from the sub-device's softVer.
        tvFirmwareVer.text = subDevice?.softVer
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}
