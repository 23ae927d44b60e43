/*
 * Handles the final password-retrieval step, where a new password is set for the account carried
 * over from the previous step. onCreate reads "account" and "temp_token" from the arguments.
 * initData creates the ResetPasswordPresenter and assigns and styles every view, so it must run
 * before initView and onResume touch them. onResume re-attaches the presenter and sets the
 * localized texts, and onReset closes the hosting activity.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import app.base.ResetCallback
import handlers.FocusChangeHandler
import app.login.handlers.RetrievePasswordClickHandler
import app.view.setOnClick
import app.device3.ResetPasswordPresenter
import theme.applyNavigationIcon as applyBackButtonStyle
import theme.applyDisabledButtonStyle
import style.applyHintStyle
import theme.applyMainTitleFont as applyTitleStyle
import theme.getImageTheme
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import util.applyIconStyle
import app.util2.applyHintColor as applyInputHintStyle
import app.util2.applyFontStyle as applyInputTextStyle
import app.widget.MultiTextWatcher

// Retrieve-password reset step.
class RetrievePasswordFragment : BaseMvpFragment<ResetPasswordPresenter>(), ResetCallback {

    /**
     * Null when the arguments lack "account", since getString is called without a default.
     */
    var account: String? = null
    /**
     * The "" default is overwritten in onCreate and becomes null if "temp_token" is absent.
     */
    var tempToken: String? = ""
    var showPassword = false
    lateinit var labelView: TextView
    lateinit var backButton: ImageButton
    lateinit var showPasswordButton: ImageButton
    lateinit var okButton: Button
    lateinit var clearPasswordButton: ImageButton
    lateinit var passwordEditText: NullMenuEditText
    lateinit var titleView: TextView
    lateinit var hintView: TextView

    override fun getLayoutId() = R.layout.fragment_retrieve_password

    override fun initView() {
        okButton.setOnClick(RetrievePasswordClickHandler(this, 0))
        showPasswordButton.setOnClick(RetrievePasswordClickHandler(this, 1))
        backButton.setOnClick(RetrievePasswordClickHandler(this, 2))
        passwordEditText.addTextChangedListener(MultiTextWatcher(this, 5))
        passwordEditText.onFocusChangeListener = FocusChangeHandler(2)
        clearPasswordButton.setOnClick(RetrievePasswordClickHandler(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was started without arguments.
        account = requireArguments().getString("account")
        tempToken = requireArguments().getString("temp_token")
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume so reset results reach the current instance.
        presenter.callback = this

        titleView.text = LocaleText.getText(StringKey.RETRIEVE_TITLE)
        // Hint and button texts are fetched from LocaleText on each resume, so they match what it
        // returns at that point.
        passwordEditText.hint = LocaleText.getText(StringKey.LOGIN_SET_PASSWORD)
        okButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    override fun initData() {
        presenter = ResetPasswordPresenter(2, false)

        passwordEditText = requireView().findViewById(R.id.etPassword)
        labelView = requireView().findViewById(R.id.textView2)
        backButton = requireView().findViewById(R.id.btnBack)
        showPasswordButton = requireView().findViewById(R.id.btnShowPassword)
        okButton = requireView().findViewById(R.id.btnOk)
        titleView = requireView().findViewById(R.id.tvTitle)
        clearPasswordButton = requireView().findViewById(R.id.btnClearPassword)
        hintView = requireView().findViewById(R.id.tvHint)

        titleView.applyTitleStyle()
        passwordEditText.applyInputTextStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        passwordEditText.applyInputHintStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        backButton.applyBackButtonStyle()
        clearPasswordButton.applyIconStyle(UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        applyDisabledButtonStyle(okButton, getImageTheme())
        showPasswordButton.applyIconStyle(UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
        hintView.applyHintStyle()

        labelView.text = hostContext.getString(R.string.vs_register_title_phone)
        passwordEditText.typeface = Typeface.SANS_SERIF
        // The password length rule is shown once here as the hint below the field, not refreshed
        // on resume.
        hintView.text = LocaleText.getText(StringKey.PWD_LENGTH_HINT)
    }

    override fun onReset() {
        // Finishes the whole hosting activity rather than returning to an earlier fragment; the
        // safe call does nothing when no activity is attached.
        activity?.finish()
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
