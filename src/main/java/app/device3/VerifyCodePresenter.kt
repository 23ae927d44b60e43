/*
 * Sends a verification code request to the phone or email endpoint, depending on whether the
 * account looks like a phone number. The JSON body carries the area code for Business.isoCode, the
 * account, the code type and, for type 4, a temporary signature. The returned Disposable is also
 * bound to the view's lifecycle.
 */
package app.device3

import app.mvp.ViewRef
import android.util.Patterns
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import app.support.AppUtils.Companion.findCountryByIsoCode
import io.reactivex.disposables.Disposable
import app.presenter.BasePresenter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class VerifyCodePresenter(verifyInputType: Int, isResetPassword: Boolean) : BasePresenter<ViewRef>(verifyInputType, isResetPassword) {
    fun sendVerificationCode(verifyCodeType: Int, account: String, tmpSign: String): Disposable {
        val client = ServiceGenerator.createRalnolixService()
        if (view != null)
            view!!.showLoadingDialog(true)

        val body = JSONObject()
        val countryCodeIso = findCountryByIsoCode(Business.isoCode)
        body.put("areaCode", countryCodeIso?.code)

        var phoneNumber = false

        // Patterns.PHONE decides the route: a plain digit string goes to sendPhoneCode, and
        // something like an address with @ goes to sendEmailCode.
        if (Patterns.PHONE.matcher(account).matches()) {
            body.put("phone", account)
            phoneNumber = true
        } else {
            body.put("email", account)
        }

        // type 4 requests also carry the temporary signature
        if (verifyCodeType == 4) {
            body.put("tmpSign", tmpSign)
        }

        body.put("type", verifyCodeType)

        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body.toString())

        // The view must be attached here, since bindAutoDispose is reached through a non-null
        // assertion. Replies land in DeviceUpdateCallback cases 0 and 3 for phone, and in cases 4
        // and 5 for email.
        return if (phoneNumber) {
            client.sendPhoneCode(requestBody)
                .configuration()
                .`as`(view!!.bindAutoDispose())
                .subscribe(
                    DeviceUpdateCallback(this, 0),
                    DeviceUpdateCallback(this, 3)
                )
        } else {
            client.sendEmailCode(requestBody)
                .configuration()
                .`as`(view!!.bindAutoDispose())
                .subscribe(
                    DeviceUpdateCallback(this, 4),
                    DeviceUpdateCallback(this, 5)
                )
        }
    }
}
