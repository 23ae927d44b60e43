/*
 * Drives the change-password screen: two password fields, show and clear buttons for each, and a
 * confirm button that starts with the disabled style. initData finds the views, styles them and
 * creates the PasswordPresenter. onResume then attaches this fragment to the presenter and sets
 * every visible text, so both the texts and the presenter link are refreshed on each resume.
 * Clicks and edits reach ChangePasswordClickListener and PasswordTextWatcher instances that hold
 * this fragment, and onPasswordChanged ends the flow by sending the user back to login.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import app.base.StopCallback
import app.device3.PasswordPresenter
import app.listener.ChangePasswordClickListener
import app.listener.PasswordTextWatcher
import app.util3.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils as UtilViewUtils
import android.content.Intent
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText

class ChangePasswordFragment : BaseMvpFragment<PasswordPresenter>(), StopCallback {
    /**
     * Both password fields are NullMenuEditText views. These lateinit fields are assigned in
     * initData, which therefore must run before initView and onResume read them.
     */
    lateinit var etNewPassword: NullMenuEditText
    lateinit var etOldPassword: NullMenuEditText
    lateinit var btnConfirm: Button
    lateinit var btnBack: ImageButton
    lateinit var btnShow1: ImageButton
    lateinit var btnShow2: ImageButton
    lateinit var btnClearPassword1: ImageButton
    lateinit var btnClearPassword2: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView
    var isPasswordShown = false
    var isEnabled = false
    override fun getLayoutId(): Int = R.layout.c_my_account_change_password

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }

    override fun initView() {
        UtilViewUtils.setClickListener(btnBack, ChangePasswordClickListener(this, 0))
        UtilViewUtils.setClickListener(btnConfirm, ChangePasswordClickListener(this, 1))
        UtilViewUtils.setClickListener(btnShow1, ChangePasswordClickListener(this, 2))
        UtilViewUtils.setClickListener(btnShow2, ChangePasswordClickListener(this, 3))
        // The trailing 0 and 1 tell the old-password watcher apart from the new-password watcher,
        // matching the field each one is attached to.
        etOldPassword.addTextChangedListener(PasswordTextWatcher(this, 0))
        etNewPassword.addTextChangedListener(PasswordTextWatcher(this, 1))
        UtilViewUtils.setClickListener(btnClearPassword1, ChangePasswordClickListener(this, 4))
        UtilViewUtils.setClickListener(btnClearPassword2, ChangePasswordClickListener(this, 5))
    }

    override fun onResume() {
        super.onResume()
        // requirePresenter depends on initData having created the presenter first; the view is
        // rebound on every resume rather than only once.
        val callback = requirePresenter()
        callback.view = this
        // Texts are set here rather than in initData, so they are resolved again each time the
        // fragment resumes.
        tvTitle.text = StringResolver.getText(StringKey.ACCOUNT_CHANGE_PASSWORD)
        etOldPassword.hint = StringResolver.getText(StringKey.CHANGE_PWD_OLD_PWD_HINT)
        etNewPassword.hint = StringResolver.getText(StringKey.CHANGE_PWD_NEW_PWD_HINT)
        btnConfirm.text = StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT)
        tvHint.text = StringResolver.getText(StringKey.PWD_LENGTH_HINT)
    }

    override fun initData() {
        presenter = PasswordPresenter()
        etNewPassword = requireView().findViewById(R.id.et_new_password)
        etOldPassword = requireView().findViewById(R.id.et_old_password)
        btnConfirm = requireView().findViewById(R.id.btn_confirm)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnShow1 = requireView().findViewById(R.id.btn_show_1)
        btnShow2 = requireView().findViewById(R.id.btn_show_2)
        btnClearPassword1 = requireView().findViewById(R.id.btn_clear_password_1)
        btnClearPassword2 = requireView().findViewById(R.id.btn_clear_password_2)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        TextViewUtils.applyMainTitleFont(tvTitle)
        UiConfigUtils.applyFontStyle(etNewPassword, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etNewPassword, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(etOldPassword, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etOldPassword, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        TextViewUtils.applyBackIcon(btnBack)
        UiConfigUtils.applyColorFilter(btnClearPassword1, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        UiConfigUtils.applyColorFilter(btnClearPassword2, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        // The confirm button starts with the disabled style taken from the image theme.
        TextViewUtils.applyDisabledButtonStyle(btnConfirm, TextViewUtils.getImageTheme())
        UiConfigUtils.applyColorFilter(btnShow1, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.applyColorFilter(btnShow2, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        TextViewUtils.applyLevel3ContentFont(tvHint)
    }

    /**
     * Shows the resolved message, starts LoginActivity from hostContext while the fragment is
     * still attached, finishes the base activity if getBaseActivity finds one, and only then calls
     * Business.exit(false).
     */
    fun onPasswordChanged() {
        AppUtils.showToast(StringResolver.getText(StringKey.ACCOUNT_SETTING_CHANGE_PASSWORD_HINT))

        // Started before finish, so the new activity is launched while this fragment's host is
        // still alive.
        startActivity(Intent(hostContext, LoginActivity::class.java))
        AppUtils.getBaseActivity(this)?.finish()
        Business.exit(false)
    }
}
