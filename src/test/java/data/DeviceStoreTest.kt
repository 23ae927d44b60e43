package data

import android.database.sqlite.SQLiteDatabase
import app.database.DatabaseHelper
import app.database.DeviceDbManager
import app.support.AppUtils
import com.google.gson.Gson
import com.lorrotor.ralnolix.bean.MainDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The local database keeps a home's devices as the home list sends them: new ones stored, known ones updated, gone ones deleted. */
@RunWith(RobolectricTestRunner::class)
class DeviceStoreTest {
    private fun device(mid: String, name: String): MainDevice =
        Gson().fromJson(
            """{"mid":"$mid","hid":"other","did":"d$mid","iotId":"i$mid","productKey":"pk","deviceName":"n$mid","mac":"m$mid",
               "model":"HWG004WRF","name":"$name","param":"","modelCode":260,"pcode":26}""",
            MainDevice::class.java,
        )

    @Test
    fun savingAHomesDevicesStoresUpdatesAndDeletesByMid() {
        AppUtils.saveDevicesForHome("H1", arrayListOf(device("M1", "Gateway"), device("M2", "Timer")))
        val db = AppUtils.dbHelper!!
        assertEquals(listOf("Gateway", "Timer"), db.getDevicesByHid("H1").map { it.name }.sorted())

        AppUtils.saveDevicesForHome("H1", arrayListOf(device("M2", "Back timer")))

        val stored = db.getDevicesByHid("H1")
        assertEquals(listOf("M2" to "Back timer"), stored.map { it.mid to it.name })
        assertEquals("H1", stored.single().hid)
    }

    @Test
    fun aVersion3DatabaseUpgradesAndKeepsItsDevices() {
        // An older install's file: the tables as a version 3 app left them, with one device.
        val app = RuntimeEnvironment.getApplication()
        DeviceDbManager.instance = null
        AppUtils.dbHelper = null
        // A new helper replaces the shared one (unopened), so the app opens this file afresh.
        val file = app.getDatabasePath(DatabaseHelper(app, 0).databaseName)
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            mapOf(
                "MainDeviceTable" to "mid TEXT PRIMARY KEY,hid,did,iot_id,p_key,d_name,p_code,model,name,receive_channel,mac,enabled,property,soft_ver,param,style,addrs",
                "SubDeviceTable" to "mid,did,address,p_code,name,model,soft_ver,port_num,desc,param,style,func",
                "UserInfoTable" to "uid,nickname,area_code,email,phone,photo,iso_code,language,notice,app_config,agree_ver,iot_id,product_key,device_name,device_secret",
                "HomeInfoTable" to "hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,main_ids,rooms",
                "EventTable" to "eid,uid,mid,address,port,rule,did,device_name,code,time,timezone,timestamp,param",
                "NoticeTable" to "nid",
            ).forEach { (table, columns) -> db.execSQL("CREATE TABLE $table ($columns)") }
            db.execSQL("INSERT INTO MainDeviceTable VALUES ('M1','H1','dM1','iM1','pk','nM1',26,'HWG004WRF','Gateway',1,'mM1',1,'','1.0','','','')")
            db.version = 3
        }

        assertEquals(listOf("M1" to "Gateway"), AppUtils.getDevicesByHid("H1")!!.map { it.mid to it.name })
    }
}
