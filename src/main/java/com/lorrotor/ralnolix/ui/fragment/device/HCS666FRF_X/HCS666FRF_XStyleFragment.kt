/*
 * Lets the user preview and edit how one sub-device is displayed: a text color, a transparency
 * value and a background, stored together on the sub-device as one comma-separated style string.
 * onCreate loads the device from the "MID" and "addr" arguments and parses the saved style into
 * fields. initData binds the views and fills them with sample readings. onResume and matching
 * EventBus messages repaint everything through applyStyleToViews. Saving compares the fields
 * against the style captured when the page opened; in background mode 2 it uploads the local
 * image, and notifyMessage later sends the rebuilt style on the UI thread.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X

import org.greenrobot.eventbus.Subscribe
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.bundle.BundleUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import app.base.ShareCallback
import app.dispatch.DispatchRunnable
import app.device.hcs.BackgroundBitmapTarget
import app.device.hcs.StyleClickHandler
import app.hash.DeviceViewHelper
import app.device3.SubDeviceStylePresenter
import app.device2.ProductModels
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import java.io.File

/**
 * Each button and dialog action is routed to a StyleClickHandler bound to this fragment with a
 * distinct integer code, and presenter results come back through the ShareCallback overrides
 * complete and notifyMessage.
 */
class HCS666FRF_XStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    @JvmField
    var deviceAddr: Int = 0
    @JvmField
    var subDevice: SubDevice? = null

    lateinit var topbar: RelativeLayout
    lateinit var llContent: LinearLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var btnBackground: ImageButton
    lateinit var ivTemp: ImageView
    lateinit var ivHumidity: ImageView
    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var tvTempUnit: TextView
    lateinit var tvBigRH: TextView
    lateinit var tvRHUnit: TextView
    lateinit var tvHistory: TextView
    lateinit var ivTempTrend: ImageView
    lateinit var ivHumidityTrend: ImageView
    lateinit var tvHighTemp: TextView
    lateinit var tvHighTempTitle: TextView
    lateinit var tvLowTemp: TextView
    lateinit var tvLowTempTitle: TextView
    lateinit var tvHighHumidity: TextView
    lateinit var tvHighHumidityTitle: TextView
    lateinit var tvLowHumidity: TextView
    lateinit var tvLowHumidityTitle: TextView
    lateinit var clTemp: ConstraintLayout
    lateinit var clHumidity: ConstraintLayout

    /**
     * Main-device id from the "MID" argument; together with deviceAddr it selects the sub-device
     * and filters incoming background messages.
     */
    @JvmField
    var deviceId: String = ""
    @JvmField
    var mainDevice: MainDevice? = null

    @JvmField var styleSetting: String = ""
    /**
     * Style string as loaded in onCreate; hasUnsavedChanges parses it again to decide whether
     * anything differs.
     */
    var originalStyle: String = ""
    var backgroundPath: String = ""
    var imagePath: String = ""
    /**
     * Background mode 1 draws backgroundPath through checkLoad, while mode 2 draws the local file
     * at imagePath and forces an upload on save.
     */
    var backgroundMode: Int = 1
    var textColorHex: String = "FFFFFF"
    /**
     * Written into the style as hex, so the default 100 is saved as "64" and "64" parses back to
     * 100.
     */
    var alpha = 100

    val backgroundList = ArrayList<BackgroundBean>()

    // Sample values shown in the preview
    val highTempCelsius = 23.5f
    val lowTempCelsius = 15.0f
    val highTempFahrenheit = 74.3f
    val lowTempFahrenheit = 59.0f
    val currentHumidity = 65
    val highHumidity = 68
    val lowHumidity = 55

    override fun getLayoutId(): Int {
        return 2131493059
    }

    /**
     * The lateinit buttons are assigned in initData, so initData must run before this method or
     * the first access throws.
     */
    override fun initView() {
        ViewUtils.setOnClick(this.btnPreViewBack, StyleClickHandler(this, 2))
        ViewUtils.setOnClick(this.btnPreViewSave, StyleClickHandler(this, 3))
        ViewUtils.setOnClick(this.btnTextColor, StyleClickHandler(this, 4))
        ViewUtils.setOnClick(this.btnTransparent, StyleClickHandler(this, 5))
        ViewUtils.setOnClick(this.btnBackground, StyleClickHandler(this, 6))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tag is read before super.onCreate and reused for the parse-error logs below.
        val TAG = this.pageTag
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, and a missing
        // "MID" falls back to an empty id.
        this.deviceId = requireArguments().getString("MID", "")
        this.deviceAddr = requireArguments().getInt("addr")

        this.mainDevice = Business.getMainDevice(this.deviceId)
        // With no main or sub-device the host activity is finished and parsing is skipped, so the
        // style fields keep their defaults.
        if (this.mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        this.subDevice = Business.getSubDevice(this.deviceId, this.deviceAddr)
        if (this.subDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }

        val style = this.subDevice!!.style ?: ""
        this.originalStyle = style
        this.styleSetting = style

        // Style format: "<text color hex>,<alpha hex>,<background path>"
        if (style.isNotEmpty()) {
            val texts = this.styleSetting.split(",")
            if (texts[0].length == 6) {
                try {
                    // The parse only validates the value; textColorHex changes only when it
                    // succeeds, so applyStyleToViews can parse it again without failing.
                    Color.parseColor("#" + texts[0])
                    this.textColorHex = texts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(
                        TAG,
                        "\u5b57\u4f53\u989c\u8272\u503c\u9519\u8bef"
                    )
                }
                try {
                    if (texts.size > 1) {
                        val radix = 16
                        this.alpha = texts[1].toInt(radix)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(
                        TAG,
                        "\u900f\u660e\u5ea6\u503c\u9519\u8bef"
                    )
                }
                if (texts.size > 2) {
                    this.backgroundPath = texts[2]
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (this.getPresenter() as SubDeviceStylePresenter).view = this
        this.tvPreViewTitle.setText(
            LocaleText.getText(
                StringKey.DEVICE_INTERFACE_CUSTOMIZATION
            )
        )
        this.tvHistory.setText(
            LocaleText.getText(
                StringKey.SENSOR_HISTORY_RECORD
            )
        )
        this.applyStyleToViews()
    }

    override fun initData() {
        this.presenter = SubDeviceStylePresenter()
        (this.getPresenter() as SubDeviceStylePresenter).view = this

        // Every view is looked up through DeviceViewHelper and cast to its expected type, so a
        // layout mismatch fails here with a ClassCastException.
        val topbarView = DeviceViewHelper.findHcs666StyleView(this, 2131297882, "findViewById(...)")
        this.topbar = topbarView as RelativeLayout
        this.llContent = DeviceViewHelper.findHcs666StyleView(this, 2131297144, "findViewById(...)") as LinearLayout
        this.btnPreViewBack = DeviceViewHelper.findHcs666StyleView(this, 2131296453, "findViewById(...)") as ImageButton
        this.tvPreViewTitle = DeviceViewHelper.findHcs666StyleView(this, 2131298261, "findViewById(...)") as TextView
        this.btnPreViewSave = DeviceViewHelper.findHcs666StyleView(this, 2131296454, "findViewById(...)") as ImageButton
        this.ivTemp = DeviceViewHelper.findHcs666StyleView(this, 2131297046, "findViewById(...)") as ImageView
        this.ivHumidity = DeviceViewHelper.findHcs666StyleView(this, 2131296940, "findViewById(...)") as ImageView
        this.tvBigTemp = DeviceViewHelper.findHcs666StyleView(this, 2131297952, "findViewById(...)") as TextView
        this.tvSmallTemp = DeviceViewHelper.findHcs666StyleView(this, 2131298327, "findViewById(...)") as TextView
        this.tvTempUnit = DeviceViewHelper.findHcs666StyleView(this, 2131298373, "findViewById(...)") as TextView
        this.tvBigRH = DeviceViewHelper.findHcs666StyleView(this, 2131297951, "findViewById(...)") as TextView
        this.tvRHUnit = DeviceViewHelper.findHcs666StyleView(this, 2131298272, "findViewById(...)") as TextView
        this.tvHistory = DeviceViewHelper.findHcs666StyleView(this, 2131298083, "findViewById(...)") as TextView
        this.btnTextColor = DeviceViewHelper.findHcs666StyleView(this, 2131296480, "findViewById(...)") as ImageButton
        this.btnBackground = DeviceViewHelper.findHcs666StyleView(this, 2131296406, "findViewById(...)") as ImageButton
        this.btnTransparent = DeviceViewHelper.findHcs666StyleView(this, 2131296483, "findViewById(...)") as ImageButton
        this.ivTempTrend = DeviceViewHelper.findHcs666StyleView(this, 2131297048, "findViewById(...)") as ImageView
        this.ivHumidityTrend = DeviceViewHelper.findHcs666StyleView(this, 2131296941, "findViewById(...)") as ImageView
        this.tvHighTemp = DeviceViewHelper.findHcs666StyleView(this, 2131298071, "findViewById(...)") as TextView
        this.tvHighTempTitle = DeviceViewHelper.findHcs666StyleView(this, 2131298072, "findViewById(...)") as TextView
        this.tvLowTemp = DeviceViewHelper.findHcs666StyleView(this, 2131298149, "findViewById(...)") as TextView
        this.tvLowTempTitle = DeviceViewHelper.findHcs666StyleView(this, 2131298150, "findViewById(...)") as TextView
        this.tvHighHumidity = DeviceViewHelper.findHcs666StyleView(this, 2131298069, "findViewById(...)") as TextView
        this.tvHighHumidityTitle = DeviceViewHelper.findHcs666StyleView(this, 2131298070, "findViewById(...)") as TextView
        this.tvLowHumidity = DeviceViewHelper.findHcs666StyleView(this, 2131298147, "findViewById(...)") as TextView
        this.tvLowHumidityTitle = DeviceViewHelper.findHcs666StyleView(this, 2131298148, "findViewById(...)") as TextView
        val warningView = DeviceViewHelper.findHcs666StyleView(this, 2131298565, "findViewById(...)") as WarningTextView
        this.clTemp = DeviceViewHelper.findHcs666StyleView(this, 2131296561, "findViewById(...)") as ConstraintLayout
        this.clHumidity = DeviceViewHelper.findHcs666StyleView(this, 2131296551, "findViewById(...)") as ConstraintLayout

        // The temperature and humidity blocks stay visible only when the sub-device at address 1
        // exists and its pcode equals sensorHws019WrfV2's pCode.
        val sensor = Business.getSubDevice(deviceId, 1)
        if (sensor == null || sensor.pcode != ProductModels.sensorHws019WrfV2.pCode) {
            clTemp.visibility = View.GONE
            clHumidity.visibility = View.GONE
        }

        // INVISIBLE hides the top bar but keeps its space in the layout, unlike GONE.
        topbar.visibility = View.INVISIBLE

        // A home temperatureUnit of 1 selects Fahrenheit; any other value, or no home at all,
        // selects Celsius.
        val tempStr: String = if (Business.mHome?.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }
        if (Business.mHome?.temperatureUnit == 1) {
            tvTempUnit.setText(tempStr)
            tvBigTemp.setText("65")
            tvSmallTemp.setText(".3")
            // The float prints with one decimal, e.g. 74.3f becomes "74.3", and the unit appended
            // after it receives the superscript span.
            tvHighTemp.setText(markNumericSpans(highTempFahrenheit.toString() + tempStr), TextView.BufferType.SPANNABLE)
            tvLowTemp.setText(markNumericSpans(lowTempFahrenheit.toString() + tempStr), TextView.BufferType.SPANNABLE)
        } else {
            tvTempUnit.setText(tempStr)
            tvBigTemp.setText("18")
            tvSmallTemp.setText(".5")
            tvHighTemp.setText(markNumericSpans(highTempCelsius.toString() + tempStr), TextView.BufferType.SPANNABLE)
            tvLowTemp.setText(markNumericSpans(lowTempCelsius.toString() + tempStr), TextView.BufferType.SPANNABLE)
        }

        tvBigRH.setText(currentHumidity.toString())
        // Here "68%" becomes a span over the "%" only, at indices 2 to 3.
        tvHighHumidity.setText(markNumericSpans("$highHumidity%"), TextView.BufferType.SPANNABLE)
        tvLowHumidity.setText(markNumericSpans("$lowHumidity%"), TextView.BufferType.SPANNABLE)
    }

    /**
     * Reloads both devices from Business, and finishes the host activity if either one is no
     * longer found.
     */
    fun refreshDeviceData() {
        this.mainDevice = Business.getMainDevice(this.deviceId)
        if (this.mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        this.subDevice = Business.getSubDevice(this.deviceId, this.deviceAddr)
        if (this.subDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
        }
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        goBack()
    }

    /**
     * Any other key returns false so it is handled elsewhere; Back is always consumed, either
     * leaving at once or asking first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (!hasUnsavedChanges()) {
            goBack()
            return true
        }
        val dialogBuilder = HintDialog.DialogBuilder(getHostContext())
        dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
        // Discard and save are handled by the shared handler with codes 7 and 8.
        dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), StyleClickHandler(this, 7))
        dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), StyleClickHandler(this, 8))
        dialogBuilder.create(false).show()
        return true
    }

    // Compares the current settings with the style the device had when the page opened
    fun hasUnsavedChanges(): Boolean {
        val TAG = this.pageTag
        var color = "FFFFFF"
        var bgPath = ""
        var transparency = 100
        if (this.originalStyle.isNotEmpty() && this.originalStyle.split(",")[0].length == 6) {
            val texts = this.originalStyle.split(",")
            try {
                Color.parseColor("#" + texts[0])
                color = texts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "\u5b57\u4f53\u989c\u8272\u9519\u8bef")
            }
            try {
                if (texts.size > 1) {
                    transparency = texts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "\u900f\u660e\u5ea6\u503c\u9519\u8bef")
            }
            if (texts.size > 2) {
                bgPath = texts[2]
            }
        }
        // Mode 2 always counts as a change, because a newly picked local image has no path in the
        // saved style yet.
        return color != this.textColorHex ||
            bgPath != this.backgroundPath ||
            transparency != this.alpha ||
            this.backgroundMode == 2
    }

    /**
     * Without changes this just leaves the page, so nothing is sent for an unchanged style.
     */
    fun saveStyle() {
        if (!hasUnsavedChanges()) {
            goBack()
            return
        }
        // In mode 2 the style is not sent from here; it is rebuilt and sent in notifyMessage from
        // the path that method receives.
        if (this.backgroundMode == 2) {
            (this.getPresenter() as SubDeviceStylePresenter).uploadFile(this.imagePath)
            return
        }
        // Example: alpha 100, color FFFFFF and background "bg" give the style "FFFFFF,64,bg".
        val alphaHex = this.alpha.toString(16)
        this.styleSetting = this.textColorHex + "," + alphaHex + "," + this.backgroundPath
        val filePath = if (this.backgroundMode == 2) this.backgroundPath else ""
        val subDevice = this.subDevice ?: return
        (this.getPresenter() as SubDeviceStylePresenter).setSubDevice(
            Business.mHome?.hid ?: "",
            this.mainDevice?.iotId ?: "",
            this.styleSetting,
            subDevice,
            filePath,
            null
        )
    }

    /**
     * Takes the received path as the new backgroundPath, rebuilds the style string the same way
     * saveStyle does, and posts the send to the UI thread because this callback may arrive on
     * another thread.
     */
    override fun notifyMessage(filePath: String) {
        this.backgroundPath = filePath
        val alphaHex = this.alpha.toString(16)
        this.styleSetting = this.textColorHex + "," + alphaHex + "," + this.backgroundPath
        val uploadedPath = if (this.backgroundMode == 2) this.backgroundPath else ""
        val subDevice = this.subDevice ?: return
        val baseActivity = AppUtils.getBaseActivity(this)
        baseActivity?.runOnUiThread(DispatchRunnable(this, subDevice, uploadedPath, 8))
    }

    fun applyStyleToViews() {
        // Refreshing first lets a removed device close the page before any view is touched.
        this.refreshDeviceData()

        val color = Color.parseColor("#" + this.textColorHex)

        this.tvBigTemp.setTextColor(color)
        this.tvSmallTemp.setTextColor(color)
        this.tvTempUnit.setTextColor(color)
        this.tvBigRH.setTextColor(color)
        this.tvRHUnit.setTextColor(color)
        this.tvHighTemp.setTextColor(color)
        this.tvHighTempTitle.setTextColor(color)
        this.tvLowTemp.setTextColor(color)
        this.tvLowTempTitle.setTextColor(color)
        this.tvHighHumidity.setTextColor(color)
        this.tvHighHumidityTitle.setTextColor(color)
        this.tvLowHumidity.setTextColor(color)
        this.tvLowHumidityTitle.setTextColor(color)
        // SRC_IN keeps each icon's shape but replaces its pixels with the text color, so icons and
        // text match.
        this.ivTemp.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        this.ivHumidity.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        this.ivHumidityTrend.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        this.ivTempTrend.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        if (this.backgroundMode == 1) {
            // With no background path the default drawable is used, and the transparency button is
            // hidden because there is no image to fade.
            if (this.backgroundPath.isEmpty()) {
                this.llContent.setBackgroundResource(2131231199)
                this.btnTransparent.visibility = View.GONE
            } else {
                this.btnTransparent.visibility = View.VISIBLE
                // Glide decodes asynchronously; BackgroundBitmapTarget with code 0 receives the
                // bitmap for a mode-1 path.
                val builder = Glide.with(this).asBitmap()
                checkLoad(
                    builder,
                    this.backgroundPath
                ).into(BackgroundBitmapTarget(this, 0))
            }
        } else {
            this.btnTransparent.visibility = View.VISIBLE
            val context = getHostContext()
            // Mode 2 decodes the local file at imagePath, and BackgroundBitmapTarget receives it
            // with code 1.
            Glide.with(this)
                .asBitmap()
                .load(File(this.imagePath))
                .into(BackgroundBitmapTarget(this, 1))
        }
    }

    // Spans every run of characters that are not digits, '.' or '-' (units and symbols)
    fun markNumericSpans(text: String): SpannableStringBuilder {
        var processedText = text
        val spannable = SpannableStringBuilder()
        // Every key is a single character and is replaced by one "@", so the masked text keeps the
        // same length and its indices match the original text.
        val keys = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
        spannable.append(text)
        for (key in keys) {
            var mask = ""
            for (i in 0 until key.length) {
                mask += "@"
            }
            // Example: "23.5°F" masks to "@@@@°F".
            processedText = processedText.replace(key, mask)
        }
        // Scans for maximal runs of characters other than "@"; in "@@@@°F" the run at indices 4 to
        // 6 is the unit. An "@" already present in the input is treated like a digit and stays
        // unspanned.
        var i = 0
        while (i < processedText.length) {
            if (processedText[i] != '@') {
                var j = i + 1
                while (j < processedText.length && processedText[j] != '@') {
                    j++
                }
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
                // does not extend the span.
                spannable.setSpan(RatioSuperscriptSpan(), i, j, 33)
                i = j
            } else {
                i++
            }
        }
        return spannable
    }

    @Subscribe
    fun dealMsg(eventMsg: EventMsg) {
        // Only "single" messages aimed at this page's tag with CHANGE_DEVICE_BG are used, and
        // data1 and data2 must match this device's id and address.
        if (BundleUtils.matchesType(eventMsg, "msg", "single")) {
            if (eventMsg.target == this.pageTag && eventMsg.action == Action.CHANGE_DEVICE_BG) {
                // The data fields are cast without checks, so a message carrying other types
                // throws a ClassCastException here.
                val mid = eventMsg.data1 as String
                val addr = eventMsg.data2 as Int
                val path = eventMsg.data3 as String
                if (mid == this.deviceId && addr == this.deviceAddr) {
                    val mode = eventMsg.data4 as Int
                    // The mode is stored even when it is neither 1 nor 2, in which case neither
                    // path changes.
                    this.backgroundMode = mode
                    if (mode == 1) {
                        this.backgroundPath = path
                    } else if (mode == 2) {
                        this.imagePath = path
                    }
                    // The list is replaced rather than merged, so it always holds exactly the
                    // backgrounds carried by the latest message.
                    this.backgroundList.clear()
                    this.backgroundList.addAll(eventMsg.data5 as ArrayList<BackgroundBean>)
                    this.applyStyleToViews()
                }
            }
        } else if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
            this.refreshDeviceData()
        }
    }

    companion object {
        const val DEFAULT_MODE: Int = 0
    }
}
