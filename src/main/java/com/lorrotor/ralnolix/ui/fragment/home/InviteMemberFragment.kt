/*
 * Shows an invite-member screen with one account field whose hint and keyboard type depend on
 * Business.lastAreaCode. initData must run before initView and onResume, because both use the
 * lateinit views it assigns and onResume also uses the presenter it creates. Each resume attaches
 * the fragment to the presenter, fills in the localized texts and re-checks the input mode. An
 * EventBus WEB_BACK message re-checks the mode as well. onRefresh, reached through
 * RefreshCallback, shows a success toast and leaves the screen.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import app.bundle.BundleUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.base.RefreshCallback
import app.listener.click.InviteMemberClickHandler
import app.ui.listener.DispatchingClickListener
import app.device3.InviteMemberPresenter
import app.util3.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.widget.MultiTextWatcher
import java.util.ArrayList

class InviteMemberFragment : BaseMvpFragment<InviteMemberPresenter>(),RefreshCallback {

    lateinit var btnBack: ImageButton
    lateinit var btnInvited: Button
    lateinit var etAccount: EditText
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView
    lateinit var btnClearAccount: ImageButton

    //    数据
    var accountType = INITIAL_VALUE
    var memberList: ArrayList<Member>? = null

    companion object {
        const val INITIAL_VALUE : Int = 0
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_invite_member
    }

    override fun initView() {
        ClickUtils.bindClick(btnBack, InviteMemberClickHandler(this, 0))
        ClickUtils.bindClick(btnInvited, InviteMemberClickHandler(this, 1))
        etAccount.addTextChangedListener(MultiTextWatcher(this, 1))
        btnClearAccount.setOnClickListener(DispatchingClickListener(this, 7))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle; a
        // bundle without a "members" entry leaves memberList null.
        memberList = requireArguments().getParcelableArrayList("members")
    }

    override fun onResume() {
        super.onResume()
        // The fragment is attached to the presenter again on every resume, not once.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.MEMBER_INVITE_TITLE)
        btnInvited.text = LocaleText.getText(StringKey.BUTTON_INVITE_TEXT)
        tvHint.text = LocaleText.getText(StringKey.INVITE_MEMBER_HINT)
        // Re-checked on every resume so that an area code changed on another screen takes effect
        // here.
        updateAccountInputType()
    }

    override fun initData() {
        presenter = InviteMemberPresenter(2, false)
        val mainView = requireView()
        btnBack = mainView.findViewById(R.id.btn_back)
        btnInvited = mainView.findViewById(R.id.fragment_invite_member_invite)
        etAccount = mainView.findViewById(R.id.fragment_invite_member_accout)
        tvTitle = mainView.findViewById(R.id.tv_title)
        tvHint = mainView.findViewById(R.id.fragment_invite_member_desc)
        btnClearAccount = mainView.findViewById(R.id.fragment_invite_member_empty)
        ViewUtils.applyTitleStyle(tvTitle)
        TextStyleUtils.setTitleFont(etAccount, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        TextStyleUtils.setContentFont(etAccount, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        TextStyleUtils.setImageStyle(btnClearAccount, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        ViewUtils.applyButtonStyle(btnInvited, ViewUtils.mainButtonStyle())
        ViewUtils.applyBackStyle(btnBack)
        ViewUtils.applyHintStyle(tvHint)
    }

    // 更新输入框类型（邮箱/账号）
    fun updateAccountInputType() {
        // For example, "86" gives mode 0 with plain text input and the account hint, while "1"
        // gives mode 1 with an email keyboard and the email hint.
        if (Business.lastAreaCode=="86") {
            accountType = 0
            etAccount.hint = LocaleText.getText(StringKey.LOGIN_ACCOUNT)

            // The text is cleared only when the input type actually changes, so repeated resumes
            // keep what the user typed, while switching modes discards text meant for the other
            // mode.
            if (etAccount.inputType != InputType.TYPE_CLASS_TEXT) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_TEXT
            }
        } else {
            accountType = 1
            etAccount.hint = LocaleText.getText(StringKey.REGISTER_EMAIL)

            if (etAccount.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                etAccount.text.clear()
                etAccount.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }

    }

    override fun onRefresh() {
        AppUtils.showToast(LocaleText.getText(StringKey.MEMBER_INVITE_INVITE_SUC))
        goBack()
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.matches(msg, "msg", "multi")) {
            when (msg.action) {
                Action.WEB_BACK -> {
                    updateAccountInputType()
                }
                else -> {}


            }
        }
    }



}
