/*
 * Shows one sub-device's live temperature and humidity panel: current values, min/max, dew point
 * or heat index, apparent temperature and a comfort hint, all tinted and backed according to the
 * sub-device's style string. onCreate turns the "id" argument into deviceId and subIndex and looks
 * both devices up in Business. initData then binds every view, creates the presenter and starts
 * refreshThread, and initView wires listeners onto those views, so it needs initData to have run
 * first. Each onResume calls loadDevices, which re-reads the devices and panels and redraws
 * everything through refreshPanelView. EventBus messages aimed at "multi" become FragmentAction
 * posts on the UI thread.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF

import org.greenrobot.eventbus.Subscribe

import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.text.CheckedChangeHandler
import ui.device.hcc018frf.FragmentAction
import app.text.ViewClickHandler
import contract.SubDeviceRequestView

import app.device3.SubDeviceRequestPresenter
import app.device2.ProductModels
import app.sensor.actions.TouchFeedbackListener
import app.text.span.RatioSuperscriptSpan
import app.util3.ViewUtils

import app.util2.AppUtils
import app.util2.BitmapUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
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
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.ComfortIndexView
import com.bumptech.glide.Glide

import java.math.BigDecimal

import kotlin.math.sqrt

import org.greenrobot.eventbus.ThreadMode

class HCS999FRFFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {
    companion object {
        const val DEFAULT_INDEX = 0
    }


    /**
     * Filled from the "id" argument in onCreate; it stays empty when that argument is missing or
     * empty, and then the Business lookups below run with an empty id.
     */
    var deviceId: String = ""
    /**
     * Defaults to 1 when no "id" argument is given; otherwise it is the number after the
     * underscore.
     */
    var subIndex: Int = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Panel data for this sub-device and for its main device; both are re-fetched by loadDevices
     * on every resume and read by refreshPanelView.
     */
    var subPanel: DevicePanel? = null
    var mainPanel: DevicePanel? = null

    /**
     * Read once in onCreate from the "new_device" argument, which gives false when absent;
     * initData uses it to decide whether to call presenter.retryLater.
     */
    var newDevice: Boolean = false


    lateinit var llContent: LinearLayout

    // 顶部控制栏
    lateinit var btnBack: ImageButton

    lateinit var tvTitle: TextView

    lateinit var btnSettings: ImageButton

    // 实时数据区域
    lateinit var ivTemp: ImageView

    lateinit var ivHumidity: ImageView

    lateinit var tvBigTemp: TextView

    lateinit var tvSmallTemp: TextView

    lateinit var tvTempUnit: TextView

    lateinit var ivTempTrend: ImageView

    lateinit var tvMinTemp: TextView

    lateinit var tvMaxTemp: TextView

    lateinit var tvBigRH: TextView

    lateinit var tvSmallRH: TextView

    lateinit var tvRHUnit: TextView

    lateinit var ivHumTrend: ImageView

    lateinit var tvMinHumidity: TextView

    lateinit var tvMaxHumidity: TextView

    lateinit var ivStatus1: ImageView

    lateinit var tvTDTitle: TextView

    lateinit var tvTD: TextView

    lateinit var tvFeelLikeTitle: TextView

    lateinit var tvFeelLike: TextView

    lateinit var ivStatus2: ImageView

    lateinit var viewLine1: View

    lateinit var viewLine2: View

    lateinit var cbSwitch: CheckBox

    lateinit var comfortIndexView: ComfortIndexView

    lateinit var tvSsdHint: TextView

    lateinit var llHistory: LinearLayout

    lateinit var tvHistory: TextView


    /**
     * When true, each min/max label shows the current reading instead of the stored extreme,
     * whenever that reading is valid.
     */
    var displayTempFirst: Boolean = false
    /**
     * Receives this fragment and the value 4; it is started at the end of initData and interrupted
     * in onDestroy.
     */
    val refreshThread: PollingThread = PollingThread(this@HCS999FRFFragment, 4)
    /**
     * A val fixed to true, so the "alarmEnabled && ..." branches in refreshPanelView depend only
     * on the other conditions.
     */
    val alarmEnabled: Boolean = true
    /**
     * Lets refreshPanelView turn on the heat-index switch only on its first pass, so later
     * refreshes keep whatever the user chose.
     */
    var firstRun: Boolean = true

    /**
     * Replaced by the first part of the style string only when that part is six characters long
     * and parses as a colour; until then text is white.
     */
    var textColorHex: String = "FFFFFF"
    /**
     * Third part of the style string; when non-empty, the background is loaded from it instead of
     * being built from local drawables.
     */
    var backgroundUrl: String = ""
    /**
     * Second part of the style string, parsed as hex (for example "80" gives 128); it is only
     * applied to the locally built background.
     */
    var backgroundAlpha: Int = 100

    /**
     * Grey used for text and icons whenever the sub-panel or main panel is off, or either panel is
     * missing.
     */
    val defaultColorHex: String = "CCCCCC"
    /**
     * This holds the colour applied by the last recolour pass and is compared against the next
     * target colour. 0 means nothing is applied yet: a resolved "#RRGGBB" colour is always
     * opaque, so it never equals 0.
     */
    var lastAppliedColor: Int = 0

    /**
     * Runs on the main thread because of ThreadMode.MAIN and ignores every message whose target is
     * not "multi". Either status action posts FragmentAction code 0, and UPDATE_HOME_FRAGMENT
     * posts code 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (msg.target == "multi") {
            if (msg.action == Action.UPDATE_STATUS_CHANGE || msg.action == Action.UPDATE_STATUS_COMPLETE) {
                runOnUi(FragmentAction(this@HCS999FRFFragment, 0))
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                runOnUi(FragmentAction(this@HCS999FRFFragment, 1))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dd_rfsg
    }

    /**
     * Assumes initData has already assigned the lateinit views; reaching this earlier would throw.
     * The back and settings buttons and the history row share one ViewClickHandler type, told
     * apart by codes 0, 1 and 2.
     */
    override fun initView() {
        ViewUtils.setClickHandler(btnBack, ViewClickHandler(this@HCS999FRFFragment, 0))
        ViewUtils.setClickHandler(btnSettings, ViewClickHandler(this@HCS999FRFFragment, 1))
        cbSwitch.setOnCheckedChangeListener(CheckedChangeHandler(this@HCS999FRFFragment, 0))
        ViewUtils.setClickHandler(llHistory, ViewClickHandler(this@HCS999FRFFragment, 2))

        // The history row gets a touch listener on top of its click handler, created with this
        // fragment and the value 10.
        llHistory.setOnTouchListener(
                TouchFeedbackListener(
                        this@HCS999FRFFragment,
                        10
                )
        )
    }

    /**
     * Expects the "id" argument in the form "deviceId_subIndex", so "A1_2" gives deviceId "A1" and
     * subIndex 2. If either device cannot be found, the hosting activity is finished and no panels
     * are loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle = requireArguments()

        val idStr: String? = args.getString("id")

        // 解析 ID 和 Index，格式为 "deviceId_subIndex"
        if (!idStr.isNullOrEmpty()) {
            // Only the first two pieces are used: "A1_2_9" still gives "A1" and 2.
            val split: List<String> = idStr.split("_")
            deviceId = split[0]
            subIndex = split[1].toInt()
        }

        newDevice = args.getBoolean("new_device")

        val business = Business
        mainDevice = business.getMainDevice(deviceId)

        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
            return
        }


        subDevice = business.getSubDevice(deviceId, subIndex)

        if (subDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
            return
        }

        // The sub-panel lookup passes 1 and DEFAULT_INDEX alongside the id and index; the main
        // panel needs only the id.
        subPanel = business.getSubDevicePanel(business.deviceList, deviceId, subIndex, 1, DEFAULT_INDEX)
        mainPanel = business.getMainDevicePanel(business.deviceList, deviceId)
    }


    /**
     * Stops the polling thread started in initData, so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshThread.interrupt()
    }

    /**
     * Re-attaches this fragment as the presenter's view and sets the two localized titles on every
     * resume, then reloads and redraws from current Business data.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this@HCS999FRFFragment
        tvFeelLikeTitle.text = LocaleText.getText(StringKey.WEATHER_APPARENT_TEMPERATURE)

        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)

        loadDevices()
    }

    /**
     * Must run once the fragment's view exists, since every requireView call throws otherwise. It
     * also relies on deviceId, subIndex, newDevice and mainDevice already being set by onCreate.
     */
    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter.view = this@HCS999FRFFragment

        llContent = requireView().findViewById(R.id.ll_content)

        // 顶部控制栏
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSettings = requireView().findViewById(R.id.btn_settings)

        // 实时数据区域
        ivTemp = requireView().findViewById(R.id.iv_temp)
        ivHumidity = requireView().findViewById(R.id.iv_humidity)
        tvBigTemp = requireView().findViewById(R.id.tv_big_temp)
        tvSmallTemp = requireView().findViewById(R.id.tv_small_temp)
        tvTempUnit = requireView().findViewById(R.id.tv_temp_unit)
        ivTempTrend = requireView().findViewById(R.id.iv_temp_trend)
        tvMinTemp = requireView().findViewById(R.id.tv_min_temp)
        tvMaxTemp = requireView().findViewById(R.id.tv_max_temp)
        tvBigRH = requireView().findViewById(R.id.tv_big_rh)
        tvSmallRH = requireView().findViewById(R.id.tv_small_rh)
        tvRHUnit = requireView().findViewById(R.id.tv_rh_unit)
        ivHumTrend = requireView().findViewById(R.id.iv_hum_trend)
        tvMinHumidity = requireView().findViewById(R.id.tv_min_humidity)
        tvMaxHumidity = requireView().findViewById(R.id.tv_max_humidity)
        ivStatus1 = requireView().findViewById(R.id.iv_status1)

        tvTDTitle = requireView().findViewById(R.id.tv_tdTitle)
        tvTD = requireView().findViewById(R.id.tv_td)
        tvFeelLikeTitle = requireView().findViewById(R.id.tv_feelLikeTitle)
        tvFeelLike = requireView().findViewById(R.id.tv_feelLike)
        ivStatus2 = requireView().findViewById(R.id.iv_status2)
        viewLine1 = requireView().findViewById(R.id.view_line1)
        viewLine2 = requireView().findViewById(R.id.view_line2)
        cbSwitch = requireView().findViewById(R.id.cb_switch)
        comfortIndexView = requireView().findViewById(R.id.weatherDisplayView)
        tvSsdHint = requireView().findViewById(R.id.tv_ssd_hint)

        llHistory = requireView().findViewById(R.id.ll_history)
        tvHistory = requireView().findViewById(R.id.tv_history)


        // Always checks the first sub-device (index 1) of this main device, whatever subIndex is
        // shown.
        val focus = Business.getSubDevice(deviceId, DEFAULT_INDEX + 1)

        // presenter.retryLater is called only for a newly added device whose first sub-device has
        // the switchHws388WrfV7Alt model code.
        if (mainDevice != null && focus != null && focus.modelCode == ProductModels.switchHws388WrfV7Alt.modelCode) {
            if (newDevice) {
                presenter.retryLater(subIndex, deviceId)
            }
        }


        // Started here and nowhere else in this class; onDestroy interrupts it.
        refreshThread.start()
    }


    /**
     * Repeats onCreate's lookups so the screen reflects the latest Business state. A device
     * removed in the meantime finishes the activity before any view is touched, and
     * refreshPanelView runs only when both devices exist.
     */
    fun loadDevices() {
        val business = Business
        mainDevice = business.getMainDevice(deviceId)

        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
            return
        }

        subDevice = business.getSubDevice(deviceId, subIndex)

        if (subDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
            return
        }

        subPanel = business.getSubDevicePanel(business.deviceList, deviceId, subIndex, 1, DEFAULT_INDEX)
        mainPanel = business.getMainDevicePanel(business.deviceList, deviceId)

        refreshPanelView()


    }

    /**
     * Redraws the whole panel in five steps: parse the style string, recolour text and icons if
     * the target colour changed, set the background, fill the temperature and humidity values,
     * then compute the derived readings and the comfort hint. Style values persist in fields, so a
     * later style with fewer parts keeps earlier values.
     */
    fun refreshPanelView() {
        val panel = subPanel
        val main = mainPanel

        // 如果 subDevice 为 null，style 也就为 null，跳过后续解析
        val modelStyle = subDevice?.style
        // Style is a comma-separated string: text colour, background alpha in hex, background URL,
        // in that order. For example "FF8800,80,x" sets orange text, alpha 128 and URL "x".
        if (!modelStyle.isNullOrEmpty()) {
            val styleParts = modelStyle.split(",")
            val textColor = styleParts[0]
            // A colour is accepted only if it has six characters and Color.parseColor accepts it
            // with a "#" prefix; otherwise textColorHex keeps its previous value and the error is
            // logged.
            if (textColor.length == 6) {
                if (try { Color.parseColor("#$textColor") } catch (e: IllegalArgumentException) {
                                    Logger2.logError(TAG, "字体颜色错误")
                                    null
                            } != null) {
                    textColorHex = textColor
                }
            }

            try {
                if (styleParts.size > 1) {
                    // Parsed as base 16, so "FF" gives 255 and "64" gives 100; an unparsable value
                    // is logged and the old alpha stays.
                    backgroundAlpha = styleParts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (styleParts.size > 2) {
                backgroundUrl = styleParts[2]
            }
        }


        // The style colour is used only when both panels exist and both are on; in every other
        // case the grey default applies.
        val currentColor: String = if (panel != null && main != null && panel.isTakeOn) {
            if (main.isTakeOn) textColorHex else defaultColorHex
        } else {
            defaultColorHex
        }


        // Both candidate strings are six-digit hex, so this parse yields an opaque colour that can
        // be compared with lastAppliedColor.
        val targetColor = Color.parseColor("#$currentColor")

        // Re-tinting about twenty views and rebuilding two drawables happens on the first refresh
        // and then only when the colour actually changes between refreshes.
        if (targetColor != lastAppliedColor) {
            // 1. 文字颜色
            tvBigTemp.setTextColor(targetColor)
            tvSmallTemp.setTextColor(targetColor)
            tvTempUnit.setTextColor(targetColor)
            tvMaxTemp.setTextColor(targetColor)
            tvMinTemp.setTextColor(targetColor)
            tvBigRH.setTextColor(targetColor)
            tvSmallRH.setTextColor(targetColor)
            tvRHUnit.setTextColor(targetColor)
            tvMaxHumidity.setTextColor(targetColor)
            tvMinHumidity.setTextColor(targetColor)
            tvTDTitle.setTextColor(targetColor)
            tvTD.setTextColor(targetColor)
            tvFeelLikeTitle.setTextColor(targetColor)
            tvFeelLike.setTextColor(targetColor)
            tvSsdHint.setTextColor(targetColor)

            viewLine1.setBackgroundColor(targetColor)
            viewLine2.setBackgroundColor(targetColor)

            // 2. 图标染色
            val iconMode = PorterDuff.Mode.SRC_IN
            ivTemp.setColorFilter(targetColor, iconMode)
            ivTempTrend.setColorFilter(targetColor, iconMode)
            ivHumidity.setColorFilter(targetColor, iconMode)
            ivHumTrend.setColorFilter(targetColor, iconMode)
            ivStatus1.setColorFilter(targetColor, iconMode)
            ivStatus2.setColorFilter(targetColor, iconMode)

            // 3. 最大值/最小值图标染色
            // max 图标
            val maxDrawable = resources.getDrawable(R.drawable.svg_temp_max_1).mutate().apply {
                // mutate() gives this drawable its own state, so the colour filter does not spread
                // to other users of the same resource.
                colorFilter = PorterDuffColorFilter(targetColor, iconMode)
                // setCompoundDrawables uses the drawable's current bounds, so without them the
                // icon would be drawn with empty bounds.
                setBounds(0, 0, minimumWidth, minimumHeight) // 确保图标正常显示
            }
            // One drawable instance is shared by the humidity and temperature labels, so both
            // always carry the same tint.
            tvMaxHumidity.setCompoundDrawables(maxDrawable, null, null, null)
            tvMaxTemp.setCompoundDrawables(maxDrawable, null, null, null)

            // min 图标
            val minDrawable = resources.getDrawable(R.drawable.svg_temp_min_1).mutate().apply {
                colorFilter = PorterDuffColorFilter(targetColor, iconMode)
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            tvMinHumidity.setCompoundDrawables(minDrawable, null, null, null)
            tvMinTemp.setCompoundDrawables(minDrawable, null, null, null)

            lastAppliedColor = targetColor
        }

        // Only a present, switched-on sub-panel gets a styled background; a missing or
        // switched-off panel gets the off drawable.
        if (panel != null) {
            if (panel.isTakeOn) {
                if (backgroundUrl.isNotEmpty()) {
                    // The remote image is handed to a FragmentBackgroundTarget created with this
                    // fragment and the value 8; backgroundAlpha is not passed on this path.
                    val requestBuilder = Glide.with(this).asBitmap()
                    requestBuilder.checkLoad(backgroundUrl).into(FragmentBackgroundTarget(this@HCS999FRFFragment, 8))
                } else {
                    // 使用本地 R.drawable 资源
                    val backgroundBitmap = BitmapFactory.decodeResource(
                            this.resources,
                            R.drawable.rfsg_background_default
                    )
                    // The default background is combined with backgroundAlpha first, and then the
                    // note image is laid over it.
                    val rfsgBgBmpDrop = BitmapUtils.withAlpha(
                            backgroundBitmap!!,
                            this.backgroundAlpha
                    )

                    val RfsgAssetBgNoteDefault =
                            BitmapFactory.decodeResource(this.resources, R.drawable.rfsg_background_note_default)


                    val rfsgBgBmp =
                            BitmapUtils.overlay(rfsgBgBmpDrop, RfsgAssetBgNoteDefault!!)
                    llContent.background = BitmapDrawable(resources, rfsgBgBmp)


                    // Only rfsgBgBmp is kept by the BitmapDrawable, so the three input bitmaps are
                    // recycled once it has been built.
                    backgroundBitmap.recycle()
                    RfsgAssetBgNoteDefault.recycle()

                    rfsgBgBmpDrop.recycle()
                }
            } else {
                llContent.setBackgroundResource(R.drawable.rfsg_background_off)
            }
        } else {
            llContent.setBackgroundResource(R.drawable.rfsg_background_off)
        }


        // Without a sub-panel, the title and every reading keep whatever they showed before.
        if (panel != null) {
            tvTitle.text = panel.name

            //温湿度报警数据
            WarningBean.getWarningBeanByParam(subDevice!!.getWeatherSensorWarningParam())

            val business = Business
            val mHome = business.mHome!!

            // temperatureUnit 0 selects the Celsius text; any other value selects Fahrenheit. The
            // same unit text is appended to every temperature string below.
            val ts = if (mHome.temperatureUnit == 0) {
                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
            } else {
                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
            }

            tvTempUnit.text = ts


            // success becomes true only when a real current temperature is shown. It controls
            // whether the min/max labels may fall back to the current reading, and it needs main
            // to be non-null and both panels on.
            val success = if (main != null && main.isTakeOn && panel.isTakeOn && panel.displayTemperature != 5000f) {
                // 32767 shows "HH" and -32768 shows "LL"; 5000, or any panel being off, shows
                // "--". Other values go through the float's string form, so 25.35f rounds half up
                // to "25.4" rather than using its inexact binary value.
                if (panel.displayTemperature == 32767f) {
                    tvBigTemp.text = "HH"
                    tvSmallTemp.text = ""
                    false
                } else if (panel.displayTemperature != -32768f) {
                    // 使用 BigDecimal 保证精度
                    val tna = BigDecimal(panel.displayTemperature.toString()).setScale(1, 4).toString()

                    // "25.3" -> 取出 "25" 和 ".3"
                    tvBigTemp.text = tna.substring(0, tna.length - 2)
                    // Rounding to one decimal always leaves the point and one digit at the end, so
                    // "25.3" splits into "25" and ".3", and "-4.0" into "-4" and ".0".
                    tvSmallTemp.text = tna.substring(tna.length - 2, tna.length)
                    true
                } else {
                    tvBigTemp.text = "LL"
                    tvSmallTemp.text = ""
                    false
                }
            } else {
                tvBigTemp.text = "--"
                tvSmallTemp.text = ""
                false
            }


            // With both panels on and a usable max, the markers map to "HH" or "LL". A current
            // reading above the stored max is shown instead, so a current 27.2 with max 26.8
            // displays 27.2. When a panel is off or the max is 5000, the current reading is shown
            // if valid, else "--".
            val mqs = if (main!!.isTakeOn && panel.isTakeOn && panel.maxTemperature != 5000f) {
                if (displayTempFirst && success) {
                    "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
                } else if (panel.maxTemperature == 32767f) {
                    "HH" + ts
                } else if (panel.maxTemperature == -32768f) {
                    "LL" + ts
                } else if (alarmEnabled && success && panel.displayTemperature > panel.maxTemperature) {
                    "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
                } else {
                    "${BigDecimal(panel.maxTemperature.toString()).setScale(1, 4)}$ts"
                }
            } else if (displayTempFirst && success) {
                "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
            } else if (alarmEnabled && success) {
                "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
            } else {
                "--" + ts
            }
            val spannableStringBuilder = SpannableString(mqs)
            // The span covers only the final character of the string, which is the last character
            // of the unit text here.
            spannableStringBuilder.setSpan(RatioSuperscriptSpan(0.2f, 2), mqs.length - 1, mqs.length, 17)
            tvMaxTemp.text = spannableStringBuilder


            // Mirrors the max branch: a current reading below the stored minimum replaces it, so a
            // current 18.0 with min 18.5 displays 18.0.
            val mins = if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.minTemperature != 5000f) {
                if (displayTempFirst && success) {
                    "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
                } else if (panel.minTemperature == 32767f) {
                    "HH" + ts
                } else if (panel.minTemperature == -32768f) {
                    "LL" + ts
                } else if (alarmEnabled && success && panel.displayTemperature < panel.minTemperature) {
                    "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
                } else {
                    "${BigDecimal(panel.minTemperature.toString()).setScale(1, 4)}$ts"
                }
            } else if (displayTempFirst && success) {
                "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
            } else if (alarmEnabled && success) {
                "${BigDecimal(panel.displayTemperature.toString()).setScale(1, 4)}$ts"
            } else {
                "--" + ts
            }

            val spannableStringBuilder1 = SpannableString(mins)
            spannableStringBuilder1.setSpan(RatioSuperscriptSpan(0.2f, 2), mins.length - 1, mins.length, 17)
            tvMinTemp.text = spannableStringBuilder1


            // 湿度显示
            val humResult =
                    if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.humidity != -1) {
                        // -1 marks a missing humidity; only the whole-number value goes into
                        // tvBigRH, and tvSmallRH and tvRHUnit are left untouched.
                        tvBigRH.text = panel.humidity.toString()
                        true
                    } else {
                        tvBigRH.text = "--"
                        false
                    }



            // Same rules as the temperature extremes, without the HH/LL markers. A current 65 with
            // max 60 shows "65%", and an unusable value shows "--%" whose last character, the %,
            // gets the span.
            val hums = if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.maxHumidity != -1) {
                if (displayTempFirst && humResult) {
                    "${panel.humidity}%"
                } else if (alarmEnabled && humResult && panel.humidity > panel.maxHumidity) {
                    "${panel.humidity}%"
                } else {
                    "${panel.maxHumidity}%"
                }
            } else if (displayTempFirst && humResult) {
                "${panel.humidity}%"
            } else if (alarmEnabled && humResult) {
                "${panel.humidity}%"
            } else {
                "--%"
            }
            val spannableStringBuilder11 = SpannableString(hums)
            spannableStringBuilder11.setSpan(RatioSuperscriptSpan(0.2f, 2), hums.length - 1, hums.length, 17)
            tvMaxHumidity.text = spannableStringBuilder11


            // A current humidity below the stored minimum replaces it, so a current 30 with min 35
            // shows "30%".
            val minHum = if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.minHumidity != -1) {
                if (displayTempFirst && humResult) {
                    "${panel.humidity}%"
                } else if (alarmEnabled && humResult && panel.humidity < panel.minHumidity) {
                    "${panel.humidity}%"
                } else {
                    "${panel.minHumidity}%"
                }
            } else if (displayTempFirst && humResult) {
                "${panel.humidity}%"
            } else if (alarmEnabled && humResult) {
                "${panel.humidity}%"
            } else {
                "--%"
            }

            val spannableStringBuilder12 = SpannableString(minHum)
            spannableStringBuilder12.setSpan(RatioSuperscriptSpan(0.2f, 2), minHum.length - 1, minHum.length, 17)
            tvMinHumidity.text = spannableStringBuilder12


            if (mainPanel!!.isTakeOn && panel.isTakeOn) {
                // Trend 2 shows the up arrow and 3 the down arrow; any other value hides the icon
                // with INVISIBLE, which keeps its layout space. The humidity trend below reuses
                // the same two temperature arrows.
                when (panel.temperatureTrend) {
                    2 -> {
                        ivTempTrend.visibility = View.VISIBLE
                        ivTempTrend.setImageResource(R.drawable.svg_temp_up)
                    }

                    3 -> {
                        ivTempTrend.visibility = View.VISIBLE
                        ivTempTrend.setImageResource(R.drawable.svg_temp_down)
                    }

                    else -> ivTempTrend.visibility = View.INVISIBLE
                }
                when (panel.humidityTrend) {
                    2 -> {
                        ivHumTrend.visibility = View.VISIBLE
                        ivHumTrend.setImageResource(R.drawable.svg_temp_up)
                    }

                    3 -> {
                        ivHumTrend.visibility = View.VISIBLE
                        ivHumTrend.setImageResource(R.drawable.svg_temp_down)
                    }

                    else -> ivHumTrend.visibility = View.INVISIBLE
                }
            } else {
                ivTempTrend.visibility = View.INVISIBLE
                ivHumTrend.visibility = View.INVISIBLE
            }


            // Runs once per fragment instance. If a heat index can be computed from valid
            // Fahrenheit temperature and humidity, the switch is checked, which also fires the
            // listener set in initView when the state changes.
            if (firstRun) {
                firstRun = false
                var rq = -1.0
                if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.temperatureF != 5000f && panel.temperatureF != 32767f && panel.temperatureF != -32768f && panel.humidity != -1) {
                    rq = AppUtils.calcHeatIndexTable(
                            panel.humidity,
                            panel.temperatureF,
                            business.mHome!!.temperatureUnit
                    )
                }

                if (rq != -1.0) {
                    cbSwitch.isChecked = true
                }
            }


            // The unchecked switch shows the dew point and the checked switch shows the heat
            // index. Both need both panels on, temperatureF not 5000, 32767 or -32768, and
            // humidity not -1.
            if (!cbSwitch.isChecked) {
                tvTDTitle.text = LocaleText.getText(
                        StringKey.WEATHER_DEW_POINT
                )

                val sdt = if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.temperatureF != 5000f && panel.temperatureF != 32767f && panel.temperatureF != -32768f && panel.humidity != -1
                ) {
                    val k = AppUtils.calcHumidityFromTable(
                            panel.humidity,
                            panel.temperatureF,
                            business.mHome!!.temperatureUnit
                    )
                    // -1f from calcHumidityFromTable means no value and shows "--"; otherwise it
                    // is rounded to one decimal through its string form.
                    if ((k == -1f)) ("--" + ts) else ("${BigDecimal(k.toString()).setScale(1, 4)}$ts")
                } else {
                    "--" + ts
                }
                val spannableStringBuilder13 = SpannableString(sdt)
                spannableStringBuilder13.setSpan(RatioSuperscriptSpan(0.2f, 2), sdt.length - 1, sdt.length, 17)
                tvTD.text = spannableStringBuilder13
            } else {
                tvTDTitle.text = LocaleText.getText(
                        StringKey.WEATHER_HEAT_INDEX
                )

                val tzs = if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.temperatureF != 5000f && panel.temperatureF != 32767f && panel.temperatureF != -32768f && panel.humidity != -1
                ) {
                    val k = AppUtils.calcHeatIndexTable(
                            panel.humidity,
                            panel.temperatureF,
                            business.mHome!!.temperatureUnit
                    )

                    // -1.0 means no heat index. BigDecimal(k) starts from the double's exact
                    // binary value, so a number printed as ending in 5 at the second decimal may
                    // round down.
                    if ((k == -1.0)) {
                        "--" + ts
                    } else {
                        "${BigDecimal(k).setScale(1, 4)}$ts"
                    }
                } else {
                    "--" + ts
                }

                val spannableStringBuilder13 = SpannableString(tzs)
                spannableStringBuilder13.setSpan(RatioSuperscriptSpan(0.2f, 2), tzs.length - 1, tzs.length, 17)
                tvTD.text = spannableStringBuilder13
            }

            val bArr =
                    if (mainPanel!!.isTakeOn && panel.isTakeOn && panel.temperatureF != 5000f && panel.temperatureF != 32767f && panel.temperatureF != -32768f && panel.humidity != -1
                    ) {

                    // Apparent temperature uses the same validity checks and the home's unit; it
                    // has no -1 check of its own, so whatever calcPerceivedTemp returns is shown.
                    val perceivedTemp = AppUtils.calcPerceivedTemp(
                            panel.humidity,
                            panel.temperatureF,
                            business.mHome!!.temperatureUnit
                    )

                    "${BigDecimal(perceivedTemp).setScale(1, 4)}$ts"
                } else {
                    "--" + ts
                }


            val spannableStringBuilder16 = SpannableString(bArr)
            spannableStringBuilder16.setSpan(RatioSuperscriptSpan(0.2f, 2), bArr.length - 1, bArr.length, 17)
            tvFeelLike.text = spannableStringBuilder16



            // When any input is unusable, the comfort gauge is hidden and redrawn, and the hint is
            // cleared.
            if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.temperatureF == 5000f || panel.temperatureF == 32767f || panel.temperatureF == -32768f || panel.humidity == -1
            ) {
                comfortIndexView.showIndex = false
                comfortIndexView.postInvalidate()
                tvSsdHint.text = ""
            } else {
                val hdu = panel.humidity
                val hdu1 = if (hdu == -1) 0 else hdu


                // The comfort index always works in Fahrenheit, whatever unit the home displays.
                val fa = panel.temperatureF

                // 舒适度指数：基于华氏温度与相对湿度
                val temp1 = fa - (fa - 58.0) * ((1 - hdu1 / 100.0f) * 0.55)


                // sqrt(0.0F) is 0, so this added term is always zero and temp2 equals temp1. With
                // 80°F and 50% humidity, temp1 = 80 - 22 × 0.275 = 73.95.
                val temp2 = temp1 + (0.20 * ((fa - 91.0) * sqrt(0.0F)))

                // Rounded half up to a whole number, so 73.95 becomes 74, which falls in the 71–75
                // band and picks WEATHER_HOT_1_HINT.
                val ssd = BigDecimal(temp2).setScale(0, 4).toInt()


                comfortIndexView.setComfortIndex(ssd)

                val content: String


                // Because ssd is an Int, these bands cover every value: ≤25, 26–38, 39–50, 51–58,
                // 59–70, 71–75, 76–79, 80–85 and ≥86, from coldest to hottest hint.
                if (ssd <= 25) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_COLD_4_HINT
                    )
                } else if (26 <= ssd && ssd < 39) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_COLD_3_HINT
                    )
                } else if (39 <= ssd && ssd < 51) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_COLD_2_HINT
                    )
                } else if (51 <= ssd && ssd < 59) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_COLD_1_HINT
                    )
                } else if (59 <= ssd && ssd < 71) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_NICE_HINT
                    )
                } else if (71 <= ssd && ssd < 76) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_HOT_1_HINT
                    )
                } else if (76 <= ssd && ssd < 80) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_HOT_2_HINT
                    )
                } else if (80 <= ssd && ssd < 86) {
                    content = LocaleText.getText(
                            StringKey.WEATHER_HOT_3_HINT
                    )
                } else {
                    content = if (ssd >= 86) {
                        LocaleText.getText(
                                StringKey.WEATHER_HOT_4_HINT
                        )
                    } else {
                        ""
                    }
                }

                // The marquee setup is applied only when the hint text actually changes, so
                // repeated refreshes with the same comfort band do not re-apply it.
                if (tvSsdHint.text != content) {
                    tvSsdHint.text = content
                    tvSsdHint.ellipsize = TextUtils.TruncateAt.MARQUEE
                    tvSsdHint.setSingleLine()
                    // A marquee TextView only scrolls while selected, and focusability is set
                    // alongside so the long hint can scroll instead of staying cut off.
                    tvSsdHint.isSelected = true
                    tvSsdHint.isFocusable = true
                    tvSsdHint.isFocusableInTouchMode = true
                }
            }
        }
    }
}
