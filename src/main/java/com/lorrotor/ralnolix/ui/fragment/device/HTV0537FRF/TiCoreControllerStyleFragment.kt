/*
 * Lets the user preview and edit the display style of one sub-device, stored as a comma-separated
 * string of text colour, opacity and background image path. onCreate loads the main and sub device
 * from the arguments and parses the saved style into colorHex, opacity and backgroundPath.
 * initData binds the views and builds a static preview with an animated icon and a fixed remaining
 * time, and updateTabsAndColors then repaints the tabs, tints and background from those fields.
 * Background changes arrive through EventBus in dealMsg, and the back key and the save path
 * compare the current fields with initialStyle through hasStyleChanged before saving through the
 * presenter or leaving.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF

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
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import click.ClickUtils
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
import app.bundle.BundleUtils
import app.base.ShareCallback
import app.controller.callbacks.BackgroundBitmapCallback
import pager.PortPagerAdapter
import app.controller.callbacks.StyleActionCallback
import android.text.style.TextAppearanceSpan
import display.DensityUtils
import app.home.TintedCircleDrawable
import java.io.File
import app.device3.SubDeviceStylePresenter
import app.device2.ProductModels
import app.dispatch.DispatchRunnable
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils

/**
 * Implements ShareCallback, so complete and notifyMessage are entry points called from outside
 * this class; the presenter type is fixed by the BaseMvpFragment parameter.
 */
class TiCoreControllerStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {

    /**
     * Set from the "MID" and "addr" arguments in onCreate; dealMsg ignores background events whose
     * device id or address differ from these.
     */
    var mainDeviceId = ""
    var address = 0

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    lateinit var topBar: RelativeLayout
    lateinit var contentLayout: LinearLayout
    lateinit var backButton: ImageButton
    lateinit var previewTitle: TextView
    lateinit var saveButton: ImageButton
    lateinit var textColorButton: ImageButton
    lateinit var transparentButton: ImageButton
    lateinit var backgroundButton: ImageButton
    lateinit var portTabs: QMUITabSegment
    lateinit var portViewPager: ViewPager
    lateinit var remainWateringText: TextView
    lateinit var remainTimeText: TextView
    lateinit var wateringStatusView: ImageView
    lateinit var bgRingView: ImageView
    lateinit var continuousButton: Button
    lateinit var planButton: Button
    lateinit var rainDelayButton: Button

    lateinit var irrigationAnimDrawable: AnimationDrawable

    /**
     * Serialized style in the form "<rgb hex>,<opacity hex>,<path>"; with colorHex "FF8800",
     * opacity 100 and path "/a.jpg" it reads "FF8800,64,/a.jpg".
     */
    var styleValue = ""
    /**
     * Fallback text colour used when the saved style is empty or its colour part is invalid;
     * hasStyleChanged starts from the same fallback, so both parses agree.
     */
    val defaultColor = UiConfigHolder.uiConfig.fontStyle.digital_highlighting_device.colorBean.rgbString
    var colorHex = defaultColor
    /**
     * Held in decimal here but written in hex, so the default 100 appears as "64" in styleValue.
     */
    var opacity = 100
    var backgroundPath = ""
    var alternateBackgroundPath = ""
    /**
     * 1 shows backgroundPath and 2 shows alternateBackgroundPath in updateTabsAndColors; 2 also
     * always counts as a change in hasStyleChanged.
     */
    var backgroundMode = 1
    val backgroundList = ArrayList<BackgroundBean>()
    /**
     * Style string as loaded in onCreate, left unchanged so hasStyleChanged can compare edits
     * against it.
     */
    var initialStyle = ""
    /**
     * Only drives the preview clock in initData, where 1799 seconds is shown as 00:29:59.
     */
    val initialRemainSeconds = 1799

    /**
     * Posts an UPDATE_DEVICE_STYLE event built with the settings fragment's name string, then
     * leaves this screen.
     */
    override fun complete() {
        val eventMsg = GatewayHelper.createEventMsg("TiCoreControllerSettingsFragment")
        eventMsg.action = Action.UPDATE_DEVICE_STYLE
        EventBus.getDefault().post(eventMsg)
        goBack()
    }

    /**
     * Returning true consumes the back key; an unsaved change opens a non-cancelable dialog whose
     * buttons hand control to StyleActionCallback instances rather than closing the screen
     * directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys are left for the host to handle.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false

        if (!hasStyleChanged()) {
            goBack()
            return true
        }

        val dialog = DialogBuilder(getHostContext())
        dialog.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
        dialog.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), StyleActionCallback(this, 0))
        dialog.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), StyleActionCallback(this, 2))
        dialog.setCancelable(false).show()
        return true
    }

    /**
     * Handles two kinds of event: background selections aimed at this fragment, which must pass
     * the message-type check, and home refreshes, which only reload the devices.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.checkMessageType(msg, "msg", "single")) {
            if (msg.target == fragmentTag && msg.action == Action.CHANGE_DEVICE_BG) {
                val mid = msg.data1 as String
                val addr = msg.data2 as Int
                val filePath = msg.data3 as String
                // Events for another controller or port are dropped before any field changes.
                if (mid != mainDeviceId || addr != address) return
                val mode = msg.data4 as Int
                // The mode is stored even when it is neither 1 nor 2; in that case no path
                // changes.
                backgroundMode = mode
                if (mode == 1) {
                    backgroundPath = filePath
                } else if (mode == 2) {
                    alternateBackgroundPath = filePath
                }
                // The list is replaced, not merged, with the one carried by the event before the
                // preview redraws.
                backgroundList.clear()
                backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
                updateTabsAndColors()
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshDevices()
        }
    }

    /**
     * Takes a new background path, rebuilds styleValue from the current colour and opacity, and
     * hands the device and path to a DispatchRunnable on the UI thread; it stops silently if the
     * sub-device or host activity is missing.
     */
    override fun notifyMessage(filePath: String) {
        backgroundPath = filePath
        styleValue = colorHex + "," + opacity.toString(16) + "," + backgroundPath
        // The path passed on is empty unless the alternate background mode is active.
        val path = if (backgroundMode == 2) backgroundPath else ""
        val device = subDevice ?: return
        val activity = AppUtils.getBaseActivity(this) ?: return

        activity.runOnUiThread(DispatchRunnable(this, device, path, 14))
    }

    override fun getLayoutId(): Int = 2131493172

    /**
     * The buttons are lateinit fields assigned in initData, so this must run after initData or the
     * first access throws.
     */
    override fun initView() {
        ClickUtils.setOnClickAction(backButton, StyleActionCallback(this, 3))
        ClickUtils.setOnClickAction(saveButton, StyleActionCallback(this, 4))
        ClickUtils.setOnClickAction(textColorButton, StyleActionCallback(this, 5))
        ClickUtils.setOnClickAction(transparentButton, StyleActionCallback(this, 6))
        ClickUtils.setOnClickAction(backgroundButton, StyleActionCallback(this, 7))
    }

    /**
     * Reads the device ids from required arguments (requireArguments throws if none were set) and
     * finishes the host activity when either device no longer exists, so the rest of the screen
     * can rely on both being present.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        val bundle = requireArguments()
        mainDeviceId = bundle.getString("MID", "")
        address = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mainDeviceId)

        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this) ?: return
            activity.finish()
            return
        }

        subDevice = Business.getSubDevice(mainDeviceId, address)
        if (subDevice == null) {
            val activity = AppUtils.getBaseActivity(this) ?: return
            activity.finish()
            return
        }

        val style = subDevice!!.style
        initialStyle = style ?: ""
        styleValue = initialStyle

        // An empty style keeps the defaults for colour, opacity and background.
        if (initialStyle.isNotEmpty()) {
            // style format: "<rgb hex>,<opacity hex>,<background path>"
            val parts = styleValue.split(",")

            // A colour part that is not exactly six characters skips the whole parse, so opacity
            // and background also keep their defaults; "FFF,64,/a.jpg" leaves all three unchanged.
            if (parts[0].length == 6) {
                // parseColor serves only as validation, so colorHex never takes a value that the
                // later parseColor calls in updateTabsAndColors would reject.
                try {
                    Color.parseColor("#" + parts[0])
                    colorHex = parts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(fragmentTag, "字体颜色值错误")
                }

                try {
                    if (parts.size > 1) {
                        val alpha = parts[1]
                        // Opacity is hex, so "64" becomes 100 and "ff" becomes 255; a bad value is
                        // logged and the previous opacity kept.
                        opacity = alpha.toInt(16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(fragmentTag, "透明度值错误")
                }

                if (parts.size > 2) {
                    backgroundPath = parts[2]
                }
            }
        }
    }

    /**
     * Re-attaches the presenter view, reapplies the localized labels and redraws, so text and
     * colours follow language or style changes made while the screen was hidden.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        previewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        remainWateringText.text = LocaleText.getText(StringKey.CONTROLLER_REMAIN_WATERING_TIME)
        continuousButton.text = LocaleText.getText(StringKey.DEVICE_MANUAL_CONTROL)
        planButton.text = LocaleText.getText(StringKey.PLAN_TITLE)
        rainDelayButton.text = LocaleText.getText(StringKey.IRRIGATION_DELAY)
        updateTabsAndColors()
    }

    /**
     * Creates the presenter and binds every view before any other method touches the lateinit
     * fields.
     */
    override fun initData() {
        presenter = SubDeviceStylePresenter()
        presenter.view = this

        topBar = requireView().findViewById(R.id.title_bar)
        contentLayout = requireView().findViewById(R.id.content_layout)
        backButton = requireView().findViewById(R.id.back_button)
        previewTitle = requireView().findViewById(R.id.preview_title)
        saveButton = requireView().findViewById(R.id.save_button)
        textColorButton = requireView().findViewById(R.id.text_color_button)
        transparentButton = requireView().findViewById(R.id.transparent_button)
        backgroundButton = requireView().findViewById(R.id.background_button)
        portTabs = requireView().findViewById(R.id.port_tabs)
        portViewPager = requireView().findViewById(R.id.port_view_pager)
        remainWateringText = requireView().findViewById(R.id.remain_watering)
        remainTimeText = requireView().findViewById(R.id.remain_time)
        wateringStatusView = requireView().findViewById(R.id.watering_status)
        bgRingView = requireView().findViewById(R.id.bg_ring)
        continuousButton = requireView().findViewById(R.id.continuous_button)
        planButton = requireView().findViewById(R.id.plan_button)
        rainDelayButton = requireView().findViewById(R.id.rain_delay_button)

        ViewUtils.applyNavigationTitleFont(previewTitle)
        ViewUtils.applyImportantIcon(backButton)
        ViewUtils.applyImportantIcon(saveButton)
        UiConfigUtils.applyFontStyle(planButton, UiConfigHolder.uiConfig.fontStyle.level_5_title)
        UiConfigUtils.applySelectedTextStyle(
            continuousButton,
            UiConfigHolder.uiConfig.fontStyle.text_information_t4,
            UiConfigHolder.uiConfig.fontStyle.level_5_title,
            UiConfigHolder.uiConfig.fontStyle.level_5_title
        )
        UiConfigUtils.applySelectedTextStyle(
            rainDelayButton,
            UiConfigHolder.uiConfig.fontStyle.text_information_t4,
            UiConfigHolder.uiConfig.fontStyle.level_5_title,
            UiConfigHolder.uiConfig.fontStyle.level_5_title
        )

        // INVISIBLE keeps the bar's space in the layout; GONE removes the pager from layout.
        topBar.setVisibility(View.INVISIBLE)
        portViewPager.setVisibility(View.GONE)

        // Only the two listed product codes change the tab visibility; any other code leaves it as
        // the layout set it.
        subDevice?.let { dev ->
            val pcode = dev.pcode
            val frf103 = ProductModels.thermostatHtv103Frf.pCode
            val frf203 = ProductModels.thermostatHtv203Frf.pCode

            when (pcode) {
                frf103 -> portTabs.setVisibility(View.INVISIBLE)
                frf203 -> portTabs.setVisibility(View.VISIBLE)
                else -> {}
            }
        }

        // The animation drawable is kept in a field so updateTabsAndColors can tint it later.
        irrigationAnimDrawable = resources.getDrawable(2131230929) as AnimationDrawable
        wateringStatusView.setImageDrawable(irrigationAnimDrawable)
        irrigationAnimDrawable.start()

        // Splits the seconds into h:m:s; 1799 gives 59 seconds, 29 minutes and 0 hours.
        val totalSeconds = initialRemainSeconds
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = (totalSeconds / 60) / 60

        // Zero padding keeps each part two characters wide, which the fixed span ranges below rely
        // on.
        val secondStr = if (seconds < 10) "0" + seconds else seconds.toString()
        val minuteStr = if (minutes < 10) "0" + minutes else minutes.toString()
        val hourStr = if (hours < 10) "0" + hours else hours.toString()

        val spannableText = SpannableStringBuilder()

        spannableText.append(hourStr + ":" + minuteStr + ":" + secondStr)

        // Spans 0-2, 3-5 and 6-8 style the hour, minute and second digits of "hh:mm:ss" and skip
        // the two colons.
        spannableText.setSpan(
            TextAppearanceSpan(getHostContext(), 2131952874),
            0,
            2,
            0
        )
        spannableText.setSpan(
            TextAppearanceSpan(getHostContext(), 2131952874),
            3,
            5,
            0
        )
        spannableText.setSpan(
            TextAppearanceSpan(getHostContext(), 2131952874),
            6,
            8,
            0
        )

        remainTimeText.setText(spannableText, TextView.BufferType.SPANNABLE)
        // Selects the manual-control button so the preview shows its selected text style.
        continuousButton.setSelected(true)
    }

    /**
     * Reloads both devices from Business; if either is gone the host activity is finished, but
     * callers such as updateTabsAndColors carry on with whatever fields were left.
     */
    fun refreshDevices() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this) ?: return
            activity.finish()
            return
        }

        subDevice = Business.getSubDevice(mainDeviceId, address)
        if (subDevice == null) {
            val activity = AppUtils.getBaseActivity(this) ?: return
            activity.finish()
        }
    }

    /**
     * Parses initialStyle the same way onCreate does, from the same defaults, and reports a change
     * when colour, opacity or background path differ; an initial "" with untouched fields returns
     * false. Alternate background mode always counts as changed.
     */
    fun hasStyleChanged(): Boolean {
        var currentColor = defaultColor
        var currentBackgroundPath = ""
        var currentOpacity = 100

        // Same length rule as onCreate: a colour part not six characters long leaves all three
        // baseline values at their defaults.
        if (initialStyle.isNotEmpty() && initialStyle.split(",")[0].length == 6) {
            val parts = initialStyle.split(",")

            try {
                Color.parseColor("#" + parts[0])
                currentColor = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(fragmentTag, "字体颜色错误")
            }

            try {
                if (parts.size > 1) {
                    val alpha = parts[1]
                    currentOpacity = alpha.toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(fragmentTag, "透明度值错误")
            }

            if (parts.size > 2) {
                currentBackgroundPath = parts[2]
            }
        }

        return currentColor != colorHex
            || backgroundPath != currentBackgroundPath
            || opacity != currentOpacity
            || backgroundMode == 2
    }

    /**
     * With no change it simply leaves. In alternate background mode it only starts a file upload
     * through the presenter and returns without building the style; otherwise it builds styleValue
     * and sends it with the home and main device ids, which fall back to "" when missing.
     */
    fun saveStyle() {
        if (hasStyleChanged()) {
            if (backgroundMode == 2) {
                presenter.uploadFile(alternateBackgroundPath)
                return
            }

            styleValue = colorHex + "," + opacity.toString(16) + "," + backgroundPath
            val path = if (backgroundMode == 2) backgroundPath else ""
            val device = subDevice ?: return
            val homeId = Business.mHome?.hid ?: ""
            val mainId = mainDevice?.iotId ?: ""

            presenter.setSubDevice(homeId, mainId, styleValue, device, path, null)
        } else {
            goBack()
        }
    }

    /**
     * Rebuilds the whole preview from colorHex, backgroundMode and the two paths; it runs from
     * onResume and after each accepted background event.
     */
    fun updateTabsAndColors() {
        refreshDevices()

        // parseColor throws IllegalArgumentException for an invalid hex, so colorHex must stay a
        // valid six-digit value.
        val textColor = Color.parseColor("#" + colorHex)
        val selectedColor = Color.parseColor("#" + colorHex)

        val tabBuilder = portTabs.tabBuilder()
        tabBuilder.setTextSize(
            DensityUtils.spToPx(getHostContext(), 17),
            DensityUtils.spToPx(getHostContext(), 17)
        )
        tabBuilder.setColor(textColor, selectedColor)

        portTabs.setIndicator(
            TintedCircleDrawable(
                DensityUtils.dpToPx(getHostContext(), 30),
                DensityUtils.dpToPx(getHostContext(), 3),
                colorHex
            )
        )
        // Clears the existing tabs so repeated calls do not append duplicates.
        portTabs.reset()

        // Some languages put a space between the label and the port number that follows it.
        val zoneLabel = LocaleText.getText(StringKey.ZONE_PORT).let {
            if (Business.languageBean.needSpace) it + " " else it
        }

        // Only 2, 3 or 4 ports create tabs; any other count or a missing sub-device leaves the tab
        // bar empty.
        when (subDevice?.portNumber) {
            2 -> {
                tabBuilder.setText(zoneLabel + "1")
                // The builder is reused, so each tab must be built right after its text is set.
                val tab1 = tabBuilder.build(getHostContext())

                tabBuilder.setText(zoneLabel + "2")
                val tab2 = tabBuilder.build(getHostContext())

                portTabs.addTab(tab1)
                portTabs.addTab(tab2)
            }
            3 -> {
                tabBuilder.setText(zoneLabel + "1")
                val tab1 = tabBuilder.build(getHostContext())

                tabBuilder.setText(zoneLabel + "2")
                val tab2 = tabBuilder.build(getHostContext())

                tabBuilder.setText(zoneLabel + "3")
                val tab3 = tabBuilder.build(getHostContext())

                portTabs.addTab(tab1)
                portTabs.addTab(tab2)
                portTabs.addTab(tab3)
            }
            4 -> {
                tabBuilder.setText(zoneLabel + "1")
                val tab1 = tabBuilder.build(getHostContext())

                tabBuilder.setText(zoneLabel + "2")
                val tab2 = tabBuilder.build(getHostContext())

                tabBuilder.setText(zoneLabel + "3")
                val tab3 = tabBuilder.build(getHostContext())

                tabBuilder.setText(zoneLabel + "4")
                val tab4 = tabBuilder.build(getHostContext())

                portTabs.addTab(tab1)
                portTabs.addTab(tab2)
                portTabs.addTab(tab3)
                portTabs.addTab(tab4)
            }
        }

        // The tabs are display-only: disabled and not focusable.
        portTabs.setupWithViewPager(portViewPager, false)
        portTabs.setEnabled(false)
        portTabs.setFocusable(false)

        val fragments = ArrayList<Fragment>()
        repeat(2) {
            fragments.add(Fragment())
        }

        val pagerAdapter = PortPagerAdapter(fragments, childFragmentManager, 1)
        portViewPager.setAdapter(pagerAdapter)
        portViewPager.setCurrentItem(0, false)

        // SRC_IN recolours the icon and the ring to the chosen text colour while keeping their
        // shapes.
        irrigationAnimDrawable.setColorFilter(
            PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        )
        bgRingView.setColorFilter(
            Color.parseColor("#$colorHex"),
            PorterDuff.Mode.SRC_IN
        )
        remainWateringText.setTextColor(textColor)
        remainTimeText.setTextColor(textColor)

        // Mode 1 without a path falls back to the configured background colour and hides the
        // transparency button.
        if (backgroundMode == 1) {
            if (backgroundPath.isEmpty()) {
                contentLayout.setBackgroundColor(
                    UiConfigHolder.uiConfig.imageStyle.img_device_background.colorBean.argb
                )
                transparentButton.setVisibility(View.GONE)
            } else {
                transparentButton.setVisibility(View.VISIBLE)

                // The image is loaded as a bitmap and handed to BackgroundBitmapCallback, whose
                // codes 0 and 1 separate the two background modes.
                Glide.with(this)
                    .asBitmap()
                    .checkLoad(backgroundPath)
                    .into(BackgroundBitmapCallback(this, 0))
            }
        } else {
            transparentButton.setVisibility(View.VISIBLE)
            Glide.with(this)
                .asBitmap()
                .load(File(alternateBackgroundPath))
                .into(BackgroundBitmapCallback(this, 1))
        }
    }

}
