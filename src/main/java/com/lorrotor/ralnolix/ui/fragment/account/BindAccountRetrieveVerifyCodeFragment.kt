/*
 * Shows the code-entry screen for an account being bound, with a resend countdown and a step
 * forward once a token arrives. The account comes from the arguments, picks a phone or email hint,
 * and is passed with the token to BindResetPasswordFragment when onTextChanged is called.
 * startCountdown disables resend and starts a TimerThread kept in countdownThread. onResume
 * re-enables resend only when that thread is no longer alive, and onDestroy interrupts it.
 * initView wires the click actions and the code view's completion listener to objects that call
 * back into this fragment.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.base.MessageCallback
import android.os.Bundle
import android.util.Patterns
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView
import app.device3.AccountVerifyPresenter
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.TextStyleUtils
import app.util3.ViewUtils
import app.text2.ViewUtils as TextViewUtils
import app.listener.BindAccountRetrieveVerifyCodeClickAction
import app.media2.ObjectWrapper

class BindAccountRetrieveVerifyCodeFragment : BaseMvpFragment<AccountVerifyPresenter>(), MessageCallback {
    /**
     * Null until startCountdown runs and again after onDestroy; whether it is alive decides if
     * onResume resets the resend text.
     */
    var countdownThread: TimerThread? = null
    lateinit var titleText: TextView
    /**
     * Filled from the "account" argument in onCreate, or empty when the key is absent; used for
     * the hint and forwarded to the reset-password screen.
     */
    var account = ""
    lateinit var hintText: TextView
    lateinit var resendText: TextView
    lateinit var backButton: ImageButton
    lateinit var codeView: VerifyCodeView
    lateinit var noCodeText: TextView
    var verifyToken = ""
    var verifyTask: io.reactivex.disposables.Disposable? = null
    @JvmField val resendTask = DispatchHandler(this, 17)
    /**
     * Set when the first countdown starts and never cleared here, so a later initData on the same
     * instance neither reopens the keyboard nor restarts the countdown.
     */
    @JvmField var countdownStarted = false

    companion object {
        const val DEFAULT_CODE_STATE = 0
    }

    override fun getLayoutId() = R.layout.fragment_forgot_verify_code

    override fun initView() {
        ViewUtils.setOnClick(backButton, BindAccountRetrieveVerifyCodeClickAction(this, 0))
        codeView.inputCompleteListener = ObjectWrapper(this, 4)
        ViewUtils.setOnClick(resendText, BindAccountRetrieveVerifyCodeClickAction(this, 1))
        ViewUtils.setOnClick(noCodeText, BindAccountRetrieveVerifyCodeClickAction(this, 2))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // requireArguments throws if the fragment has no arguments at all.
        account = requireArguments().getString("account", "")
    }

    override fun onResume() {
        super.onResume()
        presenter.mView = this
        // Leave the resend button alone while a countdown is still running
        if (countdownThread?.isAlive == true) {
            // no-op
        } else {
            resendText.text = LocaleText.getText(StringKey.REGISTER_RESEND)
            resendText.isEnabled = true
        }
    }

    override fun onDestroy() {
        countdownThread?.interrupt()
        countdownThread = null
        super.onDestroy()
    }

    override fun initData() {
        presenter = AccountVerifyPresenter()
        presenter.mView = this

        titleText = requireView().findViewById(R.id.tv_verify_code_title)
        hintText = requireView().findViewById(R.id.tv_hint)
        resendText = requireView().findViewById(R.id.tv_resend)
        backButton = requireView().findViewById(R.id.ib_back)
        codeView = requireView().findViewById(R.id.verify_code)
        noCodeText = requireView().findViewById(R.id.tv_forgot_reason)

        if (!countdownStarted) {
            codeView.showKeyboard()
            startCountdown()
        }

        // Input that Patterns.PHONE accepts, such as plain digits with an optional leading plus,
        // gets the phone hint; anything else, including an email with its @, gets the email hint.
        if (Patterns.PHONE.matcher(account).matches()) {
            hintText.text = LocaleText.getText(StringKey.SEND_PHONE_CODE_HINT)
                .replace("[phone_number]", account)
        } else {
            hintText.text = LocaleText.getText(StringKey.SEND_EMAIL_CODE_HINT)
                .replace("[email_address]", account)
        }

        titleText.text = LocaleText.getText(StringKey.REGISTER_VERIFICATION_CODE)
        // The "(60)" suffix is fixed text, and onResume replaces it with the plain label once the
        // countdown thread has ended.
        resendText.text = LocaleText.getText(StringKey.REGISTER_RESEND) + "(60)"
        noCodeText.text = LocaleText.getText(StringKey.NO_CODE_RECEIVED)

        TextViewUtils.applyMainTitleFont(titleText)
        TextViewUtils.applyLevel3ContentFont(hintText)
        TextStyleUtils.applyTextStyle(
            resendText,
            UiConfigHolder.getConfig().fontStyle.text_information_t3,
            UiConfigHolder.getConfig().fontStyle.level_3_content
        )
        TextViewUtils.applyLevel4TitleFont(noCodeText)
        TextViewUtils.applyLevel3ContentFont(noCodeText)
        TextViewUtils.applyImportantIcon(backButton)
    }

    override fun onTextChanged(token: String) {
        val bundle = Bundle()
        bundle.putString("account", account)
        bundle.putString("temp_token", token)
        val fragment = BindResetPasswordFragment()
        fragment.setArguments(bundle)
        startFragment(fragment)
    }

    override fun onPairResult(content: String, targetEmail: String) {}

    /**
     * Restarts the countdown, so resend stays disabled until a later resume finds the new thread
     * finished.
     */
    override fun onCancel() {
        startCountdown()
    }

    override fun onWarning(email: String) {}

    override fun onDismiss() {}

    // Restarts the resend countdown, replacing any running countdown thread
    fun startCountdown() {
        resendText.isEnabled = false
        // The superseded thread is interrupted before its replacement is built, and a fresh
        // TimerThread is created rather than reusing the old one.
        countdownThread?.let {
            it.interrupt()
            countdownThread = null
        }
        countdownThread = TimerThread(this, 13, false)
        countdownStarted = true
        countdownThread!!.start()
    }
}
