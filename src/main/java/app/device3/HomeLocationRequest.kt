/*
 * Saves the current home's coordinates on the server. Each call builds a fresh client from the
 * current token and hands the scaled coordinates to the success callback.
 */
package app.device3

import app.base.EmptyMarkerAj as HomeLocationView
import app.log.LogTag
import app.dialog.ActionCallback
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class HomeLocationRequest : BasePresenter<HomeLocationView>(2, false) {
    val subscriptions: LogTag = LogTag()

    fun setHomeLocation(lat: Double, lng: Double): Disposable {
        view?.showLoadingDialog(true)

        // Coordinates are sent as millionths of a degree
        val latitude = (lat * 1e6).toInt()
        val longitude = (lng * 1e6).toInt()

        val service: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject().apply {
            // With no home selected, hid is null and the key is left out of the body.
            put("hid", Business.mSettingHome?.hid)
            put("lat", latitude)
            put("lon", longitude)
            put("updateTempPosition", false)
        }
        val body: RequestBody =
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
        val request = service.setHome(body)
        val api = request.configuration()

        // Throws if view is null, even though the dialog call above tolerates a null view.
        return api.`as`(view!!.bindAutoDispose())
            .subscribe(
                HomeUpdateCallback(latitude, longitude, this),
                ActionCallback(this, 17)
            )
    }
}
