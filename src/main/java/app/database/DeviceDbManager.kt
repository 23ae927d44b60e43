/*
 * Wraps the shared SQLite helper for device and event data. Each read or delete is a small task
 * object run through database.use, and results come back through Kotlin Ref holders or lists that
 * the task fills. Building a manager publishes it as the companion instance and picks up
 * DatabaseHelper.instance. Removing a main device also clears its sub-device events, its table
 * rows and its events for the current Business.UID.
 */
package app.database

import android.annotation.SuppressLint
import android.content.Context
import app.mvp.TableDeleteAction
import app.ui.SwipeBackCallback
import app.util2.CallbackDispatcher
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.delete

class DeviceDbManager(context: Context) {

    val tag = javaClass.simpleName

    init {
        instance = this
    }

    /**
     * Under DatabaseHelper.lock the cached platform and ISO are refreshed after any rebuild. For
     * example, if cachedPlatform is 1 and Business.platform is 2, the helper is nulled, a new one
     * is created and 2 is stored.
     */
    val database = synchronized(DatabaseHelper.lock) {
        // Drop the shared helper once the platform or login region has changed
        if (cachedPlatform != Business.platform || cachedIso != Business.loginIso) {
            DatabaseHelper.instance = null
        }
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = DatabaseHelper(context.applicationContext, 0)
        }
        cachedPlatform = Business.platform
        cachedIso = Business.loginIso
        DatabaseHelper.instance!!
    }

    /** One thread for the writes handed over by the BLE service, in order. */
    val dbExecutor: java.util.concurrent.ExecutorService = sharedDbExecutor

    fun deleteBleDeviceEvents(beanList: ArrayList<BleDeviceEventBean>) {
        Logger2.log(tag, "deleteBleDeviceEvent size=" + beanList.size)
        val action = EventDbAction(beanList as ArrayList<Any?>, 3)
        database.use(action)
    }

    fun deleteEventList(MID: String, UID: String) {
        Logger2.log(tag, "deleteEventList   MID:${MID}, UID:$UID")
        database.use(EventDeleteTask(MID, UID, 0))
    }

    fun deleteMainDevice(MID: String) {
        val deviceRef = Ref.ObjectRef<MainDevice?>()
        // The query stores the matching device in deviceRef. When none is found the element stays
        // null and nothing is deleted.
        database.use(MainDeviceByMidQuery(MID, deviceRef, this))
        val device = deviceRef.element
        if (device != null) {
            val subs = device.subDevices
            // Sub-device events go first, then the table rows for MID, then every event of MID for
            // the current UID.
            if (!subs.isNullOrEmpty()) {
                deleteAllSubEvents(MID)
            }
            database.use(TableDeleteAction(MID, 2))
            deleteEventList(MID, Business.UID)
        }
    }

    fun deleteSubDevice(addr: Int, mid: String, sid: String) {
        Logger2.log(tag, "deleteSubDevice  MID:" + mid + ", addr:" + addr + ", sid:" + sid)
        database.use {
            delete("SubDeviceTable", "mid = {MID} and address = {addr} and sid = {sid}", "MID" to mid, "addr" to addr, "sid" to sid)
        }
        val uid = Business.UID
        Logger2.log(tag, "deleteEventList   MID:" + mid + ", addr:" + addr + ", sid:" + sid)
        database.use(ResponseHandler(mid, addr, sid, uid, 0))
    }

    fun deleteAllSubEvents(mid: String) {
        database.use(TableDeleteAction(mid, 3))
        val uid = Business.UID
        Logger2.log(tag, "deleteAllSubEventList   MID:$mid, UID:$uid")
        database.use(EventDeleteTask(mid, uid, 1))
    }

    /**
     * The count task writes into the IntRef, which starts at 0. A table with no matching rows
     * therefore yields 0.
     */
    fun countWhere(table: String, where: String, args: Array<String>): Int {
        val countRef = Ref.IntRef()
        database.use(DeviceTaskFunction(where, table, args, this, countRef, 0))
        return countRef.element
    }

    fun countByTwoKeys(table: String, key1: String, id1: String, key2: String, id2: String): Int {
        // Key names are joined into the SQL text and only the ids are bound. Keys "mid" and
        // "address" give "mid=? and address=?" with args [id1, id2].
        val clause = key1 + "=? and " + key2 + "=?"
        return countWhere(table, clause, arrayOf(id1, id2))
    }

    fun getMainDevicesByUid(UID: String): ArrayList<Home> {
        val result = Ref.ObjectRef<Any?>()
        // The holder is seeded with an empty list, so an empty list comes back when the query
        // stores nothing. The cast below expects an ArrayList of Home there.
        result.element = ArrayList<Home>()
        database.use(SingleRowQuery(UID, result, 2))
        @Suppress("UNCHECKED_CAST")
        return result.element as ArrayList<Home>
    }

    fun getDevicesByHid(hid: String): ArrayList<MainDevice> {
        val result = ArrayList<MainDevice>()
        database.use(MainDeviceListQuery(hid, this, result, 1))
        return result
    }

    fun getSubDevicesByAddrs(mid: String, addrs: Array<Int>): ArrayList<SubDevice> {
        val result = ArrayList<SubDevice>()
        // Runs one query per address and skips addresses with no stored row. For example, addrs
        // [1, 2, 3] with only 2 stored yields one item, in addrs order.
        for (addr in addrs) {
            val itemRef = Ref.ObjectRef<Any?>()
            database.use(DeviceQueryAction(mid, addr, itemRef))
            (itemRef.element as SubDevice?)?.let { result.add(it) }
        }
        return result
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: DeviceDbManager? = null
        /**
         * Holds the platform and ISO seen when the helper was last chosen. These are compared with
         * Business on each manager build and in needsReopen.
         */
        @JvmField
        var cachedPlatform: Int = 0
        @JvmField
        var cachedIso: String = ""
        @JvmField
        val lock = SwipeBackCallback()
        /**
         * Created once in the companion, so every manager shares one worker thread and queued
         * writes run one at a time in submission order.
         */
        private val sharedDbExecutor: java.util.concurrent.ExecutorService = java.util.concurrent.Executors.newSingleThreadExecutor()

        /** The shared manager, rebuilt when the platform or login ISO has changed. */
        @JvmStatic
        fun getInstance(context: Context): DeviceDbManager = lock.getDatabaseHelper(context)

        /**
         * Uses the same test as the database initializer, but only reports a mismatch and leaves
         * the cached values untouched.
         */
        @JvmStatic
        fun needsReopen(): Boolean =
            cachedPlatform != Business.platform || cachedIso != Business.loginIso
    }

}
