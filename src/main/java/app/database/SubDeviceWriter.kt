/*
 * Stores one SubDevice in SubDeviceTable under the given mid, using the SQLiteDatabase passed to
 * invoke. Mode 0 inserts a new row and returns Anko's row id. Any other mode updates the row
 * matching mid and address and returns the affected row count. Both branches first turn the alerts
 * and attributeKv collections into JSON text and then write the same set of columns.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.SubDevice
import com.google.gson.Gson
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class SubDeviceWriter(val mid: String, val sub: SubDevice, val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> {
                val db = p1 as SQLiteDatabase
                // Empty alerts are stored as an empty string; a NullPointerException raised while
                // checking or serializing them is printed and also yields an empty string, so the
                // insert still goes ahead.
                val alerts = try {
                    if (sub.alerts.isNotEmpty()) {
                        Gson().toJson(sub.alerts)
                    } else {
                        ""
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    ""
                }
                val attributeKv = try {
                    // attributeKv is stored as an empty string when null or empty, and otherwise
                    // as Gson JSON.
                    if (sub.attributeKv.isNullOrEmpty()) {
                        ""
                    } else {
                        Gson().toJson(sub.attributeKv)
                    }
                } catch (e: java.lang.NullPointerException) {
                    e.printStackTrace()
                    ""
                }
                // Several columns are named differently from the fields: addr goes to address,
                // displayModel to customer_model, portDescribe to desc and function to func; a
                // null style is written as an empty string.
                db.insert(
                    "SubDeviceTable",
                    "sid" to sub.sid,
                    "mid" to mid,
                    "did" to sub.did,
                    "address" to sub.addr,
                    "p_code" to sub.pcode,
                    "model_code" to sub.modelCode,
                    "name" to sub.name,
                    "model" to sub.model,
                    "customer_model" to sub.displayModel,
                    "soft_ver" to sub.softVer,
                    "port_num" to sub.portNumber,
                    "desc" to sub.portDescribe,
                    "param" to sub.param,
                    "style" to (sub.style ?: ""),
                    "func" to sub.function,
                    "alert" to alerts,
                    "mac" to sub.mac,
                    "param_version" to sub.paramVersion,
                    "attribute_kv" to attributeKv,
                    "plan_json" to sub.planJson,
                    "enabled" to sub.enabled
                )
            }
            else -> {
                val db = p1 as SQLiteDatabase
                // Same serialization as the insert branch, so both modes write the same column
                // values for the same SubDevice.
                val alerts = try {
                    if (sub.alerts.isNotEmpty()) {
                        Gson().toJson(sub.alerts)
                    } else {
                        ""
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    ""
                }
                val attributeKv = try {
                    if (sub.attributeKv.isNullOrEmpty()) {
                        ""
                    } else {
                        Gson().toJson(sub.attributeKv)
                    }
                } catch (e: java.lang.NullPointerException) {
                    e.printStackTrace()
                    ""
                }
                // sid and did are rewritten along with the rest, while mid and address are
                // rewritten with the same values the where clause matches on; address is converted
                // to text for the bound argument.
                db.update(
                    "SubDeviceTable",
                    "sid" to sub.sid,
                    "mid" to mid,
                    "did" to sub.did,
                    "address" to sub.addr,
                    "p_code" to sub.pcode,
                    "model_code" to sub.modelCode,
                    "name" to sub.name,
                    "model" to sub.model,
                    "customer_model" to sub.displayModel,
                    "soft_ver" to sub.softVer,
                    "port_num" to sub.portNumber,
                    "desc" to sub.portDescribe,
                    "param" to sub.param,
                    "style" to (sub.style ?: ""),
                    "func" to sub.function,
                    "alert" to alerts,
                    "mac" to sub.mac,
                    "param_version" to sub.paramVersion,
                    "attribute_kv" to attributeKv,
                    "plan_json" to sub.planJson,
                    "enabled" to sub.enabled
                )
                    .whereSimple("(mid=?) and (address=?)", mid, sub.addr.toString()).exec()
            }
        }
    }
}
