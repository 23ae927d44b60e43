/*
 * Handles clicks on the guest password screen by constructor mode: 0 validates the password and
 * sends a bind request, 1 toggles visibility, 2 pops the back stack, and any other value clears
 * the field. The confirm path reads the verification code and account stored on the fragment,
 * builds a JSON body and picks the phone or email bind endpoint on the presenter's client. It then
 * stores the resulting subscription back on the fragment.
 */
package app.listener

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View

import app.device3.ApiStoreHolder
import app.device3.ResultConsumer
import app.dialog.ActionCallback
import app.text2.moveCursorToEnd
import app.util2.AppLogger
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompletePasswordFragment
import com.swmansion.rnscreens.RequestResultHandler

import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class GuestCompletePasswordClickListener(val fragment: GuestCompletePasswordFragment, val mode: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> onConfirmClick(view)
            1 -> onShowPasswordClick(view)
            2 -> onBackClick(view)
            else -> onClearClick(view)
        }
    }
    private fun onConfirmClick(view: View) {
        BaseFragment.hideKeyboard(fragment.etPassword)
        AppLogger.logError(fragment.logTag, "code:${fragment.verifyCode}, mAccount:${fragment.account}")
        val presenter = fragment.presenter as ApiStoreHolder
        val code = fragment.verifyCode
        val account = fragment.account
        val password = fragment.etPassword.text.toString()
        val client = presenter.client
        var disposable: Disposable? = null
        // The loading dialog opens before validation, so the rejection branch below has to hide it
        // again.
        presenter.view?.showLoadingDialog(true)
        // Passwords must be 6 to 20 characters long
        if (password.isEmpty() || password.length < 6 || password.length > 20) {
            presenter.view?.hideLoading()
            presenter.view?.showToast(LocaleText.getText(StringKey.REGISTER_PASSWORD_ERROR_LENGTH))
        } else {
            val json = JSONObject()
            json.put("areaCode", Business.lastAreaCode)
            val pattern = Patterns.PHONE
            if (pattern.matcher(account).matches()) {
                json.put("phone", account)
            } else {
                json.put("email", account)
            }
            json.put("type", 5)
            json.put("code", code)
            json.put("appCode", "2")
            // Only the encoded form of the password goes into the body.
            json.put("password", AppUtils.encodePassword(password))
            val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
            val observable = (if (pattern.matcher(account).matches())
                client.guestSmsBind(body) else client.guestEmailBind(body)).configuration()
            val onSuccess = ResultConsumer(21, RequestResultHandler(10, presenter, account))
            val onError = ActionCallback(presenter, 13)
            disposable = observable.subscribe(onSuccess, ResultConsumer(22, onError))
        }
        // On a rejected password disposable is still null here, so any subscription stored earlier
        // on the fragment is replaced with null.
        fragment.disposable = disposable
    }

    private fun onShowPasswordClick(view: View) {
        // passwordVisible records the current state, and each branch flips it along with the eye
        // icon, so consecutive clicks alternate between masked and plain text.
        if (fragment.passwordVisible) {
            fragment.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            fragment.etPassword.moveCursorToEnd()
            fragment.btnShow.setImageResource(R.drawable.icon_eye)
            fragment.passwordVisible = false
        } else {
            fragment.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            fragment.etPassword.moveCursorToEnd()
            fragment.btnShow.setImageResource(R.drawable.icon_eye_open)
            fragment.passwordVisible = true
        }
    }

    private fun onBackClick(view: View) {
        fragment.popBackStack()
    }
    private fun onClearClick(view: View) {
        fragment.etPassword.text.clear()
    }
}
