/*
 * Shows which target a device share goes to and asks for a share name before moving on. onCreate
 * takes the DeviceShareInfo from the "data" argument. initData binds and styles the views and
 * writes the localized labels plus the share's home name. initView then attaches one click handler
 * class to the back button, the name row and the next button, told apart by the indices 0, 1 and
 * 2.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import app.device.handler.DeviceSharePropertyInfoClickHandler
import text.TextStyles
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

class DeviceSharePropertyInfoFragment : BaseFragment() {
    companion object {
        const val REQUEST_CODE = 0
    }

    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var tvPropertyTitle: TextView
    lateinit var tvPropertyName: TextView
    lateinit var rlName: RelativeLayout
    lateinit var tvNameTitle: TextView
    lateinit var tvName: TextView
    lateinit var ivChevron: ImageView
    lateinit var btnNext: Button

    /**
     * Set in onCreate only when the arguments hold "data", and initData reads shareHomeName from
     * it, so that argument is required for this screen.
     */
    lateinit var homeShareInfo: DeviceShareInfo

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_share_property_info
    }

    /**
     * Uses views assigned in initData, so that method has to run first.
     */
    override fun initView() {
        ClickUtils.setOnSingleClick(btnBack, DeviceSharePropertyInfoClickHandler(this, 0))
        ClickUtils.setOnSingleClick(rlName, DeviceSharePropertyInfoClickHandler(this, 1))
        ClickUtils.setOnSingleClick(btnNext, DeviceSharePropertyInfoClickHandler(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareInfo = requireArguments().getParcelable<DeviceShareInfo>("data") ?: return
        this.homeShareInfo = shareInfo
    }

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvPropertyTitle = requireView().findViewById(R.id.tv_property_title)
        tvPropertyName = requireView().findViewById(R.id.tv_property_name)
        rlName = requireView().findViewById(R.id.rl_name)
        tvNameTitle = requireView().findViewById(R.id.tv_name_title)
        tvName = requireView().findViewById(R.id.tv_name)
        ivChevron = requireView().findViewById(R.id.iv_chevron)
        btnNext = requireView().findViewById(R.id.btn_next)

        ViewUtils.applyNavigationTitleFont(tvTitle)

        ViewUtils.applyImportantIcon(btnBack)

        TextStyles.applyItemTitleFont(tvPropertyTitle)
        ViewUtils.applyLevel3TitleFont(tvPropertyName)

        TextStyles.applyItemTitleFont(tvNameTitle)
        ViewUtils.applyLevel3TitleFont(tvName)
        // The name field shows a hint until it has text, drawn in the auxiliary text color from
        // the UI config.
        UiConfigUtils.applyHintColor(tvName, UiConfigHolder.getConfig().fontStyle.auxiliary_text_t2)

        ViewUtils.applyAuxiliaryIcon(ivChevron)

        // The next button starts in the disabled style.
        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.getImageTheme())

        // The screen title and the name row's label use the same localized string.
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_NAME)
        tvPropertyTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_TARGET)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_NAME)
        tvName.hint = LocaleText.getText(StringKey.DEVICE_SHARE_NAME_HINT)
        tvPropertyName.text = homeShareInfo.shareHomeName
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
    }
}
