/*
 * Lets a signed-in user choose whether a verification code for resetting the password goes to the
 * phone or the email on Business.mUser, then moves on to the code entry screen. initView creates
 * the presenter, looks up every view, styles them and fills the phone and email rows from the
 * user. initListener attaches the send, back and row handlers, so it must run after initView. The
 * phoneSelected flag starts on phone and falls back to email only when the user has no phone.
 * onFinish, from FinishCallback, passes account on to BindAccountRetrieveVerifyCodeFragment.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.base.FinishCallback
import click.ClickUtils
import app.device3.VerificationCodePresenter
import app.login.handlers.AccountTypeClickListener
import app.login.handlers.BindAccountRetrieveAction
import app.util2.TextStyleUtils
import app.support.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindAccountRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.widget.HGImageButton

class BindAccountRetrieveFragment : BaseMvpFragment<VerificationCodePresenter>(),
    FinishCallback {

    lateinit var textEmail: TextView
    lateinit var textPhone: TextView
    lateinit var btnSendCode: Button
    lateinit var tvTitle: TextView
    lateinit var btnBack: HGImageButton
    lateinit var llEmail: View
    lateinit var llPhone: View
    lateinit var ivEmailIcon: ImageView
    lateinit var ivPhoneIcon: ImageView
    lateinit var imgPhoneSelected: CheckBox
    lateinit var imgEmailSelected: CheckBox
    lateinit var txtForgotPasswordHint: TextView

    /**
     * True means the phone row is the chosen one. initView sets it false only when the user has an
     * email but no phone; with neither, it stays true.
     */
    var phoneSelected = true
    /**
     * Sent to the next fragment under the "account" key. In this class it is only ever the empty
     * string it starts as, so any other value must be written before onFinish runs.
     */
    var account = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_account_retrieve
    }

    override fun initListener() {
        // Both buttons and both rows get handlers built with this fragment and an index of 0 or 1.
        // These lateinit views are assigned in initView, so running this first throws
        // UninitializedPropertyAccessException.
        ClickUtils.setOnClick(btnSendCode, BindAccountRetrieveAction(this, 0))
        llPhone.setOnClickListener(AccountTypeClickListener(this, 0))
        llEmail.setOnClickListener(AccountTypeClickListener(this, 1))
        ClickUtils.setOnClick(btnBack, BindAccountRetrieveAction(this, 1))
    }

    override fun initView() {
        presenter = VerificationCodePresenter(2, false)
        presenter.view = this
        textEmail = requireView().findViewById(R.id.textEmail)
        textPhone = requireView().findViewById(R.id.textPhone)
        btnSendCode = requireView().findViewById(R.id.btnSendCode)
        llEmail = requireView().findViewById(R.id.indicatorSelect_email)
        llPhone = requireView().findViewById(R.id.indicatorSelect_phone)
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        txtForgotPasswordHint = requireView().findViewById(R.id.txtForgotPasswordHint)
        ivPhoneIcon = requireView().findViewById(R.id.ivPhoneIcon)
        ivEmailIcon = requireView().findViewById(R.id.ivEmailIcon)
        imgPhoneSelected = requireView().findViewById(R.id.imgPhoneSelected)
        imgEmailSelected = requireView().findViewById(R.id.imgEmailSelected)

        ViewUtils.applyMainTitleFont(tvTitle)
        UiConfigUtils.applyImageStyle(btnBack, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
        UiConfigUtils.applyImageStyle(ivPhoneIcon, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyImageStyle(ivEmailIcon, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyCheckBoxStyle(
            imgPhoneSelected,
            ViewUtils.getImageTheme(),
            UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
        )
        UiConfigUtils.applyCheckBoxStyle(
            imgEmailSelected,
            ViewUtils.getImageTheme(),
            UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
        )
        TextStyleUtils.applyCategoryTitleFont(textEmail)
        TextStyleUtils.applyCategoryTitleFont(textPhone)
        // The send button starts in the disabled style, and no code in this class restyles it.
        ViewUtils.applyDisabledButtonStyle(btnSendCode, ViewUtils.getImageTheme())
        ViewUtils.applyLevel3ContentFont(txtForgotPasswordHint)

        // Each row is made visible only when the user has that contact value; otherwise it keeps
        // the visibility from the layout. A null mUser counts as empty for both.
        if (!Business.mUser?.phone.isNullOrEmpty()) {
            llPhone.visibility = View.VISIBLE
            phoneSelected = true
            imgPhoneSelected.isChecked = true
            // This is derived from phoneSelected rather than written as a literal, so the two
            // boxes end up opposite.
            imgEmailSelected.isChecked = !phoneSelected
            // An empty area code is taken from the country of the user's ISO code
            val areaCode = Business.mUser?.let { user ->
                user.areaCode?.takeIf { it.isNotEmpty() }
                    ?: AppUtils.findCountryByName(user.isocode ?: "")?.code
            } ?: AppUtils.findCountryByName(Business.mUser?.isocode ?: "")?.code
            // With area code 44 and phone 12345678 this shows 44-12345678. If neither the user's
            // area code nor the ISO lookup gives one, the bare phone number is shown.
            textPhone.text = if (areaCode.isNullOrEmpty()) Business.mUser?.phone else areaCode + "-" + Business.mUser?.phone
        }
        if (!Business.mUser?.email.isNullOrEmpty()) {
            llEmail.visibility = View.VISIBLE
            textEmail.text = Business.mUser?.email
            // Phone keeps priority: the selection moves to email only when there is no phone
            // number to offer.
            if (Business.mUser?.phone.isNullOrEmpty()) {
                phoneSelected = false
                imgPhoneSelected.isChecked = false
                imgEmailSelected.isChecked = !phoneSelected
            }
        }
        tvTitle.text = LocaleText.getText(StringKey.LOGIN_FORGET_PWD)
        txtForgotPasswordHint.text =
            LocaleText.getText(StringKey.CHOOSE_METHOD_RECEIVE_CODE_HINT)
        btnSendCode.text = LocaleText.getText(StringKey.REGISTER_SEND_CODE)

    }

    /**
     * Builds the arguments bundle, attaches it to a new BindAccountRetrieveVerifyCodeFragment and
     * opens that fragment through startFragment.
     */
    override fun onFinish() {
        val bundle = Bundle().apply {
            putString("account", account)
        }
        val selectHCSDeviceFragment = BindAccountRetrieveVerifyCodeFragment()
        selectHCSDeviceFragment.arguments = bundle
        this@BindAccountRetrieveFragment.startFragment(selectHCSDeviceFragment)
    }
}
