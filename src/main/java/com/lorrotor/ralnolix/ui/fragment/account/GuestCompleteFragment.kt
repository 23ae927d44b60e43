/*
 * Collects the account used to complete a guest profile, either a phone number or an email address
 * depending on the AccountType passed under "type". initData creates the
 * VerificationCodePresenter, finds the views and styles them, and initView attaches
 * GuestCompleteClickListener instances, a MultiTextWatcher and a FocusChangeHandler. On each
 * resume the presenter is rebound to this fragment and the localized texts are set. The country
 * label is filled with an optional area-code suffix, and the account field's hint and input type
 * are switched to match the type. When onFinish runs, the current account and type are passed to a
 * new GuestCompleteVerifyCodeFragment, which is started as the next screen.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import click.ClickUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Country
import app.bundle.BundleUtils
import app.base.FinishCallback
import handlers.FocusChangeHandler
import app.listener.AccountType
import app.listener.GuestCompleteClickListener
import app.support.AppUtils
import app.device3.VerificationCodePresenter
import app.util3.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.widget.MultiTextWatcher

class GuestCompleteFragment : BaseMvpFragment<VerificationCodePresenter>(), FinishCallback {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var textView2: TextView
    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var tvCountry: TextView
    lateinit var etAccount: EditText
    lateinit var btnClearAccount: ImageButton
    lateinit var btnCode: Button

    /**
     * Overwritten in onCreate from the arguments; EMAIL holds only until then.
     */
    var accountType: AccountType = AccountType.EMAIL
    /**
     * Sent as the "account" argument in onFinish, so it must hold the entered account by the time
     * that callback runs.
     */
    var account: String = ""
    val prefillAccount: String = ""

    override fun onFinish() {
        // The next fragment gets the keys "account" and "type". "type" is the same key onCreate
        // reads here, so the AccountType is carried unchanged down the flow.
        val accountCompleteBindFragment = GuestCompleteVerifyCodeFragment().apply {
            arguments = Bundle().apply {
                putString("account", this@GuestCompleteFragment.account)
                putSerializable("type", this@GuestCompleteFragment.accountType)
            }
        }
        startFragment(accountCompleteBindFragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.guest_complete_fragment
    }

    override fun initView() {
        ClickUtils.setClickListener(btnCode, GuestCompleteClickListener(this, 0))
        ClickUtils.setClickListener(btnBack, GuestCompleteClickListener(this, 1))
        etAccount.addTextChangedListener(MultiTextWatcher(this, 17))
        etAccount.onFocusChangeListener = FocusChangeHandler(3)
        ClickUtils.setClickListener(btnClearAccount, GuestCompleteClickListener(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments() throws IllegalStateException when the fragment has no arguments. The
        // cast fails when "type" is missing or not an AccountType, so whoever creates this
        // fragment must supply it.
        accountType = requireArguments().getSerializable("type") as AccountType
    }

    override fun onResume() {
        super.onResume()
        // presenter is assigned only in initData, so initData must have run before the first
        // resume.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.ACCOUNT_COMPLETE)
        btnCode.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)
        val business = Business
        // The country is looked up from Business.isoCode first. If there is no match, or its area
        // name is empty, Business.country is used instead. Only code "86" gets a suffix: code "86"
        // yields " +86", while any other code leaves areaCode empty and just the area name is
        // passed on.
        val country: Country? = AppUtils.findCountryByIsoCode(business.isoCode)
        var areaCode = ""
        if (country != null && country.areaName.length > 0) {
            if (country.code == "86") {
                areaCode = " +${country.code}"
            }
            GatewayHelper.setPrefixedText(country.areaName, areaCode, tvCountry)
        } else {
            if (business.country.code == "86") {
                areaCode = " +${business.country.code}"
            }
            GatewayHelper.setPrefixedText(business.country.areaName, areaCode, tvCountry)
        }
        val trim = prefillAccount
        // The field is cleared and retyped only when its input type differs from the one needed.
        // On the first PHONE resume the type becomes TYPE_CLASS_PHONE and the text is cleared. On
        // later resumes the type already matches, so the user's typed text survives.
        if (accountType == AccountType.PHONE) {
            etAccount.hint = LocaleText.getText(StringKey.COMMON_PHONE_NUMBER)
            if (etAccount.inputType != InputType.TYPE_CLASS_PHONE) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_PHONE
                // A prefill is written only when the string is non-empty, the field is empty and
                // the string matches the platform phone pattern. Writing it also enables the
                // send-code button.
                if (trim.isNotEmpty() && etAccount.text.isEmpty() && Patterns.PHONE.matcher(
                        trim
                    ).matches()
                ) {
                    etAccount.setText(trim)
                    btnCode.isEnabled = true
                }
            }
        } else {
            etAccount.hint = LocaleText.getText(StringKey.COMMON_EMAIL_ADDRESS)
            if (etAccount.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                // Same rule for email: the prefill must match Patterns.EMAIL_ADDRESS before it is
                // written and the button enabled.
                if (trim.isNotEmpty() && etAccount.text.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(
                        trim
                    ).matches()
                    && etAccount.text.isEmpty()
                ) {
                    etAccount.setText(trim)
                    btnCode.isEnabled = true
                }
            }
        }
    }

    override fun initData() {
        // The presenter is built with the arguments 2 and false as given, and it is connected to
        // this view only in onResume.
        presenter = VerificationCodePresenter(2, false)
        textView2 = requireView().findViewById(R.id.guest_complete_subtitle_tv)
        btnBack = requireView().findViewById(R.id.iv_back)
        btnCode = requireView().findViewById(R.id.code_btn)
        btnClearAccount = requireView().findViewById(R.id.account_clear_btn)
        val accountLayout: LinearLayout = requireView().findViewById(R.id.guest_complete_account_container_ll)
        etAccount = requireView().findViewById(R.id.account_et)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvCountry = requireView().findViewById(R.id.guest_complete_country_code_tv)
        ViewUtils.applyMainTitleFont(tvTitle)
        BundleUtils.applyTextStyle(tvCountry)
        UiConfigUtils.applyFontStyle(etAccount, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etAccount, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        UiConfigUtils.applyColorFilter(btnClearAccount, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        // Send-code starts in the disabled style; within this class, only the prefill branches of
        // onResume enable it.
        ViewUtils.applyDisabledButtonStyle(btnCode, ViewUtils.imageTheme)
        ViewUtils.applyImportantIcon(btnBack)
        // This subtitle comes from Android string resources, not LocaleText, so it is set once
        // here and not refreshed on resume.
        textView2.text = hostContext.getString(R.string.guest_fill_in_your_account_tips)
        btnCode.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)
    }
}
