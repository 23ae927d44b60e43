/*
 * Logs the outcome of requests made by BleService under the service's tag. Kinds 0, 2 and 3 cast
 * arg to Throwable and send it to the API-error logger when it is an ApiException, otherwise to
 * the generic throwable logger. Kind 1 casts arg to Optional and logs a fixed success line. Any
 * other kind matches no branch of the when, so nothing happens.
 */
package app.ble2

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.service.BleService
import app.util2.Logger2

/**
 * kind chooses the handler and fixes what arg must be: a Throwable for 0, 2 and 3, an Optional for
 * 1, and a Boolean for 4 and the fallback (built nowhere; those cases stand in
 * BleStatusCallbackUnreachedCases).
 */
class BleStatusCallback(val service: BleService, val kind: Int) : Function1<Any, Unit> {
    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                val tag = service.tag
                // An arg that is not a Throwable throws ClassCastException here.
                val th = arg as Throwable
                // The is test also matches subclasses of ApiException, so they get the API-error
                // logger too.
                if (th is ApiException) {
                    GatewayHelper.logApiError(th, Logger2, tag)
                } else {
                    GatewayHelper.logThrowable(th, Logger2, tag)
                }
                return
            }
            1 -> {
                // The cast only checks that arg is an Optional of any element type; the logged
                // line does not depend on its contents.
                val opt = arg as Optional<*>
                Logger2.logError(service.tag, "uploadDeviceState suc")
                return
            }
            // Same logging as kind 0.
            2 -> {
                val tag = service.tag
                val error = arg as Throwable
                if (error is ApiException) {
                    GatewayHelper.logApiError(error, Logger2, tag)
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                }
                return
            }
            3 -> {
                val tag = service.tag
                val error = arg as Throwable
                if (error is ApiException) {
                    GatewayHelper.logApiError(error, Logger2, tag)
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                }
                return
            }
        }
    }
}
