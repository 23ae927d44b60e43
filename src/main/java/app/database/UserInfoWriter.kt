/*
 * Writes a User into UserInfoTable as one column-value pair per field and returns whatever the
 * database call gives back, so the caller can tell how the write went.
 */
package app.database

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

import android.database.sqlite.SQLiteDatabase
import com.lorrotor.ralnolix.bean.User

/**
 * user is read when invoke runs, not at construction, so changes made to it before the call are
 * what get written.
 */
class UserInfoWriter(
    private val user: User,
    private val mode: Int
): (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // mode 0 inserts the user row; any other mode updates it by uid
        return when (mode) {
            0 -> {
                val db = p1 as SQLiteDatabase

                // Returns the new row id, or -1 if SQLite fails to insert it.
                db.insert(
                    "UserInfoTable",
                    *arrayOf<Pair<String, Any?>>(
                        "uid" to user.uid,
                        "nickname" to user.nickname,
                        "area_code" to user.areaCode,
                        "email" to user.email,
                        "tmp_email" to user.tmpEmail,
                        "phone" to user.phone,
                        "iso_code" to user.isocode,
                        "photo" to user.photo,
                        "language" to user.lang,
                        "notice" to user.notice,
                        "app_config" to user.config,
                        "agree_ver" to user.agreementVer,
                        "iot_id" to user.iotId,
                        "product_key" to user.productKey,
                        "device_name" to user.deviceName,
                        "device_secret" to user.deviceSecret,
                        "log" to (user.log ?: 0)
                    )
                )
            }
            else -> {
                val db = p1 as SQLiteDatabase

                // uid is left out of the values because it is the match key. exec returns the
                // number of rows changed, so 0 means no row had this uid, and nothing is inserted
                // in its place. A null log is written as 0 here, as in the insert.
                db.update(
                    "UserInfoTable",
                    *arrayOf<Pair<String, Any?>>(
                        "nickname" to user.nickname,
                        "area_code" to user.areaCode,
                        "email" to user.email,
                        "tmp_email" to user.tmpEmail,
                        "phone" to user.phone,
                        "iso_code" to user.isocode,
                        "photo" to user.photo,
                        "language" to user.lang,
                        "notice" to user.notice,
                        "app_config" to user.config,
                        "agree_ver" to user.agreementVer,
                        "iot_id" to user.iotId,
                        "product_key" to user.productKey,
                        "device_name" to user.deviceName,
                        "device_secret" to user.deviceSecret,
                        "log" to (user.log ?: 0)
                    )
                ).apply {
                    whereSimple(
                        "uid = ?",
                        user.uid
                    )
                }.exec()
            }
        }
    }

}
