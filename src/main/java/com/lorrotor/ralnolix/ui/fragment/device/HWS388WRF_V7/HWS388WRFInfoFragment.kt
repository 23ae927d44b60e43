/*
 * Shows a device's information screen: ID, model, MAC, WiFi signal, firmware version, an update
 * hint and, when its row is visible, a battery level. Device data is looked up through Business by
 * the "MID" argument read in onCreate. updateView re-reads that data and fills the views bound in
 * initData; it runs on every onResume and on each matching EventBus message. requestRssi posts a
 * command for the main device through the presenter's API, guarded by home permission, enabled and
 * online checks, a rate check and the rssiRequesting flag. The updating flag and lastSoftVer
 * together decide whether the hint reads as updating or as check for updates.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import common.CommonUtils
import contract.RssiView
import presentation.RssiPresenter
import device.ui.handlers.ThemedUnderlineSizeSpan as UpdateHintSpan
import app.util3.ViewUtils as ThemeUtils
import app.util2.AppUtils
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class HWS388WRFInfoFragment : BaseMvpFragment<RssiPresenter>(), RssiView {
    private var mainDevice: MainDevice? = null
    private var devicePanel: DevicePanel? = null
    private var subDevice: SubDevice? = null
    private lateinit var btnBack: ImageButton
    private lateinit var rlCheckUpdate: RelativeLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvDeviceIdTitle: TextView
    private lateinit var tvDeviceModelTitle: TextView
    private lateinit var tvMACTitle: TextView
    private lateinit var tvRssiTitle: TextView
    private lateinit var tvFirmwareVerTitle: TextView
    private lateinit var tvUpdateHint: TextView
    private lateinit var tvDeviceId: TextView
    private lateinit var tvDeviceModel: TextView
    private lateinit var tvFirmwareVer: TextView
    private lateinit var tvMAC: TextView
    private lateinit var tvRssi: TextView

    // 电量
    private lateinit var rlBattery: RelativeLayout
    private lateinit var tvBatTitle: TextView
    private lateinit var ivBat: ImageView
    private lateinit var ivRssiTitleHelp: ImageView
    private lateinit var ivRssi: ImageView
    private lateinit var llRssi: LinearLayout
    /**
     * Public flag that updateView keeps true only while the main device's softVer still equals the
     * one recorded on the previous updateView.
     */
    @JvmField var updating = false
    /**
     * softVer seen on the last full updateView, compared against the fresh value to detect a
     * finished update.
     */
    private var lastSoftVer: String? = null
    /**
     * Passed to Business.canOperateRssi to decide whether a new RSSI request is allowed yet.
     */
    var lastOperateTime: Long = 0
    // 防止重复请求信号强度的标志
    var rssiRequesting = false

    /**
     * Set in onCreate from the "MID" argument and re-read in updateView; every Business lookup
     * here is keyed by it.
     */
    private lateinit var mainDeviceId: String
    override fun getLayoutId(): Int = R.layout.fragment_hws388wrf_info

    override fun initView() {
        ClickUtils.setOnSingleClick(btnBack) {
            // activity!! throws if the fragment is no longer attached when the click arrives.
            activity!!.finish()
        }
        ClickUtils.setOnSingleClick(ivRssiTitleHelp) {
            AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_WIFI_RSSI))
        }
        ClickUtils.setOnSingleClick(rlCheckUpdate) {
        }
        ClickUtils.setOnSingleClick(llRssi) {
            // true makes requestRssi explain each refusal with a toast, unlike the silent call
            // from onResume.
            requestRssi(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments bundle.
        mainDeviceId = requireArguments().getString("MID", "")
        loadDevices()
    }

    override fun onResume() {
        super.onResume()
        // Re-points the presenter at this fragment; requestRssi later casts presenter.view to
        // BaseMvpFragment and dereferences it.
        presenter.view = this
        // 设置语言文本内容
        tvTitle.setText(LocaleText.getText(StringKey.DEVICE_INFORMATION))
        tvDeviceIdTitle.setText(LocaleText.getText(StringKey.DEVICE_ID))
        tvDeviceModelTitle.setText(LocaleText.getText(StringKey.DEVICE_MODEL))
        tvMACTitle.setText(LocaleText.getText(StringKey.DEVICE_MAC))
        tvRssiTitle.setText(LocaleText.getText(StringKey.DEVICE_WIFI_RSSI))
        tvFirmwareVerTitle.setText(LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION))
        tvBatTitle.setText(LocaleText.getText(StringKey.DEVICE_BAT))
        // 初始化视图数据
        updateView()
        // Silent request: when permissions, device state or rate limits refuse it, nothing is
        // shown.
        requestRssi(false)
    }

    override fun initData() {
        presenter = RssiPresenter()
        presenter.view = this
        // 获取各个UI组件引用
        btnBack = requireView().findViewById(R.id.btnBack)
        rlCheckUpdate = requireView().findViewById(R.id.rlCheckUpdate)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvDeviceIdTitle = requireView().findViewById(R.id.tvDeviceIdTitle)
        tvDeviceModelTitle = requireView().findViewById(R.id.tvDeviceModelTitle)
        tvMACTitle = requireView().findViewById(R.id.tvMACTitle)
        tvRssiTitle = requireView().findViewById(R.id.tvRssiTitle)
        tvFirmwareVerTitle = requireView().findViewById(R.id.tvFirmwareVerTitle)
        tvUpdateHint = requireView().findViewById(R.id.tvUpdateHint)
        tvDeviceId = requireView().findViewById(R.id.tvDeviceId)
        tvDeviceModel = requireView().findViewById(R.id.tvDeviceModel)
        tvFirmwareVer = requireView().findViewById(R.id.tvFirmwareVer)
        tvMAC = requireView().findViewById(R.id.tvMAC)
        tvRssi = requireView().findViewById(R.id.tvRssi)
        rlBattery = requireView().findViewById(R.id.rlBattery)
        tvBatTitle = requireView().findViewById(R.id.tvBatTitle)
        ivBat = requireView().findViewById(R.id.ivBat)
        ivRssiTitleHelp = requireView().findViewById(R.id.ivRssiTitleHelp)
        ivRssi = requireView().findViewById(R.id.ivRssi)
        llRssi = requireView().findViewById(R.id.llRssi)
        // 应用标题相关主题配置
        ThemeUtils.styleTitle(tvTitle)
        ThemeUtils.styleBackButton(btnBack)
        CommonUtils.setSubTitleStyle(tvDeviceIdTitle)
        CommonUtils.setSubTitleStyle(tvDeviceModelTitle)
        CommonUtils.setSubTitleStyle(tvMACTitle)
        CommonUtils.setSubTitleStyle(tvRssiTitle)
        CommonUtils.setSubTitleStyle(tvFirmwareVerTitle)
        ThemeUtils.styleValueText(tvDeviceId)
        ThemeUtils.styleValueText(tvDeviceModel)
        ThemeUtils.styleValueText(tvMAC)
        ThemeUtils.styleValueText(tvRssi)
        ThemeUtils.styleValueText(tvFirmwareVer)
        // 应用列未选中状态文本样式
        UiConfigUtils.setTextStyle(tvUpdateHint, UiConfigHolder.getConfig().fontStyle.tag_column_unselected_state)
        ThemeUtils.applyIconStyle(ivRssiTitleHelp)
    }

    private fun loadDevices() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        // On a missing main device the host activity is finished if attached, and subDevice and
        // devicePanel keep their earlier values.
        if (mainDevice == null) {
            if (isAttached) {
                AppUtils.getBaseActivity(this)?.finish()
            }
            return
        }
        //通过携带的mid查找数据
        subDevice = Business.getSubDevice(mainDeviceId, 1)
        devicePanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
    }

    fun updateView() {
        loadDevices()
        // 根据OTA回调对比新旧版本确定是否升级中
        if (updating) {
            // Example: updating is true and lastSoftVer is "1.2"; once the device reports softVer
            // "1.3" the comparison fails, updating becomes false and the hint returns to the
            // check-updates text.
            updating = lastSoftVer == mainDevice?.softVer
        }
        // Only the home owner or a member with rightCode 1 sees the hint; a null mHome hides it.
        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            val builder = if (updating) {
                SpannableStringBuilder(LocaleText.getText(StringKey.UPDATING_TEXT))
            } else {
                SpannableStringBuilder(LocaleText.getText(StringKey.ABOUT_CHECK_UPDATES))
            }
            builder.setSpan(UpdateHintSpan(1.0f), 0, builder.length, 0)
            Logger.log(TAG, "ssb:$builder")
            tvUpdateHint.text = builder
            tvUpdateHint.visibility = View.VISIBLE
        } else {
            tvUpdateHint.visibility = View.GONE
        }
        mainDeviceId = requireArguments().getString("MID", "")
        // If the device has vanished since loadDevices, the screen is closed before any value view
        // is touched.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            if (isAttached) {
                AppUtils.getBaseActivity(this)?.finish()
            }
            return
        }
        devicePanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
        tvDeviceId.text = mainDevice!!.did
        val displayModel = mainDevice!!.displayModel
        // Falls back to the raw model when displayModel is null or empty.
        tvDeviceModel.text = if (!displayModel.isNullOrEmpty()) mainDevice!!.displayModel else mainDevice!!.model
        tvMAC.text = mainDevice!!.mac
        // rssi values 0 and 1 are treated as no reading; for example rssi -65 gives "-65dBm",
        // while rssi 1 gives "--dBm" and a null strength on the icon.
        if (devicePanel != null && devicePanel!!.rssi != 1 && devicePanel!!.rssi != 0) {
            ivRssi.setSignalStrength(devicePanel!!.rssi, SignalType.WIFI)
            tvRssi.text = "${devicePanel!!.rssi}dBm"
        } else {
            tvRssi.text = "--dBm"
            ivRssi.setSignalStrength(null, SignalType.WIFI)
        }
        // Joins both versions with a dot; for example main softVer "1.2" with no sub-device gives
        // "1.2.0".
        tvFirmwareVer.text = "${mainDevice!!.softVer}.${subDevice?.softVer ?: "0"}"
        // Recorded after the comparison above, so the next updateView compares against this value.
        lastSoftVer = mainDevice!!.softVer
        // The battery row is only refreshed while visible; its visibility is not changed in this
        // class.
        if (rlBattery.visibility == View.VISIBLE) {
            val subDevicePanel = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, 1, 1, 0)
            // When both the sub-device panel and the main panel are online, bat levels 1 to 3 each
            // pick their own image and any other level clears it.
            if (subDevicePanel != null && subDevicePanel.isTakeOn && devicePanel?.isTakeOn == true) {
                when (subDevicePanel.bat) {
                    1 -> ivBat.setImageResource(2131689685)
                    2 -> ivBat.setImageResource(2131689746)
                    3 -> ivBat.setImageResource(2131689787)
                    else -> ivBat.setImageDrawable(null)
                }
            } else if (subDevicePanel != null && subDevicePanel.bat == 3) {
                ivBat.setImageResource(2131689787)
            } else {
                ivBat.setImageDrawable(null)
            }
        }
    }

    private fun requestRssi(show: Boolean) {
        // 只有家庭所有者或有权限的成员可以操作
        val mHome: Home? = Business.mHome
        // Non-owners pass only when a home exists and its rightCode is 1; otherwise the request is
        // dropped without a toast, even when show is true.
        if (mHome?.owner != 1) {
            val mHome1: Home = Business.mHome ?: return
            if (mHome1.rightCode != 1) {
                return
            }
        }
        val device = Business.getMainDevice(mainDeviceId)
        val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
        if (device == null || device.enabled != 1) {
            if (show) {
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
            return
        }
        if (mainDevicePanel == null || !mainDevicePanel.isTakeOn) {
            if (show) {
                AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
            }
            return
        }
        // Also refused while a previous request is still in flight, so rapid taps produce at most
        // one call at a time.
        if (!Business.canOperateRssi(lastOperateTime) || rssiRequesting) {
            if (show) {
                AppUtils.showToast(LocaleText.getText(StringKey.FREQUENTLY_OPERATE_HINT))
            }
            return
        }
        // Set before the call and cleared in both the success and error callbacks.
        rssiRequesting = true
        val mid = mainDeviceId
        (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
        val requestDevice = Business.getMainDevice(mid)
        // The command targets addr 0 of the main device with code 6 and an empty param; deviceName
        // and productKey become JSON null if the device lookup returns null.
        val json = JSONObject()
        json.put("mid", mid)
        json.put("addr", 0)
        json.put("code", 6)
        json.put("param", "")
        json.put("deviceName", requestDevice?.deviceName)
        json.put("productKey", requestDevice?.productKey)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The reply body is not read here; the shown RSSI only changes when updateView reads
        // devicePanel.rssi again.
        presenter.api.notificationSubDevice(body)
            .configuration()
            .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({
                rssiRequesting = false
                (presenter.view as BaseMvpFragment<*>?)?.showLoading(false)
            }, {
                rssiRequesting = false
                (presenter.view as BaseMvpFragment<*>?)?.showLoading(false)
            })
    }

    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that CommonUtils.isTagged accepts for "msg" and "multi" are handled; all
        // others are ignored.
        if (CommonUtils.isTagged(msg, "msg", "multi")) {
            when (msg.action) {
                // Update status changes and completion re-run updateView, which is where the
                // updating flag can clear after a version change.
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> updateView()
                Action.UPDATE_HOME_FRAGMENT -> updateView()
                else -> {}
            }
        }
    }
}
