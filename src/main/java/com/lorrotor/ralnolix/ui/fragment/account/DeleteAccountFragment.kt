/*
 * Runs the delete-account screen: a single password field with show and clear buttons, and a
 * confirm button that starts with the disabled style. initData finds and styles the views, creates
 * the AccountDeletePresenter and makes the tip dialog impossible to dismiss. onResume attaches
 * this fragment as the presenter's view and sets all texts. Input and clicks go to
 * DeleteAccountClickListener and MultiTextWatcher instances that hold this fragment. The fragment
 * ends either in onReload, which restarts at login, or in onBackToSettings.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.content.Intent
import android.graphics.Typeface
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.base.ReloadCallback
import app.device3.AccountDeletePresenter
import app.listener.DeleteAccountClickListener
import app.util3.ViewUtils as TextViewUtils
import app.util3.ViewUtils as UtilViewUtils
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.widget.MultiTextWatcher
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText

class DeleteAccountFragment : BaseMvpFragment<AccountDeletePresenter>(), ReloadCallback {
    /**
     * Assigned in initData; initView and onResume both read these fields, so initData must run
     * first.
     */
    lateinit var btnBack: ImageButton
    lateinit var btnConfirm: Button
    lateinit var etPassword: NullMenuEditText
    lateinit var btnShow: ImageButton
    lateinit var btnClearPassword: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView
    lateinit var ivIcon: ImageView
    var isPasswordShown = false
    override fun getLayoutId(): Int = R.layout.c_my_account_delete_account

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }

    override fun initView() {
        UtilViewUtils.setClickListener(btnBack, DeleteAccountClickListener(this, 0))
        UtilViewUtils.setClickListener(btnConfirm, DeleteAccountClickListener(this, 1))
        // MultiTextWatcher is also used by ChangeBindFragment; the integer passed here is
        // different from the one used there.
        etPassword.addTextChangedListener(MultiTextWatcher(this, 16))
        UtilViewUtils.setClickListener(btnShow, DeleteAccountClickListener(this, 2))
        UtilViewUtils.setClickListener(btnClearPassword, DeleteAccountClickListener(this, 3))

    }

    override fun onResume() {
        super.onResume()
        // Relies on the presenter created in initData, and rebinds it on each resume.
        requirePresenter().view = this
        tvTitle.text = StringResolver.getText(StringKey.ACCOUNT_DELETE_ACCOUNT)
        tvHint.text = StringResolver.getText(StringKey.DELETE_ACCOUNT_PWD_HINT)
        etPassword.hint = StringResolver.getText(StringKey.LOGIN_PASSWORD)
        btnConfirm.text = StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    override fun initData() {
        presenter = AccountDeletePresenter()
        btnBack = requireView().findViewById(R.id.btn_back)
        btnConfirm = requireView().findViewById(R.id.btn_confirm)
        etPassword = requireView().findViewById(R.id.et_password)
        btnShow = requireView().findViewById(R.id.btn_show)
        btnClearPassword = requireView().findViewById(R.id.btn_clear_password)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        ivIcon = requireView().findViewById(R.id.iv_icon)

        TextViewUtils.applyNavigationTitleFont(tvTitle)
        TextViewUtils.applyBackIcon(btnBack)
        UiConfigUtils.applyColorFilter(ivIcon, UiConfigHolder.uiConfig.imageStyle.img_indicative_icon)
        UiConfigUtils.applyFontStyle(tvHint,
            UiConfigHolder.uiConfig.fontStyle.level_5_content_hint
        )
        UiConfigUtils.applyFontStyle(etPassword,
            UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etPassword,
            UiConfigHolder.uiConfig.fontStyle.level_2_content)
        UiConfigUtils.applyColorFilter(btnClearPassword,
            UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        TextViewUtils.applyDisabledButtonStyle(btnConfirm,
            TextViewUtils.getImageTheme())
        UiConfigUtils.applyColorFilter(btnShow,
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        // Skipped when tipDialog is null; otherwise neither a touch outside the dialog nor the
        // back key can cancel it.
        tipDialog?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }

        // Set after the style calls, so if any of them also changed the typeface, sans-serif is
        // the one that remains.
        etPassword.typeface = Typeface.SANS_SERIF
    }

    /**
     * Starts LoginActivity from hostContext, then finishes the base activity if getBaseActivity
     * returns one.
     */
    override fun onReload() {
        startActivity(Intent(hostContext, LoginActivity::class.java))
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * Returns by popping the back stack to AccountSettingsFragment rather than starting a new
     * screen.
     */
    fun onBackToSettings() {
        popBackStack(AccountSettingsFragment::class.java)
    }
}
