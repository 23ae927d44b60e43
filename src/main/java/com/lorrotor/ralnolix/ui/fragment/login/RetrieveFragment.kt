/*
 * Collects the account for the first password-retrieval step. onResume picks the input mode from
 * Business.lastAreaCode: area "86" takes phone numbers or emails as plain text, and any other area
 * takes emails only. Either way, a matching "account" argument prefills the field and enables the
 * send button. onResume also labels the country row from Business data. initData creates the
 * VerificationCodePresenter and assigns every view that initView and onResume later use, so it
 * must run first; onFinish then opens RetrieveVerifyCodeFragment with the account field.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Country
import app.base.FinishCallback
import handlers.FocusChangeHandler
import app.login.handlers.RetrieveClickHandler
import app.view.setOnClick
import app.device3.VerificationCodePresenter
import app.util3.ViewUtils
import app.support.AppUtils
import app.bundle.BundleUtils
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.util2.applyHintColor
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.widget.MultiTextWatcher

// Retrieve-password step 1.
class RetrieveFragment : BaseMvpFragment<VerificationCodePresenter>(), FinishCallback {

    var account = ""
    /**
     * The "account" argument, used only for prefilling; onFinish sends the account field forward
     * instead.
     */
    var initialAccount = ""
    /**
     * Holds DEFAULT_INT until onResume sets 0 for area "86" or 1 otherwise.
     */
    var accountType = DEFAULT_INT

    lateinit var labelView: TextView
    lateinit var backButton: ImageButton
    lateinit var sendCodeButton: Button
    lateinit var clearAccountButton: ImageButton
    lateinit var countryLayout: LinearLayout
    lateinit var accountEditText: EditText
    lateinit var titleView: TextView
    lateinit var countryView: TextView
    lateinit var chevronView: ImageView

    override fun getLayoutId() = R.layout.fragment_retrieve

    override fun initView() {
        countryLayout.setOnClick(RetrieveClickHandler(this, 0))
        sendCodeButton.setOnClick(RetrieveClickHandler(this, 1))
        backButton.setOnClick(RetrieveClickHandler(this, 2))
        accountEditText.addTextChangedListener(MultiTextWatcher(this, 4))
        accountEditText.onFocusChangeListener = FocusChangeHandler(1)
        clearAccountButton.setOnClick(RetrieveClickHandler(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields "", which turns prefilling off.
        initialAccount = requireArguments().getString("account", "")
    }

    override fun onResume() {
        super.onResume()
        // Re-attached on each resume so the presenter's callbacks reach this instance.
        presenter.view = this

        titleView.text = LocaleText.getText(StringKey.RETRIEVE_TITLE)
        sendCodeButton.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)

        // Prefers the country matching Business.isoCode when it has a non-empty area name,
        // otherwise falls back to Business.country. Only code "86" gets a suffix: "86" gives "
        // +86", while "44" gives "".
        val country: Country? = AppUtils.findCountryByIsoCode(Business.isoCode)
        if (country != null && country.areaName.isNotEmpty()) {
            val countryCode = if (country.code == "86") " +" + country.code else ""
            GatewayHelper.setPrefixedText(country.areaName, countryCode, countryView)
        } else {
            val countryCode = if (Business.country.code == "86") " +" + Business.country.code else ""
            GatewayHelper.setPrefixedText(Business.country.areaName, countryCode, countryView)
        }

        if (Business.lastAreaCode == "86") {
            accountType = 0
            accountEditText.hint = LocaleText.getText(StringKey.LOGIN_ACCOUNT)
            // The field is cleared and refilled only when its input type actually changes, so
            // returning with the same area keeps whatever was typed.
            if (accountEditText.inputType != InputType.TYPE_CLASS_TEXT) {
                accountEditText.text.clear()
                accountEditText.inputType = InputType.TYPE_CLASS_TEXT
                // For area "86", both email and phone-shaped initial accounts are prefilled, and
                // the send button is enabled immediately.
                if (initialAccount.isNotEmpty() &&
                    accountEditText.text.length == 0 &&
                    (Patterns.EMAIL_ADDRESS.matcher(initialAccount).matches() || Patterns.PHONE.matcher(initialAccount).matches())
                ) {
                    accountEditText.setText(initialAccount)
                    sendCodeButton.isEnabled = true
                }
            }
        } else {
            accountType = 1
            accountEditText.hint = LocaleText.getText(StringKey.REGISTER_EMAIL)
            if (accountEditText.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                accountEditText.text.clear()
                accountEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                if (initialAccount.isNotEmpty() &&
                    accountEditText.text.length == 0 &&
                    Patterns.EMAIL_ADDRESS.matcher(initialAccount).matches()
                ) {
                    if (accountEditText.text.length == 0) {
                        accountEditText.setText(initialAccount)
                        sendCodeButton.isEnabled = true
                    }
                }
            }
        }
    }

    override fun initData() {
        presenter = VerificationCodePresenter(2, false)

        labelView = requireView().findViewById(R.id.textView2)
        backButton = requireView().findViewById(R.id.btnBack)
        sendCodeButton = requireView().findViewById(R.id.btnSend)
        clearAccountButton = requireView().findViewById(R.id.btnClearAccount)
        countryLayout = requireView().findViewById(R.id.llCountry)
        accountEditText = requireView().findViewById(R.id.etAccount)
        titleView = requireView().findViewById(R.id.tvTitle)
        countryView = requireView().findViewById(R.id.tvCountry)
        chevronView = requireView().findViewById(R.id.ivChevron)

        ViewUtils.applyTitleStyle(titleView)
        BundleUtils.applyCountryStyle(countryView)
        accountEditText.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        accountEditText.applyHintColor(UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        clearAccountButton.applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        ViewUtils.applyButtonStyle(sendCodeButton, ViewUtils.defaultButtonStyle())
        ViewUtils.styleChevron(chevronView)
        ViewUtils.applyBackButtonStyle(backButton)

        // This label comes from the host context's string resources, unlike the LocaleText strings
        // used elsewhere.
        labelView.text = hostContext.getString(R.string.vs_register_title_phone)
        sendCodeButton.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)
    }

    override fun onFinish() {
        // Passes the account field, not initialAccount, as the "account" argument.
        val bundle = Bundle().apply { putString("account", account) }
        val fragment = RetrieveVerifyCodeFragment().apply { arguments = bundle }
        startFragment(fragment)
    }

    companion object {
        /**
         * Starting value of accountType.
         */
        const val DEFAULT_INT = 0
    }
}
