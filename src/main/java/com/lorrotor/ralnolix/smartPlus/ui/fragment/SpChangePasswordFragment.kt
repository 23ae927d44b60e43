/*
 * Screen for changing the account password, with an old and a new password field, each with a show
 * button and a clear button, plus back and confirm buttons. initData creates the presenter and
 * binds every view, and it must run before initView, because initView reads those lateinit fields
 * and an unassigned one throws. Clicks, focus changes and text edits each go to a handler object
 * built with this fragment and a number that tells apart the control it serves. onPasswordChanged
 * ends the session once a change succeeds.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.base.StopCallback
import app.device3.PasswordPresenter
import support.ChangePasswordClickHandler
import app.text2.PasswordFocusListener
import app.text2.PasswordTextWatcher

class SpChangePasswordFragment : BaseMvpFragment<PasswordPresenter>(), StopCallback {

    companion object {
        /**
         * Passed as the index for the first control of each group (back button, old-password
         * field). The other controls use the literals 1 to 5.
         */
        const val DEFAULT_INDEX = 0
    }

    lateinit var etNewPassword: NullMenuEditText
    lateinit var etOldPassword: NullMenuEditText
    lateinit var btnConfirm: Button
    lateinit var btnBack: ImageButton
    lateinit var passwordIconOne: ImageView
    lateinit var passwordIconTwo: ImageView
    lateinit var dividerOne: View
    lateinit var dividerTwo: View
    lateinit var btnShow1: ImageButton
    lateinit var btnShow2: ImageButton
    lateinit var btnClearPassword1: ImageButton
    lateinit var btnClearPassword2: ImageButton
    lateinit var tvTitle: TextView
    /**
     * Starts false and lives on the fragment, so its value carries over between the separate
     * handler objects that receive this fragment.
     */
    var passwordVisible = false
    var focusPending = false

    /**
     * Order is toast, open LoginActivity, finish the host activity, then Business.exit(false). The
     * login screen is started before the current activity is finished.
     */
    fun onPasswordChanged() {
        AppUtils.showToast(LocaleText.getText(StringKey.ACCOUNT_SETTING_CHANGE_PASSWORD_HINT))
        startActivity(Intent(mContext, LoginActivity::class.java))

        // When getBaseActivity returns null, the finish is skipped, but Business.exit still runs.
        val baseActivity = AppUtils.getBaseActivity(this@SpChangePasswordFragment)
        if (baseActivity != null) {
            baseActivity.finish()
        }
        Business.exit(false)
    }

    override fun getLayoutId() = R.layout.sp_change_password_fm

    override fun initView() {
        // Each ChangePasswordClickHandler gets its own index: 0 back, 1 confirm, 2 and 3 the show
        // buttons, 4 and 5 the clear buttons. Swapping a number here changes which action a button
        // fires.
        ViewUtils.setSafeClickListener(btnBack, ChangePasswordClickHandler(this, DEFAULT_INDEX))
        ViewUtils.setSafeClickListener(btnConfirm, ChangePasswordClickHandler(this, 1))
        // Focus listeners and, below, text watchers use index 0 for the old-password field and 1
        // for the new one, matching the show and clear button pairs.
        etOldPassword.setOnFocusChangeListener(PasswordFocusListener(this, DEFAULT_INDEX))
        etNewPassword.setOnFocusChangeListener(PasswordFocusListener(this, 1))
        ViewUtils.setSafeClickListener(btnShow1, ChangePasswordClickHandler(this, 2))
        ViewUtils.setSafeClickListener(btnShow2, ChangePasswordClickHandler(this, 3))
        etOldPassword.addTextChangedListener(PasswordTextWatcher(this, DEFAULT_INDEX))
        etNewPassword.addTextChangedListener(PasswordTextWatcher(this, 1))
        ViewUtils.setSafeClickListener(btnClearPassword1, ChangePasswordClickHandler(this, 4))
        ViewUtils.setSafeClickListener(btnClearPassword2, ChangePasswordClickHandler(this, 5))
    }

    override fun onResume() {
        super.onResume()
        // The fragment is set as the presenter's view again on every resume, after initData has
        // created the presenter.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.ACCOUNT_CHANGE_PASSWORD)
        etOldPassword.hint = LocaleText.getText(StringKey.CHANGE_PWD_OLD_PWD_HINT)
        etNewPassword.hint = LocaleText.getText(StringKey.CHANGE_PWD_NEW_PWD_HINT)
        btnConfirm.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    /**
     * Uses requireView(), which throws IllegalStateException when there is no view yet, so this
     * must run after the layout from getLayoutId is inflated.
     */
    override fun initData() {
        presenter = PasswordPresenter()
        etNewPassword = requireView().findViewById(R.id.et_new_password)
        etOldPassword = requireView().findViewById(R.id.et_old_password)

        btnConfirm = requireView().findViewById(R.id.btn_confirm)
        btnBack = requireView().findViewById(R.id.btn_back)
        passwordIconOne = requireView().findViewById(R.id.iv_password_lock_1)
        passwordIconTwo = requireView().findViewById(R.id.iv_password_lock_2)
        dividerOne = requireView().findViewById(R.id.view_input_divider_1)
        dividerTwo = requireView().findViewById(R.id.view_input_divider_2)
        btnShow1 = requireView().findViewById(R.id.btn_show_password_1)
        btnShow2 = requireView().findViewById(R.id.btn_show_password_2)
        btnClearPassword1 = requireView().findViewById(R.id.btn_delete_password_1)
        btnClearPassword2 = requireView().findViewById(R.id.btn_delete_password_2)
        tvTitle = requireView().findViewById(R.id.tv_title)

        // These hints and the button text are also set in onResume, so they appear before the
        // first resume. The title is only set in onResume.
        etOldPassword.hint = LocaleText.getText(StringKey.CHANGE_PWD_OLD_PWD_HINT)
        etNewPassword.hint = LocaleText.getText(StringKey.CHANGE_PWD_NEW_PWD_HINT)
        btnConfirm.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }
}
