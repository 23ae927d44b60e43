/*
 * Lets the user pick a product to add. The product can come from tabbed grids of device models or
 * from an auto-search panel that collects nearby Bluetooth devices, and the choice then opens the
 * matching setup screen. initData builds the tabs, filters and loads the model lists, and starts
 * the spinning search icon. startAutoSearch posts EventBus messages to "BleService", and dealEvent
 * reacts to the BLE messages it receives by collecting found devices and showing up to four
 * thumbnails. The searching flag and the visibility of lyAutoSearch together gate every event
 * dealEvent handles. onConfigSaved turns a config's first step into a SmartConfigActivity launch
 * or a dialog.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice

import app.sydatia.ChooseAllDeviceClickAction
import app.sydatia.DeviceItemSelectAction
import app.sydatia.DeviceTabChangeListener
import app.ui.adapter.MultiViewAdapter
import app.ble2.ScanState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.base.AddDeviceCallbackC
import app.message.EventPoster
import app.gateway.ViewHelpers
import app.database.DeviceTaskFunction as BleDeviceTypeChooseListener
import app.device3.ProductGroupPresenter
import app.device2.ProductModels
import app.device.FirmwareTask
import theme.ThemeResolver
import app.device.hcs008frf.TimerThread
import app.util3.ViewUtils
import app.util2.AppUtils
import app.util2.CallbackDispatcher
import app.util2.CallbackDispatcher2
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import finder.ViewFinder

import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TabHost
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment
import com.lorrotor.ralnolix.ui.widget.CompactGridView
import com.lorrotor.ralnolix.ui.widget.HGImageButton
import com.lorrotor.ralnolix.ui.widget.dialog.BleDeviceAddTypeDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AddDeviceCallbackC so that it can be set as the presenter's callback, which initData
 * and onResume both do; onConfigSaved is the override that receives an AddDeviceConfigBean.
 */
class ChooseAllDeviceFragment : BaseMvpFragment<ProductGroupPresenter>(), AddDeviceCallbackC {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnScan: HGImageButton
    lateinit var tabHost: TabHost
    lateinit var gvMainDevice: CompactGridView
    lateinit var gvSubDevice: CompactGridView
    lateinit var gvCtrlDevice: CompactGridView
    lateinit var gvSensorDevice: CompactGridView
    lateinit var gvOthersDevice: CompactGridView
    lateinit var svAddManually: NestedScrollView
    /**
     * Hidden while a search runs (startAutoSearch) and shown again by resetSearchView.
     */
    lateinit var btnAuto: HGImageButton

    // auto search
    lateinit var lyAutoSearch: LinearLayout
    /**
     * While this layout is visible, dealEvent drops found devices. It is shown on permission,
     * Bluetooth or GPS errors and hidden again on BLE_RECEIVER_BLUETOOTH_STATE.
     */
    lateinit var lyBluetooth: LinearLayout
    lateinit var scanLayout: LinearLayout
    lateinit var lyAutoSearchDevice: RelativeLayout
    /**
     * While visible, dealEvent ignores found-device events as well.
     */
    lateinit var lySearchFail: LinearLayout //检索失败布局
    lateinit var ivAutoSearch: ImageView
    lateinit var tvAutoSearchHint: TextView
    lateinit var btnAutoAdd: ImageView
    lateinit var tvDeviceHint: TextView
    lateinit var tvBluetooth: TextView
    lateinit var tvSearchFail: TextView
    lateinit var btnRetry: Button
    lateinit var tvAddManually: TextView
    /**
     * The four thumbnails mirror the first four entries of bleDevices in order; ivDeviceMore
     * appears once a fifth entry exists.
     */
    lateinit var ivDevice1: ImageView
    lateinit var ivDevice2: ImageView
    lateinit var ivDevice3: ImageView
    lateinit var ivDevice4: ImageView
    lateinit var ivDeviceMore: ImageView
    /**
     * Replaced in initData by the entries of the sub-device model cache that keep at least one
     * supported model code. ctrlModels, sensorModels and othersModels are replaced there by copies
     * of their caches.
     */
    var mainModels = ArrayList<DeviceModel>()
    /**
     * Being a val, this list is filled with addAll from the ctrl, sensor and others lists and
     * backs the second grid on the first tab.
     */
    val subDevices = ArrayList<DeviceModel>()
    var ctrlModels = ArrayList<DeviceModel>()
    var sensorModels = ArrayList<DeviceModel>()
    var othersModels = ArrayList<DeviceModel>()
    /**
     * Built in initData: 3600000 degrees over 10000000 ms is 0.36 degrees per ms, so the icon
     * turns once per second.
     */
    lateinit var autoSearchAnimation: RotateAnimation
    /**
     * startAutoSearch sets this and stopScan clears it. dealEvent ignores every event while it is
     * false, and onResume only restarts a search while it is true.
     */
    var searching = true
    /**
     * Started on BLE_RECEIVER_START_SCAN_SUC. It is interrupted and nulled when a device is found,
     * when a new scan starts and in onDestroy, so the field holds at most one timer.
     */
    var scanThread: TimerThread? = null
    /**
     * Found devices, unique by Bluetooth address, in the order first seen. startAutoSearch clears
     * the list, and it is handed out as is in replies to BLE_RECEIVER_ALL_FOUND_DEVICE.
     */
    val bleDevices = ArrayList<BleDeviceInfo>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_all_device
    }

    /**
     * Only binds listeners, each built with this fragment and an integer selector. Every view
     * field used here must already be assigned by initData, or the lateinit access throws.
     */
    override fun initView() {
        ViewUtils.setOnClickAction(btnBack, ChooseAllDeviceClickAction(this, 4))
        ViewUtils.setOnClickAction(btnScan, ChooseAllDeviceClickAction(this, 6))
        tabHost.setOnTabChangedListener(DeviceTabChangeListener(this, 0))
        ViewUtils.setOnItemClickAction(gvMainDevice, DeviceItemSelectAction(this, 2))
        ViewUtils.setOnItemClickAction(gvSubDevice, DeviceItemSelectAction(this, 3))
        ViewUtils.setOnItemClickAction(gvCtrlDevice, DeviceItemSelectAction(this, 4))
        ViewUtils.setOnItemClickAction(gvSensorDevice, DeviceItemSelectAction(this, 0))
        ViewUtils.setOnItemClickAction(gvOthersDevice, DeviceItemSelectAction(this, 1))
        ViewUtils.setOnClickAction(btnAuto, ChooseAllDeviceClickAction(this, 0))
        ViewUtils.setOnClickAction(btnAutoAdd, ChooseAllDeviceClickAction(this, 1))
        ViewUtils.setOnClickAction(lyBluetooth, CallbackDispatcher2(13))
        ViewUtils.setOnClickAction(btnRetry, ChooseAllDeviceClickAction(this, 5))
        svAddManually.setOnScrollChangeListener(CallbackDispatcher(this, 14))
    }

    /**
     * Interrupts any pending scan timer and drops the reference when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (scanThread != null) {
            scanThread!!.interrupt()
            scanThread = null
        }
    }

    /**
     * Back posts the stop-scan message before popping the fragment and returns true to consume the
     * key. Every other key returns false so it is not consumed.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopScan()
            popBackStack()
            return true
        }
        return false
    }

    /**
     * Re-registers this fragment as the presenter callback. The search restarts only when the
     * panel is still showing and searching was not cleared, so after resetSearchView or stopScan,
     * returning to the fragment does not restart it.
     */
    override fun onResume() {
        super.onResume()
        requirePresenter().callback = this
        if (lyAutoSearch.getVisibility() == View.VISIBLE && searching) {
            startAutoSearch()
        }
    }

    override fun initData() {
        // The presenter is created here, so requirePresenter in every other method depends on
        // initData having run first.
        presenter = ProductGroupPresenter()
        requirePresenter().callback = this
        btnBack = ViewFinder.findView(this, R.id.back, "findViewById(...)") as ImageButton
        tvTitle = ViewFinder.findView(this, R.id.tv_device_name, "findViewById(...)") as TextView
        btnScan = ViewFinder.findView(this, R.id.btn_search, "findViewById(...)") as HGImageButton
        tabHost = ViewFinder.findView(this, R.id.tabHost, "findViewById(...)") as TabHost
        gvMainDevice = ViewFinder.findView(this, R.id.main_device_list, "findViewById(...)") as CompactGridView
        gvSubDevice = ViewFinder.findView(this, R.id.sub_device_list, "findViewById(...)") as CompactGridView
        gvCtrlDevice = ViewFinder.findView(this, R.id.ctrl_device_list, "findViewById(...)") as CompactGridView
        gvSensorDevice = ViewFinder.findView(this, R.id.sensor_device_list, "findViewById(...)") as CompactGridView
        gvOthersDevice = ViewFinder.findView(this, R.id.others_device_list, "findViewById(...)") as CompactGridView
        svAddManually = ViewFinder.findView(this, R.id.add_manually_scroll, "findViewById(...)") as NestedScrollView
        val addManually = ViewFinder.findView(this, R.id.add_manually_layout, "findViewById(...)") as ConstraintLayout
        val searchLayout = ViewFinder.findView(this, R.id.search_layout, "findViewById(...)") as RelativeLayout
        btnAuto = ViewFinder.findView(this, R.id.auto_button, "findViewById(...)") as HGImageButton
        lyAutoSearch = ViewFinder.findView(this, R.id.auto_search_layout, "findViewById(...)") as LinearLayout

        lyBluetooth = ViewFinder.findView(this, R.id.bluetooth_layout, "findViewById(...)") as LinearLayout
        scanLayout = ViewFinder.findView(this, R.id.scan_layout, "findViewById(...)") as LinearLayout
        lyAutoSearchDevice =
            ViewFinder.findView(this, R.id.auto_search_device_layout, "findViewById(...)") as RelativeLayout
        lySearchFail = ViewFinder.findView(this, R.id.search_fail_layout, "findViewById(...)") as LinearLayout


        ivAutoSearch = ViewFinder.findView(this, R.id.auto_search_icon, "findViewById(...)") as ImageView
        tvAutoSearchHint = ViewFinder.findView(this, R.id.auto_search_hint, "findViewById(...)") as TextView
        btnAutoAdd = ViewFinder.findView(this, R.id.auto_add_button, "findViewById(...)") as ImageView
        tvDeviceHint = ViewFinder.findView(this, R.id.auto_search_device_hint, "findViewById(...)") as TextView
        tvBluetooth = ViewFinder.findView(this, R.id.tv_bluetooth_hint, "findViewById(...)") as TextView
        val scanBtn = ViewFinder.findView(this, 2131296876, "findViewById(...)") as ImageView
        tvSearchFail = ViewFinder.findView(this, R.id.search_fail_hint, "findViewById(...)") as TextView
        btnRetry = ViewFinder.findView(this, R.id.retry_button, "findViewById(...)") as Button
        tvAddManually = ViewFinder.findView(this, R.id.add_manually_hint, "findViewById(...)") as TextView
        val moreLayout = ViewFinder.findView(this, R.id.ll_image, "findViewById(...)") as LinearLayout
        ivDevice1 = ViewFinder.findView(this, R.id.device_image_01, "findViewById(...)") as ImageView
        ivDevice2 = ViewFinder.findView(this, R.id.device_image_02, "findViewById(...)") as ImageView
        ivDevice3 = ViewFinder.findView(this, R.id.device_image_03, "findViewById(...)") as ImageView
        ivDevice4 = ViewFinder.findView(this, R.id.device_image_04, "findViewById(...)") as ImageView
        ivDeviceMore = ViewFinder.findView(this, R.id.device_image_more, "findViewById(...)") as ImageView
        // setup() must run before addTab on a TabHost that is not hosted by a TabActivity. All
        // five tabs use add_list_layout as their content.
        tabHost.setup()
        tabHost.addTab(
            tabHost.newTabSpec("tabAll")
                .setIndicator(createTabIndicator(LocaleText.getText(StringKey.DEVICE_TYPE_ALL)))
                .setContent(R.id.add_list_layout)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tabGateway")
                .setIndicator(createTabIndicator(LocaleText.getText(StringKey.DEVICE_TYPE_GATEWAY)))
                .setContent(R.id.add_list_layout)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tabCtrl")
                .setIndicator(createTabIndicator(LocaleText.getText(StringKey.DEVICE_TYPE_CONTROLLER)))
                .setContent(R.id.add_list_layout)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tabSensor")
                .setIndicator(createTabIndicator(LocaleText.getText(StringKey.DEVICE_TYPE_SENSOR)))
                .setContent(R.id.add_list_layout)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tabOthers")
                .setIndicator(createTabIndicator(LocaleText.getText(StringKey.COMMON_OTHERS)))
                .setContent(R.id.add_list_layout)
        )
        tvTitle.setText(LocaleText.getText(StringKey.ADD_DEVICE))
        tvAutoSearchHint.setText(LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_HINT))
        tvBluetooth.setText(LocaleText.getText(StringKey.TURN_ON_BLUETOOTH))
        tvDeviceHint.setText(LocaleText.getText(StringKey.AUTO_PAIRING_DEVICES_DISCOVERED))
        tvSearchFail.setText(LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_NONE))
        btnRetry.setText(LocaleText.getText(StringKey.BUTTON_RETRY))
        tvAddManually.setText(LocaleText.getText(StringKey.AUTO_PAIRING_ADD_MANUALLY))
        // An entry of the sub-device cache goes into the main list only if at least one of its
        // model codes passes the support check; an entry with none left is dropped.
        val allMainModels: ArrayList<DeviceModel> = ArrayList<DeviceModel>()
        val subModels: ArrayList<DeviceModel> =
            GlobalModelCache.subDeviceModels.clone() as? ArrayList<DeviceModel> ?: ArrayList<DeviceModel>()
        for (i in subModels.indices) {
            val model = subModels[i]
            val supportedModels = model.modelCodeArray
            val intList = ArrayList<Int>()
            // A null modelCodeArray leaves intList empty, so that model is skipped.
            if (supportedModels != null) {
                for (number in supportedModels) {
                    intList.add(number)
                }
            }
            var j = 0
            // Removes unsupported codes in place, and j is not advanced after removeAt because the
            // next code slides into slot j. Example: for [10, 20, 30] with only 20 unsupported,
            // j=1 removes 20, 30 moves to index 1 and is checked next, and the result is [10, 30].
            while (j < intList.size) {
                if (!ProductModels.isSupportedModelCode(intList[j])) {
                    intList.removeAt(j)
                    continue
                }
                j++
            }
            if (intList.isNotEmpty()) {
                // A fresh array of the surviving codes replaces modelCodeArray on the model object
                // itself, so anything holding this object afterwards sees only the filtered codes.
                model.modelCodeArray = IntArray(intList.size)
                for (n in intList.indices) {
                    model.modelCodeArray?.set(n, intList[n])
                }
                allMainModels.add(model)
            }
        }
        mainModels = allMainModels
        ctrlModels =
            GlobalModelCache.ctrlDeviceModels.clone() as? ArrayList<DeviceModel> ?: ArrayList<DeviceModel>()
        sensorModels =
            GlobalModelCache.sensorDeviceModels.clone() as? ArrayList<DeviceModel> ?: ArrayList<DeviceModel>()
        othersModels =
            GlobalModelCache.otherDeviceModels.clone() as? ArrayList<DeviceModel> ?: ArrayList<DeviceModel>()
        // Order is ctrl, then sensor, then others, which is the order the combined grid shows
        // them.
        subDevices.addAll(ctrlModels)
        subDevices.addAll(sensorModels)
        subDevices.addAll(othersModels)
        gvMainDevice.adapter = MultiViewAdapter(hostContext, mainModels, 0)
        gvSubDevice.adapter = MultiViewAdapter(hostContext, subDevices, 0)
        gvCtrlDevice.adapter = MultiViewAdapter(hostContext, ctrlModels, 0)
        gvSensorDevice.adapter = MultiViewAdapter(hostContext, sensorModels, 0)
        gvOthersDevice.adapter = MultiViewAdapter(hostContext, othersModels, 0)
        // The starting state matches the first tab: main and sub grids shown, the three
        // per-category grids hidden.
        gvMainDevice.visibility = View.VISIBLE
        gvSubDevice.visibility = View.VISIBLE
        gvCtrlDevice.visibility = View.GONE
        gvSensorDevice.visibility = View.GONE
        gvOthersDevice.visibility = View.GONE
        val context = hostContext
        val value = TypedValue()
        // resolves the theme attribute of the app background color
        val appBackgroundColor: Int =
            ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
        ivAutoSearch.setColorFilter(appBackgroundColor)
        btnAutoAdd.setColorFilter(appBackgroundColor)
        // The pivot is the centre of the view (0.5 of its own width and height), so the icon spins
        // in place. With the linear interpolator and infinite restarts, the speed stays constant.
        autoSearchAnimation = RotateAnimation(
            0f, 3600000f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        autoSearchAnimation.setDuration(10000000)
        autoSearchAnimation.setInterpolator(LinearInterpolator())
        autoSearchAnimation.setRepeatCount(Animation.INFINITE)
        autoSearchAnimation.setRepeatMode(Animation.RESTART)
        ivAutoSearch.startAnimation(autoSearchAnimation)
        // Making the panel visible is what lets dealEvent and onResume treat the search as active.
        lyAutoSearch.setVisibility(View.VISIBLE)
    }

    /**
     * A model with a null code is ignored; otherwise the presenter is asked to load product groups
     * for that code.
     */
    fun addDeviceByModel(model: DeviceModel) {
        val presenter = requirePresenter()
        val modelCode = model.code ?: return
        presenter.loadProductGroups(modelCode)
    }

    /**
     * Hides the panel and thumbnails and stops the scan. After this, dealEvent ignores BLE events
     * and onResume no longer restarts a search. onConfigSaved calls it once it has started a setup
     * screen or shown the gateway-type dialog.
     */
    fun resetSearchView() {
        lyAutoSearch.setVisibility(View.GONE)
        lyAutoSearchDevice.setVisibility(View.GONE)
        ivDeviceMore.setVisibility(View.GONE)
        ivDevice1.setVisibility(View.GONE)
        ivDevice2.setVisibility(View.GONE)
        ivDevice3.setVisibility(View.GONE)
        ivDevice4.setVisibility(View.GONE)
        btnAuto.setVisibility(View.VISIBLE)
        stopScan()
    }

    /**
     * Inflates with a null parent, so no layout params from a parent are applied. The label goes
     * into the view with id iv_category, which is cast to TextView.
     */
    fun createTabIndicator(name: String): RelativeLayout {
        val relativeLayout =
            LayoutInflater.from(hostContext).inflate(R.layout.home_add_device_item, null) as RelativeLayout
        val nameView = relativeLayout.findViewById<View>(R.id.iv_category) as TextView
        nameView.setText(name)
        return relativeLayout
    }

    /**
     * Clears earlier results and thumbnails, restarts the spin and posts BLE_EVENT_BLUETOOTH_STATE
     * to BleService with data1 false. The scan itself is requested later, in dealEvent, when
     * BLE_RECEIVER_BLUETOOTH_STATE arrives.
     */
    fun startAutoSearch() {
        searching = true
        bleDevices.clear()
        lyAutoSearchDevice.setVisibility(View.GONE)
        ivDeviceMore.setVisibility(View.GONE)
        ivDevice1.setVisibility(View.GONE)
        ivDevice2.setVisibility(View.GONE)
        ivDevice3.setVisibility(View.GONE)
        ivDevice4.setVisibility(View.GONE)
        btnAuto.setVisibility(View.GONE)
        ivAutoSearch.startAnimation(autoSearchAnimation)
        val msg = EventMsg()
        msg.target = "BleService"
        msg.action = Action.BLE_EVENT_BLUETOOTH_STATE
        msg.data1 = false
        EventBus.getDefault().post(msg)
    }

    fun stopScan() {
        // Cleared before the stop message is posted, so events that arrive afterwards are dropped
        // by dealEvent.
        searching = false
        val msg = GatewayHelper.createEventMsg("BleService")
        EventPoster.setActionAndPost(msg, Action.BLE_EVENT_STOP_SCAN, msg)
    }

    /**
     * Runs on the main thread, so it updates views directly. Messages that are neither in "multi"
     * mode nor targeted at "ChooseAllDeviceFragment" fall through with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(msg: EventMsg) {
        // This check runs before both branches below, so BLE_RECEIVER_ALL_FOUND_DEVICE requests also
        // get no reply once the auto-search panel is hidden or the search has stopped.
        if (lyAutoSearch.getVisibility() == View.GONE) {
            return
        } else if (!searching) {
            return
        }
        // Messages in "multi" mode carry scan results, Bluetooth state and scan-start notices.
        if ("multi" == msg.mode) { // 批量添加
            when (msg.action) {
                Action.BLE_RECEIVER_FOUND_DEVICE -> {
                    if (lyBluetooth.getVisibility() == View.VISIBLE) {
                        return  // 未打开蓝牙，不做处理
                    }
                    if (lySearchFail.getVisibility() == View.VISIBLE) {
                        return  // 未检索到设备时，不做处理
                    }
                    // data1 is cast without a check, so a FOUND_DEVICE message must carry a
                    // BleDeviceInfo or this throws.
                    val info = msg.data1 as BleDeviceInfo
                    // A device with no modCode is kept; a device whose modCode matches no known
                    // model is dropped before it touches the timer or the list.
                    if (info.modCode != null) {
                        val model: DeviceModel? = GlobalModelCache.findAndBindModelCode(info.modCode!!)
                        if (model == null) {
                            // 去除未知产品
                            return
                        }
                    }

                    // A device arriving cancels any timer started by BLE_RECEIVER_START_SCAN_SUC.
                    if (scanThread != null) {
                        scanThread!!.interrupt()
                        scanThread = null
                    }
                    // The results area appears as soon as any accepted device arrives, even a
                    // duplicate.
                    lyAutoSearchDevice.setVisibility(View.VISIBLE)

                    // The duplicate check compares Bluetooth addresses. A repeat of a known
                    // address leaves the list unchanged but still redraws the thumbnails.
                    var find = false
                    for (deviceInfo in bleDevices) {
                        if (info.bleDevice.bluetoothDevice.getAddress() == deviceInfo.bleDevice.bluetoothDevice
                                .getAddress()
                        ) {
                            find = true
                        }
                    }
                    if (!find) {
                        bleDevices.add(info)
                    }

                    // The thumbnails are redrawn from the start of the list on every accepted
                    // event. With 6 devices, i=0..3 fill ivDevice1..4, and at i=4 ivDeviceMore is
                    // shown and the loop stops. With 4 devices, the loop ends when i reaches 4 and
                    // the more icon stays hidden.
                    val deviceSize = bleDevices.size
                    var i = 0
                    while (i < deviceSize) {
                        if (i > 3) {
                            ivDeviceMore.setVisibility(View.VISIBLE)
                            break
                        }
                        // A null modCode is looked up as 0; when that finds no model, the default
                        // image is shown.
                        val itemModCode = bleDevices.get(i).modCode ?: 0
                        val itemModel: DeviceModel? = GlobalModelCache.findAndBindModelCode(
                            itemModCode
                        )
                        // The four branches differ only in the target ImageView; Glide shows
                        // default_product until the model's image loads.
                        when (i) {
                            0 -> {
                                if (itemModel != null) {
                                    Glide.with(this)
                                        .checkLoad(itemModel.realImage)
                                        .placeholder(R.drawable.default_product)
                                        .into(ivDevice1)
                                } else {
                                    ivDevice1.setImageResource(R.drawable.default_product)
                                }


                                ivDevice1.setVisibility(View.VISIBLE)
                            }

                            1 -> {
                                if (itemModel != null) {
                                    Glide.with(this)
                                        .checkLoad(itemModel.realImage)
                                        .placeholder(R.drawable.default_product)
                                        .into(ivDevice2)
                                } else {
                                    ivDevice2.setImageResource(R.drawable.default_product)
                                }

                                ivDevice2.setVisibility(View.VISIBLE)
                            }

                            2 -> {
                                if (itemModel != null) {
                                    Glide.with(this)
                                        .checkLoad(itemModel.realImage)
                                        .placeholder(R.drawable.default_product)
                                        .into(ivDevice3)
                                } else {
                                    ivDevice3.setImageResource(R.drawable.default_product)
                                }

                                ivDevice3.setVisibility(View.VISIBLE)
                            }

                            3 -> {
                                if (itemModel != null) {
                                    Glide.with(this)
                                        .checkLoad(itemModel.realImage)
                                        .placeholder(R.drawable.default_product)
                                        .into(ivDevice4)
                                } else {
                                    ivDevice4.setImageResource(R.drawable.default_product)
                                }

                                ivDevice4.setVisibility(View.VISIBLE)
                            }
                        }
                        i++
                    }
                }

                // Showing lyBluetooth also makes later BLE_RECEIVER_FOUND_DEVICE events return early,
                // until BLE_RECEIVER_BLUETOOTH_STATE hides it again.
                Action.BLE_EVENT_NO_PERMISSION, Action.BLE_EVENT_BLUETOOTH_CLOSE, Action.BLE_EVENT_BLUETOOTH_UNSUPPORTED, Action.BLE_EVENT_GPS_CLOSE -> {
                    lyAutoSearchDevice.setVisibility(View.GONE)
                    lyBluetooth.setVisibility(View.VISIBLE)
                }

                // Hides the Bluetooth warning and posts a scan request with ScanState.Unpaired. A
                // successful start is handled by the BLE_RECEIVER_START_SCAN_SUC branch below.
                Action.BLE_RECEIVER_BLUETOOTH_STATE -> {
                    lyBluetooth.setVisibility(View.GONE)
                    val startMsg = EventMsg()
                    startMsg.target = "BleService"
                    startMsg.action = Action.BLE_EVENT_START_SCAN
                    startMsg.data3 = ScanState.Unpaired
                    EventBus.getDefault().post(startMsg)
                }

                Action.BLE_RECEIVER_START_SCAN_SUC -> {
                    // A started scan waits 16 s for a device. The previous timer is interrupted before a new one starts, so at most one
                    // runs at a time.
                    if (scanThread != null) {
                        scanThread!!.interrupt()
                        scanThread = null
                    }
                    // The timer is given FirmwareTask with this fragment and 13, plus the wait of
                    // 16.
                    scanThread = TimerThread(
                        FirmwareTask(this, 13),
                        16
                    )
                    scanThread!!.start()
                }

                else -> {}
            }
        } else if ("ChooseAllDeviceFragment" == msg.target) {
            when (msg.action) {
                Action.BLE_RECEIVER_ALL_FOUND_DEVICE -> {
                    // data1 names the sender. The reply goes to that target and carries the
                    // bleDevices list object itself, so later additions show up in the same list.
                    val from =
                        msg.data1 as String
                    val toMsg = GatewayHelper.createEventMsg(from)
                    toMsg.action = Action.BLE_RECEIVER_ALL_FOUND_DEVICE
                    toMsg.data1 = bleDevices
                    EventBus.getDefault().post(toMsg)
                }

                else -> {}
            }
        }
    }

    /**
     * Resolves the model by groupCode and fills the model fields into a copy of the config. It
     * then routes on the first step's flag. Each guard just returns with nothing opened: no
     * groupCode, no model for it, no steps, or no model for the new modelCode.
     */
    override fun onConfigSaved(config: AddDeviceConfigBean) {
        val groupCode = config.groupCode ?: return
        val targetModel: DeviceModel? = GlobalModelCache.findModelByCodeName(groupCode)
        if (targetModel == null) {
            return
        }
        // The copy keeps every other field of the config and takes its model identity from the
        // model found by group code, including all its codes as a string.
        val newConfig = config.copy(
            modelCode = targetModel.modelCode,
            model = targetModel.model,
            displayModel = targetModel.displayModel,
            otherModelCode = targetModel.getModelCodeArrayStr()
        )
        if (newConfig.steps.isEmpty()) {
            return
        }

        val model = GlobalModelCache.findAndBindModelCode(newConfig.modelCode)
        // Takes the step at index 0; the empty-steps check above runs before this.
        val step = GatewayHelper.configStepAt(newConfig, "get(...)", 0) as AddDeviceStep
        if (model == null) {
            return
        }
        // A main device goes to the fragment picked by the step's flag. Any flag not listed yields
        // null, opens nothing and leaves the search running.
        if (model.isMainDevice) {
            val intentClass = when (step.flag) {
                "bluetooth_normal" -> AddSubBleDeviceStepFragment::class.java

                "lan_wifi_select" -> // 设置连接方式
                    AddMainDeviceConnectionChooseFragment::class.java

                "scan_config" -> // 有线/扫码配置
                    AddWiredMainDeviceFragment::class.java

                "scan_select" -> // 连接方式中的扫码配网
                    AddMainDeviceScanCodeHintFragment::class.java

                "normal" -> // 添加网关，点击的开始
                    AddMainDeviceStepFragment::class.java

                "smart_config" -> // 无扫码EZ配网
                    AddMainDeviceFragment::class.java

                "ap_config" -> // ap配网
                    AddMainDeviceApFragment::class.java

                "ap_wifi" -> // ap连接wifi
                    AddMainDeviceApWifiFragment::class.java

                "wifi" -> // 选择连接的WIFI
                    AddMainDeviceWifiFragment::class.java

                else -> null
            }

            if (intentClass != null) {
                // The bundle carries branch 1, the step and config under the add_device_* keys,
                // and need_filter true. SmartConfigActivity is started with the chosen fragment
                // class.
                val data = ViewHelpers.newIntBundle(1, "add_device_branch")
                GatewayHelper.putStepAndConfig(
                    step, data,
                    "add_device_step", "add_device_config", newConfig
                )
                data.putBoolean("need_filter", true)
                startActivity(
                    QMUIFragmentActivity.intentOf(
                        hostContext, SmartConfigActivity::class.java,
                        intentClass, data
                    )
                )
                resetSearchView()
            }
        } else {
            // 设置子设备
            when (step.flag) {
                "bluetooth_normal" -> try {
                    val bleData = Bundle()
                    bleData.putInt("add_device_branch", 1)
                    bleData.putInt("add_device_step", step.step)
                    bleData.putParcelable("add_device_config", newConfig)
                    // Business.deviceList is cloned and filtered in place with the same
                    // keep-index-on-remove loop used in initData.
                    val displayList = Business.deviceList.clone() as ArrayList<MainDevice>
                    var i = 0
                    while (i < displayList.size) {
                        val item: MainDevice = displayList.get(i)
                        if (!GlobalModelCache.canAddChild(item, model)) {
                            displayList.removeAt(i)
                            continue
                        }
                        i++
                    }
                    // When no gateway qualifies, the Bluetooth step opens directly. Otherwise the
                    // dialog receives the bundle, the filtered list, the step and the config.
                    if (displayList.isEmpty()) {
                        startActivity(
                            QMUIFragmentActivity.intentOf(
                                hostContext, SmartConfigActivity::class.java,
                                AddSubBleDeviceStepFragment::class.java, bleData
                            )
                        )
                    } else {
                        val builder = BleDeviceAddTypeDialog.DialogBuilder(hostContext)
                        builder.setListeners(
                            BleDeviceTypeChooseListener(
                                this,
                                bleData,
                                displayList,
                                step,
                                newConfig,
                                8
                            )
                        )
                        builder.dialog.show()
                    }
                    QMUIFragmentActivity.intentOf(
                        hostContext, SmartConfigActivity::class.java,
                        AddSubBleDeviceStepFragment::class.java, bleData
                    )
                    resetSearchView()
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }


                "normal" -> {
                    // The number of gateways that accept this model picks the path. None shows a
                    // hint dialog, exactly one goes straight to the sub-device step, and several
                    // open ChooseMainDeviceFragment.
                    val displayList = Business.deviceList.clone() as ArrayList<MainDevice>
                    var i = 0
                    while (i < displayList.size) {
                        val device: MainDevice = displayList.get(i)
                        if (!GlobalModelCache.canAddChild(device, model)) {
                            displayList.removeAt(i)
                            continue
                        }
                        i++
                    }
                    if (displayList.isEmpty()) {
                        val sightDialogBuilder = HintDialog.DialogBuilder(hostContext)
                        sightDialogBuilder.setContent(LocaleText.getText(StringKey.ADD_CHILD_NO_GATEWAY_HINT))
                        sightDialogBuilder.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            ChooseAllDeviceClickAction(this, 3)
                        )
                        sightDialogBuilder.create(false).show()
                    } else if (displayList.size == 1) {
                        val subData: MainDevice = displayList.get(0)
                        val enabled = subData.enabled
                        // A null enabled value counts as enabled; only 0 stops the flow with a
                        // toast.
                        if (enabled != null && enabled == 0) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                            return
                        }
                        // The single gateway's panel must exist and report isTakeOn; otherwise an
                        // offline toast ends the flow and the search is not reset.
                        val panel: DevicePanel? = Business.getMainDevicePanel(displayList, subData.mid)
                        if (panel == null || !panel.isTakeOn) {
                            AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                            return
                        } else {
                            try {
                                val ctrlData = Bundle()

                                ctrlData.putInt("add_device_branch", 1)
                                ctrlData.putInt("add_device_step", step.step)
                                ctrlData.putParcelable("add_device_config", newConfig)
                                // The gateway's mid and iotId travel in the bundle under "MID" and
                                // "iot_id" next to the step and config.
                                ctrlData.putString("MID", subData.mid)
                                ctrlData.putString("iot_id", subData.iotId)
                                startActivity(
                                    QMUIFragmentActivity.intentOf(
                                        hostContext, SmartConfigActivity::class.java,
                                        AddSubDeviceStepFragment::class.java, ctrlData
                                    )
                                )
                                resetSearchView()
                            } catch (e: IndexOutOfBoundsException) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        // With more than one gateway, the same branch, step and config are passed
                        // to ChooseMainDeviceFragment.
                        val newIntBundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                        GatewayHelper.putStepAndConfig(
                            step, newIntBundle,
                            "add_device_step", "add_device_config", newConfig
                        )
                        startActivity(
                            QMUIFragmentActivity.intentOf(
                                hostContext, SmartConfigActivity::class.java,
                                ChooseMainDeviceFragment::class.java, newIntBundle
                            )
                        )
                        resetSearchView()
                    }
                }

                else -> {}
            }
        }
    }
}
