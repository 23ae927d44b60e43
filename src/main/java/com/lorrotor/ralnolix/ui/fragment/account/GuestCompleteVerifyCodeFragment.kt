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
import contract.GuestVerifyCodeView
import app.device3.GuestVerifyCodePresenter
import app.text.StringUtils3
import theme.applyLevel3ContentFont
import app.text2.applyLevel4TitleFont
import theme.applyMainTitleFont
import theme.applyNavigationIcon
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread

/**
 * This screen checks a code for one account. Whether the account matches the e-mail pattern
 * decides between sending by e-mail and by SMS.
 */
class GuestCompleteVerifyCodeFragment : BaseMvpFragment<GuestVerifyCodePresenter>(), GuestVerifyCodeView {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint1: TextView
    lateinit var codeView: VerifyCodeView
    lateinit var tvResend: TextView
    var tvNoCode: TextView? = null
    val resendText = StringResolver.getText(StringKey.REGISTER_RESEND)
    var timerThread: TimerThread? = null

    var isTimerRunning = false

    /**
     * Timer ticks are routed to this fragment under TIMER_ACTION.
     */
    val timerAction = DispatchHandler(this, TIMER_ACTION)
    var account = ""
    var placeholder: String = ""

    // 2 when the account is an e-mail address, 1 otherwise
    var accountType = 2

    companion object {
        const val TIMER_ACTION = 19
    }

    override fun getLayoutId() = R.layout.fragment_guest_complete_verify_code

    override fun initView() {
        // The code is checked as soon as the last digit is entered, against the account read in
        // onCreate.
        codeView.setInputCompleteListener { code ->
            presenter.checkVerifyCode(account, code)
        }
        tvResend.setOnSingleClickListener { sendVerifyCode() }
        tvNoCode?.setOnSingleClickListener {
            // "No code" opens a fresh copy of this screen for the same account. A non-e-mail
            // account also asks for a voice code via "sendByVoice".
            when (accountType) {
                2 -> {
                    uiNavigator?.push(
                        ComponentFactory.guestCompleteVerifyCodeFragment.setArg(
                            bundleOf(
                                "account" to account
                            )
                        )
                    )
                }

                1 -> {

                    uiNavigator?.push(
                        ComponentFactory.guestCompleteVerifyCodeFragment.setArg(
                            bundleOf(
                                "sendByVoice" to true,
                                "account" to account
                            )
                        )
                    )
                }

                else -> {}
            }
        }
        btnBack.setOnSingleClickListener { uiNavigator?.pop() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "account" argument gives "". That fails the e-mail pattern, so the account is
        // treated as type 1. A fragment with no arguments bundle at all throws here.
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
        // The hint template is chosen by the phone pattern, not by accountType. An account
        // matching neither pattern gets the e-mail hint.
        if (Patterns.PHONE.matcher(account).matches()) {
            tvHint1.text = StringUtils3.replacePlaceholder(
                StringResolver.getText(StringKey.SEND_PHONE_CODE_HINT), "[phone_number]", account)
        } else {
            tvHint1.text =
                StringUtils3.replacePlaceholder(
                    StringResolver.getText(StringKey.SEND_EMAIL_CODE_HINT), "[email_address]", account)
        }

        // This also covers a null timer. With no live countdown, resending is offered again when
        // the screen returns.
        if (timerThread?.isAlive != true) {
            tvResend.text = resendText
            tvResend.isEnabled = true
        }
    }

    override fun initData() {
        presenter = GuestVerifyCodePresenter()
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
        // zh-CN uses full-width brackets with no space, e.g. "（60）". Other languages produce
        // "Resend (60)".
        tvResend.text =
            if (Business.language == "zh-CN") "${resendText}（60）" else "$resendText (60)"

        // This keeps a countdown that is already running from being restarted, and the keyboard
        // from reopening, if initData runs again.
        if (!isTimerRunning) {
            codeView.showKeyboard()
            startCountdown()
        }

    }

    fun startCountdown() {
        tvResend.isEnabled = false
        // The previous timer is asked to stop before a new one replaces it, so repeated resends
        // don't leave two countdowns updating the button.
        timerThread?.interrupt()
        timerThread = null
        timerThread = TimerThread(this, 15, false)
        isTimerRunning = true
        timerThread?.start()
    }

    private fun sendVerifyCode() {
        if (accountType == 2) {
            presenter.sendEmail(account)
        } else {
            presenter.sendSMS(account)
        }
        // The countdown restarts right after the send call returns, whatever the send's outcome.
        startCountdown()
    }

}
