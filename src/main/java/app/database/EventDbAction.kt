/*
 * Runs database work on the timezone and device-event tables from one callback, with the mode
 * given at construction choosing the branch. Modes 0 and 3 take an SQLiteDatabase and write: mode
 * 0 replaces all timezones and mode 3 deletes the listed events. Modes 1, 2, 4 and 5 take a Cursor
 * and append one parsed bean per row to the shared items list, which the caller reads afterwards.
 * Any other mode selects up to 100 event rows and hands the cursor to a new instance in mode 2
 * over the same list. Each branch casts the argument with as, so passing the wrong type for a mode
 * throws ClassCastException.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.NetTimezone
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryEventList$1$1$rules$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryEventList$2$1$rules$1`
import com.google.gson.Gson
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import java.util.ArrayList

/**
 * items is input for modes 0 and 3 (NetTimezone or BleDeviceEventBean elements) and output for the
 * cursor modes, so the caller must keep its reference to read the results.
 */
class EventDbAction(val items: ArrayList<Any?>, val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {//timeZone write
                val db = p1 as SQLiteDatabase
                // Anko's delete with no where clause removes every row, so after the inserts the
                // table holds only the rows built from items.
                db.delete("TimezoneTable")
                items.forEach {
                    val t = it as NetTimezone
                    db.insert(
                        "TimezoneTable", "country_code" to t.country,
                        "zone_name" to t.zone
                    )

                }
            }
            1 -> {//timeZone read
                val cursor = p1 as Cursor
                while (cursor.moveToNext()) {
                    val item = Timezone(
                        cursor.getString(cursor.getColumnIndexOrThrow("country_code")),
                        cursor.getString(cursor.getColumnIndexOrThrow("zone_name"))
                    )
                    items.add(item)
                }
            }
            2 -> {//event read
                val cursor = p1 as Cursor
                while (cursor.moveToNext()) {
                    // Column names differ from the bean fields here: event_port feeds port,
                    // event_time feeds time and event_param feeds param.
                    val item = BleDeviceEventBean(
                        hid = cursor.getString(cursor.getColumnIndexOrThrow("hid")),
                        mid = cursor.getString(cursor.getColumnIndexOrThrow("mid")),
                        did = cursor.getString(cursor.getColumnIndexOrThrow("did")),
                        sid = cursor.getString(cursor.getColumnIndexOrThrow("sid")),
                        address = cursor.getInt(cursor.getColumnIndexOrThrow("address")),
                        port = cursor.getInt(cursor.getColumnIndexOrThrow("event_port")),
                        eventCode = cursor.getInt(cursor.getColumnIndexOrThrow("event_code")),
                        time = cursor.getString(cursor.getColumnIndexOrThrow("event_time")),
                        param = cursor.getString(cursor.getColumnIndexOrThrow("event_param"))
                    )
                    // eid is not a constructor parameter, so it is set after the bean is built.
                    item.eid = cursor.getInt(cursor.getColumnIndexOrThrow("eid"))
                    items.add(item)
                }
            }
            3 -> {//event delete
                p1 as SQLiteDatabase
                // one named argument {eidN} per event, the extra slot stays empty
                val argv = Array<Pair<String, Any>>(items.size + 1) { "" to 0 }
                var sqlWhere = ""
                val size = items.size
                // For two events with eid 7 and 9, argv gets eid0 to 7 and eid1 to 9 plus the
                // unused extra slot, and sqlWhere becomes "(eid={eid0} or eid={eid1})"; the
                // parenthesis opens at index 0 and closes at the last index, with " or " in
                // between.
                for (i in 0 until size) {
                    if ((items[i] as BleDeviceEventBean).eid != null) {
                        argv[i] = "eid$i" to (items[i] as BleDeviceEventBean).eid!!
                        sqlWhere += ((if (i == 0) "(" else "") + ("eid={eid$i}")) +
                            ((if (i >= items.size - 1) ")" else " or "))
                    }
                }
                // Anko replaces each {eidN} placeholder with its named argument and returns the
                // number of deleted rows, the only non-Unit result of invoke.
                return p1.delete("BleDeviceEvent", sqlWhere, *argv)
            }
            // Modes 4 and 5 build the same EventBean from a row and differ only in the helper
            // whose type tells Gson how to read the rule column.
            4 -> {//event list rules 1
                val cursor = p1 as Cursor
                while (cursor.moveToNext()) {
                    val item = EventBean(
                        cursor.getString(cursor.getColumnIndexOrThrow("eid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("mid")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("address")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("port")),
                        cursor.getString(cursor.getColumnIndexOrThrow("time")),
                        cursor.getString(cursor.getColumnIndexOrThrow("timezone")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("code")),
                        cursor.getString(cursor.getColumnIndexOrThrow("device_name")),
                        param = cursor.getString(cursor.getColumnIndexOrThrow("param"))
                    )
                    var rule = cursor.getString(cursor.getColumnIndexOrThrow("rule"))
                    // The rule column holds JSON text; only a nonempty value replaces the bean's
                    // rule list.
                    if (rule.isNotEmpty()) {
                        // a missing rule list becomes an empty one
                        item.rule = Gson().fromJson(
                            rule,
                            `RalnoLixDBHelper$queryEventList$1$1$rules$1`().type
                        ) ?: arrayListOf()
                    }
                    // rule is reused for the did column, and a null did is stored as an empty DID.
                    rule = cursor.getString(cursor.getColumnIndexOrThrow("did"))
                    item.DID = rule ?: ""
                    items.add(item)
                }
            }
            5 -> {//event list rules 2
                val cursor = p1 as Cursor
                while (cursor.moveToNext()) {
                    val item = EventBean(
                        cursor.getString(cursor.getColumnIndexOrThrow("eid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("mid")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("address")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("port")),
                        cursor.getString(cursor.getColumnIndexOrThrow("time")),
                        cursor.getString(cursor.getColumnIndexOrThrow("timezone")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("code")),
                        cursor.getString(cursor.getColumnIndexOrThrow("device_name")),
                        param = cursor.getString(cursor.getColumnIndexOrThrow("param"))
                    )
                    var rule = cursor.getString(cursor.getColumnIndexOrThrow("rule"))
                    if (rule.isNotEmpty()) {
                        // a missing rule list becomes an empty one
                        item.rule = Gson().fromJson(
                            rule,
                            `RalnoLixDBHelper$queryEventList$2$1$rules$1`().type
                        ) ?: arrayListOf()
                    }
                    rule = cursor.getString(cursor.getColumnIndexOrThrow("did"))
                    item.DID = rule ?: ""
                    items.add(item)
                }
            }
            else -> {//event read
                // The nested instance shares this items list, so the rows it parses become this
                // call's results.
                val db = p1 as SQLiteDatabase
                db.select("BleDeviceEvent")
                    .limit(100)
                    .exec(
                        EventDbAction(
                            items, 2
                        )
                    )
            }
        }
        // Every mode except 3 ends here, so callers get Unit and read any results from items.
        return Unit
    }
}
