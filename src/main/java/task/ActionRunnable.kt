package task

import app.util2.Logger2
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import org.greenrobot.eventbus.EventBus

/**
 * Result of the push registration RalnolixApp.registerPush starts. On success the push device id
 * becomes Business.pushId, which sign-in requests send to the server, and BROADCAST_PUSH_INIT tells the
 * main screen (which reports the id to the server) and AliMqttService.
 */
class ActionRunnable(
    val kind: Int,
    val app: RalnolixApp,
    val pushService: CloudPushService,
    val retried: Boolean
) : CommonCallback {

    override fun onSuccess(response: String?) {
        Logger2.logError(app.logTag, "pushService.register success:$response")
        Business.pushId = pushService.deviceId
        EventBus.getDefault().post(EventMsg().apply { mode = "multi"; action = Action.BROADCAST_PUSH_INIT })
    }

    override fun onFailed(errorCode: String?, errorMessage: String?) {
        Logger2.logError(app.logTag, "pushService.register failed:$errorCode, $errorMessage")
    }
}
