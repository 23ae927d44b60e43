/*
 * Handles clicks on the change-bind screen, with kind fixed per instance. Kind 0 opens the account
 * retrieve screen, 1 goes back, 2 clears the password, and 3 toggles whether the password is
 * visible. Any other kind checks the password and sends a verify request through the presenter's
 * client. Every branch reads and writes ChangeBindFragment's views and fields directly, so those
 * views must exist before a click arrives.
 */
package app.listener

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.fragment.account.ChangeBindFragment
import com.lorrotor.ralnolix.ui.fragment.login.BindAccountRetrieveFragment
import app.device3.BindCallback
import app.device3.ClientHolder
import app.device3.RouteConsumer
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ChangeBindClickListener(val fragment: ChangeBindFragment, val kind: Int) :
    (View) -> Unit {

    override fun invoke(view: View) {
        // Stays null unless the verify request is actually sent; the last branch writes it back to
        // the fragment in every case.
        var disposable: Disposable? = null
        val changeBindFragment = fragment
        when (kind) {
            0 -> {
                val navArguments0 = Bundle()
                // The new fragment gets an empty Bundle, so no values from this screen are passed
                // on.
                val navArguments1 = BindAccountRetrieveFragment().apply {
                    arguments = navArguments0
                }
                changeBindFragment.startFragment(navArguments1)
            }

            1 -> {
                changeBindFragment.popBackStack()
            }

            2 -> {
                changeBindFragment.etPassword.text.clear()
            }

            3 -> {
                // isEnabled is true while the password is shown as plain text, so this click masks
                // it and returns before the show branch below.
                if (changeBindFragment.isEnabled) {
                    changeBindFragment.etPassword.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    changeBindFragment.etPassword
                        .setSelection(changeBindFragment.etPassword.text.length)
                    changeBindFragment.isEnabled = false
                    changeBindFragment.imgPreview.setImageResource(R.drawable.icon_invisible)
                    return
                }

                changeBindFragment.etPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                changeBindFragment.etPassword
                    .setSelection(changeBindFragment.etPassword.text.length)
                changeBindFragment.isEnabled = true
                changeBindFragment.imgPreview.setImageResource(R.drawable.icon_visible)
            }

            else -> {
                val account: String? = changeBindFragment.account
                if (account != null) {
                    val accountPresenter = changeBindFragment.presenter as ClientHolder
                    val password: String = changeBindFragment.etPassword.text.toString()
                    accountPresenter.mView?.showLoadingDialog(true)
                    // Accepts 6 to 20 characters inclusive: 5 characters shows the length error,
                    // while 20 characters is sent. The loading dialog is shown first and hidden
                    // again when the password is rejected.
                    if (password.isEmpty() || password.length < 6 ||
                        password.length > 20
                    ) {
                        accountPresenter.mView?.hideLoading()
                        accountPresenter.mView?.showErrorMessage(
                            LocaleText.getText(StringKey.REGISTER_PASSWORD_ERROR_LENGTH)
                        )
                    } else {
                        // The body carries the last area code, the account, the password passed
                        // through AppUtils.md5, and verifyType "1".
                        val body = JSONObject().apply {
                            put("areaCode", Business.lastAreaCode)
                            put("phoneOrEmail", account)
                            put("password", AppUtils.md5(password))
                            put("verifyType", "1")
                        }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        // mView must be non-null here or the !! throws; the first RouteConsumer
                        // receives the result and the second receives errors.
                        disposable = accountPresenter.client.accountVerifyPassword(body)
                            .configuration().`as`(accountPresenter.mView!!.bindAutoDispose())
                            .subscribe(
                                RouteConsumer(5, BindCallback(accountPresenter, 0)),
                                RouteConsumer(6, BindCallback(accountPresenter, 1))
                            )
                    }
                }
                // Also runs when account is null or the length check fails, and then it sets the
                // fragment's disposable to null.
                changeBindFragment.disposable = disposable
            }
        }
    }

}
