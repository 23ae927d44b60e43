/*
 * Keeps per-device status entries in memory, loaded once from a JSON string preference and written
 * back as a whole list after each change.
 */
package app.dispatch9

import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object StatusCache {

    private var tempStatus: String? by Preference((Business.SHARE_TARGET) + ("_temp_device_status"), "")

    /**
     * Parsed once when the object initializes; a null or empty preference, or JSON that parses to
     * null, gives an empty list.
     */
    private val statusList = if (tempStatus.isNullOrEmpty()) arrayListOf<StatusLocalModel>() else Gson().fromJson<ArrayList<StatusLocalModel>>(tempStatus, object : TypeToken<ArrayList<StatusLocalModel>>() {}.type) ?: arrayListOf()

    fun findStatus(mid: String, sid: String): StatusLocalModel {
        val status = statusList.find { it.mid == mid && it.sid == sid }
        return if (status == null) {
            // An unknown pair gets a fresh model that is not added to the list.
            StatusLocalModel(mid, sid, "", 0)
        } else {
            if (status.status.length > 3) {
                // Replaces only the first character and keeps the rest, so "1234" becomes "0234",
                // then persists the whole list.
                status.status = "0" + status.status.substring(1)
                tempStatus = Gson().toJson(statusList)
            }
            status
        }
    }

    fun saveStatus(mid: String, sid: String, status: String, timestamp: Long) {
        val findItem = statusList.find { it.mid == mid && it.sid == sid }
        if (findItem == null) {
            statusList.add(StatusLocalModel(mid, sid, status, timestamp))
        } else {
            findItem.status = status
            findItem.timestamp = timestamp
        }
        tempStatus = Gson().toJson(statusList)
    }
}
