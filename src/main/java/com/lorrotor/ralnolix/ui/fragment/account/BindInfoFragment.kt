/*
 * Shows the phone number or email address the signed-in user has bound, chosen by the "bindType"
 * argument (1 for phone, anything else for email), and offers change, back and unbind actions.
 * initData finds the views, styles them, reads the "account" and "bindType" arguments and fills
 * the texts from the cached Business.mUser. initView then attaches click actions to those views.
 * initView reads the views and bindType that initData sets, so it must run after initData.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.base.EmptyMarkerAm
import app.ble2.ActionDispatcher
import click.ClickUtils
import app.device3.ApiClientStateHolder
import app.gateway.ViewHelpers
import app.listener.BindInfoClickAction
import app.support.AppUtils
import app.text2.ViewUtils
import app.bundle.BundleUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment

class BindInfoFragment : BaseMvpFragment<ApiClientStateHolder>(), EmptyMarkerAm {

    private lateinit var txtBindEmail: TextView
    private lateinit var btnChangeEmail: Button
    private lateinit var txtUnbind: TextView
    private lateinit var txtTitle: TextView
    var account: String? = null
    /**
     * 1 means phone and any other value means email; initData overwrites it from the arguments,
     * again defaulting to 1.
     */
    var bindType = 1
    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var txtChangeEmailHint: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_email
    }

    override fun initView() {
        ClickUtils.setOnClick(btnChangeEmail, BindInfoClickAction(this, 0))
        ClickUtils.setOnClick(btnBack, BindInfoClickAction(this, 1))

        // The hint is computed once and passed into the unbind click handler, so a later change to
        // bindType does not reach it.
        var msg = if (bindType == 1){
            StringResolver.getText(StringKey.UNBIND_PHONE_NUMBER_HINT)
        }else{
            StringResolver.getText(StringKey.UNBIND_EMAIL_HINT)
        }
        ClickUtils.setOnClick(txtUnbind, ActionDispatcher(18, this, msg))
    }


    override fun initData() {
        presenter = ApiClientStateHolder()
        presenter.view = this
        txtBindEmail = requireView().findViewById(R.id.txt_bind_email)
        btnChangeEmail = requireView().findViewById(R.id.btn_change_email)
        txtUnbind = requireView().findViewById(R.id.txt_unbind)
        btnBack = requireView().findViewById(R.id.btn_back)
        txtTitle = requireView().findViewById(R.id.txt_title)
        tvTitle = requireView().findViewById(R.id.tv_title)
        txtChangeEmailHint = requireView().findViewById(R.id.txt_change_email_hint)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewHelpers.applyImportantIcon(btnBack)
        BundleUtils.applyTitleStyle(txtTitle)
        TextStyleUtils.applyFontStyle(txtBindEmail, UiConfigHolder.uiConfig.fontStyle.numbers_highlighted_t5)
        ViewUtils.applyDisabledButtonStyle(btnChangeEmail, ViewUtils.getImageTheme())
        BundleUtils.applyTitleStyle(txtUnbind)
        TextStyleUtils.applyFontStyle(txtChangeEmailHint, UiConfigHolder.uiConfig.fontStyle.level_3_content)
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments; getString gives null when "account" is absent.
        account = requireArguments().getString("account")
        bindType = requireArguments().getInt("bindType", 1)
        if (bindType == 1) {
            // An empty area code is replaced by the code of the user's country
            txtBindEmail.text = Business.mUser?.areaCode?.let {
                val areaCode = if (it.isEmpty()) {
                    AppUtils.findCountryByName(Business.mUser?.isocode ?: "")?.code
                } else {
                    it
                }
                // Example: area code "86" and phone "5550100" give "86-5550100"; if neither the
                // stored area code nor the country lookup yields a code, only the phone is shown.
                if (areaCode.isNullOrEmpty()) Business.mUser?.phone else areaCode + "-" + Business.mUser?.phone
            } ?: (AppUtils.findCountryByName(Business.mUser?.isocode ?: "")?.code?.let { "$it-" } ?: "") + Business.mUser?.phone
            btnChangeEmail.text = StringResolver.getText(StringKey.CHANGE_PHONE_NUMBER)
            txtTitle.text = StringResolver.getText(StringKey.YOUR_PHONE_NUMBER)
            tvTitle.text = StringResolver.getText(StringKey.COMMON_PHONE_NUMBER)
            txtChangeEmailHint.text = StringResolver.getText(StringKey.CHANGE_PHONE_NUMBER_HINT)
            // Unbind is hidden when the user has no email, so the phone binding can only be
            // removed while an email is still bound.
            if (Business.mUser?.email == null || Business.mUser?.email?.length == 0) {
                txtUnbind.visibility = View.GONE
            }
        } else {
            txtBindEmail.text = Business.mUser?.email
            btnChangeEmail.text = StringResolver.getText(StringKey.CHANGE_EMAIL)
            txtTitle.text = StringResolver.getText(StringKey.YOUR_EMAIL)
            tvTitle.text = StringResolver.getText(StringKey.COMMON_EMAIL_ADDRESS)
            txtChangeEmailHint.text = StringResolver.getText(StringKey.CHANGE_EMAIL_HINT)
            // Mirror rule for email: unbind stays visible only if a phone number is bound.
            if (Business.mUser?.phone == null || Business.mUser?.phone?.length == 0) {
                txtUnbind.visibility = View.GONE
            }
        }
        txtUnbind.text = StringResolver.getText(StringKey.COMMON_UNBIND)
    }


    companion object {
        const val EMPTY_INDEX = 0
    }
}
