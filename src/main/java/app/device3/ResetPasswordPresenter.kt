/*
 * Sends a password-reset request for an account after checking the new password's length locally.
 * The account decides both the JSON key and the endpoint: text that matches Android's phone
 * pattern goes to resetPasswordByPhone, and anything else goes to resetPasswordByEmail. The
 * success and error callbacks get mode 0 or 1 to match. The returned Disposable is bound to the
 * attached fragment, and a null return means no request was sent.
 */
package app.device3

import app.mvp.ViewRef
import android.util.Patterns
import app.base.ResetCallback
import app.presenter.BasePresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class ResetPasswordPresenter(mode: Int, flag: Boolean) : BasePresenter<ViewRef>(mode, flag) {
    fun resetPassword(account: String, password: String, code: String): Disposable? {
        val callback = view as ResetCallback?
        if (callback != null) {
            (callback as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // Only lengths from 6 to 20 pass; a password of 5 or 21 characters hides the loading
        // dialog, shows the length error and returns null without a request.
        if (password.length == 0 || password.length < 6 || password.length > 20) {
            val callbackError = view as ResetCallback?
            if (callbackError != null) {
                (callbackError as BaseMvpFragment<*>).hideLoading()
            }
            val callbackToast = view as ResetCallback?
            if (callbackToast != null) {
                val toastMsg = LocaleText.getText(StringKey.REGISTER_PASSWORD_ERROR_LENGTH)
                (callbackToast as BaseMvpFragment<*>).showErrorMessage(toastMsg)
            }
            return null
        }
        val service = ServiceGenerator.createRalnolixService()
        val jsonObject = JSONObject()
        jsonObject.put("areaCode", Business.lastAreaCode)
        val phonePattern = Patterns.PHONE
        val matcher = phonePattern.matcher(account)
        // The account is sent as a phone number when it looks like one, otherwise as an e-mail
        if (matcher.matches()) {
            jsonObject.put("phone", account)
        } else {
            jsonObject.put("email", account)
        }
        // The password is sent as its md5 digest from AppUtils, not as plain text, and type is
        // always sent as 1.
        jsonObject.put("password", AppUtils.md5(password))
        jsonObject.put("code", code)
        jsonObject.put("type", 1)
        val payload = jsonObject.toString()
        val body = RequestBody.Companion.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            payload
        )
        val phonePattern2 = Patterns.PHONE
        // The phone check is repeated with the same pattern, so the endpoint always agrees with
        // the phone or email key already put in the body.
        return if (phonePattern2.matcher(account).matches()) {
            val observable = service.resetPasswordByPhone(body).configuration()
            // The view must still be attached or the !! throws.
            val view = this.view!!
            val disposable = observable.`as`(
                (view as ResetCallback as BaseMvpFragment<*>).bindAutoDispose()
            ).subscribe(
                ResultConsumer2(24, SetLastAccountCallback(this, account, 0)),
                ResultConsumer2(25, ErrorToastCallback(this, 0))
            )
            disposable
        } else {
            val observable = service.resetPasswordByEmail(body).configuration()
            val view = this.view!!
            val disposable = observable.`as`(
                (view as ResetCallback as BaseMvpFragment<*>).bindAutoDispose()
            ).subscribe(
                ResultConsumer2(26, SetLastAccountCallback(this, account, 1)),
                ResultConsumer2(27, ErrorToastCallback(this, 1))
            )
            disposable
        }
    }
}
