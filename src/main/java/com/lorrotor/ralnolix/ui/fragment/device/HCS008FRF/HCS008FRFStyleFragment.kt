/*
 * Shows a preview of a sub-device's water panel filled with fixed sample readings. The user can
 * change its text colour, transparency and background, and the result is saved as a
 * comma-separated style string. onCreate looks up the main device and sub device from the "MID"
 * and "addr" arguments and parses the stored style into textColor, transparency and
 * backgroundPath. initData binds the views and writes the sample values, and applyStyle, run on
 * each resume and after a matching background event, paints the current choices. Saving either
 * hands a custom background file to presenter.uploadFile or sends the rebuilt style string through
 * presenter.setSubDevice, while notifyMessage rebuilds the string around a file path it receives.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import app.anim.parseColorString
import app.base.ShareCallback
import app.dispatch.DispatchRunnable
import app.bundle.BundleUtils
import app.device3.SubDeviceStylePresenter
import app.text.span.ShrinkSuperscriptSpan
import app.device.hcs008frf.ContentBackgroundTarget
import app.device.hcs008frf.StyleActionListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide

import java.io.File
import java.math.BigDecimal

/**
 * Acts as the presenter's view and as a ShareCallback; edits live only in the state fields below
 * until saveStyle or notifyMessage passes them on.
 */
class HCS008FRFStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Sub-device address read from the "addr" argument; together with mainDeviceId it identifies
     * the device in Business lookups and in the event filter of dealMsg.
     */
    var deviceAddr = 0
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    lateinit var llContent: ConstraintLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var tvLastWaterTime: TextView
    lateinit var btnBackground: ImageButton
    lateinit var tvLastWaterTimeValue: TextView
    lateinit var tvTotalWaterTitle: TextView
    lateinit var tvWaterFlow: TextView
    lateinit var tvTotalWater: TextView
    lateinit var tvWaterFlowValue: TextView
    lateinit var btnStatistics: Button
    lateinit var tvRealtimeWaterUsage: TextView
    lateinit var btnEvent: Button
    lateinit var tvRealtimeWaterUsageValue: TextView
    lateinit var tvTodayWaterTitle: TextView
    lateinit var tvRealtimeWaterTime: TextView
    lateinit var tvTodayWater: TextView
    lateinit var tvRealtimeWaterTimeValue: TextView
    lateinit var tvLastWaterUsage: TextView
    lateinit var ivWaterState: ImageView
    lateinit var tvLastWaterUsageValue: TextView

    /**
     * Main device id from the "MID" argument, empty when the argument is absent; an empty id is
     * passed to Business.getMainDevice as is.
     */
    var mainDeviceId: String = ""
    /**
     * Working style string in the form "colour,transparency-in-hex,backgroundPath", for example
     * "FFFFFF,64,bg.png" for colour FFFFFF, transparency 100 and path bg.png.
     */
    var styleString: String = ""
    /**
     * Read from the UI config once, when the fragment is constructed; onCreate and
     * hasUnsavedChanges both use it as the fallback colour.
     */
    val defaultTextColor = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Style as loaded in onCreate and never changed afterwards, so hasUnsavedChanges can compare
     * the current fields against it.
     */
    var initialStyle: String = ""
    /**
     * Path of the chosen preset background, or empty for the configured plain colour;
     * notifyMessage also overwrites it with the path it receives.
     */
    var backgroundPath: String = ""
    /**
     * Local file path of a user-picked background, read by applyStyle and saveStyle only while
     * backgroundType is 2.
     */
    var customBackgroundPath: String = ""

    var backgroundType = 1 // 1预设 2自定义

    var textColor: String = defaultTextColor
    /**
     * Stored in the style string as hex: 100 is written as "64", and "64" parses back to 100.
     */
    var transparency: Int = 100
    /**
     * Replaced as a whole by each matching CHANGE_DEVICE_BG event.
     */
    val backgroundList = ArrayList<BackgroundBean>()

    // 预览用的示例数据
    val sampleWaterFlow = 35.0
    val sampleRealtimeWaterUsage = 70.0
    val sampleRealtimeWaterTime = 120
    val sampleLastWaterUsage = 90.5
    val sampleLastWaterTime = 140
    val sampleTodayWater = 160.0
    val sampleTotalWater = 1890.0


    override fun getLayoutId(): Int = R.layout.hcs008frf_style_fragment

    /**
     * Each button gets a StyleActionListener with its own code number, and the listener decides
     * what each code does. The buttons are lateinit, so initData must have bound them before this
     * runs.
     */
    override fun initView() {
        ClickUtils.setClickListener(btnPreViewBack, StyleActionListener(this, 4))
        ClickUtils.setClickListener(btnPreViewSave, StyleActionListener(this, 5))
        ClickUtils.setClickListener(btnTextColor, StyleActionListener(this, 6))
        ClickUtils.setClickListener(btnTransparent, StyleActionListener(this, 7))
        ClickUtils.setClickListener(btnBackground, StyleActionListener(this, 8))
    }

    /**
     * Resolves both devices and parses the saved style before any view exists. A missing main
     * device or sub device finishes the host activity and returns early, which leaves the style
     * fields at their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")
        mainDevice = mainDeviceId.let { Business.getMainDevice(it) }
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = mainDeviceId.let { Business.getSubDevice(it, deviceAddr) }
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        initialStyle = subDevice?.style ?: ""
        styleString = initialStyle
        // Fields are read only when the colour field is exactly six characters, so "FFF,64" keeps
        // every default. A six-character but invalid colour is logged and skipped, while
        // transparency and path are still read.
        if (styleString.isNotEmpty()) {
            // 解析样式属性
            val attributes = styleString.split(",")

            // Color
            if (attributes[0].length == 6) {
                try {
                    // Called only to validate: parseColor throws IllegalArgumentException on a bad
                    // value, so textColor is assigned only after the call succeeds.
                    Color.parseColor("#" + attributes[0])
                    textColor = attributes[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(TAG, "字体颜色值错误")
                }

                // 透明度
                try {
                    if (attributes.size > 1) {
                        // Radix 16, so "64" gives 100 and "ff" gives 255; a field that is not hex
                        // is logged and transparency keeps its previous value.
                        transparency = attributes[1].toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }

                // 背景路径
                if (attributes.size > 2) {
                    // An empty third field, as in "FFFFFF,64,", leaves backgroundPath empty, which
                    // applyStyle shows as the plain configured colour.
                    backgroundPath = attributes[2]
                }

            }
        }
    }

    /**
     * applyStyle runs on each resume, so the preview reflects the current fields whenever the page
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        applyStyle()
    }


    /**
     * Creates the presenter, binds every view, applies fonts and localized labels, then fills the
     * value fields with the sample readings formatted for the home's volume unit.
     */
    override fun initData() {
        presenter = SubDeviceStylePresenter()
        presenter.view = this

        val rootLayout: RelativeLayout = requireView().findViewById(R.id.rl_root_layout)
        llContent = requireView().findViewById(R.id.rl_content_layout)
        btnPreViewBack = requireView().findViewById(R.id.btn_preview_back)
        tvPreViewTitle = requireView().findViewById(R.id.tv_preview_title)
        btnPreViewSave = requireView().findViewById(R.id.btn_preview_save)
        btnTextColor = requireView().findViewById(R.id.btn_text_color)
        btnBackground = requireView().findViewById(R.id.btn_background)
        btnTransparent = requireView().findViewById(R.id.transparencyButton)
        llContent = requireView().findViewById(R.id.rl_content_layout)
        tvLastWaterUsageValue = requireView().findViewById(R.id.last_water_usage_value)
        tvTotalWaterTitle = requireView().findViewById(R.id.total_water_title)
        tvTotalWater = requireView().findViewById(R.id.total_water)
        tvTodayWaterTitle = requireView().findViewById(R.id.today_water_title)
        tvTodayWater = requireView().findViewById(R.id.today_water)
        tvLastWaterUsage = requireView().findViewById(R.id.last_water_usage)
        tvLastWaterUsageValue = requireView().findViewById(R.id.last_water_usage_value)
        tvLastWaterTime = requireView().findViewById(R.id.last_water_time)
        tvLastWaterTimeValue = requireView().findViewById(R.id.last_water_time_value)
        tvRealtimeWaterUsage = requireView().findViewById(R.id.realtime_water_usage)
        tvRealtimeWaterUsageValue = requireView().findViewById(R.id.realtime_water_usage_value)
        tvRealtimeWaterTime = requireView().findViewById(R.id.realtime_water_time)
        tvRealtimeWaterTimeValue = requireView().findViewById(R.id.realtime_water_time_value)
        tvWaterFlow = requireView().findViewById(R.id.water_flow)
        tvWaterFlowValue = requireView().findViewById(R.id.water_flow_value)
        btnStatistics = requireView().findViewById(R.id.statisticsButton)
        btnEvent = requireView().findViewById(R.id.eventButton)
        ivWaterState = requireView().findViewById<ImageView>(R.id.water_state)


        ViewUtils.applyNavigationTitleFont(tvPreViewTitle)
        ViewUtils.applyImportantIcon(btnPreViewBack)
        ViewUtils.applyImportantIcon(btnPreViewSave)
        UiConfigUtils.applyFontStyle(btnStatistics, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        UiConfigUtils.applyFontStyle(btnEvent, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        tvTotalWaterTitle.text = LocaleText.getText(StringKey.COMMON_TOTAL)
        tvTodayWaterTitle.text = LocaleText.getText(StringKey.DEVICE_TODAY_WATER_USAGE)
        tvWaterFlow.text = LocaleText.getText(StringKey.DEVICE_REALTIME_WATER_FLOW)
        tvRealtimeWaterUsage.text = LocaleText.getText(StringKey.DEVICE_REALTIME_WATER_USAGE)
        tvRealtimeWaterTime.text = LocaleText.getText(StringKey.DEVICE_CURRENT_WATER_TIME)
        tvLastWaterUsage.text = LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE)
        tvLastWaterTime.text = LocaleText.getText(StringKey.DEVICE_LAST_WATER_TIME)
        btnStatistics.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        btnEvent.text = LocaleText.getText(StringKey.EVENT_TITLE)


        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)



        // 加载状态图片
        if (hostContext != null && ivWaterState.context != null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            if (baseActivity != null && !baseActivity.isFinishing) {
                val context = hostContext
                Glide.with(context).asGif()
                    .load(R.mipmap.pic_water_state_anim)
                    .placeholder(R.mipmap.pic_water_heater_off_local)
                    .into(ivWaterState)
            }
        }


        // A volumeUnit of 0 selects the litre texts; any other value, including a null home,
        // selects the gallon texts and the scaled numbers below.
        val volumeUnit = if (Business.mHome?.volumeUnit == 0) LocaleText.getText(StringKey.UNIT_CAPACITY_L) else LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
        val volumeUnit1 = if (Business.mHome?.volumeUnit == 0) LocaleText.getText(StringKey.UNIT_WATER_FLOW_L) else LocaleText.getText(StringKey.UNIT_WATER_FLOW_GAL)
        // For a non-zero unit the sample is multiplied by 0.2642, rounded half-up (mode 4) to one
        // decimal and passed with the unit to BundleUtils.formatUnit, so 1890.0 gives 499.3. Unit
        // 0 prints the Double as is, which gives "1890.0" followed by the unit text.
        val totalStr = if (Business.mHome?.volumeUnit == 0) "${sampleTotalWater}${volumeUnit}" else BundleUtils.formatUnit(volumeUnit, BigDecimal(sampleTotalWater * 0.2642f).setScale(1, 4).toFloat())
        tvTotalWater.setText(applyDigitSpans(totalStr), TextView.BufferType.SPANNABLE)
        val todayWaterStr = if (Business.mHome?.volumeUnit == 0) "${sampleTodayWater}${volumeUnit}" else BundleUtils.formatUnit(volumeUnit, BigDecimal(sampleTodayWater * 0.2642f).setScale(1, 4).toFloat())
        tvTodayWater.setText(applyDigitSpans(todayWaterStr), TextView.BufferType.SPANNABLE)
        val waterFlowStr = if (Business.mHome?.volumeUnit == 0) "${sampleWaterFlow}${volumeUnit1}" else BundleUtils.formatUnit(volumeUnit1, BigDecimal(sampleWaterFlow * 0.2642f).setScale(1, 4).toFloat())
        tvWaterFlowValue.setText(applyDigitSpans(waterFlowStr), TextView.BufferType.SPANNABLE)
        val waterUsageStr = if (Business.mHome?.volumeUnit == 0) "${sampleRealtimeWaterUsage}${volumeUnit}" else BundleUtils.formatUnit(volumeUnit, BigDecimal(sampleRealtimeWaterUsage * 0.2642f).setScale(1, 4).toFloat())
        tvRealtimeWaterUsageValue.setText(applyDigitSpans(waterUsageStr), TextView.BufferType.SPANNABLE)
        // 120 seconds formats as 2 with the minute text, and the 140 used below formats as 2
        // minutes and 20 seconds.
        val waterTimeStr = formatDuration(sampleRealtimeWaterTime.toLong())
        tvRealtimeWaterTimeValue.setText(applyDigitSpans(waterTimeStr), TextView.BufferType.SPANNABLE)
        val lastWaterUsageStr = if (Business.mHome?.volumeUnit == 0) "${sampleLastWaterUsage}${volumeUnit}" else BundleUtils.formatUnit(volumeUnit, BigDecimal(sampleLastWaterUsage * 0.2642f).setScale(1, 4).toFloat())
        tvLastWaterUsageValue.setText(applyDigitSpans(lastWaterUsageStr), TextView.BufferType.SPANNABLE)
        val lastWaterTimeStr = formatDuration(sampleLastWaterTime.toLong())
        tvLastWaterTimeValue.setText(applyDigitSpans(lastWaterTimeStr), TextView.BufferType.SPANNABLE)
    }

    /**
     * Re-reads both devices from Business so that later saves use current objects. A missing
     * device asks the host activity to finish, but callers continue after this returns.
     */
    fun refreshDevices() {
        mainDevice = mainDeviceId.let { Business.getMainDevice(it) }
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = mainDeviceId.let { Business.getSubDevice(it, deviceAddr) }
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    /**
     * The original values are parsed again from initialStyle with the same defaults used in
     * onCreate. As in onCreate, only a six-character colour field is read.
     */
    fun hasUnsavedChanges(): Boolean {
        var originalTextColor = defaultTextColor
        var originalTransparency = 100
        var originalBackgroundPath = ""

        // The first split only checks the colour length; a style whose colour field is not six
        // characters is compared against the defaults.
        if (initialStyle.isNotEmpty() && initialStyle.split(",")[0].length == 6) {
            val attributes = initialStyle.split(",")
            try {
                Color.parseColor("#" + attributes[0])
                originalTextColor = attributes[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (attributes.size > 1) {
                    originalTransparency = attributes[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (attributes.size > 2) {
                originalBackgroundPath = attributes[2]
            }
        }


        // A custom background (type 2) always counts as a change, even when colour, path and
        // transparency match the originals.
        return originalTextColor != textColor ||
                originalBackgroundPath != backgroundPath ||
                originalTransparency != transparency||
                backgroundType == 2
    }


    /**
     * With no changes the page just closes. Type 2 uploads customBackgroundPath and builds no
     * style string here. Otherwise the style is rebuilt from the fields and sent with the home id,
     * the main device's iotId (empty when missing) and thisBackgroundPath, which is empty in this
     * branch.
     */
    fun saveStyle() {
        if (hasUnsavedChanges()) {
            if (backgroundType == 2) {
                presenter.uploadFile(customBackgroundPath)
            } else {
                styleString = textColor + "," + transparency.toString(16) + "," + backgroundPath
                val thisBackgroundPath = if (backgroundType == 2) backgroundPath else ""
                // If subDevice is null nothing is sent and the page stays open.
                subDevice?.let { presenter.setSubDevice(Business.mHome?.hid ?: "", mainDevice?.iotId ?: "", styleString, it, thisBackgroundPath, null) }
            }
        } else {
            finishPage()
        }
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        finishPage()
    }

    /**
     * Consumes back presses. When there are changes, a dialog that cannot be cancelled forces a
     * choice between the discard (code 2) and save (code 3) listeners; without changes the page
     * closes. Other keys return false so they pass on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), StyleActionListener(this, 2))
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), StyleActionListener(this, 3))
                dialogBuilder.setCancelable(false).show()
            } else {
                finishPage()
            }
            return true
        }
        return false
    }

    /**
     * Needs initData to have bound the views, since they are lateinit. The text colour goes to
     * every label and value but not to the title or buttons. Type 1 with an empty path uses the
     * configured device colour and hides the transparency button, and type 1 with a path loads it
     * through checkLoad. Any other type loads customBackgroundPath from disk, and each image load
     * targets a ContentBackgroundTarget with its own code.
     */
    fun applyStyle() {
        // Runs before painting; if a device is gone the activity is asked to finish, but painting
        // still proceeds.
        refreshDevices()
        val parsedTextColor = parseColorString("#", textColor)
        tvTotalWater.setTextColor(parsedTextColor)
        tvTotalWaterTitle.setTextColor(parsedTextColor)
        tvTodayWaterTitle.setTextColor(parsedTextColor)
        tvTodayWater.setTextColor(parsedTextColor)
        tvLastWaterUsage.setTextColor(parsedTextColor)
        tvLastWaterUsageValue.setTextColor(parsedTextColor)
        tvLastWaterTime.setTextColor(parsedTextColor)
        tvLastWaterTimeValue.setTextColor(parsedTextColor)
        tvRealtimeWaterUsage.setTextColor(parsedTextColor)
        tvRealtimeWaterUsageValue.setTextColor(parsedTextColor)
        tvRealtimeWaterTime.setTextColor(parsedTextColor)
        tvRealtimeWaterTimeValue.setTextColor(parsedTextColor)
        tvWaterFlow.setTextColor(parsedTextColor)
        tvWaterFlowValue.setTextColor(parsedTextColor)

        if (backgroundType == 1) {
            if (backgroundPath.isEmpty()) {
                llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
                btnTransparent.visibility = View.GONE
            } else {
                btnTransparent.visibility = View.VISIBLE
                Glide.with(this).asBitmap().checkLoad(backgroundPath).into(ContentBackgroundTarget(this, 0))
            }
        } else {
            btnTransparent.visibility = View.VISIBLE
            Glide.with(this).asBitmap().load(File(customBackgroundPath)).into(ContentBackgroundTarget(this, 1))
        }
    }

    /**
     * Takes the given file path as the new backgroundPath and rebuilds styleString with it.
     * thisBackgroundPath is that path only when backgroundType is 2. The DispatchRunnable is
     * posted to the UI thread only when subDevice and the host activity both exist; otherwise
     * nothing happens.
     */
    override fun notifyMessage(filePath: String) {
        backgroundPath = filePath
        styleString = textColor + "," + transparency.toString(16) + "," + backgroundPath
        val thisBackgroundPath = if (backgroundType == 2) backgroundPath else ""
        subDevice?.let { device ->
            AppUtils.getBaseActivity(this)?.let { activity ->
                activity.runOnUiThread(DispatchRunnable(this, device, thisBackgroundPath, 2))
            }
        }
    }



    /**
     * Splits seconds into hours, minutes and seconds and appends only the non-zero parts with
     * their localized suffixes, so 3725 gives 1 hour, 2 minutes and 5 seconds, and 3600 gives only
     * 1 hour. Zero yields "0" with the hour suffix.
     */
    fun formatDuration(seconds: Long): String {
        // 将秒数转换为小时、分钟和秒数
        val remainingSeconds = seconds % 60
        val totalMinutes = seconds / 60
        val remainingMinutes = totalMinutes % 60
        val hours = totalMinutes / 60
        var resultString = ""
        resultString += if (hours > 0) hours.toString() + LocaleText.getText(StringKey.TIME_HOUR_S) else ""
        resultString += if (remainingMinutes > 0) remainingMinutes.toString() + LocaleText.getText(StringKey.TIME_MINUTE_S) else ""
        resultString += if (remainingSeconds > 0) remainingSeconds.toString() + LocaleText.getText(StringKey.TIME_SECOND_S) else ""
        if (resultString.isEmpty()) {
            resultString = "0" + LocaleText.getText(StringKey.TIME_HOUR_S)
        }
        return resultString
    }

    /**
     * Copies the text and marks each maximal run of characters other than digits, '.' and '-' with
     * a ShrinkSuperscriptSpan(1.5f); number characters get no span. For "1890.0L" the single span
     * covers index 6 to 7, and for "2min20s" the spans cover "min" and "s".
     */
    fun applyDigitSpans(text: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val digitsSet = charArrayOf('0','1','2','3','4','5','6','7','8','9','.','-')

        var i = 0
        builder.append(text)
        // i advances by one on number characters and by a whole run otherwise, so each run gets
        // exactly one span and the loop ends.
        while (i < text.length) {
            if (!digitsSet.contains(text[i])) {
                val start = i
                while (i < text.length && !digitsSet.contains(text[i])) {
                    i += 1
                }
                val end = i
                // Exclusive-exclusive flags keep the span from growing over text that is later
                // inserted at its edges.
                builder.setSpan(
                    ShrinkSuperscriptSpan(1.5f),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                i += 1
            }
        }
        
        return builder
    }

    /**
     * Subscribes to the event bus. Single messages aimed at TAG with CHANGE_DEVICE_BG for this
     * device set the background type, store the path according to that type, replace
     * backgroundList and repaint. Messages for another device are ignored, and non-single messages
     * only trigger refreshDevices on UPDATE_HOME_FRAGMENT.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.isSingleMsg(msg, "msg", "single")) {
            if (msg.target == TAG && msg.action == Action.CHANGE_DEVICE_BG) {
                // These casts throw ClassCastException if the sender uses other payload types, and
                // a null data1 fails the String cast.
                val mainId = msg.data1 as String
                val addr = msg.data2 as Int
                val path = msg.data3 as String
                if (mainId == mainDeviceId && addr == deviceAddr) {
                    backgroundType = msg.data4 as Int
                    // A type other than 1 or 2 still updates backgroundType but stores neither
                    // path, so applyStyle then takes its else branch with the old
                    // customBackgroundPath.
                    if (backgroundType == 1) {
                        backgroundPath = path
                    } else if (backgroundType == 2) {
                        customBackgroundPath = path
                    }
                    backgroundList.clear()
                    backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
                    applyStyle()
                }
            }
        } else {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                refreshDevices()
            }
        }
    }
}
