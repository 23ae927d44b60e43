/*
 * Lets the user preview and edit how one sub-device's screen looks, meaning its text colour, an
 * alpha value and a background image, and then save that as the device's style string. onCreate
 * reads MID and addr from the arguments, looks up the main and sub device, and splits the stored
 * style "color,alphaHex,imagePath" into color, alpha and imagePath. initData binds the views and
 * fills them with fixed sample readings. onResume and incoming EventBus messages both redraw
 * through refreshStyleViews, which recolours everything from the current fields. Saving either
 * sends the new style string through the presenter or, in mode 2, uploads a local file first, and
 * notifyMessage then sends the style with the resulting path.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import org.greenrobot.eventbus.EventBus

import app.base.ShareCallback
import app.base.SubDeviceSender
import org.greenrobot.eventbus.Subscribe
import app.ui.layout.ForegroundSpan
import android.text.style.TextAppearanceSpan
import app.controller.settings.BackgroundImageCallback
import app.controller.settings.ControllerStyleActionHandler
import app.device2.ProductModels
import app.device3.SubDeviceStylePresenter
import app.util3.ViewUtils
import app.home.TintedCircleDrawable
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import click.ClickUtils as ClickHelper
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
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.StateListDrawable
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
import java.io.File

class ControllerStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {

    companion object {
        /**
         * Page index the valve ViewPager is moved to each time the tabs are rebuilt.
         */
        const val defaultIndex = 0
    }

    /**
     * Sub-device address from the "addr" argument; together with mid it picks the device in
     * Business and filters CHANGE_DEVICE_BG messages.
     */
    var addr = 0;
    var subDevice : SubDevice ?= null;
    var mainDevice : MainDevice? = null;
    lateinit var llContent : LinearLayout;
    lateinit var topbar : RelativeLayout;
    lateinit var btnPreViewBack : ImageButton;
    lateinit var tvPreViewTitle : TextView;
    lateinit var btnPreViewSave : ImageButton;
    lateinit var btnTextColor :  ImageButton;
    lateinit var btnTransparent :  ImageButton;
    lateinit var btnContinuous : Button;
    lateinit var btnBackground : ImageButton;
    lateinit var btnMist : Button;
    lateinit var tabsPort: QMUITabSegment;
    lateinit var btnPlan : Button;
    lateinit var vpPort: ViewPager;
    lateinit var btnStatistics : Button;
    lateinit var tvRemainWatering : TextView;
    lateinit var irrigationAnimDrawable : AnimationDrawable;
    lateinit var tvRemainTime : TextView;
    lateinit var ivWateringStatus : ImageView;
    lateinit var bgRing : ImageView;
    lateinit var tvTemperature : TextView;
    lateinit var tvHumidity : TextView;

    /**
     * originalStyle keeps the style as loaded so hasStyleChanged can compare against it; newStyle
     * is rebuilt just before each send.
     */
    var mid = "";
    var newStyle = "";
    var originalStyle = "";
    var imagePath = "";
    var bgFilePath = "";
    /**
     * 1 means imagePath holds the background, 2 means bgFilePath names a local file that must be
     * uploaded before saving; any other value is drawn like 2 by refreshStyleViews.
     */
    var mode = 1;
    /**
     * Six hex digits without '#'; each use adds '#' before calling Color.parseColor.
     */
    var color= "FFFFFF";
    /**
     * Held as a decimal Int but written to the style string in hex: the default 100 is saved as
     * "64", and parsing "64" with radix 16 gives 100 again.
     */
    var alpha = 100;
    /**
     * Replaced as a whole by each matching CHANGE_DEVICE_BG message.
     */
    val backgrounds = ArrayList<BackgroundBean>();

    /**
     * Fixed sample readings shown only in the preview; 1799 seconds is drawn as 00:29:59.
     */
    val tempCelsius = 18.5f
    val tempFahrenheit = 65.3f
    val humidity = 65
    val remainSeconds = 1799

    /**
     * Builds a message from the name ControllerSettingsFragment, marks it UPDATE_DEVICE_STYLE so
     * the settings screen can react to the new style, posts it on the default EventBus, and only
     * then leaves this screen.
     */
    override fun complete() {
        val msg = GatewayHelper.createEventMsg("ControllerSettingsFragment");
        msg.action = Action.UPDATE_DEVICE_STYLE;
        EventBus.getDefault().post(msg);
        popBackStack();
    }

    /**
     * Back is always consumed here. With no change it just pops; otherwise a dialog offers discard
     * (handler code 2) or save (code 3), and the handler decides what follows.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasStyleChanged()) {
                popBackStack();
                return true;
            }
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), ControllerStyleActionHandler(this, 2))
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), ControllerStyleActionHandler(this, 3))
            builder.create(false).show()
            return true;
        }
        return false;
    }

    /**
     * Only messages that BundleUtils.matches accepts for "msg"/"single" reach the background
     * logic; any other message only triggers reloadDevices when it is UPDATE_HOME_FRAGMENT.
     */
    @Suppress("UNCHECKED_CAST")
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (!BundleUtils.matches(msg, "msg", "single")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                reloadDevices();
                return;
            }
            return;
        };
        // 接受到后台更换背景图片消息
        if (msg.target == TAG) {
            // data1 to data5 hold mid, addr, image path, mode and the background list; the casts
            // throw if a sender fills them with other types.
            if (msg.action == Action.CHANGE_DEVICE_BG) {
                val _mid = msg.data1 as String;
                val _addr = msg.data2 as Int;
                val image = msg.data3 as String;
                // Messages for another controller or address are ignored, so several screens can
                // share the same event.
                if (_mid == mid && _addr == addr) {
                    // The new mode decides which field receives the path: mode 1 sets imagePath,
                    // mode 2 sets bgFilePath, and any other mode stores no path but is still
                    // redrawn.
                    mode = msg.data4 as Int;
                    if (mode == 1) {
                        imagePath = image;
                    } else if (mode == 2) {
                        bgFilePath = image;
                    }
                    backgrounds.clear();
                    backgrounds.addAll(msg.data5 as ArrayList<BackgroundBean>);
                    refreshStyleViews();
                }
            }
        }
    }

    /**
     * Receives the file path back after an upload, stores it as imagePath and rebuilds the style
     * string. In mode 2 the same path is also passed as the background file argument.
     */
    override fun notifyMessage(filePath: String) {
        imagePath = filePath;
        newStyle = "$color,${alpha.toString(16)},$imagePath"
        val bgFilePathLocal = if (mode == 2) imagePath else ""
        // Without a sub device nothing is sent.
        val device = subDevice ?: return
        // The send is posted to the UI thread; when getBaseActivity yields null the call is
        // skipped.
        AppUtils.getBaseActivity(this)?.runOnUiThread {
            (presenter as SubDeviceSender)
                .setSubDevice(
                    Business.mHome?.hid ?: "",
                    mainDevice?.iotId ?: "",
                    newStyle,
                    device,
                    bgFilePathLocal,
                    null
                )
        }
    }

    override fun getLayoutId() = R.layout.device_style_htv103frf;

    /**
     * Each button passes a separate code (4 to 8) to ControllerStyleActionHandler, which selects
     * the action.
     */
    override fun initView() {
        ClickHelper.setOnClick(btnPreViewBack, ControllerStyleActionHandler(this, 4))
        ClickHelper.setOnClick(btnPreViewSave, ControllerStyleActionHandler(this, 5))
        ClickHelper.setOnClick(btnTextColor, ControllerStyleActionHandler(this, 6))
        ClickHelper.setOnClick(btnTransparent, ControllerStyleActionHandler(this, 7))
        ClickHelper.setOnClick(btnBackground, ControllerStyleActionHandler(this, 8))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val logTag = TAG;
        super.onCreate(savedInstanceState);
        // 获取主控制器的MID
        mid = requireArguments().getString("MID", "");
        // A missing "addr" argument reads as 0.
        addr = requireArguments().getInt("addr");
        mainDevice = Business.getMainDevice(mid);
        // Without both devices there is nothing to style, so the hosting activity is finished and
        // the rest of setup is skipped.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return;
        }
        subDevice = Business.getSubDevice(mid, addr);
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return;
        }
        //解析当前控制器的主题风格
        val style = subDevice?.style ?: ""
        // Both copies start equal, so an unedited screen reports no change.
        originalStyle = style;
        newStyle = style;
        if (style.isNotEmpty()) {
            // 风格字符串由逗号分隔,依次是:颜色,透明度,背景图地址
            val styleArray = newStyle.split(",");
            // Only a first field of six characters is parsed at all. An invalid colour is logged
            // and leaves color at FFFFFF, but alpha and image are still read; for example
            // "ZZZZZZ,50,a.png" gives color FFFFFF, alpha 80, imagePath a.png.
            if (styleArray[0].length == 6) {
                // 字体颜色参数
                try {
                    Color.parseColor("#" + styleArray[0])
                    color = styleArray[0]
                } catch (t: IllegalArgumentException) {
                    Logger2.logError(logTag,"字体颜色值错误")
                }
                // 透明度参数
                try {
                    // The size checks allow shorter strings such as "FF0000" alone, which keeps
                    // the default alpha and an empty image.
                    if (styleArray.size > 1)
                        alpha = Integer.parseInt(styleArray[1], 16)
                } catch (e: NumberFormatException) {
                    Logger2.logError(logTag,"透明度值错误")
                }
                // 背景图地址参数
                if (styleArray.size > 2)
                    imagePath = styleArray[2];
            }
        }

    }

    override fun onResume() {
        super.onResume()
        (this.presenter as SubDeviceStylePresenter).view = this;
        // 刷新数值
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        // Labels are set on every resume so the text follows the current locale from LocaleText.
        tvRemainWatering.text = LocaleText.getText(StringKey.CONTROLLER_REMAIN_WATERING_TIME)
        btnContinuous.text = LocaleText.getText(StringKey.CONTROLLER_CONTINUOUS_IRRIGATION)
        btnMist.text = LocaleText.getText(StringKey.CONTROLLER_MIST)
        btnPlan.text = LocaleText.getText(StringKey.PLAN_TITLE)
        btnStatistics.text = LocaleText.getText(StringKey.CONTROLLER_STATISTICS)
        // Redraws with whatever fields were changed while the screen was away.
        refreshStyleViews()
    }

    /**
     * The presenter is created here and its view is set again in onResume.
     */
    override fun initData() {
        presenter = SubDeviceStylePresenter();
        (this.presenter as SubDeviceStylePresenter).view = this;
        // 获取控件
        topbar = requireView().findViewById(R.id.topbar)
        llContent = requireView().findViewById(R.id.ll_content)
        btnPreViewBack = requireView().findViewById(R.id.btn_preview_back)
        tvPreViewTitle = requireView().findViewById(R.id.tv_preview_title)
        btnPreViewSave = requireView().findViewById(R.id.btn_preview_save)
        btnTextColor = requireView().findViewById(R.id.btn_text_color)
        btnTransparent = requireView().findViewById(R.id.btn_transparent)
        btnBackground = requireView().findViewById(R.id.btn_background)
        tabsPort = requireView().findViewById(R.id.tabs_port)
        vpPort = requireView().findViewById(R.id.vp_port)
        tvRemainWatering = requireView().findViewById(R.id.tv_remain_watering)
        tvRemainTime = requireView().findViewById(R.id.tv_remain_time)
        ivWateringStatus = requireView().findViewById(R.id.iv_watering_status)
        bgRing = requireView().findViewById(R.id.bg_ring)
        tvTemperature = requireView().findViewById(R.id.tv_temperature)
        tvHumidity = requireView().findViewById(R.id.tv_humidity)
        btnContinuous = requireView().findViewById(R.id.btn_continuous)
        btnMist = requireView().findViewById(R.id.btn_mist)
        btnPlan = requireView().findViewById(R.id.btn_plan)
        btnStatistics = requireView().findViewById(R.id.btn_statistics)

        // tab上的选中图片
        val selectorIcon = StateListDrawable()
        // The unselected state shows the plain circle and the selected state the tinted one.
        // Bounds must be set because setCompoundDrawables does not size the drawable itself.
        selectorIcon.addState(intArrayOf(-android.R.attr.state_selected), hostContext.getDrawable(R.drawable.border_top_active_circle))
        selectorIcon.addState(intArrayOf(android.R.attr.state_selected), AppUtils.tintDrawable(hostContext, R.drawable.border_top_active_circle))
        selectorIcon.setBounds(0, 0, selectorIcon.minimumWidth, selectorIcon.minimumHeight)
        btnContinuous.setCompoundDrawables(null, selectorIcon, null, null)

        // 隐藏topbar和vpPort
        topbar.visibility = View.INVISIBLE
        // The ViewPager only backs the tab indicator, so it takes no space.
        vpPort.visibility = View.GONE
        // 根据型号设置tabsPort的可见性
        val mPcode = subDevice?.pcode;
        // Only the two known product codes change the tab visibility; any other code keeps the
        // layout default.
        when (mPcode) {
            ProductModels.thermostatHtv103Frf.pCode
                -> tabsPort.visibility = View.INVISIBLE
            ProductModels.thermostatHtv203Frf.pCode
                -> tabsPort.visibility = View.VISIBLE
        }

        // 设置动画图标
        irrigationAnimDrawable = resources.getDrawable(R.drawable.animation_irrigation)
                as AnimationDrawable
        // The animation starts here once; refreshStyleViews later only recolours it.
        ivWateringStatus.setImageDrawable(irrigationAnimDrawable)
        irrigationAnimDrawable.start();

        // 显示湿度和温度数据
        tvHumidity.text = "$humidity%"
        // temperatureUnit 1 picks Fahrenheit and the 65.3 sample; anything else, including no
        // home, picks Celsius and 18.5.
        val tempUnit = if (Business.mHome?.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }
        tvTemperature.text = if (Business.mHome?.temperatureUnit == 1) {
            BundleUtils.withUnit(tempUnit, tempFahrenheit)
        } else {
            BundleUtils.withUnit(tempUnit, tempCelsius)
        }

        // 设置剩余浇水时间
        val seconds = remainSeconds % 60
        // 1799 gives seconds 59, minute 29, minutes 29 and hour 0, shown as 00:29:59.
        val minute = (remainSeconds / 60)
        val minutes = minute % 60
        val hour = minute / 60
        val secondsStr =
            if (seconds < 10) BundleUtils.padNumber(seconds, "0")
            else seconds.toString()
        val minutesStr =
            if (minutes < 10) BundleUtils.padNumber(minutes, "0")
            else minutes.toString()
        val hoursStr =
            if (hour < 10) BundleUtils.padNumber(hour, "0")
            else hour.toString()
        val builder = SpannableStringBuilder()
        val hourSpan = TextAppearanceSpan(hostContext, R.style.controller_timer_digital)
        val minuteSpan = TextAppearanceSpan(hostContext, R.style.controller_timer_digital)
        val secondSpan = TextAppearanceSpan(hostContext, R.style.controller_timer_digital)
        builder.append("$hoursStr:$minutesStr:$secondsStr")
        // The span ranges 0-2, 3-5 and 6-8 assume every field is exactly two characters with
        // one-character separators; a three-digit hour would shift them.
        builder.setSpan(hourSpan, 0, 2, 0)
        builder.setSpan(minuteSpan, 3, 5, 0)
        builder.setSpan(secondSpan, 6, 8, 0)
        tvRemainTime.setText(builder, TextView.BufferType.SPANNABLE)



        // 高亮持续浇水按钮
        btnContinuous.isSelected = true
    }


    // 获取所有设备更新内部list
    fun reloadDevices() {
        // Reloads both devices from Business and finishes the activity if either has gone; callers
        // keep running after that.
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    /**
     * Rebuilds the original colour, alpha and image with the same defaults and checks as onCreate,
     * and compares them to the current fields. Mode 2 always counts as a change because a new
     * local file is waiting to be uploaded.
     */
    fun hasStyleChanged(): Boolean {
        val logTag = this.TAG;
        var originColor = "FFFFFF"
        var originAlpha = 100
        var originImage = ""
        // A style whose first field is not six characters is compared as FFFFFF, 100 and an empty
        // image.
        if (originalStyle.isNotEmpty() && originalStyle.split(",")[0].length == 6) {
            val styleArray = originalStyle.split(",")
            try {
                Color.parseColor("#" + styleArray[0])
                originColor = styleArray[0]
            } catch (t: IllegalArgumentException) {
                Logger2.logError(logTag,"字体颜色错误")
            }
            try {
                if (styleArray.size > 1)
                    originAlpha = styleArray[1].toInt(16)
            } catch (e: java.lang.NumberFormatException) {
                Logger2.logError(logTag,"透明度值错误")
            }
            if (styleArray.size > 2)
                originImage = styleArray[2]
        }
        // Example: original "FF0000,64,a.png" with color FF0000, alpha 100, imagePath a.png and
        // mode 1 gives false.
        return originColor != color || imagePath != originImage || originAlpha != alpha || mode == 2
    }

    // 保存风格
    fun saveStyle() {
        // With nothing changed the screen is simply closed and no request is sent.
        if (hasStyleChanged()) {
            // In mode 2 only the upload starts here; the style is sent later from notifyMessage
            // once the path is known.
            if (mode == 2) {
                (presenter as SubDeviceStylePresenter).uploadFile(bgFilePath);
            } else {
                // For example color 00FF00, alpha 255 and imagePath b.png give "00FF00,ff,b.png".
                newStyle = "$color,${alpha.toString(16)},$imagePath"
                // This branch only runs when mode is not 2, so the background file argument is
                // always empty here.
                val bgImage = if (mode == 2) imagePath else ""
                val device = subDevice ?: return
                (presenter as SubDeviceSender)
                    .setSubDevice(
                        Business.mHome?.hid ?: "",
                        mainDevice?.iotId ?: "",
                        newStyle,
                        device,
                        bgImage,
                        null
                    )
            }
        } else {
            popBackStack();
        }
    }

    /**
     * Reloads the devices first, then applies color to the tabs, icons and texts, and finally
     * draws the background for the current mode.
     */
    fun refreshStyleViews() {
        reloadDevices();
        // Throws if color is not a valid hex colour; onCreate only ever stores a value that passed
        // Color.parseColor.
        val textColor = Color.parseColor("#$color");
        val mPcode = subDevice?.pcode;
        when (mPcode) {
            // Only this model shows valve tabs. They are rebuilt from scratch on each refresh so
            // the new colour reaches the tab text and the indicator.
            ProductModels.thermostatHtv203Frf.pCode -> {
                val colorStr = color
                val builder = tabsPort.tabBuilder()
                val size = ViewUtils.sp2px(hostContext, 17)
                val selectedSize = ViewUtils.sp2px(hostContext, 17)
                builder.setTextSize(size, selectedSize)
                builder.setColor(textColor, Color.parseColor("#$colorStr"))
                tabsPort.setIndicator(
                    TintedCircleDrawable(
                        ViewUtils.dp2px(hostContext, 30),
                        ViewUtils.dp2px(hostContext, 3),
                        colorStr
                    )
                )
                // reset clears the earlier tabs; without it each refresh would add two more.
                tabsPort.reset()
                builder.setText(LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT))
                val leftValve = builder.build(hostContext)
                builder.setText(LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT))
                val rightValve = builder.build(hostContext)
                tabsPort.addTab(leftValve)
                tabsPort.addTab(rightValve)
                // The tabs are disabled and not focusable, so the preview cannot switch valves.
                tabsPort.setupWithViewPager(vpPort, false)
                tabsPort.setEnabled(false)
                tabsPort.setFocusable(false)

                // 阀门数据适配器
                val fragments: ArrayList<Fragment> = arrayListOf<Fragment>()
                // Two blank fragments, one for each valve tab, let the adapter match the tab
                // count.
                for (i in 0 until 2) {
                    val fragment = Fragment()
                    fragments.add(fragment)
                }
                val mAdapter = ForegroundSpan(fragments, childFragmentManager, 3)
                vpPort.adapter = mAdapter
                vpPort.setCurrentItem(defaultIndex, false)
            }
        }
        // 主控及场景的图标颜色
        irrigationAnimDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
        // The ring, animation, texts and both compound icons all get the same SRC_IN tint, so they
        // keep their shapes and take only the colour.
        val drawable = Color.parseColor("#$color")
        bgRing.setColorFilter(drawable, PorterDuff.Mode.SRC_IN)
        tvRemainWatering.setTextColor(textColor)
        tvRemainTime.setTextColor(textColor)
        tvTemperature.setTextColor(textColor)
        tvHumidity.setTextColor(textColor)

        // 湿度图标
        val humidityDrawable = hostContext.resources.getDrawable(R.drawable.humidity)
        // Each refresh loads a fresh drawable, and the bounds must be set before
        // setCompoundDrawables can show it.
        humidityDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
        humidityDrawable.setBounds(0, 0, humidityDrawable.minimumWidth, humidityDrawable.minimumHeight)
        tvHumidity.setCompoundDrawables(humidityDrawable, null, null, null)

        // 温度图标
        val temperatureDrawable = hostContext.resources.getDrawable(R.drawable.temperature)
        temperatureDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
        temperatureDrawable.setBounds(0, 0, temperatureDrawable.minimumWidth, temperatureDrawable.minimumHeight)
        tvTemperature.setCompoundDrawables(temperatureDrawable, null, null, null)

        // Mode 1 with no image falls back to the built-in air_fresh background and hides the
        // transparency button; any image path is loaded through checkLoad into callback variant 0.
        when(mode) {
            1 -> {
                if (imagePath.isEmpty()) {
                    val mDrawable = R.drawable.air_fresh
                    llContent.setBackgroundResource(mDrawable)
                    btnTransparent.visibility = View.GONE
                } else {
                    btnTransparent.visibility = View.VISIBLE

                    val checkImg = Glide.with(this)
                        .asBitmap()
                        .checkLoad(imagePath)
                    checkImg.into(BackgroundImageCallback(this, 0))
                }
            }
            else -> {
                btnTransparent.visibility = View.VISIBLE
                // Other modes decode the local bgFilePath as a File and hand the bitmap to
                // callback variant 1.
                Glide.with(this)
                    .asBitmap()
                    .load(File(bgFilePath))
                    .into(BackgroundImageCallback(this, 1))
            }
        }
    }
}
