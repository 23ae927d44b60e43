/*
 * Sends one device parameter change to the server and closes the view once it is accepted.
 * setDevice shows a loading dialog and posts a JSON body through the client; on success it
 * dismisses the view and hides loading, and errors go to ActionCallback.
 */
package app.device3

import app.ap.AddMainDeviceApTag
import app.base.ClickCallback
import app.dialog.ActionCallback
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class DeviceParamPresenter : BasePresenter<ClickCallback>(2, false) {

    val store = AddMainDeviceApTag()

    /**
     * Built once per presenter with the token Business.mToken holds at construction, so a later
     * token change does not reach this client.
     */
    val client: RalnolixClient =
        ServiceGenerator.createRalnolixService(Business.mToken)

    fun setDevice(hid: String?, MID: String, iotId: String?, param: String?) {

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val jsonObject = JSONObject()

        // The hid is read from the current home; org.json drops a key whose value is null, so with
        // no home set the body carries no hid.
        jsonObject.put("hid", Business.mHome?.hid)
        jsonObject.put("mid", MID)
        jsonObject.put("iotId", iotId)
        jsonObject.put("param", param)

        val gson = jsonObject.toString()

        val s = gson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        client.setDevice(s)
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({

                view?.dismiss()
                (view as BaseMvpFragment<*>?)?.hideLoading()

            }, ActionCallback(this, 23))

    }

}
