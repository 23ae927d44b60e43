/*
 * Shows a control screen for one sub-device of a main device, identified by an "id" argument of
 * the form device_address or device_address_port. The argument is parsed in onCreate and again on
 * every refreshView; both look up the main and sub device and their panels through Business, and
 * both close the host activity when either device is missing. refreshView applies the battery
 * icon, the colour, transparency and background from the sub-device style string, and the title.
 * It rebuilds the port tabs and one pager page per port only when the port count, style or online
 * state changed. EventBus messages and onResume trigger refreshView.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import pager.PortPagerAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import color.ColorUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import contract.SubDeviceRequestView
import app.device2.ProductModels
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import display.DensityUtils
import app.bundle.BundleUtils
import app.home.TintedCircleDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.portcontrol.HTV113FRF_V4ClickListener
import app.device3.SubDeviceRequestPresenter
import app.util3.ViewUtils
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder

class HTV113FRF_V4Fragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {

    /**
     * These three are filled from the "id" argument; startPort is 1-based and picks the first page
     * shown.
     */
    var mDeviceId: String = ""
    var subAddress: Int = 0
    var startPort: Int = 1

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var mainPanel: DevicePanel? = null
    var subPanel: DevicePanel? = null

    /**
     * Values from the last rebuild of tabs and pages; refreshView compares against them to skip
     * rebuilding when nothing relevant changed.
     */
    var lastPortNumber: Int = 0
    var lastStyle = ""
    var lastMainOn: Boolean = false
    var lastSubOn: Boolean = false
    /**
     * Six hex digits without "#", starting from the UI config and replaced by the first field of
     * the sub-device style when that field is valid.
     */
    var fontColor: String = UiConfigHolder.uiConfig.fontStyle.digital_highlighting_device.colorBean.rgbString
    var backgroundUrl = ""
    /**
     * Parsed as hexadecimal from the style string, so "64" gives 100.
     */
    var transparency: Int = 100
    /**
     * Tab colour used while the main or sub panel is not online.
     */
    val defaultColor = "CCCCCC"
    /**
     * Stays false if onCreate returns before reading the "new_device" argument.
     */
    var newDevice = false

    /**
     * Started in onCreate and interrupted in onDestroy, so its lifetime matches this fragment's.
     */
    val refreshThread = PollingThread(this, 10)

    lateinit var btnBack: ImageButton
    lateinit var btnMore: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tabsPort: QMUITabSegment
    lateinit var vpPort: ViewPager
    lateinit var llContent: LinearLayout
    lateinit var ivBat: ImageView

    override fun getLayoutId(): Int {
        return R.layout.dh5d_fragment
    }

    override fun initView() {
        ViewUtils.setClickListener(btnBack, HTV113FRF_V4ClickListener(this, 0))
        ViewUtils.setClickListener(btnMore, HTV113FRF_V4ClickListener(this, 1))
    }

    /**
     * Parses "id" by splitting on "_": "abc_3_2" gives device "abc", address 3, start port 2, and
     * "abc_3" gives start port 1. Other part counts leave the previous values. A non-numeric part
     * throws from toInt, because nothing here catches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshThread.start()
        val mid = requireArguments().getString("id")
        if (mid.isNullOrEmpty()) {
            return
        }

        val items = mid.split("_")
        if (items.size == 2) {
            mDeviceId = items[0]
            subAddress = items[1].toInt()
            startPort = 1
        } else if (items.size == 3) {
            mDeviceId = items[0]
            subAddress = items[1].toInt()
            startPort = items[2].toInt()
        }
        mainDevice = Business.getMainDevice(mDeviceId)
        subDevice = Business.getSubDevice(mDeviceId, subAddress)
        // A missing sub-device or main device finishes the host activity before panels or flags
        // are read.
        if (subDevice == null) {
            //子设备不存在时关闭页面
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        if (mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        mainPanel = Business.getMainDevicePanel(arrayListOf(mainDevice!!), mDeviceId)
        subPanel = Business.getSubDevicePanel(arrayListOf(mainDevice!!), mDeviceId, subAddress, 1, 0)

        // Read only after both devices exist, so an early return leaves newDevice false.
        newDevice = requireArguments().getBoolean("new_device")

        Business.clearLastOperateTime(mDeviceId, subDevice?.sid)
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshThread.interrupt()
    }

    /**
     * Re-attaches this fragment as the presenter's view before refreshing, so presenter callbacks
     * reach the current instance.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        refreshView()
    }

    /**
     * Creates the presenter and binds the lateinit views. refreshView reads these views, so they
     * must be bound before it runs.
     */
    override fun initData() {

        presenter = SubDeviceRequestPresenter()
        presenter.view = this

        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnMore = requireView().findViewById(R.id.btn_more)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tabsPort = requireView().findViewById(R.id.tabs_port)
        vpPort = requireView().findViewById(R.id.vp_port)
        ivBat = requireView().findViewById(R.id.iv_bat)

        TextStyleUtils.applyFontStyle(tvTitle, UiConfigHolder.uiConfig.fontStyle.navigation_title_device)
        TextStyleUtils.applyColorFilter(btnBack, UiConfigHolder.uiConfig.imageStyle.img_important_icon_device)
        TextStyleUtils.applyColorFilter(btnMore, UiConfigHolder.uiConfig.imageStyle.img_important_icon_device)

        // For a new device of the sensorHws019WrfV2 model, asks the presenter to retry once, then
        // clears the flag so later calls skip it.
        val subDevice = Business.getSubDevice(mDeviceId, 1)
        if (newDevice && subDevice != null && subDevice.pcode == ProductModels.sensorHws019WrfV2.pCode) {
            presenter.retryLater(subAddress, mDeviceId)
            newDevice = false
        }

    }

    /**
     * Rebuilds the tab strip in the given hex colour. reset() drops earlier tabs. A port count of
     * 2, 3 or 4 adds that many tabs; any other count adds none.
     */
    fun setupTabs(color: String) {
        val builder = tabsPort.tabBuilder()
        val normalTextSize = DensityUtils.sp(hostContext, 17)
        val selectedTextSize = DensityUtils.sp(hostContext, 17)
        builder.setTextSize(normalTextSize, selectedTextSize)
        // Both colours come from the same string: "CCCCCC" becomes "#CCCCCC" for the selected
        // colour.
        builder.setColor(ColorUtils.parseColorString("#", color), Color.parseColor("#$color"))
        tabsPort.setIndicator(
            TintedCircleDrawable(
                DensityUtils.dp2px(
                    hostContext,
                    30
                ), DensityUtils.dp2px(hostContext, 3), color
            )
        )

        tabsPort.reset()
        when (subDevice?.portNumber) {
            2 -> {
                builder.setText(StringResolver.getText(StringKey.CONTROLLER_VALVE_LEFT))
                val tab1 = builder.build(hostContext)
                builder.setText(StringResolver.getText(StringKey.CONTROLLER_VALVE_RIGHT))
                val tab2 = builder.build(hostContext)
                tabsPort.addTab(tab1)
                tabsPort.addTab(tab2)
            }
            3 -> {
                builder.setText("控制1阀")
                val tab1 = builder.build(hostContext)
                builder.setText("控制2阀")
                val tab2 = builder.build(hostContext)
                builder.setText("控制3阀")
                val tab3 = builder.build(hostContext)
                tabsPort.addTab(tab1)
                tabsPort.addTab(tab2)
                tabsPort.addTab(tab3)
            }
            4 -> {
                builder.setText("控制1阀")
                val tab1 = builder.build(hostContext)
                builder.setText("控制2阀")
                val tab2 = builder.build(hostContext)
                builder.setText("控制3阀")
                val tab3 = builder.build(hostContext)
                builder.setText("控制4阀")
                val tab4 = builder.build(hostContext)
                tabsPort.addTab(tab1)
                tabsPort.addTab(tab2)
                tabsPort.addTab(tab3)
                tabsPort.addTab(tab4)
            }
        }
        // Passing false keeps the tabs built above rather than taking titles from the adapter.
        tabsPort.setupWithViewPager(vpPort, false)
    }

    /**
     * Called from onResume and from EventBus messages. It re-reads devices and panels each time,
     * so its state always matches Business at the moment of the call.
     */
    fun refreshView() {

        // bat 2 shows the low-battery icon and bat 3 shows the alarm-tinted icon. Any other value,
        // including a null panel, leaves ivBat as it was.
        when (subPanel?.bat) {
            0, 1 -> ivBat.visibility = View.GONE
            2 -> {
                ivBat.visibility = View.VISIBLE
                ivBat.setImageResource(R.drawable.img_battery_low)
                TextStyleUtils.applyColorFilter(ivBat, UiConfigHolder.uiConfig.imageStyle.img_functional_icon_device)
            }
            3 -> {
                ivBat.visibility = View.VISIBLE
                ivBat.setImageResource(R.drawable.img_cry)
                TextStyleUtils.applyColorFilter(ivBat, UiConfigHolder.uiConfig.imageStyle.img_alarm_icon)
            }
        }


        val mid = requireArguments().getString("id")
        if (mid.isNullOrEmpty()) {
            return
        }
        val items = mid.split("_")
        if (items.size == 2) {
            mDeviceId = items[0]
            subAddress = items[1].toInt()
            startPort = 1
        } else if (items.size == 3) {
            mDeviceId = items[0]
            subAddress = items[1].toInt()
            startPort = items[2].toInt()
        }
        mainDevice = Business.getMainDevice(mDeviceId)
        subDevice = Business.getSubDevice(mDeviceId, subAddress)
        if (subDevice == null) {
            //子设备不存在时关闭页面
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        if (mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
            return
        }
        mainPanel = Business.getMainDevicePanel(arrayListOf(mainDevice!!), mDeviceId)
        subPanel = Business.getSubDevicePanel(arrayListOf(mainDevice!!), mDeviceId, subAddress, 1, 0)

        //style格式：字体颜色,透明度(十六进制),背景图
        val style = subDevice?.style
        if (!style.isNullOrEmpty()) {
            val styles = style.split(",")
            try {
                // Only six-character colours are considered, and parseColor acts as validation: an
                // invalid one throws and fontColor keeps its old value.
                if (styles[0].length == 6) {
                    Color.parseColor("#" + styles[0])
                    fontColor = styles[0]
                }
            } catch (e: IllegalArgumentException) {
                Logger2.instance.logError(tag, "字体颜色错误")
            }

            try {
                if (styles.size > 1) {
                    transparency = styles[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                //透明度值错误
                Logger2.instance.logError(tag, "透明度值错误")
            }

            if (styles.size > 2) {
                backgroundUrl = styles[2]
            }
        }

        // Local copies let the null checks below smart-cast the panels.
        val mainPanel = mainPanel
        val subPanel = subPanel
        // An offline main or sub panel forces the disconnected background, whatever the style
        // says.
        if (mainPanel == null || !mainPanel.isTakeOn || subPanel == null || !subPanel.isTakeOn) {
            llContent.setBackgroundResource(R.drawable.dh5d_main_bk_disconnected)
        } else if (backgroundUrl.isEmpty()) {
            llContent.setBackgroundColor(UiConfigHolder.uiConfig.imageStyle.img_device_background.colorBean.argb)
        } else {
            val builder = Glide.with(this).asBitmap()
            // The bitmap is delivered to FragmentBackgroundTarget instead of an ImageView.
            builder.checkLoad(backgroundUrl).into(FragmentBackgroundTarget(this, 13))
        }

        tvTitle.text = subDevice?.displayName  //这个是设备名称

        //重新设置tablayout和适配器的时机是subDevice变化时

        if (subDevice != null && subDevice?.portNumber == lastPortNumber && subDevice?.style == lastStyle && subPanel != null && subPanel.isTakeOn == lastSubOn && mainPanel != null && mainPanel.isTakeOn == lastMainOn) {
            return
        }
        // A null sub-device is recorded as one port and an empty style.
        lastPortNumber = subDevice?.portNumber ?: 1
        lastStyle = subDevice?.style ?: ""
        lastSubOn = subPanel != null && subPanel.isTakeOn

        lastMainOn = mainPanel != null && mainPanel.isTakeOn

        // A single port needs no tab strip.
        if (subDevice?.portNumber == 1) {
            tabsPort.visibility = View.GONE
        } else {
            tabsPort.visibility = View.VISIBLE
            // Online uses the style colour, otherwise the grey default.
            if (lastSubOn && lastMainOn) {
                setupTabs(fontColor)
            } else {
                setupTabs(defaultColor)
            }
        }

        // One child page per port. Ports are numbered from 1 in the "port" argument, so index 0
        // gets port 1.
        val frags = mutableListOf<Fragment>()
        for (i in 0 until (subDevice?.portNumber ?: 0)) {
            val bundle = Bundle()
            bundle.putString("MID", mDeviceId)
            bundle.putInt("addr", subAddress)
            bundle.putInt("port", i + 1)
            val fragment = HTV113FRF_V4PortFragment()
            fragment.arguments = bundle
            frags.add(fragment)
        }
        // Pages live in childFragmentManager, so they belong to this fragment.
        val adapter = PortPagerAdapter(frags, childFragmentManager, 4)
        vpPort.adapter = adapter
        // Converts the 1-based startPort to a page index: startPort 2 selects page 1.
        vpPort.setCurrentItem(startPort - 1, false)

    }

    /**
     * Runs on the main thread, so refreshView may touch views. Messages failing the
     * BundleUtils.isValid check are ignored, and the three listed actions all trigger a full
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (!BundleUtils.isValid(msg, "msg", "multi")) return
        when (msg.action) {
            Action.UPDATE_STATUS_CHANGE -> refreshView()
            Action.UPDATE_HOME_FRAGMENT -> refreshView()
            Action.UPDATE_STATUS_COMPLETE -> refreshView()
            else -> {}
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
