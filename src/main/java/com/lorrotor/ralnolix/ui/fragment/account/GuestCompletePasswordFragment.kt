/*
 * Shows a form where a guest sets a password, receiving "account" and "verify_code" as fragment
 * arguments. onCreate stores both arguments, with an empty string for each one that is absent.
 * initData creates an ApiStoreHolder presenter, finds the views and styles them. initView attaches
 * one GuestCompletePasswordClickListener per button, with indexes 0 to 3, plus a text watcher and
 * a focus handler on the password field. onResume rebinds the presenter and refreshes the
 * localized title, hint and confirm label, which needs initData to have assigned every lateinit
 * field first.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import app.base.EmptyMarkerI
import handlers.FocusChangeHandler
import app.listener.GuestCompletePasswordClickListener
import app.device3.ApiStoreHolder
import app.util3.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.widget.MultiTextWatcher

class GuestCompletePasswordFragment : BaseMvpFragment<ApiStoreHolder>(), EmptyMarkerI {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var tvHint: TextView
    lateinit var textView2: TextView
    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnClearPassword: ImageButton
    lateinit var btnOk: Button

    lateinit var btnShow: ImageButton
    var passwordVisible = false
    lateinit var etPassword: NullMenuEditText

    var account = ""
    var verifyCode = ""

    override fun getLayoutId(): Int {
        return 2131493123
    }

    override fun initView() {
        ClickUtils.setClickListener(btnOk, GuestCompletePasswordClickListener(this, 0))
        ClickUtils.setClickListener(btnShow, GuestCompletePasswordClickListener(this, 1))
        ClickUtils.setClickListener(btnBack, GuestCompletePasswordClickListener(this, 2))
        // Watcher index 18 and focus handler index 4 differ from the 17 and 3 that
        // GuestCompleteFragment passes for its account field.
        etPassword.addTextChangedListener(MultiTextWatcher(this, 18))
        etPassword.onFocusChangeListener = FocusChangeHandler(4)
        ClickUtils.setClickListener(btnClearPassword, GuestCompletePasswordClickListener(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString with a default returns "" when the key is absent. requireArguments still
        // throws IllegalStateException if the fragment has no arguments at all.
        account = requireArguments().getString("account", "")
        verifyCode = requireArguments().getString("verify_code", "")
    }

    override fun onResume() {
        super.onResume()
        // presenter is assigned only in initData, so initData must have run before the first
        // resume, or reading it throws on the uninitialized lateinit.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.ACCOUNT_COMPLETE)
        etPassword.hint = LocaleText.getText(StringKey.LOGIN_SET_PASSWORD)
        btnOk.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    override fun initData() {
        presenter = ApiStoreHolder()
        etPassword = requireView().findViewById(R.id.password_et)
        tvTitle = requireView().findViewById(R.id.tv_title)
        textView2 = requireView().findViewById(R.id.guest_complete_subtitle_tv)
        btnBack = requireView().findViewById(R.id.iv_back)
        btnShow = requireView().findViewById(R.id.iv_show_password)
        btnOk = requireView().findViewById(R.id.ok_btn)
        btnClearPassword = requireView().findViewById(R.id.password_clear_btn)
        tvHint = requireView().findViewById(R.id.pwd_hint_tv)
        ViewUtils.applyMainTitleFont(tvTitle)
        UiConfigUtils.applyFontStyle(etPassword, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etPassword, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        ViewUtils.applyImportantIcon(btnBack)
        UiConfigUtils.applyColorFilter(btnClearPassword, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        // Confirm starts out in the disabled style, coloured from ViewUtils.imageTheme.
        ViewUtils.applyDisabledButtonStyle(btnOk, ViewUtils.imageTheme)
        UiConfigUtils.applyColorFilter(btnShow, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        ViewUtils.applyLevel3ContentFont(tvHint)
        // Shares the account screen's subtitle resource. It is read from Android resources rather
        // than LocaleText, so it is not refreshed on resume.
        textView2.text = hostContext.getString(R.string.guest_fill_in_your_account_tips)
        // Set in code after the view is found, so it replaces the layout's typeface for both the
        // typed text and the hint.
        etPassword.typeface = Typeface.SANS_SERIF
        tvHint.text = LocaleText.getText(StringKey.PWD_LENGTH_HINT)
    }
}
