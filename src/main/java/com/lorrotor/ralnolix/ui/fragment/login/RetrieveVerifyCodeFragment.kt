/*
 * Runs the verification-code step of password retrieval for the account passed in the "account"
 * argument. onCreate classifies that account. initData creates the presenter, binds the views,
 * builds the clickable no-code hint and, the first time only, starts a resend countdown thread.
 * onResume re-registers this fragment as the presenter's callback, refreshes the texts and
 * re-enables resend once no countdown thread is alive. MessageCallback methods feed state back in:
 * onWarning and onDismiss set and clear a customer-service email, onCancel restarts the countdown,
 * and onTextChanged opens RetrievePasswordFragment with the account and a token.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.base.MessageCallback
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.dispatch9.ActionDispatcher
import app.device3.AccountVerifyPresenter
import app.login.handlers.RetrieveVerifyCodeClickHandler
import app.login.handlers.RetrieveVerifyCodeSpan
import app.util3.ViewUtils
import click.ClickUtils
import app.format.StringConcat as TextConcat
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView

class RetrieveVerifyCodeFragment : BaseMvpFragment<AccountVerifyPresenter>(), MessageCallback {

    private lateinit var tvTitle: TextView
    private lateinit var tvHint1: TextView
    lateinit var tvResend: TextView
    private lateinit var btnBack: ImageButton
    /**
     * Set by startResendTimer and never cleared here, so initData shows the keyboard and
     * auto-starts the countdown only once per fragment instance.
     */
    var timerStarted = false
    /**
     * At most one countdown thread is kept: it is interrupted and dropped before replacement and
     * in onDestroy, and onResume treats null or a dead thread as a finished countdown.
     */
    var timer: TimerThread? = null
    var account = ""
    /**
     * 2 when the account matches Patterns.EMAIL_ADDRESS, 1 for anything else, including an empty
     * account.
     */
    var accountType = 2
    /**
     * Filled by onWarning and emptied by onDismiss; onResume reveals tvNoReceiveHint only while
     * this is non-empty.
     */
    var pendingEmail = ""
    var inputCode = ""
    private var placeholder = ""
    val resendText = LocaleText.getText(StringKey.REGISTER_RESEND)
    private var tvNoCode: TextView? = null
    lateinit var codeView: VerifyCodeView
    lateinit var tvNoReceiveHint: TextView
    @JvmField val countdownHandler = DispatchHandler(this, 7)


    override fun getLayoutId(): Int {
        return R.layout.fragment_retrieve_verify_code
    }

    override fun initView() {
        codeView.inputCompleteListener = ActionDispatcher(this, 14)
        ClickUtils.setClickListener(tvResend, RetrieveVerifyCodeClickHandler(this, 0))
        // tvNoCode is found by resource name in initData and can be null, so its click handler is
        // attached only when the view exists.
        tvNoCode?.let {
            ClickUtils.setClickListener(it, RetrieveVerifyCodeClickHandler(this, 1))
        }
        ClickUtils.setClickListener(btnBack, RetrieveVerifyCodeClickHandler(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "account" key yields "", which fails the email pattern and gives accountType
        // 1; requireArguments throws if the fragment has no arguments at all.
        account = requireArguments().getString("account", "")
        val isEmail = Patterns.EMAIL_ADDRESS.matcher(account).matches()
        accountType = if (isEmail) 2 else 1
    }

    override fun onResume() {
        super.onResume()
        presenter.callback = this
        tvTitle.setText(LocaleText.getText(StringKey.REGISTER_VERIFICATION_CODE))
        tvNoCode?.setText(LocaleText.getText(StringKey.NO_CODE_HINT))

        // Any account that fails Patterns.PHONE, email or not, gets the email hint with
        // [email_address] replaced by the account.
        if (Patterns.PHONE.matcher(account).matches()) {
            val hint = LocaleText.getText(StringKey.SEND_PHONE_CODE_HINT)
            val phoneHint = hint.replace("[phone_number]", account)
            tvHint1.text = phoneHint
        } else {
            val hint = LocaleText.getText(StringKey.SEND_EMAIL_CODE_HINT)
            val emailHint = hint.replace("[email_address]", account)
            tvHint1.text = emailHint
        }


        // While a countdown thread is still alive, the label and disabled state it left are kept
        // untouched.
        if (timer == null || !timer!!.isAlive()) {
            tvResend.text = resendText
            tvResend.isEnabled = true
            // The hint is only ever made visible here, never hidden, and only for "@" accounts
            // after onWarning has supplied an email.
            if (account.contains("@") && tvNoReceiveHint.visibility != View.VISIBLE && pendingEmail.length > 0) {
                tvNoReceiveHint.visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        presenter = AccountVerifyPresenter()
        presenter.callback = this
        // The lateinit views bound here are read by initView and onResume, so those must run after
        // this method.
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvHint1 = requireView().findViewById(R.id.tvHint1)
        tvResend = requireView().findViewById(R.id.tvResend)
        btnBack = requireView().findViewById(R.id.btnBack)
        codeView = requireView().findViewById(R.id.codeView)
        tvNoReceiveHint = requireView().findViewById(R.id.tvNoReceiveHint)
        tvNoCode =
            AppUtils.findViewByName(requireView(), "tvNoCode") as TextView?
        tvTitle?.let { ViewUtils.setMainTitleFont(it) }
        ViewUtils.setLevel3ContentFont(tvHint1)
        TextStyleUtils.applyTextStyle(
            tvResend,
            UiConfigHolder.uiConfig.fontStyle.text_information_t3,
            UiConfigHolder.uiConfig.fontStyle.level_3_content
        )
        tvNoCode?.let { ViewUtils.setLevel4TitleFont(it) }
        ViewUtils.setLevel3ContentFont(tvNoReceiveHint)
        ViewUtils.setImportantIcon(btnBack)

        var hint = LocaleText.getText(StringKey.CHANGE_VERIFICATION_HINT)
        val hyperLink = LocaleText.getText(StringKey.CHANGE_VERIFICATION_HINT_HYPER_LINK)
        // The index is taken before replacement, so it marks where the link text starts; e.g. "Try
        // [hyper_link] now" with link "email" gives a span over 4..9. With no placeholder,
        // linkStart is -1 and no span is set.
        val linkStart = hint.indexOf("[hyper_link]")
        hint = hint.replace("[hyper_link]", hyperLink)
        val linkEnd = linkStart + hyperLink.length
        val style = SpannableStringBuilder()
        style.append(hint)
        if (linkStart != -1) {
            style.setSpan(RetrieveVerifyCodeSpan(this), linkStart, linkEnd, 0)
        }
        // Without LinkMovementMethod, the span set above would not receive taps.
        tvNoReceiveHint.movementMethod = LinkMovementMethod.getInstance()
        tvNoReceiveHint.setText(style, TextView.BufferType.SPANNABLE)

        val isChina = Business.language == "zh-CN"
        // The label starts with a 60 suffix while startResendTimer disables the button.
        tvResend.text = if (isChina) {
            // 中文：括号用中文全角（60）
            TextConcat.concatStrings(resendText, "（60）")
        } else {
            // 其他语言：括号用半角(60)，前面加个空格
            TextConcat.concatStrings(resendText, " (60)")
        }

        if (!timerStarted) {
            codeView.showKeyboard()
            startResendTimer()
        }

        // A customer-service email is requested only for accounts containing "@".
        if (account.contains("@")) {
            presenter.loadCustomerServiceEmail()
        }
    }

    private fun startResendTimer() {
        tvResend.isEnabled = false
        // Interrupting the previous thread first keeps two countdowns from running at once.
        if (timer != null) {
            timer!!.interrupt()
            timer = null
        }
        timer = TimerThread(this, 5, false)
        timerStarted = true
        timer!!.start()
    }


    override fun onDestroy() {
        // Interrupts any running countdown before the base teardown.
        timer?.interrupt()
        timer = null
        super.onDestroy()
    }

    override fun onDismiss() {
        pendingEmail = ""
    }

    override fun onCancel() {
        startResendTimer()
    }

    /**
     * The received token is forwarded as "temp_token" together with the same account.
     */
    override fun onTextChanged(token: String) {
        val bundle = Bundle().apply {
            putString("account", account)
            putString("temp_token", token)
        }
        val fragment = RetrievePasswordFragment().apply { arguments = bundle }
        startFragment(fragment)
    }

    override fun onWarning(email: String) {
        pendingEmail = email
    }

    override fun onPairResult(content: String, targetEmail: String) {
    }
}
