/*
 * Runs the registration step where the user enters the one-time code sent to the phone number or
 * email address passed in the "account" argument. initData creates the AccountVerifyPresenter,
 * assigns and styles the views, builds the change-account hint with its span, and starts a resend
 * countdown, so it must run before initView and onResume touch those lateinit views. onResume
 * re-points the presenter at this fragment and re-enables resending once no countdown thread is
 * alive. Presenter callbacks move on: onTextChanged opens password setup with a temporary token,
 * onPairResult opens email verification, and onCancel restarts the countdown.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView
import app.base.MessageCallback
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.dispatch2.TaggedDelegate
import app.login.handlers.RegisterVerifyCodeClickHandler
import app.login.handlers.RegisterVerifyCodeSpan
import app.view.setOnClick
import app.device3.AccountVerifyPresenter
import theme.applyNavigationIcon as applyBackButtonStyle
import style.applyHintStyle
import app.text2.applyLevel4TitleFont
import theme.applyMainTitleFont as applyTitleStyle
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyTextStyle as applyFontStyles

// Register phone/email OTP step.
class RegisterVerifyCodeFragment : BaseMvpFragment<AccountVerifyPresenter>(), MessageCallback {

    var account = ""
    var emailText = ""
    /**
     * Set in onCreate to 2 when the account matches Patterns.EMAIL_ADDRESS, otherwise 1.
     */
    var accountType = 2

    /**
     * Becomes true in startCountdown, and initData checks it so an instance that already started
     * counting doesn't reopen the keyboard or restart the timer.
     */
    @JvmField var countingDown = false
    /**
     * The current countdown, if any; startCountdown and onDestroy interrupt and clear it, and
     * onResume treats null or not-alive as finished.
     */
    var countDownThread: TimerThread? = null
    @JvmField val countdownHelper = DispatchHandler(this, 6)

    lateinit var titleView: TextView
    lateinit var hintView: TextView
    var noCodeView: TextView? = null
    lateinit var backButton: ImageButton
    lateinit var codeView: VerifyCodeView
    /** The code last sent for checking. */
    var inputCode = ""
    lateinit var noReceiveHintView: TextView
    lateinit var resendView: TextView

    /**
     * Read once when the fragment is constructed, so it keeps whatever text LocaleText returned at
     * that moment.
     */
    val resendLabel = LocaleText.getText(StringKey.REGISTER_RESEND)

    override fun getLayoutId() = R.layout.fragment_register_verify_code

    override fun initView() {
        backButton.setOnClick(RegisterVerifyCodeClickHandler(this, 0))
        codeView.inputCompleteListener = TaggedDelegate(this, 12)
        resendView.setOnClick(RegisterVerifyCodeClickHandler(this, 1))
        noCodeView?.setOnClick(RegisterVerifyCodeClickHandler(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        account = requireArguments().getString("account", "")
        accountType = if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) 2 else 1
    }

    override fun onResume() {
        super.onResume()
        presenter.callback = this

        titleView.text = LocaleText.getText(StringKey.REGISTER_VERIFICATION_CODE)
        noCodeView?.text = LocaleText.getText(StringKey.NO_CODE_HINT)

        // Anything not phone-shaped, including an email address, gets the email wording, with the
        // account inserted verbatim for the placeholder.
        if (Patterns.PHONE.matcher(account).matches()) {
            val phoneHint = LocaleText.getText(StringKey.SEND_PHONE_CODE_HINT)
                .replace("[phone_number]", account)
            hintView.text = phoneHint
        } else {
            val emailHint = LocaleText.getText(StringKey.SEND_EMAIL_CODE_HINT)
                .replace("[email_address]", account)
            hintView.text = emailHint
        }

        // Resending is re-enabled and its label reset only when no countdown thread is alive; a
        // running thread leaves the button disabled.
        if ((countDownThread == null || !countDownThread!!.isAlive()) == true) {
            resendView.text = resendLabel
            resendView.isEnabled = true
            // The "didn't receive" hint is revealed only for accounts containing "@".
            if (account.contains("@") && noReceiveHintView.visibility != View.VISIBLE) {
                noReceiveHintView.visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        presenter = AccountVerifyPresenter().apply {
            callback = this@RegisterVerifyCodeFragment
        }

        titleView = requireView().findViewById(R.id.tvTitle)
        hintView = requireView().findViewById(R.id.tvHint1)
        resendView = requireView().findViewById(R.id.tvResend)
        backButton = requireView().findViewById(R.id.btnBack)
        codeView = requireView().findViewById(R.id.codeView)
        noReceiveHintView = requireView().findViewById(R.id.tvNoReceiveHint)

        // Looked up by name and cast as nullable, so a layout without this view leaves it null,
        // and every use goes through a safe call.
        noCodeView = AppUtils.findViewByName(requireView(), "tvNoCode") as TextView?
        titleView.applyTitleStyle()
        hintView.applyHintStyle()
        resendView.applyFontStyles(UiConfigHolder.getUiConfig().fontStyle.text_information_t3, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        noCodeView?.applyLevel4TitleFont()
        noReceiveHintView.applyHintStyle()
        backButton.applyBackButtonStyle()

        val changeEmailHint = LocaleText.getText(StringKey.CHANGE_VERIFICATION_HINT)
        val changeEmailHintHyperLink = LocaleText.getText(StringKey.CHANGE_VERIFICATION_HINT_HYPER_LINK)
        // startIndex is found before the replacement, and characters before the placeholder don't
        // shift, so it stays valid in hintText. Example: hint "Or [hyper_link]" and link "change
        // it" give startIndex 3 and endIndex 3 + 9 = 12, exactly the link text. With no
        // placeholder, the text shows without a span.
        val startIndex = changeEmailHint.indexOf("[hyper_link]")
        val hintText = changeEmailHint.replace("[hyper_link]", changeEmailHintHyperLink)
        val endIndex = changeEmailHintHyperLink.length + startIndex
        val spannable = SpannableStringBuilder()
        spannable.append(hintText)
        if (startIndex != -1) {
            spannable.setSpan(
                RegisterVerifyCodeSpan(this),
                startIndex,
                endIndex,
                0
            )
        }
        noReceiveHintView.movementMethod = LinkMovementMethod.getInstance()
        noReceiveHintView.setText(spannable as CharSequence, TextView.BufferType.SPANNABLE)

        val isChineseLocale = Business.language == "zh-CN"
        // Shows the starting count before the timer runs: label "Resend" becomes "Resend (60)", or
        // gets full-width parentheses with no space when Business.language is "zh-CN".
        val countdownText = resendLabel + if (isChineseLocale) "（60）" else " (60)"
        resendView.text = countdownText
        if (!countingDown) {
            codeView.showKeyboard()
            startCountdown()
        }
    }

    /**
     * Interrupts and drops any earlier thread so that only the new TimerThread is referenced, then
     * marks countingDown.
     */
    fun startCountdown() {
        resendView.isEnabled = false
        val thread = countDownThread
        if (thread != null) {
            thread.interrupt()
            countDownThread = null
        }
        val newThread = TimerThread(this, 4, false)
        countDownThread = newThread
        countingDown = true
        newThread.start()
    }

    override fun onDestroy() {
        // Asks the timer thread to stop and drops the reference before the fragment is torn down.
        countDownThread?.interrupt()
        countDownThread = null
        super.onDestroy()
    }

    override fun onPairResult(content: String, targetEmail: String) {
        val fragment = RegisterEmailVerifyFragment().apply {
            arguments = Bundle().apply {
                putString("account", this@RegisterVerifyCodeFragment.account)
                putString("content", content)
                putString("target_email", targetEmail)
            }
        }
        startFragment(fragment)
    }

    override fun onDismiss() {
    }

    override fun onWarning(email: String) {
    }

    /**
     * Disables the resend button again and starts a fresh timer.
     */
    override fun onCancel() {
        startCountdown()
    }

    /**
     * The token becomes the "temp_token" argument of RegisterPasswordFragment, alongside the
     * account.
     */
    override fun onTextChanged(token: String) {
        val bundle = Bundle().apply {
            putString("account", account)
            putString("temp_token", token)
        }
        val fragment = RegisterPasswordFragment().apply { arguments = bundle }
        startFragment(fragment)
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
