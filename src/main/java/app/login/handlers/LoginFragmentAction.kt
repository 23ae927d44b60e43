/*
 * Dispatches the login screen's click and dialog callbacks, selected by type, to actions on the
 * LoginFragment: opening the registration, retrieval or country-list screens, clearing fields,
 * toggling password masking, starting a guest login and submitting an account login. The account
 * login (type 6) reads both text fields, checks the policy box and the password length, then posts
 * a JSON body through the service client and routes results to LoginResultHandler and errors to
 * ResponseHandler. Type 7 either starts a guest login at once or first asks for confirmation in a
 * dialog whose confirm button runs a type 2 instance.
 */
package app.login.handlers

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.device3.GuestLoginPresenter
import app.device3.IndexedConsumer
import app.device3.LoginResultHandler
import app.device3.ResponseHandler
import app.device3.SwitchConsumer2
import app.dialog.InfoDialog
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.activity.RegisterActivity
import com.lorrotor.ralnolix.ui.activity.RetrieveActivity
import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The p1 argument is cast per branch, to an InfoDialog for type 2 and to a View for every other
 * type, so passing the wrong kind throws ClassCastException.
 */
class LoginFragmentAction(val fragment: LoginFragment, val type: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                val view = p1 as View
                fragment.startActivity(Intent(fragment.hostContext, RegisterActivity::class.java))
            }
            1 -> {
                val view = p1 as View
                fragment.etAccount.text.clear()
            }
            2 -> {
                val dialog = p1 as InfoDialog
                fragment.disposable = (fragment.presenter as GuestLoginPresenter).requestGuestLogin()
            }
            3 -> {
                val view = p1 as View
                fragment.etPassword.text.clear()
            }
            4 -> {
                val view = p1 as View

                val account = "${fragment.etAccount.text}"
                val bundle = Bundle()
                // RetrieveFragment receives the typed account under the key "account", even when
                // it is empty.
                bundle.putString("account", account)
                fragment.startActivity(QMUIFragmentActivity.intentOf(fragment.hostContext,
                    RetrieveActivity::class.java, RetrieveFragment::class.java, bundle))
            }
            5 -> {
                val view = p1 as View
                // Hides the keyboard before the country list opens over the login screen; the list
                // gets launcher_type 1 as its argument.
                BaseFragment.hideKeyboard(fragment.etAccount)
                fragment.openFragment(CountryListFragment().apply {
                    val bundle = Bundle()
                    bundle.putInt("launcher_type", 1)
                    arguments = bundle
                })
            }
            6 -> {
                val view = p1 as View

                val account = "${fragment.etAccount.text}"
                val password = "${fragment.etPassword.text}"
                // The policy checkbox gates everything else; while it is unchecked, only a toast
                // is shown and no request is made.
                if (!fragment.cbPolicy.isChecked) {
                    AppUtils.showToast(LocaleText.getText(StringKey.LOGIN_AGREE_AGREEMENT))
                } else {
                    // One fixed account and password pair, accepted only while the selected
                    // country is CN, opens the app configuration screen instead of logging in.
                    if (account == "setup@login.example" && password == "<CONFIG_PASSWORD>" && Business.country.domainAbbreviation == "CN") {
                        fragment.openFragment(AppConfigFragment())
                    } else {
                        val presenter = fragment.presenter as GuestLoginPresenter
                        val loginAccount = "${fragment.etAccount.text}"
                        val loginPassword = "${fragment.etPassword.text}"
                        var disposable: Disposable? = null
                        // loginIso is set to CN for a CN country and to US for every other
                        // country.
                        if (Business.country.domainAbbreviation == "CN") {
                            Business.loginIso = "CN"
                        } else {
                            Business.loginIso = "US"
                        }
                        val client = ServiceGenerator.createRalnolixService()
                        (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                        // Accepts 6 to 20 characters: a 5-character password shows the length
                        // error, and a 6-character one goes on to the request. On error the local
                        // disposable stays null, and that null is what gets stored on the
                        // fragment.
                        if (loginPassword.length == 0 || loginPassword.length < 6 || loginPassword.length > 20) {
                            (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                            (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(
                                LocaleText.getText(StringKey.REGISTER_PASSWORD_ERROR_LENGTH))
                        } else {
                            val json = JSONObject()
                            json.put("areaCode", Business.lastAreaCode)
                            json.put("phoneOrEmail", loginAccount)
                            // Only the result of AppUtils.encodePassword goes into the body, never
                            // the typed text.
                            json.put("password", AppUtils.encodePassword(loginPassword))
                            json.put("pushId", Business.pushId)
                            json.put("deviceType", 1)
                            json.put("deviceModel", Build.MODEL)
                            json.put("language", Business.language)
                            json.put("isocode", Business.country.domainAbbreviation)
                            json.put("deviceId", Business.deviceId)
                            json.put("osVersion", Build.VERSION.SDK_INT)
                            // The agreement version is read from preferences under a key built
                            // from SHARE_AREA and SHARE_TARGET, defaults to empty, and is sent
                            // only when it is non-empty.
                            val agreementVer: String by Preference(
                                "${Business.SHARE_AREA}_${Business.SHARE_TARGET}agree_ver", "")
                            if (agreementVer.length > 0) {
                                json.put("agreementVer", agreementVer)
                            }
                            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            // Keep the password out of the log
                            val logJson = JSONObject(json.toString())
                            logJson.remove("password")
                            Logger2.logError(presenter.tag, logJson.toString())
                            val observable = client.login(body).configuration()
                            // Binds the request to the view's bindAutoDispose(); presenter.view
                            // must be non-null here, or the !! throws.
                            val proxy = observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            val resultHandler = LoginResultHandler(presenter, loginAccount, 1)
                            val onResult = SwitchConsumer2(19, resultHandler)
                            val errorHandler = ResponseHandler(presenter, 0)
                            // Successes go to LoginResultHandler together with the login account,
                            // wrapped in SwitchConsumer2; errors go to ResponseHandler, wrapped in
                            // IndexedConsumer.
                            disposable = proxy.subscribe(onResult, IndexedConsumer(29, errorHandler))
                        }
                        fragment.disposable = disposable
                    }
                }
            }
            7 -> {
                val view = p1 as View
                // A user who is already flagged as a guest skips the confirmation dialog.
                if (Business.isGuest) {
                    fragment.disposable = (fragment.presenter as GuestLoginPresenter).requestGuestLogin()
                } else {
                    val builder = DialogBuilder(fragment.hostContext)
                    builder.setContent(LocaleText.getText(StringKey.GUEST_LOGIN_HINT))
                    builder.setTitle(LocaleText.getText(StringKey.PROMPT))
                    val countryName = fragment.countryAreaName
                    // The region hint has its [region] placeholder replaced by the fragment's
                    // countryAreaName.
                    val txt = LocaleText.getText(StringKey.GUEST_LOGIN_REGION_HINT).replace("[region]", countryName)
                    val binding = builder.dialog
                    binding.hintTextView.text = txt
                    // controlOff is shown only when the region hint text is non-empty.
                    if (txt.length > 0) {
                        binding.controlOff.visibility = View.VISIBLE
                    } else {
                        binding.controlOff.visibility = View.GONE
                    }
                    // Confirming re-enters this class as type 2 with the dialog, which starts the
                    // guest login.
                    builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONTINUE_TEXT)) { d, _ -> LoginFragmentAction(fragment, 2)(d) }
                    builder.create(false).show()
                }
            }
            else -> {
                val view = p1 as View
                // When loginInProgress is true, the tap masks the password and clears the flag;
                // when it is false, the tap shows plain text and sets the flag, so each tap flips
                // both the masking and the icon.
                if (fragment.loginInProgress) {
                    fragment.etPassword!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    // Keeps the cursor at the end of the text after the transformation is swapped.
                    ViewUtils.moveCursorToEnd(fragment.etPassword)
                    fragment.btnShow!!.setImageResource(R.drawable.selector_btn_hide_password)
                    fragment.loginInProgress = false
                } else {
                    fragment.etPassword!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.etPassword)
                    fragment.btnShow!!.setImageResource(R.drawable.selector_btn_show_password)
                    fragment.loginInProgress = true
                }
            }
        }
    }
}
