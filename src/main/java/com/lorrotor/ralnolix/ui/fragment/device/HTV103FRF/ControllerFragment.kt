/*
 * Shows one controller sub device with a tab and a pager page for each port, and styles its
 * background and tab colours from the sub device's style string and the on state of its panels.
 * onCreate parses the "id" argument, loads the main device, the sub device and their panels, and
 * finishes the host activity if either device is missing. It also starts the polling thread that
 * onDestroy interrupts. initData creates the presenter and binds the views. onResume and the
 * main-thread event handler call refreshView, which repeats the lookup, applies the style and
 * background, and rebuilds tabs and pages only when something tracked has changed.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.util3.ViewUtils
import contract.SubDeviceRequestView
import org.greenrobot.eventbus.Subscribe
import pager.PortPagerAdapter
import app.controller.settings.ControllerFragmentAction
import app.device2.ProductModels
import app.device3.SubDeviceRequestPresenter
import app.home.TintedCircleDrawable
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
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
import collections.CollectionUtils
import display.DensityUtils
import app.bundle.BundleUtils
import color.ColorUtils
import org.greenrobot.eventbus.ThreadMode

class ControllerFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView{

    var mainDeviceId = ""
    var subDeviceAddr = 0
    private var initialPort = 1

    private var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    private var mainDevicePanel: DevicePanel? = null
    private var subDevicePanel: DevicePanel? = null

    /**
     * Snapshot from the last rebuild that refreshView compares against; starting at 0 means the
     * first refresh of a sub device with one or more ports always rebuilds.
     */
    private var lastPortNumber = 0
    private var lastStyle  = ""

    private var mainPanelOn = false
    private var subPanelOn = false

    private var isNewDevice = false

    /**
     * Six-digit hex colours without '#'. textColor and backgroundUrl keep their earlier values
     * when a later style leaves them out, and defaultTextColor is used for the tabs whenever
     * either panel is off.
     */
    private var textColor = "FFFFFF"
    private var backgroundUrl = ""
    /**
     * Taken from the second style field read as hex, so "80" gives 128.
     */
    var alpha = 100

    private val defaultTextColor = "CCCCCC"

    private val refreshThread = PollingThread(this, 9)

    private lateinit var backButton: ImageButton
    private lateinit var moreButton: ImageButton
    private lateinit var titleText: TextView

    private lateinit var portTabs: QMUITabSegment
    private lateinit var portPager: ViewPager
    lateinit var contentLayout: LinearLayout


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that pass the multi-message check refresh the view; all three listed
        // actions lead to the same refreshView call.
        if (BundleUtils.isMultiMsg(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE ->
                    refreshView()
                Action.UPDATE_HOME_FRAGMENT -> {
                    refreshView()
                }
                else -> {}
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.f_controller

    override fun initView() {
        ViewUtils.setClickListener(backButton, ControllerFragmentAction(this, 0))
        ViewUtils.setClickListener(moreButton, ControllerFragmentAction(this, 1))
    }

    /**
     * Accepted id forms: "m1_7" gives main device m1, address 7 and port 1, while "m1_7_3" selects
     * port 3. Any other number of parts leaves the fields as they were. A missing or empty id
     * returns before any lookup, but only after the polling thread has started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshThread.start()
        val ids = requireArguments().getString("id")
        if (ids != null){
            if (ids.isEmpty()){
                return
            }
        }else{
            return
        }
        val strings = ids.split("_")
        if (strings.size == 2) {
            mainDeviceId = strings[0]
            subDeviceAddr = strings[1].toInt()
            initialPort = 1
        } else if (strings.size == 3) {
            mainDeviceId = strings[0]
            subDeviceAddr = strings[1].toInt()
            initialPort = strings[2].toInt()
        }
        mainDevice = Business.getMainDevice(mainDeviceId)
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
        // The same missing-device check runs again in refreshView on every refresh.
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        val device = mainDevice
        if (device == null){
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        mainDevicePanel = Business.getMainDevicePanel(CollectionUtils.toList(device), mainDeviceId)
        subDevicePanel = Business.getSubDevicePanel(
            CollectionUtils.toList(device),
            mainDeviceId,
            subDeviceAddr,
            1,
            0
        )
        isNewDevice = requireArguments().getBoolean("new_device")
        Business.clearLastOperateTime(mainDeviceId, subDevice?.sid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling thread started in onCreate, so its lifetime ends with this fragment.
        refreshThread.interrupt()
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches this fragment as the presenter's view; initData first set it when it created
        // the presenter.
        presenter.view = this
        refreshView()
    }

    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter.view = this
        contentLayout = requireView().findViewById(R.id.content)
        backButton = requireView().findViewById(R.id.back_button)
        moreButton = requireView().findViewById(R.id.more_button)
        titleText = requireView().findViewById(R.id.title_text)
        portTabs = requireView().findViewById(R.id.tabs)
        portPager = requireView().findViewById(R.id.view_pager)

        // The sub device at address 1 is treated as the gateway. retryLater is scheduled only when
        // this controller is new and that gateway's pcode matches sensorHws019WrfV2, and clearing
        // isNewDevice keeps a later initData from scheduling it again.
        val gateWay = Business.getSubDevice(mainDeviceId, 1)
        if (isNewDevice && gateWay != null && gateWay.pcode == ProductModels.sensorHws019WrfV2.pCode){
            presenter.retryLater(subDeviceAddr, mainDeviceId)
            isNewDevice = false
        }
    }


    /**
     * Builds the port tabs in the given hex colour, with 17 dp text and a 30 by 3 dp tinted
     * indicator. After reset it adds one tab per port when the count is 2, 3 or 4, and any other
     * count leaves the bar empty. Two ports get localized left/right labels, while three and four
     * ports get fixed numbered labels.
     */
    private fun initTabs(primaryColor: String) {
        val tabBuilder = portTabs.tabBuilder()
        val margin = DensityUtils.dpToPx(hostContext, 17)
        val margin2 = DensityUtils.dpToPx(hostContext, 17)
        tabBuilder.setTextSize(margin, margin2)
        tabBuilder.setColor(ColorUtils.parseColorString("#", primaryColor), Color.parseColor("#$primaryColor"))
        portTabs.setIndicator(
            TintedCircleDrawable(
                DensityUtils.dpToPxSize(hostContext, 30),
                DensityUtils.dpToPxSize(hostContext, 3),
                primaryColor
            )
        )
        portTabs.reset()
        val port = subDevice?.portNumber
        if (port != null) {
            when (port) {
                2 -> {
                    tabBuilder.setText(LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT))
                    val tab1 = tabBuilder.build(hostContext)
                    tabBuilder.setText(LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT))
                    val tab2 = tabBuilder.build(hostContext)
                    portTabs.addTab(tab1)
                    portTabs.addTab(tab2)
                }
                3 -> {
                    tabBuilder.setText("控制1阀")
                    val tab1 = tabBuilder.build(hostContext)
                    tabBuilder.setText("控制2阀")
                    val tab2 = tabBuilder.build(hostContext)
                    tabBuilder.setText("控制3阀")
                    val tab3 = tabBuilder.build(hostContext)
                    portTabs.addTab(tab1)
                    portTabs.addTab(tab2)
                    portTabs.addTab(tab3)
                }
                4 -> {
                    tabBuilder.setText("控制1阀")
                    val tab1 = tabBuilder.build(hostContext)
                    tabBuilder.setText("控制2阀")
                    val tab2 = tabBuilder.build(hostContext)
                    tabBuilder.setText("控制3阀")
                    val tab3 = tabBuilder.build(hostContext)
                    tabBuilder.setText("控制4阀")
                    val tab4 = tabBuilder.build(hostContext)
                    portTabs.addTab(tab1)
                    portTabs.addTab(tab2)
                    portTabs.addTab(tab3)
                    portTabs.addTab(tab4)
                }
            }
        }
        portTabs.setupWithViewPager(portPager, false)
    }

    /**
     * Re-reads the id and both devices on every call, so changes made elsewhere show up; the id
     * forms are the same as in onCreate.
     */
    private fun refreshView() {
        val ids = requireArguments().getString("id")
        if (ids != null){
            if (ids.isEmpty()){
                return
            }
        }else{
            return
        }
        val strings = ids.split("_")
        if (strings.size == 2) {
            mainDeviceId = strings[0]
            subDeviceAddr = strings[1].toInt()
            initialPort = 1
        } else if (strings.size == 3) {
            mainDeviceId = strings[0]
            subDeviceAddr = strings[1].toInt()
            initialPort = strings[2].toInt()
        }
        mainDevice = Business.getMainDevice(mainDeviceId)
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        val device = mainDevice
        if (device == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        mainDevicePanel = Business.getMainDevicePanel(CollectionUtils.toList(device), mainDeviceId)
        subDevicePanel = Business.getSubDevicePanel(
            CollectionUtils.toList(device),
            mainDeviceId,
            subDeviceAddr,
            1,
            0
        )
        val style = subDevice?.style
        // Style format is "color,alpha,backgroundUrl": "FF8800,80,<url>" gives text colour FF8800,
        // alpha 128 and that background. A first field that is not exactly six characters, or that
        // Color.parseColor rejects, keeps the earlier colour. A non-hex alpha is logged and
        // ignored.
        if (style?.isNotEmpty() == true) {
            val split = style.split(",")
            val tag = logTag
            if (split[0].length == 6) {
                try {
                    Color.parseColor("#" + split[0])
                    textColor = split[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(tag, "字体颜色错误")
                }
            }
            try {
                if (split.size > 1) {
                    val alphaStr = split[1]
                    alpha = alphaStr.toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }
            if (split.size > 2) {
                backgroundUrl = split[2]
            }
        }
        // Both panels must be on for the normal background: the style URL is loaded as a bitmap
        // into FragmentBackgroundTarget, or the bg_controller drawable is used when there is no
        // URL. If either panel is off, the off background is shown.
        if (mainDevicePanel != null && mainDevicePanel?.isTakeOn == true) {
            if (subDevicePanel != null && subDevicePanel?.isTakeOn == true) {
                if (backgroundUrl.isEmpty()) {
                    contentLayout.setBackgroundResource(R.drawable.bg_controller)
                } else {
                    Glide.with(this)
                        .asBitmap()
                        .checkLoad(backgroundUrl)
                        .into(FragmentBackgroundTarget(this, 12))
                }
            } else {
                contentLayout.setBackgroundResource(R.mipmap.bg_controller_off)
            }
        } else {
            contentLayout.setBackgroundResource(R.mipmap.bg_controller_off)
        }
        titleText.text = subDevice?.displayName
        // nothing changed since the last refresh
        if (subDevice != null
            && subDevice?.portNumber == lastPortNumber
            && subDevice?.style == lastStyle
            && subDevicePanel!= null
            && subDevicePanel?.isTakeOn == subPanelOn
            && mainDevicePanel != null
            && mainDevicePanel?.isTakeOn == mainPanelOn){
            // Returning here keeps the existing tabs and pages, so the pager stays on its current
            // page instead of jumping back to initialPort; the title above is still updated.
            return
        }
        // A null port count is stored as 1 and a null style as "", so the next comparison always
        // has values to compare.
        lastPortNumber = subDevice?.portNumber ?: 1
        lastStyle = subDevice?.style ?: ""
        subPanelOn = subDevicePanel != null && subDevicePanel?.isTakeOn == true
        mainPanelOn = mainDevicePanel != null && mainDevicePanel?.isTakeOn == true
        // A single-port controller hides the tab bar; otherwise the tabs use the style colour only
        // when both panels are on.
        if (subDevice?.portNumber == 1){
            portTabs.visibility = View.GONE
        } else {
            portTabs.visibility = View.VISIBLE
            if (subPanelOn && mainPanelOn){
                initTabs(textColor)
            } else{
                initTabs(defaultTextColor)
            }
        }
        // One ControllerPortFragment per port, with a 1-based number in "port": for three ports,
        // pages 0 to 2 carry ports 1 to 3, and setCurrentItem maps initialPort 3 to page 2.
        val fragments = ArrayList<Fragment>()
        for (i in 0 until (subDevice?.portNumber ?: 0)) {
            val args = Bundle()
            args.putString("MID", mainDeviceId)
            args.putInt("addr", subDeviceAddr)
            args.putInt("port", i + 1)
            val portFragment: Fragment = ControllerPortFragment()
            portFragment.arguments = args
            fragments.add(portFragment)
        }
        val adapter = PortPagerAdapter(fragments, childFragmentManager, 2)
        portPager.adapter = adapter
        portPager.setCurrentItem(initialPort - 1, false)
    }
}
