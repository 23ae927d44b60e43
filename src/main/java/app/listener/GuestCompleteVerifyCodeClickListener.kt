/*
 * Handles clicks on the guest verification-code screen by constructor mode: 0 requests a new code,
 * 1 opens a help screen, and any other value pops the back stack. Resending builds a JSON body
 * from the account stored on the fragment and sends it to the phone or email code endpoint of the
 * presenter's client. It keeps the subscription on the fragment. Help passes the fragment's
 * account type as the "bindType" argument.
 */
package app.listener

import android.os.Bundle
import android.util.Patterns
import android.view.View

import app.device3.FragmentResultHandler
import app.device3.RalnolixPresenterTwo as GuestVerifyCodePresenter
import app.device3.ResultConsumer

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class GuestCompleteVerifyCodeClickListener(val fragment: GuestCompleteVerifyCodeFragment, val mode: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> onResendClick(view)
            1 -> onHelpClick(view)
            else -> onBackClick(view)
        }
    }

    private fun onResendClick(view: View) {
        val codeView = fragment.codeView
        BaseFragment.hideKeyboard(codeView)
        val presenter = fragment.presenter as GuestVerifyCodePresenter
        val account = fragment.account
        val client = presenter.ralnolixClient
        presenter.view?.showLoadingDialog(true)
        val json = JSONObject()
        json.put("areaCode", Business.lastAreaCode)
        val pattern = Patterns.PHONE
        // The same Patterns.PHONE test picks both the body field and the endpoint. A phone-like
        // account goes to sendPhoneCode with a phone field, and any other account goes to
        // sendEmailCode with an email field.
        if (pattern.matcher(account).matches()) {
            json.put("phone", account)
        } else {
            json.put("email", account)
        }
        // Type 5 is the same value the account entry listener passes to sendVerificationCode.
        json.put("type", 5)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
        val observable = (if (pattern.matcher(account).matches())
            client.sendPhoneCode(body) else client.sendEmailCode(body)).configuration()
        // Success and error each go through their own ResultConsumer and FragmentResultHandler
        // with distinct numeric codes.
        val onSuccess = ResultConsumer(25, FragmentResultHandler(presenter, 2))
        val onError = FragmentResultHandler(presenter, 3)
        fragment.disposable = observable.subscribe(onSuccess, ResultConsumer(26, onError))
    }
    private fun onHelpClick(view: View) {
        val bundle = Bundle()
        bundle.putInt("bindType", fragment.accountType)
        val f = CouldNotReceiveTheVerificationCodeHintFragment()
        f.arguments = bundle
        fragment.startFragment(f)
    }

    private fun onBackClick(view: View) {
        fragment.popBackStack()
    }
}
