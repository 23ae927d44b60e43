/*
 * Lets the user pick the display language of a weather sensor sub-device and send it to the
 * gateway. onCreate resolves the main and sub devices from the MID argument and records the
 * sensor's current language in originalLanguage. initData then builds the language list and marks
 * the entry whose code matches that value. The back key and saveLanguageIfChanged both compare the
 * stored sensor value with originalLanguage. When they match the screen just goes back; otherwise
 * the back key asks whether to save, and saveLanguageIfChanged sends a new parameter through
 * SubDeviceParamPresenter.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

import app.device.hcs.FragmentItemSelectListener
import app.ui.adapter.LanguageAdapter
import app.ui.devicestyle.LanguageActionListener
import app.base.DeviceActionCallbackB
import app.device3.SubDeviceParamPresenter
import app.util3.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Language
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class HWS388WRFLanguageFragment: BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB {
    private var mainDevice: MainDevice? = null
    /**
     * Stays null when no main device is found, so every use below goes through a safe call or a
     * default.
     */
    private var subDevice: SubDevice? = null

    private val subDeviceIndex = 1

    private var deviceMid: String = ""

    private lateinit var languageList: ListView
    private lateinit var backButton: ImageButton
    private lateinit var titleView: TextView
    private lateinit var saveButton: ImageButton

    lateinit var languageAdapter: LanguageAdapter
    val languages = ArrayList<Language>()
    /**
     * Numeric language code; it is matched against the string codes of the Language entries and
     * compared with the device's stored value to detect an unsaved change.
     */
    var originalLanguage: Int = DEFAULT_INDEX


    override fun getLayoutId(): Int {
        return R.layout.fragment_ws388_language
    }

    /**
     * Uses the views assigned in initData, so initData must have run first; otherwise reading
     * these lateinit fields throws.
     */
    override fun initView() {
        ViewUtils.setOnClick(backButton, LanguageActionListener(this, 2))
        ViewUtils.setOnClick(saveButton, LanguageActionListener(this, 3))
        ViewUtils.setOnItemSelect(languageList, FragmentItemSelectListener(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        mainDevice = Business.getMainDevice(deviceMid)

        // With no main device the host activity is closed and subDevice stays null, so
        // originalLanguage falls back to DEFAULT_INDEX (0).
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(deviceMid, subDeviceIndex)
        }

        originalLanguage = subDevice?.weatherSensorLanguage ?: DEFAULT_INDEX
    }

    override fun initData() {
        presenter = SubDeviceParamPresenter()
        presenter?.view = this

        // 找到视图并缓存它们
        languageList = requireView().findViewById(R.id.language_list)
        backButton = requireView().findViewById(R.id.ib_back)
        titleView = requireView().findViewById(R.id.title)
        saveButton = requireView().findViewById(R.id.save_btn)

        TextViewUtils.applyNavigationTitleFont(titleView)
        TextViewUtils.applyImportantIcon(backButton)
        TextViewUtils.applyImportantIcon(saveButton)

        titleView.text = LocaleText.getText(StringKey.LCD_LANGUAGE)

        // Codes are the strings "0" upward in list order, so a code equals the entry's position in
        // languages.
        languages.add(Language("English", "0"))
        languages.add(Language("Français", "1"))
        languages.add(Language("Deutsche", "2"))
        languages.add(Language("Italiano", "3"))
        languages.add(Language("Español", "4"))
        languages.add(Language("Dansk", "5"))
        languages.add(Language("Nederlands", "6"))

        subDevice?.let {
            // The extra codes 7 to 14 exist only for sensors that report newLCDLangSupport;
            // without it the list stops at code 6.
            if (it.newLCDLangSupport) {
                languages.add(Language("Português", "7"))
                languages.add(Language("Norge", "8"))
                languages.add(Language("Svenska", "9"))
                languages.add(Language("Polski", "10"))
                languages.add(Language("Suomi", "11"))
                languages.add(Language("Čeština", "12"))
                languages.add(Language("Magyar", "13"))
                languages.add(Language("Русский язык", "14"))
            }
        }

        // Example: originalLanguage 3 marks only "Italiano". A stored value of 9 on a sensor
        // without newLCDLangSupport matches no entry, so nothing is marked.
        for (language in languages) {
            language.isSelected = (language.code == originalLanguage.toString())
        }

        languageAdapter = LanguageAdapter(hostContext, languages, 3)
        languageList.adapter = languageAdapter
    }

    override fun onResume() {
        super.onResume()
        // Sets the presenter's view again on each resume so presenter callbacks reach this
        // instance.
        presenter?.view = this
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Both values come from the same field in onCreate, so they differ only if
                // originalLanguage or the sub-device's stored value changes afterwards.
                if ((subDevice?.weatherSensorLanguage ?: 0) != originalLanguage) {
                    val saveDialog = DialogBuilder(hostContext)
                    saveDialog.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    saveDialog.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        LanguageActionListener(this, 0)
                    )
                    saveDialog.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        LanguageActionListener(this, 1)
                    )
                    saveDialog.setCancelable(false).show()
                } else {
                    goBack()
                }
                // Returning true consumes the back key in both branches; other keys return false
                // and keep their default handling.
                return true
            }
            else -> {

            }
        }
        return false
    }

    /**
     * These DeviceActionCallbackB callbacks are empty, so this screen ignores name, mode, retry,
     * connect, disconnect and cancel events.
     */
    override fun onNameChanged(name: String) {

    }

    override fun onModeChanged(mode: Int) {

    }

    override fun onRetry() {

    }

    override fun onConnect() {

    }

    override fun onDisconnect() {

    }

    override fun onCancel() {

    }

    fun saveLanguageIfChanged() {
        // Sends only when the chosen value differs from the stored one; if nothing changed, the
        // screen just goes back.
        if ((subDevice?.weatherSensorLanguage ?: 0) != originalLanguage) {
            subDevice?.let {
                // The new language is written to a copy's parameter rather than to the stored
                // sub-device, and the original is passed alongside the copy's param to the
                // presenter.
                val copyDevice = it.copy()
                copyDevice.setWeatherSensorLanguageParam(originalLanguage)
                presenter?.sendSubDeviceParam(
                    GatewayHelper.currentHomeId(Business),
                    mainDevice!!.iotId,
                    copyDevice.param,
                    it
                )
            }
        } else {
            goBack()
        }
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }
}
