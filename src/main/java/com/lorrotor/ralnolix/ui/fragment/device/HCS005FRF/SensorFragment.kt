/*
 * Displays one temperature and humidity sub-device of a main device, selected by an "id" argument
 * of the form "<deviceId>_<index>". onCreate parses the arguments and loads the device and panel
 * objects from Business. initData binds the views, creates the presenter and may call retryLater
 * for a new device. onResume reloads everything and finishes the host activity if the device or
 * panel is gone. EventBus messages refresh the panels and post a FragmentAction to the UI thread,
 * while refreshDisplay applies the style colours and writes the readings.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF

import app.dispatch.FragmentBackgroundTarget
import ui.device.hcc018frf.FragmentAction
import app.sensor.actions.SensorFragmentClickListener
import app.sensor.actions.TouchFeedbackListener
import app.device2.ProductModels
import contract.SubDeviceRequestView
import app.device3.SubDeviceRequestPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.bundle.BundleUtils
import app.anim.parseColorString
import views.setClickListener

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.math.BigDecimal

/**
 * 温湿度Fragment
 *
 */
class SensorFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {

    companion object{
        const val DEFAULT_INDEX = 0
    }

    /**
     * Re-read from Business in onCreate, onResume and on UPDATE_HOME_FRAGMENT; the last two finish
     * the host activity when either lookup returns null.
     */
    private var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null

    /**
     * The panels supply isTakeOn, displayTemperature and humidity, which decide the colours, the
     * background and the text shown.
     */
    private var mainDevicePanel: DevicePanel? = null
    private var subDevicePanel: DevicePanel? = null

    /**
     * Read from the "new_device" argument and used only in initData to decide whether retryLater
     * is called.
     */
    private var newDevice = false

    /**
     * Overwritten by the part after the underscore in the id, so "abc_2" gives deviceId "abc" and
     * index 2.
     */
    var subDeviceIndex = 1
    var deviceId: String = ""
    /**
     * refreshDisplay writes the unit and readings only when this equals
     * ProductModels.sensorHcs005Frf.pCode.
     */
    private var pCode: Int = 0
    /**
     * Six hex digits without '#', replaced by the first style field when it parses; used only
     * while both panels are taken on.
     */
    private var colorHex: String = "FFFFFF" // 默认白色
    private var bgImageUrl: String = "" // 背景图片URL
    /**
     * Parsed as hexadecimal from the second style field, so "80" gives 128; nothing in this class
     * reads it.
     */
    var bgAlpha: Int = 100 // 透明度值

    override fun getLayoutId(): Int = R.layout.fragment_device_sensor

    lateinit var llContent: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var btnSettings: ImageButton
    private lateinit var btnBack: ImageButton

    private lateinit var ivTemp: ImageView
    private lateinit var tvBigTemp: TextView
    private lateinit var tvSmallTemp: TextView
    private lateinit var tvTempUnit: TextView
    private lateinit var ivHumidity: ImageView
    private lateinit var tvBigRH: TextView
    private lateinit var tvRHUnit: TextView
    private lateinit var llHistory: LinearLayout
    lateinit var tvHistory: TextView

    /**
     * Used for text and icons whenever either panel is null or not taken on.
     */
    private val defaultColor = "CCCCCC"

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages accepted by matchesTarget for "msg"/"multi" are handled. Status change and
        // complete refresh just the panels and post FragmentAction code 0 via runOnUi.
        // UPDATE_HOME_FRAGMENT also reloads both devices, finishing on null, and posts code 1
        // through the activity. Any other action is ignored.
        if (BundleUtils.matchesTarget(msg, "msg", "multi")) {
            if (msg.action != Action.UPDATE_STATUS_CHANGE && msg.action != Action.UPDATE_STATUS_COMPLETE) {
                if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                    mainDevice = Business.getMainDevice(deviceId)
                    if (mainDevice == null) {
                        AppUtils.getBaseActivity(this)?.finish()
                        return
                    }
                    subDevice = Business.getSubDevice(deviceId, subDeviceIndex)
                    if (subDevice == null) {
                        AppUtils.getBaseActivity(this)?.finish()
                        return
                    }
                    subDevicePanel =
                        Business.getSubDevicePanel(Business.deviceList, deviceId, subDeviceIndex, 1, 0)
                    mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
                    AppUtils.getBaseActivity(this)?.runOnUiThread(FragmentAction(this, 1))
                }
            } else {
                subDevicePanel =
                    Business.getSubDevicePanel(Business.deviceList, deviceId, subDeviceIndex, 1, 0)
                mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
                runOnUi(FragmentAction(this, 0))
            }
        }
    }

    /**
     * The buttons and history row are lateinit fields bound in initData; touching them before that
     * throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        //返回键按下事件
        btnBack.setClickListener(SensorFragmentClickListener(this, 0))
        //设置键按下事件
        btnSettings.setClickListener(SensorFragmentClickListener(this, 1))
        //历史纪录按下事件
        llHistory.setClickListener(SensorFragmentClickListener(this, 2))
        //历史纪录触摸事件
        llHistory.setOnTouchListener(TouchFeedbackListener(this, 0))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty id keeps deviceId "" and index 1. An id without "_" makes index [1] throw, and
        // a non-numeric suffix makes toInt throw.
        requireArguments().getString("id")?.let {
            if (it.isNotEmpty()) {
                deviceId = it.split("_")[0]
                subDeviceIndex = it.split("_")[1].toInt()
            }
        }
        newDevice = requireArguments().getBoolean("new_device")
        pCode = requireArguments().getInt("pCode")
        // No null checks here; onResume and refreshDisplay finish the activity when these lookups
        // fail.
        mainDevice = Business.getMainDevice(deviceId)
        subDevice = Business.getSubDevice(deviceId, subDeviceIndex)
        subDevicePanel =
            Business.getSubDevicePanel(Business.deviceList, deviceId, subDeviceIndex, 1, 0)
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
    }

    override fun onResume() {
        super.onResume()
        // Reassigned on each resume, so the presenter points at this fragment again after it
        // returns to the foreground.
        presenter.view = this
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceId, subDeviceIndex)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevicePanel =
            Business.getSubDevicePanel(Business.deviceList, deviceId, subDeviceIndex, 1, 0)
        // A null panel finishes the activity instead of drawing.
        subDevicePanel?.let {
            refreshDisplay()
        } ?: AppUtils.getBaseActivity(this)?.finish()
    }

    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter.view = this

        llContent = requireView().findViewById(R.id.ll_content)

        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSettings = requireView().findViewById(R.id.btn_settings)

        ivTemp = requireView().findViewById(R.id.iv_temp)
        ivHumidity = requireView().findViewById(R.id.iv_humidity)
        tvBigTemp = requireView().findViewById(R.id.tv_tempBig)
        tvSmallTemp = requireView().findViewById(R.id.tv_tempSmall)
        tvTempUnit = requireView().findViewById(R.id.tv_tempUnit)
        tvBigRH = requireView().findViewById(R.id.tv_rhBig)
        tvRHUnit = requireView().findViewById(R.id.tv_rhUnit)

        llHistory = requireView().findViewById(R.id.ll_history)
        tvHistory = requireView().findViewById(R.id.tv_history)

        // This local shadows the field and always uses index 1, whatever subDeviceIndex is.
        val subDevice = Business.getSubDevice(deviceId, 1)
        if (pCode == ProductModels.sensorHcs005Frf.pCode) {
            mainDevice?.let {
                // Because && binds tighter than ||, each alternative requires a non-null
                // sub-device. retryLater runs only when pCode matches, mainDevice exists,
                // newDevice is true and sub-device 1 has one of the two product codes.
                if (subDevice != null && subDevice?.pcode == ProductModels.switchHws388WrfV7Alt.pCode || subDevice != null && subDevice?.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                    if (newDevice) presenter.retryLater(subDeviceIndex, deviceId)
                }
            }
        }

        // Draws using the panels loaded in onCreate.
        refreshDisplay()
    }

    private fun applyColorTheme() {
        // The style is comma separated: text colour, alpha in hex, background image URL. For
        // "FF0000,80,<url>", colorHex becomes "FF0000", bgAlpha 128 and bgImageUrl the URL. Fields
        // persist between calls, so an empty style keeps the earlier values.
        subDevice?.style?.let { styleString ->
            if (styleString.isNotEmpty()) {
                val styles = styleString.split(",")
                // 解析字体颜色
                try {
                    // parseColor serves as validation: a six-character value that is not hex
                    // throws, the catch logs it, and colorHex stays unchanged.
                    if (styles[0].length == 6) {
                        Color.parseColor("#${styles[0]}")
                        colorHex = styles[0]
                    }
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(TAG, "字体颜色错误")
                }

                // 解析透明度
                try {
                    if (styles.size > 1) {
                        // A non-hex value is logged and bgAlpha keeps its previous value.
                        bgAlpha = styles[1].toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }

                // 解析背景图片URL
                if (styles.size > 2) {
                    // Any text is accepted here; an empty third field leaves the blue default
                    // background.
                    bgImageUrl = styles[2]
                }
            }
        }

        // 应用字体颜色
        val textColor = parseColorString(
            "#",
            if (mainDevicePanel != null && subDevicePanel != null && mainDevicePanel!!.isTakeOn && subDevicePanel!!.isTakeOn) {
                colorHex
            } else {
                defaultColor
            }
        )

        // 设置文字颜色
        tvBigTemp.setTextColor(textColor)
        tvSmallTemp.setTextColor(textColor)
        tvTempUnit.setTextColor(textColor)
        tvBigRH.setTextColor(textColor)
        tvRHUnit.setTextColor(textColor)

        // 设置图标颜色
        ivTemp.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        // SRC_IN keeps each icon's shape but fills it with the text colour.
        ivHumidity.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)

        // 设置背景
        if (mainDevicePanel == null || subDevicePanel == null || !mainDevicePanel!!.isTakeOn || !subDevicePanel!!.isTakeOn) {
            // Same condition that selects defaultColor, so the grey background always pairs with
            // the grey text.
            llContent.setBackgroundResource(R.drawable.bg_main_device_rect_rounded_gray) // 离线背景
        } else {
            // The bitmap loads asynchronously into a FragmentBackgroundTarget with code 1; the
            // blue default is not set first.
            if (bgImageUrl.isNotEmpty()) {
                // 加载网络图片
                Glide.with(this)
                    .asBitmap()
                    .checkLoad(bgImageUrl)
                    .into(FragmentBackgroundTarget(this, 1))
            } else {
                llContent.setBackgroundResource(R.drawable.bg_main_device_rect_rounded_blue) // 默认背景
            }
        }
    }


    /**
     * Synchronized on the fragment instance, so two callers never interleave view updates.
     */
    @Synchronized
    fun refreshDisplay() {
        if (subDevicePanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            // Returning here skips both the theme and the title.
            return
        }

        // 应用颜色主题
        applyColorTheme()
        // temperatureUnit 0 selects Celsius; any other value, or a null mHome, selects Fahrenheit.
        val unit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        if (subDevicePanel != null && pCode == ProductModels.sensorHcs005Frf.pCode) {
            // 单位切换
            tvTempUnit.text = unit
            // 温湿度数据
            if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn && subDevicePanel!!.isTakeOn && subDevicePanel!!.displayTemperature != 5000f) {
                // Special values: 5000 falls to "--", 32767 shows "HH", and -32768 shows "LL",
                // each with an empty small part.
                if (subDevicePanel!!.displayTemperature == 32767f) {
                    tvBigTemp.text = "HH"
                    tvSmallTemp.text = ""
                } else if (subDevicePanel!!.displayTemperature == -32768f) {
                    tvBigTemp.text = "LL"
                    tvSmallTemp.text = ""
                } else {
                    // The value is rounded to one decimal place and the last two characters are
                    // split off. For example, 23.46 becomes "23.5", giving "23" and ".5", and -3.0
                    // gives "-3" and ".0".
                    val temp = BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
                    tvBigTemp.text = temp.substring(0, temp.length - 2)
                    tvSmallTemp.text = temp.substring(temp.length - 2, temp.length)
                }
            } else {
                tvBigTemp.text = "--"
                tvSmallTemp.text = ""
            }
            // A humidity of -1 shows "--", as does an offline panel; other values are shown as
            // whole numbers.
            if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn && subDevicePanel!!.isTakeOn && subDevicePanel!!.humidity != -1) {
                tvBigRH.text = subDevicePanel!!.humidity.toString()
            } else {
                tvBigRH.text = "--"
            }
        }

        // Set for every pCode, after the readings.
        tvTitle.text = subDevice?.displayName
    }
}
