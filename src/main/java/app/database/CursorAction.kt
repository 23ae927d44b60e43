/*
 * Turns database cursor rows into app objects and puts the result into a shared Ref holder instead
 * of returning it, since invoke always returns Unit. Kind 0 reads only the first row into a
 * Timezone, replacing the holder's element. Kind 1 walks every row, builds a Home for each and
 * appends it to a list the caller must already have placed in the holder. Nullable columns are
 * checked with isNull first, so SQL NULL becomes Kotlin null or a fixed default.
 */
package app.database

import android.database.Cursor
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryHomeByID$1$1$1`
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * Used as a function that receives the cursor. The caller keeps its own reference to result and
 * reads element after the call.
 */
class CursorAction(
    val result: Ref.ObjectRef<Any?>,
    // Selects which of the bundled actions runs.
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * For kinds 0 and 1, any must be a Cursor. Any other kind does nothing and leaves the holder
     * untouched.
     */
    override fun invoke(any: Any?): Any? {
        when (this.kind) {
            0 -> {
                val cursor = any as Cursor
                // Only the first row is read. If the cursor has no rows, the holder keeps its
                // previous element, so a holder that started as null stays null.
                if (cursor.moveToNext()) {
                    val countryCode: String = cursor.getString(cursor.getColumnIndexOrThrow("country_code"))
                    val zoneName: String = cursor.getString(cursor.getColumnIndexOrThrow("zone_name"))
                    this.result.element = Timezone(countryCode, zoneName)
                }
                return Unit
            }
            1 -> {
                val cursor = any as Cursor
                // An empty cursor adds nothing, so the caller's list stays as it was.
                while (cursor.moveToNext()) {
                    val hid: String = cursor.getString(cursor.getColumnIndexOrThrow("hid"))
                    val paramVer: Long? = run {
                        val index = cursor.getColumnIndexOrThrow("param_ver")
                        if (cursor.isNull(index)) null else cursor.getLong(index)
                    }
                    val homeName: String = cursor.getString(cursor.getColumnIndexOrThrow("home_name"))
                    val roomsJson: String? = run {
                        val index = cursor.getColumnIndexOrThrow("rooms")
                        if (cursor.isNull(index)) null else cursor.getString(index)
                    }
                    val owner: Int? = run {
                        val index = cursor.getColumnIndexOrThrow("owner")
                        if (cursor.isNull(index)) null else cursor.getInt(index)
                    }
                    val rightCode: Int? = run {
                        val index = cursor.getColumnIndexOrThrow("right_code")
                        if (cursor.isNull(index)) null else cursor.getInt(index)
                    }
                    val timezone: String? = run {
                        val index = cursor.getColumnIndexOrThrow("timezone")
                        if (cursor.isNull(index)) null else cursor.getString(index)
                    }
                    // Read without an isNull check, unlike the nullable columns around it.
                    val tzMin = cursor.getInt(cursor.getColumnIndexOrThrow("tz_min"))
                    val dstTime: String? = run {
                        val index = cursor.getColumnIndexOrThrow("dst_time")
                        if (cursor.isNull(index)) null else cursor.getString(index)
                    }
                    val latitude: Int? = run {
                        val index = cursor.getColumnIndexOrThrow("latitude")
                        if (cursor.isNull(index)) null else cursor.getInt(index)
                    }
                    val longitude: Int? = run {
                        val index = cursor.getColumnIndexOrThrow("longitude")
                        if (cursor.isNull(index)) null else cursor.getInt(index)
                    }
                    val address: String? = run {
                        val index = cursor.getColumnIndexOrThrow("address")
                        if (cursor.isNull(index)) null else cursor.getString(index)
                    }
                    // A NULL unit becomes "00".
                    val unit: String = run {
                        val index = cursor.getColumnIndexOrThrow("unit")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        if (value != null) value else "00"
                    }
                    val currency = cursor.getInt(cursor.getColumnIndexOrThrow("currency"))
                    val home = Home(
                        hid,
                        paramVer,
                        homeName,
                        owner,
                        rightCode,
                        timezone,
                        tzMin,
                        dstTime,
                        latitude,
                        longitude,
                        address,
                        unit,
                        currency,
                        if (roomsJson == null || roomsJson.length == 0) {
                            // A NULL or empty rooms column gives an empty list. Otherwise Gson
                            // parses the JSON with the type token's type, and `!!` throws if the
                            // parse yields null.
                            ArrayList()
                        } else {
                            Gson().fromJson(roomsJson, `RalnoLixDBHelper$queryHomeByID$1$1$1`().type)!!
                        },
                        run {
                            val index = cursor.getColumnIndexOrThrow("info_param")
                            val infoParam: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                            infoParam
                        },
                        run {
                            val index = cursor.getColumnIndexOrThrow("config")
                            val config: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                            // A NULL config becomes "0".
                            if (config != null) config else "0"
                        },
                    )
                    // The cast fails if the holder is null or is not an ArrayList, so kind 1 needs
                    // the list in place before exec.
                    @Suppress("UNCHECKED_CAST")
                    val homes = this.result.element as ArrayList<Home>
                    homes.add(home)
                }
                return Unit
            }
        }
        return Unit
    }
}
