/*
 * Serves as one of four result handlers for a DeviceHistoryReader, chosen by mode. Modes 0 and 1
 * handle success and failure of a history upload, mode 2 handles a recent-data reply, and any
 * other mode handles a recent-data failure. Results go back into the owner's fields and its
 * notifyCallback, and a recent-data reply can go on to sendHistoryRequest.
 */
package app.util2

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.RecentDataModel
import com.lorrotor.ralnolix.api.http.response.RecentDataResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.T4Date
import java.nio.ByteBuffer
import java.nio.ByteOrder

class HistoryUploadCallback(private val owner: DeviceHistoryReader,private val mode: Int): (Any)->Unit {
    override fun invoke(p1: Any) {
        when(mode){
            (0)->{

                p1 as Optional<*>
                Logger2.logError(owner.tag, "uploadHistory suc")
                // A successful upload drops the pending batch and reports 1; on failure, mode 1
                // leaves pendingUpload as it was and reports -1.
                owner.pendingUpload.clear();
                owner.uploading = false;
                owner.notifyCallback(1);

            }
            (1)->{

                p1 as Throwable
                if (p1 is ApiException) {
                    GatewayHelper.logApiError(p1, Logger2, owner.tag)
                } else {
                    GatewayHelper.logThrowable(p1, Logger2, owner.tag)
                }
                owner.uploading = false;
                owner.notifyCallback(-1)

            }
            (2)->{

                p1 as Optional<*>
                // Only the first data entry of the first response is used.
                val optional = ((p1.get() as ArrayList<RecentDataResponse>?)) as ArrayList<RecentDataResponse>
                Logger2.logError(owner.tag, "getRecentData suc");
                // An empty list or a null param skips the age check and goes straight to
                // sendHistoryRequest.
                if (optional.size>0&&optional[0].data.size>0&&optional[0].data[0].param!=null) {
                    val model: RecentDataModel = optional[0].data[0]

                    val lastServerTime: Long
                    if (model.param == null) {
                        lastServerTime = 0L
                    } else {
                        // decode the hex string and read it as a little-endian long, padded to at least 8 bytes
                        val src = model.param!!
                        val length = src.length / 2
                        val bytes = ByteArray(length)
                        for (i in 0 until length) {
                            val start = i * 2
                            bytes[i] = (src.substring(start, start + 2).toInt(16) and 0xff).toByte()
                        }
                        // Worked example: param "0a00" decodes to the bytes 0a 00, is zero-padded
                        // to 8 bytes and reads back as 10. Input longer than 8 bytes keeps only
                        // its first 8 bytes in the long.
                        val size = if (length >= 8) length else 8
                        val padded = ByteArray(size)
                        for (i in 0 until size) {
                            padded[i] = 0
                        }
                        for (i in 0 until length) {
                            if (i < size) {
                                padded[i] = bytes[i]
                            }
                        }
                        val buffer = ByteBuffer.wrap(padded)
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        lastServerTime = buffer.long
                    }
                    // lastServerTime is shifted by the fixed base 1577836800 plus 60 and then
                    // scaled to milliseconds, so 10 gives 1577836870000.
                    val lastTimestamp = ((1577836800 + lastServerTime + 60) * 1000);
                    val lastTimestamp2 = T4Date.getTimeByTimeStamp(lastTimestamp);
                    // defaultKey becomes the hex form of that time's byte encoding, and
                    // pendingParams is emptied.
                    owner.defaultKey = DpCodec.longToBytes(lastTimestamp2.paramByDate).bytesToHex();

                    owner.pendingParams = "";
                    Logger2.logError(owner.tag, "lastServerTime=$lastServerTime, lastTimestamp=$lastTimestamp");
                    val currentTime = T4Date.getT4DateCurrentTimeWithSecond().timeStampInMillis;
                    Logger2.logDebug(owner.tag, "lastTimestamp=${T4Date.getTimeByTimeStamp(lastTimestamp)}");
                    // If the last server record is less than an hour (3600000 ms) old, no history
                    // request is sent.
                    if ((currentTime - lastTimestamp) < 3600000) {
                        return
                    }
                }
                owner.sendHistoryRequest();

            }
            else->{

                p1 as Throwable
                // Unlike mode 1, this path reports -1 before logging and does not change
                // uploading.
                owner.notifyCallback(-1);
                val tag = owner.tag
                if (p1 is ApiException) {

                    GatewayHelper.logApiError(p1, Logger2, tag)
                } else {
                    GatewayHelper.logThrowable(p1, Logger2, tag)
                }
            }
        }

    }
}
