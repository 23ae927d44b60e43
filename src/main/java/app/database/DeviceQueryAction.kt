/*
 * Chains country and sub-device lookups through one shared Ref holder. Modes 2, 3 and 4 take an
 * SQLiteDatabase, build an Anko select with a where clause keyed on code (and on addr for mode 4),
 * and exec it with a new DeviceQueryAction in a reader mode. Mode 2 hands the cursor to mode 0,
 * mode 3 to mode 1 and mode 4 to mode 5. The reader modes build a Country or SubDevice from the
 * first row and put it into result.element. addr selects the language column in the country modes
 * and is the device address in the sub-device modes. code is the lookup key, and it is copied into
 * the built object.
 */
package app.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.select
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.DeviceAttribute
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningTextBean
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$querySubDeviceBySID$1$1$alert$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$querySubDeviceBySID$1$1$attribute$1`
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class DeviceQueryAction : (Any?) -> Unit {

    // Selects which query or cursor step this action performs.
    val mode: Int
    /**
     * Holder that receives the built object. Query modes pass the same holder to the reader they
     * create, so the caller sees the reader's result.
     */
    val result: Ref.ObjectRef<Any?>
    /**
     * In modes 0 and 1 this selects the area name column: 1 is cn through 13 is ja, and any other
     * value is en. In modes 4 and 5 it is the device address.
     */
    val addr: Int
    /**
     * The value matched in the where clause: an ISO code (mode 2), a domain abbreviation (mode 3)
     * or a mid (modes 4 and 5).
     */
    val code: String

    /**
     * Query-mode constructor: sets mode 4, so invoke expects a database and looks up a sub-device
     * by mid and address.
     */
    constructor(code: String, addr: Int, result: Ref.ObjectRef<Any?>) {
        this.mode = 4
        this.code = code
        this.addr = addr
        this.result = result
    }

    /**
     * Takes an explicit mode. Modes 2 and 3 use this constructor to create the reader for modes 0
     * and 1.
     */
    constructor(result: Ref.ObjectRef<Any?>, addr: Int, code: String, mode: Int) {
        this.mode = mode
        this.result = result
        this.addr = addr
        this.code = code
    }

    /**
     * Same as the previous constructor with the parameters in a different order.
     */
    constructor(code: String, result: Ref.ObjectRef<Any?>, addr: Int, mode: Int) {
        this.mode = mode
        this.code = code
        this.result = result
        this.addr = addr
    }

    /**
     * Mode 5 falls to the else branch in invoke, the sub-device row reader. Mode 4 uses this
     * constructor to create it.
     */
    constructor(result: Ref.ObjectRef<Any?>, code: String, addr: Int) {
        this.mode = 5
        this.result = result
        this.code = code
        this.addr = addr
    }

    /**
     * Returns nothing. Every result goes through result.element.
     */
    override fun invoke(any: Any?) {
        when (this.mode) {
            0 -> {
                val cursor = any as Cursor
                // Only the first row is used. With no rows, the holder is left unchanged.
                if (cursor.moveToNext()) {
                    val domainAbbreviation: String = cursor.getString(cursor.getColumnIndexOrThrow("domain_abbreviation"))
                    val pinyin: String = cursor.getString(cursor.getColumnIndexOrThrow("pinyin"))
                    val countryCode: String = cursor.getString(cursor.getColumnIndexOrThrow("code"))
                    // For example, addr 3 reads area_name_fr, while addr 0 or 14 falls to
                    // area_name_en.
                    val areaName = when (this.addr) {
                        1 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_cn"))
                        2 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_de"))
                        3 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_fr"))
                        4 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_it"))
                        5 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_es"))
                        6 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_hu"))
                        7 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_nl"))
                        8 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_pl"))
                        9 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_cs"))
                        10 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_sk"))
                        11 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_ru"))
                        12 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_tw"))
                        13 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_ja"))
                        else -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_en"))
                    }
                    // `!!` throws if the chosen area name column is NULL. The third argument is
                    // the row's domain abbreviation and the fourth is code, which is the ISO code
                    // mode 2 queried by.
                    this.result.element = Country(areaName!!, countryCode, domainAbbreviation, this.code, pinyin)
                    return
                }
                return
            }
            1 -> {
                val cursor = any as Cursor
                if (cursor.moveToNext()) {
                    val isoCode: String = cursor.getString(cursor.getColumnIndexOrThrow("iso_code"))
                    val pinyin: String = cursor.getString(cursor.getColumnIndexOrThrow("pinyin"))
                    val countryCode: String = cursor.getString(cursor.getColumnIndexOrThrow("code"))
                    val areaName = when (this.addr) {
                        1 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_cn"))
                        2 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_de"))
                        3 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_fr"))
                        4 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_it"))
                        5 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_es"))
                        6 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_hu"))
                        7 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_nl"))
                        8 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_pl"))
                        9 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_cs"))
                        10 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_sk"))
                        11 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_ru"))
                        12 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_tw"))
                        13 -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_ja"))
                        else -> cursor.getString(cursor.getColumnIndexOrThrow("area_name_en"))
                    }
                    // Keeps the same argument positions as mode 0: code is the domain abbreviation
                    // mode 3 queried by, and it goes third, with the row's iso_code fourth.
                    this.result.element = Country(areaName!!, countryCode, this.code, isoCode, pinyin)
                    return
                }
                return
            }
            2 -> {
                val database = any as SQLiteDatabase
                val query = database.select("CountryTable")
                // The ? placeholder is bound to code as a selection argument, not spliced into the
                // SQL.
                query.whereSimple("(iso_code=?)", *arrayOf<String>(this.code))
                val isoCode = this.code
                // exec runs the query and passes the resulting cursor to the mode 0 reader, which
                // shares this holder and addr.
                query.exec(DeviceQueryAction(this.result, this.addr, isoCode, 0))
            }
            3 -> {
                val database = any as SQLiteDatabase
                val query = database.select("CountryTable")
                query.whereSimple(
                    "(domain_abbreviation=?)",
                    *arrayOf<String>(this.code),
                )
                val domainAbbreviation = this.code
                // Same pattern as mode 2, but matching on domain abbreviation and reading with
                // mode 1.
                query.exec(DeviceQueryAction(this.result, this.addr, domainAbbreviation, 1))
            }
            4 -> {
                val database = any as SQLiteDatabase
                val query = database.select("SubDeviceTable")
                val address = this.addr
                // Selection arguments are strings, so the address is bound as text. For example,
                // addr 3 is bound as "3".
                query.whereSimple(
                    "(mid=?) and (address=?)",
                    *arrayOf<String>(this.code, address.toString()),
                )
                val mid = this.code
                // This three-argument constructor sets mode 5, so the row is read by the else
                // branch with the same mid and address.
                query.exec(DeviceQueryAction(this.result, mid, address))
            }
            else -> {
                // Reached for mode 5 and for any mode outside 0–4.
                val cursor = any as Cursor
                if (cursor.moveToNext()) {
                    val sid: String = cursor.getString(cursor.getColumnIndexOrThrow("sid"))
                    // did and soft_ver are read without isNull checks. name, func, mac,
                    // param_version, plan_json and enabled stay null when NULL.
                    val did = run {
                        val index = cursor.getColumnIndexOrThrow("did")
                        cursor.getString(index)
                    }
                    val pCode = cursor.getInt(cursor.getColumnIndexOrThrow("p_code"))
                    val modelCode = cursor.getInt(cursor.getColumnIndexOrThrow("model_code"))
                    val name: String? = run {
                        val index = cursor.getColumnIndexOrThrow("name")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        value
                    }
                    // model, customer_model, desc, param and style become "" when NULL, because
                    // SubDevice takes them as non-null strings.
                    val model: String = run {
                        val index = cursor.getColumnIndexOrThrow("model")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        if (value != null) value else ""
                    }
                    val customerModel: String = run {
                        val index = cursor.getColumnIndexOrThrow("customer_model")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        if (value != null) value else ""
                    }
                    val softVer = cursor.getString(cursor.getColumnIndexOrThrow("soft_ver"))
                    val desc = run {
                        val index = cursor.getColumnIndexOrThrow("desc")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        if (value != null) value else ""
                    }
                    val param = run {
                        val index = cursor.getColumnIndexOrThrow("param")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        if (value != null) value else ""
                    }
                    val style = run {
                        val index = cursor.getColumnIndexOrThrow("style")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        if (value != null) value else ""
                    }
                    val func: String? = run {
                        val index = cursor.getColumnIndexOrThrow("func")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        value
                    }
                    val mac: String? = run {
                        val index = cursor.getColumnIndexOrThrow("mac")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        value
                    }
                    val paramVersion: Long? = run {
                        val index = cursor.getColumnIndexOrThrow("param_version")
                        val value: Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
                        value
                    }
                    val planJson: String? = run {
                        val index = cursor.getColumnIndexOrThrow("plan_json")
                        val value: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        value
                    }
                    val enabled: Int? = run {
                        val index = cursor.getColumnIndexOrThrow("enabled")
                        val value: Int? = if (cursor.isNull(index)) null else cursor.getInt(index)
                        value
                    }
                    val device = SubDevice(
                        sid = sid,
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
                        enabled = enabled,
                    )
                    val result = this.result
                    // The device is stored in the holder before its remaining fields are set. Each
                    // later step reads it back from the holder and updates it in place.
                    result.element = device
                    // port_num is set after construction because it is not a constructor
                    // parameter.
                    device.portNumber = cursor.getInt(cursor.getColumnIndexOrThrow("port_num"))
                    val deviceForMid = result.element as SubDevice?
                    if (deviceForMid != null) {
                        // mid and addr come from the query key, not from the row.
                        deviceForMid.mid = this.code
                    }
                    val deviceForAddr = result.element as SubDevice?
                    if (deviceForAddr != null) {
                        deviceForAddr.addr = this.addr
                    }
                    val alertJson = run {
                        val index = cursor.getColumnIndexOrThrow("alert")
                        val alert: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                        alert
                    }
                    // When alert is NULL or empty, alerts is not assigned here and keeps whatever
                    // SubDevice gives it.
                    if (alertJson != null && alertJson.length != 0) {
                        try {
                            // Only IllegalStateException is caught, and it resets alerts to an
                            // empty list. Any other exception propagates. A JSON null makes list
                            // null, and the `!!` below then throws outside that catch.
                            val list = Gson().fromJson<Any?>(alertJson, `RalnoLixDBHelper$querySubDeviceBySID$1$1$alert$1`().type) as ArrayList<*>?
                            val deviceForAlerts = result.element as SubDevice?
                            if (deviceForAlerts != null) {
                                deviceForAlerts.alerts = list!! as ArrayList<WarningTextBean>
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            val deviceForAlerts = result.element as SubDevice?
                            if (deviceForAlerts != null) {
                                deviceForAlerts.alerts = ArrayList()
                            }
                        }
                    }
                    val attributeJson = run {
                        val index = cursor.getColumnIndexOrThrow("attribute_kv")
                        val attributeKv = if (cursor.isNull(index)) null else cursor.getString(index)
                        attributeKv
                    }
                    // The same rule as alerts applies to attribute_kv: no assignment when it is
                    // NULL or empty.
                    if (attributeJson != null && attributeJson.length != 0) {
                        try {
                            val list = Gson().fromJson<Any?>(attributeJson, `RalnoLixDBHelper$querySubDeviceBySID$1$1$attribute$1`().type) as ArrayList<*>?
                            val deviceForAttributes = result.element as SubDevice?
                            if (deviceForAttributes != null) {
                                // Unlike alerts, there is no `!!` here, so a null parse result is
                                // stored as null.
                                deviceForAttributes.attributeKv = list as ArrayList<DeviceAttribute>?
                            }
                        } catch (e2: IllegalStateException) {
                            e2.printStackTrace()
                            val deviceForAttributes = result.element as SubDevice?
                            if (deviceForAttributes != null) {
                                deviceForAttributes.attributeKv = ArrayList()
                            }
                        }
                    }
                }
            }
        }
    }
}
