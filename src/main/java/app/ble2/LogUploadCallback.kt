/*
 * Chains log uploads through a list of URLs. Each callback belongs to one index. On success (mode
 * 0, input is a URL string) or on failure (input is a Throwable), it asks LogService to upload the
 * next index.
 */
package app.ble2

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.service.LogService
import app.util2.Logger2

class LogUploadCallback(
    val logService: LogService,
    val index: Int,
    val urls: ArrayList<String>,
    val mode: Int
) : Function1<Any, Unit> {
    override operator fun invoke(input: Any) {
        when (mode) {
            0 -> {
                val url = input as String
                Logger2.logDebug(logService.tag, "url->$url")
                var nextIndex = index + 1
                // The chain ends after the last index; for example, with three urls, index 2 gives
                // 3, which is past size - 1 = 2.
                if (nextIndex <= urls.size - 1) {
                    logService.uploadLog(nextIndex, urls)
                }
            }
            else -> {
                val err = input as Throwable
                if (err is ApiException) {
                    GatewayHelper.logApiError(err, Logger2, logService.tag)
                } else {
                    GatewayHelper.logThrowable(err, Logger2, logService.tag)
                }
                var nextIndex2 = index + 1
                if (nextIndex2 <= urls.size - 1) {
                    logService.uploadLog(nextIndex2, urls)
                }
            }
        }
    }
}
