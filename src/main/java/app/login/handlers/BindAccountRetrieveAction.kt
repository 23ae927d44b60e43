/*
 * Runs one of two actions for the bind-account retrieval screen: type 0 sends a verification code
 * to the user's phone or email, as chosen by the fragment's phoneSelected flag, and any other type
 * navigates back.
 */
package app.login.handlers

import android.view.View
import app.device3.VerificationCodePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.login.BindAccountRetrieveFragment

class BindAccountRetrieveAction(val fragment: BindAccountRetrieveFragment, val type: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                val view = p1 as View
                if (fragment.phoneSelected) {
                    // If mUser or its phone is null, the stored account becomes the text "null".
                    fragment.account = Business.mUser?.phone.toString()
                } else {
                    fragment.account = Business.mUser?.email.toString()
                }
                fragment.disposable = (fragment.presenter as VerificationCodePresenter).sendVerificationCode(1,fragment.account)
            }
            else -> {
                val view = p1 as View
                fragment.goBack()
            }
        }
    }
}
