/*
 * Screen for inviting a member by account. It shows the current region and switches the account
 * field between account-name and e-mail input by area code. When the presenter calls onRefresh, it
 * shows a success toast and closes. initData assigns the views that initView and onResume use, so
 * it must run first; onCreate reads the member list from the arguments. updateCountry runs on each
 * resume and on every AREA_CODE_BACK event, so the field follows region changes made on another
 * screen.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.RefreshCallback
import app.device3.InviteMemberPresenter
import app.format.StringConcat
import app.util2.AppUtils as CountryUtils
import app.text2.SpInviteMemberClickHandler
import app.ui.listeners.FocusChangeListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import app.widget.MultiTextWatcher
import org.greenrobot.eventbus.Subscribe
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

class SpInviteMemberFragment : BaseMvpFragment<InviteMemberPresenter>(), RefreshCallback {

    /**
     * 0 for account-name input (area code 86) and 1 for e-mail, set by updateCountry.
     */
    var accountType = 0
    lateinit var line1: View
    lateinit var line2: View
    lateinit var ivIcon1: ImageView
    lateinit var btnBack: ImageButton
    lateinit var llCountry: LinearLayout
    lateinit var btnInvited: Button
    lateinit var etAccount: EditText
    lateinit var ivClearAccount: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvCountry: TextView
    /**
     * Member list passed in the arguments under "members"; null if that key is absent.
     */
    var members: ArrayList<Parcelable>? = null

    companion object {
        const val DEFAULT_ACCOUNT_TYPE = 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_invite_member

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Only "multi" messages with the AREA_CODE_BACK action refresh the country row.
        if (msg.mode != "multi") return
        if (msg.action == Action.AREA_CODE_BACK) updateCountry()
    }

    override fun initView() {
        ViewUtils.onClick(btnBack, SpInviteMemberClickHandler(this, 0))
        ViewUtils.onClick(llCountry, SpInviteMemberClickHandler(this, 1))
        ViewUtils.onClick(btnInvited, SpInviteMemberClickHandler(this, 2))
        // The click handlers above share one class and are told apart by codes 0 to 2; the text
        // and focus listeners get codes 12 and 6.
        etAccount.addTextChangedListener(MultiTextWatcher(this, 12))
        etAccount.onFocusChangeListener = FocusChangeListener(this, 6)
    }

    override fun initData() {
        presenter = InviteMemberPresenter(2, false)
        line1 = requireView().findViewById(R.id.line_1)
        line2 = requireView().findViewById(R.id.line_2)
        ivIcon1 = requireView().findViewById(R.id.iv_icon_1)
        btnBack = requireView().findViewById(R.id.btn_back)
        llCountry = requireView().findViewById(R.id.ll_country)
        btnInvited = requireView().findViewById(R.id.btn_invited)
        etAccount = requireView().findViewById(R.id.et_account)
        ivClearAccount = requireView().findViewById(R.id.iv_clear_account)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvCountry = requireView().findViewById(R.id.tv_country)
        line1.isSelected = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        members = requireArguments().getParcelableArrayList("members")
    }

    override fun onResume() {
        super.onResume()
        // Reattaches this view to the presenter on every resume.
        presenter.mView = this
        tvTitle.text = LocaleText.getText(StringKey.MEMBER_INVITE_TITLE)
        btnInvited.text = LocaleText.getText(StringKey.BUTTON_INVITE_TEXT)
        updateCountry()
    }

    /**
     * Shows the invite-success text and leaves the screen.
     */
    override fun onRefresh() {
        AppUtils.showToast(LocaleText.getText(StringKey.MEMBER_INVITE_INVITE_SUC))
        popBackStack()
    }

    fun updateCountry() {
        // Looks the country up by isoCode; when none is found or its areaName is empty,
        // Business.country is shown instead. A " +86" suffix is built only for code 86; for any
        // other code the suffix stays empty.
        val country = CountryUtils.findCountryByIsoCode(Business.isoCode)
        var codeSuffix = ""
        if (country != null && country.areaName.isNotEmpty()) {
            if (country.code == "86") codeSuffix = StringConcat.concat(" +", country.code)
            GatewayHelper.setPrefixedText(country.areaName, codeSuffix, tvCountry)
        } else {
            if (Business.country.code == "86") codeSuffix = StringConcat.concat(" +", Business.country.code)
            GatewayHelper.setPrefixedText(Business.country.areaName, codeSuffix, tvCountry)
        }
        // Area code 86 signs in with an account name, every other region with an e-mail address
        if (Business.lastAreaCode == "86") {
            accountType = DEFAULT_ACCOUNT_TYPE
            etAccount.hint = LocaleText.getText(StringKey.LOGIN_ACCOUNT)
            // Text is cleared only when the type actually
            // changes, so input survives a resume in the same region.
            if (etAccount.inputType != InputType.TYPE_CLASS_TEXT) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_TEXT
            }
        } else {
            accountType = 1
            etAccount.hint = LocaleText.getText(StringKey.REGISTER_EMAIL)
            if (etAccount.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                etAccount.text.clear()
                etAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }
    }
}
