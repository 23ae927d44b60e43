/*
 * Runs a login screen. initData finds the views, styles them and fills their texts, and initView
 * then attaches listeners, so initData must run first or the lateinit view fields are unset. Each
 * onResume restores the agreement checkbox, the country label, the account hint and prefill, and
 * the login button's enabled state from shared Business values. getHomeList, switchHome and
 * getCurrency send service requests whose lifetime is bound to presenter.view, so they need the
 * view attached in onResume. goToMain opens MainActivity on MainFragment or CreateHomeFragment and
 * finishes the host activity, while EventBus messages refill the account or country label on the
 * main thread.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util3.ViewUtils.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import com.lorrotor.ralnolix.utils.network.NetStateUtils
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.text.CheckedChangeHandler
import app.text.UiHelpers
import app.base.GuestLoginView as LoginView
import display.DensityUtils
import app.anim.applyContentFontStyle
import app.login.handlers.LoginAgreementSpan
import app.login.handlers.LoginFocusListener
import app.login.handlers.LoginFragmentAction
import app.login.handlers.LoginPrivacySpan
import app.login.handlers.LoginQuickGuideSpan
import app.login.handlers.LoginTextWatcher
import app.device3.GuestLoginPresenter
import app.device3.LoginResultHandler
import app.device3.ResponseHandler
import app.device3.SwitchConsumer2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.support.AppUtils as CountryUtils
import app.util2.applyTextStyle
import app.text2.ViewUtils.applyAuxiliaryIcon
import app.text2.ViewUtils.applyDisabledButtonStyle
import app.text2.ViewUtils.applyLevel3ContentFont
import app.text2.ViewUtils.applyLevel4TitleFont
import app.text2.ViewUtils.getImageTheme
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyButtonTint
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.util2.applyHintColor
import java.util.Locale
import kotlin.reflect.KProperty
import java.util.TimeZone

class LoginFragment : BaseMvpFragment<GuestLoginPresenter>(), LoginView {

    /**
     * Input mode chosen in onResume: 0 accepts an 11-digit phone number or an email, 1 accepts
     * only an email; it also picks the account hint.
     */
    var useEmailLogin = 0
    /**
     * Area name without the "+86" suffix, kept in step with whatever tvCountry shows.
     */
    var countryAreaName = ""
    var loginInProgress = false
    /**
     * Agreement consent stored through a Preference delegate under "agree_agreement", default
     * false; onResume copies it into cbPolicy.
     */
    var hasCheck by Preference("agree_agreement", false)

    /**
     * All views below are assigned in initData; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var etAccount: EditText
    lateinit var etPassword: NullMenuEditText
    lateinit var tvRegister: TextView
    lateinit var tvRetrieve: TextView
    lateinit var btnLogin: Button
    lateinit var btnShow: ImageButton
    lateinit var btnClearAccount: ImageButton
    lateinit var btnClearPassword: ImageButton
    lateinit var tvCountry: TextView
    lateinit var tvAgreement: TextView
    lateinit var llCountry: LinearLayout
    lateinit var cbPolicy: CheckBox
    lateinit var ivIcon1: ImageView
    lateinit var ivIcon2: ImageView
    lateinit var tvQuickGuide: TextView
    lateinit var ivRalnoLix: ImageView
    lateinit var ivChevron: ImageView
    lateinit var btnTryOut: Button

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only two messages are handled: "single" messages aimed at this fragment's TAG, and
        // "multi" area-code messages; everything else is ignored.
        if (msg.mode == "single" && msg.target == TAG) {
            when (msg.action) {
                Action.REGISTER_SUCCESS -> {
                    // Both fields are cleared first so the old password never stays beside the
                    // newly registered account; a data1 that is not a String leaves the account
                    // empty.
                    etAccount.text.clear()
                    etPassword.text.clear()
                    etAccount.setText(msg.data1 as? String ?: "")
                    // Puts the cursor after the filled-in account.
                    etAccount.setSelection(etAccount.text.length)
                }
                else -> {}
            }
        } else if (msg.mode == "multi" && msg.action == Action.AREA_CODE_BACK) {
            val country = Business.country
            // Only code "86" gets a suffix: area name "A" with code "86" shows "A +86", while code
            // "1" shows just "A".
            val areaCode = if (country.code == "86") " +${country.code}" else ""
            countryAreaName = country.areaName
            tvCountry.text = country.areaName + areaCode
        }
    }

    override fun getLayoutId() = R.layout.fragment_login

    override fun initView() {
        // One handler type serves every clickable view, told apart only by the integer passed with
        // this fragment; the values in use are 0, 1, 3, 4, 5, 6, 7 and 8.
        setOnClick(tvRegister, LoginFragmentAction(this, 0))
        setOnClick(tvRetrieve, LoginFragmentAction(this, 4))
        setOnClick(llCountry, LoginFragmentAction(this, 5))
        setOnClick(btnLogin, LoginFragmentAction(this, 6))
        setOnClick(btnTryOut, LoginFragmentAction(this, 7))
        cbPolicy.setOnCheckedChangeListener(CheckedChangeHandler(this, 5))
        setOnClick(btnShow, LoginFragmentAction(this, 8))
        // Text watchers and focus listeners use 0 for the account field and 1 for the password
        // field.
        etAccount.addTextChangedListener(LoginTextWatcher(this, 0))
        etPassword.addTextChangedListener(LoginTextWatcher(this, 1))
        etAccount.onFocusChangeListener = LoginFocusListener(this, 0)
        etPassword.onFocusChangeListener = LoginFocusListener(this, 1)
        setOnClick(btnClearAccount, LoginFragmentAction(this, 1))
        setOnClick(btnClearPassword, LoginFragmentAction(this, 3))
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is re-attached on every resume. getCurrency, switchHome and
        // getHomeList dereference view with !!, so they fail if it is null.
        presenter.view = this
        Logger2.logError(TAG, "hasCheck:$hasCheck")
        // Runs on every resume, so the checkbox always shows the stored consent, even after
        // returning from another screen.
        cbPolicy.isChecked = hasCheck
        val country = Business.country
        // The country found by Business.isoCode wins when it has a non-empty area name; a null
        // lookup makes the safe-call chain yield null, which is not true, so Business.country is
        // used instead.
        val code = CountryUtils.findCountryByIsoCode(Business.isoCode)
        if (code?.areaName?.isNotEmpty() == true) {
            val areaCode = if (code.code == "86") " +${code.code}" else ""
            countryAreaName = code.areaName
            tvCountry.text = code.areaName + areaCode
        } else {
            val areaCode = if (country.code == "86") " +${country.code}" else ""
            countryAreaName = country.areaName
            tvCountry.text = country.areaName + areaCode
        }
        // Stored area code "86" selects mode 0; any other value, including an empty one, selects
        // email-only mode 1.
        useEmailLogin = if (Business.lastAreaCode == "86") 0 else 1
        if (useEmailLogin == 0) {
            etAccount.setHint(LocaleText.getText(StringKey.LOGIN_ACCOUNT))
            // Prefills only an empty field so text the user typed is kept, and clears the password
            // so a stale one is not paired with the restored account.
            if (Business.lastAccount.isNotEmpty() &&
                etAccount.text.length == 0 &&
                etAccount.text.toString() != Business.lastAccount
            ) {
                etAccount.setText(Business.lastAccount)
                etAccount.setSelection(etAccount.text.length)
                etPassword.text.clear()
            }
        } else {
            etAccount.setHint(LocaleText.getText(StringKey.REGISTER_EMAIL))
            // In email mode a stored account that is not an email address, such as a phone number,
            // is not prefilled.
            if (Business.lastAccount.isNotEmpty() &&
                etAccount.text.length == 0 &&
                etAccount.text.toString() != Business.lastAccount &&
                Patterns.EMAIL_ADDRESS.matcher(Business.lastAccount).matches()
            ) {
                etAccount.setText(Business.lastAccount)
                etAccount.setSelection(etAccount.text.length)
                etPassword.text.clear()
            }
        }
        // Example: mode 0 with account "13800000000" (11 characters matching PHONE) and password
        // "123456" enables the button; password "12345" disables it because more than 5 characters
        // are needed; in mode 1 the same phone account disables it because only an email passes.
        btnLogin.isEnabled = if (etAccount.text.length == 0 || etPassword.text.isEmpty()) {
            false
        } else if (useEmailLogin == 0) {
            ((Patterns.PHONE.matcher(etAccount.text).matches() && etAccount.text.length == 11) || Patterns.EMAIL_ADDRESS.matcher(
                etAccount.text
            ).matches()) && etPassword.text.length > 5
        } else {
            Patterns.EMAIL_ADDRESS.matcher(etAccount.text).matches() && etPassword.text.length > 5
        }
        // While the flag stays true, the quick guide is pushed on top on every resume.
        if (Business.firstTimeOpen) {
            startFragment(QuickGuideFragment())
        }
    }

    override fun initData() {
        // The presenter is created here, and onResume later attaches this fragment as its view.
        presenter = GuestLoginPresenter()
        val ivLogo = AppUtils.findViewByName(requireView(), "ivLogo") as ImageView?
        etAccount = requireView().findViewById(R.id.etAccount)
        etPassword = requireView().findViewById(R.id.etPassword)
        tvRegister = requireView().findViewById(R.id.tvRegister)
        tvRetrieve = requireView().findViewById(R.id.tvRetrieve)
        btnLogin = requireView().findViewById(R.id.btnLogin)
        btnShow = requireView().findViewById(R.id.btnShow)
        btnClearAccount = requireView().findViewById(R.id.btnClearAccount)
        btnClearPassword = requireView().findViewById(R.id.btnClearPassword)
        tvCountry = requireView().findViewById(R.id.tvCountry)
        tvAgreement = requireView().findViewById(R.id.tvAgreement)
        llCountry = requireView().findViewById(R.id.llCountry)
        cbPolicy = requireView().findViewById(R.id.cbPolicy)
        ivIcon1 = requireView().findViewById(R.id.ivIcon1)
        ivIcon2 = requireView().findViewById(R.id.ivIcon2)
        tvQuickGuide = requireView().findViewById(R.id.tvQuickGuide)
        ivChevron = requireView().findViewById(R.id.ivChevron)
        ivRalnoLix = requireView().findViewById(R.id.ivRalnoLix)
        btnTryOut = requireView().findViewById(R.id.btnTryOut)

        // Colors and fonts come from UiConfigHolder's current configuration rather than from the
        // layout.
        tvCountry.applyTextStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title, UiConfigHolder.uiConfig.fontStyle.level_2_content)

        etAccount.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        etAccount.applyHintColor(UiConfigHolder.uiConfig.fontStyle.level_2_content)
        etPassword.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        etPassword.applyHintColor(UiConfigHolder.uiConfig.fontStyle.level_2_content)
        applyDisabledButtonStyle(btnLogin, getImageTheme())
        ivIcon1.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        ivIcon2.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        btnClearAccount.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        btnClearPassword.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        btnShow.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)

        applyContentFontStyle(tvRegister)
        applyContentFontStyle(tvRetrieve)

        applyLevel4TitleFont(tvQuickGuide)
        applyAuxiliaryIcon(ivChevron)
        applyLevel3ContentFont(tvAgreement)

        cbPolicy.applyButtonTint(getImageTheme(), UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)

        // mutate() gives this button its own drawable state, so the stroke does not spread to
        // other views that share the same background; the cast throws if the background is not a
        // GradientDrawable.
        val bg: GradientDrawable = btnTryOut.background.mutate() as GradientDrawable
        // Draws a 1dp outline in the theme image color around the try-out button.
        bg.setStroke(DensityUtils.dp2px(1), UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        btnTryOut.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.text_information_t3)


        // Guests see a continue label, others the plain guest label.
        if (Business.isGuest) {
            btnTryOut.text = LocaleText.getText(StringKey.LOGIN_GUEST_CONTINUE)
        } else {
            btnTryOut.text = LocaleText.getText(StringKey.LOGIN_GUEST)
        }
        // The logo is resolved by name at runtime; getIdentifier returns 0 when no matching mipmap
        // exists in the host package.
        val key = "img_smartPlus_logo".lowercase(Locale.US)
        val id = getHostContext().resources.getIdentifier(key, "mipmap", getHostContext().packageName)
        ivRalnoLix.setImageResource(id)

        // Set after the other styling so the password field uses the sans-serif face whatever its
        // input type defaults to.
        etPassword.typeface = Typeface.SANS_SERIF


        // Initial hint only; onResume replaces it with the email hint when mode 1 is chosen.
        etAccount.setHint(LocaleText.getText(StringKey.LOGIN_ACCOUNT))
        etPassword.setHint(LocaleText.getText(StringKey.LOGIN_PASSWORD))
        tvRegister.text = LocaleText.getText(StringKey.LOGIN_REGISTER)
        tvRetrieve.text = LocaleText.getText(StringKey.LOGIN_FORGET_PWD)
        btnLogin.text = LocaleText.getText(StringKey.LOGIN_LOGIN)

        val agreement = LocaleText.getText(StringKey.USER_AGREEMENT_TITLE)
        val privacyPolicy = LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE)
        // The localized template takes the two titles as format arguments, so their positions
        // depend on the translation.
        val hintText = LocaleText.getText(StringKey.LOGIN_POLICY_HINT).format(agreement, privacyPolicy)

        val spannableString = SpannableStringBuilder()
        spannableString.append(hintText)
        // indexOf finds the first occurrence; a translation that leaves a title out gives -1, and
        // that span is skipped instead of failing.
        val agreementRange = hintText.indexOf(agreement)
        val privacyPolicyRange = hintText.indexOf(privacyPolicy)
        if (agreementRange > -1) {
            spannableString.setSpan(
                LoginAgreementSpan(this),
                agreementRange,
                agreementRange + agreement.length,
                0
            )
        }
        if (privacyPolicyRange > -1) {
            spannableString.setSpan(
                LoginPrivacySpan(this),
                privacyPolicyRange,
                privacyPolicyRange + privacyPolicy.length,
                0
            )
        }
        // LinkMovementMethod routes taps to ClickableSpan instances; without it the spans would
        // show but not react.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.setText(spannableString, TextView.BufferType.SPANNABLE)

        val quickGuideSpannableString = SpannableStringBuilder()
        quickGuideSpannableString.append(LocaleText.getText(StringKey.LOGIN_QUICK_GUIDE))
        // The whole quick-guide text is one span covering indices 0 to its length.
        quickGuideSpannableString.setSpan(
            LoginQuickGuideSpan(this), 0, quickGuideSpannableString.length, 0
        )
        tvQuickGuide.movementMethod = LinkMovementMethod.getInstance()
        tvQuickGuide.setText(quickGuideSpannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * 获取币种
     */
    fun getCurrency() {
        // Dictionary request; its success and error results go to SwitchConsumer2 instances
        // wrapping ResponseHandler with the presenter and an integer.
        val loginPresenter = presenter
        Logger2.logError(loginPresenter.tag, "getCurrency")
        ServiceGenerator.createRalnolixService().getDict().configuration()
            .`as`((loginPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                SwitchConsumer2(14, ResponseHandler(loginPresenter, 13)),
                SwitchConsumer2(16, ResponseHandler(loginPresenter, 14))
            )
    }

    /**
     * 切换
     */
    fun switchHome() {
        // The key combines the share target and UID, so each user keeps a separate current home
        // id; an empty value means none is stored.
        val currentHomeId by Preference("${Business.SHARE_TARGET}-current_home_${Business.UID}", "")
        if (currentHomeId.isNotEmpty()) {
            // The cached home's version is set to -1 before its details are requested again.
            Business.getCurrentHome(currentHomeId).homeVersion = -1L
            val loginPresenter = presenter
            val hid = currentHomeId
            ServiceGenerator.createRalnolixService(Business.mToken).getHome(hid).configuration()
                .`as`((loginPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    SwitchConsumer2(4, LoginResultHandler(loginPresenter, hid, 0)),
                    SwitchConsumer2(15, ResponseHandler(loginPresenter, 8))
                )
            // Returning here means goToMain(false) runs only when no current home id is stored;
            // with id "h1" the request path runs instead.
            return
        }
        goToMain(false)
    }

    /**
     * 获取家庭
     */
    fun getHomeList() {
        val loginPresenter = presenter
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        // The guest flag is sent as "1" or "0"; a zone is sent only for guests whose default
        // timezone id findTimezone recognizes, otherwise null.
        val guest = Business.isGuest
        val id = TimeZone.getDefault().id
        val timezone = CountryUtils.findTimezone(id)
        // The subscription is kept in the inherited disposable field as well as bound to the
        // view's lifetime.
        disposable = client.getHomeList(
            if (guest) "1" else "0",
            if (guest && timezone != null) timezone.zone else null
        ).configuration()
            .`as`((loginPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                SwitchConsumer2(2, ResponseHandler(loginPresenter, 3)),
                SwitchConsumer2(3, ResponseHandler(loginPresenter, 4))
            )
        // The multi-mode LOG_NOTICE event is posted right after the request is issued, without
        // waiting for its response.
        val msg = EventMsg().apply { mode = "multi" }
        UiHelpers.setActionAndPost(msg, Action.LOG_NOTICE, msg)
    }

    fun goToMain(hadHome: Boolean) {
        // Stores the current network type name before leaving the login screen.
        Business.networkState = NetStateUtils.getAPNType(getHostContext()).name
        // true opens MainActivity on MainFragment, false opens it on CreateHomeFragment.
        if (hadHome) {
            startActivity(
                QMUIFragmentActivity.intentOf(
                    getHostContext(), MainActivity::class.java, MainFragment::class.java, null
                )
            )
        } else {
            startActivity(
                QMUIFragmentActivity.intentOf(
                    getHostContext(), MainActivity::class.java, CreateHomeFragment::class.java, null
                )
            )
        }
        // Finishing the host activity takes the login screen off the back stack; the safe call
        // does nothing when no base activity is found.
        AppUtils.getBaseActivity(this)?.finish()
    }

    companion object {
        /** The property slots ResponseHandler passes when it reads a Preference (1 the current home). */
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = java.util.Collections.nCopies<KProperty<*>>(2, LoginFragment::useEmailLogin).toTypedArray()
    }
}
