/*
 * Loads user, home and timezone rows through one callable whose step picks both what to query and
 * how to read the answer. A database step builds a select and hands the cursor to a new instance
 * carrying the reading step: 0 hands to 1 and the fallback hands to 3, while 2 drives 4 itself in
 * a loop. Results go into the shared Ref.ObjectRef, so the caller creates the ref, invokes with an
 * SQLiteDatabase and reads element afterwards. The single-row readers leave element untouched when
 * no row matches, so a value set before the call survives a miss.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.bean.User
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryHomeListByID$1$1$home$1`
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

/**
 * Reads a single row into [result]. Even steps query the database, odd steps read the cursor:
 * 0/1 timezone by zone name, 2 homes of a uid (a list), 3 user row, 4 home row, any other step queries the user by uid.
 */
class SingleRowQuery(
    val uidOrName: String,
    val result: Ref.ObjectRef<Any?>,
    val step: Int
) : (Any) -> Unit {

    /**
     * Takes the same three values with the ref first, which lets the nested calls below pass
     * result before the name. The parameter types differ, so the two constructors never clash.
     */
    constructor(result: Ref.ObjectRef<Any?>, uidOrName: String, step: Int) : this(uidOrName, result, step)

    override fun invoke(receiver: Any) {
        // Steps 0, 2 and the fallback expect an SQLiteDatabase, and steps 1, 3 and 4 expect a
        // Cursor; a mismatched receiver throws ClassCastException at the cast.
        when (step) {
            0 -> {
                val database = receiver as SQLiteDatabase
                val query = database.select("TimezoneTable")
                query.whereSimple("(zone_name=?)", uidOrName)
                query.exec(SingleRowQuery(result, uidOrName, 1))
            }
            1 -> {
                val cursor = receiver as Cursor
                // Only the first row is read, so duplicate zone names yield whichever row the
                // cursor returns first. With no row, result.element keeps its previous value.
                if (cursor.moveToNext()) {
                    val countryCode: String = cursor.getString(cursor.getColumnIndexOrThrow("country_code"))
                    // The country code comes from the row, but the zone name is the queried string
                    // itself, so the Timezone repeats the caller's text exactly.
                    val timezone = Timezone(countryCode, uidOrName)
                    result.element = timezone
                }
            }
            2 -> {
                val database = receiver as SQLiteDatabase
                val query = database.select("HomeInfoTable")
                query.whereSimple("uid=?", uidOrName)
                // Every row of the uid, each read as step 4 reads one, into the list.
                val homes = ArrayList<Home>()
                // Holder for one row: step 4 writes a Home into it, or leaves it alone when the
                // cursor has no more rows.
                val row = Ref.ObjectRef<Any?>()
                query.exec {
                    do {
                        // Cleared before each read so that an exhausted cursor leaves null and
                        // ends the loop. Without this, the last Home would stay in the holder, be
                        // added again, and the loop would never stop. With two rows, passes one
                        // and two each add a Home, pass three finds no row, and homes ends with 2
                        // entries.
                        row.element = null
                        SingleRowQuery(row, uidOrName, 4)(this)
                        (row.element as Home?)?.let { homes.add(it) }
                    } while (row.element != null)
                }
                // Unlike the single-row steps, this always overwrites result, with an empty list
                // when the uid has no homes.
                result.element = homes
            }
            3 -> {
                val cursor = receiver as Cursor
                // Only the first matching row is used. With no row, result.element is left unchanged.
                if (cursor.moveToNext()) {
                    val nicknameIndex = cursor.getColumnIndexOrThrow("nickname")
                    val nickname = if (cursor.isNull(nicknameIndex)) null else cursor.getString(nicknameIndex)
                    val areaCodeIndex = cursor.getColumnIndexOrThrow("area_code")
                    val areaCode = if (cursor.isNull(areaCodeIndex)) null else cursor.getString(areaCodeIndex)
                    val emailIndex = cursor.getColumnIndexOrThrow("email")
                    val email = if (cursor.isNull(emailIndex)) null else cursor.getString(emailIndex)
                    val tmpEmailIndex = cursor.getColumnIndexOrThrow("tmp_email")
                    val tmpEmail = if (cursor.isNull(tmpEmailIndex)) null else cursor.getString(tmpEmailIndex)
                    val phoneIndex = cursor.getColumnIndexOrThrow("phone")
                    val phone = if (cursor.isNull(phoneIndex)) null else cursor.getString(phoneIndex)
                    val isoCodeIndex = cursor.getColumnIndexOrThrow("iso_code")
                    val isoCode = if (cursor.isNull(isoCodeIndex)) null else cursor.getString(isoCodeIndex)
                    val photoIndex = cursor.getColumnIndexOrThrow("photo")
                    val photo = if (cursor.isNull(photoIndex)) null else cursor.getString(photoIndex)
                    val languageIndex = cursor.getColumnIndexOrThrow("language")
                    val language = if (cursor.isNull(languageIndex)) null else cursor.getString(languageIndex)
                    val notice = cursor.getInt(cursor.getColumnIndexOrThrow("notice"))
                    val appConfigIndex = cursor.getColumnIndexOrThrow("app_config")
                    val appConfig = if (cursor.isNull(appConfigIndex)) null else cursor.getString(appConfigIndex)
                    // A NULL agree_ver becomes an empty string instead of null.
                    val agreeVer = cursor.getString(cursor.getColumnIndexOrThrow("agree_ver")) ?: ""
                    // These four are declared non-null, so a NULL in any of these columns makes
                    // the assignment fail with an exception.
                    val iotId: String = cursor.getString(cursor.getColumnIndexOrThrow("iot_id"))
                    val productKey: String = cursor.getString(cursor.getColumnIndexOrThrow("product_key"))
                    val deviceName: String = cursor.getString(cursor.getColumnIndexOrThrow("device_name"))
                    val deviceSecret: String = cursor.getString(cursor.getColumnIndexOrThrow("device_secret"))
                    val log = cursor.getInt(cursor.getColumnIndexOrThrow("log"))
                    // The argument order differs from the read order, and the first field is
                    // filled from the queried uid rather than a column.
                    val user = User(uidOrName, nickname, photo, areaCode, phone, email, tmpEmail, language, isoCode,
                        notice, appConfig, agreeVer, iotId, productKey, deviceName, deviceSecret, log)
                    result.element = user
                }
            }
            4 -> {
                val cursor = receiver as Cursor
                // Reads only the next row, which lets step 2 call this repeatedly on one cursor
                // and collect every row one at a time.
                if (cursor.moveToNext()) {
                    val roomsIndex = cursor.getColumnIndexOrThrow("rooms")
                    val rooms = if (cursor.isNull(roomsIndex)) null else cursor.getString(roomsIndex)
                    val paramVerIndex = cursor.getColumnIndexOrThrow("param_ver")
                    val paramVer = if (cursor.isNull(paramVerIndex)) null else cursor.getLong(paramVerIndex)
                    val homeName: String = cursor.getString(cursor.getColumnIndexOrThrow("home_name"))
                    val ownerIndex = cursor.getColumnIndexOrThrow("owner")
                    val owner = if (cursor.isNull(ownerIndex)) null else cursor.getInt(ownerIndex)
                    val rightCodeIndex = cursor.getColumnIndexOrThrow("right_code")
                    val rightCode = if (cursor.isNull(rightCodeIndex)) null else cursor.getInt(rightCodeIndex)
                    val timezoneIndex = cursor.getColumnIndexOrThrow("timezone")
                    val timezone = if (cursor.isNull(timezoneIndex)) null else cursor.getString(timezoneIndex)
                    val tzMin = cursor.getInt(cursor.getColumnIndexOrThrow("tz_min"))
                    val dstTimeIndex = cursor.getColumnIndexOrThrow("dst_time")
                    val dstTime = if (cursor.isNull(dstTimeIndex)) null else cursor.getString(dstTimeIndex)
                    val latitudeIndex = cursor.getColumnIndexOrThrow("latitude")
                    val latitude = if (cursor.isNull(latitudeIndex)) null else cursor.getInt(latitudeIndex)
                    val longitudeIndex = cursor.getColumnIndexOrThrow("longitude")
                    val longitude = if (cursor.isNull(longitudeIndex)) null else cursor.getInt(longitudeIndex)
                    val addressIndex = cursor.getColumnIndexOrThrow("address")
                    val address = if (cursor.isNull(addressIndex)) null else cursor.getString(addressIndex)
                    val unitIndex = cursor.getColumnIndexOrThrow("unit")
                    // A NULL unit becomes "00", and a NULL config further down becomes "0".
                    val unit = (if (cursor.isNull(unitIndex)) null else cursor.getString(unitIndex)) ?: "00"
                    val currency = cursor.getInt(cursor.getColumnIndexOrThrow("currency"))
                    // rooms holds JSON for a list of Room. Null or empty text gives an empty list
                    // without calling Gson, and the !! throws if Gson returns null.
                    val roomList: ArrayList<Room> = if (rooms != null && rooms.length != 0) {
                        // The type token gives Gson the element type, so it builds Room objects
                        // and not untyped maps.
                        Gson().fromJson<ArrayList<Room>>(rooms, `RalnoLixDBHelper$queryHomeListByID$1$1$home$1`().type)!!
                    } else {
                        ArrayList()
                    }
                    val infoParamIndex = cursor.getColumnIndexOrThrow("info_param")
                    val infoParam = if (cursor.isNull(infoParamIndex)) null else cursor.getString(infoParamIndex)
                    val configIndex = cursor.getColumnIndexOrThrow("config")
                    val config = (if (cursor.isNull(configIndex)) null else cursor.getString(configIndex)) ?: "0"
                    // hid is read inline here and passed as the first argument.
                    val home = Home(cursor.getString(cursor.getColumnIndexOrThrow("hid")), paramVer, homeName, owner, rightCode, timezone, tzMin, dstTime,
                        latitude, longitude, address, unit, currency, roomList, infoParam, config)
                    result.element = home
                }
            }
            else -> {
                // Any step outside 0 to 4, including negatives, queries UserInfoTable by uid and
                // hands the cursor to step 3.
                val database = receiver as SQLiteDatabase
                val query = database.select("UserInfoTable")
                query.whereSimple("uid = ?", uidOrName)
                query.exec(SingleRowQuery(result, uidOrName, 3))
            }
        }
    }
}
