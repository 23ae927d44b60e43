/*
 * Shows one sensor sub-device: its title, temperature, relative humidity and light readings, and a
 * styled background, for a sub-device found by a main device id plus a sub-index. onCreate parses
 * the "id" argument and reads the main device, the sub-device and both panels from Business;
 * initData binds the views and may ask the presenter to retry. onResume and EventBus messages
 * re-read the same objects, then refreshView sets the layout, calls applyStyle and fills the
 * readings. When the main device, the sub-device or the sub-device panel cannot be found, the host
 * activity is finished instead of drawing.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF

import app.sensor.actions.TouchFeedbackListener
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import app.util3.ViewUtils
import contract.SubDeviceRequestView
import app.ui.callback.SecondSensorFragmentAction
import ui.device.hcc018frf.FragmentAction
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
import app.device2.ProductModels
import app.device3.SubDeviceRequestPresenter
import app.dispatch.FragmentBackgroundTarget
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import java.math.BigDecimal

class SecondSensorFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {
    var deviceId: String = ""
    private var subDevicePanel: DevicePanel? = null
    private var mainDevicePanel: DevicePanel? = null
    private var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    lateinit var tvTitle: TextView
    lateinit var btnSettings: ImageButton
    lateinit var tvTempUnit: TextView
    lateinit var tvRHUnit: TextView
    lateinit var tvLightUnit: TextView
    lateinit var tvHistory: TextView
    lateinit var llContent: LinearLayout
    lateinit var btnBack: ImageButton
    lateinit var ivTemp: ImageView
    lateinit var ivHumidity: ImageView
    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var tvBigRH: TextView
    lateinit var tvBigLight: TextView
    /**
     * Holds the second field of the style string, read as hex; it is only set in applyStyle and
     * keeps 100 when that field is missing or cannot be parsed.
     */
    var alpha = 100
    /**
     * Six hex digits without '#'; applyStyle replaces it only when the style string's first field
     * parses as a color.
     */
    private var textColor = "FFFFFF"
    lateinit var ivLight: ImageView
    private val defaultColor = "CCCCCC"

    lateinit var llHistory: LinearLayout

    /**
     * Stays empty unless the style string has a third field; while empty, applyStyle uses the
     * pic_hcs021 drawable instead of loading an image.
     */
    private var backgroundUrl = ""
    private var pCode = 0
    /**
     * Set from the part of the "id" argument after '_'; it picks which sub-device of the main
     * device is read, and defaults to 1 when the argument is empty.
     */
    var subIndex = 1
    private var newDevice = false
    lateinit var guideline33h: Guideline
    lateinit var guideline66h: Guideline

    override fun getLayoutId(): Int {
        return R.layout.activity_hcs021frf
    }

    override fun initView() {
        // initView uses views that initData assigns, so initData must run first or reading these
        // lateinit fields throws UninitializedPropertyAccessException.
        ViewUtils.setOnClick(btnBack, SecondSensorFragmentAction(this, 0))
        ViewUtils.setOnClick(btnSettings, SecondSensorFragmentAction(this, 1))
        ViewUtils.setOnClick(llHistory, SecondSensorFragmentAction(this, 2))
        llHistory.setOnTouchListener(TouchFeedbackListener(this, 4))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = requireArguments().getString("id")
        if (!id.isNullOrEmpty()) {
            // Expects "id" as "<deviceId>_<subIndex>", for example "abc_2" gives deviceId "abc"
            // and subIndex 2; when the id has no '_', reading index 1 throws.
            deviceId = id.split("_")[DEFAULT_INDEX]
            subIndex = id.split("_")[1].toInt()
        }
        newDevice = requireArguments().getBoolean("new_device")
        pCode = requireArguments().getInt("pCode")
        // These lookups only fill the fields for the first draw; onResume and dealEventMsg read
        // them again because the cached device list can change while the fragment lives.
        mainDevice = Business.getMainDevice(deviceId)
        subDevice = Business.getSubDevice(deviceId, subIndex)
        subDevicePanel = Business.getSubDevicePanel(Business.deviceList, deviceId, subIndex, 1, 0)
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
    }

    override fun onResume() {
        super.onResume()
        // Binds the presenter to this view again on every resume, because initData only does it
        // once.
        presenter.view = this
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        // 检查设备是否存在
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceId, subIndex)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // mainDevicePanel is not read again here, so it keeps the value from onCreate or from the
        // latest event.
        subDevicePanel = Business.getSubDevicePanel(Business.deviceList, deviceId, subIndex, 1, 0)
        if (subDevicePanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        refreshView()
    }

    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter.view = this

        val rootView = requireView()
        llContent = rootView.findViewById(R.id.ll_content)
        btnBack = rootView.findViewById(R.id.btn_back)
        tvTitle = rootView.findViewById(R.id.tv_title)
        btnSettings = rootView.findViewById(R.id.btn_settings)
        ivTemp = rootView.findViewById(R.id.iv_temp)
        ivHumidity = rootView.findViewById(R.id.iv_relative_humidity)
        tvBigTemp = rootView.findViewById(R.id.tv_big_temper)
        tvSmallTemp = rootView.findViewById(R.id.tv_small_temper)
        tvTempUnit = rootView.findViewById(R.id.tv_temper_unit)
        tvBigRH = rootView.findViewById(R.id.tv_big_relative_humidity)
        tvRHUnit = rootView.findViewById(R.id.tv_relative_humidity_unit)

        ivLight = rootView.findViewById(R.id.iv_light)
        tvLightUnit = rootView.findViewById(R.id.tv_light_unit)
        tvBigLight = rootView.findViewById(R.id.tv_big_light)
        llHistory = rootView.findViewById(R.id.ll_history)
        tvHistory = rootView.findViewById(R.id.tv_history)

        guideline33h = rootView.findViewById(R.id.guideline33)
        guideline66h = rootView.findViewById(R.id.guideline66)

        // The retry test always looks at sub-device index 1, not subIndex. It fires only for a
        // newly added device of the HCS021FRF pCode whose sub-device 1 has one of the two listed
        // pcodes.
        val subDeviceHydra2t = Business.getSubDevice(deviceId, 1)
        if (pCode == ProductModels.sensorHcs021Frf.pCode && mainDevice != null && (subDeviceHydra2t != null && subDeviceHydra2t.pcode == ProductModels.switchHws388WrfV7Alt.pCode || subDeviceHydra2t != null && subDeviceHydra2t.pcode == ProductModels.sensorHws019WrfV2.pCode) && newDevice) {
            presenter.retryLater(subIndex, deviceId)
        }
        // Draws once with the values read in onCreate, before any resume or event.
        refreshView()
    }

    /**
     * Reads subDevice.style as a comma-separated "color,alpha,backgroundUrl". For example
     * "FF8800,80,<url>" sets textColor FF8800, alpha 0x80 = 128 and backgroundUrl <url>. A field
     * that fails to parse is logged and the old value is kept.
     */
    fun applyStyle() {
        val result = subDevice?.style

        if (!result.isNullOrEmpty()) {
            val resultArr = result.split(",")
            // A first field that is not exactly six characters long is skipped, so it cannot
            // replace textColor.
            if (resultArr[0].length == 6)
                try {
                    Color.parseColor("#${resultArr[0]}")
                    textColor = resultArr[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(tag, "字体颜色错误")
                }
            try {
                if (resultArr.size > 1) {
                    alpha = resultArr[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }
            if (resultArr.size > 2) {
                backgroundUrl = resultArr[2]
            }
        }
        // The custom text color is used only when both panels exist and both report isTakeOn;
        // otherwise every label and icon uses defaultColor.
        val temp = if (mainDevicePanel != null && subDevicePanel != null && mainDevicePanel!!.isTakeOn && subDevicePanel!!.isTakeOn) textColor else defaultColor
        val color = Color.parseColor("#$temp")
        tvBigTemp.setTextColor(color)
        tvSmallTemp.setTextColor(color)
        tvTempUnit.setTextColor(color)
        tvBigLight.setTextColor(color)
        tvLightUnit.setTextColor(color)
        tvBigRH.setTextColor(color)
        tvRHUnit.setTextColor(color)

        // SRC_IN keeps each icon's shape and replaces its pixels with the chosen color.
        ivTemp.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        ivHumidity.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivLight.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        // Uses the same isTakeOn check as the text color. The remote image is loaded only when
        // both panels are taken on and a URL was given; otherwise a bundled resource is set.
        if (mainDevicePanel == null ||subDevicePanel == null ||!mainDevicePanel!!.isTakeOn || !subDevicePanel!!.isTakeOn) {
            llContent.setBackgroundResource(R.mipmap.sensor_bg)
        } else if (backgroundUrl.isNotEmpty()) {
            Glide.with(this).asBitmap().checkLoad(backgroundUrl).into(FragmentBackgroundTarget(this, 4))
        } else {
            llContent.setBackgroundResource(R.drawable.pic_hcs021)
        }
    }

    /**
     * Synchronized on this fragment, so calls from onResume, initData and event paths run one
     * after another and do not interleave their view updates.
     */
    @Synchronized
    fun refreshView() {
        if (subDevicePanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        run {
            // For the HCS024FRF V1 and HCS026FRF models, both guidelines move to 100 percent,
            // which pushes the layout they anchor to the bottom edge; other models split the
            // layout at one third and two thirds.
            if (subDevice?.modelCode == ProductModels.sensorHcs024FrfV1.modelCode || subDevice?.modelCode == ProductModels.sensorHcs026Frf.modelCode) {
                guideline33h.setGuidelinePercent(1f)
                guideline66h.setGuidelinePercent(1f)
            } else {
                guideline33h.setGuidelinePercent(0.33f)
                guideline66h.setGuidelinePercent(0.66f)
            }
        }
        applyStyle()

        //摄氏度℃：0 华氏度℉：1
        val temperateUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        val sdp = subDevicePanel
        if(sdp!=null){
            // Readings are filled only for the HCS021FRF pCode; for any other pCode the labels
            // keep their current text and only the style and title change.
            if (pCode == ProductModels.sensorHcs021Frf.pCode){
                tvTempUnit.text = temperateUnit
                val mdp = mainDevicePanel
                // 5000 means no reading; 32767 / -32768 are shown as HH / LL
                if(mdp!=null &&mdp.isTakeOn && sdp.isTakeOn && sdp.displayTemperature!=5000f){
                    if(sdp.displayTemperature==32767f){
                        tvBigTemp.text = "HH"
                        tvSmallTemp.text = ""
                    }else if (sdp.displayTemperature==-32768f){
                        tvBigTemp.text = "LL"
                        tvSmallTemp.text = ""
                    }else{
                        // Rounds to one decimal place using the float's decimal string, then
                        // splits off the last two characters. For example 23.46 becomes "23.5",
                        // shown as "23" large and ".5" small; -3.0 becomes "-3" and ".0".
                        val currentTemp =  BigDecimal(sdp.displayTemperature.toString()).setScale(1,BigDecimal.ROUND_HALF_UP).toString()
                        tvBigTemp.text = currentTemp.substring(0, currentTemp.length - 2)
                        tvSmallTemp.text = currentTemp.substring(currentTemp.length - 2, currentTemp.length)
                    }
                }else{
                    tvBigTemp.text = "--"
                    tvSmallTemp.text = ""
                }

                // A humidity or illuminance of -1 is shown as "--", the same as when either panel
                // is not taken on.
                if(mdp!=null && mdp.isTakeOn && sdp.isTakeOn && sdp.humidity!=-1){
                    tvBigRH.text = sdp.humidity.toString()
                }else{
                    tvBigRH.text = "--"
                }

                if(mdp!=null && mdp.isTakeOn && sdp.isTakeOn && sdp.illuminance!=-1) {
                    tvBigLight.text = sdp.illuminance.toString()
                }else{
                    tvBigLight.text = "--"
                }
            }
        }
        // Set after the panel check, so the title updates even when no reading is drawn.
        tvTitle.text = subDevice?.displayName
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages whose mode is "multi" are handled; since the thread mode is MAIN, this
        // runs on the UI thread.
        if (msg.mode != "multi") return
        when (msg.action) {
            Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                // Status updates only re-read the two panels, because the device itself is
                // expected to stay the same; device removal is checked on UPDATE_HOME_FRAGMENT.
                subDevicePanel = Business.getSubDevicePanel(Business.deviceList, deviceId, subIndex, 1, 0)
                mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
                runOnUi(FragmentAction(this, 0))
            }
            Action.UPDATE_HOME_FRAGMENT -> {
                // 检查设备是否存在
                mainDevice = Business.getMainDevice(deviceId)
                if (mainDevice == null) {
                    AppUtils.getBaseActivity(this)?.finish()
                    return
                }
                subDevice = Business.getSubDevice(deviceId, subIndex)
                if (subDevice == null) {
                    AppUtils.getBaseActivity(this)?.finish()
                    return
                }
                subDevicePanel = Business.getSubDevicePanel(Business.deviceList, deviceId, subIndex, 1, 0)
                mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
                AppUtils.getBaseActivity(this)?.runOnUiThread(FragmentAction(this, 1))
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Index of the device-id part inside the "id" argument after splitting on '_'.
         */
        const val DEFAULT_INDEX = 0
    }
}
