/*
 * Shows the password step for changing a bound phone number or email. It reads the account and
 * bindType arguments and labels the screen for phone when bindType is 1, or for email when it is
 * any other value. Its views are wired to ChangeBindClickListener and MultiTextWatcher instances
 * that receive this fragment. initData finds the views, creates a ClientHolder presenter and
 * points the presenter's view back at the fragment. initView then attaches the listeners, so it
 * has to run after initData. The fragment itself is the ChangeBindView handed to the presenter.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import app.text.TextReplace
import app.mvp.ViewRef as ChangeBindView
import app.device3.ClientHolder
import app.gateway.ViewHelpers
import app.listener.ChangeBindClickListener
import app.text2.ViewUtils as TextViewUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils as UtilViewUtils
import app.widget.MultiTextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment

class ChangeBindFragment : BaseMvpFragment<ClientHolder>(), ChangeBindView {
    /**
     * Every lateinit view below is assigned only in initData; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imgBack: ImageView
    lateinit var etPassword: EditText
    lateinit var imgClean: ImageView
    lateinit var imgPreview: ImageView
    lateinit var txtForgotPassword: TextView
    lateinit var txtChangeEmailHint: TextView
    lateinit var txtTitle: TextView
    lateinit var btnNextCode: Button
    var account: String? = null
    /**
     * Starts at 1 and is replaced from the arguments in initData; 1 selects the phone texts and
     * any other value selects the email texts.
     */
    var bindType = 1
    var isEnabled = false
    override fun getLayoutId(): Int = R.layout.c_login_password

    override fun initView() {
        // Each listener gets this fragment plus a distinct integer from 0 to 4, which is the only
        // thing that tells these listener instances apart.
        UtilViewUtils.setClickListener(txtForgotPassword, ChangeBindClickListener(this, 0))
        UtilViewUtils.setClickListener(imgBack, ChangeBindClickListener(this, 1))
        UtilViewUtils.setClickListener(imgClean, ChangeBindClickListener(this, 2))
        UtilViewUtils.setClickListener(imgPreview, ChangeBindClickListener(this, 3))
        etPassword.addTextChangedListener(MultiTextWatcher(this, 15))
        UtilViewUtils.setClickListener(btnNextCode, ChangeBindClickListener(this, 4))
    }

    override fun initData() {
        // The presenter is created here and given this fragment as its view before initView
        // attaches any listener that could fire.
        presenter = ClientHolder()
        val holder = requirePresenter()
        holder.view = this
        imgBack = requireView().findViewById(R.id.img_back)
        etPassword = requireView().findViewById(R.id.et_password)
        imgClean = requireView().findViewById(R.id.img_clean)
        imgPreview = requireView().findViewById(R.id.img_preview)
        txtForgotPassword = requireView().findViewById(R.id.txt_forgot_password)
        txtChangeEmailHint = requireView().findViewById(R.id.txt_change_email_hint)
        txtTitle = requireView().findViewById(R.id.txt_title)
        btnNextCode = requireView().findViewById(R.id.btn_next_code)
        TextViewUtils.applyMainTitleFont(txtTitle)
        UiConfigUtils.applyFontStyle(etPassword, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etPassword, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        ViewHelpers.applyImportantIcon(imgBack)
        TextViewUtils.applyAuxiliaryIcon(imgClean)
        TextViewUtils.applyDisabledButtonStyle(btnNextCode, TextViewUtils.getImageTheme())
        UiConfigUtils.applyColorFilter(imgPreview, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        TextViewUtils.applyLevel4TitleFont(txtForgotPassword)
        UiConfigUtils.applyFontStyle(txtChangeEmailHint, UiConfigHolder.uiConfig.fontStyle.level_3_content)

        // getString yields null when the key is absent, so account stays nullable;
        // requireArguments throws if the fragment was created without an arguments bundle.
        account = requireArguments().getString("account")
        bindType = requireArguments().getInt("bindType", 1)
        // The hint text carries a placeholder that is filled with the user's current phone or email
        if (bindType == 1) {
            // Example: with bindType 1 and no logged-in user, the phone placeholder is replaced by
            // an empty string rather than by the text null.
            val hintText = TextReplace.replace(
                StringResolver.getText(StringKey.CURRENT_PHONE_NUMBER_HINT),
                "[phone_number]",
                Business.mUser?.phone ?: ""
            )
            txtChangeEmailHint.text = hintText
            txtTitle.text = StringResolver.getText(StringKey.CHANGE_PHONE_NUMBER)
        } else {
            val hintText = TextReplace.replace(
                StringResolver.getText(StringKey.CURRENT_EMAIL_HINT),
                "[email_address]",
                Business.mUser?.email ?: ""
            )
            txtChangeEmailHint.text = hintText
            txtTitle.text = StringResolver.getText(StringKey.CHANGE_EMAIL)
        }
        etPassword.hint = StringResolver.getText(StringKey.LOGIN_PASSWORD)
        txtForgotPassword.text = StringResolver.getText(StringKey.LOGIN_FORGET_PWD)
        btnNextCode.text = StringResolver.getText(StringKey.BUTTON_NEXT_TEXT)
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
