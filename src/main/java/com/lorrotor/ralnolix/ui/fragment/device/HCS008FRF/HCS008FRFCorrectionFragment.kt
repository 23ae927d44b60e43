/*
 * Edits the flow-meter correction percentage of one sub-device. The sub-device and its main device
 * are looked up in Business from the "MID" and "addr" arguments in onCreate. initData binds the
 * views, creates the FlowMeterSettingsPresenter and shows the value, and initView then wires
 * clicks to CorrectionFragmentListener instances that differ by an integer code.
 * originalCorrection starts as the device's stored correction and is the value saveCorrection
 * writes. The back key and saveCorrection both compare it with the device's flowMeterCorrection to
 * choose between sending a command, prompting, or just navigating back.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.AddDeviceCallback
import app.device.hcs008frf.CorrectionFragmentListener
import app.device3.FlowMeterSettingsPresenter
import app.dialog.UnitPickerDialog
import app.text2.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.bundle.BundleUtils

/**
 * Also implements AddDeviceCallback, whose onCancel, onFailed, onConfigReady and onFinish are left
 * empty here.
 */
class HCS008FRFCorrectionFragment : BaseMvpFragment<FlowMeterSettingsPresenter>(), AddDeviceCallback {
    override fun getLayoutId(): Int {
        return R.layout.fragment_hcs008frf_correction
    }
    var mid: String = ""
    var deviceAddress: Int = 0
    /**
     * Holds the correction that is shown as "N%" and sent on save; it stays 0 when the sub-device
     * is missing.
     */
    var originalCorrection: Int = 0
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    /**
     * Set in onCreate; true only when the current home's owner is 1 or its rightCode is 1.
     */
    var canEdit: Boolean = false

    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton


    lateinit var btnSave: ImageButton

    lateinit var rlCorrection: RelativeLayout
    lateinit var tvCorrection: TextView
    lateinit var tvCorrectionValue: TextView
    lateinit var ivChevron1: ImageView

    /**
     * Dismissed and cleared in onDestroy if it is still showing.
     */
    var dialog: UnitPickerDialog? = null

    override fun onCancel() {
    }

    override fun onFailed(name: String) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Elvis binds tighter than !=, so a null device or correction counts as 0; any
            // difference opens a save/discard dialog and consumes the key instead of leaving.
            if (subDevice?.flowMeterCorrection?:0 != originalCorrection) {
                val builder = DialogBuilder(hostContext)
                builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), CorrectionFragmentListener(this, 0))
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), CorrectionFragmentListener(this, 1))
                builder.build(false).show()
                return true
            }
            navigateBack()
            return true
        }
        // Returning false leaves every other key to default handling.
        return false
    }

    override fun onConfigReady(bean: AddDeviceConfigBean?) {
    }

    override fun initView() {
        // These views are lateinit fields assigned in initData, so initData must have run first or
        // the access throws UninitializedPropertyAccessException.
        ViewUtils.setOnClick(btnBack, CorrectionFragmentListener(this, 2))
        ViewUtils.setOnClick(btnSave, CorrectionFragmentListener(this, 3))
        ViewUtils.setOnClick(rlCorrection, CorrectionFragmentListener(this, 4))

    }

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)

        // requireArguments throws when the fragment has no arguments; a missing "MID" gives "" and
        // a missing "addr" gives 0.
        mid = requireArguments().getString("MID", "")
        deviceAddress = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, deviceAddress)
        canEdit = false
        if (subDevice != null) {
            // Read once here, so later changes to the device in Business do not change this field.
            originalCorrection = subDevice?.flowMeterCorrection?:0
        }
        val mHome = Business.mHome
        // The owner check comes first, then rightCode; a null home leaves canEdit false.
        if(mHome?.owner!=null && mHome?.owner == 1){
            //home创建者
            canEdit = true
        }else if (Business.mHome?.rightCode == 1) {
            canEdit = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a showing dialog is dismissed and dropped; a hidden one keeps its reference.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        // Checked again on every resume, not only at creation: if either device is gone from
        // Business, the hosting activity is finished.
        if (Business.getMainDevice(mid) == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        if (Business.getSubDevice(mid, deviceAddress) == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }
    override fun initData() {
        presenter = FlowMeterSettingsPresenter()
        presenter.view = this
        tvTitle = requireView().findViewById(R.id.tvTitle)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnSave = requireView().findViewById(R.id.btnSave)


        rlCorrection = requireView().findViewById(R.id.rlCorrection)
        tvCorrection = requireView().findViewById(R.id.tvCorrection)
        tvCorrectionValue = requireView().findViewById(R.id.tvCorrectionValue)
        ivChevron1 = requireView().findViewById(R.id.ivChevron1)
        // 应用字体
        TextViewUtils.applyNavigationTitleFont(tvTitle)
        TextViewUtils.applyImportantIcon(btnBack)
        TextViewUtils.applyImportantIcon(btnSave)
        BundleUtils.applyContentFont(tvCorrection)
        TextViewUtils.applyLevel3TitleFont(tvCorrectionValue)
        TextViewUtils.applyAuxiliaryIcon(ivChevron1)

        tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_CORRECTION)

        tvCorrection.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_CORRECTION_FACTOR)

        // For example, a stored correction of 5 is shown as "5%".
        tvCorrectionValue.text = "$originalCorrection%"
    }
    override fun onFinish() {
    }

    fun saveCorrection() {
        if (subDevice?.flowMeterCorrection?:0 != originalCorrection) {
            subDevice?.let { device ->
                val sbd = device.copy()
                sbd.setFlowMeterCorrection(originalCorrection)
                presenter.sendSubDeviceCommand(
                    Business.mHome?.hid ?:"",
                    mainDevice?.iotId?:"",
                    sbd.param,
                    device
                )
            }
        } else {
            // Nothing changed, so no command is sent.
            navigateBack()
        }

    }

}
