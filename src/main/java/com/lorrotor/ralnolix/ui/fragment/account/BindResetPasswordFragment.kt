/*
 * Lets the user set a new password during the change-binding flow, using the "account" and
 * "temp_token" arguments read in onCreate. initData creates the ResetPasswordPresenter and looks
 * up and styles the views. initView attaches click actions to confirm, preview, back and clear,
 * and a text watcher to the password field. The presenter gets this fragment as its view only in
 * onResume, and onReset, the ResetCallback hook, returns to ChangeBindFragment.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.base.ResetCallback
import click.ClickUtils
import app.device3.ResetPasswordPresenter
import app.listener.BindResetPasswordClickAction
import app.text2.ViewUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.widget.MultiTextWatcher
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.HGImageButton
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText

class BindResetPasswordFragment : BaseMvpFragment<ResetPasswordPresenter>(), ResetCallback {

    lateinit var btnConfirm: Button
    lateinit var etPassword: NullMenuEditText
    var isPasswordVisible: Boolean = false
    private lateinit var btnBack: HGImageButton
    lateinit var imgClean: ImageView
    lateinit var imgPreview: ImageView
    private lateinit var textResetPassword: TextView
    private lateinit var txtResetPasswordHint: TextView
    var account: String? = null
    /**
     * Starts as an empty string but becomes null in onCreate if the "temp_token" argument is
     * missing.
     */
    var tempToken: String?= ""

    /**
     * popBackStack(class) drops every screen above ChangeBindFragment.
     */
    override fun onReset() {
        popBackStack(ChangeBindFragment::class.java)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_reset_password
    }

    override fun initView() {
        ClickUtils.setOnClick(btnConfirm, BindResetPasswordClickAction(this, 0))
        ClickUtils.setOnClick(imgPreview, BindResetPasswordClickAction(this, 1))
        ClickUtils.setOnClick(btnBack, BindResetPasswordClickAction(this, 2))
        // The watcher and click actions need the views found in initData, so initView depends on
        // initData having run first.
        etPassword.addTextChangedListener(MultiTextWatcher(this, 14))
        ClickUtils.setOnClick(imgClean, BindResetPasswordClickAction(this, 3))

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read in onCreate, before any view exists, so account and tempToken are
        // already set when initData builds the screen.
        account =  requireArguments().getString("account")
        tempToken = requireArguments().getString("temp_token")
    }


    override fun onResume() {
        super.onResume()
        // initData here does not attach the view, so the presenter has no view until the first
        // onResume. This also relies on initData having created the presenter before the fragment
        // resumes.
        presenter.view = this
    }


    override fun initData() {
        presenter = ResetPasswordPresenter(2, false)

        btnConfirm = requireView().findViewById<Button>(R.id.btn_confirm)
        etPassword = requireView().findViewById<NullMenuEditText>(R.id.et_password)
        btnBack = requireView().findViewById<HGImageButton>(R.id.btn_back)
        imgClean = requireView().findViewById<ImageView>(R.id.img_cancel)
        imgPreview = requireView().findViewById<ImageView>(R.id.img_preview)
        textResetPassword = requireView().findViewById<TextView>(R.id.text_reset_password)
        txtResetPasswordHint = requireView().findViewById<TextView>(R.id.txt_reset_password_hint)

        ViewUtils.applyMainTitleFont(textResetPassword)
        TextStyleUtils.applyFontStyle(etPassword, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        // The hint uses the content colour while typed text uses the title style, so the
        // placeholder and an entered password look different.
        TextStyleUtils.applyHintColor(etPassword, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        TextStyleUtils.applyColorFilter(btnBack, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
        ViewUtils.applyAuxiliaryIcon(imgClean)
        ViewUtils.applyDisabledButtonStyle(btnConfirm, ViewUtils.getImageTheme())
        TextStyleUtils.applyColorFilter(imgPreview, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        ViewUtils.applyLevel3ContentFont(txtResetPasswordHint)

        textResetPassword.text = StringResolver.getText(StringKey.RETRIEVE_TITLE)
        txtResetPasswordHint.text = StringResolver.getText(StringKey.PWD_LENGTH_HINT)
        etPassword.hint = StringResolver.getText(StringKey.LOGIN_PASSWORD)
        btnConfirm.text = StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
