/*
 * Shows and edits the settings of one sub-device, found by the "MID" and "addr" arguments. A
 * snapshot read in onCreate stays fixed, and a copy takes every edit, whether it comes from the
 * presenter or from EventBus messages. Leaving the screen compares name, portDescribe and param
 * between the two and asks before dropping changes. Saving sends only the changed fields through
 * the presenter's service, and the presenter handles the result. UI refreshes that arrive while
 * the fragment is not resumed are put off through needsRefresh until onResume.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import click.ClickUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.base.EmptyMarkerU
import app.bundle.BundleUtils
import presenters.HTV113FRF_V4SettingsPresenter
import app.device2.ProductModels
import app.text2.ViewUtils

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.FlushBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HTV113FRF_V4SettingsFragment : BaseMvpFragment<HTV113FRF_V4SettingsPresenter>(), EmptyMarkerU {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Read from the "MID" argument in onCreate, with an empty string as the default, and used to
     * look up both the main device and the sub-devices.
     */
    var mid: String = ""
    /**
     * Read from the "addr" argument, with -1 as the default; it selects the sub-device here and is
     * also sent with the delete request.
     */
    var address: Int = -1
    /**
     * Starts true so the first onResume fills the flush views; events that arrive while the
     * fragment is not resumed set it again, and updateFlushUi clears it.
     */
    private var needsRefresh = true

    // 原始 SubDevice（只记录进页面时的状态）
    var originalSubDevice: SubDevice? = null
    // 当前编辑中的 SubDevice
    var editedSubDevice: SubDevice? = null

    var mainDevice: MainDevice? = null
    private lateinit var btnDelete: Button
    private lateinit var btnSave: ImageButton
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    private lateinit var tvDisplacement: TextView
    private lateinit var tvInfo: TextView
    private lateinit var tvCustomization: TextView
    private lateinit var tvNameTitle: TextView
    private lateinit var ivChevron1: ImageView
    private lateinit var ivChevron2: ImageView
    private lateinit var ivChevron3: ImageView
    private lateinit var ivChevron4: ImageView
    private lateinit var ivChevron5: ImageView
    private lateinit var ivChevron6: ImageView
    private lateinit var ivChevron7: ImageView
    private lateinit var rlName: RelativeLayout
    private lateinit var rlCustomization: RelativeLayout
    private lateinit var rlInfo: RelativeLayout
    private lateinit var rlDisplacement: RelativeLayout
    private lateinit var rlDesc: RelativeLayout
    lateinit var tvDesc: TextView
    private lateinit var rlFlowMeter: RelativeLayout
    private lateinit var tvFlowMeterTitle: TextView
    private lateinit var tvFlowMeter: TextView
    private lateinit var rlAutoFlushing: RelativeLayout
    private lateinit var tvAutoFlushingTitle: TextView
    private lateinit var tvAutoFlushing: TextView
    private lateinit var tvDescTitle: TextView

    /**
     * The back key runs the same unsaved-change check as onBackPressed; returning true consumes
     * the key, and every other key code returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The safe-call comparisons treat two null sub-devices as equal, so a missing device
            // pops straight back without a prompt.
            if (editedSubDevice?.name == originalSubDevice?.name && editedSubDevice?.portDescribe == originalSubDevice?.portDescribe && editedSubDevice?.param == originalSubDevice?.param) {
                popBackStack()
            } else {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setLeftButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { discardChanges() }
                builder.setRightButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { saveDevice() }
                // The dialog cannot be cancelled, so the user must choose discard, which pops, or
                // save, which may send a request.
                builder.setCancelable(false).show()
            }
            return true
        }
        return false
    }

    /**
     * Runs on the main thread, so it can write to views directly when the fragment is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Handles two kinds of message: a "single" message aimed at this fragment by name, and an
        // UPDATE_FLOW_METER broadcast matched against the device id.
        if (BundleUtils.isEventType(msg, "msg", "single")) {
            if (msg.target == "HTV113FRF_V4SettingsFragment") {
                if (msg.action === Action.UPDATE_AUTO_FLUSH) {
                    // The casts expect data1 to be a String and data2 an Int; a message carrying
                    // other types throws here.
                    val param = msg.data1 as String
                    val port = msg.data2 as Int
                    // Repeated messages with the same param leave the copy untouched and cause no
                    // redraw.
                    if (param != editedSubDevice?.getWaterFlushParamByPort(port)) {
                        // 更新 editedSubDevice，但不影响 originalSubDevice
                        editedSubDevice?.setWaterFlushParamByPort(param, port)
                        if (isResumed) {
                            updateFlushUi()
                        } else {
                            needsRefresh = true
                        }
                    }
                }
            }
        } else if (msg.action === Action.UPDATE_FLOW_METER) {
            // Only flow-meter updates for this screen's sub-device are applied; the id comes from
            // the unedited snapshot.
            if (msg.data1 == originalSubDevice?.did) {
                val flowMeterAddr = msg.data2 as Int
                val port = msg.data3 as Int
                // A missing or unparsable param for the port becomes an empty FlushBean, so a flow
                // meter can be set even when no flush settings exist yet.
                val flushParam = FlushBean.getFlushParam(
                    editedSubDevice?.getWaterFlushParamByPort(port) ?: ""
                )
                    ?: FlushBean()
                // Only flowDevice changes. The bean is written back as a string for that port, so
                // param now differs from the snapshot and counts as an unsaved change.
                if (flushParam.flowDevice != flowMeterAddr) {
                    flushParam.flowDevice = flowMeterAddr
                    editedSubDevice?.setWaterFlushParamByPort(flushParam.getParamByFlush(), port)
                    if (isResumed) {
                        updateFlushUi()
                    } else {
                        needsRefresh = true
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_htv113frf_v4_settings
    }

    /**
     * Each row hands off to the presenter, the back button goes through the unsaved-change check,
     * and delete first asks for confirmation.
     */
    override fun initView() {
        ClickUtils.setOnClick(btnBack) { onBackPressed() }
        ClickUtils.setOnClick(btnSave) { saveDevice() }
        ClickUtils.setOnClick(rlName) { presenter.onNameEdit() }
        ClickUtils.setOnClick(rlCustomization) { presenter.onCustomization() }
        ClickUtils.setOnClick(rlInfo) { presenter.onInfo() }
        ClickUtils.setOnClick(rlDisplacement) { presenter.onCalibration() }
        ClickUtils.setOnClick(rlDesc) { presenter.onDescEdit() }
        ClickUtils.setOnClick(rlFlowMeter) { presenter.onSelectFlowMeter() }
        ClickUtils.setOnClick(rlAutoFlushing) { presenter.onAutoFlushing() }
        ClickUtils.setOnClick(btnDelete) { showProgressAndDelete() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        mid = requireArguments().getString("MID", "")
        address = requireArguments().getInt("addr", -1)
        // If no sub-device matches mid and address, both the snapshot and the copy stay null, and
        // every later comparison sees no changes.
        originalSubDevice = Business.getSubDevice(mid, address)
        editedSubDevice = originalSubDevice?.copy()  // 关键：使用copy创建独立副本
        mainDevice = Business.getMainDevice(mid)
    }

    /**
     * Runs on every return to this screen, so labels and the main device are read again each time.
     */
    override fun onResume() {
        super.onResume()
        // Sets the presenter's view here; saveDevice relies on it being non-null.
        presenter.view = this
        mainDevice = Business.getMainDevice(mid)
        // If the main device has disappeared, the host activity is finished and the method returns
        // before any view is touched.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvInfo.text = LocaleText.getText(StringKey.DEVICE_INFORMATION)
        tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        btnDelete.text = LocaleText.getText(StringKey.BUTTON_DELETE_TEXT)
        tvDescTitle.text = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
        // Catches up on flush changes that came in by event while the fragment was paused or in
        // the background.
        if (needsRefresh) {
            updateFlushUi()
        }
    }

    /**
     * Creates the presenter and binds every view. requireView throws if the fragment's view does
     * not exist yet.
     */
    override fun initData() {
        presenter = HTV113FRF_V4SettingsPresenter()
        btnDelete = requireView().findViewById(R.id.btn_delete)
        btnSave = requireView().findViewById(R.id.btn_save)
        btnBack = requireView().findViewById(R.id.btn_back)
        ivChevron1 = requireView().findViewById(R.id.ivChevron1)
        ivChevron2 = requireView().findViewById(R.id.ivChevron2)
        ivChevron3 = requireView().findViewById(R.id.ivChevron3)
        ivChevron4 = requireView().findViewById(R.id.ivChevron4)
        ivChevron5 = requireView().findViewById(R.id.ivChevron5)
        ivChevron6 = requireView().findViewById(R.id.ivChevron6)
        ivChevron7 = requireView().findViewById(R.id.ivChevron7)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvNameTitle = requireView().findViewById(R.id.tvNameTitle)
        tvInfo = requireView().findViewById(R.id.tv_info)
        tvDisplacement = requireView().findViewById(R.id.tv_displacement)
        tvName = requireView().findViewById(R.id.tv_name)
        tvCustomization = requireView().findViewById(R.id.tv_customization)
        rlName = requireView().findViewById(R.id.rl_name)
        rlCustomization = requireView().findViewById(R.id.rl_customization)
        rlInfo = requireView().findViewById(R.id.rl_info)
        rlDisplacement = requireView().findViewById(R.id.rl_displacement)
        rlDesc = requireView().findViewById(R.id.rl_desc)
        tvDesc = requireView().findViewById(R.id.tv_desc)
        rlFlowMeter = requireView().findViewById(R.id.rl_flowMeter)
        tvFlowMeterTitle = requireView().findViewById(R.id.tvFlowMeterTitle)
        tvFlowMeter = requireView().findViewById(R.id.tvFlowMeter)
        rlAutoFlushing = requireView().findViewById(R.id.rl_autoFlushing)
        tvAutoFlushingTitle = requireView().findViewById(R.id.tvAutoFlushingTitle)
        tvAutoFlushing = requireView().findViewById(R.id.tvAutoFlushing)
        tvDescTitle = requireView().findViewById(R.id.tvDescTitle)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSave)
        BundleUtils.applyTitleFont(tvNameTitle)
        BundleUtils.applyTitleFont(tvCustomization)
        BundleUtils.applyTitleFont(tvInfo)
        BundleUtils.applyTitleFont(tvDescTitle)
        BundleUtils.applyTitleFont(tvFlowMeterTitle)
        BundleUtils.applyTitleFont(tvAutoFlushingTitle)
        UiConfigUtils.applyFontStyle(btnDelete, UiConfigHolder.uiConfig.fontStyle.level_2_content_alarm)
        ViewUtils.applyLevel3TitleFont(tvName)
        ViewUtils.applyLevel3TitleFont(tvDesc)
        ViewUtils.applyLevel3TitleFont(tvFlowMeter)
        ViewUtils.applyLevel3TitleFont(tvAutoFlushing)
        ViewUtils.applyAuxiliaryIcon(ivChevron1)
        ViewUtils.applyAuxiliaryIcon(ivChevron2)
        ViewUtils.applyAuxiliaryIcon(ivChevron3)
        ViewUtils.applyAuxiliaryIcon(ivChevron4)
        ViewUtils.applyAuxiliaryIcon(ivChevron5)
        ViewUtils.applyAuxiliaryIcon(ivChevron6)
        ViewUtils.applyAuxiliaryIcon(ivChevron7)
        tvFlowMeterTitle.text = LocaleText.getText(StringKey.DEVICE_SELECT_FLOWMETER)
        tvAutoFlushingTitle.text = LocaleText.getText(StringKey.DEVICE_AUTO_FLUSH)
        // If mHome is null, both tests are false and the edit controls are hidden.
        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            btnDelete.visibility = View.VISIBLE
            btnSave.visibility = View.VISIBLE
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            ivChevron4.visibility = View.VISIBLE
            ivChevron5.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the layout space of the hidden controls; chevrons 6
            // and 7 are not changed by this branch.
            btnDelete.visibility = View.INVISIBLE
            btnSave.visibility = View.INVISIBLE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
            ivChevron4.visibility = View.INVISIBLE
            ivChevron5.visibility = View.INVISIBLE
        }
    }

    override fun onBackPressed() {
        if (editedSubDevice?.name == originalSubDevice?.name && editedSubDevice?.portDescribe == originalSubDevice?.portDescribe && editedSubDevice?.param == originalSubDevice?.param) {
            popBackStack()
        } else {
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setLeftButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { discardChanges() }
            builder.setRightButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { saveDevice() }
            builder.setCancelable(false).show()
        }
    }

    /**
     * Redraws the name, description, flow meter and auto-flush rows from the edited copy, never
     * from the snapshot, and always reads port 1.
     */
    fun updateFlushUi() {
        needsRefresh = false
        tvName.text = editedSubDevice?.name ?: ""
        val flushParam = FlushBean.getFlushParam(editedSubDevice?.getWaterFlushParamByPort(1) ?: "") ?: FlushBean()
        Logger2.logError(logTag, "flushParam1:$flushParam")
        tvDesc.text = editedSubDevice?.getDescByPort(1)
        val flowMeterText: String
        // A flowDevice of 0 means no flow meter is set. For example, flowDevice 5 shows the
        // display name of the sub-device at address 5 only if its pcode matches sensorHcs008Frf;
        // otherwise the "none" text is shown.
        if (flushParam.flowDevice != 0) {
            // The auto-flushing row is shown only when a matching flow meter is found; both of the
            // other paths set it to GONE.
            rlAutoFlushing.visibility = View.VISIBLE
            val sd = Business.getSubDevice(mid, flushParam.flowDevice)
            if (sd != null && sd.pcode == ProductModels.sensorHcs008Frf.pCode) {
                flowMeterText = sd.displayName
            } else {
                rlAutoFlushing.visibility = View.GONE
                flowMeterText = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
            }
        } else {
            rlAutoFlushing.visibility = View.GONE
            flowMeterText = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        }
        tvFlowMeter.text = flowMeterText
        // When enable is set, the row shows the suspend hint; otherwise it is cleared.
        if (flushParam.enable) {
            tvAutoFlushing.text = LocaleText.getText(StringKey.DEVICE_FLUSHING_SUSPEND_HINT)
        } else {
            tvAutoFlushing.text = ""
        }
    }

    /**
     * Confirms before deleting. Yes passes the main device's iotId, which may be null, and this
     * screen's address to the presenter; no just closes the dialog.
     */
    private fun showProgressAndDelete() {
        val builder = HintDialog.DialogBuilder(hostContext)
        builder.setLeftButton(LocaleText.getText(StringKey.BUTTON_YES_TEXT)) { presenter.onDeleteSubDevice(mainDevice?.iotId, address) }
        builder.setRightButton(LocaleText.getText(StringKey.BUTTON_NO_TEXT)) { dialog ->
            dialog.dismiss()
        }
        builder.setMessage(LocaleText.getText(StringKey.DEL_SUBDEVICE_HINT))
        builder.setCancelable(false).show()
    }

    /**
     * Pops without sending anything, so the edited copy is dropped along with the fragment.
     */
    private fun discardChanges() {
        popBackStack()
    }

    fun saveDevice() {
        // With no changes it pops and returns before any loading indicator or request.
        if (editedSubDevice?.name == originalSubDevice?.name &&
            editedSubDevice?.portDescribe == originalSubDevice?.portDescribe &&
            editedSubDevice?.param == originalSubDevice?.param
        ) {
            popBackStack()
            return
        }
        val edited = editedSubDevice
        val original = originalSubDevice
        // If either device is null, nothing is sent and the screen stays open.
        if (edited != null && original != null) {
            // home id and iot id are read but not part of the request
            Business.mHome?.hid
            mainDevice?.iotId
            (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
            val json = JSONObject()
            // sid comes from the snapshot and mid from the copy. If only the name changed, the
            // body is sid, mid and name, for example {"sid":…,"mid":…,"name":"Kitchen"}.
            json.put("sid", original.sid)
            json.put("mid", edited.mid)
            // only changed fields are sent
            if (edited.name != original.name) {
                json.put("name", edited.name)
            }
            if (edited.portDescribe != original.portDescribe) {
                json.put("portDescribe", edited.portDescribe)
            }
            if (edited.param != original.param) {
                json.put("param", edited.param)
            }
            // The whole object is sent as a UTF-8 JSON request body.
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val observable = presenter.service.setSubDevice(body).configuration()
            // The non-null assertion throws if presenter.view was never set, which onResume does.
            val lifecycleView = presenter.view!! as BaseMvpFragment<*>
            // The subscription is bound to the fragment through bindAutoDispose. Success passes
            // both the edited and original devices to the presenter, and any error goes to
            // onRequestFailed.
            disposable = observable.`as`(lifecycleView.bindAutoDispose()).subscribe(
                { response -> presenter.onSubDeviceSaved(response, edited, original) },
                { error -> presenter.onRequestFailed(error) }
            )
        }
    }
}
