/*
 * Edits a home's display units (time, temperature, length, air pressure, volume and date format)
 * and its currency, and sends them to the server in one request. initData reads
 * Business.mSettingHome, decodes its hex unit string into unitFlags and dateFormatCode, fills the
 * labels and hides the chevrons and save button for users without edit rights. initView wires each
 * control to a numbered callback on this fragment. isUnitChanged compares the pending values with
 * what was loaded, and both the back key in onKeyDown and saveSettings depend on it. saveSettings
 * re-encodes the values, posts them with setHome and passes the result to result handlers, while
 * dealMsg re-applies edit rights when a home update event arrives.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import org.greenrobot.eventbus.Subscribe
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.listener.click.UnitSettingsCallback
import click.setOnSingleClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DateFormat
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.applyCheckBoxDrawable
import app.base.EmptyMarkerL
import app.dialog.ActionCallback
import app.ralnolix.callbacks.CallbackDispatcher as SetHomeResultHandler
import app.text.CheckedChangeHandler
import app.device3.ActionConsumer
import app.device3.RalnolixServicePresenter
import style.applyLevel2ControlFont
import theme.applyAuxiliaryIcon
import theme.applyImportantIcon
import theme.applyLevel3ContentFont
import theme.applyLevel3TitleFont
import theme.applyNavigationTitleFont
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class UnitSettingsFragment : BaseMvpFragment<RalnolixServicePresenter>(), EmptyMarkerL {

    /**
     * Home unit string as loaded in initData, padded to at least four characters. Its first two
     * hex digits hold unitFlags and the next two hold dateFormatCode, and isUnitChanged compares
     * the re-encoded pending values against it.
     */
    var unit = ""
    lateinit var tvTitle: TextView
    lateinit var tvTemperature: TextView
    lateinit var tvDateTitle: TextView
    lateinit var tvAirPressure: TextView
    lateinit var cbTime: CheckBox
    lateinit var tvAirPressureTitle: TextView
    lateinit var ivChevron2: ImageView
    lateinit var tvLength: TextView
    lateinit var ivChevron3: ImageView
    lateinit var tvLengthTitle: TextView
    lateinit var ivChevron4: ImageView
    lateinit var tvTemperatureTitle: TextView
    lateinit var ivChevron5: ImageView
    lateinit var tvTimeTitle: TextView
    lateinit var ivChevron6: ImageView
    lateinit var tvVolume: TextView
    lateinit var ivChevron7: ImageView
    lateinit var tvVolumeTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var rlAirPressure: RelativeLayout
    lateinit var rlLength: RelativeLayout
    lateinit var rlTemperature: RelativeLayout
    lateinit var rlVolume: RelativeLayout
    lateinit var rlDate: RelativeLayout
    lateinit var rlCurrency: RelativeLayout
    /**
     * Pending unit flag byte decoded from unit. saveSettings sets or clears its 0x80 bit from the
     * date format's day/month order before encoding.
     */
    var unitFlags = 0
    /**
     * Pending date format code, passed to LocaleText.getDateFormat and encoded as the third and
     * fourth hex digits of the unit string.
     */
    var dateFormatCode = 0
    lateinit var tvTime: TextView
    lateinit var tvDate: TextView
    lateinit var unit24H: String
    lateinit var unit12H: String

    /**
     * 0:Celsius
     * 1:Fahrenheit
     * */
    lateinit var unitCelsius: String
    lateinit var unitFahrenheit: String

    /**
     * 0:mm
     * 1:in
     * */
    lateinit var unitLenMm: String
    lateinit var unitLenIn: String

    /**
     * 0:Pa
     * 1:inHg
     * 2:mmHg
     * */
    lateinit var unitAirPressureMPA: String
    lateinit var unitAirPressureInHg: String
    lateinit var unitAirPressureMmHg: String

    /**
     * 0:Liter
     * 1:gallon
     * */
    lateinit var unitVolumeL: String
    lateinit var unitVolumeGal: String

    lateinit var tvCurrency: TextView
    lateinit var tvCurrencyValue: TextView
    /**
     * Currency loaded from the home in initData. currentCurrency is the pending choice, and any
     * difference between the two counts as a change in isUnitChanged.
     */
    var savedCurrency: Int = 0
    var currentCurrency: Int = savedCurrency

    companion object {
        const val INITIAL_FLAG = 0x0
    }

    override fun getLayoutId() = R.layout.fragment_unit_settings

    override fun initView() {
        // Each control gets its own numbered callback on this fragment. Buttons and rows use
        // single-click listeners, and the 24-hour check box uses a checked-change handler.
        btnBack.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 8))
        btnSave.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 9))
        cbTime.setOnCheckedChangeListener(CheckedChangeHandler(this@UnitSettingsFragment, 4))
        rlTemperature.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 10))
        rlLength.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 11))
        rlAirPressure.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 12))
        rlVolume.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 13))
        rlDate.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 14))
        rlCurrency.setOnSingleClickListener(UnitSettingsCallback(this@UnitSettingsFragment, 15))
    }

    /**
     * Consumes the back key. With unsaved changes it shows a non-cancelable dialog, so the user
     * must choose discard (callback 0) or save (callback 1); otherwise it leaves at once. Other
     * keys return false so they pass on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUnitChanged()) {
                HintDialog.DialogBuilder(hostContext).run {
                    setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        UnitSettingsCallback(
                            this@UnitSettingsFragment,
                            0
                        )
                    )
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        UnitSettingsCallback(
                            this@UnitSettingsFragment,
                            1
                        )
                    )
                    setCancelable(false).show()
                }
            } else {
                popBackStack()
            }
            return true
        }
        return false
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // 家庭更新后刷新编辑权限
        if ("multi" == msg.target && Action.UPDATE_HOME_FRAGMENT == msg.action) {
            val settingHome = Business.mSettingHome
            // Edit rights need an existing home whose owner or rightCode equals 1, and a null home
            // gives false.
            val canEdit =
                settingHome?.let { it.owner == 1 || it.rightCode == 1 } ?: false
            cbTime.isEnabled = canEdit

            // Unlike initData, which uses GONE, this hides the chevrons with INVISIBLE, so their
            // layout space stays reserved. This path can also show them again when rights are
            // granted.
            if (canEdit) {
                ivChevron2.visibility = View.VISIBLE
                ivChevron3.visibility = View.VISIBLE
                ivChevron4.visibility = View.VISIBLE
                ivChevron5.visibility = View.VISIBLE
                ivChevron6.visibility = View.VISIBLE
                ivChevron7.visibility = View.VISIBLE
                btnSave.visibility = View.VISIBLE
            } else {
                ivChevron2.visibility = View.INVISIBLE
                ivChevron3.visibility = View.INVISIBLE
                ivChevron4.visibility = View.INVISIBLE
                ivChevron5.visibility = View.INVISIBLE
                ivChevron6.visibility = View.INVISIBLE
                ivChevron7.visibility = View.INVISIBLE
                btnSave.visibility = View.INVISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches this fragment as the presenter's view on every resume. saveSettings
        // dereferences presenter.view with !! and shows its loading dialog through it.
        presenter.view = this
        // Titles are re-read from LocaleText on each resume rather than once in initData.
        tvTitle.text = LocaleText.getText(StringKey.HOME_SETTINGS_UNIT)
        tvTimeTitle.text = LocaleText.getText(StringKey.UNIT_SETTINGS_TIME)
        tvTemperatureTitle.text = LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE)
        tvLengthTitle.text = LocaleText.getText(StringKey.UNIT_SETTINGS_LENGTH)
        tvAirPressureTitle.text = LocaleText.getText(StringKey.UNIT_SETTINGS_AIR_PRESSURE)
        tvVolumeTitle.text = LocaleText.getText(StringKey.UNIT_SETTINGS_VOLUME)
        tvDateTitle.text = LocaleText.getText(StringKey.UNIT_SETTINGS_DATE)
        val settingHome = Business.mSettingHome
        // Only the check box is refreshed here; chevron and save button visibility are set in
        // initData and dealMsg.
        val canEdit = settingHome?.let { it.owner == 1 || it.rightCode == 1 } ?: false
        cbTime.isEnabled = canEdit

    }

    /**
     * Re-encodes the pending flags and date code as two zero-padded hex digits each and compares
     * them, ignoring case, with the loaded string, then checks currency. Example: unit "8103",
     * unitFlags 0x81 and dateFormatCode 3 give "81"+"03" = "8103", so only a currency change would
     * return true.
     */
    fun isUnitChanged(): Boolean {
        return run {
            val unitFlagsStr = unitFlags.toString(16).padStart(2, '0')
            val dateFormatCodeStr =
                dateFormatCode.toString(16).padStart(2, '0')
            unit.uppercase(Locale.ENGLISH) != (unitFlagsStr + dateFormatCodeStr).uppercase(Locale.ENGLISH)
        } || run {
            currentCurrency != savedCurrency
        }
    }

    fun saveSettings() {
        // The change check runs before the 0x80 bit below is recomputed, so a day/month order
        // difference alone does not trigger a request.
        if (!isUnitChanged()) {
            popBackStack()
            return
        }
        val dateFormat: DateFormat = LocaleText.getDateFormat(dateFormatCode)
        // Sets the 0x80 flag when 'd' appears before 'M' in the pattern. Example: "dd/MM/yyyy"
        // gives 0 < 3, so 0x01 becomes 0x81. "MM/dd/yyyy" gives 3 < 0, which is false, so 0x81 and
        // 0x7f gives 0x01. A pattern with an 'M' but no 'd' yields -1 for 'd' and sets the bit.
        if (dateFormat.format.indexOf("d") < dateFormat.format.indexOf("M")
        ){
            unitFlags= unitFlags or 0x80
        }else{
            unitFlags= unitFlags and 0x7f
        }
        val unitFlagsStr = unitFlags.toString(16).padStart(2, '0')
        val dateFormatCodeStr = dateFormatCode.toString(16).padStart(2, '0')

        // This local shadows the field unit, which still holds the previously loaded string after
        // the request is sent.
        val unit = (unitFlagsStr + dateFormatCodeStr).uppercase(Locale.ENGLISH)
        val currency = currentCurrency
        presenter.view?.showLoadingDialog(true)
        // Shows the loading dialog, then posts hid, unit and currency as a JSON body. The
        // subscription is bound through the view's bindAutoDispose. Success goes to a handler
        // given the new unit string and currency, and errors go to a separate ActionConsumer.
        presenter.client.setHome(
            JSONObject().apply {

                // org.json removes a key when put receives null, so with no home the body carries
                // no hid.
                put("hid", Business.mSettingHome?.hid)
                put("unit", unit)
                put("currency", currency)
            }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ).configuration()
            .`as`(presenter.view!!.bindAutoDispose())
            .subscribe(
                ActionConsumer(7, SetHomeResultHandler(presenter, unit, currency, 14)),
                ActionConsumer(8, ActionCallback(presenter, 27))
            )
    }

    override fun initData() {
        // Creates the presenter before onResume attaches the view. requireView() throws
        // IllegalStateException if this runs before the fragment's view exists.
        presenter = RalnolixServicePresenter()
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvTemperature = requireView().findViewById<TextView>(R.id.tv_temperature)
        tvTime = requireView().findViewById<TextView>(R.id.tv_time)
        tvAirPressure = requireView().findViewById<TextView>(R.id.tv_air_pressure)
        tvAirPressureTitle =
            requireView().findViewById(R.id.tv_air_pressure_title)
        tvLength = requireView().findViewById(R.id.tv_length)
        tvLengthTitle = requireView().findViewById(R.id.tv_length_title)
        tvTemperatureTitle =
            requireView().findViewById(R.id.tv_temperature_title)
        tvTimeTitle = requireView().findViewById(R.id.tv_time_title)
        tvVolume = requireView().findViewById(R.id.tv_volume)
        tvVolumeTitle = requireView().findViewById(R.id.tv_volume_title)
        tvDate = requireView().findViewById(R.id.tv_date)
        tvDateTitle = requireView().findViewById(R.id.tv_date_title)

        ivChevron2 = requireView().findViewById(R.id.iv_chevron2)
        ivChevron3 = requireView().findViewById(R.id.iv_chevron3)
        ivChevron4 = requireView().findViewById(R.id.iv_chevron4)
        ivChevron5 = requireView().findViewById(R.id.iv_chevron5)
        ivChevron6 = requireView().findViewById(R.id.iv_chevron6)
        ivChevron7 = requireView().findViewById(R.id.iv_chevron7)
        cbTime = requireView().findViewById(R.id.cb_time)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSave = requireView().findViewById(R.id.btn_save)
        rlAirPressure = requireView().findViewById(R.id.rl_air_pressure)
        rlLength = requireView().findViewById(R.id.rl_length)
        rlTemperature = requireView().findViewById(R.id.rl_temperature)
        val rlTime: RelativeLayout = requireView().findViewById(R.id.rl_time)
        rlVolume = requireView().findViewById(R.id.rl_volume)
        rlDate = requireView().findViewById(R.id.rl_date)
        rlCurrency = requireView().findViewById(R.id.rl_currency)
        tvCurrency = requireView().findViewById(R.id.tv_currency)
        tvCurrencyValue = requireView().findViewById(R.id.tv_currency_value)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        btnSave.applyImportantIcon()

        tvTimeTitle.applyLevel2ControlFont()
        tvDateTitle.applyLevel2ControlFont()
        tvTemperatureTitle.applyLevel2ControlFont()
        tvLengthTitle.applyLevel2ControlFont()
        tvAirPressureTitle.applyLevel2ControlFont()
        tvVolumeTitle.applyLevel2ControlFont()
        tvCurrency.applyLevel2ControlFont()

        tvTime.applyLevel3ContentFont()
        tvDate.applyLevel3TitleFont()
        tvTemperature.applyLevel3TitleFont()
        tvLength.applyLevel3TitleFont()
        tvAirPressure.applyLevel3TitleFont()
        tvVolume.applyLevel3TitleFont()
        tvCurrencyValue.applyLevel3TitleFont()

        cbTime.applyCheckBoxDrawable()

        ivChevron2.applyAuxiliaryIcon()
        ivChevron3.applyAuxiliaryIcon()
        ivChevron4.applyAuxiliaryIcon()
        ivChevron5.applyAuxiliaryIcon()
        ivChevron6.applyAuxiliaryIcon()
        ivChevron7.applyAuxiliaryIcon()

        // Localized unit labels are cached once here and chosen below by the home's setting
        // fields.
        unit24H = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_24H)
        unit12H = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_12H)
        unitCelsius = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_CELSIUS)
        unitFahrenheit = LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        unitLenMm = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MM)
        unitLenIn = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_IN)
        unitAirPressureMPA = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
        unitAirPressureInHg = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
        unitAirPressureMmHg = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
        unitVolumeL = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_L)
        unitVolumeGal = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_GALLON)

        tvCurrency.text = LocaleText.getText(StringKey.HOME_SETTINGS_CURRENCY)
        // savedCurrency is set first and copied into currentCurrency, so the screen starts with no
        // pending change. A missing home gives currency 0.
        savedCurrency = Business.mSettingHome?.currency ?: 0
        currentCurrency = savedCurrency

        // A missing home gives "0000". Short strings are padded on the right, not the left: "A"
        // becomes "A0", so unitFlags is 0xA0 = 160, then "A000" makes dateFormatCode 0. A non-hex
        // pair makes toInt(16) throw NumberFormatException.
        unit = Business.mSettingHome?.unit ?: "0000"
        while (unit.length < 2) {
            unit += "0"
        }
        unitFlags = unit.substring(0, 2).toInt(16)
        while (unit.length < 4) {
            unit += "0"
        }
        dateFormatCode = unit.substring(2, 4).toInt(16)

        val settingHome = Business.mSettingHome
        // Labels come from the home's separate unit fields, not from unitFlags, and a null home
        // falls to the else branch in each check. timeUnit 0 means 24-hour and checks the box.
        if (settingHome?.timeUnit == 0) {
            tvTime.text = unit24H
            cbTime.isChecked = true

        } else {
            tvTime.text = unit12H
            cbTime.isChecked = false
        }
        if (settingHome?.temperatureUnit == 0) {
            tvTemperature.text = unitCelsius
        } else {
            tvTemperature.text = unitFahrenheit
        }
        if (settingHome?.lengthUnit == 0) {
            tvLength.text = unitLenMm
        } else {
            tvLength.text = unitLenIn
        }
        // airPressureUnit 0 shows Pa and 1 shows inHg. Any other value, including a missing home,
        // shows mmHg.
        if (settingHome?.airPressureUnit == 0) {
            tvAirPressure.text = unitAirPressureMPA
        } else if (settingHome?.airPressureUnit == 1) {
            tvAirPressure.text = unitAirPressureInHg
        } else {
            tvAirPressure.text = unitAirPressureMmHg
        }
        if (settingHome?.volumeUnit == 0) {
            tvVolume.text = unitVolumeL
        } else {
            tvVolume.text = unitVolumeGal
        }
        // The date label uses the home's own dateFormat field rather than the dateFormatCode
        // decoded above.
        tvDate.text = LocaleText.getDateFormat(settingHome?.dateFormat).format
        tvCurrencyValue.text = settingHome?.currencySettingDisplay
        val canEdit =
            settingHome?.let { it.owner == 1 || it.rightCode == 1 } ?: false
        // Without edit rights the chevrons are removed from the layout and the save button is
        // hidden. With rights nothing is changed here, so the layout's own visibility stands.
        if (!canEdit) {
            ivChevron2.visibility = View.GONE
            ivChevron3.visibility = View.GONE
            ivChevron4.visibility = View.GONE
            ivChevron5.visibility = View.GONE
            ivChevron6.visibility = View.GONE
            ivChevron7.visibility = View.GONE
            btnSave.visibility = View.INVISIBLE
        }
    }
}
