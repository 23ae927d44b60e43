/*
 * Loads every main device under one hid. An instance with any mode other than 0 selects that hid's
 * rows from MainDeviceTable and hands the cursor to a mode-0 instance that shares the same devices
 * list and loader. The mode-0 instance turns each row into a MainDevice, fills its optional and
 * JSON-encoded fields, attaches sub-devices looked up by the row's mid and addresses, and appends
 * it. The caller reads the list after the query returns. The mode values are the reverse of
 * MainDeviceByMidQuery, where 0 runs the query.
 */
package app.database

import org.jetbrains.anko.db.select

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryMainDeviceListByHID$1$1$ADDRs$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryMainDeviceListByHID$1$1$alert$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryMainDeviceListByHID$1$1$attribute$1`
import com.google.gson.Gson

class MainDeviceListQuery(
    private val hid: String,
    private val subDeviceLoader: DeviceDbManager,
    private val devices: ArrayList<MainDevice>,
    private val mode: Int
): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // mode 0 reads the cursor rows; any other mode runs the query
        when (mode) {
            0 -> {
                val cursor = p1 as Cursor

                // One device per row, appended in cursor order; an empty cursor leaves the list
                // unchanged.
                while (cursor.moveToNext()) {
                    val addrsIndex = cursor.getColumnIndexOrThrow("addrs")
                    val addrs = if (cursor.isNull(addrsIndex)) null else cursor.getString(addrsIndex)

                    // A null enabled column gives 0, while a null property column stays null as
                    // function.
                    var mainDevice = MainDevice(
                        mid = cursor.getString(cursor.getColumnIndexOrThrow("mid")),
                        hid = hid,
                        did = cursor.getString(cursor.getColumnIndexOrThrow("did")),
                        iotId = cursor.getString(cursor.getColumnIndexOrThrow("iot_id")),
                        productKey = cursor.getString(cursor.getColumnIndexOrThrow("p_key")),
                        deviceName = cursor.getString(cursor.getColumnIndexOrThrow("d_name")),
                        mac = cursor.getString(cursor.getColumnIndexOrThrow("mac")),
                        enabled = cursor.getColumnIndexOrThrow("enabled").let { i ->
                            if (cursor.isNull(i)) null else cursor.getInt(i)
                        } ?: 0,
                        function = cursor.getColumnIndexOrThrow("property").let { i ->
                            if (cursor.isNull(i)) null else cursor.getString(i)
                        },
                        model = cursor.getString(cursor.getColumnIndexOrThrow("model")),
                        displayModel = cursor.getString(cursor.getColumnIndexOrThrow("customer_model")) ?: "",
                        pcode = cursor.getInt(cursor.getColumnIndexOrThrow("p_code")),
                        modelCode = cursor.getInt(cursor.getColumnIndexOrThrow("model_code")),
                        name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        recich = cursor.getInt(cursor.getColumnIndexOrThrow("receive_channel")),
                        param = cursor.getString(cursor.getColumnIndexOrThrow("param")),
                        style = cursor.getString(cursor.getColumnIndexOrThrow("style")) ?: "",
                        createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"))
                    )

                    mainDevice.apply {
                        softVer = cursor.getString(cursor.getColumnIndexOrThrow("soft_ver")) ?: ""
                        planJson = cursor.getString(cursor.getColumnIndexOrThrow("plan_json")) ?: ""
                        portDescribe = cursor.getString(cursor.getColumnIndexOrThrow("port_describe")) ?: ""
                        soft1Ver = cursor.getString(cursor.getColumnIndexOrThrow("soft_1_ver")) ?: ""
                        paramVersion = cursor.getLong(cursor.getColumnIndexOrThrow("param_version"))
                        mac1 = cursor.getString(cursor.getColumnIndexOrThrow("mac1")) ?: ""

                        val attributeIndex = cursor.getColumnIndexOrThrow("attribute_kv")
                        val attribute = if (cursor.isNull(attributeIndex)) null else cursor.getString(attributeIndex)
                        // Null or empty attribute_kv keeps the default; only IllegalStateException
                        // is caught, and it stores an empty list.
                        if (!(attribute == null || attribute.length == 0)) {
                            try {
                                this.attributeKv = Gson()
                                    .fromJson(
                                        attribute,
                                        `RalnoLixDBHelper$queryMainDeviceListByHID$1$1$attribute$1`().type
                                    )
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                this.attributeKv = ArrayList()
                            }
                        }

                        val alertsIndex = cursor.getColumnIndexOrThrow("alerts")
                        var alerts = if (cursor.isNull(alertsIndex)) null else cursor.getString(alertsIndex)
                        // alerts follows the same rule as attribute_kv.
                        if (!(alerts == null || alerts.length == 0)) {
                            try {
                                this.alerts = Gson()
                                    .fromJson(
                                        alerts,
                                        `RalnoLixDBHelper$queryMainDeviceListByHID$1$1$alert$1`().type
                                    )
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                this.alerts = ArrayList()
                            }
                        }
                    }

                    // Each row with addresses costs one loader call using that row's mid; for
                    // example, addrs "[1,2]" passes [1, 2] and the row's mid to the loader.
                    if (!(addrs == null || addrs.isEmpty())){
                        val addrArray = Gson()
                            .fromJson<Array<Int>>(
                                addrs,
                                `RalnoLixDBHelper$queryMainDeviceListByHID$1$1$ADDRs$1`().type
                            )
                        mainDevice.subDevices = subDeviceLoader.getSubDevicesByAddrs(mainDevice.mid, addrArray)
                    }
                    // Appended only after sub-devices are attached, so a parse error from addrs
                    // drops this row and all later ones while earlier rows stay in the list.
                    devices.add(mainDevice)
                }
            }
            else -> {
                val db = p1 as SQLiteDatabase

                // No distinct, order or limit is applied, so every row with this hid is read in
                // the order SQLite returns them.
                db.select(
                    "MainDeviceTable"
                ).apply {
                    this.whereSimple(
                        "(hid=?) ",
                        hid
                    )
                }.run {
                    // The nested reader gets the same list reference, which is how the rows reach
                    // the caller.
                    exec(
                        MainDeviceListQuery(
                            hid = hid,
                            subDeviceLoader = subDeviceLoader,
                            devices = devices,
                            mode = 0
                        )
                    )
                }
            }
        }
    }
}
