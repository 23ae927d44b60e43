/*
 * Lets the user edit one port's soil-moisture irrigation rule, which travels as a hex parameter
 * string of 8 bytes. onCreate reads the port, address, main-device id and hex string from the
 * arguments, then resolves the sub-device and closes the host activity if it is gone. initData
 * binds the views and decodes the hex into the plain fields below. It also uses the product code
 * and software version to decide whether a water-volume value applies. refreshUi runs on every
 * resume and renders those fields, and buildParam packs them back into the same layout. The
 * handler objects wired in initView receive this fragment, so its public fields and refreshUi are
 * state shared with them.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import click.ClickUtils
import app.device.handler.MistModeLinkSpan
import app.device.handler.StartWateringCheckedListener
import app.device.handler.StartWateringHumidityAction2
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.listener.FragmentCallbackHandler
import app.media2.ObjectWrapper
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGMinuteDurationPicker
import com.qmuiteam.qmui.widget.QMUISlider
import java.math.BigDecimal

class StartWateringHumidityFragment : BaseFragment() {


    /**
     * Every lateinit view below is assigned in initData; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnBack: ImageButton


    lateinit var tvTitle: TextView


    lateinit var btnSave: ImageButton


    lateinit var tvSwitchTitle: TextView


    lateinit var cbStartIrrigation: CheckBox


    lateinit var tvCondition: TextView


    lateinit var llMode: LinearLayout


    lateinit var rlMode: RelativeLayout


    lateinit var tvModeTitle: TextView


    lateinit var tvMode: TextView


    lateinit var llMistMode: LinearLayout


    lateinit var tvMistMode: TextView


    lateinit var tvMistTime: TextView


    lateinit var tvMistTimeValue: TextView


    lateinit var tvInterval: TextView


    lateinit var tvIntervalValue: TextView


    lateinit var tvHint: TextView


    lateinit var tvHumidityTitle: TextView


    lateinit var tvHumidity: TextView


    lateinit var slider: QMUISlider


    lateinit var tvTask: TextView


    lateinit var rlDuration: RelativeLayout


    lateinit var tvDisableTimeTitle: TextView


    lateinit var tvDurationTitle: TextView


    lateinit var cbDisableTime: CheckBox


    lateinit var ivDurationArrow: ImageView


    lateinit var llDisableTime: LinearLayout


    lateinit var tvDuration: TextView


    lateinit var tvDisableStartTime: TextView


    lateinit var dpDuration: HGMinuteDurationPicker


    lateinit var tvDisableDash: TextView


    lateinit var llVolume: LinearLayout


    lateinit var tvDisableEndTime: TextView


    lateinit var rlVolume: RelativeLayout


    lateinit var tvVolumeTitle: TextView


    lateinit var tvTaskHint: TextView


    lateinit var tvVolume: TextView

    /**
     * Evaluated once, when the fragment is constructed: true only when Business.mHome exists and
     * its timeUnit is 1, and later changes to mHome do not update it. It is passed to
     * formatClockTime for the disable-period times.
     */
    val isTwelveHourFormat: Boolean = Business.mHome?.let { it.timeUnit == 1 } ?: false

    override fun getLayoutId(): Int = R.layout.fragment_device_humidity_settings

    /**
     * mainDeviceId, deviceAddr and port are overwritten in onCreate from the "MID", "addr" and
     * "port" arguments; checkDeviceExists and the port-parameter lookup in refreshUi depend on
     * them.
     */
    var mainDeviceId: String = ""

    var deviceAddr: Int = 1

    var port: Int = 1

    /**
     * Null until checkDeviceExists finds the sub-device; while it is null, initData finds no
     * product code and leaves the volume row hidden, and refreshUi skips the mist values.
     */
    var subDevice: SubDevice? = null

    /**
     * Raw hex from the "data" argument, empty when absent; initData copies it to paramHex before
     * decoding.
     */
    var paramData: String = ""

    /**
     * Set only by the product checks in initData; when false, buildParam writes a zero volume
     * whatever waterVolume holds.
     */
    var flowSupported = false

    var paramHex: String = ""

    /**
     * 0..127 after decoding, being the low seven bits of the first byte; refreshUi shows 0 as the
     * DEVICE_BAT_NONE text.
     */
    var humidityThreshold = 0

    /**
     * startHour, startMinute, endHour and endMinute bound the disable period; decoding yields
     * minutes 0..63 and hours 0..31 because the fields are 6 and 5 bits wide.
     */
    var startHour = 0

    var startMinute = 0

    var endHour = 0

    var endMinute = 0

    /**
     * refreshUi treats 0 as continuous and 1 as mist; decoding can only produce 0 or 1, from bit
     * 23.
     */
    var mode = 0

    /**
     * In seconds; the 600 default (10 minutes) stays when paramData is too short to decode.
     */
    var duration = 10 * 60

    /**
     * The wire value is in tenths, so 125 decodes to 12.5; refreshUi shows it in litres or
     * converts it to gallons.
     */
    var waterVolume = 0f

    /**
     * Uses the views bound in initData, so it must run after it; each control gets a handler
     * instance holding this fragment and its own integer code.
     */
    override fun initView() {
        ClickUtils.setOnClick(this.btnBack, StartWateringHumidityAction2(this, 3))
        ClickUtils.setOnClick(this.btnSave, StartWateringHumidityAction2(this, 4))
        this.cbStartIrrigation.setOnCheckedChangeListener(StartWateringCheckedListener(this, 0))
        ClickUtils.setOnClick(this.rlMode, StartWateringHumidityAction2(this, 5))
        this.slider.setCallback(ObjectWrapper(this, 10))
        ClickUtils.setOnClick(this.rlDuration, StartWateringHumidityAction2(this, 6))
        this.dpDuration.mListener = FragmentCallbackHandler(this, 6)
        ClickUtils.setOnClick(this.rlVolume, StartWateringHumidityAction2(this, 7))
        this.cbDisableTime.setOnCheckedChangeListener(StartWateringCheckedListener(this, 1))
        ClickUtils.setOnClick(this.tvDisableStartTime, StartWateringHumidityAction2(this, 8))
        ClickUtils.setOnClick(this.tvDisableEndTime, StartWateringHumidityAction2(this, 9))
    }

    /**
     * Arguments are read before checkDeviceExists because that lookup uses mainDeviceId and
     * deviceAddr; requireArguments throws if the fragment has no argument bundle, and a missing
     * "port" or "addr" key reads as 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.port = this.requireArguments().getInt("port")
        this.paramData = this.requireArguments().getString("data", "")
        this.mainDeviceId = this.requireArguments().getString("MID", "")
        this.deviceAddr = this.requireArguments().getInt("addr")

        Logger2.logError(
            TAG,
            "param:" + this.paramData
        )

        this.checkDeviceExists()
    }

    /**
     * This also makes refreshUi re-check that the device still exists each time the fragment
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        this.refreshUi()
    }

    /**
     * Each view is bound with a non-null assertion, so a layout lacking any listed id throws
     * NullPointerException here, before any decoding.
     */
    override fun initData() {
        this.btnBack = this.requireView().findViewById<ImageButton?>(R.id.btnBack)!!
        this.tvTitle = this.requireView().findViewById<TextView?>(R.id.tvTitle)!!
        this.btnSave = this.requireView().findViewById<ImageButton?>(R.id.btnSave)!!
        this.tvSwitchTitle = this.requireView().findViewById<TextView?>(R.id.tv_switch_title)!!
        this.cbStartIrrigation = this.requireView().findViewById<CheckBox?>(R.id.cb_start_irrigation)!!
        this.tvCondition = this.requireView().findViewById<TextView?>(R.id.tv_condition)!!
        this.llMode = this.requireView().findViewById<LinearLayout?>(R.id.ll_mode)!!
        this.rlMode = this.requireView().findViewById<RelativeLayout?>(R.id.rl_mode)!!
        this.tvModeTitle = this.requireView().findViewById<TextView?>(R.id.tv_mode_title)!!

        (this.requireView().findViewById<View?>(R.id.iv_mode_arrow) as? ImageView)!!
        this.tvMode = this.requireView().findViewById<TextView?>(R.id.tv_mode)!!
        this.llMistMode = this.requireView().findViewById<LinearLayout?>(R.id.ll_mist_mode)!!
        this.tvMistMode = this.requireView().findViewById<TextView?>(R.id.tv_mist_mode)!!
        this.tvMistTime = this.requireView().findViewById<TextView?>(R.id.tv_mist_time)!!
        this.tvMistTimeValue = this.requireView().findViewById<TextView?>(R.id.tv_mist_time_value)!!
        this.tvInterval = this.requireView().findViewById<TextView?>(R.id.tv_interval)!!
        this.tvIntervalValue = this.requireView().findViewById<TextView?>(R.id.tv_interval_value)!!
        this.tvHint = this.requireView().findViewById<TextView?>(R.id.tv_hint)!!
        this.tvMistTime = this.requireView().findViewById<TextView?>(R.id.tv_mist_time)!!
        this.tvMistTimeValue = this.requireView().findViewById<TextView?>(R.id.tv_mist_time_value)!!
        this.tvInterval = this.requireView().findViewById<TextView?>(R.id.tv_interval)!!

        (this.requireView().findViewById<View?>(R.id.rl_humidity) as? RelativeLayout)!!
        this.slider = this.requireView().findViewById<QMUISlider?>(R.id.slider)!!
        this.tvHumidityTitle = this.requireView().findViewById<TextView?>(R.id.tv_humidity_title)!!
        this.tvHumidity = this.requireView().findViewById<TextView?>(R.id.tv_humidity)!!
        this.tvTask = this.requireView().findViewById<TextView?>(R.id.tv_task)!!

        (this.requireView().findViewById<View?>(R.id.ll_task) as? LinearLayout)!!
        this.rlDuration = this.requireView().findViewById<RelativeLayout?>(R.id.rl_duration)!!
        this.tvDurationTitle = this.requireView().findViewById<TextView?>(R.id.tv_duration_title)!!
        this.ivDurationArrow = this.requireView().findViewById<ImageView?>(R.id.iv_duration_arrow)!!
        this.tvDuration = this.requireView().findViewById<TextView?>(R.id.tv_duration)!!
        this.dpDuration = this.requireView().findViewById<HGMinuteDurationPicker?>(R.id.dp_duration)!!
        this.llVolume = this.requireView().findViewById<LinearLayout?>(R.id.ll_volume)!!
        this.rlVolume = this.requireView().findViewById<RelativeLayout?>(R.id.rl_volume)!!
        this.tvVolumeTitle = this.requireView().findViewById<TextView?>(R.id.tv_volume_title)!!

        (this.requireView().findViewById<View?>(R.id.iv_volume_arrow) as? ImageView)!!
        this.tvVolume = this.requireView().findViewById<TextView?>(R.id.tv_volume)!!
        this.tvTaskHint = this.requireView().findViewById<TextView?>(R.id.tv_task_hint)!!
        this.tvDisableTimeTitle = this.requireView().findViewById<TextView?>(R.id.tv_disable_time_title)!!
        this.cbDisableTime = this.requireView().findViewById<CheckBox?>(R.id.cb_disable_time)!!
        this.llDisableTime = this.requireView().findViewById<LinearLayout?>(R.id.ll_disable_time)!!
        this.tvDisableStartTime = this.requireView().findViewById<TextView?>(R.id.tv_disable_start_time)!!
        this.tvDisableDash = this.requireView().findViewById<TextView?>(R.id.tv_disable_dash)!!
        this.tvDisableEndTime = this.requireView().findViewById<TextView?>(R.id.tv_disable_end_time)!!


        this.tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION)
        this.tvSwitchTitle.text = LocaleText.getText(StringKey.TITLE_SWITCH)
        this.tvCondition.text =
            LocaleText.getText(StringKey.CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION_CONDITION)
        this.tvHumidityTitle.text =
            LocaleText.getText(StringKey.CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION_HUMIDITY)
        this.tvTask.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION_TASK)
        this.tvDisableTimeTitle.text =
            LocaleText.getText(StringKey.CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION_TEMPORARY_DISABLE_PERIOD)
        this.tvTaskHint.text = LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_CONDITION_HINT)
        this.tvDurationTitle.text = LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION)
        this.tvVolumeTitle.text = LocaleText.getText(StringKey.COMMON_WATER_CONSUMPTION)
        this.tvModeTitle.text = LocaleText.getText(StringKey.PLAN_SETTINGS_MODE)
        this.tvHint.text = LocaleText.getText(StringKey.MIST_MODE_HINT_1)
        this.tvMistMode.text = LocaleText.getText(StringKey.CONTROLLER_MIST)
        // The Chinese locale gets the full-width colon after the mist labels.
        val colon = if (Business.language == "zh-CN") "：" else ":"
        this.tvMistTime.text = LocaleText.getText(StringKey.MIST_MODE_MIST) + colon
        this.tvInterval.text = LocaleText.getText(StringKey.MIST_MODE_INTERVAL) + colon
        this.paramHex = this.paramData

        // Needs at least 16 hex digits (8 bytes); characters after the 16th are ignored. Layout: 1
        // byte switch plus threshold, 3 bytes time bits, 2 bytes duration, 2 bytes volume, with
        // multi-byte fields low byte first.
        if (this.paramHex.isNotEmpty() && paramHex.length >= 16) {
            try {
                var fieldHex = this.paramHex.substring(0, 2)
                val switchValue = fieldHex.toInt(16)
                // Bit 7 is the irrigation switch and bits 0-6 are the threshold: "ad" is 173,
                // which gives switch on and threshold 45.
                this.cbStartIrrigation.isChecked = switchValue shr 7 and 0x01 == 1
                humidityThreshold = switchValue and 0x7f
                fieldHex = this.paramHex.substring(2, 8)
                var value = fieldHex.toInt(16)
                // 3 bytes stored little-endian: disable flag, start/end time and mode
                val swapped: Int = (value and 0xFF00) or ((value shr 16) or (value shl 16))
                // shl 16 pushes bits above bit 23 and the mask drops them, leaving the three bytes
                // reversed: hex "3d0b18" becomes 0x180B3D.
                val timeBits = 0xFFFFFF and swapped
                // Bit 0 is the disable flag, bits 1-6 the start minute, 7-11 the start hour, 12-17
                // the end minute, 18-22 the end hour and 23 the mode. For 0x180B3D this gives flag
                // 1, 22:30 to 06:00 and mode 0.
                this.cbDisableTime.isChecked = swapped and 0x01 == 1
                this.startMinute = (timeBits shr 1) and 0x3f
                this.startHour = (timeBits shr 7) and 0x1f
                this.endMinute = (timeBits shr 12) and 0x3f
                this.endHour = (timeBits shr 18) and 0x1f
                this.mode = (timeBits shr 23) and 0x01

                fieldHex = this.paramHex.substring(8, 12)
                value = fieldHex.toInt(16)
                // Two bytes, low byte first: "5802" reads as 0x5802 and swaps to 0x0258, which is
                // 600 seconds.
                this.duration = ((value shl 8) or (value shr 8)) and 0xFFFF

                fieldHex = this.paramHex.substring(12, 16)
                value = fieldHex.toInt(16)
                // Same swap, then tenths: "7d00" gives 125, so waterVolume is 12.5.
                this.waterVolume = (((value shl 8) or (value shr 8)) and 0xFFFF) / 10f
            } catch (e: NumberFormatException) {
                // A bad hex digit stops decoding at that field; fields parsed before it keep their
                // new values and the rest keep their defaults.
                e.printStackTrace()
            }
        }

        // Both follow the switch state just decoded; with no decodable parameter they follow
        // whatever state the checkbox already had.
        this.slider.isEnabled = this.cbStartIrrigation.isChecked
        this.cbDisableTime.isEnabled = this.cbStartIrrigation.isChecked
        // The volume row and task hint start hidden; only the product checks below show them and
        // set flowSupported.
        this.llVolume.visibility = View.GONE
        this.tvTaskHint.visibility = View.GONE

        try {
            // If converting softVer throws NumberFormatException, the catch below leaves both rows
            // hidden and flowSupported false.
            val softVersion: Int? = this.subDevice?.softVer?.toInt()
            val pcode = this.subDevice?.pcode
            // For this model the volume row appears only for versions outside both 1..14 and
            // 90..95; for example, version 20 shows it, while 12 or 92 do not.
            if (pcode != null && pcode == ProductModels.thermostatHtv103Frf.pCode) {
                if (softVersion !in 1..14) {
                    if (softVersion !in 90..95) {
                        this.llVolume.visibility = View.VISIBLE
                        this.tvTaskHint.visibility = View.VISIBLE
                        this.flowSupported = true
                    }
                }
            } else {
                // Same rule as above, with the ranges 1..10 and 50..57.
                if (pcode != null && pcode == ProductModels.thermostatHtv203Frf.pCode) {
                    if (softVersion !in 1..10) {
                        if (softVersion !in 50..57) {
                            this.llVolume.visibility = View.VISIBLE
                            this.tvTaskHint.visibility = View.VISIBLE
                            this.flowSupported = true
                        }
                    }
                } else {
                    // This model never offers a volume and also hides the mode row.
                    if (pcode != null && pcode == ProductModels.panelHtp115Frf.pCode) {
                        this.llVolume.visibility = View.GONE
                        this.tvTaskHint.visibility = View.GONE
                        this.llMode.visibility = View.GONE
                        this.flowSupported = false
                    } else {
                        // Any other product relies on the sub-device's own isSupportFlow flag, and
                        // null counts as unsupported.
                        val subDevice2 = this.subDevice
                        val isSupportFlow = subDevice2?.isSupportFlow
                        if (isSupportFlow == true) {
                            this.llVolume.visibility = View.VISIBLE
                            this.tvTaskHint.visibility = View.VISIBLE
                            this.flowSupported = true
                        }
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        // Builds the low-humidity hint dialog and makes it non-cancelable before handing it to
        // ViewHelpers.showHintDialog; this happens on every initData call.
        val hintDialog = HintDialog.DialogBuilder(this.getHostContext())
        hintDialog.setContent(LocaleText.getText(StringKey.LOW_HUMIDITY_IRR_HINT))
        hintDialog.dialog.setCancelable(false)
        ViewHelpers.showHintDialog(StringKey.BUTTON_CONFIRM_TEXT, hintDialog, false)
    }

    /**
     * Closes the host activity when the main device or the sub-device at deviceAddr cannot be
     * found. When the main device is missing it returns before touching subDevice, so subDevice
     * keeps its previous value; callers carry on after the call in either case.
     */
    fun checkDeviceExists() {
        val mainDevice = Business.getMainDevice(this.mainDeviceId)
        if (mainDevice == null) {
            val mBaseActivity = AppUtils.getBaseActivity(this)
            mBaseActivity?.finish()
            return
        }
        this.subDevice = Business.getSubDevice(this.mainDeviceId, this.deviceAddr)
        if (this.subDevice == null) {
            val mBaseActivity = AppUtils.getBaseActivity(this)
            mBaseActivity?.finish()
        }
    }

    /**
     * Reverses the decoding in initData and produces 16 lowercase hex digits. Example: switch on,
     * threshold 45, disable flag on with 22:30 to 06:00, mode 0, 600 s and 12.5 with flow
     * supported gives "ad3d0b1858027d00".
     */
    fun buildParam(): String {
        val sb = StringBuffer()

        // Adding 128 sets bit 7, the switch bit: 45 becomes 173, written as "ad".
        val strIntValue: String = (if (this.cbStartIrrigation.isChecked) humidityThreshold + 128 else
            humidityThreshold).toString(16)
        sb.append(padHex(1, strIntValue))
        // Uses the same bit positions initData reads; the sum works as an OR while each value fits
        // its field, so 22:30 to 06:00 with the flag gives 0x180B3D.
        val timeBits: Int =
            (if (this.cbDisableTime.isChecked) 1 else 0) + (this.startMinute shl 1) + (this.startHour shl 7) + (this.endMinute shl 12) + (this.endHour shl 18) + (this.mode shl 23)
        // Swaps the outer bytes as decoding does, so 0x180B3D is written as "3d0b18".
        val strIntValue2: String = (((timeBits and 0xFF00) or ((timeBits shr 16) or (timeBits shl 16))) and
                0xFFFFFF).toString(16)
        sb.append(padHex(3, strIntValue2))
        // Low byte first: 600 is 0x0258 and is written as "5802".
        val strIntValue3: String = (((this.duration shl 8) or (this.duration shr 8)) and 0xFFFF).toString(16)
        sb.append(padHex(2, strIntValue3))
        // Sent in tenths, so 12.5 gives 125, written as "7d00"; a product without flow support
        // always sends 0.
        val volume = if (this.flowSupported) (this.waterVolume * 10f).toInt() else 0
        val strIntValue4: String = (((volume shl 8) or (volume shr 8)) and 0xFFFF).toString(16)
        sb.append(padHex(2, strIntValue4))

        Logger2.logError(TAG, "tempParam:$sb")
        return sb.toString()
    }

    /**
     * Calls checkDeviceExists first, then renders the fields into the views; it changes none of
     * the decoded fields, though it may set the slider's progress.
     */
    fun refreshUi() {
        checkDeviceExists()
        // Mode 0 hides the mist row, and mode 1 shows it only when the sub-device is known; any
        // other value leaves tvMode and the row as they were.
        if (this.mode == 0) {
            this.tvMode.text = LocaleText.getText(StringKey.CONTROLLER_CONTINUOUS_IRRIGATION)
            this.llMistMode.visibility = View.GONE
        } else {
            val device = this.subDevice
            if (this.mode == 1) {
                this.tvMode.text = LocaleText.getText(StringKey.CONTROLLER_MIST)
                if (device != null) {
                    this.llMistMode.visibility = View.VISIBLE
                    val pcode = this.subDevice?.pcode ?: 0
                    // BLE devices parse the port parameter through getBlePortParam with the
                    // sub-device and port, and others through getPortParam; a null result falls
                    // back to 10 s of mist and a 30 s interval.
                    val portParam = if (Business.isBleDevice(pcode, this.subDevice?.modelCode ?: 0)) ControllerPortParam.getBlePortParam(
                        device.getPortParamByPort(this.port), this.subDevice!!, this.port
                    ) else ControllerPortParam.getPortParam(
                        device.getPortParamByPort(this.port)
                    )
                    this.tvMistTimeValue.text = formatDuration(portParam?.mistTime ?: 10)
                    this.tvIntervalValue.text = formatDuration(portParam?.mistInterval ?: 30)
                    // Each value is wrapped in a MistModeLinkSpan (0 for mist time, 1 for
                    // interval), and LinkMovementMethod is what lets the TextView pass clicks to
                    // the span. The builder is cleared and reused for the second value.
                    val ss1 = SpannableStringBuilder()

                    ss1.append(this.tvMistTimeValue.text.toString())
                    ss1.setSpan(
                        MistModeLinkSpan(this, device, 0),
                        0,
                        this.tvMistTimeValue.text.length,
                        0
                    )
                    this.tvMistTimeValue.movementMethod = LinkMovementMethod.getInstance()
                    this.tvMistTimeValue.setText(ss1, TextView.BufferType.SPANNABLE)
                    ss1.clear()

                    ss1.append(this.tvIntervalValue.text.toString())
                    ss1.setSpan(
                        MistModeLinkSpan(this, device, 1),
                        0,
                        this.tvIntervalValue.text.length,
                        0
                    )
                    this.tvIntervalValue.movementMethod = LinkMovementMethod.getInstance()
                    this.tvIntervalValue.setText(ss1, TextView.BufferType.SPANNABLE)
                }
            }
        }

        // 0 shows the DEVICE_BAT_NONE text; otherwise the text reads, for example, "< 45%".
        if (this.humidityThreshold == 0) {
            this.tvHumidity.text = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        } else {
            this.tvHumidity.text = "< ${this.humidityThreshold}%"
        }
        // The progress is written only when it differs from the threshold.
        if (this.humidityThreshold != this.slider.currentProgress) {
            this@StartWateringHumidityFragment.slider.currentProgress = this@StartWateringHumidityFragment.humidityThreshold
        }

        // Seconds become hours and minutes, and leftover seconds are dropped: 5400 gives 1 hour 30
        // minutes, while 30 yields empty text because both parts are 0.
        if (this.duration == 0) {
            this.tvDuration.text = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        } else {
            val totalMinutes = this.duration / 60

            val minutes = totalMinutes % 60
            val hours = totalMinutes / 60

            this@StartWateringHumidityFragment.tvDuration.text =
                (if (hours > 0) "$hours" + LocaleText.getText(StringKey.TIME_HOUR_S) else "") +
                        (if (minutes > 0) "$minutes" + LocaleText.getText(StringKey.TIME_MINUTE_S) else "")
        }
        // The picker receives only the minutes within the hour: 5400 s sets 30, and 3600 s sets 0.
        this.dpDuration.setValue((this.duration / 60) % 60)

        // 0 shows the DEVICE_BAT_NONE text; litres are used only when mHome exists with volumeUnit
        // 0, and gallons otherwise, including when mHome is null.
        this.tvVolume.text = if (this.waterVolume == 0f) {
            LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        } else {
            val mHome = Business.mHome
            if (mHome != null && mHome.volumeUnit == 0) {
                // Whole values drop the decimal, so 12.0 shows "12"; other values round half-up to
                // one decimal.
                if (this.waterVolume == kotlin.math.floor(waterVolume.toDouble()).toFloat()) {
                    "${this.waterVolume.toInt()}" + LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                } else {
                    BigDecimal(this.waterVolume.toString()).setScale(
                        1,
                        BigDecimal.ROUND_HALF_UP
                    ).toString() + LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                }
            } else {
                // Litres times 0.2642, rounded to one decimal and capped at 15: 12.5 gives 3.3,
                // and 60 gives 15.9, which is cut to 15.
                var gallons = BigDecimal((this.waterVolume * 0.2642f).toString()).setScale(
                    1,
                    BigDecimal.ROUND_HALF_UP
                ).toFloat()
                if (gallons > 15f) {
                    gallons = 15f
                }
                if (gallons == kotlin.math.floor(gallons.toDouble()).toFloat()) {
                    "${gallons.toInt()}" + LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                } else {
                    BigDecimal(gallons.toString()).setScale(
                        1,
                        BigDecimal.ROUND_HALF_UP
                    ).toString() + LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                }
            }
        }

        // The times are shown only while the disable checkbox is checked, whether that state came
        // from decoding or from the user.
        if (this.cbDisableTime.isChecked) {
            this.llDisableTime.visibility = View.VISIBLE
            this.tvDisableStartTime.text = formatClockTime(
                this.startHour,
                this.startMinute,
                isTwelveHourFormat
            )
            this.tvDisableEndTime.text = formatClockTime(
                this.endHour,
                this.endMinute,
                isTwelveHourFormat
            )
        } else {
            this.llDisableTime.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Formats an hour 0..23 and a minute. With dayPeriod false the result is a zero-padded
         * 24-hour time such as "07:05". With dayPeriod true the hour is zero-padded on a 12-hour
         * clock, where 0 and 12 show as "12" and 13 as "01". The DAY_MORNING text applies before
         * 12 and DAY_AFTERNOON from 12 on. isApmStart puts that text before the time, otherwise
         * after it; (13, 5, true) gives "01:05" with the afternoon text.
         */
        fun formatClockTime(hour: Int, minute: Int, dayPeriod: Boolean): String {
            if (!dayPeriod) {
                val hourText = if (hour < 10) {
                    "0$hour"
                } else hour.toString()

                val minuteText = if (minute < 10) {
                    ":0$minute"
                } else ":$minute"

                return hourText + minuteText
            }

            val languageBean = Business.languageBean
            if (languageBean.isApmStart()) {
                val periodText = if (hour < 12) {
                    LocaleText.getText(StringKey.DAY_MORNING) + " "
                } else LocaleText.getText(StringKey.DAY_AFTERNOON) + " "
                val hourText = if (hour < 12) {
                    if (hour == 0) {
                        "12"
                    } else {
                        if (hour >= 10) hour.toString() else "0$hour"
                    }
                } else if (hour == 12) {
                    "12"
                } else {
                    val afternoonHour = hour - 12
                    if (afternoonHour < 10) {
                        "0$afternoonHour"
                    } else {
                        afternoonHour.toString()
                    }
                }

                return periodText + hourText + if (minute < 10) {
                    ":0$minute"
                } else ":$minute"
            }

            val hourText = if (hour < 12) {
                if (hour == 0) {
                    "12"
                } else {
                    if (hour >= 10) hour.toString() else "0$hour"
                }
            } else if (hour == 12) {
                "12"
            } else {
                val afternoonHour = hour - 12
                if (afternoonHour < 10) {
                    "0$afternoonHour"
                } else {
                    afternoonHour.toString()
                }
            }

            val timeText = hourText + if (minute < 10) {
                ":0$minute"
            } else ":$minute"
            val periodText = " " + if (hour < 12) {
                LocaleText.getText(StringKey.DAY_MORNING)
            } else LocaleText.getText(StringKey.DAY_AFTERNOON)
            return timeText + periodText
        }


        /**
         * Splits seconds into minutes and seconds, leaving out zero parts: 90 gives "1" with the
         * minute text and "30" with the second text, 60 gives only minutes, and 0 falls back to
         * "0" with the second text.
         */
        fun formatDuration(seconds: Int): String {
            val minutes = seconds / 60
            val partSecondsValue = seconds % 60
            val text = (if (minutes > 0) "$minutes" + LocaleText.getText(StringKey.TIME_MINUTE_S) else "") +
                    (if (partSecondsValue > 0) "$partSecondsValue" + LocaleText.getText(StringKey.TIME_SECOND_S) else "")
            return if (text.isEmpty()) {
                "0" + LocaleText.getText(StringKey.TIME_SECOND_S)
            } else text
        }


        /**
         * Left-pads value with zeros to bytes*2 characters, so padHex(2, "258") gives "0258". A
         * value already longer than that makes the loop range empty and is returned unchanged.
         */
        fun padHex(bytes: Int, value: String): String {
            if (value.length == bytes * 2) {
                return value
            }

            val buffer = StringBuilder().also {
                for (i in 0 until bytes * 2 - value.length) {
                    it.append("0")
                }
            }
            return "$buffer$value"
        }

    }
}
