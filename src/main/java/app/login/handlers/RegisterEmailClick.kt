/*
 * Handles the email verification screen's buttons: mode 0 goes back, and any other mode checks the
 * email with checkRegisterEmail. Only when that call succeeds is the entered code passed on to
 * presenter.registerCode. A failure goes to handleApiError instead.
 */
package app.login.handlers

import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.fragment.login.RegisterEmailVerifyFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class RegisterEmailClick(val verifyFragment: RegisterEmailVerifyFragment, val mode: Int) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when(mode) {
            0 -> {
                verifyFragment.popBackStack()
            }
            else -> {
                val presenter = verifyFragment.presenter
                val areaCode = Business.lastAreaCode
                val email = verifyFragment.account
                // The code is read at click time and captured by the success lambda, so later
                // edits to the field do not change what registerCode receives.
                val code = verifyFragment.content
                // The dialog is shown only when the view is present. The subscribe below still
                // needs viewRef to be non-null, or !! throws.
                presenter.viewRef?.showLoadingDialog(true)
                val jsonBody = JSONObject().apply {
                    put("areaCode", areaCode)
                    put("email", email)
                    // The same type 0 is sent by RegisterAccountClick when it requests the code.
                    put("type", 0)
                }.toString()
                val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonBody)
                presenter.ralnolixClient.checkRegisterEmail(requestBody).configuration()
                    .`as`(presenter.viewRef!!.bindAutoDispose()).subscribe({
                        presenter.registerCode(code)
                    }) {
                        presenter.handleApiError(it)
                    }
            }
        }
    }

}
