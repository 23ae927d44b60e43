/*
 * Requests a verification code for login by phone or email. Before sending, it sets the shared
 * Business.loginIso from the selected country. It then shows a loading dialog and picks the phone
 * or email endpoint by whether the account matches Android's phone pattern. Success and error both
 * go to CompletionHandler, with modes 0 and 1. The returned Disposable lets the caller cancel.
 */
package app.device3

import app.mvp.ViewRef
import android.util.Patterns

import app.base.FinishCallback
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment

import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class VerificationCodePresenter(mode: Int, initializeViewRef: Boolean) : BasePresenter<ViewRef>(mode, initializeViewRef) {

    fun sendVerificationCode(type: Int, account: String): Disposable? {
        // Only "CN" keeps its own ISO; every other country maps to "US". This global state is set
        // before the request.
        if(Business.country.domainAbbreviation=="CN"){
            Business.loginIso = "CN"
        }else{
            Business.loginIso = "US"
        }
        // Created on each call, so it uses whatever token Business holds at that moment.
        val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
        (view as FinishCallback?)?.let { (it as BaseMvpFragment<*>).showLoadingDialog(true) }
        val json = JSONObject()
        json.put("areaCode", Business.lastAreaCode)

        // Anything not matching Patterns.PHONE is sent as an email, with no email format check.
        if (Patterns.PHONE.matcher(account).matches()) {
            json.put("phone", account)
        } else {
            json.put("email", account)
        }
        json.put("type", type)
        val code = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        // The same match is repeated here so the endpoint agrees with the key written into the
        // body.
        val observable = if (Patterns.PHONE.matcher(account).matches()) {
            client.sendPhoneCode(code)
        } else {
            client.sendEmailCode(code)
        }
        return observable.configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(CompletionHandler(this, 0),
                CompletionHandler(this,1))
    }
}
