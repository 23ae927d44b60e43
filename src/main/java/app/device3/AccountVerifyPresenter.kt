/*
 * Builds JSON request bodies for account email and phone verification and sends them through one
 * shared RalnolixClient, with a success handler and a failure handler subscribed to each call.
 * Each request first shows the view's loading dialog and reads the area code from
 * Business.lastAreaCode at call time. It then routes the stream through configuration() and the
 * view's bindAutoDispose converter before subscribing. The handlers are EmailResponseHandler or
 * MessageHandler instances told apart by their integer argument, so each endpoint's outcome
 * reaches its own branch.
 */
package app.device3

import android.util.Patterns
import app.base.MessageCallback as AccountVerifyView
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AccountVerifyPresenter : BasePresenter<AccountVerifyView>(2, false) {

    @JvmField
    val client: RalnolixClient = ServiceGenerator.createRalnolixService()

    fun loadCustomerServiceEmail() {
        // Needs an attached view: view!! throws NullPointerException when the presenter has none.
        client
            .customerServiceEmail()
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(EmailResponseHandler(this, 0), EmailResponseHandler(this, 6))
    }

    fun sendRegisterCode(email: String): Disposable {
        view?.showLoadingDialog(true)
        val json = JSONObject()
        json.put("email", email)
        // This is always an email request with type 0, whatever the input; unlike the methods
        // below there is no phone branch.
        json.put("type", 0)
        json.put("areaCode", Business.lastAreaCode)
        val userBody = json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        return client
            .getRegisterSendContent(userBody)
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(EmailResponseHandler(this, 7), EmailResponseHandler(this, 8))
    }

    //sendVerificationCode--------------------------------------
    fun sendVerificationCode(type: Int, account: String): Disposable {
        view?.showLoadingDialog(true)
        val json = JSONObject()
        json.put("areaCode", Business.lastAreaCode)
        if (Patterns.PHONE.matcher(account).matches()) {
            json.put("phone", account)
        } else {
            json.put("email", account)
        }
        json.put("type", type)
        val userBody = json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        if (Patterns.PHONE.matcher(account).matches()) {
            return client
                .sendPhoneCode(userBody)
                .configuration()
                .`as`(view!!.bindAutoDispose())
                .subscribe(EmailResponseHandler(this, 2), EmailResponseHandler(this, 3))
        } else {
            return client
                .sendEmailCode(userBody)
                .configuration()
                .`as`(view!!.bindAutoDispose())
                .subscribe(EmailResponseHandler(this, 9), EmailResponseHandler(this, 4))
        }
    }

    //verifyCode-----------------------------------
    fun verifyCode(type: Int, code: String, account: String): Disposable {
        view?.showLoadingDialog(true)
        val json = JSONObject()
        json.put("areaCode", Business.lastAreaCode)
        if (Patterns.PHONE.matcher(account).matches()) {
            json.put("phone", account)
        } else {
            json.put("email", account)
        }
        json.put("type", type)
        json.put("code", code)
        json.put("appCode", "2")
        val payload = json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )

        // Success goes to MessageHandler with the submitted code, plus 0 for the phone endpoint or
        // 1 for the email endpoint; failures use separate EmailResponseHandler kinds.
        if (Patterns.PHONE.matcher(account).matches()) {
            return client
                .checkPhoneCode(payload)
                .configuration()
                .`as`(view!!.bindAutoDispose())
                .subscribe(MessageHandler(this, code, 0), EmailResponseHandler(this, 1))
        } else {
            return client
                .checkEmailCode(payload)
                .configuration()
                .`as`(view!!.bindAutoDispose())
                .subscribe(MessageHandler(this, code, 1), EmailResponseHandler(this, 5))
        }

    }


}
