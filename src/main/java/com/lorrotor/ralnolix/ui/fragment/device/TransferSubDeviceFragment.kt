/*
 * Shows the sub-devices that could move under the main device named by the "MID" argument, and
 * adds them one at a time over BLE by posting EventBus messages to "BleService". connectNextDevice
 * takes the front of pendingIndexes, marks that item as selectedIndex and starts a TimedPoller.
 * dealEvent then moves the selected item through the ADDING4 or ADDING3 states as scan and connect
 * results arrive. selectedIndex being non-null means an add is in progress; it changes how back
 * presses, incoming events and the next connection are handled. onDestroy stops scanning,
 * disconnects the selected device and interrupts the poller.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import org.greenrobot.eventbus.EventBus

import app.ui.adapter.TransferSubDeviceAdapter
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.controller.settings.DeferredAction
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.base.EmptyMarkerJ
import app.dialog.InfoDialog
import org.greenrobot.eventbus.Subscribe
import app.camera.wrapper.CameraWrapper
import org.greenrobot.eventbus.ThreadMode
import app.device3.SubDeviceConnPresenter
import app.text2.ViewUtils
import app.device.handler.DeviceAddTask
import app.device.handler.DeviceState
import app.device.handler.SubDeviceItem
import app.device.handler.ThemeTextSpan
import app.device.handler.TransferClickHandler
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TimedPoller
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

class TransferSubDeviceFragment : BaseMvpFragment<SubDeviceConnPresenter>(),
    EmptyMarkerJ {
    /**
     * Consumes only the back key and returns false for any other key, so the host can handle
     * those.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An add is under way, so the user must confirm before leaving; the confirm button
            // uses handler code 4.
            if (selectedIndex != null) {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.TRANSFER_DEVICE_ADDING_EXIT_HINT))
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), TransferClickHandler(this, 4))
                dialogBuilder.setCancelable(true).show()
                return true
            } else {
                popBackStack()
                return true
            }
        }
        return false
    }

    /**
     * Runs on the main thread because it changes item states and starts work that touches the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(event: EventMsg) {
        // Events in "multi" mode carry BLE scan results; every other event is matched against the
        // did of the device being added.
        if (event.mode == "multi") {
            // Scan results are used only while a device is selected; they are ignored when idle.
            if (event.action === Action.BLE_RECEIVER_FOUND_DEVICE && selectedIndex != null) {
                // Guarded by lock, so two scan results delivered together cannot both start the
                // same add.
                synchronized(lock) {
                    val sn = (event.data1 as com.lorrotor.ralnolix.bean.BleDeviceInfo).did
                    val device = deviceItems.firstOrNull { it.subDevice.did == sn }
                    val select = deviceItems.get(selectedIndex!!)
                    // Skips results whose did is not in the list, belongs to an item other than
                    // the selected one, or comes after the selected item has already reached
                    // ADDING4. Repeated scan hits for one device therefore start only one
                    // changeConnection.
                    if (device == null || select != device || (select.status == DeviceState.ADDING4)) {
                        return
                    }
                    select.status = DeviceState.ADDING4
                    val task: Runnable =
                        DeviceAddTask(this, select, 0)
                    // The task runs only if a base activity is found; otherwise it is dropped and
                    // only the state change below remains.
                    val activity = AppUtils.getBaseActivity(this)
                    activity?.runOnUiThread(task)
                    val devicePort = select.subDevice
                    val midi = mid
                    presenter.changeConnection(devicePort, midi)
                    // Scanning stops once the wanted device has been seen and handed to the
                    // presenter.
                    stopBleScan()
                }
            }
            return
        }
        // Non-scan events count only if their target equals the did of the selected item. For
        // example, an event for a device other than the one being added returns here unchanged.
        if (selectedIndex == null || deviceItems[selectedIndex!!].subDevice.did != event.target) {
            return
        }
        if (event.action === Action.BLE_RECEIVER_DEVICE_CONNECT) {
            Logger2.logError(
                TAG,
                TAG + " Device CODE_REQUEST_CONNECTION Send"
            )
            val select = deviceItems.get(selectedIndex!!)
            // On a connect report the item moves to ADDING3 and BleService is told to delete the
            // device, addressed by the same did.
            select.status = DeviceState.ADDING3
            val task: Runnable =
                DeviceAddTask(this, select, 1)
            val activity = AppUtils.getBaseActivity(this)
            activity?.runOnUiThread(task)
            val dEvent = EventMsg()
            dEvent.target = "BleService"
            dEvent.action = Action.BLE_EVENT_DELETE_DEVICE
            dEvent.data1 = deviceItems[selectedIndex!!].subDevice.did
            EventBus.getDefault().post(dEvent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_sub_device
    }

    /**
     * Each button gets its own TransferClickHandler code (0 back, 2 save, 3 add all); codes 1 and
     * 4 belong to the confirm dialogs.
     */
    override fun initView() {
        ClickUtils.setClickListener(btnBack, TransferClickHandler(this, 0))
        ClickUtils.setClickListener(btnSave, TransferClickHandler(this, 2))
        ClickUtils.setClickListener(btnAddAll, TransferClickHandler(this, 3))
        deviceAdapter.listener = CameraWrapper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty "MID" argument pops the fragment, but the rest of setup still runs
        // with the empty string.
        mid = requireArguments().getString("MID", "")
        if (mid.isEmpty()) {
            popBackStack()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: stop the scan, disconnect the device still being added, clear the
        // selection, then interrupt the poller so no timed action fires afterwards.
        stopBleScan()
        if (selectedIndex != null) {
            val sn = deviceItems[selectedIndex!!].subDevice.did
            val dEvent = EventMsg()
            dEvent.target = "BleService"
            dEvent.action = Action.BLE_EVENT_DISCONNECT_DEVICE
            dEvent.data1 = sn
            EventBus.getDefault().post(dEvent)
        }
        selectedIndex = null
        if (connectTimer != null) {
            connectTimer!!.interrupt()
        }
        connectTimer = null
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on each resume.
        presenter.view = this
    }

    override fun initData() {
        presenter =
            SubDeviceConnPresenter()
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)
        tvAllDeviceNum = requireView().findViewById(R.id.tv_all_device_num)
        tvAllDeviceHint = requireView().findViewById(R.id.tv_all_device_hint)
        btnAddAll = requireView().findViewById(R.id.btn_add_all)
        lvDevice = requireView().findViewById(R.id.lv_device)
        tvNoDevice = requireView().findViewById(R.id.tv_no_device)
        tvNoDevice.setText(LocaleText.getText(StringKey.TRANSFER_DEVICE_NONE_DEVICE))
        tvAllDeviceHint.setText(LocaleText.getText(StringKey.TRANSFER_DEVICE_SELECT_SUB))
        tvTitle.setText(LocaleText.getText(StringKey.ADD_DEVICE))
        tvAllDeviceNum.setVisibility(View.GONE)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSave)
        ViewUtils.applyLevel4TitleFont(tvAllDeviceNum)
        ViewUtils.applyLevel4TitleFont(tvAllDeviceHint)
        ViewUtils.applyLevel4TitleFont(btnAddAll)
        UiConfigUtils.applyFontStyle(
            tvNoDevice,
            UiConfigHolder.uiConfig.fontStyle.level_3_content
        )
        val builder =
            SpannableStringBuilder(LocaleText.getText(StringKey.AUTO_PAIRING_ADD_ALL))
        val themeSpan = ThemeTextSpan(1.0f)
        builder.setSpan(themeSpan, 0, builder.length, 0)
        btnAddAll.setText(builder)
        // If no main device matches mid, deviceItems stays empty and only the no-device text is
        // shown.
        val oDevice: MainDevice? = Business.getMainDevice(mid)
        if (oDevice != null) {
            for (device in Business.deviceList) {
                // Only devices with modelCode 0 that have a non-null subDevices list are searched.
                // Each child is kept only if its model code resolves to a model the main device
                // can accept as a child.
                if (device.modelCode == 0 && device.subDevices != null) {
                    for (subDevice in device.subDevices!!) {
                        var model: DeviceModel? = GlobalModelUtils.findAndBindModelCode(
                            subDevice.modelCode
                        )
                        if (model != null && GlobalModelUtils.canAddChild(oDevice, model)) {
                            deviceItems.add(
                                SubDeviceItem(
                                    subDevice
                                )
                            )
                        }
                    }
                }
            }
        }
        deviceAdapter = TransferSubDeviceAdapter(hostContext, deviceItems)
        lvDevice.setAdapter(deviceAdapter)
        // Exactly one of the list and the empty-state text is visible.
        if (deviceItems.isEmpty()) {
            tvNoDevice.setVisibility(View.VISIBLE)
            lvDevice.setVisibility(View.GONE)
        } else {
            tvNoDevice.setVisibility(View.GONE)
            lvDevice.setVisibility(View.VISIBLE)
        }
        themeColor = hostContext.getColor(R.color.theme_color)
    }

    /**
     * Asks for confirmation (handler code 1) only when at least one item reached ADD_SUC;
     * otherwise there is nothing to save and the fragment just pops.
     */
    fun confirmSaveOrExit() {
        var save = false
        for (item in deviceItems) {
            if (item.status == DeviceState.ADD_SUC) {
                save = true
                break
            }
        }
        if (save) {
            val dialogBuilder = HintDialog.DialogBuilder(hostContext)
            dialogBuilder.setMessage(LocaleText.getText(StringKey.TRANSFER_DEVICE_SAVE_HINT))
            dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), TransferClickHandler(this, 1))
            dialogBuilder.setCancelable(true).show()
        } else {
            popBackStack()
        }
    }

    /**
     * Starts the next queued add only when idle (selectedIndex null). Otherwise the call does
     * nothing and the queue waits for the current add to clear selectedIndex.
     */
    fun connectNextDevice() {
        synchronized(pendingIndexes) {
            if (pendingIndexes.size > 0 && selectedIndex == null) {
                val nextIndex = pendingIndexes[0]
                // selectedIndex is set before the connect event is posted, so replies to that
                // event pass the filters in dealEvent.
                selectedIndex = nextIndex
                if (!pendingIndexes.isEmpty()) {
                    pendingIndexes.removeAt(0)
                }
                val deviceItem = deviceItems[nextIndex]
                deviceItem.status = DeviceState.ADDING2
                // The adapter slot is rewritten and the list refreshed so the ADDING2 state shows
                // at once.
                deviceAdapter.items[nextIndex] = deviceItem
                deviceAdapter.notifyDataSetChanged()
                val devicePort = deviceItem.subDevice
                val dEvent = EventMsg()
                dEvent.target = "BleService"
                dEvent.action = Action.BLE_EVENT_CONNECT_DEVICE
                dEvent.data1 = devicePort.did
                EventBus.getDefault().post(dEvent)
                // Any earlier poller is interrupted first, so only one timed action per selected
                // device is live.
                if (connectTimer != null) {
                    connectTimer!!.interrupt()
                    connectTimer = null
                }
                // The new poller is built with 30000, 500 and a DeferredAction of type 11 that
                // carries this item.
                connectTimer = TimedPoller(
                    30000,
                    500,
                    null,
                    DeferredAction(11, this, deviceItem)
                )
                connectTimer!!.start()
            } else if (pendingIndexes.size == 0 && selectedIndex == null) {
                if (connectTimer != null) {
                    connectTimer!!.interrupt()
                }
                connectTimer = null
                stopBleScan()
            }
        }
    }

    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var tvAllDeviceNum: TextView
    lateinit var tvAllDeviceHint: TextView
    lateinit var btnAddAll: TextView
    lateinit var lvDevice: ListView
    lateinit var tvNoDevice: TextView
    lateinit var deviceAdapter: TransferSubDeviceAdapter
    /**
     * Indexes into deviceItems waiting to be added, taken from the front; access is synchronized
     * on this list.
     */
    val pendingIndexes = ArrayList<Int>()
    /**
     * Monitor held while dealEvent handles scan results.
     */
    val lock = Any()
    /**
     * Index into deviceItems of the device now being added; null means no add is in progress.
     */
    var selectedIndex: Int? = null
    lateinit var mid: String
    val deviceItems = ArrayList<SubDeviceItem>()
    var connectTimer: TimedPoller? = null
    var bleHelper: InfoDialog? = null
    var themeColor = 0
    lateinit var btnBack: ImageButton

    companion object {
        /**
         * Static so callers can stop the scan without a fragment instance; it only posts
         * BLE_EVENT_STOP_SCAN to BleService.
         */
        @JvmStatic
        fun stopBleScan() {
            val stopScan = EventMsg()
            stopScan.target = "BleService"
            stopScan.action = Action.BLE_EVENT_STOP_SCAN
            EventBus.getDefault().post(stopScan)
        }
    }
}
