/*
 * Reports that a transfer has finished to one of two direct-connection helpers, chosen by kind: 0
 * uses the sensor helper and any other value the record helper. The callback takes a String and an
 * Int and logs the helper's dealing state. While that helper is dealing, it posts a
 * disconnect-device event carrying the string on the default EventBus. It then always passes the
 * count and string to the helper's onHistoryUploaded.
 */
package app.ble2

import org.greenrobot.eventbus.EventBus
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.service.BleService
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import app.util2.Logger2

class BleHistoryUploadCallback(val service: BleService, val kind: Int) : Function2<Any, Any, Unit> {
    override fun invoke(arg1: Any, arg2: Any) {
        when (kind) {
            0 -> {
                // A wrong argument type makes these casts throw ClassCastException before anything
                // is logged or posted.
                val s = arg1 as String
                val len = arg2 as Int
                Logger2.logError(service.tag, "sensorHistoryUploadCallback, dealing=" + Business.sensorDirectConnUtils.dealing)
                val conn = Business.sensorDirectConnUtils
                // The disconnect event depends on dealing, but onHistoryUploaded below runs in
                // both cases, after the post.
                if (conn.dealing) {
                    val msg = GatewayHelper.createEventMsg("BleService")
                    msg.action = Action.BLE_EVENT_DISCONNECT_DEVICE
                    msg.data1 = s
                    EventBus.getDefault().post(msg)
                }
                conn.onHistoryUploaded(len, s)
                return
            }
            else -> {
                val s2 = arg1 as String
                val len2 = arg2 as Int
                Logger2.logError(service.tag, "recordHistoryUploadCallback, dealing=" + Business.recordDirectConnUtils.dealing)
                val conn2 = Business.recordDirectConnUtils
                if (conn2.dealing) {
                    val msg2 = GatewayHelper.createEventMsg("BleService")
                    msg2.action = Action.BLE_EVENT_DISCONNECT_DEVICE
                    msg2.data1 = s2
                    EventBus.getDefault().post(msg2)
                }
                conn2.onHistoryUploaded(len2, s2)
                return
            }
        }
    }
}
