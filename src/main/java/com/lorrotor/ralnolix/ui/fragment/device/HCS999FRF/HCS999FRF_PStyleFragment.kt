/*
 * Shows a preview of a sub-device's display filled with fixed sample readings, and lets the user
 * restyle it with a text color, a background opacity and a background image. The style is kept on
 * the sub-device as a comma-separated "color,opacityHex,path" string. onCreate parses that string
 * into fields, and initData binds the views and fills them in the home's temperature and pressure
 * units. applyThemeColor repaints text, icons and background from the fields on every resume and
 * after each matching background-change event. Saving compares the fields with the style read at
 * creation, and buttons and dialog choices go through PStyleClickListener with numeric codes.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.BaseBundle
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import org.greenrobot.eventbus.Subscribe
import app.text.PStyleBitmapCallback
import app.text.PStyleClickListener
import app.base.ShareCallback
import app.base.SubDeviceSender
import app.dispatch.DispatchRunnable
import app.view.setOnClick
import app.device3.SubDeviceStylePresenter
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.BitmapUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.ComfortIndexView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide

import java.io.File
import java.math.BigDecimal

/**
 * Style being edited lives in plain fields: onCreate and dealMsg write them, applyThemeColor
 * paints from them, and hasUnsavedChanges compares them with originalStyle.
 */
class HCS999FRF_PStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    companion object {
        /**
         * Slot passed to PStyleBitmapCallback when a background is loaded by path; the user-image
         * load passes 1 instead.
         */
        const val DEFAULT_SLOT = 0
    }

    //屏幕参数
    var mid = ""
    /**
     * Address read from the "addr" argument; together with mid it selects the sub-device and
     * filters CHANGE_DEVICE_BG events.
     */
    var deviceAddr = 0
    /**
     * Refreshed by reloadDevices; saveStyle dereferences both with !!, so they must be non-null
     * when it runs.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Style string in the form color,opacityHex,path; onCreate seeds it from the sub-device, and
     * saveStyle and notifyMessage rebuild it from the fields.
     */
    var savedStyle: String = ""
    /**
     * Style as it was at creation; hasUnsavedChanges parses it back as the baseline.
     */
    var originalStyle: String = ""
    /**
     * Set from the stored style or from a type-1 CHANGE_DEVICE_BG event; when empty,
     * applyThemeColor composes a built-in background instead.
     */
    var bgImagePath: String = ""
    var customBgImagePath: String = ""  // 用户上传的自定义图片路径
    /**
     * Any value other than 1 takes the user-image branch in applyThemeColor, and 2 makes
     * hasUnsavedChanges report a change.
     */
    var bgType = 1  // 背景图片类型 1:使用新背景图 2:使用用户上传的背景图
    /**
     * Six hex digits without '#'; applyThemeColor prefixes '#' and parses it, which throws on
     * anything Color.parseColor rejects.
     */
    var textColorHex: String = "FFFFFF"
    /**
     * Stored as unpadded lowercase hex and read back with toInt(16), e.g. 100 becomes "64" and 200
     * becomes "c8".
     */
    var opacity: Int = 0x64
    /**
     * Replaced as a whole from each matching CHANGE_DEVICE_BG event.
     */
    val backgroundList = ArrayList<BackgroundBean>()

    // 预览用示例数据
    val maxTempCelsius = 23.5f
    /**
     * Fixed sample readings for the preview, none of them read from the device; each unit has its
     * own max and min pair.
     */
    val minTempCelsius = 15.0f
    /**
     * Used as the temperature input for both the dew point and the apparent temperature, in either
     * unit mode, together with referenceHumidity.
     */
    val referenceTemp = 65.3f
    val maxTempFahrenheit = 74.3f
    val minTempFahrenheit = 59.0f
    val referenceHumidity = 65
    val maxHumidity = 68
    val minHumidity = 55
    val maxPressureHpa = 1012
    val maxPressureHpaAlt = 1030
    val minPressureHpa = 1000
    val maxPressureInHg = 30.42
    val minPressureInHg = 29.53
    val maxPressureMmHg = 759
    val maxPressureMmHgAlt = 773
    val minPressureMmHg = 750

    //屏幕元素
    lateinit var topbar: RelativeLayout
    lateinit var llContent: LinearLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var btnPreViewSave: ImageButton
    lateinit var ivTemp: ImageView
    lateinit var ivHumidity: ImageView
    lateinit var ivAirPressure: ImageView
    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var ivTempTrend: ImageView
    lateinit var tvTempUnit: TextView
    lateinit var tvMinTemp: TextView
    lateinit var tvMaxTemp: TextView
    lateinit var tvBigRH: TextView
    lateinit var tvSmallRH: TextView
    lateinit var ivHumTrend: ImageView
    lateinit var tvRHUnit: TextView
    lateinit var tvMinHumidity: TextView
    lateinit var tvMaxHumidity: TextView
    lateinit var tvBigAirPressure: TextView
    lateinit var tvSmallAirPressure: TextView
    lateinit var ivAirPressureTrend: ImageView
    lateinit var tvAirPressureUnit: TextView
    lateinit var tvMinAirPressure: TextView
    lateinit var tvMinAirPressureUnit1: TextView
    lateinit var tvMinAirPressureUnit2: TextView
    lateinit var tvMaxAirPressure: TextView
    lateinit var tvMaxAirPressureUnit1: TextView
    lateinit var tvMaxAirPressureUnit2: TextView
    lateinit var ivStatus1: ImageView
    lateinit var tvTDTitle: TextView
    lateinit var tvTD: TextView
    lateinit var ivStatus2: ImageView
    lateinit var tvFeelLikeTitle: TextView
    lateinit var tvFeelLike: TextView
    lateinit var viewLine1: View
    lateinit var viewLine2: View
    lateinit var comfortIndexView: ComfortIndexView
    lateinit var tvSsdHint: TextView
    lateinit var tvHistory: TextView
    lateinit var btnTextColor: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var btnBackground: ImageButton

    //样式
    fun applyThemeColor() {
        // Cached devices are refreshed first; if either device is gone the host activity is
        // finished, but the painting below still runs on the views.
        reloadDevices()
        // The listed text views, dividers and icons all take this color, while tvHistory and
        // comfortIndexView are left as they are. With SRC_IN, each icon keeps only its shape,
        // filled with the color.
        val color = Color.parseColor("#$textColorHex")
        tvBigTemp.setTextColor(color)
        tvSmallTemp.setTextColor(color)
        tvTempUnit.setTextColor(color)
        tvMaxTemp.setTextColor(color)
        tvMinTemp.setTextColor(color)
        tvBigRH.setTextColor(color)
        tvSmallRH.setTextColor(color)
        tvRHUnit.setTextColor(color)
        tvMaxHumidity.setTextColor(color)
        tvMinHumidity.setTextColor(color)
        tvBigAirPressure.setTextColor(color)
        tvSmallAirPressure.setTextColor(color)
        tvMaxAirPressure.setTextColor(color)
        tvMinAirPressure.setTextColor(color)
        tvAirPressureUnit.setTextColor(color)
        tvMinAirPressureUnit1.setTextColor(color)
        tvMinAirPressureUnit2.setTextColor(color)
        tvMaxAirPressureUnit1.setTextColor(color)
        tvMaxAirPressureUnit2.setTextColor(color)
        tvTDTitle.setTextColor(color)
        tvTD.setTextColor(color)
        tvFeelLikeTitle.setTextColor(color)
        tvFeelLike.setTextColor(color)
        tvSsdHint.setTextColor(color)
        // 设置分隔线颜色
        viewLine1.setBackgroundColor(color)
        viewLine2.setBackgroundColor(color)
        ivTemp.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivTempTrend.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivHumidity.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivHumTrend.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivAirPressure.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivAirPressureTrend.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivStatus1.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivStatus2.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        // mutate() gives this drawable its own state so the filter does not tint other users of
        // the resource; this one instance is shared by the three max views.
        val tmpDrawable: Drawable = resources.getDrawable(2131689710).mutate()
        tmpDrawable.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        // setCompoundDrawables uses the bounds exactly as set, so they are fixed here at 85% of
        // the minimum size, truncated; e.g. 40 px becomes 34 px.
        tmpDrawable.setBounds(
            0,
            0,
            (tmpDrawable.getMinimumWidth() * 0.85f).toInt(),
            (tmpDrawable.getMinimumHeight() * 0.85f).toInt()
        )
        tvMaxHumidity.setCompoundDrawables(tmpDrawable, null, null, null)
        tvMaxTemp.setCompoundDrawables(tmpDrawable, null, null, null)
        tvMaxAirPressure.setCompoundDrawables(tmpDrawable, null, null, null)
        // Same tint and scaling for the drawable on the three min views.
        val tmpDrawable2: Drawable = resources.getDrawable(2131689747).mutate()
        tmpDrawable2.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        tmpDrawable2.setBounds(
            0,
            0,
            (tmpDrawable2.getMinimumWidth() * 0.85f).toInt(),
            (tmpDrawable2.getMinimumHeight() * 0.85f).toInt()
        )
        tvMinHumidity.setCompoundDrawables(tmpDrawable2, null, null, null)
        tvMinTemp.setCompoundDrawables(tmpDrawable2, null, null, null)
        tvMinAirPressure.setCompoundDrawables(tmpDrawable2, null, null, null)
        //设置背景
        if (bgType == 1) {
            if (bgImagePath.length == 0) { // 原生背景
                // The base image and opacity go to BitmapUtils.withAlpha, and that result is
                // overlaid with a second built-in bitmap; both decodeResource results are forced
                // non-null with !!.
                val originalBitmap =
                    BitmapFactory.decodeResource(resources, 2131690056)
                val scaledBitmap =
                    BitmapUtils.withAlpha(originalBitmap!!, opacity)
                val defaultBitmap =
                    BitmapFactory.decodeResource(
                        resources,
                        2131689637
                    )
                val resultBitmap =
                    BitmapUtils.overlay(scaledBitmap, defaultBitmap!!)
                llContent.setBackground(BitmapDrawable(resources, resultBitmap))
                // All three inputs are recycled once the drawable is built, so resultBitmap must
                // be a bitmap distinct from them.
                originalBitmap.recycle()
                defaultBitmap.recycle()
                scaledBitmap.recycle()
            } else { // 网络背景
                // Glide loads asynchronously and hands the bitmap to PStyleBitmapCallback later,
                // so the previous background may still show when this method returns.
                Glide.with(this).asBitmap()
                    .checkLoad(bgImagePath)
                    .into(PStyleBitmapCallback(this, DEFAULT_SLOT))
            }
        } else { // 用户图片
            // Same asynchronous delivery as above, from a file path, with slot 1 passed to the
            // callback.
            Glide.with(this)
                .asBitmap()
                .load(File(customBgImagePath))
                .into(PStyleBitmapCallback(this, 1))
        }
    }

    //生命周期
    override fun onCreate(savedInstanceState: Bundle?) {
        // Captured for the parse-error logs below.
        val logTag = this.TAG
        super.onCreate(savedInstanceState)
        (requireArguments() as BaseBundle).getString("MID", "").apply {
            // getString with a default gives "" when "MID" is missing.
            mid = this
        }
        // Bundle.getInt gives 0 when "addr" is absent.
        requireArguments().getInt("addr").apply {
            deviceAddr = this
        }

        // If the main or sub device is missing, the host activity is finished and the method
        // returns early, leaving every style field at its default.
        val mainDevice: MainDevice? = Business.getMainDevice(mid)
        this.mainDevice = mainDevice
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        val subDevice: SubDevice? = Business.getSubDevice(mid, deviceAddr)
        this.subDevice = subDevice
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // A null style is treated as empty, and originalStyle copies it as the baseline for
        // hasUnsavedChanges.
        this.savedStyle = if (subDevice.style != null) {
            subDevice.style!!
        } else {
            ""
        }
        this.originalStyle = this.savedStyle
        // With no stored style the defaults stay: color FFFFFF, opacity 100 and an empty path,
        // which means the built-in background.
        if (this.savedStyle.length <= 0) {
            return
        }
        // Rest of the string is read only when the first part is exactly six characters. E.g.
        // "FF0000,c8,img.png" gives FF0000, opacity 200 and img.png, while "F00,c8,x" changes
        // nothing. Text after a third comma is dropped.
        val list = savedStyle.split(",")
        val subDevice2 = list[0]
        if (subDevice2.length == 6) {
            // parseColor checks the digits; if it fails the default color stays, but opacity and
            // path are still read.
            try {
                Color.parseColor("#" + subDevice2)
                textColorHex = list[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(logTag, "字体颜色值错误")
            }
            try {
                if (list.size > 1) {
                    this.opacity = list[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(logTag, "透明度值错误")
            }
            if (list.size > 2) {
                bgImagePath = list[2]
            }
        }
    }

    /**
     * Re-attaches the presenter view, sets the localized titles and repaints, so style changes
     * made while the page was paused show on return.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvPreViewTitle.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        tvTDTitle.setText(LocaleText.getText(StringKey.WEATHER_DEW_POINT))
        tvFeelLikeTitle.setText(LocaleText.getText(StringKey.WEATHER_APPARENT_TEMPERATURE))
        tvHistory.setText(LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD))
        applyThemeColor()
    }

    /**
     * Presenter is created and the views are bound here; onResume, initView and applyThemeColor
     * all use them, so they must run after this.
     */
    override fun initData() {
        presenter = SubDeviceStylePresenter()
        presenter.view = this

        // Each lateinit view below is looked up in the inflated layout by resource id.
        topbar = requireView().findViewById(2131297882) //顶部布局
        llContent = requireView().findViewById(2131297144) //预览界面

        btnPreViewBack = requireView().findViewById(2131296453)
        tvPreViewTitle = requireView().findViewById(2131298261)
        btnPreViewSave = requireView().findViewById(2131296454)
        ivTemp = requireView().findViewById(2131297046)
        ivHumidity = requireView().findViewById(2131296940)
        ivAirPressure = requireView().findViewById(2131296867)
        tvBigTemp = requireView().findViewById(2131297952)
        tvSmallTemp = requireView().findViewById(2131298327)
        ivTempTrend = requireView().findViewById(2131297048)
        tvTempUnit = requireView().findViewById(2131298373)
        tvMinTemp = requireView().findViewById(2131298177)
        tvMaxTemp = requireView().findViewById(2131298165)
        tvBigRH = requireView().findViewById(2131297951)
        tvSmallRH = requireView().findViewById(2131298326)
        ivHumTrend = requireView().findViewById(2131296939)
        tvRHUnit = requireView().findViewById(2131298272)
        tvMinHumidity = requireView().findViewById(2131298176)
        tvMaxHumidity = requireView().findViewById(2131298164)
        tvBigAirPressure = requireView().findViewById(2131297948)
        tvSmallAirPressure = requireView().findViewById(2131298325)
        ivAirPressureTrend = requireView().findViewById(2131296868)
        tvAirPressureUnit = requireView().findViewById(2131297923)
        tvMinAirPressure = requireView().findViewById(2131298173)
        tvMinAirPressureUnit1 = requireView().findViewById(2131298174)
        tvMinAirPressureUnit2 = requireView().findViewById(2131298175)
        tvMaxAirPressure = requireView().findViewById(2131298161)
        tvMaxAirPressureUnit1 = requireView().findViewById(2131298162)
        tvMaxAirPressureUnit2 = requireView().findViewById(2131298163)
        ivStatus1 = requireView().findViewById(2131297040)
        tvTDTitle = requireView().findViewById(2131298361)
        tvTD = requireView().findViewById(2131298360)
        tvFeelLikeTitle = requireView().findViewById(2131298053)
        tvFeelLike = requireView().findViewById(2131298052)
        ivStatus2 = requireView().findViewById(2131297041)
        viewLine1 = requireView().findViewById(2131298541)
        viewLine2 = requireView().findViewById(2131298542)
        comfortIndexView = requireView().findViewById(2131296581)
        tvSsdHint = requireView().findViewById(2131298337)
        tvHistory = requireView().findViewById(2131298083)
        btnTextColor = requireView().findViewById(2131296480)
        btnTransparent = requireView().findViewById(2131296483)
        btnBackground = requireView().findViewById(2131296406)

        //隐藏顶栏
        topbar.setVisibility(View.INVISIBLE)

        // Business.mHome must be set. temperatureUnit 1 selects the Fahrenheit samples and any
        // other value the Celsius ones; the unit text becomes the receiver of the apply block.
        if (Business.mHome!!.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }.apply {
            if (Business.mHome!!.temperatureUnit == 1) {
                tvTempUnit.setText(this)
                tvBigTemp.setText("65")
                tvSmallTemp.setText(".3")
                "$maxTempFahrenheit$this".apply {
                    val spannableString = SpannableString(this)
                    // Each value string ends with the unit text, and RatioSuperscriptSpan covers
                    // only its last character.
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        length,
                        17
                    )
                    tvMaxTemp.setText(spannableString)
                }
                "$minTempFahrenheit$this".apply {
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        length,
                        17
                    )
                    tvMinTemp.setText(spannableString)
                }
                "${
                    AppUtils.calcHumidityFromTable(
                        referenceHumidity,
                        (referenceTemp),
                        1
                    )
                }$this".apply {
                    // In Fahrenheit mode the dew point is appended exactly as
                    // calcHumidityFromTable returns it, without the one-decimal rounding the
                    // Celsius branch applies.
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        length,
                        17
                    )
                    tvTD.setText(spannableString)
                }
                "${
                    BigDecimal(
                        AppUtils.calcPerceivedTemp(
                            referenceHumidity,
                            referenceTemp,
                            1
                        )
                    ).setScale(1, 4)
                }$this".apply {
                    // Apparent temperature is rounded half-up to one decimal before the unit is
                    // appended.
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        length,
                        17
                    )
                    tvFeelLike.setText(spannableString)
                }
            } else {
                // Celsius mode uses the same layout with the Celsius samples; the dew point goes
                // through toString into BigDecimal and is rounded to one decimal.
                tvTempUnit.setText(this)
                tvBigTemp.setText("18")
                tvSmallTemp.setText(".5")
                "$maxTempCelsius$this".apply {
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        this.length,
                        17
                    )
                    tvMaxTemp.setText(spannableString)
                }
                "$minTempCelsius$this".apply {
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        this.length,
                        17
                    )
                    tvMinTemp.setText(spannableString)
                }
                "${
                    BigDecimal(
                        AppUtils.calcHumidityFromTable(
                            referenceHumidity,
                            (referenceTemp),
                            0
                        ).toString()
                    ).setScale(1, 4)
                }$this".apply {
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        this.length,
                        17
                    )
                    tvTD.setText(spannableString)
                }
                "${
                    BigDecimal(
                        AppUtils.calcPerceivedTemp(
                            referenceHumidity,
                            referenceTemp,
                            0
                        )
                    ).setScale(1, 4)
                }$this".apply {
                    val spannableString = SpannableString(this)
                    spannableString.setSpan(
                        RatioSuperscriptSpan(0.2f, 2),
                        this.length - 1,
                        this.length,
                        17
                    )
                    tvFeelLike.setText(spannableString)
                }
            }
        }
        // Humidity samples do not depend on the unit setting; the percent sign gets the same
        // last-character span.
        tvBigRH.setText(this.referenceHumidity.toString())
        "$maxHumidity%".apply {
            val spannableString = SpannableString(this)
            spannableString.setSpan(RatioSuperscriptSpan(0.2f, 2), this.length - 1, this.length, 17)
            tvMaxHumidity.setText(spannableString)
        }
        "$minHumidity%".apply {
            val spannableString = SpannableString(this)
            spannableString.setSpan(RatioSuperscriptSpan(0.2f, 2), this.length - 1, this.length, 17)
            tvMinHumidity.setText(spannableString)
        }
        // Unit 0 splits the localized unit text on '/' and shows the two parts on separate views,
        // so that text must contain a '/'. Units 1 and 2 show one unit and blank the second views,
        // and any other value leaves the layout's texts.
        when (Business.mHome!!.airPressureUnit) {
            0 -> {
                tvBigAirPressure.setText(maxPressureHpa.toString())
                LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/").apply {
                    tvAirPressureUnit.setText(this[0])
                    tvSmallAirPressure.setText(this[1])
                    tvMaxAirPressureUnit1.setText(this[0])
                    tvMaxAirPressureUnit2.setText(this[1])
                    tvMinAirPressureUnit1.setText(this[0])
                    tvMinAirPressureUnit2.setText(this[1])
                }
                tvMaxAirPressure.setText(maxPressureHpaAlt.toString())
                tvMinAirPressure.setText(minPressureHpa.toString())
            }

            1 -> {
                // Integer and fraction parts are fixed strings here; they are not derived from
                // maxPressureInHg.
                tvBigAirPressure.setText("29")
                tvSmallAirPressure.setText(".88")
                LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG).apply {
                    tvAirPressureUnit.setText(this)
                    tvMaxAirPressureUnit1.setText(this)
                    tvMinAirPressureUnit1.setText(this)
                }
                tvMaxAirPressureUnit2.setText("")
                tvMinAirPressureUnit2.setText("")
                tvMaxAirPressure.setText(maxPressureInHg.toString())
                tvMinAirPressure.setText(minPressureInHg.toString())
            }

            2 -> {
                tvBigAirPressure.setText(maxPressureMmHg.toString())
                LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG).apply {
                    tvAirPressureUnit.setText(this)
                    tvSmallAirPressure.setText("")
                    tvMaxAirPressureUnit1.setText(this)
                    tvMinAirPressureUnit1.setText(this)
                }
                tvMaxAirPressureUnit2.setText("")
                tvMinAirPressureUnit2.setText("")
                tvMaxAirPressure.setText(maxPressureMmHgAlt.toString())
                tvMinAirPressure.setText(minPressureMmHg.toString())
            }
        }

        ivTempTrend.setImageResource(2131690001)
        ivHumTrend.setImageResource(2131690000)
        ivAirPressureTrend.setImageResource(2131690001)

        // 舒适度指数: 由温度和湿度计算
        val temp = referenceTemp.toDouble()
        // -1 is treated as no humidity and counted as 0.
        val humidity = if (referenceHumidity == -1) 0 else referenceHumidity
        // With the samples the sqrt(0.0) factor makes the first product 0, so ssd = 65.3 − (65.3 −
        // 58) × (1 − 0.65) × 0.55 = 65.3 − 1.405 ≈ 63.89.
        val ssd = Math.sqrt(0.0) * ((temp - 91) * 0.2) +
                (temp - (temp - 58) * ((1 - humidity / 100.0f) * 0.55))
        // The view gets ssd truncated (63 with the samples), while the hint uses the value rounded
        // half-up (64), which falls in 59..70.
        BigDecimal(ssd).setScale(0, 4).toInt().apply {
            // 更新舒适度指数
            comfortIndexView.setComfortIndex(ssd.toInt())
            // Ranges follow one another without gaps, from 25 and below up to 86 and above.
            val ssdHint = when {
                this <= 25 -> {
                    LocaleText.getText(StringKey.WEATHER_COLD_4_HINT)
                }

                this in 26..38 -> {
                    LocaleText.getText(StringKey.WEATHER_COLD_3_HINT)
                }

                this in 39..50 -> {
                    LocaleText.getText(StringKey.WEATHER_COLD_2_HINT)
                }

                this in 51..58 -> {
                    LocaleText.getText(StringKey.WEATHER_COLD_1_HINT)
                }

                this in 59..70 -> {
                    LocaleText.getText(StringKey.WEATHER_NICE_HINT)
                }

                this in 71..75 -> {
                    LocaleText.getText(StringKey.WEATHER_HOT_1_HINT)
                }

                this in 76..79 -> {
                    LocaleText.getText(StringKey.WEATHER_HOT_2_HINT)
                }

                this in 80..85 -> {
                    LocaleText.getText(StringKey.WEATHER_HOT_3_HINT)
                }

                this >= 86 -> {
                    LocaleText.getText(StringKey.WEATHER_HOT_4_HINT)
                }

                else -> ""
            }
            // Marquee is set up again only when the text changes; the view must be selected and
            // focusable for the marquee to scroll.
            if (tvSsdHint.text != ssdHint) {
                tvSsdHint.setText(ssdHint)
                tvSsdHint.setEllipsize(TextUtils.TruncateAt.MARQUEE)
                tvSsdHint.setSingleLine()
                tvSsdHint.setSelected(true)
                tvSsdHint.setFocusable(true)
                tvSsdHint.setFocusableInTouchMode(true)
            }
        }
    }

    /**
     * Layout inflated for this fragment; initData finds its views in it by id.
     */
    override fun getLayoutId(): Int {
        return 2131493063
    }

    /**
     * Each button gets PStyleClickListener with its own code, and the listener picks the action
     * from that code; onKeyDown's dialog uses codes 7 and 8.
     */
    override fun initView() {
        btnPreViewBack.setOnClick(
            PStyleClickListener(
                this,
                2
            )
        ) //退出设置
        btnPreViewSave.setOnClick(
            PStyleClickListener(
                this,
                3
            )
        ) //保存设置
        btnTextColor.setOnClick(
            PStyleClickListener(this, 4)
        ) //文字颜色设置
        btnTransparent.setOnClick(
            PStyleClickListener(this, 5)
        ) //透明度设置
        btnBackground.setOnClick(
            PStyleClickListener(this, 6)
        ) //背景图片设置
    }

    /**
     * Stores the given path and rebuilds savedStyle from it, e.g. color FFFFFF, opacity 100 and
     * "a.png" give "FFFFFF,64,a.png".
     */
    override fun notifyMessage(filePath: String) {
        bgImagePath = filePath
        savedStyle = textColorHex + "," + opacity.toString(16) + "," + bgImagePath
        // Path is sent only for a user image (bgType 2); otherwise an empty path is sent.
        val thisPath =
            if (bgType == 2) {
                bgImagePath
            } else ""

        val device = subDevice
        if (device != null) {
            // Dispatch is posted to the UI thread with code 12, and it is skipped when there is no
            // sub-device or no host activity.
            AppUtils.getBaseActivity(this)?.runOnUiThread(
                DispatchRunnable(
                    this,
                    device,
                    thisPath,
                    12
                )
            )
        }
    }

    /**
     * EventBus handler. A "single" event must match this fragment's TAG, CHANGE_DEVICE_BG, mid and
     * address. data1 to data3 are cast before the mid and address checks, so an event carrying
     * other types throws.
     */
    @Subscribe
    fun dealMsg(eventMsg: EventMsg) {
        if (eventMsg.mode == "single") {
            if (eventMsg.target == this.TAG) {
                if (eventMsg.action == Action.CHANGE_DEVICE_BG) {
                    val value = eventMsg.data1 as String
                    val data2 = eventMsg.data2 as Int
                    val value2 = eventMsg.data3 as String
                    if (value == this.mid) {
                        if (data2 == this.deviceAddr) {
                            val data4 = eventMsg.data4 as Int
                            // bgType takes data4 as given: 1 updates bgImagePath, 2 updates
                            // customBgImagePath, and any other value changes only the type.
                            bgType = data4
                            if (data4 == 1) {
                                this.bgImagePath = value2
                            } else {
                                if (data4 == 2) {
                                    this.customBgImagePath = value2
                                }
                            }
                            // List is replaced with data5 and the preview is repainted.
                            this.backgroundList.clear()
                            this.backgroundList.addAll(eventMsg.data5 as ArrayList<BackgroundBean>)
                            applyThemeColor()
                            return
                        }
                    }
                }
            }
        } else if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
            // Events not in "single" mode only refresh the devices, and only for
            // UPDATE_HOME_FRAGMENT.
            reloadDevices()
        }
    }

    /**
     * Re-reads both devices by mid and address and finishes the host activity if either is gone;
     * in that case the field is left null.
     */
    fun reloadDevices() {
        val mainDevice = Business.getMainDevice(mid)
        this.mainDevice = mainDevice
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        val subDevice = Business.getSubDevice(mid, deviceAddr)
        this.subDevice = subDevice
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }


    /**
     * Compares the current fields with originalStyle, using the same defaults as the fields:
     * white, 100 (0x64) and no path. As in onCreate, only a six-character color is read.
     */
    fun hasUnsavedChanges(): Boolean {
        val tag = this.TAG
        var currentColor = "FFFFFF"
        var currentOpacity = 100
        var currentBgPath = ""

        // Same gate as onCreate: if the stored color is not exactly six characters, every baseline
        // value stays at its default.
        if (this.originalStyle.isNotEmpty() && this.originalStyle.split(",")[0].length == 6) {
            val unpacked = this.originalStyle.split(",")
            try {
                Color.parseColor("#" + unpacked[0])
                currentColor = unpacked[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(tag, "字体颜色错误")
            }

            try {
                if (unpacked.size > 1) {
                    currentOpacity = unpacked[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }

            if (unpacked.size > 2) {
                currentBgPath = unpacked[2]
            }
        }

        // Reports a change when color, path or opacity differ from the baseline, and whenever
        // bgType is 2, so a chosen user image counts even if nothing else changed.
        return !(currentColor == this.textColorHex && currentBgPath == this.bgImagePath && currentOpacity == this.opacity && this.bgType != 2)
    }

    fun saveStyle() {
        // An unchanged style just leaves the page. For a user image, only the presenter's upload
        // starts here, and notifyMessage later builds and dispatches a style that carries a path.
        if (hasUnsavedChanges()) {
            if (bgType == 2) {
                (presenter as SubDeviceStylePresenter).uploadFile(customBgImagePath)
                return
            }
            // Rebuilt as color,opacityHex,path; e.g. green at opacity 50 with no image path gives
            // "00FF00,32,".
            this.savedStyle = this.textColorHex + "," + this.opacity.toString(16) + "," + this.bgImagePath

            // bgType cannot be 2 here because that case returned above, so this is always empty.
            val eighteen = if (bgType == 2) {
                this.bgImagePath
            } else ""

            // Both devices are dereferenced with !!; onCreate set them non-null, unless a later
            // refresh found them gone.
            SubDeviceSender.sendSubDevice(
                presenter as SubDeviceSender,
                com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.currentHomeId(Business),
                this.mainDevice!!.iotId,
                this.savedStyle,
                this.subDevice!!,
                eighteen
            )
            return
        }
        goBack() //返回上一页面
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        goBack()
    }

    /**
     * Only the back key is handled; any other key returns false and passes on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) { //事件类型：返回
            return false
        }
        // With no changes the page is left at once.
        if (!hasUnsavedChanges()) {
            goBack() //返回上一页面
            return true
        }

        // When there are changes, a non-cancelable dialog forces a choice between discard (code 7)
        // and save (code 8), both handled by PStyleClickListener.
        val builder = HintDialog.DialogBuilder(getHostContext())
        builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
        builder.setNegativeButton(
            LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
            PStyleClickListener(
                this,
                7 //返回
            )
        )
        builder.setPositiveButton(
            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
            PStyleClickListener(
                this,
                8 //保存设置
            )
        )
        builder.setCancelable(false).show()
        // Returning true consumes the back press, so the page stays while the dialog is open.
        return true
    }


}
