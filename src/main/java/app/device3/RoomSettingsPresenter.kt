/*
 * Handles room settings by keeping a per-room device sort order in local preferences and sending
 * room changes to the server. Both network methods show a loading dialog and build a JSON body.
 * They send it through setRoom with a client created from the current Business.mToken and bind the
 * request to the view via bindAutoDispose. Outcomes go through FunctionConsumer wrappers whose
 * first argument selects the handler branch, and the returned Disposable lets callers cancel.
 */
package app.device3

import app.device3.FunctionConsumer as RoomConsumerWrapper
import app.mvp.ViewRef
import app.base.EmptyMarkerAt
import app.dispatch5.ParamVerUpdateHandler
import app.log.LogTag
import app.log.LogHelpers
import app.presenter.BasePresenter
import app.util2.Logger2
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Room
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class RoomSettingsPresenter : BasePresenter<ViewRef>(2, false) {
    val sortProps: LogTag = LogTag()

    fun saveRoomSort(json: String?, hid: String?, RID: String) {
        // The key joins share target, UID, hid and room id, so each user, home and room keeps its
        // own order; a null hid becomes the text "null" in the key.
        val key = Business.SHARE_TARGET + "-room_device_sort_" +
                Business.UID + "_" + hid + "_" + RID
        // The sort order is persisted through the preference delegate
        var deviceSort: String? by Preference(key, "")
        LogHelpers.logJoined("json:", json, Logger2, "RoomSettingsModel")
        deviceSort = json
    }

    fun updateRoomDevices(
        hid: String?,
        room: Room,
        devs: String,
        i: Int
    ): Disposable {
        val roomView = view as EmptyMarkerAt?
        if (roomView != null) {
            (roomView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val createRalnolixService: RalnolixClient =
            ServiceGenerator.createRalnolixService(Business.mToken)
        val jSONObject = JSONObject()
        jSONObject.put("hid", hid)
        jSONObject.put("rid", room.rid)
        jSONObject.put("devices", devs)
        val create = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            jSONObject.toString()
        )
        // The auto-dispose binding ties the request to the fragment, so it is dropped when the
        // fragment's lifecycle ends it.
        val proxy = createRalnolixService.setRoom(create).configuration().`as`(
            (view as EmptyMarkerAt as BaseMvpFragment<*>).bindAutoDispose()
        )
        // A null hid reaches the success handler as an empty string. Selectors 2 and 3 with error
        // type 1 distinguish this request from renameRoom.
        val successHandler = ParamVerUpdateHandler(this, hid ?: "", room, devs, i)
        val onSuccess = RoomConsumerWrapper(2, successHandler)
        val errorHandler = RequestErrorHandler(this, 1)
        return proxy.subscribe(onSuccess, RoomConsumerWrapper(3, errorHandler))
    }

    @Throws(JSONException::class)
    fun renameRoom(i: Int, hid: String?, RID: String, name: String): Disposable {
        val roomView = view as EmptyMarkerAt?
        if (roomView != null) {
            (roomView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val createRalnolixService: RalnolixClient =
            ServiceGenerator.createRalnolixService(Business.mToken)
        val jSONObject = JSONObject()
        jSONObject.put("hid", hid)
        jSONObject.put("rid", RID)
        jSONObject.put("roomName", name)
        val create = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            jSONObject.toString()
        )
        val proxy = createRalnolixService.setRoom(create).configuration().`as`(
            (view as EmptyMarkerAt as BaseMvpFragment<*>).bindAutoDispose()
        )
        // Rename uses selectors 0 and 1 with error type 0, and the handler gets the list index,
        // hid, new name and room id.
        val successHandler = ParamVerUpdateHandler(this, i, hid ?: "", name, RID)
        val onSuccess = RoomConsumerWrapper(0, successHandler)
        val errorHandler = RequestErrorHandler(this, 0)
        return proxy.subscribe(onSuccess, RoomConsumerWrapper(1, errorHandler))
    }
}
