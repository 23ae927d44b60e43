/*
 * Shows a hint screen in the add-device flow: onCreate stores the "MID" argument in mid, and
 * initData looks up six views, styles them, fills their text from LocaleText and hides the
 * select-device button. initView then wires the back, select-device and scan-code buttons to
 * ScanCodeHintClickAction with codes 0, 1 and 2. Because initView reads the lateinit button fields
 * that initData assigns, initData must run first or the access throws
 * UninitializedPropertyAccessException.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import font.FontUtils
import app.gateway.ViewHelpers
import app.sydatia.ScanCodeHintClickAction
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment

class AddDeviceScanCodeHintFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_add_device_scan_code_hint

    /**
     * Holds the "MID" argument, and stays empty when the arguments have no such key.
     */
    var mid: String = ""
    lateinit var btnBack: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var tvHint: TextView
    lateinit var btnSelectDevice: Button
    lateinit var btnScanCode: Button

    /**
     * Each button gets its own ScanCodeHintClickAction carrying this fragment and a distinct code,
     * so one handler type serves all three buttons.
     */
    override fun initView() {
        ClickUtils.setOnClick(btnBack, ScanCodeHintClickAction(this, 0))
        ClickUtils.setOnClick(
            btnSelectDevice,
            ScanCodeHintClickAction(this, 1)
        )
        ClickUtils.setOnClick(
            btnScanCode,
            ScanCodeHintClickAction(this, 2)
        )
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        btnSelectDevice = requireView().findViewById(R.id.btn_select_device)
        btnScanCode = requireView().findViewById(R.id.btn_scan_code)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewHelpers.applyImportantIcon(btnBack)

        ViewUtils.applyMainTitleFont(tvSubTitle)
        FontUtils.applyContentFontStyle(tvHint)
        TextStyleUtils.applyFontStyle(
            btnSelectDevice,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t3
        )
        ViewUtils.applyDisabledButtonStyle(btnScanCode, ViewUtils.getImageTheme())

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvSubTitle.text = LocaleText.getText(StringKey.SCAN_DEVICE_CODE_ALL_HINT)
        tvHint.text = LocaleText.getText(StringKey.DEVICE_CODE_HINT)

        btnSelectDevice.text = LocaleText.getText(StringKey.COMMON_SELECT_DEVICE)
        btnScanCode.text = LocaleText.getText(StringKey.BUTTON_SCAN_CODE_TEXT)
        // The select-device button is styled and labelled above, yet removed from layout here, so
        // only the scan-code button is shown; its click listener is still attached.
        btnSelectDevice.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments; a missing "MID"
        // key yields the empty string.
        mid = requireArguments().getString("MID", "")
    }
}
