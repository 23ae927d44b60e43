/*
 * Handles the register password screen's buttons, chosen by mode: 0 goes back, 1 toggles password
 * visibility, 2 submits the registration, and other values clear the field. Submitting needs the
 * fragment's tempToken and a password of 6 to 20 characters. The account then goes to
 * registerPhone if it matches Patterns.PHONE, otherwise to registerEmail. Both build the same JSON
 * body apart from the phone or email key and the endpoint, send successes to PasswordCallback and
 * send errors to ApiErrorHandler. The resulting Disposable is stored on the fragment, or null when
 * the length check fails.
 */
package app.login.handlers

import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import app.device3.ApiErrorHandler
import app.device3.PasswordCallback
import app.device3.RegisterPresenter
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class RegisterPasswordClick(val passwordFragment: RegisterPasswordFragment, val mode: Int) : Function1<View, Unit> {

    /**
     * register phone number.
     */
    private fun registerPhone(
        presenter: RegisterPresenter,
        account: String,
        areaCode: String,
        password: String,
        tempToken: String,
    ): Disposable {
        val ralnolixClient = ServiceGenerator.createRalnolixService()
        val jsonBody = JSONObject().apply {
            put("areaCode", areaCode)
            put("phone", account)
            // The password is sent as its AppUtils.md5 digest, not as typed.
            put("password", AppUtils.md5(password))
            put("pushId", Business.pushId)
            put("deviceType", 1)
            put("deviceModel", Build.MODEL)
            put("language", Business.language)
            put("isocode", Business.country.domainAbbreviation)
            put("deviceId", Business.deviceId)
            put("type", 0)
            // The tempToken from the verification step goes in the "code" field.
            put("code", tempToken)
            // Read through the Preference delegate with a key built from SHARE_AREA and
            // SHARE_TARGET, with an empty default.
            val agreementVer: String by Preference<String>(
                "${Business.SHARE_AREA}_${Business.SHARE_TARGET}agree_ver",
                ""
            )
            // The field is added only when a version has been stored, so a missing preference
            // leaves it out of the body.
            if (agreementVer.length > 0) {
                put("agreementVer", agreementVer)
            }
        }.toString()
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonBody)
        // viewRef must be non-null here or !! throws. Binding to the view's auto-dispose ties the
        // request to the view's lifecycle.
        return ralnolixClient.phoneRegister(requestBody).configuration().`as`(presenter.viewRef!!.bindAutoDispose()).subscribe({
            PasswordCallback(presenter, account, 0).invoke(it)
        }) { th: Throwable ->
            ApiErrorHandler(presenter, 0).invoke(th)
        }
    }

    /**
     * register email.
     */
    private fun registerEmail(
        presenter: RegisterPresenter,
        account: String,
        areaCode: String,
        password: String,
        tempToken: String,
    ): Disposable {
        val ralnolixClient = ServiceGenerator.createRalnolixService()
        // Mirrors registerPhone except for the "email" key and the emailRegister endpoint; fields
        // added to one body need adding to the other to keep both requests alike.
        val jsonBody = JSONObject().apply {
            put("areaCode", areaCode)
            put("email", account)
            put("password", AppUtils.md5(password))
            put("pushId", Business.pushId)
            put("deviceType", 1)
            put("deviceModel", Build.MODEL)
            put("language", Business.language)
            put("isocode", Business.country.domainAbbreviation)
            put("deviceId", Business.deviceId)
            put("type", 0)
            put("code", tempToken)
            val agreementVer: String by Preference<String>(
                "${Business.SHARE_AREA}_${Business.SHARE_TARGET}agree_ver",
                ""
            )
            if (agreementVer.length > 0) {
                put("agreementVer", agreementVer)
            }
        }.toString()
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonBody)
        return ralnolixClient.emailRegister(requestBody).configuration().`as`(presenter.viewRef!!.bindAutoDispose()).subscribe({
            // The same PasswordCallback and ApiErrorHandler arguments as the phone path, so both
            // registrations finish identically.
            PasswordCallback(presenter, account, 0).invoke(it)
        }) { th: Throwable ->
            ApiErrorHandler(presenter, 0).invoke(th)
        }
    }

    override fun invoke(view: View) {
        when(mode) {
            0 -> {
                passwordFragment.popBackStack()
            }
            1 -> {
                // isPasswordShow records the current state. Each branch changes the
                // transformation, the icon and the flag together so they stay in step.
                if (passwordFragment.isPasswordShow) {
                    passwordFragment.passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                    // Keeps the cursor at the end of the text after the transformation changes.
                    ViewUtils.moveCursorToEnd(passwordFragment.passwordEdit)
                    passwordFragment.showPasswordButton.setImageResource(2131689532)
                    passwordFragment.isPasswordShow = false
                } else {
                    // HideReturnsTransformationMethod displays the characters as typed.
                    passwordFragment.passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(passwordFragment.passwordEdit)
                    passwordFragment.showPasswordButton.setImageResource(2131689533)
                    passwordFragment.isPasswordShow = true
                }
            }
            2 -> {
                BaseFragment.hideKeyboard(passwordFragment.passwordEdit)
                val disposable: Disposable?
                val password = passwordFragment.passwordEdit.text.toString()
                val tempToken = passwordFragment.tempToken
                // Without a tempToken the click does nothing beyond hiding the keyboard: no
                // dialog, no message, no request.
                if (tempToken != null) {
                    val presenter = passwordFragment.presenter
                    val account = passwordFragment.account ?: ""
                    // The dialog is shown before validation, so the rejection branch must hide it
                    // again.
                    presenter.viewRef?.showLoadingDialog(true)

                    // Lengths 6 through 20 pass. For example, 5 characters shows the length error
                    // and 20 are submitted.
                    if (password.isEmpty() || password.length < 6 || password.length > 20) {
                        presenter.viewRef?.hideLoading()
                        presenter.viewRef?.showErrorMessage(LocaleText.getText(StringKey.REGISTER_PASSWORD_ERROR_LENGTH))
                        // null is stored so the fragment keeps no request for a rejected password.
                        disposable = null
                    } else if (Patterns.PHONE.matcher(account).matches()) {
                        disposable = registerPhone(presenter, account, Business.lastAreaCode, password, tempToken)
                    } else {
                        disposable = registerEmail(presenter, account, Business.lastAreaCode, password, tempToken)
                    }
                    passwordFragment.disposable = disposable
                }

            }
            else -> {
                // Reached for any mode other than 0, 1 or 2.
                passwordFragment.passwordEdit.text.clear()
            }
        }
    }

}
