/*
 * Edits one sub-device's warning thresholds and warning texts in one of three modes chosen by the
 * "type" argument: 0 is a temperature range, 1 is a humidity range and 2 is a single freeze point.
 * onCreate loads the devices and parses the stored warning settings into an untouched snapshot and
 * an edited copy. initData binds the views and sets the slider range from the unit and the device
 * model, then initView wires the slider, the plus/minus buttons and the text fields, which all
 * write into the shared fields lowValue, highValue, text1 and text2. hasUnsavedChanges folds those
 * fields into the edited copy and compares it with the snapshot. saveWarningSettings then
 * validates, builds the new param and alert texts and posts them as JSON through the presenter.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import click.setOnSingleClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.request.WarningSettingsRequest
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.bean.WarningTextBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.IntervalSlideView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.google.gson.Gson
import contract.WarningSettingsView
import app.bundle.BundleUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import mvp.WarningValueSettingsPresenter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.text2.ViewUtils
import app.device2.EventTypes
import app.device2.ProductModels
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import app.util2.applyHintColor
import app.util2.applyColorFilter

/**
 * 预警值设置界面
 */
class WarningValueSettingsFragment : 
    BaseMvpFragment<WarningValueSettingsPresenter>(), 
    WarningSettingsView {

    companion object {
        const val DEFAULT_MODE = 0
    }

    // 数据相关
    private var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    /**
     * Snapshot of the settings as read from the device in onCreate; its fields are never set here,
     * so it is the baseline every change check compares against.
     */
    private var originalWarning = WarningBean()
    /**
     * Working copy that the slider callback and hasUnsavedChanges write into; starting from a copy
     * keeps the snapshot unchanged when its fields are set.
     */
    private var warningBean = originalWarning.copy()
    /**
     * True only when the home grants edit rights (see onCreate); it gates saving, the slider and
     * both text fields.
     */
    private var editable = false
    
    // 预警类型
    private var type: Int = 0 // 0:温度, 1:湿度, 2:冻结预警
    
    // 视图控件
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle1: TextView
    private lateinit var tvSubTitle2: TextView
    private lateinit var intervalSlideView: IntervalSlideView
    
    // 新布局控件
    private lateinit var llLowValue: LinearLayout
    /**
     * Shows the high-threshold sentence, or the freeze sentence in mode 2 where the low row is
     * hidden.
     */
    private lateinit var tvHighHint: TextView
    private lateinit var btnHighReduce: Button
    private lateinit var btnHighPlus: Button
    private lateinit var tvLowHint: TextView
    private lateinit var btnLowReduce: Button
    private lateinit var btnLowPlus: Button
    private lateinit var btnSave: ImageButton
    
    // 预警文本控件
    private lateinit var ivWarning1: ImageView
    private lateinit var tvWarningTitle1: TextView
    private lateinit var etWarning1: EditText
    private lateinit var warning2: RelativeLayout
    private lateinit var ivWarning2: ImageView
    private lateinit var tvWarningTitle2: TextView
    private lateinit var etWarning2: EditText
    
    // 预警值相关
    private var code1 = 0
    /**
     * Event code for the second, low warning text; in freeze mode it stays 0 and only code1 is
     * used.
     */
    private var code2 = 0
    /**
     * Current thresholds in the unit shown to the user; in freeze mode only lowValue is used and
     * holds the freeze point.
     */
    private var lowValue = 0f
    private var highValue = 0f
    /**
     * Decimal places for the hint values and the slider: 1 for temperature and freeze, 0 for
     * humidity.
     */
    private var scale = 0
    /**
     * Current contents of the two text fields, kept in sync by the TextWatchers and pushed back
     * into the fields by updateHints.
     */
    var text1 = ""
    var text2 = ""

    // 设备信息
    private var mid: String = ""
    /**
     * Replaced in onCreate by the "addr" argument, which Bundle.getInt reads as 0 when it is
     * absent.
     */
    private var addr: Int = 1

    override fun getLayoutId(): Int = R.layout.device_fragment_warning_value_settings_new

    /**
     * Reads the view fields assigned in initData, so initData has to have run first or the
     * lateinit access throws.
     */
    override fun initView() {
        btnBack.setOnSingleClickListener { handleBackPress() }
        // Saving needs edit rights, the same flag that hides the save button in initData.
        btnSave.setOnSingleClickListener { 
            if (editable) {
                saveWarningSettings()
            }
        }
        
        // 预警范围调整按钮监听
        btnLowReduce.setOnClickListener {
            // Each tap steps 1 in the display unit, clamped to the range set in initData; e.g.
            // humidity at 1 minus 1 gives 0, which is coerced back to 1. coerceIn throws when min
            // exceeds max, and every branch in initData sets min below max. Nothing here keeps
            // lowValue under highValue; only an equal pair is refused, on save.
            lowValue = (lowValue - 1).coerceIn(minValue, maxValue)
            // true makes updateHints push the new values into the slider, since the buttons change
            // only the fields and not the slider or warningBean.
            updateHints(true)
        }
        btnLowPlus.setOnClickListener {
            lowValue = (lowValue + 1).coerceIn(minValue, maxValue)
            updateHints(true)
        }
        btnHighReduce.setOnClickListener {
            // In freeze mode the low row is hidden, so the high row's buttons step the single
            // freeze value held in lowValue.
            if (type == 2) lowValue = (lowValue - 1).coerceIn(minValue, maxValue)
            else highValue = (highValue - 1).coerceIn(minValue, maxValue)
            updateHints(true)
        }
        btnHighPlus.setOnClickListener {
            if (type == 2) lowValue = (lowValue + 1).coerceIn(minValue, maxValue)
            else highValue = (highValue + 1).coerceIn(minValue, maxValue)
            updateHints(true)
        }
        
        // 区间滑动条值变化监听
        intervalSlideView.setOnValueChangeListener(object : IntervalSlideView.OnValueChangeListener {
            // The slider reports values in the display unit. They go into the fields and also into
            // warningBean, with temperatures passed together with the home's unit, or 0 when no
            // home is loaded.
            override fun onValueChange(value1: Float, value2: Float) {
                if (type == 2) { // 冻结预警
                    lowValue = value1
                    warningBean.setFreezeTemp(lowValue, Business.mHome?.temperatureUnit ?: 0)
                } else {
                    lowValue = value1
                    highValue = value2
                    if (type == 1) { // 湿度
                        warningBean.lowHumidity = value1
                        warningBean.highHumidity = value2
                    } else { // 温度
                        warningBean.setLowTemp(value1, Business.mHome?.temperatureUnit ?: 0)
                        warningBean.setHighTemp(value2, Business.mHome?.temperatureUnit ?: 0)
                    }
                }
                // false because the slider already shows these values; only the hint texts need
                // rebuilding.
                updateHints(false)
            }
        })
        
        // 文本输入监听
        etWarning1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Keeps text1 current with every edit; setText calls from updateHints also land here
            // with the same text.
            override fun afterTextChanged(s: Editable?) {
                text1 = s.toString()
            }
        })
        
        etWarning2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                text2 = s.toString()
            }
        })
    }

    /**
     * Consumes the back key so handleBackPress can ask about unsaved changes; every other key
     * returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return false
    }

    /**
     * Reads "MID", "addr" and "type" from the arguments; absent numbers read as 0, so with no
     * "type" the screen runs in temperature mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        type = requireArguments().getInt("type")
        
        mainDevice = Business.getMainDevice(mid)
        // If either device lookup fails, the host activity is finished and the method returns
        // early, leaving the mode fields at their defaults.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        
        // Edit rights mean the home's owner flag is 1, or rightCode is non-null and 1; with no
        // home loaded this is false.
        editable =
            Business.mHome?.owner == 1 || (Business.mHome != null && Business.mHome!!.rightCode != null && Business.mHome!!.rightCode == 1)
        subDevice?.let {
            val params = it.param
            // The device param is comma-separated, and its fourth field holds the warning
            // settings; e.g. "a,b,c,d" yields "d". With an empty or null param, or three or fewer
            // fields, the default WarningBean stays.
            if (params != null && params.isNotEmpty()) {
                val paramStrings = params.split(",").toTypedArray()
                if (paramStrings.size > 3) {
                    val warningParam = paramStrings[3]
                    originalWarning = WarningBean.getWarningBeanByParam(warningParam)
                    // Copies again after reassigning, so the working bean does not share the new
                    // snapshot.
                    warningBean = originalWarning.copy()
                }
            }
        }
        
        // code1 is always the high or freeze event and code2 the low one. text1 and text2 start
        // from the device's stored text for those codes, or empty when there is none.
        when (type) {
            0 -> { // 温度
                scale = 1
                // Temperatures from the bean are clamped with clampToRange because minValue and
                // maxValue are only set later in initData; humidity and freeze values are taken as
                // they are.
                lowValue = clampToRange(warningBean.displayLowTemp)
                highValue = clampToRange(warningBean.displayHighTemp)
                code1 = EventTypes.highTemperatureWarning.code
                code2 = EventTypes.lowTemperatureWarning.code
                text1 = subDevice?.getWarningTextByCode(code1) ?: ""
                text2 = subDevice?.getWarningTextByCode(EventTypes.lowTemperatureWarning.code) ?: ""
            }
            1 -> { // 湿度
                scale = 0
                lowValue = warningBean.lowHumidity
                highValue = warningBean.highHumidity
                code1 = EventTypes.highHumidity.code
                code2 = EventTypes.lowHumidity.code
                text1 = subDevice?.getWarningTextByCode(code1) ?: ""
                text2 = subDevice?.getWarningTextByCode(EventTypes.lowHumidity.code) ?: ""
            }
            2 -> { // 冻结预警
                scale = 1
                // Freeze mode uses only lowValue, so highValue, code2 and text2 keep their
                // defaults.
                lowValue = warningBean.displayFreezeTemp
                code1 = EventTypes.freeze.code
                text1 = subDevice?.getWarningTextByCode(code1) ?: ""
            }
        }
    }

    /**
     * Re-attaches the view to the presenter on each resume and closes the screen if the devices
     * were removed meanwhile.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        checkDeviceExists()
    }

    override fun initData() {
        // The presenter is created here, and saveWarningSettings later reads presenter.view with
        // !!, relying on this assignment.
        presenter = WarningValueSettingsPresenter()
        presenter.view = this
        
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvSubTitle1 = requireView().findViewById(R.id.tv_sub_title1)
        tvSubTitle2 = requireView().findViewById(R.id.tv_sub_title2)
        intervalSlideView = requireView().findViewById(R.id.slide_view)
        
        // 新布局控件
        val llWarningContainer: LinearLayout = requireView().findViewById(R.id.ll_warning_container)
        llLowValue = requireView().findViewById(R.id.ll_low_value)
        tvHighHint = requireView().findViewById(R.id.tv_high_hint)
        btnHighReduce = requireView().findViewById(R.id.btn_high_reduce)
        btnHighPlus = requireView().findViewById(R.id.btn_high_plus)
        tvLowHint = requireView().findViewById(R.id.tv_low_hint)
        btnLowReduce = requireView().findViewById(R.id.btn_low_reduce)
        btnLowPlus = requireView().findViewById(R.id.btn_low_plus)
        btnSave = requireView().findViewById(R.id.btn_save)
        
        // 预警文本控件
        val warning1: RelativeLayout = requireView().findViewById(R.id.warning_1)
        ivWarning1 = requireView().findViewById(R.id.iv_warning1)
        tvWarningTitle1 = requireView().findViewById(R.id.tv_warning_title_1)
        etWarning1 = requireView().findViewById(R.id.et_warning_1)
        warning2 = requireView().findViewById(R.id.warning_2)
        ivWarning2 = requireView().findViewById(R.id.iv_warning2)
        tvWarningTitle2 = requireView().findViewById(R.id.tv_warning_title_2)
        etWarning2 = requireView().findViewById(R.id.et_warning_2)
        
        // 应用样式
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyImportantIcon(btnSave)
        ViewUtils.applyLevel1TitleFont(tvSubTitle1)
        ViewUtils.applyLevel1TitleFont(tvSubTitle2)
        ViewUtils.applyLevel3ContentFont(tvHighHint)
        ViewUtils.applyLevel3ContentFont(tvLowHint)
        BundleUtils.setupMarqueeText(tvWarningTitle1)
        BundleUtils.setupMarqueeText(tvWarningTitle2)
        // 4级字体样式
        etWarning1.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_4_content)
        etWarning2.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_4_content)
        
        // 3级字体颜色（hint）
        etWarning1.applyHintColor(UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        etWarning2.applyHintColor(UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        ivWarning1.applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
        ivWarning2.applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)

        tvSubTitle2.text = LocaleText.getText(StringKey.SENSOR_SET_WARNING_TEXT)
        
        // 设置标题最大滚动次数
        tvTitle.marqueeRepeatLimit = 1
        
        // Per-mode setup: it sets minValue and maxValue, which the plus/minus buttons clamp to. It
        // also sets the unit text the hints use, the titles and hints of the text fields, and
        // which field takes focus.
        when (type) {
            0 -> { // 温度
                intervalSlideView.viewMode = 0
                intervalSlideView.scale = scale
                // Unit 0 means Celsius; any other value, or no home, falls to the Fahrenheit
                // branch.
                val isCelsius = (Business.mHome != null && Business.mHome!!.temperatureUnit == 0)
                val deviceModelCode = subDevice?.modelCode
                // These four models share the widest range. The tables here match clampToRange, so
                // temperatures clamped in onCreate fit the slider range.
                val isSpecialRangeModel = deviceModelCode == ProductModels.sensorHcs014Arf.modelCode ||
                    deviceModelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                    deviceModelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                    deviceModelCode == ProductModels.sensorHcs802Arf.modelCode
                // e.g. a model outside the listed ones gets -20 to 60 in Celsius and -4 to 140 in
                // Fahrenheit.
                if (isCelsius) {
                    when {
                        isSpecialRangeModel -> {
                            minValue = -40f
                            maxValue = 60f
                        }
                        deviceModelCode == ProductModels.sensorHcs015Arf.modelCode -> {
                            minValue = -9.9f
                            maxValue = 49.9f
                        }
                        deviceModelCode == ProductModels.sensorHws019WrfV2.modelCode -> {
                            minValue = -9.9f
                            maxValue = 50f
                        }
                        else -> {
                            minValue = -20f
                            maxValue = 60f
                        }
                    }
                    unitText = LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                    // setRangeValues takes the bounds first, then the two current thresholds.
                    intervalSlideView.setRangeValues(minValue, maxValue, lowValue, highValue)
                    intervalSlideView.setUnitText(unitText)
                } else {
                    when {
                        isSpecialRangeModel -> {
                            minValue = -40f
                            maxValue = 140f
                        }
                        deviceModelCode == ProductModels.sensorHcs015Arf.modelCode -> {
                            minValue = 14.2f
                            maxValue = 121.8f
                        }
                        deviceModelCode == ProductModels.sensorHws019WrfV2.modelCode -> {
                            minValue = 14.2f
                            maxValue = 122f
                        }
                        else -> {
                            minValue = -4f
                            maxValue = 140f
                        }
                    }
                    unitText = LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                    intervalSlideView.setRangeValues(minValue, maxValue, lowValue, highValue)
                    intervalSlideView.setUnitText(unitText)
                }
                
                tvWarningTitle1.text = LocaleText.getText(StringKey.EVENT_HIGH_TEMPERATURE_WARNING)
                tvWarningTitle2.text = LocaleText.getText(StringKey.EVENT_LOW_TEMPERATURE_WARNING)
                
                etWarning1.setText(text1)
                // The hint is the default event text for the code, shown while the field is empty.
                val highTempText = LocaleText.getWarningCodeText(EventTypes.highTemperatureWarning.code)
                etWarning1.hint = highTempText
                
                etWarning2.setText(text2)
                val lowTempText = LocaleText.getWarningCodeText(EventTypes.lowTemperatureWarning.code)
                etWarning2.hint = lowTempText
                // Focus goes to the low-warning field, the last of the two.
                etWarning2.requestFocus()
            }
            1 -> { // 湿度
                intervalSlideView.viewMode = 0
                intervalSlideView.scale = scale
                // Humidity is always 1 to 99 percent regardless of model, and the bean's values
                // reach the slider without clamping.
                minValue = 1.0f
                maxValue = 99.0f
                unitText = "%"
                intervalSlideView.setRangeValues(1.0f, 99.0f, lowValue, highValue)
                intervalSlideView.setUnitText(unitText)
                
                tvWarningTitle1.text = LocaleText.getText(StringKey.EVENT_HIGH_HUMIDITY)
                tvWarningTitle2.text = LocaleText.getText(StringKey.EVENT_LOW_HUMIDITY)
                
                etWarning1.setText(text1)
                val highHumidityText = LocaleText.getWarningCodeText(EventTypes.highHumidity.code)
                etWarning1.hint = highHumidityText
                
                etWarning2.setText(text2)
                val lowHumidityText = LocaleText.getWarningCodeText(EventTypes.lowHumidity.code)
                etWarning2.hint = lowHumidityText
                etWarning2.requestFocus()
            }
            2 -> { // 冻结预警
                // Freeze has one threshold and one text, so the second text row and the value
                // subtitle are hidden.
                warning2.visibility = View.GONE
                tvSubTitle1.visibility = View.GONE
                
                // viewMode 1 is the single-value mode, so the bounds, range and lowValue are set
                // directly instead of through setRangeValues.
                intervalSlideView.viewMode = 1
                intervalSlideView.scale = scale
                
                // 冻结预警值范围：0°C到4°C（32°F到39.2°F）
                
                if (Business.mHome != null && Business.mHome!!.temperatureUnit == 0) {
                    minValue = 0f     // 0°C
                    maxValue = 4f     // 4°C
                    unitText = LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                    // 单值模式下设置范围和当前值
                    if (!(maxValue <= minValue)) {
                        intervalSlideView.minValue = minValue
                        intervalSlideView.maxValue = maxValue
                        // The slider range is max minus min: 4 in Celsius, about 7.2 in
                        // Fahrenheit.
                        intervalSlideView.range = maxValue - minValue
                        intervalSlideView.lowValue = lowValue
                        // Requests a redraw because the slider's fields were set directly.
                        intervalSlideView.postInvalidate()
                    }
                    intervalSlideView.setUnitText(unitText)
                } else {
                    minValue = 32f   // 32°F
                    maxValue = 39.2f // 39.2°F
                    unitText = LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                    // 单值模式下设置范围和当前值
                    if (!(maxValue <= minValue)) {
                        intervalSlideView.minValue = minValue
                        intervalSlideView.maxValue = maxValue
                        intervalSlideView.range = maxValue - minValue
                        intervalSlideView.lowValue = lowValue
                        intervalSlideView.postInvalidate()
                    }
                    intervalSlideView.setUnitText(unitText)
                }
                
                // The later assignment from editable replaces this value.
                intervalSlideView.isEnable = false
                tvWarningTitle1.text = LocaleText.getText(StringKey.EVENT_FREEZE)
                
                etWarning1.setText(text1)
                val freezeText = LocaleText.getWarningCodeText(EventTypes.freeze.code)
                etWarning1.hint = freezeText
                etWarning1.requestFocus()
            }
        }
        
        // 设置标题
        tvTitle.text = when (type) {
            0 -> LocaleText.getText(StringKey.SENSOR_TEMPERATURE_WARNING)
            1 -> LocaleText.getText(StringKey.SENSOR_HUMIDITY_WARNING)
            2 -> LocaleText.getText(StringKey.EVENT_FREEZE)
            else -> LocaleText.getText(StringKey.SENSOR_TEMPERATURE_WARNING)
        }
        tvSubTitle1.text = LocaleText.getText(StringKey.SENSOR_SET_WARNING_VALUE)
        
        // 设置可编辑状态
        intervalSlideView.isEnable = editable
        etWarning1.isEnabled = editable
        etWarning2.isEnabled = editable
        
        // 如果不可编辑，隐藏保存按钮
        if (!editable) {
            btnSave.visibility = View.GONE
        }
        
        // 更新提示
        updateHints(false)
    }

    /**
     * 处理返回按钮事件
     */
    fun handleBackPress() {
        // With changes pending, a dialog offers discard, which pops the back stack, or save;
        // without changes it pops right away.
        if (hasUnsavedChanges()) {
            val hintDialog = DialogBuilder(requireActivity())
            hintDialog.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            hintDialog.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { _, _ -> popBackStack() }
            hintDialog.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { _, _ ->
                saveWarningSettings()
            }
            hintDialog.create(false).show()
        } else {
            popBackStack()
        }
    }
    
    /**
     * 检查设备是否存在
     */
    fun checkDeviceExists() {
        // Both devices are looked up again because they can disappear while the screen is open;
        // either miss finishes the host activity.
        if (Business.getMainDevice(mid) == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else if (Business.getSubDevice(mid, addr) == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }
    
    /**
     * 检查是否有未保存的更改
     */
    fun hasUnsavedChanges(): Boolean {
        // Copies lowValue and highValue into warningBean first, because the plus/minus buttons
        // change only those fields. This mutates the working bean, so the check has a side effect
        // that saveWarningSettings relies on.
        when (type) {
            2 -> warningBean.setFreezeTemp(lowValue, Business.mHome?.temperatureUnit ?: 0)
            1 -> {
                warningBean.lowHumidity = lowValue
                warningBean.highHumidity = highValue
            }
            0 -> {
                warningBean.setLowTemp(lowValue, Business.mHome?.temperatureUnit ?: 0)
                warningBean.setHighTemp(highValue, Business.mHome?.temperatureUnit ?: 0)
            }
        }
        
        // Each mode compares the packed warningParam, its own value fields and its texts against
        // the device's stored ones. E.g. typing a text and deleting it again leaves text1 equal to
        // the old text, so no change is reported.
        return when (type) {
            2 -> {
                val oldText1 = subDevice?.getWarningTextByCode(code1) ?: ""
                originalWarning.warningParam != warningBean.warningParam ||
                originalWarning.freezeTemp != warningBean.freezeTemp || text1 != oldText1
            }
            1 -> {
                val oldText1 = subDevice?.getWarningTextByCode(code1) ?: ""
                val oldText2 = subDevice?.getWarningTextByCode(code2) ?: ""
                originalWarning.warningParam != warningBean.warningParam ||
                originalWarning.highHumidity != warningBean.highHumidity ||
                originalWarning.lowHumidity != warningBean.lowHumidity ||
                text1 != oldText1 || oldText2 != text2
            }
            0 -> {
                val oldText1 = subDevice?.getWarningTextByCode(code1) ?: ""
                val oldText2 = subDevice?.getWarningTextByCode(code2) ?: ""
                originalWarning.warningParam != warningBean.warningParam ||
                originalWarning.highTemp != warningBean.highTemp ||
                originalWarning.lowTemp != warningBean.lowTemp ||
                text1 != oldText1 || oldText2 != text2
            }
            else -> {
                // This branch compares every value field; the branches above already cover types
                // 0, 1 and 2.
                val oldText1 = subDevice?.getWarningTextByCode(code1) ?: ""
                val oldText2 = subDevice?.getWarningTextByCode(code2) ?: ""
                originalWarning.warningParam != warningBean.warningParam ||
                originalWarning.highTemp != warningBean.highTemp ||
                originalWarning.lowTemp != warningBean.lowTemp ||
                originalWarning.freezeTemp != warningBean.freezeTemp ||
                originalWarning.highHumidity != warningBean.highHumidity ||
                originalWarning.lowHumidity != warningBean.lowHumidity ||
                text1 != oldText1 || oldText2 != text2
            }
        }
    }

    /**
     * 保存预警设置
     */
    fun saveWarningSettings() {
        // Switches on the warning flags for this mode before the comparison, so hasUnsavedChanges
        // sees them in the working bean.
        when (type) {
            2 -> warningBean.isFreezeOn = true
            1 -> {
                warningBean.isLowHumidityOn = true
                warningBean.isHighHumidityOn = true
            }
            0 -> {
                warningBean.isLowTempOn = true
                warningBean.isHighTempOn = true
            }
        }
        
        // With nothing changed, it leaves without sending a request.
        if (!hasUnsavedChanges()) {
            popBackStack()
            return
        }
        
        when (type) {
            0 -> { // 温度
                // Equal high and low thresholds are refused with a toast. The comparison uses the
                // bean's stored temperatures, which hasUnsavedChanges has just filled.
                if (warningBean.highTemp == warningBean.lowTemp) {
                    AppUtils.showToast(LocaleText.getText(StringKey.TEMPERATURE_WARNING_VALUE_SAME_HINT))
                    return
                }
                
                // A text that is non-empty but only whitespace, such as "   ", is refused; an
                // empty field is allowed.
                if (etWarning1.text.length > 0 && etWarning1.text.toString().trim().isEmpty()) {
                    AppUtils.showToast(LocaleText.getText(StringKey.EMPTY_WARNING_TEXT_HINT))
                    return
                }
                
                if (etWarning2.text.length > 0 && etWarning2.text.toString().trim().isEmpty()) {
                    AppUtils.showToast(LocaleText.getText(StringKey.EMPTY_WARNING_TEXT_HINT))
                    return
                }
            }
            1 -> { // 湿度
                if (warningBean.highHumidity == warningBean.lowHumidity) {
                    AppUtils.showToast(LocaleText.getText(StringKey.HUMIDITY_WARNING_VALUE_SAME_HINT))
                    return
                }
                
                if (etWarning1.text.length > 0 && etWarning1.text.toString().trim().isEmpty()) {
                    AppUtils.showToast(LocaleText.getText(StringKey.EMPTY_WARNING_TEXT_HINT))
                    return
                }
                
                if (etWarning2.text.length > 0 && etWarning2.text.toString().trim().isEmpty()) {
                    AppUtils.showToast(LocaleText.getText(StringKey.EMPTY_WARNING_TEXT_HINT))
                    return
                }
            }
            2 -> { // 冻结预警
                if (etWarning1.text.length > 0 && etWarning1.text.toString().trim().isEmpty()) {
                    AppUtils.showToast(LocaleText.getText(StringKey.EMPTY_WARNING_TEXT_HINT))
                    return
                }
            }
        }

        // Works on a copy, so the cached sub-device keeps its values while the request runs.
        val device = subDevice ?: return
        val subDeviceCopy = device.copy()
        // Puts the edited warning settings into the copy's param, which is sent below.
        subDeviceCopy.setWeatherSensorWarningParam(warningBean.warningParam)
        
        @Suppress("UNCHECKED_CAST")
        val warningTextBeans = subDeviceCopy.alerts.clone() as ArrayList<WarningTextBean>
        Logger2.logError(TAG, "alerts#1:$warningTextBeans")
        
        // Upserts texts by event code: every entry with a matching code gets the new text, or else
        // a new entry with that code, 1 and the text is appended. Freeze writes only code1; the
        // other modes write code1 with text1 and code2 with text2.
        if (type == 2) { // 冻结预警
            val wtBean = WarningTextBean(code1, 1, text1)
            if (warningTextBeans.any { it.code == wtBean.code }) {
                warningTextBeans.filter { it.code == wtBean.code }.forEach {
                    it.text = wtBean.text
                }
            } else {
                warningTextBeans.add(wtBean)
            }
        } else { // 温度或湿度
            val hightWtBean = WarningTextBean(code1, 1, text1)
            if (warningTextBeans.any { it.code == hightWtBean.code }) {
                warningTextBeans.filter { it.code == hightWtBean.code }.forEach {
                    it.text = hightWtBean.text
                }
            } else {
                warningTextBeans.add(hightWtBean)
            }
            
            val lowWtBean = WarningTextBean(code2, 1, text2)
            if (warningTextBeans.any { it.code == lowWtBean.code }) {
                warningTextBeans.filter { it.code == lowWtBean.code }.forEach {
                    it.text = lowWtBean.text
                }
            } else {
                warningTextBeans.add(lowWtBean)
            }
        }
        
        Logger2.logError(TAG, "alerts#2:$warningTextBeans")
        
        // A missing home or gateway id becomes an empty string; both are only logged here.
        val homeId = Business.mHome?.hid ?: ""
        val gatewayId = mainDevice?.iotId ?: ""
        
        // 提交预警设置
        val presenterTag = presenter.tag
        // Shows the loading dialog before the request.
        presenter.view?.showLoadingDialog(true)
        Logger2.logError(
            presenterTag,
            "HID\uff1a$homeId,iotId:$gatewayId,device:$subDeviceCopy,alerts:$warningTextBeans"
        )
        // The request carries the sub-device id, its main-device id (empty when null), the updated
        // param and the full alert list.
        val request = WarningSettingsRequest(
            subDeviceCopy.sid,
            subDeviceCopy.mid ?: "",
            subDeviceCopy.param,
            warningTextBeans
        )
        Logger2.logError(presenterTag, "warningQuestBean\uff1a$request")
        val json = Gson().toJson(request)
        Logger2.logError(presenterTag, "json:$json")
        // Gson turns the request into JSON, which is sent as a UTF-8 JSON body.
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
        // The call is bound to the view's lifecycle through bindAutoDispose. Success and failure
        // both go to the presenter, which receives the device copy and the alert list, so any
        // follow-up is handled there.
        presenter.apiService.setSubDevice(body).configuration()
            .`as`(presenter.view!!.bindAutoDispose())
            .subscribe({ response ->
                presenter.onSetSubDeviceResult(response, subDeviceCopy, warningTextBeans)
            }, { throwable ->
                presenter.onRequestError(throwable)
            })
    }

    /**
     * EventBus delivers on the main thread. Only messages that BundleUtils.isMsgTarget matches for
     * "msg" and "multi" are handled, and UPDATE_HOME_FRAGMENT triggers a fresh device check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.isMsgTarget(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                runOnUi { checkDeviceExists() }
            }
        }
    }
    
    // 单位文本
    private var unitText = ""
    
    // 预警值范围
    private var minValue = 0f
    /**
     * Set per mode in initData and used as the clamp bounds of the plus/minus buttons; before
     * initData both are 0.
     */
    private var maxValue = 0f
    
    /**
     * 按设备型号和温度单位限制温度值范围
     */
    fun clampToRange(value: Float): Float {
        // Picks a range by device model and then by home unit (0 is Celsius, anything else
        // Fahrenheit), then clamps. E.g. an HCS015 model in Celsius turns 55 into 49.9 and -12
        // into -9.9. The tables mirror initData, because this runs in onCreate before minValue and
        // maxValue are set.
        var result = value
        
        // 根据不同设备型号设置不同的范围
        val deviceModelCode = subDevice?.modelCode
        
        // 判断是否是特定型号
        val isHcs014Arf = deviceModelCode == ProductModels.sensorHcs014Arf.modelCode
        val isHcs888ArfV1 = deviceModelCode == ProductModels.sensorHcs888ArfV1.modelCode
        val isHcs0600Arf = deviceModelCode == ProductModels.sensorHcs0600Arf.modelCode
        val isHcs802Arf = deviceModelCode == ProductModels.sensorHcs802Arf.modelCode
        val isHcs015Arf = deviceModelCode == ProductModels.sensorHcs015Arf.modelCode
        val isHws019Wrf = deviceModelCode == ProductModels.sensorHws019WrfV2.modelCode
        
        // 特殊范围的传感器型号
        val isSpecialRangeModel = isHcs014Arf || isHcs888ArfV1 || isHcs0600Arf || isHcs802Arf
        
        // The four special models are checked first; any model matching none of the listed codes
        // falls to the else branch.
        when {
            isSpecialRangeModel -> {
                if (Business.mHome != null && Business.mHome!!.temperatureUnit == 0) {
                    // 摄氏度
                    if (result < -40) result = -40f
                    if (result > 60) result = 60f
                } else {
                    // 华氏度
                    if (result < -40) result = -40f
                    if (result > 140) result = 140f
                }
            }
            
            isHcs015Arf -> {
                if (Business.mHome != null && Business.mHome!!.temperatureUnit == 0) {
                    // 摄氏度
                    if (result < -9.9f) result = -9.9f
                    if (result > 49.9f) result = 49.9f
                } else {
                    // 华氏度
                    if (result < 14.2f) result = 14.2f
                    if (result > 121.8f) result = 121.8f
                }
            }
            
            isHws019Wrf -> {
                if (Business.mHome != null && Business.mHome!!.temperatureUnit == 0) {
                    // 摄氏度
                    if (result < -9.9f) result = -9.9f
                    if (result > 50f) result = 50f
                } else {
                    // 华氏度
                    if (result < 14.2f) result = 14.2f
                    if (result > 122f) result = 122f
                }
            }
            
            else -> {
                if (Business.mHome != null && Business.mHome!!.temperatureUnit == 0) {
                    // 摄氏度
                    if (result < -20) result = -20f
                    if (result > 60) result = 60f
                } else {
                    // 华氏度
                    if (result < -4) result = -4f
                    if (result > 140) result = 140f
                }
            }
        }
        
        return result
    }
    
    /**
     * 更新预警值提示信息
     * @param isMoved 是否因为值发生移动而更新值
     */
    fun updateHints(isMoved: Boolean) {
        // Builds each hint by replacing [type], [value] and [unit] in the localized template. The
        // value goes through BigDecimal of the float's string, rounded HALF_UP to scale places,
        // which avoids the float's binary expansion; e.g. 23.45f gives "23.45" and then 23.5 at
        // scale 1, and humidity 45.5 gives 46 at scale 0.
        when (type) {
            2 -> { // 冻结预警
                // 隐藏低温提示
                llLowValue.visibility = View.GONE
                
                // Only button moves push the value into the slider; slider callbacks pass false.
                if (isMoved) {
                    intervalSlideView.setSingleValue(lowValue)
                }
                
                // 更新冻结预警提示
                val freezeHint = LocaleText.getText(StringKey.SENSOR_WARNING_LOW)
                    .replace(
                        "[type]",
                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE)
                            .lowercase(Locale.ENGLISH)
                    )
                    .replace("[value]", BigDecimal(lowValue.toString()).setScale(scale, RoundingMode.HALF_UP).toString())
                    .replace("[unit]", unitText)
                tvHighHint.text = freezeHint
                
                // Re-setting the text fires the TextWatcher with the same value, and the cursor is
                // then placed at the end.
                etWarning1.setText(text1)
                etWarning1.setSelection(etWarning1.text.toString().length)
            }
            
            1 -> { // 湿度
                llLowValue.visibility = View.VISIBLE
                
                if (isMoved) {
                    // Clamps only the outer sides to the slider bounds: lowValue to at least min,
                    // highValue to at most max. The range is recomputed as max minus min before
                    // the redraw.
                    val viewMax = intervalSlideView.maxValue
                    val viewMin = intervalSlideView.minValue
                    intervalSlideView.range = viewMax - viewMin
                    intervalSlideView.lowValue = if (lowValue < viewMin) viewMin else lowValue
                    intervalSlideView.highValue = if (highValue > viewMax) viewMax else highValue
                    intervalSlideView.postInvalidate()
                }

                val humidityName = LocaleText.getText(StringKey.HUMIDITY)

                // 更新高湿和低湿提示
                val highHumidityHint = LocaleText.getText(StringKey.SENSOR_WARNING_HIGH)
                    .replace("[type]", humidityName.lowercase(Locale.ENGLISH))
                    .replace("[value]", BigDecimal(highValue.toString()).setScale(scale, RoundingMode.HALF_UP).toString())
                    .replace("[unit]", unitText)
                tvHighHint.text = highHumidityHint
                
                val lowHumidityHint = LocaleText.getText(StringKey.SENSOR_WARNING_LOW)
                    .replace("[type]", humidityName.lowercase(Locale.ENGLISH))
                    .replace("[value]", BigDecimal(lowValue.toString()).setScale(scale, RoundingMode.HALF_UP).toString())
                    .replace("[unit]", unitText)
                tvLowHint.text = lowHumidityHint
                
                // Both fields are refreshed from the stored texts, and the cursor goes to the end
                // of the low-warning field.
                etWarning1.setText(text1)
                etWarning2.setText(text2)
                etWarning2.setSelection(etWarning2.text.toString().length)
            }
            
            0 -> { // 温度
                llLowValue.visibility = View.VISIBLE
                
                if (isMoved) {
                    val viewMax = intervalSlideView.maxValue
                    val viewMin = intervalSlideView.minValue
                    intervalSlideView.range = viewMax - viewMin
                    intervalSlideView.lowValue = if (lowValue < viewMin) viewMin else lowValue
                    intervalSlideView.highValue = if (highValue > viewMax) viewMax else highValue
                    intervalSlideView.postInvalidate()
                }

                val temperatureName = LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE)
                
                // 更新高温和低温提示
                val highTempHint = LocaleText.getText(StringKey.SENSOR_WARNING_HIGH)
                    .replace("[type]", temperatureName.lowercase(Locale.ENGLISH))
                    .replace("[value]", BigDecimal(highValue.toString()).setScale(scale, RoundingMode.HALF_UP).toString())
                    .replace("[unit]", unitText)
                tvHighHint.text = highTempHint
                
                val lowTempHint = LocaleText.getText(StringKey.SENSOR_WARNING_LOW)
                    .replace("[type]", temperatureName.lowercase(Locale.ENGLISH))
                    .replace("[value]", BigDecimal(lowValue.toString()).setScale(scale, RoundingMode.HALF_UP).toString())
                    .replace("[unit]", unitText)
                tvLowHint.text = lowTempHint
                
                etWarning1.setText(text1)
                etWarning2.setText(text2)
                etWarning2.setSelection(etWarning2.text.toString().length)
            }
            
            else -> {}
        }
    }
}
