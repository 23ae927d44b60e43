/*
 * Creates a room: addRoom shows a loading dialog, posts hid and roomName as JSON and ties the
 * request to the attached fragment's lifecycle. On success ResponseHandler receives the hid, the
 * room name and the list position.
 */
package app.device3

import app.mvp.ViewRef
import app.database.ResponseHandler
import app.dialog.ActionCallback
import app.base.PauseCallback
import app.presenter.BasePresenter
import app.ui.support.PointerEventsHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class RoomPresenter : BasePresenter<PauseCallback>(2, false) {
    val disposables = PointerEventsHelper(12)


    fun addRoom(position: Int,hid:String,roomName:String): Disposable {

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        // A new client is made on every call, so each request uses the current Business.mToken.
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject()
        json.put("hid",hid)
        json.put("roomName",roomName)

        // Errors go to ActionCallback with code 10; the view must be an attached BaseMvpFragment,
        // or this throws before any Disposable is returned.
        val disposable:Disposable = client.addRoom(
                RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(),
                    json.toString()
                )
            ).configuration().`as`(
            (view!! as BaseMvpFragment<*>).bindAutoDispose()
        ).subscribe(FunctionConsumer(1, ResponseHandler(this, hid, roomName, position)),
            FunctionConsumer(2, ActionCallback(this,10)))
        return disposable
    }
}
