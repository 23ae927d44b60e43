/*
 * Lets the user preview and edit a sub-device's display style, which is made of a font colour, a
 * background transparency and a background image, and then send it back to the device. onCreate
 * looks up the main and sub device from the fragment arguments and splits the stored style string
 * into colorHex, alpha and backgroundPath. initData binds the views and draws a fixed demo screen.
 * onResume and every background event repaint the preview through applyStyleColors. The back key
 * uses isStyleChanged to either ask about unsaved edits or leave at once, and saveStyle uses it to
 * skip sending when nothing differs. When a custom image was picked, the send finishes in
 * notifyMessage after the upload.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.util3.ViewUtils as AnimViewUtils
import app.base.ShareCallback
import app.base.SubDeviceSender
import common.CommonUtils
import android.text.style.TextAppearanceSpan
import app.device3.SubDeviceStylePresenter
import app.dispatch.DispatchRunnable
import app.hash.DeviceViewHelper as TextJoiner
import theme.applyImportantIcon
import theme.applyNavigationTitleFont
import app.ui.portcontrol.StyleActionHandler
import app.image.StyleBackgroundTarget
import app.util2.AppLogger
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import app.util2.applySelectedTextStyle
import views.setClickListener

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
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.tab.QMUITabSegment

import java.io.File

/**
 * Serves as the view of SubDeviceStylePresenter and receives the ShareCallback calls notifyMessage
 * and complete.
 */
class HTV113FRF_V4StyleFragment :
    BaseMvpFragment<SubDeviceStylePresenter>(),
    ShareCallback {
    companion object {
        /**
         * Handler code given to the close button; the other buttons and the save dialog pass the
         * literal codes 2 to 7.
         */
        const val DEFAULT_FLAG = 0
    }

    /**
     * Sub-device address read from the "addr" argument; together with mainDeviceId it selects the
     * sub-device and filters background events.
     */
    var address: Int = 0
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null

    lateinit var topBar: RelativeLayout
    lateinit var contentLayout: LinearLayout
    lateinit var backButton: ImageButton
    lateinit var previewTitle: TextView
    lateinit var saveButton: ImageButton
    lateinit var textColorButton: ImageButton
    lateinit var transparentButton: ImageButton
    lateinit var backgroundButton: ImageButton
    lateinit var viewPager: ViewPager
    lateinit var irrigationAnimation: AnimationDrawable
    lateinit var remainWateringText: TextView
    lateinit var remainTimeText: TextView
    lateinit var continuousButton: Button
    lateinit var planButton: Button
    lateinit var wateringStatusImage: ImageView
    lateinit var ringBackground: ImageView

    var mainDeviceId: String = ""

    var styleString: String = ""  // 风格字符串

    /**
     * Fallback font colour from the UI config, kept when the stored style has no usable
     * six-character colour.
     */
    val defaultColor = UiConfigHolder
        .getUiConfig()
        .fontStyle
        .digital_highlighting_device
        .colorBean
        .rgbString

    /**
     * Stored style as it was when the fragment was created, kept so isStyleChanged can compare the
     * current edits against it, e.g. "FF0000,64,bg.png".
     */
    var originalStyle: String = ""

    // 背景路径
    var backgroundPath: String = ""
    /**
     * Local file of a picked image; it is only loaded and uploaded while backgroundType is 2.
     */
    var customImagePath: String = ""
    /**
     * 1 means a preset background at backgroundPath and 2 a local image at customImagePath;
     * changed only by CHANGE_DEVICE_BG events.
     */
    var backgroundType: Int = 1

    // 颜色和透明度
    var colorHex: String = defaultColor
    /**
     * Background transparency handed to StyleBackgroundTarget; it is stored in the style string in
     * hexadecimal, so 100 is written as "64".
     */
    var alpha: Int = 100

    // 背景列表
    val backgroundList = ArrayList<BackgroundBean>()
    /**
     * Fixed demo countdown of 1799 seconds, which initData shows as 00:29:59.
     */
    val totalSeconds = (29 * 60) + 59

    override fun getLayoutId(): Int = R.layout.fragment_device_style_hombt201

    /**
     * Each button gets its own StyleActionHandler, told apart only by the integer code: 0 close, 2
     * save, 3 text colour, 4 transparency, 5 background.
     */
    override fun initView() {
        backButton.setClickListener(StyleActionHandler(this,DEFAULT_FLAG))
        saveButton.setClickListener(StyleActionHandler(this,2))
        textColorButton.setClickListener(StyleActionHandler(this,3))
        transparentButton.setClickListener(StyleActionHandler(this,4))
        backgroundButton.setClickListener(StyleActionHandler(this,5))
    }

    /**
     * 获取参数
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An absent "MID" gives an empty id and an absent "addr" gives 0.
        mainDeviceId = requireArguments().getString("MID", "")
        address = requireArguments().getInt("addr")

        // If either device cannot be found, the host activity is finished and parsing is skipped,
        // so every style field keeps its default.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = mainDevice?.let { Business.getSubDevice(mainDeviceId, address) }
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        originalStyle = subDevice?.style ?: ""
        styleString = originalStyle
        // An empty stored style keeps the default colour, alpha 100 and an empty path.
        if (styleString.isEmpty()) return

        // For "FF0000,64,bg.png" this yields colorHex "FF0000", alpha 0x64 = 100 and
        // backgroundPath "bg.png". A first field that is not exactly six characters stops parsing,
        // so alpha and path keep their defaults even when present.
        val parts = styleString.split(",")
        // 解析颜色
        if (parts[0].length != 6) return
        try {
            // parseColor only validates; colorHex takes the six raw characters without the # and
            // only when they parse.
            Color.parseColor("#" + parts[0])
            colorHex = parts[0]
        } catch (_: IllegalArgumentException) {
            AppLogger.logError(fragmentTag, "字体颜色值错误")
        }
        // 解析透明度
        try {
            if (parts.size > 1) {
                // An alpha field that is not valid hexadecimal is logged and alpha stays 100; the
                // path is still read.
                alpha = parts[1].toInt(16)
            }
        } catch (_: NumberFormatException) {
            AppLogger.logError(fragmentTag, "透明度值错误")
        }
        // 解析背景路径
        if (parts.size > 2) {
            backgroundPath = parts[2]
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches this fragment as the presenter's view, then sets the localized labels and
        // repaints the preview from the in-memory edits.
        presenter.view = this

        previewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        remainWateringText.text = LocaleText.getText(StringKey.CONTROLLER_REMAIN_WATERING_TIME)
        continuousButton.text = LocaleText.getText(StringKey.DEVICE_MANUAL_FLUSH)
        planButton.text = LocaleText.getText(StringKey.PLAN_TITLE)

        applyStyleColors()
    }

    /**
     * 获取控件ID，初始化数据
     */
    override fun initData() {

        presenter = SubDeviceStylePresenter()
        presenter.view = this

        // Binds every lateinit view field; onResume and applyStyleColors read them, so they must
        // be bound before either runs.
        topBar = requireView().findViewById(R.id.rl_top_bar)
        contentLayout = requireView().findViewById(R.id.mcv_content)

        backButton = requireView().findViewById(R.id.btn_close)
        previewTitle = requireView().findViewById(R.id.tv_interface_preview)
        saveButton = requireView().findViewById(R.id.btn_save)

        textColorButton = requireView().findViewById(R.id.btn_text_color)
        transparentButton = requireView().findViewById(R.id.btn_transparent)
        backgroundButton = requireView().findViewById(R.id.btn_background)

        // TabSegment 只查找，未使用
        val tabSegment: QMUITabSegment = requireView().findViewById(R.id.tab_segment)
        viewPager = requireView().findViewById(R.id.vp_style)

        remainWateringText = requireView().findViewById(R.id.tv_current_watering_time)
        remainTimeText = requireView().findViewById(R.id.tv_irrigation_time_second)

        wateringStatusImage = requireView().findViewById(R.id.iv_watering_status)
        ringBackground = requireView().findViewById(R.id.out_circle)

        continuousButton = requireView().findViewById(R.id.btn_irrigation_mode_timer)
        planButton = requireView().findViewById(R.id.btn_irrigation_setting)

        previewTitle.applyNavigationTitleFont()
        backButton.applyImportantIcon()
        saveButton.applyImportantIcon()

        // 计划按钮
        planButton.applyFontStyle(
            UiConfigHolder
                .getUiConfig()
                .fontStyle
                .level_5_title,
        )
        // 浇水按钮
        continuousButton.applySelectedTextStyle(
            UiConfigHolder
                .getUiConfig()
                .fontStyle
                .text_information_t4,
            UiConfigHolder
                .getUiConfig()
                .fontStyle
                .level_5_title,
            UiConfigHolder
                .getUiConfig()
                .fontStyle
                .level_5_title,
        )

        topBar.visibility = View.INVISIBLE

        viewPager.visibility = View.GONE

        // 设置动画
        irrigationAnimation =
            resources.getDrawable(R.drawable.watering_trans_no_out) as AnimationDrawable
        // The animation is kept in a field so applyStyleColors can tint it later.
        wateringStatusImage.setImageDrawable(irrigationAnimation)
        irrigationAnimation.start()

        // 显示演示时间：00:29:59
        val demoSeconds = totalSeconds % 60
        // 1799 gives seconds 1799 % 60 = 59, total minutes 29, minutes 29 % 60 = 29 and hours 29 /
        // 60 = 0.
        val demoTotalMinutes = totalSeconds / 60
        val demoMinutes = demoTotalMinutes % 60
        val demoHours = demoTotalMinutes / 60

        // Values under ten go through CommonUtils.prependText with "0"; the span offsets below
        // rely on each field being two characters long.
        val secondStr = if (demoSeconds < 10) CommonUtils.prependText(demoSeconds, "0") else demoSeconds.toString()
        val minuteStr = if (demoMinutes < 10) CommonUtils.prependText(demoMinutes, "0") else demoMinutes.toString()
        val hourStr = if (demoHours < 10) CommonUtils.prependText(demoHours, "0") else demoHours.toString()

        val builder = SpannableStringBuilder()
        val hourSpan = TextAppearanceSpan(hostContext, R.style.Local_Style_DemoPreview_Time)
        val minuteSpan = TextAppearanceSpan(hostContext, R.style.Local_Style_DemoPreview_Time)
        val secondSpan = TextAppearanceSpan(hostContext, R.style.Local_Style_DemoPreview_Time)

        builder.append(TextJoiner.concatFive(hourStr, ":", minuteStr, ":", secondStr))
        // Offsets 0-2, 3-5 and 6-8 cover the hour, minute and second digits of "00:29:59" and
        // leave the colons unstyled. Each field needs its own span object, because setting the
        // same object again only moves it.
        builder.setSpan(hourSpan, 0, 2, 0)
        builder.setSpan(minuteSpan, 3, 5, 0)
        builder.setSpan(secondSpan, 6, 8, 0)
        remainTimeText.setText(builder, TextView.BufferType.SPANNABLE)

        // Shows the manual button in its selected state in the preview.
        continuousButton.isSelected = true
    }

    /**
     * 重新加载设备信息
     */
    fun reloadDevices() {
        // If either device is gone, the host activity is finished. Callers carry on after this
        // returns, so applyStyleColors still paints while the activity is finishing.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = mainDevice?.let { Business.getSubDevice(mainDeviceId, address) }
        if (subDevice != null) return
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * 判断风格是否变化
     */
    fun isStyleChanged(): Boolean {
        var originalColor = defaultColor
        var originalAlpha = 100
        var originalPath = ""

        // Parses the stored style the same way as onCreate, including its six-character check on
        // the colour. An empty stored style compares as the default colour, alpha 100 and an empty
        // path.
        if (originalStyle.isNotEmpty() && originalStyle.split(",")[0].length == 6) {
            val parts = originalStyle.split(",")

            try {
                originalColor = parts[0]
            } catch (_: IllegalArgumentException) {
                AppLogger.logError(fragmentTag, "字体颜色错误")
            }

            try {
                if (parts.size > 1) {
                    originalAlpha = parts[1].toInt(16)
                }
            } catch (_: NumberFormatException) {
                AppLogger.logError(fragmentTag, "透明度值错误")
            }

            if (parts.size > 2) {
                originalPath = parts[2]
            }
        }
        // backgroundType 2 always reports a change, so saveStyle always uploads a picked image.
        // Example: stored "FF0000,64,bg.png" with colorHex "FF0000", alpha 100, path "bg.png" and
        // type 1 returns false.
        return originalColor != colorHex ||
            originalPath != backgroundPath ||
            originalAlpha != alpha ||
            backgroundType == 2
    }

    /**
     * 保存风格设置
     */
    fun saveStyle() {
        // With no change nothing is sent and the fragment goes back. For type 2 only the upload
        // starts here; notifyMessage receives the uploaded path and does the send.
        if (isStyleChanged()) {
            if (backgroundType == 2) {
                // 上传自定义图片
                presenter.uploadFile(customImagePath)
            } else {
                // Built in the layout onCreate parses: colour, alpha in hexadecimal, then
                // background path, e.g. colorHex "FF0000" and alpha 100 give "FF0000,64,bg.png".
                styleString =
                    TextJoiner.concatFive(colorHex, ",", alpha.toString(16), ",", backgroundPath)
                // This branch runs only when backgroundType is not 2, so imagePath is always empty
                // here.
                val imagePath = if (backgroundType == 2) backgroundPath else ""

                // The presenter is cast to SubDeviceSender, and a presenter without that interface
                // throws ClassCastException. The home id and iotId fall back to empty strings when
                // absent.
                if (subDevice != null) {
                    (presenter as SubDeviceSender).setSubDevice(
                        Business.mHome?.hid ?: "",
                        mainDevice?.iotId ?: "",
                        styleString,
                        subDevice!!,
                        imagePath,
                        null,
                    )
                }
            }
        } else {
            goBack()
        }
    }

    /**
     * 应用风格颜色
     */
    fun applyStyleColors() {
        // Each call reloads the devices first, then tints the animation, the ring and both time
        // texts with colorHex. The preview therefore shows the current edits, not the saved style.
        reloadDevices()

        // 设置字体颜色
        val fontColor =
            AnimViewUtils.parseColorString("#", colorHex)
        // SRC_IN keeps each drawable's shape and replaces its colours with the font colour.
        irrigationAnimation.colorFilter = PorterDuffColorFilter(fontColor, PorterDuff.Mode.SRC_IN)
        ringBackground.setColorFilter(Color.parseColor("#$colorHex"), PorterDuff.Mode.SRC_IN)
        remainWateringText.setTextColor(fontColor)
        remainTimeText.setTextColor(fontColor)

        var drawable = hostContext.resources.getDrawable(R.drawable.watertap_default_clock)
        drawable.colorFilter = PorterDuffColorFilter(
            AnimViewUtils.parseColorString("#", colorHex),
            PorterDuff.Mode.SRC_IN
        )
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

        drawable = hostContext.resources.getDrawable(R.drawable.watertap_default_timer)
        drawable.colorFilter = PorterDuffColorFilter(
            AnimViewUtils.parseColorString("#", colorHex),
            PorterDuff.Mode.SRC_IN
        )
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        //设置背景
        when (backgroundType) {
            1 -> {
                // With no preset path the content area gets the configured solid colour and the
                // transparency button is hidden, since alpha is only used when drawing an image.
                if (backgroundPath.isEmpty()) {
                    // 没有背景时，设置纯色背景
                    contentLayout.setBackgroundColor(
                        UiConfigHolder
                            .getUiConfig()
                            .imageStyle
                            .img_device_background.colorBean
                            .argb,
                    )
                    transparentButton.visibility = View.GONE
                } else {
                    transparentButton.visibility = View.VISIBLE
                    // checkLoad prepares the Glide bitmap request for backgroundPath, and
                    // StyleBackgroundTarget receives the bitmap together with alpha.
                    checkLoad(Glide.with(this).asBitmap(), backgroundPath)
                        .into(StyleBackgroundTarget(contentLayout, alpha))
                }
            }
            else -> {
                // 自定义图片
                transparentButton.visibility = View.VISIBLE
                // Any type other than 1, including an unexpected value from an event, loads
                // customImagePath as a local file.
                Glide
                    .with(hostContext)
                    .asBitmap()
                    .load(File(customImagePath))
                    .into(StyleBackgroundTarget(contentLayout, alpha))
            }
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        // Other keys return false so they are handled elsewhere.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        // With unsaved edits, a dialog that cannot be cancelled offers discard (code 6) and save
        // (code 7). Both paths consume the back key by returning true.
        if (isStyleChanged()) {
            val styledDialogBuilder = DialogBuilder(hostContext)
            styledDialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            styledDialogBuilder
                .setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    StyleActionHandler(this,6)
                )
            styledDialogBuilder
                .setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                    StyleActionHandler(this,7)
                )
            styledDialogBuilder.setCancelable(false).show()
            return true
        }
        goBack()
        return true
    }

    /**
     * 事件处理
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Background changes arrive as events aimed at this fragment's tag. data1 to data5 hold
        // the main device id, the address, the path, the background type and the full background
        // list. The casts throw ClassCastException if a sender puts other types there.
        if (CommonUtils.matchesType(msg, "msg", "single")) {
            if (msg.target == fragmentTag && msg.action == Action.CHANGE_DEVICE_BG) {
                val deviceId = msg.data1 as String
                val deviceAddress = msg.data2 as Int
                val path = msg.data3 as String

                // Events for another main device or address are ignored.
                if (deviceId == mainDeviceId && deviceAddress == address) {
                    val backgroundId = msg.data4 as Int
                    backgroundType = backgroundId

                    // Type 1 stores a preset path and type 2 a local file path; any other type is
                    // stored without touching either path.
                    if (backgroundId == 1) {
                        backgroundPath = path
                    } else if (backgroundId == 2) {
                        customImagePath = path
                    }

                    backgroundList.clear()
                    backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
                    applyStyleColors()
                }
            }
        } else if (msg.action === Action.UPDATE_HOME_FRAGMENT) {
            // A home refresh only re-reads the devices, which finishes the activity if this device
            // was removed.
            reloadDevices()
        }
    }

    // 通知设置页更新风格，然后返回
    override fun complete() {
        // GatewayHelper builds the event from the target name, and the event is posted on the
        // default EventBus before goBack runs.
        val msg = GatewayHelper.createEventMsg("HTV113FRF_V4SettingsFragment")
        msg.action = Action.UPDATE_DEVICE_STYLE
        EventBus.getDefault().post(msg)
        goBack()
    }

    /**
     * 上传文件回调
     */
    override fun notifyMessage(filePath: String) {
        // Makes the path returned by the upload the background path, so the style string refers to
        // it rather than to customImagePath.
        backgroundPath = filePath
        styleString =
            TextJoiner.concatFive(
                colorHex,
                ",",
                alpha.toString(16),
                ",",
                backgroundPath,
            )
        // After an upload started by saveStyle, backgroundType is 2, so imagePath equals the new
        // path.
        val imagePath = if (backgroundType == 2) backgroundPath else ""
        val device = subDevice
        if (device != null) {
            // The send is handed to DispatchRunnable on the UI thread with code 16. Nothing runs
            // when subDevice is null or no base activity is found.
            AppUtils.getBaseActivity(this)?.runOnUiThread(
                DispatchRunnable(this, device, imagePath, 16),
            )
        }
    }
}
