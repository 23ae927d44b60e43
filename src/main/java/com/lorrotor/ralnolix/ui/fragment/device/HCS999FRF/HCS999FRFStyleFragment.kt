/*
 * Drives a preview screen where the user restyles one sub-device's display: text colour,
 * background transparency and background image, shown over fixed sample temperature and humidity
 * readings. onCreate looks up the main device and sub-device from the "MID" and "addr" arguments,
 * then parses the stored style string "colour,transparency,backgroundPath" into fields. initData
 * binds the views and fills the sample readings. onResume and the CHANGE_DEVICE_BG event both call
 * applyTextColor to repaint with the current fields. On save or back, isStyleChanged compares the
 * fields with the style captured at creation. A custom background goes to presenter.uploadFile,
 * while other backgrounds are sent straight away with SubDeviceSender.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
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

import com.lorrotor.ralnolix.R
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

import app.base.ShareCallback
import app.base.SubDeviceSender
import org.greenrobot.eventbus.Subscribe
import app.device3.SubDeviceStylePresenter
import app.dispatch.DispatchRunnable
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import app.bundle.BundleUtils
import app.text.StyleBitmapCallback
import app.text.StyleClickHandler
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.BitmapUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import color.ColorUtils

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList

class HCS999FRFStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    /**
     * Background path for bgType 1; it is also the third part of the style string. An empty value
     * makes applyTextColor draw the built-in background resources.
     */
    var bgImagePath: String
    /**
     * Background source selector. 1 paints bgImagePath, with a built-in image when it is empty.
     * Any other value loads customBgPath from local storage. With 2, isStyleChanged always reports
     * a change and saveStyle uploads the file.
     */
    var bgType: Int
    /**
     * Local file path of a user-picked background. It is set only by a CHANGE_DEVICE_BG event of
     * type 2, and it is never written into styleConfig directly.
     */
    var customBgPath: String
    /**
     * Sample reading passed to the dew-point, feels-like and comfort calculations. It equals the
     * Fahrenheit preview "65" + ".3", and the Celsius preview 18.5 converts to it: 18.5 × 1.8 + 32
     * = 65.3.
     */
    val dewPointBase: Float
    val humidityValue: Int
    lateinit var ivHumTrend: ImageView
    lateinit var ivHumidity: ImageView
    lateinit var ivStatus1: ImageView
    lateinit var ivStatus2: ImageView
    lateinit var ivTemp: ImageView
    lateinit var ivTempTrend: ImageView
    lateinit var llContent: LinearLayout
    var mainDevice: MainDevice? = null
    /**
     * Sample humidity bounds shown with up and down triangles in the preview.
     */
    val maxHumidityLimit: Int
    /**
     * Celsius bounds match the Fahrenheit ones: 23.5 × 1.8 + 32 = 74.3 and 15.0 × 1.8 + 32 = 59.0.
     */
    val maxTempCelsiusLimit: Float
    val maxTempFahrenheitLimit: Float
    val minHumidityLimit: Int
    val minTempCelsiusLimit: Float
    val minTempFahrenheitLimit: Float
    lateinit var tvBigRH: TextView
    lateinit var tvBigTemp: TextView
    lateinit var tvFeelLike: TextView
    lateinit var tvFeelLikeTitle: TextView
    lateinit var tvHistory: TextView
    lateinit var tvMaxHumidity: TextView
    lateinit var tvMaxTemp: TextView
    lateinit var tvMinHumidity: TextView
    lateinit var tvMinTemp: TextView
    lateinit var tvPreViewTitle: TextView
    lateinit var tvRHUnit: TextView
    lateinit var tvSmallRH: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var tvSsdHint: TextView
    lateinit var tvTD: TextView
    lateinit var tvTDTitle: TextView
    lateinit var tvTempUnit: TextView
    lateinit var viewLine1: View
    lateinit var viewLine2: View
    lateinit var comfortIndexView: ComfortIndexView

    var subDevice: SubDevice? = null
    var deviceMid: String = ""
    var deviceAddr: Int = 0
    /**
     * Six hex digits with no '#'. The default stays in place when the stored colour is missing or
     * cannot be parsed.
     */
    var textColorHex: String = "FFFFFF"
    /**
     * Parsed from the stored style as base 16, so "64" gives 100, the default. applyTextColor
     * passes it to BitmapUtils.withAlpha for the built-in background.
     */
    var transparency: Int = 100

    /**
     * Style string sent to the device. notifyMessage and saveStyle rebuild it from the colour, the
     * transparency and bgImagePath, joined with commas.
     */
    var styleConfig: String = ""
    /**
     * The device's style as it was at onCreate. isStyleChanged re-parses it as the baseline, and
     * it is never updated afterwards.
     */
    var initialStyle: String = ""
    lateinit var btnPreViewBack: ImageButton
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnBackground: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var topbar: RelativeLayout
    /**
     * Background choices delivered with the last CHANGE_DEVICE_BG event. The whole list is
     * replaced on each event.
     */
    val bgList = ArrayList<BackgroundBean>()

    /**
     * Fixed preview values. No reading from the device reaches this screen's numbers.
     */
    init {
        this.styleConfig = ""
        this.initialStyle = ""
        this.bgImagePath = ""
        this.customBgPath = ""
        this.bgType = 1
        this.maxTempCelsiusLimit = 23.5f
        this.minTempCelsiusLimit = 15.0f
        this.dewPointBase = 65.3f
        this.maxTempFahrenheitLimit = 74.3f
        this.minTempFahrenheitLimit = 59.0f
        this.humidityValue = 65
        this.maxHumidityLimit = 68
        this.minHumidityLimit = 55
    }

    /**
     * EventBus handler. A "single" message must target this fragment's TAG and match both
     * deviceMid and deviceAddr before anything changes. Any other message is only checked for
     * UPDATE_HOME_FRAGMENT.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.isSingleMessage(msg, "msg", "single")) {
            if (msg.target == TAG && msg.action == Action.CHANGE_DEVICE_BG) {
                // data1 to data3 are cast before the device check, so any single CHANGE_DEVICE_BG
                // message aimed at TAG must carry a String, an Int and a String in them.
                val mid = msg.data1 as String
                val device = msg.data2 as Int
                val imagePath = msg.data3 as String

                if (mid == this.deviceMid && device == this.deviceAddr) {
                    val type = msg.data4 as Int
                    this.bgType = type

                    // For types other than 1 and 2, only bgType changes and both paths keep their
                    // old values.
                    if (type == 1) {
                        this.bgImagePath = imagePath
                    } else if (type == 2) {
                        this.customBgPath = imagePath
                    }

                    // Clear then addAll, so duplicates from earlier events do not build up.
                    this.bgList.clear()
                    val bgListData = msg.data5 as ArrayList<BackgroundBean>
                    this.bgList.addAll(bgListData)

                    // applyTextColor also repaints the background from the updated bgType and
                    // paths.
                    applyTextColor()
                }
            }
        } else {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                refreshDevices()
            }
        }
    }

    /**
     * Stores filePath as the background path and rebuilds styleConfig with it. It then posts
     * DispatchRunnable on the UI thread with the sub-device and customPath. Nothing is posted when
     * subDevice or the host activity is null.
     */
    override fun notifyMessage(filePath: String) {
        this.bgImagePath = filePath
        this.styleConfig = DeviceViewHelper.concatFive(
            this.textColorHex,
            ",",
            ViewHelpers.toRadixString(16, this.transparency, 16, "toString(...)"),
            ",",
            this.bgImagePath
        )

        // bgImagePath has just been set to filePath, so with bgType 2 the new file path is passed
        // on; otherwise an empty string is passed.
        val customPath = if (this.bgType == 2) this.bgImagePath else ""
        val device = this.subDevice
        if (device != null) {
            val baseActivity = AppUtils.getBaseActivity(this@HCS999FRFStyleFragment)
            if (baseActivity != null) {
                baseActivity.runOnUiThread(DispatchRunnable(this@HCS999FRFStyleFragment, device, customPath, 11))
            }
        }
    }

    override fun getLayoutId(): Int {
        return 2131493065
    }

    /**
     * Each button gets a StyleClickHandler bound to this fragment. The integer picks the action,
     * so the numbers must stay in step with StyleClickHandler.
     */
    override fun initView() {
        ViewUtils.setClickListener(this.btnPreViewBack, StyleClickHandler(this@HCS999FRFStyleFragment, 2))
        ViewUtils.setClickListener(this.btnPreViewSave, StyleClickHandler(this@HCS999FRFStyleFragment, 3))
        ViewUtils.setClickListener(this.btnTextColor, StyleClickHandler(this@HCS999FRFStyleFragment, 4))
        ViewUtils.setClickListener(this.btnTransparent, StyleClickHandler(this@HCS999FRFStyleFragment, 5))
        ViewUtils.setClickListener(this.btnBackground, StyleClickHandler(this@HCS999FRFStyleFragment, 6))
    }

    /**
     * Closes the host activity and returns early when either device lookup fails, leaving the
     * style fields at their defaults. Only after both lookups succeed is the stored style parsed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mid: String = requireArguments().getString("MID", "")
        this.deviceMid = mid
        this.deviceAddr = requireArguments().getInt("addr")
        this.mainDevice = Business.getMainDevice(this.deviceMid)

        if (this.mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this@HCS999FRFStyleFragment)
            if (baseActivity != null) {
                baseActivity.finish()
            }
            return
        }

        val device = Business.getSubDevice(this.deviceMid, this.deviceAddr)
        this.subDevice = device
        if (device == null) {
            val baseActivity = AppUtils.getBaseActivity(this@HCS999FRFStyleFragment)
            if (baseActivity != null) {
                baseActivity.finish()
            }
            return
        }

        // A null style becomes "", so initialStyle and styleConfig are never null.
        val style = device.style
        val styleConfigString = style ?: ""
        this.initialStyle = styleConfigString
        this.styleConfig = styleConfigString

        // Example: "FF8800,64,img.png" gives textColorHex FF8800, transparency 100 and bgImagePath
        // img.png. If the first part is not exactly six characters, none of the three fields is
        // read.
        if (styleConfigString.length > 0) {
            val styleParts = this.styleConfig.split(",")
            val mainColor = styleParts[0]
            if (mainColor.length == 6) {
                try {
                    // parseColor is used only as a check. If it throws, the default colour is
                    // kept, but transparency and path are still parsed.
                    Color.parseColor("#$mainColor")
                    this.textColorHex = styleParts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(TAG, "字体颜色值错误")
                }

                // A non-hex transparency such as "zz" keeps 100 and logs an error. A missing
                // second part is skipped without any log.
                try {
                    if (styleParts.size > 1) {
                        val transStr = styleParts[1]
                        this.transparency = transStr.toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }

                if (styleParts.size > 2) {
                    this.bgImagePath = styleParts[2]
                }
            }
        }
    }

    /**
     * The presenter's view is set again on each resume before repainting. Labels are re-read from
     * LocaleText here rather than once in initData.
     */
    override fun onResume() {
        super.onResume()
        this.presenter.view = this@HCS999FRFStyleFragment
        this.tvPreViewTitle.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        this.tvTDTitle.setText(LocaleText.getText(StringKey.WEATHER_DEW_POINT))
        this.tvFeelLikeTitle.setText(LocaleText.getText(StringKey.WEATHER_APPARENT_TEMPERATURE))
        this.tvHistory.setText(LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD))
        applyTextColor()
    }

    /**
     * Creates the presenter, binds all views, then fills the preview. This must run before
     * onResume, because applyTextColor uses the lateinit views set here.
     */
    override fun initData() {
        this.presenter = SubDeviceStylePresenter()
        this.presenter.view = this@HCS999FRFStyleFragment
        this.topbar = requireView().findViewById<RelativeLayout>(R.id.topbar)
        this.llContent = requireView().findViewById<LinearLayout>(R.id.llContent)
        this.btnPreViewBack = requireView().findViewById<ImageButton>(R.id.btnPreViewBack)
        this.tvPreViewTitle = requireView().findViewById<TextView>(R.id.tvPreViewTitle)
        this.btnPreViewSave = requireView().findViewById<ImageButton>(R.id.btnPreViewSave)
        this.ivTemp = requireView().findViewById<ImageView>(R.id.ivTemp)
        this.ivHumidity = requireView().findViewById<ImageView>(R.id.ivHumidity)
        this.tvBigTemp = requireView().findViewById<TextView>(R.id.tvBigTemp)
        this.tvSmallTemp = requireView().findViewById<TextView>(R.id.tvSmallTemp)
        this.tvTempUnit = requireView().findViewById<TextView>(R.id.tvTempUnit)
        this.ivTempTrend = requireView().findViewById<ImageView>(R.id.ivTempTrend)
        this.tvMinTemp = requireView().findViewById<TextView>(R.id.tvMinTemp)
        this.tvMaxTemp = requireView().findViewById<TextView>(R.id.tvMaxTemp)
        this.tvBigRH = requireView().findViewById<TextView>(R.id.tvBigRH)
        this.tvSmallRH = requireView().findViewById<TextView>(R.id.tvSmallRH)
        this.tvRHUnit = requireView().findViewById<TextView>(R.id.tvRHUnit)
        this.ivHumTrend = requireView().findViewById<ImageView>(R.id.ivHumTrend)
        this.tvMinHumidity = requireView().findViewById<TextView>(R.id.tvMinHumidity)
        this.tvMaxHumidity = requireView().findViewById<TextView>(R.id.tvMaxHumidity)
        this.ivStatus1 = requireView().findViewById<ImageView>(R.id.ivStatus1)
        this.tvTDTitle = requireView().findViewById<TextView>(R.id.tvTDTitle)
        this.tvTD = requireView().findViewById<TextView>(R.id.tvTD)
        this.ivStatus2 = requireView().findViewById<ImageView>(R.id.ivStatus2)
        this.tvFeelLikeTitle = requireView().findViewById<TextView>(R.id.tvFeelLikeTitle)
        this.tvFeelLike = requireView().findViewById<TextView>(R.id.tvFeelLike)
        this.tvSsdHint = requireView().findViewById<TextView>(R.id.tvSsdHint)
        this.comfortIndexView = requireView().findViewById<ComfortIndexView>(R.id.comfortIndexView)
        this.tvHistory = requireView().findViewById<TextView>(R.id.tvHistory)
        this.viewLine1 = requireView().findViewById<View>(R.id.viewLine1)
        this.viewLine2 = requireView().findViewById<View>(R.id.viewLine2)
        this.btnTextColor = requireView().findViewById<ImageButton>(R.id.btnTextColor)
        this.btnBackground = requireView().findViewById<ImageButton>(R.id.btnBackground)
        this.btnTransparent = requireView().findViewById<ImageButton>(R.id.btnTransparent)
        // The top bar is hidden.
        this.topbar.visibility = View.INVISIBLE
        
        val home = Business.mHome
        
        // Business.mHome is asserted non-null. A temperatureUnit of 1 selects Fahrenheit text, and
        // any other value selects Celsius.
        val isFahrenheit = home!!.temperatureUnit == 1
        val unitStr = if (isFahrenheit) LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT) else LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        val mid = Business.mHome
        val tempUnit = mid!!.temperatureUnit
        val currentDewPoint = this.dewPointBase
        val currentHumidity = this.humidityValue

        if (tempUnit == 1) {
            this.tvTempUnit.setText(unitStr)
            this.tvBigTemp.setText("65")
            this.tvSmallTemp.setText(".3")
            val maxTempSpannable = SpannableString(BundleUtils.concatFloat(unitStr, this.maxTempFahrenheitLimit))
            // The span covers only the last character of the built string.
            maxTempSpannable.setSpan(RatioSuperscriptSpan(0.2f, 2), maxTempSpannable.length - 1, maxTempSpannable.length, 17)
            this.tvMaxTemp.setText(maxTempSpannable)
            val minTempSpannable = SpannableString(BundleUtils.concatFloat(unitStr, this.minTempFahrenheitLimit))
            minTempSpannable.setSpan(RatioSuperscriptSpan(0.2f, 2), minTempSpannable.length - 1, minTempSpannable.length, 17)
            this.tvMinTemp.setText(minTempSpannable)
            // Dew Point calculation - Fahrenheit
            val dpFah = AppUtils.calcHumidityFromTable(currentHumidity, currentDewPoint, 1)
            val dpSpan = SpannableString(BundleUtils.concatFloat(unitStr, dpFah))
            dpSpan.setSpan(RatioSuperscriptSpan(0.2f, 2), dpSpan.length - 1, dpSpan.length, 17)
            this.tvTD.setText(dpSpan)
            // Feels Like calculation - Fahrenheit
            val feelsLike = AppUtils.calcPerceivedTemp(currentHumidity, currentDewPoint, 1)
            // setScale(1, 4) rounds half-up to one decimal before the unit is added.
            val feelsSpan = SpannableString(BundleUtils.concatDecimal(BigDecimal(feelsLike).setScale(1, 4), unitStr))
            feelsSpan.setSpan(RatioSuperscriptSpan(0.2f, 2), feelsSpan.length - 1, feelsSpan.length, 17)
            this.tvFeelLike.setText(feelsSpan)
        } else {
            this.tvTempUnit.setText(unitStr)
            this.tvBigTemp.setText("18")
            this.tvSmallTemp.setText(".5")
            val maxTempSpannable = SpannableString(BundleUtils.concatFloat(unitStr, this.maxTempCelsiusLimit))
            maxTempSpannable.setSpan(RatioSuperscriptSpan(0.2f, 2), maxTempSpannable.length - 1, maxTempSpannable.length, 17)
            this.tvMaxTemp.setText(maxTempSpannable)
            val maxTempSpannable2 = SpannableString(BundleUtils.concatFloat(unitStr, this.minTempCelsiusLimit))
            maxTempSpannable2.setSpan(RatioSuperscriptSpan(0.2f, 2), maxTempSpannable2.length - 1, maxTempSpannable2.length, 17)
            this.tvMinTemp.setText(maxTempSpannable2)
            val dpCel = AppUtils.calcHumidityFromTable(currentHumidity, currentDewPoint, 0)
            // The Celsius dew point goes through toString and is rounded to one decimal. The
            // Fahrenheit dew point above is passed to concatFloat unrounded.
            val dpSpan = SpannableString(BundleUtils.concatDecimal(BigDecimal(dpCel.toString()).setScale(1, 4), unitStr))
            dpSpan.setSpan(RatioSuperscriptSpan(0.2f, 2), dpSpan.length - 1, dpSpan.length, 17)
            this.tvTD.setText(dpSpan)
            val feelsCel = AppUtils.calcPerceivedTemp(currentHumidity, currentDewPoint, 0)
            val feelSpan = SpannableString(BundleUtils.concatDecimal(BigDecimal(feelsCel).setScale(1, 4), unitStr))
            feelSpan.setSpan(RatioSuperscriptSpan(0.2f, 2), feelSpan.length - 1, feelSpan.length, 17)
            this.tvFeelLike.setText(feelSpan)
        }
        // tvSmallRH and tvRHUnit get no text here.
        this.tvBigRH.setText(currentHumidity.toString())
        val maxHumSpan = SpannableString(ViewHelpers.concatInt(this.maxHumidityLimit, "%"))
        maxHumSpan.setSpan(RatioSuperscriptSpan(0.2f, 2), maxHumSpan.length - 1, maxHumSpan.length, 17)
        this.tvMaxHumidity.setText(maxHumSpan)
        val minHumSpan = SpannableString(ViewHelpers.concatInt(this.minHumidityLimit, "%"))
        minHumSpan.setSpan(RatioSuperscriptSpan(0.2f, 2), minHumSpan.length - 1, minHumSpan.length, 17)
        this.tvMinHumidity.setText(minHumSpan)
        // The trend icons are fixed images; only their tint changes later.
        this.ivTempTrend.setImageResource(2131690001)
        this.ivHumTrend.setImageResource(2131690000)
        // Comfort index calculations
        val temp = currentDewPoint.toDouble()
        // Worked with the samples: temp 65.3 and humidity 65 give 1 − 0.65 = 0.35, and 0.35 × 0.55
        // = 0.1925. Then (65.3 − 58) × 0.1925 = 1.405, so comfort ≈ 63.89. The sqrt(0.0) term
        // always adds 0. A humidity of −1 is treated as 0.
        val comfort = temp - (temp - 58.0) * ((1 - ((if (currentHumidity == -1) 0 else currentHumidity).toFloat() / 100.0f)) * 0.55) + ((temp - 91.0) * 0.2 * Math.sqrt(0.0))
        // Half-up rounding gives 64 for the hint bands. The view gets comfort.toInt(), which
        // truncates to 63.
        val comfortInt = BigDecimal(comfort).setScale(0, 4).toInt()
        this.comfortIndexView.setComfortIndex(comfort.toInt())
        // Bands run on whole numbers: ≤25, 26–38, 39–50, 51–58, 59–70, 71–75, 76–79, 80–85, ≥86.
        // The sample value 64 lands in the NICE band.
        val resText = if (comfortInt <= 25) {
            LocaleText.getText(StringKey.WEATHER_COLD_4_HINT)
        } else if (26 <= comfortInt && comfortInt < 39) {
            LocaleText.getText(StringKey.WEATHER_COLD_3_HINT)
        } else if (39 <= comfortInt && comfortInt < 51) {
            LocaleText.getText(StringKey.WEATHER_COLD_2_HINT)
        } else if (51 <= comfortInt && comfortInt < 59) {
            LocaleText.getText(StringKey.WEATHER_COLD_1_HINT)
        } else if (59 <= comfortInt && comfortInt < 71) {
            LocaleText.getText(StringKey.WEATHER_NICE_HINT)
        } else if (71 <= comfortInt && comfortInt < 76) {
            LocaleText.getText(StringKey.WEATHER_HOT_1_HINT)
        } else if (76 <= comfortInt && comfortInt < 80) {
            LocaleText.getText(StringKey.WEATHER_HOT_2_HINT)
        } else if (80 <= comfortInt && comfortInt < 86) {
            LocaleText.getText(StringKey.WEATHER_HOT_3_HINT)
        } else if (comfortInt >= 86) {
            LocaleText.getText(StringKey.WEATHER_HOT_4_HINT)
        } else ""

        // The marquee setup runs only when the text changes. A marquee scrolls only while the view
        // is single-line and selected.
        if (this.tvSsdHint.text != resText) {
            this.tvSsdHint.text = resText
            this.tvSsdHint.ellipsize = TextUtils.TruncateAt.MARQUEE
            this.tvSsdHint.setSingleLine()
            this.tvSsdHint.isSelected = true
            this.tvSsdHint.isFocusable = true
            this.tvSsdHint.isFocusableInTouchMode = true
        }
    }

    /**
     * Re-reads both devices from Business. If either is gone, the host activity is finished, and
     * nothing else is reset.
     */
    fun refreshDevices() {
        this.mainDevice = Business.getMainDevice(this.deviceMid)
        if (this.mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            if (baseActivity != null) {
                baseActivity.finish()
                return
            }
            return
        }

        this.subDevice = Business.getSubDevice(this.deviceMid, this.deviceAddr)
        if (this.subDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            if (baseActivity != null) {
                baseActivity.finish()
            }
        }
    }

    /**
     * Parses initialStyle with the same rules as onCreate, starting from the defaults FFFFFF, 100
     * and "". It then compares the results with the current fields. Example: initialStyle "" with
     * the current colour 000000 returns true.
     */
    fun isStyleChanged(): Boolean {
        var currentTextColor = "FFFFFF"
        var currentBgPath = ""
        var currentTransparency = 100

        // The colour must have exactly six characters before any part is parsed. Otherwise all
        // three baseline values keep their defaults.
        if (this.initialStyle.length > 0 && this.initialStyle.split(",")[0].length == 6) {
            val styleParts = this.initialStyle.split(",")

            try {
                Color.parseColor("#" + styleParts[0])
                currentTextColor = styleParts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }

            try {
                if (styleParts.size > 1) {
                    val transStr = styleParts[1]
                    currentTransparency = transStr.toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }

            if (styleParts.size > 2) {
                currentBgPath = styleParts[2]
            }
        }

        // Any one of colour, background path or transparency differing counts as a change.
        if (currentTextColor != this.textColorHex ||
            this.bgImagePath != currentBgPath ||
            this.transparency != currentTransparency) {
            return true
        }

        // A custom background always counts as a change, even when the same file was picked again.
        if (this.bgType == 2) {
            return true
        }

        return false
    }

    /**
     * With no change, it only pops the back stack. bgType 2 starts an upload of customBgPath and
     * sends nothing here. Any other type rebuilds styleConfig and sends it at once.
     */
    fun saveStyle() {
        if (!isStyleChanged()) {
            popBackStack()
            return
        }

        if (this.bgType == 2) {
            this.presenter.uploadFile(this.customBgPath)
        } else {
            this.styleConfig = DeviceViewHelper.concatFive(
                this.textColorHex,
                ",",
                ViewHelpers.toRadixString(16, this.transparency, 16, "toString(...)"),
                ",",
                this.bgImagePath
            )

            // This branch only runs when bgType is not 2, so customPath is always "" here.
            val customPath = if (this.bgType == 2) this.bgImagePath else ""

            // Uses the current home id, the main device's iotId, the new style and the sub-device.
            // mainDevice and subDevice are asserted non-null, which relies on refreshDevices
            // having found both.
            SubDeviceSender.sendSubDevice(
                this@HCS999FRFStyleFragment.presenter as SubDeviceSender,
                com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.currentHomeId(Business),
                this.mainDevice!!.iotId,
                this.styleConfig,
                this.subDevice!!,
                customPath
            )
        }
    }

    /**
     * Calls refreshDevices first, then tints every text, divider and icon with textColorHex. Last,
     * it repaints llContent's background for the current bgType.
     */
    fun applyTextColor() {
        refreshDevices()

        // The hex string has no '#', so it is prefixed here before parsing.
        val textColor = ColorUtils.parseColorString("#", this.textColorHex)

        tvBigTemp.setTextColor(textColor)
        tvSmallTemp.setTextColor(textColor)
        tvTempUnit.setTextColor(textColor)
        tvMaxTemp.setTextColor(textColor)
        tvMinTemp.setTextColor(textColor)
        tvBigRH.setTextColor(textColor)
        tvSmallRH.setTextColor(textColor)
        tvRHUnit.setTextColor(textColor)
        tvMaxHumidity.setTextColor(textColor)
        tvMinHumidity.setTextColor(textColor)
        tvTDTitle.setTextColor(textColor)
        tvTD.setTextColor(textColor)
        tvFeelLikeTitle.setTextColor(textColor)
        tvFeelLike.setTextColor(textColor)
        tvSsdHint.setTextColor(textColor)

        viewLine1.setBackgroundColor(textColor)
        viewLine2.setBackgroundColor(textColor)

        // SRC_IN keeps each icon's shape and replaces its colours with the text colour.
        val filterMode = PorterDuff.Mode.SRC_IN

        ivTemp.setColorFilter(textColor, filterMode)
        ivTempTrend.setColorFilter(textColor, filterMode)
        ivHumidity.setColorFilter(textColor, filterMode)
        ivHumTrend.setColorFilter(textColor, filterMode)
        ivStatus1.setColorFilter(textColor, filterMode)
        ivStatus2.setColorFilter(textColor, filterMode)

        // mutate() stops the filter from reaching other users of the same drawable resource. The
        // one tinted instance is shared by the max-humidity and max-temperature views.
        val upTriangle: Drawable = resources.getDrawable(2131689710).mutate()
        upTriangle.colorFilter = PorterDuffColorFilter(textColor, filterMode)
        // setCompoundDrawables draws with the bounds as given, so they must be set first or the
        // triangle will not show.
        upTriangle.setBounds(0, 0, upTriangle.minimumWidth, upTriangle.minimumHeight)
        tvMaxHumidity.setCompoundDrawables(upTriangle, null, null, null)
        tvMaxTemp.setCompoundDrawables(upTriangle, null, null, null)

        val downTriangle: Drawable = resources.getDrawable(2131689747).mutate()
        downTriangle.colorFilter = PorterDuffColorFilter(textColor, filterMode)
        downTriangle.setBounds(0, 0, downTriangle.minimumWidth, downTriangle.minimumHeight)
        tvMinHumidity.setCompoundDrawables(downTriangle, null, null, null)
        tvMinTemp.setCompoundDrawables(downTriangle, null, null, null)

        // Type 1 with an empty path is drawn from local resources. Type 1 with a path goes through
        // Glide with callback mode 0. Every other type loads customBgPath as a file with callback
        // mode 1.
        if (this.bgType == 1) {
            if (this.bgImagePath.length == 0) {
                val bgBitmap = BitmapFactory.decodeResource(resources, 2131690056)

                val rate = BitmapUtils.defaultValue

                // The built-in bitmap gets the transparency applied, and a second resource bitmap
                // is laid over it.
                val alphaBitmap = BitmapUtils.withAlpha(bgBitmap!!, this.transparency)
                val conditionBitmap = BitmapFactory.decodeResource(resources, 2131689637)
                val finalBitmap = BitmapUtils.overlay(alphaBitmap, conditionBitmap!!)

                llContent.background = BitmapDrawable(resources, finalBitmap)

                // The source bitmaps are recycled once the combined bitmap is set as the
                // background.
                bgBitmap.recycle()
                conditionBitmap.recycle()
                alphaBitmap.recycle()
            } else {
                // The loaded bitmap goes to StyleBitmapCallback, so the background is set after
                // the load finishes rather than in this method.
                val imageRequest = checkLoad(
                    Glide.with(this@HCS999FRFStyleFragment).asBitmap(),
                    this.bgImagePath
                )

                imageRequest.into(StyleBitmapCallback(this@HCS999FRFStyleFragment, 0))
            }
        } else {
            val customImage = getHostContext()

            val bitmapRequest = Glide.with(customImage)
                .asBitmap()
                .load(File(this.customBgPath))

            bitmapRequest.into(StyleBitmapCallback(this@HCS999FRFStyleFragment, 1))
        }
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        goBack()
    }

    /**
     * Only the back key is handled here. Other keys return false and are left to the caller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is handled. Other keys are left to the caller.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }

        // With unsaved changes, a non-cancellable dialog opens: discard uses handler 7 and save
        // uses handler 8. Without changes, the back stack is popped at once.
        if (isStyleChanged()) {
            val dialogBuilder = HintDialog.DialogBuilder(getHostContext())
            dialogBuilder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
            dialogBuilder.setNegativeButton(
                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                StyleClickHandler(this, 7)
            )

            dialogBuilder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                StyleClickHandler(this, 8)
            )

            dialogBuilder.setCancelable(false).show()
        } else {
            popBackStack()
        }
        // The back key is consumed in both branches.
        return true
    }

    companion object {
        const val defaultFlag = 0
    }
}
