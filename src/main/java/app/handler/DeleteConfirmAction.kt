package app.handler

import app.device3.SpDeviceManagerPresenter
import app.device3.FunctionConsumer
import app.device3.ShareInfoHandler
import app.database.ResponseHandler
import app.device4.DeviceSummary
import app.mvp.ViewRef
import com.google.gson.Gson
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Confirm button of the delete dialog for a sub-device on the device-manager screen (kind 15): sends
 * the delete request for device (deleteFlag as the request type); ResponseHandler kind 5 then
 * updates the home and refreshes the screen.
 */
class DeleteConfirmAction(
    val fragment: SpDeviceManagerFragment,
    val device: DeviceSummary,
    val deleteFlag: Int,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(dialog: Any?): Any? {
        val presenter = fragment.presenter as SpDeviceManagerPresenter
        val mid = device.mainId
        val info = Business.getSubDeviceDeleteSubRequest(Business.mHome?.hid, mid, Business.getMainDevice(mid)?.iotId, device.index, deleteFlag)
            ?: return Unit
        (presenter.viewRef as ViewRef?)?.showLoadingDialog(true)
        val request = Gson().toJson(info.request).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        presenter.client
            .deleteSubDevice(request)
            .configuration()
            .`as`((presenter.viewRef as ViewRef).bindAutoDispose())
            .subscribe(
                ResponseHandler(presenter, mid, info, device.index, 5),
                FunctionConsumer(17, ShareInfoHandler(presenter, 3)),
            )
        return Unit
    }
}
