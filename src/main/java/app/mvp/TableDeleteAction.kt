/*
 * Performs one action with a stored string, chosen by kind: kind 0 shows it as a toast, and other
 * kinds treat p as a database and delete rows whose id column matches it.
 */
package app.mvp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.delete
import app.util2.AppUtils

class TableDeleteAction(val arg: String, val kind: Int) : Function1<Any, Any> {
    override fun invoke(p: Any): Any {
        when (this.kind) {
            0 -> {
                val ctx = p as Context
                AppUtils.showToast(this.arg)
                return Unit
            }
            // The braced name in the where clause is filled from the paired argument, and the
            // delete's returned count is passed back.
            1 -> return (p as SQLiteDatabase).delete("HomeInfoTable", "uid = {UID}", Pair("UID", this.arg))
            2 -> return (p as SQLiteDatabase).delete("MainDeviceTable", "mid = {MID}", Pair("MID", this.arg))
            3 -> return (p as SQLiteDatabase).delete("SubDeviceTable", "mid = {MID}", Pair("MID", this.arg))
            else -> return (p as SQLiteDatabase).delete("UserInfoTable", "uid = {UID}", Pair("UID", this.arg))
        }
    }
}
