/*
 * Runs the second sign-up step: it takes the account and a temporary token from the fragment
 * arguments, lets the user enter, reveal or clear a password, and sends the registration through
 * Business. onCreate reads the arguments, initData creates the presenter and binds and styles the
 * views, and initView, which uses those views, attaches the listeners. The register click checks
 * the inputs, then chooses phone or email registration from Business.lastAreaCode and the
 * account's format. notifyRegisterSuccess posts an event addressed to the login screen and starts
 * a background login with the same credentials.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import app.base.EmptyMarkerAp
import org.greenrobot.eventbus.EventBus
import handlers.FocusChangeHandler
import app.util3.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.widget.MultiTextWatcher
import app.device3.RegisterPresenter
import app.util2.StyleUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText

class RegisterPasswordFragment : BaseMvpFragment<RegisterPresenter>(), EmptyMarkerAp {
    lateinit var backButton: ImageButton
    lateinit var passwordEdit: NullMenuEditText
    lateinit var showPasswordButton: ImageButton
    lateinit var clearPasswordButton: ImageButton
    lateinit var registerButton: Button
    lateinit var titleText: TextView
    lateinit var hintText: TextView
    /**
     * Flipped by the toggle button before both ResUtils calls read it, so the field and the icon
     * always get the same state.
     */
    var isPasswordShow = false
    /**
     * Nullable because Bundle.getString returns null for a missing key; the register click rejects
     * null or empty values before its !! uses.
     */
    var account: String? = ""
    var tempToken: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_register_pwd
    }

    override fun initView() {
        ViewUtils.setClickListener(backButton) { v: View? -> popBackStack() }
        ViewUtils.setClickListener(showPasswordButton) {
            isPasswordShow = !isPasswordShow
            ResUtils.showPassword(passwordEdit, isPasswordShow)
            ResUtils.showPSD(showPasswordButton, isPasswordShow)
        }
        ViewUtils.setClickListener(registerButton) {
            val password = passwordEdit.text.toString()
            // TextUtils.isEmpty is true for both null and "", so a missing argument or an empty
            // password shows the same alert and nothing is sent.
            if ((TextUtils.isEmpty(tempToken)) || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                DialogUtils.showAlertDialog(
                    requireActivity(),
                    LocaleText.getText(StringKey.hint),
                    LocaleText.getText(StringKey.PWD_EMPTY_HINT)
                )
            } else if (password.length < 6 || password.length > 20) {
                // The length is counted in UTF-16 chars and must lie in 6..20 inclusive: 5 or 21
                // characters show this alert, while 6 or 20 pass.
                DialogUtils.showAlertDialog(
                    requireActivity(),
                    LocaleText.getText(StringKey.hint),
                    LocaleText.getText(StringKey.PWD_LENGTH_HINT)
                )
            } else {
                // Phone registration needs a mainland area code and an account that passes the
                // phone check; any other account takes the email path.
                DialogUtils.showLoadingDialog(activity)
                //手机号注册
                if (AppUtils.isChinaPhone(Business.lastAreaCode) && AppUtils.isChinaPhoneLegal(
                    account
                )
                ) {
                    // In this path the account goes in the fourth argument and the token in the
                    // seventh.
                    Business.register(
                        requireActivity(),
                        "",
                        "",
                        account!!,
                        password,
                        "",
                        tempToken!!,
                        0
                    )
                } else {
                    // In this path the account goes in the second argument and the token in the
                    // sixth, the reverse of the phone call's token slot.
                    Business.register(
                        requireActivity(),
                        account!!,
                        "",
                        "",
                        password,
                        tempToken!!,
                        "",
                        0
                    )
                }
            }
        }
        passwordEdit.addTextChangedListener(MultiTextWatcher(this, 3))
        passwordEdit.onFocusChangeListener = FocusChangeHandler(0)
        ViewUtils.setClickListener(clearPasswordButton) { passwordEdit.text.clear() }
    }

    /**
     * requireArguments() throws if the fragment has no arguments; a missing key only gives null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        account = requireArguments().getString("account")
        tempToken = requireArguments().getString("temp_token")
    }
    override fun onResume() {
        super.onResume()
        presenter.view = this
        // 设置国际化文本
        titleText.text = LocaleText.getText(StringKey.SET_PASSWORD_TITLE)
        passwordEdit.hint = LocaleText.getText(StringKey.LOGIN_SET_PASSWORD)
        registerButton.text = LocaleText.getText(StringKey.REGISTER_TITLE)
    }

    override fun initData() {
        presenter = RegisterPresenter(2, false)
        passwordEdit = requireView().findViewById(R.id.et_pwd)

        backButton = requireView().findViewById(R.id.btn_back)
        showPasswordButton = requireView().findViewById(R.id.btn_pwd_toggle)
        clearPasswordButton = requireView().findViewById(R.id.btn_pwd_clear)
        registerButton = requireView().findViewById(R.id.btn_register)

        titleText = requireView().findViewById(R.id.tv_title)
        hintText = requireView().findViewById(R.id.tv_err)
        // 应用样式
        StyleUtils.applyMainTitleFont(titleText)
        TextStyleUtils.applyFontStyle(passwordEdit, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        TextStyleUtils.applyHintColor(passwordEdit, UiConfigHolder.getUiConfig().fontStyle.level_2_content)
        StyleUtils.applyImportantIcon(backButton)
        TextStyleUtils.applyColorFilter(clearPasswordButton, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
        StyleUtils.applyDisabledButtonStyle(registerButton, StyleUtils.getImageTheme())
        TextStyleUtils.applyColorFilter(showPasswordButton, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
        StyleUtils.applyLevel3ContentFont(hintText)

        // 设置国际化文本
        passwordEdit.hint = LocaleText.getText(StringKey.LOGIN_PASSWORD)
        // Set after the style calls above, so it is the last typeface assigned in this method.
        passwordEdit.typeface = Typeface.SANS_SERIF
        hintText.text = LocaleText.getText(StringKey.PWD_LENGTH_HINT)
    }

    /**
     * The event names "LoginFragment" as its target and carries the account in data1. The login
     * runs on a new plain thread that reads the password from the field inside that thread, and
     * nothing here waits for its result.
     */
    fun notifyRegisterSuccess() {
        showToast(LocaleText.getText(StringKey.REGISTER_SUC))
        val msg = EventMsg()
        msg.target = "LoginFragment"
        msg.action = Action.REGISTER_SUCCESS
        msg.data1 = account
        EventBus.getDefault().post(msg)
        Thread { Business.login(account, passwordEdit.text.toString(), null, null) }.start()
    }

    companion object {
        const val INIT_FLAG = 0
    }
}
