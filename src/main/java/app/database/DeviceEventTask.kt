package app.database

import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import org.jetbrains.anko.db.insert

/**
 * Stores one BLE device event in the BleDeviceEvent table (run on DeviceDbManager.dbExecutor); the
 * event submitter uploads and deletes the stored rows later.
 */
class DeviceEventTask(val event: BleDeviceEventBean, val kind: Int) : Runnable {
    override fun run() {
        DeviceDbManager.instance!!.database.use {
            insert(
                "BleDeviceEvent",
                "eno" to event.eNo,
                "hid" to event.hid,
                "mid" to event.mid,
                "did" to event.did,
                "sid" to event.sid,
                "address" to event.address,
                "event_code" to event.eventCode,
                "event_time" to event.time,
                "event_port" to event.port,
                "event_param" to event.param
            )
        }
    }
}
