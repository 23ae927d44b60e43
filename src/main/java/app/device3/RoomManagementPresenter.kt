/*
 * Sends room-deletion requests and stores a home's room order locally. deleteRoom shows a loading
 * dialog if a view is attached, posts hid and rid as a JSON body, and subscribes with a success
 * and an error handler tied to the fragment through bindAutoDispose. saveRoomSort keeps only each
 * room's rid, turns the list into a JSON array and writes it through a Preference delegate.
 */
package app.device3

import app.mvp.ViewRef
import app.base.EmptyMarkerAs as RoomListView
import app.dialog.ActionCallback
import app.log.LogTag
import app.hash.DeviceViewHelper
import app.presenter.BasePresenter
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class RoomManagementPresenter() : BasePresenter<ViewRef>(2, false) {
    val roomSortStore = LogTag()

    fun deleteRoom(index: Int, position: Int, hid: String, RID: String) {
        val callback = view as RoomListView?
        if (callback != null) {
            (callback as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val service = ServiceGenerator.createRalnolixService(Business.mToken)
        val jsonObject = JSONObject()
        jsonObject.put("hid", hid)
        jsonObject.put("rid", RID)
        val body = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            jsonObject.toString()
        )
        val observable = service.deleteRoom(body).configuration()
        // A view is required from here on; if none is attached, the !! throws
        // NullPointerException.
        val view = this.view!!
        observable.`as`(
            (view as RoomListView as BaseMvpFragment<*>).bindAutoDispose()
        ).subscribe(
            ResultConsumer2(28, LocationCallbackAdapter(RID, position, index, 5, this)),
            ResultConsumer2(29, ActionCallback(this, 18))
        )
    }

    fun saveRoomSort(hid: String, roomList: ArrayList<Room>) {
        // The key is built from the share target, the UID and hid.
        val sharedKey = DeviceViewHelper.concatFive(
            Business.SHARE_TARGET,
            "-room_sort_",
            Business.UID,
            "_",
            hid
        )
        val roomSortJson = Preference(sharedKey, "")
        val roomIds = ArrayList<String>()
        for (room in roomList) {
            roomIds.add(room.rid)
        }
        // List order is kept, so rooms with rids a and b give ["a","b"]; an empty list gives [].
        val json = Gson().toJson(roomIds)
        var roomSort: String by roomSortJson
        // The assignment goes through the delegate's setValue, which writes the JSON under
        // sharedKey.
        roomSort = json
    }
}
