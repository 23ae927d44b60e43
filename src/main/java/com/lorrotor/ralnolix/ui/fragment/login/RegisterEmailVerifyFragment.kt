/*
 * Shows the code and instructions a user needs to verify an email during registration, with back
 * and next buttons. onCreate copies the account, content and target email arguments into fields.
 * initView creates the presenter and styles the views, initListener wires the buttons, and
 * onResume fills in every text. The hint is a localized template whose placeholders are replaced
 * with the next button's label, the target email and the account.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import app.mvp.ViewRef as RegisterEmailVerifyView
import click.ClickUtils
import app.device3.RalnolixClientService
import app.login.handlers.RegisterEmailClick
import app.text.TextReplace
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.AppUtils
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment

class RegisterEmailVerifyFragment : BaseMvpFragment<RalnolixClientService>(),
    RegisterEmailVerifyView {

    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var tvHint: TextView
    lateinit var tvCode: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnNext: Button

    var account = ""
    var content = ""
    var targetEmail = ""

    /**
     * Errors reported to this view surface only as a toast.
     */
    override fun showErrorMessage(errorMsg: String) {
        AppUtils.showToast(errorMsg)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register_email_verify
    }

    /**
     * This needs initView to have run, because btnBack and btnNext are lateinit and are assigned
     * there.
     */
    override fun initListener() {
        ClickUtils.setOnClick(btnBack, RegisterEmailClick(this, 0))
        ClickUtils.setOnClick(btnNext, RegisterEmailClick(this, 1))
    }


    override fun initView() {
        presenter = RalnolixClientService()
        presenter.view = this
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint = requireView().findViewById(R.id.tvHint)
        tvCode = requireView().findViewById(R.id.tvCode)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnNext = requireView().findViewById(R.id.btnNext)
        ViewUtils.applyMainTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.getImageTheme())
        ViewUtils.applyLevel3ContentFont(tvHint)
        UiConfigUtils.applyFontStyle(tvCode, UiConfigHolder.getUiConfig().fontStyle.numbers_highlighted_t12)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each missing key falls back to an empty string, so a placeholder with no argument behind
        // it is replaced by empty text rather than failing.
        account = requireArguments().getString("account", "")
        content = requireArguments().getString("content", "")
        targetEmail = requireArguments().getString("target_email", "")
    }

    override fun onResume() {
        super.onResume()
        // The texts are rebuilt on every resume. The presenter's view is reattached here as well
        // as in initView.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.CHANGE_VERIFICATION_TITLE)
        tvSubTitle.text = LocaleText.getText(StringKey.REGISTER_SMALL_TITLE)
        var hintTemp: String = LocaleText.getText(StringKey.REGISTER_VERIFY_EMAIL_HINT_1)
        // The button label inserted here matches btnNext's own text set below, since both come
        // from BUTTON_NEXT_TEXT.
        hintTemp = TextReplace.replace(
            hintTemp,
            "[button_name]",
            LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        )
        hintTemp = TextReplace.replace(hintTemp, "[email_address]", targetEmail)
        hintTemp = TextReplace.replace(hintTemp, "[register_email]", account)
        tvHint.text = hintTemp
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        // content is shown as given, in the highlighted numbers font applied in initView.
        tvCode.text = content
    }
}
