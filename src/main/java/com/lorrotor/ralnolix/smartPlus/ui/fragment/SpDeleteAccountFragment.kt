/*
 * Screen for deleting the account, with one password field that has show and clear buttons, plus
 * back and confirm buttons. initData creates the presenter, binds the views, makes the tip dialog
 * impossible to dismiss and fixes the password font. initView then wires handlers that each carry
 * an index naming the control. onReload sends the user to LoginActivity and closes the hosting
 * activity. goToAccountSettings moves to the account settings screen instead.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.base.ReloadCallback
import app.ui.listeners.FocusChangeListener
import app.device3.AccountDeletePresenter
import app.text2.DeleteAccountClickHandler
import app.widget.MultiTextWatcher

class SpDeleteAccountFragment : BaseMvpFragment<AccountDeletePresenter>(), ReloadCallback {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var btnBack: ImageButton
    lateinit var btnConfirm: Button
    lateinit var etPassword: NullMenuEditText
    lateinit var passwordIcon: ImageView
    lateinit var divider: View
    lateinit var btnShow: ImageButton
    lateinit var btnClearPassword: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView
    /**
     * Starts false and is kept on the fragment, so the separate handler objects holding this
     * fragment all see one value.
     */
    var passwordVisible = false

    /**
     * Starts a new AccountSettingsFragment instance on each call.
     */
    fun goToAccountSettings() {
        startFragment(AccountSettingsFragment())
    }

    override fun getLayoutId() = R.layout.sp_delete_account_fm

    override fun initView() {
        // DeleteAccountClickHandler indexes are 0 back, 1 confirm, 2 show password and 3 clear
        // password. The focus listener uses index 5 and the text watcher 11.
        ViewUtils.setSafeClickListener(btnBack, DeleteAccountClickHandler(this, DEFAULT_INDEX))
        ViewUtils.setSafeClickListener(btnConfirm, DeleteAccountClickHandler(this, 1))
        etPassword.setOnFocusChangeListener(FocusChangeListener(this, 5))
        etPassword.addTextChangedListener(MultiTextWatcher(this, 11))
        ViewUtils.setSafeClickListener(btnShow, DeleteAccountClickHandler(this, 2))
        ViewUtils.setSafeClickListener(btnClearPassword, DeleteAccountClickHandler(this, 3))
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.ACCOUNT_DELETE_ACCOUNT)
        tvHint.text = LocaleText.getText(StringKey.DELETE_ACCOUNT_PWD_HINT)
        etPassword.hint = LocaleText.getText(StringKey.LOGIN_PASSWORD)
        btnConfirm.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    override fun initData() {
        presenter = AccountDeletePresenter()
        btnBack = requireView().findViewById(R.id.btn_back)
        btnConfirm = requireView().findViewById(R.id.btn_confirm)
        etPassword = requireView().findViewById(R.id.et_password)
        passwordIcon = requireView().findViewById(R.id.iv_password_lock)
        divider = requireView().findViewById(R.id.view_input_divider)
        btnShow = requireView().findViewById(R.id.btn_show_password)
        btnClearPassword = requireView().findViewById(R.id.btn_delete_password)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tv_hint)

        // When tipDialog is null, both calls are skipped. Otherwise the dialog can be closed
        // neither by an outside tap nor by the back key.
        tipDialog?.setCanceledOnTouchOutside(false)
        tipDialog?.setCancelable(false)

        etPassword.typeface = Typeface.SANS_SERIF
    }

    /**
     * Unlike SpChangePasswordFragment.onPasswordChanged, this shows no toast and does not call
     * Business.exit. It only opens LoginActivity and finishes the host, and a null host skips the
     * finish.
     */
    override fun onReload() {
        startActivity(Intent(mContext, LoginActivity::class.java))

        val baseActivity = AppUtils.getBaseActivity(this@SpDeleteAccountFragment)
        if (baseActivity != null) {
            baseActivity.finish()
        }
    }

}
