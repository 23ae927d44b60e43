package app.dispatch5

import android.database.sqlite.SQLiteDatabase
import app.database.DeviceDbManager
import app.database.SingleRowQuery
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

/**
 * Home-table steps run on the app database (written for the kinds app.support.AppUtils uses):
 * 2 adds a home row with only hid, uid and name, 3 removes the home row of hid and uid together with
 * the main devices stored for that home, 4 reads the home row of hid and uid into a Ref.
 */
class TaskContinuation(val hid: String, val uid: String, val extra: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        val database = receiver as SQLiteDatabase
        return when (kind) {
            2 -> database.insert("HomeInfoTable", "hid" to hid, "uid" to uid, "home_name" to extra as String)
            3 -> {
                val manager = extra as DeviceDbManager
                for (device in manager.getDevicesByHid(hid)) {
                    manager.deleteMainDevice(device.mid.toString())
                }
                database.delete("HomeInfoTable", "hid = {HID} and uid = {UID}", "HID" to hid, "UID" to uid)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val ref = extra as Ref.ObjectRef<Any?>
                database.select("HomeInfoTable").whereSimple("(hid=?) and (uid=?)", hid, uid)
                    .exec(SingleRowQuery(ref, hid, 4))
            }
        }
    }
}
