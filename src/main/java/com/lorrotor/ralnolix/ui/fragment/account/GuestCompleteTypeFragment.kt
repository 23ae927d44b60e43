/*
 * Shows the screen where a guest picks how to complete the account, with a phone tile, an e-mail
 * tile and a back button. initData finds every view, styles it from UiConfigHolder.uiConfig and
 * fills its text through StringResolver. initView then attaches GuestCompleteTypeClickListener
 * instances to the back button and both tiles. The views are lateinit fields set in initData, so
 * initView works only after initData has run.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import app.listener.AccountType
import android.content.res.ColorStateList
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import click.setOnSingleClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.listener.GuestCompleteTypeClickListener
import app.util3.ViewUtils
import theme.applyImportantIcon
import theme.applyMainTitleFont
import theme.applyNavigationIcon
import theme.applyNavigationTitleFont
import ui.getThemeColor

class GuestCompleteTypeFragment : BaseFragment() {
    /**
     * Starts as AccountType.EMAIL; no code in this class assigns it.
     */
    var registerType = AccountType.EMAIL
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var llPhone: LinearLayout
    lateinit var ivPhone: ImageView
    lateinit var tvPhone: TextView
    lateinit var llMail: LinearLayout
    lateinit var ivMail: ImageView
    lateinit var tvMail: TextView


    override fun getLayoutId() = R.layout.fragment_guest_complete_type

    /**
     * Reads btnBack, llPhone and llMail, so calling it before initData throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        // GuestCompleteTypeClickListener: 0 back, 1 phone, any other e-mail; both tiles open
        // GuestCompleteFragment with the chosen type.
        ViewUtils.setClickListener(btnBack, GuestCompleteTypeClickListener(this, 0))
        ViewUtils.setClickListener(llPhone, GuestCompleteTypeClickListener(this, 1))
        ViewUtils.setClickListener(llMail, GuestCompleteTypeClickListener(this, 2))
    }

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tvTitle)
        btnBack = requireView().findViewById(R.id.btnBack)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        llPhone = requireView().findViewById(R.id.llPhone)
        ivPhone = requireView().findViewById(R.id.ivPhone)
        tvPhone = requireView().findViewById(R.id.tvPhone)
        llMail = requireView().findViewById(R.id.llMail)
        ivMail = requireView().findViewById(R.id.ivMail)
        tvMail = requireView().findViewById(R.id.tvMail)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyNavigationIcon()
        tvSubTitle.applyMainTitleFont()
        // The two icons are coloured differently: the phone icon gets a filter in the dark
        // important-icon colour, while the mail icon gets the plain important-icon style.
        ivPhone.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_important_icon_dark)
        ivMail.applyImportantIcon()
        // The tint list has a single entry keyed on state_enabled, which paints the phone tile in
        // the theme colour while it is enabled.
        llPhone.backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(getThemeColor())
        )
        // The mail tile uses the argb of the same dark important-icon colour that the phone icon
        // was filtered with, so the mail background matches the phone icon.
        var color = UiConfigHolder.uiConfig.imageStyle.img_important_icon_dark.colorBean.argb
        llMail.backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(color)
        )
        tvPhone.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title_dark)
        tvMail.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title_dark)
        // All four texts are looked up once, when the views are found, and are not refreshed later
        // in this class.
        tvTitle.text = StringResolver.getText(StringKey.ACCOUNT_COMPLETE)
        tvSubTitle.text = StringResolver.getText(StringKey.GUEST_COMPLETE_SUB_TITLE)
        tvPhone.text = StringResolver.getText(StringKey.COMMON_PHONE_NUMBER)
        tvMail.text = StringResolver.getText(StringKey.COMMON_EMAIL_ADDRESS)
    }
}
