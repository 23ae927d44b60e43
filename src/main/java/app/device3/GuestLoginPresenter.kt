package app.device3

import android.os.Build
import app.ap.AddMainDeviceApTag
import app.base.GuestLoginView
import app.presenter.BasePresenter
import app.util2.Logger2
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.reflect.KProperty

class GuestLoginPresenter : BasePresenter<GuestLoginView>(2, false) {

    val store = AddMainDeviceApTag()

    fun requestGuestLogin(): Disposable {

        val f = Business
        f.loginIso = if (f.country.domainAbbreviation == "CN") "CN" else "US"

        val client: RalnolixClient = ServiceGenerator.createRalnolixService()

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val jsonObject = JSONObject()

        jsonObject.put("pushId", f.pushId)
        jsonObject.put("deviceType", 1)
        jsonObject.put("deviceModel", Build.MODEL)
        jsonObject.put("deviceId", f.deviceId)
        jsonObject.put("osVersion", Build.VERSION.SDK_INT)
        jsonObject.put("guestId", f.guestId)

        // The stored agreement version is only sent when one has been saved
        var agreever: String by Preference("${f.SHARE_AREA}_${f.SHARE_TARGET}agree_ver", "")

        if (agreever.isNotEmpty()) {
            jsonObject.put("agreementVer", agreever)
        }

        val gson = jsonObject.toString()

        val requestBody = gson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        Logger2.logError(tag, jsonObject.toString())

        return client
            .guestLogin(requestBody)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({

                (view as BaseMvpFragment<*>?)?.hideLoading()
                // The guest's login info is stored and the home list loaded as after a sign-in.
                ResponseHandler(this, 1)(it)

            }, {
                // Hides the loading dialog, logs the cause and shows the error, as a failed sign-in does.
                ResponseHandler(this, 0)(it)
            })
    }

    companion object {
        /**
         * The property slots LoginResultHandler and ResponseHandler pass when they read or write
         * a Preference. Preference keeps each value under its own name; the slot only fills the
         * delegate's signature.
         */
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = java.util.Collections.nCopies<KProperty<*>>(8, GuestLoginPresenter::tag).toTypedArray()
    }
}
