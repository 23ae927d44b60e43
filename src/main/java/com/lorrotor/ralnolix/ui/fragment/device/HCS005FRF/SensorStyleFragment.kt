/*
 * Lets the user restyle a sub-device sensor card (text color, transparency and background image)
 * on a live preview and then saves the result as one comma-separated style string. onCreate reads
 * the "MID" and "addr" arguments, looks up the devices through Business and parses the stored
 * style into fields. initData binds the views that applyStyle later repaints; onResume attaches
 * the presenter and redraws. EventBus background events update the image fields and redraw. Saving
 * either sends the style straight to the presenter or, for a local image (bgType 2), uploads the
 * file first and builds the style in notifyMessage.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF

import app.util3.ViewUtils as AnimViewUtils
import app.base.ShareCallback
import org.greenrobot.eventbus.Subscribe
import app.device3.SubDeviceStylePresenter
import app.dispatch.DispatchRunnable
import app.sensor.actions.SensorStyleActionListener
import app.sensor.actions.SensorStyleBitmapTarget
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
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
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import app.bundle.BundleUtils
import java.io.File

class SensorStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    var mainId: String = ""
    var address: kotlin.Int = 0
    private var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    /**
     * Snapshot of the stored style, never modified after onCreate; hasChanges re-parses it to
     * detect edits.
     */
    private var originalStyle: String = ""
    var style: String = ""
    /**
     * Background path used when bgType is 1, and the uploaded path once notifyMessage receives it.
     */
    private var imagePath: String = ""
    /**
     * Local image file, used only when bgType is 2; applyStyle loads it as a File and saveStyle
     * uploads it.
     */
    private var secondaryImagePath: String = ""
    /**
     * Only dealMsg changes this: 1 selects imagePath as the background; any other value previews
     * secondaryImagePath.
     */
    private var bgType: kotlin.Int = 1
    /**
     * Six hex digits without '#'; "#" is prefixed whenever it is parsed.
     */
    var textColor: String = "FFFFFF"
    /**
     * Stored in the style string as hex, so the default 100 is written as "64".
     */
    var transparency: kotlin.Int = 100
    /**
     * Replaced wholesale by each matching background event.
     */
    private val backgroundList: ArrayList<BackgroundBean> = ArrayList<BackgroundBean>()
    private val defaultHumidity: kotlin.Int = 65
    lateinit var llContent: LinearLayout
    private lateinit var topbar: RelativeLayout
    private lateinit var btnPreViewBack: ImageButton
    private lateinit var tvPreViewTitle: TextView
    private lateinit var btnPreViewSave: ImageButton
    private lateinit var ivTemp: ImageView
    private lateinit var ivHumidity: ImageView
    private lateinit var tvBigTemp: TextView
    private lateinit var tvSmallTemp: TextView
    private lateinit var tvTempUnit: TextView
    private lateinit var tvBigRH: TextView
    private lateinit var tvRHUnit: TextView
    private lateinit var tvHistory: TextView
    private lateinit var btnTextColor: ImageButton
    private lateinit var btnTransparent: ImageButton
    private lateinit var btnBackground: ImageButton
    override fun getLayoutId(): kotlin.Int {
        return R.layout.fragment_sensor_style
    }

    /**
     * Wires the five controls to SensorStyleActionListener with integer codes 3 to 7; the save
     * prompt in onKeyDown uses codes 0 and 2.
     */
    override fun initView() {
        ViewUtils.onClick(btnPreViewBack, SensorStyleActionListener(this, 3))
        ViewUtils.onClick(btnPreViewSave, SensorStyleActionListener(this, 4))
        ViewUtils.onClick(btnTextColor, SensorStyleActionListener(this, 5))
        ViewUtils.onClick(btnTransparent, SensorStyleActionListener(this, 6))
        ViewUtils.onClick(btnBackground, SensorStyleActionListener(this, 7))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to "" and 0, which simply fail the lookups below.
        mainId = requireArguments().getString("MID", "")
        address = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mainId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainId, address)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // A null stored style becomes "", which leaves every default in place.
        originalStyle = subDevice!!.style.let { it } ?: ""
        style = originalStyle
        // Style format: "<text color RRGGBB>,<transparency in hex>,<background image path>"
        if (style.length > 0) {
            val parts = style.split(",")
            // If the first part is not exactly six characters, the whole string is ignored,
            // including transparency and path. Example: "FF0000,32,/a.png" gives textColor FF0000,
            // transparency 0x32 = 50 and imagePath /a.png.
            if (parts.get(0).length == 6) {
                try {
                    // parseColor throws IllegalArgumentException on bad hex digits, so textColor
                    // keeps "FFFFFF".
                    Color.parseColor("#" + parts.get(0))
                    textColor = parts.get(0)
                } catch (e: IllegalArgumentException) {
                    Logger2.Default.logError(TAG, "字体颜色值错误")
                }
                try {
                    if (parts.size > 1) {
                        // A non-hex value keeps the default of 100.
                        transparency = parts.get(1).toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.Default.logError(TAG, "透明度值错误")
                }
                if (parts.size > 2) {
                    imagePath = parts.get(2)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches the view on every resume; applyStyle then re-reads the devices and repaints.
        presenter.view = this
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        applyStyle()
    }

    override fun initData() {
        // The presenter is created here, so onResume and saveStyle depend on this having run.
        presenter = SubDeviceStylePresenter()
        presenter.view = this
        topbar = requireView().findViewById(R.id.top_bar)
        llContent = requireView().findViewById(R.id.container)
        btnPreViewBack = requireView().findViewById(R.id.btn_back)
        tvPreViewTitle = requireView().findViewById(R.id.title_text)
        btnPreViewSave = requireView().findViewById(R.id.btn_save)
        ivTemp = requireView().findViewById(R.id.temp_icon)
        ivHumidity = requireView().findViewById(R.id.humidity_icon)
        tvBigTemp = requireView().findViewById(R.id.big_temp)
        tvSmallTemp = requireView().findViewById(R.id.small_temp)
        tvTempUnit = requireView().findViewById(R.id.temp_unit)
        tvBigRH = requireView().findViewById(R.id.big_humidity)
        tvRHUnit = requireView().findViewById(R.id.humidity_unit)
        tvHistory = requireView().findViewById(R.id.history_button)
        btnTextColor = requireView().findViewById(R.id.style_text)
        btnBackground = requireView().findViewById(R.id.style_background)
        btnTransparent = requireView().findViewById(R.id.style_transparent)
        // The top bar is hidden on this page.
        topbar.visibility = View.INVISIBLE
        val tempUnit: String
        // A temperatureUnit of 1 selects Fahrenheit; a null home falls through to Celsius.
        tempUnit =
            if (Business.mHome?.temperatureUnit == 1) LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_CELSIUS
            )
        if (Business.mHome?.temperatureUnit == 1) {
            tvTempUnit.text = tempUnit
            // Fixed sample readings fill the preview (65.3 or 18.5) instead of live sensor data.
            tvBigTemp.text = "65"
            tvSmallTemp.text = ".3"
        } else {
            tvTempUnit.text = tempUnit
            tvBigTemp.text = "18"
            tvSmallTemp.text = ".5"
        }
        tvBigRH.text = defaultHumidity.toString()
    }

    /**
     * Finishes the host activity as soon as either device is missing from Business.
     */
    fun refreshDevices() {
        mainDevice = Business.getMainDevice(mainId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainId, address)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        popBackStack()
    }

    /**
     * With unsaved edits, a dialog that cannot be cancelled offers listener code 0 on the negative
     * button and code 2 on the positive one.
     */
    override fun onKeyDown(keyCode: kotlin.Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasChanges()) {
                popBackStack()
            } else {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    SensorStyleActionListener(this, 0)
                )
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), SensorStyleActionListener(this, 2))
                builder.setCancelable(false).show()
            }
            return true
        }
        return false
    }

    /**
     * Parses originalStyle with the same rules as onCreate and compares the result field by field
     * with the current values. Example: originalStyle "" yields FFFFFF, 100 and ""; if
     * transparency is now 80, the result is true.
     */
    fun hasChanges(): Boolean {
        var originalTextColor: String
        var originalImagePath: String
        var originalTransparency: kotlin.Int
        val tag: String = TAG
        originalTextColor = "FFFFFF"
        originalImagePath = ""
        originalTransparency = 100
        if (originalStyle.length > 0 && originalStyle.split(",").get(0).length == 6) {
            val parts: List<String> = originalStyle.split(",")
            try {
                Color.parseColor("#" + parts.get(0))
                originalTextColor = parts.get(0)
            } catch (e: IllegalArgumentException) {
                Logger2.Default.logError(tag, "字体颜色错误")
            }
            try {
                if (parts.size > 1) {
                    originalTransparency = parts.get(1).toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.Default.logError(tag, "透明度值错误")
            }
            if (parts.size > 2) {
                originalImagePath = parts.get(2)
            }
        }
        // A bgType of 2 always counts as a change, because a local image is still waiting to be
        // uploaded.
        return originalTextColor != textColor || originalImagePath != imagePath || originalTransparency != transparency || bgType == 2
    }

    /**
     * With nothing changed, the page just closes and nothing is sent.
     */
    fun saveStyle() {
        if (!hasChanges()) {
            popBackStack()
            return
        }
        if (bgType == 2) {
            // Returns straight after the upload; this branch builds no style here, notifyMessage
            // builds it from a path.
            presenter.uploadFile(secondaryImagePath)
            return
        }
        // toString(16) writes lowercase hex, for example 50 becomes "32"; the parser accepts
        // either case.
        style = "$textColor,${transparency.toString(16)},$imagePath"
        val bgKey: String = if (bgType == 2) imagePath else ""
        // Without a sub-device, nothing is sent.
        val device = subDevice ?: return
        presenter.setSubDevice(
            Business.mHome?.hid.let { it } ?: "",
            mainDevice?.iotId.let { it } ?: "",
            style,
            device,
            bgKey,
            null
        )
    }

    /**
     * Takes filePath as the new background, rebuilds the style string and posts DispatchRunnable
     * (code 1) to the UI thread. The key is the path only when bgType is 2. If no base activity is
     * found, nothing runs.
     */
    override fun notifyMessage(filePath: String) {
        imagePath = filePath
        style = "$textColor,${transparency.toString(16)},$imagePath"
        val bgKey: String = if (bgType == 2) imagePath else ""
        val device = subDevice ?: return
        AppUtils.getBaseActivity(this)?.runOnUiThread(DispatchRunnable(this, device, bgKey, 1))
    }

    @Subscribe
    fun dealMsg(event: EventMsg) {
        // Background changes are handled only for single events aimed at this fragment's TAG.
        if (BundleUtils.matchesType(event, "msg", "single")) {
            if (event.target == TAG && event.action == Action.CHANGE_DEVICE_BG) {
                // The event payload is cast directly, so a payload of another type throws
                // ClassCastException.
                val targetMainId: String = event.data1 as String
                val targetAddr: kotlin.Int = event.data2 as kotlin.Int
                val bgPath: String = event.data3 as String
                // Ignores events meant for a different main id or address.
                if (targetMainId == mainId && targetAddr == address) {
                    bgType = event.data4 as kotlin.Int
                    if (bgType == 1) {
                        imagePath = bgPath
                    } else if (bgType == 2) {
                        secondaryImagePath = bgPath
                    }
                    backgroundList.clear()
                    @Suppress("UNCHECKED_CAST")
                    backgroundList.addAll(event.data5 as ArrayList<BackgroundBean>)
                    applyStyle()
                }
            }
        } else if (event.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshDevices()
        }
    }

    fun applyStyle() {
        // This may finish the activity, but the repaint below still runs.
        refreshDevices()
        val color: kotlin.Int = AnimViewUtils.parseColorString("#", textColor)
        tvBigTemp.setTextColor(color)
        tvSmallTemp.setTextColor(color)
        tvTempUnit.setTextColor(color)
        tvBigRH.setTextColor(color)
        tvRHUnit.setTextColor(color)
        // SRC_IN tints the icons with the same color as the text.
        ivTemp.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivHumidity.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        if (bgType == 1) {
            // With no image path, the default drawable is shown and the transparency button is
            // hidden.
            if (imagePath.length == 0) {
                llContent.setBackgroundResource(R.drawable.bg_device_status_default)
                btnTransparent.visibility = View.GONE
            } else {
                btnTransparent.visibility = View.VISIBLE
                Glide
                    .with(this)
                    .asBitmap()
                    .checkLoad(imagePath)
                    .into(SensorStyleBitmapTarget(this, 0))
            }
        } else {
            // Any bgType other than 1 previews the local file, using target code 1 instead of 0.
            btnTransparent.visibility = View.VISIBLE
            val ctx: Context = hostContext
            Glide
                .with(ctx)
                .asBitmap()
                .load(File(secondaryImagePath))
                .into(SensorStyleBitmapTarget(this, 1))
        }
    }
}
