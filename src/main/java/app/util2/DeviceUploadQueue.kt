/*
 * Tracks which devices need their data uploaded and hands them out one at a time, through a state
 * kept on each UploadRecord. addDevice registers each qualifying sensor once. checkUpload then
 * throttles requests: when records are waiting it promotes the others to NeedUpload, and otherwise
 * it posts a recent-data request for them. getPendingDid picks the next device, startUpload marks
 * it Start, and uploadResult or waitUpload settles it. The items list, the dealing flag and
 * lastUploadTime are shared state, guarded by lock in every method except requestRecentData, which
 * takes no lock itself and is called from inside checkUpload's lock.
 */
package app.util2

import app.device2.ProductModels
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.activity.MainActivity
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class DeviceUploadQueue {

    /**
     * Holds one record per device did, because addDevice looks for an existing record before
     * adding one.
     */
    val items = ArrayList<UploadRecord>()
    /**
     * Queue-wide throttle time for checkUpload; 0 means unset, and addDevice seeds it on the first
     * add, so the first request waits a full interval.
     */
    var lastUploadTime: Long = 0
    val intervalSeconds = 10
    /**
     * Set by startUpload and cleared by waitUpload, by reset, or by an uploadResult that leaves no
     * NeedUpload or Wait record; while it is true, checkUpload only reports false.
     */
    var dealing: Boolean = false
    /**
     * Shared monitor for every synchronized block in this class.
     */
    val lock = Any()
    val tag = javaClass.simpleName



    /**
     * Adds a record only for a known BLE sub-device that passes isBleSensor or has the bz501B
     * product code, or else for a main device that passes isBleSensor. Any other did is ignored,
     * but lastUploadTime is still seeded.
     */
    fun addDevice(did: String) {
        synchronized(lock) {
            Business.getBleSubDevice(did).also {
                if (it != null && (Business.isBleSensor(it.pcode, it.modelCode, true) || it.pcode == ProductModels.bz501B.pCode)) {
                    var tempRecord: UploadRecord? = null
                    for (record in items) {
                        if (record.deviceDid == it.did) {
                            tempRecord = record
                            break
                        }
                    }
                    if (tempRecord == null) {
                        // Sub-device records keep the device's addr, while main-device records use
                        // 0; did and mid are asserted non-null here.
                        items.add(UploadRecord(it.did!!, it.mid!!,  it.addr))

                    }
                } else {
                    Business.getMainDeviceByDid(did).also {mainDevice ->
                        if (mainDevice != null) {
                            if (Business.isBleSensor(mainDevice.pcode, mainDevice.modelCode, true)) {
                                var tempRecord: UploadRecord? = null
                                for (record in items) {
                                    if (record.deviceDid == mainDevice.did) {
                                        tempRecord = record
                                        break
                                    }
                                }
                                if (tempRecord == null) {
                                    items.add(UploadRecord(mainDevice.did, mainDevice.mid,  0))
                                }
                            }
                        }
                    }
                }
            }
            if (lastUploadTime==0L){
                lastUploadTime=T4Date.getT4DateCurrentTimeWithSecond().timeStamp
            }
        }
    }

    /**
     * Collects every None or ConnFail record into a JSON array body and posts it. Both the success
     * path and the error path end by calling callback(false), and the response body is not read
     * here.
     */
    fun requestRecentData(callback: (Boolean) -> Unit) {
        val service = ServiceGenerator.createRalnolixService(Business.mToken)
        var requestItems: MutableList<UploadRecord> = mutableListOf<UploadRecord>()
        for (item in items) {
            if (item.uploadFlag == UploadState.None || item.uploadFlag == UploadState.ConnFail) {
                requestItems.add(item)
            }
        }
        // With nothing to request, the callback still fires once, with false.
        if (requestItems.isEmpty()) {
            callback.invoke(false)
            return
        }
        var jsonArray = JSONArray()
        for (requestItem in requestItems) {
            val jsonObject = JSONObject()
            jsonObject.put("mid",requestItem.mid)
            jsonObject.put("addr",requestItem.addr)
            jsonObject.put("port",1)
            jsonObject.put("flag", JSONArray().put(7))
            jsonArray.put(jsonObject)
        }
        var uploadJson = jsonArray.toString()
        service.getRecentData(
            uploadJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )
            .configuration()

            .subscribe(Consumer {

                Logger2.logError(tag, "requestRecentData onSuccess" )

                callback.invoke(false)

            }, Consumer {

                Logger2.logError(tag, "requestRecentData exception $it" )
                callback.invoke(false)

            })

    }

    /**
     * Returns the did of the next record to work on. It returns an empty string when the top
     * activity is not MainActivity, when a record is already in Start, or when no record is
     * NeedUpload or Wait.
     */
    fun getPendingDid(): String {
        synchronized(lock) {
            if ((RalnolixApp.sharedHelper.getActivityManager().getTopActivity() is MainActivity)) {
                var dealingItem: UploadRecord? = null
                for (item in items) {
                    if (item.uploadFlag == UploadState.Start) {
                        dealingItem = item
                        break
                    }
                }
                if (dealingItem != null) {
                    return ""
                }
                var pendingItems: MutableList<UploadRecord> = mutableListOf<UploadRecord>()
                for (item in items) {
                    if (item.uploadFlag == UploadState.NeedUpload || item.uploadFlag == UploadState.Wait) {
                        pendingItems.add(item)
                    }
                }
                // Takes the first such record in insertion order; Wait and NeedUpload rank
                // equally.
                if (pendingItems.isNotEmpty()) {
                    return pendingItems.first().deviceDid
                } else {
                    return ""
                }
            } else {
                return ""
            }
        }
    }


    /**
     * callback receives true only when some record is in Wait. Every other path reports false,
     * either directly or once the recent-data request finishes.
     */
    fun checkUpload(callback: (Boolean) -> Unit) {

        synchronized(lock){
            if (dealing) {
                callback.invoke(false)
                return
            }
            var waitItems: MutableList<UploadRecord> = mutableListOf<UploadRecord>()

            for (item in items) {
                if (item.uploadFlag == UploadState.Wait) {
                    waitItems.add(item)
                }
            }

            var needPostItems: MutableList<UploadRecord> =  mutableListOf<UploadRecord>()
            for (item in items) {
                if (item.uploadFlag == UploadState.None || item.uploadFlag == UploadState.ConnFail) {
                    needPostItems.add(item)
                }
            }

            // Waiting records take priority: the None and ConnFail records are promoted to
            // NeedUpload so that getPendingDid will hand them out, and no request is sent.
            if (waitItems.isNotEmpty()) {
                for (needPostItem in needPostItems) {
                    needPostItem.uploadFlag = UploadState.NeedUpload
                }
                callback.invoke(true)
            } else {
                var now = T4Date.getT4DateCurrentTimeWithSecond().timeStamp
                // The throttle time is updated before needPostItems is checked, so even an empty
                // check restarts the interval. For example, with lastUploadTime 1000, now 1011
                // passes (11 > 10) but 1010 does not.
                if (now - lastUploadTime > intervalSeconds) {
                    lastUploadTime = now

                    // An empty list reports false without sending a request.
                    if (dealing || needPostItems.isEmpty()) {
                        callback.invoke(false)

                    } else {
                        requestRecentData(callback)
                    }
                } else {
                    callback.invoke(false)
                }
            }
        }


    }

    /**
     * Clears all records and returns the queue to its initial state; the log call runs outside the
     * lock.
     */
    fun reset() {
        Logger2.logError(tag, "reset")
        synchronized(lock) {
            items.clear()
            dealing = false
            lastUploadTime = 0
        }
    }

    /**
     * Sets dealing even when did has no record, so checkUpload stays blocked until dealing is
     * cleared elsewhere.
     */
    fun startUpload(did: String) {
        synchronized(lock) {
            Logger2.logError(tag, "startUpload dealing=${dealing}")
            this.dealing = true
            var curRecord: UploadRecord? = null
            for (item in items) {
                if (item.deviceDid == did) {
                    curRecord = item
                    break
                }
            }
            if (curRecord == null) {
                return
            } else {
                curRecord.uploadFlag = UploadState.Start
            }
        }

    }

    /**
     * flag > 0 marks success, -2 a connection failure and -1 an error; any other value only stamps
     * the record's time and leaves its state. The search skips records already in Suc or Error, so
     * a result for a finished device returns early.
     */
    fun uploadResult(flag: Int, did: String) {
        Logger2.logError(tag, "uploadResult, did=$did, flag=$flag, dealing=${dealing}")
        synchronized(lock) {
            var curRecord: UploadRecord? = null

            for (item in items) {
                if (item.deviceDid == did) {
                    if (item.uploadFlag == UploadState.Suc || item.uploadFlag == UploadState.Error) {
                        continue
                    }
                    curRecord = item
                    break
                }
            }
            if (curRecord == null) {
                return
            }
            curRecord.lastUploadTime = T4Date.getT4DateCurrentTimeWithSecond().timeStamp
            if (flag > 0) {
                curRecord.uploadFlag = UploadState.Suc
            } else if (flag == -2) {
                curRecord.uploadFlag = UploadState.ConnFail
                // Clearing the queue's throttle time lets the next checkUpload retry at once,
                // since now - 0 exceeds the interval.
                lastUploadTime=0
            } else if (flag == -1) {
                curRecord.uploadFlag = UploadState.Error

            }

            var otherItems: MutableList<UploadRecord> =  mutableListOf<UploadRecord>()

            for (item in items) {
                if (item.uploadFlag == UploadState.NeedUpload || item.uploadFlag == UploadState.Wait) {
                    otherItems.add(item)
                }
            }
            // dealing is released only when no record is left in NeedUpload or Wait, so a batch of
            // promoted records keeps checkUpload blocked until every record is settled.
            if (otherItems.isEmpty()) {
                dealing = false
            }
        }
        Logger2.logError(tag, "uploadResult end, did=$did, flag=$flag, dealing=${dealing}")

    }

    /**
     * Parks every record now in Start as Wait and releases dealing, so the next checkUpload takes
     * the Wait branch and promotes the remaining None and ConnFail records.
     */
    fun waitUpload(){
        synchronized(lock) {
            Logger2.logError(tag, "waitUpload dealing=${dealing}")

            var curRecord: MutableList<UploadRecord> = mutableListOf<UploadRecord>()

            for (item in items) {
                if (item.uploadFlag == UploadState.Start){
                    curRecord.add(item)
                }
            }
            for (record in curRecord) {

                record.uploadFlag=UploadState.Wait
            }

            dealing = false
        }
    }


}
