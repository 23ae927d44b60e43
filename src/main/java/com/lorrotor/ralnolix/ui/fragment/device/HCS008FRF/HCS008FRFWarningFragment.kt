/*
 * Edits the water-warning settings of one flow-meter sub-device: a detection cycle in hours and a
 * usage threshold stored in litres. onCreate loads both devices from Business and copies the
 * stored values into warningDuration and warningValue, or finishes the activity if either device
 * is missing. initData renders the values, converting litres to gallons when the home is not
 * metric, and fills the hint template from the rendered texts. Clicks and the save/discard dialog
 * go to WarningFragmentHandler instances that differ by an integer code. isValueChanged compares
 * the fields with the device and decides both whether back prompts and whether saveWarning sends a
 * command.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF

import app.text.TextReplace
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util3.ViewUtils as AnimViewUtils
import app.base.AddDeviceCallback
import app.device.hcs008frf.WarningFragmentHandler
import app.device3.FlowMeterSettingsPresenter
import app.dialog.WheelPickerDialog
import app.gateway.ViewHelpers
import app.text2.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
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
import java.math.BigDecimal

/**
 * Implements AddDeviceCallback with empty onCancel, onFailed, onConfigReady and onFinish.
 */
class HCS008FRFWarningFragment : BaseMvpFragment<FlowMeterSettingsPresenter>(), AddDeviceCallback {
    override fun getLayoutId(): Int {
        return R.layout.fragment_hcs008frf_warning
    }
    var mid: String = ""
    var deviceAddress: Int = 0
    /**
     * Detection cycle in hours, displayed with timeHourUnit; a value of 0 blocks saving.
     */
    var warningDuration: Int = 0
    /**
     * Usage threshold in litres as stored on the device, converted only for display; a value of 0
     * blocks saving.
     */
    var warningValue: Int = 0
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    var canEdit: Boolean = false

    lateinit var btnBack: ImageButton

    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton

    lateinit var tvWarningHint: TextView

    lateinit var rlDuration: RelativeLayout
    lateinit var tvDuration: TextView
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var tvDurationValue: TextView

    lateinit var rlUsage: RelativeLayout
    lateinit var tvUsage: TextView
    lateinit var tvUsageValue: TextView

    var dialog: WheelPickerDialog? = null
    /**
     * Both strings are read once when the fragment is constructed, so they reflect the locale at
     * that moment.
     */
    val timeHourUnit: String = LocaleText.getText(StringKey.TIME_HOUR)

    val warningHintTemplate: String = LocaleText.getText(StringKey.WATER_WARNING_HINT)


    override fun onCancel() {
    }

    override fun onFailed(name: String) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any difference, or a missing stored value, opens a save/discard dialog and consumes
            // the key.
            if (isValueChanged()) {
                val builder = DialogBuilder(hostContext)
                builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), WarningFragmentHandler(this, 4))
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), WarningFragmentHandler(this, 5))
                builder.build(false).show()
                return true
            }
            navigateBack()
            return true
        }
        return false
    }

    override fun onConfigReady(bean: AddDeviceConfigBean?) {
    }

    override fun initView() {
        // The views are lateinit fields assigned in initData, so initData must run before this.
        ViewUtils.setOnClick(btnBack, WarningFragmentHandler(this, 0))
        ViewUtils.setOnClick(btnSave, WarningFragmentHandler(this, 1))
        ViewUtils.setOnClick(rlDuration, WarningFragmentHandler(this, 2))
        ViewUtils.setOnClick(rlUsage, WarningFragmentHandler(this, 3))
    }

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)

        mid = requireArguments().getString("MID", "")
        deviceAddress = requireArguments().getInt("addr")

        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, deviceAddress)

        // Values are copied only when both devices exist; otherwise the activity is finished and
        // both fields stay 0.
        if (mainDevice != null && subDevice != null) {
            val param = subDevice?.param
            // Logs the raw param string at error level each time the fragment is created.
            Logger2.logError(logTag, "param:$param")
            warningDuration = subDevice?.flowMeterWarningDuration?:0
            warningValue = subDevice?.flowMeterWarningValue?:0

            // This true is overwritten by the if/else chain below in every case, so the final
            // value is true only for an owner of 1 or a rightCode of 1.
            canEdit = true
            val mHome = Business.mHome
            if(mHome?.owner!=null && mHome?.owner == 1){
                //home创建者
                canEdit = true
            }else if (Business.mHome?.rightCode == 1) {
                canEdit = true
            } else {
                canEdit = false
            }
        } else {
            AppUtils.getBaseActivity(this)?.finish()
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
        // Checked on every resume: if either device is gone from Business, the hosting activity is
        // finished.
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
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        btnSave = requireView().findViewById(R.id.btnSave)

        tvWarningHint = requireView().findViewById(R.id.tvWarningHint)
        rlDuration = requireView().findViewById(R.id.rlDuration)
        tvDuration = requireView().findViewById(R.id.tvDuration)
        ivChevron1 = requireView().findViewById(R.id.ivChevron1)
        ivChevron2 = requireView().findViewById(R.id.ivChevron2)

        tvDurationValue = requireView().findViewById(R.id.tvDurationValue)
        rlUsage = requireView().findViewById(R.id.rlUsage)
        tvUsage = requireView().findViewById(R.id.tvUsage)

        tvUsageValue = requireView().findViewById(R.id.tvUsageValue)

        // 应用字体
        TextViewUtils.applyNavigationTitleFont(tvTitle)
        TextViewUtils.applyImportantIcon(btnBack)
        TextViewUtils.applyImportantIcon(btnSave)
        AnimViewUtils.applyContentFontStyle(tvWarningHint)
        BundleUtils.applyContentFont(tvDuration)
        BundleUtils.applyContentFont(tvUsage)
        TextViewUtils.applyLevel3TitleFont(tvDurationValue)
        TextViewUtils.applyLevel3TitleFont(tvUsageValue)
        TextViewUtils.applyAuxiliaryIcon(ivChevron1)
        TextViewUtils.applyAuxiliaryIcon(ivChevron2)

        tvTitle.text = LocaleText.getText(StringKey.DEVICE_WATER_WARNING)


        tvDuration.text = LocaleText.getText(StringKey.DEVICE_DETECTION_CYCLE)


        tvUsage.text = LocaleText.getText(StringKey.DEVICE_WATER_STANDARD)

        // 根据公制/英制展示用量
        tvUsageValue.text = if (Business.mHome?.volumeUnit == 0) {
            ViewHelpers.concatInt(warningValue, LocaleText.getText(StringKey.UNIT_CAPACITY_L))
        } else {
            // 英制：原来 value 是 L，需要转 gal
            val tempGray = BigDecimal("${warningValue * 0.2642f}").setScale(0, BigDecimal.ROUND_HALF_UP).toFloat()
            // A whole-number result is shown through concatInt; otherwise the decimal formatter
            // gets the value rounded again to scale 0.
            if (tempGray == Math.floor(tempGray.toDouble()).toFloat()) {
                ViewHelpers.concatInt(tempGray.toInt(), LocaleText.getText(StringKey.UNIT_CAPACITY_GAL))
            } else {
                BundleUtils.formatDecimalWithUnit(
                    tempGray.toBigDecimal().setScale(0, BigDecimal.ROUND_HALF_UP),
                    LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                )
            }
        }

        // 展示检测周期
        tvDurationValue.text = if (Business.languageBean.needSpace) {
            "$warningDuration $timeHourUnit"
        } else {
            ViewHelpers.concatInt(warningDuration, timeHourUnit)
        }
        // The placeholders are filled from the TextViews' texts, so this must run after both
        // values are set, and the hint shows the same converted units as the rows.
        var warningHint = TextReplace.replacePlaceholder(warningHintTemplate, "[detection_cycle]", tvDurationValue.text.toString())

        tvWarningHint.text = TextReplace.replacePlaceholder(warningHint, "[water_usage]", tvUsageValue.text.toString())
    }

    override fun onFinish() {
    }

    fun isValueChanged(): Boolean {
        val originalDuration = subDevice?.flowMeterWarningDuration
        val originalValue = subDevice?.flowMeterWarningValue
        // True when either stored value is null or differs from its field. For example, stored 24
        // and 50 with fields 24 and 50 give false, while changing the value field to 60 gives
        // true.
        return !(originalDuration != null && warningDuration == originalDuration && originalValue != null && warningValue == originalValue)
    }

    fun saveWarning() {
        // Either value at 0 stops the save and shows a toast instead.
        if (warningValue != 0 && warningDuration != 0) {
            if (isValueChanged()) {
                subDevice?.let { device ->
                    val sbd = device.copy()
                    sbd.setFLowMeterWarningDuration(warningDuration)
                    sbd.setFlowMeterWarningValue(warningValue)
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
        } else {
            // The toast names the water-standard label even when only the duration is 0.
            val tempText = LocaleText.getText(StringKey.DEVICE_WATER_STANDARD)

            val hint = TextReplace.replacePlaceholder(LocaleText.getText(StringKey.ENTER_VALUE_HINT), "[name]", tempText)
            AppUtils.showToast(hint)
        }
    }
}
