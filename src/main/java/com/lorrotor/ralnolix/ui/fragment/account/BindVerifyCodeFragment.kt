/*
 * Collects the verification code sent to a new phone number or email address during binding. When
 * the InputCallback's onTextChanged fires, it writes that account into the cached user and returns
 * to AccountSettingsFragment. onCreate reads the arguments. initData creates the
 * VerifyCodePresenter, finds and styles the views and starts the resend countdown, and initView
 * hooks up the code view and click actions. One TimerThread reference drives the countdown:
 * startCountDown replaces it, onResume checks whether it is alive and onDestroy interrupts it.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.os.Bundle
import android.util.Patterns
import android.widget.ImageButton
import android.widget.TextView
import app.base.InputCallback
import click.ClickUtils
import app.context.AppContextHolder
import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.TimerThread
import app.device3.VerifyCodePresenter
import app.listener.BindVerifyCodeClickAction
import app.listener.FragmentCallbackHandler
import app.support.AppUtils
import app.text.TextReplace
import app.text2.ViewUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView

class BindVerifyCodeFragment : BaseMvpFragment<VerifyCodePresenter>(), InputCallback {

    private lateinit var btnBack: ImageButton
    /**
     * Set when the first countdown starts, so re-running initData does not reopen the keyboard or
     * start another timer.
     */
    @JvmField var isCountingDown: Boolean = false

    var countDownThread: TimerThread? = null
    lateinit var codeView: VerifyCodeView
    private lateinit var tvHint1: TextView
    lateinit var tvResend: TextView
    private lateinit var tvNoCode: TextView
    private lateinit var tvTitle: TextView
    var isChangeBindAccount: Boolean = false
    var account = ""
    var tmpSign = ""
    /**
     * 1 means phone and any other value means email; it picks the hint text and which user field
     * is overwritten.
     */
    var bindType = 1
    var pendingCode: String = ""
    @JvmField val countDownTask = DispatchHandler(this, 18)
    private val userStore = AppContextHolder(0)
    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_verify_code
    }

    override fun initView() {
        ClickUtils.setOnClick(btnBack, BindVerifyCodeClickAction(this, 0))
        codeView.inputCompleteListener = FragmentCallbackHandler(this, 0)
        ClickUtils.setOnClick(tvResend, BindVerifyCodeClickAction(this, 1))
        ClickUtils.setOnClick(tvNoCode, BindVerifyCodeClickAction(this, 2))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        account =  requireArguments().getString("account", "")
        bindType = requireArguments().getInt("bindType", 1)

        tmpSign = requireArguments().getString("tmpSign", "")
        isChangeBindAccount = requireArguments().getBoolean("isChangeBindAccount", false)
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        // While the timer thread is alive the resend label and enabled state are left as they are;
        // otherwise resend is re-enabled with no count shown.
        if (countDownThread != null && countDownThread!!.isAlive()) {
            return
        }
        tvResend.text = StringResolver.getText(StringKey.REGISTER_RESEND)
        tvResend.setEnabled(true)
    }


    override fun initData() {
        presenter = VerifyCodePresenter(2, false)
        presenter.view = this
        tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvHint1 = requireView().findViewById<TextView>(R.id.tv_hint1)
        tvResend = requireView().findViewById<TextView>(R.id.tv_resend)
        btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        codeView = requireView().findViewById<VerifyCodeView>(R.id.code_view)
        tvNoCode = requireView().findViewById<TextView>(R.id.tv_no_code)


        tvNoCode.getPaint().setAntiAlias(true)
        // Shows the initial count of 60 next to the resend text.
        tvResend.text =  StringResolver.getText(StringKey.REGISTER_RESEND) + "(60)"
        if (!isCountingDown) {
            codeView.showKeyboard()
            startCountDown()
        }
        if (bindType == 1) {
            tvHint1.text = (TextReplace.replacePlaceholder(StringResolver.getText(StringKey.SEND_PHONE_CODE_HINT), "[phone_number]", account))
        }else{
            tvHint1.text =( TextReplace.replacePlaceholder(StringResolver.getText(StringKey.SEND_EMAIL_CODE_HINT), "[email_address]", account))
        }
        tvTitle.text = StringResolver.getText(StringKey.REGISTER_VERIFICATION_CODE)
        tvNoCode.text = StringResolver.getText(StringKey.NO_CODE_RECEIVED)
        // Disabled unconditionally here, even when no new countdown was started.
        tvResend.setEnabled(false)
        ViewUtils.applyMainTitleFont(tvTitle)
        ViewUtils.applyLevel3ContentFont(tvHint1)
        TextStyleUtils.applyTextStyle(tvResend, UiConfigHolder.uiConfig.fontStyle.text_information_t3,  UiConfigHolder.uiConfig.fontStyle.level_3_content)
        ViewUtils.applyLevel4TitleFont(tvNoCode)
        ViewUtils.applyImportantIcon(btnBack)
    }

    private fun startCountDown() {
        tvResend.setEnabled(false)
        // Interrupts the previous timer before replacing it, so only the newest thread is
        // referenced.
        if (countDownThread != null) {
            countDownThread!!.interrupt()
            countDownThread = null
        }
        countDownThread = TimerThread(this, 14, false)
        isCountingDown = true
        countDownThread!!.start()
    }

    override fun onTextChanged(s: String?) {
        if (bindType == 1) {
            Business.mUser?.phone = account
        } else {
            Business.mUser?.email = account
            Business.mUser?.tmpEmail = ""
        }
        // saveUser runs with userStore as the receiver; nothing is saved when there is no cached
        // user.
        Business.mUser?.let{with(userStore){ AppUtils.saveUser(it) } }
        // The last login account follows the new binding when it is of the same kind
        if ((!Patterns.PHONE.matcher(Business.lastAccount).matches() && bindType == 2) || (Patterns.PHONE.matcher(
                Business.lastAccount).matches()
                    && bindType == 1)){
            Business.lastAccount = account
        }
        // Pops everything above AccountSettingsFragment, leaving the earlier steps of the binding
        // flow.
        popBackStack(AccountSettingsFragment::class.java)
    }

    override fun onCancel() {
        // Restarts the countdown from the beginning, disabling resend again.
        startCountDown()
    }

    override fun onDestroy() {
        // Interrupts the timer and drops the reference so the thread is not left tied to a
        // destroyed fragment.
        countDownThread?.interrupt()
        countDownThread = null
        super.onDestroy()
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }
}
