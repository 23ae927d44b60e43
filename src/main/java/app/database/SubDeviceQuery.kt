/*
 * Appends timezone or sub-device rows to a caller-owned list through one callable driven by its
 * step. Step 0 or 2, called with an SQLiteDatabase, filters TimezoneTable by country code or
 * SubDeviceTable by main device id. It then passes the cursor to a new instance with step 1 or 3
 * that shares the same list. The reading steps walk every row and keep existing entries, so one
 * list reused for both queries ends up holding both types. Sub-device reading also decodes two
 * JSON columns, falling back to empty lists on IllegalStateException.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$querySubDeviceListByMID$1$1$alert$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$querySubDeviceListByMID$1$1$attribute$1`
import com.google.gson.Gson
import org.jetbrains.anko.db.select

/**
 * Fills [result] with rows. Steps 0/1 query and read the timezones of a country code,
 * step 2 and any other step query and read the sub devices of a main device id.
 */
class SubDeviceQuery(
    val result: ArrayList<Any>,
    val midOrIso: String,
    val step: Int
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {
        // Steps 0 and 2 need an SQLiteDatabase, and step 1 and every other step need a Cursor; a
        // mismatched receiver throws ClassCastException.
        when (step) {
            0 -> {
                val database = receiver as SQLiteDatabase
                val query = database.select("TimezoneTable")
                query.whereSimple("(country_code=?)", midOrIso)
                query.exec(SubDeviceQuery(result, midOrIso, 1))
            }
            1 -> {
                val cursor = receiver as Cursor
                while (cursor.moveToNext()) {
                    val zoneName: String = cursor.getString(cursor.getColumnIndexOrThrow("zone_name"))
                    // The queried code fills the country field, and each zone row adds one entry,
                    // so a code with no zones adds nothing.
                    val timezone = Timezone(midOrIso, zoneName)
                    result.add(timezone)
                }
            }
            2 -> {
                val database = receiver as SQLiteDatabase
                val query = database.select("SubDeviceTable")
                query.whereSimple("(mid=?) ", midOrIso)
                query.exec(SubDeviceQuery(result, midOrIso, 3))
            }
            else -> {
                // Reached from step 3 and from any step other than 0, 1 or 2, negatives included;
                // each row becomes one SubDevice.
                val cursor = receiver as Cursor
                while (cursor.moveToNext()) {
                    val sid: String = cursor.getString(cursor.getColumnIndexOrThrow("sid"))
                    val did = cursor.getString(cursor.getColumnIndexOrThrow("did"))
                    val pCode = cursor.getInt(cursor.getColumnIndexOrThrow("p_code"))
                    val modelCode = cursor.getInt(cursor.getColumnIndexOrThrow("model_code"))
                    val nameIndex = cursor.getColumnIndexOrThrow("name")
                    val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                    val modelIndex = cursor.getColumnIndexOrThrow("model")
                    // When NULL, model, customer_model, desc, param and style become empty
                    // strings, while name, func and mac stay null.
                    val model = (if (cursor.isNull(modelIndex)) null else cursor.getString(modelIndex)) ?: ""
                    val customerModelIndex = cursor.getColumnIndexOrThrow("customer_model")
                    val customerModel =
                        (if (cursor.isNull(customerModelIndex)) null else cursor.getString(customerModelIndex)) ?: ""
                    val softVer = cursor.getString(cursor.getColumnIndexOrThrow("soft_ver"))
                    val descIndex = cursor.getColumnIndexOrThrow("desc")
                    val desc = (if (cursor.isNull(descIndex)) null else cursor.getString(descIndex)) ?: ""
                    val paramIndex = cursor.getColumnIndexOrThrow("param")
                    val param = (if (cursor.isNull(paramIndex)) null else cursor.getString(paramIndex)) ?: ""
                    val styleIndex = cursor.getColumnIndexOrThrow("style")
                    val style = (if (cursor.isNull(styleIndex)) null else cursor.getString(styleIndex)) ?: ""
                    val funcIndex = cursor.getColumnIndexOrThrow("func")
                    val func = if (cursor.isNull(funcIndex)) null else cursor.getString(funcIndex)
                    val macIndex = cursor.getColumnIndexOrThrow("mac")
                    val mac = if (cursor.isNull(macIndex)) null else cursor.getString(macIndex)
                    val paramVersionIndex = cursor.getColumnIndexOrThrow("param_version")
                    val paramVersion = if (cursor.isNull(paramVersionIndex)) null else cursor.getLong(paramVersionIndex)
                    val planJsonIndex = cursor.getColumnIndexOrThrow("plan_json")
                    val planJson = if (cursor.isNull(planJsonIndex)) null else cursor.getString(planJsonIndex)
                    val enabledIndex = cursor.getColumnIndexOrThrow("enabled")
                    val enabled = if (cursor.isNull(enabledIndex)) null else cursor.getInt(enabledIndex)
                    // customer_model is passed as displayModel and desc as portDescribe.
                    val device = SubDevice(
                        sid,
                        did = did,
                        pcode = pCode,
                        modelCode = modelCode,
                        name = name,
                        model = model,
                        displayModel = customerModel,
                        softVer = softVer,
                        portDescribe = desc,
                        param = param,
                        style = style,
                        function = func,
                        mac = mac,
                        paramVersion = paramVersion,
                        planJson = planJson,
                        enabled = enabled
                    )
                    // Port number, address and the owning main device id are assigned after
                    // construction, and mid is taken from the queried id.
                    device.portNumber = cursor.getInt(cursor.getColumnIndexOrThrow("port_num"))
                    device.mid = midOrIso
                    device.addr = cursor.getInt(cursor.getColumnIndexOrThrow("address"))
                    val alertIndex = cursor.getColumnIndexOrThrow("alert")
                    val alert = if (cursor.isNull(alertIndex)) null else cursor.getString(alertIndex)
                    // Null or empty alert text skips parsing and leaves alerts as constructed.
                    // Only IllegalStateException is caught; in that case the stack trace is
                    // printed and alerts becomes an empty list.
                    if (alert != null && alert.length != 0) {
                        try {
                            device.alerts = Gson().fromJson(alert, `RalnoLixDBHelper$querySubDeviceListByMID$1$1$alert$1`().type)!!
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            device.alerts = ArrayList()
                        }
                    }
                    // Handled like alert, but without !!, so whatever Gson returns, null included,
                    // is stored as is.
                    val attributeIndex = cursor.getColumnIndexOrThrow("attribute_kv")
                    val attributeKv = if (cursor.isNull(attributeIndex)) null else cursor.getString(attributeIndex)
                    if (attributeKv != null && attributeKv.length != 0) {
                        try {
                            device.attributeKv = Gson().fromJson(attributeKv, `RalnoLixDBHelper$querySubDeviceListByMID$1$1$attribute$1`().type)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            device.attributeKv = ArrayList()
                        }
                    }
                    // Devices are appended in cursor order after any entries already in result.
                    result.add(device)
                }
            }
        }
    }
}
