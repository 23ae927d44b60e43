/*
 * Handles the register screen's buttons, with the action fixed by mode: 0 opens the country list,
 * 1 requests a verification code, 2 goes back, and any other value clears the account field.
 * Requesting a code first requires the policy checkbox to be ticked. It then copies the typed
 * account onto the fragment and sets Business.loginIso. Finally sendVerifyCode picks the phone or
 * email endpoint and subscribes. Results are passed to RegisterCallback with a code that tells
 * which case fired, and the returned Disposable is stored on the fragment.
 */
package app.login.handlers

import android.os.Bundle
import android.util.Patterns
import android.view.View
import app.device3.ReceiverPresenterAlt
import app.device3.RegisterCallback
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class RegisterAccountClick(val registerFragment: RegisterFragment, val mode: Int) : Function1<View, Unit> {

    /**
     * send verify code.
     */
    private fun sendVerifyCode(presenter: ReceiverPresenterAlt, account: String): Disposable {
        val ralnolixClient = ServiceGenerator.createRalnolixService()
        // The loading dialog is shown before the request. The viewRef safe call means no dialog is
        // shown when the view is gone.
        presenter.viewRef?.showLoadingDialog(true)
        val areaCode = Business.lastAreaCode
        val jsonBody = JSONObject().apply {
            put("areaCode", areaCode)
            // Patterns.PHONE decides the body field: an account containing "@" cannot match it and
            // is sent as "email".
            if (Patterns.PHONE.matcher(account).matches()) {
                put("phone", account)
            } else {
                put("email", account)
            }
            put("type", 0)
        }.toString()
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonBody)
        // The same test is repeated to choose the endpoint, so the body field and the endpoint
        // always agree.
        val disposable = if (Patterns.PHONE.matcher(account).matches()) {
            // viewRef must be non-null here or !! throws. RegisterCallback gets 0 for phone
            // success and 1 for phone failure, and the email branch below uses 2 and 3.
            ralnolixClient.sendPhoneCode(requestBody).configuration().`as`(presenter.viewRef!!.bindAutoDispose()).subscribe({
                RegisterCallback(presenter, 0).invoke(it)
            }) { th: Throwable ->
                RegisterCallback(presenter, 1).invoke(th)
            }
        } else {
            ralnolixClient.sendEmailCode(requestBody).configuration().`as`(presenter.viewRef!!.bindAutoDispose()).subscribe({
                RegisterCallback(presenter, 2).invoke(it)
            }) { th: Throwable ->
                RegisterCallback(presenter, 3).invoke(th)
            }
        }
        return disposable
    }

    override fun invoke(view: View) {
        when(mode) {
            0 -> {
                // The keyboard is hidden before navigating so it does not stay open over the
                // country list.
                BaseFragment.hideKeyboard(registerFragment.etAccount)
                val bundle = Bundle()
                bundle.putInt("launcher_type", 1)
                registerFragment.startFragment(CountryListFragment().apply {
                    arguments = bundle
                })
            }
            1 -> {
                BaseFragment.hideKeyboard(registerFragment.etAccount)
                // Nothing is sent until the policy box is checked; the toast is the only feedback.
                if (!registerFragment.cbPolicy.isChecked) {
                    AppUtils.showToast(LocaleText.getText(StringKey.LOGIN_AGREE_AGREEMENT))
                    return
                }
                // The typed text is stored on the fragment and read back, so the request uses the
                // same value the fragment keeps.
                registerFragment.account = registerFragment.etAccount.text.toString()
                val presenter = registerFragment.presenter
                val account = registerFragment.account

                // Every country other than "CN" maps to "US"; for example "DE" gives "US".
                Business.loginIso = if (Business.country.domainAbbreviation == "CN") "CN" else "US"

                val disposable = sendVerifyCode(presenter, account)
                registerFragment.disposable = disposable

            }
            2 -> {
                registerFragment.popBackStack()
            }
            else -> {
                // Reached for any mode other than 0, 1 or 2.
                registerFragment.etAccount.text.clear()
            }
        }
    }

}
