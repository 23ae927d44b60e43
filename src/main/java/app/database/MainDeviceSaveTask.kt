/*
 * Writes one MainDevice row into MainDeviceTable from inside a use block, then brings its stored
 * sub-device rows in line with the device's list. The owning DeviceDbManager supplies the helper
 * for nested SubDeviceWriter and SubDeviceQuery tasks, as well as its deleteSubDevice,
 * countByTwoKeys and deleteAllSubEvents helpers. On update, stored sub-devices are first pruned by
 * address and sid. Each incoming sub-device is then written as an update when a row with its mid
 * and address exists, otherwise as an insert. Sub-device work is skipped for models that
 * Business.isNoSubGateWay accepts.
 */
package app.database

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.google.gson.Gson

// mode 0 inserts the device, any other mode updates it and syncs its stored sub-devices
class MainDeviceSaveTask(
    private val device: MainDevice,
    private val owner: DeviceDbManager,
    private val mode: Int,
) : Function1<SQLiteDatabase, Unit> {

    /**
     * Both branches end in Unit, so the when expression is the Unit result the Function1 contract
     * requires.
     */
    override fun invoke(database: SQLiteDatabase) = when (mode) {
        0 -> {
            // An empty alerts collection is stored as an empty string. A NullPointerException
            // while reading or serializing also falls back to an empty string, so the insert still
            // runs.
            val alertsJson = try {
                if (device.alerts.isNotEmpty()) Gson().toJson(device.alerts) else ""
            } catch (e: NullPointerException) {
                e.printStackTrace()
                ""
            }
            val attrKvJson = try {
                if (device.attributeKv.isNullOrEmpty()) "" else Gson().toJson(device.attributeKv)
            } catch (e: NullPointerException) {
                e.printStackTrace()
                ""
            }
            // Some bean properties land under different column names: displayModel goes to
            // customer_model, recich to receive_channel, function to property and productKey to
            // p_key. The addrs column holds the JSON of getAddrs(), or an empty string when it is
            // null.
            database.insert(
                "MainDeviceTable",
                "mid" to device.mid,
                "hid" to device.hid,
                "did" to device.did,
                "iot_id" to device.iotId,
                "p_key" to device.productKey,
                "d_name" to device.deviceName,
                "p_code" to device.pcode,
                "model_code" to device.modelCode,
                "model" to device.model,
                "customer_model" to device.displayModel,
                "name" to device.name,
                "receive_channel" to device.recich,
                "mac" to device.mac,
                "enabled" to device.enabled,
                "property" to device.function,
                "soft_ver" to device.softVer,
                "param" to device.param,
                "style" to device.style,
                "addrs" to if (device.getAddrs() == null) "" else Gson().toJson(device.getAddrs()),
                "create_time" to device.createTime,
                "port_describe" to device.portDescribe,
                "plan_json" to device.planJson,
                "attribute_kv" to attrKvJson,
                "alerts" to alertsJson,
                "soft_1_ver" to device.soft1Ver,
                "param_version" to device.paramVersion,
                "mac1" to device.mac1,
            )
            // Only models not flagged by isNoSubGateWay get sub-device rows.
            if (!Business.isNoSubGateWay(device.modelCode)) {
                val subs = device.subDevices
                if (!subs.isNullOrEmpty()) {
                    val mid = device.mid
                    // Each sub-device goes through a separate SubDeviceWriter in insert mode under
                    // the device's mid.
                    subs.forEach { sub ->
                        owner.database.use(SubDeviceWriter(mid, sub, 0))
                    }
                }
            }
            Unit
        }
        else -> {
            val helper = owner.database
            val alertsJson = try {
                if (device.alerts.isNotEmpty()) Gson().toJson(device.alerts) else ""
            } catch (e: NullPointerException) {
                e.printStackTrace()
                ""
            }
            val attrKvJson = try {
                if (device.attributeKv.isNullOrEmpty()) "" else Gson().toJson(device.attributeKv)
            } catch (e: NullPointerException) {
                e.printStackTrace()
                ""
            }
            // Builds the update without running it. The mid is left out of the set list because it
            // is the row key used below.
            val updater = database.update(
                "MainDeviceTable",
                "did" to device.did,
                "hid" to device.hid,
                "iot_id" to device.iotId,
                "p_key" to device.productKey,
                "d_name" to device.deviceName,
                "p_code" to device.pcode,
                "model_code" to device.modelCode,
                "model" to device.model,
                "customer_model" to device.displayModel,
                "name" to device.name,
                "receive_channel" to device.recich,
                "mac" to device.mac,
                "enabled" to device.enabled,
                "property" to device.function,
                "soft_ver" to device.softVer,
                "param" to device.param,
                "style" to device.style,
                "addrs" to if (device.getAddrs() == null) "" else Gson().toJson(device.getAddrs()),
                "create_time" to device.createTime,
                "port_describe" to device.portDescribe,
                "plan_json" to device.planJson,
                "attribute_kv" to attrKvJson,
                "alerts" to alertsJson,
                "soft_1_ver" to device.soft1Ver,
                "param_version" to device.paramVersion,
                "mac1" to device.mac1,
            )
            // Binds device.mid to the placeholder. Without this clause, exec would apply the new
            // values to every row in MainDeviceTable.
            updater.whereSimple("(mid=?)", device.mid)
            updater.exec()
            if (!Business.isNoSubGateWay(device.modelCode)) {
                val subs = device.subDevices
                val mid = device.mid
                if (!subs.isNullOrEmpty()) {
                    // SubDeviceQuery fills this list with the rows already stored for mid. It is
                    // passed through an unchecked cast and read back as SubDevice.
                    val stored = ArrayList<SubDevice>()
                    @Suppress("UNCHECKED_CAST")
                    helper.use(SubDeviceQuery(stored as ArrayList<Any>, mid, 2))
                    // Remove stored sub-devices that are gone or whose sid changed
                    if (stored.isNotEmpty()) {
                        // An index loop is used because items are removed while scanning. The i--
                        // before i++ keeps the index on the item that shifted into slot i. For
                        // example, with [a1, a2, a3] and a2 missing, i goes 1 → 0 → 1, so a3 is
                        // checked next.
                        var i = 0
                        while (i < stored.size) {
                            val subInDb = stored[i]
                            var found = false
                            subs.forEach { sub ->
                                if (sub.addr == subInDb.addr) {
                                    // A sid change at the same address deletes the old row by its
                                    // stored sid, but only when both sids are non-empty. The entry
                                    // still counts as found and stays in stored.
                                    if (sub.sid != subInDb.sid && subInDb.sid.isNotEmpty() && sub.sid.isNotEmpty()) {
                                        owner.deleteSubDevice(sub.addr, mid, subInDb.sid)
                                    }
                                    found = true
                                }
                            }
                            // Stored sub-devices whose address is absent from the incoming list
                            // lose their row and events.
                            if (!found) {
                                owner.deleteSubDevice(subInDb.addr, mid, subInDb.sid)
                                stored.removeAt(i)
                                i--
                            }
                            i++
                        }
                    }
                    // Decides between update and insert. After a sid change at address 4, the old
                    // row was deleted, so the count for mid and address "4" is 0 and the new
                    // sub-device is inserted.
                    subs.forEach { sub ->
                        val exists = owner.countByTwoKeys("SubDeviceTable", "mid", mid, "address", sub.addr.toString())
                        if (exists > 0) {
                            helper.use(SubDeviceWriter(mid, sub, 1))
                        } else {
                            helper.use(SubDeviceWriter(mid, sub, 0))
                        }
                    }
                } else {
                    // A null or empty incoming list clears every sub-device entry for mid through
                    // deleteAllSubEvents.
                    owner.deleteAllSubEvents(mid)
                }
            }
            Unit
        }
    }

}
