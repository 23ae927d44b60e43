/*
 * Runs the first sign-up screen, where the user picks a region, enters a phone number or an email
 * address and ticks the policy box before asking for a code. initView reads views that initData
 * assigns, so initData has to run first or the lateinit properties throw. initView gives each
 * control an external handler object that holds this fragment and an integer mode. onResume
 * re-attaches the presenter view, refreshes the localized labels, restores the checkbox from
 * policyChecked and uses the area code in Business to choose phone mode or email mode.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.content.Intent
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.EmptyMarkerAn
import app.login.handlers.RegisterAccountClick
import app.login.handlers.RegisterAgreementSpan
import app.login.handlers.RegisterPrivacySpan
import app.text.CheckedChangeHandler
import app.util3.ViewUtils
import app.ui.listeners.FocusChangeListener
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.widget.MultiTextWatcher
import app.util2.AppUtils
import app.device3.ReceiverPresenterAlt
import app.util2.StyleUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.bundle.BundleUtils

class RegisterFragment : BaseMvpFragment<ReceiverPresenterAlt>(), EmptyMarkerAn {
    /**
     * Written in this class only by onResume, from Business.lastAreaCode.
     */
    var accountType = 0//0手机号 1邮箱
    /**
     * No code in this class assigns it; onResume copies it into cbPolicy each time the screen
     * resumes.
     */
    var policyChecked:Boolean = false
    lateinit var backButton: ImageButton
    lateinit var sendCodeButton: Button
    lateinit var clearAccountButton: ImageButton
    lateinit var countryLayout: LinearLayout
    lateinit var etAccount: EditText
    lateinit var countryText: TextView
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var cbPolicy: CheckBox
    lateinit var agreementText: TextView
    lateinit var chevronImage: ImageView
    /**
     * Nullable, unlike the other views, so every use goes through a safe call.
     */
    var errorText: TextView? = null
    @JvmField var account = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun initView() {
        // RegisterAccountClick's modes: 0 region list, 1 send the code, 2 back, any other clears the
        // account.
        ViewUtils.setClickListener(countryLayout, RegisterAccountClick(this, 0))
        ViewUtils.setClickListener(sendCodeButton, RegisterAccountClick(this, 1))
        ViewUtils.setClickListener(backButton, RegisterAccountClick(this, 2))
        ViewUtils.setClickListener(clearAccountButton, RegisterAccountClick(this, 3))
        etAccount.addTextChangedListener(MultiTextWatcher(this, 2))
        etAccount.onFocusChangeListener = FocusChangeListener(this, 2)

        cbPolicy.setOnCheckedChangeListener(CheckedChangeHandler(this, 6))
    }

    /**
     * Runs on every resume, so the labels, the region text and the input mode are worked out again
     * from Business each time the screen is shown.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        // 设置国际化文本
        titleText.text = LocaleText.getText(StringKey.REGISTER_TITLE)
        subtitleText.text = LocaleText.getText(StringKey.REGISTER_SMALL_TITLE)
        sendCodeButton.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)
        etAccount.hint = LocaleText.getText(StringKey.LOGIN_ACCOUNT)

        Logger2.logError(tag,"hasCheck:"+policyChecked)
        cbPolicy.isChecked = policyChecked

        // Prefers the country found by Business.isoCode and falls back to Business.country when
        // there is no match or its area name is empty.
        val tmpAreaModel =
            AppUtils.findCountryByIsoCode(Business.isoCode)
        if (tmpAreaModel != null && tmpAreaModel.areaName.isNotEmpty()) {
            // A suffix is added only for code "86", which gives " +86"; any other code, such as
            // "1", gives an empty suffix, so only the area name appears.
            val code = if (tmpAreaModel.code == "86") " +${tmpAreaModel.code}" else ""
            GatewayHelper.setPrefixedText(tmpAreaModel.areaName, code, countryText)
        } else {
            val code = if (Business.country.code == "86") " +${Business.country.code}" else ""
            GatewayHelper.setPrefixedText(Business.country.areaName, code, countryText)
        }
        // 根据Business中的区号来设置输入类型
        if (Business.lastAreaCode == "86") {
            // Area code "86" selects phone mode (accountType 0); any other value, including an
            // empty one, selects email mode.
            accountType = 0
            etAccount.hint = LocaleText.getText(StringKey.LOGIN_ACCOUNT)
            // The field is cleared only when its input type really changes, so text typed in the
            // current mode survives a resume, while a switch between modes discards the old entry.
            if (etAccount.inputType != InputType.TYPE_CLASS_TEXT) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_TEXT
            }
        } else {
            accountType = 1
            etAccount.hint = LocaleText.getText(StringKey.REGISTER_EMAIL)
            // The check compares against the exact combined flags, so any other input type counts
            // as a change and clears the field.
            if (etAccount.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }
    }

    /**
     * Creates the presenter and resolves every view through requireView(), so it needs the
     * fragment's view to exist. It also builds the policy sentence, which nothing else in this
     * class rewrites.
     */
    override fun initData() {
        presenter = ReceiverPresenterAlt(2, false)
        errorText = requireView().findViewById(R.id.tv_err)
        backButton = requireView().findViewById(R.id.btn_back)
        sendCodeButton = requireView().findViewById(R.id.btn_sendcode)
        clearAccountButton = requireView().findViewById(R.id.btn_clear_account)
        countryLayout = requireView().findViewById(R.id.ll_country)
        etAccount = requireView().findViewById(R.id.et_account)
        countryText = requireView().findViewById(R.id.tv_country)
        titleText = requireView().findViewById(R.id.tv_title)
        subtitleText = requireView().findViewById(R.id.tv_register_small_title)
        // 控件初始化
        cbPolicy = requireView().findViewById(R.id.cb_policy)
        agreementText = requireView().findViewById(R.id.tv_agreement)
        chevronImage = requireView().findViewById(R.id.ic_chevron_right)

        // 使用动态样式管理工具应用样式
        StyleUtils.applyMainTitleFont(titleText)
        BundleUtils.applyTextStyle(countryText)
        TextStyleUtils.applyFontStyle(etAccount, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        TextStyleUtils.applyHintColor(etAccount, UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        StyleUtils.applyAuxiliaryIcon(chevronImage)
        TextStyleUtils.applyColorFilter(clearAccountButton, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        StyleUtils.applyDisabledButtonStyle(sendCodeButton, StyleUtils.getImageTheme())
        StyleUtils.applyLevel3ContentFont(agreementText)
        StyleUtils.applyImportantIcon(backButton)
        TextStyleUtils.applyButtonTint(cbPolicy, StyleUtils.getImageTheme(), UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        errorText?.let { StyleUtils.applyLevel3ContentFont(it) }

        // 设置国际化文本
        sendCodeButton.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)
        errorText?.text = LocaleText.getText(StringKey.EMAIL_FORMAT_ERR_HINT)

        // 处理协议文本
        val style = SpannableStringBuilder()
        val agreement = LocaleText.getText(StringKey.USER_AGREEMENT_TITLE)
        val privacy = LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE)

        // 格式化协议文本
        val fullText = String.format(LocaleText.getText(StringKey.LOGIN_POLICY_HINT), agreement, privacy)
        style.append(fullText)

        // indexOf returns the first match. With the pattern "Agree to %s and %s" and the titles
        // "Terms" and "Privacy", fullText is "Agree to Terms and Privacy", agreementIndex is 9
        // (span 9..14) and privacyIndex is 19 (span 19..26).
        val agreementIndex = fullText.indexOf(agreement)
        val privacyIndex = fullText.indexOf(privacy)

        // -1 means the title is absent, and setting a span at a negative start would throw, so
        // that span is left out.
        if (agreementIndex > -1) {
            val agreementSpan = RegisterAgreementSpan(this)
            style.setSpan(agreementSpan, agreementIndex, agreementIndex + agreement.length, 0)
        }
        if (privacyIndex > -1) {
            val privacySpan = RegisterPrivacySpan(this)
            style.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length, 0)
        }

        // LinkMovementMethod routes taps on the text to any clickable spans; without it those
        // spans get no clicks.
        agreementText.movementMethod = LinkMovementMethod.getInstance()
        // BufferType.SPANNABLE keeps the spans attached to the displayed text.
        agreementText.setText(style, TextView.BufferType.SPANNABLE)
    }

    companion object {
        const val INIT_FLAG = 0
    }
}
