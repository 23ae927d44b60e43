/*
 * Reads stored history from one device through BLE event messages, collects it as SensorHistory
 * entries and uploads them to the server grouped by day. fetchRecentData must be called first: it
 * resets all state, stores the device identity, calls getRecentData and, on success, issues the
 * first read through sendHistoryRequest. The caller feeds replies to parseDeviceHistory or
 * parseDeviceRecord, and both add to records. parseDeviceHistory keeps requesting more while each
 * reply ends in a follow-up address, and parseDeviceRecord decodes key=value items. uploadRecords
 * moves records into pendingUpload, builds a JSON report and posts it with HistoryUploadCallback
 * handlers; failures along the way reach the callback as a status code.
 */
package app.util2

import org.greenrobot.eventbus.EventBus

import app.device2.ProductModels
import app.hex.toHex
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.RecDeviceDpModel
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.toHexString
import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * useD2Date switches date conversion to getD2DateByParam and the uploaded code from 12 to 14.
 * callback receives deviceId and a status code: -1 on failures, and 2 on a nonzero result byte or
 * nothing to upload.
 */
class DeviceHistoryReader(val useD2Date: Boolean, val callback: (String, Int) -> Unit) {

    val tag: String = DeviceHistoryReader::class.java.simpleName

    /**
     * Hex value of a history reply's last four bytes that ends the read chain; the comparison
     * ignores case.
     */
    val placeholderDid = "FFFFFFFF"

    var mainDeviceId: String = ""
    var deviceAddr: Int = 1
    var deviceId: String = ""
    var subDeviceId: String = ""
    var port = 1
    /**
     * Key sent in the first read request; reset restores this literal.
     */
    var defaultKey = "00004214"
    /**
     * Follow-up address from the last history reply. While it is empty, sendHistoryRequest uses
     * the first-read command form.
     */
    var pendingParams: String = ""

    /**
     * records collects parsed entries and pendingUpload holds the batch being reported; entries
     * move across only when pendingUpload is empty.
     */
    val records = ArrayList<SensorHistory>()
    val pendingUpload = ArrayList<SensorHistory>()
    /**
     * Keeps uploadRecords from starting a second report. It is set there, and cleared by reset or
     * when there is nothing to upload.
     */
    var uploading = false

    /**
     * Clock time, from T4Date, of the most recently parsed record.
     */
    var lastTimeStamp: Long = 0

    /**
     * One runnable, shared with this reader, started on its own thread at construction and again
     * by parseDeviceRecord whenever its running flag is false.
     */
    val worker: TimeoutWatcher = TimeoutWatcher(this)

    /**
     * Defaults useD2Date to false.
     */
    constructor(callback: (String, Int) -> Unit) : this(false, callback)

    init {
        Thread(worker).start()
    }

    /**
     * Passes the current deviceId, so after reset the callback receives an empty id.
     */
    fun notifyCallback(code: Int) {
        callback.invoke(deviceId, code)
    }

    fun parseDeviceHistory(did: String, data: ByteArray) {
        fun l(message: String) {
            Logger2.logError(tag, message)
        }

        // A reply for another device, or an empty reply, aborts the read: state is cleared first,
        // so the callback gets an empty id.
        if (deviceId != did || data.isEmpty()) {
            l("parseDeviceHistory device error, parseDid=$did,oldDid=$deviceId")
            reset()
            notifyCallback(-1)
            return
        }
        // byte 0: result code
        // byte 1: length
        // bytes 3..6: time stamp
        // byte 7: is today (0x01 or 0x00)
        // last 4 bytes: next param address
        T4Date.getT4DateCurrentTimeWithSecond().timeStamp
        val result = data[0]
        // Any nonzero result byte ends with code 2 and keeps collected records without uploading
        // them.
        if (result.toInt() != 0) {
            l("parseDeviceHistory res code error, code=$result")
            notifyCallback(2)
            return
        }
        val dataLength = AppUtils.bytesToLong(byteArrayOf(data[1])).toInt()
        // Size must equal the length byte plus the result and length bytes, so a length byte of 12
        // needs a 14-byte reply. On a mismatch, whatever was already collected is uploaded before
        // -1 is reported.
        if (data.size != dataLength + 2) {
            l("parseDeviceHistory length error, data len=${data.size},(raw+2)=$dataLength")
            uploadRecords()
            notifyCallback(-1)
            return
        }
        val timeStampBytes = ByteArray(4)
        data.copyInto(timeStampBytes, 0, 3, 7)
        val timeStampTmp = AppUtils.bytesToLong(timeStampBytes)
        // Only replies flagged as today are stored; other replies still advance the chain.
        val isToday = AppUtils.bytesToLong(byteArrayOf(data[7])).toInt() != 0
        // The stored param is the hex of everything after the first two bytes, address included.
        // It is keyed by the timestamp from bytes 3..6.
        val pmBytes = ByteArray(data.size - 2)
        data.copyInto(pmBytes, 0, 2, 2 + pmBytes.size)
        val pm = SensorHistory(timeStampTmp, AppUtils.bytesToHex(pmBytes))
        if (isToday) {
            records.add(pm)
        }
        val paramAddrBytes = ByteArray(4)
        data.copyInto(paramAddrBytes, 0, data.size - 4, data.size)
        val paramAddr = AppUtils.bytesToHex(paramAddrBytes)
        if (paramAddr.equals(placeholderDid, ignoreCase = true)) { // no further address: upload what was read
            uploadRecords()
        } else {
            // The address becomes pendingParams, so the next request uses the follow-up form; the
            // chain runs until the end marker or an error.
            pendingParams = paramAddr
            sendHistoryRequest()
        }
    }

    /**
     * Decodes one record reply into a comma-separated key=value string and adds it to records.
     * Returns true only when an entry was stored, and neither uploads nor requests more data.
     */
    fun parseDeviceRecord(did: String, data: ByteArray): Boolean {
        fun l(message: String) {
            Logger2.logDebug(tag, message)
        }

        l("parseDeviceRecord1  data==${data.toHex()}")
        if (deviceId != did || data.isEmpty()) {
            Logger2.logError(tag, "parseDeviceHistory device error, parseDid=$did,oldDid=$deviceId")
            reset()
            notifyCallback(-1)
            return false
        }
        l("parseDeviceRecord2")
        T4Date.getT4DateCurrentTimeWithSecond().timeStamp

        if (data.size > 6) {
            // bytes 0..2: 1 byte each (not used)
            // bytes 3..4: timeBeginStamp
            // byte 5: key length (bits 0-1) and value length (bits 2+), each minus 1
            // byte 6: param length
            // param x byte
            l("parseDeviceRecord3")
            AppUtils.bytesToLong(byteArrayOf(data[0]))
            AppUtils.bytesToLong(byteArrayOf(data[1]))
            AppUtils.bytesToLong(byteArrayOf(data[2]))
            val timeStampBegin = AppUtils.bytesToLong(byteArrayOf(data[3], data[4]))
            val valNum = AppUtils.bytesToLong(
                byteArrayOf(
                    data[5]
                )
            ).toInt()
            // Byte 5 packs two widths. For example, 0x05 gives keyNum (5 and 3)+1 = 2 and valNum2
            // (5 shr 2)+1 = 2, so each item is 4 bytes; keyNum is always 1..4.
            val keyNum = (valNum and 3) + 1
            val valNum2 = (valNum shr 2) + 1
            val itemLen = keyNum + valNum2
            l("parseDeviceRecord3  keyNum= $keyNum valueNum= $valNum2")
            val valueLen = AppUtils.bytesToLong(
                byteArrayOf(
                    data[6]
                )
            ).toInt()
            l("parseDeviceRecord3  paramLen==$valueLen")
            // The param length must cover exactly the bytes after the 7-byte header.
            if (valueLen != data.size - 7) {
                notifyCallback(-1)
                l("parseDeviceRecord4")
                return false
            }
            val paramValItemData = ByteArray(valueLen)
            data.copyInto(paramValItemData, 0, 7, 7 + paramValItemData.size)
            l("parseDeviceRecord4  paramData==${paramValItemData.toHex()}")
            var param = ""
            for (i in 0 until valueLen step itemLen) {
                l("parseDeviceRecord5")
                l("parseDeviceRecord5  i==$i")
                val subArray = paramValItemData.copyOfRange(i, i + itemLen)
                l("parseDeviceRecord5   subArray==${subArray.toHex()}")
                val actBy = subArray.copyOfRange(0, keyNum)
                // The key is copied into the low end of a zeroed 8-byte buffer and read
                // little-endian, so the first key byte is least significant: bytes 0A 00 give 10.
                val timeBytes = ByteArray(if (actBy.size < 8) 8 else actBy.size)
                for (j in 0 until timeBytes.size) {
                    timeBytes[j] = 0
                }
                for (k in actBy.indices) {
                    if (k < timeBytes.size) {
                        timeBytes[k] = actBy[k]
                    }
                }
                val buffer = ByteBuffer.wrap(timeBytes)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                var actSec = buffer.long.toInt()
                val tmpStr = subArray.copyOfRange(keyNum, itemLen).toHex()
                // swap the two low bytes of the value
                var tmpL = (tmpStr.toInt(16) shl 8) or (tmpStr.toInt(16) shr 8)
                // For a two-byte value this swaps the bytes: hex 3412 is 0x3412, and (0x341200 or
                // 0x34) and 0xffff = 0x1234 = 4660.
                tmpL = tmpL and 0xffff
                val annualRate = tmpL.toLong()
                l("parseDeviceRecord5 key==$actSec value==$annualRate")
                // Nonzero keys are multiplied by 60, so key 10 with value 4660 becomes 600=4660;
                // key 0 stays 0.
                if (actSec != 0) {
                    actSec *= 60
                }
                val paramStr = "$actSec=$annualRate"
                if (param.isNotEmpty()) {
                    param += ","
                }
                param += paramStr
            }
            l("parseDeviceRecord6  param==$param")
            l("parseDeviceRecord6  timeL==${T4Date.getD2DateByParam(timeStampBegin)}")
            // The entry's time is the two-byte begin stamp from bytes 3..4.
            records.add(
                SensorHistory(
                    timeStampBegin,
                    param
                )
            )
            // Refreshes the last-record time and restarts the watcher thread if it has stopped.
            lastTimeStamp = T4Date.getT4DateCurrentTimeWithSecond().timeStamp
            if (!worker.running) {
                Thread(worker).start()
            }
            l("parseDeviceRecord6")
            return true
        } else {
            // Replies of seven bytes or fewer have no complete header and fail with -1.
            notifyCallback(-1)
            l("parseDeviceRecord7")
            return false
        }
    }

    /**
     * Posts one history read for the current device to BleService on the EventBus; the command
     * form depends on the sub device's product code. If no model or no matching data point is
     * found, nothing is posted and the callback is not invoked.
     */
    fun sendHistoryRequest() {
        fun l(message: String) {
            Logger2.logDebug(tag, message)
        }

        val subDevice = Business.getSubDevice(mainDeviceId, deviceAddr)
        // For bz501B sub devices, the command goes to the did of the main device's sub device
        // whose sid equals subDeviceId, or to an empty id when none matches.
        if (subDevice != null && ProductModels.bz501B.pCode == subDevice.pcode) {
            l("==StartReadDeviceHistory==")
            val parentDevice =
                Business.getMainDevice(mainDeviceId)?.subDevices?.firstOrNull { it.sid == subDeviceId }
            val parentDid = parentDevice?.did ?: ""
            var dpList: List<RecDeviceDpModel>? = null
            Business.getSubDevice(mainDeviceId, deviceAddr)?.modelCode?.let { modelCode ->
                if (modelCode != 0) {
                    GlobalModelCache.findAndBindModelCode(modelCode)?.let {
                        dpList = it.dpList
                    }
                }
            }
            var historyDp: RecDeviceDpModel? = null
            dpList?.let { lst ->
                for (dp in lst) {
                    // This branch reads through the first data point with dpType 2 and dpCode 0.
                    if (dp.dpType == 2) {
                        if (dp.dpCode == 0) {
                            historyDp = dp
                            break
                        }
                    }
                }
            }
            historyDp?.let {
                val dpCode = it.dpId
                val commend: String = "0e0005"
                val timeType = "0e"
                // Made of dpId as hex padded to two digits, then the fixed command, key and time
                // type. dpId 5 with the default key gives 050e0005000042140e; pendingParams is not
                // used in this branch.
                val sendParam = "${dpCode.toHexString().padStart(2, '0')}$commend$defaultKey$timeType"
                val eventMsg = EventMsg()
                eventMsg.target = "BleService"
                eventMsg.action = Action.BLE_EVENT_SEND_CONTROL_RN
                eventMsg.data1 = parentDid
                eventMsg.data2 = sendParam
                eventMsg.data3 = false
                eventMsg.data5 = 20
                l("sendParam==$sendParam")
                EventBus.getDefault().post(eventMsg)
            }
        } else {
            var modelCode: Int? = null
            // Address 0 means the main device itself; any other address looks up a sub device.
            if (deviceAddr == 0) {
                modelCode =
                    Business.getMainDevice(mainDeviceId)?.modelCode
            } else {
                Business.getSubDevice(mainDeviceId, deviceAddr)?.let {
                    modelCode = it.modelCode
                }
            }
            var dpList: List<RecDeviceDpModel>? = null
            modelCode?.let { mCode ->
                if (mCode != 0) {
                    val devModel =
                        GlobalModelCache.findAndBindModelCode(mCode)
                    devModel?.let {
                        dpList = it.dpList
                    }
                }
            }
            var historyDp: RecDeviceDpModel? = null
            dpList?.let { lst ->
                for (dp in lst) {
                    if (dp.dpType == 2) {
                        // Other devices read through the first data point with dpType 2 and dpCode
                        // 12.
                        if (dp.dpCode == 12) {
                            historyDp = dp
                            break
                        }
                    }
                }
            }
            historyDp?.let {
                val dpId = it.dpId
                // Reduces dpId to one byte written as two hex digits: 7 gives 07, 200 gives c8.
                val hex = Integer.toHexString((if (dpId > 127) dpId - 256 else dpId) and 0xff)
                val id: String = if (hex.length == 1) "0$hex" else hex
                // The first read sends 000004 plus defaultKey, so dpId 7 gives 07000004 followed
                // by the key. Follow-ups after parseDeviceHistory send 010004 plus the stored
                // address.
                val ret = if (pendingParams.isNotEmpty()) {
                    "010004$pendingParams"
                } else {
                    "000004$defaultKey"
                }
                val cmd = id + ret
                l("=EventBus=$cmd")
                val eventMsg = EventMsg()
                eventMsg.target = "BleService"
                eventMsg.action = Action.BLE_EVENT_READ_HISTORY
                eventMsg.data1 = deviceId
                eventMsg.data2 = cmd
                EventBus.getDefault().post(eventMsg)
            }
        }
    }

    /**
     * Returns every identity and queue field to its construction value; the worker and
     * lastTimeStamp are left as they are.
     */
    fun reset() {
        mainDeviceId = ""
        deviceAddr = 1
        deviceId = ""
        subDeviceId = ""
        port = 1
        defaultKey = "00004214"
        records.clear()
        pendingUpload.clear()
        pendingParams = ""
        uploading = false
    }

    /**
     * Starts a read session. The recent-data call only gates the first history request: its
     * response content is not used here, and a failure ends the session with -1.
     */
    fun fetchRecentData(
        hid: String,
        mid: String,
        addr: Int,
        port: Int,
        did: String,
        sid: String
    ) {
        reset()
        mainDeviceId = mid
        deviceAddr = addr
        deviceId = did
        subDeviceId = sid
        this.port = port
        val service = ServiceGenerator.createRalnolixService(Business.mToken)
        val mObj = JSONObject().apply {
            put("mid", mainDeviceId)
            put("addr", deviceAddr)
            put("port", this@DeviceHistoryReader.port)
            put("flag", JSONArray().apply { put(7) })
        }
        val mList = JSONArray().apply { put(mObj) }
        val body: RequestBody =
            mList.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        service.getRecentData(body).configuration().subscribe({
            sendHistoryRequest()
        }, {
            notifyCallback(-1)
        })
    }

    /**
     * Builds and posts one report from the current batch, one list item per distinct consecutive
     * date string.
     */
    fun uploadRecords() {
        fun l(tag: String, message: String) {
            Logger2.logError(tag, message)
        }

        if (uploading) {
            l(tag, "uploading Sensor History,wait next")
            return
        }
        uploading = true
        l(tag, "upload record History")
        // A nonempty pendingUpload is sent again as it is, and records stay queued. Otherwise
        // records become the batch, and if there are none the call ends with code 2.
        if (pendingUpload.isEmpty()) {
            if (records.size == 0) {
                l(tag, "empty history")
                uploading = false
                notifyCallback(2)
                return
            }
            pendingUpload.addAll(records)
            records.clear()
        }
        val tempSize = pendingUpload.size
        if (pendingUpload.size > 1) {
            // Sorted with SortComparator(2) before grouping, because the loop below merges only
            // neighbouring entries that share a date string.
            pendingUpload.sortWith(SortComparator(2))
        }
        val mObj = JSONObject()
        mObj.put("mid", mainDeviceId)
        val mList = JSONArray()
        var item = JSONObject()
        var equalResultsSeen = ""
        for (equalItem in pendingUpload) {
            val historyEqual: SensorHistory = equalItem
            var equalStr = "-"
            // The date is taken from each entry's historyTime, through getD2DateByParam when
            // useD2Date is set.
            val date = T4Date.getT4DateByParam(historyEqual.historyTime)
            var date2: T4Date = date
            if (useD2Date) {
                date2 = T4Date.getD2DateByParam(historyEqual.historyTime)
            }
            val substring: String = zeroPad(date2.year, 4)
            val substring2: String = zeroPad(date2.month, 2)
            val substring3: String = zeroPad(date2.date, 2)
            var substring4 = "$substring-$substring2-$substring3"
            Business.mHome?.zoneOffset
            // Offset in minutes from the home, 0 without a home, plus AppUtils.getTimeZoneOffset()
            // when the date falls in daylight saving.
            var zoneOffset = Business.mHome?.zoneOffset ?: 0
            if (AppUtils.isDaylightSavingDate(java.util.Date(date2.timeStampInMillis))) {
                zoneOffset += AppUtils.getTimeZoneOffset()
            }
            // Zero and positive offsets get '+', and negative ones keep '-'. The absolute value is
            // split into hours and minutes, so 480 gives +08:00 and -330 gives -05:30.
            if (zoneOffset >= 0) {
                equalStr = "+"
            }
            substring4 += equalStr
            val abs = Math.abs(zoneOffset)
            val substring5 = zeroPad(abs / 60, 2)
            val substring6 = zeroPad(abs % 60, 2)
            val dayStr = "$substring4$substring5:$substring6"
            Logger2.logDebug(tag, "dayStr==$dayStr")
            // A new list item starts whenever the date string differs from the previous entry's.
            // Entries on the same date append their params to that item, comma-separated, and
            // empty params add nothing.
            if (equalResultsSeen != dayStr) {
                item = JSONObject()
                item.put("addr", deviceAddr)
                item.put("port", this.port)
                item.put("code", if (useD2Date) 14 else 12)
                item.put("date", dayStr)
                mList.put(item)
                equalResultsSeen = dayStr
            }
            var preParam = ""
            if (item.has("param")) {
                preParam = item.getString("param")
            }
            if (historyEqual.param.isNotEmpty()) {
                if (preParam.isNotEmpty()) {
                    preParam += ","
                }
                preParam += historyEqual.param
            }
            item.put("param", preParam)
        }
        // The batch is never empty here, so item is the last list entry and only it carries
        // saveFinalTime.
        item.put("saveFinalTime", 1)
        mObj.put("list", mList)
        val uploadStr: String = mObj.toString()
        l(tag, "uploadStr == $uploadStr")
        if (uploadStr.isEmpty()) {
            l(tag, "history deal error")
            return
        }
        l(tag, "uploadHistory tempSize=$tempSize")
        val body: RequestBody =
            uploadStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val service = ServiceGenerator.createRalnolixService(Business.mToken)
        // Success goes to HistoryUploadCallback with 0 and errors with 1; this method leaves
        // uploading set once the request is sent.
        service.reportRecord(body).configuration().subscribe(
            HistoryUploadCallback(this, 0),
            HistoryUploadCallback(this, 1)
        )
    }

    companion object {
        /**
         * Left-pads value with zeros to width digits, so zeroPad(7, 2) is 07 and zeroPad(5, 4) is
         * 0005.
         */
        @JvmStatic
        fun zeroPad(value: Int, width: Int): String = String.format("%0${width}d", value)
    }
}
