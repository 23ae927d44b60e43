/*
 * Shows the control screen for a gateway and its sub-device at index 1. It looks up the main
 * device, sub-device and both panels from Business, then paints status, colours, background and
 * the next timer, and hands button presses to numbered Hwg004wrfAction handlers. refreshUi runs on
 * each resume, and it reloads the devices through loadDevices before repainting. EventBus status
 * and home events queue update actions on the UI thread, and a polling thread runs between onStart
 * and onStop. On resume, a one-time hint offering to move sub-devices to this gateway may appear
 * after owner, model, firmware and sub-device checks.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF

import app.util3.ViewUtils
import app.base.EmptyMarkerV
import app.bundle.BundleUtils
import app.view.setOnClick
import app.dialog.SubDeviceDialog
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.device2.ProductModels
import app.device3.TokenlessRalnolixService
import app.gateway.ViewHelpers
import app.android.ProviderFactory
import app.util2.AppUtils
import app.util2.DeviceUpgradeHelper
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.bumptech.glide.Glide
import device.ui.handlers.ButtonTouchListener
import device.ui.handlers.Hwg004wrfAction
import handlers.Hwg004wrfUpdateAction
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.regex.Pattern

class HWG004WRFFragment() : BaseMvpFragment<TokenlessRalnolixService>(), EmptyMarkerV {
    private lateinit var tvTitle: TextView
    private lateinit var tvStatus: TextView
    private lateinit var ivStatus: ImageView

    private lateinit var nextTimerView: ConstraintLayout
    private lateinit var tvNextWork: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvAmPm: TextView
    private lateinit var tvDate: TextView

    lateinit var btnTimer: Button
    lateinit var btnCtrl: Button
    lateinit var btnSubDevices: Button
    private lateinit var btnBack: ImageButton
    private lateinit var btnSettings: ImageButton

    var dialog: SubDeviceDialog? = null
    /**
     * Created once in loadDevices while the gateway is online; a non-null value stops later calls
     * from requesting the upgrade again.
     */
    private var loader: DeviceUpgradeHelper? = null

    private var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    var subPanel: DevicePanel? = null
    var mainPanel: DevicePanel? = null
    private var refreshThread: PollingThread?= null
    lateinit var llContent: LinearLayout
    /**
     * Device id from the "MID" argument; it is empty until onCreate and keys every Business lookup
     * and the hint preference.
     */
    var deviceMid = ""
    /**
     * Fixed sub-device index passed to both sub-device lookups.
     */
    val subIndex = 1

    private var backgroundUrl = ""
    private var colorHex = UiConfigHolder.uiConfig.fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Alpha parsed as hex from the style, starting at 100; refreshUi does not reset it, so it
     * keeps an earlier value when a later style has no second part.
     */
    var alpha = 100
    private val defaultColor = "CCCCCC"

    /**
     * Runs on the main thread for each posted EventMsg. Events rejected by BundleUtils.checkField
     * with the "msg" and "multi" arguments are dropped. Status change and status complete both map
     * to update action 0, a home-fragment update maps to action 1, and other actions do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (!BundleUtils.checkField(msg, "msg", "multi")) {
            return
        }
        when (msg.action) {
            Action.UPDATE_STATUS_CHANGE,
            Action.UPDATE_STATUS_COMPLETE -> {
                runOnUi(Hwg004wrfUpdateAction(this, 0))
            }
            Action.UPDATE_HOME_FRAGMENT -> {
                runOnUi(Hwg004wrfUpdateAction(this, 1))
            }
            else -> {}
        }
    }

    override fun getLayoutId() = R.layout.fragment_hwg004_wrf

    /**
     * Clicks go to Hwg004wrfAction with indices 0 to 4, and the three main buttons also get a
     * ButtonTouchListener with indices 0 to 2. The button fields used here are bound in initData.
     */
    override fun initView() {
        btnBack.setOnClick(Hwg004wrfAction(this, 0))
        btnSettings.setOnClick(Hwg004wrfAction(this, 1))
        btnTimer.setOnClick(Hwg004wrfAction(this, 2))
        btnCtrl.setOnClick(Hwg004wrfAction(this, 3))
        btnSubDevices.setOnClick(Hwg004wrfAction(this, 4))

        btnTimer.setOnTouchListener(ButtonTouchListener(this, 0))
        btnCtrl.setOnTouchListener(ButtonTouchListener(this, 1))
        btnSubDevices.setOnTouchListener(ButtonTouchListener(this, 2))
    }

    /**
     * Resolves the devices before any view exists; this order works because loadDevices touches no
     * views.
     */
    override fun onCreate(save: Bundle?) {
        super.onCreate(save)
        deviceMid = requireArguments().getString("MID", "")
        loadDevices()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any SubDeviceDialog held in dialog and drops the reference, so it does not
        // outlive the fragment.
        dialog?.dismiss()
        dialog = null
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the presenter's view on each resume, then refreshes the labels and the screen
        // before the hint checks.
        presenter.view = this
        btnTimer.text = LocaleText.getText(StringKey.TIMER_LIST_TITLE)
        btnSubDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        refreshUi()
        // Each return inside this locked block leaves onResume itself, so any failed check ends
        // the method with no hint shown.
        synchronized(this) {
            // Per-device preference that defaults to true; once set to false below, the hint never
            // shows again for this device id.
            var showHint by Preference<Boolean>("show_transfer_hint_$deviceMid", true)
            if (!showHint) {
                return
            }
            // 需为家庭所有者或 rightCode 为 1 的成员
            val business = Business
            // Continues only when a home exists and the user is its owner (owner 1) or has
            // rightCode 1; a null home returns through the elvis operator.
            if (business.mHome == null || (business.mHome ?: return).owner != 1) {
                if ((business.mHome ?: return).rightCode != 1) {
                    return
                }
            }
            // 网关且在线
            var isGateway = false
            // Only an online panel (isTakeOn) whose main device has the gatewayHwg004WrfV2 model
            // code qualifies.
            val mainPanel = mainPanel
            if (mainPanel != null && mainPanel.isTakeOn) {
                val mainDevice = mainDevice
                if (mainDevice != null && mainDevice.modelCode == ProductModels.gatewayHwg004WrfV2.modelCode) {
                    isGateway = true
                }
            }
            if (!isGateway) {
                return
            }
            // 有单个子设备
            val mainDevice2 = mainDevice
            // A null subDevices list counts as zero, so exactly one sub-device is required.
            if (mainDevice2 == null || (mainDevice2.subDevices?.size ?: 0) != 1) {
                return
            }
            val softVer = mainDevice2.softVer
            if (softVer.isNullOrEmpty()) {
                return
            }
            // softVer must have exactly three dot-separated parts. The third part is stripped of
            // non-digits before parsing, so "V1008" becomes 1008 and passes the 1007 threshold. A
            // third part with no digits throws and is caught below.
            val split = softVer.split(".")
            if (split.size != 3) {
                return
            }
            try {
                val firmwareVer = Pattern.compile("\\D").matcher(split[2]).replaceAll("").toInt()
                if (firmwareVer >= 1007 && hasCompatibleSubDevice()) {
                    // 提示只显示一次
                    showHint = false
                    // The dialog is not cancellable, so the user must press one of its two
                    // buttons, which are handled by actions 5 and 6.
                    val hintBuilder = DialogBuilder(hostContext)
                    hintBuilder.setTitle(LocaleText.getText(StringKey.COMMON_TIPS))
                    hintBuilder.setMessage(LocaleText.getText(StringKey.GATEWAY_TRANSFER_SUBDEVICE_HINT))
                    hintBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), Hwg004wrfAction(this, 5))
                    hintBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), Hwg004wrfAction(this, 6))
                    hintBuilder.setCancelable(false).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Interrupts any previous polling thread before starting a new one, so at most one runs
        // per fragment from onStart to onStop.
        refreshThread?.interrupt()
        refreshThread = null
        refreshThread = PollingThread(this, 11)
        refreshThread?.start()
    }

    override fun onStop() {
        super.onStop()
        refreshThread?.interrupt()
        refreshThread = null
    }

    /**
     * Creates the presenter, binds every view field and then applies the configured fonts and icon
     * tints. Later lifecycle methods assume these lateinit fields are set.
     */
    override fun initData() {
        presenter = TokenlessRalnolixService()
        presenter.view = this
        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSettings = requireView().findViewById(R.id.btn_settings)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvStatus = requireView().findViewById(R.id.tv_status)
        ivStatus = requireView().findViewById(R.id.iv_status)
        nextTimerView = requireView().findViewById(R.id.ll_timer_info)
        tvNextWork = requireView().findViewById(R.id.tv_next_work)
        tvTime = requireView().findViewById(R.id.tv_time)
        tvAmPm = requireView().findViewById(R.id.tv_ampm)
        tvDate = requireView().findViewById(R.id.tv_date)
        btnTimer = requireView().findViewById(R.id.btn_timer)
        btnCtrl = requireView().findViewById(R.id.btn_ctrl)
        btnSubDevices = requireView().findViewById(R.id.btn_sub_devices)

        TextStyleUtils.applyFontStyle(tvTitle, UiConfigHolder.uiConfig.fontStyle.navigation_title_device)
        TextStyleUtils.applyColorFilter(btnBack, UiConfigHolder.uiConfig.imageStyle.img_important_icon_device)
        TextStyleUtils.applyColorFilter(btnSettings, UiConfigHolder.uiConfig.imageStyle.img_important_icon_device)
        TextStyleUtils.applyFontStyle(btnSubDevices, UiConfigHolder.uiConfig.fontStyle.level_5_title)
        TextStyleUtils.applyFontStyle(btnTimer, UiConfigHolder.uiConfig.fontStyle.level_5_title)
        TextStyleUtils.applyFontStyle(btnCtrl, UiConfigHolder.uiConfig.fontStyle.level_5_title)
    }

    /**
     * Any of the four lookups returning null finishes the host activity and stops, leaving the
     * fields after it with their earlier values. refreshUi calls this on every resume, so the
     * fields follow Business.
     */
    fun loadDevices() {
        // 获取主设备
        val business = com.lorrotor.ralnolix.api.Business
        mainDevice = business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // 获取子设备
        subDevice = business.getSubDevice(deviceMid, subIndex)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // 获取主设备面板
        mainPanel =
            business.getMainDevicePanel(business.deviceList, deviceMid)
        if (mainPanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // 获取子设备面板
        subPanel =
            business.getSubDevicePanel(business.deviceList, deviceMid, subIndex, 1, 0)
        if (subPanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // The upgrade check is requested once per fragment instance, and only while the gateway is
        // online. The cast throws if the host is not a RalnoLixBaseActivity.
        if (mainPanel?.isTakeOn == true && loader == null) {
            loader = DeviceUpgradeHelper()
            loader?.requestUpgrade(deviceMid, 0, activity as RalnoLixBaseActivity, ProviderFactory(3))
        }
    }

    /**
     * Scans only deviceList entries whose modelCode is 0. For each of their sub-devices it
     * resolves the model and asks GlobalModelCache whether mainDevice can take it as a child. Any
     * match gives true, and a null mainDevice gives false. The scan does not stop early.
     */
    fun hasCompatibleSubDevice(): Boolean {
        var hasSubDevice = false
        // 检查 modelCode 为 0 的设备下的子设备能否添加到当前设备
        for (gateway in com.lorrotor.ralnolix.api.Business.deviceList) {
            if (gateway.modelCode != 0) {
                continue
            }
            for (subDevice in gateway.subDevices ?: continue) {
                val subModel = GlobalModelCache.findAndBindModelCode(subDevice.modelCode)
                if (subModel != null && (mainDevice?.let { GlobalModelCache.canAddChild(it, subModel) } == true)) {
                    hasSubDevice = true
                }
            }
        }
        return hasSubDevice
    }

    /**
     * An empty timer string hides the block with INVISIBLE, so its layout space is kept.
     */
    fun showNextTimer(type: Int) {
        //1 定时开 0 定时关
        val nextTime = subDevice?.getNextTimerTime(type, 1) ?: ""
        if (nextTime.isNotEmpty()) {
            nextTimerView.visibility = View.VISIBLE
            if (type == 1) {
                tvNextWork.text = LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME)
            } else {
                tvNextWork.text = LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)
            }
            try {
                // Fixed positions expect a four-digit year, month and day, then hour and minute,
                // as in yyyy-MM-dd HH:mm. A non-numeric field throws NumberFormatException, which
                // is logged and leaves the earlier date and time labels in place.
                val y = nextTime.substring(0, 4) //年
                val m = nextTime.substring(5, 7)//月
                val d = nextTime.substring(8, 10)//日

                var h = nextTime.substring(11, 13)//时
                var mm = nextTime.substring(14, 16)//分

                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, y.toInt())
                calendar.set(Calendar.MONTH, m.toInt() - 1)
                calendar.set(Calendar.DAY_OF_MONTH, d.toInt())
                calendar.set(Calendar.HOUR_OF_DAY, h.toInt())
                calendar.set(Calendar.MINUTE, mm.toInt())
                tvDate.text = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, calendar.time)
                // timeUnit 1 selects the 12-hour clock: hour 0 shows 12 morning, 9 shows 09, 12
                // shows 12 afternoon and 13 shows 01 afternoon. Any other timeUnit hides the AM/PM
                // label and keeps the 24-hour hour.
                if (Business.mHome?.timeUnit == 1) {
                    val hour = h.toInt()
                    tvAmPm.visibility = View.VISIBLE
                    tvAmPm.text = LocaleText.getText(if (hour < 12) StringKey.DAY_MORNING else StringKey.DAY_AFTERNOON)
                    h = if (hour < 12) {
                        if (hour == 0) "12" else if (hour < 10) "0$hour" else hour.toString()
                    } else {
                        if (hour == 12) "12" else (hour - 12).let { if (it < 10) "0$it" else it.toString() }
                    }
                } else {
                    tvAmPm.visibility = View.GONE
                }
                tvTime.text = "$h:$mm"

            } catch (e: NumberFormatException) {
                ViewHelpers.logNumberFormatException(e, Logger2.instance, TAG)
            }

        } else {
            nextTimerView.visibility = View.INVISIBLE
        }

    }

    /**
     * Reloads the devices and parses the style string. It then picks the colours and background
     * from the online state, and finally sets the status text, icon, control button and timer
     * block.
     */
    fun refreshUi() {
        loadDevices()

        // style：字体颜色,透明度(十六进制),背景图片,...
        var mainDeviceStyle = mainDevice?.style
        // Resets backgroundUrl and colorHex on each call, so a removed style falls back to the
        // defaults.
        this.backgroundUrl = ""
        this.colorHex = UiConfigHolder.uiConfig.fontStyle.digital_highlighting_device.colorBean.rgbString
        if (!mainDeviceStyle.isNullOrEmpty()) {
            // split always returns at least one element, so styleArray[0] is never out of range.
            // For example, "FF0000,80,x" gives colour FF0000, alpha 0x80 = 128 and x as the
            // background.
            val styleArray = mainDeviceStyle.split(",")

            //设置字体颜色
            if (styleArray[0].length == 6) {
                try {
                    // The colour is validated by parsing before it is kept. An invalid value
                    // leaves the default colorHex in place.
                    Color.parseColor("#" + styleArray[0])
                    this.colorHex = styleArray[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(tag, "字体颜色错误")
                }
            }

            //设置透明度
            try {
                if (styleArray.size > 1) {
                    this.alpha = styleArray[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }

            //设置背景
            if (styleArray.size > 2) {
                this.backgroundUrl = styleArray[2]
            }

        }

        // An offline or missing panel uses the grey defaultColor; otherwise the style or
        // configured colour is used.
        val textColorStr=if(subPanel == null || mainPanel== null || mainPanel?.isTakeOn == false){
            this.defaultColor
        }else{
            this.colorHex
        }
        val textColor = ViewUtils.parseColorString("#", textColorStr)

        tvStatus.setTextColor(textColor)
        tvNextWork.setTextColor(textColor)
        tvTime.setTextColor(textColor)
        tvAmPm.setTextColor(textColor)
        tvDate.setTextColor(textColor)

        // Online with a style background, Glide loads the bitmap into a FragmentBackgroundTarget;
        // online without one, the configured background colour is used.
        if (subPanel == null || mainPanel == null || mainPanel?.isTakeOn == false) {
            llContent.setBackgroundResource(R.drawable.bg_device)

        } else {
            if (backgroundUrl.isNotEmpty()) {
                checkLoad(Glide.with(this).asBitmap(), backgroundUrl)
                    .into(FragmentBackgroundTarget(this, 14))
            } else {
                llContent.setBackgroundColor(UiConfigHolder.uiConfig.imageStyle.img_device_background.colorBean.argb)
            }
        }
        tvTitle.text = mainDevice?.name

        if (subPanel == null) {
            llContent.setBackgroundResource(R.drawable.bg_device)
        }

        // Without a sub panel, the status text, icon, control button and timer block are left
        // unchanged.
        if (subPanel == null) {
            return
        }

        val currentState = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE)

        if (mainPanel == null || mainPanel?.isTakeOn == false) {
            // 离线
            tvStatus.text = currentState + LocaleText.getText(StringKey.STATUS_OFFLINE)
            llContent.setBackgroundResource(R.drawable.bg_device)
            ivStatus.setImageResource(R.drawable.bg_device_offline)
            btnCtrl.isSelected = true
            btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_ON)
            nextTimerView.visibility = View.INVISIBLE
        } else {
            // 在线
            if (subPanel?.workMode == 0) {
                // 关
                tvStatus.text = currentState + LocaleText.getText(StringKey.STATE_OFF)
                ivStatus.setImageResource(R.drawable.bg_device_off)
                ivStatus.imageTintList = null
                btnCtrl.isSelected = true
                btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_ON)
                showNextTimer(1)
            } else {
                // 开
                tvStatus.text = currentState + LocaleText.getText(StringKey.STATE_ON)
                ivStatus.setImageResource(R.drawable.bg_device_on)
                TextStyleUtils.applyColorFilter(
                    ivStatus, UiConfigHolder.uiConfig.imageStyle.img_curve_chart_today_device)
                btnCtrl.isSelected = false
                btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_OFF)
                showNextTimer(0)
            }
        }
    }
}
