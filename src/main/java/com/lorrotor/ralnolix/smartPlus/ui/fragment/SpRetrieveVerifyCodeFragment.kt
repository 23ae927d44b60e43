/*
 * Shows a code-entry screen for an account taken from the "account" argument and routes presenter
 * callbacks back into the screen. initData binds the views and the presenter, starts the countdown
 * thread, and asks the presenter for a customer service email only for accounts containing "@".
 * onResume reapplies the localized texts and re-enables resend once the countdown thread is gone.
 * onWarning and onDismiss set and clear targetEmail, which onResume reads to decide whether to
 * show the change-method hint. onTextChanged passes the account and a token on to
 * RetrievePasswordFragment.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import app.base.MessageCallback
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.device3.AccountVerifyPresenter
import app.dispatch3.MultiTypeDelegate
import app.text2.RetrieveVerifyCodeClickListener
import theme.ThemeResolver
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrievePasswordFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView

class SpRetrieveVerifyCodeFragment : BaseMvpFragment<AccountVerifyPresenter>(), MessageCallback {
    val timerTask = DispatchHandler(this, 14)


    /**
     * Null until restartCountdown first runs; onResume treats a null or finished thread as a
     * countdown that has ended.
     */
    var countDownThread: TimerThread? = null

    lateinit var tvTitle: TextView
    lateinit var textView2: TextView
    lateinit var tvHint: TextView
    lateinit var tvHint1: TextView
    lateinit var tvResend: TextView
    lateinit var btnBack: ImageButton
    lateinit var codeView: VerifyCodeView
    lateinit var btnNext: Button
    lateinit var tvNoReceiveHint: TextView

    var isCountdownStarted = false
    var account: String = ""
    /**
     * Empty until onWarning supplies an email; a non-empty value is one of the conditions onResume
     * needs before it shows tvNoReceiveHint.
     */
    var targetEmail: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_code
    }

    /**
     * Uses the lateinit views, so initData must already have bound them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        codeView.inputCompleteListener = MultiTypeDelegate(this, 25)
        ViewUtils.setClickListener(
            tvResend,
            RetrieveVerifyCodeClickListener(this, 0)
        )
        ViewUtils.setClickListener(
            tvNoReceiveHint,
            RetrieveVerifyCodeClickListener(this, 1)
        )
        ViewUtils.setClickListener(
            btnNext,
            RetrieveVerifyCodeClickListener(this, 2)
        )
        ViewUtils.setClickListener(
            btnBack,
            RetrieveVerifyCodeClickListener(this, 3)
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // requireArguments throws when no bundle was set; the "" default keeps account non-null
        // when the key is missing.
        this.account = requireArguments().getString("account", "")
    }

    override fun onResume() {
        super.onResume()
        // Points the presenter's callback at this fragment again on every resume, so later results
        // reach this instance.
        this.presenter.callback = this
        this.tvTitle.text = LocaleText.getText(StringKey.RETRIEVE_TITLE)
        this.tvHint.text = LocaleText.getText(StringKey.REGISTER_VERIFICATION_CODE)
        this.tvHint1.text =
            if (this.account.contains("@")) LocaleText.getText(StringKey.REGISTER_GET_CODE_FROM_EMAIL) else LocaleText.getText(
                StringKey.REGISTER_GET_CODE_FROM_MOBILE
            )
        this.btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        this.tvNoReceiveHint.text = LocaleText.getText(StringKey.REGISTER_CHANGE_VERIFY_METHOD)
        // The local copy lets the null check smart-cast before isAlive is read.
        val tcc = this.countDownThread
        if (tcc == null || !tcc.isAlive) {
            this.tvResend.text = LocaleText.getText(StringKey.REGISTER_RESEND)
            this.tvResend.isEnabled = true
            this.tvResend.setTextColor(resources.getColor(R.color.color_primary_text))
            // The change-method hint appears only for
            // email accounts once onWarning has supplied a non-empty target email.
            if (this.account.contains("@") && this.tvNoReceiveHint.visibility == View.GONE && this.targetEmail.isNotEmpty()) {
                this.tvNoReceiveHint.visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        this.presenter = AccountVerifyPresenter()
        this.presenter.callback = this
        this.tvTitle = requireView().findViewById(R.id.title_tv)
        this.textView2 = requireView().findViewById(R.id.desc_tv)
        this.tvHint = requireView().findViewById(R.id.hint_tv)
        this.tvHint1 = requireView().findViewById(R.id.hint1_tv)
        this.tvResend = requireView().findViewById(R.id.resend_btn)
        this.btnBack = requireView().findViewById(R.id.back_ibtn)
        this.codeView = requireView().findViewById(R.id.code_view)
        this.btnNext = requireView().findViewById(R.id.next_btn)
        this.tvNoReceiveHint = requireView().findViewById(R.id.no_receive_tv)
        this.textView2.text = hostContext.getString(R.string.sp_register_tip)
        this.tvNoReceiveHint.apply {
            val value = TypedValue()
            setTextColor(
                ThemeResolver.resolveAttribute(hostContext, R.attr.appBackgroundColor, value, true)
                    .getColor(value.resourceId)
            )
            // Assigning flags replaces every existing paint flag with underline alone, which is
            // why anti-aliasing is turned back on in the next line.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        // The label stays "60" until a later onResume finds the countdown thread no longer alive
        // and sets the resend text.
        tvResend.text = "60"
        // isCountdownStarted lives on the fragment instance, so a second initData call does not
        // reopen the keyboard or restart a running countdown.
        if (!isCountdownStarted) {
            codeView.showKeyboard()
            restartCountdown()
        }
        if (account.contains("@")) {
            presenter.loadCustomerServiceEmail()
        }
    }

    /**
     * Disables resend and interrupts any earlier thread before starting a new one, so only the
     * newest countdown thread is kept and started.
     */
    fun restartCountdown() {
        this.tvResend.isEnabled = false
        this.countDownThread?.interrupt()
        this.countDownThread = null
        this.countDownThread = TimerThread(this, 12, false)
        this.isCountdownStarted = true
        this.countDownThread!!.start()
    }

    override fun onDestroy() {
        // Interrupts the thread before super.onDestroy, so a countdown does not outlive the
        // fragment.
        countDownThread?.interrupt()
        countDownThread = null
        super.onDestroy()
    }

    override fun onPairResult(content: String, targetEmail: String) {

    }

    override fun onWarning(email: String) {
        this.targetEmail = email
    }

    /**
     * A cancel from the presenter starts a fresh countdown with resend disabled again.
     */
    override fun onCancel() {
        restartCountdown()
    }

    /**
     * Clearing the email blocks the hint on later resumes, but this code does not hide a hint that
     * is already visible.
     */
    override fun onDismiss() {
        this.targetEmail = ""
    }

    override fun onTextChanged(token: String) {
        val args = Bundle()
        args.putString("account", this.account)
        args.putString("temp_token", token)
        val retrievePasswordFragment = RetrievePasswordFragment()
        retrievePasswordFragment.arguments = args
        startFragment(retrievePasswordFragment)
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
