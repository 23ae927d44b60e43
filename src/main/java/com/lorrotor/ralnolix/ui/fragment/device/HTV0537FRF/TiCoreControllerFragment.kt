/*
 * Shows the controller screen for one sub-device of a main device, with one pager page per port
 * and a tab strip to switch between them. The "id" argument names the main device, the sub-device
 * address and optionally a starting page. onCreate and refreshView both parse it, look up both
 * devices and their panels through Business, and finish the host activity when a device is
 * missing. refreshView then applies the sub-device style and picks the background. It rebuilds the
 * tabs and port pages only when the port count, style or panel take-on state changed since the
 * last build. Event-bus messages and onResume run refreshView again, and a polling thread runs
 * from onCreate until onDestroy.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF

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
import app.iot.IotRunnable
import pager.PortPagerAdapter
import app.device2.ProductModels
import app.device3.SubDeviceRequestPresenter
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.home.TintedCircleDrawable
import color.ColorUtils
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import display.DensityUtils
import app.bundle.BundleUtils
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
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts both as the fragment and as the SubDeviceRequestView given to SubDeviceRequestPresenter, so
 * the presenter calls back into this instance.
 */
class TiCoreControllerFragment : BaseMvpFragment<SubDeviceRequestPresenter>(),
    SubDeviceRequestView {
    /**
     * Sub-device address, parsed from the second "_"-separated part of the "id" argument.
     */
    var addr = 0
    /**
     * One-based page to open first; the pager is moved to initialPage - 1.
     */
    var initialPage: Int = 1
    private var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    private var mainPanel: DevicePanel? = null
    private var subPanel: DevicePanel? = null
    /**
     * Snapshot of the values the last rebuild used; refreshView compares against these and returns
     * early when nothing changed, and the starting values make the first call rebuild in the usual
     * case.
     */
    private var lastPortNumber = 0
    private var lastMainPanelOn = false
    private var lastSubPanelOn = false
    /**
     * Read from the "new_device" argument; initData uses it once to ask the presenter for a later
     * retry and then clears it.
     */
    private var newDevice = false

    lateinit var btnBack: ImageButton
    lateinit var btnMore: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tabsPort: QMUITabSegment
    lateinit var vpPort: ViewPager
    lateinit var llContent: LinearLayout

    var mainDeviceId: String = ""
    private var lastStyle: String = ""
    private var backgroundImage: String = ""
    var alpha: Int = 100
    /**
     * Gray used for the tabs whenever either panel is not taken on; like highlightColor it is six
     * hex digits without "#", which setupTabs prepends.
     */
    private val defaultColor = "CCCCCC"
    /**
     * Starts from the UI config and is replaced by a valid six-digit colour from the sub-device
     * style; it keeps the last good value when a later style has none.
     */
    private var highlightColor =
        UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Started in onCreate and interrupted in onDestroy, so it spans the whole fragment lifecycle.
     */
    private val refreshThread = PollingThread(this, 7)

    /**
     * Ignores messages that BundleUtils.checkMsg rejects for the "msg"/"multi" pair; of the rest,
     * status change, status complete and home-fragment update each cause a refreshView, and other
     * actions do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.checkMsg(msg, "msg", "multi")) {
            val action = msg.action
            if (action != Action.UPDATE_STATUS_CHANGE && action != Action.UPDATE_STATUS_COMPLETE) {
                if (action == Action.UPDATE_HOME_FRAGMENT) {
                    refreshView()
                }
            } else {
                refreshView()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ti_core_fragment_controller
    }

    override fun initView() {
        // The buttons are lateinit and are bound in initData, so they must be found before this
        // runs.
        ViewUtils.setClickListener(btnBack, IotRunnable(this, 0))
        ViewUtils.setClickListener(btnMore, IotRunnable(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshThread.start()
        // Expected form is "mainId_addr" (page 1) or "mainId_addr_page"; any other part count
        // keeps the previous values, and a non-numeric address or page throws
        // NumberFormatException. For "m1_5_3" the address is 5 and the pager opens at index 2.
        val id = requireArguments().getString("id")
        if (!id.isNullOrEmpty()) {
            val list: List<String> = id.split("_")
            if (list.size == 2) {
                mainDeviceId = list[0]
                addr = list[1].toInt()
                initialPage = 1
            } else if (list.size == 3) {
                mainDeviceId = list[0]
                addr = list[1].toInt()
                initialPage = list[2].toInt()
            }
            mainDevice = Business.getMainDevice(mainDeviceId)
            subDevice = Business.getSubDevice(mainDeviceId, addr)
            // Without the sub-device there is nothing to control, so the host activity is finished
            // and the rest is skipped.
            if (subDevice == null) {
                AppUtils.getBaseActivity(this@TiCoreControllerFragment)?.finish()
                return
            }
            val mainDevice = mainDevice
            if (mainDevice != null) {
                // Both panels are looked up from a one-element list that holds only this main
                // device; their isTakeOn flags later decide the colours and the background.
                mainPanel = Business.getMainDevicePanel(
                    mutableListOf<MainDevice>(mainDevice),
                    this.mainDeviceId
                )
                subPanel = Business.getSubDevicePanel(
                    mutableListOf<MainDevice>(mainDevice),
                    this.mainDeviceId,
                    addr,
                    1,
                    0
                )
                // The new-device flag is read, and the last operate time cleared, only when the
                // main device was found.
                newDevice = requireArguments().getBoolean("new_device")
                Business.clearLastOperateTime(mainDeviceId, subDevice?.sid)

            } else {
                AppUtils.getBaseActivity(this@TiCoreControllerFragment)?.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling thread started in onCreate.
        refreshThread.interrupt()
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches this fragment as the presenter's view on every resume before refreshing, so
        // callbacks reach the current instance.
        presenter!!.setView(this)
        refreshView()
    }

    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter!!.setView(this)
        // refreshView writes to these views, so they must be bound here before it first runs.
        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.ib_back)
        btnMore = requireView().findViewById(R.id.ib_more)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tabsPort = requireView().findViewById(R.id.port_tabs)
        vpPort = requireView().findViewById(R.id.vp_port)
        UiConfigUtils.applyFontStyle(
            tvTitle,
            UiConfigHolder.getUiConfig().fontStyle.navigation_title_device
        )
        UiConfigUtils.applyColorFilter(
            btnBack,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        UiConfigUtils.applyColorFilter(
            btnMore,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        // Looks up the sub-device at address 1, not at addr. The presenter retries only when that
        // device is the given sensor model and the screen was opened for a new device, and
        // clearing newDevice limits this to once per instance.
        val tySub = Business.getSubDevice(mainDeviceId, 1)
        if (newDevice && tySub != null && tySub.pcode == ProductModels.sensorHws019WrfV2.pCode) {
            presenter!!.retryLater(addr, mainDeviceId)
            newDevice = false
        }
    }

    /**
     * Rebuilds the port tabs in the given colour (six hex digits, no "#"); the indicator is a
     * TintedCircleDrawable sized 30dp by 3dp in the same colour.
     */
    fun setupTabs(color: String) {
        val tabBuilder: QMUITabBuilder = tabsPort.tabBuilder()
        tabBuilder.setTextSize(DensityUtils.spToPx(mContext, 17), DensityUtils.spToPx(mContext, 17))
        val normalColor = ColorUtils.parseColorString("#", color)
        val selectColor: Int = Color.parseColor("#" + color)
        tabBuilder.setColor(normalColor, selectColor)
        tabsPort.setIndicator(
            TintedCircleDrawable(
                DensityUtils.dpToPx(mContext, 30),
                DensityUtils.dpToPx(
                    mContext, 3
                ), color
            )
        )
        // Clears the tabs from a previous build so that repeated refreshes don't stack duplicates.
        tabsPort.reset()
        // Each tab title is this localized text, then a space when the language needs one, then
        // the port number, so the second tab ends in "2".
        var title: String = LocaleText.getText(StringKey.ZONE_PORT)
        if (Business.languageBean.needSpace) {
            title += " "
        }
        // Only 2, 3 or 4 ports get tabs; any other count leaves the strip empty after reset, and
        // refreshView hides the strip for a single port.
        when (subDevice?.portNumber) {
            2 -> {
                tabBuilder.setText(title + "1")
                val tabRight1: QMUITab = tabBuilder.build(mContext)
                tabBuilder.setText(title + "2")
                val tabRight2: QMUITab = tabBuilder.build(mContext)
                tabsPort.addTab(tabRight1)
                tabsPort.addTab(tabRight2)
            }

            3 -> {
                tabBuilder.setText(title + "1")
                val tabRight1: QMUITab = tabBuilder.build(mContext)
                tabBuilder.setText(title + "2")
                val tabRight2: QMUITab = tabBuilder.build(mContext)
                tabBuilder.setText(title + "3")
                val tabRight3: QMUITab = tabBuilder.build(mContext)
                tabsPort.addTab(tabRight1)
                tabsPort.addTab(tabRight2)
                tabsPort.addTab(tabRight3)
            }

            4 -> {
                tabBuilder.setText(title + "1")
                val tabRight1: QMUITab = tabBuilder.build(mContext)
                tabBuilder.setText(title + "2")
                val tabRight2: QMUITab = tabBuilder.build(mContext)
                tabBuilder.setText(title + "3")
                val tabRight3: QMUITab = tabBuilder.build(mContext)
                tabBuilder.setText(title + "4")
                val tabRight4: QMUITab = tabBuilder.build(mContext)
                tabsPort.addTab(tabRight1)
                tabsPort.addTab(tabRight2)
                tabsPort.addTab(tabRight3)
                tabsPort.addTab(tabRight4)
            }
        }

        // Passing false keeps the tabs built above instead of taking titles from the pager
        // adapter.
        tabsPort.setupWithViewPager(vpPort, false)
    }

    /**
     * Re-reads the arguments and both devices on every call so the screen follows changed device
     * data; unlike onCreate, both missing-device branches return.
     */
    fun refreshView() {
        val id = requireArguments().getString("id")
        if (!id.isNullOrEmpty()) {
            val list: List<String> = id.split("_")
            if (list.size == 2) {
                mainDeviceId = list[0]
                addr = list[1].toInt()
                initialPage = 1
            } else if (list.size == 3) {
                mainDeviceId = list[0]
                addr = list[1].toInt()
                initialPage = list[2].toInt()
            }
            mainDevice = Business.getMainDevice(mainDeviceId)
            subDevice = Business.getSubDevice(mainDeviceId, addr)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this@TiCoreControllerFragment)?.finish()
                return
            }
            val mainDevice = mainDevice
            if (mainDevice != null) {
                mainPanel = Business.getMainDevicePanel(
                    mutableListOf<MainDevice>(mainDevice),
                    this.mainDeviceId
                )
                subPanel = Business.getSubDevicePanel(
                    mutableListOf<MainDevice>(mainDevice),
                    this.mainDeviceId,
                    addr,
                    1,
                    0
                )
            } else {
                AppUtils.getBaseActivity(this@TiCoreControllerFragment)?.finish()
                return
            }
            // style: "<font color>,<alpha in hex>,<background image>"
            val style = subDevice?.style
            // split always yields at least one element, so styleFields[0] always exists; a first
            // field that is not six characters or not a colour keeps the current highlightColor.
            if (!style.isNullOrEmpty()) {
                val styleFields = style.split(",")
                if (styleFields[0].length == 6) {
                    try {
                        Color.parseColor("#" + styleFields[0])
                        highlightColor = styleFields[0]
                    } catch (e: IllegalArgumentException) {
                        Logger2.logError(TAG, "字体颜色错误")
                    }
                }
                try {
                    if (styleFields.size > 1) {
                        // The second field is hex, so "80" gives an alpha of 128; bad hex is
                        // logged and the old alpha is kept.
                        alpha = styleFields[1].toInt(16)
                    }
                } catch (e: java.lang.NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }
                if (styleFields.size > 2) {
                    backgroundImage = styleFields[2]
                }
            }
            // The styled background is used only when both panels are taken on, and otherwise the
            // fixed device image is shown; an empty image name falls back to the configured
            // background colour.
            if (mainPanel != null && mainPanel!!.isTakeOn && subPanel != null && subPanel!!.isTakeOn) {
                if (backgroundImage.isEmpty()) {
                    llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
                } else {
                    // Loaded as a bitmap and handed to FragmentBackgroundTarget for this fragment.
                    Glide.with(this).asBitmap().checkLoad(backgroundImage)
                        .into(FragmentBackgroundTarget(this, 11))
                }
            } else {
                llContent.setBackgroundResource(R.mipmap.img_device)
            }
            tvTitle.text = subDevice?.displayName
            // The title is always updated, but tabs and pages are rebuilt only when the port
            // count, style or either take-on flag differs from the last build; a missing panel
            // compares as null and so never matches.
            if (subDevice?.portNumber == lastPortNumber && subDevice?.style == lastStyle && subPanel?.isTakeOn == lastSubPanelOn && mainPanel?.isTakeOn == lastMainPanelOn) {
                return
            }
            // A missing sub-device or port count is recorded as one port.
            lastPortNumber = subDevice?.portNumber ?: 1
            lastStyle = subDevice?.style ?: ""
            lastSubPanelOn = subPanel?.isTakeOn ?: false
            lastMainPanelOn = mainPanel?.isTakeOn ?: false
            if (subDevice?.portNumber == 1) {
                tabsPort.visibility = View.GONE
            } else {
                tabsPort.visibility = View.VISIBLE
                // Uses the snapshot just taken, so the tab colour follows the same take-on state
                // as the background.
                if (lastSubPanelOn && lastMainPanelOn) {
                    setupTabs(highlightColor)
                } else {
                    setupTabs(defaultColor)
                }
            }

            // One TiCoreControllerPortFragment per port, given the main device id, the address and
            // a one-based port number; zero ports gives an empty pager.
            val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
            for (i in 0 until (subDevice?.portNumber ?: 0)) {
                val args = Bundle()
                args.putString("MID", mainDeviceId)
                args.putInt("addr", addr)
                args.putInt("port", i + 1)
                val portFragment: TiCoreControllerPortFragment = TiCoreControllerPortFragment()
                portFragment.setArguments(args)
                fragments.add(portFragment)
            }

            // A new adapter replaces the old pages with the freshly built ones.
            val adapter: PortPagerAdapter =
                PortPagerAdapter(fragments, childFragmentManager, DEFAULT_INDEX)
            vpPort.setAdapter(adapter)
            // Jumps without animation; initialPage is one-based, so 1 selects the first page.
            vpPort.setCurrentItem(initialPage - 1, false)
        }
    }

    companion object {
        /**
         * Passed to PortPagerAdapter as its index argument.
         */
        const val DEFAULT_INDEX = 0

    }
}
