/*
 * Turns a network result into an RxJava Observable for the caller to continue with. Kinds 0 and 2
 * convert a Throwable through CustomException.handleException. Kind 1 reads a BaseCodeResponse and
 * every other kind reads a BaseResponse. For these two response kinds, the server time offset is
 * stored in Business, and certain codes post app-wide events. Then code 0 yields an Observable
 * over the data, and any other code yields an ApiException error.
 */
package app.response

import org.greenrobot.eventbus.EventBus
import app.gateway.ViewHelpers
import app.text.UiHelpers
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.exception.CustomException
import com.lorrotor.ralnolix.api.http.response.MaintenanceResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseCodeResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.DeviceStatus
import com.lorrotor.ralnolix.msg.Action
import io.reactivex.Observable
import io.reactivex.functions.Function

class ResponseMapper(private val kind: Int) : Function<Any, Any> {

    /**
     * The input is cast without a check, so a value of the wrong type for the kind throws
     * ClassCastException here instead of producing an error Observable.
     */
    override fun apply(o: Any): Any = when (kind) {
        0 -> {
            val throwable = o as Throwable
            Observable.error(CustomException.handleException(throwable))
        }

        1 -> {
            val baseCodeResponse = o as BaseCodeResponse<*>
            val apiCode: Int = baseCodeResponse.code
            // A null or zero ts leaves both stored time values unchanged. Any other value gives
            // the server's offset from the local clock, in seconds.
            baseCodeResponse.ts?.let { ts ->
                if (ts != 0L) {
                    // Example: ts 5100 with a local clock of 5,000,000 ms gives 5100 - 5000 = 100,
                    // and both fields get that same value.
                    Business.localTimeErr = ts - System.currentTimeMillis() / 1000
                    Business.apiTimeDiff = Business.localTimeErr
                }
            }
            // These events are posted whatever the outcome, before the code-0 test below chooses
            // between data and error. Code 1002 and codes 1001, 1004 and 1005 all post
            // FORCED_OFFLINE and differ only in data1, 2 against 0. Codes not listed post nothing.
            when (apiCode) {
                1000 -> {
                    val e = ViewHelpers.newModeMessage("multi")
                    UiHelpers.setActionAndPost(e, Action.SERVER_MAINTENANCE, e)
                }
                1002 -> {
                    val e2 = ViewHelpers.newModeMessage("multi")
                    e2.action = Action.FORCED_OFFLINE
                    e2.data1 = 2
                    EventBus.getDefault().post(e2)
                }
                1001,
                1004,
                1005 -> {
                    val e2 = ViewHelpers.newModeMessage("multi")
                    e2.action = Action.FORCED_OFFLINE
                    e2.data1 = 0
                    EventBus.getDefault().post(e2)
                }
                2018,
                2019,
                4001 -> {
                    // When Business.mHome is null, the homeVersion reset is skipped but
                    // UPDATE_HOME is still posted.
                    Business.mHome?.homeVersion = -1L
                    val eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                    UiHelpers.setActionAndPost(eventMsg, Action.UPDATE_HOME, eventMsg)
                }
            }
            if (apiCode == 0) {
                Observable.create(OptionalEmitter(Optional(baseCodeResponse.data), 0))
            } else {
                val e3 = ApiException(apiCode, "")
                // Only this kind attaches the response data to the ApiException, so error handlers
                // can still read it through resData.
                e3.resData = baseCodeResponse.data
                Observable.error(e3)
            }
        }

        2 -> {
            val throwable2 = o as Throwable
            Observable.error(CustomException.handleException(throwable2))
        }

        else -> {
            val baseResponse = o as BaseResponse<*>
            val apiCode: Int = baseResponse.code
            baseResponse.ts?.let { ts ->
                if (ts != 0L) {
                    Business.localTimeErr = ts - System.currentTimeMillis() / 1000
                    Business.apiTimeDiff = Business.localTimeErr
                }
            }
            when (apiCode) {
                1000 -> {
                    val e = ViewHelpers.newModeMessage("multi")
                    UiHelpers.setActionAndPost(e, Action.SERVER_MAINTENANCE, e)
                }
                1002 -> {
                    val e2 = ViewHelpers.newModeMessage("multi")
                    e2.action = Action.FORCED_OFFLINE
                    e2.data1 = 2
                    EventBus.getDefault().post(e2)
                }
                1001,
                1004,
                1005 -> {
                    val e2 = ViewHelpers.newModeMessage("multi")
                    e2.action = Action.FORCED_OFFLINE
                    e2.data1 = 0
                    EventBus.getDefault().post(e2)
                }
                2018,
                2019,
                4001 -> {
                    Business.mHome?.homeVersion = -1L
                    val eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                    UiHelpers.setActionAndPost(eventMsg, Action.UPDATE_HOME, eventMsg)
                }
            }
            // Data is stamped with the response time before the code check, so the stamp is set
            // even when a non-zero code turns the result into an error. A DeviceStatus gets ts, or
            // 0 when ts is null. A MaintenanceResponse keeps its own ts when the response has
            // none.
            val data = baseResponse.data
            if (data is DeviceStatus) {
                data.onlineTimeStamp = baseResponse.ts ?: 0L
            }
            if (data is MaintenanceResponse) {
                baseResponse.ts?.let { data.ts = it }
            }
            if (apiCode == 0) {
                Observable.create(OptionalEmitter(Optional(baseResponse.data), 1))
            } else {
                // Unlike kind 1, this error carries no resData.
                Observable.error(ApiException(apiCode, ""))
            }
        }
    }
}
