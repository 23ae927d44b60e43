/*
 * Shows one gateway's screen, with its picture, title, online background, link-type icon and a
 * grid of its sub-devices, all rebuilt from the device data held in Business by refreshData.
 * refreshData runs from onResume, from EventBus update messages and from subDeviceCallback, which
 * handles the polling thread's messages on the main looper. The lateinit views are bound only in
 * initData, so initView and refreshData need initData to have run first, and onCreate must have
 * set MID. onResume may also show a dialog offering to move compatible sub-devices onto this
 * gateway, which opens SmartConfigActivity through startSmartConfig.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF

import org.greenrobot.eventbus.Subscribe
import callback.SpanSizeCallbackImpl
import app.util3.ViewUtils
import app.util2.AppUtils
import app.gateway.GatewayClickHandler
import app.util2.DeviceUpgradeHelper
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.plan.DeviceSummaryAdapter
import display.DensityUtils
import app.bundle.BundleUtils
import app.gateway.GatewayRunnable
import listener.GatewaySubDeviceClickListener
import app.device2.ProductModels
import app.ui.adapter.DevicePanelAdapter
import app.dispatch.PollingThread

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

import java.util.ArrayList
import java.util.regex.Pattern

class GatewayFragment : BaseFragment() {
    /**
     * Created and started at the end of initData, then interrupted and cleared in onDestroy.
     */
    private var pollingThread: PollingThread? = null

    /**
     * Created at most once per fragment, on the first refresh where the panel's isTakeOn is true;
     * being non-null stops later refreshes from requesting the upgrade again.
     */
    var transferHelper: DeviceUpgradeHelper? = null

    private lateinit var ivGatewayAnimation: ImageView
    lateinit var rvSubDevice: RecyclerView
    private lateinit var btnBack: ImageButton
    private lateinit var btnSettings: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var ivGateway: ImageView
    private lateinit var llContent: LinearLayout
    private lateinit var ivLinkType: ImageView


    /**
     * Set in onCreate from the "MID" argument, or "" if it is absent; it is the key for every
     * Business lookup and for the per-gateway hint preference.
     */
    lateinit var MID: String
    /**
     * Both this and devicePanel are null until the first refreshData, and each refresh replaces
     * them from Business.
     */
    var mainDevice: MainDevice? = null
    var devicePanel: DevicePanel? = null
    private val useGridLayout = true

    var subDeviceGridAdapter: DevicePanelAdapter? = null
    var subDeviceListAdapter: DeviceSummaryAdapter? = null

    /**
     * Replaced by fresh lists from Business when the gateway has sub-devices, and cleared in place
     * when it has none.
     */
    var subDevicePanels = ArrayList<DevicePanel>()
    var subDeviceBeans = ArrayList<app.device4.DeviceSummary>()

    val refreshCallback: () -> Unit = { refreshData() }

    /** Runs refreshCallback on the main thread for each message the polling thread sends. */
    val subDeviceCallback: android.os.Handler? = android.os.Handler(android.os.Looper.getMainLooper()) {
        refreshCallback()
        true
    }

    companion object {
        @JvmStatic
        fun startSmartConfig(fragment: GatewayFragment) {
            val bundle = Bundle()
            bundle.putString("MID", fragment.MID)
            bundle.putString("iot_id", fragment.mainDevice?.iotId)
            fragment.startActivity(
                QMUIFragmentActivity.intentOf(
                    fragment.hostContext,
                    SmartConfigActivity::class.java,
                    ChooseRealDeviceFragment::class.java,
                    bundle
                )
            )
        }
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, which is why each branch hops
     * to the UI thread before touching views.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that BundleUtils matches against the "msg"/"multi" pair are handled; all
        // others are ignored.
        if (BundleUtils.matches(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_STATUS_CHANGE,
                Action.UPDATE_STATUS_COMPLETE -> {
                    AppUtils.getBaseActivity(this)?.runOnUiThread {
                        refreshData()
                    }
                }

                // Besides refreshing, this may post the transfer guide, but showTransferGuide does
                // so at most once while Business.showTransferGuide stays false.
                Action.UPDATE_HOME_FRAGMENT -> {
                    AppUtils.getBaseActivity(this)?.runOnUiThread {
                        refreshData()
                        showTransferGuide()
                    }
                }

                else -> {}
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_multi_gateway
    }

    /**
     * The click targets are lateinit views bound in initData; if an adapter has not been created
     * yet, its hook is skipped by the safe call.
     */
    override fun initView() {
        ViewUtils.setOnClick(btnBack) {
            requireActivity().onBackPressed()
        }
        ViewUtils.setOnClick(btnSettings, GatewayClickHandler(this, 1))
        ViewUtils.setOnClick(ivLinkType, GatewayClickHandler(this, 2))

        subDeviceGridAdapter?.spanHelper = SpanSizeCallbackImpl(this)
        subDeviceListAdapter?.listener = GatewaySubDeviceClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MID = requireArguments().getString("MID", "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling thread started in initData so it does not keep running after the
        // fragment is destroyed, and drops a poll message it queued that has not run yet.
        pollingThread?.interrupt()
        pollingThread = null
        subDeviceCallback?.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up changes made while another screen was in front.
        refreshData()

        // showHint is read through a Preference delegate keyed by MID, so the hint state is kept
        // per gateway; the branches below set it to false once they show the dialog.
        synchronized(this) {
            var showHint by Preference("show_transfer_hint_$MID", true)
            if (showHint) {
                // Continue only if the home's owner is 1 or its rightCode is 1, devicePanel exists
                // with isTakeOn true, and mainDevice is loaded.
                if (!((Business.mHome != null && Business.mHome?.owner == 1) || Business.mHome?.rightCode == 1) || devicePanel == null || !(devicePanel?.isTakeOn
                        ?: false) || mainDevice == null
                ) {
                    return
                }
                //只有没有子设备时才进行操作
                if (mainDevice?.subDevices?.isEmpty() != true) {
                    return
                }
                val modelCode = mainDevice?.modelCode
                // These four models also need a minimum firmware version before the hint is shown.
                if (modelCode == ProductModels.gatewayHwg043Wb.modelCode
                    || modelCode == ProductModels.gatewayHwg009Bw.modelCode
                    || modelCode == ProductModels.gatewayHwg004WrfV2.modelCode
                    || modelCode == ProductModels.gatewayHwg023WbrfV2.modelCode
                ) {
                    val verStr = mainDevice?.softVer
                    if (verStr.isNullOrEmpty()) {
                        return
                    }
                    // softVer must split into exactly three dot-separated parts, otherwise no hint
                    // is shown.
                    val strs = verStr.split(".")
                    if (strs.size != 3) {
                        return
                    }
                    try {
                        val pattern: Pattern = Pattern.compile("\\D")
                        // Non-digits are stripped from the third part before parsing, so
                        // "1.2.V1008" gives 1008, which passes the check below, while "1.2.3"
                        // gives 3, which does not; a third part with no digits throws
                        // NumberFormatException, which the catch below absorbs, and no dialog
                        // appears.
                        val verCode = pattern.matcher(strs[2]).replaceAll("").toInt()
                        if (verCode >= 1007 && hasCompatibleSubDevice()) {
                            // Cleared before the dialog is built, so choosing cancel also keeps
                            // the hint from coming back.
                            showHint = false
                            val context = hostContext
                            val builder = DialogBuilder(context)
                            builder.setTitle(LocaleText.getText(StringKey.COMMON_TIPS))
                            builder.setMessage(LocaleText.getText(StringKey.GATEWAY_TRANSFER_SUBDEVICE_HINT))
                            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) {
                                startSmartConfig(this@GatewayFragment)
                            }
                            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)) {
                            }
                            builder.create(false).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (modelCode == ProductModels.gatewayHwg040Wlbrf.modelCode && hasCompatibleSubDevice()) {
                    val context = hostContext
                    val builder = DialogBuilder(context)
                    builder.setTitle(LocaleText.getText(StringKey.COMMON_TIPS))
                    builder.setMessage(LocaleText.getText(StringKey.GATEWAY_TRANSFER_SUBDEVICE_HINT))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) {
                        startSmartConfig(this@GatewayFragment)
                    }
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)) {
                    }
                    builder.create(false).show()
                    Business.showTransferGuide = true
                    showHint = false
                }
            }
        }

    }

    /**
     * Binds the views, applies the theme styles, starts the gateway animation if its drawable is
     * an AnimationDrawable, builds the sub-device adapter and starts polling.
     */
    override fun initData() {

        llContent = requireView().findViewById(R.id.ll_content)
        val llActionBar = requireView().findViewById<LinearLayout>(R.id.ll_action_bar)
        ivGatewayAnimation = requireView().findViewById(R.id.iv_gateway_animation)
        rvSubDevice = requireView().findViewById(R.id.rv_sub_device)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSettings = requireView().findViewById(R.id.btn_settings)
        tvTitle = requireView().findViewById(R.id.tv_title)
        ivGateway = requireView().findViewById(R.id.iv_gateway)
        ivLinkType = requireView().findViewById(R.id.iv_link_type)

        UiConfigUtils.setFontStyle(
            tvTitle,
            UiConfigHolder.getUiConfig().fontStyle.navigation_title_device
        )
        UiConfigUtils.setImageStyle(
            btnBack,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        UiConfigUtils.setImageStyle(
            btnSettings,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        UiConfigUtils.setImageStyle(
            ivLinkType,
            UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )


        (ivGatewayAnimation.drawable as? AnimationDrawable)?.start()
        // Editing is allowed when the current home's owner is 1 or its rightCode is 1; refreshData
        // works the same flag out again on each refresh.
        val edit = (Business.mHome?.owner != null && Business.mHome!!.owner == 1) || Business.mHome?.rightCode == 1
        if (useGridLayout) {
            // The adapter starts empty and shows nothing until refreshData hands it the panels, in
            // a two-column grid.
            subDeviceGridAdapter = DevicePanelAdapter(hostContext, ArrayList(), true)
            rvSubDevice.layoutManager = GridLayoutManager(context, 2)
            rvSubDevice.adapter = subDeviceGridAdapter
        } else {
            val padding = DensityUtils.dp2px(hostContext, 10)
            val leftPadding = DensityUtils.dp2px(hostContext, 5)
            rvSubDevice.setPadding(leftPadding, padding, leftPadding, 0)
            subDeviceListAdapter = DeviceSummaryAdapter(hostContext, ArrayList(), edit)
            val isListType by Preference(
                Business.SHARE_TARGET + "_list_type_" + Business.mHome?.hid + "_" + Business.UID,
                false
            )
            if (isListType) {
                rvSubDevice.layoutManager = LinearLayoutManager(hostContext)
            } else {
                rvSubDevice.layoutManager = GridLayoutManager(hostContext, 2)
            }
            rvSubDevice.adapter = subDeviceListAdapter
        }

        // Started last, after the views and adapter it refreshes through exist.
        pollingThread = PollingThread(this, 12)
        pollingThread?.start()
    }

    /**
     * Reloads the gateway and its sub-devices from Business, pushes them into the adapter, and
     * redraws the picture, background, link icon and title.
     */
    fun refreshData() {

        mainDevice = Business.getMainDevice(MID)
        devicePanel = Business.getMainDevicePanel(Business.deviceList, MID)

        // When Business no longer has a device for MID, the host activity is finished; the code
        // below still runs once, showing the placeholder image and a null title.
        if (mainDevice == null) {
            requireActivity().finish()
        } else {
            if (mainDevice?.subDevices.isNullOrEmpty()) {
                subDevicePanels.clear()
                subDeviceBeans.clear()
            } else {
                subDevicePanels =
                    Business.getSubDevicePanelsByMID(mainDevice?.mid ?: "")
                subDeviceBeans =
                    Business.getAllSubDeviceBeansByMid(mainDevice?.mid ?: "")
            }

            // The same edit flag as in initData decides whether the adapter adds its placeholder
            // item alongside the sub-device panels.
            subDeviceGridAdapter?.apply {
                val edit = (Business.mHome?.owner != null && Business.mHome!!.owner == 1) || Business.mHome?.rightCode == 1
                setDevicePanelsWithPlaceholder(edit, MID, subDevicePanels)
            }

            subDeviceListAdapter?.run {
                val edit = (Business.mHome?.owner != null && Business.mHome!!.owner == 1) || Business.mHome?.rightCode == 1
                devices.clear()
                if (subDeviceBeans.isNotEmpty()) {
                    devices = subDeviceBeans
                }
                showAddItem = edit
                reload(MID)
                notifyDataSetChanged()
            }

            // Runs once per fragment instance, and only after the panel's isTakeOn is true,
            // because transferHelper stays set afterwards.
            if (devicePanel?.isTakeOn == true && transferHelper == null) {
                transferHelper = DeviceUpgradeHelper()
                transferHelper!!.requestUpgrade(MID, 0, activity as RalnoLixBaseActivity) {
                }
            }
        }

        // A null mainDevice looks up model code 0; when no model is found, the fallback shows the
        // placeholder drawable.
        GlobalModelCache.findByCode(mainDevice?.modelCode ?: 0)?.run {
            val imageUrl = realImage
            Glide.with(hostContext)
                .checkLoad(imageUrl)
                .dontAnimate()
                .placeholder(R.mipmap.ic_device_placeholder)
                .into(ivGateway)
        } ?: run {
            ivGateway.setImageResource(R.mipmap.ic_device_placeholder)
        }

        // When isTakeOn is true, the content gets the themed background colour, and the link icon
        // shows only for pcode 3, using the wifi-status image when rssi is 1 and the default image
        // otherwise; when it is false, the offline background is used and the icon is hidden.
        if (devicePanel?.isTakeOn == true) {
            llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
            if (mainDevice?.pcode == 3) {
                ivLinkType.visibility = View.VISIBLE
                if (devicePanel?.rssi == 1) {
                    ivLinkType.setImageResource(R.mipmap.bg_gateway_wifi_statu)
                } else {
                    ivLinkType.setImageResource(R.mipmap.bg_gateway_wifi_default)
                }
            } else {
                ivLinkType.visibility = View.GONE
            }
        } else {
            llContent.setBackgroundResource(R.mipmap.ic_gateway_offline_bg)
            ivLinkType.visibility = View.GONE
        }

        tvTitle.text = mainDevice?.name
    }

    /**
     * Scans every device in Business.deviceList whose modelCode is 0, and returns true if any of
     * their sub-devices has a known model that GlobalModelCache.canAddChild accepts for this
     * gateway; it returns false while this fragment's mainDevice is null.
     */
    fun hasCompatibleSubDevice(): Boolean {
        var hasCompatibleDevice = false
        Business.deviceList.forEach { mainDevice ->
            if (mainDevice.modelCode == 0) {
                mainDevice.subDevices?.forEach {
                    GlobalModelCache.findByCode(it.modelCode)?.run {
                        //判断当前网关是否可以添加这些子设备
                        if (this@GatewayFragment.mainDevice != null && GlobalModelCache.canAddChild(
                                this@GatewayFragment.mainDevice!!,
                                this
                            )
                        ) {
                            hasCompatibleDevice = true
                        }
                    }
                }
            }
        }
        return hasCompatibleDevice
    }

    fun showTransferGuide() {
        // Business.showTransferGuide is shared outside this fragment, so once any path sets it, no
        // guide is posted again.
        if (Business.showTransferGuide) {
            return
        }
        Business.showTransferGuide = true
        // Posting to the RecyclerView runs GatewayRunnable on the UI thread after the current work
        // in the queue, including the refresh just made.
        rvSubDevice.post(GatewayRunnable(this, 1))
    }
}
