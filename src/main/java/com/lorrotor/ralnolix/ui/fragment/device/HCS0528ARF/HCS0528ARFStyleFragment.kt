/*
 * Lets the user preview and change how one sub-device's page looks (text color, a transparency
 * value and a background) and stores the result as a comma-separated style string. onCreate finds
 * the main and sub device from the fragment arguments and splits the stored style into
 * textColorHex, transparency and backgroundPath. initData binds the views and shows a fixed sample
 * reading, and onResume and background-change events repaint through applyColorsAndBackground.
 * Back and save both compare the current fields with savedStyle through hasUnsavedChanges. Saving
 * either hands a custom local image to the presenter for upload or sends the style string with
 * SubDeviceSender; notifyMessage takes a file path and rebuilds the style from it.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.Subscribe
import app.device.callback.BackgroundImageTarget
import app.device.callback.StyleClickHandler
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
import errors.ExceptionFormatter
import app.device3.SubDeviceStylePresenter
import app.dispatch.DispatchRunnable
import app.base.ShareCallback
import app.base.SubDeviceSender
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import java.io.File

class HCS0528ARFStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    /**
     * Sub-device address from the "addr" argument; with deviceMid it picks the one sub-device this
     * page edits and filters incoming background events.
     */
    var subDeviceAddr = 0
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    lateinit var llContent: LinearLayout
    lateinit var topbar: RelativeLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var btnBackground: ImageButton
    lateinit var tvSubTitle: TextView
    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var tvTempUnit: TextView
    lateinit var tvMaxTemp: TextView
    lateinit var ivTempStatus: ImageView
    lateinit var tvHistory: TextView
    lateinit var tvMinTempTitle: TextView
    lateinit var tvMaxTempTitle: TextView
    lateinit var tvMinTemp: TextView
    lateinit var bgRing: ImageView
    lateinit var tvDeviceStatus: TextView
    var deviceMid = ""
    var styleConfig = ""
    /**
     * Style string as loaded in onCreate. It is never changed here, so it stays the baseline that
     * hasUnsavedChanges compares against.
     */
    private var savedStyle = ""
    private var backgroundPath = ""
    private var customBackgroundPath = ""
    /**
     * 1 means backgroundPath is used (an empty path gives the default drawable); 2 means
     * customBackgroundPath is loaded as a local File. Events can set other values, which
     * applyColorsAndBackground treats like 2.
     */
    private var backgroundType = 1
    /**
     * Six hex digits with no '#'; applyColorsAndBackground adds the '#' before parsing.
     */
    var textColorHex = "FFFFFF"
    /**
     * Held as an Int but written and read as hex, so the default 100 is stored as "64".
     */
    var transparency = 100
    val backgroundList: ArrayList<BackgroundBean> = ArrayList()

    /**
     * Filled in onCreate from localized text in tenths; both stay 0 if that text is empty or
     * malformed, and initData treats that as having no range.
     */
    private var minValue = 0f
    private var maxValue = 0f
    /**
     * Fixed sample value that initData checks against minValue and maxValue to pick the status
     * icon.
     */
    private val thresholdTemp = 65.3f
    private val maxCelsius = 23.5f
    private val minCelsius = 15.0f
    private val maxFahrenheit = 74.3f
    private val minFahrenheit = 59.0f

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        popBackStack()
    }

    /**
     * Only the back key is consumed. Any other key returns false so the host can handle it, and
     * back always returns true, even when a dialog is shown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) = if (keyCode != KeyEvent.KEYCODE_BACK) {
        false
    } else {
        if (!hasUnsavedChanges()) {
            popBackStack()
        } else {
            val dialogBuilder = HintDialog.DialogBuilder(getHostContext())
            dialogBuilder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
            dialogBuilder.setLeftButton(
                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                StyleClickHandler(this, 7)
            )
            dialogBuilder.setRightButton(
                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                StyleClickHandler(this, 8)
            )
            // Not cancelable, so the user must choose one of the two buttons; each button runs a
            // StyleClickHandler with its own code.
            dialogBuilder.setCancelable(false).show()
        }
        true
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // The first branch wins for every "single" message, even when its action doesn't match.
        // UPDATE_HOME_FRAGMENT is therefore handled only in messages whose mode is not "single".
        when {
            msg.mode == "single" -> {
                // Payload: data1 is the device mid, data2 the sub address, data3 a path, data4 the
                // background type and data5 the full background list. The casts throw if a sender
                // uses other types.
                if (msg.target == TAG && msg.action == Action.CHANGE_DEVICE_BG) {
                    val mid = msg.data1 as String
                    val subAddr = msg.data2 as Int
                    val path = msg.data3 as String
                    if (mid == deviceMid && subAddr == subDeviceAddr) {
                        // Only type 1 or 2 stores the path. Any other type still changes
                        // backgroundType and the list, but no path is updated.
                        backgroundType = msg.data4 as Int
                        when (backgroundType) {
                            1 -> backgroundPath = path
                            2 -> customBackgroundPath = path
                        }
                        // The list is replaced as a whole rather than merged, so duplicates from
                        // earlier events do not pile up.
                        backgroundList.clear()
                        backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
                        applyColorsAndBackground()
                    }
                }
            }

            (msg.action == Action.UPDATE_HOME_FRAGMENT) -> reloadDevices()
        }
    }

    override fun getLayoutId() = 2131493052

    /**
     * Each button gets a StyleClickHandler bound to this fragment with its own code; the handler
     * decides what each code does.
     */
    override fun initView() {
         ViewUtils.setClickListener(
            btnPreViewBack,
            StyleClickHandler(this, 2)
        )
         ViewUtils.setClickListener(
            btnPreViewSave,
            StyleClickHandler(this, 3)
        )
         ViewUtils.setClickListener(
            btnTextColor,
            StyleClickHandler(this, 4)
        )
         ViewUtils.setClickListener(
            btnTransparent,
            StyleClickHandler(this, 5)
        )
         ViewUtils.setClickListener(
            btnBackground,
            StyleClickHandler(this, 6)
        )
    }

    /**
     * Leaves early after finishing the host activity if either device is missing. In that case the
     * range and style parsing below never run, and the fields keep their defaults.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
       deviceMid = requireArguments().getString("MID", "")
        subDeviceAddr = requireArguments().getInt("addr")
       mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
       subDevice = Business.getSubDevice(deviceMid, subDeviceAddr)
        if (subDevice == null) {
           AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // The text is expected to look like "[150,235]": brackets removed, split on commas, then
        // each part divided by 10, giving minValue 15.0 and maxValue 23.5.
        val tempData = LocaleText.getText(StringKey.HCS0528ARF_CALORIFIC_VALUE)
        if (tempData.isNotEmpty()) {
            val temp = tempData.replace("[", "").replace("]", "")
            val temps = temp.split(*arrayOf(",") )
            try {
                // With fewer than two parts, both values stay 0. A non-numeric part is only
                // logged, and a value already set stays as it is.
                if (temps.size >= 2) {
                    minValue = temps[0].toFloat() / 10f
                    maxValue = temps[1].toFloat() / 10f
                }
            } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, ExceptionFormatter.format(e))
            }
        }
        savedStyle =   subDevice?.style ?: ""
        styleConfig = savedStyle
        // Style is stored as "<text color hex>,<transparency hex>,<background path>"
        if (styleConfig.isNotEmpty()) {
            val list = styleConfig.split(*arrayOf(",") )
            // The whole style is used only if its first part is exactly six characters. Otherwise
            // the transparency and path are ignored as well, and the defaults stay.
            if (list[0].length == 6) {

                  try {
                     // parseColor is called only to validate the value; it is kept only if parsing
                     // did not throw.
                     Color.parseColor("#"+  list[0])
                    textColorHex = list[0]
                } catch (e: IllegalArgumentException) {
                        Logger2.logError(TAG, "字体颜色值错误")
                }
                try {
                    if (list.size > 1) {
                        // Radix 16 mirrors how saving writes the value: "64" becomes 100 and "ff"
                        // becomes 255.
                        transparency = list[1].toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }
                if (list.size > 2) {
                    backgroundPath = list[2]
                }
            }
        }
    }

    /**
     * Runs applyColorsAndBackground on every return to the page, so it depends on initData having
     * already bound the lateinit views.
     */
    override fun onResume() {
        super.onResume()
        getPresenter().callback = this
        applyColorsAndBackground()
    }

    /**
     * Creates the presenter and binds every view that applyColorsAndBackground later uses. The
     * readings shown are fixed sample values, not live device data.
     */
    override fun initData() {
        this.presenter = SubDeviceStylePresenter()
        getPresenter().callback = this
        topbar = requireView().findViewById(R.id.top_bar)
        llContent = requireView().findViewById(R.id.ll_content)
        btnPreViewBack = requireView().findViewById(R.id.btn_back)
        tvPreViewTitle = requireView().findViewById(R.id.tv_title)
        btnPreViewSave = requireView().findViewById(R.id.btn_save)
        tvSubTitle = requireView().findViewById(R.id.tv_pool_temp)
        tvBigTemp = requireView().findViewById(R.id.tv_temp_big)
        tvSmallTemp = requireView().findViewById(R.id.tv_temp_small)
        tvTempUnit = requireView().findViewById(R.id.tv_temp_unit)
        tvMinTemp = requireView().findViewById(R.id.tv_min_temp)
        tvMaxTemp = requireView().findViewById(R.id.tv_max_temp)
        ivTempStatus = requireView().findViewById(R.id.iv_pool_status)
        val layout: ConstraintLayout = requireView().findViewById(2131296559)
        tvHistory = requireView().findViewById(R.id.tv_history)
        tvMinTempTitle = requireView().findViewById(R.id.tv_min_temp_title)
        tvMaxTempTitle = requireView().findViewById(R.id.tv_max_temp_title)
        btnTextColor = requireView().findViewById(R.id.btn_text_color)
        btnBackground = requireView().findViewById(R.id.btn_background)
        btnTransparent = requireView().findViewById(R.id.btn_transparency)
        bgRing = requireView().findViewById(R.id.bg_ring_right)
        val imageView: ImageView = requireView().findViewById(2131296911)
        tvDeviceStatus = requireView().findViewById(R.id.tv_device_status_desc)

        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        tvSubTitle.text =  LocaleText.getText(StringKey.POOL_REAL_TIME_TEMPERATURE)
        // The top bar is made invisible but keeps its space in the layout.
        topbar.visibility = View.INVISIBLE


        // temperatureUnit 1 is paired with the Fahrenheit text; every other value falls to
        // Celsius. A null mHome throws here.
        val unitTemp = if (Business.mHome!!.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }
        if (Business.mHome!!.temperatureUnit == 1) {
            tvTempUnit.text = unitTemp
            tvBigTemp.text = "65"
            tvSmallTemp.text = ".3"

            val maxText = "$maxFahrenheit$unitTemp"
            val maxSpannable = SpannableString(maxText)
            // Only the last character of the text gets the superscript span, so for "74.3°F" that
            // is just "F".
            maxSpannable.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                maxText.length - 1,
                maxText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMaxTemp.text = maxSpannable

            val minText = "$minFahrenheit$unitTemp"
            val minSpannable = SpannableString(minText)
            minSpannable.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                minText.length - 1,
                minText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMinTemp.text = minSpannable
        } else {
            tvTempUnit.text = unitTemp
            tvBigTemp.text = "18"
            tvSmallTemp.text = ".5"

            val maxText = "$maxCelsius$unitTemp"
            val maxSpannable = SpannableString(maxText)
            maxSpannable.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                maxText.length - 1,
                maxText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMaxTemp.text = maxSpannable

            val minText = "$minCelsius$unitTemp"
            val minSpannable = SpannableString(minText)
            minSpannable.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                minText.length - 1,
                minText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMinTemp.text = minSpannable
        }

        // Worked with minValue 15.0 and maxValue 23.5: 65.3 is not <= 15.0 but is >= 23.5, so the
        // high icon is shown. Equal bounds of 0 mean no range, and the free icon is shown.
        if (minValue == 0f && maxValue == 0f) {
            ivTempStatus.setImageResource(R.mipmap.ic_pool_free)
        } else if (thresholdTemp <= minValue) {
            ivTempStatus.setImageResource(R.mipmap.ic_pool_low)
        } else if (thresholdTemp >= maxValue) {
            ivTempStatus.setImageResource(R.mipmap.ic_pool_high)
        } else {
            ivTempStatus.setImageResource(R.mipmap.ic_pool_free)
        }
    }

    /**
     * Fetches both devices again because the cached objects can go stale after a home update. If
     * either is gone, it finishes the host activity.
     */
    fun reloadDevices() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.let { it.finish() }
            return
        }
        subDevice = Business.getSubDevice(deviceMid, subDeviceAddr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.let { it.finish() }
        }
    }

    /**
     * Reparses savedStyle with the same rules as onCreate, using the same defaults when a part is
     * invalid, so an unchanged page compares equal.
     */
    fun hasUnsavedChanges(): Boolean {
        var colorInSaved = "FFFFFF"
        var transInSaved = 100
        var bgPathInSaved = ""
        if (savedStyle.isNotEmpty() && savedStyle.split(",")[0].length == 6) {
            // Same parsing as onCreate, including the six-character check.
            val list = savedStyle.split(*arrayOf(",") )
            try {
                Color.parseColor("#" + list[0])
                colorInSaved = list[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (list.size > 1) transInSaved = list[1].toInt(16)
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (list.size > 2) {
                bgPathInSaved = list[2]
            }
        }
        // A custom background (type 2) always counts as a change because it has not been uploaded
        // yet, even if nothing else differs.
        return colorInSaved != textColorHex ||
                bgPathInSaved != backgroundPath ||
                transInSaved != transparency ||
                backgroundType == 2
    }

    /**
     * Nothing changed means the page just closes without sending anything.
     */
    fun saveSettings() {
        if (!hasUnsavedChanges()) {
            popBackStack()
            return
        }
        // A custom image goes to the presenter for upload first, and no style is sent from here.
        if (backgroundType == 2) {
            getPresenter().uploadFile(customBackgroundPath)
            return
        }else{
            // Writes the same "color,hex transparency,path" form that onCreate parses, for example
            // "FF0000,64,/a.png".
            styleConfig = textColorHex + "," + transparency.toString(16) + "," + backgroundPath
            // On this branch backgroundType is not 2, so finalBgUrl is sent empty.
            var finalBgUrl = ""
            if (backgroundType == 2) {
                finalBgUrl = backgroundPath
            }
            // mainDevice and subDevice are force-unwrapped; reloadDevices finishes the activity
            // when either is null, but that does not stop this call.
            SubDeviceSender.sendSubDevice(
                getPresenter(),
                com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.currentHomeId(
                    Business
                ),
                mainDevice!!.iotId,
                styleConfig,
                subDevice!!,
                finalBgUrl
            )
        }
    }

    fun applyColorsAndBackground() {
       // Refreshes the device objects first; this may finish the activity, but painting still goes
       // on.
       reloadDevices()
        // Throws IllegalArgumentException if textColorHex is not a valid color. onCreate only
        // accepts values that passed this same parse.
        val color = Color.parseColor("#$textColorHex")
        tvMaxTemp.setTextColor(color)
        tvMinTemp.setTextColor(color)
        tvMaxTempTitle.setTextColor(color)
        tvMinTempTitle.setTextColor(color)
        tvSubTitle.setTextColor(color)
        tvBigTemp.setTextColor(color)
        tvSmallTemp.setTextColor(color)
        tvTempUnit.setTextColor(color)
        tvDeviceStatus.setTextColor(color)
        // SRC_IN keeps the ring's shape and replaces its color with the text color.
        bgRing.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        when (backgroundType) {
            1 -> {
                // With no preset path, the default drawable is used and the transparency button is
                // hidden.
                if (backgroundPath.isEmpty()) {
                    llContent.setBackgroundResource(R.drawable.bg_app)
                    btnTransparent.visibility = View.GONE
                } else {
                    btnTransparent.visibility = View.VISIBLE
                    Glide.with(this)
                        .asBitmap()
                        .checkLoad(backgroundPath)
                        .into(BackgroundImageTarget(this, 0))
                }
            }

            else -> {
                // Types other than 1 load customBackgroundPath from local storage;
                // BackgroundImageTarget gets 0 for a preset and 1 for this case.
                btnTransparent.visibility = View.VISIBLE
                Glide.with(this).asBitmap()
                    .load(File(customBackgroundPath))
                    .into(BackgroundImageTarget(this, 1))
            }
        }
    }

    /**
     * Makes filePath the background path and rebuilds styleConfig in the saved format, keeping the
     * current color and transparency.
     */
    override fun notifyMessage(filePath: String) {
        backgroundPath = filePath
        styleConfig = textColorHex + "," + transparency.toString(16) + "," + backgroundPath
        // The path is sent as the URL only for type 2; type 1 sends an empty string.
        val finalBgUrl = if (backgroundType == 2) backgroundPath else ""
        // Nothing is posted if subDevice or the host activity is null. Otherwise a
        // DispatchRunnable with code 6 runs on the UI thread.
        subDevice?.let {
            AppUtils.getBaseActivity(this)?.runOnUiThread(DispatchRunnable(this, it, finalBgUrl, 6))
        }
    }

    companion object {
        private const val zeroConstant = 0
    }
}
