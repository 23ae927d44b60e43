/*
 * Runs the verification-code step of registration for an email or phone account passed in the
 * fragment arguments. onCreate reads the account, and initData creates the AccountVerifyPresenter,
 * binds the views, styles the hint and starts the resend countdown, while initView wires the
 * clicks and code completion. The presenter reports back through the MessageCallback methods
 * implemented here: onTextChanged moves on to the password step with a temporary token,
 * onPairResult opens the email verification step, and onCancel restarts the countdown.
 * countDownTimer and isCountingDown are shared by initData, onResume, startCountDown and
 * onDestroy, and at most one timer is kept at a time.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.dispatch3.ViewDelegate
import app.util2.LocaleText
import app.util2.StringKey
import app.base.MessageCallback
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.text2.RegisterVerifyCodeClickListener
import app.util3.ViewUtils
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterEmailVerifyFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView
import app.device3.AccountVerifyPresenter
import theme.ThemeResolver

class SpRegisterVerifyCodeFragment : BaseMvpFragment<AccountVerifyPresenter>(), MessageCallback {
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var tvHint: TextView
    lateinit var tvHint1: TextView
    lateinit var tvResend: TextView
    lateinit var btnBack: ImageButton
    lateinit var codeView: VerifyCodeView
    lateinit var btnNext: Button
    lateinit var tvNoReceiveHint: TextView

    val countDownListener: DispatchHandler = DispatchHandler(this, 13)
    var countDownTimer: TimerThread? = null
    /**
     * Set by startCountDown; initData checks it so a view recreated for the same fragment instance
     * does not start a second countdown or pop up the keyboard again.
     */
    var isCountingDown: Boolean = false
    /**
     * Filled in onCreate; whether it contains "@" decides the email or the mobile wording and
     * whether the alternate-method hint is shown.
     */
    var account: String = ""

    override fun getLayoutId(): Int = R.layout.un_fragment_sp_register_verify_code

    override fun initView() {
        ViewUtils.setOnClick(btnBack, RegisterVerifyCodeClickListener(this, 0))
        codeView.inputCompleteListener = ViewDelegate(this, 27)
        ViewUtils.setOnClick(tvResend, RegisterVerifyCodeClickListener(this, 1))
        ViewUtils.setOnClick(tvNoReceiveHint, RegisterVerifyCodeClickListener(this, 2))
        ViewUtils.setOnClick(btnNext, RegisterVerifyCodeClickListener(this, 3))
    }

    override fun onDismiss() {}
    /**
     * A cancel from the presenter restarts the countdown, which disables resend again.
     */
    override fun onCancel() {
        startCountDown()
    }
    /**
     * The token from the presenter goes to the password step as temp_token, together with the
     * account.
     */
    override fun onTextChanged(token: String) {
        val bundle = Bundle()
        bundle.putString("account", account)
        bundle.putString("temp_token", token)
        val fragment = RegisterPasswordFragment()
        fragment.setArguments(bundle)
        startFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no arguments were set, and a missing "account" key yields "".
        account = requireArguments().getString("account", "")
    }

    override fun onResume() {
        super.onResume()
        // The callback is set again on every resume, so results from the presenter after returning
        // to this screen reach this fragment.
        presenter.callback = this
        tvTitle.text = LocaleText.getText(StringKey.REGISTER_TITLE)
        tvSubTitle.text = LocaleText.getText(StringKey.REGISTER_SMALL_TITLE)
        tvHint.text = LocaleText.getText(StringKey.REGISTER_VERIFICATION_CODE)
        tvHint1.text = (if (account.contains("@")) LocaleText.getText(StringKey.REGISTER_GET_CODE_FROM_EMAIL) else LocaleText.getText(
            StringKey.REGISTER_GET_CODE_FROM_MOBILE))
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        tvNoReceiveHint.text = LocaleText.getText(StringKey.REGISTER_CHANGE_VERIFY_METHOD)
        // With no timer, or one that has finished, resend is enabled with its normal label and
        // color; while a countdown runs, it stays disabled.
        if (countDownTimer == null || !countDownTimer!!.isAlive()) {
            tvResend.text = LocaleText.getText(StringKey.REGISTER_RESEND)
            tvResend.isEnabled = true
            tvResend.setTextColor(resources.getColor(2131099687))
            // Only email accounts get the alternate-method hint, and it is made visible only if it
            // was gone.
            if (account.contains("@") && tvNoReceiveHint.visibility == View.GONE) {
                tvNoReceiveHint.visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        // The presenter is created before the views are bound, so it exists before any click can
        // reach it.
        presenter = AccountVerifyPresenter()
        presenter.callback = this
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint = requireView().findViewById(R.id.tvHint)
        tvHint1 = requireView().findViewById(R.id.tvHint1)
        tvResend = requireView().findViewById(R.id.tvResend)
        btnBack = requireView().findViewById(R.id.btnBack)
        codeView = requireView().findViewById(R.id.codeView)
        btnNext = requireView().findViewById(R.id.btnNext)
        tvNoReceiveHint = requireView().findViewById(R.id.tvNoReceiveHint)
        val value = TypedValue()
        // Resolves the theme's appColorPrimary attribute into value and colors the hint with its
        // resource id.
        tvNoReceiveHint.setTextColor(
            ThemeResolver.resolve(hostContext, R.attr.appColorPrimary, value, true).getColor(value.resourceId))
        // Assigning flags replaces every paint flag with underline alone, which clears
        // anti-aliasing, so it is switched back on next.
        tvNoReceiveHint.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvNoReceiveHint.paint.setAntiAlias(true)
        // Starting label before the timer runs; onResume swaps it for the resend text once no
        // timer is alive.
        tvResend.text = "60"
        if (isCountingDown) {
            return
        }
        codeView.showKeyboard()
        startCountDown()
    }

    /**
     * Interrupts any earlier timer before starting a new one, so two countdowns never run
     * together; resend stays disabled until onResume finds the timer finished.
     */
    fun startCountDown() {
        tvResend.isEnabled = false
        if (countDownTimer != null) {
            countDownTimer!!.interrupt()
            countDownTimer = null
        }
        countDownTimer = TimerThread(this, 11, false)
        isCountingDown = true
        countDownTimer!!.start()
    }

    override fun onDestroy() {
        // Stops the timer so it does not keep running after the fragment is destroyed.
        countDownTimer?.interrupt()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Passes the account, the content and the target email on to the email verification step.
     */
    override fun onPairResult(content: String, targetEmail: String) {
        val bundle = Bundle()
        bundle.putString("account", account)
        bundle.putString("content", content)
        bundle.putString("target_email", targetEmail)
        val registerEmailVerifyFragment = RegisterEmailVerifyFragment()
        registerEmailVerifyFragment.arguments = bundle
        startFragment(registerEmailVerifyFragment)
    }

    override fun onWarning(email: String) {}

    companion object {
        const val initialValue: Int = 0
    }
}
