/*
 * Sends sub-device delete and edit requests as JSON bodies through a RalnolixClient built from the
 * token at construction. Each call shows a loading dialog, then subscribes with a success and an
 * error RouteConsumer. Each subscription is bound to the view's auto-dispose scope, so a non-null
 * view is required while a request is sent. The returned Disposable lets callers cancel the
 * request.
 */
package app.device3

import app.base.SubDeviceView
import app.database.ResponseHandler
import app.log.LogTag
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.SubDevice
import com.google.gson.Gson
import com.swmansion.rnscreens.RequestResultHandler
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Presenter that deletes and edits sub-devices
 */
class ControllerSettingsPresenter : BasePresenter<SubDeviceView>() {

    val disposables = LogTag()
    val client: RalnolixClient =
        ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * Returns null without sending anything if MID has no main device or no delete request can be
     * built; the loading dialog is hidden in that case.
     */
    fun deleteSubDevice(
        addr: Int,
        name: String?,
        MID: String,
        did: String?
    ): Disposable? {
        view?.showLoadingDialog(true)
        val device = Business.getMainDevice(MID)
        if (device != null) {
            val weakRef = Business.getSubDeviceDeleteSubRequest(
                name,
                MID,
                did,
                addr,
                1,
            )
            if (weakRef != null) {
                // The request object is serialized with Gson to form the JSON body.
                val ref = Gson().toJson(weakRef.request)
                val date = ref.toString()
                val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), date)
                // On success, ResponseHandler receives the MID, request wrapper and address;
                // errors go to FragmentErrorHandler.
                return client.deleteSubDevice(body)
                    .configuration()
                    .`as`(view!!.bindAutoDispose())
                    .subscribe(
                        RouteConsumer(
                            24,
                            ResponseHandler(
                                this,
                                MID,
                                weakRef,
                                addr,
                                3
                            )
                        ), RouteConsumer(
                            19,
                            FragmentErrorHandler(
                                this,
                                0
                            )
                        )
                    )
            }
        }
        view?.hideLoading()
        return null
    }

    /**
     * Builds a partial update: sid (from device) and mid (from tempDevice) are always sent, and
     * name, portDescribe and param are added only if tempDevice differs from device. For example,
     * if only the name changed, the body holds just sid, mid and name.
     */
    fun setSubDevice(mid: String?, time: String?, tempDevice: SubDevice, device: SubDevice): Disposable? {
        view?.showLoadingDialog(true)
        val refreshJwtParams = JSONObject()
        refreshJwtParams.put("sid", device.sid)
        refreshJwtParams.put("mid", tempDevice.mid)
        if (tempDevice.name != device.name) refreshJwtParams.put("name", tempDevice.name)
        if (tempDevice.portDescribe != device.portDescribe) refreshJwtParams.put("portDescribe", tempDevice.portDescribe)
        if (tempDevice.param != device.param) refreshJwtParams.put("param", tempDevice.param)
        return client.setSubDevice(
            RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                refreshJwtParams.toString()))
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(
                RouteConsumer(20, RequestResultHandler(5, this, tempDevice)),
                RouteConsumer(
                    21,
                    FragmentErrorHandler(
                        this,
                        1
                    )
                )
            )
    }
}
