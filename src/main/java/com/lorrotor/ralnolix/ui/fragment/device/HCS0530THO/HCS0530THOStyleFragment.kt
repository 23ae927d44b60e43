/*
 * Lets the user restyle one sub-device's display card, previewing text color, transparency and
 * background on fixed sample readings before sending the result. onCreate looks the device up in
 * Business and unpacks its stored style string into colorHex, alpha and bgImagePath, keeping the
 * raw string in originalStyle. initData binds the views and fills in the sample values, and
 * onResume and background-change bus messages repaint the preview through applyStyle. Leaving or
 * saving compares the edit state with originalStyle through isStyleChanged; saveStyle then either
 * sends the packed style directly or uploads a custom image through the presenter. notifyMessage
 * takes a file path, repacks the style and posts a DispatchRunnable for the sub-device.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO

import app.device.hcs0530tho.ThoStyleClickHandler
import app.device.hcs0530tho.ThoStyleBackgroundTarget

import org.greenrobot.eventbus.Subscribe

import app.base.ShareCallback

import app.dispatch.DispatchRunnable

import app.util2.Logger2
import app.util2.StringKey
import app.util2.LocaleText
import app.util2.UiConfigHolder
import app.util2.AppUtils

import app.device3.SubDeviceStylePresenter
import app.base.SubDeviceSender

import app.bundle.BundleUtils

import app.util3.ViewUtils

import app.util2.StyleUtils

import app.text.span.ShrinkSuperscriptSpan

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper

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

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt

import java.io.File

class HCS0530THOStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    /**
     * deviceId and deviceAddr come from the "MID" and "addr" arguments; together they select the
     * sub-device in Business and filter which bus messages apply to this page.
     */
    var deviceId: String = ""
    var deviceAddr: Int = 0

    /**
     * Packed style in the form color,alphaHex,path; for example colorHex FF0000 with alpha 100
     * packs as "FF0000,64,<path>", because 100 is 0x64.
     */
    var styleString = ""

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    // 原始样式信息（用于比较）
    var originalStyle: String = ""

    /**
     * Read once per instance from the UI config; it seeds colorHex and is also the fallback in
     * isStyleChanged, so an empty stored style compares equal to an untouched edit.
     */
    val defaultColor = UiConfigHolder.getUiConfig()
        .fontStyle.digital_highlighting_device.colorBean.rgbString

    // 编辑中的样式信息
    var bgImagePath = ""
    var customBgPath = ""//自定义背景
    /**
     * applyStyle treats any value other than 1 as custom, and a value of 2 makes isStyleChanged
     * return true and sends saveStyle down the upload path.
     */
    var bgType: Int = 1// 2-自定义，1-模板
    var colorHex: String = defaultColor
    /**
     * Kept as an Int but written to the style string in hex and read back with toInt(16).
     */
    var alpha: Int = 100

    /**
     * Replaced wholesale, not merged, on each CHANGE_DEVICE_BG message for this device.
     */
    val backgroundList = ArrayList<BackgroundBean>()

    lateinit var llContent: LinearLayout
    lateinit var topbar: RelativeLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var ivWarningTitle: ImageView
    lateinit var btnTransparent: ImageButton
    lateinit var tvWarningValue: TextView
    lateinit var btnBackground: ImageButton
    lateinit var tvHistory: TextView
    lateinit var tvValue: TextView
    lateinit var tvEvent: TextView
    lateinit var tvUnit: TextView
    lateinit var lineView: View
    lateinit var tvTemperatureTitle: TextView
    lateinit var tvTemperature: TextView
    lateinit var tvMinValueTitle: TextView
    lateinit var tvHumidity: TextView
    lateinit var tvMinValue: TextView
    lateinit var bgRing: ImageView
    lateinit var tvMaxValueTitle: TextView
    lateinit var tvMaxValue: TextView

    /**
     * Fixed sample readings shown in the preview; none of them is read from the device.
     */
    val valueDefault = 600
    val minDefault = 500
    val maxDefault = 700
    val warningThreshold = 1000
    val temperatureCelsius = 18.5f
    val temperatureFahrenheit = 65.3f
    val humidityDefault = 65

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStyleChanged()) {
                //保存提示
                val builder: HintDialog.DialogBuilder = HintDialog.DialogBuilder(hostContext)
                    .setContent(LocaleText.getText(StringKey.SAVE_HINT))
                // The dialog's discard and save buttons hand off to ThoStyleClickHandler with
                // codes 7 and 8.
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    ThoStyleClickHandler(this, 7)
                )
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                    ThoStyleClickHandler(this, 8)
                )
                builder.create(false).show()
            } else {
                popBackStack()
            }
            // Back is consumed whether the dialog opens or the page pops; any other key returns
            // false so the caller can handle it.
            return true
        }
        return false
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        popBackStack()
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.matches(msg, "msg", "single")) {

            if (msg.target == TAG) {
                if (msg.action == Action.CHANGE_DEVICE_BG) {
                    // These casts throw ClassCastException if a CHANGE_DEVICE_BG message carries
                    // other payload types.
                    val mId = msg.data1 as String
                    val addr = msg.data2 as Int
                    val url = msg.data3 as String


                    // A message aimed at this page's TAG still applies only when both the id and
                    // the address match this device.
                    if (mId == deviceId && addr == deviceAddr) {
                        bgType = msg.data4 as Int
                        // Type 1 updates the template path and type 2 the custom path; any other
                        // value changes bgType but leaves both paths as they were.
                        when (bgType) {
                            1 -> {
                                bgImagePath = url
                            }

                            2 -> {
                                customBgPath = url
                            }
                        }
                        with(backgroundList) {
                            clear()
                            addAll(msg.data5 as ArrayList<BackgroundBean>)
                        }

                        applyStyle()
                    }
                }
            }
        } else {
            // This branch only refreshes the device references; it does not repaint the preview.
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                reloadDevice()
            }
        }
    }

    override fun notifyMessage(filePath: String) {
        // The given path replaces bgImagePath before packing, so styleString carries the new path.
        bgImagePath = filePath
        //合并参数，用于上传服务器
        styleString = "$colorHex,${alpha.toString(16)},$bgImagePath"

        // Non-empty only when bgType is 2; otherwise the runnable receives an empty background
        // url.
        val backgroundUrl = when (bgType) {
            2 -> bgImagePath
            else -> ""
        }
        subDevice?.let {
            // Nothing is posted if subDevice is null or the activity lookup returns null;
            // otherwise the runnable with code 7 runs on the UI thread.
            AppUtils.getBaseActivity(this)?.runOnUiThread(
                DispatchRunnable(
                    this,
                    it,
                    backgroundUrl,
                    7
                )
            )
        }
    }

    override fun getLayoutId() = R.layout.app_frag_hcs0530tho_style

    /**
     * Each button goes to ThoStyleClickHandler with its own code, 2 to 6; the buttons must already
     * be assigned by initData, since reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        ViewUtils.setOnClick(
            btnPreViewBack,
            ThoStyleClickHandler(
                this,
                2
            )
        )
        ViewUtils.setOnClick(
            btnPreViewSave,
            ThoStyleClickHandler(
                this,
                3
            )
        )

        ViewUtils.setOnClick(
            btnTextColor,
            ThoStyleClickHandler(
                this,
                4
            )
        )
        ViewUtils.setOnClick(
            btnTransparent,
            ThoStyleClickHandler(
                this,
                5
            )
        )
        ViewUtils.setOnClick(
            btnBackground,
            ThoStyleClickHandler(
                this,
                6
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val TAG = this.TAG

        super.onCreate(savedInstanceState)

        // requireArguments throws when there are no arguments; a missing "MID" gives "" and a
        // missing "addr" gives 0.
        deviceId = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")

        mainDevice = Business.getMainDevice(deviceId)
        // When either device is missing, the host activity is finished and the return skips style
        // parsing.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(deviceId, deviceAddr)

        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }


        styleString = subDevice?.style ?: ""
        // Snapshot of the stored style that isStyleChanged later compares against.
        originalStyle = styleString

        if (styleString.isNotEmpty()) {
            // For example, "00FF00,32,bg.png" yields colorHex 00FF00, alpha 50 and bgImagePath
            // bg.png; if the first part is not six characters, nothing is parsed and all defaults
            // stay.
            val parts = styleString.split(",")
            //更新颜色
            if (parts[0].length == 6) {//#FF0000
                try {
                    // parseColor only validates the value; if it fails, colorHex keeps its default
                    // while alpha and path are still read.
                    Color.parseColor("#${parts[0]}")
                    colorHex = parts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.e(TAG, "字体颜色值错误")
                }
                try {
                    if (parts.size > 1) {
                        // A part that is not hex leaves alpha at 100.
                        alpha = parts[1].toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.e(TAG, "透明度值错误")
                }

                if (parts.size > 2) {
                    bgImagePath = parts[2]
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The view is set again on every resume, not only in initData.
        presenter.view = this

        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        tvEvent.text = LocaleText.getText(StringKey.EVENT_TITLE)

        applyStyle()
    }


    /**
     * Creates the presenter and binds the views; applyStyle and initView read these lateinit
     * fields, so they fail if this has not run first.
     */
    override fun initData() {
        presenter = SubDeviceStylePresenter()
        presenter.view = this

        topbar = requireView().findViewById<RelativeLayout>(R.id.rl_top_bar)
        llContent = requireView().findViewById<LinearLayout>(R.id.ll_content)


        btnPreViewBack =
            requireView().findViewById<ImageButton>(R.id.btnPreViewBack)
        tvPreViewTitle =
            requireView().findViewById<TextView>(R.id.tvPreViewTitle)
        btnPreViewSave =
            requireView().findViewById<ImageButton>(R.id.btnPreViewSave)


        tvValue = requireView().findViewById<TextView>(R.id.tvValue)
        tvUnit = requireView().findViewById<TextView>(R.id.tvUnit)
        tvMinValue = requireView().findViewById<TextView>(R.id.tvMinValue)
        tvMaxValue = requireView().findViewById<TextView>(R.id.tvMaxValue)
        val ivRing = requireView().findViewById<ImageView>(R.id.ivRing)
        val clMaxValue =
            requireView().findViewById<ConstraintLayout>(R.id.clMaxValue)
        val clMinValue =
            requireView().findViewById<ConstraintLayout>(R.id.clMinValue)


        tvHistory = requireView().findViewById<TextView>(R.id.tvHistory)
        tvEvent = requireView().findViewById<TextView>(R.id.tvEvent)


        val clTemperature =
            requireView().findViewById<ConstraintLayout>(R.id.clTemperature)
        val ivIcon =
            requireView().findViewById<ImageView>(R.id.ivIcon)
        tvTemperatureTitle =
            requireView().findViewById<TextView>(R.id.tvTemperatureTitle)
        tvMinValueTitle =
            requireView().findViewById<TextView>(R.id.tvMinValueTitle)
        tvMaxValueTitle =
            requireView().findViewById<TextView>(R.id.tvMaxValueTitle)
        ivWarningTitle =
            requireView().findViewById<ImageView>(R.id.ivWarningTitle)
        tvWarningValue =
            requireView().findViewById<TextView>(R.id.tvWarningValue)

        btnTextColor =
            requireView().findViewById<ImageButton>(R.id.btnTextColor)
        btnBackground =
            requireView().findViewById<ImageButton>(R.id.btnBackground)
        btnTransparent =
            requireView().findViewById<ImageButton>(R.id.btnTransparent)



        lineView = requireView().findViewById<View>(R.id.view)
        tvTemperature = requireView().findViewById<TextView>(R.id.tvTemperature)
        tvHumidity = requireView().findViewById<TextView>(R.id.tvHumidity)
        bgRing = requireView().findViewById<ImageView>(R.id.bgRing)


        StyleUtils.applyNavigationTitleFont(tvPreViewTitle)
        StyleUtils.applyImportantIcon(btnPreViewBack)
        StyleUtils.applyImportantIcon(btnPreViewSave)

        StyleUtils.applyLevel5TitleFont(tvHistory)
        StyleUtils.applyLevel5TitleFont(tvEvent)

        // The top bar is hidden in this preview.
        topbar.visibility = View.INVISIBLE

        // For "1000PPM", which has length 7, the span covers indexes 4 to 7, so only the "PPM"
        // suffix is shrunk.
        tvWarningValue.text = SpannableString("${warningThreshold}PPM").apply {
            this.setSpan(
                ShrinkSuperscriptSpan(2f),
                this.length - 3,
                this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tvValue.text = valueDefault.toString()

        // The min and max labels use the INCLUSIVE_EXCLUSIVE flag, while the warning label uses
        // EXCLUSIVE_EXCLUSIVE; the two differ only for text inserted at the span start.
        tvMaxValue.text = SpannableString("${maxDefault}PPM").apply {
            this.setSpan(
                ShrinkSuperscriptSpan(2f),
                this.length - 3,
                this.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        tvMinValue.text = SpannableString("${minDefault}PPM").apply {
            this.setSpan(
                ShrinkSuperscriptSpan(2f),
                this.length - 3,
                this.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // Unit 0 selects Celsius; any other value, or a null mHome (null == 0 is false), selects
        // Fahrenheit.
        val unitString =  if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        // The same check picks 18.5 for Celsius or 65.3 for Fahrenheit to pair with the unit text.
        tvTemperature.text =  if (Business.mHome?.temperatureUnit == 0) {
            BundleUtils.concat(unitString, temperatureCelsius)
        } else {
            BundleUtils.concat(unitString, temperatureFahrenheit)
        }

        tvHumidity.text = "${humidityDefault}%"


    }

    /**
     * Refreshes both device references from Business; the return only leaves this method, so a
     * caller such as applyStyle keeps running after the activity is finished.
     */
    fun reloadDevice() {
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(deviceId, deviceAddr)

        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    /**
     * 检查样式是否有变化
     */
    fun isStyleChanged(): Boolean {
        val TAG = this.TAG

        // 解析原始样式
        var originalColor = defaultColor
        var originalImagePath = ""
        var originalAlpha = 100

        // Uses the same parsing rules as onCreate, so an unedited page produces the same color,
        // alpha and path; an empty originalStyle falls back to defaultColor, "" and 100.
        if (originalStyle.isNotEmpty() && originalStyle.split(",")[0].length == 6) {
            val parts = originalStyle.split(",")

            // 解析颜色
            try {
                Color.parseColor("#${parts[0]}")
                originalColor = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.e(TAG, "字体颜色错误")
            }

            // 解析透明度
            try {
                if (parts.size > 1) {
                    originalAlpha = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.e(TAG, "透明度值错误")
            }

            // 解析背景图片路径
            if (parts.size > 2) {
                originalImagePath = parts[2]
            }
        }

        // 比较当前样式与原始样式
        return originalColor != colorHex ||
                originalImagePath != bgImagePath ||
                originalAlpha != alpha ||
                bgType == 2
    }

    fun saveStyle() {
        if (isStyleChanged()) {
            // A custom background goes to presenter.uploadFile with customBgPath; no style is sent
            // from this branch.
            if (bgType == 2) {
                presenter.uploadFile(customBgPath)
            } else {
                styleString = "$colorHex,${alpha.toString(16)},$bgImagePath"
                // In this branch bgType is never 2, so backgroundUrl is always empty here.
                val backgroundUrl = when (bgType) {
                    2 -> bgImagePath
                    else -> ""
                }
                // The !! operators throw NullPointerException if the device references are null at
                // save time.
                SubDeviceSender.sendSubDevice(
                    presenter,
                    GatewayHelper.currentHomeId(Business),
                    mainDevice!!.iotId,
                    styleString,
                    subDevice!!,
                    backgroundUrl
                )
            }
        } else {
            // With no changes there is nothing to send, so the page simply closes.
            popBackStack()
        }
    }

    fun applyStyle() {

        // reloadDevice may finish the activity, but painting continues with the current fields.
        reloadDevice()

        // toColorInt throws IllegalArgumentException if colorHex plus "#" is not a parsable color.
        val textColor = "#${colorHex}".toColorInt()

        tvMaxValue.setTextColor(textColor)
        tvMinValue.setTextColor(textColor)
        tvMaxValueTitle.setTextColor(textColor)
        tvMinValueTitle.setTextColor(textColor)
        tvWarningValue.setTextColor(textColor)
        lineView.setBackgroundColor(textColor)
        tvValue.setTextColor( textColor)
        tvUnit.setTextColor(textColor)
        tvTemperature.setTextColor(textColor)
        tvHumidity.setTextColor(textColor)

        // setCompoundDrawables draws nothing without bounds, so the intrinsic minimum size is set
        // first; SRC_IN recolors the icon's shape with the text color.
        hostContext.resources.getDrawable(R.drawable.app_svg_temperature).apply {
            this.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            setBounds(0, 0, minimumWidth, minimumHeight)
            tvTemperature.setCompoundDrawables(this, null, null, null)
        }

        hostContext.resources.getDrawable(R.drawable.app_svg_water).apply {
            this.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            setBounds(0, 0, minimumWidth, minimumHeight)
            tvHumidity.setCompoundDrawables(this, null, null, null)
        }

        // The warning icon and the ring take the same tint, so the whole preview follows one
        // color.
        ivWarningTitle.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        bgRing.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)

        //判断是模板图片还是自定义图片
        if (bgType == 1) {//模板图片
            // A template type with no path shows the configured solid background and hides the
            // transparency button.
            if (bgImagePath.isEmpty()) {
                llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
                btnTransparent.visibility = View.GONE

            } else {
                btnTransparent.visibility = View.VISIBLE

                // The bitmap goes to ThoStyleBackgroundTarget with code 0 for a template image,
                // while the custom branch uses code 1.
                Glide.with(this)
                    .asBitmap().checkLoad(bgImagePath)
                    .into(ThoStyleBackgroundTarget(this, 0))
            }
        } else {//自定义图片

            btnTransparent.visibility = View.VISIBLE

            // A custom background is loaded from the local file at customBgPath, not from
            // bgImagePath.
            val requestManager = Glide.with(this)
            requestManager.asBitmap()
                .load(File(customBgPath))
                .into(ThoStyleBackgroundTarget(this, 1))
        }
    }
}
