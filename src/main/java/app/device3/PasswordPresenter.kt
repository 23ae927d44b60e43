/*
 * Changes the account password after checking both entries locally. changePassword shows loading,
 * then rejects bad input with a message and a null return. Otherwise it posts both passwords as
 * MD5 hashes and returns the request's Disposable. Success and failure both hide loading and show
 * a text through showErrorMessage.
 */
package app.device3

import app.base.StopCallback
import app.presenter.BasePresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PasswordPresenter : BasePresenter<StopCallback>(2, false) {

    val client: RalnolixClient =
        ServiceGenerator.createRalnolixService(Business.mToken)

    fun changePassword(oldPassword: String, newPassword: String): Disposable? {

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        // Lengths from 6 to 20 are accepted: a 5-character entry fails, a 20-character one passes
        // and a 21-character one fails. Loading was shown before validation, so each rejection
        // hides it before showing its message.
        if (oldPassword.isEmpty() || oldPassword.length < 6 || oldPassword.length > 20) {

            (view as BaseMvpFragment<*>?)?.hideLoading()

            (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.CHANGE_PWD_OLD_PWD_ERR))

            return null
        }
        if (newPassword.isEmpty() || newPassword.length < 6 || newPassword.length > 20) {

            (view as BaseMvpFragment<*>?)?.hideLoading()

            (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.CHANGE_PWD_NEW_PWD_ERR_LENGTH))

            return null
        }
        // The comparison is exact and case-sensitive, so "Secret1" and "secret1" count as
        // different passwords.
        if (oldPassword.equals(newPassword)) {

            (view as BaseMvpFragment<*>?)?.hideLoading()

            (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.CHANGE_PWD_NO_SAME_PWD))

            return null
        }

        val jsonObject = JSONObject()
        // Both values are hashed with AppUtils.md5 before sending and are never sent as typed.
        jsonObject.put("password", AppUtils.md5(oldPassword))
        jsonObject.put("newPassword", AppUtils.md5(newPassword))

        val gson = jsonObject.toString()

        val s = gson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        // The request is bound to the view's lifecycle through bindAutoDispose, and the view must
        // be attached here because view!! throws otherwise. On success, the relogin text is shown
        // through the error-message channel.
        return client.setPassword(s)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({

                (view as BaseMvpFragment<*>?)?.hideLoading()

                (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.CHANGE_PWD_SUCCESS_RELOGIN))

            }, {

                (view as BaseMvpFragment<*>?)?.hideLoading()

                (view as BaseMvpFragment<*>?)?.showErrorMessage(
                    if (it is ApiException) it.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR)
                )
            })
    }

}
