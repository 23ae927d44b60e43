/*
 * Runs the verification-code step of completing a guest account, for the account passed in the
 * "account" argument. onCreate reads that argument and sets accountType. initData builds
 * RalnolixPresenterTwo and finds and styles the views. Unless a countdown is already marked as
 * running, it also opens the keyboard and starts a TimerThread while the resend link is disabled.
 * onResume refreshes the texts, picks the phone or e-mail hint and re-enables resend once the
 * thread is gone, and onDestroy interrupts the timer.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.os.Bundle
import android.util.Patterns
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import click.setOnSingleClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import finder.ViewFinder
import app.util2.applyTextStyle
import app.base.EmptyMarkerK
import app.device3.RalnolixPresenterTwo
import app.format.WrappedCallback
import app.listener.GuestCompleteVerifyCodeClickListener
import app.util3.ViewUtils
import app.text.TextReplace
import theme.applyLevel3ContentFont
import app.text2.applyLevel4TitleFont
import theme.applyMainTitleFont
import theme.applyNavigationIcon
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread

class GuestCompleteVerifyCodeFragment : BaseMvpFragment<RalnolixPresenterTwo>(), EmptyMarkerK {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint1: TextView
    lateinit var codeView: VerifyCodeView
    lateinit var tvResend: TextView
    /**
     * Nullable because initData finds it by name and the cast allows null; every use goes through
     * ?.
     */
    var tvNoCode: TextView? = null
    /**
     * Resolved once, when the fragment object is created, so it keeps the language of that moment.
     */
    val resendText = StringResolver.getText(StringKey.REGISTER_RESEND)
    var timerThread: TimerThread? = null

    /**
     * initData starts a new countdown only while this is false; within this class only
     * startCountdown sets it, always to true.
     */
    @JvmField var isTimerRunning = false

    @JvmField val timerAction = DispatchHandler(this, TIMER_ACTION)
    @JvmField var account = ""
    /** The code last typed, so a complete code is sent once (WrappedCallback); once checked it goes on to the password step. */
    @JvmField var lastCode: String = ""

    // 2 when the account is an e-mail address, 1 otherwise
    var accountType = 2

    companion object {
        const val TIMER_ACTION = 19
    }

    override fun getLayoutId() = R.layout.fragment_guest_complete_verify_code

    override fun initView() {
        // The code is checked as soon as the last digit is entered (WrappedCallback); the resend,
        // "no code" and back taps go to GuestCompleteVerifyCodeClickListener 0, 1 and 2.
        codeView.inputCompleteListener = WrappedCallback(this, 0)
        ViewUtils.setClickListener(tvResend, GuestCompleteVerifyCodeClickListener(this, 0))
        tvNoCode?.let { ViewUtils.setClickListener(it, GuestCompleteVerifyCodeClickListener(this, 1)) }
        ViewUtils.setClickListener(btnBack, GuestCompleteVerifyCodeClickListener(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        account = requireArguments().getString("account", "")
        accountType = if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            2
        } else {
            1
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = StringResolver.getText(StringKey.REGISTER_VERIFICATION_CODE)
        tvNoCode?.text = StringResolver.getText(StringKey.NO_CODE_HINT)
        // The hint is chosen by the phone pattern, not by accountType, so an account that matches
        // neither pattern gets accountType 1 but the e-mail hint.
        if (Patterns.PHONE.matcher(account).matches()) {
            tvHint1.text = TextReplace.replacePlaceholder(
                StringResolver.getText(StringKey.SEND_PHONE_CODE_HINT), "[phone_number]", account)
        } else {
            tvHint1.text =
                TextReplace.replacePlaceholder(
                    StringResolver.getText(StringKey.SEND_EMAIL_CODE_HINT), "[email_address]", account)
        }

        // The != true test covers both a null thread and one that has finished; in either case the
        // resend link gets its plain text back and is enabled, while a live countdown is left
        // alone.
        if (timerThread?.isAlive != true) {
            tvResend.text = resendText
            tvResend.isEnabled = true
        }
    }

    override fun initData() {
        presenter = RalnolixPresenterTwo()
        presenter.view = this
        tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvHint1 = requireView().findViewById<TextView>(R.id.tvHint1)
        tvResend = requireView().findViewById<TextView>(R.id.tvResend)
        btnBack = requireView().findViewById<ImageButton>(R.id.btnBack)
        codeView = requireView().findViewById(R.id.codeView)
        tvNoCode = ViewFinder.findViewByName(requireView(), "tvNoCode") as TextView?
        tvTitle.applyMainTitleFont()
        tvHint1.applyLevel3ContentFont()
        tvResend.applyTextStyle(
            UiConfigHolder.uiConfig.fontStyle.text_information_t3,
            UiConfigHolder.uiConfig.fontStyle.level_3_content
        )
        tvNoCode?.applyLevel4TitleFont()
        btnBack.applyNavigationIcon()
        // The starting label shows 60 in full-width brackets for zh-CN, and in ASCII brackets
        // after a space for any other language.
        tvResend.text =
            if (Business.language == "zh-CN") "${resendText}（60）" else "$resendText (60)"

        if (!isTimerRunning) {
            codeView.showKeyboard()
            startCountdown()
        }

    }

    /**
     * Disables resend, then interrupts and drops any earlier thread so that only the new one is
     * kept. It then builds TimerThread(this, 15, false), marks the countdown as running and starts
     * it.
     */
    fun startCountdown() {
        tvResend.isEnabled = false
        timerThread?.interrupt()
        timerThread = null
        timerThread = TimerThread(this, 15, false)
        isTimerRunning = true
        timerThread?.start()
    }

    override fun onDestroy() {
        // Interrupts the countdown thread, which was built with a reference to this fragment, and
        // clears the field before the fragment is destroyed.
        timerThread?.interrupt()
        timerThread = null
        super.onDestroy()
    }

}
