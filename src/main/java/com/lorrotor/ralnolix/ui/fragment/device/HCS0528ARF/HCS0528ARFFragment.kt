/*
 * Shows one temperature sub-device of a main device: the current reading split into whole and
 * decimal parts, the recorded maximum and minimum, a status icon, high and low warnings, and a
 * styled background. onCreate parses the id argument and the threshold text, then looks up the
 * device and its panels in Business, finishing the host activity when either device is missing.
 * initData binds the views, creates the presenter and starts the polling thread, which onDestroy
 * interrupts. onResume calls refreshState, which reloads subDevice, subPanel and mainPanel,
 * reparses the style and redraws every view from those fields. dealEventMsg posts FragmentAction
 * tasks when status or home messages arrive.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF

import app.util3.ViewUtils
import app.device.callback.HcsFragmentClickListener
import ui.device.hcc018frf.FragmentAction
import app.anim.parseColorString
import contract.SubDeviceRequestView
import app.device2.EventTypes
import app.device2.ProductModels
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import errors.ExceptionFormatter
import app.bundle.BundleUtils
import app.device3.SubDeviceRequestPresenter
import app.text.span.RatioSuperscriptSpan
import app.sensor.actions.TouchFeedbackListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.bumptech.glide.Glide
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

class HCS0528ARFFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {

    /**
     * Both values come from the "id" argument in onCreate, which has the form mainId_index;
     * "abc_2" gives mainDeviceId "abc" and subDeviceIndex 2. The defaults remain when the argument
     * is null or empty.
     */
    var mainDeviceId: String = ""
    var subDeviceIndex: Int = 1
    private var subDevice: SubDevice? = null
    /**
     * Both panels are reloaded from Business.deviceList on every refreshState. Most of the drawing
     * logic requires both isTakeOn flags to be true before it uses styled colours or numeric
     * values.
     */
    var subPanel: DevicePanel? = null
    var mainPanel: DevicePanel? = null

    lateinit var llContent: LinearLayout
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var btnSettings: ImageButton
    private lateinit var tvSubTitle: TextView
    private lateinit var tvBigTemp: TextView
    private lateinit var tvSmallTemp: TextView
    private lateinit var ivTempStatus: ImageView
    private lateinit var tvTempUnit: TextView
    private lateinit var tvMaxTemp: TextView
    private lateinit var tvMinTemp: TextView
    private lateinit var bgRing: ImageView
    private lateinit var clStatus: ConstraintLayout
    private lateinit var clOffline: ConstraintLayout
    private lateinit var tvDeviceStatus: TextView
    private lateinit var tvMinTempTitle: TextView
    private lateinit var tvMaxTempTitle: TextView
    private lateinit var clHistory: ConstraintLayout
    lateinit var tvHistory: TextView
    private lateinit var warningTextView: WarningTextView

    private var isNewDevice: Boolean = false

    /**
     * These are read from the localized calorific-value text and divided by 10. They stay 0 when
     * that text is empty or fails to parse, and with both at 0 refreshState shows the plain ok
     * icon.
     */
    private var lowThreshold = 0f
    private var highThreshold = 0f

    /**
     * When true and a numeric reading is shown, both the max and min labels show the current
     * display temperature instead of the recorded extremes.
     */
    var useDisplayTemp = false

    /**
     * Started at the end of initData and interrupted in onDestroy, so its life matches the
     * fragment's.
     */
    private val pollingThread: PollingThread = PollingThread(this, 1)
    /**
     * Six hex digits with no leading '#'. refreshState replaces it only with a style entry that
     * Color.parseColor accepts once '#' is added.
     */
    private var styleColor: String = "FFFFFF"
    private var backgroundUrl: String = ""
    /**
     * Overwritten in refreshState by the second style field, parsed as hex, so "80" gives 128.
     */
    var alpha: Int = 100
    /**
     * Used for text and ring tint whenever either panel is missing or not taken on.
     */
    private val defaultColor: String = "CCCCCC"

    /**
     * Resolved once from the application context when the fragment is constructed, so it does not
     * depend on the fragment being attached.
     */
    private val warningColor: Int = RalnolixApp.getContext().getColor(R.color.status_red)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = this.requireArguments().getString("id")
        // Everything before the first '_' is the main device id, and the part after it is parsed
        // as the sub-device index.
        if (id != null && id.isNotEmpty()) {
            mainDeviceId = id.split("_")[0]
            subDeviceIndex = id.split("_")[1].toInt()
        }
        isNewDevice = this.requireArguments().getBoolean("new_device")
        // The text is expected to look like "[250,300]". The brackets are stripped, the text is
        // split on commas, and the first two entries become lowThreshold 25.0 and highThreshold
        // 30.0. Fewer than two entries leaves both at 0.
        val format = LocaleText.getText(StringKey.HCS0528ARF_CALORIFIC_VALUE)
        if (format.isNotEmpty()) {
            val formatArray =
                format.replace("[", "").replace("]", "").split(",").toTypedArray()
            try {
                if (formatArray.size >= 2) {
                    lowThreshold = formatArray[0].toFloat() / 10
                    highThreshold = formatArray[1].toFloat() / 10
                }
            } catch (e: NumberFormatException) {
                Logger2.e(TAG, ExceptionFormatter.format(e))
            }
        }
        // The same lookup repeats in refreshState. It runs here so that the panels are already set
        // before the views are first drawn.
        if (Business.getMainDevice(mainDeviceId) == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.finish()
            } else {
                // Reads the sub-device panel at subDeviceIndex. Both lookups read the shared
                // Business.deviceList.
                subPanel = Business.getSubDevicePanel(
                    Business.deviceList,
                    mainDeviceId,
                    subDeviceIndex,
                    1,
                    0
                )
                mainPanel = Business.getMainDevicePanel(
                    Business.deviceList,
                    mainDeviceId
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the thread started in initData so that it does not keep polling after the fragment
        // is gone.
        pollingThread.interrupt()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every return to the screen, so changes made in settings or history appear
        // without a new event.
        refreshState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that match "msg"/"multi" are handled. Status complete and status change
        // post action 0, a home fragment update posts action 1, and every other action is ignored.
        if (BundleUtils.matches(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_STATUS_COMPLETE || msg.action == Action.UPDATE_STATUS_CHANGE) {
                postTask(FragmentAction(this, 0))
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                postTask(FragmentAction(this, 1))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hcs0528_arf
    }

    override fun initView() {
        // Codes 0, 1 and 2 tell HcsFragmentClickListener which control was tapped. These views are
        // lateinit and assigned in initData, so initData must already have run, or Kotlin throws
        // UninitializedPropertyAccessException.
        ViewUtils.setClickListener(btnBack, HcsFragmentClickListener(0, this))
        ViewUtils.setClickListener(btnSettings, HcsFragmentClickListener(1, this))
        ViewUtils.setClickListener(clHistory, HcsFragmentClickListener(2, this))
        clHistory.setOnTouchListener(TouchFeedbackListener(this, 5))
    }

    override fun initData() {
        // Sets up the presenter and view binding before anything else reads them. initView and
        // refreshState both depend on these lateinit fields being set here.
        presenter = SubDeviceRequestPresenter()
        presenter.view = this
        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSettings = requireView().findViewById(R.id.btn_settings)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        tvBigTemp = requireView().findViewById(R.id.tv_big_temp)
        tvSmallTemp = requireView().findViewById(R.id.tv_small_temp)
        tvTempUnit = requireView().findViewById(R.id.tv_temp_unit)
        tvMinTemp = requireView().findViewById(R.id.tv_min_temp)
        tvMaxTemp = requireView().findViewById(R.id.tv_max_temp)
        ivTempStatus = requireView().findViewById(R.id.iv_temp_status)
        bgRing = requireView().findViewById(R.id.bg_ring)
        clStatus = requireView().findViewById(R.id.cl_status)
        clHistory = requireView().findViewById(R.id.cl_history)
        tvHistory = requireView().findViewById(R.id.tv_history)
        clOffline = requireView().findViewById(R.id.cl_offline)
        requireView().findViewById<ImageView>(2131296911)
        tvDeviceStatus = requireView().findViewById(R.id.tv_device_status)
        tvMinTempTitle = requireView().findViewById(R.id.tv_min_temp_title)
        tvMaxTempTitle = requireView().findViewById(R.id.tv_max_temp_title)
        warningTextView = requireView().findViewById(R.id.warningTextView)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        tvDeviceStatus.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
        tvSubTitle.text = LocaleText.getText(StringKey.POOL_REAL_TIME_TEMPERATURE)
        // The check always looks at sub-device 1, whatever subDeviceIndex is. The retry is
        // requested only for a newly added device whose first sub-device has the sensorHws019WrfV2
        // product code.
        val subDevice1 = Business.getSubDevice(mainDeviceId, 1)
        if ((subDevice1 != null) && (subDevice1.pcode == ProductModels.sensorHws019WrfV2.pCode) && isNewDevice) {
            presenter.retryLater(subDeviceIndex, mainDeviceId)
        }
        pollingThread.start()
    }

    fun refreshState() {
        // Repeats the onCreate lookup so that a device deleted while the screen was hidden
        // finishes the activity. The code after this block still runs and relies on the null
        // checks below.
        if (Business.getMainDevice(mainDeviceId) == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.finish()
            } else {
                subPanel = Business.getSubDevicePanel(
                    Business.deviceList,
                    mainDeviceId,
                    subDeviceIndex,
                    1,
                    0
                )
                mainPanel = Business.getMainDevicePanel(
                    Business.deviceList,
                    mainDeviceId
                )
            }
        }
        val style = subDevice?.style
        if (!style.isNullOrEmpty()) {
            val styles = style.split(",").toTypedArray()
            if ((styles[0].length == 6)) {
                try {
                    Color.parseColor("#" + styles[0])
                    styleColor = styles[0]
                } catch (_: IllegalArgumentException) {
                    Logger2.e(TAG, "字体颜色错误")
                }
            }
            try {
                if (styles.size > 1) alpha = styles[1].toInt(16)
            } catch (_: NumberFormatException) {
                Logger2.e(TAG, "透明度值错误")
            }
            if (styles.size > 2) backgroundUrl = styles[2]
        }

        // The style colour applies only while both panels are taken on. Otherwise every label and
        // the ring use defaultColor, and the warning branches below may still override the main
        // reading's colour.
        val textColor: Int = parseColorString("#",
            if (subPanel != null && mainPanel != null) {
                if (subPanel!!.isTakeOn && mainPanel!!.isTakeOn) {
                    styleColor
                } else {
                    defaultColor
                }
            } else {
                defaultColor
            }
        )
        tvMaxTemp.setTextColor(textColor)
        tvMinTemp.setTextColor(textColor)
        tvMaxTempTitle.setTextColor(textColor)
        tvMinTempTitle.setTextColor(textColor)
        tvSubTitle.setTextColor(textColor)
        tvBigTemp.setTextColor(textColor)
        tvSmallTemp.setTextColor(textColor)
        tvTempUnit.setTextColor(textColor)
        tvDeviceStatus.setTextColor(textColor)
        bgRing.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        // Uses the same condition as the colour choice. An active device gets the remote
        // background if one is configured, and the bundled image if not. An inactive device gets a
        // plain grey background.
        if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn && mainPanel!!.isTakeOn) {
            if (backgroundUrl.isNotEmpty()) {
                Glide.with(this)
                    .asBitmap()
                    .checkLoad(backgroundUrl)
                    .into(FragmentBackgroundTarget(this, 5))
            } else {
                llContent.setBackgroundResource(R.mipmap.coopell_bg)
            }
        } else {
            llContent.setBackgroundResource(R.color.device_gray)
        }

        val mHome: Home = Business.mHome!!
        // A temperatureUnit of 0 selects Celsius, and any other value selects Fahrenheit.
        val temperatureUnit: String = if (mHome.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }
        if (subPanel != null) {
            tvTitle.text = subPanel!!.name
            val weatherSensorWarningParam = subDevice?.getWeatherSensorWarningParam() ?: ""
            val weatherSensorWarningInfo: WarningBean =
                WarningBean.getWarningBeanByParam(weatherSensorWarningParam)
            // Clears earlier hints and loads the device-specific high and low texts before any
            // warning can be switched on below.
            warningTextView.resetHints()
            val highTempWarningText =
                subDevice?.getWarningTextByCode(EventTypes.highTemperatureWarning.code) ?: ""
            warningTextView.DEVICE_TEXT_HIGH_TEMP = highTempWarningText
            val lowTempWarningText =
                subDevice?.getWarningTextByCode(EventTypes.lowTemperatureWarning.code) ?: ""
            warningTextView.DEVICE_TEXT_LOW_TEMP = lowTempWarningText
            tvTempUnit.text = temperatureUnit
            // 1 while a numeric temperature is shown, 0 when offline or showing "HH"/"LL"
            var status = if (mainPanel != null && mainPanel!!.isTakeOn && subPanel!!.isTakeOn
                && subPanel!!.displayTemperature != 5000f
            ) {
                1
            } else {
                0
            }
            if (status == 1) {
                clOffline.visibility = View.GONE
                clStatus.visibility = View.VISIBLE
                bgRing.visibility = View.VISIBLE
                // With no thresholds configured, the icon always stays ok. Warnings then compare
                // the rounded values, so a reading of 29.96 becomes 30.0 and triggers a 30.0 high
                // limit.
                if (lowThreshold == 0f && highThreshold == 0f) {
                    ivTempStatus.setImageResource(R.mipmap.icon_pool_temperature_ok)
                    // 32767 is shown as "HH" and -32768 as "LL", with an empty decimal part.
                    // status is set back to 0, so the max and min labels below do not take the
                    // current reading.
                    if (subPanel!!.displayTemperature == 32767f) {
                        tvBigTemp.text = "HH"
                        tvSmallTemp.text = ""
                        if (weatherSensorWarningInfo.isHighTempOn) {
                            warningTextView.setHighTempWarningOn(true)
                            tvBigTemp.setTextColor(warningColor)
                            tvSmallTemp.setTextColor(warningColor)
                            tvTempUnit.setTextColor(warningColor)
                        }
                        status = 0
                    } else if (subPanel!!.displayTemperature == -32768f) {
                        tvBigTemp.text = "LL"
                        tvSmallTemp.text = ""
                        status = 0
                        if (weatherSensorWarningInfo.isLowTempOn) {
                            warningTextView.setLowTempWarningOn(true)
                            tvBigTemp.setTextColor(warningColor)
                            tvSmallTemp.setTextColor(warningColor)
                            tvTempUnit.setTextColor(warningColor)
                        }
                    } else {
                        // formatTemp rounds half-up to one decimal, so 23.45 gives "23.5". The
                        // last two characters ".5" go to the small label and "23" goes to the big
                        // one. A negative value such as -3.2 splits into "-3" and ".2".
                        val displayTemperatureNum =
                            formatTemp(subPanel!!.displayTemperature).toFloat()
                        val tempHighNum =
                            formatTemp(weatherSensorWarningInfo.displayHighTemp)
                                .toFloat()
                        val tempLowNum =
                            formatTemp(weatherSensorWarningInfo.displayLowTemp).toFloat()
                        val tempFloat: String = displayTemperatureNum.toString()
                        tvBigTemp.text = tempFloat.substring(0, tempFloat.length - 2)
                        tvSmallTemp.text = tempFloat.substring(tempFloat.length - 2, tempFloat.length)

                        // High and low checks are independent. Each recolours the main reading and
                        // the unit in warningColor and turns on its own hint.
                        if (weatherSensorWarningInfo.isHighTempOn && displayTemperatureNum >= tempHighNum) {
                            warningTextView.setHighTempWarningOn(true)
                            tvBigTemp.setTextColor(warningColor)
                            tvSmallTemp.setTextColor(warningColor)
                            tvTempUnit.setTextColor(warningColor)
                        }
                        if (weatherSensorWarningInfo.isLowTempOn && displayTemperatureNum <= tempLowNum) {
                            warningTextView.setLowTempWarningOn(true)
                            tvBigTemp.setTextColor(warningColor)
                            tvSmallTemp.setTextColor(warningColor)
                            tvTempUnit.setTextColor(warningColor)
                        }
                    }
                } else {
                    // With thresholds configured, the icon depends on temperatureF: hotter at or
                    // above highThreshold, colder at or below lowThreshold, ok in between. With
                    // thresholds 25.0 and 30.0, a temperatureF of 31 shows hotter.
                    if (subPanel!!.displayTemperature == 32767f) {
                        tvBigTemp.text = "HH"
                        tvSmallTemp.text = ""
                        ivTempStatus.setImageResource(R.mipmap.icon_pool_temperature_hoter)
                        if (weatherSensorWarningInfo.isHighTempOn) {
                            warningTextView.setHighTempWarningOn(true)
                            tvBigTemp.setTextColor(warningColor)
                            tvSmallTemp.setTextColor(warningColor)
                            tvTempUnit.setTextColor(warningColor)
                        }
                        status = 0
                    } else {
                        if (subPanel!!.displayTemperature == -32768f) {
                            tvBigTemp.text = "LL"
                            tvSmallTemp.text = ""
                            ivTempStatus.setImageResource(R.mipmap.icon_pool_temperature_colder)
                            if (weatherSensorWarningInfo.isLowTempOn) {
                                warningTextView.setLowTempWarningOn(true)
                                tvBigTemp.setTextColor(warningColor)
                                tvSmallTemp.setTextColor(warningColor)
                                tvTempUnit.setTextColor(warningColor)
                            }
                            status = 0
                        } else {
                            // setScale(1, 4) is one decimal with ROUND_HALF_UP, the same rounding
                            // that formatTemp uses.
                            val format = BigDecimal(subPanel!!.displayTemperature.toString())
                                .setScale(1, 4).toString()
                            tvBigTemp.text = format.substring(0, format.length - 2)
                            tvSmallTemp.text = format.substring(format.length - 2, format.length)
                            if (subPanel!!.temperatureF <= lowThreshold) {
                                ivTempStatus.setImageResource(R.mipmap.icon_pool_temperature_colder)
                            } else if (subPanel!!.temperatureF >= highThreshold) {
                                ivTempStatus.setImageResource(R.mipmap.icon_pool_temperature_hoter)
                            } else {
                                ivTempStatus.setImageResource(R.mipmap.icon_pool_temperature_ok)
                            }
                            // These checks compare the unrounded displayTemperature with the raw
                            // limits from WarningBean, unlike the branch without thresholds.
                            if (weatherSensorWarningInfo.isHighTempOn && subPanel!!.displayTemperature >= weatherSensorWarningInfo.displayHighTemp) {
                                warningTextView.setHighTempWarningOn(true)
                                tvBigTemp.setTextColor(warningColor)
                                tvSmallTemp.setTextColor(warningColor)
                                tvTempUnit.setTextColor(warningColor)
                            }
                            if (weatherSensorWarningInfo.isLowTempOn && subPanel!!.displayTemperature <= weatherSensorWarningInfo.displayLowTemp) {
                                warningTextView.setLowTempWarningOn(true)
                                tvBigTemp.setTextColor(warningColor)
                                tvSmallTemp.setTextColor(warningColor)
                                tvTempUnit.setTextColor(warningColor)
                            }
                        }
                    }
                }
            } else {
                // Offline view: both warnings are switched off, the offline panel replaces the
                // status panel, and the ring stays visible.
                tvBigTemp.text = "--"
                tvSmallTemp.text = ""
                status = 0
                warningTextView.setHighTempWarningOn(false)
                warningTextView.setLowTempWarningOn(false)
                clOffline.visibility = View.VISIBLE
                clStatus.visibility = View.GONE
                bgRing.visibility = View.VISIBLE
            }

            // Builds the max label. Sentinel maxima show "HH" or "LL". When a numeric reading is
            // above the recorded maximum, the reading is shown instead. For example, a maximum of
            // 24.0 with a reading of 25.3 shows 25.3 followed by the unit. When the device is
            // inactive, the label shows the current reading if status is 1, and "--" otherwise.
            val text2: String =
                if (mainPanel!!.isTakeOn && subPanel!!.isTakeOn && subPanel!!.maxTemperature != 5000f) {
                    if (useDisplayTemp && status != 0) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else if (subPanel!!.maxTemperature == 32767f) {
                        "HH$temperatureUnit"
                    } else if (subPanel!!.maxTemperature == -32768f) {
                        "LL$temperatureUnit"
                    } else if (status != 0 && subPanel!!.displayTemperature > subPanel!!.maxTemperature) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else {
                        "${BigDecimal(subPanel!!.maxTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    }
                } else {
                    if (useDisplayTemp && status != 0) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else if (status != 0) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else {
                        "--$temperatureUnit"
                    }
                }

            val spannableString = SpannableString(text2)
            // Applies RatioSuperscriptSpan to the final character of the label, which is the last
            // character of the unit text.
            spannableString.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                text2.length - 1,
                text2.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMaxTemp.text = spannableString

            // Mirrors the max label: "HH" or "LL" for sentinel minima, and the current reading
            // when it is below the recorded minimum while status is 1.
            val text3: String =
                if (mainPanel!!.isTakeOn && subPanel!!.isTakeOn && subPanel!!.minTemperature != 5000f) {
                    if (useDisplayTemp && status != 0) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else if (subPanel!!.minTemperature == 32767f) {
                        "HH$temperatureUnit"
                    } else if (subPanel!!.minTemperature == -32768f) {
                        "LL$temperatureUnit"
                    } else if (status != 0 && subPanel!!.displayTemperature < subPanel!!.minTemperature) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else {
                        "${BigDecimal(subPanel!!.minTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    }
                } else {
                    if (useDisplayTemp && status != 0) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else if (status != 0) {
                        "${BigDecimal(subPanel!!.displayTemperature.toString()).setScale(1, 4)}$temperatureUnit"
                    } else {
                        "--$temperatureUnit"
                    }
                }
            val spannableString2 = SpannableString(text3)
            spannableString2.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                text3.length - 1,
                text3.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMinTemp.text = spannableString2
        } else {
            // Without a sub-device panel, only the unit and a "--" placeholder are drawn. The
            // title and the max and min labels keep whatever they showed before.
            warningTextView.resetHints()
            tvTempUnit.text = temperatureUnit
            tvBigTemp.text = "--"
            tvSmallTemp.text = ""
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun formatTemp(temp: Float): String {
            return BigDecimal(temp.toString()).setScale(1, 4).toString()
        }
    }
}
