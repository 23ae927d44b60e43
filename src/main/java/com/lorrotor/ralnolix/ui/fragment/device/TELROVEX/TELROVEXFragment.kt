/*
 * Shows the detail screen for one rainfall sensor sub device. onCreate splits the "id" argument
 * into a main device id and sub device index, and finishes the hosting activity if either device
 * is missing. initData binds views, sets localized labels and creates the presenter. onResume and
 * EventBus status messages both call refreshDevice, which re-reads the devices and panels from
 * Business and repaints colors, background and readings. Panel color, alpha and background URL
 * come from the sub device's comma-separated style string and are used only while both panels
 * report isTakeOn.
 */
package com.lorrotor.ralnolix.ui.fragment.device.TELROVEX

import checks.EventChecks
import click.ClickUtils
import contract.SubDeviceRequestView
import app.sensor.actions.TouchFeedbackListener
import app.telrovex.TELROVEXFragmentClickHandler
import app.device3.SubDeviceRequestPresenter
import app.device2.ProductModels
import app.text.span.ShrinkSuperscriptSpan
import app.dispatch.FragmentBackgroundTarget
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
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

/**
 * Acts as its own SubDeviceRequestView. The presenter is created and bound in initData, then
 * re-bound on every onResume.
 */
class TELROVEXFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {
    lateinit var contentLayout: LinearLayout
    lateinit var backButton: ImageButton
    lateinit var titleView: TextView
    lateinit var settingsButton: ImageButton
    lateinit var ringView: ImageView

    lateinit var title1Hour: TextView
    lateinit var value1Hour: TextView
    lateinit var unit1Hour: TextView

    lateinit var title24Hour: TextView
    lateinit var value24Hour: TextView

    lateinit var title7Day: TextView
    lateinit var value7Day: TextView

    lateinit var titleTotal: TextView
    lateinit var valueTotal: TextView

    lateinit var historyView: TextView
    lateinit var eventView: TextView

    // 参数
    var pCode: Int = 0
    /**
     * Stays "" and subDeviceId stays 1 when the "id" argument is missing or empty.
     */
    var mainDeviceId = ""
    var subDeviceId: Int = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var subPanel: DevicePanel? = null
    var mainPanel: DevicePanel? = null
    /**
     * Read from the "new_device" argument. Only initData uses it, to decide whether to call
     * retryLater.
     */
    var newDevice = false

    // 主题
    var panelColor: String = "FFFFFF"
    var backgroundUrl: String = ""
    var alpha: Int = 100
    val defaultColor: String = "CCCCCC"
    /**
     * Holds the last color applied to the texts and ring. parseColor of a six-digit value always
     * yields an opaque, nonzero color, so the first refresh always repaints.
     */
    var lastColor = 0
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that EventChecks accepts for "msg"/"multi" trigger a refresh. Both
        // status-update actions and the home refresh re-read the device on the UI thread.
        if (!EventChecks.isTarget(msg, "msg", "multi")) {
            return
        }
        when (msg.action) {
            Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                runOnUi {
                    refreshDevice()
                }
            }
            Action.UPDATE_HOME_FRAGMENT -> {
                runOnUi {
                    refreshDevice()
                }
            }
            else -> {}
        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_device_rainfall_sensor

    /**
     * Each handler gets this fragment and an index from 0 to 3. The controls are lateinit fields
     * assigned in initData, so this must run after initData or the first access throws.
     */
    override fun initView() {
        ClickUtils.setOnClick(backButton, TELROVEXFragmentClickHandler(this, 0))

        ClickUtils.setOnClick(settingsButton, TELROVEXFragmentClickHandler(this, 1))

        ClickUtils.setOnClick(historyView, TELROVEXFragmentClickHandler(this, 2))
        historyView.setOnTouchListener(TouchFeedbackListener(this, 3))

        ClickUtils.setOnClick(eventView, TELROVEXFragmentClickHandler(this, 3))
    }

    /**
     * The devices and panels are resolved once here, and refreshDevice resolves them again on each
     * resume or status message.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = requireArguments().getString("id")
        if (!id.isNullOrEmpty()) {
            // "id" must look like "<main>_<number>", for example "abc_3" gives mainDeviceId "abc"
            // and subDeviceId 3. Without an underscore, split returns one element and index 1
            // throws. A non-numeric second part makes parseInt throw.
            mainDeviceId = id.split("_")[0]
            subDeviceId = Integer.parseInt(id.split("_")[1])
        }
        newDevice = requireArguments().getBoolean("new_device")
        pCode = requireArguments().getInt("pCode")
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            // Returning early leaves subPanel and mainPanel null.
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId,subDeviceId)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subPanel = Business.getSubDevicePanel(Business.deviceList,mainDeviceId,subDeviceId,1,0)
        mainPanel = Business.getMainDevicePanel(Business.deviceList,mainDeviceId)
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        refreshDevice()
    }


    /**
     * findViewById needs requireView(), so this runs only once the fragment's view exists.
     */
    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter.view = this
        // 初始化视图
        contentLayout = requireView().findViewById(R.id.linearLayout_telroVex)
        backButton = requireView().findViewById(R.id.backButton)
        titleView = requireView().findViewById(R.id.titleView)
        settingsButton = requireView().findViewById(R.id.settingsButton)

        ringView = requireView().findViewById(R.id.iv_hcs012_Arf)

        title1Hour = requireView().findViewById(R.id.tv_hcs012_Arf_title1hour)
        value1Hour = requireView().findViewById(R.id.tv_hcs012_Arf_value1hour)
        unit1Hour = requireView().findViewById(R.id.tv_hcs012_Arf_unit1hour)

        title24Hour = requireView().findViewById(R.id.tv_hcs012_Arf_title24hour)
        value24Hour = requireView().findViewById(R.id.tv_hcs012_Arf_value24hour)

        title7Day = requireView().findViewById(R.id.tv_hcs012_Arf_title7day)
        value7Day = requireView().findViewById(R.id.tv_hcs012_Arf_value7day)

        titleTotal = requireView().findViewById(R.id.tv_hcs012_Arf_titletotal)
        valueTotal = requireView().findViewById(R.id.tv_hcs012_Arf_valuetotal)

        historyView = requireView().findViewById(R.id.tv_hcs012_Arf_history)
        eventView = requireView().findViewById(R.id.tv_hcs012_Arf_event)

        title1Hour.text = LocaleText.getText(StringKey.DEVICE_1_HOUR_ACCUMULATED)
        title24Hour.text = LocaleText.getText(StringKey.DEVICE_24_HOUR_ACCUMULATED)
        title7Day.text = LocaleText.getText(StringKey.DEVICE_7_DAY_ACCUMULATED)
        titleTotal.text = LocaleText.getText(StringKey.COMMON_TOTAL)
        historyView.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        eventView.text = LocaleText.getText(StringKey.EVENT_TITLE)

        // Always looks up sub device 1 of the same main device, whatever subDeviceId is, to
        // compare its pcode with the HWS019WRF V2 model.
        val wifiDevice = Business.getSubDevice(mainDeviceId,1)
        if (pCode == ProductModels.sensorTelroVex.pCode){
            if (mainDevice != null && wifiDevice != null){
                // retryLater runs only for a newly added TELROVEX whose sub device 1 is an
                // HWS019WRF V2.
                if (wifiDevice.pcode == ProductModels.sensorHws019WrfV2.pCode && newDevice){
                    presenter.retryLater(subDeviceId,mainDeviceId)
                }
            }
        }

    }

    /**
     * When a device lookup fails, the activity is finished but the method goes on with whatever
     * the fields held before. The steps below read only those fields.
     */
    fun refreshDevice() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId,subDeviceId)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.finish()
            } else {
                subPanel = Business.getSubDevicePanel(Business.deviceList,mainDeviceId,subDeviceId,1,0)
                mainPanel = Business.getMainDevicePanel(Business.deviceList,mainDeviceId)
            }
        }

        // 主题部分
        val style = subDevice?.style
        // The style is split on every comma as "RRGGBB,AA,background". For example "FF8800,B4,bg"
        // sets panelColor "FF8800", alpha 180 and backgroundUrl "bg". A background value that
        // contains a comma is cut at that comma.
        if (!style.isNullOrEmpty()) {
            val styleParts = style.split(",")
            val colorPart = styleParts[0]
            val tag = logTag
            try {
                // The length check alone accepts "GG0000". The parseColor call then throws
                // IllegalArgumentException, which is logged, and panelColor keeps its old value.
                if (colorPart.length == 6) {
                    Color.parseColor("#" + styleParts[0])
                    this.panelColor =  styleParts[0]
                }
            } catch (e: IllegalArgumentException) {
                Logger2.instance.logError(tag,"字体颜色错误")
            }
            try {
                if (styleParts.size > 1) {
                    // Parsed as hexadecimal: "B4" gives 180 and "80" gives 128. Non-hex text is
                    // logged and the previous alpha is kept.
                    this.alpha = styleParts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.instance.logError(tag,"透明度值错误")
            }
            if (styleParts.size > 2) {
                this.backgroundUrl = styleParts[2]
            }
        }
        // Themed color only when both panels exist and both are taken on. Otherwise the gray
        // defaultColor is used.
        val calculateColor = if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn && mainPanel!!.isTakeOn) {
            panelColor
        }else {
            defaultColor
        }
        // Cannot throw, because panelColor only ever holds validated digits and defaultColor is
        // fixed.
        val telroVexColor = Color.parseColor("#${calculateColor}")

        // 更新文本颜色
        if (telroVexColor != lastColor){
            title1Hour.setTextColor(telroVexColor)
            value1Hour.setTextColor(telroVexColor)
            unit1Hour.setTextColor(telroVexColor)
            title24Hour.setTextColor(telroVexColor)
            value24Hour.setTextColor(telroVexColor)
            title7Day.setTextColor(telroVexColor)
            value7Day.setTextColor(telroVexColor)
            titleTotal.setTextColor(telroVexColor)
            valueTotal.setTextColor(telroVexColor)
            // 更新icon颜色
            ringView.setColorFilter(telroVexColor, PorterDuff.Mode.SRC_IN)
            lastColor = telroVexColor
        }
        // Online with a stored URL loads the image through Glide into FragmentBackgroundTarget.
        // Online without a URL uses the detail gradient, and offline uses the offline gradient.
        // backgroundUrl persists from earlier style strings.
        if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn && mainPanel!!.isTakeOn){
            if (backgroundUrl.isNotEmpty() && backgroundUrl.isNotEmpty()) {
                Glide.with(this)
                    .asBitmap()
                    .checkLoad(backgroundUrl)
                    .into(FragmentBackgroundTarget(this, 3))
            }
            else {
                contentLayout.setBackgroundResource(R.drawable.bg_gradient_devicedetail)
            }
        }else{
            contentLayout.setBackgroundResource(R.drawable.bg_gradient_offline)
        }

        // With no sub panel, the title and readings keep their previous text.
        subPanel?.let {
            titleView.text = it.name
            // A lengthUnit of 0 selects millimeters. Any other value, and a null mHome (null == 0
            // is false), selects inches.
            val unit = if (Business.mHome?.lengthUnit == 0){
                LocaleText.getText(StringKey.UNIT_LENGTH_MM)
            }else{
                LocaleText.getText(StringKey.UNIT_LENGTH_INCH)
            }
            unit1Hour.text = unit
            if (mainPanel != null && mainPanel!!.isTakeOn && it.isTakeOn) {
                // The one-hour reading shows the number alone, because unit1Hour shows the unit.
                // The other three readings have the unit appended and then styled.
                value1Hour.text = it.oneHourRainfall.toString()
                val rateText24 = unit.let { value ->
                    it.oneDayRainfall.toString() + value
                }
                // For example oneDayRainfall 12.5 with unit "mm" gives "12.5mm", and only "mm" is
                // shrunk.
                val builder24 = styleNumericText(rateText24)
                value24Hour.setText(builder24, TextView.BufferType.SPANNABLE)

                val rateText7 = unit.let { value ->
                    it.sevenDayRainfall.toString() + value
                }
                val builder7 = styleNumericText(rateText7)
                value7Day.setText(builder7, TextView.BufferType.SPANNABLE)

                val rateTextAll = unit.let { value ->
                    it.totalRainFall.toString() + value
                }
                val builderAll = styleNumericText(rateTextAll)
                valueTotal.setText(builderAll, TextView.BufferType.SPANNABLE)
            }else{
                // The offline placeholders keep the unit. styleNumericText treats '-' as numeric,
                // so only the unit is shrunk.
                value1Hour.text = "--"

                val rateText24 = unit.let { value ->
                    "--" + value
                }
                val builder24 = styleNumericText(rateText24)
                value24Hour.setText(builder24, TextView.BufferType.SPANNABLE)

                val rateText7 = unit.let { value ->
                    "--" + value
                }
                val builder7 = styleNumericText(rateText7)
                value7Day.setText(builder7, TextView.BufferType.SPANNABLE)

                val rateTextAll = unit.let { value ->
                    "--" + value
                }
                val builderAll = styleNumericText(rateTextAll)
                valueTotal.setText(builderAll, TextView.BufferType.SPANNABLE)
            }
        }
    }

    companion object {
        const val DEFAULT_MODE = 0

        // 为非数字部分（如单位）加上样式
        @JvmStatic
        fun styleNumericText(text: String): SpannableStringBuilder {
            val builder = SpannableStringBuilder(text)
            val numbers = arrayOf("0","1","2","3","4","5","6","7","8","9",".","-")
            var transfromText = text
            for (n in numbers){
                // Each replacement has the same length as its match, so indices in the masked text
                // line up with the builder.
                transfromText = transfromText.replace(n, "@".repeat(n.length))
            }
            var start = 0
            var end = 0
            while (start < transfromText.length){
                if (transfromText[start] == '@'){
                    start++
                }
                else{
                    // end stops at the next masked character or the end of the text, so each run
                    // gets exactly one span.
                    end = start + 1
                    while (end < transfromText.length && transfromText[end] != '@'){
                        end++
                    }
                    val span2 = ShrinkSuperscriptSpan(2.0f)
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the unit outside
                    // the span.
                    builder.setSpan(span2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    start = end
                }
            }
            return builder
        }
    }
}
