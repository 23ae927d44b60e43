/*
 * Handles the reply to a recent-data request and decides whether any sub-device still needs its
 * log pulled. The result branch marks each matching UploadRecord in the shared task's item list as
 * NeedUpload or Suc, based on the time of its last server record. It then reports true if any
 * record is NeedUpload, Wait or ConnFail. The error branch reports false and logs the failure.
 */
package app.util2

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.RecentDataResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.T4Date
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * getRecentData请求的回调：mode 0 处理返回结果，mode 1 处理异常
 */
class RecentDataCallback private constructor(
    val mode: Int, val task: DeviceUploadQueue, val callback: (Boolean) -> Unit
) : (Any?) -> Unit {
    /**
     * The two constructors differ only in parameter order: passing the task first selects result
     * mode 0, and passing the callback first selects error mode 1.
     */
    constructor(task: DeviceUploadQueue, callback: (Boolean) -> Unit) : this(0, task, callback)

    constructor(callback: (Boolean) -> Unit, task: DeviceUploadQueue) : this(1, task, callback)

    private val tag get() = task.tag
    private val items get() = task.items

    override fun invoke(it: Any?) {
        when (mode) {
            0 -> {
                val it = (it as Optional<ArrayList<RecentDataResponse>>).get()
                AppLogger.log(tag, "getRecentData suc")
                ////判断是否记录已采集数据
                it.forEach {
                    // A device with no data is marked as needing upload. Only the first record
                    // whose mid, compared as a string, and addr both match is updated. Records the
                    // response does not mention keep their flag.
                    if (it.data.size <= 0) {
                        items.find { k -> (k.mid == it.mid.toString() && k.addr == it.addr) }
                            ?.uploadFlag = UploadState.NeedUpload
                    } else {
                        val item = it.data[0]
                        val param = item.param
                        val lastServerTime = if (param == null) {
                            0L
                        } else {
                            //param为小端序的十六进制字符串，不足8字节时补0
                            val length = param.length / 2
                            // Each pair of hex characters becomes one byte, an odd trailing
                            // character is dropped, and a non-hex character throws
                            // NumberFormatException out of invoke. Bytes past the eighth are
                            // ignored by the long read. For example, "2c01" gives bytes 2c 01,
                            // which are padded to eight and read as 300.
                            val bytes = ByteArray(length)
                            for (i in 0 until length) {
                                bytes[i] = (param.substring(i * 2, i * 2 + 2).toInt(16) and 0xff).toByte()
                            }
                            val size = if (length >= 8) length else 8
                            val padded = ByteArray(size) { 0 }
                            for (i in 0 until length) {
                                if (i < size) {
                                    padded[i] = bytes[i]
                                }
                            }
                            val buffer = ByteBuffer.wrap(padded)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            buffer.long
                        }
                        //服务器时间为自2020-01-01 00:00:00 UTC起的秒数
                        val lastTime = lastServerTime + 1577836800
                        AppLogger.log(tag, "lastServerTime=${lastServerTime}, lastTime=$lastTime")
                        // With lastServerTime 300, lastTime is 1577837100; the device is marked
                        // Suc only if that is within 3600 seconds of the current T4Date time.
                        if (T4Date.getT4DateCurrentTimeWithSecond().timeStamp - lastTime > 3600) {//距离最后相应时间超过1小时
                            items.find { k -> (k.mid == it.mid.toString() && k.addr == it.addr) }
                                ?.uploadFlag = UploadState.NeedUpload
                        } else {
                            items.find { k -> (k.mid == it.mid.toString() && k.addr == it.addr) }
                                ?.uploadFlag = UploadState.Suc
                        }
                    }
                }
                //找出所有需要上拉log的子设备
                val log = items.filter {
                    (it.uploadFlag == UploadState.NeedUpload
                            || it.uploadFlag == UploadState.Wait
                            || it.uploadFlag == UploadState.ConnFail)
                }
                callback(log.isNotEmpty())
            }
            else -> {
                val e = it as Throwable
                // The caller is told false before the error is logged. An ApiException goes to the
                // API-error logger, and anything else goes to the generic throwable logger.
                callback(false)
                if (e is ApiException) {
                    GatewayHelper.logApiError(e, AppLogger, tag)
                } else {
                    GatewayHelper.logThrowable(e, AppLogger, tag)
                }
            }
        }
    }
}
