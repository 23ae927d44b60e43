/*
 * Collects a phone number or email address to bind and then opens the code-verification screen.
 * initData reads bindType, the change-account flag and tmpSign from the arguments. onResume then
 * switches the input, title and country row between phone mode (bindType 1) and email mode (any
 * other value). Clicks and text changes go through the BindFragmentClickAction and
 * MultiTextWatcher objects made in initView. The onCancel callback packs the typed account and
 * those arguments into a Bundle for BindVerifyCodeFragment.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import app.widget.MultiTextWatcher
import app.base.InputCallback
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.device3.VerifyCodePresenter
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.TextStyleUtils
import app.bundle.BundleUtils
import app.text2.ViewUtils as TextViewUtils
import app.util3.ViewUtils
import app.format.StringConcat
import app.listener.BindFragmentClickAction
import app.gateway.ViewHelpers
import app.support.AppUtils

class BindFragment : BaseMvpFragment<VerifyCodePresenter>(), InputCallback {
    lateinit var accountInput: EditText
    lateinit var sendCodeButton: Button
    lateinit var clearButton: ImageView
    lateinit var temporaryEmailText: TextView
    lateinit var backButton: ImageView
    lateinit var titleText: TextView
    lateinit var hintText: TextView
    lateinit var countryText: TextView
    lateinit var countryLayout: LinearLayout
    /**
     * Nullable because its id is resolved by name at runtime in initData, and the layout may hold
     * no such view.
     */
    var invalidEmailHintText: TextView? = null
    /**
     * From the "isChangeBindAccount" argument; when true the temporary-email link stays hidden,
     * and the flag is forwarded to the verify screen.
     */
    var changingBindAccount = false
    var tempSign: String = ""
    /**
     * 1 means phone binding, and any other value means email. Only 2 can also show the
     * temporary-email link.
     */
    var bindType = 1

    companion object {
        const val DEFAULT_BIND_STATE = 0
    }

    override fun getLayoutId() = R.layout.fragment_bind_account

    override fun initView() {
        ViewUtils.setOnClick(sendCodeButton, BindFragmentClickAction(this, 0))
        ViewUtils.setOnClick(temporaryEmailText, BindFragmentClickAction(this, 1))
        accountInput.addTextChangedListener(MultiTextWatcher(this, 13))
        ViewUtils.setOnClick(clearButton, BindFragmentClickAction(this, 2))
        ViewUtils.setOnClick(backButton, BindFragmentClickAction(this, 3))
    }

    override fun onResume() {
        super.onResume()
        // A missing user or isocode becomes an empty name. If the lookup then yields null or an
        // entry with an empty areaName, Business.country is shown instead.
        val local = Business.mUser?.isocode ?: ""
        val countryFromUser = AppUtils.findCountryByName(local)
        // The dialing code is only appended for +86
        if (countryFromUser != null && countryFromUser.areaName.isNotEmpty()) {
            // Only code "86" gets a suffix: it yields " +86" after the area name, while code "1"
            // yields an empty suffix and just the name.
            val code = if (countryFromUser.code == "86") StringConcat.concat(" +", countryFromUser.code) else ""
            countryText.apply { GatewayHelper.setPrefixedText(countryFromUser.areaName, code, this) }
        } else {
            val code = if (Business.country.code == "86") StringConcat.concat(" +", Business.country.code) else ""
            countryText.apply { GatewayHelper.setPrefixedText(Business.country.areaName, code, this) }
        }

        if (bindType == 1) {
            accountInput.hint = LocaleText.getText(StringKey.COMMON_PHONE_NUMBER)
            // Text is cleared only when the input type really changes, so typed input survives a
            // resume in the same mode but never carries across modes.
            if (accountInput.inputType != InputType.TYPE_CLASS_PHONE) {
                accountInput.text.clear()
                accountInput.inputType = InputType.TYPE_CLASS_PHONE
            }
            titleText.text = LocaleText.getText(StringKey.BIND_PHONE_NUMBER)
            hintText.visibility = View.GONE
            countryLayout.visibility = View.VISIBLE

        } else {
            accountInput.hint = LocaleText.getText(StringKey.COMMON_EMAIL_ADDRESS)
            if (accountInput.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                accountInput.text.clear()
                accountInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            titleText.text = LocaleText.getText(StringKey.BIND_EMAIL)
            hintText.visibility = View.VISIBLE
            countryLayout.visibility = View.GONE
            // The link needs all three conditions: not arriving from the temporary flow, bindType
            // exactly 2, and not changing an existing binding. It is only ever shown here, never
            // hidden again.
            if (!requireArguments().getBoolean("isFromTemporary", false)) {
                if (bindType == 2 && !changingBindAccount) {
                    temporaryEmailText.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Forwards the raw input text, with no trimming or checks here, together with the arguments
     * this screen received.
     */
    override fun onCancel() {
        val bundle = Bundle().apply {
            putString("account", accountInput.text.toString())
            putBoolean("isChangeBindAccount", changingBindAccount)
            putString("tmpSign", tempSign)
            putInt("bindType", bindType)
        }
        val fragment = BindVerifyCodeFragment()
        fragment.setArguments(bundle)
        startFragment(fragment)
    }

    override fun onTextChanged(token: String) {}

    override fun initData() {
        presenter = VerifyCodePresenter(2, false)
        presenter.mView = this

        accountInput = requireView().findViewById(R.id.et_bind_account_content)
        sendCodeButton = requireView().findViewById(R.id.bt_send)
        clearButton = requireView().findViewById(R.id.iv_email_clear)
        backButton = requireView().findViewById(R.id.iv_bind_account_back)
        titleText = requireView().findViewById(R.id.tv_bind_account_select_country)
        hintText = requireView().findViewById(R.id.tv_bind_account_email_hint)
        countryLayout = requireView().findViewById(R.id.ll_bind_account_select_country)
        countryText = requireView().findViewById(R.id.tv_bind_account_default_country)
        temporaryEmailText = requireView().findViewById(R.id.tv_temporary_email)
        // getIdentifier returns 0 when the host package has no id named tvInvalidEmailHint. The
        // following lookup is then expected to find no view, which is why later uses are
        // null-aware.
        val invalidHintId = hostContext.resources.getIdentifier("tvInvalidEmailHint", "id", hostContext.packageName)
        invalidEmailHintText = requireView().findViewById(invalidHintId)

        TextViewUtils.applyMainTitleFont(titleText)
        TextViewUtils.applyLevel3ContentFont(hintText)
        BundleUtils.applyCountryStyle(countryText)
        TextStyleUtils.applyFontStyle(accountInput, UiConfigHolder.getConfig().fontStyle.level_2_title)
        TextStyleUtils.applyHintColor(accountInput, UiConfigHolder.getConfig().fontStyle.level_2_content)
        // The send button starts in the disabled look.
        TextViewUtils.applyDisabledButtonStyle(sendCodeButton, TextViewUtils.getImageTheme())
        TextViewUtils.applyAuxiliaryIcon(clearButton)
        ViewHelpers.applyImportantIcon(backButton)
        TextViewUtils.applyLevel4TitleFont(temporaryEmailText)
        invalidEmailHintText?.let { TextViewUtils.applyLevel3ContentFont(it) }

        // Each argument has a default, false, "" and 1, so a bundle lacking these keys opens as a
        // fresh phone binding.
        changingBindAccount = requireArguments().getBoolean("isChangeBindAccount", false)
        tempSign = requireArguments().getString("tmpSign", "")
        requireArguments().getString("account", "")
        bindType = requireArguments().getInt("bindType", 1)

        sendCodeButton.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)
        hintText.text = LocaleText.getText(StringKey.CHANGE_EMAIL_HINT)
        temporaryEmailText.text = LocaleText.getText(StringKey.COMMON_TEMPORARY_EMAIL)
        // Skipped when the hint view was not found.
        invalidEmailHintText?.text = LocaleText.getText(StringKey.EMAIL_FORMAT_ERR_HINT)
    }
}
