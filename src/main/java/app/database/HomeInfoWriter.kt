/*
 * Writes one Home into HomeInfoTable through Anko, with the mode choosing the operation and the
 * invoke argument being the SQLiteDatabase. Mode 0 changes only the name and param_ver, mode 1
 * inserts a full row, and any other mode overwrites every column except the keys. Updates match
 * the row by the home's hid together with the current Business.UID, so other users' rows are
 * untouched. invoke returns Anko's result: a row count for the updates and a row id for the
 * insert.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home
import com.google.gson.Gson
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class HomeInfoWriter(val home: Home, val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> {
                val db = p1 as SQLiteDatabase
                // A blank homeName leaves the stored name as it is; both branches set param_ver to
                // -1.
                val update = if (home.homeName.isNotEmpty()) {
                    db.update(
                        "HomeInfoTable",
                        "home_name" to home.homeName,
                        "param_ver" to -1
                    )
                } else {
                    db.update("HomeInfoTable", "param_ver" to -1)
                }
                update.whereSimple("(hid=?) and (uid=?)", home.hid, Business.UID).exec()
            }
            1 -> {
                val db = p1 as SQLiteDatabase
                // rooms is stored as Gson JSON, or as an empty string when it is null or empty;
                // the update branch below does the same.
                val roomsJson = if (!home.rooms.isNullOrEmpty()) {
                    Gson().toJson(home.rooms)
                } else ""
                db.insert(
                    "HomeInfoTable",
                    "hid" to home.hid,
                    "uid" to Business.UID,
                    "param_ver" to home.homeVersion,
                    "home_name" to home.homeName,
                    "owner" to home.owner,
                    "right_code" to home.rightCode,
                    "timezone" to home.zoneName,
                    "tz_min" to home.zoneOffset,
                    "dst_time" to home.zoneDst,
                    "latitude" to home.lat,
                    "longitude" to home.lon,
                    "address" to home.address,
                    "unit" to home.unit,
                    "currency" to home.currency,
                    "rooms" to roomsJson,
                    "info_param" to home.infoParam,
                    "config" to home.config
                )
            }
            else -> {
                val db = p1 as SQLiteDatabase
                val roomsJson = if (!home.rooms.isNullOrEmpty()) {
                    Gson().toJson(home.rooms)
                } else ""
                // hid and uid are the match keys, so they are left out of the updated columns.
                db.update(
                    "HomeInfoTable",
                    "param_ver" to home.homeVersion,
                    "home_name" to home.homeName,
                    "owner" to home.owner,
                    "right_code" to home.rightCode,
                    "timezone" to home.zoneName,
                    "tz_min" to home.zoneOffset,
                    "dst_time" to home.zoneDst,
                    "latitude" to home.lat,
                    "longitude" to home.lon,
                    "address" to home.address,
                    "unit" to home.unit,
                    "currency" to home.currency,
                    "rooms" to roomsJson,
                    "info_param" to home.infoParam,
                    "config" to home.config
                )
                    .whereSimple("(hid=?) and (uid=?)", home.hid, Business.UID).exec()
            }
        }
    }
}
