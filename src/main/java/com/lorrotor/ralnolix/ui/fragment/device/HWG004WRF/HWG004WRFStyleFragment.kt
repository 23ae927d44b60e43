/*
 * Lets the user restyle a device screen on a preview, choosing text color, background transparency
 * and a background image, and saves the result as one style string on the device. onCreate parses
 * the stored style into colorHex, alpha and bgImagePath. initData fills the preview with fixed
 * content, and updateViews repaints it from those fields, including when an EventBus
 * background-change message arrives. On back or save, isStyleChanged compares the fields with a
 * fresh parse of the stored style. Saving either hands a new string to the presenter or, for a
 * local image (bgType 2), starts an upload, and onErrorMessage then builds the string from the
 * path passed to it.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util3.ViewUtils
import app.base.ErrorCallback
import app.bundle.BundleUtils
import org.greenrobot.eventbus.Subscribe
import app.view.setOnClick
import color.ColorUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.bumptech.glide.Glide
import app.device.hcs008frf.DispatchRunnable
import app.gateway.ViewHelpers
import actions.ActionClickListener
import app.image.StyleBackgroundTarget
import app.hash.DeviceViewHelper
import app.math.NumberUtils
import app.device3.DeviceStylePresenter
import app.strings.StringSplitter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import java.io.File
import java.util.Calendar

/**
 * Serves as the presenter's view and as its ErrorCallback. The fields below hold the editable
 * state, and the lateinit views are unset until initData binds them, so reading one earlier
 * throws.
 */
class HWG004WRFStyleFragment : BaseMvpFragment<DeviceStylePresenter>(), ErrorCallback {
    private lateinit var topbar: RelativeLayout
    private lateinit var llContent: LinearLayout
    private lateinit var btnPreViewBack: ImageButton
    private lateinit var tvPreViewTitle: TextView
    private lateinit var btnPreViewSave: ImageButton
    private lateinit var btnTextColor: ImageButton
    private lateinit var btnTransparent: ImageButton
    private lateinit var btnBackground: ImageButton
    private lateinit var btnCtrl: Button
    private lateinit var btnSubDevices: Button
    private lateinit var tvStatus: TextView
    private lateinit var ivStatus: ImageView
    private lateinit var nextTimerView: ConstraintLayout
    private lateinit var tvNextWork: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvAmPm: TextView
    private lateinit var tvDate: TextView
    private lateinit var btnTimer: Button

    /**
     * Looked up again from Business by deviceMid in onCreate, in updateViews and on home updates;
     * when the lookup yields null the host activity is finished.
     */
    var mainDevice: MainDevice? = null
    var deviceMid: String = ""
    /**
     * Only CHANGE_DEVICE_BG messages whose data2 equals this value are applied.
     */
    val STYLE_TYPE = 1

    /**
     * Current style string; onCreate replaces it with the stored style, and saveStyle and
     * onErrorMessage rebuild it before it is sent.
     */
    var styleConfig = ",100,"
    /**
     * Stored style as read in onCreate and assigned nowhere else; isStyleChanged re-parses it each
     * time as the baseline.
     */
    private var originalStyle = ""
    private var bgImagePath = ""
    private var secondaryBgPath = ""
    /**
     * 1 means the background is bgImagePath, loaded through checkLoad; 2 means a local file at
     * secondaryBgPath that is uploaded on save. Set only from CHANGE_DEVICE_BG messages.
     */
    private var bgType = 1
    /**
     * Font color from the UI config, kept when the stored style has no valid color and used as the
     * baseline color in isStyleChanged.
     */
    private val defaultColorHex = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    var colorHex = defaultColorHex
    /**
     * Background alpha, read from the style's second field in base 16, so "64" gives 100; passed
     * to StyleBackgroundTarget whenever an image background is drawn.
     */
    var alpha = 100

    private val backgroundList = ArrayList<BackgroundBean>()

    companion object {
        const val DEFAULT_INT = 0
    }

    /**
     * Only the back key is consumed: an unchanged style closes at once, otherwise a dialog offers
     * discard (close without saving) or save. Any other key returns false so it is handled
     * elsewhere.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isStyleChanged()) {
                popBackStack()
                return true
            }
            
            DialogBuilder(hostContext).apply {
                setContent(LocaleText.getText(StringKey.SAVE_HINT))
                setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) {
                    popBackStack()
                }
                setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) {
                    saveStyle()
                }
            }.create(false).show()
            return true
        }
        return false
    }

    /**
     * Messages failing the matchesType check are used only to leave the screen when a home update
     * shows the device is gone. Matching ones are applied only when aimed at this fragment's TAG
     * with CHANGE_DEVICE_BG, for this device and STYLE_TYPE.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (!BundleUtils.matchesType(msg, "msg", "single")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                mainDevice = Business.getMainDevice(deviceMid)
                if (mainDevice == null) {
                    AppUtils.getBaseActivity(this@HWG004WRFStyleFragment)?.finish()
                }
            }
            return
        }
        if (msg.target == TAG && msg.action == Action.CHANGE_DEVICE_BG) {
            // The payload is read by unchecked casts: data1 device id, data2 style type, data3
            // image path, data4 background type, data5 background list; a payload of other types
            // throws here.
            val mid = msg.data1 as String
            val type = msg.data2 as Int
            val path = msg.data3 as String
            if (mid == deviceMid && type == STYLE_TYPE) {
                bgType = msg.data4 as Int
                // A bgType other than 1 or 2 is stored but leaves both paths as they were, and
                // updateViews then loads secondaryBgPath as a file.
                if (bgType == 1) {
                    bgImagePath = path
                } else if (bgType == 2) {
                    secondaryBgPath = path
                }
                backgroundList.clear()
                backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
                updateViews()
            }
        }
    }

    /**
     * Takes the given path as the new background and rebuilds styleConfig from the current color
     * and alpha. It then posts a DispatchRunnable to the UI thread carrying the path when bgType
     * is 2, or an empty string otherwise. saveStyle's bgType 2 branch returns after uploadFile
     * without building a style, so that string is built here.
     */
    override fun onErrorMessage(filePath: String) {
        bgImagePath = filePath
        styleConfig = DeviceViewHelper.concatFive(colorHex, ",", ViewHelpers.toRadixString(16, alpha, 16), ",", bgImagePath)
        val backgroundBean = if (bgType == 2) bgImagePath else ""
        // The runnable is posted only when the base activity is found; otherwise nothing happens.
        AppUtils.getBaseActivity(this)?.runOnUiThread(
            DispatchRunnable(18, this, backgroundBean)
        )
    }

    override fun getLayoutId(): Int = 2131493085

    /** The style was saved: the screen closes. */
    override fun onErrorRetry() {
        popBackStack()
    }

    /**
     * Each button gets an ActionClickListener with its own index (0 and 2 to 5); the listener uses
     * the index to tell the buttons apart.
     */
    override fun initView() {
        btnPreViewBack.setOnClick(ActionClickListener(this, 0))
        btnPreViewSave.setOnClick(ActionClickListener(this, 2))
        btnTextColor.setOnClick(ActionClickListener(this, 3))
        btnTransparent.setOnClick(ActionClickListener(this, 4))
        btnBackground.setOnClick(ActionClickListener(this, 5))
    }

    /**
     * Reads the device id from the MID argument, empty if absent, and parses the stored style
     * once. If the device can't be found, the activity is finished and the fields keep their
     * defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        originalStyle = mainDevice!!.style ?: ""
        styleConfig = originalStyle
        // style format: "<text color hex>,<alpha hex>,<background path>"
        if (styleConfig.isNotEmpty()) {
            // Fields are read only when the first one is exactly six characters. For example,
            // "FF8800,64,/img.png" gives colorHex FF8800, alpha 100 and bgImagePath /img.png. A
            // bad color or alpha keeps its default and is only logged, while the path is still
            // read.
            val configList = StringSplitter.split(styleConfig, arrayOf(","), 6)
            if (configList[0].length == 6) {
                try {
                    // parseColor serves only as a check: it throws IllegalArgumentException for
                    // text that is not a color, leaving colorHex at its default.
                    Color.parseColor("#${configList[0]}")
                    colorHex = configList[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(TAG, "字体颜色值错误")
                }
                try {
                    if (configList.size > 1) {
                        NumberUtils.checkRadix(16)
                        alpha = Integer.parseInt(configList[1], 16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }
                if (configList.size > 2) {
                    bgImagePath = configList[2]
                }
            }
        }
    }

    /**
     * Rebinds this fragment as the presenter's view, refreshes the localized titles and repaints
     * the preview, so changes made while away show on return.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        btnTimer.text = LocaleText.getText(StringKey.TIMER_LIST_TITLE)
        updateViews()
    }

    override fun initData() {
        presenter = DeviceStylePresenter().apply { mView = this@HWG004WRFStyleFragment }
        topbar = requireView().findViewById(2131297882)
        llContent = requireView().findViewById(2131297144)
        btnPreViewBack = requireView().findViewById(2131296453)
        tvPreViewTitle = requireView().findViewById(2131298261)
        btnPreViewSave = requireView().findViewById(2131296454)
        btnTextColor = requireView().findViewById(2131296480)
        btnTransparent = requireView().findViewById(2131296483)
        btnBackground = requireView().findViewById(2131296406)
        tvStatus = requireView().findViewById(2131298347)
        ivStatus = requireView().findViewById(2131297039)
        nextTimerView = requireView().findViewById(2131297390)
        tvNextWork = requireView().findViewById(2131298206)
        tvTime = requireView().findViewById(2131298380)
        tvAmPm = requireView().findViewById<TextView>(2131297934)
        tvDate = requireView().findViewById(2131297992)
        btnTimer = requireView().findViewById(2131296481)
        btnCtrl = requireView().findViewById(2131296420)
        btnSubDevices = requireView().findViewById(2131296475)
        
        ViewUtils.applyTitleStyle(tvPreViewTitle)
        ViewUtils.applyImportantIcon(btnPreViewBack)
        ViewUtils.applyImportantIcon(btnPreViewSave)
        
        UiConfigUtils.applyTextStyle(btnSubDevices, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        UiConfigUtils.applyTextStyle(btnTimer, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        UiConfigUtils.applyTextStyle(btnCtrl, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
        
        btnTimer.text = LocaleText.getText(StringKey.TIMER_LIST_TITLE)
        btnSubDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        // The preview shows a fixed device state: top bar hidden, status on, control button
        // unselected and a next-close timer visible.
        topbar.visibility = View.INVISIBLE
        tvStatus.text = "${LocaleText.getText(StringKey.SOCKET_CURRENT_STATE)}${LocaleText.getText(StringKey.STATE_ON)}"
        
        ivStatus.setImageResource(2131689897)
        UiConfigUtils.applyImageStyle(ivStatus, UiConfigHolder.getUiConfig().imageStyle.img_curve_chart_today_device)
        
        btnCtrl.isSelected = false
        btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_OFF)
        nextTimerView.visibility = View.VISIBLE
        tvNextWork.text = LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)
        
        // sample next timer time shown in the preview
        try {
            var hourText = "08"
            val year = "2021".toInt()
            val month = "04".toInt()
            val day = "23".toInt()
            var hour = "08".toInt()
            val minute = "00".toInt()
            
            // Calendar.MONTH counts from 0, hence month - 1; fields not set here, such as seconds,
            // keep the current time's values.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, day)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }
            tvDate.text = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, calendar.time)
            // With timeUnit 1 the hour is shown on a 12-hour clock with a morning or afternoon
            // label: 0 becomes 12, 8 becomes 08, 12 stays 12 and 15 becomes 03. Otherwise the
            // label is hidden and the initial 24-hour text is used.
            if (Business.mHome?.timeUnit == 1) {
                hour = "08".toInt()
                tvAmPm.visibility = View.VISIBLE
                tvAmPm.text = LocaleText.getText(
                    if (hour < 12) StringKey.DAY_MORNING else StringKey.DAY_AFTERNOON
                )
                hourText = if (hour < 12) {
                    if (hour == 0) "12" else if (hour >= 10) "$hour" else "0$hour"
                } else {
                    if (hour == 12) "12" else {
                        val adjustedHour = hour - 12
                        if (adjustedHour < 10) "0$adjustedHour" else adjustedHour.toString()
                    }
                }
            } else {
                tvAmPm.visibility = View.GONE
            }
            tvTime.text = "$hourText:00"
        } catch (e: NumberFormatException) {
            ViewHelpers.logException(e, Logger2, TAG)
        }
    }

    /**
     * Returns true when the edited color, alpha or path differs from the stored style, parsed with
     * onCreate's rules, and also whenever bgType is 2, so a chosen local file always counts as a
     * change. For example, an empty stored style gives the default color, alpha 100 and an empty
     * path, so an untouched screen returns false.
     */
    fun isStyleChanged(): Boolean {
        var originalColorHex = defaultColorHex
        var originalBgPath = ""
        var originalAlpha = 100
        
        // As in onCreate, these fields are read only with a six-character first field.
        if (originalStyle.isNotEmpty() && StringSplitter.split(originalStyle, arrayOf(","), 6)[0].length == 6) {
            val styles = StringSplitter.split(originalStyle, arrayOf(","), 6)
            try {
                Color.parseColor("#${styles[0]}")
                originalColorHex = styles[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (styles.size > 1) {
                    NumberUtils.checkRadix(16)
                    originalAlpha = Integer.parseInt(styles[1], 16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (styles.size > 2) {
                originalBgPath = styles[2]
            }
        }
        
        return originalColorHex != colorHex || 
               originalBgPath != bgImagePath || 
               originalAlpha != alpha || 
               bgType == 2
    }

    /**
     * Closes without work when nothing changed. For bgType 2 only the upload of secondaryBgPath is
     * started here. For other types the style string is rebuilt and sent with an empty background
     * value, and nothing is sent while mainDevice is null.
     */
    fun saveStyle() {
        if (!isStyleChanged()) {
            popBackStack()
            return
        }
        
        if (bgType == 2) {
            presenter.uploadFile(secondaryBgPath)
            return
        }
        
        styleConfig = DeviceViewHelper.concatFive(colorHex, ",", ViewHelpers.toRadixString(16, alpha, 16), ",", bgImagePath)
        val backgroundBean = if (bgType == 2) bgImagePath else ""
        mainDevice?.let { presenter.setDeviceStyle(styleConfig, it, backgroundBean) }
    }
    
    /**
     * Refreshes mainDevice and repaints the preview: every preview text takes colorHex, and the
     * background depends on bgType.
     */
    fun updateViews() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
        
        val textColor = ColorUtils.parseColor("#", colorHex)
        tvStatus.setTextColor(textColor)
        tvNextWork.setTextColor(textColor)
        tvTime.setTextColor(textColor)
        tvAmPm.setTextColor(textColor)
        tvDate.setTextColor(textColor)
        
        // Without an image path, the config background color is used and the transparency button
        // is hidden, because alpha is applied only to an image; the early return skips loading.
        if (bgType == 1) {
            if (bgImagePath.isEmpty()) {
                llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
                btnTransparent.visibility = View.GONE
                return
            }
            btnTransparent.visibility = View.VISIBLE
            checkLoad(Glide.with(this).asBitmap(), bgImagePath).into(StyleBackgroundTarget(llContent, alpha))
        } else {
            btnTransparent.visibility = View.VISIBLE
            val context = hostContext
            Glide.with(context).asBitmap().load(File(secondaryBgPath)).into(StyleBackgroundTarget(llContent, alpha))
        }
    }
}
