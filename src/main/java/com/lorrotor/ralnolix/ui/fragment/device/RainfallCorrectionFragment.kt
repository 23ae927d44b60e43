/*
 * Lets the user view and edit a signed percentage correction for a sub-device's rainfall, stored
 * on the device as a hex byte string. onCreate reads the MID and addr arguments, looks up the main
 * and sub device, decides edit permission from the current home and decodes the stored byte into
 * rainfall. initView binds the views, hides the editor and save button without permission, and
 * draws the value. currentParamHex re-encodes rainfall; comparing it with originalParam decides
 * whether back asks to save and whether save sends an updated sub-device through the presenter,
 * whose success ends in complete popping the page.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.TaskCallback
import app.camera.wrapper.CameraWrapper
import app.device.handler.RainfallCorrectionAction
import app.device3.SubDeviceSaver
import app.format.StringConcat
import app.gateway.ViewHelpers
import theme.ThemeResolver
import app.ui.listener.DispatchingClickListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class RainfallCorrectionFragment : BaseMvpFragment<SubDeviceSaver>(), TaskCallback {
    var mid = ""
    var addr = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var hasPermission = false
    /**
     * Text as read from the sub-device, padded to at least two characters; it is compared whole
     * against currentParamHex to detect unsaved edits.
     */
    var originalParam = ""
    var paramHex = ""
    /**
     * Signed correction in percent, in the range -128..127 once decoded from the byte.
     */
    var rainfall = 0
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var rlRainfall: RelativeLayout
    lateinit var tvRainfallCorrection: TextView
    lateinit var ivChevron1: ImageView
    lateinit var tvRainfallValue: TextView
    lateinit var rlRainfallCorrection: RelativeLayout
    lateinit var wpRainfallCorrection: WheelPicker
    lateinit var tvRainfallLabel: TextView
    lateinit var btnRainfallReset: ImageButton
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Other keys return false so they are not consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        // A differing string means the value was edited, so the user is asked before leaving; the
        // back key is consumed in both branches.
        if (originalParam != currentParamHex()) {
            val builder = DialogBuilder(hostContext)
            builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), RainfallCorrectionAction(this, 3))
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), RainfallCorrectionAction(this, 4))
            builder.create(false).show()
        } else {
            popBackStack()
        }
        return true
    }

    override fun getLayoutId(): Int = R.layout.a0_fragment_rainfall_correction

    /** The save was accepted: leave the page. */
    override fun complete() {
        popBackStack()
    }

    /** The edited value and the redraw under the names the wheel listener and the actions use. */
    var correctionValue: Int
        get() = rainfall
        set(value) { rainfall = value }
    fun refreshView(wheelOnly: Boolean) = updateValueView(wheelOnly)

    override fun initListener() {
        ViewUtils.setClickListener(btnBack, RainfallCorrectionAction(this, 0))
        ViewUtils.setClickListener(btnSave, RainfallCorrectionAction(this, 1))
        rlRainfall.setOnClickListener(DispatchingClickListener(this, 0x12))
        wpRainfallCorrection.setOnValueChangedListener(CameraWrapper(this)::onValueChange)
        ViewUtils.setClickListener(btnRainfallReset, RainfallCorrectionAction(this, 2))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        loadDevices()
        // With no home both checks fail, so permission is false; otherwise either an owner flag of
        // 1 or a rightCode of 1 grants editing.
        if (Business.mHome?.owner != 1 && (Business.mHome == null || Business.mHome!!.rightCode != 1)) {
            hasPermission = false
        } else {
            hasPermission = true
        }
        // A missing param becomes "00" and a one-character value such as "5" becomes "05".
        originalParam = subDevice?.rainfallCorrectionParam ?: "00"
        if (originalParam.length < 2) {
            originalParam = originalParam.padStart(2, '0')
        }
        // Always true after the padding above, so paramHex is always set from originalParam.
        if (originalParam.length >= 2) {
            paramHex = originalParam
        }
        try {
            // The first hex byte is a signed value
            var parsed = paramHex.substring(0, 2).toInt(16)
            // Example: "F6" parses to 246, which becomes -10; "0A" stays 10. A pair that is not
            // hex leaves rainfall at 0.
            if (parsed > 127) {
                parsed -= 256
            }
            rainfall = parsed
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
    }

    public override fun onResume() {
        super.onResume()
        // The presenter is created in initView, so this needs initView to have run; devices are
        // looked up again in case they changed while paused.
        presenter!!.view = this
        loadDevices()
    }

    override fun initView() {
        presenter = SubDeviceSaver()
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        btnSave = requireView().findViewById(R.id.btnSave)
        val llMoreLayout = requireView().findViewById<LinearLayout>(R.id.llMoreLayout)
        rlRainfall = requireView().findViewById(R.id.rlRainfall)
        tvRainfallCorrection = requireView().findViewById(R.id.tvRainfallCorrection)
        ivChevron1 = requireView().findViewById(R.id.ivChevron1)
        tvRainfallValue = requireView().findViewById(R.id.tvRainfallValue)
        rlRainfallCorrection = requireView().findViewById(R.id.rlRainfallCorrection)
        wpRainfallCorrection = requireView().findViewById(R.id.wpRainfallCorrection)
        tvRainfallLabel = requireView().findViewById(R.id.tvRainfallLabel)
        btnRainfallReset = requireView().findViewById(R.id.btnRainfallReset)
        val value = TypedValue()
        // Tints the reset icon with the theme's title text color so it matches the text.
        val color = ThemeResolver.resolveAttribute(hostContext, R.attr.common_text_color_title, value, true).getColor(value.resourceId)
        btnRainfallReset.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_CORRECTION)
        tvRainfallCorrection.text = LocaleText.getText(StringKey.DEVICE_RAINFALL_CALIBRATION)
        if (!hasPermission) {
            rlRainfallCorrection.visibility = View.GONE
            ivChevron1.rotation = 0f
            btnSave.visibility = View.GONE
            ivChevron1.visibility = View.INVISIBLE
        } else {
            rlRainfallCorrection.visibility = View.VISIBLE
            ivChevron1.rotation = 90f
        }
        updateValueView(false)
    }

    /**
     * Finishes the hosting activity when either device lookup returns null; the sub-device is not
     * looked up when the main device is missing.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this)
            activity?.finish()
        } else {
            subDevice = Business.getSubDevice(mid, addr)
            if (subDevice == null) {
                val activity = AppUtils.getBaseActivity(this)
                activity?.finish()
            }
        }
    }

    fun currentParamHex(): String {
        // Masking with 0xFF turns the signed value back into its byte: -10 becomes 246 and 10
        // stays 10, before conversion to base 16.
        val hexString = ViewHelpers.toRadixString(16, rainfall and 0xFF, 0x10, "toString(...)")
        // A single digit is zero-padded so the result lines up with the two-character stored form,
        // e.g. 10 gives "a" and then "0a".
        return if (hexString.length == 1) "0$hexString" else hexString
    }

    /**
     * With no change the page closes at once; with a change but no sub-device nothing happens.
     */
    public fun saveRainfallCorrection() {
        if (originalParam == currentParamHex()) {
            popBackStack()
        } else if (subDevice != null) {
            // The result of copy gets the new param; home id and iot id fall back to empty strings
            // when absent.
            val updatedDevice = subDevice!!.copy()
            updatedDevice.setRainfallCorrectionParam(currentParamHex())
            val hid = Business.mHome?.hid ?: ""
            val iotId = mainDevice?.iotId ?: ""
            presenter!!.saveSubDevice(hid, iotId, updatedDevice)
        }
    }

    fun updateValueView(wheelOnly: Boolean) {
        // Only positive values get a plus sign: 10 shows "+10%", -10 shows "-10%" and 0 shows
        // "0%".
        tvRainfallValue.text =
            if (rainfall > 0) StringConcat.concatThree("+", rainfall, "%") else ViewHelpers.concatInt(rainfall, "%")
        // With wheelOnly true only the text is refreshed and the wheel keeps its position.
        if (wheelOnly) return
        wpRainfallCorrection.setValue(rainfall.toString())
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
