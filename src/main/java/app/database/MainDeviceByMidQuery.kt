/*
 * Loads one main device by its mid through two instances of the same class. The instance built
 * with mid first (mode 0) runs a select on MainDeviceTable and hands the cursor to a second
 * instance built with the holder first (mode 1), which shares the same holder and loader. The
 * second instance turns the first row into a MainDevice, fills its optional and JSON-encoded
 * fields and attaches sub-devices fetched by address. It leaves the result in deviceHolder for the
 * caller to read after the query returns.
 */
package app.database

import org.jetbrains.anko.db.select

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryMainDeviceByMID$1$1$ADDRs$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryMainDeviceByMID$1$1$alert$1`
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryMainDeviceByMID$1$1$attribute$1`
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class MainDeviceByMidQuery: (Any?) -> Unit {
    /**
     * 0 makes invoke treat its argument as a SQLiteDatabase and any other value as a Cursor; only
     * the constructors set it.
     */
    private var mode: Int

    private var mid: String
    /**
     * Output slot shared between the query instance and the cursor instance; it stays as it was
     * when no row matches.
     */
    private val deviceHolder: Ref.ObjectRef<MainDevice?>
    private val subDeviceLoader: DeviceDbManager

    // Runs the query by mid
    constructor(mid: String, deviceHolder: Ref.ObjectRef<MainDevice?>, subDeviceLoader: DeviceDbManager) {
        this.mode = 0

        this.mid = mid
        this.deviceHolder = deviceHolder
        this.subDeviceLoader = subDeviceLoader
    }

    // Reads the first cursor row into deviceHolder
    constructor(deviceHolder: Ref.ObjectRef<MainDevice?>, mid: String, subDeviceLoader: DeviceDbManager) {
        // Only the parameter order separates this constructor from the one above, so swapping the
        // first two arguments at a call site switches the mode.
        this.mode = 1

        this.deviceHolder = deviceHolder
        this.mid = mid
        this.subDeviceLoader = subDeviceLoader
    }

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val db = p1 as SQLiteDatabase
                db.select(
                    "MainDeviceTable"
                ).apply {
                    this.whereSimple(
                        "(mid=?) ",
                        mid
                    )
                }.run {
                    // The nested instance gets the same holder reference, so the device it builds
                    // lands where the caller looks. Its mid is copied from here and used in place
                    // of the table's mid column.
                    exec(
                        MainDeviceByMidQuery(
                            deviceHolder,
                            mid,
                            subDeviceLoader
                        )
                    )
                }
            }
            else -> {
                val cursor = p1 as Cursor

                // Reads at most one row: extra matches are ignored, and an empty cursor leaves the
                // holder untouched.
                if (cursor.moveToNext()) {

                    val addrsIndex = cursor.getColumnIndexOrThrow("addrs")
                    // addrs is read now but used only at the end, after the device object exists.
                    val addrs = if (cursor.isNull(addrsIndex)) null else cursor.getString(addrsIndex)

                    // A null enabled column becomes 0, while a null property column stays null as
                    // function.
                    var mainDevice = MainDevice(
                        mid = mid,
                        hid = cursor.getString(cursor.getColumnIndexOrThrow("hid")),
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

                    // The holder now refers to the same object as mainDevice, so the apply block
                    // and the later subDevices assignment both show through the holder.
                    deviceHolder.element = mainDevice

                    deviceHolder.element?.apply {
                        softVer = cursor.getString(cursor.getColumnIndexOrThrow("soft_ver")) ?: ""
                        planJson = cursor.getString(cursor.getColumnIndexOrThrow("plan_json")) ?: ""
                        portDescribe = cursor.getString(cursor.getColumnIndexOrThrow("port_describe")) ?: ""
                        soft1Ver = cursor.getString(cursor.getColumnIndexOrThrow("soft_1_ver")) ?: ""
                        paramVersion = cursor.getLong(cursor.getColumnIndexOrThrow("param_version"))
                        mac1 = cursor.getString(cursor.getColumnIndexOrThrow("mac1")) ?: ""

                        val attributeIndex = cursor.getColumnIndexOrThrow("attribute_kv")
                        val attribute = if (cursor.isNull(attributeIndex)) null else cursor.getString(attributeIndex)
                        // Null or empty JSON skips parsing and leaves attributeKv at its default;
                        // only IllegalStateException is caught, and it sets an empty list.
                        if (!(attribute == null || attribute.length == 0)) {
                            try {
                                this.attributeKv = Gson()
                                    .fromJson(
                                        attribute,
                                        `RalnoLixDBHelper$queryMainDeviceByMID$1$1$attribute$1`().type
                                    )
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                this.attributeKv = ArrayList()
                            }
                        }

                        val alertsIndex = cursor.getColumnIndexOrThrow("alerts")
                        var alerts = if (cursor.isNull(alertsIndex)) null else cursor.getString(alertsIndex)
                        // Same rule as attribute_kv: empty text skips parsing, and an
                        // IllegalStateException from Gson gives an empty list.
                        if (!(alerts == null || alerts.length == 0)) {
                            try {
                                this.alerts = Gson()
                                    .fromJson(
                                        alerts,
                                        `RalnoLixDBHelper$queryMainDeviceByMID$1$1$alert$1`().type
                                    )
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                this.alerts = ArrayList()
                            }
                        }
                    }

                    // addrs holds a JSON array of ints, for example "[3,7]" parsing to [3, 7]. No
                    // exception is caught here, so a parse error leaves the holder set but without
                    // sub-devices and escapes invoke.
                    if (!(addrs == null || addrs.isEmpty())){
                        val addrArray = Gson()
                            .fromJson<Array<Int>>(
                                addrs,
                                `RalnoLixDBHelper$queryMainDeviceByMID$1$1$ADDRs$1`().type
                            )
                        mainDevice.subDevices = subDeviceLoader.getSubDevicesByAddrs(mid, addrArray)
                    }
                }
            }
        }
    }

}
