/*
 * Static helpers over two local databases: a device database holding user, home and main-device
 * rows, and a country database answering country, timezone and region lookups. Each device-side
 * method first re-fetches dbHelper from DeviceDbManager.getInstance when it is null or
 * needsReopen() reports true. It then hands a task object to database.use, and single-row results
 * come back through a Ref.ObjectRef that the task fills in. Country-side methods build
 * cacheManager once, preferring CountryDbManager.sharedInstance, and run their tasks on its
 * openHelper cast to DatabaseHelper. appContext must be assigned before any database call. The
 * companion also holds logging switches and a token setter.
 */
package app.support

import app.database.CountryDbManager
import app.database.CountryQuery
import app.database.DatabaseHelper
import app.database.DeviceDbManager
import app.database.DeviceQueryAction
import app.database.HomeInfoWriter
import app.database.MainDeviceSaveTask
import app.database.SingleRowQuery
import app.database.SubDeviceQuery
import app.database.UserInfoWriter
import app.dispatch5.TaskContinuation
import app.mvp.TableDeleteAction
import app.util2.Logger2
import android.content.Context
import android.util.Log
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.bean.User
import java.util.ArrayList
import kotlin.jvm.internal.Ref

abstract class AppUtils {

    companion object {
        /**
         * Shared by every device-side method with no locking, and replaced whenever
         * DeviceDbManager.needsReopen() is true at the start of a call.
         */
        @JvmField
        var dbHelper: DeviceDbManager? = null
        /**
         * Assigned on the first country-side call and never reset afterwards, so it is not
         * re-created the way dbHelper is.
         */
        @JvmField
        var cacheManager: CountryDbManager? = null

        @Volatile
        @JvmField
        var isInitialized = false

        /**
         * A message is printed only when its own flag and logEnabled are both true, so clearing
         * logEnabled silences logDebug and logError together.
         */
        @JvmField
        var debugLogEnabled = true
        @JvmField
        var errorLogEnabled = true
        @JvmField
        var logEnabled = true
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException, so every
         * database method depends on it being set first.
         */
        lateinit var appContext: Context

        /**
         * Returns null when the query leaves ref.element unset; the cast throws if the query
         * stores something other than a User.
         */
        @JvmStatic
        fun getUser(uid: String): User? {
            var holder: DeviceDbManager? = dbHelper
            if (holder == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
                holder = dbHelper
            }
            holder?.let { h ->
                val ref = Ref.ObjectRef<Any?>()
                h.database.use(SingleRowQuery(uid, ref, 5))
                return ref.element as User?
            }
            return null
        }

        /**
         * dbHelper!! throws if getInstance gave null. Any count above zero for the uid, duplicates
         * included, selects writer code 1; otherwise code 0 is used. Each branch also logs through
         * Logger2 with the helper's tag.
         */
        @JvmStatic
        fun saveUser(user: User) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper!!
            val hasRow = helper.countWhere("UserInfoTable", "uid" + "=?", arrayOf(user.uid)) > 0
            if (hasRow) {
                dbHelper?.let {
                    it.database.use(UserInfoWriter(user, 1))
                    Logger2.logError(it.tag, "更新一个UserInfoTable的记录")
                }
            } else {
                dbHelper?.let {
                    it.database.use(UserInfoWriter(user, 0))
                    Logger2.logError(it.tag, "插入一个UserInfoTable的记录")
                }
            }
        }

        /**
         * Returns null only when no helper could be obtained; otherwise the list comes straight
         * from getMainDevicesByUid.
         */
        @JvmStatic
        fun getHomes(uid: String): ArrayList<Home>? {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper
            return helper?.getMainDevicesByUid(uid)
        }

        @JvmStatic
        fun getDevicesByHid(hid: String): ArrayList<MainDevice>? {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper
            return helper?.getDevicesByHid(hid)
        }

        /**
         * If no helper is available, the delete is skipped without any signal to the caller.
         */
        @JvmStatic
        fun deleteDevice(mid: String) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper
            helper?.deleteMainDevice(mid)
        }

        /**
         * A new list is filled by CountryQuery for the given language code; if openHelper is null,
         * the caller receives an empty list rather than null.
         */
        @JvmStatic
        fun getCountryList(language: Int): ArrayList<Country> {
            if (cacheManager == null) {
                // the context is required even when a shared instance already exists
                val context = appContext
                cacheManager = CountryDbManager.sharedInstance ?: CountryDbManager(context)
            }
            cacheManager?.let { cm ->
                val list = ArrayList<Country>()
                (cm.openHelper as DatabaseHelper?)?.use(
                    CountryQuery(list, language, 0)
                )
                return list
            }
            return ArrayList()
        }

        /**
         * Uses the same SingleRowQuery class as getUser but with code 0 instead of 5, and casts
         * the filled element to Timezone.
         */
        @JvmStatic
        fun findTimezone(tzName: String): Timezone? {
            if (cacheManager == null) {
                val context = appContext
                cacheManager = CountryDbManager.sharedInstance ?: CountryDbManager(context)
            }
            cacheManager?.let { cm ->
                val ref = Ref.ObjectRef<Any?>()
                (cm.openHelper as DatabaseHelper?)?.use(
                    SingleRowQuery(tzName, ref, 0)
                )
                return ref.element as Timezone?
            }
            return null
        }

        /**
         * The element type is Any, so callers must cast whatever SubDeviceQuery puts into the
         * list.
         */
        @JvmStatic
        fun getRegionList(id: String): ArrayList<Any> {
            if (cacheManager == null) {
                val context = appContext
                cacheManager = CountryDbManager.sharedInstance ?: CountryDbManager(context)
            }
            cacheManager?.let { cm ->
                val list = ArrayList<Any>()
                (cm.openHelper as DatabaseHelper?)?.use(
                    SubDeviceQuery(list, id, 0)
                )
                return list
            }
            return ArrayList()
        }

        @JvmStatic
        fun findCountryByName(name: String): Country? {
            // Maps Business.language to a numeric language code, for example "fr" gives 3 and "ja"
            // gives 13, and any other value gives 0. The same table appears in
            // findCountryByIsoCode, so both copies must change together.
            val lang = when (Business.language) {
                "nl" -> 7; "de" -> 2; "pl" -> 8; "ru" -> 11; "zh-CN" -> 1
                "hu" -> 6; "fr" -> 3; "sk" -> 10; "zh-TW" -> 12; "cs" -> 9
                "it" -> 4; "es" -> 5; "ja" -> 13; else -> 0
            }
            if (cacheManager == null) {
                val context = appContext
                cacheManager = CountryDbManager.sharedInstance ?: CountryDbManager(context)
            }
            cacheManager?.let { cm ->
                val ref = Ref.ObjectRef<Any?>()
                (cm.openHelper as DatabaseHelper?)?.use(
                    DeviceQueryAction(name, ref, lang, 3)
                )
                return ref.element as Country?
            }
            return null
        }

        @JvmStatic
        fun findCountryByIsoCode(code: String): Country? {
            val lang = when (Business.language) {
                "nl" -> 7; "de" -> 2; "pl" -> 8; "ru" -> 11; "zh-CN" -> 1
                "hu" -> 6; "fr" -> 3; "sk" -> 10; "zh-TW" -> 12; "cs" -> 9
                "it" -> 4; "es" -> 5; "ja" -> 13; else -> 0
            }
            if (cacheManager == null) {
                val context = appContext
                cacheManager = CountryDbManager.sharedInstance ?: CountryDbManager(context)
            }
            cacheManager?.let { cm ->
                val ref = Ref.ObjectRef<Any?>()
                (cm.openHelper as DatabaseHelper?)?.use(
                    DeviceQueryAction(code, ref, lang, 2)
                )
                return ref.element as Country?
            }
            return null
        }

        /**
         * Returns null both when no helper is available and when no row matches the hid and uid
         * pair.
         */
        @JvmStatic
        fun getHome(hid: String, uid: String): Home? {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper ?: return null
            val ref = Ref.ObjectRef<Home?>()
            helper.database.use(
                TaskContinuation(hid, uid, ref, 4)
            )
            return ref.element
        }

        @JvmStatic
        fun saveHome(home: Home) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper!!
            // Existence is checked on the hid together with Business.UID, not on a uid field of
            // the home; a match selects writer code 2, otherwise code 1.
            val hasRow = helper.countByTwoKeys("HomeInfoTable", "hid", home.hid, "uid", Business.UID) > 0
            if (hasRow) {
                dbHelper?.let { it.database.use(HomeInfoWriter(home, 2)) }
            } else {
                dbHelper?.let { it.database.use(HomeInfoWriter(home, 1)) }
            }
        }

        @JvmStatic
        fun removeHome(hid: String) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            // Both removeHome and clearUserData pass their key to TableDeleteAction, here with
            // code 1 and in clearUserData with code 4, and skip silently when no helper exists.
            dbHelper?.database?.use(
                TableDeleteAction(hid, 1)
            )
        }

        @JvmStatic
        fun clearUserData(uid: String) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            dbHelper?.database?.use(
                TableDeleteAction(uid, 4)
            )
        }

        /**
         * Reconciles stored homes with a remote list. With local [A v1, B v1] and remote [A v2,
         * C], A is removed from the local list and rewritten because its versions differ. C is not
         * found, so it goes to TaskContinuation with code 2, and the leftover B goes to
         * TaskContinuation with code 3. The method returns early if no helper is available.
         */
        @JvmStatic
        fun syncHomes(uid: String, remoteHomes: ArrayList<Home>) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val localHomes = dbHelper?.getMainDevicesByUid(uid) ?: return

            for (remote in remoteHomes) {
                var found = false
                var local: Home? = null
                // every local entry with the same hid is taken out; the last one is kept for comparison
                var i = 0
                while (i < localHomes.size) {
                    if (remote.hid == localHomes[i].hid) {
                        // The copy is taken before removeAt so the compared version survives the
                        // removal.
                        local = localHomes[i].copy()
                        localHomes.removeAt(i)
                        found = true
                        // i is not advanced here because removeAt shifts the next entry into index
                        // i, and incrementing would skip it.
                        continue
                    }
                    i++
                }
                if (!found) {
                    dbHelper?.database?.use(
                        TaskContinuation(remote.hid, uid, remote.homeName, 2)
                    )
                } else if (local!!.homeVersion != remote.homeVersion) {
                    dbHelper?.database?.use(
                        HomeInfoWriter(remote, 0)
                    )
                }
            }
            // Whatever remains is a local home with no matching hid in the remote list.
            for (leftover in localHomes) {
                dbHelper?.let {
                    it.database.use(
                        TaskContinuation(leftover.hid, Business.UID, it, 3)
                    )
                }
            }
        }

        @JvmStatic
        fun saveMainDevice(device: MainDevice) {
            // The device's hid is overwritten with the current home's hid, or an empty string when
            // no home is selected, before the row is checked or written.
            device.hid = Business.mHome?.hid ?: ""
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper!!
            val hasRow = helper.countWhere("MainDeviceTable", "mid" + "=?", arrayOf(device.mid)) > 0
            if (hasRow) {
                dbHelper?.let {
                    it.database.use(
                        MainDeviceSaveTask(device, it, 1)
                    )
                }
            } else {
                dbHelper?.let {
                    it.database.use(
                        MainDeviceSaveTask(device, it, 0)
                    )
                }
            }
        }

        /**
         * Makes the stored devices of one home match the given list. With stored {m1, m2} and
         * incoming {m2, m3}, m1 is deleted, m2 is written with code 1, and m3 with code 0. A null
         * or empty list deletes every stored device of the hid.
         */
        @JvmStatic
        fun saveDevicesForHome(hid: String, devices: ArrayList<MainDevice>?) {
            if (dbHelper == null || DeviceDbManager.needsReopen()) {
                dbHelper = DeviceDbManager.Companion.getInstance(appContext)
            }
            val helper = dbHelper ?: return
            val db = helper.database
            val deviceList = devices ?: ArrayList()

            for (stored in helper.getDevicesByHid(hid)) {
                if (deviceList.isEmpty()) {
                    helper.deleteMainDevice(stored.mid)
                } else {
                    var matched = false
                    for (incoming in deviceList) {
                        if (incoming.mid == stored.mid) {
                            matched = true
                            break
                        }
                    }
                    if (!matched) {
                        helper.deleteMainDevice(stored.mid)
                    }
                }
            }
            // The hid is stamped only after the deletion pass, so every incoming device is written
            // under this home whatever hid it carried.
            for (device in deviceList) {
                device.hid = hid
            }
            for (device in deviceList) {
                // The count looks up mid across the whole table, so a device already stored under
                // another hid takes the code 1 path.
                val hasRow = helper.countWhere("MainDeviceTable", "mid" + "=?", arrayOf(device.mid)) > 0
                if (hasRow) {
                    db.use(MainDeviceSaveTask(device, helper, 1))
                } else {
                    db.use(MainDeviceSaveTask(device, helper, 0))
                }
            }
        }

        @JvmStatic
        fun logDebug(message: String) {
            if (debugLogEnabled && logEnabled) {
                Log.d("mcssdk---", "MCS-->$message")
            }
        }

        @JvmStatic
        fun logError(message: String) {
            if (errorLogEnabled && logEnabled) {
                Log.e("mcssdk---", "MCS-->$message")
            }
        }

        /**
         * The expiry is stored as absolute epoch seconds shifted by apiTimeDiff. For example, now
         * 1000, expiresIn 3600 and apiTimeDiff -5 give 4595.
         */
        @JvmStatic
        fun setAuthTokens(expiresIn: Long, token: String, refreshToken: String) {
            val now = System.currentTimeMillis() / 1000
            Business.mToken = token
            Business.mExpires = Business.apiTimeDiff + now + expiresIn
            Business.mRefreshToken = refreshToken
        }
    }
}
