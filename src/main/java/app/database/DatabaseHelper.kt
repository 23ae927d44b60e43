/*
 * Opens one of two SQLite databases through Anko's ManagedSQLiteOpenHelper and keeps its schema
 * current. Kind 1 maps to Country.db at version 8; every other kind maps to a file named by
 * platform and login region, at version 19. The platform helper runs onCreate on an empty database
 * and onUpgrade when the stored version is lower, each inside one transaction, so a step that
 * throws undoes the whole upgrade and the same upgrade runs again on the next open. onUpgrade
 * walks the stored version forward one step at a time, and most steps rebuild a table by rename,
 * create, copy and drop. The country steps also fill new per-language name columns from JSON
 * assets.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import app.log.LogTag
import app.sync.DatabaseLock
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Country
import com.google.gson.Gson
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo2$deList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo4$frList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo4$itList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo4$esList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo5$huList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo5$nlList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo5$plList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo5$czList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo5$skList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo6$ruList$1`
import com.lorrotor.ralnolix.db.`CountryOpenHelper$updateCountryTableTo7$twList$1`
import java.io.BufferedReader
import java.io.InputStreamReader

// kind 1 opens the country database, any other kind opens the app database
class DatabaseHelper(context: Context, private val kind: Int) :
    ManagedSQLiteOpenHelper(
        context,
        if (kind == 1) "Country.db" else databaseName(),
        null,
        if (kind == 1) 8 else 19
    ) {
    // the Context for the country database, the log tag otherwise
    private val tag: Any = if (kind == 1) context else DatabaseHelper::class.java.simpleName

    /**
     * Runs after the superclass constructor, so the file name and version are already fixed when
     * instance is set. Each new helper whose kind is not 1 replaces the one stored before it in
     * the companion. Kind 1 helpers never change instance.
     */
    init {
        if (kind != 1) {
            instance = this
        }
    }

    private fun onPrepare(database: SQLiteDatabase?) {
    }

    /**
     * The platform calls this only for a database with no schema yet, and then sets the version
     * directly, so a new kind 0 database never runs onUpgrade. The six tables built here have the
     * same column sets that the upgrade chain ends with. Only kind 0 builds anything; every other
     * kind returns at once and leaves the database as it was.
     */
    override fun onCreate(database: SQLiteDatabase) {
        // kind is copied into a local, and 0 is the only value that gets past the next check.
        val i: Int = kind
        if (i != 0) {
            return
        }
        // For kind 0, tag holds the class's simple name, so this cast succeeds. The message is a
        // fixed debug marker.
        Logger2.logDebug(
            tag as String,
            "################数据库只能创建一次##################"
        )
        // With ifNotExists false, Anko issues a plain CREATE TABLE, which would fail if the table
        // already existed; that cannot happen on the empty database onCreate receives. uid is the
        // primary key, so a second insert with the same uid is rejected.
        database.createTable(
            "UserInfoTable", false,
            Pair("uid", TEXT.plus(PRIMARY_KEY)),
            Pair("nickname", TEXT),
            Pair("area_code", TEXT),
            Pair("email", TEXT),
            Pair("tmp_email", TEXT),
            Pair("phone", TEXT),
            Pair("photo", TEXT),
            Pair("iso_code", TEXT),
            Pair("language", TEXT),
            Pair("notice", INTEGER),
            Pair("app_config", TEXT),
            Pair("agree_ver", TEXT),
            Pair("iot_id", TEXT),
            Pair("product_key", TEXT),
            Pair("device_name", TEXT),
            Pair("device_secret", TEXT),
            Pair("log", INTEGER)
        )
        // HomeInfoTable declares no primary key, so nothing in the schema stops two rows from
        // sharing an hid. Its columns match the table that step 18 leaves behind.
        database.createTable(
            "HomeInfoTable", false,
            Pair("hid", TEXT),
            Pair("uid", INTEGER),
            Pair("param_ver", INTEGER),
            Pair("home_name", TEXT),
            Pair("owner", INTEGER),
            Pair("right_code", INTEGER),
            Pair("timezone", TEXT),
            Pair("tz_min", INTEGER),
            Pair("dst_time", TEXT),
            Pair("latitude", INTEGER),
            Pair("longitude", INTEGER),
            Pair("address", TEXT),
            Pair("unit", TEXT),
            Pair("currency", INTEGER),
            Pair("rooms", TEXT),
            Pair("info_param", TEXT),
            Pair("config", TEXT)
        )
        // mid is the primary key here and in every MainDeviceTable rebuild in onUpgrade. A copy
        // from the old table therefore never meets duplicate mids. This column list matches the
        // table that step 17 leaves behind.
        database.createTable(
            "MainDeviceTable", false,
            Pair("mid", TEXT.plus(PRIMARY_KEY)),
            Pair("hid", TEXT),
            Pair("did", TEXT),
            Pair("iot_id", TEXT),
            Pair("p_key", INTEGER),
            Pair("d_name", TEXT),
            Pair("p_code", INTEGER),
            Pair("model_code", INTEGER),
            Pair("model", TEXT),
            Pair("customer_model", TEXT),
            Pair("name", TEXT),
            Pair("receive_channel", INTEGER),
            Pair("mac", TEXT),
            Pair("enabled", INTEGER),
            Pair("property", TEXT),
            Pair("soft_ver", TEXT),
            Pair("param", TEXT),
            Pair("style", TEXT),
            Pair("addrs", TEXT),
            Pair("create_time", INTEGER),
            Pair("port_describe", TEXT),
            Pair("attribute_kv", TEXT),
            Pair("plan_json", TEXT),
            Pair("alerts", TEXT),
            Pair("soft_1_ver", TEXT),
            Pair("param_version", INTEGER),
            Pair("mac1", TEXT)
        )
        // SubDeviceTable has no primary key. A sub device is tied to its main device only by the
        // mid text, and no foreign key enforces that link. The columns match the table that step
        // 16 leaves behind.
        database.createTable(
            "SubDeviceTable", false,
            Pair("sid", TEXT),
            Pair("mid", TEXT),
            Pair("did", TEXT),
            Pair("address", INTEGER),
            Pair("p_code", INTEGER),
            Pair("model_code", INTEGER),
            Pair("name", TEXT),
            Pair("model", TEXT),
            Pair("customer_model", TEXT),
            Pair("soft_ver", TEXT),
            Pair("port_num", INTEGER),
            Pair("desc", TEXT),
            Pair("param", TEXT),
            Pair("style", TEXT),
            Pair("func", TEXT),
            Pair("alert", TEXT),
            Pair("mac", TEXT),
            Pair("param_version", INTEGER),
            Pair("attribute_kv", TEXT),
            Pair("plan_json", TEXT),
            Pair("enabled", INTEGER)
        )
        // These are the same 14 columns that step 7 creates, in a different order. Here time is
        // declared TEXT, while step 7 declares it INTEGER, so SQLite gives the column text
        // affinity here and integer affinity in a database that went through step 7.
        database.createTable(
            "EventTable", false,
            Pair("eid", TEXT),
            Pair("sid", TEXT),
            Pair("uid", TEXT),
            Pair("mid", TEXT),
            Pair("address", INTEGER),
            Pair("port", INTEGER),
            Pair("did", TEXT),
            Pair("device_name", TEXT),
            Pair("rule", TEXT),
            Pair("code", INTEGER),
            Pair("time", TEXT),
            Pair("timezone", TEXT),
            Pair("timestamp", INTEGER),
            Pair("param", TEXT)
        )
        // eid is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ascending ids and never
        // reuses one, even after rows are deleted. Inserts leave eid out. Step 9 creates the same
        // table for older app databases.
        database.createTable(
            "BleDeviceEvent", false,
            Pair("eid", INTEGER.plus(PRIMARY_KEY).plus(AUTOINCREMENT)),
            Pair("eno", INTEGER),
            Pair("hid", TEXT),
            Pair("mid", TEXT),
            Pair("did", TEXT),
            Pair("sid", TEXT),
            Pair("address", INTEGER),
            Pair("event_code", INTEGER),
            Pair("event_time", TEXT),
            Pair("event_port", INTEGER),
            Pair("event_param", TEXT)
        )
    }

    // each step migrates one version further until the current one is reached
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // message collects JSON text only in the country branch; the app branch never reads it.
        var message: String
        // Dispatches on kind. 0 runs the app chain, and any other value runs the country chain,
        // which reads tag as a Context.
        when(kind){
            0 ->{
                // Logs both versions at error level on every app upgrade, for example
                // oldVersion==16,newVersion==19.
                Log.e(tag as String, "onUpgrade:oldVersion==$oldVersion,newVersion==$newVersion",)
                // oldVer is a running copy. Each step that matches increments it, so the next if
                // sees the next version. Starting at 16 runs steps 16, 17 and 18 in that order;
                // starting at 1 runs all eighteen. Each step depends on the columns left by the
                // one before, so the order must stay as it is.
                var oldVer = oldVersion
                // Version 1 to 2 rebuilds both device tables. Every existing MainDeviceTable row
                // gets an empty property, and every SubDeviceTable row gets empty style and func.
                if (oldVer == 1) {
                    // Renaming first frees the table name for the new table and keeps the old rows
                    // readable for the copy. This rebuild also lets a step drop or place columns,
                    // which ALTER TABLE ADD COLUMN cannot do.
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    // IF NOT EXISTS has no effect here, because the rename has just freed the
                    // name. The columns listed are the version 2 shape of MainDeviceTable.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                addrs TEXT\n" +
                                "                );"
                    )
                    // INSERT ... SELECT pairs columns by their position in the two lists, not by
                    // name. The thirteenth target, property, receives the literal ''. A row with
                    // mid 'a' and property 'x' comes out with mid 'a' and property ''.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model,name,receive_channel,mac,enabled,property,soft_ver,param,addrs)select mid,hid,did,iot_id,p_key,d_name,p_code,model,name,receive_channel,mac,enabled,'',soft_ver,param,addrs from MainDeviceTable_temp")
                    // The drop must come after the copy. If the copy throws, the enclosing
                    // transaction rolls back the rename as well, and the old table survives under
                    // its own name.
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    // SubDeviceTable goes through the same four statements. Each _temp table is
                    // dropped inside its own step, so later steps can rename into the same name
                    // again.
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT\n" +
                                "                );"
                    )
                    // The last two targets, style and func, receive '' for every copied row. The
                    // other ten columns keep their stored values.
                    database.execSQL("insert into SubDeviceTable(mid,did,address,p_code,name,model,soft_ver,port_num,desc,param,style,func)select mid,did,address,p_code,name,model,soft_ver,port_num,desc,param,'','' from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    // Raising oldVer to 2 lets the next block run in this same call.
                    oldVer++
                }
                // Version 2 to 3 rebuilds MainDeviceTable with a style column between param and
                // addrs. SubDeviceTable is left alone.
                if (oldVer == 2) {
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    // property is no longer filled with '' here. From this step on it is copied
                    // from the old table.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT\n" +
                                "                );"
                    )
                    // The target list puts style before param, while the table declares param
                    // first. Because pairing goes by position, the '' in fifteenth place lands in
                    // style, and param, sixteenth in both lists, keeps its old value.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs)select mid,hid,did,iot_id,p_key,d_name,p_code,model,name,receive_channel,mac,enabled,property,soft_ver,'',param,addrs from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    // oldVer now reads 3, so the model_code rebuild below runs next.
                    oldVer++
                }
                // Rebuilds both device tables with model_code after p_code. Existing rows in both
                // tables keep their values and get a null model_code.
                if (oldVer == 3) {
                    // This uses the same rename, create, copy and drop order as step 1, first for
                    // MainDeviceTable and then for SubDeviceTable.
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT\n" +
                                "                );"
                    )
                    // NULL, not '', fills the eighth target, model_code. Rows that existed before
                    // version 4 therefore read back null for model_code until something writes a
                    // value.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs)select mid,hid,did,iot_id,p_key,d_name,p_code,NULL,model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    // The SubDeviceTable_temp created here is gone again before step 4 renames
                    // SubDeviceTable a second time.
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT\n" +
                                "                );"
                    )
                    // model_code is fifth in both lists, after p_code, and receives NULL. style
                    // and func, emptied in step 1, are now copied as they are.
                    database.execSQL("insert into SubDeviceTable(mid,did,address,p_code,model_code,name,model,soft_ver,port_num,desc,param,style,func)select mid,did,address,p_code,NULL,name,model,soft_ver,port_num,desc,param,style,func from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    oldVer++
                }
                // Version 4 to 5 changes only SubDeviceTable, adding alert at the end.
                // MainDeviceTable is untouched.
                if (oldVer == 4) {
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT\n" +
                                "                );"
                    )
                    // alert receives '' for copied rows. model_code is copied, so rows that came
                    // through step 3 still hold null.
                    database.execSQL("insert into SubDeviceTable(mid,did,address,p_code,model_code,name,model,soft_ver,port_num,desc,param,style,func,alert)select mid,did,address,p_code,model_code,name,model,soft_ver,port_num,desc,param,style,func,'' from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    oldVer++
                }
                // Version 5 to 6 adds customer_model right after model in both device tables, as
                // '' for existing rows.
                if (oldVer == 5) {
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT\n" +
                                "                );"
                    )
                    // The '' is tenth in both the target list and the select list, so it lands in
                    // customer_model. Every other main-device column is copied.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs)select mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,'',name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT\n" +
                                "                );"
                    )
                    // customer_model is eighth in both lists (mid, did, address, p_code,
                    // model_code, name, model, customer_model), so only that column starts empty.
                    database.execSQL("insert into SubDeviceTable(mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert)select mid,did,address,p_code,model_code,name,model,'',soft_ver,port_num,desc,param,style,func,alert from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    oldVer++
                }
                // Version 6 to 7 rebuilds HomeInfoTable with main_ids before rooms. The copy reads
                // main_ids from the old table, so a version 6 database needs that column. Without
                // it the SELECT throws and the whole upgrade rolls back.
                if (oldVer == 6) {
                    database.execSQL("ALTER TABLE HomeInfoTable RENAME TO HomeInfoTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS HomeInfoTable (\n" +
                                "            hid TEXT,\n" +
                                "            uid INTEGER,\n" +
                                "            param_ver INTEGER,\n" +
                                "            home_name TEXT,\n" +
                                "            owner INTEGER,\n" +
                                "            right_code INTEGER,\n" +
                                "            timezone TEXT,\n" +
                                "            tz_min INTEGER,\n" +
                                "            dst_time TEXT,\n" +
                                "            latitude INTEGER,\n" +
                                "            longitude INTEGER,\n" +
                                "            address TEXT,\n" +
                                "            unit TEXT,\n" +
                                "            currency INTEGER,\n" +
                                "            main_ids TEXT,\n" +
                                "            rooms TEXT\n" +
                                "            );"
                    )
                    // currency is set to 0 for every home instead of being copied. All other
                    // columns, main_ids included, keep their stored values.
                    database.execSQL("insert into HomeInfoTable(hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,main_ids,rooms)select hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,0,main_ids,rooms from HomeInfoTable_temp")
                    database.execSQL("DROP TABLE HomeInfoTable_temp")
                    oldVer++
                }
                // Version 7 to 8 touches four tables: it drops NoticeTable, removes main_ids from
                // HomeInfoTable, and adds sid to SubDeviceTable and EventTable.
                if (oldVer == 7) {
                    // This is a plain DROP TABLE with no IF EXISTS, so a version 7 database needs
                    // NoticeTable to be present. If it is missing, the statement throws and
                    // nothing from this upgrade is kept.
                    database.execSQL("DROP TABLE NoticeTable")
                    database.execSQL("ALTER TABLE HomeInfoTable RENAME TO HomeInfoTable_temp")
                    // The new HomeInfoTable has no main_ids column. The copy below does not select
                    // it, so its values are lost once HomeInfoTable_temp is dropped.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS HomeInfoTable (\n" +
                                "                hid TEXT,\n" +
                                "                uid INTEGER,\n" +
                                "                param_ver INTEGER,\n" +
                                "                home_name TEXT,\n" +
                                "                owner INTEGER,\n" +
                                "                right_code INTEGER,\n" +
                                "                timezone TEXT,\n" +
                                "                tz_min INTEGER,\n" +
                                "                dst_time TEXT,\n" +
                                "                latitude INTEGER,\n" +
                                "                longitude INTEGER,\n" +
                                "                address TEXT,\n" +
                                "                unit TEXT,\n" +
                                "                currency INTEGER,\n" +
                                "                rooms TEXT\n" +
                                "                );"
                    )
                    // Every remaining column is copied to the column of the same name, so removing
                    // main_ids is this rebuild's only effect.
                    database.execSQL("insert into HomeInfoTable(hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,rooms)select hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,rooms from HomeInfoTable_temp")
                    database.execSQL("DROP TABLE HomeInfoTable_temp")
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    // sid becomes the first column of SubDeviceTable.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                sid TEXT,\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT\n" +
                                "                );"
                    )
                    // Every existing sub-device row gets the same empty sid. Nothing in this step
                    // derives sid from any other column.
                    database.execSQL("insert into SubDeviceTable(sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert)select '',mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    database.execSQL("ALTER TABLE EventTable RENAME TO EventTable_temp")
                    // EventTable gets sid after mid and now declares time as INTEGER.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS EventTable (\n" +
                                "                eid TEXT,\n" +
                                "                uid TEXT,\n" +
                                "                mid TEXT,\n" +
                                "                sid TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                port INTEGER,\n" +
                                "                rule TEXT,\n" +
                                "                did TEXT,\n" +
                                "                device_name TEXT,\n" +
                                "                code INTEGER,\n" +
                                "                time INTEGER,\n" +
                                "                timezone TEXT,\n" +
                                "                timestamp INTEGER,\n" +
                                "                param TEXT\n" +
                                "                );"
                    )
                    // sid is fourth in both lists and receives ''. The rest of each event row,
                    // time included, is copied from EventTable_temp.
                    database.execSQL("insert into EventTable(eid,uid,mid,sid,address,port,rule,did,device_name,code,time,timezone,timestamp,param)select eid,uid,mid,'',address,port,rule,did,device_name,code,time,timezone,timestamp,param from EventTable_temp")
                    database.execSQL("DROP TABLE EventTable_temp")
                    oldVer++
                }
                // Version 8 to 9 adds info_param at the end of HomeInfoTable, as '' for existing
                // homes.
                if (oldVer == 8) {
                    database.execSQL("ALTER TABLE HomeInfoTable RENAME TO HomeInfoTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS HomeInfoTable (\n" +
                                "                hid TEXT,\n" +
                                "                uid INTEGER,\n" +
                                "                param_ver INTEGER,\n" +
                                "                home_name TEXT,\n" +
                                "                owner INTEGER,\n" +
                                "                right_code INTEGER,\n" +
                                "                timezone TEXT,\n" +
                                "                tz_min INTEGER,\n" +
                                "                dst_time TEXT,\n" +
                                "                latitude INTEGER,\n" +
                                "                longitude INTEGER,\n" +
                                "                address TEXT,\n" +
                                "                unit TEXT,\n" +
                                "                currency INTEGER,\n" +
                                "                rooms TEXT,\n" +
                                "                info_param TEXT\n" +
                                "                );"
                    )
                    // The sixteenth value, '', goes to info_param. currency, forced to 0 in step
                    // 6, is now copied as it stands.
                    database.execSQL("insert into HomeInfoTable(hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,rooms,info_param)select hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,rooms,'' from HomeInfoTable_temp")
                    database.execSQL("DROP TABLE HomeInfoTable_temp")
                    oldVer++
                }
                // Version 9 to 10 adds mac and param_version to SubDeviceTable and creates
                // BleDeviceEvent.
                if (oldVer == 9) {
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                sid TEXT,\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT,\n" +
                                "                mac TEXT,\n" +
                                "                param_version INTEGER\n" +
                                "                );"
                    )
                    // Existing sub devices get mac '' and param_version -1. Step 17 later gives
                    // existing main devices param_version 0, so rows that predate those steps
                    // carry different defaults in the two tables.
                    database.execSQL("insert into SubDeviceTable(sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version) select sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,'',-1 from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    // Created with ifNotExists false, so this step needs a version 9 database that
                    // does not yet have BleDeviceEvent. The columns are identical to the ones
                    // onCreate uses.
                    database.createTable(
                        "BleDeviceEvent", false,
                        Pair(
                            "eid",
                            INTEGER.plus(PRIMARY_KEY)
                                .plus(AUTOINCREMENT)
                        ),
                        Pair("eno", INTEGER),
                        Pair("hid", TEXT),
                        Pair("mid", TEXT),
                        Pair("did", TEXT),
                        Pair("sid", TEXT),
                        Pair("address", INTEGER),
                        Pair("event_code", INTEGER),
                        Pair("event_time", TEXT),
                        Pair("event_port", INTEGER),
                        Pair("event_param", TEXT)
                    )
                    // After this step, BleDeviceEvent exists in every database at version 10 or
                    // later, whether it was created here or in onCreate.
                    oldVer++
                }
                // Version 10 to 11 adds attribute_kv at the end of SubDeviceTable, as '' for
                // existing rows.
                if (oldVer == 10) {
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                sid TEXT,\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT,\n" +
                                "                mac TEXT,\n" +
                                "                param_version INTEGER,\n" +
                                "                attribute_kv TEXT\n" +
                                "                );"
                    )
                    // mac and param_version from step 9 are copied, so the -1 default survives in
                    // rows that were never updated.
                    database.execSQL("insert into SubDeviceTable(sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version,attribute_kv) select sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version,'' from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    oldVer++
                }
                // Version 11 to 12 rebuilds UserInfoTable with log at the end. In this rebuild uid
                // is declared as plain TEXT, without the PRIMARY KEY that onCreate gives it.
                if (oldVer == 11) {
                    database.execSQL("ALTER TABLE UserInfoTable RENAME TO UserInfoTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS UserInfoTable (\n" +
                                "                uid TEXT,\n" +
                                "                nickname TEXT,\n" +
                                "                area_code TEXT,\n" +
                                "                email TEXT,\n" +
                                "                phone TEXT,\n" +
                                "                photo TEXT,\n" +
                                "                iso_code TEXT,\n" +
                                "                language TEXT,\n" +
                                "                notice INTEGER,\n" +
                                "                app_config TEXT,\n" +
                                "                agree_ver TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                product_key TEXT,\n" +
                                "                device_name TEXT,\n" +
                                "                device_secret TEXT,\n" +
                                "                log INTEGER\n" +
                                "                );"
                    )
                    // log is declared INTEGER but receives the literal ''. SQLite keeps an empty
                    // string as a text value even under integer affinity, because it does not look
                    // like a number.
                    database.execSQL("insert into UserInfoTable(uid,nickname,area_code,email,phone,photo,iso_code,language,notice,app_config,agree_ver,iot_id,product_key,device_name,device_secret,log) select uid,nickname,area_code,email,phone,photo,iso_code,language,notice,app_config,agree_ver,iot_id,product_key,device_name,device_secret,'' from UserInfoTable_temp")
                    database.execSQL("DROP TABLE UserInfoTable_temp")
                    oldVer++
                }
                // Version 12 to 13 adds create_time at the end of MainDeviceTable, as 0 for
                // existing devices.
                if (oldVer == 12) {
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT,\n" +
                                "                create_time INTEGER\n" +
                                "                );"
                    )
                    // create_time is twentieth in both lists, so every device that existed before
                    // version 13 reads back create_time 0.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time)select mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,0 from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    oldVer++
                }
                // Version 13 to 14 adds plan_json at the end of SubDeviceTable.
                if (oldVer == 13) {
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                sid TEXT,\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT,\n" +
                                "                mac TEXT,\n" +
                                "                param_version INTEGER,\n" +
                                "                attribute_kv TEXT,\n" +
                                "                plan_json TEXT\n" +
                                "                );"
                    )
                    // plan_json receives ''. attribute_kv, added in step 10, is copied.
                    database.execSQL("insert into SubDeviceTable(sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version,attribute_kv,plan_json)select sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version,attribute_kv,'' from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    oldVer++
                }
                // Adds port_describe, attribute_kv and plan_json to MainDeviceTable, all empty for
                // existing rows. create_time is copied from _temp.
                if (oldVer == 14) {
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT,\n" +
                                "                create_time INTEGER,\n" +
                                "                port_describe TEXT,\n" +
                                "                attribute_kv TEXT,\n" +
                                "                plan_json TEXT\n" +
                                "                );"
                    )
                    // The three trailing '' literals go to port_describe, attribute_kv and
                    // plan_json, in that order.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time,port_describe,attribute_kv,plan_json)select mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time,'','','' from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    oldVer++
                }
                // Version 15 to 16 adds tmp_email right after email in UserInfoTable.
                if (oldVer == 15) {
                    database.execSQL("ALTER TABLE UserInfoTable RENAME TO UserInfoTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS UserInfoTable (\n" +
                                "                uid TEXT,\n" +
                                "                nickname TEXT,\n" +
                                "                area_code TEXT,\n" +
                                "                email TEXT,\n" +
                                "                tmp_email TEXT,\n" +
                                "                phone TEXT,\n" +
                                "                photo TEXT,\n" +
                                "                iso_code TEXT,\n" +
                                "                language TEXT,\n" +
                                "                notice INTEGER,\n" +
                                "                app_config TEXT,\n" +
                                "                agree_ver TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                product_key TEXT,\n" +
                                "                device_name TEXT,\n" +
                                "                device_secret TEXT,\n" +
                                "                log INTEGER\n" +
                                "                );"
                    )
                    // tmp_email is fifth in both lists and receives ''. log is copied now, so a ''
                    // stored by step 11 stays as it is.
                    database.execSQL("insert into UserInfoTable(uid,nickname,area_code,email,tmp_email,phone,photo,iso_code,language,notice,app_config,agree_ver,iot_id,product_key,device_name,device_secret,log) select uid,nickname,area_code,email,'',phone,photo,iso_code,language,notice,app_config,agree_ver,iot_id,product_key,device_name,device_secret,log from UserInfoTable_temp")
                    database.execSQL("DROP TABLE UserInfoTable_temp")
                    oldVer++
                }
                // Version 16 to 17 adds alerts and soft_1_ver to MainDeviceTable and enabled to
                // SubDeviceTable.
                if (oldVer == 16) {
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT,\n" +
                                "                create_time INTEGER,\n" +
                                "                port_describe TEXT,\n" +
                                "                attribute_kv TEXT,\n" +
                                "                plan_json TEXT,\n" +
                                "                alerts TEXT,\n" +
                                "                soft_1_ver TEXT\n" +
                                "                );"
                    )
                    // alerts and soft_1_ver receive '' for existing devices. SQLite ignores the
                    // spaces inside the target list.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time,port_describe,attribute_kv,plan_json, alerts, soft_1_ver)select mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time,port_describe,attribute_kv,plan_json,'','' from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    database.execSQL("ALTER TABLE SubDeviceTable RENAME TO SubDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS SubDeviceTable (\n" +
                                "                sid TEXT,\n" +
                                "                mid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                address INTEGER,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                name TEXT,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                port_num INTEGER,\n" +
                                "                desc TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                func TEXT,\n" +
                                "                alert TEXT,\n" +
                                "                mac TEXT,\n" +
                                "                param_version INTEGER,\n" +
                                "                attribute_kv TEXT,\n" +
                                "                plan_json TEXT,\n" +
                                "                enabled INTEGER\n" +
                                "                );"
                    )
                    // The last value, 1, goes to enabled, so every sub device that predates
                    // version 17 reads back enabled 1.
                    database.execSQL("insert into SubDeviceTable(sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version,attribute_kv,plan_json,enabled)select sid,mid,did,address,p_code,model_code,name,model,customer_model,soft_ver,port_num,desc,param,style,func,alert,mac,param_version,attribute_kv,plan_json,1 from SubDeviceTable_temp")
                    database.execSQL("DROP TABLE SubDeviceTable_temp")
                    oldVer++
                }
                // Adds param_version and mac1 to MainDeviceTable. Existing rows get param_version
                // 0 and an empty mac1. soft_1_ver is copied from _temp.
                if (oldVer == 17) {
                    database.execSQL("ALTER TABLE MainDeviceTable RENAME TO MainDeviceTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS MainDeviceTable (\n" +
                                "                mid TEXT PRIMARY KEY,\n" +
                                "                hid TEXT,\n" +
                                "                did TEXT,\n" +
                                "                iot_id TEXT,\n" +
                                "                p_key INTEGER,\n" +
                                "                d_name TEXT,\n" +
                                "                p_code INTEGER,\n" +
                                "                model_code INTEGER,\n" +
                                "                model TEXT,\n" +
                                "                customer_model TEXT,\n" +
                                "                name TEXT,\n" +
                                "                receive_channel INTEGER,\n" +
                                "                mac TEXT,\n" +
                                "                enabled INTEGER,\n" +
                                "                property TEXT,\n" +
                                "                soft_ver TEXT,\n" +
                                "                param TEXT,\n" +
                                "                style TEXT,\n" +
                                "                addrs TEXT,\n" +
                                "                create_time INTEGER,\n" +
                                "                port_describe TEXT,\n" +
                                "                attribute_kv TEXT,\n" +
                                "                plan_json TEXT,\n" +
                                "                alerts TEXT,\n" +
                                "                soft_1_ver TEXT,\n" +
                                "                param_version INTEGER,\n" +
                                "                mac1 TEXT\n" +
                                "                );"
                    )
                    // 0 and '' are the last two values, and they land on param_version and mac1.
                    database.execSQL("insert into MainDeviceTable(mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time,port_describe,attribute_kv,plan_json, alerts, soft_1_ver,param_version, mac1)select mid,hid,did,iot_id,p_key,d_name,p_code,model_code,model,customer_model,name,receive_channel,mac,enabled,property,soft_ver,style,param,addrs,create_time,port_describe,attribute_kv,plan_json,alerts,soft_1_ver,0,'' from MainDeviceTable_temp")
                    database.execSQL("DROP TABLE MainDeviceTable_temp")
                    oldVer++
                }
                // Version 18 to 19 adds config at the end of HomeInfoTable. This is the last app
                // step and does not increment oldVer, so any step added after it needs that
                // increment added here first.
                if (oldVer == 18) {
                    database.execSQL("ALTER TABLE HomeInfoTable RENAME TO HomeInfoTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS HomeInfoTable (\n" +
                                "                hid TEXT,\n" +
                                "                uid INTEGER,\n" +
                                "                param_ver INTEGER,\n" +
                                "                home_name TEXT,\n" +
                                "                owner INTEGER,\n" +
                                "                right_code INTEGER,\n" +
                                "                timezone TEXT,\n" +
                                "                tz_min INTEGER,\n" +
                                "                dst_time TEXT,\n" +
                                "                latitude INTEGER,\n" +
                                "                longitude INTEGER,\n" +
                                "                address TEXT,\n" +
                                "                unit TEXT,\n" +
                                "                currency INTEGER,\n" +
                                "                rooms TEXT,\n" +
                                "                info_param TEXT,\n" +
                                "                config TEXT\n" +
                                "                );"
                    )
                    // config receives the quoted text '0', so it is stored as text in a TEXT
                    // column, not as the number 0.
                    database.execSQL("insert into HomeInfoTable(hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,rooms,info_param,config)select hid,uid,param_ver,home_name,owner,right_code,timezone,tz_min,dst_time,latitude,longitude,address,unit,currency,rooms,info_param, '0' from HomeInfoTable_temp")
                    database.execSQL("DROP TABLE HomeInfoTable_temp")
                }
            }
            else ->{
                // Only kind 1 stores a Context in tag, so this branch relies on the helper having
                // been built with kind 1. The Context is needed to open the JSON assets.
                val context = tag as Context
                // The country chain runs the same way as the app chain. Country.db at version 1
                // runs all seven steps up to 8; at version 6 it runs only the last two.
                var oldVer = oldVersion
                // message holds one asset's text at a time and is set back to "" before each new
                // asset is read.
                message = ""
                // Version 1 to 2 adds area_name_de to CountryTable and fills it from
                // country_de.json.
                if (oldVer == 1) {
                    // The log tag and message here are fixed strings and do not use tag.
                    Logger2.logDebug("CountryOpenHelper", "updateCountryTableTo2")
                    database.execSQL("ALTER TABLE CountryTable RENAME TO CountryTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CountryTable (\n" +
                                "                iso_code TEXT PRIMARY KEY,\n" +
                                "                domain_abbreviation TEXT,\n" +
                                "                code TEXT,\n" +
                                "                pinyin TEXT,\n" +
                                "                area_name_en TEXT,\n" +
                                "                area_name_cn TEXT,\n" +
                                "                area_name_de TEXT\n" +
                                "                );"
                    )
                    // area_name_de starts as '' for every country. The update loop below
                    // overwrites it only where the asset lists that iso_code.
                    database.execSQL("insert into CountryTable(iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de)select iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,'' from CountryTable_temp")
                    database.execSQL("DROP TABLE CountryTable_temp")
                    // The asset is opened through the Context's AssetManager. A missing file
                    // throws an IOException, which aborts the upgrade transaction.
                    // InputStreamReader without a charset uses the platform default, which is
                    // UTF-8 on Android.
                    val inputStreamReader =
                        InputStreamReader(context.getAssets().open("country_de.json"))
                    val bufferedReader = BufferedReader(inputStreamReader)
                    // readLine strips line breaks, so the lines are joined with nothing between
                    // them. JSON uses line breaks only as whitespace, so the joined text parses
                    // the same way.
                    while (true) {
                        val readLine = bufferedReader.readLine()
                        if (readLine == null) {
                            break
                        }
                        message += readLine
                    }
                    // Gson needs the full generic type to build an ArrayList<Country>, and the
                    // imported class's type property supplies it. Text that is not a JSON array
                    // makes fromJson throw. An empty file makes it return null, and the iterator
                    // call on that null then throws.
                    val deEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo2$deList$1`().type
                    ).iterator()
                    // Each parsed entry becomes one UPDATE keyed by iso_code. An entry with no
                    // matching row changes nothing and inserts nothing. If the file lists the same
                    // iso_code twice, the later name wins.
                    while (deEntries.hasNext()) {
                        val country = deEntries.next()
                        // The ? placeholder binds isoCode as an argument instead of splicing it
                        // into the SQL. A null isoCode makes the bind throw.
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                // areaName is written as is, and a null areaName stores SQL NULL
                                // in place of the ''.
                                put("area_name_de", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    // The readers are closed only after every entry is written. Closing the
                    // BufferedReader also closes the wrapped reader, so the second close does
                    // nothing more.
                    inputStreamReader.close()
                    bufferedReader.close()
                    // Raising oldVer to 2 lets the timezone step run in this same call.
                    oldVer++
                }
                // Version 2 to 3 rebuilds TimezoneTable with zone_name as the primary key next to
                // country_code. No asset is read in this step.
                if (oldVer == 2) {
                    Logger2.logDebug("CountryOpenHelper", "updateTimezoneTableTo3")
                    database.execSQL("ALTER TABLE TimezoneTable RENAME TO TimezoneTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS TimezoneTable (\n" +
                                "                zone_name TEXT PRIMARY KEY,\n" +
                                "                country_code TEXT\n" +
                                "                );"
                    )
                    // zone_name is now a primary key. If the old table held the same zone_name
                    // twice, this insert fails a UNIQUE constraint and the whole country upgrade
                    // rolls back.
                    database.execSQL("insert into TimezoneTable(zone_name,country_code)select zone_name,country_code from TimezoneTable_temp")
                    database.execSQL("DROP TABLE TimezoneTable_temp")
                    oldVer++
                }
                // Version 3 to 4 adds three name columns and fills each from its own asset, in the
                // order fr, it, es.
                if (oldVer == 3) {
                    Logger2.logDebug("CountryOpenHelper", "updateCountryTableTo4")
                    database.execSQL("ALTER TABLE CountryTable RENAME TO CountryTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CountryTable (\n" +
                                "                iso_code TEXT PRIMARY KEY,\n" +
                                "                domain_abbreviation TEXT,\n" +
                                "                code TEXT,\n" +
                                "                pinyin TEXT,\n" +
                                "                area_name_en TEXT,\n" +
                                "                area_name_cn TEXT,\n" +
                                "                area_name_de TEXT,\n" +
                                "                area_name_fr TEXT,\n" +
                                "                area_name_it TEXT,\n" +
                                "                area_name_es TEXT\n" +
                                "                );"
                    )
                    // The three new columns start as '' for every row, so a country missing from
                    // one asset keeps '' in that column.
                    database.execSQL("insert into CountryTable(iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es)select iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de, '', '', '' from CountryTable_temp")
                    database.execSQL("DROP TABLE CountryTable_temp")
                    // This reset keeps the de text from step 1 out of the buffer when both steps
                    // run in one call; two JSON arrays joined together would not parse.
                    message = ""
                    val inputStreamReader2 =
                        InputStreamReader(context.getAssets().open("country_fr.json"))
                    val bufferedReader2 = BufferedReader(inputStreamReader2)
                    while (true) {
                        val readLine2 = bufferedReader2.readLine()
                        if (readLine2 == null) {
                            break
                        }
                        message += readLine2
                    }
                    // This is the same parse as in step 1; only the target column differs.
                    val frEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo4$frList$1`().type
                    ).iterator()
                    while (frEntries.hasNext()) {
                        val country = frEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_fr", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader2.close()
                    bufferedReader2.close()
                    // Reset again so the it asset is parsed on its own.
                    message = ""
                    val inputStreamReader3 =
                        InputStreamReader(context.getAssets().open("country_it.json"))
                    val bufferedReader3 = BufferedReader(inputStreamReader3)
                    while (true) {
                        val readLine3 = bufferedReader3.readLine()
                        if (readLine3 == null) {
                            break
                        }
                        message += readLine3
                    }
                    val itEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo4$itList$1`().type
                    ).iterator()
                    while (itEntries.hasNext()) {
                        val country = itEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_it", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader3.close()
                    bufferedReader3.close()
                    // Reset so the es asset does not follow the it text in the buffer.
                    message = ""
                    val inputStreamReader4 =
                        InputStreamReader(context.getAssets().open("country_es.json"))
                    val bufferedReader4 = BufferedReader(inputStreamReader4)
                    while (true) {
                        val readLine4 = bufferedReader4.readLine()
                        if (readLine4 == null) {
                            break
                        }
                        message += readLine4
                    }
                    val esEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo4$esList$1`().type
                    ).iterator()
                    while (esEntries.hasNext()) {
                        val country = esEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_es", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader4.close()
                    bufferedReader4.close()
                    // After this step, de, fr, it and es are all filled wherever the assets listed
                    // the country.
                    oldVer++
                }
                // Version 4 to 5 adds five name columns and fills them from five assets, one after
                // another, each with the same read, parse and update loop.
                if (oldVer == 4) {
                    Logger2.logDebug("CountryOpenHelper", "updateCountryTableTo5")
                    database.execSQL("ALTER TABLE CountryTable RENAME TO CountryTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CountryTable (\n" +
                                "                iso_code TEXT PRIMARY KEY,\n" +
                                "                domain_abbreviation TEXT,\n" +
                                "                code TEXT,\n" +
                                "                pinyin TEXT,\n" +
                                "                area_name_en TEXT,\n" +
                                "                area_name_cn TEXT,\n" +
                                "                area_name_de TEXT,\n" +
                                "                area_name_fr TEXT,\n" +
                                "                area_name_it TEXT,\n" +
                                "                area_name_es TEXT,\n" +
                                "                area_name_hu TEXT,\n" +
                                "                area_name_nl TEXT,\n" +
                                "                area_name_pl TEXT,\n" +
                                "                area_name_cs TEXT,\n" +
                                "                area_name_sk TEXT\n" +
                                "                );"
                    )
                    // All five new columns get '' first. The updates below then fill them asset by
                    // asset, and each asset touches only its own column.
                    database.execSQL("insert into CountryTable(iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk)select iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es, '', '', '', '', '' from CountryTable_temp")
                    database.execSQL("DROP TABLE CountryTable_temp")
                    message = ""
                    val inputStreamReader5 =
                        InputStreamReader(context.getAssets().open("country_hu.json"))
                    val bufferedReader5 = BufferedReader(inputStreamReader5)
                    while (true) {
                        val readLine5 = bufferedReader5.readLine()
                        if (readLine5 == null) {
                            break
                        }
                        message += readLine5
                    }
                    val huEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo5$huList$1`().type
                    ).iterator()
                    while (huEntries.hasNext()) {
                        val country = huEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_hu", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader5.close()
                    bufferedReader5.close()
                    // The buffer is reset before each of the five reads in this step, for the same
                    // reason as in step 3.
                    message = ""
                    val inputStreamReader6 =
                        InputStreamReader(context.getAssets().open("country_nl.json"))
                    val bufferedReader6 = BufferedReader(inputStreamReader6)
                    while (true) {
                        val readLine6 = bufferedReader6.readLine()
                        if (readLine6 == null) {
                            break
                        }
                        message += readLine6
                    }
                    val nlEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo5$nlList$1`().type
                    ).iterator()
                    while (nlEntries.hasNext()) {
                        val country = nlEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_nl", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader6.close()
                    bufferedReader6.close()
                    message = ""
                    val inputStreamReader7 =
                        InputStreamReader(context.getAssets().open("country_pl.json"))
                    val bufferedReader7 = BufferedReader(inputStreamReader7)
                    while (true) {
                        val readLine7 = bufferedReader7.readLine()
                        if (readLine7 == null) {
                            break
                        }
                        message += readLine7
                    }
                    val plEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo5$plList$1`().type
                    ).iterator()
                    while (plEntries.hasNext()) {
                        val country = plEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_pl", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader7.close()
                    bufferedReader7.close()
                    message = ""
                    val inputStreamReader8 =
                        InputStreamReader(context.getAssets().open("country_cs.json"))
                    val bufferedReader8 = BufferedReader(inputStreamReader8)
                    while (true) {
                        val readLine8 = bufferedReader8.readLine()
                        if (readLine8 == null) {
                            break
                        }
                        message += readLine8
                    }
                    val czEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo5$czList$1`().type
                    ).iterator()
                    while (czEntries.hasNext()) {
                        val country = czEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_cs", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader8.close()
                    bufferedReader8.close()
                    message = ""
                    val inputStreamReader9 =
                        InputStreamReader(context.getAssets().open("country_sk.json"))
                    val bufferedReader9 = BufferedReader(inputStreamReader9)
                    while (true) {
                        val readLine9 = bufferedReader9.readLine()
                        if (readLine9 == null) {
                            break
                        }
                        message += readLine9
                    }
                    val skEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo5$skList$1`().type
                    ).iterator()
                    while (skEntries.hasNext()) {
                        val country = skEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_sk", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader9.close()
                    bufferedReader9.close()
                    // After this step every row has the five new columns, filled or '' depending
                    // on whether each asset listed the country.
                    oldVer++
                }
                // Version 5 to 6 adds area_name_ru and fills it from country_ru.json.
                if (oldVer == 5) {
                    Logger2.logDebug("CountryOpenHelper", "updateCountryTableTo6")
                    database.execSQL("ALTER TABLE CountryTable RENAME TO CountryTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CountryTable (\n" +
                                "                iso_code TEXT PRIMARY KEY,\n" +
                                "                domain_abbreviation TEXT,\n" +
                                "                code TEXT,\n" +
                                "                pinyin TEXT,\n" +
                                "                area_name_en TEXT,\n" +
                                "                area_name_cn TEXT,\n" +
                                "                area_name_de TEXT,\n" +
                                "                area_name_fr TEXT,\n" +
                                "                area_name_it TEXT,\n" +
                                "                area_name_es TEXT,\n" +
                                "                area_name_hu TEXT,\n" +
                                "                area_name_nl TEXT,\n" +
                                "                area_name_pl TEXT,\n" +
                                "                area_name_cs TEXT,\n" +
                                "                area_name_sk TEXT,\n" +
                                "                area_name_ru TEXT\n" +
                                "                );"
                    )
                    // Every column from the previous shape is copied by the same name, and only
                    // area_name_ru starts empty.
                    database.execSQL("insert into CountryTable(iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk,area_name_ru)select iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk,'' from CountryTable_temp")
                    database.execSQL("DROP TABLE CountryTable_temp")
                    message = ""
                    val inputStreamReader10 =
                        InputStreamReader(context.getAssets().open("country_ru.json"))
                    val bufferedReader10 = BufferedReader(inputStreamReader10)
                    while (true) {
                        val readLine10 = bufferedReader10.readLine()
                        if (readLine10 == null) {
                            break
                        }
                        message += readLine10
                    }
                    val ruEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo6$ruList$1`().type
                    ).iterator()
                    while (ruEntries.hasNext()) {
                        val country = ruEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_ru", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader10.close()
                    bufferedReader10.close()
                    oldVer++
                }
                // Version 6 to 7 adds area_name_tw and fills it from country_tw.json.
                if (oldVer == 6) {
                    Logger2.logDebug("CountryOpenHelper", "updateCountryTableTo7")
                    database.execSQL("ALTER TABLE CountryTable RENAME TO CountryTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CountryTable (\n" +
                                "                iso_code TEXT PRIMARY KEY,\n" +
                                "                domain_abbreviation TEXT,\n" +
                                "                code TEXT,\n" +
                                "                pinyin TEXT,\n" +
                                "                area_name_en TEXT,\n" +
                                "                area_name_cn TEXT,\n" +
                                "                area_name_de TEXT,\n" +
                                "                area_name_fr TEXT,\n" +
                                "                area_name_it TEXT,\n" +
                                "                area_name_es TEXT,\n" +
                                "                area_name_hu TEXT,\n" +
                                "                area_name_nl TEXT,\n" +
                                "                area_name_pl TEXT,\n" +
                                "                area_name_cs TEXT,\n" +
                                "                area_name_sk TEXT,\n" +
                                "                area_name_ru TEXT,\n" +
                                "                area_name_tw TEXT\n" +
                                "                );"
                    )
                    database.execSQL("insert into CountryTable(iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk,area_name_ru,area_name_tw)select iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk,area_name_ru,'' from CountryTable_temp")
                    database.execSQL("DROP TABLE CountryTable_temp")
                    message = ""
                    val inputStreamReader11 =
                        InputStreamReader(context.getAssets().open("country_tw.json"))
                    val bufferedReader11 = BufferedReader(inputStreamReader11)
                    while (true) {
                        val readLine11 = bufferedReader11.readLine()
                        if (readLine11 == null) {
                            // This loop is written with an else but reads the file exactly like
                            // the earlier ones.
                            break
                        } else {
                            message += readLine11
                        }
                    }
                    val twEntries = Gson().fromJson<ArrayList<Country>>(
                        message,
                        `CountryOpenHelper$updateCountryTableTo7$twList$1`().type
                    ).iterator()
                    while (twEntries.hasNext()) {
                        val country = twEntries.next()
                        database.update(
                            "CountryTable",
                            ContentValues().apply {
                                put("area_name_tw", country.areaName)
                            },
                            "(iso_code=?)",
                            arrayOf(country.isoCode)
                        )
                    }
                    inputStreamReader11.close()
                    bufferedReader11.close()
                    oldVer++
                }
                // Version 7 to 8 adds area_name_ja without reading an asset: it copies
                // area_name_en into the new column, then overwrites one row. This is the last
                // country step and does not increment oldVer.
                if (oldVer == 7) {
                    Logger2.logDebug("CountryOpenHelper", "updateCountryTableTo8")
                    database.execSQL("ALTER TABLE CountryTable RENAME TO CountryTable_temp")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS CountryTable (\n" +
                                "                iso_code TEXT PRIMARY KEY,\n" +
                                "                domain_abbreviation TEXT,\n" +
                                "                code TEXT,\n" +
                                "                pinyin TEXT,\n" +
                                "                area_name_en TEXT,\n" +
                                "                area_name_cn TEXT,\n" +
                                "                area_name_de TEXT,\n" +
                                "                area_name_fr TEXT,\n" +
                                "                area_name_it TEXT,\n" +
                                "                area_name_es TEXT,\n" +
                                "                area_name_hu TEXT,\n" +
                                "                area_name_nl TEXT,\n" +
                                "                area_name_pl TEXT,\n" +
                                "                area_name_cs TEXT,\n" +
                                "                area_name_sk TEXT,\n" +
                                "                area_name_ru TEXT,\n" +
                                "                area_name_tw TEXT,\n" +
                                "                area_name_ja TEXT\n" +
                                "                );"
                    )
                    // The last select item is area_name_en, so a row with area_name_en 'X' gets
                    // area_name_ja 'X'.
                    database.execSQL("insert into CountryTable(iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk,area_name_ru,area_name_tw,area_name_ja)select iso_code,domain_abbreviation,code,pinyin,area_name_en,area_name_cn,area_name_de,area_name_fr,area_name_it,area_name_es,area_name_hu,area_name_nl,area_name_pl,area_name_cs,area_name_sk,area_name_ru,area_name_tw,area_name_en from CountryTable_temp")
                    database.execSQL("DROP TABLE CountryTable_temp")
                    // Only the row whose iso_code is JPN changes, and it gets the fixed label in
                    // the code. If no such row exists, the update changes nothing and raises no
                    // error.
                    database.update(
                        "CountryTable",
                        ContentValues().apply {
                            put("area_name_ja", "Japan（日本）")
                        },
                        "(iso_code=?)",
                        arrayOf("JPN")
                    )
                }
            }
        }
    }

    /**
     * The companion is shared by every DatabaseHelper. databaseName is called in the superclass
     * constructor arguments, before this helper is constructed, so it has to be a companion
     * function.
     */
    companion object {
        /**
         * The init block sets this to the newest helper whose kind is not 1. It stays null until
         * such a helper is built.
         */
        var instance: DatabaseHelper? = null
        var version = 0
        /**
         * These are created once, when the class is first initialized, and are shared by all
         * helpers.
         */
        val cache = LogTag(10)
        val lock = DatabaseLock()

        var pendingMessage = ""
        /**
         * Picks the app file name from Business.platform and Business.loginIso. Platforms 0, 1 and
         * 2 each pick a base name and switch to its _oversea form unless loginIso equals "CN"; any
         * other platform uses the _china.db name whatever loginIso is. For platform 1 and loginIso
         * "US", the name ends in _oversea_test.db. The name is read once per helper, so changing
         * either value later affects only helpers built afterwards, and those open a different
         * file.
         */
        private fun databaseName(): String {
            // Every branch assigns name before the return, so the var needs no initial value.
            var name: String
            val platform = Business.platform
            val loginIso = Business.loginIso
            if (platform == 0) {
                name = "RalnolixApp_china.db"
                // != calls equals, so the check is case-sensitive, and "cn" selects the _oversea
                // file.
                if (loginIso != "CN") {
                    name = "RalnolixApp_oversea.db"
                }
            } else if (platform == 1) {
                name = "RalnolixApp_china_test.db"
                // This is the same region check as for platform 0, applied to the test file names.
                if (loginIso != "CN") {
                    name = "RalnolixApp_oversea_test.db"
                }
            } else if (platform != 2) {
                // Reached for any platform other than 0, 1 and 2, for example 3 or -1. loginIso is
                // not checked here.
                name = "RalnolixApp_china.db"
            } else {
                // Platform 2 selects the dev file names, again split by whether loginIso is "CN".
                name = "RalnolixApp_china_dev.db"
                if (loginIso != "CN") {
                    name = "RalnolixApp_oversea_dev.db"
                }
            }
            return name
        }
    }
}
