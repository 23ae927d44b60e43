/*
 * Sends an account deletion request for the logged-in user. The password length is checked first.
 * A bad length hides the loading dialog and shows a localized error. A valid password is hashed
 * with MD5 and sent as JSON through the client created from Business.mToken. The subscription is
 * bound to the view fragment's auto-dispose. The result goes to two LogoutHandler objects built
 * with this presenter and kinds 0 and 1.
 */
package app.device3

import app.device3.LogoutHandler as AccountDeleteCallback
import app.mvp.ViewRef
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.presenter.BasePresenter
import app.ui.SwipeBackCallback
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AccountDeletePresenter : BasePresenter<ViewRef>(2, false) {
    val hasher = SwipeBackCallback()
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun deleteAccount(password: String) {
        val view = this.view
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // Allowed lengths are 6 to 20 inclusive. For example, "abc" (3) gets
        // DELETE_ACCOUNT_PWD_ERROR, while "abcdef" (6) passes on to the request.
        if (password.length == 0 || password.length < 6 || password.length > 20) {
            val view2 = this.view
            if (view2 != null) {
                (view2 as BaseMvpFragment<*>).hideLoading()
            }
            val view3 = this.view
            if (view3 != null) {
                val text = LocaleText.getText(StringKey.DELETE_ACCOUNT_PWD_ERROR)
                (view3 as BaseMvpFragment<*>).showErrorMessage(text)
            }
            return
        }
        val payload = JSONObject()
        // The raw password is never put in the body. Only the result of AppUtils.md5 is sent under
        // the key "password".
        payload.put("password", AppUtils.md5(password))
        val jsonStr = payload.toString()
        val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val obs = client.deleteAccount(body).configuration()
        // The earlier steps skip a null view, but here it is force-unwrapped, so a detached view
        // throws NullPointerException before any request is made.
        val view4 = this.view!!
        val proxy = obs.`as`((view4 as BaseMvpFragment<*>).bindAutoDispose())
        val onSuccess = AccountDeleteCallback(this, 0)
        val onError = AccountDeleteCallback(this, 1)
        // The first consumer gets the success value and the second gets the error, so kind 0
        // handles success and kind 1 handles failure.
        proxy.subscribe(Consumer { onSuccess.invoke(it) }, Consumer { onError.invoke(it) })
    }
}
